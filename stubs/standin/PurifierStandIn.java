// Stand-in for an air purifier on the relay: keeps its state, applies the app's commands and renders its status frame (A101).
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * One purifier as the relay reaches it. The app's commands toggle or step its state; every
 * command is answered with the status frame, laid out as the app's su/CommandData reads it
 * (offsets 64 to 123 of a 128-character frame). The upgrade command that its upType names (1: 301,
 * 2: 302, 4: 303) is answered with A321, and the app's 311 starts the upgrade that the relay reports.
 */
public class PurifierStandIn {

	/** Modes as the status frame carries them (CommandData model): 1 manual, 2 smart, 3 sleep. */
	public static final int MANUAL = 1, SMART = 2, SLEEP = 3;

	public final String id16;

	/** Firmware versions, as user/getApparatusInfo.do and user/getApparatus.do report them. */
	public volatile String icVer, lastIcVer, wifiVer = "1000", lastWifiVer = "1000";
	public volatile int upType = 1;

	/** When set, the upgrades the app starts fail: the relay reports 333 instead of 444. */
	public static volatile boolean failUpgrade;

	private boolean online;
	private boolean power;
	private int mode = MANUAL;
	private int fan = 1;
	private boolean lock;
	private boolean screenOff;
	/** The off-timer as set (minutes) and when it runs out; 0 when none is set. */
	private int timerMinutes;
	private long timerEnd;
	private int pre = 100, hepa = 100, cto = 100;
	private int pm25 = 35, humidity = 45, temperature = 25;
	/** The firmware upgrade the app started with 311: "222" while it runs, "333" once it failed; null when none. */
	private String upgrade;

	public PurifierStandIn(String id16, String icVer, boolean online) {
		this.id16 = id16;
		this.icVer = icVer;
		this.lastIcVer = icVer;
		this.online = online;
	}

	/**
	 * Applies one command frame from the app (command type at 12, command at 13-15, a timer's HHMM
	 * at 68-71) and returns the frames the purifier answers with, each addressed to appId.
	 */
	public synchronized List<String> apply(String frame, String appId) {
		List<String> replies = new ArrayList<String>();
		if (frame.charAt(12) != 'A') return replies;
		String cmd = frame.substring(13, 16);
		expireTimer();
		if (cmd.equals(upType == 2 ? "302" : upType == 4 ? "303" : "301")) {
			// the upgrade command that the upType names is taken with A321; the app goes on with 311
			replies.add(RelayStandIn.frame('M', 'A', 'T', 'A', "321", id16, appId));
			return replies;
		}
		if ("311".equals(cmd)) {
			upgrade = "222";
			return replies;
		}
		if ("011".equals(cmd)) {
			power = !power;
			if (!power) timerMinutes = 0;
		} else if (power) {
			if ("012".equals(cmd)) {
				// the wind key leaves smart and sleep; from smart it starts again at 1
				fan = mode == SMART ? 1 : fan % 5 + 1;
				mode = MANUAL;
			} else if ("013".equals(cmd)) {
				mode = mode == SMART ? MANUAL : SMART;
				if (mode == SMART) fan = Math.min(5, airRank());
			} else if ("014".equals(cmd)) {
				mode = mode == SLEEP ? MANUAL : SLEEP;
				if (mode == SLEEP) fan = 1;
			} else if ("017".equals(cmd)) {
				screenOff = !screenOff;
			} else if ("018".equals(cmd)) {
				lock = !lock;
			} else if ("201".equals(cmd) && frame.length() >= 72) {
				String hhmm = frame.substring(68, 72);
				timerMinutes = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
				timerEnd = System.currentTimeMillis() + timerMinutes * 60000L;
			}
		}
		// "001" and "023" ask for the status only; every command is answered with it
		replies.add(status(appId));
		return replies;
	}

	/** The status frame (A101) addressed to appId. */
	public synchronized String status(String appId) {
		expireTimer();
		StringBuilder data = new StringBuilder(RelayStandIn.frame('M', 'A', 'T', 'A', "101", id16, appId));
		data.append(power ? '1' : '0').append(mode).append(fan).append('0');
		data.append(airRank()).append("00").append(lock ? (screenOff ? 's' : 'q') : (screenOff ? 'r' : 'p')).append('0');
		data.append(digits(pm25, 3)).append(digits(humidity, 2)).append("000");
		data.append(digits(temperature, 4)).append("000");
		data.append("000").append("00000").append("0000").append("0000").append("00000");
		data.append(digits(pre, 3)).append('0').append(digits(hepa, 3)).append('0').append(digits(cto, 3));
		int left = remainingMinutes();
		data.append(digits(Math.min(99, left / 60), 2)).append(digits(left % 60, 2)).append("0000");
		return data.toString();
	}

	/** The online state as the relay reports it in its $0SA lines: "111" online, "000" offline, or the upgrade's state. */
	public synchronized String lineState() {
		if (online && upgrade != null) return upgrade;
		return online ? "111" : "000";
	}

	/**
	 * Ends the upgrade: with failUpgrade it fails (333), else the firmware is the last one (444).
	 * The state to report.
	 */
	synchronized String endUpgrade() {
		if (failUpgrade) {
			upgrade = "333";
			return upgrade;
		}
		upgrade = null;
		icVer = lastIcVer;
		wifiVer = lastWifiVer;
		return "444";
	}

	/** Indoor air rank as the control screen shows it (1 excellent ... 5 heavy), from PM2.5. */
	private int airRank() {
		if (pm25 <= 35) return 1;
		if (pm25 <= 75) return 2;
		if (pm25 <= 115) return 3;
		if (pm25 <= 150) return 4;
		return 5;
	}

	/** An off-timer that has run out switches the purifier off. */
	private void expireTimer() {
		if (timerMinutes > 0 && System.currentTimeMillis() >= timerEnd) {
			timerMinutes = 0;
			power = false;
		}
	}

	private int remainingMinutes() {
		if (timerMinutes == 0) return 0;
		return (int) ((timerEnd - System.currentTimeMillis() + 59999) / 60000);
	}

	private static String digits(int value, int width) {
		String text = String.valueOf(Math.max(0, value));
		while (text.length() < width) text = "0" + text;
		return text.substring(text.length() - width);
	}

	synchronized void setOnline(boolean online) {
		this.online = online;
	}

	public synchronized boolean isOnline() {
		return online;
	}

	public synchronized boolean isPower() {
		return power;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getFan() {
		return fan;
	}

	public synchronized boolean isLock() {
		return lock;
	}

	public synchronized boolean isScreenOff() {
		return screenOff;
	}

	/** The off-timer as set, in minutes; 0 when none runs. */
	public synchronized int getTimerMinutes() {
		expireTimer();
		return timerMinutes;
	}

	public synchronized int getTimerRemainingMinutes() {
		expireTimer();
		return remainingMinutes();
	}

	/** Remaining life of the pre, HEPA and CTO filters, in percent. */
	public synchronized void setFilters(int pre, int hepa, int cto) {
		this.pre = pre;
		this.hepa = hepa;
		this.cto = cto;
	}

	public synchronized int[] getFilters() {
		return new int[] { pre, hepa, cto };
	}

	/** The readings of the purifier's sensors: PM2.5 (µg/m³), humidity (%), temperature (°C). */
	public synchronized void setReadings(int pm25, int humidity, int temperature) {
		this.pm25 = pm25;
		this.humidity = humidity;
		this.temperature = temperature;
	}

	public synchronized int getPm25() {
		return pm25;
	}

	public synchronized int getHumidity() {
		return humidity;
	}

	public synchronized int getTemperature() {
		return temperature;
	}
}
