/*
 * Holds one child category as strings; its fields are exactly the columns of DataBaseUtil's
 * template_son_category table.
 */
package com.bravelix.data;

public class TemplateSonCategoryData {
	public String available;
	public String type_name;
	public String type_title;
	public String icon;
	public String template_type_id;
	public String type_description;
	public String parent_id;
}
