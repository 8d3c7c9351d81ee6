/*
 * Describes one bound device built from a JSON object by machineWithJson, with getters and setters
 * for its identity, network, version and location data. The identity takes two forms: a
 * 16-character ID, or a 12-character ID plus a 4-character password. setMachineID16 derives the
 * short form from the long one, while machineWithJson joins the "uc" and "pw" values into the long
 * form. The country, province, district, address, longitude, latitude, machineState, model, isBind
 * and vUpdateTime fields are never filled from JSON and change only through their setters.
 */
package com.galneto.newbenelife.entities;

import com.galneto.newbenelife.tools.AppTools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Machine implements Serializable {
	private String machineID16;



	/**
	 * When the ID is set through setMachineID16 with at least 16 characters, this holds characters
	 * 0 to 11. After machineWithJson it holds the raw "uc" value instead.
	 */
	private String machineID12;	// String   16位ID的前12位，后4位作为密码

	private boolean isBind;
	/**
	 * Likewise holds characters 12 to 15 of a long enough 16-character ID, or the raw "pw" value
	 * after machineWithJson.
	 */
	private String password;		// 密码
	private String name;			// String			主机名称
	private String ip;				// String			主机IP地址
	private String iconName;		// String			主机显示图标
	private String model;			// String			型号
	private String location;			// String			位置
	private String machineState;	//     String			正常，异常状态
	private String lastWifiVer;		//     String	 	上一次WIFI版本号
	private String lastIcVer;	//     String			上一次IC版本号
	/**
	 * Read from JSON with getString and kept as a string, unlike the int upType in
	 * MachineVersionBean.
	 */
	private String upType;		//     String			升级类型
	private String wifiVer;		//     String			WIFI版本号
	private String upState;		//     String			进入升级状态
	private String vUpdateTime;	//     String 	更新时间
	private String country;		// String			国家
	private String province;	// String			省份
	private String district;	// String			区县
	private String address;		// String			详细地址
	private String longitude;	// String			经度
	private String latitude;	// String			纬度
	private String icVer;			//     String 	IC版本号

	/**
	 * Returns null for a null json, and each key that is absent or JSON null becomes "", or false
	 * for "o". Example: {"uc":"ABCDEFGHIJKL","pw":"1234"} gives machineID16 "ABCDEFGHIJKL1234",
	 * machineID12 "ABCDEFGHIJKL" and password "1234". With {"uc":"ABC","pw":"12"} the joined ID
	 * has 5 characters, so setMachineID16 skips the split and the direct assignments below supply
	 * both parts.
	 */
	public static Machine machineWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String machineID12  = !json.isNull("uc") ? json.getString("uc") : "";
			boolean isOnline  = !json.isNull("o") ? json.getBoolean("o") : false;
			String name  = !json.isNull("n") ? json.getString("n") : "";
			String ip  = !json.isNull("ip") ? json.getString("ip") : "";
			String location  = !json.isNull("loca") ? json.getString("loca") : "";
			String password  = !json.isNull("pw") ? json.getString("pw") : "";
			String wifiVer  = !json.isNull("wifiVer") ? json.getString("wifiVer") : "";
			String upType  = !json.isNull("upType") ? json.getString("upType") : "";
			String icVer  = !json.isNull("icVer") ? json.getString("icVer") : "";
			String upState  = !json.isNull("upState") ? json.getString("upState") : "";
			String lastWifiVer  = !json.isNull("lastWifiVer") ? json.getString("lastWifiVer") : "";
			String lastIcVer  = !json.isNull("lastIcVer") ? json.getString("lastIcVer") : "";


			Machine machine = new Machine();
			machine.setMachineID16(machineID12+password);
			// Runs after setMachineID16 so that the stored short ID is the raw "uc" value even
			// when the split took different characters. For example, a "uc" longer than 12
			// characters would otherwise be cut to its first 12.
			machine.machineID12 = machineID12;
			machine.setName(name);
			machine.setIp(ip);
			// Each parsed machine starts with the icon name AppTools gives for index 0, whatever
			// the JSON holds.
			machine.setIconName(AppTools.getIndexForIconImageName(0));
			machine.setLocation(location);




			// Restores the raw "pw" value over whatever setMachineID16 may have split off.
			machine.setPassword(password);
			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);
			// Writes the parsed version strings to standard output before storing them.
			System.out.println("wifiVer"+wifiVer+"  upState="+upState+" icVer="+icVer+" upState="+upState);
			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);

			return machine;
		}
		return null;

	}



	public String getIcVer() {
		return icVer;
	}




	public String getIconName() {
		return iconName;
	}




	public String getIp() {
		return ip;
	}




	public String getLastIcVer() {
		return lastIcVer;
	}




	public String getLastWifiVer() {
		return lastWifiVer;
	}




	public String getLocation() {
		return location;
	}




	public String getMachineID12() {
		return machineID12;
	}




	public String getMachineID16() {
		return machineID16;
	}




	public String getMachineState() {
		return machineState;
	}




	public String getModel() {
		return model;
	}




	public String getName() {
		return name;
	}




	public String getPassword() {
		return password;
	}




	public String getUpState() {
		return upState;
	}




	public String getWifiVer() {
		return wifiVer;
	}




	public String getvUpdateTime() {
		return vUpdateTime;
	}




	public boolean isBind() {
		return isBind;
	}




	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}




	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}




	public void setIconName(String iconName) {
		this.iconName = iconName;
	}




	public void setIp(String ip) {
		this.ip = ip;
	}




	public void setLastIcVer(String lastIcVer) {
		this.lastIcVer = lastIcVer;
	}




	public void setLastWifiVer(String lastWifiVer) {
		this.lastWifiVer = lastWifiVer;
	}




	public void setLocation(String location) {
		this.location = location;
	}




	/**
	 * Keeps the whole string, and for a value of 16 or more characters also splits it into its
	 * parts. For example, "ABCDEFGHIJKL1234" sets machineID12 to "ABCDEFGHIJKL" and password to
	 * "1234". Characters past the 16th remain only in machineID16, and a null or shorter value
	 * leaves machineID12 and password unchanged.
	 */
	public void setMachineID16(String machineID16) {
		this.machineID16 = machineID16;

		if (machineID16 != null && machineID16.length()>=16) {
			machineID12 = machineID16.substring(0, 12);
			password = machineID16.substring(12, 16);
		}

	}




	public void setMachineState(String machineState) {
		this.machineState = machineState;
	}




	public void setModel(String model) {
		this.model = model;
	}




	public void setName(String name) {
		this.name = name;
	}




	public void setPassword(String password) {
		this.password = password;
	}




	public void setUpState(String upState) {
		this.upState = upState;
	}
	public void setUpType(String upType) {
		this.upType = upType;
	}



	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}




	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
