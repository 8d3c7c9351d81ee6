/*
 * Lets the user set or cancel a whole-hour shutdown timer on the current machine, and shows the
 * timer the machine reports. onCreate picks a mode from the IS_OPEN_TIMER extra: entry mode has
 * one hour field and a Start button, and display mode has hour and minute fields and a Close
 * button. setTimer switches between them, and the flags isSetTimer, isSetPage and press hold the
 * mode. onResume sends a "001" query, and onResult reads the replies. Start and Close both go
 * through sendPacket, which sends a four-digit HHMM string; a Handler shows and hides the soft
 * keyboard by message code.
 */
package com.galneto.benelife.activities;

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
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class TimerActivity extends BaseActivity {
	private static final String TAG = "TimerActivity";
	/**
	 * isSetTimer picks the mode for buttons and input; isSetPage records the mode last passed to
	 * setTimer and is what onResult tests.
	 */
	private boolean isSetTimer,isSetPage ;
	private Context context;
	private Button mBackBtn, mMenuBtn;
	private MainApplication application;
	private EditText mHourSetEditView,mHourEditView, mMinEditView;
	private Button mCloseBtn, mStartBtn;
	private Machine machine;
	private ViewGroup mViewGroup;
	/**
	 * Highest hour the entry field accepts; afterTextChanged skips validation only when this is
	 * -1.
	 */
	private int MAX_MARK = 12;
	private boolean isOpenTimer;
	/**
	 * True after a tap on the display hour field switches to entry mode, until Start is pressed;
	 * it stops a nonzero reply from forcing the screen back to display mode.
	 */
	private boolean press;
	/**
	 * Assigned only in setTimer(true); handler messages 1 and 2 read it, so they need entry mode
	 * to have been shown first.
	 */
	InputMethodManager imm ;
	
	private void findById() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_timer);
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mMenuBtn = (Button) findViewById(R.id.right_btn);
		mCloseBtn = (Button) findViewById(R.id.timer_close_btn);		
		mStartBtn = (Button) findViewById(R.id.timer_start_btn);
		mHourSetEditView = (EditText) findViewById(R.id.timer_set_hour_edittext);
		mHourEditView = (EditText) findViewById(R.id.timer_hour_edittext);
		mMinEditView = (EditText) findViewById(R.id.timer_min_edittext);
		mViewGroup = (ViewGroup) findViewById(R.id.timer_editview_layout);
		
		/**
		 * 设置gravity
		 */
		mHourSetEditView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
		mHourEditView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
		
		// The upgrade indicator shows when checkVersion returns true or the stored version bean
		// has a nonzero upgrade type.
		boolean isOkVersion = application.checkVersion();
		MachineVersionBean machineVersionBean = application.getMachineVersion();
		if (isOkVersion || (machineVersionBean != null && machineVersionBean.getUpType() != 0)) {
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);	
		}
	}
	
	private void machineOffLine(String deviceId) {
		Machine machine = MainApplication.getApplication().getMachine();
		if (machine != null) {
			String machineID12 = machine.getMachineID12();
			// deviceId needs at least 12 characters for substring(0, 12); its first 12 are matched
			// against the current machine's 12-character ID.
			if (machineID12 != null && machineID12.equals(deviceId.substring(0, 12))) {
				ViewUtil.toast(this,
						this.getResources().getString(
								R.string.current_device_is_disconnected));
				Intent intent = new Intent(this, NewMachineListActivity.class);
				intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
				// SINGLE_TOP with CLEAR_TOP brings an existing list screen forward and closes
				// everything above it, this screen included.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} 
	}
	
	/**
	 * 在界面最顯示的时候，发送查询指令
	 */
	private void requestMachineInfo() {
		// "001" is the query whose reply onResult reads.
		byte[] data = CommandService.getInstance().buildCmdData(
				application.getAppId(), machine, "001");
		SocketManager.getInstance().sendMessage(data);
	}
	/**
	 * 发送定时指令
	 * @param hour
	 * @param min
	 */
	private void sendPacket(int hour, int min) {
		// The fields are updated locally before sending, so the screen shows the requested time
		// without waiting for a reply.
		updateTime(hour, min);
		// Each part is zero-padded to two digits: hour 5, min 0 gives "0500"; hour 12 gives
		// "1200".
		StringBuilder builder = new StringBuilder();
		if (hour >= 0 && hour < 10) {
			builder.append("0");
		}
		builder.append(hour);
		if (min >= 0 && min < 10) {
			builder.append("0");
		}
		builder.append(min);
		String time = builder.toString();
		byte[] data = CommandService.getInstance().buildTimerData(
				application.getAppId(), machine, time);
		SocketManager.getInstance().sendMessage(data);
	}
	
	
	private void setContent() {
		setTimer(isSetTimer);
	}

	private void setEvent() {
		mBackBtn.setOnClickListener(backOnClickListener);
		mMenuBtn.setOnClickListener(menuOnClickListener);
		mCloseBtn.setOnClickListener(controlOnClickListener);
		mStartBtn.setOnClickListener(controlOnClickListener);
		// Only the entry field is validated; the display fields have no watcher.
		mHourSetEditView.addTextChangedListener(mTextWatcher);
		//根据是否有定时操作状态的改变设置页面显示
		mHourEditView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes every touch, so the display field never takes focus
				// itself; on release the screen switches to entry mode and the keyboard opens on
				// the entry field.
				if(event.getAction() == MotionEvent.ACTION_UP){
					isSetTimer = true;
					press = true;
					setTimer(isSetTimer);
					showSoftInput(mHourSetEditView);	
				}
				return true;
			}
		});
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			if (editable != null && MAX_MARK != -1) {
				if (isSetTimer) {
					// In entry mode a non-empty field offers Start and an empty one offers Close,
					// so clearing the field turns the action into cancel.
					if (editable.length() > 0) {
						mCloseBtn.setVisibility(View.GONE);
						mStartBtn.setVisibility(View.VISIBLE);
					} else {
						mCloseBtn.setVisibility(View.VISIBLE);
						mStartBtn.setVisibility(View.GONE);
					}
				}
				// num stays -1 for empty or non-numeric text, which passes the range check. "13"
				// or "0" is cleared with a toast, while "12" stays. clear() fires this watcher
				// again with empty text, which then shows Close.
				int num = -1;

				try {
					num = Integer.parseInt(editable.toString());

				} catch (NumberFormatException e) {

				}

				if (num > MAX_MARK || num == 0) {
					editable.clear();
					ViewUtil.toast(context,
							getResources().getString(R.string.timer_input_fail));
				}
				
			}
		}
	};
	
	/**
	 * 按钮点击事件
	 */
	View.OnClickListener controlOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 开始
			if (v.getId() == R.id.timer_start_btn) {
				// Start reads whichever hour field is showing; empty or unparsable text sends
				// nothing, and minutes are always sent as 0.
				int hour = 0;
				String editStr = "";
				boolean isNumber = false;
				if (isSetTimer) {
					editStr = mHourSetEditView.getText().toString();
				} else {
					editStr = mHourEditView.getText().toString();
				}
				try {
					if (!editStr.equals("")) {
						hour = Integer.parseInt(editStr);
						isNumber = true;
					}
				} catch (Exception e) {
					isNumber = false;
				}
				if (isNumber) {
					// Clearing press lets the next nonzero reply switch to display mode; message 3
					// hides the keyboard.
					press = false;
					handle.sendEmptyMessage(3);
					sendPacket(hour, 0);
				}
			}
			// 关闭
			if (v.getId() == R.id.timer_close_btn) {
				// Close sends "0000", which onResult treats as no timer; updateTime then writes
				// "0" back into the display hour field.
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
	/**
	 * 返回按钮
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			handle.sendEmptyMessage(3);
			TimerActivity.this.finish();
		}
	};
	/**
	 * 菜单按钮
	 */
	View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};
	/**
	 * Message 1 toggles the keyboard for the entry field, 2 for the display hour field, and 3
	 * hides it from both; message 3 fetches its own manager, so it works even when imm is unset.
	 */
	Handler handle = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			 if (msg.what == 1) {
				 // toggleSoftInputFromWindow flips the current keyboard state rather than forcing
				 // it shown.
				 imm.toggleSoftInputFromWindow(mHourSetEditView.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);   
				}
				//点击定时时间框
			 else if(msg.what == 2){
					imm.toggleSoftInputFromWindow(mHourEditView.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);   
					return false;
				}
			 else if(msg.what == 3){
				 InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));  
	                imm.hideSoftInputFromWindow(mHourEditView.getWindowToken(), 0); //强制隐藏键盘  
	                imm.hideSoftInputFromWindow(mHourSetEditView.getWindowToken(), 0);
					return false;
				}
			return false;
		}
	});
	
	/**
	 * 设置定时器界面显示
	 * 
	 * @param mark
	 *            true:定时关机模式建立时，false:定时关机模式显示
	 */
	private void setTimer(boolean mark) {
		Log.e(TAG,"isTimer="+isSetTimer);
		// Only switching to display mode resets press; entering entry mode keeps whatever the
		// caller set.
		if(!mark)this.press = mark;
		isSetPage = mark;
		if (mark) {
			mHourSetEditView.setVisibility(View.VISIBLE);
			mViewGroup.setVisibility(View.GONE);
			mHourSetEditView.setFocusable(true);
			mHourSetEditView.setFocusableInTouchMode(true);
			mHourSetEditView.requestFocus();
			mStartBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.GONE);
			
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			

			// The keyboard message goes out 500 ms after the entry field requests focus, not at
			// once.
			handle.postDelayed(new Runnable() {
				
				@Override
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
	private void showSoftInput(final EditText editText)
	{
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as message 3 does.
	    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * 更新定时器工作时间
	 * 
	 * @param hour
	 *            时
	 * @param min
	 *            分
	 */
	private void updateTime(int hour, int min) {
		// A zero hour shows "0" but zero minutes show empty: (3, 0) shows "3" and "", and (0, 30)
		// shows "0" and "30".
		if (hour > 0)
			mHourEditView.setText(hour + "");
		else 
			mHourEditView.setText("0");
		if (min > 0)
			mMinEditView.setText(min + "");
		else
			mMinEditView.setText("");

		// The buttons follow isSetTimer, not isSetPage.
		if (isSetTimer) {
			mStartBtn.setVisibility(View.VISIBLE);
			mCloseBtn.setVisibility(View.GONE);
		} else {
			mStartBtn.setVisibility(View.GONE);
			mCloseBtn.setVisibility(View.VISIBLE);
		}
	}

	protected void jumpMenuActivity() {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_2);
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		this.startActivityForResult(intent, 01);
	}

	/**
	 * The same map instance is passed to every BaseSocketData built in onResult.
	 */
	Map<Object, Object> map = DataTools.newMap();
	@Override
	public void onResult(byte resultType, String str, int socket_state) {
		// Only resultType 0 is parsed; anything else is ignored.
		if (resultType == 0) {
			try {
				BaseSocketData baseSocketData = new BaseSocketData(str, map);
				// Only an 'A' "101" reply whose serial matches this machine's 16-character ID
				// updates the timer; getTimerClose must give at least four characters, read as
				// HHMM.
				if (baseSocketData.getControlCMDType () == 'A'
						&& "101".equals(baseSocketData.getControlCMD()) 
						&& baseSocketData.getApparatusSerial().equals(machine.getMachineID16())) {
					CommandData cmdData = new CommandData();
					cmdData.parase(str);
					String time = cmdData.getTimerClose();
					String hourStr = time.substring(0, 2);
					String minStr = time.substring(2, 4);
					
					boolean isZero = false;
					//判断是否为定时关机模式
					if("00".equals(hourStr) && "00".equals(minStr)) {
						isZero = true;
					}
					// In entry mode, a nonzero reply while the user is not editing clears the
					// field and switches to display mode. Otherwise, entry mode or a nonzero time
					// updates the fields ("0230" shows 2 and 30). Display mode with "0000"
					// switches to entry mode.
					if(isSetPage && !isZero && !press) {
						mHourSetEditView.setText("");
						isSetTimer = false;
						setTimer(isSetTimer);
					} else if(isSetPage || !isZero) {
						int hour = Integer.parseInt(hourStr);
						int min = Integer.parseInt(minStr);
						updateTime(hour, min);
					} else {
						isSetTimer = true;
						setTimer(isSetTimer);
					}
				}
				// One message can carry several status entries, each parsed on its own.
				String[] onlineAndOnoffleList = Tools.getOnlineAndOnoffleList(str);
				if (onlineAndOnoffleList != null) {
					for (int i = 0; i < onlineAndOnoffleList.length; i++) {
						// 'S' commands "000", "222" and "333" are treated as the device going
						// offline; each entry is read on its own.
						baseSocketData = new BaseSocketData(onlineAndOnoffleList[i], map);
						if (baseSocketData.getControlCMDType() == 'S' 
								&& !"111".equals(baseSocketData.getControlCMD())) {
							if ("000".equals(baseSocketData.getControlCMD()) 
									|| "222".equals(baseSocketData.getControlCMD())
									|| "333".equals(baseSocketData.getControlCMD())) {
								machineOffLine(baseSocketData.getApparatusSerial());
							}
						}
					}
				}
			} catch (ParseException e) {
			}
		}
	}

	@Override
	public void onMachineResult(byte resultType, String str) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_layout);
		context = this;
		application = (MainApplication) getApplication();
		// When no timer was open on entry, the screen starts in entry mode; the same flag is
		// passed on to the menu in jumpMenuActivity.
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		isSetTimer = !isOpenTimer;
		isSetPage = isSetTimer;
		Intent intent = getIntent();
		machine = (Machine) intent
				.getSerializableExtra("machine");
		// findById must run before setEvent and setContent, which use its views; updateTime(0, 0)
		// then shows "0" and empty minutes until a reply arrives.
		findById();
		setEvent();
		setContent();
		updateTime(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query is resent on every resume, so the display refreshes from the machine's reply.
		requestMachineInfo();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Message 3 hides the keyboard from both fields as the screen closes.
		handle.sendEmptyMessage(3);
		TimerActivity.this.finish();
	}

}
