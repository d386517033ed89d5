/*
 * Supplies rows for recommended works, each built once per position from work_list_cell and cached
 * by position. A row shows the movie, name and title, one icon for each flagged share channel, and
 * a picture loaded through a bitmap helper owned by this adapter. When a cached row comes back and
 * the helper no longer lists its image address, the picture is requested again into the same view.
 */
package com.bravelix.adapter;

import android.content.Context;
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

public class RecommendWorksListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context my_context;
	public ArrayList<WorksInfoData> work_info_list;
	public BitmapRecycleUtil bitmap;
	HashMap<Integer, View> view_cache = new HashMap<Integer, View>();

	public RecommendWorksListAdapter(Context context, ArrayList<WorksInfoData> works_info_list) {
		this.mInflater = LayoutInflater.from(context);
		my_context = context;

		// The list is copied, so later changes to the caller's list are not seen; a null argument
		// throws here.
		work_info_list = new ArrayList<WorksInfoData>(works_info_list);
		bitmap = new BitmapRecycleUtil(my_context);
	}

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

		// Cached views are reused instead of convertView, so every position keeps its own row
		// object.
		View view = view_cache.get(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.work_list_cell, null);
			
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
			
			textview_movie_name.setText(work_info_list.get(position).movie);
			
			// The seven icons follow the order of the share fields read here, and each one shows
			// only when its flag is 1.
			setImageViewState(imageview_share1, work_info_list.get(position).share_weichat);
			setImageViewState(imageview_share2, work_info_list.get(position).share_sina);
			setImageViewState(imageview_share3, work_info_list.get(position).share_renren);
			setImageViewState(imageview_share4, work_info_list.get(position).share_qq_zone);
			setImageViewState(imageview_share5, work_info_list.get(position).share_sms);
			setImageViewState(imageview_share6, work_info_list.get(position).share_tencent_weibo);
			setImageViewState(imageview_share7, work_info_list.get(position).share_douban);
			
			textview_name.setText(work_info_list.get(position).work_order_name);
			textview_description.setText(work_info_list.get(position).work_order_title);
			
			// When more than eight bitmaps are tracked, all of them are released before this
			// picture is loaded.
			if (bitmap.bitmap_array.size() > 8) {
				bitmap.recycleAllBitmap();
			}
			
			bitmap.putImageViewWithBitmap(work_info_list.get(position).work_order_img, imageview, false);
			
			// The row is stored only after it is fully filled, so a later call for the same
			// position skips all the work above.
			view_cache.put(position, view);
		} else if (!bitmap.url_array.contains("http://www.filmcards.example:8080/ws" + work_info_list.get(position).work_order_img)) {
			// a cached row whose picture was released loads it again
			bitmap.putImageViewWithBitmap(work_info_list.get(position).work_order_img, (ImageView) view.findViewById(R.id.imageView1), false);
		}

		return view;
	}

	/**
	 * Any flag other than 1, including 0 or a negative value, sets the icon to GONE, removing it
	 * from the layout rather than leaving a blank space.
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
