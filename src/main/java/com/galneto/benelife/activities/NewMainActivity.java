/*
 * Remote-control screen for one air purifier: it shows the machine's state from socket status
 * frames and sends control commands over the shared SocketManager connection. onCreate reads the
 * machine from the "machine" intent extra, and each onResume posts a status query and starts an
 * outdoor AQI lookup for the machine's city. onResult parses incoming socket text. Data frames for
 * this machine flow through setViewContent into the isOpen* flags and the icon update methods, and
 * offline notices for this machine send the user back to the machine list. Each click handler
 * flips a local flag, redraws its icon at once and calls sendCommand, so the screen shows the new
 * state before any reply arrives. Every control except power does nothing while isOpenPower is
 * false.
 */
package com.galneto.benelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.activities.FilterActivity;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.activities.TimerActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.galneto.newbenelife.webInterface.AQIairQualityService;
import com.galneto.newbenelife.webInterface.MachineVersionInfoService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.Map;

public class NewMainActivity extends BaseActivity {// 遥控

	private static final String TAG = "NewMainActivity";

	/**
	 * Command kinds passed to sendCommand, which maps each one to a three-character command code
	 * for CommandService.buildCmdData.
	 */
	private static final int TYPE_CONTROL_WIND = 1;// 风速
	private static final int TYPE_CONTROL_SMART = 2;// 智能控制
	private static final int TYPE_CONTROL_SLEEP = 3;// 睡眠控制
	private static final int TYPE_CONTROL_TIMER = 4;// 定时控制
	private static final int TYPE_CONTROL_LOCK = 5;// 锁定控制
	private static final int TYPE_CONTROL_CLOSE_SCREEN = 6;// 熄屏控制
	private static final int TYPE_CONTROL_POWER = 7;// 电源（总开关）控制

	/**
	 * Message codes for handler: RESTRY_SOCKET_ACTION reconnects the socket and REFRESH_ACTION
	 * sends the status query.
	 */
	private static final int RESTRY_SOCKET_ACTION = 123;
	private static final int REFRESH_ACTION = 345;

	/**
	 * These flags mirror the machine's state: setViewContent overwrites them from each status
	 * frame, and the click handlers toggle them before the machine confirms.
	 */
	private boolean isOpenCloseScreen;// 是否启动熄屏(false:关闭熄屏; true:启动熄屏)
	private boolean isOpenPower;// 是否开机(false:关闭; true:启动)
	private boolean isOpenSleep;// 是否启动睡眠模式(false:关闭; true:启动)
	private boolean isOpenSmart;// 是否启动智能模式(flase:关闭;true:启动)
	private boolean isOpenLock;// 是否锁屏(false:关闭;true:启动)
	private boolean isOpenTimer;// 是否定时(false:关闭;true:启动)

	/**
	 * Last power state drawn by updatePowerView; setViewContent reads it after a frame is applied,
	 * to clear the mode buttons when the machine is off.
	 */
	private boolean colseBtnState;
	/**
	 * Fan level as last drawn; clickWindSpeedBtn steps from this value, and onCreate starts it at
	 * 1.
	 */
	private int windSpeed;
	/**
	 * Raw filter strings from the latest status frame; setViewContent also stores them on the
	 * application object.
	 */
	private String preValue;
	private String liveness;
	private String hepa;

	private CommandData commandData;
	private MainApplication application;

	private Button mMenuBtn;
	private Button mCmdSleepBtn;
	private Button mCmdSmartBtn;
	private Button mCmdTimerBtn;
	private Button mCmdLockBtn;
	private Button mCmdWindBtn;
	private ImageView mCmdCloseScreenBtn;
	private ImageView mCmdPowerBtn;
	private ImageView mCmdFilterBtn;
	private View mCloseView;
	private ImageView mAirImageView;
	private ImageView mIndoorAirSmailImageView;
	private ImageView mOutdoorAirSmailImageView;
	private TextView mIndoorAirValueTextView;
	private TextView mOutdoorAirValueTextView;// 室外空气质量
	private TextView mOutdoorAirPromptValueTextView;
	private TextView mOutdoorAirCityTextView;
	/**
	 * onCreate dereferences this at once for its location and id, so the screen needs the
	 * "machine" extra.
	 */
	private Machine machine;
	/**
	 * City used for the AQI lookup; updateOutdoorCity strips a trailing 市 and turns an empty value
	 * into 未知, which blocks the lookup.
	 */
	private String machineCity;

	private Button mBackBtn;
	private ImageView version_up_view;

	private Context context;
	private TextView main_outdoor_air_from;
	private TextView main_outdoor_air_prompt;

	/**
	 * 初始化View控件
	 */
	private void findById() {
		// title bar
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mMenuBtn = (Button) findViewById(R.id.right_btn);
		version_up_view = (ImageView) findViewById(R.id.version_up_view);
		// Reveals the update badge when the application already reports a newer version;
		// MachineVersionServiceListener can also reveal it later, but neither place hides it.
		if (application.checkVersion())
			version_up_view.setVisibility(View.VISIBLE);

		mCmdSleepBtn = (Button) findViewById(R.id.main_sleep_btn);
		mCmdSmartBtn = (Button) findViewById(R.id.main_smart_btn);
		mCmdTimerBtn = (Button) findViewById(R.id.main_timer_btn);
		mCmdLockBtn = (Button) findViewById(R.id.main_lock_btn);
		mCmdWindBtn = (Button) findViewById(R.id.main_wind_speed_btn);
		mCmdCloseScreenBtn = (ImageView) findViewById(R.id.main_close_screen_btn);
		mCmdPowerBtn = (ImageView) findViewById(R.id.main_power_btn);
		mCmdFilterBtn = (ImageView) findViewById(R.id.main_filter_btn);
		mCloseView = findViewById(R.id.main_close_view);
		mAirImageView = (ImageView) findViewById(R.id.main_air_rank_imageview);
		mIndoorAirSmailImageView = (ImageView) findViewById(R.id.main_indoor_air_rank_smail);
		mOutdoorAirSmailImageView = (ImageView) findViewById(R.id.main_outdoor_air_rank_smail);
		mIndoorAirValueTextView = (TextView) findViewById(R.id.main_indoor_air_value);
		mOutdoorAirValueTextView = (TextView) findViewById(R.id.main_outdoor_air_value);
		mOutdoorAirPromptValueTextView = (TextView) findViewById(R.id.main_outdoor_air_prompt_value);
		mOutdoorAirCityTextView = (TextView) findViewById(R.id.main_outdoor_city);
		main_outdoor_air_from = (TextView) findViewById(R.id.main_outdoor_air_from);
		main_outdoor_air_prompt = (TextView) findViewById(R.id.main_outdoor_air_prompt);
	}

	/**
	 * Callback for AQIairQualityService, which expects the AQI as a decimal integer string and
	 * maps it to a rank: 1-50 gives 1, 51-100 gives 2, 101-150 gives 3, 151-200 gives 4, 201-300
	 * gives 5, and above 300 gives 6. For example, 120 gives rank 3.
	 */
	InterfaceBase.OnServiceListener weatherServiceOnServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase service, String response) {

			AQIairQualityService aqiService = (AQIairQualityService) service;
			String aqiAirQuality = aqiService.getAqiAirQuality();
			String aqiComeFrom = aqiService.getAqiComeFrom();
			// The source label is only replaced when the service returns one; otherwise it keeps
			// the previous text.
			if (aqiComeFrom != null)
				main_outdoor_air_from.setText(aqiComeFrom);
			if (aqiAirQuality != null && aqiAirQuality.length() > 0) {
				int aqiValue = Integer.parseInt(aqiAirQuality);
				if (aqiValue > 0 && aqiValue <= 50) {
					updateOutdoorAirRankView(1);
				} else if (aqiValue > 50 && aqiValue <= 100) {
					updateOutdoorAirRankView(2);
				} else if (aqiValue > 100 && aqiValue <= 150) {
					updateOutdoorAirRankView(3);
				} else if (aqiValue > 150 && aqiValue <= 200) {
					updateOutdoorAirRankView(4);
				} else if (aqiValue > 200 && aqiValue <= 300) {
					updateOutdoorAirRankView(5);
				} else if (aqiValue > 300) {
					updateOutdoorAirRankView(6);
				} else {
					// An AQI of zero or below is treated like a missing value and hides the
					// outdoor block.
					updateOutdoorAirRankView(-11);
				}
			} else {
				updateOutdoorAirRankView(-11);
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			LKLog.d("NewMainActivity ==>weatherServiceOnServiceListener ==> onError");
		}
	};

	/**
	 * startActivityForResult回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d("NewMainActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>"
				+ resultCode);
		// The filter and timer screens are both started with request code 654321, so returning
		// from either sends command code 023 for this machine, whatever resultCode is. The menu
		// uses code 1 and sends nothing on return.
		if (654321 == requestCode) {
			byte[] cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "023");
			SocketManager.getInstance().sendMessage(cmdData);
		}
	}

	/**
	 * 返回键关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes even while the power is off, unlike the on-screen back
		// button. Returning false reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * 界面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 空气质量
	 * 
	 * @param rank
	 */
	private void updateOutdoorAirRankView(int rank) {

		// -11 means there is no outdoor data: it hides the five outdoor views and returns before
		// the switch. Any other rank re-shows all five, using only the smiley's visibility as the
		// marker for the whole group.
		if (rank != -11) {
			if (mOutdoorAirSmailImageView.getVisibility() == View.GONE) {
				mOutdoorAirSmailImageView.setVisibility(View.VISIBLE);
				mOutdoorAirValueTextView.setVisibility(View.VISIBLE);
				mOutdoorAirPromptValueTextView.setVisibility(View.VISIBLE);
				main_outdoor_air_from.setVisibility(View.VISIBLE);
				main_outdoor_air_prompt.setVisibility(View.VISIBLE);
			}

		} else {
			mOutdoorAirSmailImageView.setVisibility(View.GONE);
			mOutdoorAirValueTextView.setVisibility(View.GONE);
			mOutdoorAirPromptValueTextView.setVisibility(View.GONE);
			main_outdoor_air_from.setVisibility(View.GONE);
			main_outdoor_air_prompt.setVisibility(View.GONE);
			return;
		}

		switch (rank) {
		case 1:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_0);
			mOutdoorAirValueTextView.setText(R.string.air_rank_1);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
			break;
		case 2:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_1);
			mOutdoorAirValueTextView.setText(R.string.air_rank_2);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_2);
			break;
		case 3:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_2);
			mOutdoorAirValueTextView.setText(R.string.air_rank_3);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_3);
			break;
		case 4:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_3);
			mOutdoorAirValueTextView.setText(R.string.air_rank_4);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_4);
			break;
		case 5:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_4);
			mOutdoorAirValueTextView.setText(R.string.air_rank_5);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_5);
			break;
		case 6:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_6);
			mOutdoorAirValueTextView.setText(R.string.air_rank_6);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_6);
			break;
		// Ranks outside 1..6 are drawn the same as rank 1.
		default:
			mOutdoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_0);
			mOutdoorAirValueTextView.setText(R.string.air_rank_1);
			mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
		}
	}

	/**
	 * 更新室外城市
	 */
	private void updateOutdoorCity() {
		// For example, 上海市 becomes 上海. A null or empty city becomes 未知, which is then shown as
		// text and hides the outdoor AQI block.
		machineCity = stripCitySuffix(machineCity);
		mOutdoorAirCityTextView.setText(machineCity);
		if (TextUtils.isEmpty(machineCity) || machineCity.equals("未知")) {
			updateOutdoorAirRankView(-11);
		}

	}

	/**
	 * 更新熄屏图标
	 * 
	 * @param colseScreen
	 */
	private void updateCloseSrceenView(boolean colseScreen) {
		mCmdCloseScreenBtn.setSelected(colseScreen ? true : false);
	}

	/**
	 * 更新滤网图标
	 * 
	 * @param filterCount
	 */
	private void updateFilterView(int filterCount) {
		// Takes the 1..3 level computed by setFilterView, where 3 is the darkest look; any value
		// other than 2 or 3 draws level 1.
		if (3 == filterCount) {
			mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_3_selector);
		} else if (2 == filterCount) {
			mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_2_selector);
		} else {
			mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_1_selector);
		}
	}

	/**
	 * 更新室内空气图标
	 * 
	 * @param airRank
	 */
	private void updateIndoorAirRankView(int airRank) {
		// The rank comes from the frame's air-quality field. Rank 1, and any other value such as
		// Integer.MIN_VALUE for a missing field, share the default look. Rank 2 appends 好 to the
		// string resource, while ranks 3-5 use the resource alone.
		switch (airRank) {
		case 1:
			mAirImageView.setImageResource(R.drawable.main_air_rank_0);
			mIndoorAirValueDefaultView();
			break;
		case 2:
			mAirImageView.setImageResource(R.drawable.main_air_rank_1);
			mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_1);
			mIndoorAirValueTextView.setText(getResources().getString(R.string.air_rank_2) + "好");
			break;
		case 3:
			mAirImageView.setImageResource(R.drawable.main_air_rank_2);
			mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_2);
			mIndoorAirValueTextView.setText(R.string.air_rank_3);
			break;
		case 4:
			mAirImageView.setImageResource(R.drawable.main_air_rank_3);
			mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_3);
			mIndoorAirValueTextView.setText(R.string.air_rank_4);
			break;
		case 5:
			mAirImageView.setImageResource(R.drawable.main_air_rank_4);
			mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_4);
			mIndoorAirValueTextView.setText(R.string.air_rank_5);
			break;
		default:
			mAirImageView.setImageResource(R.drawable.main_air_rank_0);
			mIndoorAirValueDefaultView();
		}
	}

	/**
	 * Default indoor look, shared by rank 1 and unknown ranks; it appends 质 to the rank-1 string.
	 */
	private void mIndoorAirValueDefaultView() {
		mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_0);
		mIndoorAirValueTextView.setText(getResources().getString(R.string.air_rank_1) + "质");
	}

	/**
	 * 断开连接。。。
	 * 
	 * @param machineId12
	 */
	private void machineOffLine(String machineId12) {
		// Compares the first 12 characters of the reported serial with this machine's
		// getMachineID12(), so the argument must be at least 12 characters long or substring
		// throws. On a match it shows a toast, reopens the machine list with
		// FLAG_ACTIVITY_CLEAR_TOP, and finishes this screen.
		if (machine.getMachineID12().equals(machineId12.substring(0, 12))) {// 当前设备下线
			ViewUtil.toast(context, getResources().getString(R.string.current_device_is_disconnected));
			Intent intent = new Intent(this, NewMachineListActivity.class);
			intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 把字符串末位的“市”字符去掉
	 * 
	 * @param city
	 * @return
	 */
	private String stripCitySuffix(String city) {
		// Only one trailing 市 is removed: 北京市 gives 北京, and a lone 市 gives an empty string, which
		// updateOutdoorCity then treats as unknown.
		if (city != null && city.length() > 0) {
			String newCity = city;
			int length = newCity.length();
			String lastChar = newCity.substring(length - 1, length);
			if (lastChar.equals("市")) {
				newCity = newCity.substring(0, length - 1);
			}
			return newCity;
		} else {
			return "未知";
		}

	}

	/**
	 * 更新电源图标
	 * 
	 * @param powerStatus
	 */
	private void updatePowerView(boolean powerStatus) {
		// Besides the icon, it stores the state in colseBtnState and shows the mCloseView overlay
		// while the power is off.
		colseBtnState = powerStatus;
		if (!powerStatus) {
			mCmdPowerBtn.setSelected(false);
			mCloseView.setVisibility(View.VISIBLE);
		} else {
			mCmdPowerBtn.setSelected(true);
			mCloseView.setVisibility(View.GONE);
		}

	}

	/**
	 * 重置按钮状态
	 */
	private void resetBtn(boolean b) {
		// Clears or sets the highlight on the timer, lock, smart and sleep buttons together;
		// setViewContent calls it with false when the machine is off.
		mCmdTimerBtn.setSelected(b);
		mCmdLockBtn.setSelected(b);
		mCmdSmartBtn.setSelected(b);
		mCmdSleepBtn.setSelected(b);
	}

	/**
	 * 更新睡眠图标
	 * 
	 * @param sleepStatus
	 */
	private void updateSleepView(boolean sleepStatus) {
		mCmdSleepBtn.setSelected(sleepStatus ? true : false);
	}

	/**
	 * 更新智能图标
	 * 
	 * @param smartStatus
	 */
	private void updateSmartView(boolean smartStatus) {
		mCmdSmartBtn.setSelected(smartStatus ? true : false);
	}

	/**
	 * 更新定时图标
	 * 
	 * @param timerStatus
	 */
	private void updateTimerView(boolean timerStatus) {
		mCmdTimerBtn.setSelected(timerStatus ? true : false);
	}

	/**
	 * 更新锁屏图标
	 * 
	 * @param lockStatus
	 */
	private void updateLockView(boolean lockStatus) {
		mCmdLockBtn.setSelected(lockStatus ? true : false);
	}

	/**
	 * 更新风扇档位图标
	 * 
	 * @param windSpeed
	 */
	private void updateWindView(int windSpeed) {
		// The level is stored even when it is outside 0..5; in that case the switch matches
		// nothing and the background stays as it was.
		this.windSpeed = windSpeed;
		switch (windSpeed) {
		case 0:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_0_selector);
			break;
		case 1:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_1_selector);
			break;
		case 2:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_2_selector);
			break;
		case 3:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_3_selector);
			break;
		case 4:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_4_selector);
			break;
		case 5:
			mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_5_selector);
			break;
		}
	}

	/**
	 * 处理逻辑业务
	 * 
	 * @param commandData
	 */
	private void setViewContent(CommandData commandData) {
		// Applies one status frame. setPowerView must run before the final colseBtnState check, so
		// that a frame showing the machine off clears the highlights the earlier steps just set.
		// Lock and close-screen state both come from the babyLock field.
		LKLog.i("setViewContent ==> " + commandData.toString());
		preValue = commandData.getPre();
		liveness = commandData.getLiveness();
		hepa = commandData.getHeap();
		application.setCtoString(liveness);
		application.setHepaString(hepa);
		application.setPreString(preValue);
		setIndoorAirView(commandData.getAirQuality());
		setWindView(commandData.getWinLevel());
		setModelView(commandData.getModel());
		setPowerView(commandData.getPowerStatus());
		setLockView(commandData.getBabyLock());
		setCloseScreenView(commandData.getBabyLock());
		setTimerView(commandData.getTimerClose());
		setFilterView(preValue, liveness, hepa);
		if (!colseBtnState) {
			resetBtn(false);
		}
	}

	/**
	 * 点击滤网按钮
	 */
	private void clickFilterBtn() {
		// The filter screen opens only while powered on and uses request code 654321, so
		// onActivityResult sends code 023 when it closes.
		if (!isOpenPower) {
			return;
		}
		Intent intent = new Intent(this, FilterActivity.class);
		intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
		intent.putExtra("machine", machine);
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		startActivityForResult(intent, 654321);
	}

	/**
	 * 更新滤网状态
	 * 
	 * @param pre
	 * @param cto
	 * @param hepa
	 */
	private void setFilterView(String pre, String cto, String hepa) {
		// Takes the lowest of the three filter values and buckets it into a level. A value of 0 or
		// below, including a missing field that intValue turns into Integer.MIN_VALUE, gives 3. A
		// value of 1..10 gives 2, and anything above 10 gives 1. For example, pre 40, cto 8 and
		// hepa 55 give min 8, which is level 2.
		final int preLevel = intValue(pre);
		final int ctoLevel = intValue(cto);
		final int hepaLevel = intValue(hepa);
		int filterCount = Math.min(Math.min(ctoLevel, preLevel), hepaLevel);
		final int dark = 3;
		final int mid = 2;
		final int light = 1;
		if (filterCount <= 0) {
			filterCount = dark;
		} else if (filterCount <= 10) {
			filterCount = mid;
		} else {
			filterCount = light;
		}
		updateFilterView(filterCount);
	}

	/**
	 * 获取锁屏相关内容
	 * 
	 * @param babyLock
	 */
	private void setLockView(String babyLock) {
		// For a non-empty value, lock counts as on when the field is "q" or "s".
		if (babyLock != null && babyLock.length() > 0 && babyLock.equals("q") || babyLock.equals("s")) {
			isOpenLock = true;
		} else {
			isOpenLock = false;
		}
		updateLockView(isOpenLock);
	}

	/**
	 * 点击定时按钮
	 */
	private void clickTimerBtn() {
		if (!isOpenPower) {
			return;
		}
		// Uses the same request code as the filter screen, so returning from the timer screen also
		// sends code 023.
		Intent intent = new Intent(context, TimerActivity.class);
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		intent.putExtra("machine", machine);
		startActivityForResult(intent, 654321);
	}

	/**
	 * 获取定时相关内容
	 * 
	 * @param timerClose
	 */
	private void setTimerView(String timerClose) {
		// Any positive timer value counts as on; 0, a negative value or a missing field counts as
		// off.
		isOpenTimer = intValue(timerClose) > 0 ? true : false;
		updateTimerView(isOpenTimer);
	}

	private void setCloseScreenView(String screenIsClose) {
		// Close-screen counts as on when the shared babyLock field is "r" or "s", so "s" turns on
		// both lock and close-screen.
		if (screenIsClose != null && screenIsClose.length() > 0 && screenIsClose.equals("r") || screenIsClose.equals("s")) {
			isOpenCloseScreen = true;
		} else {
			isOpenCloseScreen = false;
		}
		updateCloseSrceenView(isOpenCloseScreen);
	}

	private void setPowerView(String powerStatus) {
		int powerValue = intValue(powerStatus);
		// Only exactly 1 means powered on; a missing field gives Integer.MIN_VALUE and so counts
		// as off.
		isOpenPower = (1 == powerValue) ? true : false;
		updatePowerView(isOpenPower);
	}

	private void setModelView(String model) {
		// Mode 1 clears both flags, 3 sets sleep and 2 sets smart. Any other value leaves both
		// flags as they were and only redraws them.
		final int sleep = 3;
		final int smart = 2;
		final int normal = 1;
		int modeValue = intValue(model);
		if (normal == modeValue) {
			isOpenSleep = false;
			isOpenSmart = false;
		} else if (sleep == modeValue) {
			isOpenSleep = true;
			isOpenSmart = false;
		} else if (smart == modeValue) {
			isOpenSleep = false;
			isOpenSmart = true;
		}
		updateSleepView(isOpenSleep);
		updateSmartView(isOpenSmart);
	}

	private void clickSmartBtn() {
		if (!isOpenPower) {
			return;
		}
		// The toggle is local and is sent as one command; the next status frame replaces it with
		// the machine's reported mode.
		isOpenSmart = !isOpenSmart;
		updateSmartView(isOpenSmart);
		sendCommand(TYPE_CONTROL_SMART);
	}

	/**
	 * Returns Integer.MIN_VALUE for null or empty input, so callers treat a missing field as lower
	 * than any real level. Non-numeric text throws NumberFormatException, which onResult's catch
	 * absorbs.
	 */
	private int intValue(String strValue) {
		if (strValue != null && strValue.length() > 0) {
			return Integer.parseInt(strValue);
		}
		return Integer.MIN_VALUE;
	}

	private void clickSleepBtn() {
		if (!isOpenPower) {
			return;
		}
		isOpenSleep = !isOpenSleep;
		updateSleepView(isOpenSleep);
		sendCommand(TYPE_CONTROL_SLEEP);
	}

	private void setWindView(String windLevel) {
		final int windSpeed = intValue(windLevel);
		updateWindView(windSpeed);
	}

	private void setIndoorAirView(String airQuality) {
		final int airRank = intValue(airQuality);
		updateIndoorAirRankView(airRank);
	}

	private void clickCloseSrceenBtn() {
		if (!isOpenPower) {
			return;
		}
		isOpenCloseScreen = !isOpenCloseScreen;
		updateCloseSrceenView(isOpenCloseScreen);
		sendCommand(TYPE_CONTROL_CLOSE_SCREEN);
	}

	private void clickWindSpeedBtn() {
		if (!isOpenPower) {
			return;
		}
		final int WIND_LINE_MAX = 5;
		final int WIND_LINE = 1;
		// A click raises the level by one and wraps from 5 back to 1; while smart mode is on, a
		// click always sets level 1. For example, 3 becomes 4, and 5 becomes 1.
		if (isOpenSmart || windSpeed == WIND_LINE_MAX) {
			windSpeed = WIND_LINE;
		} else {
			windSpeed++;
		}
		updateWindView(windSpeed);
		sendCommand(TYPE_CONTROL_WIND);
	}

	private void clickLockBtn() {
		if (!isOpenPower) {
			return;
		}
		isOpenLock = !isOpenLock;
		updateLockView(isOpenLock);
		sendCommand(TYPE_CONTROL_LOCK);
	}

	private void clickPowerBtn() {
		// Power is the only control that works while off; the state flips locally and is then
		// sent.
		isOpenPower = !isOpenPower;
		updatePowerView(isOpenPower);
		sendCommand(TYPE_CONTROL_POWER);
	}

	/**
	 * All ten views share mButtonClick, which dispatches on the view id.
	 */
	private void setEvent() {
		mCmdSleepBtn.setOnClickListener(mButtonClick);
		mCmdSmartBtn.setOnClickListener(mButtonClick);
		mCmdTimerBtn.setOnClickListener(mButtonClick);
		mCmdLockBtn.setOnClickListener(mButtonClick);
		mCmdWindBtn.setOnClickListener(mButtonClick);
		mCmdCloseScreenBtn.setOnClickListener(mButtonClick);
		mCmdPowerBtn.setOnClickListener(mButtonClick);
		mCmdFilterBtn.setOnClickListener(mButtonClick);
		mBackBtn.setOnClickListener(mButtonClick);
		mMenuBtn.setOnClickListener(mButtonClick);
	}

	/**
	 * onActivity创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every flag starts off, so only the power button responds until the first status frame
		// reports the machine as on.
		this.windSpeed = 1;
		this.isOpenCloseScreen = false;// 默认初始化为false
		this.isOpenPower = false;// 默认初始化为false
		this.isOpenSleep = false;
		this.isOpenSmart = false;
		this.isOpenLock = false;
		this.isOpenTimer = false;
		this.colseBtnState = false;
		this.context = this;
		// The application must be set before findById, which calls application.checkVersion().
		this.application = (MainApplication) getApplication();
		this.machine = (Machine) getIntent().getSerializableExtra("machine");
		findById();
		setEvent();

		// The machine's stored location seeds the city; MachineVersionServiceListener may replace
		// it later.
		this.machineCity = machine.getLocation();
		updateOutdoorCity();

		// Version info is fetched on a separate thread, and its result reaches
		// MachineVersionServiceListener.
		Thread machineVersionInfoService = new Thread(new MachineVersionInfoService(NewMainActivity.this, "http://203.0.113.10:8080", machine.getMachineID16(),
				new MachineVersionServiceListener()));
		machineVersionInfoService.start();
	}

	/**
	 * 跳转帮助菜单
	 */
	protected void jumpMenuActivity() {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_4);
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		// Request code 1 is not handled in onActivityResult, so closing the menu sends nothing.
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener mButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.main_sleep_btn:// 睡眠
				clickSleepBtn();
				break;
			case R.id.main_timer_btn:// 定时
				clickTimerBtn();
				break;
			case R.id.main_wind_speed_btn:// 风速
				clickWindSpeedBtn();
				break;
			case R.id.main_smart_btn:// 智能
				clickSmartBtn();
				break;
			case R.id.main_lock_btn:// 锁屏
				clickLockBtn();
				break;
			case R.id.main_close_screen_btn:// 熄屏
				clickCloseSrceenBtn();
				break;
			case R.id.main_power_btn:// 电源
				clickPowerBtn();
				break;
			case R.id.main_filter_btn:
				clickFilterBtn();
				break;
			case R.id.left_btn:// 返回
				// Unlike the hardware back key, the on-screen back and menu buttons only work
				// while powered on.
				if (isOpenPower) {
					finish();
				}
				break;
			case R.id.right_btn:// 菜单
				if (isOpenPower) {
					jumpMenuActivity();
				}
				break;
			}
		}
	};

	/**
	 * 当结果反馈信息
	 */
	@Override
	public void onResult(byte resultType, String value, int socket_state) {
		Log.e(TAG, "onResult接收到数据==>" + value);
		// resultType 0 carries a data frame. Only an 'A' frame with command 101 whose serial
		// equals this machine's getMachineID16() updates the screen. Any exception is logged and
		// the frame is dropped, but fields that setViewContent applied before the failure keep
		// their new values.
		if (resultType == 0) {
			try {
				BaseSocketData baseSocketData = new BaseSocketData(value, map);
				if (baseSocketData.getControlCMDType() == 'A' && "101".equals(baseSocketData.getControlCMD())) {
					if (baseSocketData.getApparatusSerial().equals(machine.getMachineID16())) {// 当前机器码
						commandData = new CommandData();
						commandData.parase(value);
						setViewContent(commandData);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "ParseException");
				e.printStackTrace();
			}
		}

		// 定义机器上线下线操作
		try {
			// This pass runs on every value, whatever the result type. Each entry is parsed with
			// a fresh map, unlike the shared map used above.
			String[] onlineAndOnoffleList = Tools.getOnlineAndOnoffleList(value);
			// 'S' entries report machine presence: 000, 222 and 333 all go to machineOffLine, 111
			// is only logged, and other codes are skipped.
			if (onlineAndOnoffleList != null) {
				for (int i = 0; i < onlineAndOnoffleList.length; i++) {
					BaseSocketData baseSocketData = new BaseSocketData(onlineAndOnoffleList[i], DataTools.newMap());
					if (baseSocketData.getControlCMDType() == 'S') {
						String machine_12;
						if ("000".equals(baseSocketData.getControlCMD())) {// 机器下线
							LKLog.e("main 仪器下线 ####> " + baseSocketData.getApparatusSerial());
							machine_12 = baseSocketData.getApparatusSerial();
						} else if ("111".equals(baseSocketData.getControlCMD())) {// 机器上线
							LKLog.e("main 仪器上线 ===> " + baseSocketData.getApparatusSerial());
							continue;
						} else if ("222".equals(baseSocketData.getControlCMD())) {
							machine_12 = baseSocketData.getApparatusSerial();
						} else if ("333".equals(baseSocketData.getControlCMD())) {
							machine_12 = baseSocketData.getApparatusSerial();
						} else {
							continue;
						}
						machineOffLine(machine_12);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// socket状态改变
		if ("CONNECT_ACTION".equals(value)) {
			LKLog.e("main 接收数据 ==> CONNECT_ACTION");
		} else if ("CLOSE_ACTION".equals(value)) {// 关闭socket
			if (!application.isLockScreen()) {
				restrySocketAction();
			} else {
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
		} else if ("ERROR_ACTION".equals(value) && !SocketManager.getInstance().isConnected()) {// 连接出错
			if (!application.isLockScreen()) {
				restrySocketAction();
			} else {
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
		}
	}

	/**
	 * 重新连接server socket
	 */
	private void restrySocketAction() {
		// Removing any pending retry first collapses a burst of close or error events into one
		// reconnect, one second after the last event.
		handler.removeMessages(RESTRY_SOCKET_ACTION);
		handler.sendEmptyMessageDelayed(RESTRY_SOCKET_ACTION, 1000);
	}

	/**
	 * Machine-result callbacks are ignored on this screen.
	 */
	@Override
	public void onMachineResult(byte resultType, String value) {
	}

	/**
	 * Map passed to BaseSocketData for every data frame in onResult.
	 */
	Map<Object, Object> map = DataTools.newMap();

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity.
	 * REFRESH_ACTION builds command code 001 for this machine and logs whether the send succeeded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			switch (action) {
			case REFRESH_ACTION:
				byte[] queryCmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "001");
				boolean sendMessage = SocketManager.getInstance().sendMessage(queryCmdData);
				Log.i(TAG, "CMD_SEND_QUERY_MACHINE_STATUS=" + sendMessage);
				break;
			case RESTRY_SOCKET_ACTION:
				LKLog.e("main ERROR_ACTION 重新连接server socket..");
				SocketManager.getInstance().connectSocket();
				break;
			}
		}
	};

	/**
	 * 发送查询设备状态命令并获取室外空气质量
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Posting with zero delay runs the status query after onResume returns, so each resume
		// refreshes both the machine status and the outdoor AQI.
		handler.sendEmptyMessageDelayed(REFRESH_ACTION, 0);
		startWeatherService();
	}

	/**
	 * 发送命令
	 * 
	 * @param command
	 */
	private void sendCommand(int command) {
		// While the socket is down the command is dropped, not queued, and only a reconnect is
		// scheduled; the icon the click handler already flipped stays until the next status frame.
		if (!SocketManager.getInstance().isConnected()) {// 断开
			restrySocketAction();
			return;
		}

		byte[] cmdData = null;
		// Each TYPE_CONTROL_* value maps to one command code for this machine, and an unknown type
		// returns without sending anything.
		switch (command) {
		case TYPE_CONTROL_POWER:// 电源（总开关）控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "011");
			break;
		case TYPE_CONTROL_SMART:// 智能控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "013");
			break;
		case TYPE_CONTROL_SLEEP:// 睡眠控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "014");
			break;
		case TYPE_CONTROL_WIND:// 风速
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "012");
			break;
		case TYPE_CONTROL_LOCK:// 锁定控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "018");
			break;
		case TYPE_CONTROL_CLOSE_SCREEN:// 熄屏控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "017");
			break;
		case TYPE_CONTROL_TIMER:// 定时控制
			cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "019");
			break;
		default:
			return;
		}
		SocketManager.getInstance().sendMessage(cmdData);
	}

	/**
	 * 开始获取当前环境空气质量
	 */
	private void startWeatherService() {
		// Skipped when the city is empty or 未知, so the outdoor block stays as updateOutdoorCity
		// left it.
		if (!TextUtils.isEmpty(machineCity) && !machineCity.equals("未知")) {
			Thread baiduAQIService = new Thread(new AQIairQualityService(context, "http://203.0.113.10:8080", machineCity, weatherServiceOnServiceListener));
			baiduAQIService.start();
		}
	}

	/**
	 * Stores the version record on the application and reveals the update badge when upType is
	 * non-zero. It then takes the record's location as machineCity, restarting the AQI lookup
	 * first when the previous city was non-empty and differs; that lookup uses the name before
	 * stripCitySuffix runs. Exceptions are swallowed.
	 */
	class MachineVersionServiceListener implements InterfaceBase.OnServiceListener {

		@Override
		public void onSuccess(InterfaceBase service, String response) {
			try {
				MachineVersionBean machineVersion = MachineVersionBean.getMachineVersion();
				application.setMachineVersion(machineVersion);
				if (machineVersion != null) {
					if (machineVersion.getUpType() != 0) {
						version_up_view.setVisibility(View.VISIBLE);
					}
				}
				String newCity = machineVersion.getLoca();
				if (!TextUtils.isEmpty(machineCity) && !machineCity.equals(newCity)) {
					machineCity = newCity;
					startWeatherService();
				}
				machineCity = newCity;
				updateOutdoorCity();
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			try {
				MachineVersionBean machineVersion = MachineVersionBean.getMachineVersion();
				application.setMachineVersion(machineVersion);
				if (machineVersion != null) {
					if (machineVersion.getUpType() != 0) {
						version_up_view.setVisibility(View.VISIBLE);
					}
				}
				String loca = machineVersion.getLoca();
				if (!TextUtils.isEmpty(machineCity) && !machineCity.equals(loca)) {
					machineCity = loca;
					startWeatherService();
				}
				machineCity = loca;
				updateOutdoorCity();
			} catch (Exception e) {
			}
		}
	}
}
