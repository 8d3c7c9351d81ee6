/*
 * Parses firmware version and upgrade state from JSON and keeps the latest result in a static
 * field shared by the whole class. Every non-null call to machineWithJson replaces that shared
 * instance, and getMachineVersion returns it, so all readers see whichever parse ran last.
 * vUpdateTime is never filled from JSON and changes only through its setter.
 */
package com.galneto.benelife.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineVersionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first successful machineWithJson call, and replaced by each later one.
	 */
	static MachineVersionBean machine;
	
	
	public static MachineVersionBean getMachineVersion(){
		return machine;
	}


	/**
	 * For a null json no object is built, and the previously stored instance, or null if none
	 * exists, is returned. Unlike the string keys, "upType" has no null check. A missing,
	 * JSON-null or non-numeric value makes getInt throw JSONException before the shared instance
	 * is replaced, so the earlier one stays in place.
	 */
	public static MachineVersionBean machineWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String wifiVer  = !json.isNull("wifiVer") ? json.getString("wifiVer") : "";
			int upType  =  json.getInt("upType") ;
			String icVer  = !json.isNull("icVer") ? json.getString("icVer") : "";
			String upState  = !json.isNull("upState") ? json.getString("upState") : "";
			String lastWifiVer  = !json.isNull("lastWifiVer") ? json.getString("lastWifiVer") : "";
			String lastIcVer  = !json.isNull("lastIcVer") ? json.getString("lastIcVer") : "";

			String loca  = !json.isNull("loca") ? json.getString("loca") : "";

			machine = new MachineVersionBean();
			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);
			// Writes the parsed version strings to standard output before the setters store them.
			System.out.println("wifiVer"+wifiVer+"  upState="+upState+" icVer="+icVer+" upState="+upState);
			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);
			machine.setLoca(loca);
			
		}
		
		return machine;

	}




	public String getIcVer() {
		return icVer;
	}




	public String getLastIcVer() {
		return lastIcVer;
	}




	public String getLastWifiVer() {
		return lastWifiVer;
	}


	public String getLoca() {
		return loca;
	}


	public String getUpState() {
		return upState;
	}


	public int getUpType() {
		return upType;
	}


	public String getWifiVer() {
		return wifiVer;
	}




	public String getvUpdateTime() {
		return vUpdateTime;
	}




	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}




	public void setLastIcVer(String lastIcVer) {
		this.lastIcVer = lastIcVer;
	}




	public void setLastWifiVer(String lastWifiVer) {
		this.lastWifiVer = lastWifiVer;
	}




	public void setLoca(String loca) {
		this.loca = loca;
	}



	public void setUpState(String upState) {
		this.upState = upState;
	}
	public void setUpType(int upType) {
		this.upType = upType;
	}



	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}




	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}
	
	
	private String wifiVer;		//     String			WIFI版本号
	/**
	 * Stored as an int read with getInt, whereas Machine keeps its upType as a string.
	 */
	private int upType;		//     int			升级类型
	private String upState;		//     String			进入升级状态
	private String icVer;			//     String 	IC版本号
	private String lastWifiVer;		//     String	 	上一次WIFI版本号
	private String lastIcVer;	//     String			上一次IC版本号
	
	private String loca;	//     String			位置
	/**
	 * Only setvUpdateTime assigns this field.
	 */
	private String vUpdateTime;	//     String 	更新时间
	
}
