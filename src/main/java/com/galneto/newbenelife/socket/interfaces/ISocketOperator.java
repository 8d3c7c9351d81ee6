/*
 * One socket connection: started on a host and port, it sends bytes and reports events to an
 * ISocketCallback.
 */
package com.galneto.newbenelife.socket.interfaces;

import java.io.IOException;

public interface ISocketOperator {

	boolean isConnected();

	boolean sendMessage(byte[] bytes) throws IOException;

	void start(String host, int port);

	void exit();

	void setCallback(ISocketCallback callback);

	char getSocketType();
}
