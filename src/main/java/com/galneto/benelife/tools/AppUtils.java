/*
 * Screen metrics, dp/px conversion, app version lookup, machine-ID slicing and one socket send.
 * All screen helpers share one static DisplayMetrics: the first helper call fills it from the
 * context's resources, and initScreen replaces it with the default display's metrics and copies
 * the size into WIDTH and HEIGHT. The ID helpers cut fixed character ranges out of a machine ID.
 * sendHeadData builds a BaseSocketData over the DataTools field layout and hands its text to
 * SocketManager.
 */
package com.galneto.benelife.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.su.BaseSocketData;

public class AppUtils {

    /**
     * Default size that stays in use until initScreen copies the real display size in.
     */
    public static int WIDTH = 480;
    public static int HEIGHT = 800;

    private static AppUtils single;

    private AppUtils() {}

    /**
     * Created on the first call and reused after that; the constructor is private.
     */
    public static AppUtils getInstance() {
        if (single == null)
            single = new AppUtils();
        return single;
    }

    public int getAppVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 when the package lookup throws.
            version = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取machineID16
     */
    public String getMachinId16(String machinId) {
        // For an ID of 32 or more characters this returns characters 16 to 31, the second
        // 16-character block of a 32-character ID. Shorter IDs and null come back unchanged.
        return machinId != null && machinId.length() >= 32 ? machinId.substring(16, 32) : machinId;
    }

    /**
     * 获取machineID12(设备Id前12位)
     */
    public String getMachineID12(String machinId) {
        return machinId != null && machinId.length() >= 12 ? machinId.substring(0, 12) : machinId;
    }

    /** 判断设备Id第12~16位是否为指定类型 */
    public boolean isContainType(String machinId, String type) {
        // Needs at least 16 characters, so that it holds positions 12 to 15.
        if (machinId != null && machinId.length() >= 16) {
            boolean isExsit = false;
            StringBuilder builder = new StringBuilder(machinId);
            // Example: type "P106" matches only when characters 12 to 15 of the ID are exactly
            // "P106".
            String str = builder.substring(12, 16);
            builder.delete(0, builder.length());
            if (type.equals(str)) {
                isExsit = true;
            }
            return isExsit;
        }
        return false;
    }

    /** dp转px */
    public static int dpToPx(Context context, int dp) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /** px转dp */
    public static int pxToDp(Context context, int px) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
        return (int) (px / displayMetrics.density + 0.5);
    }

    /**
     * Filled by whichever helper runs first and reused after that. Only initScreen replaces it.
     */
    private static DisplayMetrics displayMetrics;

    /** 屏幕宽度 */
    public static int getWidth(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels;
    }

    public static float getWidthDp(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels / displayMetrics.density;
    }

    public static int getWidthFromPercent(Context context, float percent) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        // A percent above 1 returns the full width, so the value is read as a fraction: 0.5 of
        // 1080 px gives 540, while 50 gives 1080.
        return (int) (percent > 1 ? displayMetrics.widthPixels : displayMetrics.widthPixels * percent);
    }

    /** 屏幕高度 */
    public static int getHeight(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.heightPixels;
    }

    public static float getHeightDp(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.heightPixels / displayMetrics.density;
    }

    public static int getHeightFromPercent(Context context, float percent) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (percent > 1 ? displayMetrics.heightPixels : displayMetrics.heightPixels * percent);
    }

    /** 初始化宽、高 */
    public static void initScreen(Activity activity) {

        // A fresh object is filled from the activity's default display, so it can differ from
        // metrics cached earlier from resources.
        displayMetrics = new DisplayMetrics();

        // 获取分辨率
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WIDTH = displayMetrics.widthPixels;
        HEIGHT = displayMetrics.heightPixels;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void sendHeadData(String machineID) {
        // Starts from the field layout of DataTools.newMap, marks source 'A', purpose 'S' and type
        // 'H', and sets the machine ID as uuid. The packet's string form is then sent through the
        // shared SocketManager.
        BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
        baseSocketData.setDataSource('A');
        baseSocketData.setDataPurpose('S');
        baseSocketData.setDataType('H');
        baseSocketData.setUuid(machineID);
        SocketManager.getInstance().sendMessage(baseSocketData.toString());
    }
}
