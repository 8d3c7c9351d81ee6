/*
 * Asks the user to confirm a step of the Wi-Fi setup and branches on the answer, passing along the
 * network name and password read from the launching intent. Yes opens SConnectingActivity for a
 * result with the CONNECT flag set, No moves on to Step_3_1_Activity, and back closes the screen.
 * The same "SSID" and "PASS" extra keys are used for reading and forwarding, so changing a key
 * here must be matched in the screens that read it.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.socket.UdpSocket;
import com.pelmelio.custom.view.CustomDialog;

public class Step_3_Activity extends BaseActivity {

	private static final String TAG = Step_3_Activity.class.getSimpleName();
	
	public static final int TIMER_ONEKEY = 60000;
	
	/** 模块连接状态*/
	public static final int STATUS_UNKOWN = 0;
	public static final int STATUS_SUCC = 106;
	public static final int STATUS_FAIL = 107;
	
	
	
	private Context context;
	
	private UdpSocket udphelper;
	
	private CustomDialog currentDialog;
	
	private String mSSID;
	private String mPassword;
	
	
	private Button mBackBtn;
	private Button mYesBtn;
	private Button mNoBtn;
	
	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_wifi_setting);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mYesBtn = (Button) findViewById(R.id.prompt_yes_btn);
		mNoBtn = (Button) findViewById(R.id.prompt_no_btn);
	}

	private void jumpActivity(Intent intent) {
		startActivity(intent);
	}

	private void setEvent() {
		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//连接设备
				Intent intent = new Intent(Step_3_Activity.this,SConnectingActivity.class);
				// Request code 100 identifies this launch when the connecting screen's result
				// comes back to onActivityResult.
				intent.putExtra("CONNECT", true);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				startActivityForResult(intent, 100);

			}
		});

		mNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(Step_3_Activity.this,Step_3_1_Activity.class);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				jumpActivity(intent);
				
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The extras are read before setContentView and setEvent, so the click handlers never run
		// with unset fields. A missing extra leaves the field null, and that null is forwarded as
		// it is.
		mSSID = this.getIntent().getStringExtra("SSID");
		mPassword = this.getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_prompt_step_3);
		init();
		setEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	
}
