package com.zalvovan.ema.util.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 터치 이벤트 가로채기 및 Paging 허용 여부를 제어할 수 있는 ViewPager
 * @see android.support.v4.view.ViewPager ViewPager
 */
public class CustomViewPager extends ViewPager {

	/** Paging 가능 여부 */
	private boolean enabled = true;
	/** 터치이벤트를 가로채도록 할 것인지 Flag */
	private boolean isInterceptTouchEvent = true;

	public CustomViewPager(Context context) {
		super(context);
	}
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 터치이벤트를 가로채도록 할것인지 Set.
	 * @param isInterceptTouchEvent true:가로채기 허락, false:가로채기 허락하지 않음
	 */
	public void setInterceptTouchEvent(boolean isInterceptTouchEvent) {
		this.isInterceptTouchEvent = isInterceptTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When interception is off this always returns false, so child views get the whole gesture
		// and the pager never starts a drag from a touch that began on a child.
		return isInterceptTouchEvent ? super.onInterceptTouchEvent(event) : isInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false while paging is disabled leaves the event unconsumed, so swipes on the
		// pager itself do not change pages.
		if(true == enabled){
			return super.onTouchEvent(event);
		}
		return false;
	}

	/** Paging 허용 (Touch Event 처리) */
	public void setPagingEnable(){
		enabled = true;
	}
	/** Paging 차단 (Touch Event 무시) */
	public void setPagingDisable(){
		enabled = false;
	}

}
