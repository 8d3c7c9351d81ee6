/*
 * Holds one device status report as strings cut from fixed positions of a received text line.
 * parase takes each field by substring at set offsets and logs the values. The getters and setters
 * expose or override each value one by one, and toString prints them all. Unlike SocketData there
 * is no layout map: the offsets are written into parase itself.
 */
package com.galneto.benelife.su;

import com.pelmelio.tools.LKLog;

import java.io.Serializable;

/**
 * 设备数据
 * 
 */
public class CommandData implements Serializable {

	private static final String TAG = "CommandData";


	public static final String BABY_LOCK_S = "s";
	public static final String BABY_LOCK_Q = "q";

	public String getAirQuality() {
		return airQuality;
	}

	public String getAirQualityValue() {
		return airQualityValue;
	}

	public String getBabyLock() {
		return babyLock;
	}

	public String getBrightness() {
		return brightness;
	}

	public String getHeap() {
		return heap;
	}

	public String getIon() {
		return ion;
	}

	public String getKLAlert() {
		return KLAlert;
	}

	public String getLiveness() {
		return liveness;
	}

	public String getModel() {
		return model;
	}

	public String getParticle() {
		return particle;
	}

	public String getPowerStatus() {
		return powerStatus;
	}

	public String getPpm() {
		return ppm;
	}

	public String getPre() {
		return pre;
	}

	public String getShidu() {
		return shidu;
	}

	public String getT() {
		return t;
	}

	public String getTOVCAlert() {
		return TOVCAlert;
	}

	public String getTimerClose() {
		return timerClose;
	}

	public String getTimerOpen() {
		return timerOpen;
	}

	public String getVoiceToast() {
		return voiceToast;
	}

	public String getWinLevel() {
		return winLevel;
	}

	public void parase(String content) {
		// Lines shorter than 124 characters are ignored and every field keeps its earlier value.
		// At exactly 124 the last field, timerClose, is characters 120 to 123.
		if (content == null || content.length() < 124) {
			return;
		}
		// Offsets are begin-inclusive and end-exclusive, so each pair here reads one character.
		// Characters 67 and 72 are skipped and read into no field.
		powerStatus = content.substring(64, 65);
		model = content.substring(65, 66);
		winLevel = content.substring(66, 67);

		airQuality = content.substring(68, 69);
		ion = content.substring(69, 70);
		TOVCAlert = content.substring(70, 71);

		babyLock = content.substring(71, 72);
		LKLog.e(TAG,"powerStatus="+powerStatus+",model="+model+",winLevel="+winLevel);
		// voiceToast and timerOpen are printed but not assigned by parase, so the log shows
		// whatever the setters last stored, null by default.
		LKLog.e(TAG,"airQuality="+airQuality+",ion="+ion+",voiceToast="+voiceToast);


		// Widths here are airQualityValue 3, shidu 2, t 4, particle 3, ppm 4 and brightness 4.
		// Positions 78 to 80, 85 to 87 and 91 to 95 fall between fields and are not read.
		airQualityValue = content.substring(73, 76);
		shidu = content.substring(76, 78);
		t = content.substring(81, 85);
		particle = content.substring(88, 91);
		ppm = content.substring(96, 100);
		brightness = content.substring(100, 104);
		LKLog.e(TAG,"t="+t+",particle="+particle+",ppm="+ppm+",brightness="+brightness);

		// pre, heap and liveness are 3 characters each, with one skipped character after each of
		// the first two. timerClose takes the last 4 of the 124 required.
		pre = content.substring(109, 112);
		heap = content.substring(113, 116);
		liveness = content.substring(117, 120);
		timerClose = content.substring(120, 124);
		LKLog.e(TAG,"heap="+heap+",liveness="+liveness+",timerOpen="+timerOpen+",timerClose="+timerClose);
	}

	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}

	public void setAirQualityValue(String airQualityValue) {
		this.airQualityValue = airQualityValue;
	}

	public void setBabyLock(String babyLock) {
		this.babyLock = babyLock;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

	public void setHeap(String heap) {
		this.heap = heap;
	}

	public void setIon(String ion) {
		this.ion = ion;
	}

	public void setKLAlert(String kLAlert) {
		KLAlert = kLAlert;
	}

	public void setLiveness(String liveness) {
		this.liveness = liveness;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setParticle(String particle) {
		this.particle = particle;
	}

	public void setPowerStatus(String powerStatus) {
		this.powerStatus = powerStatus;
	}

	public void setPpm(String ppm) {
		this.ppm = ppm;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	public void setShidu(String shidu) {
		this.shidu = shidu;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setTOVCAlert(String tOVCAlert) {
		TOVCAlert = tOVCAlert;
	}

	public void setTimerClose(String timerClose) {
		this.timerClose = timerClose;
	}

	public void setTimerOpen(String timerOpen) {
		this.timerOpen = timerOpen;
	}

	public void setVoiceToast(String voiceToast) {
		this.voiceToast = voiceToast;
	}

	public void setWinLevel(String winLevel) {
		this.winLevel = winLevel;
	}

	@Override
	public String toString() {
		return "CommandData [powerStatus=" + powerStatus + ", model=" + model + ", winLevel=" + winLevel + ", airQuality=" + airQuality + ", ion=" + ion + ", voiceToast=" + voiceToast
				+ ", t=" + t + ", particle=" + particle + ", ppm=" + ppm + ", brightness=" + brightness + ", heap=" + heap + ", liveness=" + liveness + ", timerOpen=" + timerOpen
				+ ", timerClose=" + timerClose + ", shidu=" + shidu + ", TOVCAlert=" + TOVCAlert + ", KLAlert=" + KLAlert + ", airQualityValue=" + airQualityValue + "]";
	}

	/**
	 * The position notes on these fields use the substring form begin-end with the end excluded,
	 * not SocketData's inclusive start~end.
	 */
	private String powerStatus;// 64-65 电源状态
	private String model;// 65-66 工作模式
	private String winLevel;// 66-67 开窗

	private String airQuality;// 68-69 空气监测开关
	private String ion;// 69-70 负离子开关
	private String TOVCAlert;// 70-71 tvoc 报警
	private String babyLock;// 71-72 儿童锁
	private String airQualityValue;// 73-76 空气质量
	private String shidu;// 76-78 湿度
	private String t;// 81-85 温度
	private String particle;// 88-91 颗粒物
	private String ppm;// 96-100
	private String brightness;// 100-104 亮度
	private String pre;// 109-112
	private String heap;// 113-116
	private String liveness;// 117-120
	private String timerOpen;
	private String timerClose;// 120-124

	/**
	 * KLAlert is filled only through its setter; parase never reads it.
	 */
	private String KLAlert;// 预留
	private String voiceToast;// 预留
}
