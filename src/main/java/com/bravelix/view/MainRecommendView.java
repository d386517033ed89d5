/*
 * Builds a three-page home screen: a row of three tab labels with a sliding indicator image above
 * a ViewPager whose pages hold a category list, a recommended-template list and a works list. Each
 * list loads lazily when the pager settles on its page. Data comes first from the local database
 * through Util.da; if none is stored, an HttpUtil request runs, and its reply reaches
 * http_handler, where http_index picks how to parse, store and re-run the matching init method,
 * which then finds the rows. The template list can also carry a poster pager header that a Timer
 * advances every three seconds through myHandler.
 */
package com.bravelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.activity.RoundCircleTemplateActivity;
import com.bravelix.activity.TemplateAndWorkDetailActivity;
import com.bravelix.activity.TemplateListActivity;
import com.bravelix.adapter.CategoryListAdapter;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.adapter.RecommendWorksListAdapter;
import com.bravelix.adapter.ViewPagerAdapter;
import com.bravelix.data.HomePageActivityData;
import com.bravelix.data.HomePageActivityList;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateInfoList;
import com.bravelix.data.TemplateParentCategoryData;
import com.bravelix.data.TemplateParentCategoryList;
import com.bravelix.data.TemplateSonCategoryData;
import com.bravelix.data.TemplateSonCategoryDataList;
import com.bravelix.data.WorksInfoData;
import com.bravelix.data.WorksInfoList;
import com.bravelix.util.BitmapRecycleUtil;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the outer pager for settled page changes and to the poster ChildViewPager for single
 * taps on a poster.
 */
public class MainRecommendView extends BaseView implements ViewPager.OnPageChangeListener,ChildViewPager.OnSingleTouchListener
{
	
	TextView textview_left,textview_center,textview_right;
	ImageView imageview_scroll;
	/**
	 * Always replaced in the constructor by one of three sizes picked from the screen dimensions.
	 */
	int imageview_scroll_width = 16;
	
	ImageView imageview_loading;
	
	/**
	 * Horizontal offsets, in pixels, where the indicator image rests under the left, centre and
	 * right tab.
	 */
	int imageview_left_position,imageview_center_position,imageview_right_position;
	
	public ViewPager view_pager;
	/**
	 * Old and new page indexes used to animate the indicator from one tab to the next.
	 */
	int view_pager_old_index,view_pager_new_index;
	
	ArrayList<View> page_views = new ArrayList<View>();
	
	/**
	 * Each son view supplies the layout that becomes one pager page, in order 0, 1, 2.
	 */
	MainRecommendSonView1 mrv1;
	MainRecommendSonView2 mrv2;
	MainRecommendSonView3 mrv3;
	
	ListView listview_category,listview_template,listview_works;
	
	Animation rotate_animation;
	
	/**
	 * Indicator slide durations in milliseconds: a short one for the first placement, a longer one
	 * for later tab changes.
	 */
	int first_time_delay = 20;
	int other_time_delay = 120;
	
	public MainRecommendView(Context context) 
	{
		my_context = context;	
		my_flater = LayoutInflater.from(my_context);					
		my_layout = (LinearLayout) my_flater.inflate(R.layout.recommend_layout,null);

		// Loads and recycles the poster images shown in the template list header.
		bitmap_activity = new BitmapRecycleUtil(context);
		
		// The indicator width follows the larger screen side. For example, a 1080x1920 screen gets
		// 116 because its height reaches 1200, and a 480x800 screen gets 70.
		if(Util.ScreenHight >= 1200 || Util.ScreenWidth >= 1200)
		{
			imageview_scroll_width = 116;
		}
		else if(Util.ScreenHight >= 800 || Util.ScreenWidth >= 800)
		{
			imageview_scroll_width = 70;
		}
		else
		{
			imageview_scroll_width = 47;
		}		

		imageview_left_position = Util.ScreenWidth*0;
		// For example, with a 720-pixel screen and a 70-pixel indicator, the centre offset is
		// (720-70)>>1 = 325 and the right offset is 720-70 = 650.
		imageview_center_position = (Util.ScreenWidth-imageview_scroll_width)>>1;
		imageview_right_position = Util.ScreenWidth-imageview_scroll_width;
		
		// Widgets must exist before their listeners are attached. http_handler must exist before
		// initRecommendTemplate, because that method may start a request that reports back to it.
		initWedgit();
		initWedgitEnvent();
		
		initHandler();
						
		// The flag is still false at construction, so the recommended templates always start
		// loading here for the middle page.
		if(!is_template_init_over)//未初始化
		{
			initRecommendTemplate();
		}

		rotate_animation = AnimationUtils.loadAnimation(my_context, R.anim.rotateright);
		
		// Clears any poster chosen earlier, so screens opened later do not see a stale selection.
		TempData.home_page_activity_data = null;
	}
	
	@Override
	public void initView()
	{
		
	}

	@Override
	public void initWedgit() 
	{
		textview_left = (TextView) my_layout.findViewById(R.id.textview_left);
		textview_center = (TextView) my_layout.findViewById(R.id.textview_center);
		textview_right = (TextView) my_layout.findViewById(R.id.textview_right);
		
		imageview_scroll = (ImageView) my_layout.findViewById(R.id.imageView_scroll);

		view_pager = (ViewPager) my_layout.findViewById(R.id.viewpager);
		imageview_loading = (ImageView) my_layout.findViewById(R.id.imageView_loading);
		imageview_loading.setVisibility(View.GONE);
		
		mrv1 = new MainRecommendSonView1(my_context);
		mrv2 = new MainRecommendSonView2(my_context);
		mrv3 = new MainRecommendSonView3(my_context);				
				
		page_views.add(mrv1.my_layout);
		page_views.add(mrv2.my_layout);
		page_views.add(mrv3.my_layout);		
				
		view_pager.setAdapter(new ViewPagerAdapter(page_views));
		view_pager.setOnPageChangeListener(this);
		// Opens on the middle page, the recommended templates, without waiting for a page change
		// to load it.
		view_pager.setCurrentItem(1);

		setFontColor(view_pager.getCurrentItem());
		
		// Moves the indicator from the left tab to the centre tab, matching the start page.
		setImageViewScrollAnimation(0, 1, first_time_delay);
		// Records where the indicator now rests. onPageScrollStateChanged uses this as the start
		// of its next slide.
		TempData.now_scroll_view_image = 1;
		
		view_pager_old_index = view_pager.getCurrentItem();
	}

	@Override
	public void initWedgitEnvent() 
	{
		//滚动栏点击事件
		textview_left.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{				
				// Only ACTION_DOWN switches pages. Returning true consumes every event in the
				// gesture, so the label never receives a click.
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(view_pager.getCurrentItem() != 0)
					{
						view_pager.setCurrentItem(0, true);
					}					
					break;
				}		
				}
				
				return true;
			}
		});		
		
		textview_center.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(view_pager.getCurrentItem() != 1)
					{
						view_pager.setCurrentItem(1, true);
					}					
					break;
				}		
				}
				
				return true;
			}
		});

		textview_right.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{				
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					if(view_pager.getCurrentItem() != 2)
					{
						view_pager.setCurrentItem(2, true);
					}					
					break;
				}		
				}
				
				return true;
			}
		});
	}

	@Override
	public void initData() 
	{

	}

	@Override
	public void refreshData() 
	{

	}

	@Override
	public void refreshView() 
	{

	}

	//页面更新状态响应
	@Override
	public void onPageScrollStateChanged(int state) 
	{
		// Work runs only once the pager has settled on a page, not on every scroll step.
		if (state == ViewPager.SCROLL_STATE_IDLE) 
		{
			//设置顶栏字体颜色
			setFontColor(view_pager.getCurrentItem());
			
			//顶栏滚动动画
			view_pager_old_index = TempData.now_scroll_view_image;
			// The slide starts from the stored indicator position rather than from
			// view_pager_old_index, so it begins where the last animation ended.
			view_pager_new_index = view_pager.getCurrentItem();
			setImageViewScrollAnimation(view_pager_old_index, view_pager_new_index, other_time_delay);
			
			// Landing on the middle page frees the works list bitmaps and clears its flag, so the
			// works page rebuilds on the next visit. Landing on the right page does the same for
			// the template list. Landing on the left page frees nothing.
			switch(view_pager_new_index)
			{
			case 0:
			{
				if(!is_category_init_over)
				{
					initCagtegory();
				}				
				break;
			}
			
			case 1:
			{
				if(!is_template_init_over)
				{
					initRecommendTemplate();
				}
				
				if(recommend_works_list_adapter != null)
				{
					recommend_works_list_adapter.bitmap.recycleAllBitmap();	
					
					is_work_init_over = false;
				}						
				break;
			}
			
			case 2:
			{
				if(!is_work_init_over)
				{
					initRecommendWorks();
				}
				
				if(recommend_template_list_adapter != null)
				{
					recommend_template_list_adapter.bitmap.recycleAllBitmap();	
					
					is_template_init_over = false;
				}				
				break;
			}
			}
			
			// Saved only after the switch, so the next settle animates from this page.
			TempData.now_scroll_view_image = view_pager_new_index;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
	}

	@Override
	public void onPageSelected(int arg0) 
	{
		
	}
	
	//设置上方标题字体颜色
	private void setFontColor(int now_position)
	{
		// The active tab is white and the other two are half white. Any position other than 0 to 2
		// leaves the colours unchanged.
		switch(now_position)
		{
		case 0:
		{
			textview_left.setTextColor(my_context.getResources().getColor(R.color.white));
			textview_center.setTextColor(my_context.getResources().getColor(R.color.half_white));
			textview_right.setTextColor(my_context.getResources().getColor(R.color.half_white));
			break;
		}
		
		case 1:
		{
			textview_left.setTextColor(my_context.getResources().getColor(R.color.half_white));
			textview_center.setTextColor(my_context.getResources().getColor(R.color.white));
			textview_right.setTextColor(my_context.getResources().getColor(R.color.half_white));
			break;
		}
		
		case 2:
		{
			textview_left.setTextColor(my_context.getResources().getColor(R.color.half_white));
			textview_center.setTextColor(my_context.getResources().getColor(R.color.half_white));
			textview_right.setTextColor(my_context.getResources().getColor(R.color.white));
			break;
		}
		}
	}
	
	//设置顶栏滚动动画
	public void setImageViewScrollAnimation(int old_index,int new_index,int time_delay)
	{
		// An index outside 0 to 2 leaves its position at 0, the left tab.
		int from_position = 0,to_position = 0;
		switch(old_index)//从上一个结束位置开始
		{
		case 0:
		{
			from_position = imageview_left_position;
			break;
		}
		
		case 1:
		{
			from_position = imageview_center_position;
			break;
		}
		
		case 2:
		{
			from_position = imageview_right_position;
			break;
		}
		}
		
		switch(new_index)//到新的位置
		{
		case 0:
		{
			to_position = imageview_left_position;
			break;
		}
		
		case 1:
		{
			to_position = imageview_center_position;
			break;
		}
		
		case 2:
		{
			to_position = imageview_right_position;
			break;
		}
		}
		
		// For example, going from page 1 to page 2 on the 720-pixel screen above slides from x 325
		// to x 650. A TranslateAnimation does not move the view's layout, so setFillAfter keeps
		// the image drawn at the end offset.
		TranslateAnimation animation = new TranslateAnimation(from_position,to_position, 0, 0);		
		animation.setDuration(time_delay);//单位millis
		animation.setFillAfter(true);
		imageview_scroll.startAnimation(animation);
	}
	
	//初始化主页模板
	ArrayList<TemplateInfoData> template_info_list = new ArrayList<TemplateInfoData>();
	/**
	 * Rebuilt each time the template list is initialised. Its bitmap helper is recycled when the
	 * user moves to the works page.
	 */
	RecommendTemplateListAdapter recommend_template_list_adapter;
	
	/**
	 * True when stored poster data exists. In that case list row 0 is the poster header, and every
	 * template row is shifted by one.
	 */
	boolean is_have_activity = false;
	boolean is_activity_init_over = false;
	
	public boolean is_template_init_over = false;
	/**
	 * Uses the stored templates of type UrlUtil.template_type_id, page 1. If none are stored, it
	 * requests page "0" from the server. That reply is handled as case 3, which stores the
	 * templates and requests the posters. The poster reply, case 6, calls this method again, and
	 * the stored rows then build the list. Any exception closes the database and ends the process.
	 */
	public void initRecommendTemplate()
	{
		try
		{
			if(template_info_list.size() <= 0)
			{
				template_info_list = new ArrayList<TemplateInfoData>(Util.da.fetchAllTemplateData(String.valueOf(UrlUtil.template_type_id),1));
			}				
						
			if(template_info_list.size() <= 0)
			{
					http_util = new HttpUtil(http_handler);//通用Handler
					
					http_util.urlStr = UrlUtil.GetTemplateList(String.valueOf(UrlUtil.template_type_id),"0",UrlUtil.page_size);
					http_util.ThreadStart();
					
					// Tells http_handler to read the coming reply as a template list, case 3.
					http_index = 3;
			}
			else
			{
				//活动
				home_activity_list = Util.da.fetchAllHomePageActivityData();
					
				if(home_activity_list.size() > 0)
				{
					is_have_activity = true;
				}
				else
				{
					is_have_activity = false;
				}
					
				initTemplateListView();
			}									
		}
		catch(Exception e)
		{
			Util.da.close();
			System.exit(0);
		}		
	}
			
	FrameLayout linear_layout_view_pager;
	/**
	 * These fields are static so that the static setPointState and other code can reach the poster
	 * pager and its dots without an instance.
	 */
	public static ChildViewPager view_pager_activity;
	LinearLayout linear_layout_point;
	static ImageView[] imageview_point;
	public static int total_point = 0;
	
	ArrayList<HomePageActivityData> home_activity_list = new ArrayList<HomePageActivityData>();
	public BitmapRecycleUtil bitmap_activity;
	
	/**
	 * The poster header is built only while linear_layout_view_pager is null. A later rebuild,
	 * after the bitmaps were recycled, keeps the header already added to this ListView and only
	 * replaces the adapter.
	 */
	private void initTemplateListView()
	{
		listview_template = (ListView) mrv2.my_layout.findViewById(R.id.listView1);
		listview_template.setDividerHeight(0);
		
		if(is_have_activity && !is_activity_init_over)
		{
			if(linear_layout_view_pager == null)
			{
				home_activity_list = Util.da.fetchAllHomePageActivityData();				
				
				linear_layout_view_pager = (FrameLayout) my_flater.inflate(R.layout.activity_view_pager_layout_temp, null);
			
				view_pager_activity = (ChildViewPager) linear_layout_view_pager.findViewById(R.id.guidePages);
				
				if(linear_layout_point == null)
				{
					linear_layout_point = (LinearLayout) linear_layout_view_pager.findViewById(R.id.linearlayout);
				}
				
				ArrayList<View> pageViews_popup = new ArrayList<View>();
									
				// One dot per poster, held in the same order as the poster pages.
				imageview_point = new ImageView[home_activity_list.size()];
				for (int i = 0; i < home_activity_list.size(); i++) 
				{								
					ImageView imageview = new ImageView(my_context);
					
					bitmap_activity.putImageViewWithBitmap(home_activity_list.get(i).article_img, imageview,true);
											
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
										
					pageViews_popup.add(imageview);
															
					imageview_point[i] = new ImageView(my_context);
					
					imageview_point[i].setImageResource(R.drawable.point_no_select);
					
					linear_layout_point.addView(imageview_point[i]);					
				}
				
				total_point = home_activity_list.size();
				
				// Highlights the first dot to match the poster pager's first page.
				setPointState(0);
				
				view_pager_activity.setOnSingleTouchListener(this);
				view_pager_activity.setAdapter(new ViewPagerAdapter(pageViews_popup));
							 
				// The header is added before setAdapter, as older Android versions require for
				// header views.
				listview_template.addHeaderView(linear_layout_view_pager,null,true);
				
				// myHandler must exist before the timer starts, because the task posts to it.
				initPointeHandler();		
				
				// A daemon Timer runs the task on its own thread. The task only posts a message,
				// so myHandler changes the views on the thread that created it.
				timer = new Timer(true);
				
				task = new TimerTask() 
				{		
					@Override
					public void run() 
					{
						Message message = new Message();
						
						// While is_auto_switch holds, message 1 advances the poster. Otherwise
						// message 2 makes the handler cancel the timer.
						if(is_auto_switch)
						{
							message.what = 1;
						}
						else
						{
							message.what = 2;
						}
								
						myHandler.sendMessage(message);
					}
				};
						
				// The first tick comes after 3 seconds, then one every 3 seconds.
				timer.schedule(task, 3000L, 3000L); 
			}
		}
				
		recommend_template_list_adapter = new RecommendTemplateListAdapter(my_context,template_info_list);
		listview_template.setAdapter(recommend_template_list_adapter);
		
		is_template_init_over = true;
		
		listview_template.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// With a header, ListView positions are shifted by one. Position 3 opens
				// template_info_list.get(2), and a tap on position 0, the poster header, is
				// ignored.
				if(is_have_activity)
				{
					if(position >= 1)//第0项是上方的活动海报
					{
						TempData.to_index = 1;
						TempData.template_info_data_temp = template_info_list.get(position-1);
						
						Intent intent = new Intent();
						intent.setClass(my_context, TemplateAndWorkDetailActivity.class);
						my_context.startActivity(intent);						
					}
				}
				else
				{
					TempData.to_index = 1;
					TempData.template_info_data_temp = template_info_list.get(position);
					
					Intent intent = new Intent();
					intent.setClass(my_context, TemplateAndWorkDetailActivity.class);
					my_context.startActivity(intent);						
				}								
			}			
		});
				
		listview_template.setOnScrollListener(new AbsListView.OnScrollListener() 
		{			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch(scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					//滚动停止只需刷新显示部分
					ImageView imageview;
					
					// When scrolling stops, every template bitmap is freed, then only the visible
					// rows reload. Rows whose URL is still listed in url_array are skipped.
					recommend_template_list_adapter.bitmap.recycleAllBitmap();
										
					for(int i = listview_template.getFirstVisiblePosition();i<=listview_template.getLastVisiblePosition();i++)
					{	
						
						if(is_have_activity)
						{
							if(i > 0)//第0项是上方的活动海报ViewPager
							{
								// getChildAt takes an index relative to the first visible row. If
								// the first visible position is 4, row 6 is child 2.
								imageview = (ImageView) view.getChildAt(i-listview_template.getFirstVisiblePosition()).findViewById(R.id.imageView1);	
								
								if(!recommend_template_list_adapter.bitmap.url_array.contains(template_info_list.get(i-1).demo_img))
								{
									recommend_template_list_adapter.bitmap.putImageViewWithBitmap(template_info_list.get(i-1).demo_img, imageview,false);																	
								}
							}
						}
						else
						{
							imageview = (ImageView) view.getChildAt(i-listview_template.getFirstVisiblePosition()).findViewById(R.id.imageView1);	
						
							if(!recommend_template_list_adapter.bitmap.url_array.contains(template_info_list.get(i).demo_img))
							{
								recommend_template_list_adapter.bitmap.putImageViewWithBitmap(template_info_list.get(i).demo_img, imageview,false);														
							}
						}						
					}
					
					break;
				}
								
				}				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}
	
	//初始化模板类别
	ArrayList<TemplateParentCategoryData> tpcd = new ArrayList<TemplateParentCategoryData>();
	ArrayList<TemplateSonCategoryData> tscd = new ArrayList<TemplateSonCategoryData>();
	/**
	 * Maps each parent category id to the child categories whose ids share its first two
	 * characters.
	 */
	HashMap<String, ArrayList<TemplateSonCategoryData>> category_map = new HashMap<String, ArrayList<TemplateSonCategoryData>>();
	
	public boolean is_category_init_over = false;
	/**
	 * Fetches the missing level over the network, one level at a time. The parent reply (case 1)
	 * stores the parents and calls this method again, and the lists are then read from the
	 * database. The child reply (case 2) fills the child list directly and builds the map. Once
	 * both levels are present, or no child level is expected, the map is built at once.
	 */
	private void initCagtegory()
	{
		if(tpcd.size() <= 0)
		{
			tpcd = new ArrayList<TemplateParentCategoryData>(Util.da.fetchAllTemplateCategoryData());
		}
		
		if(tscd.size() <= 0)
		{
			tscd = new ArrayList<TemplateSonCategoryData>(Util.da.fetchAllTemplateSonCategoryData());
		}        
		
		//如果数据库没数据则获取网络数据,分开获取
		if(tpcd.size() <= 0)//数据库没有一级分类数据则获取一级分类数据
		{
			http_util = new HttpUtil(http_handler);//通用Handler
			
			http_util.urlStr = UrlUtil.GetTemplateCategory();
			http_util.ThreadStart();
			
			http_index = 1;
		}		
		else if(tscd.size() <= 0 && PropertyData.getIsHaveSonCategory((Activity) my_context))//一级分类存在但二级分类不存在,二级分类存在标识存在表示获取过二级分类，标识为假则不需获取二级分类
		{
			http_util = new HttpUtil(http_handler);//通用Handler
			
			http_util.urlStr = UrlUtil.GetTemplateChildrenCategory();
				
			http_util.ThreadStart();
			
			http_index = 2;
		}
		else
		{
			initCategoryMap();
		}
	}
	
	private void initCategoryMap()
	{
		for(int i = 0;i<tpcd.size();i++)//一级目录
		{
			ArrayList<TemplateSonCategoryData> temp_category_list = new ArrayList<TemplateSonCategoryData>();
						
			String id = tpcd.get(i).template_type_id;	
			
			for(int j = 0;j<tscd.size();j++)//二级目录
			{
				// Both ids need at least two characters, or substring throws. For example, a child
				// id beginning "01" joins a parent id beginning "01".
				if(tscd.get(j).template_type_id.substring(0, 2).equals(id.substring(0, 2)))//id相关才加入列表中
				{
					temp_category_list.add(tscd.get(j));
				}
			}
			
			category_map.put(id, temp_category_list);
		}
		
		initCategoryView();
	}
		
	CategoryListAdapter category_list_adapter;
	private void initCategoryView()
	{			
		// The names follow tpcd's order, so a clicked position indexes tpcd directly.
		ArrayList<String> array_string_temp = new ArrayList<String>();
		
		for(int i = 0;i<tpcd.size();i++)
		{
			array_string_temp.add(tpcd.get(i).type_name);
		}
					
		listview_category = (ListView) mrv1.my_layout.findViewById(R.id.listView1);
		
		//去掉分割线
		listview_category.setDividerHeight(0);
		
		category_list_adapter = new CategoryListAdapter(my_context,array_string_temp);
		listview_category.setAdapter(category_list_adapter);
		
		listview_category.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				MobclickAgent.onEvent(my_context, "category_click"); 
				
				title = tpcd.get(position).type_name;
				
				// If the map is empty, temp_son_category keeps whatever list it held from before.
				if(category_map != null && category_map.size() > 0)
				{
					temp_son_category = new ArrayList<TemplateSonCategoryData>(category_map.get(tpcd.get(position).template_type_id));
				}
				
				// The menu listener is replaced on every click, so the menu shows the children of
				// the parent just tapped. With 3 children, the items get ids 0, 1 and 2, and the
				// back item gets id 3.
				listview_category.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		        {
		            @Override
		            public void onCreateContextMenu(ContextMenu menu, View v,
		                    ContextMenu.ContextMenuInfo menuInfo)
		            {
		                menu.setHeaderTitle(title);
		                
		                for(int i = 0;i<temp_son_category.size();i++)
		                {
		                	menu.add(0,i, 0,temp_son_category.get(i).type_name);	
		                }
		                
		                menu.add(0,temp_son_category.size(), 0,my_context.getResources().getString(R.string.back));
		            }
		        });
				
				// A parent with children opens the context menu. A parent without children is
				// wrapped as a child entry and opens TemplateListActivity directly.
				if(temp_son_category != null && temp_son_category.size() > 0)
				{
					view.showContextMenu();	
				}	
				else
				{
					TemplateParentCategoryData temp = tpcd.get(position);
					
					TemplateSonCategoryData temp_son = new TemplateSonCategoryData();
					
					temp_son.template_type_id = temp.template_type_id;
					temp_son.type_name = temp.type_name;
					
					TempData.template_son_category_data_temp = temp_son;
					
					Intent intent = new Intent();
					intent.setClass(my_context, TemplateListActivity.class);
					my_context.startActivity(intent);
				}
			}					
		});
		
		is_category_init_over = true;
	}
	
	String title;
	/**
	 * Static, so the chosen parent's child list can be read from other classes.
	 */
	public static ArrayList<TemplateSonCategoryData> temp_son_category = new ArrayList<TemplateSonCategoryData>();
	public static boolean is_init_son_category_over = false;
	
	//初始化社区作品
	public RecommendWorksListAdapter recommend_works_list_adapter;
	ArrayList<WorksInfoData> works_info_list = new ArrayList<WorksInfoData>();
	public boolean is_work_init_over = false;
	/**
	 * Uses stored works (arguments 0 and 1) first. Otherwise it requests the square works list,
	 * handled as case 4, which stores the reply and calls this method again, unless the reply is
	 * empty.
	 */
	public void initRecommendWorks()
	{
		if(works_info_list.size() <= 0)
		{
			works_info_list = new ArrayList<WorksInfoData>(Util.da.fetchAllWorksData(0,1));
		}		
						
		if(works_info_list.size() <= 0)
		{
				http_util = new HttpUtil(http_handler);//通用Handler
				http_util.urlStr = UrlUtil.GetSquareWorkList("0", UrlUtil.page_size);
				http_util.ThreadStart();
				
				http_index = 4;
		}
		else
		{
			initWorksListView();
		}
	}
	
	private void initWorksListView()
	{			
		listview_works = (ListView) mrv3.my_layout.findViewById(R.id.listView1);
		listview_works.setDividerHeight(0);
		
		// The works list has no header, so ListView positions index works_info_list directly.
		recommend_works_list_adapter = new RecommendWorksListAdapter(my_context,works_info_list);
		listview_works.setAdapter(recommend_works_list_adapter);
		
		is_work_init_over = true;
		
		listview_works.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				TempData.to_index = 3;
				TempData.works_info_data_temp = works_info_list.get(position);
				
				Intent intent = new Intent();
				intent.setClass(my_context, TemplateAndWorkDetailActivity.class);
				my_context.startActivity(intent);
			}
			
		});
		
		listview_works.setOnScrollListener(new AbsListView.OnScrollListener() 
		{			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch(scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					//滚动停止只需显示显示部分
					ImageView imageview;
					
					// Same visible-rows-only reload as the template list, without the header
					// shift.
					recommend_works_list_adapter.bitmap.recycleAllBitmap();
					
					for(int i = listview_works.getFirstVisiblePosition();i<=listview_works.getLastVisiblePosition();i++)
					{						
						imageview = (ImageView) view.getChildAt(i-listview_works.getFirstVisiblePosition()).findViewById(R.id.imageView1);	
						
						if(!recommend_works_list_adapter.bitmap.url_array.contains(works_info_list.get(i).work_order_img))
						{
							recommend_works_list_adapter.bitmap.putImageViewWithBitmap(works_info_list.get(i).work_order_img, imageview,false);																
						}
					}					
					break;
				}

				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}	
	
	//------------------------模板模块app服务器数据响应-----------------------------
	
	Gson gson = new Gson();
	HttpUtil http_util;
	Handler http_handler;
	/**
	 * Set by each request starter. It picks the branch of MESSAGE_END_NEW that parses
	 * result_string.
	 */
	int http_index;//http请求时当前执行步骤
	
	private void initHandler()
	{
		//模板信息http响应
		http_handler = new Handler()
		{
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	switch(msg.what)
	        	{	        	
	        	case HttpUtil.MESSAGE_INIT_NEW:
				{
					showLoadingImage();
					break;
				}
	        	
	        	case HttpUtil.MESSAGE_END_NEW:
	        	{    		    	        		        		    	        
	        		switch(http_index)
	        		{	        		
	        		//获取的是一级分类
	        		case 1:
	        		{	        			
	        			TemplateParentCategoryList tpcl = gson.fromJson(http_util.result_string, TemplateParentCategoryList.class);
	        			
	        			// With no parents in the reply, nothing is stored and the category page
	        			// stays empty.
	        			if(tpcl.parents != null)
	        			{
	        				Util.da.insertTemplateCategoryData(tpcl.parents);
	        				
	        				//获取二级分类
	        				initCagtegory();
	        			}	        							        						        									        	
	        			break;
	        		}
	        		
	        		//获取的是二级分类
	        		case 2:
	        		{	        	        			
	        			// The local tscd hides the field of the same name, so the field is
	        			// assigned through MainRecommendView.this.
	        			TemplateSonCategoryDataList tscd = gson.fromJson(http_util.result_string, TemplateSonCategoryDataList.class);
	        			
	        			if(tscd.children != null)
	        			{
	        				//将二级分类加入数据库
	        				Util.da.insertTemplateSonCategoryData(tscd.children);
	        									
	        				//存储二级分类属性
	        				if(tscd.children.size() > 0)
	        				{
	        					// Records whether a child level exists. initCagtegory reads it to
	        					// decide whether an empty child table needs a request.
	        					PropertyData.setIsHaveSonCategory((Activity) my_context, true);	        					
	        				}
	        				else
	        				{
	        					PropertyData.setIsHaveSonCategory((Activity) my_context, false);	        					
	        				}
	        				
	        				hideLoadingImage();	        				
	        				MainRecommendView.this.tscd = tscd.children;
	        				//初始化模板分类
	        				initCategoryMap();
	        			}   	        			
	        			
	        			break;
	        		}
	        		
	        		//获取的是推荐模板信息
	        		case 3:
	        		{
	        			TemplateInfoList til = gson.fromJson(http_util.result_string, TemplateInfoList.class);
	        			
	        			// Stores the templates as page 1 and then chains the poster request, case
	        			// 6. The list is built only when that second reply arrives.
	        			Util.da.insertTemplateInfoData(til.templet_list,1);
	        			
	        			initHomeActiviytData();
	        			
	        			//存储模板更新时间
	        			PropertyData.setUpdateTime((Activity) my_context, System.currentTimeMillis());
	        							        										        			
	        			break;
	        		}
	        		
	        		case 4:
	        		{
	        			WorksInfoList wil = gson.fromJson(http_util.result_string, WorksInfoList.class);
	        			
	        			if(wil.templet_list != null)
	        			{
	        				// Stored as type 0, page 1, matching what initRecommendWorks reads
	        				// back.
	        				Util.da.insertWorksInfoData(wil.templet_list, 0,1);
	        				
	        				// An empty reply shows a toast instead of calling initRecommendWorks
	        				// again. A second call would find no rows and send the same request
	        				// once more.
	        				if(wil.templet_list.size() == 0)
	        				{
	        					Util.showToast(my_context, my_context.getResources().getString(R.string.net_no_data_back));	        					
	        				}
	        				else
	        				{
	        					initRecommendWorks();
	        				}
	        					
	        				hideLoadingImage();
	        			}	        							        						        									        	
	        			break;
	        		}
	        		
	        		//主页原创作品
	        		case 5:
	        		{
	        			WorksInfoList wil = gson.fromJson(http_util.result_string, WorksInfoList.class);
	        			
	        			if(wil != null)
	        			{
	        				// Stores the home works under type 2, then rebuilds the template page.
	        				Util.da.insertWorksInfoData(wil.templet_list, 0,2);
	        				
	        				initRecommendTemplate();
	        				hideLoadingImage();
	        			}
	        			
	        			break;
	        		}
	        		
	        		case 6:
	        		{
	        			// Any parse or storage failure for the posters is caught and ignored.
	        			try
	        			{
	        				HomePageActivityList had = gson.fromJson(http_util.result_string, HomePageActivityList.class);
		        			
		        			if(had != null)
		        			{
		        				Util.da.insertActivityData(had.article_list);
			        			
			        			initRecommendTemplate();
			        			
			        			hideLoadingImage();
			        			PropertyData.setRecommendWorksUpdateTime((Activity) my_context,System.currentTimeMillis());
		        			}		        			
	        			}
	        			catch(Exception e)
	        			{
	        				
	        			}   		        						        			
	        			
	        			break;
	        		}
	        		}	        		
	        			        		
				}
	        		break;
	        	
	        	// The network failure path restores the pager and shows an error toast.
	        	case HttpUtil.MESSAGE_ERROR_NEW:
	        	{	        		
	        		hideLoadingImage();

					Util.showToast(my_context, my_context.getResources().getString(R.string.net_error));
					
					break;
	        	}
	        	
	        	}
	        	super.handleMessage(msg);
	        }
	    };
	}
	
	private void showLoadingImage()
	{
		// The pager is hidden while a request runs, so only the spinning loading image shows.
		view_pager.setVisibility(View.GONE);
		imageview_loading.setVisibility(View.VISIBLE);
		imageview_loading.startAnimation(rotate_animation);
	}
	
	private void hideLoadingImage()
	{
		view_pager.setVisibility(View.VISIBLE);
		imageview_loading.setVisibility(View.GONE);
		imageview_loading.clearAnimation();
	}
	
	private void initHomeRecommendWorks()
	{		
		//直接获取服务器数据
		http_util = new HttpUtil(http_handler);//通用Handler
		
		http_util.urlStr = UrlUtil.GetHomeWorkList("0", UrlUtil.page_size);
		http_util.ThreadStart();
		
		// The reply is handled as case 5.
		http_index = 5;
	}
	
	private void initHomeActiviytData()
	{
		//初始化活动数据
		http_util = new HttpUtil(http_handler);//通用Handler
		http_util.urlStr = UrlUtil.getHomePageActivityListData();
		http_util.ThreadStart();
		
		// The reply is handled as case 6, which stores the posters and rebuilds the template list.
		http_index = 6;
	}
	
	//活动海报ViewPager事件处理
	@Override
	public void onSingleTouch() 
	{
		MobclickAgent.onEvent(my_context, "homepage_ad_click"); 
		
		// The tapped poster is the poster pager's current page, which indexes home_activity_list
		// in the same order as the pages.
		HomePageActivityData home_page_activity_data = home_activity_list.get(view_pager_activity.getCurrentItem());
		
		// A poster needs both a type id and a title to open a screen. Otherwise a network error
		// toast is shown.
		if(home_page_activity_data.template_type_id != null && home_page_activity_data.article_title != null)
		{		
			TemplateSonCategoryData tscd = new TemplateSonCategoryData();
			tscd.type_name = home_page_activity_data.article_title;
			tscd.template_type_id = home_page_activity_data.template_type_id;
			
			// The next screen reads the chosen category and poster from TempData rather than from
			// the Intent.
			TempData.template_son_category_data_temp = tscd;
			TempData.home_page_activity_data = home_page_activity_data;
			
			Intent intent = new Intent();
			
			// A display type of "2" opens the lucky wheel. Any other value opens the template
			// list for the poster's type id.
			if(home_page_activity_data.app_dis_type.equals("2"))
			{
				//跳真正的详情界面
				intent.setClass(my_context, RoundCircleTemplateActivity.class);				
			}
			else
			{
				//跳列表界面
				intent.setClass(my_context, TemplateListActivity.class);
			}						
			my_context.startActivity(intent);				
		}
		else
		{
			Util.showToast(my_context, my_context.getResources().getString(R.string.net_error));
		}
	}
	
	
	//------------活动海报轮播线程--------------

	public static boolean is_auto_switch = true;
	Handler myHandler;
	Timer timer;
	TimerTask task;
	
	 /**
	  * Resets all dots, then highlights one. now_select must be below the length of
	  * imageview_point.
	  */
	 public static void setPointState(int now_select) 
	 {
		for (int i = 0; i < total_point; i++) 
		{
			imageview_point[i]
					.setImageResource(R.drawable.point_no_select);
		}
		imageview_point[now_select].setImageResource(R.drawable.point_select);
	 }
	
	private void initPointeHandler()
	{
		myHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				
				case 1:
				{
					// Wraps to the first poster after the last. With 4 posters, page 3 becomes 4,
					// which equals the size, so it goes back to 0.
					int now = view_pager_activity.getCurrentItem();
					now++;
					
					if(now == home_activity_list.size())
					{
						now = 0;
					}
					
					view_pager_activity.setCurrentItem(now,true);
					
					setPointState(now);
					
					break;
				}
				
				case 2:
				{
					// After cancelling, no further ticks arrive. A new timer is created only if
					// the poster header is built again.
					timer.cancel();
					timer = null;
					
					break;
				}
				}
				
				super.handleMessage(msg);
			}
		};
	}
}
