/*
 * Downloads urlStr into file_path on its own thread and reports progress to a Handler. The caller
 * sets both fields and then calls ThreadStart, which runs getNetResource on the thread built in
 * the constructor. That method sends MESSAGE_INIT, then a MESSAGE_STATUS after every chunk it
 * reads, then MESSAGE_END or MESSAGE_ERROR. Messages carry only their code, so the receiver must
 * read mCurSize and file_length from this object. getFileSize is a separate, synchronous lookup of
 * the content-length header.
 */
package com.bravelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoDownUtil  implements Runnable{
	
	public String urlStr;
	public String file_path;
	Handler handler;
	public static final int MESSAGE_INIT = 1;
	public static final int MESSAGE_STATUS = 2;
	public static final int MESSAGE_END = 3;
	public static final int MESSAGE_ERROR = 4;
	
	Thread thread;
	
	public Context context;
	 public long mCurSize=0l;//当前下载值，
	 public long file_length=0l;//整个文件大小。
	
	public VideoDownUtil(Handler handler,Context context){
		this.handler=handler;
		thread=new Thread(this);
		this.context=context;
	}
	
	
	public void stopThread(){
		
	}
	
	 /**
	  * 获取资源
	  */
	public void getNetResource() {
		SendMSG(MESSAGE_INIT);
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			SendMSG(MESSAGE_ERROR);
			return;
		}
		HttpURLConnection conn = null;
		try {
			if (url != null) {
				conn = (HttpURLConnection) url.openConnection();
			} 
			conn.setRequestProperty("Accept", "*/*");// 接受类型
		} catch (IOException e) {
			e.printStackTrace();
			SendMSG(MESSAGE_ERROR);
			return;
		}
		
		try {
			// getContentLength gives -1 when the server sends no length, so file_length can be -1
			// while progress messages arrive.
			file_length= conn.getContentLength();
			InputStream is= conn.getInputStream();
			FileOutputStream fos;
			fos = new FileOutputStream(file_path);
			byte[] buffer = new byte[10240];
			int len;
			while (is != null) {
				// A read of -1 marks the end of the stream. Each chunk is at most 10240 bytes, so
				// a 1,048,576-byte file sends at least 103 status messages.
				len = is.read(buffer);
				if (len <= 0) 	break;
				
				
				mCurSize+=len;
				SendMSG(MESSAGE_STATUS);
				
				fos.write(buffer, 0, len);
			}

			fos.flush();
			fos.close();
			conn.disconnect();
			// The end message goes out only after the file has been flushed and closed, so the
			// receiver can open the finished file.
			SendMSG(MESSAGE_END);
		} catch (IOException e) {
			e.printStackTrace();
			SendMSG(MESSAGE_ERROR);
		}
		return;
	}


	@Override
	public void run() {
		getNetResource();
	}
	 
	 
	public void SendMSG(int what){
		Message message=new Message();
		message.what=what;
		handler.sendMessage(message);
	}
	
	/**
	 * The thread from the constructor can be started only once; a second call throws
	 * IllegalThreadStateException.
	 */
	public void ThreadStart(){
		thread.start();
	}


	/**
	 * 获取文件大小
	 * @param urlString
	 * @return
	 */
	public long getFileSize(String urlString)
	{
		int nFileLength = -1;
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
			httpConnection.setRequestProperty( "User-Agent", "NetFox"  );
			
			int responseCode=httpConnection.getResponseCode();
			// Returns -2 for any response code of 400 or more. The value stays -1 when no
			// content-length header is found, when its value doesn't parse as an int, or when the
			// request throws.
			if(responseCode>=400)
			{
				return -2;
			}
			
			String sHeader;
			
			// Stops at the first null key. The match ignores case, as header names do.
			for(int i=1;;i++)
			{
				sHeader=httpConnection.getHeaderFieldKey(i);
				if(sHeader!=null)
				{
					if(sHeader.equalsIgnoreCase("content-length"))
					{
						nFileLength = Integer.parseInt( httpConnection.getHeaderField(sHeader) );
						break;
					}
				}
				else
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return nFileLength;
	}
	
}
