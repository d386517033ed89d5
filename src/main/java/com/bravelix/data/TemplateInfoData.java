/*
 * Holds one template record as public fields; counts such as collect_count and click are kept as
 * strings, while the share_* values are ints. Most names match columns of DataBaseUtil's template
 * table, but movie and producer have no column there, and that table's movie_from and movie_name
 * have no field here.
 */
package com.bravelix.data;

public class TemplateInfoData {
	public int page_index;
	public String id;
	public String template_id;
	public String template_name;
	public String template_description;
	public String description;
	public String collect_count;
	public String movie;
	public String demo_img;
	public String demo_video;
	public String producer;
	public String create_time;
	public String template_level;
	public String upload_img_num;
	public String time;
	public String maked_count;//制作次数
	public String template_title;
	public String modify_time;
	public String demo_img_160_120;
	public String type;
	public String name_length;//'视频名称长度',
	public String title_length;//'片头长度',
	public String click;//'点击数',
	public String template_type_id;
	public int share_weichat;
	public int share_douban;
	public int share_qq_zone;
	public int share_sina;
	public int share_renren;
	public int share_tencent_weibo;
	public int share_sms;

}
