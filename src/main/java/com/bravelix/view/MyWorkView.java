/*
 * Shows the user's works as a paged list, with the local database Util.da as a cache in front of a
 * network request. initRecommendWorks reads a page from the database; when the page is empty it
 * starts an HttpUtil fetch. http_handler stores the reply under that page number and calls
 * initRecommendWorks again, which passes the rows to initWorksListView to append. Reaching the end
 * of the list advances now_page_index, and is_load_data keeps page loads to one at a time.
 * TempData.is_now_refresh_works_list is set while a list request runs and blocks further fetches,
 * refreshes and deletes; refreshing a row fetches page 0 and replaces local page 1.
 */
package com.bravelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.bravelix.activity.MainActivity;
import com.bravelix.activity.TemplateAndWorkDetailActivity;
import com.bravelix.adapter.MyWorksListAdapter;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.data.WorksInfoData;
import com.bravelix.data.WorksInfoList;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MyWorkView  extends BaseView{
	
	TextView textview_no_works;
	/**
	 * Holds every loaded row in display order. ListView positions index it directly in the click,
	 * scroll and delete code.
	 */
	public ArrayList<WorksInfoData> works_info_list=new ArrayList<WorksInfoData>();
	public ListView listview_works;
	public MyWorksListAdapter my_works_list_adapter;
	/**
	 * http_handler receives the paged list requests; http_handler_temp receives the delete
	 * requests and handles none of their messages.
	 */
	Handler http_handler,http_handler_temp;
	HttpUtil http_util;
	ImageView imageview_loading;
	LinearLayout linearlayout_hide;
	FrameLayout framelayout_hide;
	Gson gson=new Gson();
	/**
	 * Holds the rows of the page just read from the database. It is cleared and refilled on each
	 * initRecommendWorks call, then appended to works_info_list.
	 */
	ArrayList<WorksInfoData> work_info_list_temp=new ArrayList<WorksInfoData>();
	int now_page_index=1;//当前页
	/**
	 * A value of 0 means the total is not yet known; the first successful list reply sets it, and
	 * later replies leave it unchanged.
	 */
	int page_total=0;//总页数
	/**
	 * True from a scroll-triggered page request until that page is shown or its request fails;
	 * onScroll loads nothing while it is set.
	 */
	boolean is_load_data=false;
	/**
	 * The first time onScroll finds the end of the list, it only clears this flag and loads
	 * nothing.
	 */
	boolean is_first_in=true;
	Animation rotate_animation;
	int delete_video_id;
	
	Handler http_handler_refresh;
	HttpUtil http_util_refresh;
	
	public MyWorkView(Context context){
		my_context = context;
		my_flater = LayoutInflater.from(context);
		my_layout = (LinearLayout) my_flater.inflate(R.layout.work_layout, null);
		
		// initWedgit has to run before the first load, which uses listview_works and the loading
		// image. initHandler must run before it too, because the fetch posts to http_handler.
		initWedgit();
		initHandler();
		
		initRecommendWorks(now_page_index);
		
		rotate_animation=AnimationUtils.loadAnimation(my_context, R.anim.rotateright);
		
		//刷新
		http_handler_refresh=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpUtil.MESSAGE_INIT_NEW:
					TempData.is_now_refresh_works_list=true;
					Util.initAndShowProgressDialog((Activity)my_context,my_context.getResources().getString(R.string.refreshing));
					break;
				case HttpUtil.MESSAGE_END_NEW:
					// The current adapter's bitmaps and timer are released before the adapter is
					// replaced.
					if(my_works_list_adapter!=null)
						my_works_list_adapter.bitmap.recycleAllBitmap();
					if(my_works_list_adapter!=null)
						my_works_list_adapter.timer.cancel();
						
					// The refresh result replaces local page 1.
					WorksInfoList wil=gson.fromJson(http_util_refresh.result_string, WorksInfoList.class);
					Util.da.deleteWorksInfoDataFirstPage();//删除第一页
					Util.da.insertWorksInfoData(wil.templet_list,1,0);//再插入
					
					// Only a list that already has rows is cut back to page 1 and given a new
					// adapter. When the list is empty, the new rows stay in the database until a
					// later load reads them.
					if(works_info_list!=null&&works_info_list.size()>0)
					{
						works_info_list.clear();
						works_info_list.addAll(Util.da.fetchAllWorksData(1,0));
						// The next scroll to the end then asks for page 2.
						now_page_index=1;
						
						my_works_list_adapter = new MyWorksListAdapter(my_context, works_info_list);
						listview_works.setAdapter(my_works_list_adapter);
					}
					
					Util.hideAndDestroyProgressDialog();
					TempData.is_now_refresh_works_list=false;
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					Util.hideAndDestroyProgressDialog();
					Util.showToast(my_context, my_context.getResources().getString(R.string.net_error));
					TempData.is_now_refresh_works_list=false;
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		//更新按钮的可见性
		PropertyData.setHaveNewWorks((Activity)my_context, false);
		if(MainActivity.imageview_make_progress!=null)
			MainActivity.imageview_make_progress.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {

	}

	@Override
	public void initWedgit() {

		textview_no_works = (TextView) my_layout.findViewById(R.id.textView1);
		imageview_loading=(ImageView) my_layout.findViewById(R.id.imageView_loading);
		linearlayout_hide=(LinearLayout) my_layout.findViewById(R.id.linearlayout_hide);
		framelayout_hide=(FrameLayout) my_layout.findViewById(R.id.framelayout_hide);
		
		// This runs before listview_works is looked up, which is why hideLoadingImage checks it
		// for null.
		hideLoadingImage();

		listview_works = (ListView) my_layout.findViewById(R.id.listView1);
		listview_works.setDividerHeight(0);
		

		// A press on the empty-state text opens MainActivity's picture popup, so my_context has to
		// be a MainActivity. Returning true consumes every event of the touch.
		textview_no_works.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					((MainActivity) my_context).initAndShowPictureGetPopupWindow();

					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// The list frame is shown and the empty state hidden until initWorksListView has a page to
		// judge.
		linearlayout_hide.setVisibility(View.GONE);
		framelayout_hide.setVisibility(View.VISIBLE);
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
	
	
	/**
	 * Example: a request for page 2, with page_total 3 and no local rows, starts a fetch. Once
	 * http_handler has stored the reply, this method runs again, finds the rows and shows them. A
	 * page past a known page_total only shows the last-page toast and redraws the current list.
	 */
	private void initRecommendWorks(int now_page) {
		work_info_list_temp.clear();
		work_info_list_temp.addAll(Util.da.fetchAllWorksData(now_page,0));

		// 如果本地没有数据
		if (work_info_list_temp.size() <= 0) {

			if (page_total != 0 && now_page > page_total) {
				Util.showToast(my_context,my_context.getResources().getString(R.string.already_read_last));
				if (work_info_list_temp.size() == 0) {
					initWorksListView();
				}
			} 
			else
			{
				// While another list request runs, nothing is fetched and only a toast is shown.
				if(!TempData.is_now_refresh_works_list){
					// 去网络上获取数据
					http_util = new HttpUtil(http_handler);
					// Asks for this user's works at the given page number, with UrlUtil.page_size
					// rows per page.
					http_util.urlStr = UrlUtil.GetMyWorkList(PropertyData.getUserId((Activity) my_context), String.valueOf(now_page), UrlUtil.page_size);
					http_util.ThreadStart();
				}
				else
				{
					Util.showToast(my_context, my_context.getResources().getString(R.string.refreshing));
				}
			}
		} else {
			initWorksListView();
		}
	}
	
	
	// 加载当前页
	private void initWorksListView() {
		// Clearing this flag lets the next scroll to the end request another page.
		is_load_data = false;

		works_info_list.addAll(work_info_list_temp);
		// Page 1 builds the adapter and registers the list listeners. Later pages hand the
		// existing adapter a copy of the whole list, so the adapter sees later changes only when
		// its list is reassigned or the adapter is replaced.
		if (now_page_index == 1) {
			my_works_list_adapter = new MyWorksListAdapter(my_context, works_info_list);
			listview_works.setAdapter(my_works_list_adapter);

			// 监听点击、滚动和长按菜单事件
			initListViewEvent();
		} 
		else 
		{
			my_works_list_adapter.bitmap.recycleAllBitmap();
			my_works_list_adapter.work_info_list = new ArrayList<WorksInfoData>(works_info_list);
			my_works_list_adapter.notifyDataSetChanged();
		}
		
		// An empty list swaps the list frame for linearlayout_hide.
		if(works_info_list.size()==0)
		{
			linearlayout_hide.setVisibility(View.VISIBLE);
			framelayout_hide.setVisibility(View.GONE);
		}
		else
		{
			linearlayout_hide.setVisibility(View.GONE);
			framelayout_hide.setVisibility(View.VISIBLE);
		}
	}

	private void initHandler() {
		http_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpUtil.MESSAGE_INIT_NEW:
					TempData.is_now_refresh_works_list=true;
					showLoadingImage();
					break;
				case HttpUtil.MESSAGE_END_NEW:
					WorksInfoList wil=gson.fromJson(http_util.result_string, WorksInfoList.class);
					if(page_total==0)//第一页设置总页数
						page_total=wil.pages.pageCount;
					
					// Example: with page_total 3, a request for page 4 shows the last-page toast;
					// a user with no works (page_total 0) gets it with the empty state.
					if (now_page_index <= page_total) 
					{
						// 本地数据库插入该页数据
						Util.da.insertWorksInfoData(wil.templet_list,now_page_index,0);
						// Re-reading through initRecommendWorks shows the page from the database
						// rather than straight from the reply.
						initRecommendWorks(now_page_index);
					} else {
						Util.showToast(my_context,my_context.getResources().getString(R.string.already_read_last));
						initWorksListView();
					}
					
					hideLoadingImage();
					TempData.is_now_refresh_works_list=false;
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					hideLoadingImage();
					Util.showToast(my_context, my_context.getResources().getString(R.string.net_error));
					TempData.is_now_refresh_works_list=false;
					// the page failed: a later scroll to the end asks for it again
					if(is_load_data){
						now_page_index--;
						is_load_data=false;
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Receives the delete requests from deleteWork. None of their messages are acted on, since
		// deleteWork updates the list without waiting for a reply.
		http_handler_temp=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initListViewEvent() {

		listview_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View iView, int position, long id) {
				// The chosen row is stored in TempData, with to_index set to 2, before any screen
				// is opened.
				TempData.to_index = 2;
				TempData.works_info_data_temp =works_info_list.get(position);
				// State "0" opens the detail screen. Other states start a refresh only when the
				// row's progress text equals the refresh string and no list request is running;
				// otherwise they show the in-progress toast.
				if(works_info_list.get(position).state.equals("0")){
					//编译完成
					MobclickAgent.onEvent(my_context, "finish_click");
					
					Intent intent_template_detail = new Intent();
					intent_template_detail.setClass(my_context, TemplateAndWorkDetailActivity.class);
					my_context.startActivity(intent_template_detail);
					
					MobclickAgent.onEvent(my_context, "Product_Play");
				}else{
					TextView textview = (TextView) iView.findViewById(R.id.textView_progress);
					if (textview.getText().toString().equals(my_context.getResources().getString(R.string.refresh))){
						
						if(!TempData.is_now_refresh_works_list){
							//刷新事件
							MobclickAgent.onEvent(my_context, "refresh_click");
							http_util_refresh=new HttpUtil(http_handler_refresh);
							// Page 0 is requested; http_handler_refresh uses its reply to replace
							// local page 1.
							http_util_refresh.urlStr = UrlUtil.GetMyWorkList(PropertyData.getUserId((Activity) my_context), String.valueOf(0), UrlUtil.page_size);
							http_util_refresh.ThreadStart();
						}
						else
							Util.showToast(my_context, my_context.getResources().getString(R.string.is_making_now));
					}
					else{
						//提示作品正在制作中
						Util.showToast(my_context, my_context.getResources().getString(R.string.is_making_now));
					}
				}
			}
		});

		listview_works.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚动到底部时加载下一页，首次进入时跳过
				if (firstVisibleItem + visibleItemCount >= totalItemCount && !is_load_data)
				{
					// If the fetch fails, the error clears is_load_data and steps the page back.
					if(!is_first_in){
						now_page_index++;
						is_load_data = true;
						initRecommendWorks(now_page_index);
					}else{
						is_first_in=false;
					}
					
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 遍历每一个可见的ListItem

					if(my_works_list_adapter.bitmap.bitmap_array.size()>8)
					{
						my_works_list_adapter.bitmap.recycleAllBitmap();
					}
					
					// After recycling, images are requested only for visible rows whose URL is not
					// already in the loader's url_array.
					my_works_list_adapter.bitmap.recycleAllBitmap();

					for (int i = listview_works.getFirstVisiblePosition(); i <= listview_works.getLastVisiblePosition(); i++) {
						// getChildAt counts from the first visible row, so position 12 with row 10
						// first visible is child 2; i itself indexes works_info_list.
						View item = view.getChildAt(i - listview_works.getFirstVisiblePosition());
						ImageView iv = (ImageView) item.findViewById(R.id.imageView1);
						
						if(!my_works_list_adapter.bitmap.url_array.contains(works_info_list.get(i).work_order_img))
						{
							my_works_list_adapter.bitmap.putImageViewWithBitmap(works_info_list.get(i).work_order_img, iv, false);
						}
					}
				}
			}
		});

		listview_works.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Marks in TempData that this menu deletes a work; its one item has group, id and
				// order all set to 0.
				TempData.is_context_item_is_delete_works=true;
					menu.setHeaderTitle("功能选项");
					menu.add(0, 0, 0, "删除此作品");
			}
		});

	}

	/**
	 * With no rows, the spinner is centered. Otherwise it sits at the bottom, and the list gets
	 * bottom padding equal to the spinner's height so the last row stays above it.
	 */
	private void showLoadingImage() {

		if(works_info_list.size()==0)
		{
			FrameLayout.LayoutParams loading_params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			loading_params.gravity = Gravity.CENTER;
			imageview_loading.setLayoutParams(loading_params);
		}
		else
		{
			listview_works.setPadding(0, 0, 0, imageview_loading.getHeight());
			FrameLayout.LayoutParams loading_params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			loading_params.gravity = Gravity.BOTTOM | Gravity.CENTER;
			imageview_loading.setLayoutParams(loading_params);
		}
		
		imageview_loading.setVisibility(View.VISIBLE);
		imageview_loading.startAnimation(rotate_animation);
	}
	
	/**
	 * Undoes both effects of showLoadingImage: the list padding and the running animation.
	 */
	private void hideLoadingImage(){
		if(listview_works!=null)
			listview_works.setPadding(0, 0, 0, 0);
		
		imageview_loading.setVisibility(View.GONE);
		imageview_loading.clearAnimation();
	}
	
	/**
	 * int_position indexes works_info_list. The delete request is sent, and the row is removed
	 * from the database and the list right away without waiting for the reply; the list then gets
	 * a new adapter. Without a network, or while a list request runs, only the net_error toast
	 * appears.
	 */
	public void deleteWork(int int_position)
	{
		if(Util.isNetworkAvailable(my_context)&&!TempData.is_now_refresh_works_list)
		{
			String work_id=works_info_list.get(int_position).work_order_id;
			
			http_util= new HttpUtil(http_handler_temp);
			// The user id goes in twice, the second time URL-encoded with the platform's default
			// charset.
			http_util.urlStr=UrlUtil.deleteMyWork(work_id, PropertyData.getUserId((Activity)my_context), URLEncoder.encode(PropertyData.getUserId((Activity)my_context)));
			http_util.ThreadStart();
			
			Util.da.deleteWorksInfoData(work_id,0);
			works_info_list.remove(int_position);
			
			if(my_works_list_adapter!=null)
			{
				my_works_list_adapter.bitmap.recycleAllBitmap();
				my_works_list_adapter.timer.cancel();
			}
			my_works_list_adapter = new MyWorksListAdapter(my_context, works_info_list);
			listview_works.setAdapter(my_works_list_adapter);
			
			Util.showToast(my_context, my_context.getResources().getString(R.string.delete_ok));
		}
		else
			Util.showToast(my_context, my_context.getResources().getString(R.string.net_error));
	}
}
