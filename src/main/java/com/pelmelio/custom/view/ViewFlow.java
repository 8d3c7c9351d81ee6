package com.pelmelio.custom.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager. Each child is a page as large as the flow, laid side by side. A drag moves the
 * pages with the finger; on release the flow settles on the nearest page, or on the neighbour in
 * the direction of a fling. A bound FlowIndicator follows every scroll and page switch.
 */
public class ViewFlow extends ViewGroup {

	/**
	 * Pixels per second. A faster fling turns the page even when it moved less than half a width.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static final int SNAP_DURATION = 300;

	private int touchSlop;

	private float lastMotionX;

	private boolean dragging;

	private VelocityTracker velocityTracker;

	private int currentScreen;

	private FlowIndicator indicator;

	public interface ViewSwitchListener {

		/**
		 * Called when the flow turns to another page.
		 */
		public void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Binds the indicator, which then shows one mark per page.
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// A new width keeps the current page in view.
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps stay with the pages; a horizontal move past the touch slop becomes a drag of the flow.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				lastMotionX = ev.getX();
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX() + (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			// The pages do not move past the first or the last one.
			scrollTo(Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * Scrolls to the page, kept between the first and the last, and tells the indicator when that is
	 * another page.
	 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		ObjectAnimator.ofInt(this, "scrollX", whichScreen * getWidth()).setDuration(SNAP_DURATION).start();
		if (whichScreen != currentScreen) {
			currentScreen = whichScreen;
			if (indicator != null) {
				indicator.onSwitched(getChildAt(whichScreen), whichScreen);
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
