/*
 * Wraps child category records in one list, children.
 */
package com.bravelix.data;

import java.util.ArrayList;

public class TemplateSonCategoryDataList {
	public ArrayList<TemplateSonCategoryData> children;
	

}
