/*
 * Sends a forum address typed by the user to the server on a worker thread and reports the outcome
 * with a toast on the UI thread. Empty input is refused with a toast and nothing is sent; on
 * success the field is cleared.
 */
package com.dratatra.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.model.UserModel;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;

public class ContributeActivity extends BaseActivity {

    private EditText contentText;
    private TextView submitText;
    private TextView tipText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contribute);

        contentText = (EditText) findViewById(R.id.contentText);

        submitText = (TextView) findViewById(R.id.submitText);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClick();
            }
        });

        tipText = (TextView) findViewById(R.id.tipText);
    }

    @Override
    protected void initModel(boolean nightModel) {
        // super colours the root first; the line after it replaces that background with the
        // edit-text colour.
        super.initModel(nightModel);

        ViewGroup view = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        View contentView = view.getChildAt(0);
        contentView.setBackgroundColor(ColorUtil.getEditTextBackgoundColor(nightModel));

        submitText.setTextColor(ColorUtil.getTitleTextColor(nightModel));

        contentText.setHintTextColor(ColorUtil.getEditTextHintTextColor(nightModel));
        contentText.setTextColor(ColorUtil.getEditTextColor(nightModel));
        contentText.setBackgroundResource(nightModel ? R.drawable.edittext_border_night : R.drawable.edittext_border);

        tipText.setTextColor(ColorUtil.getEditTextHintTextColor(nightModel));
    }

    /**
     * content is captured in a final local first, so the worker sends what was typed at the tap.
     */
    private void submitClick() {
        final String content = contentText.getText().toString();
        // Empty input is stopped here, so the server is never asked with an empty address.
        if (StringUtil.isEmpty(content)) {
            ToastUtils.displayTextLong(this, "请输入论坛网址");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Prepares a looper, quit once the address is sent.
                    Looper.prepare();
                    // The call blocks this worker thread, not the UI, until the server answers.
                    final boolean success = UserModel.contribute(ContributeActivity.this, content);
                    // Shown, and on success cleared, on the UI thread once the worker knows the result.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.displayTextShort(ContributeActivity.this, success ? "提交成功!" : "提交失败!");
                            if (success) {
                                contentText.setText("");
                            }
                        }
                    });
                    // quit is queued before loop, so loop returns at once and the thread then
                    // ends.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }
    }
}
