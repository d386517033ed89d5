/*
 * Shows images in ImageViews from files cached in the app's files directory and downloads any file
 * that is missing, tracking each image so its Bitmap can be recycled. Each tracked image keeps its
 * full URL, Bitmap and view at one index of three parallel lists. http_handler fills in the Bitmap
 * when a download ends, and the recycle methods reset views to the placeholder, recycle Bitmaps
 * and drop entries.
 */
package com.bravelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.bravelix.R;

import java.util.ArrayList;

public class BitmapRecycleUtil {
	/**
	 * Index i of url_array, bitmap_array and imageview_array describes one image, so every add or
	 * remove must touch all three.
	 */
	public ArrayList<String> url_array = new ArrayList<String>();
	public ArrayList<Bitmap> bitmap_array = new ArrayList<Bitmap>();
	Context my_context;
	ArrayList<ImageView> imageview_array = new ArrayList<ImageView>();
	public BitmapRecycleUtil(Context context){
		my_context = context;
	}
	public void putImageViewWithBitmap(String url,ImageView imageview,boolean is_short){
		Bitmap bitmap = null;
		// The cache file name is the relative url with slashes turned into underscores, e.g.
		// "/img/a.jpg" becomes "_img_a.jpg".
		String bitmap_name = url.replace('/', '_');
    	if (my_context.getFileStreamPath(bitmap_name).exists()){
    		bitmap = FileUtil.getBitmapFormFile(my_context, bitmap_name);
        	imageview.setImageBitmap(bitmap);
    	}else{
    		if(is_short){
    			imageview.setImageResource(R.drawable.banner);
    		}else{
    			imageview.setImageResource(R.drawable.mask_bg);
    		}
    		
        	imageview.setImageResource(R.drawable.mask_bg);
        	// The downloader saves under this same name, and http_handler rebuilds that name from
        	// the full URL, so both sides must keep the same naming rule.
        	ImageDownUtil file_down_util = new ImageDownUtil(http_handler);
        	if(is_short){
        		file_down_util.urlStr = "http://www.filmcards.example"+url;
        	}else{
        		file_down_util.urlStr = "http://www.filmcards.example:8080/ws"+url;
        	}
        	
        	file_down_util.file_name = bitmap_name;
        	file_down_util.contex = my_context;
        	file_down_util.ThreadStart();
    	}
    	// Only the first call per full URL is tracked; a second view for the same URL is filled
    	// here but is never updated or recycled by this class. bitmap stays null while a download
    	// is pending.
    	if(!url_array.contains((is_short ? "http://www.filmcards.example" : "http://www.filmcards.example:8080/ws")+url)){
    		if(is_short){
    			url_array.add("http://www.filmcards.example"+url);
    		}else{
    			url_array.add("http://www.filmcards.example:8080/ws"+url);
    		}
    		
        	bitmap_array.add(bitmap);
        	imageview_array.add(imageview);
    	}
	}
	/**
	 * Entries are matched on full URLs, so url_show_array must hold the base-prefixed form that is
	 * stored in url_array.
	 */
	public void recycleNotShowBitmap(ArrayList<String> url_show_array){
		for(int i =0;i<url_array.size();i++){
			if(!url_show_array.contains(url_array.get(i))){
				Bitmap tmp_b = bitmap_array.get(i);
				if(tmp_b!=null){
					if(!tmp_b.isRecycled()){
						// The view is switched to the placeholder before recycle, so it never
						// draws a recycled Bitmap.
						imageview_array.get(i).setImageResource(R.drawable.mask_bg);
						tmp_b.recycle();
					}
				}
				
				url_array.remove(i);
				bitmap_array.remove(i);
				imageview_array.remove(i);
				// Removing index i shifts later entries left; stepping back makes the loop check
				// the entry that moved into i.
				i--;
			}
		}
	}
	public void recycleAllBitmap(){
		for(int i =0;i<url_array.size();i++){
				Bitmap tmp_b = bitmap_array.get(i);
				if(tmp_b!=null){
					if(!tmp_b.isRecycled()){
						imageview_array.get(i).setImageResource(R.drawable.mask_bg);
						tmp_b.recycle();
					}
				}
			}
		url_array.clear();
		bitmap_array.clear();
		imageview_array.clear();
	}
	// Called with the full URL of a finished download; shows the cached file in its image view
	Handler http_handler = new Handler() {
        // The handler was built without a Looper argument, so it runs on the thread that created
        // this object, and that thread must have a Looper.
        @Override
        public void handleMessage(Message msg) {
        String url = (String) msg.obj;
        if(url_array.contains(url)){
        	int index = url_array.indexOf(url);
        	StringBuilder local_url = new StringBuilder(url);
			// The base is inferred from whether the URL contains "8080"; stripping it leaves the
			// relative url, e.g. base + "/img/a.jpg" gives "/img/a.jpg", and the file name follows
			// from that.
			if(url.contains("8080")){
				local_url.delete(0, "http://www.filmcards.example:8080/ws".length());
			}else{
				local_url.delete(0, "http://www.filmcards.example".length());
			}
        	String bitmap_name = local_url.toString().replace('/', '_');
        	if (my_context.getFileStreamPath(bitmap_name).exists()){
        		Bitmap bitmap = FileUtil.getBitmapFormFile(my_context, bitmap_name);
	        	imageview_array.get(index).setImageBitmap(bitmap);
	        	bitmap_array.set(index, bitmap);
        	}
        }
        super.handleMessage(msg);
        }
    };
}
