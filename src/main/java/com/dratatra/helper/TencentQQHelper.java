/*
 * Wraps the Tencent QQ SDK for login, profile fetch and sharing to QQ or Qzone. login()
 * authorizes, stores openid, access token and expiry through QQTokenKeeper, creates UserInfo and
 * calls getUserInfo(). getUserInfo() writes the profile into the saved local user as QQ_USER and
 * then signals the handler or opens CenterActivity. Both share methods report only completion to
 * the handler, as MSG_WHAT_SHARE_SUCCESS. BaseUIListener casts completions to JSONObject and, on
 * error or cancel, closes LoginActivity's static progress dialog.
 */
package com.dratatra.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dratatra.R;
import com.dratatra.activity.BaseActivity;
import com.dratatra.activity.CenterActivity;
import com.dratatra.activity.LoginActivity;
import com.dratatra.entity.Share;
import com.dratatra.entity.User;
import com.dratatra.enums.UserType;
import com.dratatra.model.UserModel;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQHelper {
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static final String SCOPE = "get_simple_userinfo";

	private Tencent tencent;
	/**
	 * Set only inside login's completion, so getUserInfo() must not be called before a login has
	 * completed.
	 */
	private UserInfo userInfo;

	/**
	 * Used only to supply the QQ token for QQShare.
	 */
	private QQAuth qqAuth;

	private Activity activity;
	private Handler handler;

	public TencentQQHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		tencent = Tencent.createInstance(APP_ID, activity);
		qqAuth = QQAuth.createInstance(APP_ID, activity);
	}

	/**
	 * Sends the share through QQShare with the activity's app name as appName; cancel is ignored.
	 */
	public void share(Share share) {
		final Bundle params = new Bundle();
		params.putString("title", share.getTitle());
		params.putString("targetUrl", share.getUrl());
		params.putString("summary", share.getContent());
		params.putString("imageUrl", share.getImage());
		params.putString("appName", activity.getString(R.string.app_name));
		params.putInt("req_type", 1);
		QQShare qqShare = new QQShare(activity, qqAuth.getQQToken());
		qqShare.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onComplete(Object response) {
				if (handler != null) {
					Message message = new Message();
					// MSG_WHAT_SHARE_SUCCESS reports a completed share. Cancel is silent and errors are shown
					// as toasts.
					message.what = BaseActivity.MSG_WHAT_SHARE_SUCCESS;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(UiError e) {
				ToastUtils.displayTextShort(activity, "onError: " + e.errorMessage);
			}
		});

	}

	public void shareToQzone(Share share) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", share.getTitle());
		params.putString("summary", share.getContent());
		params.putString("targetUrl", share.getUrl());
		// Qzone expects a list of image URLs; this list always holds exactly the share's one
		// image.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(share.getImage());
		params.putStringArrayList("imageUrl", imageUrls);
		tencent.shareToQzone(activity, params, new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object response) {
				if (handler != null) {
					Message message = new Message();
					message.what = BaseActivity.MSG_WHAT_SHARE_SUCCESS;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onError(UiError e) {
				ToastUtils.displayTextShort(activity, "onError: " + e.errorMessage);
			}
		});
	}

	/**
	 * The SDK session is ended only if valid, but the stored token is cleared in every case.
	 */
	public void logout() {
		if (tencent.isSessionValid()) {
			tencent.logout(activity);
		}
		QQTokenKeeper.clear(activity);
	}

	public void autoLogin() {
		TencentQQToken token = QQTokenKeeper.readAccessToken(activity);
		if (Long.parseLong(token.getExpires_in()) > 0) {
		}
	}

	/**
	 * Any valid session is ended first, so the token stored below comes from this authorization.
	 */
	public void login() {
		if (tencent.isSessionValid()) {
			tencent.logout(activity);
		}
		tencent.login(activity, SCOPE, new BaseUIListener() {
			@Override
			protected void doComplete(JSONObject response) {
				TencentQQToken token = new TencentQQToken();
				try {
					token.setOpenid(response.getString("openid"));
					token.setAccess_token(response.getString("access_token"));
					token.setExpires_in(response.getString("expires_in"));
				} catch (JSONException e) {
					LogUtil.error(e.getMessage());
				}
				QQTokenKeeper.writeAccessToken(activity, token);
				// UserInfo is built from the token the SDK holds after this login, which is why
				// getUserInfo() depends on login().
				userInfo = new UserInfo(activity, tencent.getQQToken());
				getUserInfo();
			}
		});
	}

	public void getUserInfo() {

		userInfo.getUserInfo(new BaseUIListener() {
			@Override
			public void onError(UiError e) {
				super.onError(e);
			}

			@Override
			protected void doComplete(JSONObject response) {
				try {
					User user = UserModel.getUser(activity);
					user.setNickName(response.getString("nickname"));
					user.setHeadUrl(response.getString("figureurl_qq_2"));
					user.setUserType(UserType.QQ_USER);
					// The account is the openid read back from QQTokenKeeper, so the token write
					// in login() must come first.
					user.setAccount(QQTokenKeeper.readAccessToken(activity).getOpenid());
					UserModel.save(activity, user);
				} catch (JSONException e) {
					LogUtil.error(e.getMessage());
					// The profile was not saved: the login fails.
					if (handler != null) {
						handler.sendEmptyMessage(LoginActivity.MSG_WHAT_LOGIN_FAILURE);
					}
					return;
				}
				if (handler != null) {
					Message msg = new Message();
					msg.what = LoginActivity.MSG_WHAT_LOGIN_SUCCESS;
					handler.sendMessage(msg);
				} else {
					// Without a handler, CenterActivity is opened directly.
					Intent intent = new Intent(activity, CenterActivity.class);
					activity.startActivity(intent);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Subclasses override doComplete. onComplete casts every response to JSONObject, and onError
	 * and onCancel need LoginActivity.progressDialog to exist, or they throw NullPointerException.
	 */
	public class BaseUIListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject response) {
		}

		@Override
		public void onError(UiError e) {
			LoginActivity.progressDialog.cancel();
			// An empty SDK error message falls back to a generic login-failure text.
			Toast.makeText(activity, StringUtil.isEmpty(e.errorMessage) ? "登录失败" : e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			LoginActivity.progressDialog.cancel();
			Toast.makeText(activity, "取消操作", Toast.LENGTH_SHORT).show();
		}
	}
}
