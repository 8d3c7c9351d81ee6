/*
 * A splash screen that plays a background animation while it makes sure two app ids (current and
 * old) exist and fetches the server version. It then opens NewMachineListActivity and closes
 * itself. The ids are read from the "shareAppid" preferences. A missing id starts a registration
 * on a new thread, and its listener stores the returned uuid in the application and in the
 * preferences. Only the current registration and the version check can open the machine list. The
 * handler can also open it after a failed registration while the network is up.
 */
package com.galneto.newbenelife.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.AppRegisterInfo;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.NetTools;
import com.galneto.newbenelife.webInterface.RegisterAppOldService;
import com.galneto.newbenelife.webInterface.RegisterAppService;
import com.galneto.newbenelife.webInterface.ServerVersionInfoService;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class LoaderActivity extends Activity{

	private Context context;
	private RelativeLayout rlLoadBg;
	private AnimationDrawable animationDrawable;
	/**
	 * The preferences file "shareAppid", with keys "appId" and "appId_old".
	 */
	private SharedPreferences sharePref = null;
	private MainApplication application;
	
	/**
	 * Read once in onCreate and never updated afterwards. A uuid returned by registration goes
	 * only to the application and the preferences.
	 */
	private String appId;
	private String appIdOld;
	
	/**
	 * The handler acts only on START_MAIN_FRAME and EXIT_APP.
	 */
	private static final int START_BACKGROUND_TASK = 1001;
	private static final int START_NOVICE_GUIDE = 1002;
	private static final int START_MAIN_FRAME = 1003;
	private static final int EXIT_APP = 1004;
	
	/**
	 * 服务端响应事件
	 */
	private InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener()
	{
		public void onError(int paramInt, String paramString)
		{
			// With the network up, the list opens 2000 ms later through the handler. Without it,
			// only a toast appears and the splash stays open.
			if (NetTools.isNetworkConnected(context))
			{
				ViewUtil.toast(context, "Registration failed, please try again");
				handler.sendEmptyMessageDelayed(START_MAIN_FRAME, 2000);
				
			}
			else
			{
				ViewUtil.toast(context, getResources().getString(R.string.registration_failed));
			}
		}
		
		public void onSuccess(InterfaceBase paramIInterface, String paramString)
		{
			// The cast holds because this listener is given only to RegisterAppService in
			// zhuceAppid.
			AppRegisterInfo appRegisterInfo = ((RegisterAppService)paramIInterface).getAppRegisterInfo();
			/*保存AppId*/
            application.setAppId(appRegisterInfo.getUuid(), true);
            SharedPreferences.Editor editor = sharePref.edit();
			editor.putString("appId", appRegisterInfo.getUuid());
			// commit writes the id synchronously, so the next launch finds it and skips
			// registration.
			editor.commit();
			/*跳转到首页*/
			statrtNewMachineListActivity();
		}
    };
    
    
    /**
	 * 服务端响应事件
	 */
	private InterfaceBase.OnServiceListener oldOnServiceListener = new InterfaceBase.OnServiceListener()
	{
		// Errors are ignored. "appId_old" stays empty, so onCreate registers again on the next
		// launch.
		public void onError(int paramInt, String paramString)
		{
			
		}
		
		// Unlike the current registration, success here only stores the id and never opens the
		// list.
		public void onSuccess(InterfaceBase paramIInterface, String paramString)
		{
			AppRegisterInfo appRegisterInfo = ((RegisterAppOldService)paramIInterface).getAppRegisterInfo();
			/*保存AppId*/
            application.setAppIdOld(appRegisterInfo.getUuid(), true);
            SharedPreferences.Editor editor = sharePref.edit();
			editor.putString("appId_old", appRegisterInfo.getUuid());
			editor.commit();
		}
    };
	
	private void zhuceAppid(){
		// Both registrations send the same device identifier from AppTools.getIMEI.
		String uniqueDeviceId = AppTools.getIMEI(getApplicationContext());
		RegisterAppService registerAppService = new RegisterAppService(context, uniqueDeviceId, "", onServiceListener);
		new Thread(registerAppService).start();
	}
	
	private void zhuceAppidOld(){
		String uniqueDeviceId = AppTools.getIMEI(getApplicationContext());
		RegisterAppOldService registerAppService = new RegisterAppOldService(context, uniqueDeviceId, "", oldOnServiceListener);
		new Thread(registerAppService).start();
	}
	
	
	private void startCheckVersion() {
		
		ServerVersionInfoService startServerVersionInfoService = new ServerVersionInfoService(context, serverVersionInfoServiceListener);
		new Thread(startServerVersionInfoService).start();
		
	}
	
	private InterfaceBase.OnServiceListener serverVersionInfoServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase paramInterface, String arg1) {

			ServerVersionInfoService resultVersionInfoService = ((ServerVersionInfoService) paramInterface);
			
			// The version info is stored before the list may open, so the next screen can read it.
			application.setVersionInfo(resultVersionInfoService.getServerVersionInfo());
			
			// While registration runs, its answer opens the list.
			if (appId.length() > 0) {
				statrtNewMachineListActivity();
			}
			
		}

		@Override
		public void onError(int arg0, String arg1) {
			Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_LONG).show();
			// appId is the stored one, empty while registration runs; its answer opens the list.
			if (appId.length() > 0) {
				statrtNewMachineListActivity();
			}
		}
		
	};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case START_MAIN_FRAME:
				statrtNewMachineListActivity();
				break;
			case EXIT_APP:
				finish();
				// After finish, kills the app's own process.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
		}
	};
	
	/**
	 * Sets the "version" extra and application.isShowVersion to true. finish removes the splash,
	 * so back from the list does not return to it.
	 */
	private void statrtNewMachineListActivity()
	{
		Intent intent = new Intent(context, NewMachineListActivity.class);
		intent.putExtra("version", true);
		application.isShowVersion = true;
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_layout);
		context = LoaderActivity.this;
		
		rlLoadBg = (RelativeLayout) findViewById(R.id.rl_load_bg);
		// The layout background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable=(AnimationDrawable) rlLoadBg.getBackground();  
		animationDrawable.start();
		
		application = (MainApplication)getApplication();
		
		//读取sharePref
		sharePref = getSharedPreferences("shareAppid", MODE_PRIVATE);
		appId = sharePref.getString("appId", "");
		// When the id is found it is only loaded into the application, and no network call is made
		// for it.
		if (null != appId && appId.length()>0) {
			application.setAppId(appId);
		} else {
			zhuceAppid();
		}
		
		appIdOld = sharePref.getString("appId_old", "");
		if (null != appIdOld && appIdOld.length()>0) {
			application.setAppIdOld(appIdOld,false);
		} else {
			zhuceAppidOld();
		}
		Log.e("appid==", appId);
		Log.e("appId_old==", appIdOld);
		
		// The version check starts without waiting for either registration. It opens the list
		// only when no registration runs, so the list opens once.
		startCheckVersion();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
    {
        super.onDestroy();
        // Stops the splash animation started in onCreate.
        animationDrawable.stop();
    }
}
