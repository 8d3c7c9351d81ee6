/*
 * Parses current weather for a city from a JSON object into string fields for the city, the city
 * id, the temperature and an "SD" value.
 */
package com.galneto.benelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTime {
	private String city;			// String			城市
	private String cityId;			// String			城市ID
	private String temp;		// String			温度
	private String SD;

	/**
	 * Returns null for a null json. It reads the keys "city", "cityid" (lowercase, unlike the
	 * field name), "temp" and "SD", and each one falls back to "" when absent or JSON null.
	 */
	public static WeatherRealTime objectWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String city  = !json.isNull("city") ? json.getString("city") : "";
			String cityId  = !json.isNull("cityid") ? json.getString("cityid") : "";
			String temp  = !json.isNull("temp") ? json.getString("temp") : "";
			String SD  = !json.isNull("SD") ? json.getString("SD") : "";

			WeatherRealTime weatherRealTime = new WeatherRealTime();
			weatherRealTime.setCity(city);
			weatherRealTime.setCityId(cityId);
			weatherRealTime.setTemp(temp);
			weatherRealTime.setSD(SD);

			return weatherRealTime;
		}
		return null;

	}


	public String getCity() {
		return city;
	}


	public String getCityId() {
		return cityId;
	}


	public String getSD() {
		return SD;
	}




	public String getTemp() {
		return temp;
	}




	public void setCity(String city) {
		this.city = city;
	}




	public void setCityId(String cityId) {
		this.cityId = cityId;
	}




	/**
	 * The parameter differs from the field only in case, so the bare assignment still writes the
	 * field.
	 */
	public void setSD(String sD) {
		SD = sD;
	}




	public void setTemp(String temp) {
		this.temp = temp;
	}

	@Override
	public String toString() {
		return "WeatherRealTime [city=" + city + ", cityId=" + cityId
				+ ", temp=" + temp + ", SD=" + SD + "]";
	}



}
