/*
 * Builds request URLs for the app's server by appending query strings to data_head, plus one
 * link-shortening request to the bitly API. Each builder concatenates its arguments as given, and
 * only the app name in imeiStart is URL-encoded. Callers must therefore encode any values, such as
 * names, titles or feedback text, that may contain &, = or spaces. Every server endpoint ends with
 * app_id, joined with & after other parameters or with ? when it is the only one.
 */
package com.bravelix.util;

import java.net.URLEncoder;

public class UrlUtil 
{
	
	public static final int template_type_id=360;
	
	public static String version="4.3";
	public static final String picture_head="http://www.filmapp.example:8080/ws";
	public static final String picture_head_short="http://www.filmapp.example";
	public static final String  app_id="&app_id=YOUR_APP_ID";
	public static final String  app_id_="?app_id=YOUR_APP_ID";
	
	public static final String page_size="20";
	
	public static String data_head_url="http://www.filmapp.example";
	public static String data_head="http://www.filmapp.example/cellphone/";
	/**
	 * Intervals are in milliseconds: 1000*60*60*24*7 = 604,800,000, which is seven days, and the
	 * next one is 86,400,000, one day. Both products fit in an int before they are widened to
	 * long.
	 */
	public static long update_delay_time=1000*60*60*24*7;
	public static long update_square_delay_time=1000*60*60*24;
	
	
	public static String imeiStart(String imei){
		// URLEncoder.encode with one argument uses the platform default charset to encode the app
		// name.
		return data_head+"imei-start?ua=android&imei="+imei+"&memType=1&appName="+URLEncoder.encode("影谱安卓")+app_id;
	}	
	
	
	public static String GetTemplateCategory(){
		return data_head+"temp-ftype-list"+app_id_;
	}
	
	
	
	public static String GetTemplateChildrenCategory(){
		// The parent category id is fixed at 100 in the query.
		return data_head+"temp-ctype-list?tid="+100+app_id;
	}
	
	
	
	public static String GetTemplateList(String cid,String pa,String paSize){
		return data_head+"template-list?ua=android&cid="+cid+"&bitRate=high&pa="+pa+"&paSize="+paSize+app_id;
	}
	
	
	
	public static String getTemplateDetail(String template_id){
		return data_head+"temp-info?tid="+template_id+app_id;
	}
	
	
	
	public static String GetMyWorkList(String uid,String pa,String paSize){
		return data_head+"my-workorder-list?ua=android&uid="+uid+"&pa="+pa+"&paSize="+paSize+app_id;
	}
	
	
	
	public static String versionUpdate(String version,String type,String os,String screen,String lang){
		return data_head+"update-ver?ua=android&version="+version+"&type="+type+"&os="+os+"&screen="+screen+"&lang="+lang+app_id;
	}
	
	
	
	public static String createVideo(String uid,String tid,String name,String title,String email,String videoName,String userName,int filesize,int person){
		// filesize and person are ints appended as decimal text; person is sent as the private
		// parameter.
		return data_head+"video-create?ua=android&uid="+uid+"&tid="+tid+"&name="+name+"&title="+title+"&email="+email+"&videoName="+videoName+"&userName="+userName+"&filesize="+filesize+"&private="+person+app_id;
	}
	
	
	
	public static String commentFeedback(String username,String uid,String content){
		return data_head+"feedback?ua=android&username="+username+"&uid="+uid+"&content="+content+app_id;
	}
	
	
	
	public static String GetSquareWorkList(String pa,String paSize){
		return data_head+"square-recommend-wo?ua=android"+"&pa="+pa+"&paSize="+paSize+app_id;
	}
	
	
	
	public static String GetHomeWorkList(String pa,String paSize){
		return data_head+"home-recommend-wo?ua=android"+"&pa="+pa+"&paSize="+paSize+app_id;
	}
	
	
	public static String getShortURLFromLongURL(String long_url){
		// long_url is appended as is, so a URL with its own query string must be encoded first, or
		// its & parameters split off into this request.
		return "https://api-ssl.bitly.com/v3/shorten?login=sample_user&apiKey=YOUR_BITLY_API_KEY&longUrl="+long_url+"&format=json";
	}
	
	
	public static String getHomePageActivityData(){
		return data_head+"home-event"+app_id_;
	}
	
	
	public static String getHomePageActivityListData(){
		return data_head+"home-event-list"+app_id_;
	}
	
	
	public static String getHomePageActivityDetail(String aid,String pa,String paSize){
		return data_head+"template-event?ua=android&article_id="+aid+"&bitRate=high&pa="+pa+"&paSize="+paSize+app_id;
	}
	
	
	public static String deleteMyWork(String vid,String uid,String username){
		return data_head+"video-delete?ua=android&vid="+vid+"&uid="+uid+"&username="+username+app_id;
	}
}
