/*
 * Helpers for screen size, dp/px conversion, app version, machine ID slicing and sending a header
 * message. The screen methods share one static DisplayMetrics. The first call with a context fills
 * it from resources, and initScreen replaces it with the activity's default display metrics and
 * copies the size into WIDTH and HEIGHT. Until initScreen runs, WIDTH and HEIGHT hold 480 and 800.
 * The ID, type-check and send methods are instance methods reached through getInstance, which
 * creates the single instance on first use.
 */
package com.galneto.newbenelife.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.su.BaseSocketData;

public class AppUtils {

    public static int WIDTH = 480;
    public static int HEIGHT = 800;
    /**
     * Filled once and then reused by every screen method; only initScreen replaces it.
     */
    private static DisplayMetrics displayMetrics;
    private static AppUtils single;

    public static AppUtils getInstance(){
        if(single == null) {
            single = new AppUtils();
        }
        return single;
    }

    private AppUtils(){

    }


    public static void showToast(Context context , String msg){
        Toast.makeText(context , msg , Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getWidth(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels;
    }
    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getHeight(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.heightPixels;
    }

    /**
     * 设置高度、宽度
     *
     * @param act
     */
    public static void initScreen(Activity act) {
        displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WIDTH = displayMetrics.widthPixels;
        HEIGHT = displayMetrics.heightPixels;
    }

    /**
     * 根据百分比 获取具体宽度
     *
     * @param percent (0~1.0)
     * @return
     */
    public static int getWidthFromPercent(Context context , float percent) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        // A percent above 1 is clamped to the full width; otherwise the result is truncated, e.g.
        // 1080 px and 0.25 give 270.
        if (percent > 1)
            return displayMetrics.widthPixels;

        return (int) (displayMetrics.widthPixels * percent);
    }
    /**
     * 根据百分比 获取具体高度
     *
     * @param percent (0~1.0)
     * @return
     */
    public static int getHeightFromPercent(Context context , float percent) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        if (percent > 1)
            return displayMetrics.heightPixels;

        return (int) (displayMetrics.heightPixels * percent);
    }

    /**
     * 获取屏幕宽度dp
     * @param context
     * @return
     */
    public static float getWidthDp(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        // Divides pixels by density: 1080 px at density 3.0 gives 360 dp.
        return displayMetrics.widthPixels / displayMetrics.density;
    }


    /**
     * 获取屏幕高度dp
     * @param context
     * @return
     */
    public static float getHeightDp(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.heightPixels / displayMetrics.density;
    }

    /*
     * 根据手机分辨率从dp转成px
     */
    public static int dpToPx(Context context, int dp) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 15 dp at
        // density 1.5 gives 22.5 + 0.5, so 23 px.
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /*
      * 根据手机分辨率从px转成dp
    */
    public static int pxToDp(Context context, int px) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        // Same rounding in the other direction: 100 px at density 3.0 gives 33.3 + 0.5, truncated
        // to 33.
        return (int) (px / displayMetrics.density + 0.5);
    }


    public static String getAppVersionName(Context context){
        String value = "";
        try {
            value = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (null == value || value.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return value;
    }

    public int getAppVersionCode(Context context){
        // Returns 0 when the package info cannot be read.
        int value = 0;
        try {
            value = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return value;
    }

    /**
     * 校验deviceType
     * @param uuid
     * @param deviceType
     * @return
     */
    public boolean isContainType(String uuid,String deviceType){
        // Takes characters 12 to 15 of the ID, four characters like the ConstantType codes, and
        // compares them exactly. IDs shorter than 16 give false.
        boolean value = false;
        if(uuid != null && uuid.length() >= 16){
            StringBuilder builder = new StringBuilder(uuid);
            String type = builder.substring(12,16);
            builder.delete(0, builder.length());
            if(deviceType.equals(type)){
                value = true;
            }
        }
        return value;
    }

    /**
     * 获取机器16位MachineID
     * @param machineID32
     * @return MachineID16Bit
     */
    public String getMachinId16(String machineID32){
        // Returns characters 16 to 31 of a 32-character ID; null or shorter input comes back
        // unchanged.
        String macid = machineID32;
        if(macid == null || macid.length() < 32){
            return macid;
        }
        return machineID32.substring(16, 32);
    }

    /**
     * 获取机器id的机器编码
     * @param machineID
     * @return MachineID12Bit
     */
    public String getMachineID12(String machineID){
        String macid = machineID;
        if(macid == null || macid.length() < 12){
            return macid;
        }
        return machineID.substring(0,12);
    }

    /**
     * 发送头数据
     */
    public void sendHeadData(String machine_uuid){
        // Builds the header with the DataTools.newMap field layout, source 'A', purpose 'S', type
        // 'H' and the machine UUID. It is sent on a new thread only if the socket is connected at
        // call time. Otherwise nothing is sent or queued, and in both cases the method returns
        // without waiting.
        final BaseSocketData data = new BaseSocketData(DataTools.newMap());
        data.setDataSource('A');
        data.setDataPurpose('S');
        data.setDataType('H');
        data.setUuid(machine_uuid);
        if(SocketManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SocketManager.getInstance().sendMessage(data.toString());
                }
            }).start();
        }
    }

    public void sendHeadDataDomain(String machine_uuid){
        // Sends the same header as sendHeadData, but through DomainSocketManager, with the same
        // connection check.
        final BaseSocketData data = new BaseSocketData(DataTools.newMap());
        data.setDataSource('A');
        data.setDataPurpose('S');
        data.setDataType('H');
        data.setUuid(machine_uuid);
        if(DomainSocketManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DomainSocketManager.getInstance().sendMessage(data.toString());
                }
            }).start();
        }
    }
}
