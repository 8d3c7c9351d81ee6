/*
 * Static helpers that store and look up machine records, generate machine names and icons, and
 * read Wi-Fi state. Small values go through SharedPreferenceUtil under fixed keys: the operated
 * machine's ID, Wi-Fi credentials, the bound-machine JSON and per-machine "_latlon" entries. Full
 * machine records go through a new SQLOperate on each call. Records are matched by the first 12
 * characters of their ID (getMachineID12), so IDs that share that prefix count as one machine.
 * saveBindMachineForDB ties these together: it looks up by prefix, creates a default record with a
 * unique name if none exists, marks it as operated, then upserts it.
 */
package com.galneto.newbenelife.tools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galneto.newbenelife.R;
import com.galneto.newbenelife.db.SQLOperate;
import com.galneto.newbenelife.entities.AuthMode;
import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.SharedPreferenceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 常用工具类
 */
public class AppTools {

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return 版本名称
	 * 
	 */
	public static String getVersionName(Context context) {
		// If reading the package info throws, the error is logged and "" is returned. A null or
		// empty version name also gives "".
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
	
	/**
	 * 当前服务器是否是，mina通訊
	 * @return
	 */
	public static boolean serverIsMina(){
		if("".equalsIgnoreCase("Mina"))
			return true;
		return false;
	}

	/**
	 * 用于score 百分精度替换
	 * 
	 * @param num
	 * @return
	 */
	public static  String formatNumber(int num){
		// Only values below 10 are padded: 7 gives "07", while 42 and 150 come back unchanged as
		// "42" and "150".
		if(num / 10 < 1){
			return "0" + num;
		}else if(num / 100 < 1){
			return num + "";
		}else{
			return  num + "";
		}
	}

	/**
	 * 判断属性是否为空
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// null fails instanceof and falls through to the last check. Only null and the empty
		// String count as empty, so " " or an empty collection does not.
		if (obj instanceof String) {
			return obj == null || obj.equals("") ? true : false;
		}
		return obj == null ? true : false;
	}

	/**
	 * 32位
	 * 
	 * @param activity
	 * @return
	 */
	public static String getIMEI(Context activity) {
		// Each call returns a new random value, not a device identifier: the 36-character UUID
		// text loses its four hyphens, leaving 32 hex characters.
		String app_uuid = UUID.randomUUID().toString();
		app_uuid = app_uuid.trim();
		app_uuid = app_uuid.replaceAll("-", "");

		return app_uuid;
	}

	/**
	 * 保存绑定设备列表到本地JSON
	 */
	public static void saveBindMachinesForLocalJson(final Context context, List<Machine> machines){
		// Each machine becomes an object with MachineUUID (its getMachineID16 value), Name,
		// IconName and isBind. The object is added only after all four puts succeed, so a machine
		// whose put throws JSONException is left out. The whole array replaces "bindMachines" as
		// one string.
		JSONArray machineNames = new JSONArray();
		for(int i=0; i<machines.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			Machine mac = machines.get(i);
			try {
				jsonObject.put("MachineUUID", mac.getMachineID16());
				jsonObject.put("Name", mac.getName());
				jsonObject.put("IconName", mac.getIconName());
				jsonObject.put("isBind", mac.isBind());
				machineNames.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LKLog.i("machineNames ===> " + machineNames.toString());
		SharedPreferenceUtil.getInstance(context).save("bindMachines", machineNames.toString());
	}
	
	/**
	 * 根据机器列表生成唯一的机器名称
	 * @param machineList MachineList
	 * @return
	 */
	public static String getCreateMachineSoleName(List<Machine> machineList){
		// Tries "享优乐-1" up to "享优乐-n", where n is the list size, and returns the first unused
		// name. If all n are taken, the loop leaves "享优乐-(n+1)", which cannot clash. Names -1 and
		// -2 give "享优乐-3", names -2 and -7 give "享优乐-1", and a null or empty list gives "享优乐-1".
		String creatName = "享优乐-1";
		if(machineList != null && machineList.size() > 0){
			for(int i = 1; i <= machineList.size(); i++){
				creatName = "享优乐-"+i;
				if(!exsitMachineName(machineList, creatName)){
					return creatName;
				}
				creatName = "享优乐-"+(i+1);
			}
		}
		return creatName;
	}
	
	/**
	 * 保存操作的机器
	 * 
	 * @param machine
	 */
	public static void saveOperationMachine(Context context, Machine machine){
		SharedPreferenceUtil.getInstance(context).save("OperationMachine", machine.getMachineID16());
	}
	
	/**
	 * 获取操作的机器
	 * 
	 * @return 机器Machine 实体
	 */
	public static Machine getOperationMachine(Context context){
		// The result is a new Machine carrying only the stored ID; all other fields are unset. A
		// missing or empty value gives null, which is how the "" saved by removeOperationMachine
		// reads as no machine.
		String macId = SharedPreferenceUtil.getInstance(context).getString("OperationMachine");
		Machine machine = null;
		if(macId == null || "".equals(macId)){
			machine = null;
		}else{
			machine = new Machine();
			machine.setMachineID16(macId);
		}
		
		return machine;
	}


	/**
	 * 删除当前操作的机器
	 */
	public static void removeOperationMachine(Context context){
		SharedPreferenceUtil.getInstance(context).save("OperationMachine","");
	}

	/**
	 * 保存 wifi
	 *
	 * @param ssid
	 * @param pwd
	 */
	public static void saveWifi(Context context,String ssid,String pwd){
		SharedPreferenceUtil.getInstance(context).save("ssid", ssid);
		SharedPreferenceUtil.getInstance(context).save("password", pwd);
	}

	/**
	 * 获取保存WiFi-ssid 和 password
	 *
	 * @param
	 */
	public static String[] getWifi(Context context){

		// null comes back only when no SSID is stored. The password element may still be null or
		// empty.
		String ssid = SharedPreferenceUtil.getInstance(context).getString("ssid");
		String pwd  = SharedPreferenceUtil.getInstance(context).getString("password");


		if(ssid == null || "".equals(ssid)){
			return null;
		}else{

			return new String[]{ssid,pwd};
		}
	}
	
	/**
	 * 根据机器名称的图片，获取本地机器的图片
	 * @param iconName
	 * @return
	 */
	public static int getMachineNameIconResID(String iconName){
		// Resolves the five names made by getIndexForIconImageName. Any other name, null included,
		// gives 0, which is not a valid resource ID.
		int resId = 0;
		if("device_list_purifier_icon_1".equals(iconName)){
			resId = R.drawable.device_list_purifier_icon_1;
		}else if("device_list_purifier_icon_2".equals(iconName)){
			resId = R.drawable.device_list_purifier_icon_2;
		}else if("device_list_purifier_icon_3".equals(iconName)){
			resId = R.drawable.device_list_purifier_icon_3;
		}else if("device_list_purifier_icon_4".equals(iconName)){
			resId = R.drawable.device_list_purifier_icon_4;
		}else if("device_list_purifier_icon_5".equals(iconName)){
			resId = R.drawable.device_list_purifier_icon_5;
		}
		
		return resId;
	}
	
	/**
	 * 根据图片名称转换为其它语言的名称
	 * @param context 上下文
	 * @param curValue 当前名称
	 * @return 其它语言的名称
	 */
	public static String getLocalizedStringForIconName(Context context, String curValue){
		// Either the Chinese or the English form of the four room names maps to the current
		// locale's string, so a name saved in one language shows in the other. null, "" and custom
		// names come back as given.
		String localized = curValue;
		if(curValue == null || "".equals(curValue)){
			return localized;
		}
		
		if(curValue.equals("客厅") || curValue.equals("Sitting Room")){
			localized = context.getResources().getString(R.string.sitting_room);
		}else if(curValue.equals("卧室") || curValue.equals("Bedroom")){
			localized = context.getResources().getString(R.string.bedroom);
		}else if(curValue.equals("书房") || curValue.equals("Study")){
			localized = context.getResources().getString(R.string.study);
		}else if(curValue.equals("办公室") || curValue.equals("Office")){
			localized = context.getResources().getString(R.string.office);
		}
		
		return localized;
	}
	
	/**
	 * 获取当前连接的WIFI-SSID
	 *
	 * @return SSID
	 */
	public static String getWiFiSSID(Context inContext) {
		// Returns null when there is no connection info. Android wraps UTF-8 SSIDs in double
		// quotes, so they are stripped: "\"Home\"" becomes "Home", which compares equal to
		// ScanResult.SSID.
		WifiManager wifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String SSID = wifiInfo != null ? wifiInfo.getSSID() : null;

		if (SSID != null && SSID.length() > 0) {
			SSID = SSID.replaceAll("\"", "");
		}

		return SSID;
	}

	/**
	 * Classifies the first secured scan result whose SSID matches. Checks run in a fixed order:
	 * WEP first, then PSK before EAP, with combined modes before single ones. For example,
	 * "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives "WPA-PSK WPA2-PSK" with code 9. With no match, the
	 * AuthMode keeps its default field values.
	 */
	public static AuthMode getSSIDAuthMode(Context inContext,String SSID){
		WifiManager wifi = (WifiManager)inContext.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scanResultList = wifi.getScanResults();
		AuthMode authMode = new AuthMode();
		int size = scanResultList.size();
		for (int i = 0; i < size; i++) {
			ScanResult scanResult = scanResultList.get(i);
			if (scanResult.SSID.equals(SSID)) {
				boolean wpa;
				boolean wpa2;
				boolean eap;
				boolean wpa2Eap;

				// "WPA2-PSK" does not contain "WPA-PSK", so the two flags are independent.
				wpa  = scanResult.capabilities.contains("WPA-PSK");
				wpa2 = scanResult.capabilities.contains("WPA2-PSK");
				eap  = scanResult.capabilities.contains("WPA-EAP");
				wpa2Eap = scanResult.capabilities.contains("WPA2-EAP");

				if (scanResult.capabilities.contains("WEP")) {
					/* Security type is WEP */
					authMode.mAuthString = "OPEN-WEP";
					authMode.mAuthMode = 0;
					return authMode;
				} else if (wpa && wpa2) {
					authMode.mAuthString = "WPA-PSK WPA2-PSK";
					authMode.mAuthMode = 9;
					return authMode;
				} else if (wpa2) {
					authMode.mAuthString = "WPA2-PSK";
					authMode.mAuthMode = 7;
					return authMode;
				} else if (wpa) {
					authMode.mAuthString = "WPA-PSK";
					authMode.mAuthMode = 4;
					return authMode;
				} else if (eap && wpa2Eap){
					authMode.mAuthString = "WPA-EAP WPA2-EAP";
					authMode.mAuthMode = 8;
					return authMode;

				} else if (wpa2Eap){
					authMode.mAuthString = "WPA2-EAP";
					authMode.mAuthMode = 6;
					return authMode;
				}else if(eap){
					authMode.mAuthString = "WPA-EAP";
					authMode.mAuthMode = 3;
					return authMode;
				} else {
					// An open match is recorded but the loop keeps going, so a later secured entry
					// with the same SSID overrides it.
					authMode.mAuthString = "OPEN";
					authMode.mAuthMode = 0;

				}
			}
		}

		return authMode;
	}

	/**
	 * 保存搜索到的machine
	 *
	 * @param machineID16
	 */
	public static void saveBindMachineForDB(Context context, String machineID16){
		// Looking up by the 12-character prefix means a known machine is reused and only its full
		// ID is replaced, instead of a second record being added.
		Machine machine = getMachine(context, getMachineID12(machineID16));
		if(machine != null){
			machine.setBind(false);
			machine.setMachineID16(machineID16);
		}else{
			// The saved list is read before the new record exists, so the generated name avoids
			// every stored name.
			List<Machine> machineList = getMachineList(context);
			//当前绑定的设备不存在,需要添加一个新的绑定设备。
			Machine newMacin = new Machine();
			newMacin.setMachineID16(machineID16);
			newMacin.setName(getCreateMachineSoleName(machineList));
			newMacin.setIconName(getIndexForIconImageName(0));
			newMacin.setBind(false);
			machine = newMacin;
		}

		// Both branches end here: the machine becomes the operated one and is then upserted.
		saveOperationMachine(context, machine);

		saveMachine(context, machine);
	}
	
	/**
	 * 判断机器的名字是否存在
	 * 
	 * @param machineList
	 *            机器列表信息
	 * @param machineName
	 *            机器名称
	 * @return true=存在，false=不存在
	 */
	public static boolean exsitMachineName(List<Machine> machineList, String machineName) {
		boolean isExsit = false;
		for (int i = 0; i < machineList.size(); i++) {
			if (machineList.get(i).getName().equals(machineName)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}
	
	
	/** 获取所有的用户机器列表 **/
	public static List<Machine> getMachineList(Context context){
		SQLOperate sql = new SQLOperate(context);
		return sql.getMachineList();
	}
	
	/** 获取指定Machind的机器 **/
	public static Machine getMachine(Context context,String macId){
		SQLOperate sql = new SQLOperate(context);
		return sql.getMachine(macId);
	}

	/**
	 * 保存机器
	 * 
	 * @param machine
	 */
	public static void saveMachine(Context context, Machine machine){
		SQLOperate sql = new SQLOperate(context);
		// Upsert keyed by the 12-character prefix: an existing row is updated, otherwise a new one
		// is inserted. saveMachineList repeats this for each item with one SQLOperate.
		if(sql.isExsitMachine(machine.getMachineID12())){
			sql.updateMachine(machine);
		}else{
			sql.saveMachine(machine);
		}
	}
	
	/**保存机器**/
	public static void saveMachineList(Context context, List<Machine> machineList){
		SQLOperate sql = new SQLOperate(context);
		Iterator<Machine> iterator = machineList.iterator();
		while (iterator.hasNext()) {
			Machine machine = iterator.next();
			if(sql.isExsitMachine(machine.getMachineID12())){
				sql.updateMachine(machine);
			}else{
				sql.saveMachine(machine);
			}
		}
	}
	
	/** 更新机器信息 **/
	public static void updateMachine(Context context, Machine machine){
		SQLOperate sql = new SQLOperate(context);
		sql.updateMachine(machine);
	}
	
	/**
	 * 删除一个指定的机器
	 */
	public static void deleteMachine(Context context, Machine machine){
		//删除机器位置信息
		if(SharedPreferenceUtil.getInstance(context).getString(machine.getMachineID12() + "_latlon") != null){
			// The location entry is overwritten with null rather than removed, and then the row
			// with the same 12-character ID is deleted.
			SharedPreferenceUtil.getInstance(context).save(machine.getMachineID12()+"_latlon", null);
		}
		
		SQLOperate sql = new SQLOperate(context);
		sql.deleteMachine(machine.getMachineID12());
		
	}
	
	/** 清空机器 **/
	public static void clearMachine(Context context){
		SQLOperate sql = new SQLOperate(context);
		sql.clearMachine();
	}


	/** 批量删除机器 **/
	public static void deletMachine(Context context, List<Machine> machines){
		SQLOperate sql = new SQLOperate(context);
		for(Machine machine:machines){
			if(SharedPreferenceUtil.getInstance(context).getString(machine.getMachineID12()+"_latlon") != null){
				SharedPreferenceUtil.getInstance(context).save(machine.getMachineID12()+"_latlon", null);
			}
			sql.deleteMachine(machine.getMachineID12());
		}

	}

	/**
	 * 获取机器id的机器编码
	 * @param machineID
	 * @return MachineID12Bit
	 */
	public static String getMachineID12(String machineID){
		// null and IDs shorter than 12 come back unchanged; otherwise the first 12 characters are
		// kept, e.g. "0123456789ABCDEF" gives "0123456789AB".
		String macid = machineID;
		if(macid == null || macid.length() < 12){
			return macid;
		}
		return machineID.substring(0, 12);
	}
	
	/**
	 * 提供给处理机器按照默认的图片ID选出当前图片的名称
	 * @param IndexID 图片ID
	 * @return 图片名称
	 */
	public static String getIndexForIconImageName(int IndexID){
		// Indexes 0 to 4 give icon names 1 to 5, which getMachineNameIconResID resolves; any other
		// index gives "".
		switch (IndexID) {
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
	
}
