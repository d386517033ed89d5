/*
 * Fills in the ag hooks for one call. a() reports the start, c() produces the status through b(),
 * and a(Object) handles that status before handing it to the listener with controller.platform.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Runs controller.a(context, account) and reports the integer status to the listener, which may be null.
 */
class ad extends ag
{

  private final SnsAccount account;
  final c controller;
  private final Context context;
  private final SocializeListeners.SocializeClientListener listener;

  ad(c controller, SocializeListeners.SocializeClientListener listener, Context context, SnsAccount account)
  {
    super();
    this.controller = controller;
    this.listener = listener;
    this.context = context;
    this.account = account;
  }

@Override
protected void a(Object result) {
	// The cast relies on c() returning the Integer from b().
	a((Integer)result);
}

	@Override
	protected Object c() {
		return b();
	}

	@Override
	protected void a() {
		super.a();
		if (listener != null) {
			listener.onStart();
		}
	}

	protected Integer b() {
		return controller.a(context, account);
	}
	
	protected void a(Integer result) {
		super.a(result);
		
		// Status 200 calls com.umeng.socialize.a.c.a with "custom"; any other status goes to
		// c.access$900 with a null second argument.
		if(result.intValue() == 200){
			com.umeng.socialize.a.c.a(context, "custom");
		}else{
			c.access$900(controller, null, result);
		}
		
		if (listener != null) {
			listener.onComplete(result, controller.platform);
		}
	}
}
