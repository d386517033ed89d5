/*
 * Plays the demo video of the template held in TempData.template_info_data_temp inside a popup,
 * and downloads it to a cache file first when it is missing. onCreate wires the views and creates
 * two handlers: http_handler receives VideoDownUtil's init, progress, end and error messages, and
 * play_Handler receives timer ticks. playVideo either plays the cached file right away or starts a
 * download whose end message plays it. Both paths call initTimer, which starts playback and posts
 * a tick every second so the video rewinds and pauses near its end. is_play holds the wanted
 * state; taps toggle it and setPlayState applies it.
 */
package com.bravelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravelix.R;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.util.FileUtil;
import com.bravelix.util.Util;
import com.bravelix.util.VideoDownUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends BaseActivity {
	
	LinearLayout linearlayout;
	
	FrameLayout framelyout_loading;
	ImageView imageview_loading;
	TextView textview_loading;
	/**
	 * Rotates the loading icon while a download runs, and is cleared when the overlay is hidden.
	 */
	Animation rotate_animation;
	
	TextView textview_title;
	TextView textview_description;
	VideoView videoview;
	ImageView imageview_play;
	
	TextView textview_back;
	TextView textview_select;
	
	Handler http_handler;
	/**
	 * When false, setPlayState shows the play icon and pauses; when true, it hides the icon and
	 * starts playback.
	 */
	boolean is_play=false;
	
	/**
	 * A new timer is created on each initTimer call; the previous one is cancelled there, and the
	 * current one is cancelled in onDestroy.
	 */
	Timer timer;
	TimerTask task;
	Handler play_Handler;
	/**
	 * Set only when a download starts, and read by the progress message.
	 */
	VideoDownUtil file_down_util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_popup_layout);
		
		rotate_animation=AnimationUtils.loadAnimation(VideoPlayActivity.this, R.anim.rotateright);
		initWedegit();
		initWedegitEvent();
		
		http_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
							switch (msg.what)
							{
								case VideoDownUtil.MESSAGE_INIT:
									showLoadingImage();
									break;
								case VideoDownUtil.MESSAGE_STATUS:
									if(file_down_util.file_length!=0)
									{
										// The zero check avoids dividing before the length is
										// known; multiplying first keeps integer precision, e.g.
										// mCurSize 512000 of file_length 2048000 gives
										// 512000*100/2048000 = 25, shown as "25%".
										textview_loading.setText(new StringBuilder(String.valueOf(file_down_util.mCurSize*100/file_down_util.file_length)).append("%").toString());
									}
									break;
								case VideoDownUtil.MESSAGE_END:
									// Uses the same cache-name rule as playVideo, so the file just
									// downloaded is found; playback starts only if that file
									// exists.
									String video_name=TempData.template_info_data_temp.demo_video.replace('/', '_');
									if(FileUtil.checkLocalFileExist("/sdcard/moviebook/cache/"+video_name))
									{
										Uri uri = Uri.parse("/sdcard/moviebook/cache/"+video_name);
										videoview.setVideoURI(uri);
										videoview.start();
										initTimer();
									}
									hideLoadingImage();
									break;
								case VideoDownUtil.MESSAGE_ERROR:
									hideLoadingImage();
									Util.showToast(VideoPlayActivity.this, getResources().getString(R.string.net_error));
									break;
							}
				super.handleMessage(msg);
			}};
			
		play_Handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
						switch (msg.what)
						{
							// Handles the tick that initTimer posts; getDuration -1 means the
							// length is unknown, and with duration 30000 and position 29200,
							// 29200+1000 >= 30000 counts as the end.
							case 1:
								// Rewind and pause once playback reaches the end
								if(videoview!=null&&videoview.getDuration()!=-1&&(videoview.getCurrentPosition()+1000)>=videoview.getDuration())
								{
									is_play=false;
									setPlayState(is_play);
									videoview.seekTo(0);
									videoview.pause();
									
								}
								break;
						}
				super.handleMessage(msg);
			}};
			
			// Runs after both handlers exist, because playVideo may hand http_handler to the
			// downloader and initTimer posts to play_Handler.
			initData();
			initPlayState();
	}
	@Override
	public void initWedegit() {
		
		// The smaller screen side sizes the popup for either orientation; 480x800 gives a 480-wide
		// layout and a video 430 wide and 360 (480*3/4) tall.
		int screen_size=0;
		
		if(Util.ScreenHight>Util.ScreenWidth)
		{
			screen_size=Util.ScreenWidth;
		}
		else
		{
			screen_size=Util.ScreenHight;
		}
		
		linearlayout=(LinearLayout)findViewById(R.id.linearlayout);
		ViewGroup.LayoutParams linearlayoutPara=linearlayout.getLayoutParams();
		linearlayoutPara.width=screen_size;
		linearlayout.setLayoutParams(linearlayoutPara);
		
		
		textview_title=(TextView)findViewById(R.id.textView1);
		textview_description=(TextView)findViewById(R.id.textView2);
		videoview=(VideoView)findViewById(R.id.videoView1);
		imageview_play=(ImageView)findViewById(R.id.imageView1);
		textview_back=(TextView)findViewById(R.id.textView3);
		textview_select=(TextView)findViewById(R.id.textView4);
		
		ViewGroup.LayoutParams editPara=videoview.getLayoutParams();
		editPara.width=screen_size-50;
		editPara.height=screen_size*3/4;
		videoview.setLayoutParams(editPara);
		videoview.setLayoutParams(editPara);
		
		framelyout_loading=(FrameLayout) findViewById(R.id.framelayout_loading);
		imageview_loading=(ImageView)findViewById(R.id.imageView_loading);
		textview_loading=(TextView)findViewById(R.id.textView_loading);
		// The popup starts in the paused look, with the play icon visible and the loading overlay
		// hidden.
		setPlayState(is_play);
		hideLoadingImage();
	}
	@Override
	public void initWedegitEvent() {
		
		videoview.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						// Each tap flips is_play, and setPlayState then plays or pauses to match.
						if(is_play)
						{
							is_play=false;
						}
						else
						{
							is_play=true;
						}
						setPlayState(is_play);
						showPlayState();
						break;
				}
				return true;
			}});

		
		textview_back.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						textview_back.setBackgroundResource(R.drawable.left_la);
						break;
					case MotionEvent.ACTION_UP:
						textview_back.setBackgroundResource(R.drawable.left_l);
						VideoPlayActivity.this.finish();
						break;
				}
				return true;
			}});
		

		
		textview_select.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						textview_select.setBackgroundResource(R.drawable.right_la);
						break;
					case MotionEvent.ACTION_UP:
						// Before MovieMakeActivity opens, recycleAllBitmap is called on the static
						// list adapter of HomePageCameraToActivity when that adapter is set.
						if(HomePageCameraToActivity.recommend_template_list_adapter!=null)
						{
							HomePageCameraToActivity.recommend_template_list_adapter.bitmap.recycleAllBitmap();
						}
						textview_select.setBackgroundResource(R.drawable.right_l);
						startActivity(new Intent(VideoPlayActivity.this,MovieMakeActivity.class));
						VideoPlayActivity.this.finish();
						break;
				}
				return true;
			}});
	}
	@Override
	public void initData() {
		playVideo(TempData.template_info_data_temp);
	}
	@Override
	public void refreshData() {
		
	}
	@Override
	public void refreshView() {
		
	}

	private void initPlayState()
	{
		
	}
	private void showPlayState()
	{
		
	}
	
	private void showLoadingImage()
	{
		framelyout_loading.setVisibility(View.VISIBLE);
		imageview_loading.startAnimation(rotate_animation);
	}

	private void hideLoadingImage()
	{
		framelyout_loading.setVisibility(View.GONE);
		imageview_loading.clearAnimation();
	}
	
	private void setPlayState(boolean is)
	{
		if(is)
		{
			imageview_play.setVisibility(View.GONE);
			// The isPlaying checks skip a start on running playback and a pause on stopped
			// playback.
			if(videoview!=null&&!videoview.isPlaying())
			{
				videoview.start();
			}
		}
		else
		{
			imageview_play.setVisibility(View.VISIBLE);
			if(videoview!=null&&videoview.isPlaying())
			{
				videoview.pause();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer!=null)
		{
			timer.cancel();
		}
	}

	private void initTimer()
	{
		is_play=true;
		setPlayState(is_play);
		if(timer!=null)
		{
			timer.cancel();
		}
		// A daemon timer does not keep the process alive; its first tick runs at once, then one
		// follows every 1000 ms.
		timer = new Timer(true);
		task = new TimerTask() {

    		@Override
    		public void run() {
    			
    			// run executes on the timer's own thread, so it only posts to play_Handler, which
    			// touches the VideoView on the main thread.
    			Message message = new Message();
                message.what = 1;
                play_Handler.sendMessage(message);
    		}
    	};
    	
    	timer.schedule(task, 0, 1000);
	}
	
	private void playVideo(TemplateInfoData template_info)
	{
		textview_title.setText(template_info.template_name);
		textview_description.setText(template_info.template_description);
		// The cache name is demo_video with every '/' replaced by '_', e.g. "/a/b.mp4" becomes
		// "_a_b.mp4".
		String video_name=template_info.demo_video.replace('/', '_');
		
		if(FileUtil.checkLocalFileExist("/sdcard/moviebook/cache/"+video_name))
		{
			Uri uri = Uri.parse("/sdcard/moviebook/cache/"+video_name);
			videoview.setVideoURI(uri);
			videoview.start();
			initTimer();
		}
		else
		{
			file_down_util=new VideoDownUtil(http_handler,VideoPlayActivity.this);
			// demo_video is appended directly after the base address, so it also forms the URL
			// path.
			file_down_util.urlStr="http://video-host.example:8080/ws"+template_info.demo_video;
			file_down_util.file_path="/sdcard/moviebook/cache/"+video_name;
			file_down_util.ThreadStart();
		}
		// Draws the video surface above the rest of the window.
		videoview.setZOrderOnTop(true);
	}
}
