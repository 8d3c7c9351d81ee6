package com.galneto.newbenelife.socket;

import android.util.Log;

import com.galneto.newbenelife.tools.AppUtils;

/**
 * Sends a heartbeat every 3 seconds while flag is true. Type 1 uses sendHeadData, type 2
 * sendHeadDataDomain, any other type sends nothing.
 */
public class HeatSocket implements Runnable{

    /**
     * Each heartbeat has its own, so close ends only this loop. Call open before run, or the loop
     * exits at once.
     */
    public volatile boolean flag;

    private String appid;
    private int type;//1 发送sendHeadData心跳, 2 发送sendHeadDataDomain心跳

    public HeatSocket(String appid, int type ){
        this.appid = appid;
        this.type = type;
    }


    @Override
    public void run() {
        while (flag){
            //发送心跳包
            if (type == 1){
                AppUtils.getInstance().sendHeadData(appid);
            }
            if (type == 2){
                AppUtils.getInstance().sendHeadDataDomain(appid);
            }
            // An interrupt does not end the loop. Only clearing flag does, up to 3 seconds later.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.i("HeatSocket","InterruptedException="+e.getMessage());
            }
        }
    }

    public void open(){
        flag = true;
    }

    public void close(){
        flag = false;
    }

    public boolean isOpen(){
        return flag;
    }
}
