/*
 * Offers login through QQ or Weibo. Each button shows the shared progress dialog and gives its
 * helper this activity's handler. The handler starts LoginThread on MSG_WHAT_LOGIN_SUCCESS, and on
 * MSG_WHAT_LOGIN_FAILURE it shows a toast and cancels the dialog. LoginThread calls
 * UserModel.login and on success saves the user, sets RESULT_OK, finishes and calls
 * PushModel.restart. onActivityResult forwards results to the Weibo helper so its authorization
 * can finish.
 */
package com.dratatra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.entity.User;
import com.dratatra.helper.SinaWeiboHelper;
import com.dratatra.helper.TencentQQHelper;
import com.dratatra.model.PushModel;
import com.dratatra.model.UserModel;
import com.dratatra.util.ToastUtils;

/**
 * 登录Activity 线程模式
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 消息常量
	public static final int MSG_WHAT_LOGIN_SUCCESS = 1;
	public static final int MSG_WHAT_LOGIN_FAILURE = 2;

	// 微博工具对象
	private SinaWeiboHelper weiboHelper;

	/**
	 * The dialog is public and static, so it can be reached outside this activity, and each
	 * onCreate replaces it.
	 */
	public static ProgressDialog progressDialog;
	private ImageView logoImage;
	private TextView qqText;
	private TextView weiboText;
	private TextView cancelText;

	// 处理器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_LOGIN_SUCCESS) {
				// 开启线程登录
				new Thread(new LoginThread()).start();
			} else if (msg.what == MSG_WHAT_LOGIN_FAILURE) {
				ToastUtils.displayTextLong(LoginActivity.this, "登录失败");
				progressDialog.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.login);

		// 设置微博工具
		weiboHelper = new SinaWeiboHelper(this, handler);

		// 初始化UI
		logoImage = (ImageView) findViewById(R.id.logoImage);
		qqText = (TextView) findViewById(R.id.qqText);
		qqText.setOnClickListener(this);
		weiboText = (TextView) findViewById(R.id.weiboText);
		weiboText.setOnClickListener(this);
		cancelText = (TextView) findViewById(R.id.cancelText);
		cancelText.setOnClickListener(this);

		// progressDialog 初始化
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("登录中...");
		// Because it is not cancelable, the dialog closes only through the code's dismiss and
		// cancel calls.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qqText:
			progressDialog.show();
			// A new QQ helper is made on each click, while the Weibo helper is kept in a field
			// because onActivityResult needs it.
			new TencentQQHelper(this, handler).login();
			break;
		case R.id.weiboText:
			progressDialog.show();
			weiboHelper.login();
			break;
		case R.id.cancelText:
			finish();
			break;
		}
	}

	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);

		// 换肤
		ViewParent parent = logoImage.getParent().getParent();
		((View) parent).setBackgroundResource(R.drawable.login_bg);
		logoImage.setImageResource(R.drawable.login_logo);
		qqText.setTextColor(Color.WHITE);
		weiboText.setTextColor(Color.WHITE);
		cancelText.setTextColor(Color.WHITE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded, and only the Weibo helper receives it.
		weiboHelper.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 登录线程
	 *
	 */
	private class LoginThread implements Runnable {
		@Override
		public void run() {
			// The worker gets a Looper, quit once the login is done.
			Looper.prepare();
			// A null user counts as failure, and the dialog is closed on both paths.
			User user = UserModel.login(LoginActivity.this);
			progressDialog.dismiss();
			if (user == null) {
				ToastUtils.displayTextShort(LoginActivity.this, "登录失败");
			} else {
				ToastUtils.displayTextShort(LoginActivity.this, "登录成功");
				// 保存用户，帐号等信息
				UserModel.save(LoginActivity.this, user);
				setResult(Activity.RESULT_OK);
				finish();
				// 重新启动
				PushModel.restart(LoginActivity.this);
			}
			progressDialog.cancel();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
