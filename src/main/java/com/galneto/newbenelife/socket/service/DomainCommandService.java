/*
 * Builds byte frames for commands, timers, heartbeats and Wi-Fi credentials. Each builder fills a
 * fresh BaseSocketData or Account with header characters and field values. SocketData.toString
 * then lays these into a zero-filled fixed-width string, which getBytes encodes in the platform
 * default charset. One lazily created instance is shared through getInstance.
 */
package com.galneto.newbenelife.socket.service;

import android.util.Log;

import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.su.Account;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.DataTools;

import java.util.Map;

public class DomainCommandService {
    /**
     * volatile makes a fully built instance visible to threads that skip the lock in the
     * double-checked getInstance.
     */
    private static volatile DomainCommandService instance;

    private DomainCommandService() {}

    public static DomainCommandService getInstance() {
        if (instance == null) {
            // The lock is the DomainSocketManager class object, so creation here contends with any
            // other code synchronizing on that class.
            synchronized (DomainSocketManager.class) {
                if (instance == null) {
                    instance = new DomainCommandService();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves controlCMD and apparatusSerial null, so their slots, if the rule map has them, come
     * out as zeros.
     */
    public byte[] buildBaseData(String uuid) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
        baseSocketData.setControlCMDType('A');// 控制指令类型
        baseSocketData.setDataSource('A');// 数据来源
        baseSocketData.setDataType('T');// 数据类型
        baseSocketData.setDataPurpose('M');// 数据目的
        baseSocketData.setUuid(uuid);
        return baseSocketData.toString().getBytes();
    }

    public byte[] buildCmdData(String uuid, Machine machine, String cmd) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools
                .newMap());
        baseSocketData.setControlCMD(cmd);// 控制指令编号设置
        baseSocketData.setControlCMDType('A');// 控制指令类型
        baseSocketData.setDataSource('A');// 数据来源
        baseSocketData.setDataType('T');// 数据类型
        baseSocketData.setDataPurpose('M');// 数据目的
        // machine must not be null; its getMachineID16 value fills the serial slot.
        baseSocketData.setApparatusSerial(machine.getMachineID16());
        baseSocketData.setUuid(uuid);
        Log.e("****发送控制指令", baseSocketData.toString());
        return baseSocketData.toString().getBytes();
    }

    /**
     * The time has no slot of its own: it is joined to uuid as uuid+"0000"+time+"00000000", so
     * uuid "ab" with time "0830" becomes "ab0000083000000000". SocketData.toString cuts this to
     * the uuid slot width unless that slot reaches the frame end.
     */
    public byte[] buildTimerData(String uuid, Machine machine, String time) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
        baseSocketData.setControlCMD("201");
        baseSocketData.setControlCMDType('A');
        baseSocketData.setDataSource('A');
        baseSocketData.setDataPurpose('M');
        baseSocketData.setDataType('T');
        baseSocketData.setApparatusSerial(machine.getMachineID16());
        String strCmd = uuid + "0000" + time + "00000000";
        baseSocketData.setUuid(strCmd);
        return baseSocketData.toString().getBytes();
    }

    /**
     * Only source, purpose and type are set; controlCMDType keeps its default '0' and controlCMD
     * stays null, so its slot is zero-filled.
     */
    public byte[] buildHeartbeatData(String uuid) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools
                .newMap());
        baseSocketData.setDataSource('A');// 数据来源
        baseSocketData.setDataPurpose('S');// 数据目的
        baseSocketData.setDataType('H');// 数据类型
        baseSocketData.setUuid(uuid);
        return baseSocketData.toString().getBytes();
    }

    public byte[] buildWifiAccountData(String account, String password) {
        Map<Object, Object> map = DataTools.newMap();
        String userLength = AppTools.formatNumber(account.length());
        String passLength = AppTools.formatNumber(password.length());
        StringBuilder builder = new StringBuilder();
        builder.append(account);
        builder.append(password);
        int accountLength = builder.toString().length();
        // Account and password travel as one concatenated string, so the frame grows with them:
        // "lab" plus "secret1" gives accountLength 10, which buildAccount turns into the length
        // Account is built with.
        int length = DataTools.buildAccount(map, accountLength);
        Account socketAccount = new Account(map, length);
        socketAccount.setUserLength(userLength);
        socketAccount.setPassLength(passLength);
        socketAccount.setAccount(builder.toString());
        socketAccount.setDataSource('A');// 数据来源
        socketAccount.setDataPurpose('M');// 数据目的
        socketAccount.setDataType('T');// 数据类型
        socketAccount.setControlCMDType('P');// 控制指令类型
        socketAccount.setControlCMD("001");
        return socketAccount.toString().getBytes();
    }
}
