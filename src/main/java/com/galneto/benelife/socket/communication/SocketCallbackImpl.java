/*
 * Turns socket events into Android broadcasts and ties a heartbeat connection to the socket's
 * life. Connect, close and error each broadcast their own action with a byte result_type (1, 4 and
 * 3) and the operator's socket type. Incoming bytes are broadcast under "RECEVER_ACTION" with
 * result_type 0, one intent per string in the JSON "online" and "data" arrays, or one intent
 * holding the raw text. onConnected starts a HeatSocket on its own thread, and onError and onClose
 * close it; the shared heatSocket field is guarded by this object's lock. With no context, nothing
 * is broadcast.
 */
package com.galneto.benelife.socket.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.socket.HeatSocket;
import com.galneto.newbenelife.socket.interfaces.ISocketCallback;
import com.galneto.newbenelife.socket.interfaces.ISocketOperator;
import com.galneto.benelife.tools.DataTools;
import com.pelmelio.tools.LKLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketCallbackImpl implements ISocketCallback {
	private static final String TAG = SocketCallbackImpl.class.getSimpleName();
	
	Map<Object, Object> map = DataTools.newMap();
	/**
	 * Context used to send broadcasts; it can be swapped through setContext, and while it is null
	 * the event handlers skip both broadcasting and heartbeat handling.
	 */
	private Context mContext;
	private HeatSocket heatSocket;
	private Thread heatThread;
	public SocketCallbackImpl(Context context) {
		mContext = context;
	}

	@Override
	public void setContext(Context tempContext) {
		this.mContext = tempContext;
	}

	/**
	 * Both arrays are read before anything is sent, so a missing key throws JSONException and no
	 * intent goes out. For example, {"online":["a"],"data":["b","c"]} sends a, b and c in that
	 * order, each tagged 'S'. A non-string element fails the cast with ClassCastException, which
	 * the JSONException handler does not catch.
	 */
	private void parseJsonData(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("online");
			JSONArray jsonDatas = jsonObject.getJSONArray("data");
			String item;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				item = (String) jsonArray.get(i);
				Log.e(TAG, "online = " + item);
				sendBroadcase(mContext, item , 'S');
			}
			for (int i = 0; i < jsonDatas.length(); i++) {
				item = (String) jsonDatas.get(i);
				Log.e(TAG, "data = " + item);
				sendBroadcase(mContext, item , 'S');
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	private void parseStringData(String datas) {
		if (datas == null) {
			return;
		}
		sendBroadcase(mContext, datas , 'S');
			
	}
	/**
	 * Every data broadcast from this class passes 'S' as socketType; with a null context the text
	 * is only logged.
	 */
	private void sendBroadcase(Context context, String datas, char socketType) {
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("RECEVER_ACTION");
			intent.putExtra("result_type", (byte) 0);
			intent.putExtra("data", datas);
			intent.putExtra("socket_type", socketType);
			context.sendBroadcast(intent);
		} else {
			LKLog.e(TAG + "mContext is NULL");
		}
	}
	/**
	 * 打开心跳连接
	 */
	private synchronized void startHeartThread() {
		// The application context must be a MainApplication, because its app id seeds the new
		// HeatSocket; this is reached only from onConnected after the context was checked for
		// null.
		MainApplication app = (MainApplication)mContext.getApplicationContext();
		// Each call stops the previous HeatSocket, then builds a new one and its thread.
		stopHeartThread();
		heatSocket = new HeatSocket(app.getAppId());
		heatSocket.open();
		heatThread = new Thread(heatSocket);
		heatThread.start();
	}
	/**
	 * 断开心跳连接
	 */
	private synchronized void stopHeartThread() {
		// Only closes the socket; the field keeps its reference, so pauseScocket and
		// reStartScocket still act on the last HeatSocket.
		if (heatSocket != null) {
			heatSocket.close();	
		} 
	}
	@Override
	public void onClose(ISocketOperator operator, Thread thread) {
		// Broadcasts result_type 4, and under the lock stops the heartbeat only if the operator
		// has not already reconnected and started a fresh one.
		Log.i(TAG, "onClose = "+operator.getSocketType());

		if (mContext != null) {
			Intent intent = new Intent();
			intent.setAction("CLOSE_ACTION");
			intent.putExtra("data", "CLOSE_ACTION");
			intent.putExtra("socket_type", operator.getSocketType());
			intent.putExtra("result_type",  (byte) 4);
			mContext.sendBroadcast(intent);
			// 断开心跳, unless a new connection is already up with its own
			synchronized (this) {
				if (!operator.isConnected()) stopHeartThread();
			}
		}
	}

	@Override
	public void onConnected(ISocketOperator operator, Thread thread) {
		Log.i(TAG, "onConnected = "+operator.getSocketType());
		
			if (mContext != null) {
				Intent intent = new Intent();
				intent.setAction("CONNECT_ACTION");
				intent.putExtra("result_type",  (byte) 1);
				intent.putExtra("data", "CONNECT_ACTION");
				intent.putExtra("socket_type", operator.getSocketType());
				mContext.sendBroadcast(intent);
				// 打开心跳
				startHeartThread();
			}
	}

	@Override
	public void onDataArrived(byte[] buffer, ISocketOperator operator, Thread thread) {
		// Bytes are decoded with the platform default charset. Text that parses as a JSON object
		// goes to parseJsonData even if it lacks the expected arrays, and then nothing is
		// broadcast. Any other text is forwarded whole.
		String result = new String(buffer);
		Log.w(TAG, "onDataArrived = "+result+",len= "+ result.length());
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			Log.e(TAG, "JSONObject = "+ jsonObject.toString());
			parseJsonData(jsonObject);
		} catch (JSONException e) {
			// not JSON: forward the raw text
			parseStringData(result);
		}
	}

	@Override
	public void onError(Exception e, ISocketOperator operator, Thread thread) {
			// Broadcasts result_type 3 and closes the heartbeat regardless of the operator's
			// current state.
			Log.i(TAG, "onError = "+operator.getSocketType());
			if (mContext != null) {
				Intent intent = new Intent();
				intent.setAction("ERROR_ACTION");
				intent.putExtra("result_type",  (byte) 3);
				intent.putExtra("data", "ERROR_ACTION");
				intent.putExtra("socket_type", operator.getSocketType());
				mContext.sendBroadcast(intent);
				// 断开心跳
				stopHeartThread();
			}
	}
	
	/**
	 * Needs a HeatSocket created earlier by onConnected; it closes that socket without ending or
	 * replacing its thread.
	 */
	public void pauseScocket(){
		heatSocket.close();
	}
	
	/**
	 * Reopens the same HeatSocket that pauseScocket closed, and also needs an earlier onConnected.
	 */
	public void reStartScocket(){
		heatSocket.open();
	}

}
