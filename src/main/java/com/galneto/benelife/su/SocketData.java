/*
 * Base for fixed-width text frames whose layout is a map from field name to a position string,
 * either "start~end" inclusive or a single "start". toString starts from a run of zeros as long as
 * the frame. For each map key it calls the matching public getter by reflection and writes the
 * zero-padded value into that slot. The parsing constructor does the reverse, cutting each slot
 * from the input and passing it to the setter. Subclasses supply getThis and the getter and setter
 * pairs their map keys name.
 */
package com.galneto.benelife.su;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Map;

@SuppressWarnings("all")
public abstract class SocketData {
	private Object retention_1 = "$0"; // 预留
	private String uuid; // 产品标识 序列号
	private String apparatusSerial; // 设备序列号
	// 序列号
	private int dataSerial;
	private char dataSource = '0'; // 数据源
	private char dataPurpose = '0';// 数据控制
	private char dataType = '0'; // 数据类型
	// 控制命令
	private String controlCMD;
	private char controlCMDType = '0';// 控制命令类型
	private Object retention_2;// 预留
	private Map<Object, Object> map;
	private int length = 64;

	/**
	 * Each key needs a public getter and a setter taking the getter's return type, found by
	 * capitalising the key's first letter, so "uuid" uses getUuid and setUuid(String). Any
	 * failure, including a short input or a bad number, is rethrown as ParseException at offset 0.
	 */
	public SocketData(String argData, Map<Object, Object> dataMap) throws ParseException {
		// 记录map
		this.map = dataMap;
		try {
			Class sdClass = this.getClass();

			for (Object obj : dataMap.keySet()) {
				Method getMethod = sdClass.getMethod("get" + this.toFirstUp(obj.toString()));
				Class fieldType = getMethod.getReturnType(); // 获取返回类型
				Method m = sdClass.getMethod("set" + this.toFirstUp(obj.toString()), fieldType);
				String[] s = dataMap.get(obj.toString()).toString().split("~");
				int start = Integer.parseInt(s[0]);
				int end = start;
				if (s.length == 2) {
					end = Integer.parseInt(s[1]);
				}
				// The end is inclusive, so "70~72" reads substring(70, 73), three characters, and
				// "5" reads only the character at 5.
				String fieldNewValue = argData.substring(start, end + 1);
				m.invoke(this.getThis(), getReturn(fieldNewValue, fieldType));
			}
		} catch (Exception e) {
			Log.e("SocketData", argData);
			e.printStackTrace();
			throw new ParseException("数据解析错误,数据源不对!", 0);
		}
	}

	public SocketData(Map<Object, Object> dataMap) {
		this.map = dataMap;
	}

	/**
	 * len sets how many zeros toString starts from; the map-only constructor keeps 64.
	 */
	public SocketData(Map<Object, Object> dataMap, int len) {
		this.map = dataMap;
		this.length = len;
	}

	private String createRetention(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * Keys must be non-empty: an empty key throws on substring, which both callers catch.
	 */
	private String toFirstUp(String firstStr) {
		return new StringBuilder(firstStr.substring(0, 1).toUpperCase()).append(firstStr.substring(1)).toString();
	}

	public String getApparatusSerial() {
		return apparatusSerial;
	}

	public String getControlCMD() {
		return controlCMD;
	}

	public char getControlCMDType() {
		return controlCMDType;
	}

	public char getDataPurpose() {
		return dataPurpose;
	}

	public int getDataSerial() {
		return dataSerial;
	}

	public char getDataSource() {
		return dataSource;
	}

	public char getDataType() {
		return dataType;
	}

	public Object getRetention_1() {
		return retention_1;
	}

	public Object getRetention_2() {
		return retention_2;
	}

	/**
	 * Only primitive char, int and float are converted. char takes the first character, and int
	 * and float are parsed. Any other type, boxed Integer included, gets the raw slot text.
	 */
	protected Object getReturn(String data, Class<?> tclass) {
		Object result = data;
		if ("char".equals(tclass.getName())) {
			result = data.charAt(0);
		} else if ("int".equals(tclass.getSimpleName())) {
			result = Integer.parseInt(data);
		} else if ("float".equals(tclass.getSimpleName())) {
			result = Float.parseFloat(data);
		}
		return result;
	}

	// 获取继承类
	protected abstract <T extends SocketData> T getThis();

	public String getUuid() {
		return uuid;
	}

	public void setApparatusSerial(String apparatusSerial) {
		this.apparatusSerial = apparatusSerial;
	}

	public void setControlCMD(String controlCMD) {
		this.controlCMD = controlCMD;
	}

	public void setControlCMDType(char controlCMDType) {
		this.controlCMDType = controlCMDType;
	}

	public void setDataPurpose(char dataPurpose) {
		this.dataPurpose = dataPurpose;
	}

	public void setDataSerial(int dataSerial) {
		this.dataSerial = dataSerial;
	}

	public void setDataSource(char dataSource) {
		this.dataSource = dataSource;
	}

	public void setDataType(char dataType) {
		this.dataType = dataType;
	}

	public void setRetention_1(Object retention_1) {
		this.retention_1 = retention_1;
	}

	public void setRetention_2(Object retention_2) {
		this.retention_2 = retention_2;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String toString() {
		// Slots the map does not name stay as zeros.
		StringBuffer sb = new StringBuffer(this.createRetention(this.length));
		try {
			Class sdClass = this.getClass();
			for (Object obj : map.keySet()) {
				String getMethodName = "get" + this.toFirstUp(obj.toString());
				Method getMethod = sdClass.getMethod(getMethodName);
				Object fv = getMethod.invoke(this.getThis());// 属性值
				String[] s = map.get(obj.toString()).toString().split("~");
				int start = Integer.parseInt(s[0]);
				int end = start;
				if (s.length == 2) {
					end = Integer.parseInt(s[1]);
				}
				// Take a 64-character frame and slot "60~63": length is 4 and end + 1 is 64, not
				// below 64. That makes it the last slot, so an over-long value there is kept whole
				// and the frame grows.
				int length = end - start + 1;
				String fieldValue;
				// Null values become all zeros; shorter ones are padded with zeros on the left. For
				// example, "70~72" is 3 wide, so "7" is sent as "007".
				if (fv == null) {
					fieldValue = this.createRetention(length);
				} else if (fv.toString().length() < length) {
					fieldValue = this.createRetention(length - fv.toString().length()) + fv;
				} else {
					fieldValue = fv.toString();
				}
				// Longer values are cut to the slot, except in the frame's last slot, which the
				// timer command lengthens to carry its time after the uuid.
				if (fieldValue.length() != length && end + 1 < this.length) {
					fieldValue = fieldValue.substring(0, length);
				}
				sb.replace(start, end + 1, fieldValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
