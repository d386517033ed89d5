/*
 * Shows one template demo or one user work as a playable video with its title, credits,
 * description and share counts, and lets the user download it, share it or start making a movie.
 * The shared TempData.to_index picks the mode: 1 and 4 read TempData.template_info_data_temp,
 * while 2 and 3 read TempData.works_info_data_temp. onCreate builds the handlers and binds the
 * views, then getVideoData either plays a cached copy from /sdcard/moviebook/cache or starts a
 * VideoDownUtil whose messages reach http_handler, which plays the file once it is written. A
 * one-second Timer posts to play_Handler, which moves the clock and seek bar and rewinds at the
 * end, while setPlayState keeps the play icon and the player in step with is_play.
 */
package com.bravelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.data.ShortUrlData;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.util.FileUtil;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;
import com.bravelix.util.VideoDownUtil;
import com.bravelix.view.MyVideoView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class TemplateAndWorkDetailActivity extends BaseActivity {
	final String TAG = "TemplateAndWorkDetailActivity";
	/**
	 * Set to the newest instance in onCreate, so other code can reach the running screen through
	 * this static field.
	 */
	public static Activity activity;
	// 初始化view
	FrameLayout framelayout_hide;
	ImageView imageview_hide,imageview_back,imageview_play,imageview_down,imageview_loading,imageview_make_again;
	TextView textview_loading;
	TextView textview_i_make_too,textview_description,textview_title;//大字体的按钮“我也要做”和介绍文字
	TextView textview_time_remain, textview_time_now;//时间
	TextView textview_make,textview_clicked;//显示导演 的textview
	ImageView imageview_clicked,imageview_send;//显示导演动画
	TextView textview_down,textview_send;
	MyVideoView videoview;//视频
	SeekBar seekbar;//进度条
	boolean is_play = false;//视频是否播放
	FrameLayout frame_layout_works,framelyout_loading;//等待动画的framelayout，和发送下载的layout
	Animation rotate_animation;
	FrameLayout framelayout_share_works;
	LinearLayout linearlayout_share_templates;
	ImageView imageview_share1,imageview_share2,imageview_share3,imageview_share4,imageview_share5,imageview_share6,imageview_share7;
	TextView textview_share1,textview_share2,textview_share3,textview_share4,textview_share5,textview_share6,textview_share7;
	LayoutInflater my_flater;
	
	Timer timer;
	TimerTask task;
	/**
	 * Item id of the last context menu choice, read in onContextItemSelected; -1 until the first
	 * choice.
	 */
	int contextMenuIndex = -1;
	/**
	 * Non-null while a download is running; both end messages in http_handler reset it to null,
	 * and the download button only starts a new download when it is null.
	 */
	VideoDownUtil file_down_util;//文件下载类
	Handler http_handler,play_Handler,hander_temp,http_handler_short_url;
	
	private final String wx_app_id = "YOUR_WX_APP_ID";
	private IWXAPI api;
	/**
	 * Lets onResume tell the first resume, which follows onCreate, from later returns to this
	 * screen.
	 */
	boolean is_first_in = true;
	
	HttpUtil http_temp;
	Gson gson_temp = new Gson();
	
	HttpUtil http_util_short_url;
	Gson gson = new Gson();
	
	/**
	 * Set by alreadyDown when a copy exists in /sdcard/moviebook; while true, pressing the
	 * download button no longer swaps its pressed image.
	 */
	boolean is_down_already = false;
	
	/**
	 * Share texts, filled when the send button is released; send_string goes to menu items 2 and
	 * 3, and send_string1 goes to items 4 to 6.
	 */
	String send_string,send_string1;
	
	/**
	 * Prefix to which a work id is appended to form the page link used in the SMS, WeChat and
	 * share texts.
	 */
	String wap_url_head = "http://www.films-app.example/cellphone/wap-wo?wid=";
	
	private static final int MMAlertSelect1 = 0;
	private static final int MMAlertSelect2 = 1;

	@SuppressLint("handlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handlers are created before initWedegit, and play_Handler before getVideoData,
		// because getVideoData may call initTimer right away, and the timer's first tick posts to
		// play_Handler after 0 ms.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_detail);
		activity = TemplateAndWorkDetailActivity.this;
		my_flater = LayoutInflater.from(this);
		
		http_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case VideoDownUtil.MESSAGE_INIT:
					showLoadingImage();
					break; 
				case VideoDownUtil.MESSAGE_STATUS:
					// A zero length would divide by zero, so no percentage is shown until the
					// total size is known.
					if(file_down_util.file_length!=0)
					{
						// The 100L literal makes the product a long before the division, e.g.
						// 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = "25%".
						textview_loading.setText(file_down_util.mCurSize*100L/file_down_util.file_length+"%");
					}
					break;
				case VideoDownUtil.MESSAGE_END://完成就加载。
					hideLoadingImage();
					// The name must match the cache path getVideoData gave the download, or the
					// check below fails and nothing plays. to_index 1 and 4 take the template name,
					// as getVideoData does.
					file_down_util = null;
					String video_name;
					if(TempData.to_index ==1||TempData.to_index ==4)
					{
						video_name = TempData.template_info_data_temp.demo_video;
						video_name = video_name.replace('/', '_');
					}
					else
					{
						// Only the part from the last '/' is kept, slash included, so a video path
						// ending in "/abc.mp4" becomes "_abc.mp4"; the path must contain a '/', or
						// substring(-1) throws.
						video_name = TempData.works_info_data_temp.work_order_video.substring(TempData.works_info_data_temp.work_order_video.lastIndexOf('/'));
						video_name = video_name.replace('/', '_');
					}
					
					// The play happens only if the finished file is really on disk under the same
					// cache name; otherwise the download end is silent.
					if(FileUtil.checkLocalFileExist("/sdcard/moviebook/cache/"+video_name))
					{
						Uri uri = Uri.parse("/sdcard/moviebook/cache/"+video_name);
						videoview.setVideoURI(uri);
						videoview.start();

						//启动进度计时器
						initTimer();
					}
					
					break;
				case VideoDownUtil.MESSAGE_ERROR:
					// Clearing the field lets the download button start a fresh download after a
					// failure.
					file_down_util = null;
					hideLoadingImage();
					Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.net_error));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		hander_temp = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// Handles the reply to the template-detail request that getVideoData sends for a
				// work with no producer.
				TemplateInfoData template_data;
				switch (msg.what) 
				{
				case HttpUtil.MESSAGE_END_NEW://完成就加载。
					template_data = null;
					if(http_temp.result_string!=null)
					{
						template_data = gson.fromJson(http_temp.result_string, TemplateInfoData.class);
					}
					if(template_data!=null)
					{
						// The fetched producer and movie are copied into the work and saved
						// through Util.da, so the next visit finds a producer and sends no
						// request; the two text views hidden by getVideoData are shown again.
						TempData.works_info_data_temp.producer = template_data.producer;
						TempData.works_info_data_temp.movie = template_data.movie;
						Util.da.updateWorksInfoData(TempData.works_info_data_temp);
						textview_clicked.setVisibility(View.VISIBLE);
						textview_make.setVisibility(View.VISIBLE);
						textview_clicked.setText(template_data.movie);
						textview_make.setText(template_data.producer);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		this.initWedegit();
		this.initWedegitEvent();
		initHandler();
		
		// Runs on the main thread once a second, driven by initTimer, because the timer thread may
		// not touch views.
		play_Handler = new Handler(){
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case 1:
					// Both clocks are shifted by one second, e.g. at 29,500 ms of 120,000 the left
					// shows "00:30" and the right shows getTime(89,500) = "01:29".
					textview_time_now.setText(getTime(videoview.getCurrentPosition()+1000));
					textview_time_remain.setText(getTime(videoview.getDuration()-videoview.getCurrentPosition()-1000));
					int progress = 0;
					// getDuration can be 0 before the video is prepared, so the bar stays at 0
					// rather than dividing by zero; at 30,000 of 120,000 ms it reads 25.
					if(videoview.getDuration()!=0)
					{
						progress = videoview.getCurrentPosition()*100/videoview.getDuration();
					}
					seekbar.setProgress(progress);
					// A position of 0 is read as a video that has not begun, so the flag is set
					// and playback is started.
					if(videoview!=null&&videoview.getCurrentPosition()==0)
					{
						is_play = true;
						setPlayState(is_play);
						videoview.start();
					}
					
					// Within the last second of a known duration (not -1), the video is paused,
					// moved to 5 ms, and the bar and clock are reset, so it waits at the start for
					// the next tap.
					if(videoview!=null&&videoview.getDuration()!=-1&&(videoview.getCurrentPosition()+1000)>=videoview.getDuration())
					{
						is_play = false;
						setPlayState(is_play);
						videoview.pause();
						videoview.seekTo(5);
						seekbar.setProgress(0);
						textview_time_now.setText(getResources().getString(R.string.time_start));
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Fills the views from the selected template or work and starts playback or the download;
		// it needs the views bound by initWedegit.
		getVideoData();
		
		// The WeChat API object must be registered before sendVideoToWeiXin calls sendReq from the
		// context menu.
		api = WXAPIFactory.createWXAPI(this, wx_app_id, true);
		api.registerApp(wx_app_id);
		
		rotate_animation = AnimationUtils.loadAnimation(this, R.anim.rotateright);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On every resume after the first, the video is paused; the play icon that setPlayState
		// shows is then hidden again.
		if(is_first_in == false)
		{
			is_play = false;
			setPlayState(is_play);
			imageview_play.setVisibility(View.GONE);
		}
		else
		{
			is_first_in = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so play_Handler no longer gets messages after the screen is gone.
		if(timer!=null)
		{
			timer.cancel();
		}
	}
	
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int now_position = 0;
		// The position is kept only while playing; a paused or unstarted video gets no seekTo
		// after the resize.
		if(videoview!=null&&videoview.isPlaying())
		{
			now_position = videoview.getCurrentPosition();
		}
		// In landscape the info area is hidden, and the player gets width from Util.ScreenHight
		// and height from Util.ScreenWidth, the two stored screen sizes swapped against their
		// names.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			framelayout_hide.setVisibility(View.GONE);
			imageview_hide.setVisibility(View.GONE);
			ViewGroup.LayoutParams editPara = videoview.getLayoutParams();
			editPara.width = Util.ScreenHight;
			editPara.height = Util.ScreenWidth;
			videoview.setLayoutParams(editPara);
			if(now_position!=0)
			{
				videoview.seekTo(now_position);
			}
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			framelayout_hide.setVisibility(View.VISIBLE);
			imageview_hide.setVisibility(View.VISIBLE);
			// In portrait the player takes the smaller screen side as width at a 4:3 ratio, e.g.
			// 720 wide gives 720*3/4 = 540 high.
			int width;
			if(Util.ScreenHight>Util.ScreenWidth)
			{
				width = Util.ScreenWidth;
			}
			else
			{
				width = Util.ScreenHight;
			}
			ViewGroup.LayoutParams editPara = videoview.getLayoutParams();
			editPara.width = width;
			editPara.height = width*3/4;
			videoview.setLayoutParams(editPara);
			if(now_position!=0)
			{
				videoview.seekTo(now_position);
			}
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only reached from the menu that the send button opens, so send_string and send_string1
		// are already set when a share item is chosen.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		contextMenuIndex = item.getItemId();//获取index
		
		// The work's cover image is looked up under its path with '/' turned into '_' and encoded
		// as PNG at quality 100; b stays null when the bitmap is missing or recycled, and the
		// share goes out without an image.
		String bitmap_name = TempData.works_info_data_temp.work_order_img.replace('/', '_');
		Bitmap bitmap_send = FileUtil.getBitmapFormFile(this, bitmap_name);
		ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
		byte[] b = null;
		if(bitmap_send!=null&&!bitmap_send.isRecycled())
		{
			bitmap_send.compress(Bitmap.CompressFormat.PNG, 100, out_stream);
			b =out_stream.toByteArray();
		}
		switch (contextMenuIndex) 
		{
		// Ids match the menu built in the send button listener: 0 WeChat, 1 SMS, 2 to 6 the share
		// media below; id 7, the back item, falls to default and does nothing.
		case 0:
			// The work id, not a video URL, is passed as the first argument; sendVideoToWeiXin
			// appends it to wap_url_head.
			sendVideoToWeiXin(TempData.works_info_data_temp.work_order_id, TempData.works_info_data_temp.work_order_img.replace('/', '_'), TempData.works_info_data_temp.work_order_name, TempData.works_info_data_temp.work_order_title);
			break;
		case 1:
			 //发送短信
			MobclickAgent.onEvent(this, "Share_SMS");
			String videoUrl = wap_url_head + TempData.works_info_data_temp.work_order_id;  
	
			Util.showContentSms(this, "", TempData.works_info_data_temp.work_order_name+",“"+TempData.works_info_data_temp.work_order_title+"”。"+getResources().getString(R.string.please_see)+videoUrl);
			
			break;
		case 2:
			MobclickAgent.onEvent(this, "Share_sina");
			if(b!=null)
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.SINA, send_string, b);
			}
			else
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.SINA, send_string, null);
			}
			break;
		case 3:
			MobclickAgent.onEvent(this, "Share_Tencent");
			if(b!=null)
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.TENCENT, send_string, b);
			}
			else
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.TENCENT, send_string, null);
			}
			break;
		case 4:
			if(b!=null)
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.RENREN, send_string1, b);
			}
			else
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.RENREN, send_string1, null);
			}
			break;
		case 5:
			if(b!=null)
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.QZONE, send_string1, b);
			}
			else
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.QZONE, send_string1, null);
			}
			break;
		case 6:
			if(b!=null)
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.DOUBAN, send_string1, b);
			}
			else
			{
				UMServiceFactory.shareTo(this, SHARE_MEDIA.DOUBAN, send_string1, null);
			}
			break;
		default:
			break;
		}
	
		return super.onContextItemSelected(item);
	}

	@Override
	public void initWedegit() {
		framelayout_hide = (FrameLayout) findViewById(R.id.framelayout_hide);
		imageview_hide = (ImageView) findViewById(R.id.imageview_hide);
		textview_title = (TextView) findViewById(R.id.textView6);
		textview_time_remain = (TextView) findViewById(R.id.textView1);
		textview_time_now = (TextView) findViewById(R.id.textView2);
		imageview_clicked = (ImageView) findViewById(R.id.imageView3);
		textview_clicked = (TextView) findViewById(R.id.textView3);
		textview_make = (TextView) findViewById(R.id.textView4);
		textview_description = (TextView) findViewById(R.id.textView5);
		imageview_back = (ImageView) findViewById(R.id.imageView1);
		videoview = (MyVideoView) findViewById(R.id.videoView1);
		seekbar = (SeekBar) findViewById(R.id.sBar);
		imageview_play = (ImageView) findViewById(R.id.imageView2);
		// Called while is_play is still false, so the screen opens with the play icon showing.
		setPlayState(is_play);
		// The player height is set to 3/4 of the smaller screen side; the width is left to the
		// layout.
		int width = 0;
		if(Util.ScreenHight>Util.ScreenWidth)
		{
			width = Util.ScreenWidth;
		}
		else
		{
			width = Util.ScreenHight;
		}
		ViewGroup.LayoutParams editPara = videoview.getLayoutParams();
		editPara.height = width*3/4;
		videoview.setLayoutParams(editPara);
		
		frame_layout_works = (FrameLayout) findViewById(R.id.framelayout_works_image);//制作视频类模板的底部选择框，也包括我也要讹下载
		textview_i_make_too = (TextView) findViewById(R.id.textView7);
		
		imageview_make_again = (ImageView) findViewById(R.id.imageView6);
		imageview_send = (ImageView) findViewById(R.id.imageView7);
		imageview_down = (ImageView) findViewById(R.id.imageView8);
		textview_down = (TextView) findViewById(R.id.textView10);
		textview_send = (TextView) findViewById(R.id.textView9);
		
		imageview_make_again.setVisibility(View.GONE);
		TextView textview_make_again = (TextView) findViewById(R.id.textView8);
		textview_make_again.setVisibility(View.GONE);
		// Modes 1 and 3 hide the bottom bar with send and download; the other modes hide the make
		// button and show the download state of the work's video.
		if(TempData.to_index ==1||TempData.to_index ==3)
		{
			frame_layout_works.setVisibility(View.GONE);
			frame_layout_works.setEnabled(false);
		}
		else
		{
			textview_i_make_too.setVisibility(View.GONE);
			textview_i_make_too.setEnabled(false);
			String video_name = TempData.works_info_data_temp.work_order_video.substring(TempData.works_info_data_temp.work_order_video.lastIndexOf('/'));
			video_name = video_name.replace('/', '_');
			// A finished download lives in /sdcard/moviebook, apart from the cache copy used for
			// playback, and its presence marks the button as already downloaded.
			if(FileUtil.checkLocalFileExist("/sdcard/moviebook/"+video_name))
			{
				alreadyDown();
			}
			else
			{
				is_down_already = false;
				textview_down.setText(R.string.down);
				imageview_down.setImageResource(R.drawable.xiazai);
			}
		}
		framelyout_loading = (FrameLayout) findViewById(R.id.framelayout_loading);//视频等待动画
		imageview_loading = (ImageView) findViewById(R.id.imageView_loading);
		textview_loading = (TextView) findViewById(R.id.textView_loading);
		
		framelyout_loading.setVisibility(View.GONE);
		
		framelayout_share_works = (FrameLayout) findViewById(R.id.framelayout_works_share);//share layout（works)
		linearlayout_share_templates = (LinearLayout) findViewById(R.id.framelayout_template_share);//template share layout
		imageview_share1 = (ImageView) findViewById(R.id.imageView_share1_works);
		imageview_share2 = (ImageView) findViewById(R.id.imageView_share2_works);
		imageview_share3 = (ImageView) findViewById(R.id.imageView_share3_works);
		imageview_share4 = (ImageView) findViewById(R.id.imageView_share4_works);
		imageview_share5 = (ImageView) findViewById(R.id.imageView_share5_works);
		imageview_share6 = (ImageView) findViewById(R.id.imageView_share6_works);
		imageview_share7 = (ImageView) findViewById(R.id.imageView_share7_works);
		textview_share1 = (TextView) findViewById(R.id.textView_share_1);
		textview_share2 = (TextView) findViewById(R.id.textView_share_2);
		textview_share3 = (TextView) findViewById(R.id.textView_share_3);
		textview_share4 = (TextView) findViewById(R.id.textView_share_4);
		textview_share5 = (TextView) findViewById(R.id.textView_share_5);
		textview_share6 = (TextView) findViewById(R.id.textView_share_6);
		textview_share7 = (TextView) findViewById(R.id.textView_share_7);
	}

	@Override
	public void initWedegitEvent() {
		//我也要讹按钮
		textview_i_make_too.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the later ACTION_UP reaches this
				// listener.
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					textview_i_make_too.setBackgroundResource(R.drawable.button_ca);
					break;
				case MotionEvent.ACTION_UP:
					MobclickAgent.onEvent(TemplateAndWorkDetailActivity.this,"start_make");
					// Pauses playback and releases the shared TempData.bitmap before
					// MovieMakeActivity opens.
					is_play = false;//暂停视频
					setPlayState(is_play);
					Util.releaseBitmap(TempData.bitmap);//清楚原来的bitmap数据
					Intent intent = new Intent();
					intent.setClass(TemplateAndWorkDetailActivity.this, MovieMakeActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		imageview_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_UP:
					TemplateAndWorkDetailActivity.this.finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
		videoview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_UP:
					// Each tap on the video flips between play and pause, and setPlayState applies
					// the new state.
					if(is_play)
					{
						is_play = false;
					}
					else
					{
						is_play = true;
					}
					setPlayState(is_play);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		//重新制作按钮
		imageview_make_again.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					imageview_make_again.setImageResource(R.drawable.xiuyix_a);
					break;
				case MotionEvent.ACTION_UP:
					imageview_make_again.setImageResource(R.drawable.xiuyix);
					MobclickAgent.onEvent(TemplateAndWorkDetailActivity.this,"start_make");
					is_play = false;//暂停视频
					setPlayState(is_play);
					Util.releaseBitmap(TempData.bitmap);//清楚原来的bitmap数据
					Intent intent = new Intent();
					intent.setClass(TemplateAndWorkDetailActivity.this, MovieMakeActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		imageview_send.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					imageview_send.setBackgroundResource(R.drawable.fasong_a);
					break;
				case MotionEvent.ACTION_UP:
					imageview_send.setBackgroundResource(R.drawable.fasong);
					is_play = false;//暂停视频
					setPlayState(is_play);
						// The texts are built each time, just before the menu opens, from the
						// current work's name and its page link.
						String videoUrl = wap_url_head + TempData.works_info_data_temp.work_order_id;  
						send_string = getResources().getString(R.string.send_message)+TempData.works_info_data_temp.work_order_name+getResources().getString(R.string.send_message1)+videoUrl ;
						send_string1 = getResources().getString(R.string.send_message2)+TempData.works_info_data_temp.work_order_name+getResources().getString(R.string.send_message3)+videoUrl;
					
						// The menu listener is registered on each press, and showContextMenu then
						// builds the eight items with ids 0 to 7.
						imageview_send.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
								menu.setHeaderTitle(getResources().getString(R.string.send_title));
								menu.add(0, 0, 0, getResources().getString(R.string.send_menu0));
								menu.add(0, 1, 0, getResources().getString(R.string.send_menu1));
								menu.add(0, 2, 0, getResources().getString(R.string.send_menu2));
								menu.add(0, 3, 0, getResources().getString(R.string.send_menu3));
								menu.add(0, 4, 0, getResources().getString(R.string.send_menu4));
								menu.add(0, 5, 0, getResources().getString(R.string.send_menu5));
								menu.add(0, 6, 0, getResources().getString(R.string.send_menu6));
								menu.add(0, 7, 0, getResources().getString(R.string.back));
							} 
					
						}); 
						v.showContextMenu(); 
					
					break;
				default:
					break;
				}
				return true;
			}
		});

		imageview_down.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					if(is_down_already==false)
					{
						imageview_down.setImageResource(R.drawable.xiazai_a);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(is_down_already==false)
					{
						imageview_down.setImageResource(R.drawable.xiazai);
					}
					is_play = false;//暂停视频
					setPlayState(is_play);
					String video_name = TempData.works_info_data_temp.work_order_video.substring(TempData.works_info_data_temp.work_order_video.lastIndexOf('/'));
					video_name = video_name.replace('/', '_');
					// Three cases: a saved copy only shows where it is; a cached copy is copied
					// into /sdcard/moviebook; otherwise, unless a download runs, the video is
					// downloaded into the cache.
					if(FileUtil.checkLocalFileExist("/sdcard/moviebook/"+video_name))
					{
						Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.file_exit)+"/sdcard/moviebook/");
					}
					else
					{
						MobclickAgent.onEvent(TemplateAndWorkDetailActivity.this,"down_works");
						// A cached copy is copied into /sdcard/moviebook; a failed copy (result
						// -1) shows nothing and leaves the button as it was.
						if(FileUtil.checkLocalFileExist("/sdcard/moviebook/cache/"+video_name))
						{
							if(CopySdcardFile("/sdcard/moviebook/cache/"+video_name, "/sdcard/moviebook/"+video_name)==0)
							{
								Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.file_down_success)+"/sdcard/moviebook/");
								alreadyDown();
							}
						}
						else if(file_down_util==null)
						{
							file_down_util = new VideoDownUtil(http_handler, TemplateAndWorkDetailActivity.this);
							file_down_util.urlStr = TempData.works_info_data_temp.work_order_video;
							file_down_util.file_path = "/sdcard/moviebook/cache/"+video_name;
							file_down_util.ThreadStart();//开启下载
						}
					}
					break;
				default:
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
	
	//
	// 具体方法
	// 
	private void getVideoData()
	{
		//modify ui
		String video_name =  null;
		// The credit line is styled the same in every mode before the text is set.
		imageview_clicked.setImageResource(R.drawable.icon_r);
		textview_clicked.setTextColor(0xffed6984);
		textview_clicked.setTextSize(18f);
		if(TempData.to_index ==1||TempData.to_index ==4)
		{
			MobclickAgent.onEvent(this,"Template_Play");
			MobclickAgent.onEvent(this, "POP10_Template", TempData.template_info_data_temp.template_id);
			textview_title.setText(TempData.template_info_data_temp.template_name);
			textview_clicked.setText(TempData.template_info_data_temp.movie);
			textview_make.setText(TempData.template_info_data_temp.producer);
			textview_description.setText(TempData.template_info_data_temp.template_description);
			video_name = TempData.template_info_data_temp.demo_video;
			video_name = video_name.replace('/', '_');
			framelayout_share_works.setVisibility(View.GONE);
			textview_share1.setTextSize(14);
			textview_share2.setTextSize(14);
			textview_share3.setTextSize(14);
			textview_share4.setTextSize(14);
			textview_share5.setTextSize(14);
			textview_share6.setTextSize(14);
			textview_share7.setTextSize(14);
			textview_share1.setText(String.valueOf(TempData.template_info_data_temp.share_weichat));
			textview_share2.setText(String.valueOf(TempData.template_info_data_temp.share_sina));
			textview_share3.setText(String.valueOf(TempData.template_info_data_temp.share_renren));
			textview_share4.setText(String.valueOf(TempData.template_info_data_temp.share_qq_zone));
			textview_share5.setText(String.valueOf(TempData.template_info_data_temp.share_sms));
			textview_share6.setText(String.valueOf(TempData.template_info_data_temp.share_tencent_weibo));
			textview_share7.setText(String.valueOf(TempData.template_info_data_temp.share_douban));
		}
		else if(TempData.to_index ==3||TempData.to_index ==2)
		{
			MobclickAgent.onEvent(this, "POP10_Product", TempData.works_info_data_temp.work_order_id);
			textview_title.setText(TempData.works_info_data_temp.work_order_name);
			textview_clicked.setText(TempData.works_info_data_temp.movie);
			if(TempData.works_info_data_temp.producer!=null)
			{
				textview_make.setText(TempData.works_info_data_temp.producer);
			}
			else
			{
				textview_clicked.setVisibility(View.GONE);
				textview_make.setVisibility(View.GONE);
				http_temp = new HttpUtil(hander_temp);
				http_temp.urlStr = UrlUtil.getTemplateDetail(TempData.works_info_data_temp.template_id);
				http_temp.ThreadStart();
			}
			textview_description.setText(TempData.works_info_data_temp.work_order_title);
			// Uses the same name rule as http_handler and the download button, so all three find
			// the same cache file.
			video_name = TempData.works_info_data_temp.work_order_video.substring(TempData.works_info_data_temp.work_order_video.lastIndexOf('/'));
			video_name = video_name.replace('/', '_');
			linearlayout_share_templates.setVisibility(View.GONE);
			setImageViewState(imageview_share1, TempData.works_info_data_temp.share_weichat);
			setImageViewState(imageview_share2, TempData.works_info_data_temp.share_sina);
			setImageViewState(imageview_share3, TempData.works_info_data_temp.share_renren);
			setImageViewState(imageview_share4, TempData.works_info_data_temp.share_qq_zone);
			setImageViewState(imageview_share5, TempData.works_info_data_temp.share_sms);
			setImageViewState(imageview_share6, TempData.works_info_data_temp.share_tencent_weibo);
			setImageViewState(imageview_share7, TempData.works_info_data_temp.share_douban);
		}
		// A cached copy plays at once. Otherwise a download is started, and http_handler plays it
		// when the download ends.
		if(FileUtil.checkLocalFileExist("/sdcard/moviebook/cache/"+video_name))
		{
			Uri uri = Uri.parse("/sdcard/moviebook/cache/"+video_name);
			videoview.setVideoURI(uri);
			videoview.start();

			//启动进度计时器
			initTimer();
		}
		else
		{
			file_down_util = new VideoDownUtil(http_handler, this);
			// A template demo path is appended to a fixed server prefix, while a work's video
			// field is used as a full URL.
			if(TempData.to_index ==1||TempData.to_index ==4)
			{
				file_down_util.urlStr = "http://www.films-app.example:8080/ws"+TempData.template_info_data_temp.demo_video;
			}
			else if(TempData.to_index ==3||TempData.to_index ==2)
			{
				file_down_util.urlStr = TempData.works_info_data_temp.work_order_video;
			}
			// Other modes set no URL, but the cache path is still set before the thread starts.
			file_down_util.file_path = "/sdcard/moviebook/cache/"+video_name;
			file_down_util.ThreadStart();	
		}
		textview_make.setTextSize(18f);
	}
	
	/**
	 * 时间格式化
	 * @param m_second	毫秒
	 * @return			格式化完成的时间
	 */
	private String getTime(int m_second)
	{
		// Negative input returns "00:00"; otherwise it is split into h, m and s, e.g. 3,725,000 ms
		// gives 1 h 2 m 5 s, "01:02:05", and 65,000 ms gives "01:05" because the hour is dropped
		// when it is zero.
		String s = "00:00";
		if(m_second >= 0)
		{
			int  total = m_second / 1000;
			int h = total/3600;
			int m = (total%3600)/60;
			int second = (total%3600)%60;
			String str_h = String.valueOf(h);
			String str_m = String.valueOf(m);
			String str_s = String.valueOf(second);
			if(h < 10)
			{
				str_h = "0"+str_h;
			}
			if(m<10)
			{
				str_m = "0"+str_m;
			}
			if(second<10)
			{
				str_s = "0"+str_s;
			}
			if(h>0)
			{
				s = str_h+":"+str_m+":"+str_s;
			}
			else
			{
				s = str_m+":"+str_s;
			}
		}
		return s;
	}
	/**
	 * 初始化计时器
	 */
	private void initTimer()
	{
		// Marks the video as playing, then replaces any earlier timer, so only one timer posts
		// ticks.
		is_play = true;
		setPlayState(is_play);
		if(timer!=null)
		{
			timer.cancel();
		}
		// A daemon timer, so it does not keep the process alive; it ticks at once and then every
		// 1000 ms.
		timer = new Timer(true);
		task = new TimerTask() {
			public void run() {
				// Each tick sends what=1, the only case play_Handler acts on.
				Message message = new Message();
				message.what = 1;
				play_Handler.sendMessage(message);
			}
		};
		timer.schedule( task, 0, 1000 ); //延时0ms后执行，1000ms执行一次
	}
	/**
	 * 设置播放状态
	 * @param is
	 */
	private void setPlayState(boolean is )
	{
		// The flag drives both the icon and the player: true hides the icon and starts a stopped
		// video, and false shows it and pauses a playing one.
		if(is)
		{
			imageview_play.setVisibility(View.GONE);
			if(videoview!=null)
			{
				if(!videoview.isPlaying())
				{
					videoview.start();
				}
			}
		}
		else
		{
			imageview_play.setVisibility(View.VISIBLE);
			if(videoview!=null)
			{
				if(videoview.isPlaying())
				{
					videoview.pause();
				}
			}
		}
	}
	/**
	 * 复制单个文件
	 * @param fromFile
	 * String 原文件路径
	 * @param toFile
	 * String 复制后路径
	 * @return 成功返回0，失败返回-1
	 */
	private int CopySdcardFile(String fromFile, String toFile)
    {
        try
        {
            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            // Copies in 1024-byte blocks until read returns no more bytes (-1 at the end); any
            // exception, such as a missing source or a directory that cannot be written, gives -1.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0)
            {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return 0;

        }
        catch (Exception ex)
        {
            return -1;
        }
    }
	/**
	 * 发送视频到微信
	 * @param video_url		视频的url
	 * @param picture_path	分享时的图片文件路径
	 * @param title			分享时的显示的title
	 * @param description	分享时显示的描述
	 */
	private void sendVideoToWeiXin(String video_url,String picture_path,String title,String description)
	{
		WXVideoObject video = new WXVideoObject();
		// The link is wap_url_head followed by the value passed in, which onContextItemSelected
		// supplies as the work id.
		video.videoUrl = wap_url_head + video_url;
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = description;
		// Loads the thumbnail through FileUtil with an extra argument of 6 and converts it to
		// bytes with Util.bmpToByteArray.
		Bitmap thumb = FileUtil.getBitmapFormFile(this, picture_path,6);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		// A thumbnail over 32*1024 = 32,768 bytes is replaced by the app launcher icon, and a
		// toast tells the user the picture was too large.
		if(msg.thumbData.length>32*1024)
		{
			msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
			Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.share_picture_to_big));
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		api.sendReq(req);
	}
	/**
	 * 显示视频加载画面
	 */
	private void showLoadingImage()
	{
		// Shown on the download's first message; the play icon is hidden while the spinner
		// rotates.
		framelyout_loading.setVisibility(View.VISIBLE);
		imageview_play.setVisibility(View.GONE);
		//显示加载动画
		imageview_loading.startAnimation(rotate_animation);
	}
	/**
	 * 隐藏视频加载加载画面
	 */
	private void hideLoadingImage()
	{
		framelyout_loading.setVisibility(View.GONE);
		imageview_loading.clearAnimation();
	}
	/**
	 * 初始化handler类
	 */
	private void initHandler()
	{
		http_handler_short_url = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				ShortUrlData sud;
				switch (msg.what) 
				{
				case HttpUtil.MESSAGE_INIT_NEW://正在获取信息

					Util.initAndShowProgressDialog(TemplateAndWorkDetailActivity.this, null);
				
					break;
				case HttpUtil.MESSAGE_END_NEW://获取信息成功
					try 
					{
						// Success needs status_code 200 and a non-null data.url; the short link is
						// then added to the send text and opened in an SMS.
						sud = gson.fromJson(http_util_short_url.result_string, ShortUrlData.class);
						if(sud.status_code==200 && sud.data.url!=null)
						{
							send_string = getResources().getString(R.string.send_message)+"  "+sud.data.url;
							Util.showContentSms(TemplateAndWorkDetailActivity.this, "", send_string);
						}
						else
						{
							Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.net_error));
						}
						//隐藏进度条
						Util.hideAndDestroyProgressDialog();
						
					} catch (Exception e) 
					{
						// A parse failure or a null sud is logged, and the user is not told.
						Log.e(TAG, "data error");
					}
					break;
				case HttpUtil.MESSAGE_ERROR_NEW://网络错误
					Util.hideAndDestroyProgressDialog();
					Util.showToast(TemplateAndWorkDetailActivity.this, getResources().getString(R.string.net_error));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * 已下载后的状态显示
	 */
	private void alreadyDown()
	{
		// Marks the download as done, changing the button text and icon and stopping the
		// pressed-image swap.
		is_down_already = true;
		textview_down.setText(R.string.down_already);
		imageview_down.setImageResource(R.drawable.xiazaialready);
	}
	/**
	 * 如果参数等于1就显示分享图标，否则隐藏
	 * @param imageview
	 * @param now
	 */
	private void setImageViewState(ImageView imageview,int now)
	{
		// Only 1 shows the icon; 0 or any other value hides it.
		if(now ==1)
		{
			imageview.setVisibility(View.VISIBLE);
		}
		else
		{
			imageview.setVisibility(View.GONE);
		}
	}
}
