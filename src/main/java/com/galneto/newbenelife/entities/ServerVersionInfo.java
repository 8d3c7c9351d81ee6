/*
 * Holds an app version notice parsed from single-letter JSON keys. objectWithJson maps "t", "v",
 * "m" and "u" to os, versionCode, description and the download path, with "" for absent or null
 * keys. It returns null when given a null object.
 */
package com.galneto.newbenelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerVersionInfo {
	private String os;
	private String versionCode;
	private String description;
	private String downloadPath;

	public static ServerVersionInfo objectWithJson(JSONObject param) throws JSONException {
		ServerVersionInfo ssvi = null;
		if (param != null) {
			String os = param.isNull("t") ? "" : param.getString("t");
			String versionCode = param.isNull("v") ? "" : param.getString("v");
			String description = param.isNull("m") ? "" : param.getString("m");
			String path = param.isNull("u") ? "" : param.getString("u");
			// The path is appended to a fixed base address with no separator added. With "u" =
			// "/a.apk" the result is the base followed by "/a.apk", and a missing "u" leaves just
			// the base.
			String downloadPath = "http://downloads.example:8080" + path;
			ssvi = new ServerVersionInfo();
			ssvi.setOs(os);
			ssvi.setVersionCode(versionCode);
			ssvi.setDescription(description);
			ssvi.setDownloadPath(downloadPath);
		}
		return ssvi;
	}

	@Override
	public String toString() {
		return "ServerVersionInfo [os=" + os + ", versionCode=" + versionCode + ", description=" + description + ", downloadPath=" + downloadPath + "]";
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

}
