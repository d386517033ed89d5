/*
 * Keeps small values across app restarts in private-mode SharedPreferences, with each value in its
 * own preferences file named by the same constant that serves as its key. Each setter opens that
 * file, writes one entry and calls commit(), which blocks the calling thread until the write is
 * done; its boolean result is not checked. Each getter reads the same file and key and falls back
 * to a default when nothing has been stored. The Activity argument is used only to reach
 * getSharedPreferences.
 */
package com.bravelix.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PropertyData {
	/**
	 * Each constant is both the file name and the key, so a getter sees a value only through the
	 * same constant its setter used.
	 */
	static final String SH_IsFirstStart = "isfirststart";
	static final String SH_UserId = "userid";
	static final String SH_UpdateTime = "updatetime";
	static final String SH_RecommendWorksUpdateTime = "recommendworksupdatetime";
	static final String SH_NewWorksCount = "newworkscount";
	static final String SH_IsHaveSonCategory = "ishavesoncategory";
	/**
	 * Only ever stores false, so getFirstStart returns its default true until this is first
	 * called, and false from then on until app data is cleared.
	 */
	public static void setFirstStart(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_IsFirstStart,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putBoolean(SH_IsFirstStart, false);
		editor.commit();
	}
	public static boolean getFirstStart(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_IsFirstStart,Context.MODE_PRIVATE);
		return UIS.getBoolean(SH_IsFirstStart, true);
	}
	public static void setUserId(Activity activity,String user_id){
		SharedPreferences UIS = activity.getSharedPreferences(SH_UserId,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putString(SH_UserId, user_id);
		editor.commit();
	}
	public static String getUserId(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_UserId,Context.MODE_PRIVATE);
		return UIS.getString(SH_UserId, "");
	}
	/**
	 * Times are stored as longs; getUpdateTime and getRecommendWorksUpdateTime return 0 when
	 * nothing has been stored.
	 */
	public static void setUpdateTime(Activity activity,long time){
		SharedPreferences UIS = activity.getSharedPreferences(SH_UpdateTime,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putLong(SH_UpdateTime, time);
		editor.commit();
	}
	public static long getUpdateTime(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_UpdateTime,Context.MODE_PRIVATE);
		return UIS.getLong(SH_UpdateTime, 0);
	}
	
	public static void setRecommendWorksUpdateTime(Activity activity,long time){
		SharedPreferences UIS = activity.getSharedPreferences(SH_RecommendWorksUpdateTime,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putLong(SH_RecommendWorksUpdateTime, time);
		editor.commit();
	}
	public static long getRecommendWorksUpdateTime(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_RecommendWorksUpdateTime,Context.MODE_PRIVATE);
		return UIS.getLong(SH_RecommendWorksUpdateTime, 0);
	}
	
	/**
	 * Stores a boolean under SH_NewWorksCount; getHaveNewWorks returns false until this has been
	 * called.
	 */
	public static void setHaveNewWorks(Activity activity,boolean is_have_new){
		SharedPreferences UIS = activity.getSharedPreferences(SH_NewWorksCount,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putBoolean(SH_NewWorksCount, is_have_new);
		editor.commit();
	}
	public static boolean getHaveNewWorks(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_NewWorksCount,Context.MODE_PRIVATE);
		return UIS.getBoolean(SH_NewWorksCount, false);
	}
	
	public static void setIsHaveSonCategory(Activity activity,boolean is_have_son){
		SharedPreferences UIS = activity.getSharedPreferences(SH_IsHaveSonCategory,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UIS.edit();
		editor.putBoolean(SH_IsHaveSonCategory, is_have_son);
		editor.commit();
	}
	/**
	 * Defaults to true, unlike getHaveNewWorks, so a fresh install reads as having son categories.
	 */
	public static boolean getIsHaveSonCategory(Activity activity){
		SharedPreferences UIS = activity.getSharedPreferences(SH_IsHaveSonCategory,Context.MODE_PRIVATE);
		return UIS.getBoolean(SH_IsHaveSonCategory, true);
	}
	
}
