/*
 * Fetches a multi-day forecast page for an area id and copies its weatherinfo members into a new
 * Weather. BuildParams sends no parameters, the inherited Perform makes the request, and
 * ParseResult parses the stored raw response text, ignoring the json argument. Each known key is
 * first read into a local with a default, then all locals go through the Weather setters in one
 * pass. Because every read happens before the object is created, weather is replaced only when the
 * whole page has been read without error.
 */
package com.galneto.newbenelife.webInterface;

import android.content.Context;

import com.galneto.newbenelife.entities.Weather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取天气
 * 
 */
public class WeatherService extends InterfaceBase {
	private final static String TAG = "WeatherService";
	/**
	 * Null until a page has been read fully; a page that fails to parse leaves the previous
	 * Weather in place.
	 */
	private Weather weather;

	public WeatherService(Context context, int areaid, OnServiceListener listener) {
		super(context);
		serviceTag = TAG;

		onServiceListener = listener;
		isExternalInterface = true;
		// The area id is placed in the path, e.g. 12345 gives .../data/12345.html, so the request
		// itself carries no parameters.
		hostUrl_ = "http://m.weather.com.cn/data/" + areaid + ".html";
	}

	/**
	 * 获取Weather
	 */
	public Weather getWeather() {
		return weather;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		// Left empty because the area id already sits in the URL.
		rawReq_ = "";
	}

	/**
	 * If the raw text isn't JSON, the JSONObject constructor throws straight into the catch below,
	 * before any local is read.
	 */
	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// 解数据
			JSONObject jsonObject = new JSONObject(rawRsp_);
			// Without weatherinfo the method returns quietly: weather stays as it was and
			// resultCode is not touched here.
			if (jsonObject.isNull("weatherinfo")) {
				return;
			}
			// From here on jsonObject refers to the inner weatherinfo object, not the whole page.
			jsonObject = jsonObject.getJSONObject("weatherinfo");

			// Text fields default to "" so that a key which is absent or JSON null hands the
			// setter an empty string rather than null.
			String city = "";
			String city_en = "";
			String date_y = "";
			String date = "";
			String week = "";
			String fchh = "";
			String cityid = "";
			// Temperatures in both groups are kept as the page's own text; nothing is parsed or
			// converted between them.
			String temp1 = "";
			String temp2 = "";
			String temp3 = "";
			String temp4 = "";
			String temp5 = "";
			String temp6 = "";
			String tempF1 = "";
			String tempF2 = "";
			String tempF3 = "";
			String tempF4 = "";
			String tempF5 = "";
			String tempF6 = "";
			String weather1 = "";
			String weather2 = "";
			String weather3 = "";
			String weather4 = "";
			String weather5 = "";
			String weather6 = "";
			// Image codes default to -1, so a page without img3 leaves img3 at -1; -1 stands for a
			// missing code unless the page itself sends -1.
			int img1 = -1;
			int img2 = -1;
			int img3 = -1;
			int img4 = -1;
			int img5 = -1;
			int img6 = -1;
			int img7 = -1;
			int img8 = -1;
			int img9 = -1;
			int img10 = -1;
			int img11 = -1;
			int img12 = -1;
			// img_single is one more int with the same -1 default as img1 to img12.
			int img_single = -1;
			// The twelve image titles are text and default to "" like the other strings.
			String img_title1 = "";
			String img_title2 = "";
			String img_title3 = "";
			String img_title4 = "";
			String img_title5 = "";
			String img_title6 = "";
			String img_title7 = "";
			String img_title8 = "";
			String img_title9 = "";
			String img_title10 = "";
			String img_title11 = "";
			String img_title12 = "";
			// Six wind strings, kept as sent.
			String wind1 = "";
			String wind2 = "";
			String wind3 = "";
			String wind4 = "";
			String wind5 = "";
			String wind6 = "";
			// fx has two keys while fl has six; each is read on its own, so a page carrying fewer
			// keys still parses.
			String fx1 = "";
			String fx2 = "";
			String fl1 = "";
			String fl2 = "";
			String fl3 = "";
			String fl4 = "";
			String fl5 = "";
			String fl6 = "";
			// The index group is all plain strings with "" defaults, including the 48 variants.
			String index = "";
			String index_d = "";
			String index48 = "";
			String index48_d = "";
			String index_uv = "";
			String index48_uv = "";
			String index_xc = "";
			String index_tr = "";
			String index_co = "";
			// st1 to st6 are strings as well; none is read as a number.
			String st1 = "";
			String st2 = "";
			String st3 = "";
			String st4 = "";
			String st5 = "";
			String st6 = "";
			String index_cl = "";
			String index_ls = "";
			String index_ag = "";

			// Each read is guarded by isNull, which is true for a missing key and for an explicit
			// JSON null alike, so both keep the default. getString also turns a numeric value into
			// its text, e.g. 25 becomes "25".
			if (!jsonObject.isNull("city")) {
				city = jsonObject.getString("city");
			}
			if (!jsonObject.isNull("city_en")) {
				city_en = jsonObject.getString("city_en");
			}
			if (!jsonObject.isNull("date_y")) {
				date_y = jsonObject.getString("date_y");
			}
			if (!jsonObject.isNull("date")) {
				date = jsonObject.getString("date");
			}
			if (!jsonObject.isNull("week")) {
				week = jsonObject.getString("week");
			}
			if (!jsonObject.isNull("fchh")) {
				fchh = jsonObject.getString("fchh");
			}
			if (!jsonObject.isNull("cityid")) {
				cityid = jsonObject.getString("cityid");
			}
			if (!jsonObject.isNull("temp1")) {
				temp1 = jsonObject.getString("temp1");
			}
			if (!jsonObject.isNull("temp2")) {
				temp2 = jsonObject.getString("temp2");
			}
			if (!jsonObject.isNull("temp3")) {
				temp3 = jsonObject.getString("temp3");
			}
			if (!jsonObject.isNull("temp4")) {
				temp4 = jsonObject.getString("temp4");
			}
			if (!jsonObject.isNull("temp5")) {
				temp5 = jsonObject.getString("temp5");
			}
			if (!jsonObject.isNull("temp6")) {
				temp6 = jsonObject.getString("temp6");
			}
			if (!jsonObject.isNull("tempF1")) {
				tempF1 = jsonObject.getString("tempF1");
			}
			if (!jsonObject.isNull("tempF2")) {
				tempF2 = jsonObject.getString("tempF2");
			}
			if (!jsonObject.isNull("tempF3")) {
				tempF3 = jsonObject.getString("tempF3");
			}
			if (!jsonObject.isNull("tempF4")) {
				tempF4 = jsonObject.getString("tempF4");
			}
			if (!jsonObject.isNull("tempF5")) {
				tempF5 = jsonObject.getString("tempF5");
			}
			if (!jsonObject.isNull("tempF6")) {
				tempF6 = jsonObject.getString("tempF6");
			}
			if (!jsonObject.isNull("weather1")) {
				weather1 = jsonObject.getString("weather1");
			}
			if (!jsonObject.isNull("weather2")) {
				weather2 = jsonObject.getString("weather2");
			}
			if (!jsonObject.isNull("weather3")) {
				weather3 = jsonObject.getString("weather3");
			}
			if (!jsonObject.isNull("weather4")) {
				weather4 = jsonObject.getString("weather4");
			}
			if (!jsonObject.isNull("weather5")) {
				weather5 = jsonObject.getString("weather5");
			}
			if (!jsonObject.isNull("weather6")) {
				weather6 = jsonObject.getString("weather6");
			}
			// getInt accepts a number or a numeric string such as "7", and cuts a fraction like
			// 7.9 to 7; other text such as "n/a" throws JSONException, which aborts the whole
			// parse and leaves weather unchanged.
			if (!jsonObject.isNull("img1")) {
				img1 = jsonObject.getInt("img1");
			}
			if (!jsonObject.isNull("img2")) {
				img2 = jsonObject.getInt("img2");
			}
			if (!jsonObject.isNull("img3")) {
				img3 = jsonObject.getInt("img3");
			}
			if (!jsonObject.isNull("img4")) {
				img4 = jsonObject.getInt("img4");
			}
			if (!jsonObject.isNull("img5")) {
				img5 = jsonObject.getInt("img5");
			}
			if (!jsonObject.isNull("img6")) {
				img6 = jsonObject.getInt("img6");
			}
			if (!jsonObject.isNull("img7")) {
				img7 = jsonObject.getInt("img7");
			}
			if (!jsonObject.isNull("img8")) {
				img8 = jsonObject.getInt("img8");
			}
			if (!jsonObject.isNull("img9")) {
				img9 = jsonObject.getInt("img9");
			}
			if (!jsonObject.isNull("img10")) {
				img10 = jsonObject.getInt("img10");
			}
			if (!jsonObject.isNull("img11")) {
				img11 = jsonObject.getInt("img11");
			}
			if (!jsonObject.isNull("img12")) {
				img12 = jsonObject.getInt("img12");
			}
			// Read the same way as img1 to img12, with the same failure on non-numeric text.
			if (!jsonObject.isNull("img_single")) {
				img_single = jsonObject.getInt("img_single");
			}
			if (!jsonObject.isNull("img_title1")) {
				img_title1 = jsonObject.getString("img_title1");
			}
			if (!jsonObject.isNull("img_title2")) {
				img_title2 = jsonObject.getString("img_title2");
			}
			if (!jsonObject.isNull("img_title3")) {
				img_title3 = jsonObject.getString("img_title3");
			}
			if (!jsonObject.isNull("img_title4")) {
				img_title4 = jsonObject.getString("img_title4");
			}
			if (!jsonObject.isNull("img_title5")) {
				img_title5 = jsonObject.getString("img_title5");
			}
			if (!jsonObject.isNull("img_title6")) {
				img_title6 = jsonObject.getString("img_title6");
			}
			if (!jsonObject.isNull("img_title7")) {
				img_title7 = jsonObject.getString("img_title7");
			}
			if (!jsonObject.isNull("img_title8")) {
				img_title8 = jsonObject.getString("img_title8");
			}
			if (!jsonObject.isNull("img_title9")) {
				img_title9 = jsonObject.getString("img_title9");
			}
			if (!jsonObject.isNull("img_title10")) {
				img_title10 = jsonObject.getString("img_title10");
			}
			if (!jsonObject.isNull("img_title11")) {
				img_title11 = jsonObject.getString("img_title11");
			}
			if (!jsonObject.isNull("img_title12")) {
				img_title12 = jsonObject.getString("img_title12");
			}
			// Wind, fx and fl values are plain strings, so none of them can fail a parse once the
			// key is present.
			if (!jsonObject.isNull("wind1")) {
				wind1 = jsonObject.getString("wind1");
			}
			if (!jsonObject.isNull("wind2")) {
				wind2 = jsonObject.getString("wind2");
			}
			if (!jsonObject.isNull("wind3")) {
				wind3 = jsonObject.getString("wind3");
			}
			if (!jsonObject.isNull("wind4")) {
				wind4 = jsonObject.getString("wind4");
			}
			if (!jsonObject.isNull("wind5")) {
				wind5 = jsonObject.getString("wind5");
			}
			if (!jsonObject.isNull("wind6")) {
				wind6 = jsonObject.getString("wind6");
			}
			if (!jsonObject.isNull("fx1")) {
				fx1 = jsonObject.getString("fx1");
			}
			if (!jsonObject.isNull("fx2")) {
				fx2 = jsonObject.getString("fx2");
			}
			if (!jsonObject.isNull("fl1")) {
				fl1 = jsonObject.getString("fl1");
			}
			if (!jsonObject.isNull("fl2")) {
				fl2 = jsonObject.getString("fl2");
			}
			if (!jsonObject.isNull("fl3")) {
				fl3 = jsonObject.getString("fl3");
			}
			if (!jsonObject.isNull("fl4")) {
				fl4 = jsonObject.getString("fl4");
			}
			if (!jsonObject.isNull("fl5")) {
				fl5 = jsonObject.getString("fl5");
			}
			if (!jsonObject.isNull("fl6")) {
				fl6 = jsonObject.getString("fl6");
			}
			if (!jsonObject.isNull("index")) {
				index = jsonObject.getString("index");
			}
			if (!jsonObject.isNull("index_d")) {
				index_d = jsonObject.getString("index_d");
			}
			if (!jsonObject.isNull("index48")) {
				index48 = jsonObject.getString("index48");
			}
			if (!jsonObject.isNull("index48_d")) {
				index48_d = jsonObject.getString("index48_d");
			}
			if (!jsonObject.isNull("index_uv")) {
				index_uv = jsonObject.getString("index_uv");
			}
			if (!jsonObject.isNull("index48_uv")) {
				index48_uv = jsonObject.getString("index48_uv");
			}
			if (!jsonObject.isNull("index_xc")) {
				index_xc = jsonObject.getString("index_xc");
			}
			if (!jsonObject.isNull("index_tr")) {
				index_tr = jsonObject.getString("index_tr");
			}
			if (!jsonObject.isNull("index_co")) {
				index_co = jsonObject.getString("index_co");
			}
			// st values are read with getString too, so numbers here come back as text.
			if (!jsonObject.isNull("st1")) {
				st1 = jsonObject.getString("st1");
			}
			if (!jsonObject.isNull("st2")) {
				st2 = jsonObject.getString("st2");
			}
			if (!jsonObject.isNull("st3")) {
				st3 = jsonObject.getString("st3");
			}
			if (!jsonObject.isNull("st4")) {
				st4 = jsonObject.getString("st4");
			}
			if (!jsonObject.isNull("st5")) {
				st5 = jsonObject.getString("st5");
			}
			if (!jsonObject.isNull("st6")) {
				st6 = jsonObject.getString("st6");
			}
			if (!jsonObject.isNull("index_cl")) {
				index_cl = jsonObject.getString("index_cl");
			}
			if (!jsonObject.isNull("index_ls")) {
				index_ls = jsonObject.getString("index_ls");
			}
			if (!jsonObject.isNull("index_ag")) {
				// This is the last read; the object below is built only once every key above has
				// gone through without error.
				index_ag = jsonObject.getString("index_ag");
			}

			// 生成实例
			weather = new Weather();
			// A fresh Weather is made each time, so fields from an earlier page never carry over
			// into this one.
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
			// Image codes are passed as ints, holding -1 where the page had no usable value.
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
			// Every local is handed over, so the Weather holds one value for each key read above,
			// whether it was found or defaulted.
			weather.setIndex_ag(index_ag);

		} catch (JSONException e) {
			// A page it can't read reaches the listener as an error.
			e.printStackTrace();
			// Set only on a JSONException; the early return for a missing weatherinfo leaves
			// resultCode and description as they were.
			resultCode = 0;
			description = "返回错误";
		}
	}

}
