/*
 * Collects feedback text and submits it off the UI thread. submitClick refuses empty input with a
 * toast, then a worker calls UserModel.feedback and posts the result back to the UI thread.
 * initModel recolors the root, the button and the edit box for night or day mode.
 */
package com.dratatra.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.model.UserModel;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;

/**
 * 反馈活动
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText contentText; // 内容文本
	private TextView submitText; // 提交文本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.feedback);

		// 初始化ui
		contentText = (EditText) findViewById(R.id.contentText);
		submitText = (TextView) findViewById(R.id.submitText);
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitClick();
			}
		});
	}

	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);

		// 整体背景
		ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
		// The first child of the content frame is the root of the inflated feedback layout.
		View view = contentLayout.getChildAt(0);
		view.setBackgroundColor(ColorUtil.getEditTextBackgoundColor(nightModel));
		// 按钮
		submitText.setTextColor(ColorUtil.getTitleTextColor(nightModel));
		// 编辑框
		contentText.setHintTextColor(ColorUtil
				.getEditTextHintTextColor(nightModel));
		contentText.setTextColor(ColorUtil.getEditTextColor(nightModel));
		contentText
				.setBackgroundResource(nightModel ? R.drawable.edittext_border_night
						: R.drawable.edittext_border);
	}

	/**
	 * 提交被点击
	 */
	private void submitClick() {
		// 内容
		final String content = contentText.getText().toString();

		// 合法性验证
		if (StringUtil.isEmpty(content)) {
			ToastUtils.displayTextLong(this, "请填写反馈意见");
			return;
		}

		// 异步提交
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker gets a Looper, quit once the feedback is sent.
				Looper.prepare();
				// content was read and made final at click time, so edits made while the request
				// runs don't change what is sent.
				final boolean success = UserModel.feedback(FeedbackActivity.this, content);
				// The toast and setText touch views, so they are posted to the UI thread instead
				// of running on this worker.
				runOnUiThread(new Runnable() {
					public void run() {
						// 提示，成功时清空内容
						ToastUtils.displayTextShort(FeedbackActivity.this, success ? "反馈成功!" : "反馈失败!");
						// The text is cleared only on success, so after a failure the user can
						// resend it without retyping.
						if (success) {
							contentText.setText("");
						}
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
