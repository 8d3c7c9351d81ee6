/*
 * Shows and edits an hours-only timer for the machine passed in the intent. One screen holds two
 * layouts, and setTimer switches between them: a single hour field for typing a new value (set
 * mode), and an hour/minute display with a close button (display mode). The fields isSetTimer,
 * isSetPage and press track the mode. Each resume sends command "001", and each start or close
 * click sends a four-digit timer string on a background thread, through the domain or the older
 * socket path chosen by isDomain. Replies reach onResult, which reads a "101" reply for this
 * machine and either switches mode or refreshes the displayed time.
 */
package com.galneto.newbenelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.socket.service.CommandService;
import com.galneto.newbenelife.socket.service.DomainCommandService;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.su.CommandData;
import com.galneto.newbenelife.tools.DataTools;
import com.galneto.newbenelife.tools.Tools;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

/**
 * 定时器设置页
 */
public class TimerActivity extends BaseActivity {
	private static final String TAG = "TimerActivity";
	/**
	 * Read from the IS_OPEN_TIMER extra; false starts the page in set mode, and the value is
	 * passed on unchanged to the menu screen.
	 */
	private boolean isOpenTimer;
	/**
	 * Also decides which hour field the start and close buttons read or clear, and whether the
	 * text watcher swaps the buttons.
	 */
	private boolean isSetTimer;// 是否是设置定时器状态
	/**
	 * Set when the displayed hour is tapped and cleared on start or when leaving set mode, so a
	 * reply reporting a running timer does not pull the user out of set mode while typing.
	 */
	private boolean press;// 是否点击时间
	/**
	 * Holds the last mode given to setTimer; onResult compares it with the reported timer state to
	 * decide whether to switch.
	 */
	private boolean isSetPage;
	private ViewGroup mViewGroup;
	private EditText mHourSetEditView, mHourEditView, mMinEditView;
	private Button mBackBtn, mMenuBtn, mCloseBtn, mStartBtn;
	private Context context;
	private Machine machine;
	private MainApplication application;
	/**
	 * Upper bound for an hour typed into the set field; the watcher skips validation entirely when
	 * this is -1.
	 */
	private int MAX_MARK = 12;
	private boolean isDomain = false;
	private String appId = "";
	/**
	 * Assigned only when setTimer enters set mode, which is also the only place message 1 is
	 * posted from.
	 */
	InputMethodManager imm;
	/**
	 * Message 1 toggles the keyboard for the set field and 2 for the displayed hour; 3 fetches its
	 * own manager and hides the keyboard for both, so it works even if imm was never assigned.
	 */
	Handler handle = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				imm.toggleSoftInputFromWindow(
						mHourSetEditView.getWindowToken(), 0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (msg.what == 2) {
				imm.toggleSoftInputFromWindow(mHourEditView.getWindowToken(),
						0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (msg.what == 3) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mHourEditView.getWindowToken(),
						0);
				imm.hideSoftInputFromWindow(mHourSetEditView.getWindowToken(),
						0);
			}
			return false;
		}
	});

	/**
	 * 监听editview的输入内容
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// In set mode a non-empty field shows start and hides close, and an empty one does the
		// reverse; the number check runs in every mode.
		public void afterTextChanged(Editable s) {

			if (s == null || MAX_MARK == -1) {
				return;
			}
			if (isSetTimer) {
				if (s.length() > 0) {
					mCloseBtn.setVisibility(View.GONE);
					mStartBtn.setVisibility(View.VISIBLE);
				} else {
					mCloseBtn.setVisibility(View.VISIBLE);
					mStartBtn.setVisibility(View.GONE);
				}
			}
			// Empty or non-numeric text leaves -1, which passes the range check and is kept.
			int value = -1;
			try {
				value = Integer.parseInt(s.toString());
			} catch (NumberFormatException ex) {
			}
			// "15" exceeds 12 and "0" or "00" parse to zero, so all are cleared; clearing calls
			// this watcher again with empty text, which brings the close button back.
			if (value > MAX_MARK || value == 0) {
				s.clear();
				ViewUtil.toast(
						context,
						getResources().getString(
								R.string.timer_input_fail));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_layout);
		context = this;
		application = (MainApplication) getApplication();
		// Both extras default to false, so an intent without them opens set mode on the older
		// socket path.
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		isDomain = getIntent().getBooleanExtra("IS_DOMAIN", false);
		if (isDomain) {
			appId = application.getAppId();
		} else {
			appId = application.getAppIdOld();
		}
		// A page opened for an existing timer starts in display mode, otherwise in set mode.
		isSetTimer = !isOpenTimer;
		isSetPage = isSetTimer;
		machine = (Machine) getIntent().getSerializableExtra("machine");
		findById();
		setEvent();
		setContent();
		// Shows hour "0" and a blank minute until the first reply arrives.
		updateTime(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, so onResult can refresh the mode and time each time.
		requestMachineInfo();
	}

	/**
	 * A non-positive hour shows "0" while a non-positive minute shows empty text; button
	 * visibility is then reset from isSetTimer, overriding what setTimer or the watcher chose.
	 */
	private void updateTime(int hour, int min) {
		if (hour > 0) {
			mHourEditView.setText("" + hour);
		} else {
			mHourEditView.setText("0");
		}
		if (min > 0) {
			mMinEditView.setText("" + min);
		} else {
			mMinEditView.setText("");
		}
		if (isSetTimer) {
			mStartBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.GONE);
		} else {
			mStartBtn.setVisibility(View.GONE);
			mCloseBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 寻找ID
	 */
	private void findById() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_timer);
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mMenuBtn = (Button) findViewById(R.id.right_btn);
		mCloseBtn = (Button) findViewById(R.id.timer_close_btn);
		mStartBtn = (Button) findViewById(R.id.timer_start_btn);
		mHourSetEditView = (EditText) findViewById(R.id.timer_set_hour_edittext);
		mHourEditView = (EditText) findViewById(R.id.timer_hour_edittext);
		mMinEditView = (EditText) findViewById(R.id.timer_min_edittext);
		mViewGroup = (ViewGroup) findViewById(R.id.timer_editview_layout);
		mHourSetEditView.setGravity(Gravity.CENTER);
		mHourEditView.setGravity(Gravity.CENTER);
		// When isOldVersion is false, the upgrade banner shows if version info is missing or
		// checkMachineVersion is true; checkVersion can show it on its own either way.
		MachineVersionBean versionBean = application.getMachineVersion();
		if (!application.isOldVersion) {
			if (versionBean != null) {
				if (application.checkMachineVersion()) {
					findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
			}
		}
		if(application.checkVersion()){
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置控件监听事件
	 */
	private void setEvent() {
		mBackBtn.setOnClickListener(backOnClickListener);
		mMenuBtn.setOnClickListener(menuOnClickListener);
		mCloseBtn.setOnClickListener(controlOnClickListener);
		mStartBtn.setOnClickListener(controlOnClickListener);
		mHourSetEditView.addTextChangedListener(mTextWatcher);
		// On release, tapping the displayed hour enters set mode and forces the keyboard for the
		// set field; returning true consumes the touch, so the displayed field never handles it
		// itself.
		mHourEditView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isSetTimer = true;
					press = true;
					setTimer(isSetTimer);
					showSoftInput(mHourSetEditView);
				}
				return true;
			}
		});
	}

	private void showSoftInput(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
	}

	private void setContent() {
		setTimer(isSetTimer);
	}

	/**
	 * 开机或关机页面转定时器设置
	 */
	private void setTimer(boolean isTimer) {
		// Leaving set mode also clears press, while entering keeps whatever press the touch
		// listener set.
		Log.e(TAG, "isTimer=" + isSetTimer);
		if (!isTimer) {
			press = isTimer;
		}
		isSetPage = isTimer;
		if (isTimer) {
			mHourSetEditView.setVisibility(View.VISIBLE);
			mViewGroup.setVisibility(View.GONE);
			mHourSetEditView.setFocusable(true);
			mHourSetEditView.setFocusableInTouchMode(true);
			mHourSetEditView.requestFocus();
			mStartBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.GONE);
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The toggle runs as message 1 after 500 ms rather than at once, so it happens after
			// this layout change.
			handle.postDelayed(new Runnable() {

				public void run() {
					handle.sendEmptyMessage(1);
				}
			}, 500);
		} else {
			mHourSetEditView.setVisibility(View.GONE);
			mViewGroup.setVisibility(View.VISIBLE);
			mViewGroup.setFocusableInTouchMode(true);
			mViewGroup.setFocusable(true);
			mCloseBtn.setVisibility(View.VISIBLE);
			mStartBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends command "001" for this machine on a new thread; the socket manager must match the one
	 * that appId was chosen for in onCreate.
	 */
	private void requestMachineInfo() {
		if (isDomain) {
			new Thread(new Runnable() {
				public void run() {
					byte[] data = DomainCommandService.getInstance()
							.buildCmdData(appId, machine, "001");
					DomainSocketManager.getInstance().sendMessage(data);
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					byte[] data = CommandService.getInstance().buildCmdData(
							appId, machine, "001");
					SocketManager.getInstance().sendMessage(data);
				}
			}).start();
		}
	}

	/**
	 * One map shared by every BaseSocketData parse in onResult.
	 */
	Map<Object, Object> map = DataTools.newMap();

	/**
	 * 发送定时器设置数据包
	 * 
	 * @param sHour
	 *            小时
	 * @param sMin
	 *            分钟
	 */
	private void sendPacket(int sHour, int sMin) {
		// Refreshes the display first, then pads hour and minute to two digits each: (5, 0) gives
		// "0500", (12, 0) gives "1200", (0, 0) gives "0000"; only 0 to 9 receive a leading zero.
		updateTime(sHour, sMin);
		StringBuilder sb = new StringBuilder();
		if (sHour >= 0 && sHour < 10) {
			sb.append("0");
			sb.append(sHour);
		} else {
			sb.append(sHour);
		}
		if (sMin >= 0 && sMin < 10) {
			sb.append("0");
			sb.append(sMin);
		} else {
			sb.append(sMin);
		}
		// The values are copied into their own Runnable, so the background thread sends what was
		// current at click time.
		mThread thread = new mThread();
		thread.setAppId(appId);
		thread.setDomain(isDomain);
		thread.setSb(sb);
		thread.setMachine(machine);
		new Thread(thread).start();
	}

	/**
	 * Carries one timer string plus the target and transport; run builds timer data from it and
	 * sends it on the socket manager matching isDomain.
	 */
	private class mThread implements Runnable {

		private StringBuilder sb;
		private Machine machine;
		private boolean isDomain;
		private String appId;

		public void setSb(StringBuilder sb) {
			this.sb = sb;
		}

		public boolean isDomain() {
			return isDomain;
		}

		public void setDomain(boolean isDomain) {
			this.isDomain = isDomain;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public Machine getMachine() {
			return machine;
		}

		public void setMachine(Machine machine) {
			this.machine = machine;
		}

		public void run() {
			if (isDomain) {
				byte[] data = DomainCommandService.getInstance().buildTimerData(
						appId, machine, sb.toString());
				DomainSocketManager.getInstance().sendMessage(data);
			} else {
				byte[] data = CommandService.getInstance().buildTimerData(
						appId, machine, sb.toString());
				SocketManager.getInstance().sendMessage(data);
			}
		}
	}

	/**
	 * 开始和关闭定时器点击事件
	 */
	View.OnClickListener controlOnClickListener = new View.OnClickListener() {

		// Start reads the field for the current mode; empty or unparsable text sends nothing, and
		// a valid hour hides the keyboard, clears press and sends that hour with zero minutes.
		public void onClick(View v) {
			if (v.getId() == R.id.timer_start_btn) {
				int hour = 0;
				boolean isValue = false;
				String temp = "";
				if (isSetTimer) {
					temp = mHourSetEditView.getText().toString();
				} else {
					temp = mHourEditView.getText().toString();
				}
				try {
					if (!temp.equals("")) {
						hour = Integer.parseInt(temp);
						isValue = true;
					}
				} catch (Exception e) {

				}
				if (isValue) {
					press = false;
					handle.sendEmptyMessage(3);
					sendPacket(hour, 0);
				}
			}
			// Close clears the fields of the current mode and sends "0000".
			if (v.getId() == R.id.timer_close_btn) {
				if (isSetTimer) {
					mHourSetEditView.setText("");
				} else {
					mHourEditView.setText("");
					mMinEditView.setText("");
				}

				sendPacket(0, 0);
			}
		}
	};

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Hides the keyboard for both fields before the activity finishes.
			handle.sendEmptyMessage(3);
			finish();
		}
	};

	View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};

	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard hide is posted as message 3 after super.onBackPressed has started finishing
		// the page.
		handle.sendEmptyMessage(3);
		finish();
	}

	/**
	 * Opens the menu with request code 1, forwarding the machine, IS_OPEN_TIMER and IS_DOMAIN so
	 * it can act on the same target and transport.
	 */
	protected void jumpMenuActivity() {
		Intent menuIntent = new Intent(TimerActivity.this, MenuActivity.class);
		menuIntent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_2);
		menuIntent.putExtra("machine", machine);
		menuIntent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		menuIntent.putExtra("IS_DOMAIN", isDomain);
		startActivityForResult(menuIntent, 1);
	}

	@Override
	public void onResult(byte type, String result, int dataType) {
		// Only results of type 0 are parsed; ParseException from the parse is swallowed.
		if (type == 0) {
			try {
				BaseSocketData socketData = new BaseSocketData(result, map);
				// Acts only on 'A' replies with command "101" whose serial starts with this
				// machine's 12-character ID.
				if (socketData.getControlCMDType() == 'A') {
					if ("101".equals(socketData.getControlCMD())
							&& socketData.getApparatusSerial()
									.substring(0, 12)
									.equals(machine.getMachineID12())) {
						CommandData commandData = new CommandData();
						commandData.parase(result);
						// The first four characters are hour then minute, two digits each, so
						// "0712" gives 7 h 12 min and "0000" means no timer.
						String timerCloseString = commandData.getTimerClose();// "0712";
						String hourTemp = timerCloseString.substring(0, 2);
						String minTemp = timerCloseString.substring(2, 4);
						int stHour = 0, stMin = 0;
						boolean isTimerOff = false;
						if ("00".equals(hourTemp) && "00".equals(minTemp)) {
							isTimerOff = true;
						}
						// On the set page with a running timer and no tap in progress, the page
						// leaves set mode; on the display page with no timer it enters set mode;
						// otherwise the time is shown, so "0312" in display mode shows 3 and 12.
						if (isSetPage && !isTimerOff && !press) {
							mHourSetEditView.setText("");
							isSetTimer = false;
							setTimer(isSetTimer);
						} else if (!isSetPage && isTimerOff) {
							isSetTimer = true;
							setTimer(isSetTimer);
						} else {
							stHour = Integer.parseInt(hourTemp);
							stMin = Integer.parseInt(minTemp);
							updateTime(stHour, stMin);
						}
					}
				}
						String[] temps = Tools.getOnlineAndOnoffleList(result);
						if (temps != null) {
							for (int i = 0; i < temps.length; i++) {
								if (socketData.getControlCMDType() == 'S' && 
										!"111".equals(socketData.getControlCMD()) && 
										!"000".equals(socketData.getControlCMD()) &&
										!"222".equals(socketData.getControlCMD()) &&
										!"333".equals(socketData.getControlCMD())) {
								}
							}
						}
			} catch (ParseException e) {
			}
		}
	}

	
	/**
	 * If the application's current machine has the same first 12 ID characters as tid12, shows a
	 * toast and returns to the machine list, clearing activities above it; tid12 needs at least 12
	 * characters.
	 */
	private void machineOffLine(String tid12){
		String temp = "";
		Machine machineTemp  = MainApplication.getApplication().getMachine();
		if(machineTemp != null){
			temp = machineTemp.getMachineID12();
			if(temp != null){
				if(temp.equals(tid12.substring(0, 12))){
				    ViewUtil.toast(TimerActivity.this,
				     getResources().getString(R.string.current_device_is_disconnected));
				    Intent intent = new
				    Intent(TimerActivity.this,NewMachineListActivity.class);
				    intent.putExtra("MACHINE_ID_16", machineTemp.getMachineID16());
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    startActivity(intent);
				}
			}
		}
	 }
	
	@Override
	public void onMachineResult(byte type, String result) {
	}
}
