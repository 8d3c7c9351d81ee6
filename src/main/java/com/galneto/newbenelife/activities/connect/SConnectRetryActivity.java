/*
 * Offers to retry the purifier WiFi setup after a failure. onCreate keeps the SSID and password
 * this screen was started with. Retry starts SConnectingActivity again with those same values and
 * closes this screen; Back only closes it.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;

/**
 * Shown by SConnectingActivity after a timed-out setup. The failure count stays in
 * MainApplication's connect index, which SConnectingActivity reads again, so the third failure
 * goes to SConnectFailActivity.
 */
public class SConnectRetryActivity extends BaseActivity {

	/**
	 * Kept only to be passed on. It is null when the starting intent had no SSID or PASS extra,
	 * and that null is passed on as is.
	 */
	private String mSSID;
	private String mPassword;

	private Button mBackBtn;
	private Button mRetryBtn;

	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_wifi_setting);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mRetryBtn = (Button) findViewById(R.id.prompt_yes_btn);
	}

	private void setEvent() {
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 重新连接
				Intent intent = new Intent(SConnectRetryActivity.this, SConnectingActivity.class);
				intent.putExtra("CONNECT", true);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				startActivity(intent);
				// Finishing here keeps this screen off the back stack, so Back from the new
				// connecting screen does not return to it.
				finish();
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
		setContentView(R.layout.activity_connect_retry);
		init();
		setEvent();
	}

}
