/*
 * Heartbeat loop: once open() sets flag, run() sends AppUtils.sendHeadData(appid) every five
 * seconds until close() clears it; call open() before starting the thread, since flag starts false
 * and run() would return at once.
 */
package com.galneto.benelife.socket;

import android.util.Log;

import com.galneto.benelife.tools.AppUtils;

/** 心跳
    */
public class HeatSocket implements Runnable {

	private String appid;

	public HeatSocket(String appid) {
		this.appid = appid;
	}

	/**
	 * Each heartbeat has its own, so close() ends only this loop.
	 */
	public volatile boolean flag = false;

	public void close() {
		flag = false;
	}

	public boolean isOpen() {
		return flag;
	}

	public void open() {
		flag = true;
	}

	@Override
	public void run() {
		while (flag) {

			AppUtils.getInstance().sendHeadData(appid);
			// 设置睡眠时间
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short; the loop keeps running while flag is
				// set.
				Log.i("HeatSocket", "InterruptedException="+e.getMessage());
			}

		}

	}
}
