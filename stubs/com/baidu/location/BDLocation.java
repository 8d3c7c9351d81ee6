// Stand-in for the Baidu location SDK: one location, built from the benelife.location setting.
package com.baidu.location;

public class BDLocation {
	private final String country, province, city, district, addrStr;
	private final double latitude, longitude;

	/** The fields of the setting in its order; an empty or missing field is null (0 for a coordinate). */
	BDLocation(String[] fields) {
		country = fields[0];
		province = fields[1];
		city = fields[2];
		district = fields[3];
		addrStr = fields[4];
		latitude = fields[5] == null ? 0 : Double.parseDouble(fields[5]);
		longitude = fields[6] == null ? 0 : Double.parseDouble(fields[6]);
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
