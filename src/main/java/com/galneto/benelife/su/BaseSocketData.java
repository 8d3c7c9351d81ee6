/*
 * Command frame used by CommandService. Built from a layout map alone it is 64 characters wide,
 * toString ends each frame with a newline, and getThis hands the reflective base class this
 * instance.
 */
package com.galneto.benelife.su;

import java.text.ParseException;
import java.util.Map;

/**
 * 基础数据包
 *
 */
@SuppressWarnings("all")
public class BaseSocketData extends SocketData {

	public BaseSocketData(String s, Map<Object, Object> map) throws ParseException {
		super(s, map);
	}

	public BaseSocketData(Map<Object, Object> map) {
		super(map, 64);
	}

	public BaseSocketData(Map<Object, Object> map, int l) {
		super(map, l);
	}

	@SuppressWarnings("unchecked")
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	@Override
	public String toString() {
		return super.toString() + "\n";
	}

}
