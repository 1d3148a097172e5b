/*
 * Shows a URL in a CustomWebView under a header titled from the launching intent, with footer
 * buttons for back, forward and reload. Both 'url' and 'title' are read from the intent's extras,
 * so the intent must carry extras.
 */
package com.dratatra.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.view.CustomWebView;
import com.winupon.andframe.bigapple.utils.Validators;

public class WebActivity extends BaseActivity {

    private CustomWebView webView;

    private ImageView prevImage;

    private ImageView nextImage;

    private ImageView refreshImage;

    private LinearLayout footLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        Bundle bundle = getIntent().getExtras();
        initTop(bundle.getString("title"));
        initWebView(bundle.getString("url"));

    }

    @Override
    protected void initModel(boolean nightModel) {
        super.initModel(nightModel);
        // The footer and its button images get the same day-style resources whatever nightModel
        // is.
        footLayout.setBackgroundColor(Color.WHITE);
        prevImage.setImageResource(R.drawable.web_prev_btn);
        nextImage.setImageResource(R.drawable.web_next_btn);
        refreshImage.setImageResource(R.drawable.web_refresh_btn);
    }

    /**
     * 头部
     */
    private void initTop(String title) {
        backText = (TextView) findViewById(R.id.backText);
        // A missing or empty title leaves the header text blank.
        if (Validators.isEmpty(title)) {
            backText.setText("");
        } else {
            backText.setText(title);
        }

    }

    /**
     * 初始化WebView控件
     */
    private void initWebView(String url) {
        webView = (CustomWebView) findViewById(R.id.webView);
        // LOAD_DEFAULT lets the inner WebView serve cached content under normal HTTP cache rules.
        webView.getPullRefreshWebView().getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Tapping the refresh layout reloads the current page in the inner WebView.
        webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.getPullRefreshWebView().getRefreshableView().reload();
            }
        });
        webView.loadUrl(url);

        footLayout = (LinearLayout) findViewById(R.id.footLayout);

        prevImage = (ImageView) findViewById(R.id.prevImage);
        prevImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing on the first page, where there is no history to go back to.
                if (webView.getPullRefreshWebView().getRefreshableView().canGoBack())
                    webView.getPullRefreshWebView().getRefreshableView().goBack();
            }
        });

        nextImage = (ImageView) findViewById(R.id.nextImage);
        nextImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Likewise does nothing without forward history.
                if (webView.getPullRefreshWebView().getRefreshableView().canGoForward())
                    webView.getPullRefreshWebView().getRefreshableView().goForward();
            }
        });

        refreshImage = (ImageView) findViewById(R.id.refreshImage);
        refreshImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.getPullRefreshWebView().getRefreshableView().reload();
            }
        });
    }
}
