/*
 * Static helpers with no state: they turn a string-array resource into City objects, find which
 * configured city a title mentions, map Chinese weekday names to and from numbers, and build a
 * City from the cached reverse-geocoded address.
 */
package com.galneto.newbenelife.tools;

import android.content.Context;

import com.baidu.mapapi.MKAddrInfo;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.entities.City;

import java.util.ArrayList;
import java.util.List;

public class WeatherUtil {

	/**
	 * Each entry must read id_name, e.g. "7_Name" gives id 7 and name "Name"; an entry with no
	 * underscore or a non-numeric id makes split or parseInt throw.
	 */
	public static List<City> getWeatherCitys(Context context) {
		List<City> citys = new ArrayList<City>();
		
		String[] weather_citys = context.getResources().getStringArray(R.array.weather_citys);
		for (int i = 0; i < weather_citys.length; i++) {
			City city = new City();
			
			String weather_city = weather_citys[i];
			String[] split = weather_city.split("_");
			
			city.setId(Integer.parseInt(split[0]));
			city.setName(split[1]);
			
			citys.add(city);
		}
		
		return citys;
	}
	
	
	/**
	 * Rereads the resource and returns the id of the first city, in resource order, whose name
	 * occurs anywhere in title; it returns 0 for a null or empty title or when nothing matches.
	 */
	public static int existCityName(Context context, String title) {
		if (title != null && !"".equals(title)) {
			List<City> weatherCitys = getWeatherCitys(context);
			for (City city : weatherCitys) {
				String cityName = city.getName();
	        	if (title.contains(cityName)) {
	        		return city.getId();
	        	}
	        }
		}
		return 0;
	}
	
	/**
	 * After trimming, Monday maps to 1 through Sunday to 7; any other text gives 0.
	 */
	public static  int getWeekFlag(String week) {
		int d_week = 0;

		if (week != null && !"".equals(week)) {
			if ("星期一".equals(week.trim())) {
				
				d_week = 1;

			} else if ("星期二".equals(week.trim())) {

				d_week = 2;

			} else if ("星期三".equals(week.trim())) {

				d_week = 3;

			} else if ("星期四".equals(week.trim())) {

				d_week = 4;

			} else if ("星期五".equals(week.trim())) {

				d_week = 5;

			} else if ("星期六".equals(week.trim())) {

				d_week = 6;

			} else if ("星期日".equals(week.trim())) {

				d_week = 7;

			}
		}

		return d_week;
	}

	public static  String getWeekText(int week) {
		String weekText = null;

		if (week != 0) {
			// Works as the inverse of getWeekFlag modulo 7: 7 and 14 give Sunday and 8 gives
			// Monday; 0 gives null, as do negatives like -1, whose remainder is negative.
			switch (week % 7) {
			case 0:
				weekText = "星期日";
				break;
			case 1:
				weekText = "星期一";
				break;
			case 2:
				weekText = "星期二";
				break;
			case 3:
				weekText = "星期三";
				break;
			case 4:
				weekText = "星期四";
				break;
			case 5:
				weekText = "星期五";
				break;
			case 6:
				weekText = "星期六";
				break;

			default:
				break;
			}

		}
		return weekText;
	}

	public static City getWeatherCity(Context mContext) {
		
		// The application must be a MainApplication; the City gets only a name, and null is
		// returned while no address is cached.
		MainApplication mainApplication = (MainApplication) mContext.getApplicationContext();
		MKAddrInfo mkAddrInfo = mainApplication.cacheData.mkAddrInfo;
		City city = null;
		if (mkAddrInfo != null) {
			city = new City();
			city.setName(mkAddrInfo.addressComponents.city);
		}
		return city;
	}
}
