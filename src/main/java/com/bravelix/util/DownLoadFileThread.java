/*
 * Downloads one URL on a background thread, holds the whole body in memory, writes it to
 * file_path, and reports to a Handler. The caller sets urlStr and file_path and then calls
 * ThreadStart. run calls getNetResource, which sends MESSAGE_INIT, then a MESSAGE_STATUS after
 * each chunk, then MESSAGE_END or MESSAGE_ERROR. mCurSize and file_length are volatile so the
 * Handler's thread can read progress while the download runs, and stopThread clears the flag that
 * the read loop checks. getFileSize is a separate blocking lookup of the length header.
 */
package com.bravelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFileThread implements Runnable 
{
	Thread thread;
	Handler handler;
	Context context;
	public volatile long mCurSize = 0;
	public String urlStr;
	public String file_path;
	public volatile long file_length=0;
	public static final int MESSAGE_INIT = 1;
	public static final int MESSAGE_STATUS = 2;
	public static final int MESSAGE_END = 3;
	public static final int MESSAGE_ERROR = 4;

	volatile boolean is_thread_run = true;

	public DownLoadFileThread(Handler handler)
	{
		this.handler = handler;
		// The thread is built once here, and a Thread can be started only once, so each instance
		// performs a single download.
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
			// getContentLength gives -1 when the server sends no length, so file_length is only a
			// hint for computing progress.
			file_length = conn.getContentLength();

			InputStream is = conn.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[10240];
			int n;

			while (is_thread_run && is != null) 
			{
				n = is.read(buffer);
				if (n > 0) 
				{
					if (is_thread_run) {
						baos.write(buffer, 0, n);
					} else {

						conn.disconnect();

						SendMSG(MESSAGE_ERROR);
						break;
					}

					// A read may return fewer than 10240 bytes, so a 25000-byte body can step
					// 10240, 20480, 25000 or in smaller jumps; mCurSize starts at 0 and is never
					// reset here.
					mCurSize = mCurSize + n;
					SendMSG(MESSAGE_STATUS);
				} else {
					break;
				}
			}
			is.close();
			
			byte[] bs = new byte[baos.size()];
			byte[] data = baos.toByteArray();
			// The bytes are written in a single call at the end, replacing any file already at
			// file_path.
			FileOutputStream file =   new FileOutputStream(file_path);   
			file.write(data);   
			file.flush();   
			file.close(); 

			conn.disconnect();
			baos.close();
			SendMSG(MESSAGE_END);

		} catch (IOException e) {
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
	}
	
	
	public long getFileSize(String sUrl) {   
		  
		   int nFileLength = -1;   
		  
		   try {   
		          URL url = new URL(sUrl);   
		          HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();   
		          httpConnection.setRequestProperty("User-Agent", "NetFox");   
		          int responseCode=httpConnection.getResponseCode();   
		         // Any status of 400 or above returns -2; if no matching header is found, or
		         // parsing or I/O throws, the method falls through and returns the initial -1.
		         if(responseCode>=400) {   
		               return -2;  //-2 represent access is error   
		           }   
		   
		           String sHeader;   
		           // Header keys are walked from index 1 until the first null key; the name match
		           // ignores case and the value is parsed as an int.
		           for(int i=1;;i++) {   
		             sHeader=httpConnection.getHeaderFieldKey(i);   
		             if(sHeader!=null){   
		           if(sHeader.equalsIgnoreCase("content-length")){   
		                nFileLength = Integer.parseInt(httpConnection.getHeaderField(sHeader));   
		                break;   
		               }   
		            }else{   
		                      break;   
		             }   
		        }      
		        }catch (IOException e) {   
		  e.printStackTrace();   
		        }
		  catch(Exception e){   
		      e.printStackTrace();     
		       }   
		       return nFileLength;   
		   }  

}
