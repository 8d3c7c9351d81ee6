/*
 * Shows up to nine keywords as coloured labels that slide into place from random offsets. The
 * constructor loads the nine background drawables, inflates characters_float_layout and wires each
 * child TextView with its index as tag. startKeywordAnimation stores the keywords and listeners,
 * fills or blanks each slot, builds fresh random animations and starts one per label. A label
 * click reports its index to the item listener. The more button calls the more listener. Both
 * listeners are null until startKeywordAnimation runs, so earlier clicks are ignored.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

import java.util.Random;

public class CharSplashView extends LinearLayout {

	/**
	 * Drives every loop, so drawableName must have this many entries and the inflated layout must
	 * have at least this many TextView children.
	 */
	public static final int LENGTH = 9;

	private static final int ANIMATION_DURATION = 1000;

	private int[] fromXDelta;

	private int[] toXDelta;

	private int[] fromYDelta;

	private int[] toYDelta;

	private Animation[] animations;

	private TextView[] textViews = new TextView[LENGTH];

	private String[] keywords = new String[LENGTH];

	private Random random = new Random();

	private Context context;

	private Drawable[] drawables = new Drawable[LENGTH];

	private OnItemClickListener onItemClickListener;

	private OnMoreClickListener onMoreClickListener;

	/**
	 * Entry i is the background for slot i. The colours repeat from slot 6 onward.
	 */
	private String[] drawableName = new String[] { "page_search_blue.png", "page_search_gray.png",
			"page_search_green.png", "page_search_pink.png", "page_search_red.png", "page_search_yellow.png",
			"page_search_blue.png", "page_search_gray.png", "page_search_green.png", };

	private TextView moreButton;

	public CharSplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDrawables();
		init();

	}

	private void init() {
		// The inflated root is cast to RelativeLayout, and its first LENGTH children are cast to
		// TextView, so any other layout shape fails with a ClassCastException.
		View view = inflate(context, R.layout("characters_float_layout"), null);
		moreButton = (TextView) view.findViewById(R.id("get_more"));
		moreButton.setOnClickListener(moreButtonOnClickListener);
		for (int i = 0; i < LENGTH; i++) {
			textViews[i] = (TextView) ((RelativeLayout) view).getChildAt(i);
			// The click listener reads this index back as the reported position.
			textViews[i].setTag(i);
			textViews[i].setTextColor(Color.WHITE);
			textViews[i].setPadding(DisplayUtil.dip(context, 5), DisplayUtil.dip(context, 3),
					DisplayUtil.dip(context, 5), DisplayUtil.dip(context, 13));
			textViews[i].setOnClickListener(textViewOnClickListener);
		}
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public interface OnItemClickListener {
		public void onClick(View v, int position);
	}

	public interface OnMoreClickListener {
		public void onClick();
	}

	private void initAnimations() {
		animations = new Animation[LENGTH];
		fromXDelta = new int[LENGTH];
		toXDelta = new int[LENGTH];
		fromYDelta = new int[LENGTH];
		toYDelta = new int[LENGTH];
		for (int i = 0; i < LENGTH; i++) {
			// The magnitude is 0 to 499 pixels with a random sign. For example, a sign draw of 0
			// and a magnitude of 120 give -120, so the label starts 120 px to the left and slides
			// to its laid-out spot, since the end delta is 0.
			fromXDelta[i] = (random.nextInt(2) == 1) ? random.nextInt(500) : -random.nextInt(500);
			toXDelta[i] = 0;
			fromYDelta[i] = (random.nextInt(2) == 1) ? random.nextInt(500) : -random.nextInt(500);
			toYDelta[i] = 0;
			animations[i] = new TranslateAnimation(fromXDelta[i], toXDelta[i], fromYDelta[i], toYDelta[i]);
			animations[i].setDuration(ANIMATION_DURATION);
		}
	}

	private void initDrawables() {
		for (int i = 0; i < LENGTH; i++) {
			drawables[i] = AssetsUtil.getDrawable(context, drawableName[i]);
		}
	}

	private void initKeywordsTextView() {
		for (int i = 0; i < LENGTH; i++) {
			// keywords must have at least LENGTH entries. A null entry blanks its slot with a
			// transparent background and empty text, while the label stays clickable.
			if (keywords[i] != null) {
				textViews[i].setBackgroundDrawable(drawables[i]);
				textViews[i].setText(keywords[i]);
			} else {
				textViews[i].setBackgroundColor(Color.parseColor("#00000000"));
				textViews[i].setText("");
			}
		}
	}

	private OnClickListener moreButtonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onMoreClickListener != null) {
				onMoreClickListener.onClick();
			}

		}
	};

	private OnClickListener textViewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// The tag is the Integer index set in init.
				onItemClickListener.onClick(v, (Integer) v.getTag());
			}

		}
	};

	public void startKeywordAnimation(String[] keywords, OnItemClickListener onItemClickListener,
			OnMoreClickListener onMoreClickListener) {
		this.keywords = keywords;
		this.onItemClickListener = onItemClickListener;
		this.onMoreClickListener = onMoreClickListener;
		initKeywordsTextView();
		// Runs on every call, so each start gets new random starting offsets.
		initAnimations();
		for (int i = 0; i < LENGTH; i++) {
			textViews[i].startAnimation(animations[i]);
		}
	}
}
