/*
 * Builds an app-account record from a JSON object whose short keys map onto the account fields,
 * and exposes each field through a getter and setter. appRegisterInfoWithJson fills every field
 * except the bound-machine list, which stays null until setBindMachines is called. toString prints
 * all fields, including that list.
 */
package com.galneto.benelife.entities;

import java.util.List;

import com.galneto.newbenelife.entities.Machine;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRegisterInfo {
	private String uuid;				// String			归属@用户名
	private String phoneId;				// String			当前推送的android平台id
	private boolean isOnline;			// bool				APP登录状态
	private String firstAppLoginTime;	// String			首次登录时间
	private String firstAppLoginIP;		// String			首次登录IP

	/**
	 * Never assigned by appRegisterInfoWithJson; only setBindMachines writes it.
	 */
	private List<Machine> bindMachines; 		// Array			所有绑定主机列表（可能存在多个机器）

	private String appPassword;		// 	String			APP密码
	private String appName;			// 	String			APP昵称
	private String appEmail;		// 	String			APP绑定邮箱
	private String appOS;			// 	String			APP所处操作系统

	/**
	 * Returns null for a null json. Each key that is absent or JSON null becomes an empty string,
	 * or false for "o", so every parsed string field is non-null. A key that is present but cannot
	 * be read as the expected type makes the getter throw JSONException, e.g. {"o":"yes"}.
	 * Example: {"uuid":"u1","o":true} yields uuid "u1", isOnline true, and "" for phoneId, names,
	 * email, OS and the login fields.
	 */
	public static AppRegisterInfo appRegisterInfoWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String uuid  = !json.isNull("uuid") ? json.getString("uuid") : "";
			String phoneId  = !json.isNull("uc") ? json.getString("uc") : "";
			boolean isOnline  = !json.isNull("o") ? json.getBoolean("o") : false;
			String firstAppLoginTime  = !json.isNull("ll") ? json.getString("ll") : "";
			String firstAppLoginIP  = !json.isNull("lli") ? json.getString("lli") : "";
			String appPassword  = !json.isNull("pw") ? json.getString("pw") : "";
			String appName  = !json.isNull("un") ? json.getString("un") : "";
			String appEmail  = !json.isNull("e") ? json.getString("e") : "";
			String appOS  = !json.isNull("t") ? json.getString("t") : "";

			AppRegisterInfo info = new AppRegisterInfo();
			info.setUuid(uuid);
			info.setPhoneId(phoneId);
			info.setOnline(isOnline);
			info.setFirstAppLoginTime(firstAppLoginTime);
			info.setFirstAppLoginIP(firstAppLoginIP);
			info.setAppPassword(appPassword);
			info.setAppName(appName);
			info.setAppEmail(appEmail);
			info.setAppOS(appOS);

			return info;
		}
		return null;

	}

	public String getAppEmail() {
		return appEmail;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppOS() {
		return appOS;
	}

	public String getAppPassword() {
		return appPassword;
	}

	/**
	 * Returns the stored list reference itself, so a caller that changes the list changes this
	 * record's list too.
	 */
	public List<Machine> getBindMachines() {
		return bindMachines;
	}

	public String getFirstAppLoginIP() {
		return firstAppLoginIP;
	}

	public String getFirstAppLoginTime() {
		return firstAppLoginTime;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setAppEmail(String appEmail) {
		this.appEmail = appEmail;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}

	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}

	public void setBindMachines(List<Machine> bindMachines) {
		this.bindMachines = bindMachines;
	}

	public void setFirstAppLoginIP(String firstAppLoginIP) {
		this.firstAppLoginIP = firstAppLoginIP;
	}

	public void setFirstAppLoginTime(String firstAppLoginTime) {
		this.firstAppLoginTime = firstAppLoginTime;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return "AppRegisterInfo [uuid=" + uuid + ", phoneId=" + phoneId
				+ ", isOnline=" + isOnline + ", firstAppLoginTime="
				+ firstAppLoginTime + ", firstAppLoginIP=" + firstAppLoginIP
				+ ", bindMachines=" + bindMachines + ", appPassword="
				+ appPassword + ", appName=" + appName + ", appEmail="
				+ appEmail + ", appOS=" + appOS + "]";
	}

}
