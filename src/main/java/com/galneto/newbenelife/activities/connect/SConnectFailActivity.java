/*
 * Final screen of a failed purifier setup: it shows a fixed failure image and only lets the user
 * go back. onCreate sets the layout, then init finds the views, then setEvent hooks up the back
 * button, which finishes the activity.
 */
package com.galneto.newbenelife.activities.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;

/**
 * Shown by SConnectingActivity after the third timed-out setup.
 */
public class SConnectFailActivity extends BaseActivity {

	private Button mBackBtn;
	private ImageView mFailImageView;

	private void init() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_wifi_setting);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mBackBtn = (Button) findViewById(R.id.left_btn);
		mFailImageView = (ImageView) findViewById(R.id.connect_fail_imageview);
		mFailImageView.setImageResource(R.drawable.onekey_connect_fail);
	}

	private void setEvent() {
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
		setContentView(R.layout.activity_connect_fail);
		init();
		// Order matters: setEvent uses mBackBtn, which init assigns.
		setEvent();
	}

}
