/*
 * Holds one city's forecast as a plain mutable bean. Each setter stores its value exactly as
 * given, without checks or parsing. String fields stay null and int fields stay 0 until they are
 * set.
 */
package com.galneto.newbenelife.entities;

/**
 * One city's forecast as WeatherService parses it: the img fields are the weather icon numbers.
 */
public class Weather {

	private String city;
	private String city_en;
	private String date_y;
	private String date;
	private String week;
	private String fchh;
	private String cityid;
	/**
	 * temp, tempF, weather, wind and fl each run from 1 to 6, one field per number, while img and
	 * img_title run from 1 to 12.
	 */
	private String temp1;
	private String temp2;
	private String temp3;
	private String temp4;
	private String temp5;
	private String temp6;
	private String tempF1;
	private String tempF2;
	private String tempF3;
	private String tempF4;
	private String tempF5;
	private String tempF6;
	private String weather1;
	private String weather2;
	private String weather3;
	private String weather4;
	private String weather5;
	private String weather6;
	/**
	 * Unlike the other fields these are ints, so an icon that was never set reads as 0 and cannot
	 * be told apart from icon 0.
	 */
	private int img1;
	private int img2;
	private int img3;
	private int img4;
	private int img5;
	private int img6;
	private int img7;
	private int img8;
	private int img9;
	private int img10;
	private int img11;
	private int img12;
	private int img_single;
	private String img_title1;
	private String img_title2;
	private String img_title3;
	private String img_title4;
	private String img_title5;
	private String img_title6;
	private String img_title7;
	private String img_title8;
	private String img_title9;
	private String img_title10;
	private String img_title11;
	private String img_title12;
	private String wind1;
	private String wind2;
	private String wind3;
	private String wind4;
	private String wind5;
	private String wind6;
	private String fx1;
	private String fx2;
	private String fl1;
	private String fl2;
	private String fl3;
	private String fl4;
	private String fl5;
	private String fl6;
	private String index;
	private String index_d;
	private String index48;
	private String index48_d;
	private String index_uv;
	private String index48_uv;
	private String index_xc;
	private String index_tr;
	private String index_co;
	private String st1;
	private String st2;
	private String st3;
	private String st4;
	private String st5;
	private String st6;
	private String index_cl;
	private String index_ls;
	private String index_ag;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCity_en(String city_en) {
		this.city_en = city_en;
	}

	public void setDate_y(String date_y) {
		this.date_y = date_y;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setFchh(String fchh) {
		this.fchh = fchh;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getTemp1() {
		return temp1;
	}

	/**
	 * The temperature is kept as the string it was given; any unit or sign in that text stays part
	 * of it.
	 */
	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}

	public void setTemp4(String temp4) {
		this.temp4 = temp4;
	}

	public void setTemp5(String temp5) {
		this.temp5 = temp5;
	}

	public void setTemp6(String temp6) {
		this.temp6 = temp6;
	}

	public void setTempF1(String tempF1) {
		this.tempF1 = tempF1;
	}

	public void setTempF2(String tempF2) {
		this.tempF2 = tempF2;
	}

	public void setTempF3(String tempF3) {
		this.tempF3 = tempF3;
	}

	public void setTempF4(String tempF4) {
		this.tempF4 = tempF4;
	}

	public void setTempF5(String tempF5) {
		this.tempF5 = tempF5;
	}

	public void setTempF6(String tempF6) {
		this.tempF6 = tempF6;
	}

	public void setWeather1(String weather1) {
		this.weather1 = weather1;
	}

	public void setWeather2(String weather2) {
		this.weather2 = weather2;
	}

	public void setWeather3(String weather3) {
		this.weather3 = weather3;
	}

	public void setWeather4(String weather4) {
		this.weather4 = weather4;
	}

	public void setWeather5(String weather5) {
		this.weather5 = weather5;
	}

	public void setWeather6(String weather6) {
		this.weather6 = weather6;
	}

	/**
	 * Returns 0 when setImg1 was never called.
	 */
	public int getImg1() {
		return img1;
	}

	/**
	 * Accepts any int, including negative values, without checking it.
	 */
	public void setImg1(int img1) {
		this.img1 = img1;
	}

	public void setImg2(int img2) {
		this.img2 = img2;
	}

	public void setImg3(int img3) {
		this.img3 = img3;
	}

	public void setImg4(int img4) {
		this.img4 = img4;
	}

	public void setImg5(int img5) {
		this.img5 = img5;
	}

	public void setImg6(int img6) {
		this.img6 = img6;
	}

	public void setImg7(int img7) {
		this.img7 = img7;
	}

	public void setImg8(int img8) {
		this.img8 = img8;
	}

	public void setImg9(int img9) {
		this.img9 = img9;
	}

	public void setImg10(int img10) {
		this.img10 = img10;
	}

	public void setImg11(int img11) {
		this.img11 = img11;
	}

	public void setImg12(int img12) {
		this.img12 = img12;
	}

	public void setImg_single(int img_single) {
		this.img_single = img_single;
	}

	public void setImg_title1(String img_title1) {
		this.img_title1 = img_title1;
	}

	public void setImg_title2(String img_title2) {
		this.img_title2 = img_title2;
	}

	public void setImg_title3(String img_title3) {
		this.img_title3 = img_title3;
	}

	public void setImg_title4(String img_title4) {
		this.img_title4 = img_title4;
	}

	public void setImg_title5(String img_title5) {
		this.img_title5 = img_title5;
	}

	public void setImg_title6(String img_title6) {
		this.img_title6 = img_title6;
	}

	public void setImg_title7(String img_title7) {
		this.img_title7 = img_title7;
	}

	public void setImg_title8(String img_title8) {
		this.img_title8 = img_title8;
	}

	public void setImg_title9(String img_title9) {
		this.img_title9 = img_title9;
	}

	public void setImg_title10(String img_title10) {
		this.img_title10 = img_title10;
	}

	public void setImg_title11(String img_title11) {
		this.img_title11 = img_title11;
	}

	public void setImg_title12(String img_title12) {
		this.img_title12 = img_title12;
	}

	public void setWind1(String wind1) {
		this.wind1 = wind1;
	}

	public void setWind2(String wind2) {
		this.wind2 = wind2;
	}

	public void setWind3(String wind3) {
		this.wind3 = wind3;
	}

	public void setWind4(String wind4) {
		this.wind4 = wind4;
	}

	public void setWind5(String wind5) {
		this.wind5 = wind5;
	}

	public void setWind6(String wind6) {
		this.wind6 = wind6;
	}

	public void setFx1(String fx1) {
		this.fx1 = fx1;
	}

	public void setFx2(String fx2) {
		this.fx2 = fx2;
	}

	public void setFl1(String fl1) {
		this.fl1 = fl1;
	}

	public void setFl2(String fl2) {
		this.fl2 = fl2;
	}

	public void setFl3(String fl3) {
		this.fl3 = fl3;
	}

	public void setFl4(String fl4) {
		this.fl4 = fl4;
	}

	public void setFl5(String fl5) {
		this.fl5 = fl5;
	}

	public void setFl6(String fl6) {
		this.fl6 = fl6;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setIndex_d(String index_d) {
		this.index_d = index_d;
	}

	public void setIndex48(String index48) {
		this.index48 = index48;
	}

	public void setIndex48_d(String index48_d) {
		this.index48_d = index48_d;
	}

	public void setIndex_uv(String index_uv) {
		this.index_uv = index_uv;
	}

	public void setIndex48_uv(String index48_uv) {
		this.index48_uv = index48_uv;
	}

	public void setIndex_xc(String index_xc) {
		this.index_xc = index_xc;
	}

	public void setIndex_tr(String index_tr) {
		this.index_tr = index_tr;
	}

	public void setIndex_co(String index_co) {
		this.index_co = index_co;
	}

	public void setSt1(String st1) {
		this.st1 = st1;
	}

	public void setSt2(String st2) {
		this.st2 = st2;
	}

	public void setSt3(String st3) {
		this.st3 = st3;
	}

	public void setSt4(String st4) {
		this.st4 = st4;
	}

	public void setSt5(String st5) {
		this.st5 = st5;
	}

	public void setSt6(String st6) {
		this.st6 = st6;
	}

	public void setIndex_cl(String index_cl) {
		this.index_cl = index_cl;
	}

	public void setIndex_ls(String index_ls) {
		this.index_ls = index_ls;
	}

	public void setIndex_ag(String index_ag) {
		this.index_ag = index_ag;
	}
}
