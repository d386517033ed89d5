/*
 * Wraps recommend_son_layout1, inflated without a parent in the constructor, as my_layout for the
 * caller to attach. Every BaseView hook is empty, so the view loads no data and handles no events.
 */
package com.bravelix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravelix.R;

public class MainRecommendSonView1 extends BaseView{

	public MainRecommendSonView1(Context context) {
		my_context=context;
		my_flater=LayoutInflater.from(context);
		my_layout=(LinearLayout) my_flater.inflate(R.layout.recommend_son_layout1, null);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initWedgit() {

	}

	@Override
	public void initWedgitEnvent() {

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
