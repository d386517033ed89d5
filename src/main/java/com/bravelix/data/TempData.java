/*
 * Holds mutable static state shared by any code in the process: the current template, son
 * category, work and home-page activity records, one Bitmap, submit texts, screen density, and
 * assorted flags and indices. Nothing synchronizes access and nothing is persisted, so after a
 * process restart every field is back to the initial value shown here, or 0.
 */
package com.bravelix.data;

import android.graphics.Bitmap;

public class TempData {
	public static float  density;
	public static boolean is_picture_get_over = false;
	public static boolean is_from_homepage_to_picture = false;
	public static String submit_work_name = null;
	public static String submit_work_word = null;
	public static TemplateInfoData template_info_data_temp = null;
	public static Bitmap bitmap = null;
	public static TemplateSonCategoryData template_son_category_data_temp =null;
	public static WorksInfoData works_info_data_temp =null;
	
	public static int pictrue_from;
	public static int now_scroll_view_image = 1;
	public static int to_index = 0;
	
	public static int home_page_bottom_menu_index = 1;
	
	public static boolean is_have_new_work_no = false;
	public static boolean is_context_item_is_delete_works = false;
	
	public static boolean is_now_refresh_works_list = false;
	
	public static HomePageActivityData home_page_activity_data = null;
}
