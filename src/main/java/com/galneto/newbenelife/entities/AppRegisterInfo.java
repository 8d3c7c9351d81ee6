/*
 * Holds one app user's registration record built from a JSON object with short keys.
 * appRegisterInfoWithJson reads each key and turns an absent or JSON-null value into an empty
 * string, or into false for the online flag. It then fills a new instance through the setters. The
 * parser never touches bindMachines, so that list stays null until setBindMachines is called.
 */
package com.galneto.newbenelife.entities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRegisterInfo {

	private String uuid;
	/**
	 * 机器的唯一识别码
	 */
	private String phoneId;

	/**
	 * Filled from key "o"; a missing or null "o" leaves it false rather than failing.
	 */
	private boolean isOnline;
	/**
	 * 最后一次登陆的时间
	 */
	private String firstAppLoginTime;
	/**
	 * 最后一次登陆的IP
	 */
	private String firstAppLoginIP;
	/**
	 * 机器的设备号
	 */
	private List<Machine> bindMachines;
	/**
	 * 在监听机器上的用户登录(登录APP)密码
	 */
	private String appPassword;
	/**
	 * APP用户名
	 */
	private String appName;
	/**
	 * APP用户email
	 */
	private String appEmail;
	/**
	 * APP终端所在的平台
	 */
	private String appOS;

	/**
	 * Returns null for a null argument; otherwise it returns a new instance with every string
	 * field non-null. Example: {"uuid":"a1","o":true} yields uuid "a1", isOnline true, and "" for
	 * phoneId, login time, login IP, password, name, email and OS. A present "o" that is neither a
	 * boolean nor "true"/"false" makes getBoolean throw JSONException, and no object is returned.
	 */
	public static AppRegisterInfo appRegisterInfoWithJson(JSONObject param) throws JSONException {
		AppRegisterInfo registerInfo = null;
		if (param != null) {
			String uuid = param.isNull("uuid") ? "" : param.getString("uuid");
			// The device identifier comes from key "uc", not "phoneId".
			String phoneId = param.isNull("uc") ? "" : param.getString("uc");
			boolean isOnline = param.isNull("o") ? false : param.getBoolean("o");
			// Keys "ll" and "lli" feed the two login fields set further down.
			String loginTime = param.isNull("ll") ? "" : param.getString("ll");
			String loginIP = param.isNull("lli") ? "" : param.getString("lli");
			String appPassword = param.isNull("pw") ? "" : param.getString("pw");
			String appName = param.isNull("un") ? "" : param.getString("un");
			String appEmail = param.isNull("e") ? "" : param.getString("e");
			String appOS = param.isNull("t") ? "" : param.getString("t");

			// The object is created only after all reads succeed, so a JSONException never leaves
			// a half-filled instance reachable.
			registerInfo = new AppRegisterInfo();
			registerInfo.setUuid(uuid);
			registerInfo.setPhoneId(phoneId);
			registerInfo.setOnline(isOnline);
			registerInfo.setFirstAppLoginTime(loginTime);
			registerInfo.setFirstAppLoginIP(loginIP);
			registerInfo.setAppPassword(appPassword);
			registerInfo.setAppName(appName);
			registerInfo.setAppEmail(appEmail);
			registerInfo.setAppOS(appOS);
		}
		return registerInfo;
	}

	@Override
	public String toString() {
		// Prints every field, including the bindMachines list, which shows as null when it was
		// never set.
		return "AppRegisterInfo [uuid=" + uuid + ", phoneId=" + phoneId + ", isOnline=" + isOnline + ", firstAppLoginTime=" + firstAppLoginTime + ", firstAppLoginIP=" + firstAppLoginIP
				+ ", bindMachines=" + bindMachines + ", appPassword=" + appPassword + ", appName=" + appName + ", appEmail=" + appEmail + ", appOS=" + appOS + "]";
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getFirstAppLoginTime() {
		return firstAppLoginTime;
	}

	public void setFirstAppLoginTime(String firstAppLoginTime) {
		this.firstAppLoginTime = firstAppLoginTime;
	}

	public String getFirstAppLoginIP() {
		return firstAppLoginIP;
	}

	public void setFirstAppLoginIP(String firstAppLoginIP) {
		this.firstAppLoginIP = firstAppLoginIP;
	}

	public List<Machine> getBindMachines() {
		return bindMachines;
	}

	public void setBindMachines(List<Machine> bindMachines) {
		this.bindMachines = bindMachines;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppEmail() {
		return appEmail;
	}

	public void setAppEmail(String appEmail) {
		this.appEmail = appEmail;
	}

	public String getAppOS() {
		return appOS;
	}

	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}

}
