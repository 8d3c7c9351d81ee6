/*
 * Splits status messages into lines and derives a fixed per-phone UUID from telephony and Android
 * identifiers.
 */
package com.galneto.benelife.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelmelio.tools.LKLog;

import java.util.UUID;

public class Tools {

    /**
     * 获取设备上下线报文
     * @param msg
     * @return
     */
    public static String[] getOnlineAndOnoffleList(String msg) {

        String[] onlineOrOffLineArray = null;

        // Only text starting with "$0SA" is split, on CRLF. Anything else, including null or empty
        // input, yields null.
        if (msg != null && !"".equals(msg) && msg.startsWith("$0SA")) {
            LKLog.w("测试上下线报文：", msg + " -- " + msg.length());
            onlineOrOffLineArray = msg.split("\r\n");
        }
        return onlineOrOffLineArray;
    }

    public static String getPhoneUUID(Context context) {

        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tManager.getDeviceId();
        tmSerial = "" + tManager.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null IDs become the text "null" before hashing. The serial hash is taken unsigned, so it
        // fills only the lower 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        // The same three inputs always give the same UUID string. The Android ID hash,
        // sign-extended to a long, forms the high 64 bits.
        String deviceId = deviceUuid.toString();
        LKLog.d("UUID ==>" + deviceId);
        return deviceId;
    }
}
