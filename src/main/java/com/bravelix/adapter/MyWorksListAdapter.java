/*
 * Supplies rows for a list of works, each showing a name, a title, a downloaded picture, share
 * icons and a making-state indicator. Rows are built once per position and then cached. A row
 * whose state is not "0" registers its state icon and progress text in two parallel lists. A timer
 * started in the constructor posts a message every 2000 ms, and the handler advances one shared
 * counter and redraws every registered row from it, so all rows in progress show the same step.
 */
package com.bravelix.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravelix.R;
import com.bravelix.data.WorksInfoData;
import com.bravelix.util.BitmapRecycleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MyWorksListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context my_context;
	public ArrayList<WorksInfoData> work_info_list;
	public BitmapRecycleUtil bitmap;
	HashMap<Integer, View> view_cache = new HashMap<Integer, View>();
	AnimationDrawable anim;
	int refresh_delay_time = 2000;
	
	/**
	 * These are parallel lists: entry i of each belongs to the same row, since getView adds them
	 * together and the handler reads them together.
	 */
	ArrayList<ImageView> imageview_list = new ArrayList<ImageView>();
	ArrayList<TextView> textview_list = new ArrayList<TextView>();
	
	/**
	 * Shared progress step from 0 to 24. The shown code never resets it, so a row registered late
	 * starts at whatever step is current.
	 */
	int now_index = 0;
	
	int[] timeImages = new int[] {
			
			R.drawable.big_time_1,R.drawable.big_time_2,R.drawable.big_time_3,R.drawable.big_time_4,R.drawable.big_time_5,
			R.drawable.big_time_6,R.drawable.big_time_7,R.drawable.big_time_8,R.drawable.big_time_9,R.drawable.big_time_10,
			R.drawable.big_time_11,R.drawable.big_time_12,R.drawable.big_time_13,R.drawable.big_time_14,R.drawable.big_time_15,
			R.drawable.big_time_16,R.drawable.big_time_17,R.drawable.big_time_18,R.drawable.big_time_19,R.drawable.big_time_20,
			R.drawable.big_time_21,R.drawable.big_time_22,R.drawable.big_time_25,R.drawable.big_time_26,R.drawable.big_time_27,
			R.drawable.big_time_23,R.drawable.big_time_24,
			};

	public MyWorksListAdapter(Context context, ArrayList<WorksInfoData> works_info_list) {
		this.mInflater = LayoutInflater.from(context);
		my_context = context;

		work_info_list = new ArrayList<WorksInfoData>(works_info_list);
		bitmap = new BitmapRecycleUtil(my_context);
		
		imageview_list.clear();
		textview_list.clear();
		
		// Handler() binds to the looper of the thread running the constructor, so the redraws
		// below run on that thread rather than on the timer thread.
		animation_handler = new Handler() {
				
				public void handleMessage(Message msg) {
					switch (msg.what) {
					
					case 1:
						
						for(int i = 0;i<imageview_list.size();i++){
							
							// Only the first row advances the counter, so one tick moves the step
							// once however many rows are registered; with no rows registered the
							// counter does not move.
							if(i==0)
							if(now_index<24)
								now_index++;
							// now_index stays within 0 to 24, so the modulo leaves it unchanged;
							// for example, after 3 counted ticks the icon is timeImages[3] and the
							// text reads 12%.
							imageview_list.get(i).setImageResource(timeImages[now_index%25]);																				
															
							textview_list.get(i).setText((now_index*4)+"%");
							
							// At step 24 the text, which would read 96%, is replaced by the
							// refresh string.
							if(now_index==24){
								
								textview_list.get(i).setText(my_context.getResources().getString(R.string.refresh));
								
							}
							
						}
						break;
						
					}
					
					super.handleMessage(msg);
				}
				
			};

			timer = new Timer(true);
			task = new TimerTask() {

				public void run() {
					
					Message message = new Message();
					message.what = 1;
					animation_handler.sendMessage(message);
				}
				
			};
			
			// Timer(true) runs as a daemon thread, and its task only posts message 1, leaving all
			// view changes to the handler. The first tick comes after 100 ms and then one every
			// 2000 ms, so step 24 is reached at the earliest about 46 seconds after start.
			timer.schedule(task, 100, refresh_delay_time);
		
		
	}
	Handler animation_handler;
	public Timer timer;
	TimerTask task;

	public int getCount() {
		return (work_info_list.size());
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are cached by position and convertView is ignored, so each row is inflated, and
		// registered for animation, at most once.
		View view = view_cache.get(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.my_work_list_cell, null);
			
			ImageView imageview = (ImageView)view.findViewById(R.id.imageView1);
			TextView textview_name = (TextView) view.findViewById(R.id.textView1);
			TextView textview_description = (TextView) view.findViewById(R.id.textView2);
			TextView textview_movie_name = (TextView) view.findViewById(R.id.textView3);
			ImageView imageview_share1 = (ImageView)view.findViewById(R.id.imageView_share1);
			ImageView imageview_share2 = (ImageView)view.findViewById(R.id.imageView_share2);
			ImageView imageview_share3 = (ImageView)view.findViewById(R.id.imageView_share3);
			ImageView imageview_share4 = (ImageView)view.findViewById(R.id.imageView_share4);
			ImageView imageview_share5 = (ImageView)view.findViewById(R.id.imageView_share5);
			ImageView imageview_share6 = (ImageView)view.findViewById(R.id.imageView_share6);
			ImageView imageview_share7 = (ImageView)view.findViewById(R.id.imageView_share7);
			
			textview_movie_name.setText("片源:"+work_info_list.get(position).movie);
			textview_movie_name.setVisibility(View.GONE);
			
			setImageViewState(imageview_share1, work_info_list.get(position).share_weichat);
			setImageViewState(imageview_share2, work_info_list.get(position).share_sina);
			setImageViewState(imageview_share3, work_info_list.get(position).share_renren);
			setImageViewState(imageview_share4, work_info_list.get(position).share_qq_zone);
			setImageViewState(imageview_share5, work_info_list.get(position).share_sms);
			setImageViewState(imageview_share6, work_info_list.get(position).share_tencent_weibo);
			setImageViewState(imageview_share7, work_info_list.get(position).share_douban);
			
			textview_name.setText(work_info_list.get(position).work_order_name);
			textview_description.setText(work_info_list.get(position).work_order_title);
			
			// When more than eight bitmaps are tracked, all of them are released before this row's
			// picture is loaded.
			if (bitmap.bitmap_array.size() > 8) {
				bitmap.recycleAllBitmap();
			}
			
			bitmap.putImageViewWithBitmap(work_info_list.get(position).work_order_img, imageview, false);
			
			ImageView make_state_imageview = (ImageView)view.findViewById(R.id.imageView2);	
			
			TextView make_state_textview = (TextView) view.findViewById(R.id.textView_progress);
			// state must be non-null here. A value of "0" shows the finished icon and hides the
			// percentage; any other value starts the row at the first time frame and hands it to
			// the animation.
			if(work_info_list.get(position).state.equals("0")){
				
				make_state_imageview.setImageResource(R.drawable.green_d);	
				make_state_textview.setVisibility(View.GONE);
				
			}else{
				
				make_state_imageview.setImageResource(R.drawable.time_1);
				imageview_list.add(make_state_imageview);
				
				textview_list.add(make_state_textview);
				
			}
			view_cache.put(position, view);
		}
		
		
		
		return view;
	}

	/**
	 * Shows the icon only for a flag of exactly 1; a 0 or any other value sets it to GONE, so it
	 * takes no space in the layout.
	 */
	private void setImageViewState(ImageView imageview, int state) {
		
		if (state == 1) {
			imageview.setVisibility(View.VISIBLE);
		}
		else {
			imageview.setVisibility(View.GONE);
		}
	}
}
