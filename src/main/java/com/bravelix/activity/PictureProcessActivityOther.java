/*
 * Lets the user pick a gallery image or take a camera photo, chosen by TempData.pictrue_from. It
 * decodes the picture at a reduced size, applies its EXIF rotation and shows it in a
 * PictureProgressView. On finish it crops the view's marked rectangle and scales it to 640x480
 * into TempData.bitmap. The static bitmap_resutl and is_in_over outlive a single instance:
 * onCreate launches the picker only while is_in_over is false, and initWedegit reattaches a held
 * bitmap to the new view. Each exit path clears is_in_over, so the next opening starts a new pick.
 * TempData.is_picture_get_over tells other code whether a picture is ready.
 */
package com.bravelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravelix.R;
import com.bravelix.data.TempData;
import com.bravelix.util.Util;
import com.bravelix.view.PictureProgressView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PictureProcessActivityOther extends BaseActivity{
	final String TAG="PictureProcessActivity";
	PictureProgressView pictureprogressview;
	ImageView imageview_back;
	TextView textview_recamera;
	TextView textview_finish;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static Activity activity;
	File tempFile;    
	/**
	 * Static so the decoded picture outlives this instance until it is cropped on finish or
	 * released on back.
	 */
	public static Bitmap bitmap_resutl;
	/**
	 * True once the picker or camera has been launched for the current session, so a new instance
	 * created during the session does not launch it again.
	 */
	static boolean is_in_over=false;
	/**
	 * Reset on every result; set when either side exceeds 4000 pixels, which skips the full
	 * decode.
	 */
	boolean is_picture_too_big=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_process_layout);
		initWedegit();
		initWedegitEvent();
		// Only the first creation in a session opens the picker; a later instance keeps the bitmap
		// held in bitmap_resutl instead.
		if(!is_in_over){
			initImage(TempData.pictrue_from);	
			is_in_over=true;
		}
		// Stays false until onActivityResult decodes a bitmap or finish produces the crop.
		TempData.is_picture_get_over=false;
		activity=this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			finish();
			is_in_over=false;
			Util.releaseBitmap(bitmap_resutl);
			bitmap_resutl=null;
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void initWedegit() {
		pictureprogressview=(PictureProgressView)findViewById(R.id.pictureprogressview);
		imageview_back=(ImageView)findViewById(R.id.imageView1);
		textview_recamera=(TextView)findViewById(R.id.textView1);
		textview_finish=(TextView)findViewById(R.id.textView2);
	    // The camera writes its full-size photo here, and request code 1 in onActivityResult reads
	    // it back from the same path.
	    tempFile = new File("/sdcard/user_picture.jpg");
	    // A bitmap decoded for an earlier instance is handed to the new view and redrawn.
	    if(bitmap_resutl!=null){
	    	System.out.println("#####################################################################################################");
	    	pictureprogressview.bitmap=bitmap_resutl;
	    	pictureprogressview.postInvalidate();
	    }else{
	    	System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	    }
	}

	@Override
	public void initWedegitEvent() {
		// Acts only on ACTION_UP; returning true for every action keeps the rest of the gesture
		// coming to this listener.
		imageview_back.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					finish();
					is_in_over=false;
					Util.releaseBitmap(bitmap_resutl);
					bitmap_resutl=null;
					break;
				}
				return true;
			}
		});
		// Swaps the background on press and release, then launches the same source again so the
		// picture can be replaced.
		textview_recamera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					textview_recamera.setBackgroundResource(R.drawable.dianjib);
					break;
				case MotionEvent.ACTION_UP:
					textview_recamera.setBackgroundResource(R.drawable.dianjia);
					initImage(TempData.pictrue_from);	
					break;
				}
				return true;
			}
		});
		textview_finish.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					textview_finish.setBackgroundResource(R.drawable.dianjib);
					break;
				case MotionEvent.ACTION_UP:
					textview_finish.setBackgroundResource(R.drawable.dianjia);
					try{
						// Captures exactly what the view draws, including any move the user made;
						// a null result makes createBitmap below throw, which the catch handles.
						Bitmap bitmap_temp=PictureProcessActivityOther.this.getViewBitmap(pictureprogressview);  
						Util.releaseBitmap(bitmap_resutl);
						// Crops the rectangle the view reports, e.g. left 40, top 100, right 680,
						// bottom 580 gives a 640x480 crop; a rectangle outside the capture throws
						// and reaches the catch.
						bitmap_resutl=Bitmap.createBitmap(bitmap_temp, pictureprogressview.left, pictureprogressview.top, pictureprogressview.right-pictureprogressview.left, pictureprogressview.bottom-pictureprogressview.top);
						Util.releaseBitmap(bitmap_temp);
						Matrix matrix_total=new Matrix();
						// Scales each axis independently to 640x480, so aspect is not kept: a
						// 320x240 crop scales by 2.0 on both axes, a 400x400 crop by 1.6 and 1.2.
						matrix_total.postScale((float)640/(float)bitmap_resutl.getWidth(), (float)480/(float)bitmap_resutl.getHeight());
						Util.releaseBitmap(TempData.bitmap);
						TempData.bitmap=Bitmap.createBitmap(bitmap_resutl, 0, 0, bitmap_resutl.getWidth(), bitmap_resutl.getHeight(), matrix_total, true);
						// For a crop already 640x480 the matrix is identity and createBitmap can
						// return the same object, so the source is released only when a new bitmap
						// was made.
						if(TempData.bitmap!=bitmap_resutl){
							Util.releaseBitmap(bitmap_resutl);
						}
						bitmap_resutl=null;
						TempData.is_picture_get_over=true;
						// The follow-up screen opens only when the flow began on the home page;
						// otherwise the activity just closes.
						if(TempData.is_from_homepage_to_picture==true){
							Intent intent_temp=new Intent(PictureProcessActivityOther.this,HomePageCameraToActivity.class);
							startActivity(intent_temp);
						}
						finish();
						is_in_over=false;
						Util.releaseBitmap(bitmap_resutl);
						Util.releaseBitmap(pictureprogressview.bitmap);
					}catch(Exception e){
						Util.showToast(PictureProcessActivityOther.this, PictureProcessActivityOther.this.getResources().getString(R.string.photo_error));
						TempData.is_picture_get_over=false;
						finish();
						is_in_over=false;
					}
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

	/**
	 * A value of 2 opens the content picker as request 0, and 1 opens the camera as request 1; any
	 * other value does nothing.
	 */
	public void initImage(int from)
	{
		if(from==2)
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 0);     
		}
		else if (from==1){
			if(Util.IsCanUseSdCard()){
				// Removing the old photo makes the exists() check in onActivityResult true only
				// for a newly taken one.
				if(tempFile.exists()){
					tempFile.delete();    
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));     
				startActivityForResult(intent, 1);     
			}else{
				Util.showToast(PictureProcessActivityOther.this, getResources().getString(R.string.nees_sdcard));
			}
		}
	}

	@Override     
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
	    // The first pass decodes only the dimensions; the same options object is then reused for
	    // the real decode.
	    BitmapFactory.Options opts = new BitmapFactory.Options(); 
	    opts.inJustDecodeBounds = true;
	    is_picture_too_big=false;
	    switch (requestCode) {     
	        case 0:     
	            if (resultCode == RESULT_OK) {     
					try {
						// No returned data ends the screen without showing anything.
						if(data==null){
							finish();
							return;
						}
						BitmapFactory.decodeStream(
								PictureProcessActivityOther.this.getContentResolver()
										.openInputStream(data.getData()), null,
								opts);
						// Gallery sizing, e.g. 3000x2000 takes 4 and decodes about 750x500, while
						// 1200x800 takes 2 and gives 600x400; BitmapFactory rounds a value of 3
						// down to 2.
						if(opts.outWidth>4000||opts.outHeight>4000){
							Util.showToast(PictureProcessActivityOther.this,getResources().getString(R.string.picture_is_too_big));
							is_picture_too_big=true;
						}else{
							if(opts.outWidth>2500&&opts.outWidth<=4000||opts.outHeight>2500&&opts.outHeight<=4000){
								opts.inSampleSize=4;
							}else if((opts.outWidth>=1500&&opts.outWidth<=2500)||(opts.outHeight>=1500&&opts.outHeight<=2500)){
								opts.inSampleSize=3;	
							}else if((opts.outWidth>=1000&&opts.outWidth<1500)||(opts.outHeight>=1000&&opts.outHeight<1500)){
								opts.inSampleSize=2;
							}else{
								opts.inSampleSize=1;
							}
						}
						opts.inJustDecodeBounds = false;
						if(is_picture_too_big==false){
	
							Util.releaseBitmap(bitmap_resutl);
							bitmap_resutl=null;
							// Rotation is read from the file path that the MediaStore DATA column
							// gives for the URI; a provider with no such path gives no rotation.
							int degree=0;
							try {
								degree=readPictureDegree(getFilePath(data.getData()));
							} catch (RuntimeException e) {
							}
							// A fresh stream is opened because the bounds pass already consumed
							// the first one.
							bitmap_resutl = BitmapFactory.decodeStream(
									PictureProcessActivityOther.this.getContentResolver()
											.openInputStream(data.getData()), null,
									opts);
							if(bitmap_resutl!=null){
								bitmap_resutl=rotaingImageView(degree,bitmap_resutl);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The view's offsets are reset so a new picture starts unmoved.
					pictureprogressview.now_x=0;
					pictureprogressview.now_y=0;
	            }else{
	            	return;
	            }
	            break;     
	        case 1:     
	            if (resultCode == RESULT_OK) {     
	            	try{
						if((tempFile != null) && (tempFile.exists()))     
						{
							BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
				            
							if(opts.outWidth>4000||opts.outHeight>4000){
								Util.showToast(PictureProcessActivityOther.this,getResources().getString(R.string.picture_is_too_big));
								is_picture_too_big=true;
							}else{
								// Camera sizing uses higher thresholds, e.g. 4000x3000 takes 4 and
								// decodes 1000x750, while 2592x1944 takes 3.
								if(opts.outWidth>3000&&opts.outWidth<=4500||opts.outHeight>3000&&opts.outHeight<=4500){
									opts.inSampleSize=4;
								}else if((opts.outWidth>=2000&&opts.outWidth<=3000)||(opts.outHeight>=2000&&opts.outHeight<=3000)){
									opts.inSampleSize=3;	
								}else if((opts.outWidth>=1500&&opts.outWidth<2000)||(opts.outHeight>=1500&&opts.outHeight<2000)){
									opts.inSampleSize=2;
								}else{
									opts.inSampleSize=1;
								}
							}
				            opts.inJustDecodeBounds = false;
							if(is_picture_too_big==false){
								Util.releaseBitmap(bitmap_resutl);
								bitmap_resutl=null;
								// Rotation is read from the saved file before decoding and applied
								// to the smaller decoded bitmap.
								int degree=readPictureDegree(tempFile.getAbsolutePath());
								bitmap_resutl = BitmapFactory.decodeFile(tempFile.getAbsolutePath(),opts);
								if(bitmap_resutl!=null){
									bitmap_resutl=rotaingImageView(degree,bitmap_resutl);
								}
							}
						}  
	            	}catch(OutOfMemoryError e){
	            		
	            	}
	            	pictureprogressview.now_x=0;
					pictureprogressview.now_y=0;
	            }else{
	            	return;
	            }
	            break;     
	        default:
	            // Unknown request codes return before the view is touched.
	            return;
	    }     
	    // Hands the decoded picture to the view and marks the picture as ready; with none decoded
	    // the view keeps the picture it shows.
	    try{
			// The old view bitmap is released only when it is a different object, so a reattached
			// bitmap is not freed while it is still shown.
			if(pictureprogressview.bitmap!=bitmap_resutl){
				Util.releaseBitmap(pictureprogressview.bitmap);
			}
		    pictureprogressview.bitmap=bitmap_resutl;
		    pictureprogressview.postInvalidate();
		    // Ready only when a bitmap was actually decoded.
		    TempData.is_picture_get_over=bitmap_resutl!=null;
	    }catch(Exception e){
	    	finish();
	    }
	    
	}
    /**
     * Returns a copy rotated by angle around the origin, e.g. 90 turns a 400x300 bitmap into
     * 300x400; with 0 the identity matrix can return the same bitmap.
     */
    private Bitmap rotaingImageView(int angle , Bitmap bitmap) {  
            //旋转图片 动作  
            Matrix matrix = new Matrix();;  
            matrix.postRotate(angle);  
            System.out.println("angle2=" + angle);  
            // 创建新的图片  
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,  
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
            return resizedBitmap;  
    }  
	 
    /** 
     * 读取图片属性：旋转的角度 
     * @param path 图片绝对路径 
     */  
    private int readPictureDegree(String path) {  
            int degree  = 0;  
            try {  
                    ExifInterface exifInterface = new ExifInterface(path);  
                 // 读取图片中相机方向信息  
                    int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,  
                                    ExifInterface.ORIENTATION_NORMAL);  
                    switch (ori) {  
                    case ExifInterface.ORIENTATION_ROTATE_90:  
                            degree = 90;  
                            break;  
                    case ExifInterface.ORIENTATION_ROTATE_180:  
                            degree = 180;  
                            break;  
                    case ExifInterface.ORIENTATION_ROTATE_270:  
                            degree = 270;  
                            break;  
                    }  
            } catch (IOException e) {  
                    e.printStackTrace();  
            }  
            return degree;  
    } 

	/**
	 * Takes the DATA column of the first row from a managedQuery cursor; a null cursor, a missing
	 * column or an empty result throws a RuntimeException, which the caller catches.
	 */
	private String getFilePath(Uri uri) {     
	    String[] proj = {MediaStore.Images.Media.DATA};     
	    Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);     
	    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);     
	    actualimagecursor.moveToFirst();     
	    String img_path = actualimagecursor.getString(actual_image_column_index);     
	    return img_path;     
	}   
	
	   @SuppressLint("NewApi")
	private Bitmap getViewBitmap(View v) {
	        Bitmap bitmap;

	        if(v == null) {
	            return null;
	        }

	        v.clearFocus();
	        v.setPressed(false);

	        boolean willNotCache = v.willNotCacheDrawing();
	        v.setWillNotCacheDrawing(false);

	        // Reset the drawing cache background color to fully transparent
	        // for the duration of this operation
	        int color = v.getDrawingCacheBackgroundColor();
	        v.setDrawingCacheBackgroundColor(0);

	        // A cache built earlier with a non-zero color is discarded, so the rebuild uses the
	        // transparent background.
	        if (color != 0) {
	            v.destroyDrawingCache();
	        }
	        v.buildDrawingCache();
	        Bitmap cacheBitmap = v.getDrawingCache();
	        if (cacheBitmap == null) {
	            Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
	            return null;
	        }

	        // The copy is made before the cache bitmap is released and destroyed, so the returned
	        // bitmap stays valid.
	        bitmap = Bitmap.createBitmap(cacheBitmap);
	        Util.releaseBitmap(cacheBitmap);
	        // Restore the view
	        v.destroyDrawingCache();
	        v.setWillNotCacheDrawing(willNotCache);
	        v.setDrawingCacheBackgroundColor(color);
	        return bitmap;
	}

}
