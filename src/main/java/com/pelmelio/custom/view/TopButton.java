/*
 * Wraps one Button, 33dip high with 5dip side margins, white size-15 text and 15dip horizontal
 * padding, whose text and background drawable come from XML attributes. The attribute constructor
 * decodes these before init builds the button. The context-only constructor skips decoding, so
 * that button gets no text or custom background. Click listeners set on this view go to the inner
 * button.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

/**
 * 功能：Activity界面顶部自定义按钮
 */

public class TopButton extends LinearLayout {

	private Context context;
	private String buttonText;
	private Drawable buttonSelector;
	private Button button;

	/**
	 * Other View Constructors
	 * 
	 * @param context
	 * @param attrs
	 */
	public TopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		decodeAttributeSet(attrs);
		init();
	}

	/**
	 * Other View Constructors
	 * 
	 * @param context
	 */
	public TopButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 功能:(TopButton按钮对象初始化 为按钮赋予文字和背景)
	 * 
	 */
	private void decodeAttributeSet(AttributeSet attrs) {
		// Both attributes are read with a null namespace under literal names; absent or empty
		// values leave the fields null, and init then skips them.
		String textStr = attrs.getAttributeValue(null, "pelmelio.text");
		if (null != textStr && textStr.length() != 0) {
			buttonText = textStr;
		}
		String selectorStr = attrs.getAttributeValue(null, "pelmelio.selector");
		if (null != selectorStr && selectorStr.length() != 0) {
			// Keeps the text after the last "drawable/" (9 characters), so "@drawable/top_btn"
			// gives "top_btn"; the value R.drawable returns for it is then loaded with
			// getDrawable.
			String text = selectorStr.substring(
					selectorStr.lastIndexOf("drawable/") + 9,
					selectorStr.length());
			int drawableId = R.drawable(text);
			buttonSelector = context.getResources().getDrawable(drawableId);
		}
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
	 * 功能:(初始化)
	 */
	private void init() {
		button = new Button(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dip(33));
		layoutParams.rightMargin = dip(5);
		layoutParams.leftMargin = dip(5);
		button.setLayoutParams(layoutParams);

		if (buttonSelector != null) {
			button.setBackgroundDrawable(buttonSelector);
		}
		if (buttonText != null) {
			button.setText(buttonText);
		}
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setTextSize(15);
		button.setPadding(dip(15), 0, dip(15), 0);

		addView(button);
	}

	/**
	 * 功能:(为按钮设置点击事件监听器)
	 * 
	 * @param listener
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Clicks reach the listener only through the inner button; the surrounding layout, margins
		// included, gets no listener.
		button.setOnClickListener(listener);
	}

}
