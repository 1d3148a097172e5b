/*
 * Shares a web link to WeChat through IWXAPI, which the constructor creates and registers under
 * APP_ID. share() runs on a worker thread with its own Looper. It checks that the client is
 * installed and supports the API. It then builds a webpage message from the share's URL, title and
 * content, adds a downloaded thumbnail when one loads, and sends it to a chat or the timeline. The
 * send result and elapsed time are only logged.
 */
package com.dratatra.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dratatra.entity.Share;
import com.dratatra.util.BitmapUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXHelper {
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private Context context;
	private IWXAPI wxApi;

	public WXHelper(Context context) {
		this.context = context;
		this.wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		this.wxApi.registerApp(APP_ID);
	}

	public void share(final Share shareBean, final boolean toWX) {

		// A background thread is used for the thumbnail download. Its looper is quit when the
		// share is sent, so loop() returns and the thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Both conditions must hold; otherwise only a toast is shown.
				boolean supported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
				if (!supported) {
					ToastUtils.displayTextShort(context, "微信客户端未安装，请确认");
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareBean.getUrl();
					WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
					mediaMessage.title = shareBean.getTitle();
					mediaMessage.description = shareBean.getContent();
					// Calls length() on the title, so a null title throws here.
					LogUtil.error("微信分享信息：title长度" + shareBean.getTitle().length() + ",图片地址：" + shareBean.getImage());
					long startTime = System.currentTimeMillis();
					Bitmap bitmap = BitmapUtils.getHttpBitmap(shareBean.getImage());
					if (bitmap != null) {
						mediaMessage.setThumbImage(bitmap);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = mediaMessage;
					// true sends to a chat session, false to the timeline.
					if (toWX) {
						req.scene = SendMessageToWX.Req.WXSceneSession;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					
					LogUtil.error("微信分享准备发送");
					// The returned flag is only logged and never reported to the caller.
					boolean success = wxApi.sendReq(req);
					
					LogUtil.error("微信分享发送结果"+success);
					LogUtil.error("微信分享处理时间:" + (System.currentTimeMillis() - startTime));
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

}
