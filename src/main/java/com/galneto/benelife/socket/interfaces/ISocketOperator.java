/*
 * Declares a connection that starts against a host and port, sends bytes, exits, and reports its
 * state and type.
 */
package com.galneto.benelife.socket.interfaces;

import java.io.IOException;

public interface ISocketOperator {
	void start(String host, int port);

	public boolean sendMessage(byte[] buffer) throws IOException;

	boolean isConnected();

	void exit();

	void setCallback(ISocketCallback callback);
	
	char getSocketType();

}
