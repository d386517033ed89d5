/*
 * Static helpers for local files: checking whether a path exists, deleting by path, and decoding
 * bitmaps stored in the app's private file area, with optional downsampling.
 */
package com.bravelix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("SdCardPath") 
public class FileUtil 
{
    final String TAG="FileUtil";
    public static final String DATA_PATH="/data/data/com.bravelix/files/";
    public static final String USER_PICTURE="/sdcard/user_picture.jpg";
    public static final String SDCARD_DATA_PATH="/sdcard/moviebook/";
    public static final String SDCARD_VIDEO_DATA_PATH="/sdcard/moviebook/cache/";
	
	public static boolean checkLocalFileExist(String path)
	{
		   File file = new File(path);
		   return file.exists();
	}
	
	
	 public static void deleteFile(String file_path)
	    {
	        // Null paths and missing files are ignored, and the boolean from File.delete is not
	        // checked, so a failed delete is silent.
	        if(file_path!=null){
	    	   File file = new File(file_path);
	    	   if(file.exists()){
	    		    file.delete();
	    	   }
	        }
	    }
	 
	 public static Bitmap getBitmapFormFile(Context c,String file_name){
	        FileInputStream fos=null;
	        try {
	            // openFileInput resolves file_name inside the app's private files directory, so it
	            // must be a bare name and not a path.
	            fos=c.openFileInput(file_name);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	        BufferedInputStream bis=new BufferedInputStream(fos);
	        // decodeStream returns null when the data cannot be decoded as an image, and that null
	        // is passed back to the caller.
	        Bitmap bmpRet=BitmapFactory.decodeStream(bis);
	        try {
	            bis.close();
	        } catch (IOException e) {
	        }
	        return bmpRet;
	    }
	
	 public static Bitmap getBitmapFormFile(Context c,String file_name,int zoom){
			    FileInputStream fos=null;
			    BitmapFactory.Options options=new BitmapFactory.Options();  
		        // inSampleSize divides each dimension by the factor: zoom 4 turns a 2000x1000
		        // image into 500x250, which is one sixteenth of the pixels.
		        options.inSampleSize=zoom;
		        try {
		            fos=c.openFileInput(file_name);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        }
	            Bitmap bmpRet=BitmapFactory.decodeStream(new BufferedInputStream(fos),null,options);  
	            try {
	                if(fos!=null) fos.close();
	            } catch (IOException e) {
	            }
	          
	        return bmpRet;
	    }
}
