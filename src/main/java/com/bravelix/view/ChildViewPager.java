package com.bravelix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Poster carousel nested in the template list's header: it keeps its own swipes from the list and
 * reports a tap that did not move as a single touch.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	OnSingleTouchListener on_single_touch_listener;
	float down_x, down_y;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		on_single_touch_listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_x = event.getX();
			down_y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - down_x) < slop && Math.abs(event.getY() - down_y) < slop
					&& on_single_touch_listener != null) {
				on_single_touch_listener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
