/*
 * Authorization callback. When the result bundle carries a non-empty "uid", it passes the captured
 * controller, context and listener with the platform to c.access$800; otherwise it shows a long
 * "authorization failed, please retry" toast.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ac
  implements SocializeListeners.UMAuthListener
{

  @Override
public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
	 // TextUtils.isEmpty counts both a missing uid and an empty one as failure.
	 if(!TextUtils.isEmpty(bundle.getString("uid"))) 
	    {
	    	c.access$800(controller, context, share_media, listener);
	    } 
	    else
	    {
	      Toast.makeText(context, "授权失败,请重试！", Toast.LENGTH_LONG).show(); 
	    }
}

	/**
	 * Errors, cancellations and start events are ignored, so no toast or follow-up call happens.
	 */
	@Override
	public void onError(SocializeException socializeexception,
			SHARE_MEDIA share_media) {
		
	}
	
	@Override
	public void onCancel(SHARE_MEDIA share_media) {
		
	}
	
	@Override
	public void onStart(SHARE_MEDIA share_media) {
		
	}


	  private final Context context;
	  final c controller;
	  private final SocializeListeners.SocializeClientListener listener;

	  ac(c controller, Context context, SocializeListeners.SocializeClientListener listener)
	  {
	    this.controller = controller;
	    this.context = context;
	    this.listener = listener;
	  }
}
