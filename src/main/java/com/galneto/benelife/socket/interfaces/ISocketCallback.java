/*
 * Receives socket events (connect, incoming bytes, close and error), each with the reporting
 * operator and thread, plus the context used for reporting.
 */
package com.galneto.benelife.socket.interfaces;

import android.content.Context;

public interface ISocketCallback {
	void onConnected(ISocketOperator operator, Thread thread);

	void onDataArrived(byte[] buffer, ISocketOperator operator, Thread thread);

	void onClose(ISocketOperator operator, Thread thread);
	
	void onError(Exception e, ISocketOperator operator, Thread thread);
	
	void setContext(Context tempContext);
}
