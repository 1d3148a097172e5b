// Stand-in for the Tencent QQ SDK's share to QQ: taken as a present QQ client would take it (the last one is kept in
// lastShare); nothing is sent over a network.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.Collections;

public class QQShare {
	/** the params of the last shareToQQ call */
	public static volatile Bundle lastShare;

	public QQShare(Context context, QQToken token) {
	}

	/** Keeps params and answers onComplete with {ret: 0}, posted to the main thread. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastShare = params;
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0))));
	}
}
