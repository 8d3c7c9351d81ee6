/*
 * Registers the app with the server by sending a uuid, an encoded password and the OS type, and
 * keeps the user record the reply carries. BuildParams builds the query text, the inherited
 * Perform sends it, and ParseResult fills appRegisterInfo, which callers read through
 * getAppRegisterInfo.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.AppRegisterInfo;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册App
 * 
 */
public class RegisterAppOldService extends InterfaceBase {
	private final static String TAG = "RegisterAppOldService";

	private String uuid;
	private String userPassword;
	private String osType = "android";

	private AppRegisterInfo appRegisterInfo;

	public RegisterAppOldService(Context context, String uuid, String userPassword, OnServiceListener listener) {
		super(context);
		serviceTag = TAG;

		onServiceListener = listener;
		hostUrl_ = "http://203.0.113.10:8080/kqjhq/user/reg.do?";

		this.uuid = uuid;
		this.userPassword = userPassword;
	}

	/**
	 * 获取AppRegisterInfo
	 */
	public AppRegisterInfo getAppRegisterInfo() {
		// Null until a reply with d.user has been parsed.
		return appRegisterInfo;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		// e.g. uuid "abc" gives "u=abc&p=<Encode result>&t=android"; only the password goes
		// through Encode.
		rawReq_ = "u=" + uuid + "&p=" + Encode(userPassword) + "&t=" + osType;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// 解数据
			if (json == null || json.isNull("d")) {
				// A reply without d keeps any earlier appRegisterInfo; a d or user that isn't an
				// object throws and is only printed.
				return;
			}
			JSONObject jsonObject = json.getJSONObject("d");

			// 解appRegisterInfo
			if (!jsonObject.isNull("user")) {
				appRegisterInfo = AppRegisterInfo.appRegisterInfoWithJson(jsonObject.getJSONObject("user"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
