/*
 * Confirms a firmware upgrade for the machine passed in the intent. The sure button picks an
 * upgrade command from the stored version info, marks the application as upgrading and sends the
 * command on a background thread, through the domain or older socket path given by IS_DOMAIN.
 * While the upgrade flag is set, each result containing "A321" sends command "311", and the first
 * such result also returns to the machine list.
 */
package com.galneto.newbenelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.connect.OnekeyActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.dialog.AppUpdateDialog;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.socket.service.CommandService;
import com.galneto.newbenelife.socket.service.DomainCommandService;
import com.galneto.newbenelife.tools.AppUtils;
import com.pelmelio.tools.SharedPreferenceUtil;

public class VersionRemindActivity extends BaseActivity implements View.OnClickListener {

	private Button version_back_btn;
	private Button version_sure_btn;
	private MainApplication application;
	private Machine machine;
	/**
	 * Written on the UI thread in onClick and read by the sending thread started right after.
	 */
	String cmd;
	private boolean isDomain = false;
	private Context context;
	private String appId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_version_remind);
		
		application = (MainApplication)getApplication();
		
		machine = (Machine) getIntent().getSerializableExtra("machine");
		isDomain = getIntent().getBooleanExtra("IS_DOMAIN", false);
		if (isDomain) {
			appId = application.getAppId();
		} else {
			appId = application.getAppIdOld();
		}
		((TextView) findViewById(R.id.title_text)).setText("固件程序升级");
		((Button) findViewById(R.id.left_btn)).setVisibility(View.GONE);
		
		version_back_btn = (Button)findViewById(R.id.version_back_btn);
		version_back_btn.setOnClickListener(this);
		version_sure_btn = (Button)findViewById(R.id.version_sure_btn);
		version_sure_btn.setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_version_remind, menu);
		return true;
	}
	
	/**
	 * Shows the version dialog only when version info is present; its right button opens
	 * OnekeyActivity and its left button does nothing.
	 */
	private void checkJumpUpdateTip(){
    	MachineVersionBean bean = application.getMachineVersion();
    	if(bean != null){
    		AppUpdateDialog appUpdateDialog=new AppUpdateDialog(context,2);
    		appUpdateDialog.createVersionDialog(context, bean.getIcVer(),bean.getLastIcVer(),
    				new AppUpdateDialog.OnConfirmDialogListener() {
	    		
	    		public void onRightButtonClick() {
	    				Intent onek = new Intent(context,
	    						OnekeyActivity.class);
	    				startActivity(onek);
	    		}
	    				
	    		public void onLeftButtonClick() {
	    				
	    		}
    		});
    		appUpdateDialog.show();
    	}
    }

	/**
	 * Stays 0 until the first "A321" result is handled, so the jump to the machine list happens
	 * once, while "311" is sent on every match.
	 */
	private int mytype = 0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_back_btn:
			finish();
			break;
		case R.id.version_sure_btn:
			MachineVersionBean bean = application.getMachineVersion();
			
			// Wi-Fi version "1541" with latest "120A", or any "1206", forces type 1 whatever
			// upType says; for example upType 2 with Wi-Fi "1206" sends "301".
			int type = bean.getUpType();
			if((bean.getWifiVer().equals("1541") && bean.getLastWifiVer().equals("120A")) || bean.getWifiVer().equals("1206")){
				type = 1;
			}
			
			// Type 1 maps to "301", 2 to "302", 4 to "303", and anything else to "301"; both "301"
			// branches also store "1" under "machine".
			if(type == 1){
				 cmd = "301";
				 SharedPreferenceUtil.getInstance(getApplicationContext()).save("machine", "1");
			}else if(type == 2){
				 cmd = "302";
			}else if(type == 4){
				cmd = "303";
			}else{
				cmd = "301";
				 SharedPreferenceUtil.getInstance(getApplicationContext()).save("machine", "1");
			}
			// isUpMachineVersion lets onResult react to upgrade replies from now on.
			application.isUpMachineVersion = true;
			application.isUpdateVersion = 1;
			System.out.println("发送指令"+cmd);
			if(isDomain){
				new Thread(new Runnable() {
			 		public void run() {
			 			byte[] data = DomainCommandService.getInstance().buildCmdData(appId,
			 					machine, cmd);
			 			DomainSocketManager.getInstance().sendMessage(data);
			 		}
			 	}).start();
			}else{
				new Thread(new Runnable() {
			 		public void run() {
			 			byte[] data = CommandService.getInstance().buildCmdData(appId,
			 					machine, cmd);
			 			SocketManager.getInstance().sendMessage(data);
			 		}
			 	}).start();
			}
			break;
		}
	}
	
	@Override
	public void onResult(byte type, String result, int dataType) {
		// Results are ignored until an upgrade command has been sent from this page or elsewhere
		// in the application.
		if(application.isUpMachineVersion){
			if(AppUtils.getInstance().isContainType(result,"A321")){
			System.out.println("发送311指令");
				if(isDomain){
					 new Thread(new Runnable() {
							public void run() {
								byte[] data = DomainCommandService.getInstance().buildCmdData(appId, machine, "311");
								DomainSocketManager.getInstance().sendMessage(data);
							}
						}).start();
				}else{
					 new Thread(new Runnable() {
							public void run() {
								byte[] data = CommandService.getInstance().buildCmdData(appId, machine, "311");
								SocketManager.getInstance().sendMessage(data);
							}
						}).start();
				}
				if(mytype == 0){
					application.getMachineVersion();
					// CLEAR_TOP with SINGLE_TOP brings an existing machine list to the front,
					// passing the version flag and this machine's 16-character ID.
					Intent i = new Intent(VersionRemindActivity.this,NewMachineListActivity.class);
					 i.putExtra("version", true);
					 i.putExtra("MACHINE_ID_16", machine.getMachineID16());
					 i.putExtra("MACHINE_ID_16", machine.getMachineID16());
					 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					 startActivity(i);
				}
				mytype = 1;
			}
		}
	}
}
