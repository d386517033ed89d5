/*
 * Shows a static about screen whose only interaction is a back image that closes the activity; the
 * data and refresh hooks required by BaseActivity are left empty.
 */
package com.bravelix.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravelix.R;

public class AboutMoviebookActivity extends BaseActivity {
	ImageView imageview_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_moviebook);
		initWedegit();
		initWedegitEvent();
	}

	@Override
	public void initWedegit() {
		imageview_back = (ImageView) findViewById(R.id.imageView1);
	}

	@Override
	public void initWedegitEvent() {
		// Returning true for every event keeps ACTION_UP arriving after ACTION_DOWN, so the screen
		// closes when the finger lifts rather than when it presses.
		imageview_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void refreshView() {
	}
}
