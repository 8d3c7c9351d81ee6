/*
 * Holds real-time weather for one city. objectWithJson reads "city", "cityid", "temp" and "SD"
 * directly from the object it is given, so callers must pass the inner "weatherinfo" object from
 * the sample below. Passing the outer wrapper would give four empty strings. Other keys in the
 * sample, such as wind or time, are ignored.
 */
package com.galneto.newbenelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTime {
	
	private String city;
	private String cityId;
	private String temp;
	private String SD;
	
	
	public String getSD() {
		return SD;
	}
	/**
	 * The parameter name differs from the field only in case, so the bare assignment still reaches
	 * the field.
	 */
	public void setSD(String sD) {
		SD = sD;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	
	@Override
	public String toString() {
		return "WeatherRealTime [city=" + city + ", cityId=" + cityId + ", temp=" + temp + ", SD=" + SD + "]";
	}
	/***
	 * {"weatherinfo":{"city":"北京","cityid":"101010100","temp":"6","WD":"西风","WS":"2级","SD":"13%","AP":"998hPa","njd":"5km","WSE":"2","time":"19:40","sm":"2.1","isRadar":"0","Radar":""}}
	 */
	public static WeatherRealTime objectWithJson(JSONObject param) throws JSONException {
		// Stays null, and is returned as null, when param is null.
		WeatherRealTime weatherRealTime = null;
		if (param != null) {			
			String city = param.isNull("city") ? "" : param.getString("city");
			// The JSON key is all lowercase "cityid", while the field is cityId.
			String cityID = param.isNull("cityid") ? "" : param.getString("cityid");
			String temp = param.isNull("temp") ? "" : param.getString("temp");
			// Kept as text with any unit intact, for example "13%" from the sample.
			String SD = param.isNull("SD") ? "" : param.getString("SD");
			
			weatherRealTime = new WeatherRealTime();
			weatherRealTime.setCity(city);
			weatherRealTime.setCityId(cityID);
			weatherRealTime.setTemp(temp);
			weatherRealTime.setSD(SD);
		}
		return weatherRealTime;
	}	

}
