/*
 * Contract for an app connection: send text or bytes, query network state, and exit.
 */
package com.galneto.newbenelife.socket.interfaces;

public interface IAppManager {

	boolean sendMessage(String data);


	/**
	 * 发送数据
	 */
	boolean sendMessage(byte[] bytes);

	/**
	 * 网络连接状态
	 */
	boolean isNetworkConnected();

	/**
	 * 退出
	 */
	void exit();
}
