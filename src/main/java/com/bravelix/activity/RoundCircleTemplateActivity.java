/*
 * Shows a wheel of up to six templates for the chosen category. The list comes from the local
 * database (page 1) or, when that is empty, from the server through HttpUtil, with results
 * arriving on a Handler. Tapping the wheel picks a random slot and spins ten full turns plus 60
 * degrees per slot. When the spin ends, a dialog names the drawn template, and confirming it opens
 * TemplateAndWorkDetailActivity through fields set in TempData.
 */
package com.bravelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravelix.R;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateInfoList;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.util.ArrayList;
import java.util.Random;

public class RoundCircleTemplateActivity extends BaseActivity implements Animation.AnimationListener{
	final String TAG="RoundCircleTemplateActivity";
	ImageView imageview_back;
	ImageView imageview_round;
	TextView textview1,textview2,textview3,textview4,textview5,textview6,textview7;
	TextView textview_description;
	RotateAnimation anim;
	public static Activity activity;
	Handler http_handler;
	HttpUtil http_util;
	ArrayList<TemplateInfoData> template_info_list=new ArrayList<TemplateInfoData>();
	int now_index,now_rotate_degree;
	Gson gson=new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.round_circle_template_layout);
		initWedegit();
		initWedegitEvent();
		initData();
		activity=this;
	}
	
	@Override
	public void initWedegit() {
		imageview_back=(ImageView)findViewById(R.id.imageView1);
		imageview_round=(ImageView)findViewById(R.id.imageView3);
		textview1=(TextView)findViewById(R.id.textView1);
		textview2=(TextView)findViewById(R.id.textView2);
		textview3=(TextView)findViewById(R.id.textView3);
		textview4=(TextView)findViewById(R.id.textView4);
		textview5=(TextView)findViewById(R.id.textView5);
		textview6=(TextView)findViewById(R.id.textView6);
		textview7=(TextView)findViewById(R.id.textView7);
		// Requires TempData.template_son_category_data_temp to be set before this screen opens.
		textview7.setText(TempData.template_son_category_data_temp.type_name);
		// Hides all six slots until a list arrives.
		dateError();
		textview_description=(TextView)findViewById(R.id.textView_articl);
	}

	@Override
	public void initWedegitEvent() {
		imageview_back.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					TempData.home_page_activity_data=null;
					RoundCircleTemplateActivity.this.finish();
					break;
				}
				return true;
			}
		});
		imageview_round.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					Random ran=new Random();
					// With 1 to 6 templates the index falls among them; with none or more than six
					// it falls in 0..5. For example, 4 templates and nextInt 13 give 13 % 4 = 1.
					if(template_info_list.size()>0&&template_info_list.size()<=6){
						now_index=Math.abs(ran.nextInt())%(template_info_list.size());
					}else{
						now_index=Math.abs(ran.nextInt())%(6);
					}
					
					// Each slot spans 60 degrees of the wheel.
					now_rotate_degree=now_index*60;
					// Pivots at the image center; 3600 degrees is ten full turns before the wheel
					// settles on the slot, e.g. slot 1 ends at 3660.
					anim=new RotateAnimation(0, 3600+now_rotate_degree, 
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(6000);
					anim.setRepeatCount(0);
					// Keeps the wheel at its final angle after the spin ends.
					anim.setFillAfter(true);  
					anim.setAnimationListener(RoundCircleTemplateActivity.this);
					imageview_round.startAnimation(anim); 
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// Created on the main thread in onCreate, so HttpUtil's messages are handled there: start
		// shows a progress dialog, end parses the JSON, and error shows a toast.
		http_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case HttpUtil.MESSAGE_INIT_NEW:
					Util.initAndShowProgressDialog(RoundCircleTemplateActivity.this, null);
					break;
				case HttpUtil.MESSAGE_END_NEW:
					try{
						// A parse failure or a missing templet_list throws and falls to the
						// network-error toast.
						TemplateInfoList til=gson.fromJson(http_util.result_string, TemplateInfoList.class);
						// Stores the list as page 1, so the next opening can load it from the
						// database without the network.
						Util.da.insertTemplateInfoData(til.templet_list, 1);
						template_info_list=new ArrayList<TemplateInfoData>(til.templet_list);
						initTemplateListData();
						Util.hideAndDestroyProgressDialog();
					}catch(Exception e){
						Log.e(TAG, "data error");
						Util.hideAndDestroyProgressDialog();
						Util.showToast(RoundCircleTemplateActivity.this, RoundCircleTemplateActivity.this.getResources().getString(R.string.net_error));
					}
					
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					Util.hideAndDestroyProgressDialog();
					Util.showToast(RoundCircleTemplateActivity.this, RoundCircleTemplateActivity.this.getResources().getString(R.string.net_error));
					break;
				}
				super.handleMessage(msg);
			}		
		};
		// The database is tried first, only when home page data exists; without it the list stays
		// empty and no request is made either.
		if(template_info_list.size()<=0){
			if(TempData.home_page_activity_data!=null){
				template_info_list=new ArrayList<TemplateInfoData>(Util.da.fetchAllTemplateData(TempData.home_page_activity_data.template_type_id, 1));
			}
			if(template_info_list.size()>0){
				initTemplateListData();
			}
		}
		// The server is asked only when the database gave nothing.
		if(template_info_list.size()<=0){
			http_util=new HttpUtil(http_handler);
			if(TempData.home_page_activity_data!=null){
				http_util.urlStr=UrlUtil.data_head_url+TempData.home_page_activity_data.url;
				http_util.ThreadStart();
			}

		}
		if(TempData.home_page_activity_data!=null && TempData.home_page_activity_data.article_description!=null){
			textview_description.setText(TempData.home_page_activity_data.article_description);
		}

	}
	
	/**
	 * Fills the slots in list order with the name and movie on two lines; entries past the sixth
	 * are ignored.
	 */
	private void initTemplateListData(){
		if(template_info_list.size()<=0){
			dateError();
		}else{
			for(int i=0;i<template_info_list.size();i++){
				if(i==0){
					textview1.setText(template_info_list.get(0).template_name+"\n"+template_info_list.get(i).movie);
					textview1.setVisibility(View.VISIBLE);
				}
				else if(i==1){
					textview2.setText(template_info_list.get(1).template_name+"\n"+template_info_list.get(i).movie);
					textview2.setVisibility(View.VISIBLE);
				}
				else if(i==2){
					textview3.setText(template_info_list.get(2).template_name+"\n"+template_info_list.get(i).movie);
					textview3.setVisibility(View.VISIBLE);
				}
				else if(i==3){
					textview4.setText(template_info_list.get(3).template_name+"\n"+template_info_list.get(i).movie);
					textview4.setVisibility(View.VISIBLE);
				}
				else if(i==4){
					textview5.setText(template_info_list.get(4).template_name+"\n"+template_info_list.get(i).movie);
					textview5.setVisibility(View.VISIBLE);
				}
				else if(i==5){
					textview6.setText(template_info_list.get(5).template_name+"\n"+template_info_list.get(i).movie);
					textview6.setVisibility(View.VISIBLE);
				}
				else {
					break;
				}
			}
		}
	}
	
	private void dateError(){
		textview1.setVisibility(View.GONE);
		textview2.setVisibility(View.GONE);
		textview3.setVisibility(View.GONE);
		textview4.setVisibility(View.GONE);
		textview5.setVisibility(View.GONE);
		textview6.setVisibility(View.GONE);
	}

	@Override
	public void refreshData() {
		
	}

	@Override
	public void refreshView() {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// With an empty list every drawn index is out of range, so no dialog appears.
		if(now_index<template_info_list.size()){
			showUserDialog("抽奖完毕","您抽中了 "+template_info_list.get(now_index).producer+":" +template_info_list.get(now_index).template_name,"取消","确定");		
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@SuppressLint("NewApi")
	private void showUserDialog(String title, String message,
			String left_button, String right_button) {
		// The first label goes on the positive button, which only closes the dialog; the second
		// goes on the negative button, which opens the detail screen.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				// 设置图标
				.setTitle(title)
				// 设置标题
				.setMessage(message)
				// 设置内容
				.setPositiveButton(left_button,
						new DialogInterface.OnClickListener() {
							// 点击事件
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(right_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sets to_index to 1 and the drawn template in TempData before
								// starting the detail screen, which reads them from there.
								if(now_index<template_info_list.size()){
									TempData.to_index=1;
									TempData.template_info_data_temp=template_info_list.get(now_index);
									Intent intent = new Intent();
									intent.setClass(RoundCircleTemplateActivity.this, TemplateAndWorkDetailActivity.class); 
									startActivity(intent);
								}
							}
						}).show();
	}

}
