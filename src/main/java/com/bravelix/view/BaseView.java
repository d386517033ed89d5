/*
 * Base for views built around one inflated LinearLayout: each subclass sets my_context, my_flater
 * and my_layout itself and implements the init and refresh hooks.
 */
package com.bravelix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class BaseView {
	public Context my_context;
	LayoutInflater my_flater;
	public LinearLayout my_layout;
	
	public abstract void initView();
	public abstract void initWedgit();
	public abstract void initWedgitEnvent();
	public abstract void initData();
	
	public abstract void refreshData();
	public abstract void refreshView();
}
