/*
 * Describes the packet layout as a map from field name to byte position. A one-byte field is
 * stored as an Integer and a span as an inclusive "start~end" string, so readers must handle both
 * types. newMap covers bytes 0 to 63, and buildAccount continues from byte 64.
 */
package com.galneto.benelife.tools;

import java.util.HashMap;
import java.util.Map;

public class DataTools {

    /** 添加账号相关字段位置,返回账号字段的结束位置 */
    public static int buildAccount(Map<Object, Object> map, int size) {
        /** 用户名 64-65 */
        map.put("userLength", "64~65");
        /** 密码 66-67 */
        map.put("passLength", "66~67");
        /** 保留 68-71 */
        map.put("reserved", "68~71");
        // The account span starts at byte 72 and holds size bytes, ending at size + 71 inclusive:
        // size 10 gives "72~81" and returns 81.
        int end = size + 71;
        map.put("account", "72~" + end);
        return end;
    }

	public static Map<Object, Object> newMap() {
        
        Map<Object, Object> map = new HashMap<Object, Object>();
        
        /** 保留 */
        map.put("retention_1", "0~1");
        /** 数据源 */
        map.put("dataSource", 2);
        /** 目的地 */
        map.put("dataPurpose", 3);
        /** 数据包序列号 */
        map.put("dataSerial", "4~7");
        /** 数据包类型 */
        map.put("dataType", 8);
        /** 保留 */
        map.put("retention_2", "9~11");
        /** 控制指令类型 */
        map.put("controlCMDType", 12);
        /** 控制指令 */
        map.put("controlCMD", "13~15");
        /** 应用装置序列号 */
        map.put("apparatusSerial", "16~31");
        /** 机器UUID */
        map.put("uuid", "32~63");
        
        return map;
    }
}
