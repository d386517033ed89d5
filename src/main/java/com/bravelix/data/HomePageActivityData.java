/*
 * Holds one home-page article record as public strings; its fields match the columns of
 * DataBaseUtil's activiy_table, in the same order.
 */
package com.bravelix.data;

public class HomePageActivityData{
	public String article_id;
	public String article_title;
	public String article_description;
	public String type;
	public String state;
	public String article_img;
	public String create_time;
	public String modify_time;
	public String url;
	public String app_dis_type;
	public String producer;
	public String app_id;
	public String movie;
	public String template_type_id;
}
