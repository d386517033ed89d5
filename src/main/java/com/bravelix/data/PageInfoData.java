/*
 * Holds paging counters as ints; TemplateInfoList and WorksInfoList keep one as pages, and
 * WorksInfoData keeps one as pid.
 */
package com.bravelix.data;

public class PageInfoData {
	public int current;
	public int first;
	public int last;
	public int pageCount;
	public int itemCountPerPage;
	public int totalItemCount;
	public int lastPageInRange;
	public int currentItemCount;
	public int firstItemNumber;
	public int lastItemNumber;
	public int next;
	public int previous;
	public int firstPageInRange;
	
}
