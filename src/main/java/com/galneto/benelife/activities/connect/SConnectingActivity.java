/*
 * Drives one attempt to put a device on the user's Wi-Fi and then bind it to the account. onCreate
 * reads SSID, password and a CONNECT flag from the intent. When the flag is set, it starts an
 * ESPTouch task, a UDP listener and a 60-second timeout together. UDP replies then decide the
 * path: a P106 reply goes straight to binding, a P107 reply is held until the timeout fires, and a
 * timeout with no P107 leads to the retry or fail screen. Binding runs BindMachineService on a
 * worker thread, and a matching machine is saved before the machine list opens. onStop cancels the
 * timer, socket and task.
 */
package com.galneto.benelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.activities.connect.SConnectFailActivity;
import com.galneto.newbenelife.activities.connect.SConnectRetryActivity;
import com.galneto.newbenelife.entities.City;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.benelife.socket.UdpSocket;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.AppUtils;
import com.galneto.newbenelife.webInterface.BindMachineService;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class SConnectingActivity extends BaseActivity{
	/**
	 * Delay in milliseconds before mTimerRunnable fires. It is posted when connecting starts and
	 * posted again once, on the first P107 reply.
	 */
	public static final int TIMER_ONEKEY = 60000;
	private static final String TAG = "SConnectingActivity";

	/**
	 * These values serve both as mStatus and as the what code of messages sent to
	 * mOneKeyReusltHandler, which reads only the message object.
	 */
	public static final int STATUS_UNKOWN = 0;
	public static final int STATUS_SUCC = 106;
	public static final int STATUS_FAIL = 107;
	
	private Context context;
	private Button mBackBtn;
	private ImageView mConnectingImageView;
	private AnimationDrawable animationDrawable;

	/**
	 * Stays true until the first P106 reply; once it is false, later P107 or other replies can no
	 * longer change mStatus.
	 */
	private boolean mUpdateStatus = true;
	private int mStatus = STATUS_UNKOWN;
	private String mUpdateMsg;
	/**
	 * Count of timeouts that had no P107 reply. It is loaded from the application in onResume and
	 * written back by the timer handler, so it carries over to the next instance of this activity.
	 */
	private int mConnectIndex;
	private String mid;

	private EspWifiAdminSimple mWifiAdmin;
	EsptouchTask mEsptouchTask;

	private boolean mIsConnect;
	private String mPassword;
	private String mSSID;

	private MainApplication application;
	
	/**
	 * Counts P107 replies; only the first one restarts the timeout.
	 */
	private int mReceiveIndex;

	// number of bind attempts answered with code 12
	int bindIndex;

	private UdpSocket udphelper;

	/**
	 * Interrupts the ESPTouch task only if doInBackground has already created it.
	 */
	private void cancelEspTask() {
		if (mEsptouchTask != null) {
			mEsptouchTask.interrupt();
		}
	}
	
	ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
            animationDrawable.start();//开始逐帧动画
            return true;
        }
    };

	private void init() {
		application = MainApplication.getApplication();
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_wifi_setting);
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
	 * CLEAR_TOP clears activities above an existing machine list in the task; this screen is then
	 * finished.
	 */
	private void jumpMachineListActivity() {
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		intent.putExtra("isBackMachineListActivity", false);
		startActivity(intent);
		finish();
	}

	/**
	 * Hands the same SSID and password to the retry screen and finishes this one.
	 */
	private void jumpRetryActivity() {
		Intent intent = new Intent(context, SConnectRetryActivity.class);
		intent.putExtra("SSID", mSSID);
		intent.putExtra("PASS", mPassword);
		startActivityForResult(intent, 100);
		finish();
	}

	@Override
	public void onMachineResult(final byte type, final String result) {
	}

	@Override
	public void onResult(byte type, String result, int socket_state) {
	}

	/**
	 * Called from onStop; removing the pending runnable keeps a timeout from firing after the
	 * screen is gone.
	 */
	private void resetConnect() {
		mTimerHandler.removeCallbacks(mTimerRunnable);
		if (udphelper != null) {
			udphelper.close();
		}
		cancelEspTask();
	}
	
	private Handler mTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With a stored P107 reply and status FAIL, that reply goes on to binding; with a
			// stored reply and any other status, nothing happens. With no P107 at all,
			// mConnectIndex is raised: starting from 0, the first and second timeouts give 1 and 2
			// and open the retry screen, and the third resets it to 0 and opens the fail screen.
			if (mUpdateMsg != null) {
				if (mStatus == STATUS_FAIL)
					mOneKeyReusltHandler.obtainMessage(STATUS_FAIL,
							mUpdateMsg).sendToTarget();

			} else {
				mTimerHandler.removeCallbacks(mTimerRunnable);

				mConnectIndex = mConnectIndex + 1;
				if (mConnectIndex <= 2) {
					jumpRetryActivity();
				} else {
					mConnectIndex = 0;
					startActivity(new Intent(context, SConnectFailActivity.class));
					finish();
				}
				application.setConnectIndex(mConnectIndex);
			}
		}
	};
	
	private Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {
			// msg.what carries mStatus, but the handler reads the field itself instead.
			mTimerHandler.sendEmptyMessage(mStatus);
		}
	};

	private Handler mOneKeyReusltHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// Replies that are null or shorter than 32 characters are dropped, since substring(16,
			// 32) needs at least 32.
			if (result == null || result.length() < 32) {
				return;
			}
			stopAnimation();
			udphelper.close();
			// Characters 16 through 31, sixteen in all, become the ID passed to binding.
			mid = result.substring(16,32);
			startBindMachineAction(mid);
		}
	};

	private void startAnimation(){
		// The animation is started only if the drawable is an AnimationDrawable.
		mConnectingImageView.setImageResource(R.drawable.onekey_connecting_anim);
		Drawable background = mConnectingImageView.getDrawable();
    	if (background instanceof AnimationDrawable)
    	{
    		AnimationDrawable anim = (AnimationDrawable) background;
    		anim.start();
     	}
	}

	private void stopAnimation() {
		Drawable background = mConnectingImageView.getDrawable();
		if (background instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) background;
			if (anim.isRunning()) {
				anim.stop();
			}
		}
	}
	
	private void startConnect(){
		// Nothing happens without the CONNECT extra. The values go to the task in the order ssid,
		// bssid, password, which doInBackground reads back by index.
		if (mIsConnect) {
			mWifiAdmin = new EspWifiAdminSimple(this);
			udphelper = UdpSocket.getInstantce();
			udphelper.start(onUdpHelperListener);
			udphelper.openReceiveMessage();
			mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);
			startAnimation();
			String apSsid = mSSID;
			String apPassword = mPassword;
			// The BSSID is taken from the Wi-Fi network the phone is connected to now.
			String apBssid = mWifiAdmin.getWifiConnectedBssid();// 获取wifi的bssid信息
			new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the extras from this activity's own launching intent, not from data.
		if (requestCode == 100) {
			mIsConnect = getIntent().getBooleanExtra("CONNECT", false);
			mSSID = getIntent().getStringExtra("SSID");
			mPassword = getIntent().getStringExtra("PASS");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mIsConnect = getIntent().getBooleanExtra("CONNECT", false);
		mSSID = getIntent().getStringExtra("SSID");
		mPassword = getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_connecting);
		init();
		startConnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up the timeout count kept in the application before the timer can fire.
		mConnectIndex = application.getConnectIndex();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the animation and cancels the timer, socket and ESPTouch task.
		stopAnimation();
		resetConnect();
	}
	
    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            // Stored in the field so that cancelEspTask can interrupt it; executeForResult runs
            // synchronously on this background thread.
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, true, 75000, SConnectingActivity.this);
            return mEsptouchTask.executeForResult();
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
        }
    }
    
    class BindServiceListener implements InterfaceBase.OnServiceListener {

		/**
		 * The machine whose bind was requested; its ID12 is compared with the ID12 of the machine
		 * the service returns.
		 */
		private Machine machine;

		public BindServiceListener(Machine machine) {
			this.machine = machine;
		}

		@Override
		public void onError(int errorCode, String error) {
			Log.e(TAG, "onError=" + errorCode + "," + error);
			// Error code 12 re-issues the bind for the same ID16, as a result code 12 does, up to
			// the same limit; any other error shows a toast and opens the retry screen.
			if (errorCode == 12) {
				bindIndex++;
				if (bindIndex < 10) {
					startBindMachineAction(machine.getMachineID16());
				} else {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					mConnectIndex = 0;
					jumpRetryActivity();
				}
			} else {
				ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
				jumpRetryActivity();
			}
		}

		@Override
		public void onSuccess(InterfaceBase target, String result) {
			BindMachineService bindMachineService = (BindMachineService) target;
			Log.e(TAG, "onSuccess="+bindMachineService.getResultCode());
			Machine mch = bindMachineService.getMachine();
			// A result code 12 re-issues the bind with the ID16 of the returned machine. bindIndex
			// is shared with onError and never reset, so with it starting at 0 there are at most
			// ten bind requests: the first plus nine re-issues. The tenth code 12 gives up and
			// opens the retry screen.
			if(bindMachineService.getResultCode() == 12){
				bindIndex++;
				if(bindIndex < 10){
					startBindMachineAction(mch.getMachineID16());
				}else{
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					mConnectIndex = 0;
					jumpRetryActivity();
				}
			}else{
				// Other codes count as success only when a machine came back with the requested
				// ID12; otherwise nothing further happens on this screen.
				if (mch != null) {
					if (mch.getMachineID12().equals(machine.getMachineID12())) {
						mch.setBind(true);
						bindSuccess(mch);
					}
				}
			}
		}
	}
    
    /**
     * Without an app ID, the bind is skipped with a toast and no navigation. The city name comes
     * from the application's cached data and is an empty string when the cache or its city is
     * missing. The service runs on a new thread and reports to a BindServiceListener holding the
     * requested machine.
     */
    private void startBindMachineAction(String id){
		String appId = application.getAppId();
		if (AppTools.isEmpty(appId)) {
			Toast.makeText(
					application,
					application.getResources().getString(
							R.string.no_get_appId), Toast.LENGTH_LONG)
					.show();
			return;
		}
		Machine machine = new Machine();
		machine.setMachineID16(id);
		String machineId16 = machine.getMachineID16();
		City cityInfo = null;
		MainApplication.CacheData cacheData = application.cacheData;
		if(cacheData != null){
			cityInfo = cacheData.city;
		}
		String city = "";
		if (cityInfo != null) {
			city = cityInfo.getName();
		}
		new Thread(new BindMachineService(context, appId, machineId16, city,
				new BindServiceListener(machine))).start();
	}
    
    private void bindSuccess(Machine machine) {
    	// Records the ID16 in the local database before moving to the machine list.
    	AppTools.saveBindMachineForDB(this,machine.getMachineID16());
		jumpMachineListActivity();
	}

	// sends the P002 command for the machine five times, once per second
	private void sendMsg(final String machineId) {
    	// The command is built once, and each send reuses it.
    	final String command = "$0AM0000T000P002" + machineId + "00000000000000000000000000000000\n";
    	final Handler mHandler = new Handler();
    	Runnable mRunnable = new Runnable() {
    		public void run(){
    			// index is a field, so every runnable this method posts shares it; it goes back to
    			// 0 after the fifth send, ready for a later call.
    			index++;
    			if(index > 5){
    				index = 0;
    				mHandler.removeCallbacks(this);
    				return;
    			}
    			udphelper.send(command);
    			mHandler.postDelayed(this, 1000);
    		}
    	};
    	mHandler.postDelayed(mRunnable, 1000);
    }
    int index = 0;
    
    
    UdpSocket.OnUdpHelperListener onUdpHelperListener = new UdpSocket.OnUdpHelperListener() {
		
		@Override
		public void onReceive(String message) {
			Log.i(TAG, "收到xxx信息 ＝>" + message);
			// A P106 reply of at least 32 characters means success. The timeout is cancelled, the
			// status is fixed at SUCC, the application's timeout count is cleared, and the reply
			// goes to binding while sendMsg starts its five sends.
			if(message != null && message.length() >= 32
					&& AppUtils.getInstance().isContainType(message, "P106")){
				sendMsg(AppUtils.getInstance().getMachinId16(message));
				mTimerHandler.removeCallbacks(mTimerRunnable);
				if (mUpdateStatus)
					mStatus = STATUS_SUCC;
				mUpdateStatus = false;
				application.setConnectIndex(0);
				mOneKeyReusltHandler.obtainMessage(STATUS_SUCC,message).sendToTarget();
			}else if(AppUtils.getInstance().isContainType(message, "P107")){
				mUpdateMsg = message;
				if (mUpdateStatus)
					mStatus = STATUS_FAIL;
				if(++mReceiveIndex == 1){
					mTimerHandler.removeCallbacks(mTimerRunnable);
					mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);
				}
			}else{
				// A P107 already in stays: the timeout binds it.
				if (mUpdateStatus && mUpdateMsg == null)
					mStatus = STATUS_UNKOWN;
			}
		}
	};
}
