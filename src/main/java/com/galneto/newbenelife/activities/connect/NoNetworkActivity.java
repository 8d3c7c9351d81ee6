/*
 * Tells the user the phone is not on WiFi and offers two actions: open the system WiFi settings or
 * go back. onCreate sets the layout, then init looks up the views and fills in the texts, then
 * setEvent attaches the listeners.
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
 * Shown by SRadarActivity when the phone has no WiFi, so no purifier can be set up.
 */
public class NoNetworkActivity extends BaseActivity {

	private Button mBackBtn;
	private Button mSettingBtn;

	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_add_machine);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textView1)).setText(R.string.network_prompt);
		((TextView) findViewById(R.id.textView2)).setText(R.string.no_open_gprs);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mSettingBtn = (Button) findViewById(R.id.prompt_yes_btn);
	}

	private void setEvent() {
		mSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开WiFi设置
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				// This screen is not finished here, so leaving the system settings returns to it.
				startActivity(intent);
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
		setContentView(R.layout.activity_no_network);
		init();
		// setEvent must follow init, because it uses the two buttons that init looks up; in the
		// other order it throws a NullPointerException.
		setEvent();
	}

}
