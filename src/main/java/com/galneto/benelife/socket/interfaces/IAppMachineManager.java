/*
 * Declares sending bytes or text to a machine link, and exiting it.
 */
package com.galneto.benelife.socket.interfaces;

public interface IAppMachineManager {
	boolean sendMachineMessage(byte[] buffer);

	boolean sendMachineMessage(String str);

	void exitMachine();

}
