/*
 * Drives a three-stage flow for making a work from a picture: pick a picture, enter a name and a
 * text, then upload while a progress view runs. The stages move between two containers,
 * linearlayout_1 and linearlayout_2, by slide animations, and onAnimationEnd uses now_view_index
 * to finish each switch, empty the container being left and, on the last stage, start the upload.
 * The picture and the entry route arrive through shared static fields in TempData.
 * TempData.to_index decides where template data is read and whether the picture stage is skipped.
 * Upload progress and results come back as messages to up_load_picture_handle, which on success
 * closes this screen and several others.
 */
package com.bravelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.util.UploadPictureThread;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;
import com.bravelix.view.UpLoadPictureView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class MovieMakeActivity extends BaseActivity implements
		AnimationListener {

	/**
	 * Holds the running instance, assigned at the end of onCreate, in the same way this class
	 * reaches TemplateListActivity.activity and the other screens it closes.
	 */
	public static Activity activity=null;
	
	/**
	 * Current stage read by onAnimationEnd: 1 is the picture page, 2 the text-entry page, 3 the
	 * upload page. It is set before the animations start, so the end callback acts on the stage
	 * being entered.
	 */
	int now_view_index = 1;

	/**
	 * Slide animations loaded in onCreate; each switch slides one container in or out at the top
	 * and the other the opposite way at the bottom.
	 */
	Animation animation_bottom_in;
	Animation animation_top_out;
	Animation animation_bottom_out;
	Animation animation_top_in;

	LayoutInflater my_flater;

	LinearLayout linearlayout_show_pictrue;
	LinearLayout linearlayout_upload_picture;
	

	LinearLayout linearlayout_input_word;

	ImageView imageview_show_picture;

	TextView textview_cancel;
	TextView textview_next_step;

	TextView textview_preview_step;
	TextView textview_finish;

	ImageView imageview_is_open;

	EditText edittext_name;
	EditText edittext_word;
	TextView textview_is_open;

	/**
	 * Visibility choice for the upload, flipped by the switch image and sent as 0 when true and 1
	 * when false.
	 */
	boolean is_work_open = true;

	LinearLayout linearlayout_total;
	LinearLayout linearlayout_1;
	LinearLayout linearlayout_2;

	View picture_get;

	PopupWindow picture_get_popupwindow;

	FrameLayout camrea;
	FrameLayout local_album;
	FrameLayout back;
	FrameLayout linearlayout_parent;

	FrameLayout framelayout_small;
	ImageView imageview_picture_small;
	
	/**
	 * True until the first onAnimationEnd, which then opens the picture-source popup once, unless
	 * the screen was entered with to_index 4.
	 */
	boolean is_init = true;

	TextView textview_title;
	
	/**
	 * Filled when finish is pressed, from works data for to_index 2 or 3 and from template data
	 * for 1 or 4; for any other route it stays null and goes into the upload URL that way.
	 */
	String template_id = null;
	String template_name = null;

	UpLoadPictureView upload_picture_view;

	Handler count_Handler;
	/**
	 * Repeating timer behind the character counters; cancelled in onDestroy.
	 */
	Timer timer_count;

	TextView textview_1_count_length;
	TextView textview_2_count_length;

	/**
	 * Progress steps shown so far, from 0 up to 9.
	 */
	int now_index = 0;
	
	UploadPictureThread up_picture_thread;
	
	Handler up_load_picture_handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The animations must be loaded before initWedegit, because initWedegit may start
		// animation_top_in. my_flater must exist before initWedegit inflates the stage layouts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_show_picture_movie_make);
		MobclickAgent.onEvent(MovieMakeActivity.this, "Make_Start");
		my_flater = LayoutInflater.from(this);
		animation_bottom_in = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		animation_top_out = AnimationUtils.loadAnimation(this,
				R.anim.push_top_out);
		animation_bottom_out = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		animation_top_in = AnimationUtils
				.loadAnimation(this, R.anim.push_top_in);

		// Only top_in, top_out and bottom_out get this listener; bottom_in has none, so a forward
		// switch reaches onAnimationEnd once, from the top animation.
		animation_top_in.setAnimationListener(this);
		animation_top_out.setAnimationListener(this);
		animation_bottom_out.setAnimationListener(this);

		initWedegit();
		initWedegitEvent();
		initData();
		
		// Created on the main thread, so messages sent from the upload thread are handled on the
		// UI thread, where the views can be changed.
		up_load_picture_handle=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UploadPictureThread.MESSAGE_STATUS:
					// Each status message moves the progress up by 10 percent and stops at 90%
					// (now_index 9 gives "90%"). Only the end message ends the screen. For example,
					// three status messages show "30%".
					if(now_index<9)
					{
						now_index++;
						upload_picture_view.string_process=(now_index*10)+"%";
						upload_picture_view.steMove();
						upload_picture_view.postInvalidate();
					}
					break;
				case UploadPictureThread.MESSAGE_END:
					// Records that a new work exists, both in memory and in stored preferences,
					// before any screen is closed.
					TempData.is_have_new_work_no=true;
					PropertyData.setHaveNewWorks(MovieMakeActivity.this, true);
					// Closes each screen whose static instance field is non-null, then closes this
					// one.
					if(TemplateListActivity.activity!=null)
					{
						TemplateListActivity.activity.finish();
					}
					if(TemplateAndWorkDetailActivity.activity!=null)
					{
						TemplateAndWorkDetailActivity.activity.finish();
					}
					if(HomePageCameraToActivity.activity!=null)
					{
						HomePageCameraToActivity.activity.finish();
					}
					if(RoundCircleTemplateActivity.activity!=null)
					{
						RoundCircleTemplateActivity.activity.finish();
					}
					finish();																						
					break;
				case UploadPictureThread.MESSAGE_ERROR:
					// An error only shows a toast; the screen stays on the upload stage and the
					// progress stays where it stopped.
					Util.showToast(MovieMakeActivity.this, getResources().getString(R.string.net_error));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		activity=this;
	}

	@Override
	protected void onDestroy() {
		// Stops the counter timer so its task no longer posts to count_Handler once the screen is
		// destroyed.
		timer_count.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on return from the picture-processing screen. The next-step button gets its
		// active look (right_l) only when TempData holds an unrecycled bitmap.
		if (TempData.bitmap != null && !TempData.bitmap.isRecycled()) {
			if(imageview_show_picture!=null)
				imageview_show_picture.setImageBitmap(TempData.bitmap);
			textview_next_step.setBackgroundResource(R.drawable.right_l);
		} else {
			textview_next_step.setBackgroundResource(R.drawable.right_blank);
		}
	}

	@Override
	public void initWedegit() {
		linearlayout_parent=(FrameLayout)findViewById(R.id.linearlayout_parent);

		textview_title=(TextView)findViewById(R.id.textView3);
		imageview_picture_small=(ImageView)findViewById(R.id.imageview_show);
		framelayout_small=(FrameLayout)findViewById(R.id.framework_show);
		
		linearlayout_total = (LinearLayout) findViewById(R.id.linearlayout_total);
		// The lookups that follow are scoped to each inflated layout, so the same id textView2
		// names a different button in the picture layout and in the text layout.
		linearlayout_show_pictrue = (LinearLayout) my_flater.inflate(
				R.layout.view_show_picture, null);
		linearlayout_input_word = (LinearLayout) my_flater.inflate(
				R.layout.view_input_word, null);
		linearlayout_upload_picture = (LinearLayout) my_flater.inflate(R.layout.upload_picture_view, null);

		upload_picture_view = (UpLoadPictureView) linearlayout_upload_picture
				.findViewById(R.id.pictureprogressview);

		imageview_show_picture = (ImageView) linearlayout_show_pictrue
				.findViewById(R.id.imageView1);
		textview_cancel = (TextView) linearlayout_show_pictrue
				.findViewById(R.id.textView1);
		textview_next_step = (TextView) linearlayout_show_pictrue
				.findViewById(R.id.textView2);

		textview_preview_step = (TextView) linearlayout_input_word
				.findViewById(R.id.textView2);
		textview_finish = (TextView) linearlayout_input_word
				.findViewById(R.id.textView3);

		imageview_is_open = (ImageView) linearlayout_input_word
				.findViewById(R.id.imageView4);

		edittext_name = (EditText) linearlayout_input_word
				.findViewById(R.id.editText1);
		edittext_word = (EditText) linearlayout_input_word
				.findViewById(R.id.editText2);

		textview_is_open = (TextView) linearlayout_input_word
				.findViewById(R.id.textView1);

		textview_1_count_length = (TextView) linearlayout_input_word
				.findViewById(R.id.textView_name_count);
		textview_2_count_length = (TextView) linearlayout_input_word
				.findViewById(R.id.textView_word_count);

		linearlayout_1 = (LinearLayout) findViewById(R.id.linearlayout_1);
		linearlayout_2 = (LinearLayout) findViewById(R.id.linearlayout_2);
		
		// For to_index 4 the picture stage is skipped: the text page shows at once with focus and
		// keyboard, plus the thumbnail if a bitmap is already present. No animation starts on this
		// route, so the popup step in onAnimationEnd does not run here.
		if(TempData.to_index!=4)
		{
			linearlayout_1.addView(linearlayout_show_pictrue);
			linearlayout_1.startAnimation(animation_top_in);
		}
		else
		{
			linearlayout_2.addView(this.linearlayout_input_word);
			edittext_name.setFocusable(true);
			edittext_name.setFocusableInTouchMode(true);
			edittext_name.requestFocus();
			
			// Asks for the keyboard 200 ms after the focus request, from a one-shot Timer thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) edittext_name
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edittext_name, 0);
				}
			}, 200);
			
			if (TempData.bitmap != null && !TempData.bitmap.isRecycled()) {
				imageview_picture_small.setImageBitmap(TempData.bitmap);
				imageview_picture_small.setVisibility(View.VISIBLE);
				framelayout_small.setVisibility(View.VISIBLE);
			}
			
		}

		// Shows remaining characters against fixed limits of 4 for the name and 16 for the text,
		// not the template limits checked on finish; for example, a 6-character name shows -2.
		count_Handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					textview_1_count_length.setText(String.valueOf(4-edittext_name.getText().toString().length()));
					textview_2_count_length.setText(String.valueOf(16-edittext_word.getText().toString().length()));
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
		// Refreshes the remaining-character counters periodically
		timer_count=new Timer();
		// First refresh after 200 ms, then every 500 ms. The task runs on the timer thread and
		// only posts message 1, so the text changes happen on the main thread.
		timer_count.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message message=new Message();
				message.what=1;
				count_Handler.sendMessage(message);
			}
		}, 200, 500);
	}

	@Override
	public void initWedegitEvent() {
		// Releasing a touch on the large picture opens the picture-source popup; every listener
		// here returns true and so consumes the whole gesture.
		imageview_show_picture.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// After the popup opens, control falls through into the ACTION_CANCEL case,
					// which only breaks.
					initAndShowPictureGetPopupWindow();
				case MotionEvent.ACTION_CANCEL:

					break;
				}
				return true;
			}
		});

		textview_cancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textview_cancel.setBackgroundResource(R.drawable.left_la);
					break;
				case MotionEvent.ACTION_UP:
					textview_cancel.setBackgroundResource(R.drawable.left_l);
					// Cancel closes the screen and leaves TempData as it is.
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});

		textview_next_step.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Both the pressed look and the switch need an unrecycled bitmap, so without a
					// picture this button does nothing.
					if (TempData.bitmap != null && !TempData.bitmap.isRecycled())
						textview_next_step
								.setBackgroundResource(R.drawable.right_la);
					break;
				case MotionEvent.ACTION_UP:
					if (TempData.bitmap != null && !TempData.bitmap.isRecycled()) {
						now_view_index = 2;
						textview_next_step
								.setBackgroundResource(R.drawable.right_l);
						// Both pages are put back before animating: the picture page slides out of
						// linearlayout_1 while the text page slides into linearlayout_2. The stage
						// 2 branch of onAnimationEnd then empties linearlayout_1 and focuses the
						// name field.
						linearlayout_1.removeAllViews();
						linearlayout_2.removeAllViews();
						linearlayout_1.addView(linearlayout_show_pictrue);
						linearlayout_2.addView(linearlayout_input_word);
						linearlayout_1.startAnimation(animation_top_out);
						linearlayout_2.startAnimation(animation_bottom_in);

						imageview_picture_small.setImageBitmap(TempData.bitmap);
						imageview_picture_small
								.setVisibility(View.VISIBLE);
						framelayout_small.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});

		textview_preview_step.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textview_preview_step
							.setBackgroundResource(R.drawable.left_la);
					break;
				case MotionEvent.ACTION_UP:
					// Going back re-adds both pages and runs top_in and bottom_out. Both carry the
					// listener, so onAnimationEnd runs twice with stage 1 and empties
					// linearlayout_2 each time.
					now_view_index = 1;
					textview_preview_step
							.setBackgroundResource(R.drawable.left_l);
					linearlayout_1.removeAllViews();
					linearlayout_2.removeAllViews();
					linearlayout_1.addView(linearlayout_show_pictrue);
					linearlayout_2.addView(linearlayout_input_word);
					linearlayout_1.startAnimation(animation_top_in);
					linearlayout_2.startAnimation(animation_bottom_out);
					
					imageview_picture_small.setVisibility(View.GONE);
					framelayout_small.setVisibility(View.GONE);
					
					// Hides the keyboard, then reopens the picture-source popup directly instead
					// of waiting for an animation to end.
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {

						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);

					}
					initAndShowPictureGetPopupWindow();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});

		textview_finish.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textview_finish.setBackgroundResource(R.drawable.right_la);
					break;
				case MotionEvent.ACTION_UP:
					textview_finish.setBackgroundResource(R.drawable.right_l);

					// The template source follows the entry route: routes 2 and 3 use works data,
					// routes 1 and 4 use template data.
					if (TempData.to_index == 3||TempData.to_index == 2) {
						template_id = TempData.works_info_data_temp.template_id;
						template_name=TempData.works_info_data_temp.template_name;
					} else if (TempData.to_index == 1 || TempData.to_index == 4) {
						template_id = TempData.template_info_data_temp.template_id;
						template_name = TempData.template_info_data_temp.template_name;
					}

					int title_length = 0;
					int name_length = 0;

					// Only route 1 reads per-template limits. A limit of 0, or any route other
					// than 1, falls back to 16 for the text and 4 for the name; for example,
					// title_length 10 and name_length 0 give limits of 10 and 4.
					if (TempData.to_index == 1) {
						title_length = Integer
								.valueOf(TempData.template_info_data_temp.title_length);
						name_length = Integer
								.valueOf(TempData.template_info_data_temp.name_length);
					}

					if (title_length == 0)
						title_length = 16;

					if (name_length == 0)
						name_length = 4;

					// Checks run in the order picture, name, text, and only the first failure is
					// reported. A name passes for lengths 1 to name_length, which is 1 to 4 with
					// the default.
					if (TempData.bitmap != null
							&& !TempData.bitmap.isRecycled()) {
						if (edittext_name.getText().toString().length() == 0
								|| edittext_name.getText().toString()
										.length() > name_length) {
							Util.showToast(MovieMakeActivity.this, getResources().getString(R.string.works_upload_name_error));
						} else {
							if (edittext_word.getText().toString().length() == 0
									|| edittext_word.getText().toString()
											.length() > title_length) {
								Util.showToast(MovieMakeActivity.this, getResources().getString(R.string.works_upload_wold_error));
							} else {

								// Stage 3 slides the text page out and the upload page in. The
								// upload itself starts only when the top_out animation ends, in
								// onAnimationEnd.
								now_view_index = 3;
								linearlayout_1.removeAllViews();
								linearlayout_2.removeAllViews();
								linearlayout_1
										.addView(linearlayout_input_word);
								linearlayout_2
										.addView(linearlayout_upload_picture);
								linearlayout_1
										.startAnimation(animation_top_out);
								linearlayout_2
										.startAnimation(animation_bottom_in);
								
								// The title shows the work name on one line and the uploading text
								// below it.
								textview_title.setText(edittext_name.getText().toString()+"\n"+getResources().getString(R.string.uploading_now));

								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {

									imm.hideSoftInputFromWindow(
											v.getApplicationWindowToken(), 0);

								}

							}
						}
					} else {
						Util.showToast(MovieMakeActivity.this, getResources().getString(R.string.works_upload_picture_error));
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});
		// Sets the switch image to match the starting value of is_work_open before any touch can
		// change it.
		if (is_work_open)
			imageview_is_open.setImageResource(R.drawable.gongkai);
		else {
			imageview_is_open.setImageResource(R.drawable.bgongkai);
		}
		imageview_is_open.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The value flips on press down, not on release, and the label colour changes with
				// it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (is_work_open) {
						imageview_is_open.setImageResource(R.drawable.bgongkai);
						is_work_open = false;
						textview_is_open.setTextColor(getResources().getColor(R.color.input_not_open_to_square));
					} else {
						imageview_is_open.setImageResource(R.drawable.gongkai);
						is_work_open = true;
						textview_is_open.setTextColor(getResources().getColor(R.color.input_open_to_square));
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// The title comes from works data for routes 2 and 3 and from template data for routes 1
		// and 4; any other route keeps the layout's own title.
		if (TempData.to_index == 3||TempData.to_index==2) {
			textview_title.setText(TempData.works_info_data_temp.template_name);
		} else if (TempData.to_index == 1 || TempData.to_index == 4){
			textview_title.setText(TempData.template_info_data_temp.template_name);
		}
		if (TempData.bitmap != null && !TempData.bitmap.isRecycled())
			imageview_show_picture.setImageBitmap(TempData.bitmap);

	}

	@Override
	public void refreshData() {

	}

	@Override
	public void refreshView() {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each branch empties and hides the container being left; onAnimationStart made both
		// visible for the length of the slide.
		if (now_view_index == 1) {
			linearlayout_2.removeAllViews();
			linearlayout_2.setVisibility(View.GONE);
		} else if (now_view_index == 2) {
			linearlayout_1.removeAllViews();
			linearlayout_1.setVisibility(View.GONE);
			// The same focus-and-keyboard step that initWedegit uses on the route 4 entry.
			edittext_name.setFocusable(true);
			edittext_name.setFocusableInTouchMode(true);
			edittext_name.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) edittext_name
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edittext_name, 0);
				}
			}, 200);
		} else if (now_view_index == 3) {
			linearlayout_1.removeAllViews();
			linearlayout_1.setVisibility(View.GONE);
			// Any exception while preparing the progress view or starting the upload closes the
			// screen without a message.
			try {
				upload_picture_view.bitmap_move = TempData.bitmap;
				upload_picture_view.initMovePictureStepY();
				upload_picture_view.initMovePictureXY();
				uploadPictureToService();
			} catch (Exception e) {
				 finish();
				 return;
			}
		}
		
		// On the first animation end only, opens the picture-source popup, so on a normal entry
		// the user is asked for a picture once the picture page has slid in.
		if (is_init) {
			is_init = false;
			if (TempData.to_index != 4){
				initAndShowPictureGetPopupWindow();
			}
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Both containers become visible at the start of every listened animation, because
		// onAnimationEnd hides one of them.
		linearlayout_1.setVisibility(View.VISIBLE);
		linearlayout_2.setVisibility(View.VISIBLE);
	}
	
	private void uploadPictureToService()
	{
		// Copies the entered name and text into TempData, then builds and starts an upload thread
		// whose messages go to up_load_picture_handle.
		TempData.submit_work_name=edittext_name.getText().toString();
		TempData.submit_work_word=edittext_word.getText().toString();
		
		up_picture_thread=new UploadPictureThread(up_load_picture_handle);
		up_picture_thread.bitmap_result=TempData.bitmap;
		String user_id=PropertyData.getUserId(MovieMakeActivity.this);
		
		ByteArrayOutputStream baos;
		int all_total=0;

		// Compresses the bitmap as JPEG at quality 50 only to measure the size: available() on a
		// ByteArrayInputStream returns the full byte count, so a 48000-byte JPEG gives 48000. The
		// thread receives the bitmap itself, not these bytes.
		baos = new ByteArrayOutputStream();
		TempData.bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
				baos);
		InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		try {
			all_total = isBm.available();
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// The user's texts and the template name are URL-encoded before they go into the URL; the
		// last argument is 0 for a public work and 1 otherwise.
		up_picture_thread.urlStr=UrlUtil.createVideo(user_id, template_id, encodeString(edittext_name
				.getText().toString()), encodeString(edittext_word.getText().toString()), encodeString("email"),
				encodeString(template_name),
				"username", all_total,
						is_work_open ? 0
								: 1);
		
		// Home-page activity data is appended as extra query parameters and then cleared, so it
		// goes with one upload only.
		if(TempData.home_page_activity_data!=null)
		{
			up_picture_thread.urlStr+="&article_id="+TempData.home_page_activity_data.article_id+"&app_dis_type="+TempData.home_page_activity_data.app_dis_type;
			TempData.home_page_activity_data=null;
		}
		
		
		up_picture_thread.ThreadStart();
		
	}

	private String encodeString(String src) {
		// The one-argument URLEncoder.encode form-encodes with the platform default charset, so a
		// space becomes '+'.
		return URLEncoder.encode(src);
	}

	private void initAndShowPictureGetPopupWindow() {
		// Each call inflates a new view and creates a new popup, shown at the bottom of the
		// window's root view. Camera and album dismiss it and pass 1 or 2 to
		// jumpToPictureProgressActivity; back only dismisses it.
		picture_get = LayoutInflater.from(this).inflate(
				R.layout.view_get_picture, null);
		picture_get_popupwindow = new PopupWindow(picture_get,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		View contentview = findViewById(android.R.id.content).getRootView();

		// Focusable, so the popup takes key and touch input while it is shown.
		picture_get_popupwindow.setFocusable(true);
		picture_get_popupwindow.setOutsideTouchable(true);
		picture_get_popupwindow.setAnimationStyle(R.style.PopupAnimationBottom);
		picture_get_popupwindow.showAtLocation(contentview, Gravity.BOTTOM, 0,
				0);

		camrea = (FrameLayout) picture_get.findViewById(R.id.framelayout1);
		local_album = (FrameLayout) picture_get.findViewById(R.id.framelayout2);
		back = (FrameLayout) picture_get.findViewById(R.id.framelayout3);

		camrea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					camrea.setBackgroundResource(R.drawable.tanchu_bgb);
					break;
				case MotionEvent.ACTION_UP:
					MobclickAgent.onEvent(MovieMakeActivity.this,"camera_click");
					camrea.setBackgroundResource(R.drawable.tanchu_bga);
					// The popup is dismissed before the next screen starts; the chosen picture is
					// picked up later in onResume.
					picture_get_popupwindow.dismiss();
					jumpToPictureProgressActivity(1);
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});

		local_album.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					local_album.setBackgroundResource(R.drawable.tanchu_bgb);
					break;
				case MotionEvent.ACTION_UP:
					MobclickAgent.onEvent(MovieMakeActivity.this,"local_click");
					local_album.setBackgroundResource(R.drawable.tanchu_bga);
					picture_get_popupwindow.dismiss();
					jumpToPictureProgressActivity(2);
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});

		back.setOnTouchListener(new OnTouchListener() {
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
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * @param i
	 *            1:相机式 2.图库式
	 */
	private void jumpToPictureProgressActivity(int i) {
		// Stores the source choice in shared TempData, starts PictureProcessActivityOther, then
		// clears is_from_homepage_to_picture.
		TempData.pictrue_from = i;
		Intent intent = new Intent();
		intent.setClass(MovieMakeActivity.this, PictureProcessActivityOther.class);
		startActivity(intent);
		TempData.is_from_homepage_to_picture = false;
	}
	
	private void upload(String url){
		
	}
}
