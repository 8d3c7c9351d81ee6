/*
 * Base for the app's activities, tracking each instance in MyActivityManager from onCreate until
 * onDestroy. onResume hands the activity to both socket managers as their context and registers
 * messageReceiver, and onPause unregisters it. As a result, this receiver only delivers between
 * resume and pause. The receiver maps four broadcast actions onto dispatchSocketResult, which
 * routes to the empty onResult or onMachineResult hooks that subclasses override.
 */
package com.galneto.newbenelife;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.task.MyActivityManager;
import com.pelmelio.tools.LKLog;

public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MANAGE THIS ACTIVITY
		MyActivityManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LKLog.e("onResume", getClass().getSimpleName());
		// manage activity-dependent items
		SocketManager.getInstance().setContext(this);
		DomainSocketManager.getInstance().setContext(this);
		register(); // register messageReceiver
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregister(); // unregister messageReceiver
		LKLog.e("onPause", getClass().getSimpleName());
	}

	public void register() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("CONNECT_ACTION");
		filter.addAction("CLOSE_ACTION");
		filter.addAction("ERROR_ACTION");// 各种接收
		filter.addAction("RECEVER_ACTION");// 数据接收
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent by this
		// app. Older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	public void unregister() {
		try {
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {
			// receiver was not registered
		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			if (i != null) {
				// A missing result_type extra reads as 0. type is passed unchanged to whichever
				// hook is chosen.
				byte type = i.getByteExtra("result_type",
						(byte) 0x00);
				if ("RECEVER_ACTION".equals(i.getAction())) {
					String data = i.getStringExtra("data");
					// For data broadcasts, the state comes from the "type" int extra, which is 0
					// if absent. The connection events below instead pass the action name as data
					// and a fixed state of 3.
					int socket_state = i.getIntExtra("type", 0);
					dispatchSocketResult(i, type, data, socket_state);
				} else if ("CONNECT_ACTION".equals(i.getAction())) {
					// 连接
					dispatchSocketResult(i, type, "CONNECT_ACTION",
							3);
				} else if ("CLOSE_ACTION".equals(i.getAction())) {
					// 关闭
					dispatchSocketResult(i, type, "CLOSE_ACTION", 3);
				} else if ("ERROR_ACTION".equals(i.getAction())) {
					// 错误
					dispatchSocketResult(i, type, "ERROR_ACTION", 3);
				}
			}

		}
	};

	// 'M' marks a result from the machine socket
	private void dispatchSocketResult(Intent i, byte type, String data,
			int socket_state) {
		// A missing socket_type extra defaults to 'S', so such broadcasts fall through to
		// onResult.
		if ('M' == i.getCharExtra(
				"socket_type", 'S')) {
			onMachineResult(type, data);
		} else {
			onResult(type, data, socket_state);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LKLog.e("onStart", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate, removing this instance from the shared stack.
		MyActivityManager.getActivityStack().remove(this);
	}

	/**
	 * Empty by default, so subclasses override only the hooks they need. Because the receiver is
	 * registered without a handler, these hooks run on the main thread.
	 */
	public void onResult(byte type, String data, int socket_state) {
	}

	public void onMachineResult(byte type, String data) {
	}

	public void onNetworkChange(boolean mConnected) {
	}
}
