/*
 * Holds one work record together with template fields such as template_id and demo_img. Most names
 * match columns of DataBaseUtil's works table; movie, producer and pid have no column there, and
 * that table's movie_from and movie_name have no field here. pid nests a PageInfoData, and
 * is_recommend, page_index and the share_* values are ints.
 */
package com.bravelix.data;

public class WorksInfoData {
	public String work_order_id;
	public String video_name;
	public String state;
	public String work_order_video;
	public String work_order_img;
	public String finished_time;
	public String work_order_name;
	public String work_order_title;
	public String create_time;
	public String username;
	
	public String template_id;
	public String template_name;
	public String template_description;
	public String temp_create_time;
	public String demo_img_160_120;
	public String upload_img_num;
	public String demo_video;
	public String time;
	public String template_title;
	public String modify_time;
	public String template_level;
	public String demo_img;
	public String collect_count;
	public String maked_count;//制作次数
	
	public String movie;
	public String producer;
	
	public String type;
		
	public PageInfoData pid;
	
	public int share_weichat;
	public int share_douban;
	public int share_qq_zone;
	public int share_sina;
	public int share_renren;
	public int share_tencent_weibo;
	public int share_sms;
	
	public int is_recommend;

	public int page_index;
}
