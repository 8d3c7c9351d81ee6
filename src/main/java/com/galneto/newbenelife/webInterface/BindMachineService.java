/*
 * Binds a device to a phone by sending both identifiers, plus the device's location, name, model
 * and password, as a query to the addApparatus endpoint, then exposes the Machine the server
 * returns. The shorter constructors fill the missing name, model or password with empty strings;
 * run starts the request, and getMachine stays null until a response carries d.a.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.webInterface.InterfaceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMachineService extends InterfaceBase {

	private static final String TAG = "BindMachineService";
	private String phoneUUID;
	private String machineUUID;
	private String machineLoc;
	private String machineName;
	private String machineModel;
	private String machinePassword;
	private Machine machine;

	public String getMachineUUID() {
		return machineUUID;
	}

	public Machine getMachine() {
		return machine;
	}

	public BindMachineService(Context pContext, String phoneUUID, String id,
			String loc, InterfaceBase.OnServiceListener onServiceListener) {
		this(pContext, phoneUUID, id, loc, "", "", "", onServiceListener);
	}

	public BindMachineService(Context pContext, String phoneUUID, String id,
			String loc, String name, InterfaceBase.OnServiceListener onServiceListener) {
		this(pContext, phoneUUID, id, loc, name, "", "", onServiceListener);
	}

	public BindMachineService(Context pContext, String phoneUUID, String id,
			String loc, String name, String type, String password,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(pContext);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		this.hostUrl_ = "http://machine.example:8080/kqjhq/user/addApparatus.do?"; // 绑定设备
		this.phoneUUID = phoneUUID;
		this.machineUUID = id;
		this.machineName = name;
		try {
			// The location is encoded once here, so BuildParams appends machineLoc unchanged; loc
			// must not be null, since encode throws on it.
			this.machineLoc = URLEncoder.encode(loc,"utf-8");
		} catch (UnsupportedEncodingException e) {
			this.machineLoc = loc;
			e.printStackTrace();
		}
		this.machineModel = type;
		this.machinePassword = password;
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		rawReq_ = "u=" + encodeParam(phoneUUID) + "&a=" + encodeParam(machineUUID) + "&location="
				+ machineLoc + "&n=" + encodeParam(machineName) + "&t=" + encodeParam(machineModel)
				+ "&p=" + encodeParam(machinePassword);
	}

	/**
	 * Encodes as form data, e.g. "Living room" becomes "Living+room"; a null value returns null,
	 * which the concatenation then writes as the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("d")) {
				// Reads the json the base class passes in; a JSON error is printed and keeps the
				// earlier machine.
				JSONObject d = json.getJSONObject("d");
				if (!d.isNull("a")) {
					machine = Machine.machineWithJson(d.getJSONObject("a"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
