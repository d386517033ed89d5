/*
 * Supplies a ViewPager with pages from a list of views that the caller builds and passes in.
 * instantiateItem adds the view at the given position to the container and returns that same view
 * as the page key, so isViewFromObject matches by identity and destroyItem can cast the key back
 * to View and remove it.
 */
package com.bravelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of page views (home pages, poster carousel, intro).
 */
public class ViewPagerAdapter extends PagerAdapter {

	ArrayList<View> page_views;

	public ViewPagerAdapter(ArrayList<View> page_views) {
		this.page_views = page_views;
	}

	@Override
	public int getCount() {
		return page_views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(page_views.get(position));
		return page_views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
