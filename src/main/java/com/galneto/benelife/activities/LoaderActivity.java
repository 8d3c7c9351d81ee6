/*
 * Start-up screen that makes sure an app id exists and fetches server version info before opening
 * the machine list. onCreate loads the app id cached in SharedPreferences. When none is stored, it
 * starts registration on a new thread, and in both cases it starts the version check on another
 * thread. Whichever path owns the hand-off calls statrtNewMachineListActivity, which opens
 * NewMachineListActivity and finishes this screen.
 */
package com.galneto.benelife.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.AppRegisterInfo;
import com.galneto.benelife.tools.AppTools;
import com.galneto.newbenelife.tools.NetTools;
import com.galneto.newbenelife.webInterface.RegisterAppService;
import com.galneto.newbenelife.webInterface.ServerVersionInfoService;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class LoaderActivity extends Activity { 
    
	/**
	 * Message codes count up from 1001, giving 1002, 1003 and 1004; handleMessage acts only on
	 * START_MAIN_FRAME and EXIT_APP.
	 */
	private static final int START_BACKGROUND_TASK = 1001;
	
	private static final int START_NOVICE_GUIDE = START_BACKGROUND_TASK + 1;

	private static final int START_MAIN_FRAME = START_NOVICE_GUIDE + 1;

	private static final int EXIT_APP = START_MAIN_FRAME + 1;
	
	/**
	 * Cached app id read in onCreate; empty means registration is running, and it is not updated
	 * when registration succeeds.
	 */
	private String  appId;
	private MainApplication application;

	private Context context;
	private SharedPreferences sharePref = null;

	private void startCheckVersion()
    {
    	new Thread(new ServerVersionInfoService(context, serverVersionInfoServiceListener)).start();
    }
	
    private InterfaceBase.OnServiceListener serverVersionInfoServiceListener = new InterfaceBase.OnServiceListener() {
        @Override
		public void onSuccess(InterfaceBase interfaceBase, String result) {
    		ServerVersionInfoService serverVersionInfoService = ((ServerVersionInfoService)interfaceBase);
    		
    		// Version info is stored before any hand-off, so it is already in the application when
    		// the list opens from here.
    		application.setVersionInfo(serverVersionInfoService.getServerVersionInfo());
    		
    		// While registration runs, its answer opens the list.
    		if (appId.length() > 0) {
    			statrtNewMachineListActivity();
    		}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_LONG).show();
			// appId is the stored one, empty while registration runs; its answer opens the list.
			if (appId.length() > 0) {
				statrtNewMachineListActivity();
			}
		}
    	
    };
    
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and handles messages posted from the service threads there.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case START_MAIN_FRAME:
    			statrtNewMachineListActivity();
    			break;
    		case EXIT_APP:
    			finish();
    			// After finishing, the whole process is ended.
    			android.os.Process.killProcess(android.os.Process.myPid());
    		}
    	}
    };
    	

	/**
	 * 启动新的主页Activity
	 */
	private void statrtNewMachineListActivity() {
		// Reached from the registration path, or from the version check when no registration
		// runs.
		Intent intent = new Intent(context, NewMachineListActivity.class);
    	intent.putExtra("version", true);
    	application.isShowVersion = true;
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// finish removes the loader from the back stack, so pressing back in the list does not
		// return here.
		finish();
	}

	/**
	 * 注册AppId
	 */
	private void zhuceAppid() {
		String imei = AppTools.getIMEI(this.getApplicationContext());
		Thread regisAppidThread = new Thread(new RegisterAppService(context, imei, null,onServiceListener));
		regisAppidThread.start();
	}

	private InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceBase, String result) {
			AppRegisterInfo appRegisterInfo = ((RegisterAppService) interfaceBase)
					.getAppRegisterInfo();
			// Only this path passes true as the second argument; the cached-id path in onCreate
			// uses the one-argument setAppId.
			application.setAppId(appRegisterInfo.getUuid(), true);
			
			// 缓存appid
			SharedPreferences.Editor editor = sharePref.edit();
			editor.putString("appId", appRegisterInfo.getUuid());
			// commit writes synchronously, so the id is saved before the list opens.
			editor.commit();

			statrtNewMachineListActivity();
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			// With a network, the message is shown and the list still opens 2000 ms later through
			// START_MAIN_FRAME; without one, only a message is shown and the app stays on this
			// screen.
			if (NetTools.isNetworkConnected(context)) {
				ViewUtil.toast(context, "Registration failed, please try again");
				handler.sendEmptyMessageDelayed(START_MAIN_FRAME, 2000);
			} else {
				ViewUtil.toast(context, getResources().getString(
						R.string.registration_failed));
			}
		}

	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_layout);
        
		context = this;
		application = (MainApplication) getApplication();
		// from preference
		sharePref = getSharedPreferences("shareAppid", Activity.MODE_PRIVATE);
		// A missing key returns "", so appId is never null here, and registration runs whenever
		// nothing is cached.
		appId = sharePref.getString("appId", "");
		if (null != appId && appId.length() > 0) {
			application.setAppId(appId);
		} else {
			zhuceAppid();
		}
		System.out.println("appid==" + appId);
        
        // The version check starts whether or not registration was needed, and runs in parallel
        // with it; it opens the list only when no registration runs.
        startCheckVersion();
        
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
