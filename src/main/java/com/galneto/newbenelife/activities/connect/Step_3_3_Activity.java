/*
 * Shows a prompt screen in the Wi-Fi setup flow and carries the network name and password it
 * received on to the next step. The "SSID" and "PASS" extras are read in onCreate before any
 * listener is attached, so the finish button forwards the values this screen was started with. The
 * finish button returns to Step_3_Activity, and the back button simply closes this screen.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.socket.UdpSocket;
import com.pelmelio.custom.view.CustomDialog;

public class Step_3_3_Activity extends BaseActivity {
	
	private UdpSocket udphelper;
	
	private CustomDialog currentDialog;
	
	private String mSSID;
	private String mPassword;
	
	
	private Button mBackBtn;
	private Button mFinishBtn;
	
	
	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_wifi_setting);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mFinishBtn = (Button) findViewById(R.id.prompt_finish_btn);
	}

	private void jumpActivity(Intent intent) {
		startActivity(intent);
	}

	private void setEvent() {
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(Step_3_3_Activity.this,Step_3_Activity.class);
				// If a Step_3_Activity is already in the task, CLEAR_TOP closes every screen above
				// it, this one included, before the intent is delivered.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
		mSSID = this.getIntent().getStringExtra("SSID");
		mPassword = this.getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_prompt_step_3_3);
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

	
}
