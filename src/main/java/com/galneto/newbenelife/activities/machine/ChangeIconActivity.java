/*
 * Lets the user pick one of five preset icons for a Machine passed in through the "machine" extra,
 * and returns the edited Machine to the caller. onCreate maps the machine's stored icon name to a
 * list index, then fills the icon list and attaches the adapter, which marks the selected row.
 * Tapping a row moves the selection and redraws the list. Saving converts the index back to an
 * icon name, renames the machine and finishes with result code 1000.
 */
package com.galneto.newbenelife.activities.machine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;
import com.galneto.newbenelife.entities.Machine;
import com.pelmelio.tools.LKLog;

import java.util.ArrayList;

public class ChangeIconActivity extends Activity {
	private static final String TAG = "WeatherDetailActivity";

	private int resultCode;

	private int selectIndex;

	private Context context;

	private LayoutInflater inflater;

	private Button backButton;

	private Button saveButton;

	private ListView listView;

	private Machine machine;
	
	private MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.change_icon_layout);
		LKLog.d(TAG + " ==>onCreate");
		this.context = this;
		application = (MainApplication) getApplication();
		this.inflater = LayoutInflater.from(context);
		// The extra is required: if it is missing, machine stays null and getIconName below throws
		// a NullPointerException.
		machine = (Machine) getIntent().getSerializableExtra("machine");
		
		findById();

		setEvent();

		setContent();
		
		// selectIndex must be set before init attaches the adapter, because the first rows drawn
		// compare their position against it.
		selectIndex = getIndexforImageName(machine.getIconName());

		init();

	}

	/**
	 * This is the inverse of getImageNameForIndex. Any unrecognised name, null included, falls
	 * back to 0; for example, "device_list_purifier_icon_3" gives 2.
	 */
	private int getIndexforImageName(String imageName) {
		int index = 0;
		if ("device_list_purifier_icon_1".equals(imageName)) {
			index = 0;
		} else if ("device_list_purifier_icon_2".equals(imageName)) {
			index = 1;
		} else if ("device_list_purifier_icon_3".equals(imageName)) {
			index = 2;
		} else if ("device_list_purifier_icon_4".equals(imageName)) {
			index = 3;
		} else if ("device_list_purifier_icon_5".equals(imageName)) {
			index = 4;
		} else {
			index = 0;
		}
		return index;
	}
	
	/**
	 * Row data is kept in display order. Each entry's position is the selection index used by both
	 * name-mapping methods, so this order must match them.
	 */
	private ArrayList<Icon> list = new ArrayList<Icon>();
	
	
	private void init(){
		Icon icon1 = new Icon();
		icon1.iconName = getResources().getString(R.string.de_fault);
		icon1.iconImageRes = R.drawable.device_list_purifier_icon_1;
		
		Icon icon2 = new Icon();
		icon2.iconName = getResources().getString(R.string.sitting_room);
		icon2.iconImageRes = R.drawable.device_list_purifier_icon_2;
		
		Icon icon3 = new Icon();
		icon3.iconName = getResources().getString(R.string.bedroom);
		icon3.iconImageRes = R.drawable.device_list_purifier_icon_3;
		
		Icon icon4 = new Icon();
		icon4.iconName = getResources().getString(R.string.study);
		icon4.iconImageRes = R.drawable.device_list_purifier_icon_4;
		
		Icon icon5 = new Icon();
		icon5.iconName = getResources().getString(R.string.office);
		icon5.iconImageRes = R.drawable.device_list_purifier_icon_5;
		
		list.add(icon1);
		list.add(icon2);
		list.add(icon3);
		list.add(icon4);
		list.add(icon5);
		
		// The adapter is attached only after all five entries are added, so getCount reports 5 on
		// the first layout pass.
		listView.setAdapter(adapter);
	}

	class Icon{
		int iconImageRes;
		String iconName;
	}
	
	private void findById() {
		final TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.title_update_icon);
		backButton = (Button) findViewById(R.id.left_btn);
		saveButton = (Button) findViewById(R.id.right_btn);
		listView = (ListView) findViewById(R.id.list_view);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		saveButton.setOnClickListener(saveOnClickListener);
	}

	private void setContent() {
		saveButton.setText(R.string.save);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back key closes the screen without setting a result. Every key, back included, returns
	 * false, so the event is reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d(TAG + " ==>onActivityResult" + " || requestCode ==> "
				+ requestCode + " || resultCode ==>" + resultCode);
	}

	View.OnClickListener saveOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String iconName = getImageNameForIndex(selectIndex);
			machine.setIconName(iconName);
			// Index 0 gets a fixed name instead of its label. Other indices take the label shown
			// in their row; for example, index 2 takes the bedroom string.
			if (selectIndex == 0) {
				machine.setName("享优乐");
			} else {
				machine.setName(list.get(selectIndex).iconName);
			}
			Intent intent = new Intent();
			intent.putExtra("machine", machine);
			// The caller must check for result code 1000 to pick up the updated machine from the
			// "machine" extra.
			setResult(1000, intent);
			finish();
		}
	};

	/**
	 * Indices 0 to 4 map to the five drawable names; any other index keeps the "ic_machine_icon"
	 * default.
	 */
	private String getImageNameForIndex(int index) {
		String iconName = "ic_machine_icon";
		switch (index) {
		case 0:
			iconName = "device_list_purifier_icon_1";
			break;
		case 1:
			iconName = "device_list_purifier_icon_2";
			break;
		case 2:
			iconName = "device_list_purifier_icon_3";
			break;
		case 3:
			iconName = "device_list_purifier_icon_4";
			break;
		case 4:
			iconName = "device_list_purifier_icon_5";
			break;

		default:
			break;
		}
		return iconName;
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};


	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if its tag matches this position. For example, a view
			// tagged 3 offered for position 1 is discarded, and a fresh row is inflated and tagged
			// 1.
			if (convertView != null
					&& Integer.parseInt(convertView.getTag().toString()) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}
			return convertView;
		}

		/**
		 * 更新列表项
		 */
		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		/**
		 * 创建列表项
		 */
		private View createListViewItem(final int position) {
			View view = inflater.inflate(R.layout.list_view_change_icon_item, null);
			initViewData(view, position);
			return view;
		}

		private void initViewData(View view, final int position) {
			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
			Button deleteButton = (Button) view.findViewById(R.id.item_delete_button);
			TextView statusTextView1 = (TextView) view.findViewById(R.id.status_text_1);
			TextView statusTextView2 = (TextView) view.findViewById(R.id.status_text_2);
			TextView statusTextView3 = (TextView) view.findViewById(R.id.status_text_3);
			ImageView selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
			
			
			Icon icon = list.get(position);
			nameTextView.setText(icon.iconName);
			iconImageView.setBackgroundDrawable(null);
			iconImageView.setBackgroundResource(icon.iconImageRes);
			
			// Only the row whose position equals selectIndex shows the check image. On the other
			// rows, GONE also removes the space the image would take.
			if (selectIndex == position) {
				selectImageView.setVisibility(View.VISIBLE);
			} else {
				selectImageView.setVisibility(View.GONE);
			}

			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this row's position. notifyDataSetChanged redraws all
					// rows, so the mark on the previously selected row disappears.
					selectIndex = position;
					adapter.notifyDataSetChanged();
				}
			});

		}
	};

}
