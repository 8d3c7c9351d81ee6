/*
 * Lets outside code stop the scroll view from intercepting touch events through one optional
 * listener, so child views can keep gestures that the ScrollView would otherwise take for
 * scrolling.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollview extends ScrollView {

	public interface OnInterceptTouchListener{
		boolean onIntercep(MotionEvent ev);
	}
	
	public CustomScrollview(Context context) {
		super(context);
	}
	
	public CustomScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(onInterceptTouchListener!=null){
			if(onInterceptTouchListener.onIntercep(ev)){
				// Returning false leaves the event with the children and skips the ScrollView's
				// own check.
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	private OnInterceptTouchListener onInterceptTouchListener;

	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}
}
