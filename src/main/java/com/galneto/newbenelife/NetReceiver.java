/*
 * Tracks whether a network is available and asks both socket managers to connect when one is.
 * MainApplication registers it for connectivity broadcasts and reads its state through
 * isNetAvailable.
 */
package com.galneto.newbenelife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;

public class NetReceiver extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * False until the first connectivity broadcast is received.
     */
    private boolean isAvailable;

    public boolean isAvailable() {
        return isAvailable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                isAvailable = true;
                Log.d("mark", "当前网络名称：" + info.getTypeName());
                // Connects on every broadcast that reports an available network, not only on a
                // change from offline to online.
                SocketManager.getInstance().connectSocket();
                DomainSocketManager.getInstance().connectSocket();
            } else {
                isAvailable = false;
            }
        }
    }
}
