/*
 * Builds a two-button horizontal switch in which one button at a time shows the pressed text
 * color. decodeAttributeSet reads the layout attributes for alpha, colors, text size and labels,
 * and loads the four background images from assets. init then builds both buttons from those
 * fields, so decoding must come first. A click goes through one shared listener to
 * setSelectionItem, which recolors the buttons, notifies the optional listener and records the
 * index.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.ViewUtil;

public class DisplayButton extends LinearLayout {

	private Context context;
	/**
	 * Background alpha for both buttons, from 0 to 255. The default of 230 is slightly
	 * translucent.
	 */
	private int alpha = 230;
	private int textColorNormal = Color.parseColor("#424242");
	private int textColorPress = Color.RED;
	private int textSize = 18;
	private String leftText,rightText;
	private int currentIndex;
	private Button leftButton,rightButton;
	public static final int LEFT_BUTTON = 0;
	public static final int RIGHT_BUTTON = 1;
	
	private OnSelectionItemListener onSelectionItemListener;
	private Drawable leftDrawableNormal;
	private Drawable leftDrawablePress;
	private Drawable rightDrawableNormal;
	private Drawable rightDrawablePress;
	
	public interface OnSelectionItemListener {
		void onSelectButton(int index);
	}

	private OnClickListener buttonOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the LEFT_BUTTON or RIGHT_BUTTON Integer set in init(); the cast relies on it.
			int index = (Integer) v.getTag();
			setSelectionItem(index);
		}
	};

	/**
	 * Only the attribute constructor loads the asset images. Here init passes null drawables to
	 * ViewUtil.newSelector and sets no labels.
	 */
	public DisplayButton(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		init();
	}

	public DisplayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		decodeAttributeSet(attrs);
		init();
	}

	private void decodeAttributeSet(AttributeSet attrs) {
		// Attributes are read with a null namespace, so the plain attribute names must be written
		// exactly as "pelmelio.alpha" and so on.
		String alphaValue = attrs.getAttributeValue(null, "pelmelio.alpha");
		if (alphaValue != null && alphaValue.length() != 0) {
			// A value that is not a whole number makes Integer.parseInt throw
			// NumberFormatException out of the constructor.
			alpha = Integer.parseInt(alphaValue);
		}
		
		String textColorNormalValue = attrs.getAttributeValue(null, "pelmelio.textColorNormal");
		if (textColorNormalValue != null && textColorNormalValue.length() != 0) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any other text
			// throws IllegalArgumentException.
			textColorNormal = Color.parseColor(textColorNormalValue);
		}
		
		String textColorPressValue = attrs.getAttributeValue(null, "pelmelio.textColorPress");
		if (textColorPressValue != null && textColorPressValue.length() != 0) {
			textColorPress = Color.parseColor(textColorPressValue);
		}
		
		String textSizeValue = attrs.getAttributeValue(null, "pelmelio.textSize");
		if (textSizeValue != null && textSizeValue.length() != 0) {
			// Passed to setTextSize(float), which reads it as scaled pixels.
			textSize = Integer.parseInt(textSizeValue);
		}
		
		leftText = attrs.getAttributeValue(null, "pelmelio.leftText");
		rightText = attrs.getAttributeValue(null, "pelmelio.rightText");
		leftDrawableNormal = AssetsUtil.getDrawable(context, "btn_left_normal.png");
		leftDrawablePress = AssetsUtil.getDrawable(context, "btn_left_press.png");
		rightDrawableNormal = AssetsUtil.getDrawable(context, "btn_right_normal.png");
		rightDrawablePress = AssetsUtil.getDrawable(context, "btn_right_press.png");
	}

	private int dip(int dipValue) {
		return DisplayUtil.dipToPx(context, dipValue);
	}

	private void init() {
		
		leftButton = new Button(context);
		// Each button is fixed at 66 by 44 dip, so the pair spans 132 dip.
		LayoutParams layoutParams = new LayoutParams(dip(66), dip(44));
		leftButton.setBackgroundDrawable(ViewUtil.newSelector(context,leftDrawableNormal,leftDrawablePress));
		leftButton.setLayoutParams(layoutParams);
		// The alpha is applied to the selector returned by getBackground(), after that selector
		// has been installed.
		leftButton.getBackground().setAlpha(alpha);
		leftButton.getPaint().setFakeBoldText(true);
		leftButton.setTextColor(textColorNormal);
		leftButton.setTextSize(textSize);
		// buttonOnClick casts this Integer tag back to get the index.
		leftButton.setTag(LEFT_BUTTON);
		leftButton.setOnClickListener(buttonOnClick);
		leftButton.setPadding(0, 0, 0, dip(3));
		if (leftText != null) {
			leftButton.setText(leftText);
		}
		
		rightButton = new Button(context);
		layoutParams = new LayoutParams(dip(66), dip(44));
		rightButton.setLayoutParams(layoutParams);
		rightButton.setBackgroundDrawable(ViewUtil.newSelector(context,rightDrawableNormal,rightDrawablePress));
		rightButton.getBackground().setAlpha(alpha);
		rightButton.getPaint().setFakeBoldText(true);
		rightButton.setTextColor(textColorNormal);
		rightButton.setTextSize(textSize);
		rightButton.setTag(RIGHT_BUTTON);
		rightButton.setOnClickListener(buttonOnClick);
		rightButton.setPadding(0, 0, 0, dip(3));
		if (rightText != null) {
			rightButton.setText(rightText);
		}
		addView(leftButton);
		addView(rightButton);
	}
	
	private void resetButtonTextColor() {
		// Casts every child to Button. This holds because init adds only the two buttons.
		for (int i = 0; i < getChildCount(); i++) {
			Button button = (Button) getChildAt(i);
			int tag = (Integer) button.getTag();
			button.setTextColor(textColorNormal);
		}
	}
	
	public int getCurrentItem(){
		return currentIndex;
	}

	public void setOnSelectionItemListener(OnSelectionItemListener onSelectionItemListener) {
		this.onSelectionItemListener = onSelectionItemListener;
	}
	
	public void setSelectionItem(int index) {
		// Clearing first leaves exactly one button in the press color for index 0 or 1. Any other
		// index leaves both buttons normal, but it is still reported and stored.
		resetButtonTextColor();
		switch (index) {
		case LEFT_BUTTON:
			leftButton.setTextColor(textColorPress);
			break;
		case RIGHT_BUTTON:
			rightButton.setTextColor(textColorPress);
			break;
		}
		
		if (onSelectionItemListener != null) {
			// The listener runs before currentIndex changes, so getCurrentItem() inside the
			// callback still returns the previous index. Selecting the current button again
			// notifies the listener again.
			onSelectionItemListener.onSelectButton(index);
		}

		currentIndex = index;
	}
}
