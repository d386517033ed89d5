/*
 * Runs the startup screen: it opens the shared database in Util.da, creates the storage folders,
 * spins two images and decides when to leave for the next screen. With a network it starts up to
 * two HTTP requests, one for a user id if none is stored and one version check. Each request that
 * finishes, by success or error, raises now_http_total, and when it reaches http_total the code
 * calls enterApp. enterApp waits delay_time on a Timer, then opens the help or main screen.
 * Without a network and with no stored user id, a dialog is shown whose button closes the
 * activity; with a stored id the app is entered at once.
 */
package com.bravelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bravelix.R;
import com.bravelix.data.PropertyData;
import com.bravelix.data.UserIdData;
import com.bravelix.data.VersionData;
import com.bravelix.util.DatabaseAdapter;
import com.bravelix.util.DownAndInstallNewVersion;
import com.bravelix.util.DownLoadFileThread;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity
{	
	
	/**
	 * Milliseconds enterApp waits before switching screens.
	 */
	private int delay_time = 2000;
	
	/**
	 * Each HttpUtil gets the matching Handler below, so initHandle must run before checkVersion or
	 * requestUserId build them.
	 */
	HttpUtil http_util_version,http_util_userid;
	
	Handler http_check_version,http_user_id;
	
	VersionData version_data;
	
	ImageView imageview_big,imageview_small,imageview4;
	
	Animation rotate_left,rotate_right;
	
	Gson gson = new Gson();
	
	/**
	 * http_total counts requests started and now_http_total counts replies handled. When no user
	 * id is stored, http_total becomes 2, so the app waits for both replies.
	 */
	int http_total = 0;
	int now_http_total = 0;
	/**
	 * Chooses what the dialog buttons do: 1 means the no-network dialog, 2 means an update dialog
	 * is open.
	 */
	int now_dialog_index = 0;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Util.setNoTitle(this);
		Util.setFullScreen(this);
        setContentView(R.layout.activity_start);
        
        // Util.da is a static adapter that other activities, such as the template list, read
        // later.
        Util.da = new DatabaseAdapter(this);
	    Util.da.open();
        
        Util.getScreenSize(this);
        
        initHandle();
        
        createFile();
        
        imageview_big  = (ImageView) findViewById(R.id.imageView2);
    	imageview_small  = (ImageView) findViewById(R.id.imageView3);
    	imageview4  = (ImageView) findViewById(R.id.imageView4);
        
    	rotate_left = AnimationUtils.loadAnimation(this, R.anim.rotateleft);
    	rotate_right = AnimationUtils.loadAnimation(this, R.anim.rotateright);
        
    	imageview_big.startAnimation(rotate_right);
    	imageview_small.startAnimation(rotate_left);
        
        // Both counters are raised inside onCreate on the main thread, and the handlers use the
        // main looper, so no reply is counted before http_total is final.
        if(Util.isNetworkAvailable(this))
        {
        	if(PropertyData.getUserId(this).equals(""))
        	{
        		http_total++;
        		requestUserId();
        	}
        	http_total++;
        	checkVersion();
        }
        else
        {
        	if(PropertyData.getUserId(this).equals(""))
        	{
        		now_dialog_index = 1;
        		showUserDialog(getResources().getString(R.string.no_net_title),
            	    	getResources().getString(R.string.no_net_message),
            	    	getResources().getString(R.string.no_net_left_button),null);
        	}
        	else
        	{
        		enterApp();
        	}
        }
        
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_start, menu);
        return true;
    }
    
    private void checkVersion()
    {
    	http_util_version = new HttpUtil(http_check_version);
	    http_util_version.urlStr = UrlUtil.versionUpdate(UrlUtil.version, "android","2.1", "800*480", "cn");
	    http_util_version.ThreadStart();
    }
    private void requestUserId()
    {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if(tm != null)
    	{
    		http_util_userid = new HttpUtil(http_user_id);
    		http_util_userid.urlStr = UrlUtil.imeiStart(tm.getDeviceId());
    		http_util_userid.ThreadStart();
    	}
    }
    
    
    private void initHandle()
    {
    	http_user_id = new Handler()
		{
    		@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
				case HttpUtil.MESSAGE_END_NEW:
					// The counter rises whatever status comes back. Only status "2000" stores the
					// returned uid.
					UserIdData user_id_data = gson.fromJson(http_util_userid.result_string, UserIdData.class);
					now_http_total++;
					if(user_id_data.status.equals("2000"))
					{
						PropertyData.setUserId(StartActivity.this, user_id_data.uid);
					}
					// While the update dialog is open (index 2), this reply must not enter the
					// app, because the user has to choose in the dialog first.
					if(now_http_total==http_total && now_dialog_index!=2)
					{
						enterApp();	
					}
						
					break;
				// A failed request still counts as finished, so startup does not wait for it.
				case HttpUtil.MESSAGE_ERROR_NEW:
					Util.showToast(StartActivity.this, getResources().getString(R.string.net_error));
					now_http_total++;
					if(now_http_total==http_total && now_dialog_index!=2)
					{
						enterApp();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		http_check_version = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
				case HttpUtil.MESSAGE_END_NEW:
					now_http_total++ ;
					try {
						// Text that cannot be parsed leaves version_data null and falls into the
						// last branch, which is handled like any status other than "2000" or
						// "3000".
						version_data = gson.fromJson(http_util_version.result_string, VersionData.class);
					} catch (JsonSyntaxException e) {
						version_data = null;
					}
					if(version_data!=null && version_data.status.equals("2000"))
					{
						// Setting 2 stops the user-id handler from entering the app. The dialog is
						// given null as the right button text.
						now_dialog_index = 2;
						//更新版本
						showUserDialog(getResources().getString(R.string.version_update_title),
								getResources().getString(R.string.version_update_message), 
								getResources().getString(R.string.version_update_left_button), null);						
					}
					else if(version_data!=null && version_data.status.equals("3000"))
					{
						//不更新
						if(now_http_total==http_total)
						{
							enterApp();	
						}
					}
					else
					{
						//失败
						if(now_http_total==http_total)
						{
							enterApp();	
						}
					}
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					Util.showToast(StartActivity.this, getResources().getString(R.string.net_error));
					now_http_total++;
					if(now_http_total==http_total)
					{
						enterApp();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
    }
    
    
    @SuppressLint("NewApi")
	private void showUserDialog(String title, String message ,String left_button,String right_button)
	{
		new AlertDialog.Builder(StartActivity.this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(left_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				// The positive button closes the activity in the no-network case, and starts the
				// download for index 2 or 3.
				if(now_dialog_index==1)
				{
					finish();
				}
				else if(now_dialog_index==2 || now_dialog_index==3)
				{
					downAndInstall();
				}
			}
		})
		.setNegativeButton(right_button ,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				// The negative button enters the app only when the index is 3.
				if(now_dialog_index==3)
				{
					dialog.dismiss();
					enterApp();
				}
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				switch (keyCode) 
				{
				// Back ends the process when the version reply had status "2000", and otherwise
				// enters the app. Returning true for every key keeps the dialog from handling keys
				// itself.
				case KeyEvent.KEYCODE_BACK:
					if(version_data!=null)
					{
						if(version_data.status.equals("2000"))
						{
							System.exit(0);	
						}
						else
						{
							enterApp();
						}
					}
					else
					{
						enterApp();
					}
					
					break;
				}
				return true;
			}
		})
		.show();
	}
    
    
    private void enterApp()
	{
		// Each call makes its own Timer. The task runs once on the timer's thread after
		// delay_time, then cancels the timer so its thread ends.
		final Timer timer = new Timer();
		
		TimerTask task = new TimerTask() 
		{
			@Override
			public void run()
			{
				// The stored first-start flag chooses the help screen over the main screen.
				if(PropertyData.getFirstStart(StartActivity.this))
				{
					startActivity(new Intent(StartActivity.this, FirstHelpActivity.class));
				}
				else
				{
					startActivity(new Intent(StartActivity.this, MainActivity.class));
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				StartActivity.this.finish();
				timer.cancel();
			}
		};
		timer.schedule(task, delay_time);
	}
    
    private void downAndInstall()
    {
    	DownLoadFileThread df = null;
    	ProgressDialog pd = null;
    	// The new version is fetched from version_data.url into the folder made by createFile.
    	// version_data is set whenever index 2 was chosen.
    	DownAndInstallNewVersion dv = new DownAndInstallNewVersion(df, pd, this, "/sdcard/moviebook/", version_data.url);
    	dv.downNewVersionAndInstall();
    }
    
    private void createFile()
    {
    	// mkdirs also creates missing parent folders. Its result is not checked.
    	File dir_file = new File("/sdcard/moviebook/");
    	if(!dir_file.exists())
    	{
    		dir_file.mkdirs();
    	}
    	
    	File dir_file_video = new File("/sdcard/moviebook/cache/");
    	if(!dir_file_video.exists())
    	{
    		dir_file_video.mkdirs();
    	}
    }
}
