/*
 * Fetches the list of devices bound to a user id and turns each entry of d.list into a Machine,
 * which getMachines returns after the request.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBindMachinesService extends InterfaceBase {

	private String uuid;
	/**
	 * Starts empty and is only ever replaced by a new non-null list, so getMachines never returns
	 * null.
	 */
	private ArrayList<Machine> machines = new ArrayList<Machine>();

	public GetBindMachinesService(Context pContext, String uuid,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(pContext);

		this.onServiceListener = onServiceListener;
		this.hostUrl_ = "http://machine.example:8080/kqjhq/user/getApparatus.do?"; // 获取绑定设备列表
		this.uuid = uuid;

	}

	public ArrayList<Machine> getMachines() {
		return machines;
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		// The id is sent without URL encoding.
		this.rawReq_ = "u=" + uuid;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("d")) {
				JSONObject d = json.getJSONObject("d");
				if (!d.isNull("list")) {
					JSONArray jsonArray = d.getJSONArray("list");
					ArrayList<Machine> arrayList = new ArrayList<Machine>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Machine machine = Machine.machineWithJson(jsonArray.getJSONObject(i));
						arrayList.add(machine);
					}
					// The list is assigned only after the loop, so a bad entry partway through
					// keeps the previous list intact; a reply without d.list also keeps it.
					this.machines = arrayList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
