/*
 * Provisions a device onto the user's Wi-Fi and then binds the found device to the account. When
 * the CONNECT extra is true, it runs an Esptouch task with the SSID and password, listens on a
 * shared UDP socket for device replies and arms a 60-second timer. A P106 reply goes straight to
 * binding, and a stored P107 reply is handed to binding when the timer fires. With no P107 by the
 * timeout, the user goes to the retry screen, or to the failure screen on the third timeout
 * counted in the application. Successful binding records the device and opens the machine list.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.City;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.UdpSocket;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.AppUtils;
import com.galneto.newbenelife.webInterface.BindMachineService;
import com.galneto.newbenelife.webInterface.OldBindMachineService;
import com.espressif.iot.newesptouch.EspWifiAdminSimple;
import com.espressif.iot.newesptouch.EsptouchTask;
import com.espressif.iot.newesptouch.IEsptouchResult;
import com.pelmelio.tools.SharedPreferenceUtil;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class SConnectingActivity extends BaseActivity {
	private final static String TAG = "SConnectingActivity";

	/**
	 * Timeout in milliseconds for the provisioning wait; the first P107 restarts it for another
	 * full period.
	 */
	public final static int TIMER_ONEKEY = 60000;

	public final static int STATUS_UNKOWN = 0;// 未知状态
	public final static int STATUS_SUCC = 106;// 上服务器成功
	public final static int STATUS_FAIL = 107;// 上路由成功

	private AnimationDrawable mAnimationDrawable;

	private Button mBackBtn;

	private ImageView mConnectingImageView;

	private boolean mUpdateStatus = true; // 更新一次状态后，不必始终更新

	private int mStatus = STATUS_UNKOWN;
	int bindIndex;
	private Context context;
	private Machine machine;
	private MainApplication application;
	private String mSSID, mPassword;
	private String mid;
	private boolean mIsConnect;
	private String mUpdateMsg;

	private int mReceiveIndex; // 收到 P107 的次数

	/**
	 * Loaded from the application in onResume and written back there, so the timeout count carries
	 * over between instances of this screen.
	 */
	private int mConnectIndex; // 执行一键连接的次数

	private UdpSocket udphelper;
	private EspWifiAdminSimple mWifiAdmin;

	ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			mAnimationDrawable.start();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.mIsConnect = getIntent().getBooleanExtra("CONNECT", false);
		this.mSSID = getIntent().getStringExtra("SSID");
		this.mPassword = getIntent().getStringExtra("PASS");

		setContentView(R.layout.activity_connecting);
		init();
		startConnect();
	}

	private void init() {
		application = MainApplication.getApplication();
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mConnectingImageView = (ImageView) findViewById(R.id.connecting_imageview);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * The frame animation resource is set before starting; the instanceof check skips the start
	 * when the drawable is not an AnimationDrawable.
	 */
	private void startAnimation() {
		mConnectingImageView.setImageResource(R.drawable.onekey_connecting_anim);
		Drawable mAnimation = mConnectingImageView.getDrawable();
		if (mAnimation instanceof AnimationDrawable) {
			((AnimationDrawable) mAnimation).start();
		}
	}

	private void stopAnimation() {
		Drawable mAnimation = mConnectingImageView.getDrawable();
		if (mAnimation instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) mAnimation;
			if (animation.isRunning()) {
				animation.stop();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mConnectIndex = application.getConnectIndex();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Leaving the screen cancels everything startConnect began: the pending timeout, the UDP
	 * socket and the Esptouch task.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopAnimation();
		resetConnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The values are reloaded from this activity's own launching intent, not from data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			this.mIsConnect = getIntent().getBooleanExtra("CONNECT", false);
			this.mSSID = getIntent().getStringExtra("SSID");
			this.mPassword = getIntent().getStringExtra("PASS");
		}
	}

	EsptouchTask mEsptouchTask;

	/**
	 * With CONNECT false nothing is started: no socket, timer or animation. The UDP listener and
	 * timer are set up before the task starts, so device replies that arrive while it runs reach
	 * onUdpHelperListener. The BSSID is read from the phone's current Wi-Fi connection.
	 */
	private void startConnect() {
		if (!mIsConnect) // 当前手机连上机器无线
			return;

		mWifiAdmin = new EspWifiAdminSimple(this);

		udphelper = UdpSocket.getInstantce();
		udphelper.start(onUdpHelperListener);
		udphelper.openReceiveMessage();

		mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);

		startAnimation();

		String apSsid = mSSID;
		String apPassword = mPassword;
		String apBssid = mWifiAdmin.getWifiConnectedBssid();

		new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword);
	}

	private void resetConnect() {
		mTimerHandler.removeCallbacks(mTimerRunnable);
		if (udphelper != null) {
			udphelper.close();
		}
		cancelEspTask();
	}

	/**
	 * The field is null until doInBackground creates the task, so stopping before then skips the
	 * interrupt.
	 */
	private void cancelEspTask() {
		if (mEsptouchTask != null) {
			mEsptouchTask.interrupt();
		}
	}

	int index = 0;

	/**
	 * Sends the message to the device five times, one second apart, starting one second after the
	 * call. Each send runs on its own thread so socket work stays off the main thread. The counter
	 * index is a field that resets to 0 on the sixth tick and is shared by all calls. For example,
	 * ticks at 1 to 5 s send and the 6 s tick stops the loop.
	 */
	private void sendMsg(final String machid) {

		final String msg = "$0AM0000T000P002" + machid + "00000000000000000000000000000000" + "\n";

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				index++;
				if (index <= 5) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							udphelper.send(msg);
							Log.e("****发送UDP指令", msg);
						}
					}).start();
					handler.postDelayed(this, 1000);
				} else {
					index = 0;
					handler.removeCallbacks(this);
				}
			}
		}, 1000);

	}

	/**
	 * On P106 it acknowledges the device with sendMsg, cancels the timeout, resets the stored
	 * retry count to 0 and starts binding with that reply. On P107 it keeps the reply, and only
	 * the first P107 restarts the timer. For example, a P107 at 20 s moves the timeout from 60 s
	 * to 80 s.
	 */
	UdpSocket.OnUdpHelperListener onUdpHelperListener = new UdpSocket.OnUdpHelperListener() {

		@Override
		public void onReceive(String value) {
			Log.e("SConnectingActivity", "收到xxx信息 ＝>" + value);
			if (AppUtils.getInstance().isContainType(value, "P106")) {
				Log.e("SConnectingActivity", "连上服务器 ＝>P106-----" + AppUtils.getInstance().getMachinId16(value));
				sendMsg(AppUtils.getInstance().getMachinId16(value));
				mTimerHandler.removeCallbacks(mTimerRunnable);
				if (mUpdateStatus)
					mStatus = STATUS_SUCC;
				mUpdateStatus = false;
				application.setConnectIndex(0);
				mOneKeyReusltHandler.obtainMessage(STATUS_SUCC, value).sendToTarget();
			} else if (AppUtils.getInstance().isContainType(value, "P107")) {
				Log.e("SConnectingActivity", "连上路由 ＝>P107");
				mUpdateMsg = value;
				if (mUpdateStatus)
					mStatus = STATUS_FAIL;
				mReceiveIndex++;
				if (mReceiveIndex == 1) {
				    mTimerHandler.removeCallbacks(mTimerRunnable);
					mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);
				}
			} else {
				// Other messages reset the status only while no P106 has arrived and no P107 is
				// stored.
				Log.e("SConnectingActivity", "未知");
				// A P107 already in stays: the timer binds it.
				if (mUpdateStatus && mUpdateMsg == null)
					mStatus = STATUS_UNKOWN;
			}
		}
	};

	/**
	 * Reads the mStatus field when the timer fires. A stored P107 with status FAIL is handed to
	 * binding, and a stored message with any other status does nothing. Without any P107 the
	 * timeout count rises: below 3 the retry screen opens; at 3 it resets to 0 and the failure
	 * screen opens. For example, a stored count of 2 becomes 3 and ends in failure.
	 */
	private Handler mTimerHandler = new Handler() { // 一键连接超时后，处理硬件发出的连接上服务器和连接上路由器信息
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mUpdateMsg != null) {
				if (mStatus == STATUS_FAIL)
				{
					mOneKeyReusltHandler.obtainMessage(STATUS_FAIL, mUpdateMsg).sendToTarget();
				}
			} else {
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mConnectIndex++;
				if (mConnectIndex < 3) {
					jumpRetryActivity();
				} else {
					mConnectIndex = 0;
					startActivity(new Intent(context, SConnectFailActivity.class));
					finish();
				}
				application.setConnectIndex(mConnectIndex);
			}
		};
	};

	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			mTimerHandler.sendEmptyMessage(mStatus);
		}
	};

	/**
	 * Gets the full reply string for both outcomes. Characters 16 to 31 are taken as the
	 * 16-character machine ID, so a reply shorter than 32 characters throws
	 * StringIndexOutOfBoundsException. The socket is closed before binding begins.
	 */
	private Handler mOneKeyReusltHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			stopAnimation();
			Log.e("SConnectingActivity", "UDP Close");
			udphelper.close();
			mid = result.substring(16, 32);// 提取Machine
			Log.e("SConnectingActivity", "mid of resultMsg" + result);
			startBindMachineAction();
		};
	};

	private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected IEsptouchResult doInBackground(String... params) {
			String apSsid = params[0];
			String apBssid = params[1];
			String apPassword = params[2];
			// Kept in a field so cancelEspTask can interrupt it from the main thread;
			// executeForResult blocks this background thread until it returns.
			mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, true, 75000, SConnectingActivity.this);

			return mEsptouchTask.executeForResult();
		}

		@Override
		protected void onPostExecute(IEsptouchResult result) {

		}
	}

	/**
	 * CLEAR_TOP, together with finishing this screen, returns to a machine list already in the
	 * task instead of stacking another one.
	 */
	private void jumpMachineListActivity() {
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		intent.putExtra("isBackMachineListActivity", false);
		startActivity(intent);
		finish();
	}

	private void jumpRetryActivity() {
		Intent intent = new Intent(context, SConnectRetryActivity.class);
		intent.putExtra("SSID", mSSID);
		intent.putExtra("PASS", mPassword);
		startActivityForResult(intent, 100);
		finish();
	}

	private String appid = "";
	private String machineUUID = "";

	/**
	 * The empty check reduces to appid alone, so a missing new app ID always stops with a toast,
	 * even when an old one exists. When both IDs are present, both bind services run at once on
	 * their own threads. The city name comes from cached data and is empty when none is cached.
	 */
	private void startBindMachineAction() {
		appid = application.getAppId();
		if ((AppTools.isEmpty(appid)) && (AppTools.isEmpty(application.getAppIdOld())) || AppTools.isEmpty(appid)) {
			Toast.makeText(application, application.getResources().getString(R.string.no_get_appId), Toast.LENGTH_LONG).show();
			return;
		}

		machine = new Machine();
		machine.setMachineID16(mid);
		machineUUID = machine.getMachineID16();
		City city = null;
		if (application.cacheData != null) {
			city = application.cacheData.city;
		}
		String cityName = "";
		if (city != null) {
			cityName = city.getName();
		}
		if (!AppTools.isEmpty(application.getAppIdOld())) {
			OldBindMachineService bindMachine = new OldBindMachineService(context, application.getAppIdOld(), machineUUID, "", new BindServiceOldListener());
			new Thread(bindMachine).start();
		}

		if (!AppTools.isEmpty(appid)) {
			BindMachineService bindMachine = new BindMachineService(context, appid, machineUUID, cityName, new BindServiceListener(machine));
			new Thread(bindMachine).start();
		}
	}

	/**
	 * Location is saved only when PREF_COUNTRY is set and is not the text "null". It is stored
	 * under the 12-character ID plus "_latlon" as seven comma-joined fields, from country to
	 * latitude. The 16-character ID is then saved to the local database.
	 */
	private void bindSuccess(Machine checkMachine) {

		SharedPreferenceUtil spf = SharedPreferenceUtil.getInstance(this);
		if (spf.getString("PREF_COUNTRY") != null && !spf.getString("PREF_COUNTRY").equals("null")) {
			String machineID = checkMachine.getMachineID12();
			spf.save(machineID + "_latlon", spf.getString("PREF_COUNTRY") + "," + spf.getString("PREF_PROVINCE") + "," + spf.getString("PREF_CITY")
					+ "," + spf.getString("PREF_DISTRICT") + "," + spf.getString("PREF_ADDRESS") + "," + spf.getString("PREF_LONGITUDE") + ","
					+ spf.getString("PREF_LATITUDE"));
		}

		AppTools.saveBindMachineForDB(this, checkMachine.getMachineID16());
		jumpMachineListActivity();
	}

	/**
	 * Code 12 from either callback starts binding again. bindIndex belongs to the activity, so the
	 * tenth such reply shows a toast and opens the retry screen. Success counts only when the
	 * returned machine's 12-character ID matches the bound one; otherwise nothing happens.
	 */
	class BindServiceListener implements InterfaceBase.OnServiceListener {
		private Machine machine;

		public BindServiceListener(Machine machine) {
			this.machine = machine;
		}

		public void onSuccess(InterfaceBase service, String msg) {

			BindMachineService bindService = (BindMachineService) service;
			int resultCode = bindService.getResultCode();
			Log.e(TAG, "onSuccess=" + resultCode);
			Machine checkMachine = bindService.getMachine();

			if (resultCode == 12) {
				bindIndex++;
				if (bindIndex >= 10) {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					mConnectIndex = 0;
					jumpRetryActivity();
				} else {
					startBindMachineAction();
				}
			} else if (checkMachine != null && checkMachine.getMachineID12().equals(machine.getMachineID12())) {// 重新绑定成功

				checkMachine.setBind(true);
				bindSuccess(checkMachine);
			}

		}

		/**
		 * Any other error goes straight to the retry screen without resetting mConnectIndex.
		 */
		public void onError(int errorCode, String msg1) {
			Log.e(TAG, "onError=" + errorCode + "," + msg1);
			if (errorCode == 12) {
				bindIndex++;
				if (bindIndex >= 10) {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					mConnectIndex = 0;
					jumpRetryActivity();
				} else {
					startBindMachineAction();
				}
			} else {
				ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
				jumpRetryActivity();
			}
		}
	}

	/**
	 * Outcomes of the old bind service are only logged and never change the flow.
	 */
	class BindServiceOldListener implements InterfaceBase.OnServiceListener {

		@Override
		public void onError(int errorCode, String msg) {
			Log.e(TAG, "onError=" + errorCode + "," + msg);

		}

		@Override
		public void onSuccess(InterfaceBase service, String msg) {

		}
	}
}
