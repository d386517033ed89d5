/*
 * Base screen that removes the window title on creation and declares the widget, event, data and
 * refresh hooks that subclasses implement and call themselves.
 */
package com.bravelix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bravelix.util.Util;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setNoTitle(this);
	}

	public abstract void initWedegit();

	public abstract void initWedegitEvent();

	public abstract void initData();

	public abstract void refreshData();

	public abstract void refreshView();
}
