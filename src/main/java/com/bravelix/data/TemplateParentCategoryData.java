package com.bravelix.data;

public class TemplateParentCategoryData {
	public String template_type_id;//模板类型ID',
	public String type_name;//模板类型名称',
	public String icon;//图标',
	public String available;//'是否可用',
	public String type_description;//'描述',
	public String type_title;//'名称',

}
