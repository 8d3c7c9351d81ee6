/*
 * Requests version details for one device by its id from getdeviceinfo.do and keeps the d.deivce
 * object of the reply as a MachineVersionBean for getMachineVersion.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.MachineVersionBean;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMachineVersionService extends InterfaceBase {

	private static final String TAG = "MachineVersionInfoService";
	private String machineUUID;
	private MachineVersionBean machineVersion;

	public GetMachineVersionService(Context pContext, String uuid,
			InterfaceBase.OnServiceListener listener) {
		super(pContext);
		this.serviceTag = TAG;
		this.machineUUID = uuid;
		this.onServiceListener = listener;
		this.hostUrl_ = "http://machine.example:8080/kqjhq/user/getdeviceinfo.do?";
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		this.rawReq_ = "a=" + machineUUID;
	}
	
	public MachineVersionBean getMachineVersion() {
		return machineVersion;
	}


	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("d")) {
				JSONObject d = json.getJSONObject("d");
				// The key is matched exactly as spelled; if it is absent, machineVersion keeps its
				// earlier value, which is null at first.
				if (!d.isNull("deivce")) {
					machineVersion = MachineVersionBean.machineWithJson(d
							.getJSONObject("deivce"));
				}
			}
		} catch (JSONException e) {
			// A JSON error is printed and likewise keeps the earlier value.
			System.out.println("异常");
			e.printStackTrace();
		}
	}

}
