/*
 * Asks the user to confirm a firmware upgrade for the application's current machine. Confirm picks
 * a command from the stored version bean's upgrade type, sets the application's upgrade flag and
 * sends the command; back just closes the screen. While that flag is set, each socket reply
 * containing "A321" triggers a "311" command. Only the first such reply also opens the machine
 * list with a version flag.
 */
package com.galneto.benelife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.tools.AppUtils;

/**
 * 固件更新界面
 *
 */
public class VersionRemindActivity extends BaseActivity implements
		View.OnClickListener {
	private Button version_back_btn;
	private Button version_sure_btn;
	private MainApplication application;
	private Machine machine;
	String  cmd;
	/**
	 * 0 until the first matching reply; after that, later replies still send "311" but no longer
	 * open the list.
	 */
	private int mytype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_remind);
		application = (MainApplication) getApplication();
		machine = application.getMachine();
		((TextView) findViewById(R.id.title_text)).setText("固件程序升级");
		((Button) findViewById(R.id.left_btn)).setVisibility(View.GONE);
		version_back_btn = (Button) findViewById(R.id.version_back_btn);
		version_back_btn.setOnClickListener(this);
		version_sure_btn = (Button) findViewById(R.id.version_sure_btn);
		version_sure_btn.setOnClickListener(this);
	}
		
	@Override
	public void onResult(byte resultType, String str, int socket_state) {
		// Both the shared upgrade flag, set in onClick, and an "A321" match are required.
		if (application.isUpMachineVersion && AppUtils.getInstance().isContainType(str,"A321")){
			System.out.println("发送311指令");
			byte[] data = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "311");
			SocketManager.getInstance().sendMessage(data);
			if (mytype == 0) {
				Intent intent = new Intent(this, NewMachineListActivity.class);
				intent.putExtra("version", true);
				intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			mytype = 1;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 返回查询界面
		case R.id.version_back_btn:
			finish();
			break;
			
		//升级固件
		case R.id.version_sure_btn:
			// Type 1 maps to "301", 2 to "302" and 4 to "303"; any other value, including 0 and 3,
			// falls back to "301". getMachineVersion must be non-null here.
			int upType = application.getMachineVersion().getUpType();
			switch (upType) {
			case 1:
				cmd = "301";
				break;
			case 2:
				cmd = "302";
				break;
			case 4:
				cmd = "303";
				break;

			default:
				cmd = "301";
				break;
			}
			// The flag is set before sending, so onResult accepts the "A321" reply.
			application.isUpMachineVersion = true;
			System.out.println("发送指令" + cmd);
			byte[] data = CommandService.getInstance().buildCmdData(application.getAppId(), machine, cmd);
			SocketManager.getInstance().sendMessage(data);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_version_remind, menu);
		return true;
	}

}
