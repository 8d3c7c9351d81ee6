/*
 * Shows the remaining life of three air filters (pre, CTO and HEPA) as percentages, each with an
 * icon, colours and an optional warning row. onCreate takes the starting values from
 * MainApplication and reads the intent extras. It then binds the views, wires the title buttons
 * and draws the screen, and it must do these in that order. onResult parses incoming socket text.
 * When a message of control type 'A' with command "101" matches this machine, it takes new
 * percentages from it, writes them back to MainApplication and redraws. The menu button passes the
 * timer flag, the machine and the domain flag on to MenuActivity.
 */
package com.galneto.newbenelife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.activities.machine.NewMachineListActivity;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.newbenelife.entities.MachineVersionBean;
import com.galneto.newbenelife.su.BaseSocketData;
import com.galneto.newbenelife.su.CommandData;
import com.galneto.newbenelife.tools.DataTools;
import com.galneto.newbenelife.tools.Tools;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class FilterActivity extends BaseActivity{


	/**
	 * Prefix for the onActivityResult log line.
	 */
	private static final String TAG = "WeatherDetailActivity";

	private MainApplication application;

	//标题栏
	private Button backButton, menuButton;

	/**
	 * The label, value and prompt widgets come in three groups (CTO, HEPA, PRE), all bound in
	 * findById and restyled by the matching update method.
	 */
	private TextView mCtoTextView,mHepaTextView,mPreTextView,mCtoValueTextView,mHepaValueTextView,mPreValueTextView;
	private ImageView mCtoImageView,mHepaImageView,mPreImageView,mCtoPromptImageView,mHepaPromptImageView,mPrePromptImageView;
	private View mCtoPromptLayout,mHepaPromptLayout,mPrePromptLayout;
	private TextView mCtoPromptValueTextView,mHepaPromptValueTextView,mPrePromptValueTextView;
	/**
	 * Percentages kept as decimal strings. They are parsed on every redraw and are written back to
	 * MainApplication whenever onResult changes them.
	 */
	private String ctoString,hepaString,preString;
	private boolean isOpenTimer;
	private Machine machine;
	/**
	 * Only its first 12 characters are compared in onResult. A null id or one shorter than 12
	 * characters throws there, and that catch handles only ParseException.
	 */
	private String  machineId;
	private boolean isDomain = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_info_layout);

		application = (MainApplication) getApplication();
        // These values must be set before updateView runs at the end of onCreate, because
        // updateView parses all three.
        ctoString = application.getCtoString();
        hepaString = application.getHepaString();
        preString = application.getPreString();

		machine = (Machine) getIntent().getSerializableExtra("machine");
		machineId = getIntent().getStringExtra("MACHINE_ID_16");
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		isDomain = this.getIntent().getBooleanExtra("IS_DOMAIN",false);
		// Must run before setEvent and updateView, which use the fields it fills; in the other
		// order they would throw NullPointerException.
		findById();//注册标题栏组件
		setEvent();
		updateView();

	}


	/**
	 * Sorts a percentage into three bands. 0 shows the red error prompt, 1 to 10 the orange
	 * warning prompt, and 11 to 100 hides the prompt and turns the text gray. For example, 7 gives
	 * the orange strainer_pre_2 icon and the text "7%". A negative value or one above 100 matches
	 * no band, so only the text changes and the colours stay as the last call left them.
	 */
	private void updatePREView(int promgress){

		if (promgress>0 && promgress<=10) {
			mPrePromptLayout.setVisibility(View.VISIBLE);
			mPreImageView.setImageResource(R.drawable.strainer_pre_2);
			mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mPrePromptValueTextView.setText(R.string.filter_pre_warn_prompt);
			mPrePromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mPreTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mPreValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
		}else if(promgress==0){
			mPrePromptLayout.setVisibility(View.VISIBLE);
			mPreImageView.setImageResource(R.drawable.strainer_pre_3);
			mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mPrePromptValueTextView.setText(R.string.filter_pre_error_prompt);
			mPrePromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
			mPreTextView.setTextColor(getResources().getColor(R.color.color_red));
			mPreValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		}else if (promgress>10 && promgress<=100) {
			mPrePromptLayout.setVisibility(View.GONE);
			mPreImageView.setImageResource(R.drawable.strainer_pre);
			mPreTextView.setTextColor(getResources().getColor(R.color.color_gray));
			mPreValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		// Runs for every input, including values outside 0 to 100.
		mPreValueTextView.setText(promgress+"%");
	}


	/**
	 * Uses the same three bands as updatePREView, with the CTO icon and prompt strings.
	 */
	private void updateCTOView(int promgress){
		if(promgress<=10 && promgress>0){
			mCtoPromptLayout.setVisibility(View.VISIBLE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto_2);
			mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mCtoPromptValueTextView.setText(R.string.filter_cto_warn_prompt);
			mCtoPromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mCtoTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
		}else if(promgress == 0){
			mCtoPromptLayout.setVisibility(View.VISIBLE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto_3);
			mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mCtoPromptValueTextView.setText(R.string.filter_cto_error_prompt);
			mCtoPromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
			mCtoTextView.setTextColor(getResources().getColor(R.color.color_red));
			mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		}else if(promgress>10 && promgress<=100){
			mCtoPromptLayout.setVisibility(View.GONE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto);
			mCtoTextView.setTextColor(getResources().getColor(R.color.color_gray));
			mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		mCtoValueTextView.setText(promgress+"%");
	}
	/**
	 * Uses the same bands, tested with zero first. The bands do not overlap, so the order does not
	 * change the result.
	 */
	private void updateHEPAView(int promgress){

		if(promgress==0){
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_3);
			mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
			mHepaPromptValueTextView.setText(R.string.filter_hepa_error_prompt);
			mHepaPromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
			mHepaTextView.setTextColor(getResources().getColor(R.color.color_red));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		}else if(promgress<=10 && promgress>0){
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_2);
			mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
			mHepaPromptValueTextView.setText(R.string.filter_hepa_warn_prompt);
			mHepaPromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mHepaTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
		}else if( promgress>10 && promgress<=100){
			mHepaPromptLayout.setVisibility(View.GONE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa);
			mHepaTextView.setTextColor(getResources().getColor(R.color.color_gray));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		mHepaValueTextView.setText(promgress+"%");

	}

	private void updateView(){
		// Integer.parseInt throws NumberFormatException on null or non-numeric text. When
		// updateView is reached from onResult, that catch does not handle it.
		int intPre = Integer.parseInt(preString);
		int intC = Integer.parseInt(ctoString);
		int intH= Integer.parseInt(hepaString);

		updatePREView(intPre);
		updateCTOView(intC);
		updateHEPAView(intH);
	}


	/**
	 * 注册标题栏组件
	 */
	private void findById()
	{
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_filter_info);

		backButton = (Button) findViewById(R.id.left_btn);
		menuButton = (Button) findViewById(R.id.right_btn);


		// The upgrade marker is shown when the app is not the old version and either no machine
		// version is known or checkMachineVersion is true. It is also shown whenever checkVersion
		// is true. Nothing here hides it again.
		MachineVersionBean machineVersion = application.getMachineVersion();
		if(!application.isOldVersion){
			if(machineVersion != null){

				if(application.checkMachineVersion()){
					findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
			}
		}
		if(application.checkVersion()){
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
		}

		mPreImageView = (ImageView) findViewById(R.id.filter_pre_imageview);
		mHepaImageView = (ImageView) findViewById(R.id.filter_hepa_imageview);
		mCtoImageView = (ImageView) findViewById(R.id.filter_cto_imageview);


		mCtoTextView = (TextView) findViewById(R.id.filter_cto_text);
		mHepaTextView = (TextView) findViewById(R.id.filter_hepa_text);
		mPreTextView = (TextView) findViewById(R.id.filter_pre_text);

		mCtoValueTextView = (TextView) findViewById(R.id.filter_cto_value_text);
		mHepaValueTextView = (TextView) findViewById(R.id.filter_hepa_value_text);
		mPreValueTextView = (TextView) findViewById(R.id.filter_pre_value_text);


		mCtoPromptLayout = findViewById(R.id.filter_cto_prompt_layout);
		mHepaPromptLayout = findViewById(R.id.filter_hepa_prompt_layout);
		mPrePromptLayout = findViewById(R.id.filter_pre_prompt_layout);

		mCtoPromptImageView = (ImageView)findViewById(R.id.filter_cto_prompt_imageview);
		mHepaPromptImageView = (ImageView)findViewById(R.id.filter_hepa_prompt_imageview);
		mPrePromptImageView = (ImageView)findViewById(R.id.filter_pre_prompt_imageview);

		mCtoPromptValueTextView = (TextView)findViewById(R.id.filter_cto_prompt_value_text);
		mHepaPromptValueTextView = (TextView)findViewById(R.id.filter_hepa_prompt_value_text);
		mPrePromptValueTextView = (TextView)findViewById(R.id.filter_pre_prompt_value_text);



	}

	/**
	 * 设置事件监听器
	 */
	private void setEvent()
	{

		// Both listeners are field initialisers, so they already exist when onCreate reaches this
		// call.
		backButton.setOnClickListener(backOnClickListener);
		menuButton.setOnClickListener(menuOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key, including back, and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	/**
	 * 返回按键监听器
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener()
	{
		public void onClick(View paramView)
		{
			finish();
		}
	};

	/**
	 * 菜单按钮
	 */
	View.OnClickListener menuOnClickListener = new View.OnClickListener()
	{
		public void onClick(View paramView)
		{
			jumpMenuActivity();
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LKLog.d(TAG+" ==>onActivityResult || requestCode ==> "+requestCode+" || resultCode ==>"+resultCode);

	}



	/**
	 * 跳转到菜单界面
	 */
	protected void jumpMenuActivity()
	{
		Intent intent = new Intent(this,MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_3);
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		intent.putExtra("machine", machine);
		intent.putExtra("IS_DOMAIN", isDomain);
		// Request code 1. onActivityResult only logs the result.
		startActivityForResult(intent, 1);

	}

	/**
	 * One map is kept for the activity's lifetime and handed to every BaseSocketData parse.
	 */
	Map<Object,Object> map = DataTools.newMap();



	@Override
	public void onResult(byte type, String result, int socketType) {
		// Only results with type == 0 are parsed.
		if (type == 0) {
			try
			{

				// A ParseException thrown while parsing is caught below and ignored, so an
				// unparsable result is dropped.
				BaseSocketData data = new BaseSocketData(result,map);
				// Messages of data type 'H' are parsed but not logged.
				if(data.getDataType()!='H'){
					LKLog.i("WeatherDetailActivity", "onDataArrived = "+ result + ",socket = " + data.getDataType());
				}
				// Both serials are cut to 12 characters before comparing, so only their first 12
				// characters decide the match.
				if (data.getControlCMDType() == 'A' && "101".equals(data.getControlCMD())&& (data.getApparatusSerial().substring(0,12)).equals(machineId.substring(0, 12))) {
					CommandData commandData = new CommandData();
					commandData.parase(result);
					ctoString = commandData.getLiveness();
					hepaString = commandData.getHeap();
					preString = commandData.getPre();
					// Storing the values in the application makes them the starting values the
					// next time this screen opens.
					MainApplication.getApplication().setCtoString(ctoString);
					MainApplication.getApplication().setHepaString(hepaString);
					MainApplication.getApplication().setPreString(preString);
					updateView();

				}

				String[] onlineAndOffline = Tools.getOnlineAndOnoffleList(result);
				if (onlineAndOffline != null) {
					for (int i = 0; i < onlineAndOffline.length; i++) {

						if (data.getControlCMDType() == 'S') {
							if ("111".equals(data.getControlCMD())){
							}else if("000".equals(data.getControlCMD())){
							}else if ("222".equals(data.getControlCMD())) {
							}else if ("333".equals(data.getControlCMD())) {
							}
						}
					}

				}

			} catch (ParseException e)
			{
			}
		}

	}

	/**
	 * Acts only when the application's current machine has a 12-character id equal to the first 12
	 * characters of data. It then shows a toast and returns to NewMachineListActivity. CLEAR_TOP
	 * with SINGLE_TOP reuses an existing instance of that activity and removes the activities
	 * above it.
	 */
	private void  machineOffLine(String data){
		Machine machine = MainApplication.getApplication().getMachine();
		if (machine != null && machine.getMachineID12()!=null&& machine.getMachineID12().equals(data.substring(0, 12))) {
			ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));

			Intent intent = new Intent(this, NewMachineListActivity.class);
			intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	}




	@Override
	public void onMachineResult(byte arg0, String arg1) {

	}

}
