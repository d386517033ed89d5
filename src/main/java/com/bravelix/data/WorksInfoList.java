/*
 * Holds one page of WorksInfoData in a field named templet_list, with paging counters and status.
 */
package com.bravelix.data;

import java.util.ArrayList;

public class WorksInfoList {

	public PageInfoData pages;
	public int status;
	public ArrayList<WorksInfoData> templet_list;

}
