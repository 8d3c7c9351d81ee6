/*
 * Fetches a weather forecast for one city id over HTTP and turns the reply into a Weather entity.
 * The constructor fills inherited InterfaceBase fields, including the URL and listener, and run()
 * only calls the inherited Perform(). BuildParams and ParseResult override InterfaceBase hooks:
 * the request body stays empty, and the reply's "weatherinfo" object is copied key by key into a
 * new Weather. Callers read the outcome through getWeather().
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.Weather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one city id, fixed at construction.
 */
public class WeatherService extends InterfaceBase {
	/**
	 * Holds the result of the latest completed parse. It is null before any parse, and it keeps
	 * its old value when the reply has no usable "weatherinfo" object or a JSONException is
	 * thrown.
	 */
	private Weather weather;
	private static final String TAG = "WeatherService";
	public WeatherService(Context context, int cityId, OnServiceListener servListener) {
		super(context);
		// These four assignments set inherited InterfaceBase fields. The URL is fully built here,
		// so the city id cannot change after construction.
		serviceTag = TAG;
		onServiceListener = servListener;
		isExternalInterface = true; // this is an external interface
		// The empty-string term turns the int into text by string concatenation. For example,
		// cityId 12345 yields the base path followed by "12345.html".
		hostUrl_ = "http://m.weather.com.cn/data/" + "" + cityId + ".html";
	}
	@Override
	public void run() {
		// All request work happens on whatever thread invokes run(). The constructor does none of
		// it.
		Perform();
	}
	@Override
	protected void BuildParams() {		
		// The request carries no parameters, because the city is already in the URL path. So the
		// raw request body is set to an empty string.
		rawReq_ = "";
	}
	
	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// The reply text is taken from the inherited rawRsp_ field. Neither the rawRsp nor the
			// json parameter is read in this method.
			JSONObject jsonRes = new JSONObject(rawRsp_);
			// isNull is true both for a missing key and for an explicit JSON null. Either case
			// skips the whole block, leaves weather unchanged and sets no error code.
			if (!jsonRes.isNull("weatherinfo")) {
				JSONObject tempJson = jsonRes.getJSONObject("weatherinfo");
				// Every string key follows the same pattern: default to "" and overwrite only when
				// the key is present and non-null. Android's getString also accepts a number and
				// returns its text, so "temp1": 5 becomes "5".
				String city = "";
				if (!tempJson.isNull("city")) {
					city = tempJson.getString("city");
				}
				String city_en = "";
				if (!tempJson.isNull("city_en")) {
					city_en = tempJson.getString("city_en");
				}
				String date_y = "";
				if (!tempJson.isNull("date_y")) {
					date_y = tempJson.getString("date_y");
				}
				String date = "";
				if (!tempJson.isNull("date")) {
					date = tempJson.getString("date");
				}
				String week = "";
				if (!tempJson.isNull("week")) {
					week = tempJson.getString("week");
				}
				String fchh = "";
				if (!tempJson.isNull("fchh")) {
					fchh = tempJson.getString("fchh");
				}
				String cityid = "";
				if (!tempJson.isNull("cityid")) {
					cityid = tempJson.getString("cityid");
				}
				String temp1 = "";
				if (!tempJson.isNull("temp1")) {
					temp1 = tempJson.getString("temp1");
				}
				String temp2 = "";
				if (!tempJson.isNull("temp2")) {
					temp2 = tempJson.getString("temp2");
				}
				String temp3 = "";
				if (!tempJson.isNull("temp3")) {
					temp3 = tempJson.getString("temp3");
				}
				String temp4 = "";
				if (!tempJson.isNull("temp4")) {
					temp4 = tempJson.getString("temp4");
				}
				String temp5 = "";
				if (!tempJson.isNull("temp5")) {
					temp5 = tempJson.getString("temp5");
				}
				String temp6 = "";
				if (!tempJson.isNull("temp6")) {
					temp6 = tempJson.getString("temp6");
				}
				String tempF1 = "";
				if (!tempJson.isNull("tempF1")) {
					tempF1 = tempJson.getString("tempF1");
				}
				String tempF2 = "";
				if (!tempJson.isNull("tempF2")) {
					tempF2 = tempJson.getString("tempF2");
				}
				String tempF3 = "";
				if (!tempJson.isNull("tempF3")) {
					tempF3 = tempJson.getString("tempF3");
				}
				String tempF4 = "";
				if (!tempJson.isNull("tempF4")) {
					tempF4 = tempJson.getString("tempF4");
				}
				String tempF5 = "";
				if (!tempJson.isNull("tempF5")) {
					tempF5 = tempJson.getString("tempF5");
				}
				String tempF6 = "";
				if (!tempJson.isNull("tempF6")) {
					tempF6 = tempJson.getString("tempF6");
				}
				String weather1 = "";
				if (!tempJson.isNull("weather1")) {
					weather1 = tempJson.getString("weather1");
				}
				String weather2 = "";
				if (!tempJson.isNull("weather2")) {
					weather2 = tempJson.getString("weather2");
				}
				String weather3 = "";
				if (!tempJson.isNull("weather3")) {
					weather3 = tempJson.getString("weather3");
				}
				String weather4 = "";
				if (!tempJson.isNull("weather4")) {
					weather4 = tempJson.getString("weather4");
				}
				String weather5 = "";
				if (!tempJson.isNull("weather5")) {
					weather5 = tempJson.getString("weather5");
				}
				String weather6 = "";
				if (!tempJson.isNull("weather6")) {
					weather6 = tempJson.getString("weather6");
				}
				// Image numbers are ints, and -1 stands for an absent or null key. getInt also
				// accepts a numeric string, so "img1": "3" becomes 3.
				int img1 = -1;
				if (!tempJson.isNull("img1")) {
					img1 = tempJson.getInt("img1");
				}
				int img2 = -1;
				if (!tempJson.isNull("img2")) {
					img2 = tempJson.getInt("img2");
				}
				int img3 = -1;
				if (!tempJson.isNull("img3")) {
					img3 = tempJson.getInt("img3");
				}
				int img4 = -1;
				if (!tempJson.isNull("img4")) {
					img4 = tempJson.getInt("img4");
				}
				int img5 = -1;
				if (!tempJson.isNull("img5")) {
					img5 = tempJson.getInt("img5");
				}
				int img6 = -1;
				if (!tempJson.isNull("img6")) {
					img6 = tempJson.getInt("img6");
				}
				int img7 = -1;
				if (!tempJson.isNull("img7")) {
					img7 = tempJson.getInt("img7");
				}
				int img8 = -1;
				if (!tempJson.isNull("img8")) {
					img8 = tempJson.getInt("img8");
				}
				int img9 = -1;
				if (!tempJson.isNull("img9")) {
					img9 = tempJson.getInt("img9");
				}
				int img10 = -1;
				if (!tempJson.isNull("img10")) {
					img10 = tempJson.getInt("img10");
				}
				int img11 = -1;
				if (!tempJson.isNull("img11")) {
					img11 = tempJson.getInt("img11");
				}
				int img12 = -1;
				if (!tempJson.isNull("img12")) {
					img12 = tempJson.getInt("img12");
				}
				int img_single = -1;
				if (!tempJson.isNull("img_single")) {
					img_single = tempJson.getInt("img_single");
				}
				String img_title1 = "";
				if (!tempJson.isNull("img_title1")) {
					img_title1 = tempJson.getString("img_title1");
				}
				String img_title2 = "";
				if (!tempJson.isNull("img_title2")) {
					img_title2 = tempJson.getString("img_title2");
				}
				String img_title3 = "";
				if (!tempJson.isNull("img_title3")) {
					img_title3 = tempJson.getString("img_title3");
				}
				String img_title4 = "";
				if (!tempJson.isNull("img_title4")) {
					img_title4 = tempJson.getString("img_title4");
				}
				String img_title5 = "";
				if (!tempJson.isNull("img_title5")) {
					img_title5 = tempJson.getString("img_title5");
				}
				String img_title6 = "";
				if (!tempJson.isNull("img_title6")) {
					img_title6 = tempJson.getString("img_title6");
				}
				String img_title7 = "";
				if (!tempJson.isNull("img_title7")) {
					img_title7 = tempJson.getString("img_title7");
				}
				String img_title8 = "";
				if (!tempJson.isNull("img_title8")) {
					img_title8 = tempJson.getString("img_title8");
				}
				String img_title9 = "";
				if (!tempJson.isNull("img_title9")) {
					img_title9 = tempJson.getString("img_title9");
				}
				String img_title10 = "";
				if (!tempJson.isNull("img_title10")) {
					img_title10 = tempJson.getString("img_title10");
				}
				String img_title11 = "";
				if (!tempJson.isNull("img_title11")) {
					img_title11 = tempJson.getString("img_title11");
				}
				String img_title12 = "";
				if (!tempJson.isNull("img_title12")) {
					img_title12 = tempJson.getString("img_title12");
				}
				String wind1 = "";
				if (!tempJson.isNull("wind1")) {
					wind1 = tempJson.getString("wind1");
				}
				String wind2 = "";
				if (!tempJson.isNull("wind2")) {
					wind2 = tempJson.getString("wind2");
				}
				String wind3 = "";
				if (!tempJson.isNull("wind3")) {
					wind3 = tempJson.getString("wind3");
				}
				String wind4 = "";
				if (!tempJson.isNull("wind4")) {
					wind4 = tempJson.getString("wind4");
				}
				String wind5 = "";
				if (!tempJson.isNull("wind5")) {
					wind5 = tempJson.getString("wind5");
				}
				String wind6 = "";
				if (!tempJson.isNull("wind6")) {
					wind6 = tempJson.getString("wind6");
				}
				String fx1 = "";
				if (!tempJson.isNull("fx1")) {
					fx1 = tempJson.getString("fx1");
				}
				String fx2 = "";
				if (!tempJson.isNull("fx2")) {
					fx2 = tempJson.getString("fx2");
				}
				String fl1 = "";
				if (!tempJson.isNull("fl1")) {
					fl1 = tempJson.getString("fl1");
				}
				String fl2 = "";
				if (!tempJson.isNull("fl2")) {
					fl2 = tempJson.getString("fl2");
				}
				String fl3 = "";
				if (!tempJson.isNull("fl3")) {
					fl3 = tempJson.getString("fl3");
				}
				String fl4 = "";
				if (!tempJson.isNull("fl4")) {
					fl4 = tempJson.getString("fl4");
				}
				String fl5 = "";
				if (!tempJson.isNull("fl5")) {
					fl5 = tempJson.getString("fl5");
				}
				String fl6 = "";
				if (!tempJson.isNull("fl6")) {
					fl6 = tempJson.getString("fl6");
				}
				String index = "";
				if (!tempJson.isNull("index")) {
					index = tempJson.getString("index");
				}
				String index_d = "";
				if (!tempJson.isNull("index_d")) {
					index_d = tempJson.getString("index_d");
				}
				String index48 = "";
				if (!tempJson.isNull("index48")) {
					index48 = tempJson.getString("index48");
				}
				String index48_d = "";
				if (!tempJson.isNull("index48_d")) {
					index48_d = tempJson.getString("index48_d");
				}
				String index_uv = "";
				if (!tempJson.isNull("index_uv")) {
					index_uv = tempJson.getString("index_uv");
				}
				String index48_uv = "";
				if (!tempJson.isNull("index48_uv")) {
					index48_uv = tempJson.getString("index48_uv");
				}
				String index_xc = "";
				if (!tempJson.isNull("index_xc")) {
					index_xc = tempJson.getString("index_xc");
				}
				String index_tr = "";
				if (!tempJson.isNull("index_tr")) {
					index_tr = tempJson.getString("index_tr");
				}
				String index_co = "";
				if (!tempJson.isNull("index_co")) {
					index_co = tempJson.getString("index_co");
				}
				String st1 = "";
				if (!tempJson.isNull("st1")) {
					st1 = tempJson.getString("st1");
				}
				String st2 = "";
				if (!tempJson.isNull("st2")) {
					st2 = tempJson.getString("st2");
				}
				String st3 = "";
				if (!tempJson.isNull("st3")) {
					st3 = tempJson.getString("st3");
				}
				String st4 = "";
				if (!tempJson.isNull("st4")) {
					st4 = tempJson.getString("st4");
				}
				String st5 = "";
				if (!tempJson.isNull("st5")) {
					st5 = tempJson.getString("st5");
				}
				String st6 = "";
				if (!tempJson.isNull("st6")) {
					st6 = tempJson.getString("st6");
				}
				String index_cl = "";
				if (!tempJson.isNull("index_cl")) {
					index_cl = tempJson.getString("index_cl");
				}
				String index_ls = "";
				if (!tempJson.isNull("index_ls")) {
					index_ls = tempJson.getString("index_ls");
				}
				String index_ag = "";
				if (!tempJson.isNull("index_ag")) {
					index_ag = tempJson.getString("index_ag");
				}
				// The Weather is created only after every key has been read. A JSONException
				// partway through therefore never leaves a half-filled object in the field. A
				// "weatherinfo" object with none of the keys still yields a Weather holding only
				// the "" and -1 defaults.
				weather = new Weather();
				weather.setCity(city);
				weather.setCity_en(city_en);
				weather.setDate_y(date_y);
				weather.setDate(date);
				weather.setWeek(week);
				weather.setFchh(fchh);
				weather.setCityid(cityid);
				weather.setTemp1(temp1);
				weather.setTemp2(temp2);
				weather.setTemp3(temp3);
				weather.setTemp4(temp4);
				weather.setTemp5(temp5);
				weather.setTemp6(temp6);
				weather.setTempF1(tempF1);
				weather.setTempF2(tempF2);
				weather.setTempF3(tempF3);
				weather.setTempF4(tempF4);
				weather.setTempF5(tempF5);
				weather.setTempF6(tempF6);
				weather.setWeather1(weather1);
				weather.setWeather2(weather2);
				weather.setWeather3(weather3);
				weather.setWeather4(weather4);
				weather.setWeather5(weather5);
				weather.setWeather6(weather6);
				weather.setImg1(img1);
				weather.setImg2(img2);
				weather.setImg3(img3);
				weather.setImg4(img4);
				weather.setImg5(img5);
				weather.setImg6(img6);
				weather.setImg7(img7);
				weather.setImg8(img8);
				weather.setImg9(img9);
				weather.setImg10(img10);
				weather.setImg11(img11);
				weather.setImg12(img12);
				weather.setImg_single(img_single);
				weather.setImg_title1(img_title1);
				weather.setImg_title2(img_title2);
				weather.setImg_title3(img_title3);
				weather.setImg_title4(img_title4);
				weather.setImg_title5(img_title5);
				weather.setImg_title6(img_title6);
				weather.setImg_title7(img_title7);
				weather.setImg_title8(img_title8);
				weather.setImg_title9(img_title9);
				weather.setImg_title10(img_title10);
				weather.setImg_title11(img_title11);
				weather.setImg_title12(img_title12);
				weather.setWind1(wind1);
				weather.setWind2(wind2);
				weather.setWind3(wind3);
				weather.setWind4(wind4);
				weather.setWind5(wind5);
				weather.setWind6(wind6);
				weather.setFx1(fx1);
				weather.setFx2(fx2);
				weather.setFl1(fl1);
				weather.setFl2(fl2);
				weather.setFl3(fl3);
				weather.setFl4(fl4);
				weather.setFl5(fl5);
				weather.setFl6(fl6);
				weather.setIndex(index);
				weather.setIndex_d(index_d);
				weather.setIndex48(index48);
				weather.setIndex48_d(index48_d);
				weather.setIndex_uv(index_uv);
				weather.setIndex48_uv(index48_uv);
				weather.setIndex_xc(index_xc);
				weather.setIndex_tr(index_tr);
				weather.setIndex_co(index_co);
				weather.setSt1(st1);
				weather.setSt2(st2);
				weather.setSt3(st3);
				weather.setSt4(st4);
				weather.setSt5(st5);
				weather.setSt6(st6);
				weather.setIndex_cl(index_cl);
				weather.setIndex_ls(index_ls);
				weather.setIndex_ag(index_ag);
			}
		} catch (JSONException e) {
			// Malformed JSON and non-numeric image values end here. The listener gets onError.
			e.printStackTrace();
			// resultCode and description are inherited fields. This pair is what the class reports
			// when the reply cannot be parsed.
			resultCode = 0;
			description = "返回错误";
		}
		return;
	}
	/**
	 * Returns null until a parse has reached the construction step. Callers must check for null,
	 * for example after a reply whose "weatherinfo" is missing.
	 */
	public Weather getWeather() {
		return weather;
	}
}
