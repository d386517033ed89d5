/*
 * Wraps parent template category records in one list, parents.
 */
package com.bravelix.data;

import java.util.ArrayList;

public class TemplateParentCategoryList {
	public ArrayList<TemplateParentCategoryData> parents;

}
