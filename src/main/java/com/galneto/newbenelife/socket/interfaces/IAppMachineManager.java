/*
 * Contract for a machine link: send text or bytes with a boolean result, then exit.
 */
package com.galneto.newbenelife.socket.interfaces;

public interface IAppMachineManager {

	public boolean sendMachineMessage(String data);


	/**
	 * 发送数据
	 */
	public boolean sendMachineMessage(byte[] bytes);

	/**
	 * 退出
	 */
	public void exitMachine();

}
