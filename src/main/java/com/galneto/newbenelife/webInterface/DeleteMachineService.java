/*
 * Unbinds a device from a phone by sending both identifiers to the delApparatus endpoint, then
 * logs the reply.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;
import android.util.Log;

import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONObject;

public class DeleteMachineService extends InterfaceBase {

	private static final String TAG = "DeleteMachineService";
	private String phoneUUID;
	private String machineUUID;

	public DeleteMachineService(Context pContext, String phoneUUID, String id,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(pContext);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		this.hostUrl_ = "http://machine.example:8080/kqjhq/user/delApparatus.do?"; // 解绑设备
		this.phoneUUID = phoneUUID;
		this.machineUUID = id;
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		// Both ids go into the query without URL encoding.
		this.rawReq_ = "u=" + phoneUUID + "&a=" + machineUUID;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		// Logs the parsed reply at error level; json must be non-null, since toString is called on
		// it directly.
		Log.e(TAG,"" + json.toString());
	}

}
