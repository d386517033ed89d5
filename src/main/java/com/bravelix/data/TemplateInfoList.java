/*
 * Holds one page of templates in templet_list, with its paging counters and an int status.
 */
package com.bravelix.data;

import java.util.ArrayList;

public class TemplateInfoList {

	public PageInfoData pages;
	public int status;
	public ArrayList<TemplateInfoData> templet_list;

}
