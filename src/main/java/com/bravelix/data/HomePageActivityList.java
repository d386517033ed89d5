/*
 * Wraps home-page article records in one list, article_list, with no other state.
 */
package com.bravelix.data;

import java.util.ArrayList;

public class HomePageActivityList {
	public ArrayList<HomePageActivityData> article_list;
	
}
