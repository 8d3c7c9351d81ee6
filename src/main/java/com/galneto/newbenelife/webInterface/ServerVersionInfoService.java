/*
 * Fetches the current app version record from the server and keeps it for the caller. BuildParams
 * sets the query to a fixed type value, the inherited Perform sends it, and ParseResult reads
 * d.now into serverVersionInfo.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.ServerVersionInfo;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器上的app版本信息
 * 
 */
public class ServerVersionInfoService extends InterfaceBase {
	private ServerVersionInfo serverVersionInfo;
	private String os = "benelife_android";

	public ServerVersionInfoService(Context context, OnServiceListener listener) {
		super(context);
		onServiceListener = listener;
		hostUrl_ = "http://wxj.vendor.example:8080/kqjhq/version/now.do?";
	}

	/**
	 * 获取ServerVersionInfo
	 */
	public ServerVersionInfo getServerVersionInfo() {
		// Null until a reply with d.now is parsed; a later reply without d keeps the old value.
		return serverVersionInfo;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		// The query is always "type=benelife_android".
		rawReq_ = "type=" + os;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// 解数据
			if (json == null || json.isNull("d")) {
				return;
			}
			JSONObject jsonObject = json.getJSONObject("d");

			// 解serverVersionInfo
			if (!jsonObject.isNull("now")) {
				serverVersionInfo = ServerVersionInfo.objectWithJson(jsonObject.getJSONObject("now"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
