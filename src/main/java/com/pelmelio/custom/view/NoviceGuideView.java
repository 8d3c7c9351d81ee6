/*
 * Builds, in code rather than from a layout resource, a guide screen: a screen-wide frame 25dip
 * shorter than the screen, filled by a ViewFlow, with a CircleFlowIndicator inside a bottom strip
 * that starts hidden. The constructors store the context and then call init, which builds the tree
 * with createLayout and adds it to this view. The two getters look the widgets up by the fixed ids
 * 10002 and 10001 on first use and cache what they find.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;

/**
 * 功能:新手介绍界面
 */
public class NoviceGuideView extends LinearLayout {

	private LayoutInflater inflater;// xml转换view对象
	private View view;// 新手指南组件
	private CircleFlowIndicator circleFlowIndicator;// 圆点组件
	private ViewFlow viewFlow;// 新手介绍图片组件
	/**
	 * Every dip conversion and widget constructor uses this, so it must be set before init runs,
	 * as both constructors do.
	 */
	private Context context;

	/**
	 * Other View Constructors
	 * 
	 * @param context
	 */
	public NoviceGuideView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public NoviceGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 功能:(产生新手指南组件的布局)
	 * 
	 * @return
	 */
	private View createLayout() {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearlp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout frameLayout = new FrameLayout(context);
		// Sized from the screen size rather than from the parent's measure, so it ignores the
		// space this view is actually given.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context)
						- dip(25));
		frameLayout.setLayoutParams(layoutParams);

		// These locals shadow the fields of the same name, so the fields stay null until the
		// getters fill them by id lookup.
		ViewFlow viewFlow = new ViewFlow(context);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		viewFlow.setLayoutParams(frameLayoutParams);
		viewFlow.setId(10002);

		LinearLayout indicatorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		framelp.gravity = Gravity.BOTTOM;
		framelp.bottomMargin = dip(10);
		indicatorLayout.setLayoutParams(framelp);
		indicatorLayout.setPadding(dip(3), dip(3), dip(3), dip(3));
		indicatorLayout.setGravity(Gravity.CENTER);
		indicatorLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The strip starts GONE, so the indicator inside it stays hidden until a caller makes this
		// parent container visible.
		indicatorLayout.setVisibility(View.GONE);

		CircleFlowIndicator circleFlowIndicator = new CircleFlowIndicator(context,
				dip(6), dip(30));

		LinearLayout.LayoutParams linearlp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlp2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		circleFlowIndicator.setId(10001);
		circleFlowIndicator.setPadding(dip(2), dip(2), dip(2), dip(2));

		// 将控件添加到对应的父控件中
		indicatorLayout.addView(circleFlowIndicator);
		frameLayout.addView(viewFlow);
		frameLayout.addView(indicatorLayout);
		linearLayout.addView(frameLayout);
		return linearLayout;
	}

	/**
	 * 功能:(dip-->px dip像素转换为px像素)
	 * 
	 * @param dipValue
	 * @return
	 */
	private int dip(int dipValue) {
		return DisplayUtil.dipToPx(context,dipValue);
	}

	/**
	 * 功能:(初始化界面)
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		view = createLayout();
		addView(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 功能:(获取圆点指示标)
	 * 
	 * @return
	 */
	public CircleFlowIndicator getCircleFlowIndicator() {
		// Searches the built tree for id 10001 only while the field is null, then returns the
		// cached reference; the id must match the one set in createLayout.
		if (circleFlowIndicator == null) {
			circleFlowIndicator = (CircleFlowIndicator) view.findViewById(10001);
			return circleFlowIndicator;
		} else {
			return circleFlowIndicator;
		}
	}

	/**
	 * 功能:(获取新手介绍的图片组件)
	 * 
	 * @return
	 */
	public ViewFlow getViewFlow() {
		if (viewFlow == null) {
			viewFlow = (ViewFlow) view.findViewById(10002);
			return viewFlow;
		} else {
			return viewFlow;
		}
	}

}
