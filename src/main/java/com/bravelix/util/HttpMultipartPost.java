/*
 * Uploads one file as a multipart POST in an AsyncTask while a horizontal, non-cancelable dialog
 * shows the percentage sent. doInBackground builds the entity with a listener, and the listener
 * turns byte counts into publishProgress percentages. Reaching exactly 100 marks a new work as
 * pending and finishes up to four open activities. A null result, which also stands for any
 * exception, clears that mark in onPostExecute and shows a network-error toast. The context must
 * be an Activity, because it is cast for PropertyData.
 */
package com.bravelix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bravelix.R;
import com.bravelix.activity.HomePageCameraToActivity;
import com.bravelix.activity.MovieMakeActivity;
import com.bravelix.activity.TemplateAndWorkDetailActivity;
import com.bravelix.activity.TemplateListActivity;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String>
{
	ProgressDialog pd;
	Context context;
	public String url;
	public String file_path;
	long totalSize;
	
	public HttpMultipartPost(Context context,String url_down,String file_path_down)
	{
		this.context=context;
		this.url=url_down;
		this.file_path=file_path_down;
		System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$   333333333333");
	}
	
	
    @Override
    protected void onPreExecute() 
    {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Uploading Picture...");
        pd.setCancelable(false);
        pd.show();
    }
	
	@Override
	protected String doInBackground(HttpResponse... serverResponse) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		String serverResp = null;
		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
				new CustomMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// The percent of totalSize sent is truncated: 512 of 2048 bytes
								// gives 25, and only a fully sent body yields 100.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
			multipartContent.addPart("file", new FileBody(new File(file_path)));
			// totalSize is read after the part is added and before execute, so the listener
			// divides by the real length once bytes start flowing.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// The body is read as a string only after the request completes; a failure at any step
			// leaves serverResp null.
			serverResp = EntityUtils.toString(response.getEntity());
			System.out.println("##################  @@@@@@@@@@@@@@@@  123321 "+serverResp);
		} catch (Exception e) {
			System.out.println(e);
			serverResp = null;
		}

		return serverResp;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// publishing the progress....
		if(progress[0]!=100){
			pd.setProgress(progress[0]);
		}else{
			// At 100 the bar is not moved; the upload is treated as done and each listed activity
			// is finished through its static reference, but only if that reference is set.
			TempData.is_have_new_work_no=true;
			PropertyData.setHaveNewWorks((Activity)context, true);
			if(TemplateListActivity.activity!=null){
				TemplateListActivity.activity.finish();
			}
			if(TemplateAndWorkDetailActivity.activity!=null){
				TemplateAndWorkDetailActivity.activity.finish();
			}
			if(HomePageCameraToActivity.activity!=null){
				HomePageCameraToActivity.activity.finish();
			}
			if(MovieMakeActivity.activity!=null){
				MovieMakeActivity.activity.finish();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		if(result==null){
			TempData.is_have_new_work_no=false;
			PropertyData.setHaveNewWorks((Activity)context, false);
			Util.showToast(context, context.getResources().getString(R.string.net_error));
		}
	}
}
