/*
 * Builds an options menu whose visible rows depend on the MENU_STATUS extra and on version data
 * held by MainApplication, and routes every tap through one shared click listener. Most actions
 * open another screen through jumpActivity, which also finishes this menu. Rename and delete act
 * on the machine returned by MainApplication.getMachine(). They find it in the shared machine list
 * by getMachineID12 and then return to the machine list. Firmware version data from
 * MainApplication is shown in a dialog, and socket results are parsed only to log online and
 * offline events.
 */
package com.galneto.newbenelife.activities;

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

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.connect.SRadarActivity;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.dialog.AppDialog;
import com.galneto.newbenelife.dialog.DialogUtils;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.DataTools;
import com.galneto.newbenelife.tools.Tools;
import com.galneto.newbenelife.webInterface.DeleteMachineService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.List;

/**
 * 菜单：返回、修改名称、删除移除机器、控制机器、添加机器、版本提醒、退出菜单
 */
public class MenuActivity extends BaseActivity {
    protected static final String TAG = "MenuActivity";
    /**
     * Menu modes read from the MENU_STATUS extra in onCreate: 1 hides every machine-specific row,
     * 2 hides the timer row, 3 hides the filter row, and 4, the default when no extra is passed,
     * hides none of them.
     */
    public static final int MENU_STATUS_1 = 1;
    public static final int MENU_STATUS_2 = 2;
    public static final int MENU_STATUS_3 = 3;
    public static final int MENU_STATUS_4 = 4;

    private TextView mResumeTextView;// 修改命名
    private TextView mDeleteTextView;// 删除机器
    private TextView mLookTextView;// 查看滤芯
    private TextView mTimerTextView;// 设置定时
    private TextView mControlTextView;// 控制机器
    private TextView mAddTextView;// 添加机器
    private RelativeLayout mVersionTextView;// 版本提醒
    private TextView mCancelTextView;// 退出菜单

    private RelativeLayout machine_version_layout;// 机器版本更新
    private RelativeLayout machine_status_layout;// 机器在离线状态提醒
    private TextView mProvacyView;// 隐私协议
    private TextView mProtocolView;//用户协议

    private Context context;
    private boolean isDomain = false; // 判断是否是远程登陆
    private boolean is_updateversion = false;// 软件更新

    private int mStatus;// 菜单状态
    /**
     * Taken from the "machine" intent extra and only forwarded as an extra to the timer, filter
     * and version-remind screens. Rename, delete and the ID checks use
     * MainApplication.getMachine() instead.
     */
    private Machine machine;// 当前选中的机器
    private boolean isOpenTimer;// 是否打开了定时
    private TextView menu_machine_status;//主板离线信息
    public ImageView machine_version_up_view;//主板升级信息
    private MainApplication application;

    /**
     * Firmware version data from MainApplication. showMachineVersion reloads it, so the dialog
     * uses the value current at tap time, and may change its fields before display.
     */
    private MachineVersionBean versionBean;
    /**
     * Reads the launch extras and binds every clickable row to mButtonClickListener. It then sets
     * visibility in two passes: the version badges first, and the status-based hiding last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_menu);
        application= (MainApplication) getApplication();
        // A missing extra falls back to MENU_STATUS_4, which leaves every row visible.
        mStatus = getIntent().getIntExtra("MENU_STATUS", MENU_STATUS_4);
        machine = (Machine) getIntent().getSerializableExtra("machine");
        isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER",
                false);// 判断是否是打开了定时
        isDomain = getIntent().getBooleanExtra("IS_DOMAIN", false);// 判断是否是远程登陆
        is_updateversion = getIntent().getBooleanExtra("IS_UPDATEVERSION",
                false);// 判断是否更新

        machine_version_layout = (RelativeLayout) findViewById(R.id.machine_version_layout);
        mResumeTextView = (TextView) findViewById(R.id.menu_rename);
        mDeleteTextView = (TextView) findViewById(R.id.menu_delete_machine);
        mLookTextView = (TextView) findViewById(R.id.menu_jump_filter);
        mTimerTextView = (TextView) findViewById(R.id.menu_jump_timer);
        mControlTextView = (TextView) findViewById(R.id.menu_control_machine);
        mAddTextView = (TextView) findViewById(R.id.menu_add_machine);
        mProvacyView = (TextView) findViewById(R.id.provacy);
        mProtocolView = (TextView) findViewById(R.id.protocol);
        mVersionTextView = (RelativeLayout) findViewById(R.id.menu_version_layout);
        mCancelTextView = (TextView) findViewById(R.id.menu_cancel);
        machine_status_layout = (RelativeLayout) findViewById(R.id.machine_status_layout);
        TextView mTextView = (TextView) findViewById(R.id.menu_machine_version);
        mTextView.setOnClickListener(mButtonClickListener);
        TextView menuVersion = (TextView) findViewById(R.id.menu_version);
        ImageView menu_version_up_view = (ImageView) findViewById(R.id.menu_version_up_view);
        machine_version_up_view = (ImageView) findViewById(R.id.machine_version_up_view);
        menu_machine_status = (TextView) findViewById(R.id.menu_machine_status);
        menuVersion.setOnClickListener(mButtonClickListener);
        machine_version_layout.setOnClickListener(mButtonClickListener);
        mResumeTextView.setOnClickListener(mButtonClickListener);
        mDeleteTextView.setOnClickListener(mButtonClickListener);
        mLookTextView.setOnClickListener(mButtonClickListener);
        mTimerTextView.setOnClickListener(mButtonClickListener);
        mControlTextView.setOnClickListener(mButtonClickListener);
        mAddTextView.setOnClickListener(mButtonClickListener);
        mVersionTextView.setOnClickListener(mButtonClickListener);
        mCancelTextView.setOnClickListener(mButtonClickListener);
        machine_status_layout.setOnClickListener(mButtonClickListener);
        menu_machine_status.setOnClickListener(mButtonClickListener);
        mProvacyView.setOnClickListener(mButtonClickListener);
        mProtocolView.setOnClickListener(mButtonClickListener);


        // The app-update badge reflects application.checkVersion() each time the menu is created.
        if(application.checkVersion()){
            menu_version_up_view.setVisibility(View.VISIBLE);
        }else{
            menu_version_up_view.setVisibility(View.GONE);
        }
        versionBean = application.getMachineVersion();
        // Outside old-version mode, known firmware data shows the upgrade badge if
        // checkMachineVersion reports an update. With no version data at all, the machine status
        // row is shown instead.
        if(!application.isOldVersion) {
            if (versionBean != null) {
                if (application.checkMachineVersion()) {
                    machine_version_up_view.setVisibility(View.VISIBLE);
                }
            } else {
                machine_status_layout.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the version block, so MENU_STATUS_1 can still hide the status and version
        // rows even if the block above just made them visible.
        if (mStatus == MENU_STATUS_1) {
            machine_version_layout.setVisibility(View.GONE);
            machine_status_layout.setVisibility(View.GONE);
            findViewById(R.id.menu_rename_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_delete_machine_layout).setVisibility(
                    View.GONE);
            findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
            findViewById(R.id.menu_control_machine_layout).setVisibility(
                    View.GONE);
        } else if (mStatus == MENU_STATUS_2) {
            findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
        } else if (mStatus == MENU_STATUS_3) {
            findViewById(R.id.menu_jump_filter_layout)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every clickable row. The view id picks the action, and an unknown id
     * does nothing.
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.menu_add_machine:// 添加机器
                    clickAdd();
                    break;
                case R.id.menu_rename:
                    clickResume();// 修改命名
                    break;

                case R.id.menu_version:
                case R.id.menu_version_layout:
                    clickCheckVersion2();// 检查更新
                    break;
                case R.id.menu_machine_version:// 检测更新
                case R.id.menu_machine_status:// 主板状态
                case R.id.machine_version_layout:
                    // In old-version mode the firmware and status rows ignore taps.
                    if (!application.isOldVersion) {
                        showMachineVersion();
                    }
                    break;
                case R.id.menu_jump_filter: // 查看滤芯状态
                    clickJumpFilter();
                    break;
                case R.id.menu_jump_timer://开关机定时
                    clickJumpTimer();
                    break;
                case R.id.menu_control_machine://控制机器，跳转机器列表
                    clickControl();
                    break;

                case R.id.menu_delete_machine:// 删除机器
                    clickDelete2();
                    break;

                case R.id.provacy:
                    checkJumpProvacy();
                    break;
                case R.id.protocol:
                    checkJumpProtocol();
                    break;
                case R.id.menu_cancel:// 退出菜单
                    finish();
                    break;

                default:
                    break;
            }

        }

    };


    /**
     * Does nothing unless MainApplication has a current machine with a non-null getMachineID12,
     * because the rename finds the list entry by that ID.
     */
    private void clickResume() {
        final Machine m = MainApplication.getApplication().getMachine();
        if (m != null && m.getMachineID12() != null) {
            // The EditText only supplies the initial text. The dialog receives the machine's
            // current name as a plain String.
            EditText mResume = new EditText(this);
            mResume.setText(m.getName());
            Spannable text = mResume.getText();
            if (text instanceof Spannable) {
                Selection.setSelection(text, text.length());
            }
            AppDialog dialog = new AppDialog(context);
            dialog.createInputDialog(context, getResources().getString(R.string.rename), mResume.getText().toString(), new AppDialog.OnInputDialogListener() {
                @Override
                public void onRightButtonClick(String name) {
                    // Matches on getMachineID12 and renames the entry in the shared machine list,
                    // then saves that entry, if any, and returns to the machine list.
                    List<Machine> machines = MainApplication.getApplication()
                            .getMachines();
                    // i is declared outside the loop so that the index of the match survives the
                    // break. It equals machines.size() when nothing matched.
                    int i = 0;
                    for (; i < machines.size(); i++) {
                        Machine machine = machines.get(i);
                        if (m.getMachineID12().equals(machine.getMachineID12()))
                        {
                            machine.setName(name);
                            break;
                        }
                    }
                    if (i < machines.size()) {
                        Machine machine = machines.get(i);
                        AppTools.updateMachine(MenuActivity.this, machine);
                    }
                    clickControl();
                }

                @Override
                public void onLeftButtonClick() {

                }
            });
            dialog.show();
        }

    }

    /**
     * Asks for confirmation, then calls the delete web service with the app id and the current
     * machine's getMachineID12. The machine is removed locally only after the service reports
     * success. On error, a toast is shown and the menu stays open.
     */
    private void clickDelete2() {
        final Machine m = MainApplication.getApplication().getMachine();
        if (m != null && m.getMachineID12() != null) {
            AppDialog dialog = new AppDialog(context);
            dialog.createDeleteConfirmDialog(context, new AppDialog.OnConfirmDialogListener() {
                @Override
                public void onRightButtonClick() {
                    final DialogUtils progressDialog = new DialogUtils(context);
                    progressDialog.showCustomProgressDialog("正在删除...");
                    DeleteMachineService service = new DeleteMachineService(context, MainApplication.getApplication().getAppId(), m.getMachineID12(), new InterfaceBase.OnServiceListener() {

                        @Override
                        public void onSuccess(InterfaceBase task, String message) {
                            progressDialog.dismissCustomProgressDialog();
                            deleteMachine(m);
                        }

                        @Override
                        public void onError(int error, String message) {
                            progressDialog.dismissCustomProgressDialog();
                            ViewUtil.toast(context, "删除失败");
                        }
                    });
                    // The service is run as a Runnable on its own thread, so the network call does
                    // not block the UI thread. Both callbacks dismiss the progress dialog before
                    // doing anything else.
                    new Thread(service).start();
                }

                @Override
                public void onLeftButtonClick() {}
            });
            dialog.show();
        }
    }

    /**
     * 移除机器
     *
     */
    private void deleteMachine(Machine machine) {
        // Finds the first entry whose getMachineID12 equals the given machine's, removes it from
        // the shared in-memory list, and passes it to AppTools.deleteMachine. If no entry matches,
        // both steps are skipped, but the machine list is still opened.
        List<Machine> machines = MainApplication.getApplication().getMachines();
        int i = 0;
        for (; i < machines.size(); i++) {
            Machine userMachine = machines.get(i);
            if (machine.getMachineID12().equals(userMachine.getMachineID12())) {
                break;
            }
        }
        if (i < machines.size()) {
            Machine machine2 = machines.get(i);// 被选中的此条数据
            // Removes by object, which is the same instance just found at index i.
            machines.remove(machine2);
            AppTools.deleteMachine(MenuActivity.this, machine2);
        }
        clickControl();
    }

    /**
     * Adding a machine starts at SRadarActivity and closes the menu.
     */
    private void clickAdd() {
        Intent intent = new Intent(this, SRadarActivity.class);
        jumpActivity(intent);
    }


    /**
     * Leaves the app update check and its flow to MainApplication.updateVersion, which gets this
     * activity as its context.
     */
    private void clickCheckVersion2() {
        application.updateVersion(MenuActivity.this);
    }
    /**
     * Opens the timer screen only when the current machine has a non-null getMachineID16. The
     * machine extra is the one this menu was launched with, and it is passed together with the
     * timer and remote-login flags.
     */
    private void clickJumpTimer(){
        Machine m = MainApplication.getApplication().getMachine();
        if (m != null && m.getMachineID16() != null) {
            Intent intent = new Intent(this, TimerActivity.class);
            intent.putExtra("machine", machine);
            intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
            intent.putExtra("IS_DOMAIN", isDomain);
            jumpActivity(intent);
        }
    }
    /**
     * The privacy and user agreement screens also finish the menu right after starting.
     */
    private void checkJumpProvacy(){
        Intent intent = new Intent(this, ProvacyActivity.class);
        startActivity(intent);
        finish();
    }
    private void checkJumpProtocol(){
        Intent intent = new Intent(this, ProtocolActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Uses the same getMachineID16 precondition as the timer. It forwards the three filter strings
     * and the machine id held by MainApplication, so FilterActivity receives them as extras.
     */
    private void clickJumpFilter() {
        Machine m = MainApplication.getApplication().getMachine();
        if (m != null && m.getMachineID16() != null) {
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtra("PRE_KEY", MainApplication.getApplication()
                    .getPreString());
            intent.putExtra("CTO_KEY", MainApplication.getApplication()
                    .getCtoString());
            intent.putExtra("HEPA_KEY", MainApplication.getApplication()
                    .getHepaString());
            intent.putExtra("MACHINE_ID_16", MainApplication.getApplication()
                    .getMid());
            intent.putExtra("IS_DOMAIN", isDomain);
            intent.putExtra("machine", machine);
            intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
            jumpActivity(intent);
        }
    }


    /**
     * Returns to the machine list. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
     * existing NewMachineListActivity in the task instead of stacking a new one. Rename, delete
     * and the offline check all end here.
     */
    private void clickControl() {
        Intent intent = new Intent(this, NewMachineListActivity.class);
        intent.putExtra("version", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NETWORK_FLAG", false);
        jumpActivity(intent);
    }

    /**
     * Reached only from the right button of the firmware version dialog. It passes along the
     * launch machine and the remote-login flag.
     */
    private void clickVersionRemind() {
        Intent intent = new Intent(this, VersionRemindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NETWORK_FLAG", false);
        intent.putExtra("IS_DOMAIN", isDomain);
        intent.putExtra("machine", machine);
        jumpActivity(intent);
    }

    /**
     * Finishing right after starting keeps the menu out of the back stack, so pressing Back on the
     * new screen does not return here.
     */
    private void jumpActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Shows the firmware dialog only when getIcVer is usable, meaning not null, not empty and not
     * the text "null". Otherwise it shows a dialog built with layout 2, whose right button just
     * dismisses it.
     */
    private void showMachineVersion(){
        versionBean = application.getMachineVersion();
        if (versionBean != null&&!"".equals(versionBean.getIcVer())&&
                versionBean.getIcVer()!=null&&!"null".equals(versionBean.getIcVer())) {
            // AppDialog gets layout 0 when checkMachineVersion reports an update and 1 otherwise,
            // so the dialog's look depends on whether an update exists.
            int versionLayout = 1;
            if (application.checkMachineVersion()) {
                versionLayout = 0;
            } else {
                versionLayout = 1;
            }
            // Rewrites some Wi-Fi version values on versionBean itself before display. "1206"
            // becomes "120A" for both the current and latest values. "1541" becomes "120A" only
            // when the latest value is already "120A".
            if(versionBean.getWifiVer().equals("1206")){
                versionBean.setWifiVer("120A");
                versionBean.setLastWifiVer("120A");
            }else if(versionBean.getWifiVer().equals("1541")&&versionBean.getLastWifiVer().equals("120A")){
                versionBean.setWifiVer("120A");
            }
            // A current IC version of "0000" is replaced by the latest IC version, so the dialog
            // then shows both as equal.
            if(versionBean.getIcVer().equals("0000")){
                versionBean.setIcVer(versionBean.getLastIcVer());
            }
            // Each line joins the IC and Wi-Fi versions with a dot. For example, IC "0102" with
            // Wi-Fi "120A" displays as 0102.120A.
            String nowVersion = "固件程序当前版本:" + versionBean.getIcVer() + "."
                    + versionBean.getWifiVer();
            String upVersion = "固件程序最新版本:" + versionBean.getLastIcVer() + "."
                    + versionBean.getLastWifiVer();
            AppDialog dialog = new AppDialog(context,versionLayout);
            dialog.createVersionDialog(context, nowVersion, upVersion, new AppDialog.OnConfirmDialogListener() {
                @Override
                public void onRightButtonClick() {
                    clickVersionRemind();
                }

                @Override
                public void onLeftButtonClick() {

                }
            });
            dialog.show();
        } else {
            AppDialog dialog = new AppDialog(context,2);
            dialog.createDeleteConfirmDialog(context, new AppDialog.OnConfirmDialogListener() {
                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClick() {

                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResult(byte type, String inputLine, int socketType) {
        // Splits the socket input into online/offline records and builds one BaseSocketData per
        // record. Only 'S' type records with command "000" or "111" are acted on, and only by
        // logging the serial. A ParseException skips the remaining records and is printed.
        try {
            String[] onlineAndOnoffleList = Tools.getOnlineAndOnoffleList(inputLine);
            if (onlineAndOnoffleList != null) {
                for (int i = 0; i < onlineAndOnoffleList.length; i++) {

                    BaseSocketData data = new BaseSocketData(onlineAndOnoffleList[i], DataTools.newMap());
                    if(data.getControlCMDType()=='S'){
                        if("000".equals(data.getControlCMD())){//净化器下线
                            LKLog.e(TAG+" 仪器下线 ####> "+data.getApparatusSerial());
                        }else if("111".equals(data.getControlCMD())){//净化器上线
                            LKLog.e(TAG+" 仪器上线 ===> "+data.getApparatusSerial());
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * 机器离线
     * @param machineID
     */
    private void machineOffLine(String machineID) {
        // If the given id matches the current machine's getMachineID16, shows a disconnect toast
        // and returns to the machine list. Any other id, or a missing machine, is ignored.
        Machine machine = MainApplication.getApplication()
                .getMachine();
        if(machine!=null && machine.getMachineID16()!=null && machine.getMachineID16().equals(machineID)){
            //当前的机器掉线了
            ViewUtil.toast(MenuActivity.this,getResources().getString(R.string.current_device_is_disconnected));
            clickControl();
        }
    }

    /**
     * This screen takes no action on machine results, so the body is empty.
     */
    @Override
    public void onMachineResult(byte type, String inputLine) {

    }
}
