/*
 * Keeps app-wide state for the process and starts its background pieces at launch. onCreate stores
 * the static instance and sets up push. It then resets and rebuilds cacheData, restores the saved
 * city, creates both socket managers, registers the connectivity and screen receivers, starts
 * TimerService and begins two location lookups. The location callbacks write address data into
 * preferences and into cacheData. Activities share device and version state through the getters
 * and setters, and call the version checks and dialog methods to decide on and show update and
 * consent prompts.
 */
package com.galneto.newbenelife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKGeneralListener;
import com.galneto.newbenelife.dialog.AppDialog;
import com.galneto.newbenelife.entities.City;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.entities.ServerVersionInfo;
import com.galneto.newbenelife.socket.DomainSocketManager;
import com.galneto.newbenelife.socket.SocketManager;
import com.galneto.newbenelife.tools.AppTools;
import com.galneto.newbenelife.tools.WeatherUtil;
import com.galneto.newbenelife.webInterface.PostJPushRegistrationIdService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.MapUtil;
import com.pelmelio.tools.SharedPreferenceUtil;
import com.pelmelio.tools.ViewUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";

    private Context context;

    /**
     * Static handle set in onCreate and returned by getApplication; it is null until the
     * application has been created.
     */
    private static MainApplication application;
    private String appId;
    private String appIdOld;

    /**
     * Created by initApplicationData and set to null by destroyApplicationData, so code that
     * writes into it, such as the location callbacks, depends on onCreate having run the init
     * step.
     */
    public CacheData cacheData;

    /**
     * Starts true and is reset to true in destroyApplicationData; the map key listener sets it
     * false on failure, which makes getMapManager build a new manager on its next call.
     */
    private boolean isMapRegisterSuccess = true;

    /** 机器版本号 */
    private MachineVersionBean machineVersion;

    private int mConnectIndex;

    public boolean isShowVersion = false;

    private List<Machine> machines;
    private Machine machine;

    private String mid;

    private String preString;
    private String ctoString;
    private String hepaString;

    /**
     * Changed only through setLockScreen; the screen-state receiver below logs events and does not
     * touch it.
     */
    private boolean isLockScreen;

    public MachineVersionBean getMachineVersion() {
        return machineVersion;
    }

    public void setMachineVersion(MachineVersionBean machineVersion) {
        this.machineVersion = machineVersion;
    }

    private ServerVersionInfo serverVersionInfo;

    public int getConnectIndex() {
        return mConnectIndex;
    }

    public void setConnectIndex(int mConnectIndex) {
        this.mConnectIndex = mConnectIndex;
    }

    public List<Machine> getMachines() {
        return machines;
    }

    public void setMachines(List<Machine> machines) {
        this.machines = machines;
    }

    public Machine getMachine() {
        return machine;
    }

    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPreString() {
        return preString;
    }

    public void setPreString(String preString) {
        this.preString = preString;
    }

    public String getCtoString() {
        return ctoString;
    }

    public void setCtoString(String ctoString) {
        this.ctoString = ctoString;
    }

    public String getHepaString() {
        return hepaString;
    }

    public void setHepaString(String hepaString) {
        this.hepaString = hepaString;
    }

    public boolean isLockScreen() {
        return isLockScreen;
    }

    public void setLockScreen(boolean lockScreen) {
        isLockScreen = lockScreen;
    }

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both references are set before anything else so that later steps and callbacks reading
        // context or the static instance see this object.
        context = this;
        application = this;

        // Replaces the empty default; checkVersion and updateVersion compare this string against
        // the server's version code.
        curVersion = AppTools.getVersionName(application);

        Log.e(TAG, getApplicationContext().getResources().getDisplayMetrics().toString());

        // Push debug output follows isDebug, which is false; field initializers run before
        // onCreate, so the value is already set here.
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(this);

        // The reset runs before init so that a fresh cacheData and an unset map manager are in
        // place. initSharedPreferenceData must come after initApplicationData because it writes
        // into the cacheData that init creates.
        destroyApplicationData();
        initApplicationData();
        initSharedPreferenceData();

        // The socket managers are first obtained here with a context; NetReceiver and TimerService
        // later call the no-argument getInstance on them.
        SocketManager.getInstance(this);
        DomainSocketManager.getInstance(this);
        netReceiver = new NetReceiver();
        // The receiver is kept in netReceiver so that isNetAvailable can read its last state and
        // onTerminate can unregister it.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startService(new Intent(this, TimerService.class));

        startScreenBroadcastReceiver();

        // Starts the location client whose listener saves country, province, city and coordinates
        // to preferences.
        this.startLocate();
        // The map's address search gives the city that binding sends.
        MapUtil.startMyLocation(getMapManager(), onMyLocationListener);
    }

    /**
     * Registers mScreenReceiver on the stored context for screen on, screen off and unlock
     * broadcasts.
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.context.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Reports false until the receiver exists. After that it returns the state from the last
     * connectivity broadcast, which is false before any broadcast arrives.
     */
    public boolean isNetAvailable() {
        if (netReceiver != null)
            return netReceiver.isAvailable();
        else
            return false;
    }

    /**
     * 初始化APP资源
     */
    public void initApplicationData() {
        // A new, empty cache; any city in it later comes from preferences or the location
        // callbacks.
        cacheData = new CacheData();

        if (context != null) {
            // 获取JPUSH ID
            String regId = JPushInterface.getRegistrationID(context);
            // The registration id is uploaded on a background thread only when push returns a
            // non-empty id; a null or empty id skips the upload.
            if (regId != null && !regId.equals("")) {
                PostJPushRegistrationIdService pjprService = new PostJPushRegistrationIdService(
                        context, regId);
                new Thread(pjprService).start();
            }
        }
    }

    /**
     * 销毁APP资源
     */
    public void destroyApplicationData() {

        // Reset to true so that a fresh start does not force getMapManager to rebuild on every
        // call.
        isMapRegisterSuccess = true;

        if (mapManager != null) {
            // The manager is destroyed and cleared so that getMapManager creates a new one on
            // demand.
            mapManager.destroy();
            mapManager = null;
        }

        cacheData = null;
    }

    /**
     * 从本地储存中初始化相关数据
     */
    private void initSharedPreferenceData() {

        SharedPreferenceUtil p = SharedPreferenceUtil.getInstance(context);
        int cityId = p.getInt("CITY_ID_KEY");
        String cityName = p.getString("CITY_NAME_KEY");
        // A city is restored only when a stored id other than -1 and a name are both present;
        // otherwise cacheData.city stays null until a location callback fills it.
        if (cityId != -1 && cityName != null) {
            //加载上一次选定的城市
            City city = new City();
            city.setId(cityId);
            city.setName(cityName);
            cacheData.city = city;
        }

    }

    @Override
    public void onTerminate() {

        if (mapManager != null) {
            mapManager.destroy();
            mapManager = null;
        }

        // Only the connectivity receiver is unregistered here; the map manager is destroyed the
        // same way as in destroyApplicationData.
        if (netReceiver != null)
            unregisterReceiver(netReceiver);

        super.onTerminate();
    }

    private BMapManager mapManager;

    /**
     * Get map manager.
     *
     * @return the map manager
     */
    public BMapManager getMapManager() {
        // Creates a manager when key registration failed or none exists yet; after a failure this
        // recreates on every call, destroying the one before.
        if (!isMapRegisterSuccess || mapManager == null) {
            if (mapManager != null) mapManager.destroy();
            mapManager = MapUtil.createMapManager(context, "YOUR_BAIDU_MAP_KEY", mKGeneralListener);
        }
        return mapManager;
    }

    /**
     * 设置APP id
     *
     * @param appId the app id
     */
    public void setAppId(String appId) {
        // Keeps the id in memory only; the two-argument form with save true persists it under
        // app_id.
        setAppId(appId, false);
    }

    /**
     * 设置APP id
     *
     * @param appId the app id
     * @param save  保存appID
     */
    public void setAppId(String appId, boolean save) {
        // With save true the id is written under app_id, the key getAppId falls back to.
        if (save) {
            SharedPreferenceUtil.getInstance(getApplicationContext()).save("app_id", appId);
        }
        this.appId = appId;
    }

    /**
     * 获取APP id
     * @return APP ID
     */
    public String getAppId() {
        // Falls back lazily to the value saved under app_id when the in-memory id is empty, and
        // keeps it for later calls.
        if(AppTools.isEmpty(appId)) {
            appId = SharedPreferenceUtil.getInstance(getApplicationContext()).getString("app_id");
        }
        return appId;
    }

    /**
     * 设置老的 APP id
     *
     * @param appIdOld the old app id
     * @param save  保存 appIDOld
     */
    public void setAppIdOld(String appIdOld, boolean save) {
        if (save) {
            SharedPreferenceUtil.getInstance(getApplicationContext()).save("app_id_old", appIdOld);
        }
        this.appIdOld = appIdOld;
    }

    /**
     * 获取老的APP id
     * @return 老的APP ID
     */
    public String getAppIdOld() {
        // Same lazy fallback as getAppId, using the app_id_old key.
        if(AppTools.isEmpty(appIdOld)) {
            appIdOld = SharedPreferenceUtil.getInstance(getApplicationContext()).getString("app_id_old");
        }
        return appIdOld;
    }



    /**
     * Holds the installed version name once onCreate has run.
     */
    private String curVersion = "";
    /**
     * Filled from serverVersionInfo by checkVersion; null until then.
     */
    private String newVersion = null;

    public int isUpdateVersion = 0;

    public boolean isOldVersion = false;
    /**
     * Once checkVersion sets this to true, nothing in this class resets it, so later calls keep
     * returning true.
     */
    boolean isUpdate = false;

    public boolean isJump = true;

    /** Set while a firmware upgrade is under way. */
    public boolean isUpMachineVersion = false;

    /**
     * Compares the installed version name with the server version code as plain strings, so any
     * difference counts as an update. For example, installed 1.2.0 against server 1.1.9 still
     * gives true. With no server info set, it returns the previous result.
     */
    public boolean checkVersion() {

        if (serverVersionInfo != null) {
            newVersion = serverVersionInfo.getVersionCode();
            if (curVersion != null && newVersion != null && !curVersion.equals(newVersion)) {
                isUpdate = true;
            }
        }

        return isUpdate;
    }

    public boolean checkMachineVersion() {

        // Each of the four version strings is normalised so that null and empty both become an
        // empty string before the comparisons.
        String tempIcVer = machineVersion.getIcVer();
        String icVer = "";
        if (tempIcVer != null && tempIcVer.length() > 0)
            icVer = tempIcVer;

        String tempLastIcVer = machineVersion.getLastIcVer();
        String lastIcVer = "";
        if (tempLastIcVer != null && tempLastIcVer.length() > 0)
            lastIcVer = tempLastIcVer;

        String tempWifiVer = machineVersion.getWifiVer();
        String wifiVer = "";
        if (tempWifiVer != null && tempWifiVer.length() > 0)
            wifiVer = tempWifiVer;

        String tempLastWifiVer = machineVersion.getLastWifiVer();
        String lastWifiVer = "";
        if (tempLastWifiVer != null && tempLastWifiVer.length() > 0)
            lastWifiVer = tempLastWifiVer;

        // A wifi version of 1206 returns no upgrade, ahead of every other check.
        if (wifiVer.equals("1206"))return false;

        // A differing chip version means an upgrade is needed, whatever the wifi versions are.
        if (!icVer.equals(lastIcVer))
            return true;

        // With matching chip versions, equal wifi versions give false. Differing ones give true,
        // except for the single pair wifiVer 1541 with lastWifiVer 120A. Example: chip 5/5 and
        // wifi 1541/120A return false; chip 5/5 and wifi 1541/1600 return true.
        if (!wifiVer.equals(lastWifiVer)) {
            if (wifiVer.equals("1541") && lastWifiVer.equals("120A")) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    public void updateVersion(final Activity activity) {
        int isShow;

        // isShow is 1 when the installed and latest versions match and 0 otherwise; it is passed
        // to the AppDialog constructor.
        if (curVersion.equals(newVersion))
            isShow = 1;
        else
            isShow = 0;

        String cur_version = "软件当前版本:" + curVersion;
        String new_version = "发现最新版本:" + newVersion;

        // 弹出更新提示
        final AppDialog versionDialog = new AppDialog(activity, isShow);
        versionDialog.createVersionDialog(context, cur_version, new_version, new AppDialog.OnConfirmDialogListener() {
            @Override
            public void onRightButtonClick() {
                // The download link comes from the stored server info, so setVersionInfo must have
                // been called before the user taps the right button; the link is opened with a
                // view intent.
                Uri uri = Uri.parse(serverVersionInfo.getDownloadPath());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }

            @Override
            public void onLeftButtonClick() {

            }
        });
        versionDialog.show();
    }

    public void setVersionInfo(ServerVersionInfo serverVersionInfo) {
        this.serverVersionInfo = serverVersionInfo;
    }

    /**
     * Shows the service agreement and privacy dialog with readme.txt as its first text; the two
     * link views swap in the user agreement or privacy policy file. The process exits unless
     * agreement has been recorded.
     */
    public void showPrivacy(final Activity activity) {
        //协议内容
        String text = initAssets("readme.txt");
        LayoutInflater factory = LayoutInflater.from(activity);
        //v_dialog是我自定义的一个布局，第二个参数是null
        final View v_dialog = factory.inflate(R.layout.dialog_xieyi_yinsi_style, null);

        final TextView tv_title = (TextView) v_dialog.findViewById(R.id.tv_title);
        tv_title.setText("服务协议和隐私政策");
        final TextView tv_content = (TextView) v_dialog.findViewById(R.id.tv_content);
        final Button agree = (Button) v_dialog.findViewById(R.id.agree);
        final Button uagree = (Button) v_dialog.findViewById(R.id.uagree);
        final TextView service1 = (TextView) v_dialog.findViewById(R.id.service1);
        final TextView service2 = (TextView) v_dialog.findViewById(R.id.service2);
        tv_content.setText(text);
        //创建alertdialog的builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //让AlertDialog显示自定义的view内容
        builder.setView(v_dialog);
        final Dialog dialog = builder.show();

        // The window attributes are read now, but they are sized and applied at the end, after
        // every listener is attached.
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        /** 设置返回监听，强制点击同意或不同意 */
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //如果未同意协议强制退出app
                String agreed = getSharedPreferences("data", Context.MODE_PRIVATE).getString("agree", null);
                // A back press or any other cancel exits the process unless the agree key is
                // already in the data preferences; the agree button writes that key before
                // cancelling.
                if (agreed == null) {
                    Log.e("error", "强制退出app");
                    System.exit(0);

                }
            }
        });

        /** 添加同意监听 */
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.agree) {
                    // The flag is committed before dialog.cancel() so that the cancel listener
                    // finds it and does not exit.
                    SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                    editor.putString("agree", "1");
                    editor.commit();
                    dialog.cancel();
                }
            }
        });

        /** 添加不同意监听 */
        uagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.uagree) {
                    dialog.cancel();
                    // Exits right after cancelling, whether or not the cancel listener has run
                    // yet.
                    System.exit(0);
                }
            }
        });

        /** 用户协议监听 */
        service1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.service1) {
                    String text = initAssets("yhxy.txt");
                    tv_title.setText("用户协议");
                    tv_content.setText(text);
                }
            }
        });
        /** 隐私政策监听 */
        service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.service2) {
                    String text = initAssets("yszc.txt");
                    tv_title.setText("隐私政策");
                    tv_content.setText(text);
                }
            }
        });

        // A fixed size of 900 by 1200 pixels, applied to a dialog that is already showing.
        p.width = 900;
        p.height = 1200;

        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置去白色边框
    }

    /**
     * Only logs screen on, screen off and unlock events.
     */
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                LKLog.i("===> 开屏 <===");

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏

                LKLog.i("===> 锁屏 <===");

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                LKLog.i("===> 解锁 <===");

            }
        }
    };

    //init locate package
    /** 全局监听 */
    public BDLocationListener myListener = new MyLocationListener();
    public LocationClient mLocationClient = null;

    /**
     * Ignores results that have no context, no location, or a null country or city, so only a fix
     * with address data is saved.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (context == null) return;
            if (location == null)
                return;
            if (location.getCountry() == null || location.getCity() == null) return;
            // 保存获取的城市名
            SharedPreferenceUtil sputil = SharedPreferenceUtil.getInstance(context);
            sputil.save("PREF_COUNTRY", location.getCountry());
            sputil.save("PREF_PROVINCE", location.getProvince());
            String city = location.getCity();
            // Cuts the city name at the first 市 when it is not the first character, so 杭州市 becomes
            // 杭州; a name that starts with 市 is kept whole.
            if(city != null && city.contains("市")) {
                int index = city.indexOf("市");
                if (index > 0) {
                    city = city.substring(0, index);
                }
            }
            sputil.save("PREF_CITY", city);
            sputil.save("PREF_DISTRICT", location.getDistrict());
            sputil.save("PREF_ADDRESS", location.getAddrStr());
            // Latitude and longitude are turned into decimal text before saving, because the
            // preference helper is given strings here.
            sputil.save("PREF_LATITUDE", location.getLatitude() + "");
            sputil.save("PREF_LONGITUDE", location.getLongitude() + "");

            // 取到所在城市后关闭定位
            if (mLocationClient != null) {
                // The client stops after the first saved result and the field is cleared, so each
                // startLocate call runs one lookup.
                mLocationClient.stop();
                mLocationClient = null;
            }
        }
    }

    /**
     * In-memory holder for the selected city and the last map address result.
     */
    public class CacheData {
        public City city;
        public MKAddrInfo mkAddrInfo;
    }

    /**
     * Builds a new client on each call and registers myListener. Address output is enabled so that
     * the callback's country and city can be non-null.
     */
    private void startLocate() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true); // 打开gps
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        this.mLocationClient.start();
    }

    /** 定位成功的回调 */
    MapUtil.OnMyLocationListener onMyLocationListener = new MapUtil.OnMyLocationListener() {

        @Override
        public void onResult(MKAddrInfo addrInfo, int errorCode) {
            // The address is stored whatever errorCode is. The city is replaced only when
            // WeatherUtil returns one, so a null result keeps the restored city.
            cacheData.mkAddrInfo = addrInfo;
            City city = WeatherUtil.getWeatherCity(context);
            if (city != null) {
                cacheData.city = city;
            }
        }

        @Override
        public void onFail() {

        }

    };

    private NetReceiver netReceiver;

    MKGeneralListener mKGeneralListener = new MKGeneralListener() {

        @Override
        public void onGetPermissionState(int error) {
            // 地图key授权失败
            if (error == 300) {
                // Marking the failure makes the next getMapManager call destroy and recreate the
                // manager.
                isMapRegisterSuccess = false;
                ViewUtil.toast(context, "Registration failed");
            }
        }

        @Override
        public void onGetNetworkState(int error) {

        }

    };

    /**
     * 获取assets目录下的文件内容
     */
    public String initAssets(String filename) {
        // Returns null when the asset cannot be opened; otherwise it returns the full text as
        // built by getString.
        String result;
        InputStream is = null;
        try {
            is = getAssets().open(filename); // 若在assets根目录下嘛，就直接拿文件名就好了咩，不然就加上路径
            result = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Reads the stream line by line as UTF-8 and adds a newline after each line, so a final line
     * without one gains one: lines a and b give a\nb\n. On a read error it returns the text read
     * so far. The stream is not closed here; initAssets closes it.
     */
    public static String getString(final InputStream is) {
        final BufferedReader bfReader;
        StringBuffer sb = new StringBuffer("");
        try {
            bfReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = bfReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return sb.toString();
    }

    private boolean isDebug = false;
}
