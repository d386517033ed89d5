/*
 * Shows the picture held in TempData.bitmap above a list of templates read from Util.da for the
 * current UrlUtil.template_type_id. Tapping a row stores that template in TempData and opens
 * VideoPlayActivity. Row images are requested through the adapter's bitmap helper only when
 * scrolling stops. Its cached bitmaps are recycled on scroll, resume and destroy to limit memory
 * use. The adapter and the activity are kept in static fields.
 */
package com.bravelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravelix.R;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.util.ArrayList;

public class HomePageCameraToActivity extends BaseActivity {
	public static RecommendTemplateListAdapter recommend_template_list_adapter;
	public static Activity activity;
	LayoutInflater my_flater;
	ListView listview_template;
	ImageView imageview_back;
	ImageView imageview_show_picture;

	ArrayList<TemplateInfoData> template_info_list=new ArrayList<TemplateInfoData>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_camera_to_layout);
		my_flater = LayoutInflater.from(this);
		initWedegit();
		initWedegitEvent();
		initData();
		activity=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(recommend_template_list_adapter!=null){
			recommend_template_list_adapter.bitmap.recycleAllBitmap();
		}
	}

	/**
	 * Runs after onCreate as well, then on every return to the foreground. It drops the cached
	 * bitmaps and sets up the views, listeners and adapter again, while keeping the template list
	 * that is already loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(recommend_template_list_adapter!=null){
			recommend_template_list_adapter.bitmap.recycleAllBitmap();
		}
		initWedegit();
		initWedegitEvent();
		initData();
	}
	@Override
	public void initWedegit() {
		imageview_back=(ImageView)findViewById(R.id.imageView1);
		imageview_show_picture=(ImageView)findViewById(R.id.imageview_show);
		listview_template=(ListView)findViewById(R.id.listView1);
	}

	@Override
	public void initWedegitEvent() {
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
		listview_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The chosen template reaches VideoPlayActivity through static TempData fields,
				// not Intent extras.
				TempData.to_index = 4;
				TempData.template_info_data_temp = template_info_list
						.get(position);
				startActivity(new Intent(HomePageCameraToActivity.this,
						VideoPlayActivity.class));
			}
		});
		listview_template.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// More than eight cached bitmaps are recycled on any scroll-state change,
				// including during a fling.
				if (recommend_template_list_adapter.bitmap.bitmap_array.size() > 8) {
					recommend_template_list_adapter.bitmap
							.recycleAllBitmap();
				}

				//判断滚动停止，加载图片
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					recommend_template_list_adapter.bitmap
							.recycleAllBitmap();
					// Child views are indexed from the first visible row; with rows 5 to 8
					// visible, row 7 is child 2.
					for (int i=listview_template.getFirstVisiblePosition();i<=listview_template.getLastVisiblePosition();i++){
						ImageView imageview=(ImageView) view.getChildAt(i
								- listview_template.getFirstVisiblePosition())
								.findViewById(R.id.imageView1);

						// Rows whose demo image URL is already in url_array are not requested
						// again.
						if (!recommend_template_list_adapter.bitmap.url_array
								.contains(template_info_list
										.get(i).demo_img)) {
							recommend_template_list_adapter.bitmap
									.putImageViewWithBitmap(
											template_info_list
													.get(i).demo_img,
											imageview, false);
						}
					}


				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});

	}

	@Override
	public void initData() {
		// The database is queried only while the list is empty, so later resumes reuse the same
		// list and positions.
		if(template_info_list.size()<=0){
			template_info_list=new ArrayList<TemplateInfoData>(Util.da.fetchAllTemplateData(String.valueOf(UrlUtil.template_type_id), 1));
		}
		recommend_template_list_adapter = new RecommendTemplateListAdapter(
				this, template_info_list);
		listview_template.setAdapter(recommend_template_list_adapter);
		// If the bitmap is missing or recycled, the preview stays unchanged instead of trying to
		// draw a recycled bitmap.
		if(TempData.bitmap!=null&&!TempData.bitmap.isRecycled()){
		imageview_show_picture.setImageBitmap(TempData.bitmap);
		}

	}

	@Override
	public void refreshData() {
	}

	@Override
	public void refreshView() {
	}
}
