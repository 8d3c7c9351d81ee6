/*
 * Lists devices that answer a repeated UDP broadcast, so that one can be picked and bound to the
 * account. While the screen is visible, the handler sends a fixed P001 command every second. The
 * UDP listener adds each P101 reply whose ID12 is new to mids, which backs both the list adapter
 * and the count text. Tapping a row runs BindMachineService on a worker thread behind a progress
 * dialog, and a match saves the machine and returns result 1000. The add button goes to a one-key
 * setup screen instead, or to a no-network screen when Wi-Fi is not connected; a 1000 from the
 * setup screen is passed on the same way.
 */
package com.galneto.newbenelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.dialog.DialogUtils;
import com.galneto.newbenelife.entities.City;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.UdpSocket;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.AppUtils;
import com.galneto.newbenelife.tools.NetTools;
import com.galneto.newbenelife.webInterface.BindMachineService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.ArrayList;

public class SRadarActivity extends BaseActivity {

	private static final String TAG = "SearchMachineActivity";

	private Button backButton;
	private ListView listView;
	private TextView mTextViewMachine;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * ID16 strings of discovered devices in order of discovery, at most one per ID12; the adapter
	 * reads this list directly.
	 */
	private ArrayList<String> mids = new ArrayList<String>();
	private UdpSocket udphelper;

	/**
	 * Count text as first loaded from the layout, kept so that each update can replace "#" afresh.
	 */
	private String mMachineText;

	private Button mAddBtn;

	/**
	 * The what code of the self-reposting broadcast message.
	 */
	private final int SEND_UDP_MESSAGE = 1001;

	DialogUtils dialog;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each message sends the command and schedules the next one a second later, so the
			// loop runs until onStop removes it.
			case SEND_UDP_MESSAGE:
				udphelper
						.send("$0AM0000T000P001W7001XXHDI0CYYYY9b285879407e49ae991ea09984c862a0\n");
				handler.sendEmptyMessageDelayed(SEND_UDP_MESSAGE, 1000);
				break;
			}
		}
	};

	UdpSocket.OnUdpHelperListener onUdpHelperListener = new UdpSocket.OnUdpHelperListener() {

		@Override
		public void onReceive(String message) {
			// Only P101 replies are handled. Duplicates are found by comparing ID12 values derived
			// from the ID16 strings, so two ID16s that give the same ID12 count as one device.
			if (AppUtils.getInstance().isContainType(message, "P101")) {
				String machinId16 = AppUtils.getInstance().getMachinId16(
						message);
				String machinId12 = AppUtils.getInstance().getMachineID12(
						machinId16);
				boolean isNewMachine = true;
				for (String knownId16 : mids) {
					if (machinId12.equals(AppUtils.getInstance()
							.getMachineID12(knownId16))) {
						isNewMachine = false;
					}
				}
				if (isNewMachine) {
					mids.add(machinId16);
					// The count is built from the saved template, so after a third distinct device
					// "#" reads 3.
					mTextViewMachine.setText(mMachineText.replaceAll("#",mids.size() + ""));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	View.OnClickListener chooseWifiButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS); 
			SRadarActivity.this.startActivityForResult(intent,100);
			
		}
	};

	View.OnClickListener commitWifiButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private MainApplication application;
	private void findById() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_add_machine);
		backButton = (Button) findViewById(R.id.left_btn);
		listView = (ListView) findViewById(R.id.list_view);
		mTextViewMachine = (TextView) findViewById(R.id.radar_textview3);
		mAddBtn = (Button) findViewById(R.id.radar_add_btn);
	}

	private void setContent() {
		// The template is read before "#" is replaced with 0.
		mMachineText = mTextViewMachine.getText().toString();
		mTextViewMachine.setText(mMachineText.replaceAll("#",0 + ""));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private static final int MY_REQUEST_CODE = 2000;
	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		mAddBtn.setOnClickListener(addButtonOnClickListener);
	}

	View.OnClickListener addButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The one-key screen is started for a result, so that a 1000 from it can close this
			// screen too.
			if (NetTools.isWifiConnected(getApplicationContext())) {
				Intent intent = new Intent();
				intent.setClass(context, OnekeyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent,MY_REQUEST_CODE);
			} else {
				Intent intent = new Intent();
				intent.setClass(context, NoNetworkActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	private void bindSuccess(Machine machine) {
		// Saves the ID16 locally and finishes with result 1000 and an intent whose NETWORK_FLAG is
		// false, the same result code the one-key path passes up.
		AppTools.saveBindMachineForDB(this, machine.getMachineID16());
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.putExtra("NETWORK_FLAG", false);
		setResult(1000,intent);
		finish();
	}
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	protected void jumpMenuActivity() {
		// Opens the menu in its first status under request code 1, which onActivityResult does not
		// act on.
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_1);
		startActivityForResult(intent, 1);
	}

	View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode
				+ " || resultCode ==>" + resultCode);
		// Only a 1000 from the one-key screen is acted on; it is passed up and this screen closes.
		if(requestCode == MY_REQUEST_CODE){
			if(resultCode == 1000){
				setResult(1000);
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		application = (MainApplication)this.getApplication();
		context = this;
		inflater = LayoutInflater.from(context);
		findById();
		setEvent();
		setContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, back included.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startReceiveMessage();
	}

	private void startReceiveMessage() {
		udphelper = UdpSocket.getInstantce();
		udphelper.start(onUdpHelperListener);
		udphelper.openReceiveMessage();
		// Pending broadcasts are removed before the first one is scheduled, so resuming never runs
		// two loops at once.
		handler.removeMessages(SEND_UDP_MESSAGE);
		handler.sendEmptyMessageDelayed(SEND_UDP_MESSAGE, 1000);
	}

	private void stopReceiveMessage() {
		// Called from onStop, so nothing is broadcast or received while the screen is hidden.
		udphelper.close();
		handler.removeMessages(SEND_UDP_MESSAGE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopReceiveMessage();
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mids.size();
		}

		@Override
		public Object getItem(int position) {
			return mids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if its tag holds the same position; otherwise a new
			// row is inflated and tagged with its position.
			if (null == convertView
					|| Integer.parseInt(convertView.getTag().toString()) != position) {

				convertView = createListViewItem(position);
				convertView.setTag(position);

			} else {
				updateListViewItem(convertView, position);
			}

			return convertView;
		}

		private View createListViewItem(final int position) {

			View view = inflater.inflate(R.layout.list_view_radar_item, null);

			initViewData(view, position);

			return view;
		}

		private void updateListViewItem(View view, final int position) {
			initViewData(view, position);
		}

		private void initViewData(View view, final int position) {
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);

			final String mainchId = mids.get(position);
			// For a 16-character ID, the name shown is characters 2 through 11, ten in all,
			// dropping the first two and the last four; any other length shows an empty name.
			String name = (mainchId != null && mainchId.length() == 16) ? mainchId.substring(2, 12) : "";
			nameTextView.setText(name);

			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row binds the ID captured when its data was set.
					startBindMachineAction(mainchId);
				}
			});
		}
	};

	private void startBindMachineAction(String id) {
		// An empty app ID gives a toast and no bind. Otherwise the city name is taken from cached
		// data or left empty, a progress dialog is shown, and the service runs on a new thread.
		// Each call replaces the dialog field that the listener later dismisses.
		String appId = application.getAppId();
		if (AppTools.isEmpty(appId)) {
			Toast.makeText(
					application,
					application.getResources().getString(
							R.string.no_get_appId), 1000)
					.show();
			return;
		}
		Machine machine = new Machine();
		machine.setMachineID16(id);
		String machineId16 = machine.getMachineID16();
		City cityInfo = null;
		MainApplication.CacheData cacheData = MainApplication.getApplication().cacheData;
		if(cacheData != null){
			cityInfo = cacheData.city;
		}
		String city = "";
		if (cityInfo != null) {
			city = cityInfo.getName();
		}
		dialog = new DialogUtils(this);
		dialog.showCustomProgressDialog("正在绑定...");
		new Thread(new BindMachineService(context, appId, machineId16, city,
				new BindServiceListener(machine))).start();
	}

	class BindServiceListener implements InterfaceBase.OnServiceListener {

		private Machine machine;

		public BindServiceListener(Machine machine) {
			this.machine = machine;
		}

		@Override
		public void onError(int errorCode, String error) {
			// On any error the dialog closes and the failure toast is shown; the row can be tapped
			// again.
			dialog.dismissCustomProgressDialog();
			ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
		}

		@Override
		public void onSuccess(InterfaceBase target, String result) {
			BindMachineService bindMachineService = (BindMachineService) target;
			Machine mch = bindMachineService.getMachine();
			// A match on ID12 finishes with result 1000; when there is no machine or the IDs
			// differ, the dialog just closes with no message.
			if (mch != null) {
				if (mch.getMachineID12().equals(machine.getMachineID12())) {
					mch.setBind(true);
					bindSuccess(mch);
				}
			}
			dialog.dismissCustomProgressDialog();
		}
	}

}
