/*
 * Splits "$0SA" messages into lines and derives a repeatable phone identifier from device
 * identifiers.
 */
package com.galneto.newbenelife.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelmelio.tools.LKLog;

import java.util.UUID;

public class Tools {


    /**
     * 根据SA报文 获取上下线信息
     *
     * @param body
     */
    public static String[] getOnlineAndOnoffleList(String body){
        String[] sa_machines = null;
        // Returns null unless the body starts with "$0SA"; otherwise each CRLF-separated line
        // becomes one element.
        if(body != null && !"".equals(body) && body.startsWith("$0SA")){
            LKLog.w("测试上下线报文：" , body + " -- " + body.length());
            sa_machines = body.split("\r\n");
            return sa_machines;
        }

        return sa_machines;
    }

    /**
     * 获取手机UUID
     *
     * @param context
     * @return
     */
    public static String getPhoneUUID(Context context){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The same inputs always give the same UUID. The Android ID hash forms the high 64 bits;
        // the device and SIM hashes share the low 64 bits, with the serial masked so its sign bits
        // cannot overwrite the device part.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xffffffffL)));
        String deviceId = deviceUuid.toString();
        LKLog.d("UUID ==>" + deviceId);
        return deviceId;
    }
}
