/*
 * Adds only the two-argument constructor that layout inflation uses; VideoView's behaviour is
 * otherwise unchanged.
 */
package com.bravelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The detail screen's video view.
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
