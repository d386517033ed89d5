/*
 * Collects feedback text and a contact value, checks them when the commit button is released, then
 * sends them as one URL-encoded string through HttpUtil on a background thread. HttpUtil reports
 * progress to http_handler. The handler shows a progress dialog when the request starts, swaps the
 * form for a success message when the reply contains "2000", and shows a network-error toast on
 * failure. http_util is shared between the touch listener and the handler, and each commit
 * replaces it.
 */
package com.bravelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.bravelix.R;
import com.bravelix.data.PropertyData;
import com.bravelix.util.HttpUtil;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;

import java.net.URLEncoder;

public class FeedBackAcitivity extends BaseActivity {
	ImageView imageview_back;
	TextView textview_commit;
	EditText edittext_feedback;
	EditText edittext_mail;
	TextView textview_success;
	HttpUtil http_util;
	Handler http_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initWedegit();
		initWedegitEvent();

		// The handler is created on the UI thread, so messages posted from HttpUtil's worker are
		// handled there and may change views.
		http_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpUtil.MESSAGE_INIT_NEW:
					// request thread started
					Util.initAndShowProgressDialog(FeedBackAcitivity.this,
							null);
					break;
				case HttpUtil.MESSAGE_END_NEW:
					// result received
					if (http_util.result_string.contains("2000")) {
						edittext_feedback.setVisibility(View.GONE);
						edittext_mail.setVisibility(View.GONE);
						textview_commit.setVisibility(View.GONE);
						textview_commit.setEnabled(false);
						textview_success.setVisibility(View.VISIBLE);
					}
					Util.hideAndDestroyProgressDialog();
					break;
				case HttpUtil.MESSAGE_ERROR_NEW:
					// request failed
					Util.hideAndDestroyProgressDialog();
					Util.showToast(FeedBackAcitivity.this,
							getResources().getString(R.string.net_error));
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void initWedegit() {
		imageview_back = (ImageView) findViewById(R.id.imageView1);
		textview_commit = (TextView) findViewById(R.id.textView1);
		edittext_feedback = (EditText) findViewById(R.id.editText1);
		edittext_mail = (EditText) findViewById(R.id.editText2);
		textview_success = (TextView) findViewById(R.id.textView2);
		// The success label starts hidden and is shown only by the handler.
		textview_success.setVisibility(View.GONE);
	}

	@Override
	public void initWedegitEvent() {
		imageview_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});

		textview_commit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textview_commit.setBackgroundResource(R.drawable.button_ca);
					break;
				case MotionEvent.ACTION_UP:
					textview_commit.setBackgroundResource(R.drawable.button_c);

					if (edittext_feedback.getText().toString().length() <= 0) {
						Util.showToast(
								FeedBackAcitivity.this,
								getResources().getString(
										R.string.input_your_feedback_commit));
					} else if ((edittext_mail.getText().toString().length() != 11)
							&& !(edittext_mail.getText().toString()
									.contains("@"))) {
						// The contact passes when it has exactly 11 characters or contains "@"; an
						// empty value has length 0 and no "@", so it gets this toast.
						Util.showToast(
								FeedBackAcitivity.this,
								getResources().getString(
										R.string.input_your_feedback_mail_check));
					} else {
						MobclickAgent.onEvent(FeedBackAcitivity.this,
								"feedback_commit");
						// Each commit gets a new HttpUtil, and http_handler reads its
						// result_string when MESSAGE_END_NEW arrives.
						http_util = new HttpUtil(http_handler);
						// The feedback, a localized label, the contact and the app version are
						// joined with spaces and URL-encoded as one parameter; the user id comes
						// from PropertyData.
						http_util.urlStr = UrlUtil.commentFeedback(
								"username",
								PropertyData
										.getUserId(FeedBackAcitivity.this),
								URLEncoder.encode(edittext_feedback.getText()
										.toString()
										+ "   "
										+ getResources().getString(
												R.string.input_your_mail_feedback)
										+ "   "
										+ edittext_mail.getText().toString()
										+ "and is from android ,version is "
										+ UrlUtil.version));

						http_util.ThreadStart();
					}
					break;
				}
				return true;
			}
		});

	}

	@Override
	public void initData() {
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void refreshView() {
	}
}
