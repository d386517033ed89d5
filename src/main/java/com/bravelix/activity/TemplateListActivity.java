/*
 * Shows a paged list of templates for the category held in TempData. Each page is looked up first
 * in the local database through Util.da. If that page is empty, it is fetched over HTTP, and the
 * handler stores the reply under its page number and reads the page back. The list is therefore
 * always filled from the database. Scrolling to the end raises now_page_index, and is_load_data
 * blocks further loads until the page is shown or fails. When TempData.home_page_activity_data is
 * set, rows come from a producer, movie or category filter instead, and scroll paging is off. The
 * adapter's bitmap cache is recycled on scroll, on item click and on destroy.
 */
package com.bravelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravelix.R;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateInfoList;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

public class TemplateListActivity extends BaseActivity {

	static final String TAG = "TemplateListActivity";
	
	Handler http_handler;
	HttpUtil http_util;
	
	TextView textview_title;
	
	ImageView imageview_back;
	
	ImageView imageview_loading;
	
	ListView listview_template;
	
	RecommendTemplateListAdapter recommend_template_list_adapter;
	
	Gson gson = new Gson();
	
	ArrayList<TemplateInfoData> template_info_list = new ArrayList<TemplateInfoData>();
	/**
	 * The temp list holds only the page just read. template_info_list holds every page shown so
	 * far, and click and scroll positions index into it.
	 */
	ArrayList<TemplateInfoData> template_info_list_temp = new ArrayList<TemplateInfoData>();
	
	/**
	 * Page numbers start at 1.
	 */
	int now_page_index = 1;
	
	/**
	 * Stays 0 until the first server reply gives pageCount. While it is 0, initTemplateListData
	 * skips its last-page check.
	 */
	int page_total = 0;
	
	boolean is_load_data = false;
	
	Animation rotate_animation;
	
	/**
	 * Static handle to the live instance, cleared in onDestroy.
	 */
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list_layout);
		activity = this;
		
		initWedegit();
		
		initHandler();
		
		initData();
		
		initWedegitEvent();
		
		rotate_animation = AnimationUtils.loadAnimation(this, R.anim.rotateright);
		
		// A request started in initData shows the spinner again through MESSAGE_INIT_NEW.
		hideLoadingImage();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The field is cleared only if it still points here, since a newer instance may already
		// have replaced it.
		if(activity==this)
		{
			activity = null;
		}
		if(recommend_template_list_adapter!=null)
		{
			recommend_template_list_adapter.bitmap.recycleAllBitmap();
		}
		
	}
	@Override
	public void initWedegit()
	{
		listview_template = (ListView) findViewById(R.id.listView1);
		listview_template.setDividerHeight(0);
		textview_title = (TextView) findViewById(R.id.textView6);
		imageview_back = (ImageView) findViewById(R.id.imageView1);
		imageview_loading  = (ImageView) findViewById(R.id.imageView_loading);
	}

	@Override
	public void initWedegitEvent()
	{
		imageview_back.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					// Clearing the home-page data makes the next opening use category mode.
					// Returning true consumes the touch.
					TempData.home_page_activity_data = null;
					TemplateListActivity.this.finish();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData()
	{
		// template_son_category_data_temp must be set even in home-page mode, because its name is
		// used for the title.
		textview_title.setText(TempData.template_son_category_data_temp.type_name);
		
		initTemplateListData(now_page_index);
		
	}

	@Override
	public void refreshData()
	{
		
	}

	@Override
	public void refreshView()
	{
		
	}
	private void initHandler()
	{
		http_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
				case HttpUtil.MESSAGE_ERROR_NEW:
					hideLoadingImage();
					
					Util.showToast(TemplateListActivity.this, getResources().getString(R.string.net_error));
					// the page failed: a later scroll to the end asks for it again
					if(is_load_data)
					{
						now_page_index--;
						is_load_data = false;
					}
					break;
				case HttpUtil.MESSAGE_INIT_NEW:
					showLoadingImage();
					break;
				case HttpUtil.MESSAGE_END_NEW:
					try
					{
						TemplateInfoList til = gson.fromJson(http_util.result_string, TemplateInfoList.class);
						// Only the first reply sets the page count.
						if(page_total==0)
						{
							page_total = til.pages.pageCount;
						}
						// With pageCount 3, a reply for page 4 only shows the last-page toast and
						// stores nothing.
						if(now_page_index <= page_total)
						{
							// After the rows are stored, reading the same page again finds them
							// and builds the list.
							Util.da.insertTemplateInfoData(til.templet_list, now_page_index);	
							initTemplateListData(now_page_index);
						}
						else
						{
							Util.showToast(TemplateListActivity.this, getResources().getString(R.string.already_read_last));
						}
						hideLoadingImage();
					}
					catch (Exception e)
					{
						Log.e(TAG, "data error");
					}
					break;
				}
				super.handleMessage(msg);
			};
		};
		
	}
	private void initTemplateListData(int nowpageindex)
	{
		template_info_list_temp.clear();
		//先从本地数据库读取已缓存的数据
		if(template_info_list_temp.size()<=0)
		{
			// In home-page mode the URL is tested for "producer", then "movie", then "cid", and
			// the first match picks the filter. A URL holding both "movie" and "cid" filters by
			// movie.
			if(TempData.home_page_activity_data==null)
			{
				template_info_list_temp.addAll(Util.da.fetchAllTemplateData(TempData.template_son_category_data_temp.template_type_id, nowpageindex));
			}
			else
			{
				if(TempData.home_page_activity_data.url.contains("producer"))
				{
					template_info_list_temp.addAll(Util.da.fetchAllTemplateDataByMovieNameOrTemplateID(null, null, TempData.home_page_activity_data.producer));
				}
				else if(TempData.home_page_activity_data.url.contains("movie"))
				{
					template_info_list_temp.addAll(Util.da.fetchAllTemplateDataByMovieNameOrTemplateID(TempData.home_page_activity_data.movie,null,null));
				}
				else if(TempData.home_page_activity_data.url.contains("cid"))
				{
					template_info_list_temp.addAll(Util.da.fetchAllTemplateDataByMovieNameOrTemplateID(null, TempData.home_page_activity_data.template_type_id,null));
				}
			}
		}
		
		
		if(template_info_list_temp.size()<=0)
		{
			// A page beyond the known count is not requested.
			if(page_total!=0 && nowpageindex>page_total)
			{
				Util.showToast(this, getResources().getString(R.string.already_read_last));
			}
			else
			{
				http_util = new HttpUtil(http_handler);
				if(TempData.home_page_activity_data!=null)
				{
					String movie_name = TempData.home_page_activity_data.movie;
					// Only the movie name is percent-encoded, by replacing its raw text inside the
					// stored URL. The one-argument encode uses the platform default charset.
					String movie_name_encoder = URLEncoder.encode(movie_name);
					String movie_name_real = TempData.home_page_activity_data.url.replace(movie_name, movie_name_encoder);
					http_util.urlStr = UrlUtil.data_head_url + movie_name_real;
				}
				else
				{
					http_util.urlStr = UrlUtil.GetTemplateList(TempData.template_son_category_data_temp.template_type_id, String.valueOf(nowpageindex), UrlUtil.page_size);
				}
				http_util.ThreadStart();
			}
		}
		else
		{
			//正常加载
			initTemplateListView();
		}
	}
	private void initTemplateListView()
	{
		// Clearing the flag lets the next scroll to the end load another page.
		is_load_data = false;
		template_info_list.addAll(template_info_list_temp);
		// The first page creates the adapter and the listeners once. Later pages give the adapter
		// a fresh copy of the full list after freeing the cached bitmaps.
		if(now_page_index==1)
		{
			recommend_template_list_adapter = new RecommendTemplateListAdapter(this, template_info_list);
			listview_template.setAdapter(recommend_template_list_adapter);
			
			initTeplateEvent();
		}
		else
		{
			recommend_template_list_adapter.bitmap.recycleAllBitmap();
			recommend_template_list_adapter.template_info_list = new ArrayList<TemplateInfoData>(template_info_list);
			recommend_template_list_adapter.notifyDataSetChanged();
		}
		
	}
	
	private void initTeplateEvent()
	{
		listview_template.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(recommend_template_list_adapter!=null)
				{
					recommend_template_list_adapter.bitmap.recycleAllBitmap();
				}
				
				TempData.to_index = 1;
				TempData.template_info_data_temp = template_info_list.get(position);
				Intent intent = new Intent();
				intent.setClass(TemplateListActivity.this, TemplateAndWorkDetailActivity.class);
				startActivity(intent);
			}
		});
		listview_template.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				// This fires when the last row is visible. For example, first 5 plus 4 visible
				// reaches a total of 9, so 9 >= 9 loads the next page. It can also fire on first
				// layout when a page does not fill the screen.
				if(firstVisibleItem+visibleItemCount>=totalItemCount && !is_load_data && TempData.home_page_activity_data==null)
				{
					//读取下一页数据
					now_page_index++;
					is_load_data = true;
					initTemplateListData(now_page_index);
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// More than 8 cached bitmaps frees them all.
				if(recommend_template_list_adapter.bitmap.bitmap_array.size()>8)
				{
					recommend_template_list_adapter.bitmap.recycleAllBitmap();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
				{
					//视图完全不滚动的情况下
					recommend_template_list_adapter.bitmap.recycleAllBitmap();
					// At rest, images load only for the rows on screen. getChildAt uses the
					// position relative to the first visible row, and URLs already cached are
					// skipped.
					for (int i = listview_template.getFirstVisiblePosition(); i <= listview_template.getLastVisiblePosition(); i++) 
					{
						ImageView imageview = (ImageView) view.getChildAt(i - listview_template.getFirstVisiblePosition()).findViewById(R.id.imageView1);
						if(!recommend_template_list_adapter.bitmap.url_array.contains(template_info_list.get(i).demo_img))
						{
							recommend_template_list_adapter.bitmap.putImageViewWithBitmap(template_info_list.get(i).demo_img, imageview,false);
						}
					}
				} 
				
			}
		});
		
	}
	
	private void showLoadingImage()
	{
		FrameLayout.LayoutParams loading_params;
		// With an empty list the spinner is centred. Otherwise it sits at the bottom, and the list
		// gets bottom padding equal to its height so the rows are not hidden under it.
		if(template_info_list.size()==0)
		{
			 loading_params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			 loading_params.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
			 imageview_loading.setLayoutParams(loading_params);
		}
		else
		{
			listview_template.setPadding(0, 0, 0, imageview_loading.getHeight());
			loading_params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			loading_params.gravity = Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM;
			imageview_loading.setLayoutParams(loading_params);
		}
		
		
		imageview_loading.setVisibility(View.VISIBLE);
		imageview_loading.startAnimation(rotate_animation);
	}
	private void hideLoadingImage()
	{
		if(listview_template!=null)
		{
			// Padding is reset because showLoadingImage may have added it.
			listview_template.setPadding(0, 0, 0, 0);
		}
		imageview_loading.setVisibility(View.GONE);
		imageview_loading.clearAnimation();
	}
	

}
