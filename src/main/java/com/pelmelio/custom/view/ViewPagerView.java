/*
 * A ViewPager that lets an optional listener veto interception: while the listener returns true
 * for an event, the pager does not take the touch stream from its children.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 功能：重写ViewPager 对滑动事件进行拦截操作
 */

public class ViewPagerView extends ViewPager {

	private OnInterceptTouchListener onInterceptTouchListener;

	/**
	 * Other View Constructors
	 * 
	 * @param context
	 * @param attrs
	 */
	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (onInterceptTouchListener != null && onInterceptTouchListener.onIntercep(event)) {
			// Returning false leaves the event with the child; with no listener set, the pager
			// intercepts as usual.
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 功能:Touch拦截监听器接口
	 */
	public interface OnInterceptTouchListener {
		public boolean onIntercep(MotionEvent event);
	}

	/**
	 * 功能:(设置Touch拦截监听器)
	 * 
	 * @param listener
	 */
	public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
		this.onInterceptTouchListener = listener;
	}

}
