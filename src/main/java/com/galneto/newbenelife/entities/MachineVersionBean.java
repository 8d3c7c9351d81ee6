/*
 * Holds version and update details for a machine parsed from JSON. machineWithJson builds a new
 * bean and also stores it in the static field machine, which getMachineVersion returns. That
 * static field therefore holds the most recently parsed instance, shared by every caller in the
 * process. upType is read strictly with getInt, unlike the string keys, which default to "".
 * vUpdateTime has a getter and a setter but is never filled by the parser.
 */
package com.galneto.newbenelife.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineVersionBean implements Serializable{
	private static final long serialVersionUID = 1L;
    private String wifiVer;
  private String icVer;
  private int upType;
  private String vUpdateTime;
  private String upState;
  private String lastWifiVer;
  private String lastIcVer;
    private String loca;
    private String pw;
    /**
     * Static and shared: replaced on each non-null parse, and read by getMachineVersion. As a
     * static field it is not part of the serialized form.
     */
    static  MachineVersionBean machine;

    public String getLoca() {
        return loca;
    }

    public void setLoca(String loca) {
        this.loca = loca;
    }

    public String getWifiVer() {
		return wifiVer;
	}
	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}
	public String getIcVer() {
		return icVer;
	}
	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}
	public int getUpType() {
		return upType;
	}
	public void setUpType(int upType) {
		this.upType = upType;
	}
	public String getvUpdateTime() {
		return vUpdateTime;
	}
	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}
	public String getUpState() {
		return upState;
	}
	public void setUpState(String upState) {
		this.upState = upState;
	}
 /**
  * Returns null until machineWithJson has parsed a non-null object at least once.
  */
 public static MachineVersionBean getMachineVersion(){
    return machine;
 }

	/**
	 * With a null argument nothing is parsed, and the previously stored instance is returned, or
	 * null if there was none.
	 */
	public static MachineVersionBean machineWithJson(JSONObject param) throws JSONException {
        if(param!=null){
            String wifiVer = param.isNull("wifiVer")?"":param.getString("wifiVer");
            // getInt throws JSONException when "upType" is missing or not numeric. This happens
            // before a new bean is created, so the stored instance keeps its earlier value.
            int upType = param.getInt("upType");
            String icVer = param.isNull("icVer") ? "" : param.getString("icVer");
            String upState = param.isNull("upState") ? "" : param.getString("upState");
            String lastWifiVer = param.isNull("lastWifiVer")?"":param.getString("lastWifiVer");
            String lastIcVer = param.isNull("lastIcVer")?"":param.getString("lastIcVer");
            String loca = param.isNull("loca") ? "" : param.getString("loca");
            String pw = param.isNull("pw") ? "" : param.getString("pw");
                 // Replaces the shared instance first; the setters below then fill that same
                 // object.
                 machine = new MachineVersionBean();
                machine.setLastIcVer(lastIcVer);
                machine.setLastWifiVer(lastWifiVer);
                machine.setWifiVer(wifiVer);
                machine.setUpType(upType);
                machine.setIcVer(icVer);
                machine.setUpState(upState);
                machine.setLoca(loca);
                machine.setPw(pw);
            }

    	// Returns the static field, so callers receive the same object that getMachineVersion
    	// later hands out.
    	return machine;
	}
    public String  getLastWifiVer() {
        return lastWifiVer;
    }

    public void setLastWifiVer(String lastWifiVer) {
        this.lastWifiVer = lastWifiVer;
    }

    public String getLastIcVer() {
        return lastIcVer;
    }

    public void setLastIcVer(String lastIcVer) {
        this.lastIcVer = lastIcVer;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    @Override
	public String toString() {
		return "MachineVersionBean{" +
				"wifiVer='" + wifiVer + '\'' +
				", icVer='" + icVer + '\'' +
				", upType=" + upType +
				", vUpdateTime='" + vUpdateTime + '\'' +
				", upState='" + upState + '\'' +
				", lastWifiVer='" + lastWifiVer + '\'' +
				", lastIcVer='" + lastIcVer + '\'' +
				", loca='" + loca + '\'' +
				", pw='" + pw + '\'' +
				'}';
	}
}
