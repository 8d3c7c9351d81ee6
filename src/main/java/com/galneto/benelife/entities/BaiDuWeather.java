/*
 * Parses one weather entry from a JSON object into string fields for date, weather, temperature,
 * wind and day and night picture URLs. objectWithJson never reads pm25, so that field stays null
 * unless setPm25 is called, and toString leaves it out.
 */
package com.galneto.benelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuWeather {
	private String date;			// String			时间
	private String weather;			// String			天气
	private String temperature;		// String			温度
	private String wind;			// String			风力
	private String dayPictureUrl;	// String			白天天气图片地址
	private String nightPictureUrl;	// String			夜间天气图片地址

	private String pm25;	// 	String			PM2.5

	/**
	 * Returns null for a null json. The JSON keys match the field names exactly, and each key that
	 * is absent or JSON null becomes "" rather than null. Example: {"date":"Mon","wind":null}
	 * gives date "Mon", wind "", and "" for weather, temperature and both picture URLs.
	 */
	public static BaiDuWeather objectWithJson(JSONObject json) throws JSONException{
		if (json != null) {
			String date  = !json.isNull("date") ? json.getString("date") : "";
			String dayPictureUrl  = !json.isNull("dayPictureUrl") ? json.getString("dayPictureUrl") : "";
			String nightPictureUrl  = !json.isNull("nightPictureUrl") ? json.getString("nightPictureUrl") : "";
			String temperature = !json.isNull("temperature") ? json.getString("temperature") : "";
			String weather  = !json.isNull("weather") ? json.getString("weather") : "";
			String wind  = !json.isNull("wind") ? json.getString("wind") : "";

			BaiDuWeather baiDuWeather = new BaiDuWeather();
			baiDuWeather.setDate(date);
			baiDuWeather.setDayPictureUrl(dayPictureUrl);
			baiDuWeather.setNightPictureUrl(nightPictureUrl);
			baiDuWeather.setTemperature(temperature);
			baiDuWeather.setWeather(weather);
			baiDuWeather.setWind(wind);

			return baiDuWeather;
		}
		return null;

	}




	public String getDate() {
		return date;
	}


	public String getDayPictureUrl() {
		return dayPictureUrl;
	}


	public String getNightPictureUrl() {
		return nightPictureUrl;
	}


	/**
	 * Null unless setPm25 has been called, since parsing never sets it.
	 */
	public String getPm25() {
		return pm25;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}




	public void setDate(String date) {
		this.date = date;
	}


	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	/**
	 * pm25 is not part of the output even when it has been set.
	 */
	@Override
	public String toString() {
		return "BaiDuWeather [date=" + date + ", weather=" + weather
				+ ", temperature=" + temperature + ", wind=" + wind
				+ ", dayPictureUrl=" + dayPictureUrl
				+ ", nightPictureUrl=" + nightPictureUrl + "]";
	}

}
