/*
 * Holds one day's weather entry in the shape shown in the Javadoc below. objectWithJson copies six
 * string keys, named exactly like the fields, from a JSON object. It stores "" for any key that is
 * absent or null, and returns null when the object itself is null. pm25 is outside this path: the
 * parser never reads it and toString omits it.
 */
package com.galneto.newbenelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * "weather": {
 "date": "2015-01-27",
 "dayPictureUrl": "http://api.map.baidu.com/images/weather/day/xiaoyu.png",
 "nightPictureUrl": "http://api.map.baidu.com/images/weather/night/xiaoyu.png",
 "weather": "小雨转雨夹雪",
 "wind": "<3级",
 "temperature": "2 ~ 6℃"
 },
 */
public class BaiDuWeather {
	
	private String date;
	private String weather;
	private String temperature;
	private String wind;
	private String dayPictureUrl;
	private String nightPictureUrl;
	
	/**
	 * Stays null unless setPm25 is called, since objectWithJson does not fill it.
	 */
	private String pm25;

	/**
	 * Values are stored verbatim as text. For the sample above, temperature keeps "2 ~ 6℃" and
	 * wind keeps "<3级", with no numeric parsing.
	 */
	public static BaiDuWeather objectWithJson(JSONObject param) throws JSONException {
		BaiDuWeather bdw = null;
		if (param != null) {			
			String date = param.isNull("date") ? "" : param.getString("date");
			String dayPictureUrl = param.isNull("dayPictureUrl") ? "" : param.getString("dayPictureUrl");
			String nightPictureUrl = param.isNull("nightPictureUrl") ? "" : param.getString("nightPictureUrl");
			String temperature = param.isNull("temperature") ? "" : param.getString("temperature");
			String weather = param.isNull("weather") ? "" : param.getString("weather");
			String wind = param.isNull("wind") ? "" : param.getString("wind");
			
			// Built only after every read has succeeded, so a JSONException returns nothing
			// instead of a partial object.
			bdw = new BaiDuWeather();
			bdw.setDate(date);
			bdw.setDayPictureUrl(dayPictureUrl);
			bdw.setNightPictureUrl(nightPictureUrl);
			bdw.setTemperature(temperature);
			bdw.setWeather(weather);
			bdw.setWind(wind);
		}
		return bdw;
	}

	@Override
	public String toString() {
		// pm25 is left out, so a value set through setPm25 does not appear here.
		return "BaiDuWeather [date=" + date + ", weather=" + weather + ", temperature=" + temperature + ", wind=" + wind + ", dayPictureUrl=" + dayPictureUrl + ", nightPictureUrl=" + nightPictureUrl
				+ "]";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public String getNightPictureUrl() {
		return nightPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

}
