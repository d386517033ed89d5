/*
 * Supplies rows for a list of category titles. Each row is built once from the category_list_cell
 * layout and kept in a map by position, so later calls for that position return the same view.
 * Titles come from a private copy of the list passed in. The icon is picked by position alone, so
 * the order of the titles decides which picture each one gets.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	Context my_context;
	ArrayList<String> title_data;
	/**
	 * Keyed by position. Once an entry exists it is returned as is and convertView is never used,
	 * so every built row stays in memory for as long as the adapter does.
	 */
	HashMap<Integer, View> view_cache = new HashMap<Integer, View>();

	public CategoryListAdapter(Context context, ArrayList<String> data_list) {
		this.mInflater = LayoutInflater.from(context);
		my_context = context;		
		// A null list leaves title_data null, and getCount then reports zero rows.
		if (data_list != null) {
			title_data = new ArrayList<String>(data_list);
		}
	}

	public int getCount() {
		if (title_data == null) {
			return 0;
		}
		return (title_data.size());
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = view_cache.get(position);
		if (view == null) {
			//找到这个layout
			view = mInflater.inflate(R.layout.category_list_cell, null);
			
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			TextView tv_description = (TextView) view.findViewById(R.id.textView2);

			tv.setText(title_data.get(position));
			
			ImageView image_view = (ImageView)view.findViewById(R.id.imageView1);
			
			// Positions 0 to 6 each get their own icon, and every later position shares one
			// default; for example, position 9 falls to the default.
			switch(position){
			
				case 0:
					image_view.setImageResource(R.drawable.pn1);
					tv_description.setText(my_context.getResources().getString(R.string.category_description1));
					break;
					
				case 1:
					image_view.setImageResource(R.drawable.pn2);
					tv_description.setText(my_context.getResources().getString(R.string.category_description2));
					break;
					
				case 2:
					image_view.setImageResource(R.drawable.pn3);
					tv_description.setText(my_context.getResources().getString(R.string.category_description3));
					break;
					
				case 3:
					image_view.setImageResource(R.drawable.pn4);
					tv_description.setText(my_context.getResources().getString(R.string.category_description4));
					break;
					
				case 4:
					image_view.setImageResource(R.drawable.pn5);
					break;
					
				case 5:
					image_view.setImageResource(R.drawable.classification_b);
					break;
					
				case 6:
					image_view.setImageResource(R.drawable.classification_d);
					break;
					
				default:
					image_view.setImageResource(R.drawable.classification_3);
					break;
			}
			
			// The description is hidden for every position, including 0 to 3, whose text was just
			// set.
			tv_description.setVisibility(View.GONE);
			view_cache.put(position, view);
		}
		
		return view;
	}
}
