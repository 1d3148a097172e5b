/*
 * Settings screen whose switches, cache reset, update check and Weibo binding all start from one
 * onClick. Each toggle flips a field of the Setting read from SettingModel, saves it, and redraws
 * its checkbox from the saved value. Network work (update check, binding, unbinding) runs on
 * short-lived threads that only post a Message to handler. handler then calls the matching result
 * method on the main thread to update views and the upgrading flag. initModel repaints the whole
 * screen for day or night and rebuilds every checkbox from the stored Setting and the login user.
 * Weibo authorisation is delegated to weiboHelper, which reports back through the same handler and
 * needs onActivityResult forwarded to it.
 */
package com.dratatra.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.Setting;
import com.dratatra.entity.User;
import com.dratatra.helper.SinaWeiboHelper;
import com.dratatra.model.AreaModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.PushModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.model.UserModel;
import com.dratatra.service.UpgradeService;
import com.dratatra.util.CacheUtil;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomDialog;
import com.winupon.andframe.bigapple.utils.Validators;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView settingView;
	private TextView systemHeaderText;
	private TextView cacheText;
	private TextView cacheSizeText;
	private TextView shareText;
	private TextView wordText;
	private TextView pushText;
	private TextView softwareHeaderText;
	private TextView upgradeText;
	private TextView aboutText;
	private TextView feedbackText;
	private ImageView upgradeImage;
	private TextView versionText;
	/**
	 * True from the start of checkUpgrade until checkUpgradeResult, so repeated taps cannot start
	 * a second check while the spinner runs.
	 */
	private boolean upgrading;

	private TextView accountHeaderText;
	private TextView weiboText;

	private SinaWeiboHelper weiboHelper;

	/**
	 * Message codes shared by the worker threads and handler; each result method reads msg.obj in
	 * its own format.
	 */
	private static final int MSG_WHAT_CHECK_UPGRADE = 0;
	public static final int MSG_WHAT_UNBINDING_RESULT = 1;
	public static final int MSG_WHAT_BINDING_RESULT = 2;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_CHECK_UPGRADE) {
				// Boolean.parseBoolean treats only the string "true", in any case, as true, so any
				// other returned value is shown as a failed check.
				checkUpgradeResult(Boolean.parseBoolean(msg.obj.toString()));
			} else if (msg.what == MSG_WHAT_BINDING) {
				// weibo user info fetched by SinaWeiboHelper
				bindingWeibo(msg.obj);
			} else if (msg.what == MSG_WHAT_UNBINDING_RESULT) {
				unbindingWeiboResult(Boolean.parseBoolean(msg.obj.toString()));
			} else if (msg.what == MSG_WHAT_BINDING_RESULT) {
				bindingWeiboResult(msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		settingView = (ScrollView) findViewById(R.id.settingView);
		systemHeaderText = (TextView) findViewById(R.id.systemHeaderText);
		pushText = (TextView) findViewById(R.id.pushText);
		pushText.setOnClickListener(this);
		cacheText = (TextView) findViewById(R.id.cacheText);
		cacheText.setOnClickListener(this);
		cacheSizeText = (TextView) findViewById(R.id.cacheSizeText);
		wordText = (TextView) findViewById(R.id.wordText);
		wordText.setOnClickListener(this);
		shareText = (TextView) findViewById(R.id.shareText);
		shareText.setOnClickListener(this);

		softwareHeaderText = (TextView) findViewById(R.id.softwareHeaderText);
		upgradeText = (TextView) findViewById(R.id.upgradeText);
		upgradeText.setOnClickListener(this);
		upgradeImage = (ImageView) findViewById(R.id.upgradeImage);
		versionText = (TextView) findViewById(R.id.versionText);
		String versioNo = Config.getVersioNo(this);
		// Keeps only the part after "_V", so "app_V2.1" gives "2.1". Without "_V", indexOf returns
		// -1 and +2 cuts just the first character, so "2.1" shows as ".1".
		versioNo = versioNo.substring(versioNo.indexOf("_V") + 2);
		versionText.setText(versioNo);
		aboutText = (TextView) findViewById(R.id.aboutText);
		aboutText.setOnClickListener(this);
		feedbackText = (TextView) findViewById(R.id.feedbackText);
		feedbackText.setOnClickListener(this);

		accountHeaderText = (TextView) findViewById(R.id.accountHeaderText);
		weiboText = (TextView) findViewById(R.id.weiboText);
		weiboText.setOnClickListener(this);

		// The helper gets this activity's handler, so its Weibo results arrive as messages.
		// Binding is enabled here, before weiboText can call login().
		weiboHelper = new SinaWeiboHelper(this, handler);
		weiboHelper.setBinding(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so that the authorisation started by weiboHelper.login() can
		// complete.
		weiboHelper.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);

		int color;
		int bgResId;

		settingView.setBackgroundColor(nightModel ? Color.rgb(18, 18, 18) : Color.rgb(236, 236, 236));
		color = nightModel ? Color.rgb(73, 73, 73) : Color.rgb(134, 138, 141);
		bgResId = nightModel ? R.drawable.line_bg_night : R.drawable.line_bg;
		systemHeaderText.setTextColor(color);
		softwareHeaderText.setTextColor(color);
		accountHeaderText.setTextColor(color);

		color = ColorUtil.getLineTextColor(nightModel);
		pushText.setTextColor(color);
		pushText.setBackgroundResource(bgResId);
		wordText.setTextColor(color);
		wordText.setBackgroundResource(bgResId);
		cacheText.setTextColor(color);
		((View) cacheText.getParent()).setBackgroundResource(bgResId);
		shareText.setTextColor(color);
		shareText.setBackgroundResource(bgResId);
		upgradeText.setTextColor(color);
		((View) upgradeText.getParent()).setBackgroundResource(bgResId);
		aboutText.setTextColor(color);
		aboutText.setBackgroundResource(bgResId);
		feedbackText.setTextColor(color);
		feedbackText.setBackgroundResource(bgResId);
		weiboText.setTextColor(color);
		weiboText.setBackgroundResource(bgResId);

		color = nightModel ? Color.rgb(77, 77, 77) : Color.rgb(209, 209, 209);
		cacheSizeText.setTextColor(color);
		versionText.setTextColor(color);

		Drawable enterDrawable = getEnterDrawable();
		aboutText.setCompoundDrawables(null, null, enterDrawable, null);
		feedbackText.setCompoundDrawables(null, null, enterDrawable, null);

		// Both checkbox states are built once, and each row below picks one from the stored
		// Setting.
		Drawable checkboxCheckDrawable = getCheckboxDrawable(true);
		Drawable checkboxUncheckDrawable = getCheckboxDrawable(false);

		Setting setting = SettingModel.getSetting(this);
		pushText.setCompoundDrawables(null, null, setting.getPushMessage() ? checkboxCheckDrawable : checkboxUncheckDrawable, null);
		wordText.setCompoundDrawables(null, null, setting.getWordModel() ? checkboxCheckDrawable : checkboxUncheckDrawable, null);
		shareText.setCompoundDrawables(null, null, setting.getShareComment() ? checkboxCheckDrawable : checkboxUncheckDrawable, null);
		Drawable weiboDrawable = getWeiboDrawable(false);
		// getLoginUser() must return a user here; the Weibo box is ticked when its bound uid is
		// non-empty.
		User user = getLoginUser();
		weiboText.setCompoundDrawables(weiboDrawable, null, StringUtil.isEmpty(user.getBindingWeiboUid()) ? checkboxUncheckDrawable : checkboxCheckDrawable, null);

		// 20 dp in pixels, e.g. 40 px at a density of 2.0. The upgrade row pads only its left and
		// versionText only its right, so the label sits at the same right inset as the other rows;
		// about and feedback pad only their left.
		int padding = (int) DisplayUtil.getPxByDp(this, 20.0F);
		pushText.setPadding(padding, 0, padding, 0);
		((View) cacheText.getParent()).setPadding(padding, 0, padding, 0);
		wordText.setPadding(padding, 0, padding, 0);
		shareText.setPadding(padding, 0, padding, 0);
		((View) upgradeText.getParent()).setPadding(padding, 0, 0, 0);
		versionText.setPadding(0, 0, padding, 0);
		aboutText.setPadding(padding, 0, 0, 0);
		feedbackText.setPadding(padding, 0, 0, 0);
		weiboText.setPadding(padding, 0, padding, 0);

		// Shows whatever sizeWebViewCache returns, with an "M" suffix.
		cacheSizeText.setText(CacheUtil.sizeWebViewCache(this) + "M");
	}

	@Override
	public void onClick(View view) {
		// Read fresh on each click, so a toggle always flips the last saved value.
		Setting setting = SettingModel.getSetting(this);

		switch (view.getId()) {
		case R.id.pushText:
			setting.setPushMessage(!setting.getPushMessage());
			SettingModel.saveSetting(this, setting);
			// Redrawn from the value just saved; push delivery is then started or stopped to match
			// it.
			pushText.setCompoundDrawables(null, null, getCheckboxDrawable(setting.getPushMessage()), null);
			if (setting.getPushMessage()) {
				PushModel.start(this);
			} else {
				PushModel.stop(this);
			}
			break;
		case R.id.cacheText:
			CacheUtil.clearWebViewCache(this);
			// Shown as "0.0M" without measuring again. The locally stored index, shelf and area
			// data are dropped along with the web cache.
			cacheSizeText.setText("0.0M");

			IndexModel.clear(this);
			ShelfModel.clear(this);
			AreaModel.clear(this);
			break;
		case R.id.wordText:
			setting.setWordModel(!setting.getWordModel());
			SettingModel.saveSetting(this, setting);
			wordText.setCompoundDrawables(null, null, getCheckboxDrawable(setting.getWordModel()), null);
			break;
		case R.id.shareText:
			setting.setShareComment(!setting.getShareComment());
			SettingModel.saveSetting(this, setting);
			shareText.setCompoundDrawables(null, null, getCheckboxDrawable(setting.getShareComment()), null);
			break;
		case R.id.upgradeText:
			checkUpgrade();
			break;
		case R.id.aboutText:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.feedbackText:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.weiboText:
			// Three states. Not logged in opens the login screen. Logged in but unbound starts
			// Weibo authorisation, whose user data comes back through handler. Bound runs the
			// unbind call on a worker thread.
			if (!UserModel.hasLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (Validators.isEmpty(getLoginUser().getBindingWeiboUid())) {
				weiboHelper.login();
			} else {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// The worker prepares a Looper and posts its result, then quits the looper
						// before loop(), so loop() returns at once and the thread ends.
						Looper.prepare();
						// 执行解绑操作
						boolean result = UserModel.unbindingWeibo(SettingActivity.this);
						// 显示结果
						Message message = new Message();
						message.obj = result;
						message.what = MSG_WHAT_UNBINDING_RESULT;
						handler.sendMessage(message);
						Looper.myLooper().quit();
						Looper.loop();
					}
				});
				thread.start();
			}
			break;
		}
	}

	private void checkUpgrade() {
		// Skipped while a check is running or when there is no network. Otherwise a spinning icon
		// replaces the version text until the result arrives.
		if (upgrading) {
			return;
		}
		if (!Util.hasNetwork(this)) {
			ToastUtils.displayTextShort(this, "网络连接失败!");
			return;
		}
		upgrading = true;
		upgradeImage.startAnimation(Util.buildRotateAnimation(500L));
		upgradeImage.setVisibility(View.VISIBLE);
		versionText.setVisibility(View.GONE);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// 通知调用者
				Message message = new Message();
				message.what = MSG_WHAT_CHECK_UPGRADE;
				// getUpgrateInfo runs on the worker thread, and handler parses its result as a
				// boolean.
				message.obj = IndexModel.getUpgrateInfo(SettingActivity.this);
				handler.sendMessage(message);
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}

	private void checkUpgradeResult(boolean result) {
		// The UI is reset first, so the spinner stops whatever the outcome.
		upgrading = false;
		upgradeImage.clearAnimation();
		upgradeImage.setVisibility(View.GONE);
		versionText.setVisibility(View.VISIBLE);

		if (!result) {
			ToastUtils.displayTextShort(this, "版本检测失败!");
			return;
		}
		final Index index = IndexModel.getIndexInfoFromLocal(this);
		// Compares the version stored in the local index with the full installed version string,
		// not the trimmed one shown. An empty or equal value means no update.
		if (Validators.isEmpty(index.getVersionNo()) || index.getVersionNo().equals(Config.getVersioNo(this))) {
			ToastUtils.displayTextShort(this, "当前是最新版本!");
			return;
		}
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle("有新版本可用").setMessage(index.getVersionDesc());
		alert.setYesText("马上变身", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// index is final so this listener can read the download URL captured when the
				// dialog was built.
				Intent service = new Intent(SettingActivity.this, UpgradeService.class);
				service.putExtra("downloadUrl", index.getVersionUrl());
				service.putExtra("apkFile", Constants.UPDATE_APK_PATH + "dratatra-android.apk");
				startService(service);
			}
		});
		alert.setNoText("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining stores an absolute time, now plus APP_UPGRATE_TIMEINTERVAL, in the
				// saved Setting.
				Setting setting = SettingModel.getSetting(SettingActivity.this);
				// postpone the next check by seven days
				setting.setNextCheckUpgrate(System.currentTimeMillis() + Constants.APP_UPGRATE_TIMEINTERVAL);
				SettingModel.saveSetting(SettingActivity.this, setting);

				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	private void bindingWeibo(Object weiboUser) {
		// With no user object, a failure toast is shown and no bind call is made.
		if (weiboUser == null) {
			ToastUtils.displayTextLong(this, "绑定失败");
			return;
		}

		// Only screen_name is passed to the bind call, which runs on a worker thread; its result
		// returns as MSG_WHAT_BINDING_RESULT.
		final com.sina.weibo.sdk.openapi.models.User user = (com.sina.weibo.sdk.openapi.models.User) weiboUser;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				// 执行绑定操作, 显示结果
				Message message = new Message();
				message.obj = UserModel.bindingWeibo(SettingActivity.this, user.screen_name);
				message.what = MSG_WHAT_BINDING_RESULT;
				handler.sendMessage(message);

				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();

	}

	private void bindingWeiboResult(Object resultObj) {
		// A null value and any value whose string is not "true" both count as failure. Only
		// success ticks the Weibo box.
		if (resultObj == null) {
			ToastUtils.displayTextLong(this, "绑定失败");
			return;
		}

		if (!Boolean.parseBoolean(resultObj.toString())) {
			ToastUtils.displayTextLong(this, "绑定失败");
			return;
		}

		ToastUtils.displayTextLong(this, "绑定成功");
		weiboText.setCompoundDrawables(getWeiboDrawable(false), null, getCheckboxDrawable(true), null);

	}

	private void unbindingWeiboResult(boolean result) {
		// Success clears the Weibo tick; failure leaves it as it was.
		if (!result) {
			ToastUtils.displayTextLong(this, "解绑失败");
			return;
		}

		ToastUtils.displayTextLong(this, "解绑成功");
		weiboText.setCompoundDrawables(getWeiboDrawable(false), null, getCheckboxDrawable(false), null);
	}

}
