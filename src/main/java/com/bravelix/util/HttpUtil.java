/*
 * Fetches a URL on a background thread, joins the body's lines into result_string, and signals the
 * Handler with MESSAGE_INIT_NEW and then MESSAGE_END_NEW or MESSAGE_ERROR_NEW.
 */
package com.bravelix.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil implements Runnable
{
	Thread thread;
	Handler handler;
	public String urlStr;
	public String result_string;
	public static final int MESSAGE_INIT_NEW = 1;
	public static final int MESSAGE_STATUS_NEW = 2;
	public static final int MESSAGE_END_NEW = 3;
	public static final int MESSAGE_ERROR_NEW = 4;

	volatile boolean is_thread_run = true;

	public HttpUtil(Handler handler) 
	{
		this.handler = handler;
		thread = new Thread(this);
	}

	public void run() 
	{
		SendMSG(MESSAGE_INIT_NEW);

		StringBuilder json_result=new StringBuilder("");
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		
		try {
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, to 10 seconds; reads keep the connection's default.
			httpConn.setConnectTimeout(10000);
			httpConn.connect();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
			while (is_thread_run) 
			{
				String lines = bufReader.readLine();
				if (lines == null) {
					break;
				}
				// Lines are appended without separators, so a two-line body "{" and "}" becomes
				// "{}".
				json_result.append(lines);
			}
			bufReader.close();
			// If stopThread ran during the read, result_string stays unset and no further message
			// is sent after INIT.
			if (is_thread_run) {
				result_string = json_result.toString();
				SendMSG(MESSAGE_END_NEW);
			}
			is_thread_run = false;
			
		} catch (IOException e) {
			e.printStackTrace();
			SendMSG(MESSAGE_ERROR_NEW);
		}
	}

	public void SendMSG(int i) 
	{
		Message message = new Message();
		message.what = i;
		handler.sendMessage(message);
	}

	public void ThreadStart() 
	{
		// The flag is reset before starting, but the Thread made in the constructor can be started
		// only once.
		is_thread_run = true;
		thread.start();
	}

	public void stopThread() 
	{
		is_thread_run = false;
		thread = null;
	}
}
