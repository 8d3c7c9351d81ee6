/*
 * Draws a horizontal tab strip whose labels come from a comma-separated XML attribute, with a
 * coloured cursor bar under the selected tab that slides to a new tab in 300 ms. The constructor
 * parses the attribute into tabNames, then init builds the views in code and sizes the cursor to
 * one screen-width share per tab. A touch on a tab calls setCurrentIndex, which animates the
 * cursor from the old index, recolours every label, records the new index and notifies the
 * OnTabChangeListener. Selection code finds each label by fixed child positions inside the item
 * views.
 */
package com.pelmelio.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;

/**
 * 功能：水平选项卡
 */

public class TabBarView extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;// xml转换view对象
	private ImageView cursorView;// 游标对象
	private LinearLayout tabBarLayout;// 标签布局对象

	private String[] tabNames;
	/**
	 * -1 means nothing has been selected yet; the value changes only in setSelectionTabBackground.
	 */
	private int currentIndex = -1;// 当前视图是第几页
	private int cursorOffset;// 坐标偏移量
	private int cursorBitmapWidth;// 游标Bitmap的默认宽度
	private int cursorBitmapHeight;// 游标Bitmap的默认长度

	private OnTabChangeListener onTabChangeListener;

	/**
	 * Other View Constructors
	 * 
	 * @param context
	 * @param attrs
	 */
	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must run before init, which returns early when this leaves tabNames null.
		decodeAttributeSet(attrs);
		init();
	}

	/**
	 * 功能:(产生选项卡组件布局)
	 * 
	 * @param tabNames
	 * @return
	 */
	private View createTabBarView(String[] tabNames) {
		View TabBarViewLayout = createTabBarViewLayout();
		tabBarLayout = (LinearLayout) TabBarViewLayout
				.findViewById(10012);
		View itemView;
		LinearLayout.LayoutParams layoutParams;
		for (int i = 0; i < tabNames.length; i++) {
			if (i == (tabNames.length - 1)) {
				itemView = createTabItemView(tabNames[i], false);
			} else {
				itemView = createTabItemView(tabNames[i], true);
			}
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Widths are WRAP_CONTENT with equal weight, so leftover space is shared equally
			// rather than every tab getting the same width.
			layoutParams.weight = 1;
			// The tag is the tab's position; the touch listener and setSelectionTabBackground read
			// it back with Integer.parseInt.
			itemView.setTag(i);
			// The listener field's initializer runs before the constructor body, so it is already
			// set when init gets here.
			itemView.setOnTouchListener(viewPagerTabOnClick);
			tabBarLayout.addView(itemView, layoutParams);
		}
		return TabBarViewLayout;
	}

	/**
	 * 功能:（产生选项卡组件界面布局）
	 * 
	 * @return
	 */
	private View createTabBarViewLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#DEDEE7"));
		RelativeLayout rLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 33));
		rLayout.setLayoutParams(rLayoutParams);

		ImageView cursorView = new ImageView(context);
		RelativeLayout.LayoutParams cursorLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(context, 7));
		cursorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		cursorView.setLayoutParams(cursorLayoutParams);
		cursorView.setId(10011);
		cursorView.setScaleType(ImageView.ScaleType.MATRIX);// 设置位图显示方式

		LinearLayout linearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearParams);
		linearLayout.setId(10012);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The cursor is added before the tab strip, so the strip is drawn over it within the
		// 33dip-high row.
		rLayout.addView(cursorView);
		rLayout.addView(linearLayout);
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 2));
		imageView.setLayoutParams(imageViewParams);
		imageView.setBackgroundColor(Color.parseColor("#33B5E5"));
		layout.addView(rLayout);
		layout.addView(imageView);
		return layout;
	}

	/**
	 * 功能：(产生选项卡布局item项)
	 * 
	 * @param text
	 * @param isLine
	 *            --是否显示右侧分隔线
	 * @return
	 */
	private View createTabItemView(String text, boolean isLine) {
		View itemViewLayout = createTabItemViewLayout();
		TextView textView = (TextView) itemViewLayout
				.findViewById(10014);
		textView.setTextSize(getTextSize());
		textView.setText(text);

		if (!isLine) {
			ImageView lineView = (ImageView) itemViewLayout.findViewById(
					10013);
			lineView.setVisibility(View.GONE);
		}
		return itemViewLayout;
	}

	/**
	 * 功能：(产生选项卡布局item布局)
	 * 
	 * @return
	 */
	private View createTabItemViewLayout() {
		RelativeLayout rLayout = new RelativeLayout(context);
		LinearLayout linearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 10013);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setGravity(Gravity.CENTER);

		TextView tabTextView = new TextView(context);
		LinearLayout.LayoutParams tabTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tabTextView.setLayoutParams(tabTextViewParams);
		tabTextView.setTextColor(Color.parseColor("#424242"));
		tabTextView.setSingleLine(true);
		tabTextView.setId(10014);

		ImageView lineImageView = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 1), LinearLayout.LayoutParams.FILL_PARENT);
		imageLayoutParams.topMargin = DisplayUtil.dipToPx(context, 7);
		imageLayoutParams.bottomMargin = DisplayUtil.dipToPx(context, 7);
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lineImageView.setLayoutParams(imageLayoutParams);
		lineImageView.setId(10013);
		lineImageView.setBackgroundColor(Color.parseColor("#A5ADAD"));
		// resetTabAllBackground and setSelectionTabBackground rely on this nesting: the item's
		// child 0 is this LinearLayout, and its child 0 is the TextView.
		linearLayout.addView(tabTextView);
		rLayout.addView(linearLayout);
		rLayout.addView(lineImageView);
		return rLayout;
	}

	/**
	 * 功能:(选项卡布局对象初始化 为选项卡赋予名称)
	 * 
	 */
	private void decodeAttributeSet(AttributeSet attrs) {
		// Read with a null namespace under this literal name; if it is absent or empty, tabNames
		// stays null and no tabs are built.
		String tabItemNamesStr = attrs.getAttributeValue(null,
				"pelmelio.tabItemNames");
		if (null != tabItemNamesStr && tabItemNamesStr.length() != 0) {
			tabNames = tabItemNamesStr.split(",");
			for (int i = 0; i < tabNames.length; i++) {
				// Keeps only the text after the last "string/" (7 characters), so
				// "@string/home,About" becomes {"home", "About"}, and that name is used as the
				// label text as is.
				if (tabNames[i].contains("string/")) {
					tabNames[i] = tabNames[i].substring(tabNames[i]
							.lastIndexOf("string/") + 7, tabNames[i].length());
				}
			}
		}
	}

	/**
	 * 功能:(dip-->px dip像素转换为px像素)
	 * 
	 * @param dipValue
	 * @return
	 */
	private int dip(int dipValue) {
		return DisplayUtil.dipToPx(context, dipValue);
	}

	/**
	 * 功能：(获取游标动画对象)
	 * 
	 * @param index
	 *            --此游标要到的第几页
	 * @return
	 */
	private Animation getCursorViewAnimation(int index) {
		TranslateAnimation translateAnimation = null;
		// Returns null when index equals currentIndex; setCurrentIndex only calls this for a
		// different index.
		if (currentIndex != index) {
			// 此偏移量因为游标向左偏移，所以为负值
			int cursorLeftOffset = -(cursorBitmapWidth + (cursorOffset * 2));
			if (currentIndex == 0) {
				// A move to the last tab adds 2px to the end position: from tab 0 to tab 3 the
				// cursor goes from 0 to 812.
				if (index == tabNames.length - 1) {
					translateAnimation = new TranslateAnimation(0,
							cursorLeftOffset * -index + 2, 0, 0);
				} else {
					translateAnimation = new TranslateAnimation(cursorOffset,
							cursorLeftOffset * -index, 0, 0);
				}
			} else {
				// The start is the old tab's position, so tab 1 to tab 2 goes from 270 to 540; on
				// the first selection currentIndex is still -1, so the start is -270.
				if (index == tabNames.length - 1) {
					translateAnimation = new TranslateAnimation(cursorLeftOffset
							* -currentIndex, cursorLeftOffset * -index + 2, 0,
							0);
				} else {
					translateAnimation = new TranslateAnimation(cursorLeftOffset
							* -currentIndex, cursorLeftOffset * -index, 0, 0);
				}
			}
		}
		return translateAnimation;
	}

	/**
	 * 功能：获取标签字体大小
	 * 
	 * @return
	 */
	private int getTextSize() {
		return tabNames.length > 4 ? 15 : 17;
	}

	/**
	 * 功能:(初始化)
	 */
	private void init() {
		if (tabNames == null) {// 没有标签名称时不产生选项卡
			return;
		}
		// The bitmap is 20dip tall but is drawn unscaled in the 7dip-high cursor view.
		cursorBitmapHeight = DisplayUtil.dipToPx(context, 20);
		inflater = LayoutInflater.from(context);
		View view = createTabBarView(tabNames);
		addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Must follow addView, because findViewById(10011) in initCursorView searches this view's
		// children.
		initCursorView();
	}

	/**
	 * 功能:(初始化游标)
	 */
	private void initCursorView() {
		cursorView = (ImageView) findViewById(10011);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The context must be an Activity; any other Context fails this cast.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		int width = outMetrics.widthPixels;// 获取界面宽度
		// This is each tab's share of the full screen width, not of this view's width: 4 tabs on
		// 1080px gives 270, and the array then holds 270 * cursorBitmapHeight pixels of one
		// colour.
		cursorBitmapWidth = width / tabNames.length;
		int[] cursor = new int[cursorBitmapWidth * cursorBitmapHeight];
		for (int i = 0; i < cursorBitmapWidth * cursorBitmapHeight; i++) {
			cursor[i] = Color.parseColor("#33B5E5");
		}
		Bitmap bitmap = Bitmap.createBitmap(cursor, cursorBitmapWidth,
				cursorBitmapHeight, Bitmap.Config.ARGB_8888);// 根据int数组创建bitmap
		cursorView.setImageBitmap(bitmap);

		// 设置初始化游标坐标，使游标居中于每一个选项卡布局中
		cursorOffset = ((width / tabNames.length) - cursorBitmapWidth) / 2;
		Matrix matrix = new Matrix();// 创建对图片处理的matrix类
		// With the MATRIX scale type the bitmap is drawn unscaled from its top-left corner,
		// shifted right by cursorOffset.
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}

	/**
	 * 功能:(重置选项卡所有item背景)
	 */
	private void resetTabAllBackground(LinearLayout titleBar) {
		LinearLayout layout;
		TextView text;
		for (int i = 0; i < titleBar.getChildCount(); i++) {
			layout = (LinearLayout) (((RelativeLayout) titleBar.getChildAt(i))
					.getChildAt(0));
			text = (TextView) layout.getChildAt(0);
			text.setTextColor(Color.parseColor("#424242"));
		}
	}

	/**
	 * 功能:(为选项卡布局中选中的具体标签item设置背景)
	 * 
	 * @param itemLayout
	 */
	private void setSelectionTabBackground(RelativeLayout itemLayout) {
		// 取出标签项中的文字组件并标记为选中颜色
		LinearLayout layout = (LinearLayout) itemLayout.getChildAt(0);
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setTextColor(Color.parseColor("#F21212"));
		// currentIndex changes only here, after setCurrentIndex has already built the animation
		// from the old value.
		currentIndex = Integer.parseInt(itemLayout.getTag().toString());
		String value = textView.getText().toString();
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChange(itemLayout, currentIndex, value);
		}
	}

	/**
	 * 功能:(获取当前选项卡页面位置)
	 * 
	 * @return
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 功能:(设置当前选项卡页面位置)
	 * 
	 * @param currentIndex
	 */
	public void setCurrentIndex(int currentIndex) {
		// There is no range check: the index must be between 0 and tabNames.length - 1, and init
		// must have built the tabs, or the lookups below fail.
		if (this.currentIndex != currentIndex) {
			// The animation is built before setSelectionTabBackground updates currentIndex,
			// because it uses the old index as its start.
			Animation animation = getCursorViewAnimation(currentIndex);
			// Without fill-after, the cursor would jump back to its matrix position when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursorView.startAnimation(animation);
			RelativeLayout layout = (RelativeLayout) tabBarLayout
					.getChildAt(currentIndex);// 获取选中的view
			resetTabAllBackground(tabBarLayout);// 重置所有标签的背景
			setSelectionTabBackground(layout);// 设置选中标签的背景
		}
	}

	/**
	 * 功能:(选项卡根据触屏事件响应函数)
	 */
	private View.OnTouchListener viewPagerTabOnClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			RelativeLayout layout = (RelativeLayout) view;
			int position = Integer.parseInt(layout.getTag().toString());
			if (currentIndex != position) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layout.setBackgroundColor(Color.parseColor("#B2CFDB"));
					break;
				// Only ACTION_UP changes the selection; ACTION_DOWN shows a pressed colour and
				// ACTION_CANCEL clears it.
				case MotionEvent.ACTION_UP:
					layout.setBackgroundColor(Color.parseColor("#00000000"));
					setCurrentIndex(position);
					break;
				case MotionEvent.ACTION_CANCEL:
					layout.setBackgroundColor(Color.parseColor("#00000000"));
					break;
				}
			}
			// Returning true consumes ACTION_DOWN so that the later UP or CANCEL reaches this
			// listener; touches on the selected tab are consumed with no effect.
			return true;
		}
	};

	/**
	 * 功能:选中标签回调事件接口
	 * 
	 */
	public interface OnTabChangeListener {
		public void onTabChange(View view, int position, String value);
	}

	/**
	 * 功能:(设置事件监听器)
	 * 
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.onTabChangeListener = listener;
	}

}
