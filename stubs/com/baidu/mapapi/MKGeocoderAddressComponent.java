// Stand-in for the Baidu map SDK: the parts of a geocoded address that the app reads.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
