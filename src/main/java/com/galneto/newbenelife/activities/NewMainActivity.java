/*
 * Drives the control screen for one purifier-style machine passed in through the launching intent.
 * It picks one of two socket channels, app ids and service addresses from the machine's firmware
 * version string, then sends status queries and control commands over that channel. Status replies
 * arrive in onResult, are parsed into CommandData and spread over the buttons, air-quality images
 * and filter icon by setViewContent. Button clicks flip local flags, redraw at once and send a
 * command code on a background thread. A Handler schedules refresh, reconnect, token fetch and
 * device-info upload, while Baidu location supplies the city for the outdoor air-quality lookup.
 */
package com.galneto.newbenelife.activities;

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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.dialog.AppDialog;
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
import com.galneto.newbenelife.webInterface.AQIairQualityService;
import com.galneto.newbenelife.webInterface.GetAccessTokenService;
import com.galneto.newbenelife.webInterface.MachineVersionInfoService;
import com.galneto.newbenelife.webInterface.PostDeviceInfoService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.SharedPreferenceUtil;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NewMainActivity extends BaseActivity {
    private static final String TAG = "NewMainActivity";
    /**
     * Handler message code for reconnecting; restrySocketAction removes any pending copy before
     * posting a new one, so at most one reconnect waits in the queue.
     */
    private static final int RESTRY_SOCKET_ACTION = 123;
    /**
     * Control types passed to sendCommand; each one selects the command code sent for that button
     * and is also kept in cmdType.
     */
    private static final int TYPE_CONTROL_WIND = 1;
    private static final int TYPE_CONTROL_SMART = 2;
    private static final int TYPE_CONTROL_SLEEP = 3;
    private static final int TYPE_CONTROL_TIMER = 4;
    private static final int TYPE_CONTROL_LOCK = 5;
    private static final int TYPE_CONTROL_CLOSE_SCREEN = 6;
    private static final int TYPE_CONTROL_POWER = 7;
    /**
     * Handler message codes; handleMessage runs each of them on a new thread.
     */
    private static final int REFRESH_ACTION = 345;
    private static final int GET_ACCESS_TOKEN = 346;
    private static final int POST_DEVICE_INFO = 347;

    private MainApplication application;

    private Context context;
    /**
     * Created and started in startLocate and stopped in onDestroy; its registered listener fills
     * machineCity.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Maps the AQI number from the air-quality service to an outdoor rank: 1–50 gives 1, 51–100
     * gives 2, 101–150 gives 3, 151–200 gives 4, 201–300 gives 5 and above 300 gives 6. For
     * example "120" falls in the third band and shows rank 3. Zero, negative or empty values pass
     * -11, which hides the outdoor panel. The source label is set only when the service returned
     * one.
     */
    InterfaceBase.OnServiceListener weatherServiceOnServiceListener = new InterfaceBase.OnServiceListener() {
        @Override
        public void onSuccess(InterfaceBase serviceBase, String msg) {
            AQIairQualityService service = (AQIairQualityService) serviceBase;
            String aqiValue = service.getAqiAirQuality();
            String aqiFrom = service.getAqiComeFrom();
            if (aqiFrom != null) {
                main_outdoor_air_from.setText(aqiFrom);
            }

            if (aqiValue != null && aqiValue.length() > 0) {
                int v = Integer.parseInt(aqiValue);
                if (v > 0 && v <= 50) {
                    updateOutdoorAirRankView(1);
                } else if (v > 50 && v <= 100) {
                    updateOutdoorAirRankView(2);
                } else if (v > 100 && v <= 150) {
                    updateOutdoorAirRankView(3);
                } else if (v > 150 && v <= 200) {
                    updateOutdoorAirRankView(4);
                } else if (v > 200 && v <= 300) {
                    updateOutdoorAirRankView(5);
                } else if (v > 300) {
                    updateOutdoorAirRankView(6);
                } else {
                    updateOutdoorAirRankView(-11);
                }
            } else {
                updateOutdoorAirRankView(-11);
            }
        }

        @Override
        public void onError(int error, String strError) {
            // A failed lookup only logs, so the outdoor panel keeps whatever it showed before.
            LKLog.d("NewMainActivity ==>weatherServiceOnServiceListener ==> onError");
        }
    };
    /**
     * Two worker threads shared by the access-token fetch and the device-info upload; socket
     * traffic uses plain threads instead.
     */
    Executor executor = Executors.newFixedThreadPool(2);
    /**
     * One listener for all ten buttons, dispatched on view id. Except for back, menu and power,
     * each control is gated on firmware: a missing, empty or "null" version string shows the
     * version dialog; a version below 1.1 runs the action only when application.isOldVersion is
     * set; 1.1 or above runs it directly. Example: version "1.0" with isOldVersion false shows the
     * dialog instead of sending anything.
     */
    View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:// 返回
                    // Clears the same two application flags as the hardware back key in onKeyDown
                    // before closing the screen.
                    application.isOldVersion = false;
                    application.isJump = false;
                    finish();
                    break;
                case R.id.right_btn:// 跳转设置
                    // The menu opens only while the machine is known to be powered on.
                    if (isOpenPower) {
                        jumpMenuActivity();
                    }
                    break;
                case R.id.main_power_btn:// 电源键按钮
                    // Power is the one control with no firmware gate, so it can always be toggled.
                    clickPowerBtn();
                    break;
                case R.id.main_filter_btn:// 滤芯按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        // Float.parseFloat compares the version numerically, so "1.05" counts as
                        // below 1.1 and "1.10" does not.
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickFilterBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickFilterBtn();
                        }
                    }
                    break;
                case R.id.main_close_screen_btn:// 锁屏按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickCloseSrceenBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickCloseSrceenBtn();
                        }

                    }
                    break;
                case R.id.main_wind_speed_btn:// 风速按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickWindSpeedBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickWindSpeedBtn();
                        }
                    }
                    break;
                case R.id.main_timer_btn:// 定时关机按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickTimerBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickTimerBtn();
                        }
                    }
                    break;
                case R.id.main_lock_btn:// 童锁按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickLockBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickLockBtn();
                        }
                    }
                    break;
                case R.id.main_smart_btn:// 智能模式按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickSmartBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickSmartBtn();
                        }
                    }

                    break;
                case R.id.main_sleep_btn:// 睡眠模式按钮
                    if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
                        showMachineVersion();
                    } else {
                        if (Float.parseFloat(currentmachineVersion) < 1.1) {
                            if (application.isOldVersion) {
                                clickSleepBtn();
                            } else {
                                showMachineVersion();
                            }
                        } else {
                            clickSleepBtn();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Outdoor source label and prompt caption; updateOutdoorAirRankView hides and shows them
     * together with the other outdoor views.
     */
    private TextView main_outdoor_air_from, main_outdoor_air_prompt;
    private Button mBackBtn, mMenuBtn, mCmdSleepBtn, mCmdSmartBtn,
            mCmdTimerBtn, mCmdLockBtn, mCmdWindBtn;
    private ImageView mOutdoorAirSmailImageView;// 空气质量的指示小图标
    private ImageView mAirImageView;// 主图标
    private ImageView mCmdCloseScreenBtn, mCmdPowerBtn, mCmdFilterBtn;
    private TextView mOutdoorAirCityTextView, mIndoorAirValueTextView,
            mOutdoorAirValueTextView, mOutdoorAirPromptValueTextView;// 户外空气质量的城市名称
    /**
     * isDomain selects the domain socket and command service pair instead of the plain ones. The
     * isOpen flags mirror the last-known machine state and are written both by clicks and by
     * status replies, which overwrite any optimistic toggle. colseBtnState holds the last value
     * given to updatePowerView.
     */
    private boolean isDomain = false,
            isOpenSmart, isOpenSleep, isOpenTimer, isOpenLock, isOpenCloseScreen,
            isOpenPower, colseBtnState;
    private ImageView mIndoorAirSmailImageView;

    /**
     * appId and address are chosen in onCreate from the firmware version. uuid starts as the
     * machine's 16-character id and is replaced by the serial in each matching status reply. hepa,
     * pre and cto hold the filter strings from the last status.
     */
    private String appId = "", address = "", currentmachineVersion = "",
            uuid = "", hepa, pre, cto;
    /**
     * Filled asynchronously by the GET_ACCESS_TOKEN task; onResult schedules the device-info
     * upload only once this is non-empty.
     */
    String accessToken;
    private String machineCity = "";// 定位所得城市
    private Machine machine;
    private View mCloseView;
    /**
     * windSpeed is the level drawn on the wind button and the base for the next click's cycle.
     * socketType is 1 for the plain channel and 2 for the domain channel, and onResult parses only
     * messages whose type equals it.
     */
    private int cmdType, windSpeed, socketType = 0;
    /**
     * Last parsed status reply; the device-info upload sends it along with the machine.
     */
    private CommandData commandData;
    private ImageView version_up_view;
    /**
     * Set only by the version listener's error path.
     */
    private MachineVersionBean newmachineVersion;
    /**
     * Comma-separated saved location read in onCreate; POST_DEVICE_INFO expects exactly seven
     * fields in it.
     */
    String locationInfoStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults shown until the first status reply arrives: power off, every mode off and wind
        // level 1.
        windSpeed = 1;
        isOpenCloseScreen = false;
        isOpenPower = false;
        isOpenSleep = false;
        isOpenSmart = false;
        isOpenLock = false;
        isOpenTimer = false;
        colseBtnState = false;
        context = this;
        application = (MainApplication) getApplication();
        // The intent must carry a Machine under "machine"; its ids and firmware string are read
        // right away.
        machine = (Machine) getIntent().getSerializableExtra("machine");
        uuid = machine.getMachineID16();
        currentmachineVersion = machine.getIcVer();
        // Selects the channel: a missing, empty or "null" version, or one below 1.1, uses socket
        // type 1 with the old app id and the plain address. Version 1.1 or higher uses socket type
        // 2 with the current app id and the domain address. Example: "1.2" sets isDomain true and
        // socketType 2.
        if (currentmachineVersion == null || "".equals(currentmachineVersion) || currentmachineVersion == null || "null".equals(currentmachineVersion)) {
            isDomain = false;
            appId = application.getAppIdOld();
            address = "http://203.0.113.38:8080";
            socketType = 1;
        } else {
            if (Float.parseFloat(currentmachineVersion) < 1.1) {
                socketType = 1;
                isDomain = false;
                appId = application.getAppIdOld();
                address = "http://203.0.113.38:8080";
            } else {
                socketType = 2;
                isDomain = true;
                appId = application.getAppId();
                address = "http://api.example:8080";
            }
        }
        // Location arrives asynchronously through MyLocationListener, which fills machineCity and
        // the city label.
        startLocate();
        // 找控件.
        findById();
        // 设置事件
        setEvent();
        // 版本
        if (!application.isOldVersion) {
            // The version task runs on its own thread and reports to
            // MachineVersionServiceListener, which may show the upgrade marker and the version
            // dialog.
            MachineVersionInfoService task = new MachineVersionInfoService(this,
                    address, uuid, new MachineVersionServiceListener());
            new Thread(task).start();
        }

        // Decides whether device info still has to be uploaded. A saved location under the
        // 12-character id plus "_latlon", with no "null" anywhere in it, sets UPDATE_DEVICE to
        // false. That makes onResume fetch a token and lets onResult upload once, then flip the
        // flag back to true. With no usable location the flag is true and no upload happens.
        if (context != null && machine != null) {
            SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
            locationInfoStr = sp.getString(machine.getMachineID12() + "_latlon"); // 获取之前保存的地理位置
            if (locationInfoStr != null && !locationInfoStr.contains("null")) {
                sp.save("UPDATE_DEVICE", false);
            } else {
                sp.save("UPDATE_DEVICE", true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the client no longer calls back into this screen after it
        // closes.
        super.onDestroy();
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts an immediate status query each time the screen comes to the front, so the view is
        // refreshed from the machine.
        handler.sendEmptyMessageDelayed(REFRESH_ACTION, 0);
        if (context != null) {
            SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
            if (sp.getBoolean("UPDATE_DEVICE") == false) {
                // The 300 ms delay puts the token fetch after the status query; both still run on
                // separate threads, so they are not ordered strictly.
                handler.sendEmptyMessageDelayed(GET_ACCESS_TOKEN, 300);
            }
        }
        // Runs only when the location city is already known, so on the first resume it usually
        // does nothing until the city arrives.
        startWeatherService();

    }

    private void findById() {
        mBackBtn = ((Button) findViewById(R.id.left_btn));
        mMenuBtn = ((Button) findViewById(R.id.right_btn));
        version_up_view = (ImageView) findViewById(R.id.version_up_view);
        // 验证版本
        if (application.checkVersion()) {
            version_up_view.setVisibility(View.VISIBLE);
        }
        mCmdSleepBtn = ((Button) findViewById(R.id.main_sleep_btn));
        mCmdSmartBtn = ((Button) findViewById(R.id.main_smart_btn));
        mCmdTimerBtn = ((Button) findViewById(R.id.main_timer_btn));
        mCmdLockBtn = ((Button) findViewById(R.id.main_lock_btn));
        mCmdWindBtn = ((Button) findViewById(R.id.main_wind_speed_btn));
        mCmdCloseScreenBtn = ((ImageView) findViewById(R.id.main_close_screen_btn));
        mCmdPowerBtn = ((ImageView) findViewById(R.id.main_power_btn));
        mCmdFilterBtn = ((ImageView) findViewById(R.id.main_filter_btn));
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

    private void setEvent() {
        // All buttons share mButtonClick, which tells them apart by view id.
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

    // 开启定位
    private void startLocate() {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode with bd09ll coordinates; address details are requested because the
        // listener reads the city.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 刷新户外空气质量的城市
     */
    private void updateOutdoorCity() {
        // An empty city is replaced with the placeholder "未知", which startWeatherService treats as
        // unknown. After that replacement the isEmpty test below is never true, so the placeholder
        // check is what hides the outdoor panel.
        if (TextUtils.isEmpty(machineCity)) {
            machineCity = "未知";
        }
        mOutdoorAirCityTextView.setText(machineCity);
        if (TextUtils.isEmpty(machineCity) || machineCity.equals("未知")) {
            updateOutdoorAirRankView(-11);
        }
    }

    /*
     * 去掉市
     */
    private String reShi(String city) {
        // Drops one trailing "市" from a city name, for example "上海市" gives "上海"; a name without it
        // is returned unchanged and null or empty gives "未知".
        if (city != null && city.length() > 0) {
            int value = city.length();
            if (city.substring(value - 1, value).equals("市")) {
                return city.substring(0, value - 1);
            } else {
                return city;
            }
        } else {
            return "未知";
        }
    }

    /**
     * 更新室内空气质量
     *
     * @param value 1：优 2：良 3：轻度污染 4：中度污染 5：重度污染
     */
    private void updateIndoorAirRankView(int value) {
        // Rank n shows main_air_rank_(n-1) for ranks 2 to 5. Rank 1 and any other value, including
        // the Integer.MIN_VALUE that intValue returns for an empty field, show the rank-0 image
        // and the default text.
        switch (value) {
            case 1:
                mAirImageView.setImageResource(R.drawable.main_air_rank_0);
                mIndoorAirValueDefaultView();
                break;
            case 2:
                mAirImageView.setImageResource(R.drawable.main_air_rank_1);
                mIndoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_1);
                // The shown label is the air_rank_2 string followed by "好".
                mIndoorAirValueTextView
                        .setText(getResources().getString(R.string.air_rank_2)
                                + "好");
                break;
            case 3:
                mAirImageView.setImageResource(R.drawable.main_air_rank_2);
                mIndoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_2);
                mIndoorAirValueTextView.setText(R.string.air_rank_3);
                break;
            case 4:
                mAirImageView.setImageResource(R.drawable.main_air_rank_3);
                mIndoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_3);
                mIndoorAirValueTextView.setText(R.string.air_rank_4);
                break;
            case 5:
                mAirImageView.setImageResource(R.drawable.main_air_rank_4);
                mIndoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_4);
                mIndoorAirValueTextView.setText(R.string.air_rank_5);
                break;
            default:
                mAirImageView.setImageResource(R.drawable.main_air_rank_0);
                mIndoorAirValueDefaultView();
                break;
        }
    }

    /**
     * Default indoor label: the rank-0 smiley with the air_rank_1 string followed by "质".
     */
    private void mIndoorAirValueDefaultView() {
        mIndoorAirSmailImageView.setImageResource(R.drawable.main_smail_rank_0);
        mIndoorAirValueTextView.setText(getResources().getString(
                R.string.air_rank_1)
                + "质");
    }

    /**
     * 更新户外空气质量
     *
     * @param value 1：优 2：良 3：轻度污染 4：中度污染 5：重度污染 6：严重污染 -11：隐藏
     */
    private void updateOutdoorAirRankView(int value) {
        // -11 hides all five outdoor views and stops there. Any other rank shows them again, but
        // only when the smiley is hidden; since the five views are always toggled together, that
        // one check stands for all of them.
        if (value == -11) {
            mOutdoorAirSmailImageView.setVisibility(View.GONE);
            mOutdoorAirValueTextView.setVisibility(View.GONE);
            mOutdoorAirPromptValueTextView.setVisibility(View.GONE);
            main_outdoor_air_from.setVisibility(View.GONE);
            main_outdoor_air_prompt.setVisibility(View.GONE);
            return;
        } else {
            if (mOutdoorAirSmailImageView.getVisibility() == View.GONE) {
                mOutdoorAirSmailImageView.setVisibility(View.VISIBLE);
                mOutdoorAirValueTextView.setVisibility(View.VISIBLE);
                mOutdoorAirPromptValueTextView.setVisibility(View.VISIBLE);
                main_outdoor_air_from.setVisibility(View.VISIBLE);
                main_outdoor_air_prompt.setVisibility(View.VISIBLE);
            }
        }
        // Values outside 1 to 6 fall back to the rank-1 look.
        switch (value) {
            case 1:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_0);
                mOutdoorAirValueTextView.setText(R.string.air_rank_1);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
                break;
            case 2:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_1);
                mOutdoorAirValueTextView.setText(R.string.air_rank_2);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_2);
                break;
            case 3:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_2);
                mOutdoorAirValueTextView.setText(R.string.air_rank_3);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_3);
                break;
            case 4:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_3);
                mOutdoorAirValueTextView.setText(R.string.air_rank_4);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_4);
                break;
            case 5:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_4);
                mOutdoorAirValueTextView.setText(R.string.air_rank_5);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_5);
                break;
            case 6:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_6);
                mOutdoorAirValueTextView.setText(R.string.air_rank_6);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_6);
                break;
            default:
                mOutdoorAirSmailImageView
                        .setImageResource(R.drawable.main_smail_rank_0);
                mOutdoorAirValueTextView.setText(R.string.air_rank_1);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
                break;
        }
    }

    private void updateWindView(int value) {
        // The value is stored before drawing, so a status reply also resets where the next wind
        // click starts counting. Values outside 0 to 5 are stored but leave the background as it
        // is.
        windSpeed = value;
        switch (windSpeed) {
            case 0:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_0_selector);
                break;
            case 1:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_1_selector);
                break;
            case 2:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_2_selector);
                break;
            case 3:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_3_selector);
                break;
            case 4:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_4_selector);
                break;
            case 5:
                mCmdWindBtn
                        .setBackgroundResource(R.drawable.main_btn_wind_5_selector);
                break;

            default:
                break;
        }
    }

    private void updateSleepView(boolean value) {
        if (!value) {
            mCmdSleepBtn.setSelected(false);
        } else {
            mCmdSleepBtn.setSelected(true);
        }
    }

    private void updateSmartView(boolean value) {
        if (!value) {
            mCmdSmartBtn.setSelected(false);
        } else {
            mCmdSmartBtn.setSelected(true);
        }
    }

    private void updateLockView(boolean value) {
        if (!value) {
            mCmdLockBtn.setSelected(false);
        } else {
            mCmdLockBtn.setSelected(true);
        }
    }

    private void updateTimerView(boolean value) {
        if (!value) {
            mCmdTimerBtn.setSelected(false);
        } else {
            mCmdTimerBtn.setSelected(true);
        }
    }

    private void updatePowerView(boolean value) {
        // Records the power state that setViewContent checks after all views are updated.
        colseBtnState = value;
        if (!value) {
            // Power off shows mCloseView over the controls; power on hides it.
            mCmdPowerBtn.setSelected(false);
            mCloseView.setVisibility(View.VISIBLE);
        } else {
            mCmdPowerBtn.setSelected(true);
            mCloseView.setVisibility(View.GONE);
        }
    }

    private void resetBtn(boolean value) {
        // Changes only the selected look of the four mode buttons, not the isOpen flags behind
        // them.
        mCmdTimerBtn.setSelected(value);
        mCmdLockBtn.setSelected(value);
        mCmdSmartBtn.setSelected(value);
        mCmdSleepBtn.setSelected(value);
    }

    private void updateCloseSrceenView(boolean value) {
        if (!value) {
            mCmdCloseScreenBtn.setSelected(false);
        } else {
            mCmdCloseScreenBtn.setSelected(true);
        }
    }

    private void updateFilterView(int value) {
        // Level 3 is drawn for used-up filters and 2 for nearly used-up ones, as chosen by
        // setFilterView; any other value gets the level-1 drawable.
        if (value == 3) {
            mCmdFilterBtn
                    .setBackgroundResource(R.drawable.main_btn_filter_3_selector);
        } else if (value == 2) {
            mCmdFilterBtn
                    .setBackgroundResource(R.drawable.main_btn_filter_2_selector);
        } else {
            mCmdFilterBtn
                    .setBackgroundResource(R.drawable.main_btn_filter_1_selector);
        }
    }

    /**
     * 点击风速按钮
     */
    private void clickWindSpeedBtn() {
        // Ignored while the machine is off. In smart mode the speed is pinned to 1; otherwise it
        // cycles 1 to 5 and back, for example 3 becomes 4 and 5 becomes 1. A level of 0 from a
        // status reply steps to 1.
        if (!isOpenPower) {
            return;
        }
        if (isOpenSmart) {
            windSpeed = 1;
        } else {
            if (windSpeed == 5) {
                windSpeed = 1;
            } else {
                windSpeed += 1;
            }
        }
        updateWindView(windSpeed);
        // The new level is shown before the command is sent; the next status reply overwrites it
        // if the machine disagrees.
        sendCommand(TYPE_CONTROL_WIND);
    }

    /**
     * 点击睡眠按钮
     */
    private void clickSleepBtn() {
        if (!isOpenPower) {
            return;
        }
        // Toggles optimistically; the command itself carries no on/off value, and the next status
        // reply corrects the flag if it differs.
        isOpenSleep = !isOpenSleep;
        updateSleepView(isOpenSleep);
        sendCommand(TYPE_CONTROL_SLEEP);
    }

    /**
     * 点击智能按钮
     */
    private void clickSmartBtn() {
        if (!isOpenPower) {
            return;
        }
        isOpenSmart = !isOpenSmart;
        updateSmartView(isOpenSmart);
        sendCommand(TYPE_CONTROL_SMART);
    }

    /**
     * 点击童锁按钮
     */
    private void clickLockBtn() {
        if (!isOpenPower) {
            return;
        }
        isOpenLock = !isOpenLock;
        updateLockView(isOpenLock);
        sendCommand(TYPE_CONTROL_LOCK);
    }

    /**
     * 点击锁屏
     */
    private void clickCloseSrceenBtn() {
        if (!isOpenPower) {
            return;
        }
        isOpenCloseScreen = !isOpenCloseScreen;
        updateCloseSrceenView(isOpenCloseScreen);
        sendCommand(TYPE_CONTROL_CLOSE_SCREEN);
    }

    /**
     * 点击电源按钮
     */

    private void clickPowerBtn() {
        // Not gated on power, because it is the control that turns the machine on.
        isOpenPower = !isOpenPower;
        updatePowerView(isOpenPower);
        sendCommand(TYPE_CONTROL_POWER);
    }

    /**
     * 点击滤芯按钮
     */
    private void clickFilterBtn() {
        if (!isOpenPower) {
            return;
        }
        // Request code 654321 makes onActivityResult send code "023" when the filter screen
        // returns.
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("MACHINE_ID_16", uuid);
        intent.putExtra("machine", machine);
        intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
        intent.putExtra("IS_DOMAIN", isDomain);
        startActivityForResult(intent, 654321);
    }

    /**
     * 点击定时按钮
     */
    private void clickTimerBtn() {
        if (!isOpenPower) {
            return;
        }
        // Shares request code 654321 with the filter screen, so returning from it also triggers
        // the "023" send.
        Intent intent = new Intent(context, TimerActivity.class);
        intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
        intent.putExtra("machine", machine);
        intent.putExtra("IS_DOMAIN", isDomain);
        startActivityForResult(intent, 654321);
    }

    /**
     * Runs on a new thread each time. When the selected socket is not connected, it schedules a
     * reconnect and drops this command without queuing it. Otherwise it sends "012" for wind,
     * "013" for smart, "014" for sleep, "019" for timer, "018" for lock, "017" for screen lock and
     * "011" for power. Each is built from appId and the current machine and sent through the
     * channel chosen by isDomain.
     */
    private void sendCommand(final int type) {
        this.cmdType = type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 未连接时重新连接服务。
                if (isDomain) {
                    if (!DomainSocketManager.getInstance().isConnected()) {
                        restrySocketAction();
                        return;
                    }
                } else {
                    if (!SocketManager.getInstance().isConnected()) {
                        restrySocketAction();
                        return;
                    }
                }
                switch (type) {
                    case TYPE_CONTROL_WIND:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "012");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "012");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_SMART:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "013");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "013");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_SLEEP:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "014");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "014");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_TIMER:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "019");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "019");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_LOCK:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "018");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "018");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_CLOSE_SCREEN:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "017");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "017");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    case TYPE_CONTROL_POWER:
                        if (isDomain) {
                            byte[] bs = DomainCommandService.getInstance()
                                    .buildCmdData(appId, machine, "011");
                            DomainSocketManager.getInstance().sendMessage(bs);
                        } else {
                            byte[] bs = CommandService.getInstance()
                                    .buildCmdData(appId, machine, "011");
                            SocketManager.getInstance().sendMessage(bs);
                        }
                        break;
                    default:
                        break;
                }

            }
        }).start();

    }

    /**
     * Applies one parsed status reply. The filter strings are also stored on the application
     * object. Lock and screen lock both read the baby-lock field: "q" or "s" means locked and "r"
     * or "s" means screen locked, so "s" sets both. The power check comes last so that, while the
     * machine is off, the mode buttons drawn a moment earlier are cleared again.
     */
    private void setViewContent(CommandData data) {
        LKLog.e("setViewContent ==> " + data.toString());
        pre = data.getPre();
        cto = data.getLiveness();
        hepa = data.getHeap();
        application.setCtoString(cto);
        application.setHepaString(hepa);
        application.setPreString(pre);
        setIndoorAirView(data.getAirQuality());// 室内空气质量
        setWindView(data.getWinLevel());
        setModelView(data.getModel());
        setPowerView(data.getPowerStatus());
        setLockView(data.getBabyLock());
        setCloseScreenView(data.getBabyLock());
        setTimerView(data.getTimerClose());
        setFilterView(pre, cto, hepa);
        if (!colseBtnState) {
            resetBtn(false);
        }
    }

    private void setModelView(String value) {
        // Model 1 clears both modes, 2 turns on smart only and 3 turns on sleep only. Any other
        // value keeps the previous flags, though both buttons are still redrawn from them.
        int model = intValue(value);
        if (model == 1) {
            isOpenSleep = false;
            isOpenSmart = false;
        } else if (model == 3) {
            isOpenSleep = true;
            isOpenSmart = false;
        } else if (model == 2) {
            isOpenSleep = false;
            isOpenSmart = true;
        }
        updateSleepView(isOpenSleep);
        updateSmartView(isOpenSmart);
    }

    private void setIndoorAirView(String value) {
        int airRank = intValue(value);
        updateIndoorAirRankView(airRank);
    }

    private void setWindView(String value) {
        int windLevel = intValue(value);
        updateWindView(windLevel);
    }

    private void setFilterView(String pre, String cto, String hepa) {
        // Non-numeric text makes Integer.parseInt throw; the try in onResult catches it, and
        // setViewContent stops at that point.
        int pre1 = intValue(pre);
        int cto1 = intValue(cto);
        int hepa1 = intValue(hepa);

        // The most used filter decides the icon. Example: pre 50, cto 8 and hepa 30 give 8, which
        // is at most 10 and shows level 2. Any empty field yields Integer.MIN_VALUE, which shows
        // level 3.
        int value = Math.min(Math.min(cto1, pre1), hepa1);
        if (value <= 0) {
            updateFilterView(3);
        } else if (value <= 10) {
            updateFilterView(2);
        } else {
            updateFilterView(1);
        }
    }

    /**
     * 获取开关状态
     */
    private void setPowerView(String value) {
        int powerStatus = intValue(value);
        // Only 1 counts as on; 0, other numbers or an empty field mean off.
        isOpenPower = powerStatus == 1 ? true : false;
        updatePowerView(isOpenPower);
    }

    private void setLockView(String value) {
        if (value != null && value.length() > 0) {
            // "q" and "s" count as locked; any other text, null or empty means unlocked.
            if (value.equals("q") || value.equals("s")) {
                isOpenLock = true;
                updateLockView(true);
            } else {
                isOpenLock = false;
                updateLockView(false);
            }
        } else {
            isOpenLock = false;
            updateLockView(false);
        }
    }

    /**
     * 锁屏
     *
     * @param value
     */
    private void setCloseScreenView(String value) {
        if (value != null && value.length() > 0) {
            // "r" and "s" count as screen locked; note that "s" also sets the child lock in
            // setLockView.
            if (value.equals("r") || value.equals("s")) {
                isOpenCloseScreen = true;
                updateCloseSrceenView(true);
            } else {
                isOpenCloseScreen = false;
                updateCloseSrceenView(false);
            }
        } else {
            isOpenCloseScreen = false;
            updateCloseSrceenView(false);
        }
    }

    /**
     * 定时设置
     *
     * @param value
     */
    private void setTimerView(String value) {
        int timerValue = intValue(value);
        // Any positive timer value means a timer is set; zero, negatives or an empty field mean
        // none.
        isOpenTimer = timerValue > 0 ? true : false;
        updateTimerView(isOpenTimer);
    }

    private int intValue(String value) {
        // Null or empty yields Integer.MIN_VALUE, which every caller's comparisons map to a
        // default or off state.
        if (value != null && value.length() > 0) {
            return Integer.parseInt(value);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    protected void jumpMenuActivity() {
        Intent intent = new Intent(this,MenuActivity.class);
        intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_4);
        intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
        intent.putExtra("machine", machine);
        intent.putExtra("IS_DOMAIN", isDomain);
        // Request code 1 means onActivityResult sends nothing when the menu returns.
        startActivityForResult(intent,1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the same application flags as the on-screen back button. The method returns
        // false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            application.isOldVersion = false;
            application.isJump = false;
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        LKLog.d("NewMainActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
        // Both the filter and the timer screens use this code. The "023" command is sent over the
        // current channel on a new thread whatever resultCode is, and it is not sent through
        // sendCommand, so there is no connection check or reconnect here.
        if (654321 == requestCode) {
            if (isDomain) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bs = DomainCommandService.getInstance()
                                .buildCmdData(appId, machine, "023");
                        DomainSocketManager.getInstance().sendMessage(bs);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bs = CommandService.getInstance()
                                .buildCmdData(appId, machine, "023");
                        SocketManager.getInstance().sendMessage(bs);
                    }
                }).start();
            }
        }

    }

    private void startWeatherService() {
        // Queries only for a real city; it is called from onResume and from the version listener,
        // and the answer arrives in weatherServiceOnServiceListener.
        if (!TextUtils.isEmpty(machineCity) && !machineCity.equals("未知")) {
            AQIairQualityService weatherService = new AQIairQualityService(context, address, machineCity, weatherServiceOnServiceListener);
            new Thread(weatherService).start();
        }
    }

    @Override
    public void onResult(byte mType, String result, int type) {
        /**
         * 离线 上线 返回数据统一反应与此。
         */
        Log.e(TAG, "onResult接收到数据=" + result);
        Log.e(TAG, "mSocketType=" + type);

        // Messages from the other channel's type skip all parsing, but the action strings checked
        // at the end are handled for any type.
        if (socketType == type) {

            if (mType == 0) {
                try {
                    // 查询命令
                    BaseSocketData socketData = new BaseSocketData(result, map);
                    // A status reply has command type 'A' and code "101". It applies only when the
                    // first 12 characters of its serial equal this machine's 12-character id;
                    // replies for other machines are ignored.
                    if (socketData.getControlCMDType() == 'A'
                            && "101".equals(socketData.getControlCMD())) {
                        String apparatusSerial = socketData.getApparatusSerial();// 唯一标识
                        if (socketData
                                .getApparatusSerial()
                                .substring(0, 12)
                                .equals(machine.getMachineID12())) {
                            commandData = new CommandData();
                            commandData.parase(result);
                            setViewContent(commandData);
                            // 更新设备唯一标识。
                            machine.setMachineID16(apparatusSerial);
                            uuid = apparatusSerial;
                            machine.setPassword(apparatusSerial.substring(12,
                                    16));
                            if (context != null) {
                                SharedPreferenceUtil sp = SharedPreferenceUtil
                                        .getInstance(context);
                                // Sets the flag to true before posting, so the upload runs at most
                                // once per visit, and only after a token has arrived.
                                if (sp.getBoolean("UPDATE_DEVICE") == false && accessToken != null && !accessToken.equals("")) {
                                    sp.save("UPDATE_DEVICE", true);
                                    handler.sendEmptyMessageDelayed(
                                            POST_DEVICE_INFO, 500);
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "ParseException");
                    e.printStackTrace();
                }
            }
            // 返回的上线和离线的处理。
            try {
                // Runs for every message of this channel's type, whatever mType is. Each entry
                // with command type 'S' is checked: "000", "222" and "333" send the user back to
                // the machine list if they name this machine, while "111" only logs.
                String[] listSocket = Tools.getOnlineAndOnoffleList(result);
                if (listSocket != null) {
                    for (int i = 0; i < listSocket.length; i++) {
                        // Each entry gets a fresh map, unlike the status parse above, which reuses
                        // the shared map field.
                        BaseSocketData socketData = new BaseSocketData(
                                listSocket[i], DataTools
                                .newMap());
                        // 上线离线。
                        if (socketData.getControlCMDType() == 'S') {
                            if ("000".equals(socketData.getControlCMD())) {// 离线
                                LKLog.e("main 仪器下线 ####> "
                                        + socketData
                                        .getApparatusSerial());
                                machineOffLine(socketData
                                        .getApparatusSerial());
                            } else if ("111".equals(socketData.getControlCMD())) {// 上线
                                LKLog.e("main 仪器上线 ===> "
                                        + socketData
                                        .getApparatusSerial());

                            } else if ("222".equals(socketData.getControlCMD())) {
                                machineOffLine(socketData
                                        .getApparatusSerial());

                            } else if ("333".equals(socketData.getControlCMD())) {
                                machineOffLine(socketData
                                        .getApparatusSerial());
                            }

                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // These action strings come from the socket layer. CLOSE_ACTION reconnects unless the
        // application reports a locked screen. ERROR_ACTION does the same, but only when the
        // active channel is not connected.
        if ("CONNECT_ACTION".equals(result)) {
            LKLog.e("main 接收数据 ==> CONNECT_ACTION");
        } else if ("CLOSE_ACTION".equals(result)) {
            if (!application.isLockScreen()) {
                restrySocketAction();
            } else {
                LKLog.e("屏幕已锁 无法连接server socket..");
            }
        } else if ("ERROR_ACTION".equals(result)) {
            if (isDomain) {
                if (!DomainSocketManager.getInstance().isConnected()) {
                    if (!application.isLockScreen()) {
                        restrySocketAction();
                    } else {
                        LKLog.e("屏幕已锁 无法连接server socket..");
                    }
                }
            } else {
                if (!SocketManager.getInstance().isConnected()) {
                    if (!application.isLockScreen()) {
                        restrySocketAction();
                    } else {
                        LKLog.e("屏幕已锁 无法连接server socket..");
                    }
                }
            }

        }
    }

    private void machineOffLine(String machineID) {
        // Only the first 12 characters of the reported serial are compared, so the 4-character
        // suffix does not affect the match.
        if (machine.getMachineID12().equals(machineID.substring(0, 12))) {
            // isJump is set before returning to the machine list, and CLEAR_TOP removes screens
            // above that list.
            application.isJump = true;
            ViewUtil.toast(context, getResources().getString(R.string.current_device_is_disconnected));
            Intent intent = new Intent(this, NewMachineListActivity.class);
            intent.putExtra("MACHINE_ID_16", uuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shared map passed to BaseSocketData when status replies are parsed.
     */
    Map<Object, Object> map = DataTools.newMap();
    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity.
     * Each message is handed to a new thread, so socket and network work never runs on that
     * looper.
     */
    Handler handler = new Handler() {
        Message msg;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            this.msg = msg;
            // 消息处理完后会被回收，先取出 what
            final int what = msg.what;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                        case REFRESH_ACTION:
                            // Sends code "001" as the status query; the reply comes back through
                            // onResult.
                            if (isDomain) {
                                byte[] bsDomain = DomainCommandService.getInstance().buildCmdData(appId, machine, "001");
                                boolean result = DomainSocketManager.getInstance().sendMessage(bsDomain);
                                Log.i(TAG, "CMD_SEND_QUERY_MACHINE_STATUS="
                                        + result);
                            } else {
                                byte[] bs = CommandService.getInstance()
                                        .buildCmdData(appId, machine, "001");
                                boolean result = SocketManager.getInstance()
                                        .sendMessage(bs);
                                Log.i(TAG, "CMD_SEND_QUERY_MACHINE_STATUS="
                                        + result);
                            }
                            break;
                        case RESTRY_SOCKET_ACTION:
                            LKLog.e("main ERROR_ACTION 重新连接server socket..");
                            // 重新连接 服务
                            if (isDomain) {
                                DomainSocketManager.getInstance().connectSocket();
                                SocketManager.getInstance().closeMSocket();
                            } else {
                                SocketManager.getInstance().connectSocket();
                                DomainSocketManager.getInstance().closeMSocket();
                            }

                            break;
                        case GET_ACCESS_TOKEN:
                            // The token arrives later through this listener; onResult checks it
                            // before scheduling the upload. A failure leaves accessToken
                            // unchanged.
                            GetAccessTokenService getAccessTokenService = new GetAccessTokenService(context, new InterfaceBase.OnServiceListener() {
                                @Override
                                public void onSuccess(InterfaceBase serviceBase, String msg) {
                                    GetAccessTokenService service = (GetAccessTokenService) serviceBase;
                                    accessToken = service.getAccessToken();
                                }

                                @Override
                                public void onError(int error, String strError) {
                                }
                            });

                            executor.execute(getAccessTokenService);
                            break;
                        case POST_DEVICE_INFO:
                            // The saved location must split into exactly seven fields, whose first
                            // is not "null". They are copied in order as country, province, city,
                            // district, address, longitude and latitude, then posted with the last
                            // status reply and token.
                            if (locationInfoStr != null && !locationInfoStr.equals("")) {
                                String[] info = locationInfoStr.split(",");
                                if (info != null && info.length == 7 && info[0] != null && !info[0].equals("null")) {
                                    machine.setCountry(info[0]);
                                    machine.setProvince(info[1]);
                                    machine.setLocation(info[2]);
                                    machine.setDistrict(info[3]);
                                    machine.setAddress(info[4]);
                                    machine.setLongitude(info[5]);
                                    machine.setLatitude(info[6]);
                                    PostDeviceInfoService postDeviceInfoService = new PostDeviceInfoService(context, machine, commandData, accessToken);
                                    executor.execute(postDeviceInfoService);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            }).start();
        }
    };

    /**
     * Debounces reconnects: a burst of failures leaves one RESTRY_SOCKET_ACTION, which runs 1000
     * ms after the last call.
     */
    private void restrySocketAction() {
        handler.removeMessages(RESTRY_SOCKET_ACTION);
        // 间隔
        handler.sendEmptyMessageDelayed(RESTRY_SOCKET_ACTION, 1000);
    }

    /**
     * Receives location fixes from the Baidu client.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The city is written into the machine and read back as machineCity. The label is
            // refreshed here, but the air-quality query waits for the next startWeatherService
            // call.
            String locationStr = location.getCity();
            machine.setLocation(locationStr);
            machineCity = machine.getLocation();
            updateOutdoorCity();
        }

    }

    private void showMachineVersion() {
        // Without version info on the application, a toast asks the user to exit and try again.
        // Otherwise a type-1 AppDialog opens; its right button dismisses it and its left button
        // does nothing.
        if (application.getMachineVersion() == null) {
            Toast.makeText(context, "请退出程序程序试一次，抱歉！", Toast.LENGTH_SHORT).show();
        } else {
            final AppDialog dialog = new AppDialog(context, 1);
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
    public void onMachineResult(byte mType, String result) {
    }

    /**
     * Handles the firmware version query. Success and error run the same steps, and both read the
     * version from MachineVersionBean.getMachineVersion() rather than from the service.
     */
    class MachineVersionServiceListener implements InterfaceBase.OnServiceListener {

        @Override
        public void onSuccess(InterfaceBase serviceBase, String msg) {
            try {
                // With no version, the upgrade marker is shown unless in old-version mode. With
                // one, it is stored on the application, and when checkMachineVersion reports true
                // the marker is shown and firmware below 1.1 also opens the version dialog. The
                // weather query then starts. Exceptions, for example from an unparsable firmware
                // string, are dropped without a trace.
                MachineVersionBean machineVersion = MachineVersionBean.getMachineVersion();
                if (machineVersion == null) {
                    if (!application.isOldVersion) {
                        version_up_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    application.setMachineVersion(machineVersion);
                    if (!application.isOldVersion) {
                        if (application.checkMachineVersion()) {
                            version_up_view.setVisibility(View.VISIBLE);
                            // The empty and null checks come before Float.parseFloat, so a missing
                            // firmware string skips the dialog instead of reaching the parse.
                            if (!"".equals(machine.getIcVer()) && machine.getIcVer() != null && !"null".equals(machine.getIcVer())) {
                                if (Float.parseFloat(machine.getIcVer()) < 1.1) {
                                    showMachineVersion();
                                }
                            }
                        }
                    }
                    startWeatherService();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(int error, String strError) {
            try {
                // Unlike onSuccess, this path keeps the version in the newmachineVersion field as
                // well as on the application.
                newmachineVersion = MachineVersionBean.getMachineVersion();
                if (newmachineVersion == null) {
                    if (!application.isOldVersion) {
                        version_up_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    application.setMachineVersion(newmachineVersion);
                    if (!application.isOldVersion) {
                        if (application.checkMachineVersion()) {
                            version_up_view.setVisibility(View.VISIBLE);
                            if (!"".equals(machine.getIcVer()) && machine.getIcVer() != null && !"null".equals(machine.getIcVer())) {
                                if (Float.parseFloat(machine.getIcVer()) < 1.1) {
                                    showMachineVersion();
                                }
                            }
                        }
                    }
                    startWeatherService();
                }
            } catch (Exception e) {

            }
        }
    }
}
