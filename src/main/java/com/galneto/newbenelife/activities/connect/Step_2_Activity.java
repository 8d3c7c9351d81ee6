/*
 * One screen of the setup prompts. It shows a layout and a Next button that starts the following
 * screen, carrying the SSID and password unchanged. The no-argument constructor fixes the layout
 * and sends Next to Step_3_Activity. Subclasses such as Step_3_1_Activity pass their own layout
 * and target through the protected constructor, so every prompt step shares this logic.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;

public class Step_2_Activity extends BaseActivity {

	private final int layoutId;
	/**
	 * The screen started by Next. Any activity class works, and it receives the extras SSID and
	 * PASS.
	 */
	private final Class<?> nextActivity;

	private String mSSID;
	private String mPassword;

	private Button mBackBtn;
	private Button mNextBtn;

	public Step_2_Activity() {
		this(R.layout.activity_prompt_step_2, Step_3_Activity.class);
	}

	protected Step_2_Activity(int layoutId, Class<?> nextActivity) {
		this.layoutId = layoutId;
		this.nextActivity = nextActivity;
	}

	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_wifi_setting);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mNextBtn = (Button) findViewById(R.id.prompt_next_btn);
	}

	private void jumpActivity(Intent intent) {
		startActivity(intent);
	}

	private void setEvent() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 下一步: 确认设备状态 (Step_3), or after Step_3_1 the end of the prompts (Step_3_3)
				Intent intent = new Intent(Step_2_Activity.this, nextActivity);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				// This screen is not finished, so Back from the next step returns here with its
				// extras still set.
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
		// SSID and PASS come from OnekeyActivity (or Step_3_Activity) and are only passed on.
		mSSID = this.getIntent().getStringExtra("SSID");
		mPassword = this.getIntent().getStringExtra("PASS");
		setContentView(layoutId);
		init();
		setEvent();
	}

}
