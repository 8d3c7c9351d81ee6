/*
 * Static helpers for the device list: choosing default names and icons, mapping icon names and
 * room labels, storing machines through SQLOperate, and keeping the selected machine, Wi-Fi
 * credentials and bound-machine JSON in SharedPreferenceUtil. The database methods key every
 * machine on getMachineID12, the first 12 characters of its ID, so each save updates a row when
 * that prefix exists and inserts one otherwise. saveBindMachineForDB ties these together: it looks
 * up or builds a machine for an ID, records it as the operation machine, then stores it. It also
 * reads the current Wi-Fi SSID and that network's security type from WifiManager.
 */
package com.galneto.benelife.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galneto.benelife.R;
import com.galneto.newbenelife.db.SQLOperate;
import com.galneto.benelife.entities.AuthMode;
import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.SharedPreferenceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTools {

    /**
     * 设备列表中添加独立设备~ 机器名
     */
    public static String getCreateMachineSoleName(List<Machine> machineList) {
        // For a list of n machines this returns the lowest free number in 1..n+1, since n names
        // can block at most n numbers. Example: names ending -1 and -3 give -2, because 1 is taken
        // and 2 is free. Names ending -1 and -2 give -3 once the loop runs out. A null or empty
        // list keeps the default -1.
        String sole = "享优乐-1";
        if (machineList != null && machineList.size() > 0) {
            int size = 1;
            while (size <= machineList.size()) {
                String machineName = "享优乐-" + size;
                if (!exsitMachineName(machineList, machineName)) {
                    sole = machineName;
                    break;
                }
                // When the candidate is taken, size advances and the next name is preset, so if
                // every number up to the list size is taken the loop exits holding size + 1.
                sole = "享优乐-" + (++size);
            }
        }
        return sole;
    }

    /** 是否存在 */
    public static boolean exsitMachineName(List<Machine> machineList, String name) {
        for (int i = 0; i < machineList.size(); i++) {
            Machine machine = machineList.get(i);
            // Exact, case-sensitive match on the full name.
            if (machine.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据图片在list位置获得图片的name
     */
    public static String getIndexForIconImageName(int index) {
        // Positions 0 to 4 map to the five list icons. Any other index yields an empty name, for
        // which getMachineNameIconResID returns 0.
        switch (index) {
            case 0:
                return "device_list_purifier_icon_1";
            case 1:
                return "device_list_purifier_icon_2";
            case 2:
                return "device_list_purifier_icon_3";
            case 3:
                return "device_list_purifier_icon_4";
            case 4:
                return "device_list_purifier_icon_5";
            default:
                return "";
        }
    }

    /**
     * 根据图片name获得机器的类型的文字描述
     */
    public static String getLocalizedStringForIconName(Context context, String str) {
        String newName = str;

        // Null or empty input is returned as it came, before any resource lookup.
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        // Accepts either the Chinese or the English form of each room label and swaps in the
        // localized resource string. Any other text is returned unchanged.
        if (str.equals("客厅") || str.equals("Sitting Room")) {
            newName = context.getResources().getString(R.string.sitting_room);
        } else if (str.equals("卧室") || str.equals("Bedroom")) {
            newName = context.getResources().getString(R.string.bedroom);
        } else if (str.equals("书房") || str.equals("Study")) {
            newName = context.getResources().getString(R.string.study);
        } else if (str.equals("办公室") || str.equals("Office")) {
            newName = context.getResources().getString(R.string.office);
        }
        return newName;
    }

    /**
     * 根据图片name获得当前的 resourceId
     */
    public static int getMachineNameIconResID(String iconName) {
        int mID;
        // Reverses getIndexForIconImageName. Calling equals on the literal lets a null iconName
        // fall through to 0 instead of throwing.
        if ("device_list_purifier_icon_1".equals(iconName)) {
            mID = R.drawable.device_list_purifier_icon_1;
        } else if ("device_list_purifier_icon_2".equals(iconName)) {
            mID = R.drawable.device_list_purifier_icon_2;
        } else if ("device_list_purifier_icon_3".equals(iconName)) {
            mID = R.drawable.device_list_purifier_icon_3;
        } else if ("device_list_purifier_icon_4".equals(iconName)) {
            mID = R.drawable.device_list_purifier_icon_4;
        } else if ("device_list_purifier_icon_5".equals(iconName)) {
            mID = R.drawable.device_list_purifier_icon_5;
        } else {
            mID = 0;
        }
        return mID;
    }

    /** 获取绑定列表设备信息 */
    public static List<Machine> getMachineList(Context context) {
        // Each call opens its own SQLOperate on the given context; no instance is shared between
        // calls.
        return new SQLOperate(context).getMachineList();
    }

    /** 根据 ID 查询设备 */
    public static Machine getMachine(Context context, String macId) {
        return new SQLOperate(context).getMachine(macId);
    }

    /** 保存设备信息 */
    public static void saveMachine(Context context, Machine machine) {

        SQLOperate sql = new SQLOperate(context);
        // Upsert keyed on the 12-character ID prefix, so two machines whose IDs share those
        // characters map to the same row.
        if (sql.isExsitMachine(machine.getMachineID12())) {
            sql.updateMachine(machine);
        } else {
            sql.saveMachine(machine);
        }
    }

    /** 保存设备列表 */
    public static void saveMachineList(Context context, List<Machine> machines) {
        SQLOperate sql = new SQLOperate(context);
        // One SQLOperate serves the whole list, and each machine is updated or inserted on its
        // own, in list order.
        for (Machine machine : machines) {
            if (sql.isExsitMachine(machine.getMachineID12())) {
                sql.updateMachine(machine);
            } else {
                sql.saveMachine(machine);
            }
        }
    }

    /** 清除所有设备 */
    public static void clearMachine(Context context) {
        SQLOperate sql = new SQLOperate(context);
        sql.clearMachine();
    }

    public static void updateMachine(Context context, Machine machine) {
        SQLOperate sql = new SQLOperate(context);
        sql.updateMachine(machine);
    }

    public static void deleteMachine(Context context, Machine machine) {
        SQLOperate sql = new SQLOperate(context);
        // Deletes by the 12-character prefix, the same key the save methods use.
        sql.deleteMachine(machine.getMachineID12());
    }

    public static void deletMachine(Context context, List<Machine> machines) {
        SQLOperate sql = new SQLOperate(context);
        for (Machine machine : machines) {
            sql.deleteMachine(machine.getMachineID12());
        }
    }

    /** 获取当前selecMachine */
    public static Machine getOperationMachine(Context context) {
        Machine machine = null;
        // Only the 16-form ID is persisted, so the returned Machine carries nothing but that ID.
        // Name, icon and bind state must be loaded elsewhere.
        String machineID16 = SharedPreferenceUtil.getInstance(context).
            getString("OperationMachine");
        if (!TextUtils.isEmpty(machineID16)) {
            machine = new Machine();
            machine.setMachineID16(machineID16);
        }
        return machine;
    }

    /** 保存当前selecMachine */
    public static void saveOperationMachine(Context context, Machine machine) {
        SharedPreferenceUtil.getInstance(context).
            save("OperationMachine", machine.getMachineID16());
    }

    /** 移除当前selecMachine */
    public static void removeOperationMachine(Context context) {
        // Stores an empty value instead of removing the key; getOperationMachine reads an empty
        // value as no selection and returns null.
        SharedPreferenceUtil.getInstance(context).
            save("OperationMachine", "");
    }

    /** 保存当前指令发送时手机连到的Wi-Fi */
    public static void saveWifi(Context context, String ssid, String passwd) {
        SharedPreferenceUtil.getInstance(context).save("ssid", ssid);
        SharedPreferenceUtil.getInstance(context).save("password", passwd);
    }

    /** 获取当前指令发送时手机连到的Wi-Fi */
    public static String[] getWifi(Context context) {
        String ssid = SharedPreferenceUtil.getInstance(context)
            .getString("ssid");
        String password = SharedPreferenceUtil.getInstance(context)
            .getString("password");
        // A missing or empty SSID means nothing was saved and yields null. Otherwise the pair
        // comes back as {ssid, password}, and the password may itself be empty.
        if (!TextUtils.isEmpty(ssid)) {
            return new String[] { ssid, password };
        } else {
            return null;
        }
    }

    /** 获取当前应用的版本名称 */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty versionName becomes the empty string, and a failed lookup is
            // logged and also leaves the empty string.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static boolean serverIsMina() {
        String ifSocket = "";
        return ifSocket.equalsIgnoreCase("Mina");
    }

    /** 获取连接Wi-Fi SSID */
    public static String getWiFiSSID(Context context) {
        WifiManager wifiMg = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMg.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null && ssid.length() > 0) {
            // WifiInfo.getSSID wraps a UTF-8 SSID in double quotes. Removing every quote gives the
            // bare name, the same form as ScanResult.SSID. With no connection info the result is
            // null.
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    /** 根据扫描结果获取指定Wi-Fi的加密方式 */
    public static AuthMode getSSIDAuthMode(Context context, String ssid) {
        WifiManager wifiMg = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiMg.getScanResults();
        // Returned with no field set here when no scan result carries the given SSID.
        AuthMode authMode = new AuthMode();
        int size = scanResults.size();
        for (int i = 0; i < size; i++) {
            ScanResult result = scanResults.get(i);
            // Several access points can share one SSID. The first match showing WEP, WPA or EAP
            // returns at once, while an open match only sets OPEN and the scan continues, so OPEN
            // is returned only if every match is open.
            if (result.SSID.equals(ssid)) {
                boolean wpaPsk = result.capabilities.contains("WPA-PSK");
                boolean wpa2Psk = result.capabilities.contains("WPA2-PSK");
                boolean wpaEap = result.capabilities.contains("WPA-EAP");
                boolean wpa2Eap = result.capabilities.contains("WPA2-EAP");
                // Checks run from WEP to combined PSK, single PSK, combined EAP and single EAP.
                // The combined tests must come first, or a network advertising both WPA-PSK and
                // WPA2-PSK would be reported as WPA2-PSK with code 7 instead of 9.
                if (result.capabilities.contains("WEP")) {
                    authMode.mAuthString = "OPEN-WEP";
                    authMode.mAuthMode = 0;
                    return authMode;
                }
                if (wpaPsk && wpa2Psk) {
                    authMode.mAuthString = "WPA-PSK WPA2-PSK";
                    authMode.mAuthMode = 9;
                    return authMode;
                }
                if (wpa2Psk) {
                    authMode.mAuthString = "WPA2-PSK";
                    authMode.mAuthMode = 7;
                    return authMode;
                }
                if (wpaPsk) {
                    authMode.mAuthString = "WPA-PSK";
                    authMode.mAuthMode = 4;
                    return authMode;
                }
                if (wpaEap && wpa2Eap) {
                    authMode.mAuthString = "WPA-EAP WPA2-EAP";
                    authMode.mAuthMode = 8;
                    return authMode;
                }
                if (wpa2Eap) {
                    authMode.mAuthString = "WPA2-EAP";
                    authMode.mAuthMode = 6;
                    return authMode;
                }
                if (wpaEap) {
                    authMode.mAuthString = "WPA-EAP";
                    authMode.mAuthMode = 3;
                    return authMode;
                }
                authMode.mAuthString = "OPEN";
                authMode.mAuthMode = 0;
            }
        }
        return authMode;
    }

    /** 获取IMEI */
    public static String getIMEI(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.
            getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /** 判断对象是否为空 */
    public static boolean isEmpty(Object object) {
        // null fails instanceof, so it reaches the else branch and yields true. A String counts as
        // empty only when it equals "", and any other non-null object is non-empty.
        if (object instanceof String) {
            if (object != null && !object.equals("")) {
                return false;
            }
        } else {
            if (object != null) {
                return false;
            }
        }
        return true;
    }

    /** 小于10的数字前补0 */
    public static String formatNumber(int num) {
        StringBuilder builder = new StringBuilder();
        // num / 10 < 1 holds for every num below 10, negatives included: 7 gives "07", 12 gives
        // "12" and -5 gives "0-5".
        if (num / 10 < 1) {
            builder.append("0");
        } else if (num / 100 < 1) {
        }
        builder.append(num);
        return builder.toString();
    }

    /** 获取MachineID12的值 */
    public static String getMachineID12(String macId) {
        // Null and IDs shorter than 12 characters are returned as they are.
        return (macId != null && macId.length() >= 12) ? macId.substring(0, 12) : macId;
    }

    /**
     * 保存至数据库
     */
    public static void saveBindMachineForDB(Context context, String uuid) {

        // An existing row is found by the 12-character prefix of uuid. It is kept, marked unbound
        // and given the full uuid as its 16-form ID.
        Machine machine = getMachine(context, AppTools.getMachineID12(uuid));
        if (machine != null) {
            machine.setBind(false);
            machine.setMachineID16(uuid);
        } else {
            // A new machine gets the lowest free default name among the stored machines, the first
            // icon and an unbound state.
            List<Machine> macList = getMachineList(context);
            machine = new Machine();
            machine.setMachineID16(uuid);
            machine.setName(getCreateMachineSoleName(macList));
            machine.setIconName(getIndexForIconImageName(0));
            machine.setBind(false);
        }
        // Records only the machine's ID as the current selection, then upserts the full record by
        // its 12-character prefix.
        saveOperationMachine(context, machine);

        saveMachine(context, machine);
    }

    /** 保存绑定的设备至json */
    public static void saveBindMachinesForLocalJson(Context context, List<Machine> macList) {

        // Each machine becomes an object holding its ID, name, icon name and bind flag, and the
        // whole array replaces any earlier bindMachines value.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < macList.size(); i++) {
            JSONObject obj = new JSONObject();
            Machine machine = macList.get(i);
            try {
                obj.put("MachineUUID", machine.getMachineID16());
                obj.put("Name", machine.getName());
                obj.put("IconName", machine.getIconName());
                obj.put("isBind", machine.isBind());
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String machineNames = jsonArray.toString();
        LKLog.i("machineNames ===> " + machineNames);
        SharedPreferenceUtil.getInstance(context).save("bindMachines", machineNames);
    }

}
