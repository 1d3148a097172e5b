/*
 * Wraps the Sina Weibo SDK for login, profile fetch and sharing. login() starts SSO authorization
 * with AuthListener, which stores the token through WeiboTokenKeeper and asks UsersAPI for the
 * profile by uid. UserRequstListener then either passes the profile to the handler (binding mode)
 * or writes it into the saved local user as SINA_USER. share() builds a multi-message or
 * single-message request on a worker thread, depending on the Weibo client's API level.
 * shareComment() posts a status directly through the open API. Failures reach the caller as
 * handler messages, toasts or log lines.
 */
package com.dratatra.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratatra.activity.BaseActivity;
import com.dratatra.activity.CenterActivity;
import com.dratatra.entity.Share;
import com.dratatra.enums.UserType;
import com.dratatra.model.UserModel;
import com.dratatra.util.BitmapUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWeiboHelper {
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "email";
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * Must be an Activity when login() is used, because login() casts it.
	 */
	private Context context;
	/**
	 * May be null: failures are then shown as toasts, and a successful login opens CenterActivity
	 * instead of sending a message.
	 */
	private Handler handler;
	private WeiboAuth weiboAuth;
	/**
	 * Stays null until login() runs, so authorizeCallBack is a no-op before that.
	 */
	private SsoHandler ssoHandler;
	/**
	 * Replaced by a new instance on each text-only shareComment call.
	 */
	private StatusesAPI statusesAPI;

	/**
	 * When true, a fetched Weibo user is passed to the handler as MSG_WHAT_BINDING and the saved local
	 * user is left unchanged.
	 */
	private boolean binding = false;

	public SinaWeiboHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Only configures authorization from key, redirect and scope; no request is made until
		// login().
		this.weiboAuth = new WeiboAuth(context, APP_KEY, REDIRECT_URL, SCOPE);
	}

	/**
	 * Runs on a new thread because the share methods download the image over HTTP. The thread's
	 * looper is quit once the share is sent, so Looper.loop returns and the thread ends.
	 */
	public void share(final Share shareBean, final Oauth2AccessToken token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, since the SDK and toast calls below may create
				// Handlers on this thread.
				Looper.prepare();
				// 从当前应用唤起微博并进行分享
				IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
				// The app is registered before the client support check and any send.
				weiboShareAPI.registerApp();
				if (!weiboShareAPI.isWeiboAppSupportAPI()) {
					ToastUtils.displayTextShort(context, "不支持");
				} else {
					LogUtil.error("imageUrl=" + shareBean.getImage());
					// A client reporting 10351 or higher gets the multi-message request; a lower
					// value gets the single-message request.
					int supportApi = weiboShareAPI.getWeiboAppSupportAPI();
					if (supportApi >= 10351) {
						shareMultiMessage(weiboShareAPI, shareBean);
					} else {
						shareSingleMessage(weiboShareAPI, shareBean);
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 分享多媒体
	public static void shareMultiMessage(IWeiboShareAPI weiboShareAPI, Share shareBean) {
		Bitmap bitmap = BitmapUtils.getHttpBitmap(shareBean.getImage());

		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = getTextObj(shareBean);
		
		if (bitmap != null) {
			message.imageObject = getImageObj(bitmap);
		}

		message.mediaObject = getWebpageObj(shareBean, bitmap);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds is the request id, so two sends within the same
		// millisecond share one id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		weiboShareAPI.sendRequest(request);
	}

	// 分享单媒体
	public static void shareSingleMessage(IWeiboShareAPI weiboShareAPI, Share shareBean) {
		Bitmap bitmap = BitmapUtils.getHttpBitmap(shareBean.getImage());
		WeiboMessage message = new WeiboMessage();
		message.mediaObject = getTextObj(shareBean);
		if (bitmap != null) {
			message.mediaObject = getImageObj(bitmap);
		}
		message.mediaObject = getWebpageObj(shareBean, bitmap);
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = message;
		weiboShareAPI.sendRequest(request);
	}

	private static TextObject getTextObj(Share shareBean) {
		TextObject textObject = new TextObject();
		textObject.text = shareBean.getTitle();
		return textObject;
	}

	private static ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private static WebpageObject getWebpageObj(Share shareBean, Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID per call makes each shared webpage a distinct object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareBean.getTitle();
		mediaObject.description = shareBean.getContent();
		// 设置缩略图
		if (bitmap != null) {
			mediaObject.setThumbImage(bitmap);
		}
		// 设置跳转链接
		mediaObject.actionUrl = shareBean.getUrl();
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * Posts text as a status without opening the Weibo client. With no image, StatusesAPI.update
	 * reports through StatusRequestListener. Otherwise a raw POST passes the image address as the
	 * url parameter. Its success body is ignored and errors are only logged.
	 */
	public void shareComment(String text, String shareImg, Oauth2AccessToken token) {
		if (StringUtil.isEmpty(shareImg)) {
			statusesAPI = new StatusesAPI(token);
			statusesAPI.update(text, null, null, new StatusRequestListener());
		} else {
			WeiboParameters params = new WeiboParameters();
			params.put("access_token", token.getToken());
			params.put("status", text);
			params.put("url", shareImg);
			AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload_url_text.json", params, "POST", new RequestListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					LogUtil.error(ErrorInfo.parse(e.getMessage()).toString(), e);
				}

				@Override
				public void onComplete(String res) {
				}
			});
		}
	}

	/**
	 * Clears only the locally stored token; no server call is made here.
	 */
	public void logout() {
		WeiboTokenKeeper.clear(context);
	}

	/**
	 * Throws ClassCastException if context is not an Activity. The host should forward its
	 * activity results to authorizeCallBack so the SSO flow reaches AuthListener.
	 */
	public void login() {
		ssoHandler = new SsoHandler((Activity) context, weiboAuth);
		ssoHandler.authorize(new AuthListener());
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * With a handler, only what = 2 is sent and errorMessage is dropped; without one, errorMessage
	 * is toasted.
	 */
	private void sendLoginFailureMessage(String errorMessage) {
		if (handler == null) {
			ToastUtils.displayTextShort(context, errorMessage);
		} else {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Must be set before login(), because UserRequstListener reads it only when the profile
	 * arrives.
	 */
	public void setBinding(boolean binding) {
		this.binding = binding;
	}

	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				// The token is saved before the profile request because UserRequstListener reads
				// the uid back from WeiboTokenKeeper.
				WeiboTokenKeeper.writeAccessToken(context, accessToken);
				UsersAPI usersAPI = new UsersAPI(accessToken);
				// The uid must be numeric; otherwise Long.parseLong throws NumberFormatException.
				usersAPI.show(Long.parseLong(accessToken.getUid()), new UserRequstListener());
			} else {
				sendLoginFailureMessage("鉴权失败");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sendLoginFailureMessage(e.getMessage());
		}

		@Override
		public void onCancel() {
			sendLoginFailureMessage("取消授权");
		}
	}

	private class UserRequstListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			// An empty response ends the flow here with no message or toast.
			if (!TextUtils.isEmpty(response)) {
				User weiboUser = User.parse(response);
				if (weiboUser == null) {
					if (binding) {
						if (handler != null) {
							Message msg = new Message();
							msg.obj = weiboUser;
							msg.what = BaseActivity.MSG_WHAT_BINDING;// 微博绑定
							handler.sendMessage(msg);
						}
					} else {
						sendLoginFailureMessage(response);
					}
				} else {
					if (binding) {
						if (handler != null) {
							Message msg = new Message();
							msg.obj = weiboUser;
							msg.what = BaseActivity.MSG_WHAT_BINDING;// 微博绑定
							handler.sendMessage(msg);
						}
					} else {
						// Loads the saved local user, overwrites its nickname, avatar, account and
						// type, then saves it back. The account comes from the token stored in
						// AuthListener.onComplete.
						com.dratatra.entity.User user = UserModel.getUser(context);
						user.setNickName(weiboUser.screen_name);
						user.setHeadUrl(weiboUser.avatar_large);
						user.setAccount(WeiboTokenKeeper.readAccessToken(context).getUid());
						user.setUserType(UserType.SINA_USER);
						UserModel.save(context, user);
						// With a handler, success is sent as what = 1; without one, CenterActivity
						// is started from context.
						if (handler != null) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Intent intent = new Intent(context, CenterActivity.class);
							context.startActivity(intent);
						}
					}
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed as a Weibo error payload to build the toast text. A
			// login screen waiting with its handler is told that the login failed.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			if (handler != null && !binding) {
				sendLoginFailureMessage(info.toString());
			} else {
				Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only logs errors from the text-only status update.
	 */
	private class StatusRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				response.startsWith("{\"created_at\"");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			LogUtil.error(info.toString(), e);
		}

	}
}
