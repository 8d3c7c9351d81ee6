/*
 * Asks a server for the air-quality index of one city and keeps the number and its reported source
 * as strings for the caller to read after the request completes.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.BaiDuWeather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AQIairQualityService extends InterfaceBase {

	private static final String TAG = "WeatherService";

	private BaiDuWeather baiDuWeather;
	String aqi;
	private String cityName = "";
	private String aqiComeFrom = "";

	public AQIairQualityService(Context context,String server, String cityName, 
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		this.serviceTag = TAG;
		this.cityName = cityName;
		this.onServiceListener = onServiceListener;
		isExternalInterface = true;

		this.hostUrl_ = server + "/kqjhq/user/getCityAqi.do?";
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		this.rawReq_ = "city="+cityName;
	}

	public String getAqiAirQuality() {
		return aqi;
	}
	
	public String getAqiComeFrom() {
		return aqiComeFrom;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		// Parses the raw response held in rawRsp_, not the json argument; e.g.
		// {"d":{"aqi":87,"source":"x"}} leaves aqi "87". A missing key or bad JSON is printed and
		// keeps earlier values, so aqi stays null until a parse succeeds.
		try {
			JSONObject object = new JSONObject(rawRsp_);
			JSONObject d = object.getJSONObject("d");
			if(d != null){
				aqi = d.getInt("aqi") +"";
				aqiComeFrom = d.getString("source")+"";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
