/*
 * Turns socket events into app-wide broadcasts and keeps one heartbeat running for the live
 * connection. Connect, close and error each broadcast a fixed action with a result_type byte (1, 4
 * and 3) and the operator's socket type. Connecting starts a HeatSocket, built from the
 * application's app id and the number 2, on its own thread. An error always stops that heartbeat,
 * while a close stops it only if the operator has not connected again. Incoming bytes become text,
 * and then either the strings of a JSON reply or the raw text are broadcast as RECEVER_ACTION with
 * result_type 0.
 */
package com.galneto.newbenelife.socket.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.socket.HeatSocket;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.galneto.newbenelife.tools.DataTools;
import com.pelmelio.tools.LKLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainSocketCallbackImpI implements ISocketCallback {

    private static final String TAG = "DomainSocketCallbackImpI";
    Map<Object, Object> map = DataTools.newMap();
    /**
     * Target of every broadcast and the source of the application object. While it is null,
     * connect, close, error and data events send nothing, and setContext can swap it at any time.
     */
    private Context mContext;
    /**
     * Heartbeat of the latest connection. It is replaced on each connect and is closed but kept
     * after a stop, so pauseScocket and reStartScocket act on the last one.
     */
    private HeatSocket heatSocket;
    private Thread heatThread;

    public DomainSocketCallbackImpI(Context context) {
        this.mContext = context;
    }

    @Override
    public void onClose(ISocketOperator operator, Thread threadReader) {
        Log.i(TAG, "onClose = " + operator.getSocketType());
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction("CLOSE_ACTION");
            intent.putExtra("data", "CLOSE_ACTION");
            intent.putExtra("socket_type", operator.getSocketType());
            intent.putExtra("result_type", (byte) 4);
            mContext.sendBroadcast(intent);
            // The heartbeat ends with its connection, unless a new one is already up with its own.
            synchronized (this) {
                if (!operator.isConnected()) stopHeartThread();
            }
        }
    }

    @Override
    public void onConnected(ISocketOperator operator, Thread threadReader) {
        Log.i(TAG, "onConnected = " + operator.getSocketType());
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction("CONNECT_ACTION");
            intent.putExtra("result_type", (byte) 1);
            intent.putExtra("data", "CONNECT_ACTION");
            intent.putExtra("socket_type", operator.getSocketType());
            mContext.sendBroadcast(intent);

            // startHeartThread holds this object's lock, the same one onClose takes, so a close's
            // connection check cannot interleave with the swap of heartbeats.
            startHeartThread();
        }
    }

    private synchronized void startHeartThread() {
        // One heartbeat a connection: the previous one stops.
        stopHeartThread();
        // The cast holds only when the context's application is a MainApplication; any other
        // application class makes it throw ClassCastException.
        String appId = ((MainApplication) mContext.getApplicationContext()).getAppId();
        heatSocket = new HeatSocket(appId,2);
        heatSocket.open();
        // Each heartbeat gets a fresh thread. An older thread is not joined; only its socket is
        // closed.
        heatThread = new Thread(heatSocket);
        heatThread.start();
    }

    private synchronized void stopHeartThread() {
        if (heatSocket != null) {
            heatSocket.close();
        }
    }

    @Override
    public void onDataArrived(byte[] bytes, ISocketOperator operator, Thread threadReader) {
        // The bytes are decoded with the platform default charset.
        String str_recv = new String(bytes);
        Log.w(TAG, "onDataArrived = " + str_recv + ",len= " + str_recv.length());

        // Empty input is dropped without a broadcast.
        if (!TextUtils.isEmpty(str_recv)) {
            JSONObject JsonRes = null;
            try {
                JsonRes = new JSONObject(str_recv);
                Log.e(TAG, "JSONObject = " + JsonRes.toString());
                parseJsonData(JsonRes);
            } catch (JSONException e) {
                parseStringData(str_recv);
            }

        }
    }

    @Override
    public void onError(Exception e, ISocketOperator operator, Thread threadReader) {
        Log.i(TAG, "onError = " + operator.getSocketType());
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction("ERROR_ACTION");
            intent.putExtra("result_type", (byte) 3);
            intent.putExtra("data", "ERROR_ACTION");
            intent.putExtra("socket_type", operator.getSocketType());
            mContext.sendBroadcast(intent);
            // An error stops the heartbeat, as a close does.
            stopHeartThread();
        }
    }

    /**
     * Both act only on the heartbeat socket, never on the connection, and need an earlier
     * onConnected, since heatSocket is assigned only there.
     */
    public void pauseScocket() {
        heatSocket.close();
    }

    public void reStartScocket() {
        heatSocket.open();
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    private void parseJsonData(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray online = null;
            JSONArray data = null;
            try {
                // Both arrays are fetched before either loop runs. A reply that lacks either key
                // broadcasts nothing, and the exception is printed and swallowed here.
                online = jsonObject.getJSONArray("online");
                data = jsonObject.getJSONArray("data");

                // Example: {"online":["a"],"data":["b","c"]} gives three broadcasts in the order
                // a, b, c, all tagged 'S'.
                for (int i = 0; i < online.length(); i++) {
                    String onlineString = (String) online.get(i);
                    Log.e(TAG, "online = " + onlineString);
                    sendBroadcase(mContext, onlineString, 'S');
                }
                for (int j = 0; j < data.length(); j++) {
                    String dataString = (String) data.get(j);
                    Log.e(TAG, "data = " + dataString);
                    sendBroadcase(mContext, dataString, 'S');
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseStringData(String data) {
        if (data != null) {
            sendBroadcase(mContext, data, 'S');
        }
    }

    /**
     * Every caller passes 'S' as socketType whatever the operator reported, and the type extra is
     * fixed at 2.
     */
    private void sendBroadcase(Context context, String msg, char socketType) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("RECEVER_ACTION");
            intent.putExtra("result_type", (byte) 0);
            intent.putExtra("data", msg);
            intent.putExtra("type", 2);
            intent.putExtra("socket_type", socketType);
            context.sendBroadcast(intent);
        } else {
            LKLog.e(TAG + "mContext is NULL");
        }
    }
}
