/*
 * Shows the installed version next to the version a server reports, and lets the user download and
 * install a newer build. onCreate hides the three text views, creates a Handler on the main thread
 * and starts an HttpUtil request. The handler opens a progress dialog on the init message, parses
 * the reply into VersionData on the end message, and shows views depending on its status.
 * http_util_version is shared by the handler, the dialog's dismiss listener and the back button,
 * and each of them stops it and sets it to null. The download reads version_data, so it needs a
 * reply that was parsed successfully.
 */
package com.bravelix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.data.VersionData;
import com.bravelix.util.DownAndInstallNewVersion;
import com.bravelix.util.DownLoadFileThread;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

public class VersionUpdateActivity extends BaseActivity {

	/**
	 * These three templates are loaded once in onCreate, and each '#' in them is replaced with a
	 * version string when shown; a template "v#" with version "1.2" gives "v1.2".
	 */
	String str_now_version;
	String str_new_version;
	String str_now_is_new_version;
	
	/**
	 * This is null once the dismiss listener or the back button has stopped it.
	 */
	HttpUtil http_util_version;
	Handler http_check_version;
	/**
	 * Stays null until a reply parses, and is set to null again on malformed JSON; downAndInstall
	 * reads its url.
	 */
	VersionData version_data;
	Gson gson = new Gson();
	
	ImageView imageview_back;
	TextView textview_version_number;
	TextView textview_version_check;
	TextView textview_new_version;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		str_now_version=getResources().getString(R.string.now_version);
		str_new_version=getResources().getString(R.string.new_version);
		str_now_is_new_version=getResources().getString(R.string.now_is_new_version);
		initWedegit();
		initWedegitEvent();
		
		// All three views stay hidden until the server answers.
		textview_version_number.setVisibility(View.GONE);
		textview_version_check.setVisibility(View.GONE);
		textview_new_version.setVisibility(View.GONE);
		
		// Built in onCreate on the main thread, so messages from the HttpUtil worker are handled
		// where views may be changed.
		http_check_version=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case HttpUtil.MESSAGE_INIT_NEW:
					Util.initAndShowProgressDialog(VersionUpdateActivity.this, null);
					// Dismissing the progress dialog stops the running request and drops it.
					Util.progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

						public void onDismiss(DialogInterface dialog) {
							if(http_util_version!=null)
							{
								http_util_version.stopThread();
								http_util_version=null;
							}
						}});
					break;
				case HttpUtil.MESSAGE_END_NEW:
					try {
						// result_string is read here, before hideAndDestroyProgressDialog below,
						// while http_util_version is still set.
						version_data=gson.fromJson(http_util_version.result_string, VersionData.class);
					} catch (JsonSyntaxException e) {
						// Malformed JSON is treated like an empty reply, so both end in the same
						// network-error toast.
						version_data=null;
					}
					if(version_data==null)
					{
						Util.showToast(VersionUpdateActivity.this, getResources().getString(R.string.net_error));
					}
					else if(version_data.status.equals("3000"))
					{
						// Status "3000" shows the current and the server's version and reveals the
						// check button, whose tap starts the download.
						textview_version_number.setText(new StringBuilder(str_now_version.replace("#", UrlUtil.version)).append("\n").append(str_new_version.replace("#", version_data.version)).toString());
						textview_version_number.setText(str_now_version.replace("#", UrlUtil.version));
						textview_new_version.setText(str_new_version.replace("#", version_data.version));
						textview_version_number.setVisibility(View.VISIBLE);
						textview_version_check.setVisibility(View.VISIBLE);
						textview_new_version.setVisibility(View.VISIBLE);
					}
					else if(version_data.status.equals("2001"))
					{
						// Status "2001" shows the current version with the up-to-date text and
						// keeps the check button hidden.
						textview_version_number.setText(new StringBuilder(str_now_version.replace("#", UrlUtil.version)).append("\n").append(str_now_is_new_version).toString());
						textview_version_number.setText(str_now_version.replace("#", UrlUtil.version));
						textview_new_version.setText(str_now_is_new_version);
						textview_version_number.setVisibility(View.VISIBLE);
						textview_version_check.setVisibility(View.GONE);
						textview_new_version.setVisibility(View.VISIBLE);
						textview_version_check.setEnabled(false);
					}
					// Any other status leaves every view hidden, and only the dialog closes.
					Util.hideAndDestroyProgressDialog();
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					Util.showToast(VersionUpdateActivity.this, getResources().getString(R.string.net_error));
					Util.hideAndDestroyProgressDialog();
					break;
				}
				super.handleMessage(msg);
			}};
			
			http_util_version=new HttpUtil(http_check_version);
			// The query always sends the fixed values "android", "2.1", "800*480" and "cn",
			// whatever the device.
			http_util_version.urlStr=UrlUtil.versionUpdate(UrlUtil.version, "android", "2.1", "800*480","cn");
			http_util_version.ThreadStart();
	}
	@Override
	public void initWedegit() {
		imageview_back=(ImageView)findViewById(R.id.imageView1);
		textview_version_number=(TextView)findViewById(R.id.textView1);
		textview_version_check=(TextView)findViewById(R.id.textView2);
		textview_new_version=(TextView)findViewById(R.id.textView3);
	}
	@Override
	public void initWedegitEvent() {
		// Back stops and drops any running request before the activity finishes.
		imageview_back.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					if(http_util_version!=null)
					{
						http_util_version.stopThread();
						http_util_version=null;
					}
					finish();
					break;
				}
				return true;
			}});
		
		// Returning true on ACTION_DOWN is what lets ACTION_UP reach this listener; down shows the
		// pressed background, and up restores it and starts the download.
		textview_version_check.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					textview_version_check.setBackgroundResource(R.drawable.button_ca);
					break;
				case MotionEvent.ACTION_UP:
					textview_version_check.setBackgroundResource(R.drawable.button_c);

					downAndInstall();
					break;
				}
				return true;
			}});
	}
	@Override
	public void initData() {
		textview_version_number.setText(new StringBuilder(getResources().getString(R.string.version_number)).append(" ").append(UrlUtil.version).toString());
	}
	@Override
	public void refreshData() {
		
	}
	@Override
	public void refreshView() {
		
	}
	
	private void showUserDialog(String title,String message,String left_button,String right_button)
	{
		// The left (positive) button starts the same download as the check button, and the right
		// one only closes the dialog.
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message)
		.setPositiveButton(left_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				downAndInstall();
			}
		}).setNegativeButton(right_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	
	private void downAndInstall()
	{
		MobclickAgent.onEvent(VersionUpdateActivity.this, "version_update_commit");
		
		DownLoadFileThread df=null;
		ProgressDialog pd=null;
		// The downloader is given a null thread and dialog, the target folder and
		// version_data.url.
		DownAndInstallNewVersion dv=new DownAndInstallNewVersion(df,pd,VersionUpdateActivity.this,"/sdcard/moviebook/", version_data.url);
		dv.downNewVersionAndInstall();
	}
}
