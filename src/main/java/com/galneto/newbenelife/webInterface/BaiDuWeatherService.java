/*
 * Fetches a forecast from the Baidu weather API for a location and turns the first day of the
 * first result into a BaiDuWeather, adding the PM2.5 value taken from the top level of the
 * response.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.BaiDuWeather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuWeatherService extends InterfaceBase {

	private static final String TAG = "WeatherService";

	private BaiDuWeather baiDuWeather;

	public BaiDuWeatherService(Context pContext, String location,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(pContext);

		this.serviceTag = TAG;

		this.onServiceListener = onServiceListener;
		isExternalInterface = true;

		// The location is placed into the URL as given; BuildParams adds nothing further.
		this.hostUrl_ = "http://api.map.baidu.com/telematics/v3/weather?location=" + location
				+ "&output=json&ak=YOUR_BAIDU_AK";
	}

	public BaiDuWeather getWeather() {
		return baiDuWeather;
	}

	public void run() {
		this.Perform();
	}

	protected void BuildParams() {
		this.rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			JSONObject object = new JSONObject(rawRsp_);
			JSONArray results = object.getJSONArray("results");
			if(results != null && results.length() != 0){
				// Only results[0].weather_data[0] is used; an empty results array leaves
				// getWeather returning its previous value, which is null at first.
				baiDuWeather = BaiDuWeather.objectWithJson(
						results.getJSONObject(0).getJSONArray("weather_data").
						getJSONObject(0));
				String pm25;
				// A missing or null pm25 is replaced by the string "50".
				if (!object.isNull("pm25")) {
					pm25 = object.getString("pm25");
				}else{
					pm25 = "50";
				}
			    baiDuWeather.setPm25(pm25);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
