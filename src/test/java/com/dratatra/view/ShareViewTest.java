/*
 * Opens the share panel from CenterActivity's share text, then clicks each of its eight grid items
 * in turn and checks what each one hands out. The items are, in order: a Weibo multi-message, a QQ
 * share, a Qzone share, WeChat chat and Moments requests, a chooser-wrapped send intent, an SMS
 * intent and a clipboard entry. The SDK classes record their last request in static fields, which
 * the test reads after each click.
 */
package com.dratatra.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.activity.CenterActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the main screen's "share the app" through every share item. */
public class ShareViewTest extends AppTestBase {

	@Test
	public void sharesTheAppEveryWay() {
		// These static fields are shared across instances and keep their values between tests, so
		// they are cleared first; the waits below treat non-null as "this click produced a
		// request".
		WeiboShareSDK.lastRequest = null;
		QQShare.lastShare = null;
		Tencent.lastQzoneShare = null;
		WXAPIFactory.lastReq = null;
		final CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		center.findViewById(R.id.shareText).performClick();
		final ShareView[] share = new ShareView[1];
		// One-element array because the lambda can only capture effectively final locals; the
		// condition both searches the decor view tree and stores the ShareView it finds.
		waitFor(() -> (share[0] = find(center.getWindow().getDecorView())) != null);
		assertEquals(View.VISIBLE, share[0].getVisibility());
		String url = app.getString(R.string.baseUrl) + "/download/app.apk";

		click(share[0], 0);
		waitFor(() -> WeiboShareSDK.lastRequest != null);
		assertEquals("追帖", ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text);
		click(share[0], 1);
		assertEquals(url, QQShare.lastShare.getString("targetUrl"));
		click(share[0], 2);
		assertEquals("追帖", Tencent.lastQzoneShare.getString("title"));
		click(share[0], 3);
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		// Cleared again so the next wait cannot be satisfied by the chat request left from item 3.
		WXAPIFactory.lastReq = null;
		click(share[0], 4);
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		click(share[0], 5);
		// The started activity is a chooser whose EXTRA_INTENT holds the actual ACTION_SEND
		// intent, so the send intent is read from inside it.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
		click(share[0], 6);
		final Intent[] sms = new Intent[1];
		waitFor(() -> (sms[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("smsto:", sms[0].getDataString());
		assertTrue(sms[0].getStringExtra("sms_body").startsWith("追帖"));
		click(share[0], 7);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Position selects the share item: 0 Weibo, 1 QQ, 2 Qzone, 3 WeChat chat, 4 Moments, 5 send, 6
	 * SMS, 7 clipboard.
	 */
	private void click(ShareView share, int position) {
		// show() is called before every click, whatever state the previous item left the panel in.
		share.show();
		GridView grid = share.getShareGridView();
		// Passes no item view and uses the position as the row id.
		grid.performItemClick(null, position, position);
		waitFor(() -> true);
	}

	/**
	 * Depth-first search in child order: returns the first ShareView met, or null when the tree
	 * has none.
	 */
	private static ShareView find(View view) {
		if (view instanceof ShareView) {
			return (ShareView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ShareView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
