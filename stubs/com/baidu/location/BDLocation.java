package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: the type and the address LocationClient found.
 * The city code stays null: Android's Geocoder has none.
 */
public class BDLocation {
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;
	int locType = TypeServerError;
	String addrStr, city, cityCode, country, countryCode;

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
