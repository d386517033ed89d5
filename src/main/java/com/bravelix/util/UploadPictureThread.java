/*
 * Posts a Bitmap, compressed to JPEG, to urlStr on a background thread, keeps the server's reply
 * in strresult, and reports to a Handler. The caller sets bitmap_result and urlStr and then calls
 * ThreadStart. getNetResource sends MESSAGE_INIT and writes the image in 1024-byte chunks,
 * counting data_commit_now against data_commit_all. It then reads the reply, sends one
 * MESSAGE_STATUS per second for total_upload_step seconds, and finally sends MESSAGE_END.
 * stopThread clears the flag that is checked for each chunk.
 */
package com.bravelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadPictureThread implements Runnable 
{
	Thread thread;
	Handler handler;
	public Bitmap bitmap_result;
	Context context;
	public String strresult;
	public String urlStr;
	public static final int MESSAGE_INIT = 1;
	public static final int MESSAGE_STATUS = 2;
	public static final int MESSAGE_END = 3;
	public static final int MESSAGE_ERROR = 4;
	public long data_commit_all;
	public long data_commit_now=0;
	public long file_length;
	public long mCurSize = 0;
	/**
	 * Number of one-second MESSAGE_STATUS ticks sent after the reply arrives: with 9, MESSAGE_END
	 * comes about 9 seconds after the reply.
	 */
	public static final int total_upload_step=9;
	long get_now_time;
	int get_now_second;
	boolean is_thread_run = true;

	public UploadPictureThread(Handler handler)
	{
		this.handler = handler;
		thread = new Thread(this);
	}

	public void getNetResource() 
	{
		SendMSG(MESSAGE_INIT);

		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept", "*/*");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
	        con.setDoOutput(true);
	        con.setUseCaches(false);
	        con.setRequestMethod("POST");
	        con.setRequestProperty("Connection", "Keep-Alive");
	        con.setRequestProperty("Charset", "UTF-8");
	        con.setRequestProperty("enctype","multipart/form-data;boundary=" + "20");
	        con.setRequestProperty("Accept", "*/*");
	        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
	        InputStream in = Bitmap2Bytes(bitmap_result);
	        // For a ByteArrayInputStream, available() is the full remaining byte count, so this is
	        // the JPEG size before any chunk is sent.
	        data_commit_all=in.available();
	        int bufferSize = 1024;
	        byte[] buffer = new byte[bufferSize];
	        int length = -1;
	        
	        while ((length = in.read(buffer)) != -1)
	        {
	        	// The flag is checked for every chunk; once it is cleared, the connection is
	        	// dropped and MESSAGE_ERROR is sent.
	        	if(is_thread_run){
		        	ds.write(buffer, 0, length);
	        	}else{
	        		con.disconnect();
			        SendMSG(MESSAGE_ERROR);
			        break;
	        	}
	        	data_commit_now = data_commit_now+length;
	        }
	        in.close();
	        ds.flush();
			
			/*发送数据结束*/
			
			/*返回数据*/
			try {  
	            InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");  
	            int ch; 
	            StringBuffer b =new StringBuffer(); 
	            // The reply is read one char at a time until end of stream; a read failure sends
	            // MESSAGE_ERROR and returns before any status tick.
	            while( ( ch = is.read() ) != -1 ){  
	                b.append( (char)ch );  
	            }
	            strresult=b.toString();
	            is.close();  
	        } catch (IOException e) {  
	        	SendMSG(MESSAGE_ERROR);
	        	return;
	        }  
			
			get_now_time=System.currentTimeMillis();
			
			// Busy-waits on the clock and sends a tick each time a full second has passed since
			// the last one; get_now_second starts at 0 and is not reset, so the ticks run once per
			// instance.
			while(get_now_second<total_upload_step){
				if((System.currentTimeMillis()-get_now_time)>=1000){
					get_now_second++;
					get_now_time=System.currentTimeMillis();
					SendMSG(MESSAGE_STATUS);
				}
			}
			
			ds.close();
			
			con.disconnect();
			SendMSG(MESSAGE_END);

		} catch (IOException e){
			e.printStackTrace();
			SendMSG(MESSAGE_ERROR);
		}
	}

	public void run()
	{
		getNetResource();
	}

	public void SendMSG(int i) 
	{
		Message message = new Message();
		message.what = i;
		handler.sendMessage(message);
	}

	public void ThreadStart() 
	{
		thread.start();
	}

	public void stopThread() 
	{
		is_thread_run = false;
		thread = null;
	}
	
	private InputStream Bitmap2Bytes(Bitmap bm) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // Quality 50 gives a smaller upload at the cost of image detail.
	    bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);   
	    InputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
	    return isBm;  
	}  
}
