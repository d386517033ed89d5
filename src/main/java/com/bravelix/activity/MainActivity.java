/*
 * Hosts the app's home screen, filling the bottom container with either a recommendation view or a
 * works view and swapping them when the bottom icons are tapped. Before a view is dropped, its
 * bitmaps are recycled and, for the works view, its adapter timer is cancelled. When the new-works
 * flag in PropertyData is set, initWedegit slides the submitted picture across the screen.
 * onAnimationEnd then starts the progress animation, and a 45-second timer posts message 1 so that
 * refreshWorksState fetches page one of the works into the database and the works list. State is
 * shared through static TempData fields and the static progress ImageView, and the back key needs
 * a second press within five seconds to exit.
 */
package com.bravelix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.adapter.MyWorksListAdapter;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.data.WorksInfoList;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;
import com.bravelix.view.MainRecommendView;
import com.bravelix.view.MyWorkView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MovieBOOK主页（入口）activity
 * */
public class MainActivity extends BaseActivity implements Animation.AnimationListener {

	final String TAG = "MainActivity";

	// main_recommend_view
	MainRecommendView mrv;
	// my_work_view
	MyWorkView mwv;

	// 整个界面最底部开放的布局
	LinearLayout linearlayout_1;
	// 底部三个menu
	ImageView imageview_recommend, imageview_camera, imageview_works;
	// 当前长按ListView的Index
	int contextMenuIndex = -1;

	// 当前底部menu的index 默认第一个
	int now_bottom_menu_index = 1;

	// 制作进度图片动画
	public static ImageView imageview_make_progress;
	/**
	 * Frame animation read from the progress ImageView's drawable in onAnimationEnd; it is stopped
	 * before start, so a repeat begins again from its first frame.
	 */
	AnimationDrawable anim;
	// 移动布局控件
	Animation move_animation;
	/**
	 * Overlay that holds add_layout while move_animation plays; onAnimationEnd removes its
	 * children and hides it, so add_layout can be added again later.
	 */
	LinearLayout linearlayout_move;
	/**
	 * Inflated once and reused; imageview and both text views are looked up inside it only while
	 * they are still null.
	 */
	LinearLayout add_layout;
	ImageView imageview;
	TextView textview1, textview2;

	// 是否准备退出
	boolean is_exit = false;
	// 延时退出时间
	int exit_delay_time = 5 * 1000;
	// 定时器
	Timer timer;
	// 任务
	TimerTask task;
	// popup 弹出的窗体
	PopupWindow picture_get_popupwindow;
	// 获取相片源的布局
	View picture_get;
	/**
	 * Three option areas of the photo-source popup, looked up again each time the popup is
	 * created.
	 */
	FrameLayout camrea, local_album, back;

	// handler检测作品状态 45秒后刷新作品状态
	Handler handler_refresh_works;
	/**
	 * Delay in milliseconds before the one-shot refresh; 45000 ms is 45 seconds after initWedegit
	 * sees new works.
	 */
	int refresh_works_state = 45000;
	// 定期获取作品列表
	HttpUtil http_util;
	/**
	 * Recreated on every refreshWorksState call and passed to a new HttpUtil, which reports the
	 * request's start, end or error through it.
	 */
	Handler http_handler;
	// gson
	Gson gson = new Gson();

	// use for context item title html_adapter work_view_adapter
	LayoutInflater my_flater;

	// 是否是第一次进入应用程序
	boolean is_first_in = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// umeng
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);

		// 初始化
		my_flater = LayoutInflater.from(this);

		// 第一次启动app
		PropertyData.setFirstStart(this);
		// 删除数据库中的所有推荐作品信息和模版信息
		Util.deleteAllRecommendWorksData(this);
		// Cached recommendation and template rows are removed each time this activity is created.
		Util.deleteAllTemplateData(this);

		// 移动动画
		move_animation = AnimationUtils.loadAnimation(this,
				R.anim.work_move_animation);
		// The listener is this activity, so onAnimationEnd runs once the new-work slide finishes.
		move_animation.setAnimationListener(this);

		// 初始化控件
		initWedegit();
		// 初始化控件事件
		initWedegitEvent();

		// handler处理
		handler_refresh_works = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes from the timer task armed in initWedegit; other values are
				// ignored.
				switch (msg.what) {
				case 1:
					refreshWorksState();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// 获取屏幕密度用作后面裁剪使用
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stored in a static field so other screens can read the density without their own display
		// lookup.
		TempData.density = metric.density; 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// the next home looks its progress image up again
		if (imageview_make_progress != null && imageview_make_progress.getContext() == this) {
			imageview_make_progress = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The entry transition depends on the new-works flag: slide up from the bottom if set,
		// otherwise a left/right push.
		if (PropertyData.getHaveNewWorks(this)) {
			// 如果有新作品首次进入动画
			this.overridePendingTransition(R.anim.push_bottom_in,
					R.anim.stay_static);
		} else {
			// 启动activity页面跳转动画
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
		// 作品列表是否刷新判断
		if (!is_first_in && PropertyData.getHaveNewWorks(this)) {
			// A resume after the first one that finds new works rebuilds the whole home, which
			// restarts the slide animation and the refresh timer.
			initWedegit();
		}else{
			// onCreate has already built the views, so the first resume only clears the flag.
			is_first_in = false;
			// a screen opened from here released both views; build the home again
			if (mrv == null && mwv == null) {
				initWedegit();
			}
		}
		// Puts the pager back on the image index kept in TempData without a smooth scroll, then
		// calls setImageViewScrollAnimation with that same index.
		if (mrv != null) {
			mrv.view_pager.setCurrentItem(TempData.now_scroll_view_image, false);
			mrv.setImageViewScrollAnimation(1, TempData.now_scroll_view_image,
					20);
		}
	}

	/** Menu --begin--*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 反馈menu
		menu.add(0, 2, 1, this.getResources().getString(R.string.feedback))
				.setIcon(R.drawable.opinion);
		// 版本号更新menu
		menu.add(0, 3, 2,
				this.getResources().getString(R.string.version_update))
				.setIcon(R.drawable.version);
		// 关于Moviebook
		menu.add(0, 4, 3,
				this.getResources().getString(R.string.about_moviebook))
				.setIcon(R.drawable.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 2 to 4 match those added in onCreateOptionsMenu; each opens a screen and logs
		// an analytics event.
		switch (item.getItemId()) {
		// 反馈联系
		case 2:
			this.startActivity(new Intent().setClass(this,
					FeedBackAcitivity.class));
			MobclickAgent.onEvent(this, "feedback_click");
			break;

		// 版本号更新
		case 3:
			this.startActivity(new Intent().setClass(this,
					VersionUpdateActivity.class));
			MobclickAgent.onEvent(this, "version_update_click");
			break;

		// 关于MovieBook
		case 4:
			this.startActivity(new Intent().setClass(this,
					AboutMoviebookActivity.class));
			MobclickAgent.onEvent(this, "about_moviebook");
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Menu --end-- */

	/** onKeyDown --begin-- */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true; every other key goes to the superclass.
		boolean return_value = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The first press sets is_exit, arms a 5-second timer that clears it, and shows a
			// warning. A second press inside that window closes the database helper and ends the
			// process. Example: presses at 0 s and 3 s exit; presses at 0 s and 6 s show the
			// warning twice.
			if (!is_exit) {
				is_exit = true;
				timer = null;
				task = null;
				// A daemon timer, so it does not keep the process alive on its own.
				timer = new Timer(true);
				task = new TimerTask() {

					@Override
					public void run() {
						is_exit = false;
					}
				};
				timer.schedule(task, exit_delay_time);
				Util.showToast(
						this,
						MainActivity.this.getResources().getString(
								R.string.exit_warnning));
			} else {
				Util.da.close();
				System.exit(0);
			}
		}
			break;
		default:
			return_value = super.onKeyDown(keyCode, event);
			break;
		}
		return return_value;
	}

	/** onKeyDown --end-- */

	/** 子context menu点击事作品事件 ---begin--- */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The item id is used as an index into MainRecommendView.temp_son_category.
		contextMenuIndex = item.getItemId();
		// When the flag is set, it is reset and the long-pressed list position is deleted from the
		// works view, so the next selection falls through to the template branch.
		if (TempData.is_context_item_is_delete_works) {
			TempData.is_context_item_is_delete_works = false;
			mwv.deleteWork(contextMenuInfo.position);
		} else {
			// Ids at or past the list size do nothing.
			if (contextMenuIndex < MainRecommendView.temp_son_category.size()) {
				// 释放模版=>作品制作中所有可能用到的bitmap
				releaseAllBitmap();
				TempData.template_son_category_data_temp = MainRecommendView.temp_son_category
						.get(contextMenuIndex);
				Intent intent = new Intent();
				intent.setClass(this, TemplateListActivity.class);
				this.startActivity(intent);
			}
		}
		return super.onContextItemSelected(item);
	}

	/** 子context menu点击事件 ---end--- */

	/** 定义 ===begin=== */
	@Override
	public void initData() {
	}

	@Override
	public void initWedegit() {
		// 获取移动布局对象
		linearlayout_move = (LinearLayout) findViewById(R.id.linearlayout_move);
		// 底部开放布局
		linearlayout_1 = (LinearLayout) findViewById(R.id.linearlayout_1);
		// 底部三个menu
		imageview_recommend = (ImageView) findViewById(R.id.imageView_bottom1);
		// The progress view is static and survives rebuilds; it is looked up only when null, which
		// onDestroy ensures for a new instance of this activity.
		imageview_camera = (ImageView) findViewById(R.id.imageView_bottom2);
		imageview_works = (ImageView) findViewById(R.id.imageView_bottom3);
		// 制作进度图片动画
		if (imageview_make_progress == null) {
			imageview_make_progress = (ImageView) findViewById(R.id.imageView1);
		}

		// With new works pending, page-one rows are deleted, the slide may play, and the refresh
		// is scheduled.
		if (PropertyData.getHaveNewWorks(this)) {
			// 删除数据库第一页作品信息
			Util.da.deleteWorksInfoDataFirstPage();
			MobclickAgent.onEvent(this, "Make_Finished");
			// 有新作
			if (TempData.bitmap != null && !TempData.bitmap.isRecycled()
					&& TempData.is_have_new_work_no) {
				if (add_layout == null) {
					add_layout = (LinearLayout) my_flater.inflate(
							R.layout.work_animation_layout, null);
				}
				if (imageview == null) {
					imageview = (ImageView) add_layout
							.findViewById(R.id.imageView1);
				}
				if (textview1 == null) {
					textview1 = (TextView) add_layout
							.findViewById(R.id.textView1);
				}
				if (textview2 == null) {
					textview2 = (TextView) add_layout
							.findViewById(R.id.textView2);
				}
				imageview.setImageBitmap(TempData.bitmap);
				textview1.setText(TempData.submit_work_name);
				textview2.setText(TempData.submit_work_word);
				// Safe to add each time because onAnimationEnd removes all of linearlayout_move's
				// children.
				linearlayout_move.addView(add_layout);
				linearlayout_move.setVisibility(View.VISIBLE);
				linearlayout_move.startAnimation(move_animation);
			}

			// 默认加载第一个按钮
			TempData.home_page_bottom_menu_index = 1;
			// 开始定时器 45s后刷新作品制作状态
			timer = null;
			task = null;
			timer = new Timer(true);
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler_refresh_works.sendMessage(message);
				}
			};
			timer.schedule(task, refresh_works_state);
		} else {
			// Without new works, the progress image is stopped and hidden.
			imageview_make_progress.clearAnimation();
			imageview_make_progress.setVisibility(View.GONE);
		}

		// The recommend view is about to replace everything in the container, so any works view is
		// recycled and dropped first.
		if (mwv != null) {
			if (mwv.my_works_list_adapter != null) {
				mwv.my_works_list_adapter.bitmap.recycleAllBitmap();
				mwv.my_works_list_adapter.timer.cancel();
			}
			mwv = null;
		}

		// A fresh recommend view is built on every call, sized to fill linearlayout_1.
		mrv = new MainRecommendView(this);
		mrv.my_layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// 界面跳转清空这个母布局
		linearlayout_1.removeAllViews();
		linearlayout_1.addView(mrv.my_layout);

		// 初始化底部menu状态
		TempData.home_page_bottom_menu_index = 1;
		// Highlights the recommend icon, matching the index just set.
		initImageViewState(TempData.home_page_bottom_menu_index);
		// 有新作品时切换推荐页到指定图片
		if (!is_first_in && PropertyData.getHaveNewWorks(this)) {
			TempData.now_scroll_view_image = 2;
			if (!mrv.is_work_init_over) {
				mrv.initRecommendWorks();
			}
			mrv.view_pager
					.setCurrentItem(TempData.now_scroll_view_image);
			mrv.setImageViewScrollAnimation(1,
					TempData.now_scroll_view_image, 20);
		}
	}

	@Override
	public void initWedegitEvent() {
		// Acts only on ACTION_UP; returning true consumes the whole gesture.
		imageview_recommend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					MobclickAgent.onEvent(MainActivity.this, "homepage_click");
					try {
						// Tapping the tab that is already shown does nothing.
						if (TempData.home_page_bottom_menu_index != 1) {
							if (mwv != null) {
								if (mwv.my_works_list_adapter != null) {
									mwv.my_works_list_adapter.bitmap
											.recycleAllBitmap();
									mwv.my_works_list_adapter.timer.cancel();
								}
								mwv = null;
							}
							// 初始化状态
							initImageViewState(1);

							mrv = new MainRecommendView(MainActivity.this);
							mrv.my_layout.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
							linearlayout_1.removeAllViews();
							linearlayout_1.addView(mrv.my_layout);
							TempData.home_page_bottom_menu_index = 1;
							if (mrv.view_pager != null) {
								mrv.view_pager
										.setCurrentItem(TempData.now_scroll_view_image);
								mrv.setImageViewScrollAnimation(1,
										TempData.now_scroll_view_image,
										20);
							}
						}
					} catch (Exception e) {
						// Any exception while switching views closes the database helper and ends
						// the process.
						Util.da.close();
						System.exit(0);
					}
				}
					break;
				default:
					break;
				}
				return true;
			}
		});

		imageview_works.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					// Switching to the works tab recycles the recommend adapter and activity
					// bitmaps and drops mrv before a new works view is built.
					if (TempData.home_page_bottom_menu_index != 2) {
						if (mrv != null) {
							if (mrv.recommend_works_list_adapter != null) {
								mrv.recommend_works_list_adapter.bitmap
										.recycleAllBitmap();
							}
							if (mrv.recommend_works_list_adapter != null) {
								mrv.recommend_works_list_adapter.bitmap
										.recycleAllBitmap();
							}
							if (mrv.bitmap_activity != null) {
								mrv.bitmap_activity.recycleAllBitmap();
							}

							mrv = null;
						}

						mwv = null;

						// 初始化状态
						initImageViewState(2);

						mwv = new MyWorkView(MainActivity.this);
						mwv.my_layout.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						linearlayout_1.removeAllViews();
						linearlayout_1.addView(mwv.my_layout);
						TempData.home_page_bottom_menu_index = 2;
					}
				}
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Shows the pressed image on down, restores it on up, then opens the photo-source popup.
		imageview_camera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageview_camera.setImageResource(R.drawable.camera_d);
					break;

				case MotionEvent.ACTION_UP:
					imageview_camera.setImageResource(R.drawable.camera);
					initAndShowPictureGetPopupWindow();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void refreshView() {
	}

	/** 功能方法--begin-- */
	private void initImageViewState(int image_view_index) {
		// 改变底部menu图片状态
		if (image_view_index == 1) {
			// Index 1 highlights the recommend icon; any other value, such as 2 from the works
			// tab, highlights the works icon.
			imageview_recommend.setImageResource(R.drawable.recommended2);
			imageview_works.setImageResource(R.drawable.work);
		} else {
			imageview_recommend.setImageResource(R.drawable.recommended);
			imageview_works.setImageResource(R.drawable.work2);
		}
	}

	/**
	 * 初始化获取图片源的popup覆盖窗体（item选择{拍照、本地相册、返回}）
	 */
	public void initAndShowPictureGetPopupWindow() {
		// Each call inflates a new layout and popup; fields from an earlier popup are overwritten.
		picture_get = LayoutInflater.from(MainActivity.this)
				.inflate(R.layout.view_get_picture, null);
		picture_get_popupwindow = new PopupWindow(picture_get,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The window's root view is used as the anchor so the popup sits at the bottom of the
		// screen.
		View contentview = MainActivity.this
				.findViewById(android.R.id.content).getRootView();
		// 使其聚集,防止穿透
		picture_get_popupwindow.setFocusable(true);
		// 设置外部点击消失
		picture_get_popupwindow.setOutsideTouchable(true);
		// Focusable plus outside-touchable lets a tap outside close the popup instead of reaching
		// the screen below.
		picture_get_popupwindow.setAnimationStyle(R.style.PopupAnimationBottom);
		picture_get_popupwindow.showAtLocation(contentview,
				Gravity.BOTTOM, 0, 0);

		// ---初始化三个按钮事件---
		camrea = (FrameLayout) picture_get.findViewById(R.id.framelayout1);
		local_album = (FrameLayout) picture_get.findViewById(R.id.framelayout2);
		back = (FrameLayout) picture_get.findViewById(R.id.framelayout3);
		// Each option swaps its background on down and up. Camera and album dismiss the popup and
		// pass 1 or 2 to jumpToPictureProgressActivity; back only dismisses.
		camrea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					camrea.setBackgroundResource(R.drawable.tanchu_bgb);
					break;
				case MotionEvent.ACTION_UP: {
					MobclickAgent.onEvent(MainActivity.this, "camera_click");
					camrea.setBackgroundResource(R.drawable.tanchu_bga);
					picture_get_popupwindow.dismiss();
					// 1: 拍照
					jumpToPictureProgressActivity(1);
				}
					break;
				default:
					break;
				}
				return true;
			}
		});
		local_album.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					local_album.setBackgroundResource(R.drawable.tanchu_bgb);
					break;
				case MotionEvent.ACTION_UP: {
					MobclickAgent.onEvent(MainActivity.this, "local_click");
					local_album.setBackgroundResource(R.drawable.tanchu_bga);
					picture_get_popupwindow.dismiss();
					// 2: 本地相册
					jumpToPictureProgressActivity(2);
				}
					break;
				default:
					break;
				}
				return true;
			}
		});
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					back.setBackgroundResource(R.drawable.tanchu_bgb);
					break;
				case MotionEvent.ACTION_UP:
					back.setBackgroundResource(R.drawable.tanchu_bga);
					picture_get_popupwindow.dismiss();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/** 跳转到图片处理界面 */
	private void jumpToPictureProgressActivity(int pictrue_from) {
		// 释放模版=>作品制作中所有可能用到的bitmap
		releaseAllBitmap();
		// Stored statically so the picture screen can read which source to use.
		TempData.pictrue_from = pictrue_from;
		Intent intent = new Intent();
		intent.setClass(this, PictureProcessActivityOther.class);
		this.startActivity(intent);
		// Set after startActivity; the new activity starts later on the main thread, so it still
		// sees the flag.
		TempData.is_from_homepage_to_picture = true;
	}

	/** 功能方法--end-- */

	/** 定义 ===end=== */

	/** 动画处理 begin */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs when the slide ends: clears the overlay, releases the submitted bitmap, resets both
		// flags and starts the progress animation.
		linearlayout_move.removeAllViews();
		linearlayout_move.setVisibility(View.GONE);
		Util.releaseBitmap(TempData.bitmap);
		TempData.is_picture_get_over = false;
		TempData.is_have_new_work_no = false;
		imageview_make_progress.setVisibility(View.VISIBLE);
		// The resource is an animation list, so getDrawable returns the AnimationDrawable that the
		// next line casts.
		imageview_make_progress.setImageResource(R.anim.make_progress_anim);
		anim = (AnimationDrawable) imageview_make_progress.getDrawable();
		if (anim.isRunning()) {
			anim.stop();
		}
		anim.start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/** 动画处理 end */

	/** 刷新作品列表第一页 */
	private void refreshWorksState() {
		// handler # 检测作品是否制作完成&有新发图
		http_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the end message carries a result to parse; the start marks the request as
				// running, and an error just ends it.
				switch (msg.what) {
				case HttpUtil.MESSAGE_INIT_NEW:
					TempData.is_now_refresh_works_list = true;
					break;

				case HttpUtil.MESSAGE_END_NEW: {
					// Parses HttpUtil's result string; page-one rows in the database are then
					// replaced with the returned templet_list.
					WorksInfoList wil = gson.fromJson(http_util.result_string,
							WorksInfoList.class);
					// 删除数据库中作品信息
					// 删除页数为第一页内容
					Util.da.deleteWorksInfoDataFirstPage();
					Util.da.insertWorksInfoData(wil.templet_list,
							1, 0);

					// 作品列表不为空时做刷新
					if (mwv != null && mwv.works_info_list != null
							&& mwv.works_info_list.size() > 0) {
						mwv.works_info_list.clear();
						mwv.works_info_list.addAll(Util.da.fetchAllWorksData(
								1, 0));
						if (mwv.my_works_list_adapter != null) {
							// The old adapter's timer is cancelled before a new adapter replaces
							// it on the list view.
							mwv.my_works_list_adapter.timer.cancel();
						}
						mwv.my_works_list_adapter = new MyWorksListAdapter(
								mwv.my_context, mwv.works_info_list);
						mwv.listview_works
								.setAdapter(mwv.my_works_list_adapter);
					}
					TempData.is_now_refresh_works_list = false;
				}
					break;

				case HttpUtil.MESSAGE_ERROR_NEW:
					TempData.is_now_refresh_works_list = false;
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Only one request at a time; the start message sets this flag and the end and error
		// messages clear it, so a refresh stuck without either blocks every later one.
		if (!TempData.is_now_refresh_works_list) {
			// A new HttpUtil per request, asking for the user's works with offset "0" and
			// UrlUtil.page_size items.
			http_util = new HttpUtil(http_handler);
			http_util.urlStr = UrlUtil.GetMyWorkList(PropertyData
					.getUserId(this), String.valueOf(0),
					UrlUtil.page_size);
			http_util.ThreadStart();
		}
	}

	/**
	 * Recycles the bitmaps of whichever home views exist and nulls both, so onResume rebuilds the
	 * home on return.
	 */
	private void releaseAllBitmap() {
		// 释放资源
		if (mrv != null) {
			if (mrv.recommend_works_list_adapter != null) {
				mrv.recommend_works_list_adapter.bitmap.recycleAllBitmap();
			}
			if (mrv.bitmap_activity != null) {
				mrv.bitmap_activity.recycleAllBitmap();
			}
			mrv = null;
		}
		if (mwv != null) {
			if (mwv.my_works_list_adapter != null) {
				mwv.my_works_list_adapter.bitmap.recycleAllBitmap();
				mwv.my_works_list_adapter.timer.cancel();
			}
			mwv = null;
		}
	}
}
