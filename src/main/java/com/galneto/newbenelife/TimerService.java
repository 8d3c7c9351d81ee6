/*
 * Runs a timer that asks both socket managers to connect every ten seconds while the service
 * lives, repeating the calls NetReceiver makes on connectivity changes.
 */
package com.galneto.newbenelife;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {
    Timer timer;
    MainApplication app;

    @Override
    public void onCreate() {
        super.onCreate();

        timer = new Timer(false);
        // The first run comes after one second, then one every ten seconds; the non-daemon timer
        // thread runs until onDestroy cancels it.
        timer.schedule(new RemindTask(), 1000, 10000);//延时1000ms，循环间隔10000ms
        app = (MainApplication) getApplication();
    }

    class RemindTask extends TimerTask {
        public void run() {
            SocketManager.getInstance().connectSocket();
            DomainSocketManager.getInstance().connectSocket();
        }
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound; MainApplication starts it
        // in onCreate.
        return null;
    }
}
