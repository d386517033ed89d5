/*
 * Only groups two callback interfaces; nothing here holds state.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

/**
 * Stand-in for the share SDK's listener types.
 */
public class SocializeListeners {
	public interface UMAuthListener {
		void onComplete(Bundle bundle, SHARE_MEDIA share_media);

		void onError(SocializeException e, SHARE_MEDIA share_media);

		void onCancel(SHARE_MEDIA share_media);

		void onStart(SHARE_MEDIA share_media);
	}

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SHARE_MEDIA share_media);
	}
}
