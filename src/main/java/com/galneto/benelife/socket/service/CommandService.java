/*
 * Builds the byte frames sent over the device socket. Each builder fills a fresh BaseSocketData,
 * or an Account for Wi-Fi credentials, over a layout map from DataTools.newMap() and sets its
 * source, purpose, type and command letters. It then returns the frame's toString as bytes in the
 * platform default charset. The builders keep no state, so the one instance from getInstance can
 * be called in any order.
 */
package com.galneto.benelife.socket.service;

import com.galneto.newbenelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.newbenelife.su.Account;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.DataTools;

import java.util.Map;

public class CommandService {
	private volatile static CommandService instance;

	public static CommandService getInstance() {
		if (instance == null) {
			// The lock is on SocketManager.class, not this class. The second null check stops two
			// threads that both passed the first check from each building an instance.
			synchronized (SocketManager.class) {
				if (instance == null)
					instance = new CommandService();
			}
		}
		return instance;
	}

	private CommandService() {
	}

	/*
	 * 基础数据包
	 */
	public byte[] buildBaseData(String uuid) {
		// controlCMD is left unset here, so if the layout has a slot for it the frame carries
		// zeros there.
		BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
		baseSocketData.setControlCMDType('A');
		baseSocketData.setDataSource('A');
		baseSocketData.setDataPurpose('M');
		baseSocketData.setDataType('T');
		baseSocketData.setUuid(uuid);
		return baseSocketData.toString().getBytes();
	}

	/*
	 * IOT 控制命令
	 */
	public byte[] buildCmdData(String uuid, Machine machine, String cmd) {
		BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
		baseSocketData.setControlCMD(cmd);
		baseSocketData.setControlCMDType('A');

		baseSocketData.setDataSource('A');
		baseSocketData.setDataPurpose('M');
		baseSocketData.setDataType('T');
		baseSocketData.setApparatusSerial(machine.getMachineID16());
		baseSocketData.setUuid(uuid);
		return baseSocketData.toString().getBytes();
	}

	/*
	 * 心跳包
	 */
	public byte[] buildHeartbeatData(String uuid) {
		BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
		// Neither command nor command type is set, so controlCMDType keeps its default '0'.
		baseSocketData.setDataSource('A');
		baseSocketData.setDataPurpose('S');
		baseSocketData.setDataType('H');
		baseSocketData.setUuid(uuid);
		return baseSocketData.toString().getBytes();
	}

	/*
	 * 定时设置数据包
	 */
	public byte[] buildTimerData(String uuid, Machine machine, String timer) {
		BaseSocketData baseSocketData = new BaseSocketData(DataTools.newMap());
		// The command is fixed to "201" here rather than passed in as in buildCmdData.
		baseSocketData.setControlCMD("201");
		baseSocketData.setControlCMDType('A');

		baseSocketData.setDataSource('A');
		baseSocketData.setDataPurpose('M');
		baseSocketData.setDataType('T');
		baseSocketData.setApparatusSerial(machine.getMachineID16());
		// Timer values travel in the uuid slot as uuid, four zeros, timer, then eight zeros, so a
		// 4-char timer adds 16 chars. If the result is shorter than the uuid slot, it is padded
		// with zeros on the left.
		uuid = uuid + "0000" + timer + "00000000";
		baseSocketData.setUuid(uuid);
		return baseSocketData.toString().getBytes();
	}

	/*
	 * WIFI连接數據封裝
	 */
	public byte[] buildWifiAccountData(String user, String pass) {
		Map<Object, Object> objects = DataTools.newMap();
		String userLength = AppTools.formatNumber(user.length());
		String passLength = AppTools.formatNumber(pass.length());
		// User and password are joined with no separator, and their lengths go in their own slots.
		// For user "home" and password "secret12", the text is "homesecret12" and 12 goes to
		// buildAccount. Its result becomes the frame length over the same map that Account
		// serialises.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(user);
		stringBuilder.append(pass);
		Account account = new Account(objects, DataTools.buildAccount(objects, stringBuilder.toString().length()));
		account.setUserLength(userLength);
		account.setPassLength(passLength);
		account.setAccount(stringBuilder.toString());
		account.setDataSource('A');
		account.setDataPurpose('M');
		account.setDataType('T');
		account.setControlCMDType('P');
		account.setControlCMD("001");

		return account.toString().getBytes();
	}
}
