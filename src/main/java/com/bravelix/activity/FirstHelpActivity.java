/*
 * Presents a three-page swipeable guide built from one cell layout inflated three times, with each
 * page showing its own image. Only the last page reveals an enter button. That button opens
 * MainActivity with a slide transition and finishes this guide, so Back does not return to it.
 */
package com.bravelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravelix.R;
import com.bravelix.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class FirstHelpActivity extends BaseActivity {
	LayoutInflater my_flater;
	ViewPager view_pager;
	ArrayList<View> page_views = new ArrayList<View>();
	View view1;
	View view2;
	View view3;
	ImageView imageview1;
	ImageView imageview2;
	ImageView imageview3;
	TextView textivew_enter_app;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_help_layout);
		my_flater = LayoutInflater.from(this);
		initWedegit();
		initWedegitEvent();
		initData();
		activity = this;
	}

	@Override
	public void initWedegit() {
		view_pager = (ViewPager) findViewById(R.id.viewpager);
		// Each page is a separate inflation of the same layout, so every page has its own
		// imageView1, found through its own view.
		view1 = my_flater.inflate(
				R.layout.first_help_cell_layout, null);
		view2 = my_flater.inflate(
				R.layout.first_help_cell_layout, null);
		view3 = my_flater.inflate(
				R.layout.first_help_cell_layout, null);

		imageview1 = (ImageView) view1.findViewById(R.id.imageView1);
		imageview2 = (ImageView) view2.findViewById(R.id.imageView1);
		imageview3 = (ImageView) view3.findViewById(R.id.imageView1);

		textivew_enter_app = (TextView) view3.findViewById(R.id.textView1);
		textivew_enter_app.setVisibility(View.VISIBLE);

		// The order of page_views is the swipe order, so the enter button appears on the final
		// page.
		page_views.add(view1);
		page_views.add(view2);
		page_views.add(view3);
		view_pager.setAdapter(new ViewPagerAdapter(page_views));
	}

	@Override
	public void initWedegitEvent() {
		textivew_enter_app.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The pressed and released backgrounds give touch feedback, and returning true
					// keeps ACTION_UP delivered after ACTION_DOWN.
					textivew_enter_app
							.setBackgroundResource(R.drawable.kasty_a);
					break;
				case MotionEvent.ACTION_UP:
					textivew_enter_app.setBackgroundResource(R.drawable.kasty);
					startActivity(new Intent(FirstHelpActivity.this,
							MainActivity.class));
					overridePendingTransition(R.anim.push_left_out,
							R.anim.push_right_in);
					// activity is assigned at the end of onCreate, before any touch can arrive, so
					// it is set by the time this runs.
					activity.finish();

					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData() {
		imageview1.setImageResource(R.drawable.xinshoua);
		imageview2.setImageResource(R.drawable.xinshoub);
		imageview3.setImageResource(R.drawable.xinshouc);
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void refreshView() {
	}
}
