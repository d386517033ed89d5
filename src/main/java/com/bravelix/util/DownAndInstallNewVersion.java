/*
 * Downloads a new app package on a background DownLoadFileThread and hands the finished file to
 * the system with a view intent. downNewVersionAndInstall starts the thread, which reports back to
 * handler with init, status, end and error messages. handler drives a ProgressDialog showing the
 * percentage, opens a complete download with openFile, and deletes the file when the download is
 * incomplete or fails. Dismissing the dialog stops the thread.
 */
package com.bravelix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bravelix.R;

import java.io.File;

public class DownAndInstallNewVersion {
	ProgressDialog pd;
	DownLoadFileThread df;
	Activity activity;
	String file_path;
	String file_name;
	String file_real_name;
    public DownAndInstallNewVersion(DownLoadFileThread f,ProgressDialog pd_t,Activity activity,String file_path,String file_name){
        df = f;
        this.pd = pd_t;
        this.activity = activity;
        this.file_path = file_path;
        this.file_name = file_name;
        if(file_name!=null){
        	if(file_name.contains("/")){
        		int start = file_name.lastIndexOf("/");
        		// file_real_name keeps the slash, so "/dir/app.apk" gives "/app.apk"; it stays
        		// null when file_name is null or has no slash.
        		file_real_name = file_name.substring(start, file_name.length());
        	}
        }
    }
    /**
     * Replaces the thread given to the constructor with one bound to handler. file_name needs a
     * slash, since substring(-1) throws; with file_path "/sdcard/moviebook" and "/dir/app.apk",
     * the file is saved as "/sdcard/moviebook/app.apk".
     */
    public void downNewVersionAndInstall(){
    		df = new DownLoadFileThread(handler);
 
     		df.file_path = file_path+file_name.substring(file_name.lastIndexOf("/"));
     		df.urlStr = "http://www.filmcards.example"+file_name;
          	df.ThreadStart();
    }
    private void openFile(File f)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//设置intent的Action属性 
		intent.setAction(Intent.ACTION_VIEW);
		//获取文件file的MIME类型 
		String type = getMIMEType(f);
		//设置intent的data和Type属性。 
		intent.setDataAndType(Uri.fromFile(f), type);
		//跳转 
		activity.startActivity(intent);
	}
	
	//判断文件MIME类型的method

	private String getMIMEType(File f)
	{
		String type="";
		// "app.APK" gives the extension "apk"; for a name with no dot, lastIndexOf returns -1, so
		// the whole name becomes the extension.
		String fName=f.getName();
		//获取后缀名前的分隔符"."在fName中的位置。
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}
		else{
			type = "*";
		}
		//如果无法直接打开，就跳出软件列表给用户选择
		
		if(!end.equals("apk")){
			type+="/*";
		}
		
		return type;
	}
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		    switch (msg.what) {
			case DownLoadFileThread.MESSAGE_INIT:
				if(pd==null){
					pd = new ProgressDialog(activity);
				}
				// Any dismissal, whether by the user or by the END and ERROR cases, stops the
				// download thread and clears df.
				pd.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(df!=null){
							df.stopThread();
							df = null;
							System.gc();
						}
					}
				});
				pd.show();
				pd.setMessage(activity.getResources().getString(R.string.version_update_progress_message));
				break;
			case DownLoadFileThread.MESSAGE_STATUS:
				if(df!=null){
					// The length check prevents division by zero; integer division turns 512 of
					// 2048 into 25%.
					if(df.file_length>0){
						pd.setMessage(activity.getResources().getString(R.string.version_update_progress_message)+df.mCurSize*100/df.file_length+"%");
					}
				}
				
				break;
			case DownLoadFileThread.MESSAGE_END:
				if(pd!=null){
					pd.dismiss();
					pd.cancel();
					pd = null;
				}
				if(df!=null){
					if(df.file_length!=0){
						// A negative length is taken as finished; otherwise the percentage must be
						// exactly 100, so 2047 of 2048 gives 99 and the file is deleted.
						if(df.file_length<0 || df.mCurSize*100/df.file_length==100){
							try{
								// The file opened is this fixed directory plus file_real_name, so
								// it is the download only when file_path is that same directory.
								File f = new File("/sdcard/moviebook/"+file_real_name);
								openFile(f);
							}catch(Exception e){
								
							}
						}else{
							if(new File(df.file_path).exists()){
								new File(df.file_path).delete();
							}
						}
					}else{
						if(new File(df.file_path).exists()){
							new File(df.file_path).delete();
						}
					}
					
				}
				if(df!=null){
					df.stopThread();
				}
				break;
			case DownLoadFileThread.MESSAGE_ERROR:
				if(df!=null){
					if(new File(df.file_path).exists()){
						new File(df.file_path).delete();
					}
				}
				if(pd!=null){
					pd.dismiss();
					pd.cancel();
					pd = null;
				}
				if(df!=null){
					df.stopThread();
				}
				break;
			default:
				break;
		    }
	    }
    };
}
