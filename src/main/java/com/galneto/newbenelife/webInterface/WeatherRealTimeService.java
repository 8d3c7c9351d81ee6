/*
 * Fetches the current weather for an area id from an external weather page and keeps it as a
 * WeatherRealTime. ParseResult parses the stored raw response text itself instead of using the
 * json argument, and builds the object from its weatherinfo member.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.WeatherRealTime;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取实时天气
 * 
 */
public class WeatherRealTimeService extends InterfaceBase {
	private final static String TAG = "WeatherRealTimeService";
	private WeatherRealTime weatherRealTime;

	public WeatherRealTimeService(Context context, int areaid, OnServiceListener listener) {
		super(context);
		serviceTag = TAG;

		onServiceListener = listener;
		isExternalInterface = true;
		// The area id goes straight into the path, e.g. 12345 gives .../data/sk/12345.html.
		hostUrl_ = "http://www.weather.com.cn/data/sk/" + areaid + ".html";
	}

	/**
	 * 获取WeatherRealTime
	 */
	public WeatherRealTime getWeatherRealTime() {
		return weatherRealTime;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// 解数据
			JSONObject jsonObject = new JSONObject(rawRsp_);
			// Text that isn't JSON throws and is only printed, and a missing weatherinfo returns
			// early; either way any earlier weatherRealTime is kept.
			if (jsonObject.isNull("weatherinfo")) {
				return;
			}

			weatherRealTime = WeatherRealTime.objectWithJson(jsonObject.getJSONObject("weatherinfo"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
