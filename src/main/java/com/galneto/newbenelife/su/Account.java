/*
 * Frame type for Wi-Fi credentials, extending the SocketData of its own package. It holds the user
 * and password length strings, the joined user-and-password text and a reserved value.
 * CommandService.buildWifiAccountData fills it and sends its toString as bytes. getThis returns
 * this instance, and toString adds a newline to the base output.
 */
package com.galneto.newbenelife.su;

import java.text.ParseException;
import java.util.Map;

public class Account extends SocketData {
	/**
	 * These start as empty strings, not null, unlike reserved.
	 */
	private String userLength = "";
	private String passLength = "";
	private String account = "";
	private String reserved;

	public Account(String socketData, Map<Object, Object> map) throws ParseException {
		super(socketData, map);
	}

	public Account(Map<Object, Object> map, int length) {
		super(map, length);

	}

	public Account(Map<Object, Object> map) {
		super(map);

	}

	public String getAccount() {
		return account;
	}

	public String getPassLength() {
		return passLength;
	}

	public String getReserved() {
		return reserved;
	}

	@SuppressWarnings("unchecked")
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	public String getUserLength() {
		return userLength;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassLength(String passLength) {
		this.passLength = passLength;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setUserLength(String userLength) {
		this.userLength = userLength;
	}

	public String toString() {
		return super.toString() + "\n";
	}

}
