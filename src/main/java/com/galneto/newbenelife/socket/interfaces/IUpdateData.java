/*
 * Single hook for handing a byte array to whoever implements it.
 */
package com.galneto.newbenelife.socket.interfaces;

public interface IUpdateData {

    public void updateData(byte[] bytes);
}
