/*
 * Collects the Wi-Fi name and password for a one-key device connection and passes them to
 * Step_2_Activity. While the screen is in front, a handler loop copies the phone's current SSID
 * into the name field every 500 ms. The password is restored from the private preferences file
 * "wifiSharePre" under key "PASS" and written back there before the user leaves, whether by back
 * or by committing. The user can also switch networks in system Wi-Fi settings or pick a name from
 * a scan-result dialog.
 */
package com.galneto.newbenelife.activities.connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.util.List;

public class OnekeyActivity extends BaseActivity{
	
	
	private static final String TAG = "AddMachineActivity";

	private SharedPreferences sharedPreferences = null;
	private Button backButton, chooseWifiButton, commitButton;
	private EditText editPassword;
	private TextView editUsername;
	private Context context;

	public static final int UPDATE_WIFI_SSID = 1000;
	/**
	 * Self-repeating poll: each UPDATE_WIFI_SSID message refreshes the SSID field and schedules
	 * the next one 500 ms later, so the loop runs until onStop removes the pending message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_WIFI_SSID) {
				setWiFiSSIDTextView();
				handler.sendEmptyMessageDelayed(UPDATE_WIFI_SSID, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey);
		context = this;

		findById();
		setEvent();
	}

	private void findById() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		backButton = (Button) findViewById(R.id.left_btn);
		commitButton = (Button) findViewById(R.id.yes_btn);
		editUsername = (TextView) findViewById(R.id.username_edit_text);
		editPassword = (EditText) findViewById(R.id.password_edit_text);
		chooseWifiButton = (Button) findViewById(R.id.no_btn);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		chooseWifiButton.setOnClickListener(chooseWifiButtonOnClickListener);
		commitButton.setOnClickListener(commitWifiButtonOnClickListener);
	}

	/**
	 * Runs on every onResume, so it also assigns sharedPreferences, which savePassword needs.
	 * Pending messages are removed before one is sent so each resume keeps a single poll loop
	 * instead of adding another.
	 */
	private void init() {
		sharedPreferences = this.getSharedPreferences("wifiSharePre", Context.MODE_PRIVATE);
		String password = sharedPreferences.getString("PASS", "");
		editPassword.setText(password);
		handler.removeMessages(UPDATE_WIFI_SSID);
		handler.sendEmptyMessage(UPDATE_WIFI_SSID);
	}

	/**
	 * A null or empty SSID, such as when Wi-Fi is off, leaves the field unchanged. Any non-empty
	 * SSID from the next poll overwrites a name picked from the scan dialog.
	 */
	public void setWiFiSSIDTextView() {
		String wiFiSSID = AppTools.getWiFiSSID(context);
		if (wiFiSSID != null && !"".equals(wiFiSSID)) {
			editUsername.setText(wiFiSSID);
		}
	}

	View.OnClickListener chooseWifiButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);

			// Request code 100 is matched in onActivityResult, which refreshes the SSID when the
			// user returns from settings.
			startActivityForResult(intent, 100);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(UPDATE_WIFI_SSID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePassword();
			finish();
		}
	};

	View.OnClickListener commitWifiButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = editUsername.getText().toString();
			String password = editPassword.getText().toString();
			jumpActivity(username, password);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The back key saves the password and finishes, like the title back button; false is returned
	 * for every key code.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			savePassword();
			finish();
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		if (requestCode == 100) {
			setWiFiSSIDTextView();
		}
	}

	/**
	 * The password is saved first so it is prefilled next time. The field contents go out as
	 * extras SSID and PASS, and this screen is not finished.
	 */
	private void jumpActivity(String username, String password) {
		savePassword();
		Intent intent = new Intent(this, Step_2_Activity.class);

		intent.putExtra("SSID", username);
		intent.putExtra("PASS", password);
		startActivity(intent);

	}

	/**
	 * commit writes synchronously. sharedPreferences is only assigned in init, so this relies on
	 * onResume having run.
	 */
	private void savePassword() {
		String password = editPassword.getText().toString();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("PASS", password);
		editor.commit();
	}

	/**
	 * The SSIDs are copied into an array in scan order, so the dialog index which maps straight to
	 * the chosen name. Cancel only closes the dialog.
	 */
	public void onReceiveNewNetworks(List<ScanResult> aps) {
		String[] ssids = new String[aps.size()];
		for (int i = 0; i < aps.size(); i++) {
			ssids[i] = aps.get(i).SSID;
		}

		new AlertDialog.Builder(OnekeyActivity.this).setTitle("SSID Select").setItems(ssids, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editUsername.setText(ssids[which]);
			}
		}).setNegativeButton("cancel", null).show();
	}

}
