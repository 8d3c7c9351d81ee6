/*
 * Shows the user's bound machines as a list, first from local storage and then, on the first
 * resume, merged with the server's list fetched on a background thread whose callback posts the
 * work back through handlerConnectionMachines. Each row shows the name, part of the 16-character
 * ID, an icon and a status image chosen from state codes that onResult keeps updating from socket
 * pushes. Tapping an online machine while the socket is connected opens NewMainActivity, and edit
 * mode (edit button or long press) opens a menu to rename, change icon or delete a machine. If a
 * remembered operation machine exists, handlerConnectionMachines checks it once a second for about
 * ten seconds and opens it once it is online, unless fromBL is set. When the socket is found
 * closed or in error and the screen is not locked, a reconnect is scheduled two seconds later.
 */
package com.galneto.benelife.activities.machine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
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
import com.galneto.benelife.R;
import com.galneto.newbenelife.activities.MenuActivity;
import com.galneto.newbenelife.activities.NewMainActivity;
import com.galneto.newbenelife.activities.machine.ChangeIconActivity;
import com.galneto.newbenelife.activities.connect.SRadarActivity;
import com.galneto.benelife.dialog.AppDialog;
import com.galneto.newbenelife.dialog.DialogItem;
import com.galneto.benelife.dialog.DialogUtils;
import com.galneto.newbenelife.dialog.ListDialog;
import com.galneto.newbenelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.newbenelife.task.MyActivityManager;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.AppUtils;
import com.galneto.benelife.tools.ArrayTools;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.NameSortCompare;
import com.galneto.benelife.tools.Tools;
import com.galneto.newbenelife.view.VersionFailurePopu;
import com.galneto.newbenelife.webInterface.DeleteMachineService;
import com.galneto.newbenelife.webInterface.GetBindMachinesService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewMachineListActivity extends BaseActivity 
{
	/**Tag*/
	private static final String TAG = "MachineListActivity";
	
	/** 主界面activity=1*/
	public static final int MAIN_ACTIVITY = 1;
	
	/**活动状态码:2*/
	public static final int CREATE_ACTIVITY = 2;
	
	/** 扫描设备界面activity=3*/
	public static final int SCAN_ACTIVITY = 3;
	
	/**修改机器图标4*/
	public static final int CHANGE_ICON_ACTIVITY = 4;
	
	/**重新连接server socket 动作*/
	private static final int RESTRY_SOCKET_ACTION = 123;
	
	/**升级软件action*/
	private static final int UPDATE_SOFTWARE_ACTION = 124;
	
	/** app全局对象*/
	private MainApplication application;
	/**
	 * When true, the next onResume skips reloading the list and clears this flag instead. onPause
	 * and jumpNewMainActivity set it; a successful scan result clears it so the list reloads.
	 */
	private boolean isBackMachineListActivity;
	
	
	/**当前界面对象*/
	private Context context;
	
	/**返回按钮*/
	private Button mBackBtn;
	
	/**
	 * Edit mode. While true, rows show their edit button and a tap opens the machine menu instead
	 * of opening the machine. edit() toggles it and resetEditButton clears it.
	 */
	private boolean isEditing;
	/**控制按钮*/
	private Button mMenuBtn;
	
	/**扫描二维码，添加机器按钮*/
	private Button mAddBtn;
	
	/**编辑机器图标按钮*/
	private Button mEditBtn;
	
	/**列表*/
	private ListView listView;
	
	/**列表界面的对象*/
	private MachineListAdapter adapter;
	
	/**List机器数据集合*/
	private List<Machine> machines;
	
	/**生成布局的对象*/
	private LayoutInflater inflater;
	
	
	/**
	 * Kept in a field so the popup's own button listener can dismiss it.
	 */
	private VersionFailurePopu versionPopu;
	
	private ImageView version_up_view;
	
	/**
	 * The remembered machine read in connectMachine. The auto-connect loop finds it in the list by
	 * 16-character ID, and deleteMachine1 clears the stored copy when that machine is deleted.
	 */
	private Machine operationMachine;
	
	/**
	 * Gates the auto-connect loop: each loop message checks it first, so clearing it stops the
	 * loop at the next tick. connectMachine sets it; onPause, exitApp and cancelAutoConnectState
	 * clear it.
	 */
	private boolean isAutoMachine = false;
	
	/**退出程序的时间参考*/
	private long exitTime = 0;
	
	/** 重新转一遍网络获取机器资料的标示*/
	private boolean isloadNetwork;

	/**从创建机器界面返回 */
	private boolean isJumpCreateMachine;
	
	/**网络加载绑定机器列表的回调*/
	private InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() 
	{
		
		// The service runs on the thread started in loadNetworkMachineList. Posting to
		// handlerConnectionMachines, created on the main thread with this activity, moves the list
		// and view work onto that thread.
		@Override
		public void onSuccess(final InterfaceBase service, String message) 
		{
			// A posted Runnable runs directly and does not pass through
			// handlerConnectionMachines.handleMessage, so the auto-connect checks there are not
			// triggered by this.
			handlerConnectionMachines.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					// This listener is handed to a GetBindMachinesService in
					// loadNetworkMachineList, so the cast matches. A null result leaves the list
					// and the screen unchanged.
					ArrayList<Machine> serviceMachine = ((GetBindMachinesService) service).getMachines();
					if(serviceMachine != null)
					{
						List<Machine> list = ArrayTools.getAllAddList(serviceMachine);
						
						// Keeps the user's local name and icon over the server's values for every
						// machine whose 12-character ID matches a stored one. Name sorting below
						// happens after this, so the order follows the local names. Before the
						// stored list is loaded there is none to keep.
						if(machines != null)
						{
							for (Machine machine : list)
							{
								String ID12 = machine.getMachineID12();
								for(Machine localMachine : machines)
								{
									String localId12 = localMachine.getMachineID12();
									// The inner loop does not break, so if several stored machines
									// share the same 12-character ID, the last one in the stored
									// list supplies the name and icon. With 3 server and 3 stored
									// machines this makes 9 comparisons.
									if(machine != null && localMachine != null && ID12 != null && ID12.equals(localId12))
									{
										machine.setName(localMachine.getName());
										machine.setIconName(localMachine.getIconName());
									}
								}
							}
						}
						
						// The stored list is deleted only when the counts differ, and always
						// before the new list is saved. The saved list therefore always
						// equals the server list.
						if(machines != null && list != null && list.size() != machines.size())
						{
							AppTools.deletMachine(context, machines);
						}
						Collections.sort(list,new NameSortCompare());
						
						// The adapter reads this field on every call, so replacing the list here
						// is enough for the rows to follow once loadMachineListAfter re-attaches
						// the adapter.
						machines = list;
						application.setMachines(list);
						AppTools.saveMachineList(context, list);
						loadMachineListAfter();
					}
				}
			});
		}
		
		// A failed fetch leaves the stored list and the current screen as they are.
		@Override
		public void onError(int errorCode, String message) 
		{
			
		}
	};
	
	/**
	 * When true, the auto-connect loop stops at an online machine without opening it. exitApp sets
	 * it, onCreate reads it from the "version" extra, and a successful scan clears it.
	 */
	private boolean fromBL = true;
	
	/**
	 * application, context, inflater and adapter are assigned before findById and setEvent, and
	 * before onResume calls init, because all of these use them.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machine_list_layout);
		
		application = (MainApplication) getApplication();
		context = NewMachineListActivity.this;
		inflater = LayoutInflater.from(context);
		adapter = new MachineListAdapter();
		findById();
		setEvent();
		
		handler.sendEmptyMessageDelayed(UPDATE_SOFTWARE_ACTION, 3 * 1000);
		mAddBtn.setText("     "+mAddBtn.getText());
		
		boolean versionShow = application.checkVersion();
		
		// getBooleanExtra defaults to false here, which replaces the field's initial true. A plain
		// launch therefore allows the auto-jump to the main screen.
		fromBL = getIntent().getBooleanExtra("version", false);
		// isShowVersion is cleared after the prompt, so the update prompt appears once per
		// application object, not on every creation of this screen.
		if(versionShow && application.isShowVersion)
		{
			version_up_view.setVisibility(View.VISIBLE);
			application.updateVersion(NewMachineListActivity.this);
			application.isShowVersion = false;
		}
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Together with the check in onResume, this makes the list reload only on the first
		// resume. It also reloads when a successful scan result clears the flag;
		// onActivityResult runs before onResume.
		isBackMachineListActivity = true;
		isAutoMachine = false;
	}
	
	/**
	 * Runs on every return to this screen: it sends head data, leaves edit mode and resets the
	 * connect index. The list is reloaded only when isBackMachineListActivity is false.
	 * NETWORK_FLAG defaults to true, so the server fetch is skipped only when the caller passes
	 * false.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		AppUtils.getInstance().sendHeadData(application.getAppId());
		
		resetEditButton();
		application.setConnectIndex(0);

		// onResult's CLOSE_ACTION branch reconnects only while this flag is false.
		isJumpCreateMachine = false ;
		if(!isBackMachineListActivity)
		{
			init();
			isloadNetwork = getIntent().getBooleanExtra("NETWORK_FLAG", true);
			if(isloadNetwork)
			{
				loadNetworkMachineList();
			}
		}
		else
		{
			isBackMachineListActivity = false;
		}
		
		if(!SocketManager.getInstance().isConnected())
		{
			// Connecting is re-enabled before the delayed reconnect is scheduled, so the reconnect
			// runs with connecting allowed.
			SocketManager.getInstance().setCanSocketConnect(true);
			if(!application.isLockScreen())
			{
				restrySocketAction();
			}
			else
			{
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
		}
		
	}

	@Override
	public void onStart() 
	{
		
		super.onStart();
	}
	
	/**
	 * 延迟重新连接server socket
	 * 
	 */
	private void restrySocketAction() 
	{
		// Removing any pending reconnect first merges calls made close together. A CLOSE_ACTION at
		// 0 s and an ERROR_ACTION at 1 s give one connect at 3 s, not two.
		handler.removeMessages(RESTRY_SOCKET_ACTION);
		handler.sendEmptyMessageDelayed(RESTRY_SOCKET_ACTION, 2 * 1000);
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there. Only
	 * RESTRY_SOCKET_ACTION triggers work; other codes reach super.handleMessage alone.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case RESTRY_SOCKET_ACTION:
				LKLog.e("main ERROR_ACTION 重新连接server socket..");
				SocketManager.getInstance().connectSocket();
				break;
				
			}
		};
	};
	
	/**
	 * 初始化机器列表数据
	 */
	private void init()
	{
		// Loads the stored list. If it is non-empty, it is sorted by name, the adapter is
		// attached, the list is shown and auto-connect starts. A null or empty result shows the
		// empty view instead. The application receives the result in both cases, null included.
		machines = AppTools.getMachineList(context);
		
		if(machines != null && machines.size() > 0)
		{
			Collections.sort(machines,new NameSortCompare());
			listView.setAdapter(adapter);
			showLoadSuccessView();
			connectMachine();
			AppUtils.showToast(context, getResources().getString(R.string.machine_list_can_edit_toast));
		}
		else
		{
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(context, getResources().getString(R.string.new_purifier));
		}
		application.setMachines(machines);
	}
	
	/**查询控件JAVA代码*/
	private void findById()
	{
		
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_machine_list);
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mMenuBtn = (Button) findViewById(R.id.right_btn);
		version_up_view = (ImageView) findViewById(R.id.version_up_view);
		mAddBtn = (Button) findViewById(R.id.add_button);
		mEditBtn = (Button) findViewById(R.id.edit_button);
		listView = (ListView) findViewById(R.id.list_view);
	}
	
	/**设置控件监听*/
	private void setEvent()
	{
		mBackBtn.setOnClickListener(backOnClickListener);
		mMenuBtn.setOnClickListener(menuOnClickListener);
		mAddBtn.setOnClickListener(mAddBtnOnClickListener);
		mEditBtn.setOnClickListener(editOnClickListener);
	}
	
	/**返回按钮*/
	View.OnClickListener backOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			exitApp();
		}
	};
	
	/**退出程序*/
	private void exitApp(){
		this.fromBL = true;
		isAutoMachine = false;
		// Two presses within 2 seconds exit. A press at 0 s shows the toast, and a press at 1.5 s
		// exits. A press at 2.5 s instead shows the toast again and restarts the window. Every
		// press also sets fromBL and stops auto-connect.
		if(System.currentTimeMillis() - exitTime > 2 * 1000)
		{
			AppUtils.showToast(context, getResources().getString(R.string.exit_app_text));
			exitTime = System.currentTimeMillis();
		}
		else
		{
			// Managed activities are cleared before the process is killed.
			MyActivityManager.getScreenManager().clear();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/** 菜单按钮*/
	View.OnClickListener menuOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			jumpMenuActivity();
		}
	};
	
	/**菜单按钮*/
	protected void jumpMenuActivity()
	{
		Intent intent = new Intent(this,MenuActivity.class);
		// The menu's result is handled by the MAIN_ACTIVITY case.
		intent.putExtra("MENU_STATUS",MenuActivity.MENU_STATUS_1);
		// The menu's result arrives as MAIN_ACTIVITY, a case that takes no action.
		startActivityForResult(intent, MAIN_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		LKLog.d("MachineListActivity ==>onActivityResult || requestCode ==> "+requestCode+
				" || resultCode ==>"+resultCode);
		
		
		
		// For icon changes and scans, only resultCode 1000 is acted on; every other result code is
		// ignored.
		switch (requestCode) {
		case CHANGE_ICON_ACTIVITY:
			if(resultCode == 1000 && data != null){
				Machine machine = (Machine) data.getSerializableExtra("machine");
				// The changed machine is applied to the row at selectPosition, which was saved
				// when the icon screen was opened.
				updateMachinesImageIcon(machine);
			}
			break;

		case MAIN_ACTIVITY:
			break;
		case CREATE_ACTIVITY:
			restrySocketAction();
			break;
			
		case SCAN_ACTIVITY:
			
			// A successful scan clears isBackMachineListActivity so the onResume that follows
			// reloads the list and fetches from the server. It also clears fromBL so auto-connect
			// may open the machine, and it closes the socket. onResume then schedules a reconnect
			// if the socket reports it is not connected.
			if(resultCode == 1000)
			{
				isBackMachineListActivity = false;
				fromBL = false;
					SocketManager.getInstance().closeMSocket();
			}
			
			break;
		}
	}
	
	/**添加网络机器按钮*/
	View.OnClickListener mAddBtnOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			intent.setClass(context, SRadarActivity.class);
			startActivityForResult(intent,SCAN_ACTIVITY);
		}
	};
	
	/**编辑机器图标按钮*/
	View.OnClickListener editOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The hint toast appears only when entering edit mode, since isEditing is read before
			// edit() flips it.
			if(!isEditing)
			{
				AppUtils.showToast(context, getResources().getString(R.string.machine_list_edit_toast));
			}
			edit(v);
		}
	};
	
	/**
	 * Edit mode toggles only when there is at least one machine. The button label shows what the
	 * next tap does: "back" while editing and "edit" otherwise. notifyDataSetChanged redraws the
	 * rows so their edit buttons appear or hide.
	 */
	private void edit(View v){
		Button mButton = (Button)v;	
		if(machines != null && machines.size() != 0)
		{
			isEditing = !isEditing;	
			adapter.notifyDataSetChanged();
			if(isEditing)
			{
				mButton.setText(getResources().getString(R.string.back));
			}
			else
			{
				mButton.setText(getResources().getString(R.string.edit));
			}
		}
		else
		{
			AppUtils.showToast(context, getResources().getString(R.string.no_machine_can_edit));
		}
	}
	
	/**
	 * 加载网络的机器
	 */
	private void loadNetworkMachineList()
	{
		String appId = application.getAppId();
		// With an empty app ID no request is made, and only a toast is shown.
		if(!AppTools.isEmpty(appId))
		{
			new Thread(
					new GetBindMachinesService(
							context,
							appId,
							onServiceListener
							)
					).start();
		}
		else
		{
			AppUtils.showToast(context, "获取应用ID失败！请退出程序再试一次！");
		}
	}
	
	/**
	 * 显示错误信息，和重试按钮
	 * 
	 * @param onClickListener
	 */
	public void showLoadFailView(View.OnClickListener onClickListener) 
	{
		// Each of the four show...View methods makes one of the progress, restart, list and empty
		// layouts visible and hides the other three.
		showRestartLayout(onClickListener);
		hideProgressLayout();
		hideListLayout();
		hideNotDataLayout();
	}
	
	/**
	 * 显示 显示列表控件
	 */
	public void showLoadSuccessView() 
	{
		showListLayout();
		hideProgressLayout();
		hideRestartLayout();
		hideNotDataLayout();
	}
	
	/**
	 * 显示进度条布局
	 */
	public void showLoadingView() 
	{
		showProgressLayout();
		hideRestartLayout();
		hideListLayout();
		hideNotDataLayout();
	}
	
	/**
	 * 显示无数据 和提示语句
	 * 
	 * @param notDataInfo
	 */
	public void showNotDataView(String notDataInfo) 
	{
		showNotDataLayout(notDataInfo);
		hideListLayout();
		hideProgressLayout();
		hideRestartLayout();
	}
	
	/**
	 * Reads the activity's machines field directly, so the rows follow whatever list that field
	 * holds at the moment of each call.
	 */
	class MachineListAdapter extends BaseAdapter
	{
		boolean isAvailable;
		
		/**
		 * Applied as the edit button's selected state when rows are drawn outside edit mode. A tap
		 * in edit mode sets it, and a long press or resetEditButton clears it.
		 */
		boolean isPress;
		
		public boolean isPress() {
			return isPress;
		}

		public void setPress(boolean isPress) {
			this.isPress = isPress;
		}

		public void updateListView(boolean isAv)
		{
			isAvailable = isAv;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			if (machines != null) 
			{
				return machines.size();
			}
			else 
			{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) 
		{
			// Has no null check. The list view calls it only for positions below getCount, which
			// is 0 while machines is null.
			return machines.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View returnView = null;
			
			// A recycled row is reused only when its tag equals this position; any other row is
			// inflated fresh. The tag set below is the Integer position, so parsing its string
			// form gives the position back.
			if (convertView != null && (Integer.parseInt(convertView.getTag().toString())== position) )
			{
				returnView = convertView;
				updateListViewItem(returnView,position);
			}
			else
			{
				returnView = createListViewItem(position);
				returnView.setTag(position);
			}
			
			return returnView;
		}
		
		/**
		 * 初始化列表的单个机器布局
		 * @param position 当前数据位置
		 * @return 机器列表布局
		 */
		private View createListViewItem(int position)
		{
			// Inflated with no parent. The ListView attaches the row itself when getView returns
			// it.
			View localView = inflater.inflate(R.layout.list_view_machine_item, null);
			initViewData(localView,position);
			return localView;
		}
		
		/**
		 * 初始化单个机器布局控件-数据
		 * 
		 * @param position 当前数据位置
		 */
		private void initViewData(View returnView,final int position)
		{
			final RelativeLayout itemLayout = (RelativeLayout) returnView.findViewById(R.id.item_layout);
			
			TextView nameTextView = (TextView) returnView.findViewById(R.id.name_text_view);
			
			TextView modelTextView = (TextView) returnView.findViewById(R.id.model_text_view);
			
			ImageView iconImageView = (ImageView) returnView.findViewById(R.id.icon_image_view);
			
			ImageView statusImage = (ImageView) returnView.findViewById(R.id.status_image_view);
			
			final Button itemEditButton = (Button)returnView.findViewById(R.id.checkbox);
			
			final Machine machine = machines.get(position);
			
			nameTextView.setText(AppTools.getLocalizedStringForIconName(context,machine.getName()));
			String mid16 = machine.getMachineID16();
			// Shows characters 2 through 11 of a 16-character ID. "AB0123456789CDEF" gives
			// "0123456789". An ID of any other length, or null, shows an empty text.
			modelTextView.setText((mid16 != null && mid16.length() == 16) ? mid16.substring(2, 12) : "");
			// The old background is cleared first, so a reused row never keeps the previous
			// machine's icon.
			iconImageView.setBackgroundDrawable(null);
			int machineNameIconResID = AppTools.getMachineNameIconResID(machine.getIconName());
			iconImageView.setBackgroundResource(machineNameIconResID);
			
			// The status image is set only outside edit mode; in edit mode it keeps whatever it
			// showed before. Outside edit mode, "111" shows online, "000" offline, "222" updating
			// and "333" update failure. Any other state, null included, shows offline.
			if(isEditing)
			{
				itemEditButton.setVisibility(View.VISIBLE);
			}
			else
			{
				itemEditButton.setSelected(isPress);
				itemEditButton.setVisibility(View.GONE);
				int imgId = R.drawable.device_list_online_icon;		
				if("111".equals(machine.getMachineState()))
				{
					imgId = R.drawable.device_list_online_icon;
					stopFrameAnim(statusImage, imgId);
				}
				else if("000".equals(machine.getMachineState()))
				{
					imgId = R.drawable.device_list_offline_icon;
					stopFrameAnim(statusImage, imgId);
				}
				else if("222".equals(machine.getMachineState()))
				{
					imgId = R.drawable.update_ing;
					stopFrameAnim(statusImage, imgId);
				}
				else if("333".equals(machine.getMachineState()))
				{
					imgId = R.drawable.update_failure;
					stopFrameAnim(statusImage, imgId);
				}
				else
				{
					imgId = R.drawable.device_list_offline_icon;
					stopFrameAnim(statusImage, imgId);
				}
			}
			
			// The row's tag holds its own edit button so the long-press listener can read it back.
			itemLayout.setTag(itemEditButton);
			
			itemLayout.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					// A long press toggles edit mode through the same path as the edit button. If
					// that turned edit mode on, the row is marked and its menu opens. If edit mode
					// was already on, the long press turns it off and no menu opens.
					edit(mEditBtn);
					if(isEditing)
					{
						Button editButton = (Button) itemLayout.getTag();
						isPress = false;
						editButton.setSelected(true);
						showMachineMenuDialog2(position);
					}
					
					return true;
				}
			});
			
			itemLayout.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Returning false lets touches go on to the click and long-click listeners.
					return false;
				}
			});
			
			itemLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(isEditing)
					{
						isPress = true;
						itemEditButton.setSelected(true);
						showMachineMenuDialog2(position);
					}
					else
					{
						// Outside edit mode a tap acts only while the socket is connected.
						// Otherwise it schedules a reconnect and the tap does nothing more.
						if(SocketManager.getInstance().isConnected()){
							if("111".equals(machine.getMachineState())){
								jumpNewMainActivity(machine);
							}else if("000".equals(machine.getMachineState())){
								AppUtils.showToast(context, "净化器处于离线状态，请稍后再试!");
							}else if("222".equals(machine.getMachineState())){
								AppUtils.showToast(context, "净化器正在升级中,请稍候!");
							}else if("333".equals(machine.getMachineState())){
								versionPopu = new VersionFailurePopu(context, new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) 
									{
										versionPopu.dismiss();
									}
								});
								// The failure popup is anchored below the menu button and shifted
								// up by 150 pixels.
								versionPopu.showAsDropDown(mMenuBtn, 0, -150);
							}else{
								AppUtils.showToast(context, "未知错误!");
							}
						}else{
							restrySocketAction();
						}
					}
				}
			});
		}
		
		private void startFrameAnim(ImageView statusImage,int imgId){
			statusImage.setImageResource(imgId);

			if(statusImage.getDrawable() instanceof AnimationDrawable){
				AnimationDrawable drawable =(AnimationDrawable)statusImage.getDrawable();
				drawable.start();
			}
		}
		
		/**
		 * A running frame animation on the current drawable is stopped before the image is
		 * replaced, so a reused row does not keep animating.
		 */
		private void stopFrameAnim(ImageView statusImage,int imgId){
			Drawable drawable = statusImage.getDrawable();
			if(drawable != null){
				if(drawable instanceof AnimationDrawable){
					AnimationDrawable aFrameAnim = (AnimationDrawable) statusImage.getDrawable();
					if(aFrameAnim.isRunning()){
						aFrameAnim.stop();
					}
				}
			}
			statusImage.setImageResource(imgId);
		}
		
		
		/**
		 * 更新当前机器列表单个机器布局
		 * @param returnView 单个机器布局
		 * @param position 当前数据位置
		 */
		private void updateListViewItem(View returnView,int position)
		{
			// Rebinds every view and listener of a reused row to the machine at the new position.
			initViewData(returnView,position);
		}
	}
	
	/**
	 * 机器操作菜单对话框
	 */
	ListDialog listDialog = null ;
	
	/**
	 * 显示机器菜单
	 * @param position 当前选择的机器位置
	 */
	private void showMachineMenuDialog2(final int position){
		
		// Each item's text ID is also its key in the switch below. The layouts shape the top,
		// middle, bottom and cancel rows.
		List<DialogItem> items = new ArrayList<DialogItem>();
		DialogItem dialogItem = new DialogItem(R.string.rename,R.layout.dialog_list_top);
		items.add(dialogItem);
		
		dialogItem = new DialogItem(R.string.change_icon,R.layout.dialog_list_center);
		items.add(dialogItem);
		
		dialogItem = new DialogItem(R.string.delete,R.layout.dialog_list_bottom);
		items.add(dialogItem);
		
		dialogItem = new DialogItem(R.string.back,R.layout.dialog_list_cancel);
		items.add(dialogItem);
		
		listDialog = new ListDialog(context, items);
		// Closing the menu by any route ends edit mode if it is still on.
		listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(isEditing){
						resetEditButton();
					}
				}
			});
		
		listDialog.setItemClick(new ListDialog.OnItemClick() {
			
			@Override
			public void onItemClick(DialogItem item) {
				
				switch (item.getTextId()) {
				case R.string.rename:
					// The EditText is never shown. It supplies the current name as the input
					// dialog's starting text.
					final EditText editText = new EditText(context);
					editText.setText(machines.get(position).getName());
			    	CharSequence text = editText.getText();
			    	if (text instanceof Spannable) 
			    	{
			    	  Selection.setSelection((Spannable) text, text.length());
			    	}
			    	
			    	AppDialog inputDialog = new AppDialog(context);
			    	inputDialog.createInputDialog(context,getResources().getString(R.string.rename),editText.getText().toString(),new AppDialog.OnInputDialogListener() {
			    		@Override
			    		public void onLeftButtonClick()
			    		{
			    			resetEditButton();
			    		}
			    		
			    		@Override
			    		public void onRightButtonClick(String result) 
			    		{
			    			// The new name is saved and shown. The list is not re-sorted until the
			    			// next load.
			    			updateMachinesName(position,result);	
			    			resetEditButton();
			    		}
			    	});
			    	inputDialog.show();
					break;
				case R.string.change_icon:
					Intent intent = new Intent(NewMachineListActivity.this,ChangeIconActivity.class);
					// The icon screen's result comes back through onActivityResult without a
					// position, so the position is kept here.
					selectPosition = position;
					intent.putExtra("machine", machines.get(position));
					startActivityForResult(intent, CHANGE_ICON_ACTIVITY);
					break;
				case R.string.back:
					resetEditButton();
					break;
				case R.string.delete:
					final DialogUtils dialog = new DialogUtils(context);
					dialog.showCustomProgressDialog("正在删除机器...");
					// The server delete runs on its own thread. The local list changes only in the
					// success callback, and a failure leaves the list unchanged apart from the
					// toast.
					Thread mThread = new Thread(new DeleteMachineService(
							context, 
							application.getAppId(),
							machines.get(position).getMachineID16(),
							new InterfaceBase.OnServiceListener() {
								
								@Override
								public void onSuccess(InterfaceBase service, String message) {
									dialog.dismissCustomProgressDialog();
									deleteMachine1(position);
								}
								
								@Override
								public void onError(int errorCode, String message) {
									dialog.dismissCustomProgressDialog();
									AppUtils.showToast(context, "删除失败");
								}
							}
							));
					mThread.start();
					break;
				default:
					break;
				}
			}
		});
		
		listDialog.show();
	}
	
	/**
	 * If the deleted machine is the remembered operation machine, matched by 16-character ID, the
	 * stored one is cleared so auto-connect will not look for it. Then the machine leaves the list
	 * and storage, and an empty list switches to the empty view.
	 */
	private void deleteMachine1(final int position){
		if(operationMachine != null && operationMachine.getMachineID16().equals(machines.get(position).getMachineID16())){
			AppTools.removeOperationMachine(context);
		}
		deleteMachine(machines.get(position));
		adapter.notifyDataSetChanged();
		if(machines.size() == 0){
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(NewMachineListActivity.this, getResources().getString(R.string.new_purifier));
		}
		resetEditButton();
	}
	/**
	 * 删除机器
	 * @param machine 将要删除的机器
	 */
	private void deleteMachine(Machine machine){
		if(machines != null && machines.size() > 0){
			for(Machine machine2 : machines){
				// Machines are matched by 12-character ID, and only the first match is removed.
				// The break right after remove is needed, because continuing a for-each loop after
				// removing from the list throws ConcurrentModificationException.
				if(machine2.getMachineID12().equals(machine.getMachineID12())){
					machines.remove(machine2);
					AppTools.deleteMachine(context, machine2);
					break;
				}
			}
		}
	}
	
	
	/**
	 * isEditing is false when it is tested below, so the button label is set to "edit".
	 */
	private void resetEditButton()
	{
		isEditing = false;
		adapter.setPress(false);
		adapter.notifyDataSetChanged();
		if(isEditing)
		{
			mEditBtn.setText(getResources().getString(R.string.back));
		}
		else
		{
			mEditBtn.setText(getResources().getString(R.string.edit));
		}
	}
	
	/**修改图标的机器位置*/
	private int selectPosition;
	
	/**更新机器名称集合*/
	public void updateMachinesName(int position,String name)
	{
		Machine machine = machines.get(position);
		machine.setName(name);
		AppTools.saveMachine(context, machine);
		adapter.notifyDataSetChanged();
	}
	
	/**更新机器图标集合*/
	public void updateMachinesImageIcon(Machine m)
	{
		Machine machine = machines.get(selectPosition);
		machine.setIconName(m.getIconName());
		machine.setName(m.getName());
		AppTools.saveMachine(context, machine);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDown = false;
		// The back key's down event runs exitApp and is consumed. All other keys, and back events
		// that are not down, go to super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					exitApp();
					isDown = true;
				}
				break;

		}
		
		return isDown || super.onKeyDown(keyCode, event);
	}
	
	/**
	 *显示操作进度的布局
	 * 
	 */
	private void showProgressLayout() 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.progress_layout);
		layout.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏操作进度的布局
	 */
	private void hideProgressLayout() 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.progress_layout);
		layout.setVisibility(View.GONE);
	}
	
	
	/**
	 * 显示错误信息布局
	 * 
	 * @param onClickListener 重试按钮的监听
	 */
	private void showRestartLayout(View.OnClickListener onClickListener) 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.restart_layout);
		Button button = (Button) findViewById(R.id.restart_button);
		layout.setVisibility(View.VISIBLE);
		button.setOnClickListener(onClickListener);
	}

	private void hideRestartLayout() 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.restart_layout);
		layout.setVisibility(View.GONE);
	}

	private void hideNotDataLayout() 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.not_data_layout);
		layout.setVisibility(View.GONE);
	}

	/**
	 * 显示无数据信息布局
	 * 
	 * @param message
	 */
	private void showNotDataLayout(String message) 
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.not_data_layout);
		TextView textView = (TextView) findViewById(R.id.not_data_text_view);
		layout.setVisibility(View.VISIBLE);
		textView.setText(message);
	}
	
	/**
	 * 隐藏机器列表布局
	 */
	private void hideListLayout() 
	{
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示机器列表布局
	 * 
	 */
	private void showListLayout()
	{
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles every socket message in three steps: the upgrade reply, the connection action
	 * strings, and then status parsing of the same data.
	 */
	@Override
	public void onResult(byte type, String data, int socket_state) {
		LKLog.e("MachineListActivity","onResult接收到数据==>"+data);
		
		// During a machine upgrade, a message of type A321 whose characters 16 to 31 equal the
		// current machine's 16-character ID gets command "311" in reply. The length check keeps
		// substring(16, 32) inside the string, which needs at least 33 characters here.
		if(application.isUpMachineVersion &&  AppUtils.getInstance().isContainType(data, "A321")){
			Machine 	machine = application.getMachine();
			if(data != null && data.length() >32 ){
				String mid16 = data.substring(16, 32);
				if(machine != null && mid16.equals(machine.getMachineID16())){
					byte[] cmdData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "311");
					SocketManager.getInstance().sendMessage(cmdData);
				}
			}
		}
		
		if ("CONNECT_ACTION".equals(data))
		{
			
		}
		else if("CLOSE_ACTION".equals(data))
		{   if(!isJumpCreateMachine){
				LKLog.e("MachineListActivity",	"CLOSE_ACTION");
				if(!application.isLockScreen())
				{
					restrySocketAction();
				}else
				{
					LKLog.e("屏幕已锁 无法连接server socket..");
				}
			}
		}
		else if("ERROR_ACTION".equals(data))
		{
			// An error triggers a reconnect only if the socket reports that it is not connected.
			if(!SocketManager.getInstance().isConnected())
			{
				LKLog.e("MachineListActivity","ERROR_ACTION");
				if(!application.isLockScreen()){
					restrySocketAction();
				}
				else
				{
					LKLog.e("屏幕已锁 无法连接server socket..");
				}
			}
		}
		
		
		try {
			// The data is split into pieces, and each piece whose control command type is 'S'
			// updates a machine's state. A ParseException is logged and the pieces after it are
			// skipped.
			String[] dataList = Tools.getOnlineAndOnoffleList(data);
			
			if(dataList != null)
			{
				for (int i = 0; i < dataList.length; i++) 
				{
					data = dataList[i];
			  		BaseSocketData baseSocketData  = new BaseSocketData(data, DataTools.newMap());
			  		
			  		if(baseSocketData.getControlCMDType()=='S')
			  		{
					   String status = baseSocketData.getControlCMD() ;
					   setMachinesStatus(baseSocketData.getApparatusSerial(), status);
					   adapter.notifyDataSetChanged();
					   LKLog.e("净化器状态 ####> "+status);
			  		}
				}
			}
		} catch (ParseException e1) {
			LKLog.e(TAG+"======>>"+e1.getMessage());
		}
	}
	
	
	/**
	 * Compares the first 12 characters of the serial with each machine's 12-character ID, so the
	 * serial must have at least 12 characters. Only the first matching machine is updated.
	 */
	private void setMachinesStatus(String strMachineID,String status)
	{
		if(machines != null && machines.size() != 0)
		{
			for (Machine machine : machines)
			{
				if(machine.getMachineID12().equals(strMachineID.substring(0, 12)))
				{
					machine.setMachineState(status);
					// Status "444" is stored as "111", so the row shows online, and the upgrade
					// flag is cleared. That flag gates the A321 reply in onResult.
					if("444".equals(status)){
						machine.setMachineState("111");
						application.isUpMachineVersion=false;
					}
					break;
				}
			}
		}
	}

	@Override
	public void onMachineResult(byte type, String data) 
	{
		
	}
	
	/**
	 * Starts the auto-connect loop one second later with the timer reset. Without a remembered
	 * machine, nothing happens.
	 */
	public void connectMachine()
	{
			operationMachine = AppTools.getOperationMachine(context);
			if(operationMachine != null)
			{
				isAutoMachine = true;
				LKLog.e("开启自动连接");
				time = 0;
				handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
			}
	}
	
	
	/**
	 * 0 means the timer has not started. The first tick that finds the machine not online records
	 * the start time.
	 */
	long time = 0;
	/**
	 * Each tick looks up the remembered machine by 16-character ID; without a break, the last
	 * match wins. A machine missing from the list is forgotten. If it is online and fromBL is
	 * false, it is opened. If it is not online, the loop re-posts itself every second until 10
	 * whole seconds have passed: whole seconds are counted by integer division, so the tick at 9.9
	 * s re-posts and the one at 10.0 s stops.
	 */
	Handler handlerConnectionMachines = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(!isAutoMachine)
			{
				cancelAutoConnectState();
				return;
			}
			
			if(machines == null || machines.size() == 0)
			{
				cancelAutoConnectState();
				AppUtils.showToast(context, getResources().getString(R.string.please_select_machine));
				return;
			}
			
			Machine  currentOperationMachine = null;
			for (Machine machine : machines) 
			{
				if(machine.getMachineID16().equals(operationMachine.getMachineID16()))
				{
					currentOperationMachine = machine;
				}
			}
			
			if(currentOperationMachine == null)
			{
				cancelAutoConnectState();
				AppUtils.showToast(context, getResources().getString(R.string.please_select_machine));
				AppTools.removeOperationMachine(context);
				return;
			}
			
			// A null state counts as not online.
			if(currentOperationMachine.getMachineState() == null || !"111".equals(currentOperationMachine.getMachineState()))
			{
				if(time == 0)
				{
					time = System.currentTimeMillis();
				}
				
				LKLog.i("花费时间 ==> "+(System.currentTimeMillis()-time)/1000);
				
				if((System.currentTimeMillis()-time)/1000 < 10)
				{
					handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
				}
				else 
				{
					cancelAutoConnectState();
				}
				
			}else{
				if(!isAutoMachine){
					cancelAutoConnectState();
				}else{
					// With fromBL true the loop ends here without posting another message, but
					// isAutoMachine stays set.
					if(!fromBL){
						jumpNewMainActivity(currentOperationMachine);
					}
				}
			}
			
		};
	};
	
	private void cancelAutoConnectState(){
		isAutoMachine = false;
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Setting isBackMachineListActivity keeps the list from reloading on return. The machine is
	 * stored on the application and saved as the operation machine, which the next connectMachine
	 * call will look for.
	 */
	private void jumpNewMainActivity(Machine currentOperationMachine)
	{
		isBackMachineListActivity = true;
		application.setMachine(currentOperationMachine);
		application.setMid(currentOperationMachine.getMachineID16());
		Intent intent = new Intent(context, NewMainActivity.class);
		intent.putExtra("machine",currentOperationMachine);
		
		startActivityForResult(intent, MAIN_ACTIVITY);
		AppTools.saveOperationMachine(context, currentOperationMachine);
	}
	
	/**
	 * 处理网络获取机器后的加载状态
	 */
	private void loadMachineListAfter()
	{
		// After a server fetch, an empty list shows the empty view. Otherwise the list is shown,
		// the adapter is re-attached and the socket connects at once instead of after the usual
		// delay.
		if(machines.size() == 0)
		{
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(NewMachineListActivity.this, getResources().getString(R.string.new_purifier));
		}else
		{
			SocketManager.getInstance().setCanSocketConnect(true);
			showLoadSuccessView();
			listView.setAdapter(adapter);
			SocketManager.getInstance().connectSocket();
		}
	}
}
