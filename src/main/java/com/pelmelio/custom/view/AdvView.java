/*
 * Builds a banner in code. A FrameLayout as wide as the screen and heigth dip tall holds a
 * ViewFlow that fills it. A translucent strip at its bottom holds a centred CircleFlowIndicator.
 * Every constructor sets the context, and the height if given, before init, because createLayout
 * reads both. The root and the two inner views get fixed ids 10000 to 10002, so the getters find
 * the children by id and cache them on first use.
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

public class AdvView extends LinearLayout {

	private Context context;

	private View view;

	private LayoutInflater inflater;

	private CircleFlowIndicator circleFlowIndicator;

	private ViewFlow viewFlow;

	/**
	 * Default banner height in dip, used unless the two-argument constructor overrides it.
	 */
	private int heigth = 160;

	public AdvView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AdvView(Context context, int heigth) {
		super(context);
		this.context = context;
		this.heigth = heigth;
		init();
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private View createLayout() {
		LinearLayout advRootLayout = new LinearLayout(context);
		advRootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		advRootLayout.setOrientation(LinearLayout.VERTICAL);
		/**
		 * AdvLayout
		 */
		FrameLayout advLayout = new FrameLayout(context);
		// The width is the screen width as returned by DisplayUtil. The height is heigth converted
		// from dip to pixels through dip().
		advLayout.setLayoutParams(new LayoutParams(DisplayUtil.getScreenWidth(context), dip(heigth)));

		// ViewFlow
		ViewFlow vf = new ViewFlow(context);
		vf.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// getViewFlow looks up this fixed id.
		vf.setId(10002);

		/**
		 * circleFlowIndicator_layout
		 */
		LinearLayout circleFlowIndicator_layout = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		circleFlowIndicator_layout.setLayoutParams(params);
		circleFlowIndicator_layout.setPadding(dip(3), dip(3), dip(3), dip(3));
		circleFlowIndicator_layout.setGravity(Gravity.CENTER);
		// The colour is in ARGB form, so alpha 0x88 lets the flow show through the grey strip.
		circleFlowIndicator_layout.setBackgroundColor(Color.parseColor("#88DEDEDE"));

		// CircleFlowIndicator
		CircleFlowIndicator cfi = new CircleFlowIndicator(context, dip(4), dip(20));
		LinearLayout.LayoutParams paramsCircleFlowIndicator = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsCircleFlowIndicator.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// getCircleFlowIndicator looks up this fixed id.
		cfi.setId(10001);
		cfi.setPadding(dip(2), dip(2), dip(2), dip(2));

		circleFlowIndicator_layout.addView(cfi);

		// FrameLayout draws later children above earlier ones, so adding the flow first puts the
		// indicator strip on top of it.
		advLayout.addView(vf);
		advLayout.addView(circleFlowIndicator_layout);

		advRootLayout.addView(advLayout);

		return advRootLayout;
	}

	private int dip(int dip) {
		return DisplayUtil.dipToPx(context, dip);
	}

	private void init() {
		inflater = LayoutInflater.from(context);
		view = createLayout();
		addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setId(10000);
	}

	public CircleFlowIndicator getCircleFlowIndicator() {
		// Searches the built subtree on first call and caches a non-null result. If no match is
		// found it returns null and searches again on the next call.
		if (circleFlowIndicator == null) {
			circleFlowIndicator = (CircleFlowIndicator) view.findViewById(10001);
			return circleFlowIndicator;
		} else {
			return circleFlowIndicator;
		}

	}

	public ViewFlow getViewFlow() {
		if (viewFlow == null) {
			viewFlow = (ViewFlow) view.findViewById(10002);
			return viewFlow;
		} else {
			return viewFlow;
		}
	}

}
