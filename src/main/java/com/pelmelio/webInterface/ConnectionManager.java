/*
 * Sorts the SIM operator into one of three card types, maps a card type to a WAP proxy address,
 * and tells whether the active network runs over a WAP APN. The methods are static and
 * independent; InterfaceBase calls only isNetworkCMWap.
 */
package com.pelmelio.webInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionManager {
	
	/**
	 * Values returned by GetMobileCardType and accepted by GetProxyAddress.
	 */
	public static final int CARD_TYPE_MOBILE = 0;
	public static final int CARD_TYPE_UNICOM = 1;
	public static final int CARD_TYPE_TELCOM = 2;
	
	public static final String MOBILE_CMWAP_ADDR = "http://10.0.0.172:80";
	public static final String UNICOM_CMWAP_ADDR = "http://10.0.0.172:80";
	public static final String TELCOM_CMWAP_ADDR = "http://10.0.0.200:80";

	//根据SIM卡运营商代码获取运营商的类型
	public static int GetMobileCardType(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telManager.getSimOperator();
		// Any operator code other than the two checked, and an empty one, falls back to
		// CARD_TYPE_MOBILE.
		if (simOperator.length() > 0) {
			if (simOperator.equals("46001")) {
				return CARD_TYPE_UNICOM; 
			} else if (simOperator.equals("46003")) {
				return CARD_TYPE_TELCOM;
			} else {
				return CARD_TYPE_MOBILE;
			}
		} else {
			return CARD_TYPE_MOBILE;
		}
		
	}
	
	
	//根据运营商返回CmWap主地址
	public static String GetProxyAddress(int cardType) {
		switch (cardType) {
			case CARD_TYPE_MOBILE: return MOBILE_CMWAP_ADDR;
			case CARD_TYPE_UNICOM: return UNICOM_CMWAP_ADDR;
			case CARD_TYPE_TELCOM: return TELCOM_CMWAP_ADDR;
		}
		// A card type outside the three constants gets the mobile address.
		return MOBILE_CMWAP_ADDR;
	}
	

	/* judge whether wap connect network
	 * return true or false
	 * */
	public static boolean isNetworkCMWap(Context context) {
		if (context == null) return false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// The extra info holds the APN name; a null name matches neither string, so the result
			// is false.
			String sUsedAPNName = info.getExtraInfo();
			if ("cmwap".equalsIgnoreCase(sUsedAPNName) || "uniwap".equalsIgnoreCase(sUsedAPNName)) {
				return true;
			}
		}
		
		return false;
	}

}
