/*
 * Downloads an image URL on a background thread and saves the bytes in the app's private files
 * under file_name. It then posts a message whose obj is the URL, so the Handler can tell which
 * download finished. urlStr, file_name and contex must be set before ThreadStart.
 */
package com.bravelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownUtil implements Runnable
{
	Thread thread;
	Handler handler;
	public String urlStr;
	public String file_name;
	public Context contex;
	public static final int MESSAGE_INIT_NEW = 1;
	public static final int MESSAGE_STATUS_NEW = 2;
	public static final int MESSAGE_END_NEW = 3;
	public static final int MESSAGE_ERROR_NEW = 4;
	
	public ImageDownUtil(Handler handler){
		this.handler = handler;
		thread = new Thread(this);
	}
	
	
	
	@Override
	public void run() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	    URL url;  
	    int len = 0;  
	    try {  
	        url = new URL(urlStr);       
	        HttpURLConnection con = (HttpURLConnection)url.openConnection();  
	        con.setDoInput(true);  
	        con.connect();  
	        InputStream is = con.getInputStream();  
	        byte[] buffer = new byte[1024]; 
	        while ((len = is.read(buffer)) != -1) {  
	            bos.write(buffer, 0, len);  
	            bos.flush();  
	        }  
	        is.close();  
	        con.disconnect();  
	        byte[] imgBytes = bos.toByteArray();
	        // MODE_PRIVATE replaces any existing file of that name.
	        FileOutputStream outfile = contex.openFileOutput(file_name, Context.MODE_PRIVATE);
	        outfile.write(imgBytes);
	        outfile.close();
	        // The String overload leaves what at 0 and puts the URL in obj; any exception is
	        // swallowed without a message, so a failure shows only as a missing reply.
	        SendMSG(urlStr);
	    } catch (Exception e) {  
	    }
	}
	
	
	public void SendMSG(int i){
		Message message = new Message();
		message.what = i;
		handler.sendMessage(message);
	}
	
	public void SendMSG(String i){
		Message message = new Message();
		message.obj = i;
		handler.sendMessage(message);
	}
	
	public void ThreadStart(){
		thread.start();
	}

}
