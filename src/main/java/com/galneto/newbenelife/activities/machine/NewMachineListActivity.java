/*
 * Shows the user's bound purifier machines in a list, keeps their online states current from two
 * socket connections, and lets the user open, rename, re-icon or unbind a machine. On resume the
 * locally cached list is shown first, then a background GetBindMachinesService request replaces it
 * with the server list, carrying over local names and icons. Status pushes come in through
 * onResult and results from NewMainActivity, and both go to setMachinesStatus, which updates the
 * shared machines list that the adapter renders. A handler polls once a second for up to about ten
 * seconds to reopen the last used machine automatically once it is online. Edit mode, toggled by
 * the edit button or a long press, turns row clicks into a rename/icon/delete/back menu.
 */
package com.galneto.newbenelife.activities.machine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.activities.NewMainActivity;
import com.galneto.newbenelife.activities.connect.SRadarActivity;
import com.galneto.newbenelife.dialog.AppDialog;
import com.galneto.newbenelife.dialog.DialogItem;
import com.galneto.newbenelife.dialog.DialogUtils;
import com.galneto.newbenelife.dialog.ListDialog;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.task.MyActivityManager;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.AppUtils;
import com.galneto.newbenelife.tools.ArrayTools;
import com.galneto.newbenelife.tools.DataTools;
import com.galneto.newbenelife.tools.NameSortCompare;
import com.galneto.newbenelife.tools.Tools;
import com.galneto.newbenelife.view.VersionFailurePopu;
import com.galneto.newbenelife.webInterface.DeleteMachineService;
import com.galneto.newbenelife.webInterface.GetBindMachinesService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.webInterface.InterfaceBase;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewMachineListActivity extends BaseActivity {

    private static final String TAG = "MachineListActivity";
    /**
     * Message code for the delayed socket reconnect that restrySocketAction schedules on handler.
     */
    private static final int RESTRY_SOCKET_ACTION = 123;
    private Button mMenuBtn, mBackBtn, mAddBtn, mEditBtn;
    private ImageView version_up_view;
    private TextView test;
    private Context context;
    private ListView listView;
    /**
     * True while rows show their edit marker; a row click then opens the machine menu instead of
     * the machine screen. Toggled by edit and cleared by resetEditButton.
     */
    private boolean isEditing;// 是否处于编辑（删除）状态
    public static final int MAIN_ACTIVITY = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them. The menu screen
     * is also started with MAIN_ACTIVITY, so its result goes through the same branch.
     */
    public static final int CREATE_ACTIVITY = 2;
    public static final int SCAN_ACTIVITY = 3;
    public static final int CHANGE_ICON_ACTIVITY = 4;
    /**
     * While true, handlerConnectionMachines keeps polling for the last used machine; onPause,
     * exitApp and cancelAutoConnectState clear it, and the next tick then stops.
     */
    private boolean isAutoMachine = false;//自动进入主界面标志
    /**
     * Only reset to false in onResume; while true, a CLOSE_ACTION from the socket schedules no
     * reconnect.
     */
    private boolean isJumpCreateMachine; //是否跳转到添加机器界面
    private boolean isloadNetwork = true;
    private Machine operationMachine;//上次操作主界面机器
    private VersionFailurePopu versionPopu;//版本更新失败弹窗
    private MachineListAdapter adapter;//适配器
    /**
     * Shared by the adapter, the status updates and the menu actions. It is replaced as a whole
     * when the server list arrives, so positions held by dialogs refer to whatever list is current
     * when they run.
     */
    private List<Machine> machines;//本地已绑定的机器列表
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * ends the app.
     */
    private long exitTime = 0;//退出APP时间
    private MainApplication application;
    private LayoutInflater inflater;
    /**
     * Set when another screen is opened or this one pauses; onResume reads it to decide whether to
     * reload the local cache as well as the server list.
     */
    private boolean isBackMachineListActivity;//是否从其他界面返回主界面标志
    /**
     * Gates the automatic jump into NewMainActivity, which only happens while this is false. It
     * becomes false from the "version" intent extra or a SCAN_ACTIVITY result of 1000, and true
     * again in exitApp.
     */
    private boolean fromBL = true;
    /**
     * Row index remembered when ChangeIconActivity is started, so its result can be applied to the
     * same entry.
     */
    private int selectPosition;//机器列表索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_list_layout);
        application = (MainApplication) getApplication();
        context = this;
        inflater = LayoutInflater.from(context);
        adapter = new MachineListAdapter();
        findById();
        setEvent();
        // Pads the add button label with five leading spaces.
        mAddBtn.setText("     " + mAddBtn.getText());
        SharedPreferences dataPreferences = getSharedPreferences("data", MODE_PRIVATE);
        String update = dataPreferences.getString("update", "0");
        if (update.equals("1")) {
            boolean checkVersion = application.checkVersion();
            fromBL = getIntent().getBooleanExtra("version", false);
            if (checkVersion) {
                version_up_view.setVisibility(View.VISIBLE);
            }
            // The update prompt is shown at most once while application.isShowVersion stays false
            // after the first showing; the badge view is shown whenever checkVersion is true.
            if (checkVersion) {  //判断是否需要提示升级
                if (application.isShowVersion) {  //应用升级可用通知
                    application.updateVersion(this);
                    application.isShowVersion = false;

                }
            }
        }
        checkPermissionAndGetDevice();
    }

    private void findById() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_machine_list);
        mBackBtn = (Button) findViewById(R.id.left_btn);
        mMenuBtn = (Button) findViewById(R.id.right_btn);
        version_up_view = (ImageView) findViewById(R.id.version_up_view);
        mAddBtn = (Button) findViewById(R.id.add_button);
        mEditBtn = (Button) findViewById(R.id.edit_button);
        listView = (ListView) findViewById(R.id.list_view);
        test = (EditText) findViewById(R.id.test);
    }

    private void setEvent() {
        mBackBtn.setOnClickListener(backOnClickListener);
        mMenuBtn.setOnClickListener(menuOnClickListener);
        mAddBtn.setOnClickListener(mAddBtnOnClickListener);
        mEditBtn.setOnClickListener(editOnClickListener);
    }

    /**
     * Marks the return path before leaving, so the following onResume only refreshes from the
     * server. It stores the machine and its 16-character ID in the application and saves it as the
     * machine to reopen automatically next time.
     */
    private void jumpNewMainActivity(Machine machine) {
        isBackMachineListActivity = true;
        application.isJump = true;
        application.setMachine(machine);
        application.setMid(machine.getMachineID16());
        Intent intent = new Intent(context, NewMainActivity.class);
        intent.putExtra("machine", machine);
        // IDs with either of these two prefixes set the application's old-version flag; the flag
        // is never cleared here.
        if (machine.getMachineID16().startsWith("W6157") || machine.getMachineID16().startsWith("W6158")) {
            application.isOldVersion = true;
        }
        startActivityForResult(intent, MAIN_ACTIVITY);
        AppTools.saveOperationMachine(context, machine);//记录选择的操作机器
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends both head data packets off the main thread, one with the old app ID and one with
        // the current app ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.getInstance().sendHeadData(application.getAppIdOld());
                AppUtils.getInstance().sendHeadDataDomain(application.getAppId());

            }
        }).start();
        // Reconnects both sockets if either one is down, re-allowing connection first, since a
        // manager may have connection turned off.
        if (!(DomainSocketManager.getInstance().isConnected()) || !(SocketManager.getInstance().isConnected())) {
            SocketManager.getInstance().setCanSocketConnect(true);
            DomainSocketManager.getInstance().setCanSocketConnect(true);
            SocketManager.getInstance().connectSocket();
            DomainSocketManager.getInstance().connectSocket();
        }
        resetEditButton();
        application.setConnectIndex(0);
        isJumpCreateMachine = false;
        // First resume, or a resume after loadNetworkMachineList-triggering navigation: show the
        // cached list and start auto-connect, then let the server list replace it. When returning
        // from another screen, only the server list is fetched, so auto-connect does not restart.
        if (!isBackMachineListActivity) {
            if (application.isJump) {
                loadNetworkMachineList();
                init();
            }
        } else {
            isBackMachineListActivity = false;
            if (application.isJump) {
                loadNetworkMachineList();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 获取本地缓存机器列表
     */
    private void init() {
        // Reads the cached list. A non-empty list is sorted, shown and used to start the
        // auto-connect countdown; an empty or null list shows the "please add" panel. Either
        // result, null included, is stored in the application.
        machines = AppTools.getMachineList(context);
        if (machines != null && machines.size() > 0) {
            Collections.sort(machines, new NameSortCompare());//列表排序
            listView.setAdapter(adapter);//设置Adapter
            showLoadSuccessView();
            connectMachine();
            AppUtils.showToast(context, NewMachineListActivity.this.getResources().getString(R.string.machine_list_can_edit_toast));
        } else {
            showNotDataView(NewMachineListActivity.this.getResources().getString(R.string.please_add));
        }
        application.setMachines(machines);
    }

    /**
     * 请求服务器机器列表
     */
    private void loadNetworkMachineList() {
        // An empty app ID shows a toast and sends no request, so the list stays as loaded from
        // cache.
        String appId = application.getAppId();
        if (!AppTools.isEmpty(appId)) {
            GetBindMachinesService service = new GetBindMachinesService(context, appId, onServiceListener);
            new Thread(service).start();
        } else {
            AppUtils.showToast(context, "获取应用ID失败！请退出程序再试一次！");
        }
    }

    /**
     * 与服务器交互机器列表 回调接口
     */
    private InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
        @Override
        public void onSuccess(final InterfaceBase serviceBase, String data) {
            // The service calls back on its own thread, so the merge is posted to the main-thread
            // handler. A posted Runnable runs directly and never reaches handleMessage, so it does
            // not count as an auto-connect tick.
            handlerConnectionMachines.post(new Runnable() {
                @Override
                public void run() {
                    GetBindMachinesService getService = (GetBindMachinesService) serviceBase;
                    ArrayList<Machine> machList = getService.getMachines();
                    Log.e("绑定列表*****", String.valueOf(machList));
                    if (machList != null) {
                        // Server entries take the locally saved name and icon of the local entry
                        // with the same 12-character ID, so renames and icon changes survive a
                        // refresh. Before the local list is loaded there is none to take.
                        List<Machine> machLi = ArrayTools.getAllAddList(machList);
                        if (machines != null) {
                            for (Machine m : machLi) {
                                String mid = m.getMachineID12();
                                for (Machine m2 : machines) {
                                    String mid2 = m2.getMachineID12();
                                    if (m != null && m2 != null && mid != null && mid.equals(mid2)) {
                                        m.setName(m2.getName());
                                        m.setIconName(m2.getIconName());
                                    }
                                }
                            }
                        }
                        // When the server count differs from the cached count, the old cached
                        // entries are deleted before the new list is saved. For example, 3 cached
                        // machines and 2 from the server clears all 3, then stores the 2.
                        if (machines != null && machLi != null && machLi.size() != machines.size())
                            AppTools.deletMachine(context, machines);  //删除缓存在本地的机器变量
                        Collections.sort(machLi, new NameSortCompare());
                        // The merged server list replaces machines, so the adapter, auto-connect
                        // and dialogs all see it from here on.
                        machines = machLi;
                        application.setMachines(machLi);
                        AppTools.saveMachineList(context, machLi);  //将获取到的绑定机器列表缓存到本地变量
                        loadMachineListAfter();
                    }
                }
            });
        }

        @Override
        public void onError(int errCode, String errMsg) {
        }
    };

    /**
     * An empty server list shows the empty panel with a toast. Otherwise the list is shown and
     * both sockets are allowed to connect and asked to connect, so status pushes start for the new
     * list.
     */
    private void loadMachineListAfter() {
        if (machines.size() == 0) {
            showNotDataView(NewMachineListActivity.this.getResources().getString(R.string.please_add));
            AppUtils.showToast(context, NewMachineListActivity.this.getResources().getString(R.string.new_purifier));
        } else {
            SocketManager.getInstance().setCanSocketConnect(true);
            DomainSocketManager.getInstance().setCanSocketConnect(true);
            showLoadSuccessView();
            listView.setAdapter(adapter);//设置Adapter
            SocketManager.getInstance().connectSocket();
            DomainSocketManager.getInstance().connectSocket();
        }
    }

    /**
     * 删除本地缓存MID
     *
     * @param machine
     */
    private void deleteMachine(Machine machine) {
        // Matches on the 12-character ID and removes only the first match from both the list and
        // the local store. It returns right after remove, so the for-each loop never continues
        // over the list it has changed.
        if (machines != null && machines.size() > 0) {
            for (Machine m : machines) {
                if (m.getMachineID12().equals(machine.getMachineID12())) {
                    machines.remove(m);
                    AppTools.deleteMachine(context, m);
                    return;
                }
            }
        }
    }

    /**
     * Start time of the current wait for the last used machine to come online; 0 means the wait
     * has not started.
     */
    long time = 0;

    /**
     * 自动进入主页面
     */
    public void connectMachine() {
        // Does nothing when no machine was saved. Otherwise it resets the wait timer and schedules
        // the first poll one second later.
        operationMachine = AppTools.getOperationMachine(context);
        if (operationMachine != null) {//不为空，即已选择过机器
            isAutoMachine = true;
            LKLog.e("开启自动连接");
            time = 0;
            handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
        }
    }


    /**
     * Each message is one auto-connect tick. It looks up the saved machine by 16-character ID in
     * the current list; a later duplicate wins. If the machine is in state "111" it opens it,
     * unless fromBL is set. If the machine is in another state it polls again every second, and if
     * the machine is missing it drops the saved machine and asks the user to pick one.
     */
    Handler handlerConnectionMachines = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAutoMachine) {
                cancelAutoConnectState();
                return;
            }
            if (machines == null || machines.size() == 0) { //列表为空则不在执行
                cancelAutoConnectState();
                AppUtils.showToast(context, getResources().getString(R.string.please_select_machine));
            } else {
                Machine machine = null;
                for (Machine m : machines) {
                    if (m.getMachineID16().equals(operationMachine.getMachineID16())) {
                        machine = m;
                    }
                }
                if (machine != null) {//机器号存在
                    if (machine.getMachineState() != null && "111".equals(machine.getMachineState())) {
                        if (!isAutoMachine) {
                            cancelAutoConnectState();
                            return;
                        }
                        if (!fromBL) {
                            jumpNewMainActivity(machine);
                        }
                    } else {//机器状态不是在线
                        // The first non-online tick starts the clock, and later ticks compare
                        // against it. With ticks about one second apart, the check at roughly 10 s
                        // gives (now - time) / 1000 = 10, which cancels; at 9 s another tick is
                        // scheduled.
                        if (time == 0) {
                            time = System.currentTimeMillis();
                        }
                        LKLog.i("花费时间 ==> " + (System.currentTimeMillis() - time) / 1000);
                        if (((System.currentTimeMillis() - time) / 1000) >= 10) {
                            cancelAutoConnectState();
                        } else {
                            handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                } else { //没找到主机
                    cancelAutoConnectState();
                    AppUtils.showToast(context, getResources().getString(R.string.please_select_machine));
                    AppTools.removeOperationMachine(context);
                }
            }
        }
    };

    /**
     * 取消自动连接状态
     */
    private void cancelAutoConnectState() {
        // Turns auto-connect off so a pending tick stops, and redraws the rows with the current
        // states.
        isAutoMachine = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击返回按钮事件
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitApp();
        }
    };

    /**
     * 设置按钮点击监听
     */
    View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            jumpMenuActivity();
        }
    };

    /**
     * 添加机器事件
     */
    View.OnClickListener mAddBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets isJump so that the next onResume reloads the machine lists after scanning.
            application.isJump = true;
            Intent intent = new Intent();
            intent.setClass(context, SRadarActivity.class);
            startActivityForResult(intent, SCAN_ACTIVITY);
        }
    };

    /**
     * 编辑删除事件
     */
    View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hint toast only appears when entering edit mode, not when leaving it.
            if (!isEditing) {
                AppUtils.showToast(context, getResources().getString(R.string.machine_list_edit_toast));
            }
            edit(v);
        }
    };

    /**
     * 重置编辑按钮
     */
    private void resetEditButton() {
        // Always leaves edit mode and clears the row press flag, then redraws the rows so their
        // edit markers hide.
        isEditing = false;
        adapter.setPress(false);
        adapter.notifyDataSetChanged();
        if (isEditing) {
            mEditBtn.setText(getResources().getString(R.string.back));
        } else {
            mEditBtn.setText(getResources().getString(R.string.edit));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the return path and stops any auto-connect polling, because the handler checks
        // isAutoMachine first on its next tick.
        isBackMachineListActivity = true;
        isAutoMachine = false;
    }

    /**
     * 点击返回按钮时，调用监听事件
     *
     * @param keyCode 按键类型
     * @param event   事件类型
     * @return 是否消费
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the two-press exit in exitApp replaces the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: exitTime starts at 0, so the first press only shows the toast and records the time;
     * a press 1.5 s later clears the activity stack and kills the process, while one 2.5 s later
     * shows the toast again.
     */
    private void exitApp() {
        fromBL = true;
        isAutoMachine = false;
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            AppUtils.showToast(context, getResources().getString(R.string.exit_app_text));
            exitTime = System.currentTimeMillis();
        } else {
            MyActivityManager.getScreenManager().clear();
            android.os.Process.killProcess(android.os.Process.myPid());//获取PID
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
        // NewMainActivity returns the machine's 16-character ID, its status and the socket type,
        // which defaults to 2; a null result, such as from the menu screen, is ignored.
        if (requestCode == MAIN_ACTIVITY) {
            if (data != null) {
                String machine16 = data.getStringExtra("machine16");
                String status = data.getStringExtra("status");
                int socketType = data.getIntExtra("socketType", 2);
                setMachinesStatus(machine16, status, socketType);
            }
        } else if (requestCode == CREATE_ACTIVITY) {
            restrySocketAction();
        } else if (requestCode == SCAN_ACTIVITY) {
            // A scan result of 1000 makes the next onResume treat this as a fresh start and allows
            // the automatic jump.
            if (resultCode == 1000) {
                //返回到机器选择界面
                isBackMachineListActivity = false;
                fromBL = false;
            }

        } else if (requestCode == CHANGE_ICON_ACTIVITY) {
            // Applies the icon change to the row saved in selectPosition only when the result is
            // 1000 and carries a machine.
            if (resultCode == 1000) {
                if (data != null) {
                    Machine machine = (Machine) data.getSerializableExtra("machine");
                    updateMachinesImageIcon(machine);
                }
            }
        }
    }

    /**
     * 设置机器列表中的状态
     *
     * @param mid
     * @param status
     */
    private void setMachinesStatus(String mid, String status, int socketType) {
        // mid must have at least 16 characters: the first 12 pick the list entry and the last four
        // become the password. The machine's IC version decides which socket may change its state.
        // Below 1.1 only socket type 1 counts, 1.1 or above only type 2, and an empty, null or
        // "null" version only type 1. For example, version "1.0" with type 2 leaves the entry
        // untouched.
        LKLog.e("净化器状态 ####> " + status);
        LKLog.e("服务器类型 ####> " + socketType);
        if (machines != null && machines.size() != 0) {
            for (Machine m : machines) {//更新机器状态
                if (m.getMachineID12().equals(mid.substring(0, 12))) {
                    if (!"".equals(m.getIcVer()) && m.getIcVer() != null && !"null".equals(m.getIcVer())) {
                        if (Float.parseFloat(m.getIcVer()) < 1.1) {
                            if (socketType == 1) {
                                m.setMachineState(status);
                                m.setPassword(mid.substring(12, 16));
                                m.setMachineID16(mid);
                                // Status "444" is stored as "111" and clears the application's
                                // machine-upgrade flag.
                                if ("444".equals(status)) {
                                    m.setMachineState("111");
                                    application.isUpMachineVersion = false;
                                }
                                // "111" while isUpdateVersion is 1 moves it to 2; the next row
                                // drawn in state "111" then reloads the server list and resets it
                                // to 0.
                                if ("111".equals(status) && application.isUpdateVersion == 1) {
                                    application.isUpdateVersion = 2;
                                }
                            }
                        } else {
                            if (socketType == 2) {
                                m.setMachineState(status);
                                m.setPassword(mid.substring(12, 16));
                                m.setMachineID16(mid);
                                if ("444".equals(status)) {
                                    m.setMachineState("111");
                                    application.isUpMachineVersion = false;
                                }
                                if ("111".equals(status) && application.isUpdateVersion == 1) {
                                    application.isUpdateVersion = 2;
                                }
                            }
                        }
                    } else {
                        if (socketType == 1) {
                            m.setMachineState(status);
                            m.setPassword(mid.substring(12, 16));
                            m.setMachineID16(mid);
                            if ("444".equals(status)) {
                                m.setMachineState("111");
                                application.isUpMachineVersion = false;
                            }
                            if ("111".equals(status) && application.isUpdateVersion == 1) {
                                application.isUpdateVersion = 2;
                            }
                        }
                    }
                    // Stops after the first matching entry, so the adapter refresh below runs only
                    // when no entry matched or the list is empty; onResult refreshes the adapter
                    // itself after each update.
                    return;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Started with MAIN_ACTIVITY, so its result passes through the same onActivityResult branch as
     * NewMainActivity.
     */
    protected void jumpMenuActivity() {
        application.isJump = true;
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_1);
        startActivityForResult(intent, MAIN_ACTIVITY);
    }

    /**
     * Renders machines, read live from the activity, so notifyDataSetChanged is enough after any
     * change to the list or its entries.
     */
    class MachineListAdapter extends BaseAdapter {

        boolean isAvailable;
        /**
         * Row pressed flag; set true by a row click in edit mode and false by a long press or
         * resetEditButton. Outside edit mode it sets the selected state of the hidden edit marker.
         */
        boolean isPress;

        public boolean isPress() {
            return isPress;
        }

        public void setPress(boolean press) {
            isPress = press;
        }

        public void updateListView(boolean isAvailable) {
            this.isAvailable = isAvailable;
            notifyDataSetChanged();  //通知listView刷新
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be set before any list is loaded.
            return machines != null ? (machines.size()) : 0;

        }

        @Override
        public Object getItem(int position) {
            return machines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /**
             * 当ListView在滑动时getView会不停的被调用，为了节约资源防止程序卡机，需要采用以下方法。
             */
            if ((convertView != null) && (Integer.parseInt(convertView.getTag().toString()) == position)) {
                updateListViewItem(convertView, position);
            } else {
                convertView = createListViewItem(position);
                convertView.setTag(position);
            }
            return convertView;
        }

        /**
         * 更新Item
         */
        private void updateListViewItem(View itemView, int position) {
            initViewData(itemView, position);
        }

        private View createListViewItem(int position) {
            View itemView = inflater.inflate(R.layout.list_view_machine_item, null);
            initViewData(itemView, position);
            return itemView;
        }


        private void initViewData(View itemView, final int position) {
            final RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            TextView nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);  //机器名字
            TextView modelTextView = (TextView) itemView.findViewById(R.id.model_text_view); //机器型号
            ImageView iconImageView = (ImageView) itemView.findViewById(R.id.icon_image_view);  //机器图片
            ImageView statusImageView = (ImageView) itemView.findViewById(R.id.status_image_view); //机器状态
            final Button itemEditButton = (Button) itemView.findViewById(R.id.checkbox);


            // The row is rebuilt from the entry each time, and the listeners capture this position
            // and machine.
            final Machine machine = machines.get(position);
            nameTextView.setText(AppTools.getLocalizedStringForIconName(context, machine.getName()));
            final String mid = machine.getMachineID16();
            // Only a 16-character ID shows a model: its characters at indexes 2 to 11, ten in all.
            // Any other length shows an empty model.
            if (mid != null && mid.length() == 16) {
                modelTextView.setText(mid.substring(2, 12));
            } else {
                modelTextView.setText("");
            }
            // Clearing first makes a reused row drop its previous icon before the new resource is
            // set.
            iconImageView.setBackgroundDrawable(null);
            iconImageView.setBackgroundResource(AppTools.getMachineNameIconResID(machine.getIconName()));

            if (isEditing) {//如果编辑状态
                itemEditButton.setVisibility(View.VISIBLE);//显示标题修改按钮
            } else {
                itemEditButton.setSelected(isPress); //设置编辑按钮选中状态
                itemEditButton.setVisibility(View.GONE);//隐藏标题修改按钮
                // Edit mode hides nothing beyond showing the marker; only outside it is the status
                // icon updated. Unknown states use the offline icon, the same as "000".
                if ("111".equals(machine.getMachineState())) {
                    // While an upgrade is marked as done (isUpdateVersion 2), drawing an online
                    // row refreshes the list from the server instead of setting the icon and
                    // clears the mark.
                    if (application.isUpdateVersion == 2) {
                        loadNetworkMachineList();
                        application.isUpdateVersion = 0;
                    } else {
                        stopFrameAnim(statusImageView, R.drawable.device_list_online_icon);
                    }
                    // Each online or offline row drawn appends a line to the test text view, so
                    // its text keeps growing.
                    test.setText(test.getText().toString() + "\n净化器状态在线111");
                } else if ("000".equals(machine.getMachineState())) {
                    stopFrameAnim(statusImageView, R.drawable.device_list_offline_icon);
                    test.setText(test.getText().toString() + "\n净化器状态离线000");
                } else if ("222".equals(machine.getMachineState())) {
                    stopFrameAnim(statusImageView, R.drawable.update_ing);
                } else if ("333".equals(machine.getMachineState())) {
                    stopFrameAnim(statusImageView, R.drawable.update_failure);
                } else {
                    stopFrameAnim(statusImageView, R.drawable.device_list_offline_icon);
                }
            }

            itemLayout.setTag(itemEditButton);
            // edit(mEditBtn) toggles edit mode. If this turns it on, the row is marked and its
            // menu opens; a long press while already editing turns edit mode off without a menu.
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    edit(mEditBtn);
                    if (isEditing) {
                        Button button = (Button) itemLayout.getTag();
                        isPress = false;
                        button.setSelected(true);
                        showMachineMenuDialog2(position);
                    }
                    return true;
                }
            });
            // Returning false leaves the event unconsumed so the click and long-click listeners
            // still fire.
            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditing) {
                        isPress = true;
                        itemEditButton.setSelected(true);
                        showMachineMenuDialog2(position);
                    } else {
                        // Outside edit mode a row opens nothing while the domain socket is down;
                        // it only schedules a reconnect.
                        if (!(DomainSocketManager.getInstance().isConnected())) {
                            restrySocketAction();
                        } else {
                            if ("111".equals(machine.getMachineState())) {
                                jumpNewMainActivity(machine);
                            } else if ("000".equals(machine.getMachineState())) {
                                AppUtils.showToast(context, "净化器处于离线状态，请稍后再试!");
                            } else if ("222".equals(machine.getMachineState())) {
                                AppUtils.showToast(context, "净化器正在升级中,请稍候!");
                            } else if ("333".equals(machine.getMachineState())) {
                                // State "333" shows the upgrade failure popup under the menu
                                // button, 150 px up; its button dismisses it.
                                versionPopu = new VersionFailurePopu(context, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        versionPopu.dismiss();
                                    }
                                });
                                versionPopu.showAsDropDown(mMenuBtn, 0, -150);
                            } else {
                                AppUtils.showToast(context, "净化器处于离线状态，请稍后再试!");
                            }
                        }
                    }
                }
            });
        }

        /**
         * 开启Drawable动画
         *
         * @param statusImageView
         * @param id              动画资源Id
         */
        private void startFrameAnim(ImageView statusImageView, int id) {
            // Sets the image and starts it only when the resource loads as an AnimationDrawable.
            statusImageView.setImageResource(id);  //设置图片资源
            if (statusImageView.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) statusImageView.getDrawable();//获取AnimationDrawable
                animationDrawable.start();  //启动Drawable动画
            }
        }

        /**
         * 关闭Drawable动画
         *
         * @param statusImageView
         * @param id              固定背景图 Id
         */
        private void stopFrameAnim(ImageView statusImageView, int id) {
            // Stops a running frame animation left on the view before swapping in the fixed image.
            Drawable mDrawable = statusImageView.getDrawable();
            if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) statusImageView.getDrawable();//获取AnimationDrawable
                if (animationDrawable.isRunning()) {//判断是否在运行
                    animationDrawable.stop();  //停止Drawable动画
                }
            }
            statusImageView.setImageResource(id);
        }
    }

    /**
     * 编辑（删除）点击事件
     *
     * @param v
     */
    private void edit(View v) {
        // v must be a Button, since its label is switched between back and edit. With no machines,
        // edit mode is not entered.
        Button editButton = (Button) v;
        if (machines == null || machines.size() == 0) {
            AppUtils.showToast(context, getResources().getString(R.string.no_machine_can_edit));
            return;
        }
        isEditing = !isEditing;
        adapter.notifyDataSetChanged();
        if (isEditing) {
            editButton.setText(getResources().getString(R.string.back));
        } else {
            editButton.setText(getResources().getString(R.string.edit));
        }
    }


    /**
     * 删除机器
     *
     * @param position
     */
    private void deleteMachine1(int position) {
        // If the deleted machine is the one saved for auto-connect, the saved choice is removed
        // too. The machine is then dropped from the list and local store, the empty panel is shown
        // if none remain, and edit mode ends.
        if (operationMachine != null && operationMachine.getMachineID16().equals(machines.get(position).getMachineID16())) {
            AppTools.removeOperationMachine(context);
        }
        deleteMachine(machines.get(position));
        adapter.notifyDataSetChanged();
        if (machines.size() == 0) {
            showNotDataView(NewMachineListActivity.this.getResources().getString(R.string.please_add));
            AppUtils.showToast(context, NewMachineListActivity.this.getResources().getString(R.string.new_purifier));
        }
        resetEditButton();
    }


    ListDialog listDialog = null;

    /**
     * 显示设置菜单Dialog
     *
     * @param position
     */
    private void showMachineMenuDialog2(final int position) {
        // Four fixed entries; the layouts give top, center, bottom and cancel row styles.
        DialogItem[] dialogItems = new DialogItem[]{
                new DialogItem(R.string.rename, R.layout.dialog_list_top),
                new DialogItem(R.string.change_icon, R.layout.dialog_list_center),
                new DialogItem(R.string.delete, R.layout.dialog_list_bottom),
                new DialogItem(R.string.back, R.layout.dialog_list_cancel)
        };

        listDialog = new ListDialog(context, Arrays.asList(dialogItems));
        // Closing the menu in any way leaves edit mode, unless an item already did.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isEditing) {
                    resetEditButton();
                }
            }
        });
        listDialog.setItemClick(new ListDialog.OnItemClick() {

            @Override
            public void onItemClick(DialogItem dialogItem) {
                switch (dialogItem.getTextId()) {
                    case R.string.rename:
                        // The field is prefilled with the current name and the cursor put at its
                        // end; only its text is passed to the input dialog. Confirm saves the new
                        // name, and either button leaves edit mode.
                        EditText editText = new EditText(context);
                        editText.setText(machines.get(position).getName());
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable) {    //将文本光标设置在输入框末尾
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                        AppDialog mInputDialog = new AppDialog(context);
                        mInputDialog.createInputDialog(context, getResources().getString(R.string.rename),
                                editText.getText().toString(), new AppDialog.OnInputDialogListener() {
                                    @Override
                                    public void onLeftButtonClick() {
                                        resetEditButton();
                                    }

                                    @Override
                                    public void onRightButtonClick(String nameStr) {
                                        updateMachinesName(position, nameStr);
                                        resetEditButton();
                                    }
                                });
                        mInputDialog.show();
                        break;
                    case R.string.delete: {
                        final DialogUtils dialog = new DialogUtils(context);
                        // Removes the machine on the server on a background thread and only
                        // deletes it locally after success; on error the list is unchanged and a
                        // toast is shown.
                        dialog.showCustomProgressDialog("正在删除机器...");
                        DeleteMachineService deleteMachineService = new DeleteMachineService(
                                context, application.getAppId(), machines.get(
                                position).getMachineID16(), new InterfaceBase.OnServiceListener() {

                            @Override
                            public void onSuccess(InterfaceBase serviceBase, String data) {
                                dialog.dismissCustomProgressDialog();
                                deleteMachine1(position);
                            }

                            @Override
                            public void onError(int errorCode, String errorInfo) {
                                dialog.dismissCustomProgressDialog();
                                AppUtils.showToast(context, "删除失败");
                            }

                        });
                        new Thread(deleteMachineService).start();
                    }
                    break;
                    case R.string.back:
                        resetEditButton();
                        break;
                    case R.string.change_icon:
                        //更换机器图标
                        Intent intent = new Intent(NewMachineListActivity.this, ChangeIconActivity.class);
                        // Saved so updateMachinesImageIcon applies the result to this row once
                        // ChangeIconActivity returns.
                        selectPosition = position;
                        intent.putExtra("machine", machines.get(position));
                        startActivityForResult(intent, CHANGE_ICON_ACTIVITY);
                        break;
                }
            }
        });
        listDialog.show();

    }


    /**
     * 修改机器名称
     *
     * @param position
     * @param name
     */
    public void updateMachinesName(int position, String name) {
        // Changes the entry in place, saves it to local storage, and redraws.
        Machine machine = machines.get(position);
        machine.setName(name);
        AppTools.saveMachine(context, machine);
        adapter.notifyDataSetChanged();
    }

    /**
     * 修改机器图标
     *
     * @param machine
     */
    public void updateMachinesImageIcon(Machine machine) {
        // Uses the row saved when ChangeIconActivity was started and copies both the icon name and
        // the name from the returned machine.
        Machine machine1 = machines.get(selectPosition);
        machine1.setIconName(machine.getIconName());
        machine1.setName(machine.getName());
        AppTools.saveMachine(context, machine1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each of these four view states shows one panel (progress, restart, list or empty) and hides
     * the other three, so exactly one is visible after any of them.
     */
    public void showLoadingView() {
        showProgressLayout();
        hideRestartLayout();
        hideListLayout();
        hideNotDataLayout();
    }

    public void showLoadFailView(View.OnClickListener onClickListener) {
        showRestartLayout(onClickListener);
        hideProgressLayout();
        hideListLayout();
        hideNotDataLayout();
    }

    public void showLoadSuccessView() {
        showListLayout();
        hideProgressLayout();
        hideRestartLayout();
        hideNotDataLayout();
    }

    public void showNotDataView(String message) {
        showNotDataLayout(message);
        hideListLayout();
        hideProgressLayout();
        hideRestartLayout();
    }

    private void showNotDataLayout(String message) {
        LinearLayout notDataLayout = (LinearLayout) findViewById(R.id.not_data_layout);
        TextView textView = (TextView) findViewById(R.id.not_data_text_view);
        notDataLayout.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    /**
     * The restart button gets the caller's listener each time the panel is shown, replacing any
     * earlier one.
     */
    private void showRestartLayout(View.OnClickListener onClickListener) {
        LinearLayout restartLayout = (LinearLayout) findViewById(R.id.restart_layout);
        Button button = (Button) findViewById(R.id.restart_button);
        restartLayout.setVisibility(View.VISIBLE);
        button.setOnClickListener(onClickListener);
    }

    private void showProgressLayout() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void showListLayout() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setVisibility(View.VISIBLE);
    }

    private void hideNotDataLayout() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.not_data_layout);
        linearLayout.setVisibility(View.GONE);
    }

    private void hideRestartLayout() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.restart_layout);
        linearLayout.setVisibility(View.GONE);
    }

    private void hideProgressLayout() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.progress_layout);
        linearLayout.setVisibility(View.GONE);
    }

    private void hideListLayout() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
    }


    /**
     * Runs the delayed reconnect of both sockets scheduled by restrySocketAction.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESTRY_SOCKET_ACTION:
                    LKLog.e("main ERROR_ACTION 重新连接server socket..");
                    SocketManager.getInstance().connectSocket();
                    DomainSocketManager.getInstance().connectSocket();
                    break;
            }
        }
    };

    @Override
    public void onResult(byte ResultCode, String action, int socketType) {
        LKLog.e(TAG, "onResult接收到数据==>" + action);
        // CLOSE_ACTION schedules a reconnect unless isJumpCreateMachine is set or the screen is
        // locked. ERROR_ACTION does so only when at least one socket is down and the screen is
        // unlocked.
        if ("CONNECT_ACTION".equals(action)) {

        } else if ("CLOSE_ACTION".equals(action)) {
            if (!isJumpCreateMachine) {
                LKLog.e(TAG, "CLOSE_ACTION");
                if (!application.isLockScreen()) {
                    restrySocketAction();
                } else {
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }
        } else if ("ERROR_ACTION".equals(action)) {
            if (!(DomainSocketManager.getInstance().isConnected()) || !(SocketManager.getInstance().isConnected())) {
                LKLog.e(TAG, "ERROR_ACTION");
                if (!application.isLockScreen()) {
                    restrySocketAction();
                } else {
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }
        }
        // Every action, including the ones above, is also parsed as a list of entries. Each entry
        // whose command type is 'S' is a status push for one machine serial, applied through
        // setMachinesStatus with the socket it came from. A ParseException is logged and skips the
        // rest.
        try {
            String[] infos = Tools.getOnlineAndOnoffleList(action);
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    BaseSocketData baseSocketData = new BaseSocketData(infos[i], DataTools.newMap());
                    if (baseSocketData.getControlCMDType() == 'S') {
                        String status = baseSocketData.getControlCMD();
                        setMachinesStatus(baseSocketData.getApparatusSerial(), status, socketType);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (ParseException e) {
            LKLog.e(TAG + "======>>" + e.getMessage());
        }
    }

    /**
     * Removing the pending message first makes repeated calls collapse. For example, calls at 0 s
     * and 1.5 s give a single reconnect at 3.5 s.
     */
    private void restrySocketAction() {
        handler.removeMessages(RESTRY_SOCKET_ACTION);
        handler.sendEmptyMessageDelayed(RESTRY_SOCKET_ACTION, 2000);
    }

    @Override
    public void onMachineResult(byte ResultCode, String action) {

    }


    @SuppressLint("CheckResult")
    public void checkPermissionAndGetDevice() {
        final Activity that = this;
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        // Asks for fine location. On grant, it shows the privacy notice if "agree" has never been
        // stored, then sets "update" to "1" for onCreate's version check. Denials do nothing.
        rxPermissions.requestEach("android.permission.ACCESS_FINE_LOCATION").subscribe(new Consumer<Permission>() {
            @SuppressLint("MissingPermission")
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                    String agree = sp.getString("agree", null);
                    if (agree == null) {
                        application.showPrivacy(that);
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                    editor.putString("update", "1");
                    editor.commit();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                } else {
                    // Denied permission with ask never again
                }
            }
        });
    }
}
