/*
 * Menu screen for the currently selected machine. It reads a menu status and a timer flag from the
 * launching intent, hides entries to match, and sends every click through one shared listener to a
 * handler. Most handlers go through jumpActivity, which starts the next screen and finishes this
 * one, so the menu never stays behind on the back stack. Rename and delete change the shared
 * machine list held by MainApplication, save the change through AppTools, and then return to the
 * machine list. Socket results arriving in onResult are checked for an offline notice about the
 * current machine, which also sends the user back to the list.
 */
package com.galneto.benelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.connect.SRadarActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.activities.FilterActivity;
import com.galneto.newbenelife.activities.TimerActivity;
import com.galneto.newbenelife.activities.VersionRemindActivity;
import com.galneto.benelife.dialog.AppDialog;
import com.galneto.benelife.dialog.DialogUtils;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.galneto.newbenelife.webInterface.DeleteMachineService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.List;

public class MenuActivity extends BaseActivity {
	protected static final String TAG = "MenuActivity";
	/**
	 * initView uses these values to choose which entries to hide. Status 4 hides nothing and is
	 * also the value used when the intent carries no "MENU_STATUS" extra.
	 */
	public static final int MENU_STATUS_1 = 1;
	public static final int MENU_STATUS_2 = 2;
	public static final int MENU_STATUS_3 = 3;
	public static final int MENU_STATUS_4 = 4;
	private Context context;
	private TextView mResumeTextView;
	private TextView mDeleteTextView;
	private TextView mLookTextView;
	private TextView mTimerTextView;
	private TextView mControlTextView;
	private TextView mAddTextView;
	private TextView mCancelTextView;
	private RelativeLayout mVersionTextView;
	private RelativeLayout machine_version_layout;
	public ImageView machine_version_up_view;

	private int mStatus;
	/**
	 * Read from the intent and passed on unchanged to the filter and timer screens; this screen
	 * does not act on it.
	 */
	private boolean isOpenTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_menu);

		getExtraData();
		initView();
	}

	private void getExtraData() {
		// A launcher that omits the extra gets the full menu, because the default is
		// MENU_STATUS_4.
		mStatus = getIntent().getIntExtra("MENU_STATUS", MENU_STATUS_4);
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
	}

	private void initView() {
		// The application field is set here, so showMachineVersion and the other handlers depend
		// on initView having run in onCreate.
		application = (MainApplication) getApplication();
		machine_version_layout = (RelativeLayout) findViewById(R.id.machine_version_layout);
		mResumeTextView = (TextView) findViewById(R.id.menu_rename);
		mDeleteTextView = (TextView) findViewById(R.id.menu_delete_machine);
		mLookTextView = (TextView) findViewById(R.id.menu_jump_filter);
		mTimerTextView = (TextView) findViewById(R.id.menu_jump_timer);
		mControlTextView = (TextView) findViewById(R.id.menu_control_machine);
		mAddTextView = (TextView) findViewById(R.id.menu_add_machine);
		mVersionTextView = (RelativeLayout) findViewById(R.id.menu_version_layout);
		mCancelTextView = (TextView) findViewById(R.id.menu_cancel);
		TextView machine_version = (TextView) findViewById(R.id.menu_machine_version);
		machine_version.setOnClickListener(mButtonClickListener);

		TextView menu_version = (TextView) findViewById(R.id.menu_version);// 默认更新按钮
		ImageView menu_version_up_view = (ImageView) findViewById(R.id.menu_version_up_view);// 提示更新的view
		machine_version_up_view = (ImageView) findViewById(R.id.machine_version_up_view);// 板子提示更新的view

		menu_version.setOnClickListener(mButtonClickListener);
		machine_version_layout.setOnClickListener(mButtonClickListener);

		mResumeTextView.setOnClickListener(mButtonClickListener);
		mDeleteTextView.setOnClickListener(mButtonClickListener);
		mLookTextView.setOnClickListener(mButtonClickListener);
		mTimerTextView.setOnClickListener(mButtonClickListener);
		mControlTextView.setOnClickListener(mButtonClickListener);
		mAddTextView.setOnClickListener(mButtonClickListener);
		mVersionTextView.setOnClickListener(mButtonClickListener);
		mCancelTextView.setOnClickListener(mButtonClickListener);

		// The app-update marker is shown or hidden only from checkVersion's answer at the moment
		// the menu is created; it is not refreshed afterwards.
		boolean flag = application.checkVersion();
		if (flag) {
			menu_version_up_view.setVisibility(View.VISIBLE);
		} else {
			menu_version_up_view.setVisibility(View.GONE);
		}

		// The board-update marker is made visible only when a version bean exists and its upType
		// is nonzero. Otherwise the marker keeps the visibility set in the layout.
		MachineVersionBean bean = application.getMachineVersion();
		if (null != bean) {
			if (bean.getUpType() != 0) {
				machine_version_up_view.setVisibility(View.VISIBLE);
			}

		}

		// Status 1 hides every machine-specific entry, 2 hides the timer, and 3 hides the filter.
		switch (mStatus) {
		case MENU_STATUS_1:
			machine_version_layout.setVisibility(View.GONE);
			findViewById(R.id.menu_rename_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_delete_machine_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_control_machine_layout).setVisibility(View.GONE);

			break;
		case MENU_STATUS_2:
			findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);

			break;
		case MENU_STATUS_3:
			findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);

			break;
		case MENU_STATUS_4:

			break;

		default:
			break;
		}

	}

	private MainApplication application;

	/**
	 * Builds two label lines from the stored MachineVersionBean and shows them in a version
	 * dialog. A null bean produces only a toast.
	 */
	private void showMachineVersion() {

		MachineVersionBean bean = application.getMachineVersion();
		if (null == bean) {
			Toast.makeText(context, "请退出程序程序试一次，抱歉！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Each version part that is null or empty becomes "" so the concatenation below never
		// prints "null". For example, icVer "12" with an empty wifiVer gives "当前版本:12.".
		String icVer = bean.getIcVer();

		if (icVer == null || icVer.length() <= 0) {
			icVer = "";
		}
		String wifiVer = bean.getWifiVer();

		if (wifiVer == null || wifiVer.length() <= 0) {
			wifiVer = "";
		}
		String lastIcVer = bean.getLastIcVer();

		if (lastIcVer == null || lastIcVer.length() <= 0) {
			lastIcVer = "";
		}
		String lastWifiVer = bean.getLastWifiVer();

		if (lastWifiVer == null || lastWifiVer.length() <= 0) {
			lastWifiVer = "";
		}

		// flag is passed to the AppDialog constructor. It is 1 when upType is 0 or the board
		// version reads "0000", and 0 otherwise.
		int flag = 0;
		if (bean.getUpType() == 0) {
			flag = 1;
		}

		if (icVer == null || "0000".equals(icVer)) {
			flag = 1;
		}

		String curVer = "固件程序当前版本:" + icVer + "." + wifiVer;

		String newVer = "固件程序最新版本:" + lastIcVer + "." + lastWifiVer;

		AppDialog dialog = new AppDialog(context, flag);
		dialog.createVersionDialog(context, curVer, newVer, new AppDialog.OnConfirmDialogListener() {
			@Override
			public void onLeftButtonClick() {

			}

			@Override
			public void onRightButtonClick() {
				// The right button leaves the menu for VersionRemindActivity, which gets the same
				// clear-top flag and NETWORK_FLAG extra as the machine list.
				clickVersionRemind();

			}
		});
		dialog.show();
	}

	/**
	 * One listener serves every entry. The app-version text and its layout lead to the same
	 * handler, as do the machine-version text and its layout. Ids not listed fall through and do
	 * nothing.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_rename:
				clickResume();
				break;
			case R.id.menu_delete_machine:
				clickDelete2();// 删除机器
				break;
			case R.id.menu_jump_filter:
				clickJumpFilter();
				break;
			case R.id.menu_jump_timer:
				clickJumpTimer();
				break;
			case R.id.menu_control_machine:
				clickControl();
				break;
			case R.id.menu_add_machine:
				clickAdd();
				break;
			case R.id.menu_version_layout:
				clickCheckVersion2();
				break;
			case R.id.menu_version:
				clickCheckVersion2();
				break;
			case R.id.machine_version_layout:
				showMachineVersion();
				break;
			case R.id.menu_machine_version:
				showMachineVersion();
				break;
			case R.id.menu_cancel:
				finish();
				break;
			}
		}
	};

	private void clickJumpFilter() {
		Machine machine = MainApplication.getApplication().getMachine();
		// Nothing happens unless a current machine with a MachineID16 exists. The filter screen
		// receives the three filter strings, the id, the machine and the timer flag, all read from
		// MainApplication.
		if (machine != null && machine.getMachineID16() != null) {
			Intent intent = new Intent(this, FilterActivity.class);
			intent.putExtra("PRE_KEY", MainApplication.getApplication().getPreString());
			intent.putExtra("CTO_KEY", MainApplication.getApplication().getCtoString());
			intent.putExtra("HEPA_KEY", MainApplication.getApplication().getHepaString());
			intent.putExtra("MACHINE_ID_16", MainApplication.getApplication().getMid());
			intent.putExtra("machine", MainApplication.getApplication().getMachine());
			intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
			jumpActivity(intent);
		}
	}

	private void clickJumpTimer() {
		Machine machine = MainApplication.getApplication().getMachine();
		// Has the same guard as the filter entry: without a current machine and its MachineID16,
		// the click is ignored.
		if (machine != null && machine.getMachineID16() != null) {
			Intent intent = new Intent(this, TimerActivity.class);
			intent.putExtra("machine", MainApplication.getApplication().getMachine());
			intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
			jumpActivity(intent);
		}
	}

	private void clickResume() {
		final Machine m = MainApplication.getApplication().getMachine();
		// Rename requires a MachineID12, because that id is used below to find the machine in the
		// shared list.
		if (m != null && m.getMachineID12() != null) {
			final EditText nameEdit = new EditText(this);
			nameEdit.setText(m.getName());
			CharSequence text = nameEdit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			AppDialog dialog = new AppDialog(context);
			// The dialog receives only the name string, prefilled with the machine's current name.
			dialog.createInputDialog(context, getResources().getString(R.string.rename), nameEdit.getText().toString(),
					new AppDialog.OnInputDialogListener() {

						@Override
						public void onLeftButtonClick() {
						}

						@Override
						public void onRightButtonClick(String name) {
							// The rename is applied to the matching Machine in the shared
							// application list, looked up by MachineID12. That changed object, if
							// any, is what gets persisted before returning to the machine list.
							List<Machine> list = MainApplication.getApplication().getMachines();
							// If no machine matches, i ends equal to list.size(), so the check
							// below skips saving.
							int i = 0;
							for (; i < list.size(); i++) {
								Machine machine = list.get(i);
								if (m.getMachineID12().equals(machine.getMachineID12())) {
									machine.setName(name);
									break;
								}
							}
							if (i < list.size()) {
								Machine machine = list.get(i);
								AppTools.updateMachine(MenuActivity.this, machine);
							}
							// The app returns to the machine list whether or not a matching entry
							// was found and saved.
							clickControl();
						}
					});
			dialog.show();
		}
	}

	private void clickDelete2() {
		final Machine m = MainApplication.getApplication().getMachine();
		// Deletion is keyed on MachineID12. Without it the click is ignored and no dialog appears.
		if (m != null && m.getMachineID12() != null) {
			AppDialog dialog = new AppDialog(context);
			dialog.createDeleteConfirmDialog(context, new AppDialog.OnConfirmDialogListener() {
				@Override
				public void onLeftButtonClick() {
				}

				@Override
				public void onRightButtonClick() {
					// This progress dialog is a separate object from the confirm dialog. Both
					// callbacks below close it.
					final DialogUtils dialog = new DialogUtils(context);
					dialog.showCustomProgressDialog("正在删除...");
					// The server request runs on a new thread. The local list and storage are
					// changed only in onSuccess, so a failed request leaves the machine in place
					// and shows a toast.
					DeleteMachineService run = new DeleteMachineService(context, MainApplication.getApplication().getAppId(),
							m.getMachineID12(), new InterfaceBase.OnServiceListener() {
								@Override
								public void onError(int errorCode, String errorMsg) {
									dialog.dismissCustomProgressDialog();
									ViewUtil.toast(context, "删除失败");
								}

								@Override
								public void onSuccess(InterfaceBase service, String result) {
									dialog.dismissCustomProgressDialog();
									deleteMachine(m);
								}
							});
					Thread t = new Thread(run);
					t.start();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The machine is removed from the in-memory list and from AppTools storage when the list holds
	 * it, then the list screen is shown again.
	 */
	private void deleteMachine(Machine machine) {
		// The entry is found by MachineID12 rather than by reference, so a Machine copy that is
		// equal by id still matches. With no match, i equals list.size() and nothing is removed.
		List<Machine> list = MainApplication.getApplication().getMachines();
		int i = 0;
		for (; i < list.size(); i++) {
			Machine m = list.get(i);
			if (machine.getMachineID12().equals(m.getMachineID12())) {
				break;
			}
		}
		if (i < list.size()) {
			Machine m = list.get(i);
			list.remove(m);
			AppTools.deleteMachine(this, m);
		}
		clickControl();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing NewMachineListActivity in
	 * the task instead of stacking a new copy on top.
	 */
	private void clickControl() {
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.putExtra("version", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		jumpActivity(intent);
	}

	private void clickAdd() {
		jumpActivity(new Intent(this, SRadarActivity.class));
	}

	private void clickCheckVersion2() {
		MainApplication application = (MainApplication) this.getApplication();
		application.updateVersion(this);
	}

	private void clickVersionRemind() {
		Intent intent = new Intent(this, VersionRemindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		jumpActivity(intent);
	}

	/**
	 * The next screen is started before this one finishes, so the menu is closed after every
	 * navigation it triggers.
	 */
	private void jumpActivity(Intent intent) {
		startActivity(intent);
		finish();
	}

	@Override
	public void onMachineResult(byte code, String data) {
	}

	@Override
	public void onResult(byte resultType, String data, int socket_state) {
		try {
			// The raw socket text is split into separate messages, and each one is parsed with a
			// fresh BaseSocketData. Only messages of type 'S' are examined: command "000" is
			// handled as the machine going offline, and "111" is only logged.
			String[] list = Tools.getOnlineAndOnoffleList(data);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					BaseSocketData baseSocketData = new BaseSocketData(list[i], DataTools.newMap());
					if (baseSocketData.getControlCMDType() == 'S') {
						if ("000".equals(baseSocketData.getControlCMD())) {
							LKLog.e("MenuActivity 仪器下线 ####> " + baseSocketData.getApparatusSerial());
							machineOffLine(baseSocketData.getApparatusSerial());
						} else if ("111".equals(baseSocketData.getControlCMD())) {
							LKLog.e("MenuActivity 仪器上线 ===> " + baseSocketData.getApparatusSerial());
						}
					}
				}
			}
		} catch (ParseException e) {
			// A ParseException on any message ends the loop, so any messages after it in the same
			// batch are not examined.
			e.printStackTrace();
		}
	}

	private void machineOffLine(String apparatusSerial) {
		Machine machine = MainApplication.getApplication().getMachine();
		// The offline serial is compared with the current machine's MachineID16. Only a match
		// shows the disconnect toast and returns to the machine list.
		if (machine != null && machine.getMachineID16() != null) {
			if (machine.getMachineID16().equals(apparatusSerial)) {
				ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
				clickControl();
			}
		}
	}
}
