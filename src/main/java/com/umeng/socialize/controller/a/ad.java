package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Runs a.a(c_3, d) and reports the integer status to the listener, which may be null.
 */
class ad extends ag
{

  private final SnsAccount d;
  final c a;
  private final android.content.Context c_3;
  private final SocializeListeners.SocializeClientListener b;

  ad(c authcontroller, SocializeListeners.SocializeClientListener socializeclientlistener, android.content.Context context1, SnsAccount snsaccount)
  {
    super();
    a = authcontroller;
    b = socializeclientlistener;
    c_3 = context1;
    d = snsaccount;
  }

@Override
protected void a(Object result) {
	a((Integer)result);
}

	@Override
	protected Object c() {
		return b();
	}

	@Override
	protected void a() {
		// The listener hears onStart before the work runs.
		super.a();
		if (b != null) {
			b.onStart();
		}
	}

	protected Integer b() {
		return this.a.a(c_3, d);
	}
	
	protected void a(Integer result) {
		super.a(result);
		
		// 200 counts as success. Any other code is passed to access$900, and the listener gets the
		// code in both cases. A null result would throw when unboxed.
		if(result.intValue() == 200){
			com.umeng.socialize.a.c.a(c_3, "custom");
		}else{
			c.access$900(a, null, result);
		}
		
		if (b != null) {
			b.onComplete(result, a.a_3);
		}
	}
}
