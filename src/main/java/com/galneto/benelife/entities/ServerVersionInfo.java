/*
 * Parses a server-side app version record from a JSON object with single-letter keys. The record
 * holds the operating system ("t"), the version code ("v"), the description ("m") and a download
 * path built from "u".
 */
package com.galneto.benelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerVersionInfo {
	private String os;			// String			操作系统
	private String versionCode;		// String			版本号
	private String description;	// String			版本说明
	private String downloadPath;	// String			下载地址

	/**
	 * Returns null for a null json, and each key that is absent or JSON null becomes "". The
	 * download path is always a fixed server prefix followed by the "u" value. So "u":"/app.apk"
	 * yields the prefix plus "/app.apk", and a missing "u" leaves only the prefix rather than an
	 * empty string.
	 */
	public static ServerVersionInfo objectWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String os  = !json.isNull("t") ? json.getString("t") : "";
			String versionCode  = !json.isNull("v") ? json.getString("v") : "";
			String description  = !json.isNull("m") ? json.getString("m") : "";
			String downloadPath  = "http://203.0.113.10:8080" + (!json.isNull("u") ? json.getString("u") : "");

			ServerVersionInfo versionInfo = new ServerVersionInfo();
			versionInfo.setOs(os);
			versionInfo.setVersionCode(versionCode);
			versionInfo.setDescription(description);
			versionInfo.setDownloadPath(downloadPath);

			return versionInfo;
		}
		return null;

	}



	public String getDescription() {
		return description;
	}



	public String getDownloadPath() {
		return downloadPath;
	}



	public String getOs() {
		return os;
	}




	public String getVersionCode() {
		return versionCode;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}



	public void setOs(String os) {
		this.os = os;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String toString() {
		return "ServerVersionInfo [os=" + os + ", versionCode=" + versionCode
				+ ", description=" + description + ", downloadPath="
				+ downloadPath + "]";
	}

}
