/*
 * Builds a tab bar whose tabs, labels and icons all come from layout attributes. The constructor
 * decodes the attributes and builds a horizontal strip of equal-weight tabs, each with an icon
 * over a label. It then finds the strip again by its fixed id and tags each tab with its position.
 * Touches and setTabSelection both use resetTabAllBackground and setSelectionTabBackground, which
 * share currentIndex and call the select listener. The number of tabs follows mainTabItemNames,
 * and both icon arrays are indexed by the same positions, so each needs at least as many entries.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

public class MainTabBarView extends LinearLayout {

	private Context context;
	private LinearLayout tabBar;
	private LayoutInflater inflater;
	private Drawable tabBarBackground;
	private Drawable tabSelectBackground;
	private Drawable[] tabItemDefaultIcons;
	private Drawable[] tabItemSelectIcons;
	/**
	 * Used as the selected tab's background. If it is null, the selected tab gets no background.
	 */
	private Drawable tabItemHoverSelectIcon;
	private String[] tabItemNames;
	private OnSelectTabListener onSelectTabListener;
	
	/**
	 * Starts at 0, so a touch on the first tab is ignored until another index has been selected.
	 */
	private int currentIndex;
	
	// Any touch on another tab clears the highlight; the tab is selected on release
	private OnTouchListener tabOnClick = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LinearLayout layout = (LinearLayout)v;
			int tag = (Integer)layout.getTag();
			// While the touched tab is not current, DOWN and MOVE events already clear every
			// highlight, and only ACTION_UP selects the tab. A gesture that ends any other way
			// leaves no tab highlighted and currentIndex unchanged.
			if(currentIndex != tag){
				LinearLayout viewGroup = (LinearLayout)layout.getParent();
				resetTabAllBackground(viewGroup);
				if(event.getAction()==MotionEvent.ACTION_UP){
					setSelectionTabBackground(layout);
				}
			}
			// Consuming every event keeps the rest of the gesture on this tab, including the
			// ACTION_UP that selects it.
			return true;
		}
	};
	
	public interface OnSelectTabListener{
		void onSelectTab(View clickTab,int tabIndex,String value);
	}
	
	public MainTabBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		decodeAttributeSet(attrs);
		init();
	}

	private void decodeAttributeSet(AttributeSet attrs) {
		String valueTabBarBackground = attrs.getAttributeValue(null, "pelmelio.mainTabBarBackground");
		if (valueTabBarBackground != null && valueTabBarBackground.length() != 0) {
			// The drawable name is the text after the last "drawable/", so "@drawable/tab_bar"
			// gives "tab_bar".
			int index = valueTabBarBackground.lastIndexOf("drawable/") + "drawable/".length();
			String name = valueTabBarBackground.substring(index, valueTabBarBackground.length());
			tabBarBackground = context.getResources().getDrawable(R.drawable(name));
		}
		String valueTabSelectBackground = attrs.getAttributeValue(null, "pelmelio.mainTabSelectBackground");
		if (valueTabSelectBackground != null && valueTabSelectBackground.length() != 0) {
			int index = valueTabSelectBackground.lastIndexOf("drawable/") + "drawable/".length();
			String name = valueTabSelectBackground.substring(index, valueTabSelectBackground.length());
			tabSelectBackground = context.getResources().getDrawable(R.drawable(name));
		}
		String valueTabItemName = attrs.getAttributeValue(null, "pelmelio.mainTabItemNames");
		if (valueTabItemName != null && valueTabItemName.length() != 0) {
			// Each comma-separated entry becomes one tab, so "@string/home,@string/me" gives two
			// tabs labeled "home" and "me".
			tabItemNames = valueTabItemName.split(",");
			for (int i = 0; i < tabItemNames.length; i++) {
				// Tab labels keep only the text after "string/". The literal name is shown, not
				// the resource value; a name without "string/" shows as it is.
				if (tabItemNames[i].contains("string/")) {
					tabItemNames[i] = tabItemNames[i].substring(tabItemNames[i].lastIndexOf("string/") + "string/".length(), tabItemNames[i].length());
				}
			}
		}
		String valueItemDefaultIcons = attrs.getAttributeValue(null, "pelmelio.mainTabItemDefaultIcons");
		if (valueItemDefaultIcons != null && valueItemDefaultIcons.length() != 0) {
			String[] names = valueItemDefaultIcons.split(",");
			tabItemDefaultIcons = new Drawable[names.length];
			for (int i = 0; i < names.length; i++) {
				String name = names[i].substring(names[i].lastIndexOf("drawable/") + "drawable/".length(), names[i].length());
				tabItemDefaultIcons[i] = context.getResources().getDrawable(R.drawable(name));
			}
		}
		
		String valueItemSelectIcons = attrs.getAttributeValue(null, "pelmelio.mainTabItemSelectIcons");
		if (valueItemSelectIcons != null && valueItemSelectIcons.length() != 0) {
			String[] names = valueItemSelectIcons.split(",");
			tabItemSelectIcons = new Drawable[names.length];
			for (int i = 0; i < names.length; i++) {
				String name = names[i].substring(names[i].lastIndexOf("drawable/") + "drawable/".length(), names[i].length());
				tabItemSelectIcons[i] = context.getResources().getDrawable(R.drawable(name));
			}
		}
		
		String hoverValue = attrs.getAttributeValue(null, "pelmelio.mainTabHover");
		if(hoverValue != null && !"".equals(hoverValue)){
			String name =  hoverValue.substring(hoverValue.lastIndexOf("drawable/") + "drawable/".length(), hoverValue.length());
			tabItemHoverSelectIcon = context.getResources().getDrawable(R.drawable(name));
		}
	}

	private void bindEvent(){
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) tabBar.getChildAt(i);
			linearLayout.setTag(i);
			linearLayout.setOnTouchListener(tabOnClick);
		}
	}
	
	private View createMainTabBarLayout() {
		LinearLayout tabsLayout = new LinearLayout(context);
		// findById relies on this fixed id to get the strip back after it has been added.
		tabsLayout.setId(10015);
		if (tabBarBackground == null) {
			// Without a bar background attribute, the asset image tab_bg.png is used.
			tabsLayout.setBackgroundDrawable(AssetsUtil.getDrawable(context, "tab_bg.png"));
		}else {
			tabsLayout.setBackgroundDrawable(tabBarBackground);
		}
		
		if (tabItemNames != null) {
			for (int i = 0; i < tabItemNames.length; i++) {
				LinearLayout tabLL = new LinearLayout(context);
				LayoutParams tabLp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				// A weight of 1 on each tab splits the width equally, so four tabs each take a
				// quarter.
				tabLp.weight = 1.0f;
				tabLL.setLayoutParams(tabLp);
				tabLL.setGravity(Gravity.CENTER);
				tabLL.setOrientation(LinearLayout.VERTICAL);
				tabLL.setPadding(0, this.dip(5), 0, 0);
				ImageView tabIcon = new ImageView(context);
				tabIcon.setLayoutParams(new LayoutParams(this.dip(20),this.dip(20)));
				// tabItemDefaultIcons needs an entry at every name's index. A null entry leaves
				// that icon blank.
				if (tabItemDefaultIcons[i] != null) {
					tabIcon.setBackgroundDrawable(tabItemDefaultIcons[i]);
				}
				TextView tabText = new TextView(context);
				tabText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				tabText.setTextColor(Color.parseColor("#999999"));
				tabText.setTextSize(13);
				tabText.setGravity(Gravity.CENTER_HORIZONTAL);
				if (tabItemNames[i] != null) {
					tabText.setText(tabItemNames[i]);
				}
				tabLL.addView(tabIcon);
				tabLL.addView(tabText);
	
				tabsLayout.addView(tabLL);
			}
		}
		return tabsLayout;

	}
	private int dip(int dip){
		return DisplayUtil.dipToPx(context, dip);
	}
	
	private void findById(){
		tabBar = (LinearLayout) findViewById(10015);
	}
	private void init() {
		inflater = LayoutInflater.from(context);
		// The order matters: findById can find the strip only after it has been added, and
		// bindEvent needs tabBar set.
		addView(createMainTabBarLayout(), LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		findById();
		bindEvent();
	}
	
	private void resetTabAllBackground(LinearLayout viewGroup) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout linearLayout = (LinearLayout) viewGroup.getChildAt(i);
			// Relies on the child order built in createMainTabBarLayout, with the icon at 0 and
			// the label at 1.
			ImageView tabIcon = (ImageView) linearLayout.getChildAt(0);
			TextView textView = (TextView) linearLayout.getChildAt(1);
			int tag = (Integer)linearLayout.getTag();
			tabIcon.setBackgroundDrawable(tabItemDefaultIcons[tag]);
			// Fully transparent, so the bar background shows through unselected tabs.
			linearLayout.setBackgroundColor(Color.parseColor("#00000000"));
			textView.setTextColor(Color.parseColor("#999999"));
		}
	}
	private void setSelectionTabBackground(LinearLayout linearLayout) {
		int tag = (Integer)linearLayout.getTag();
		ImageView tabIcon = (ImageView) linearLayout.getChildAt(0);
		TextView textView = (TextView) linearLayout.getChildAt(1);
		tabIcon.setBackgroundDrawable(tabItemSelectIcons[tag]);
		// The listener is called directly, so setOnSelectTabListener must run before the first
		// selection. It receives the tab's label text as the value.
		onSelectTabListener.onSelectTab(linearLayout,tag,textView.getText().toString());
		currentIndex = tag;
		textView.setTextColor(Color.parseColor("#FFFFFF"));
		linearLayout.setBackgroundDrawable(tabItemHoverSelectIcon);
	}
	
	public void setOnSelectTabListener(OnSelectTabListener onSelectTabListener) {
		this.onSelectTabListener = onSelectTabListener;
	}
	public void setTabSelection(int index) {
		// The index must be a valid tab position. Unlike a touch, this call selects the tab and
		// notifies the listener even when the index is already current.
		LinearLayout linearLayout = (LinearLayout)tabBar.getChildAt(index);
		currentIndex = index;
		resetTabAllBackground(tabBar);
		setSelectionTabBackground(linearLayout);
	}
}
