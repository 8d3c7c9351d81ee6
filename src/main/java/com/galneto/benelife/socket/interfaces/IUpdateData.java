/*
 * Declares one hook that receives updated content as raw bytes.
 */
package com.galneto.benelife.socket.interfaces;

public interface IUpdateData {
	
	public void updateData(byte[] content);

}
