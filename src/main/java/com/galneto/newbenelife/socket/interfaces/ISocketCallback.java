/*
 * Receiver for socket events: takes a context, plus connect, data, error and close notices, each
 * naming the operator and thread involved.
 */
package com.galneto.newbenelife.socket.interfaces;

import android.content.Context;

public interface ISocketCallback {
	
	/**
	 * 置上下文
	 */
	void setContext(Context context);
	
	/**
	 * 已经连接
	 */
	void onConnected(ISocketOperator operator,Thread thread);
	
	/**
	 * 数据到达
	 */
	void onDataArrived(byte[] data,ISocketOperator operator,Thread thread);
	
	/**
	 * 异常
	 */
	void onError(Exception e,ISocketOperator operator,Thread thread);
	
	/**
	 * 关闭
	 */
	void onClose(ISocketOperator operator,Thread thread);
	
}
