/*
 * Lets a caller freeze a ViewPager's swiping with one flag that is read on every touch event. Page
 * changes set from code are not affected.
 */
package com.veldato.signals.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; while off, touches never change the page.
 */
public class MyViewPager extends ViewPager {
	
	private boolean enabled = true;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (enabled) {
			return super.onInterceptTouchEvent(event);
		}
		// Because the pager does not intercept, the gesture passes on to the child views, which
		// keep working while paging is off.
		return false;
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isSwipeEnabled() {
		return enabled;
	}
}
