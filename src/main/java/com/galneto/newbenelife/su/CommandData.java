/*
 * Holds the values carried by one text frame. parase slices the string at fixed character
 * positions into string fields. It skips the first 64 characters and several single positions
 * between fields, and logs what it read. The setters let the same fields be filled by hand.
 * Nothing is converted to numbers, so each value keeps its characters exactly as sliced.
 */
package com.galneto.newbenelife.su;

import com.pelmelio.tools.LKLog;

import java.io.Serializable;

public class CommandData implements Serializable {
    private static final String TAG = "CommandData";
    private String powerStatus;// 电源状态
    private String model;// 模式
    private String winLevel;// 风力档位
    // 空气质量等级
    private String airQuality;
    // 负离子开关
    private String ion;
    private String TOVCAlert;
    private String KLAlert;
    // 语音提示开关
    private String voiceToast;
    private String shidu;
    // 空气质量监控值
    private String airQualityValue;
    // 温度值
    private String temperature;
    // 可吸入颗粒物
    private String particle;
    // 甲醛浓度
    private String ppm;
    // 环境光亮度值
    private String brightness;
    private String pre;
    private String heap;
    // 生物检测活跃值
    private String liveness;
    // 预约打开时间值
    private String timerOpen;
    // 预约关闭时间值
    private String timerClose;
    // 宝宝锁
    private String babyLock;
    // 锁定状态
    public final static String BABY_LOCK_S = "s";
    public final static String BABY_LOCK_Q = "q";


    public String getBabyLock() {
        return babyLock;
    }

    public void setBabyLock(String babyLock) {
        this.babyLock = babyLock;
    }

    /**
     * Needs at least 124 characters because the last slice, timerClose, ends at index 123. A
     * shorter or null string returns early and leaves every field as it was, so a reused instance
     * keeps its previous values.
     */
    public void parase(String data) {
        if (data == null || data.length() < 124) {
            return;
        }
        // substring end indexes are exclusive, so each slice here is the single character at its
        // start index; for example, powerStatus is index 64.
        powerStatus = data.substring(64, 65);
        model = data.substring(65, 66);
        winLevel = data.substring(66, 67);
        // Index 67 is skipped, so airQuality comes from 68 and the three following one-character
        // fields from 69, 70 and 71.
        airQuality = data.substring(68, 69);
        ion = data.substring(69, 70);
        TOVCAlert = data.substring(70, 71);
        // babyLock takes index 71 as-is; any character is accepted, not only BABY_LOCK_S or
        // BABY_LOCK_Q.
        babyLock = data.substring(71, 72);
        LKLog.e(TAG, "powerStatus=" + powerStatus + ",model=" + model + ",winLevel=" + winLevel);
        // voiceToast is never assigned in parase, so this logs the setter's value or null.
        LKLog.e(TAG, "airQuality=" + airQuality + ",ion=" + ion + ",voiceToast=" + voiceToast);
        // Multi-character slices: airQualityValue is indexes 73-75 and shidu 76-77; index 72 and
        // 78-80 are passed over.
        airQualityValue = data.substring(73, 76);
        shidu = data.substring(76, 78);
        // temperature takes four characters, 81-84, and particle three, 88-90, with 85-87 skipped.
        temperature = data.substring(81, 85);
        particle = data.substring(88, 91);
        // ppm and brightness are adjacent four-character slices, 96-99 and 100-103.
        ppm = data.substring(96, 100);
        brightness = data.substring(100, 104);
        LKLog.e(TAG, "t=" + temperature + ",particle=" + particle + ",ppm=" + ppm + ",brightness=" + brightness);
        // pre, heap and liveness are three-character slices, each separated by one skipped index
        // (112, 116), and liveness ends where timerClose begins at 120.
        pre = data.substring(109, 112);
        heap = data.substring(113, 116);
        liveness = data.substring(117, 120);
        timerClose = data.substring(120, 124);
        LKLog.e(TAG, "heap=" + heap + ",liveness=" + liveness + ",timerOpen=" + timerOpen + ",timerClose=" + timerClose);
    }

    /**
     * Builds a one-line dump; unset fields print as the text null.
     */
    @Override
    public String toString() {
        return "CommandData [powerStatus=" + powerStatus + ", model=" + model + ", winLevel="
                + winLevel + ", airQuality=" + airQuality + ", ion=" + ion + ", voiceToast="
                + voiceToast + ", t=" + temperature + ", particle=" + particle + ", ppm=" + ppm
                + ", brightness=" + brightness + ", heap=" + heap + ", liveness=" + liveness
                + ", timerOpen=" + timerOpen + ", timerClose=" + timerClose + ", shidu=" + shidu + ", TOVCAlert=" + TOVCAlert + ", KLAlert=" + KLAlert + ", airQualityValue=" + airQualityValue + "]";
    }

    public String getAirQualityValue() {
        return airQualityValue;
    }

    public void setAirQualityValue(String airQualityValue) {
        this.airQualityValue = airQualityValue;
    }

    public String getTOVCAlert() {
        return TOVCAlert;
    }

    public void setTOVCAlert(String TOVCAlert) {
        this.TOVCAlert = TOVCAlert;
    }

    public String getKLAlert() {
        return KLAlert;
    }

    public void setKLAlert(String KLAlert) {
        this.KLAlert = KLAlert;
    }

    public String getShidu() {
        return shidu;
    }

    public void setShidu(String shidu) {
        this.shidu = shidu;
    }

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getWinLevel() {
        return winLevel;
    }

    public void setWinLevel(String winLevel) {
        this.winLevel = winLevel;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getIon() {
        return ion;
    }

    public void setIon(String ion) {
        this.ion = ion;
    }

    public String getVoiceToast() {
        return voiceToast;
    }

    public void setVoiceToast(String voiceToast) {
        this.voiceToast = voiceToast;
    }

    /**
     * getT and setT read and write the temperature field.
     */
    public String getT() {
        return temperature;
    }

    public void setT(String t) {
        this.temperature = t;
    }

    public String getParticle() {
        return particle;
    }

    public void setParticle(String particle) {
        this.particle = particle;
    }

    public String getPpm() {
        return ppm;
    }

    public void setPpm(String ppm) {
        this.ppm = ppm;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getHeap() {
        return heap;
    }

    public void setHeap(String heap) {
        this.heap = heap;
    }

    public String getLiveness() {
        return liveness;
    }

    public void setLiveness(String liveness) {
        this.liveness = liveness;
    }

    public String getTimerOpen() {
        return timerOpen;
    }

    /**
     * timerOpen is filled only through this setter; parase never assigns it.
     */
    public void setTimerOpen(String timerOpen) {
        this.timerOpen = timerOpen;
    }

    public String getTimerClose() {
        return timerClose;
    }

    public void setTimerClose(String timerClose) {
        this.timerClose = timerClose;
    }

}
