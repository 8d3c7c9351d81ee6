package com.galneto.newbenelife.socket.service;

import android.util.Log;

import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.su.Account;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.DataTools;

import java.util.Map;

public class CommandService {
    private static volatile CommandService instance;

    private CommandService() {}

    /**
     * Double-checked lazy singleton. The volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static CommandService getInstance() {
        if (instance == null) {
            // The lock is SocketManager.class, not this class, so this init contends with any
            // other code synchronized on SocketManager.
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new CommandService();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a 64-wide frame with no command number or device serial. Slots left unset are written
     * as zeros wherever the rule map places them.
     */
    public byte[] buildBaseData(String uuid) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools
                .newMap());
        baseSocketData.setControlCMDType('A');// 控制指令类型
        baseSocketData.setDataSource('A');// 数据来源
        baseSocketData.setDataType('T');// 数据类型
        baseSocketData.setDataPurpose('M');// 数据目的
        baseSocketData.setUuid(uuid);
        // getBytes() uses the platform default charset. The frame text ends with the newline added
        // by BaseSocketData.toString().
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
        // machine must be non-null. Its 16-form ID fills the device serial slot.
        baseSocketData.setApparatusSerial(machine.getMachineID16());
        baseSocketData.setUuid(uuid);
        // Logs the whole outgoing frame at error level on every command.
        Log.e("****发送控制指令", baseSocketData.toString());
        return baseSocketData.toString().getBytes();
    }

    public byte[] buildTimerData(String uuid, Machine machine, String time) {
        BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
        baseSocketData.setControlCMD("201");
        baseSocketData.setControlCMDType('A');
        baseSocketData.setDataSource('A');
        baseSocketData.setDataPurpose('M');
        baseSocketData.setDataType('T');
        baseSocketData.setApparatusSerial(machine.getMachineID16());
        // The timer value rides in the uuid slot. With a 4-char time such as "0830", the slot
        // receives uuid plus 16 more chars. If the total is shorter than the slot it is padded
        // with zeros on the left. If longer, it widens the frame, as the uuid slot is the last.
        String strCmd = uuid + "0000" + time + "00000000";
        baseSocketData.setUuid(strCmd);
        return baseSocketData.toString().getBytes();
    }

    /**
     * Heartbeat keeps the default '0' command type and targets 'S' rather than 'M'.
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
        // account and password must be non-null. Their lengths are sent separately so the receiver
        // can split the combined field.
        String userLength = AppTools.formatNumber(account.length());
        String passLength = AppTools.formatNumber(password.length());
        StringBuilder builder = new StringBuilder();
        builder.append(account);
        builder.append(password);
        int accountLength = builder.toString().length();
        // The frame size depends on the credentials. For "home" + "pass1234", accountLength is 12,
        // and buildAccount sizes the rule map for it.
        int length = DataTools.buildAccount(map, accountLength);
        Account socketAccount = new Account(map, length);
        socketAccount.setUserLength(userLength);
        socketAccount.setPassLength(passLength);
        // Account and password are joined with no separator. Only the two length fields mark the
        // boundary.
        socketAccount.setAccount(builder.toString());
        socketAccount.setDataSource('A');// 数据来源
        socketAccount.setDataPurpose('M');// 数据目的
        socketAccount.setDataType('T');// 数据类型
        socketAccount.setControlCMDType('P');// 控制指令类型
        socketAccount.setControlCMD("001");
        return socketAccount.toString().getBytes();
    }
}
