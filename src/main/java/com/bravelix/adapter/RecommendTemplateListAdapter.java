/*
 * Supplies rows for recommended templates, each built once per position from template_list_cell
 * and then cached. A row shows the movie, the template name in quotes with a shortened producer, a
 * count derived from the share flags, and a demo picture loaded through a bitmap helper owned by
 * this adapter. When a cached row is shown again and the helper no longer lists its picture's
 * address, the picture is requested again.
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
import com.bravelix.data.TemplateInfoData;
import com.bravelix.util.BitmapRecycleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendTemplateListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context my_context;
	public ArrayList<TemplateInfoData> template_info_list;
	public BitmapRecycleUtil bitmap;
	HashMap<Integer, View> view_cache = new HashMap<Integer, View>();
	

	public RecommendTemplateListAdapter(Context context, ArrayList<TemplateInfoData> temp_list) {
		this.mInflater = LayoutInflater.from(context);
		my_context = context;

		// The list is copied, so later changes to the caller's list are not seen; a null argument
		// throws here.
		template_info_list = new ArrayList<TemplateInfoData>(temp_list);
		bitmap = new BitmapRecycleUtil(my_context);
	}

	public int getCount() {
		return (template_info_list.size());
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The cache lookup decides between building the row in full and only checking its picture;
		// that check compares url_array against the server prefix joined with demo_img.
		View view = view_cache.get(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.template_list_cell, null);
			
			ImageView imageview = (ImageView)view.findViewById(R.id.imageView1);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			TextView tv_description = (TextView) view.findViewById(R.id.textView2);
			tv_description.setVisibility(View.VISIBLE);
			
			TextView tv_share = (TextView) view.findViewById(R.id.textView3);
			TextView tv_share2 = (TextView) view.findViewById(R.id.textView4);
			TextView tv_share3 = (TextView) view.findViewById(R.id.textView5);
			TextView tv_bf = (TextView) view.findViewById(R.id.textView_bf);

			tv.setText(template_info_list.get(position).movie);
			
			String producer_name = template_info_list.get(position).producer;
			// Producer names longer than six characters are cut to the first six; for example, an
			// eight-character name keeps characters 0 to 5.
			if(producer_name.length()>6){
				
				producer_name = producer_name.substring(0, 6);
				
			}
			
			tv_description.setText(
					"之\""
					+ template_info_list.get(position).template_name
					+ "\"\n\n"
					+ producer_name
					);
			
			// Sums the seven share flags and then multiplies by 99; for example, three flags of 1
			// give 3 × 99 = 297.
			int count = 
					template_info_list.get(position).share_douban
					+
					template_info_list.get(position).share_qq_zone
					+
					template_info_list.get(position).share_renren
					+
					template_info_list.get(position).share_sina
					+
					template_info_list.get(position).share_sms
					+
					template_info_list.get(position).share_tencent_weibo
					+
					template_info_list.get(position).share_weichat
;
			count = count*99;
			tv_bf.setText(String.valueOf(count));
			
			// When more than eight bitmaps are tracked, all of them are released before this
			// picture is loaded.
			if (bitmap.bitmap_array.size() > 8) {
				bitmap.recycleAllBitmap();
			}
			
			bitmap.putImageViewWithBitmap(template_info_list.get(position).demo_img, imageview, false);
			
			view_cache.put(position, view);
		} else if (!bitmap.url_array.contains("http://www.filmcards.example:8080/ws" + template_info_list.get(position).demo_img)) {
			// a cached row whose picture was released loads it again
			bitmap.putImageViewWithBitmap(template_info_list.get(position).demo_img, (ImageView) view.findViewById(R.id.imageView1), false);
		}

		return view;
	}
}
