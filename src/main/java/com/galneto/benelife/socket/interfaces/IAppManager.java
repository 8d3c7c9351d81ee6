/*
 * Declares sending bytes or text, exiting, and a network connectivity check.
 */
package com.galneto.benelife.socket.interfaces;

public interface IAppManager {
	boolean sendMessage(byte[] buffer);

	boolean sendMessage(String str);

	void exit();
	
	boolean isNetworkConnected();

}
