/*
 * Shows a page of comments in a pull-to-refresh web view and lets the page open the comment
 * overlay from BaseActivity. The page reaches the app through a JavaScript interface named
 * Android, whose showCommentView forwards to showComment with this screen's web view, so the
 * success callback runs in this page. A bottom bar asks the page to start writing, and night mode
 * is passed both as a URL parameter at load time and by a script call on every resume.
 */
package com.dratatra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.entity.Comment;
import com.dratatra.model.SettingModel;
import com.dratatra.util.Util;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomWebView;

public class CommentsActivity extends BaseActivity {
    private CustomWebView webView;
    private ImageView refreshImage;
    private RelativeLayout commentLayout;
    private TextView commentTipText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard stays hidden when the screen opens; it is shown only when the comment
        // overlay requests it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.comments);

        refreshImage = (ImageView) findViewById(R.id.refreshImage);
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.getPullRefreshWebView().getRefreshableView().reload();
            }
        });

        commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar does not open the overlay itself; the page's fnWriteComments is expected
                // to call back through the Android interface.
                webView.loadUrl("javascript:fnWriteComments();");
            }
        });
        commentTipText = (TextView) findViewById(R.id.commentTipText);

        // The url extra must be present; getExtras or the missing value would otherwise fail
        // during onCreate.
        initWebView(getIntent().getExtras().getString("url"));
    }

    @Override
    protected void initModel(boolean nightModel) {
        // Runs on every resume after onCreate, so webView and the bar views already exist here.
        super.initModel(nightModel);

        refreshImage.setImageResource(nightModel ? R.drawable.refresh_btn_night : R.drawable.refresh_btn);

        webView.setModel(nightModel);
        // Lets an already-loaded page switch colours without reloading.
        webView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ");");

        commentLayout.setBackgroundResource(nightModel ? R.drawable.comment_bottom_night : R.drawable.comment_bottom);
        commentTipText.setTextColor(nightModel ? Color.rgb(75, 75, 75) : Color.rgb(185, 185, 185));
    }

    private void initWebView(String url) {
        webView = (CustomWebView) findViewById(R.id.webView);
        WebView innerWebView = webView.getPullRefreshWebView().getRefreshableView();
        innerWebView.addJavascriptInterface(new CommentsJavascriptInterface(this, innerWebView), "Android");
        innerWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.getPullRefreshWebView().getRefreshableView().reload();
            }
        });

        webView.setModel(SettingModel.getSetting(this).getNightModel());

        if (SettingModel.getSetting(this).getNightModel()) {
            // Example: /c becomes /c?night=1, while /c?id=5 becomes /c?id=5&night=1.
            url += (url.indexOf("?") == -1 ? "?" : "&") + "night=1";
        }
        webView.loadUrl(url, Util.buildStaticHeaders(this));
    }

    private class CommentsJavascriptInterface extends CustomJavascriptInterface {
        public CommentsJavascriptInterface(Context context, WebView webView) {
            super(context, webView);
        }

        @Override
        protected void showCommentView(Comment comment, String callback) {
            showComment(CommentsActivity.this.webView, comment, callback);
        }
    }
}
