/*
 * Shows how much life is left in three filters, each as a percentage with an icon, colours and an
 * optional warning prompt. onCreate takes the last known values as strings from MainApplication,
 * binds the views in findById, and paints them through updateView, which parses each string and
 * hands it to its own update method. While the screen is open, onResult reads socket traffic. A
 * live status reply for the machine named in the MACHINE_ID_16 extra replaces the three values,
 * stores them back in MainApplication and repaints. An offline notice for the current machine
 * sends the user back to the machine list.
 */
package com.galneto.benelife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

/**
 * 滤芯信息界面
 */
public class FilterActivity extends BaseActivity {

	private static final String TAG = "WeatherDetailActivity";
	private Button backButton;
	private Button menuButton;
	//滤传感器
	private ImageView mCtoImageView;
	private TextView  mCtoTextView;
	private TextView  mCtoValueTextView;
	private ImageView mCtoPromptImageView;
	private TextView  mCtoPromptValueTextView;
	private View	  mCtoPromptLayout;
	//活性滤网
	private ImageView mPreImageView;
	private TextView  mPreTextView;
	private TextView  mPreValueTextView;
	private ImageView mPrePromptImageView;
	private TextView  mPrePromptValueTextView;
	private View	  mPrePromptLayout;
	//热敏
	private ImageView mHepaImageView;
	private TextView  mHepaTextView;
	private TextView  mHepaValueTextView;
	private ImageView mHepaPromptImageView;
	private TextView  mHepaPromptValueTextView;
	private View	  mHepaPromptLayout;
	
	/**
	 * Serial taken from the MACHINE_ID_16 extra; only status replies whose apparatus serial equals
	 * it update this screen.
	 */
	private String machineId;
	/**
	 * Filter levels are kept as the strings received; updateView parses them, so each must hold a
	 * decimal integer whenever it runs.
	 */
	private String ctoString;
	private String hepaString;
	private String preString;
	/**
	 * Read from the IS_OPEN_TIMER extra and only passed on to MenuActivity.
	 */
	private boolean isOpenTimer;
	
	private MainApplication application;
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};
	
	/**
	 * One map instance is passed to every BaseSocketData built in onResult, both for the whole
	 * message and for each online/offline entry.
	 */
	Map<Object, Object> map = DataTools.newMap();
	
	private void findById() {
		((TextView)this.findViewById(R.id.title_text)).setText(R.string.title_filter_info);
		backButton = (Button)this.findViewById(R.id.left_btn);
		menuButton = (Button)this.findViewById(R.id.right_btn);
		// The upgrade marker is shown only when checkVersion reports an upgrade or the stored
		// version bean has a non-zero upType; it is never hidden here, so otherwise it keeps its
		// layout visibility. application must already be assigned, which onCreate does before
		// calling this.
		boolean isNeedUpgrade = application.checkVersion();
		MachineVersionBean machineVersionBean = application.getMachineVersion();
		if(isNeedUpgrade || (machineVersionBean != null && machineVersionBean.getUpType() != 0)) {
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
		}
		
		mPreImageView = (ImageView)findViewById(R.id.filter_pre_imageview);
		mHepaImageView = (ImageView)findViewById(R.id.filter_hepa_imageview);
		mCtoImageView = (ImageView)findViewById(R.id.filter_cto_imageview);
		
		mCtoTextView = (TextView)findViewById(R.id.filter_cto_text);
		mHepaTextView = (TextView)findViewById(R.id.filter_hepa_text);
		mPreTextView = (TextView)findViewById(R.id.filter_pre_text);
		
		mCtoValueTextView = (TextView)findViewById(R.id.filter_cto_value_text);
		mHepaValueTextView = (TextView)findViewById(R.id.filter_hepa_value_text);
		mPreValueTextView = (TextView)findViewById(R.id.filter_pre_value_text);
		
		mCtoPromptLayout = (View)findViewById(R.id.filter_cto_prompt_layout);
		mHepaPromptLayout = (View)findViewById(R.id.filter_hepa_prompt_layout);
		mPrePromptLayout = (View)findViewById(R.id.filter_pre_prompt_layout);
		
		mCtoPromptImageView = (ImageView)findViewById(R.id.filter_cto_prompt_imageview);
		mHepaPromptImageView = (ImageView)findViewById(R.id.filter_hepa_prompt_imageview);
		mPrePromptImageView = (ImageView)findViewById(R.id.filter_pre_prompt_imageview);
		
		mCtoPromptValueTextView = (TextView)findViewById(R.id.filter_cto_prompt_value_text);
		mHepaPromptValueTextView = (TextView)findViewById(R.id.filter_hepa_prompt_value_text);
		mPrePromptValueTextView = (TextView)findViewById(R.id.filter_pre_prompt_value_text);
	}
	
	/**
	 * 当前设备断开
	 * @param id
	 */
	private void machineOffLine(String id){
		// Nothing happens unless there is a current machine, its MachineID16 is not null and it
		// equals the given serial.
		Machine currentMachine = MainApplication.getApplication().getMachine();
		if(currentMachine != null && currentMachine.getMachineID16() != null && currentMachine.getMachineID16().equals(id)){
			ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
			Intent intent = new Intent(this,NewMachineListActivity.class);
			intent.putExtra("MACHINE_ID_16", currentMachine.getMachineID16());
			// With SINGLE_TOP and CLEAR_TOP, an existing machine list in the task is brought
			// forward and the activities above it, this one included, are closed, instead of a
			// second list being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
	}
	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		menuButton.setOnClickListener(menuOnClickListener);
	}
	
	/**
	 * 更新滤传感器信息
	 * @param level
	 */
	private void updateCTOView(int level) {
		// Bands: 1..10 is a warning in orange, 0 is exhausted in red, and 11..100 is normal in
		// gray with the prompt hidden. A value outside 0..100, for example -1 or 150, matches no
		// band and keeps the previous icon, colours and prompt; only the percentage text changes,
		// e.g. to "150%".
		if(level <= 10 && level > 0) {
			mCtoPromptLayout.setVisibility(View.VISIBLE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto_2);
			mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mCtoPromptValueTextView.setText(R.string.filter_cto_warn_prompt);
			mCtoPromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mCtoTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mCtoValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			
		} else if(level == 0){ //表示灵敏度滤芯已耗尽，请更换灵敏度滤芯。操作返回值为0
			mCtoPromptLayout.setVisibility(View.VISIBLE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto_3);
			mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mCtoPromptValueTextView.setText(R.string.filter_cto_error_prompt);
			mCtoPromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mCtoTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mCtoValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			
		} else if(level > 10 && level <= 100) {
			mCtoPromptLayout.setVisibility(View.GONE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto);
			mCtoTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
			mCtoValueTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
		}
		mCtoValueTextView.setText(level + "%");
	}
	
	
	/**
	 * 更新热敏信息
	 * @param level
	 */
	private void updateHEPAView(int level) {
		// Same bands as updateCTOView, tested in a different order with the same outcome: 0 red,
		// 1..10 orange, 11..100 gray.
		if(level == 0) { //表示热敏滤芯已耗尽，请更换热敏滤芯。操作返回值为0
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_3);
			mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mHepaPromptValueTextView.setText(R.string.filter_hepa_error_prompt);
			mHepaPromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mHepaTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mHepaValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			
		} else if(level <= 10 && level > 0) {
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_2);
			mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mHepaPromptValueTextView.setText(R.string.filter_hepa_warn_prompt);
			mHepaPromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mHepaTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mHepaValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			
		} else if(level > 10 && level <= 100) {
			mHepaPromptLayout.setVisibility(View.GONE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa);
			mHepaTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
			mHepaValueTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
		}
		mHepaValueTextView.setText(level + "%");
	}
	/**
	 * 更新活性信息
	 * @param level
	 */
	private void updatePREView(int level) {
		// Level 10 falls in the orange warning branch and 11 in the gray normal branch, matching
		// the other two filters.
		if(level <= 10 && level > 0) {
			mPrePromptLayout.setVisibility(View.VISIBLE);
			mPreImageView.setImageResource(R.drawable.strainer_pre_2);
			mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mPrePromptValueTextView.setText(R.string.filter_pre_warn_prompt);
			mPrePromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mPreTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
			mPreValueTextView.setTextColor(getResources()
					.getColor(R.color.color_orange_1));
		} else if(level == 0) { //表示活性炭滤芯已耗尽，请更换活性炭滤芯。操作返回值为0
			mPrePromptLayout.setVisibility(View.VISIBLE);
			mPreImageView.setImageResource(R.drawable.strainer_pre_3);
			mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mPrePromptValueTextView.setText(R.string.filter_pre_error_prompt);
			mPrePromptValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mPreTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
			mPreValueTextView.setTextColor(getResources()
					.getColor(R.color.color_red));
		} else if(level > 10 && level <= 100) {
			mPrePromptLayout.setVisibility(View.GONE);
			mPreImageView.setImageResource(R.drawable.strainer_pre);
			mPreTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
			mPreValueTextView.setTextColor(getResources()
					.getColor(R.color.color_gray));
		}
		mPreValueTextView.setText(level + "%");
	}
	private void updateView() {
		// Integer.parseInt throws NumberFormatException for a null or non-numeric string; all
		// three values are parsed before any view is touched, so one bad value leaves all three
		// views unchanged.
		int levelPre = Integer.parseInt(preString);
		int levelCto = Integer.parseInt(ctoString);
		int levelHepa = Integer.parseInt(hepaString);
		
		updatePREView(levelPre);
		updateCTOView(levelCto);
		updateHEPAView(levelHepa);
	}
	/**
	 * 跳转菜单页
	 */
	protected void jumpMenuActivity() {
		Intent menuIntent = new Intent(this, MenuActivity.class);
    	// Request code 1; the result comes back to onActivityResult, which only logs it.
    	menuIntent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_3);
		menuIntent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		startActivityForResult(menuIntent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findById looks up views, and application must be assigned
		// before findById calls checkVersion.
		setContentView(R.layout.filter_info_layout);
		application = (MainApplication)getApplication();
		ctoString = application.getCtoString();
		hepaString = application.getHepaString();
		preString = application.getPreString();
		machineId = getIntent().getStringExtra("MACHINE_ID_16");
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		// Order matters: findById binds the fields that setEvent and updateView use.
		findById();
		setEvent();
		updateView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	/*捕获设备上的按键事件*/
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//当点击设备上的返回键，当前activity结束
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Returns false for every key, including back after finishing, so no key is reported as
		// consumed here.
		return false;
	}

	@Override
	public void onMachineResult(byte machineID, String validate) {
	}
	@Override
	public void onResult(byte resultType, String result, int socket_state) {
		// Only resultType 0 is handled; other result types and socket_state are ignored.
		if(resultType == 0) {//发送或接受到数据
			try {
				BaseSocketData baseSocketData = new BaseSocketData(result,map);
				// Messages of data type 'H' are parsed and checked like any other, just not
				// logged.
				if(baseSocketData.getDataType() != 'H'){
			    	LKLog.i(TAG, "onDataArrived = "+result + ",socket = "+baseSocketData.getDataType());
			    }
				// A status reply needs command type 'A', command "101" and a serial matching
				// machineId. CommandData then parses the raw result again, and its liveness, heap
				// and pre fields become the CTO, HEPA and PRE levels.
				if(baseSocketData.getControlCMDType() == 'A'
						&& "101".equals(baseSocketData.getControlCMD()) 
						&& baseSocketData.getApparatusSerial().equals(machineId)){//主机时时状态返回
					CommandData command = new CommandData();
					command.parase(result);
					ctoString = command.getLiveness();
					hepaString = command.getHeap();
					preString = command.getPre();
					// Stored back in MainApplication so that the next FilterActivity starts from
					// these values in onCreate.
					MainApplication.getApplication().setCtoString(ctoString);
					MainApplication.getApplication().setHepaString(hepaString);
					MainApplication.getApplication().setPreString(preString);
					updateView();
				}
				
				// Runs for every resultType 0 message, including one just handled as a status
				// reply.
				String[] strArr = Tools.getOnlineAndOnoffleList(result);
				if(strArr != null){//处理设备上下线
					for(int i = 0;i < strArr.length;i++){
						// Each entry is read on its own, so only the entry of this machine calls
						// machineOffLine.
						baseSocketData = new BaseSocketData(strArr[i], map);
						// Of the 'S' entries, only commands "000", "222" and "333" reach
						// machineOffLine; "111" and any other command are ignored.
						if(baseSocketData.getControlCMDType() == 'S' &&
								!"111".equals(baseSocketData.getControlCMD())){
							if("000".equals(baseSocketData.getControlCMD()) 
									|| "222".equals(baseSocketData.getControlCMD())
									|| "333".equals(baseSocketData.getControlCMD())){
								//判断当前设备是否断开
								machineOffLine(baseSocketData.getApparatusSerial());
							}
						}
					}
				}
				
			}catch(ParseException e) {}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
