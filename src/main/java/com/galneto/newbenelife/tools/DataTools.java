/*
 * Maps message field names to positions, given either as an Integer index or as an inclusive
 * "start~end" string.
 */
package com.galneto.newbenelife.tools;

import java.util.HashMap;
import java.util.Map;

public class DataTools {
	/**
	 * 生成map
	 * @return
	 */
	public static Map<Object,Object> newMap(){
		Map<Object,Object> dataMap = new HashMap<Object, Object>();
		// The running index yields single fields at 2, 3, 8 and 12; uuid ends the layout at 32~63.
		int next = 0;
		dataMap.put("retention_1","0~1");
		next += 2;
		dataMap.put("dataSource",next);
		next += 1;
		dataMap.put("dataPurpose",next);
		next += 1;
		dataMap.put("dataSerial","4~7");
		next += 4;
		dataMap.put("dataType",next);
		next += 1;
		dataMap.put("retention_2","9~11");
		next += 3;
		dataMap.put("controlCMDType",next);
		next += 1;
		dataMap.put("controlCMD","13~15");
		next += 3;
		dataMap.put("apparatusSerial","16~31");
		dataMap.put("uuid","32~63");
		return dataMap;
	}
	
	/**
	 * 追加账号字段，返回账号字段的结束位置
	 */
	public static int buildAccount(Map<Object,Object> dataMap,int length){
		dataMap.put("userLength","64~65");
		dataMap.put("passLength","66~67");
		dataMap.put("reserved","68~71");
		// The account starts at 72: length 10 gives "72~81" and returns 81.
		int end = length + 71;
		dataMap.put("account","72~"+end);
		return end;
	}
}
