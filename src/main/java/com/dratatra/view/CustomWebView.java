/*
 * Wraps a pull-to-refresh WebView, inflated from a layout, together with three overlays: a loading
 * spinner, a tap-to-refresh error panel and a rotating default placeholder. The WebViewClient
 * drives these overlays from page events. onPageStarted shows the page and hides the error panel,
 * and onReceivedError shows the error panel. onPageFinished hides the spinner and placeholder, and
 * hides the page itself if the error panel is still up. Each finished load posts an internal
 * message whose handler reports success or error to an optional outside Handler, decided by
 * whether the error panel is visible. Outside http links are sent to another app.
 */
package com.dratatra.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.model.SettingModel;
import com.dratatra.thirdparty.pulltorefresh.ILoadingLayout;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshWebView;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.LogUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;

import java.util.Map;

public class CustomWebView extends FrameLayout {

    /**
     * The inner view of pullRefreshWebView, taken once in initWebView; all load, scroll and client
     * calls go to it.
     */
    private WebView webView;

    /**
     * Read only in onPageStarted: when true, the loading overlay is shown as a load begins.
     */
    private boolean showLoading = false;

    private RelativeLayout refreshLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout defaultLayout;
    private ImageView refreshImage;
    private TextView refreshText;
    private ImageView loadingImage;
    private ImageView defaultImage;
    private ImageView defaultBg;
    private ImageView defaultText;

    /**
     * Optional outside receiver of MSG_WHAT_REFRESH_SUCCESS and MSG_WHAT_REFRESH_ERROR; while it
     * is null, no result is reported.
     */
    private Handler handler;

    public static final int MSG_WHAT_REFRESH_SUCCESS = 10000;
    public static final int MSG_WHAT_REFRESH_ERROR = 10001;
    /**
     * Internal what code posted to mHandler from onPageFinished; it is never passed to the outside
     * handler.
     */
    private static final int MSG_WHAT_REFRESH_RESULT = 1;

    private Context context;

    private PullToRefreshWebView pullRefreshWebView;

    /**
     * True from the first onPageStarted of a load until onPageFinished; while it is set, further
     * start callbacks are skipped, so the overlay setup and logging run once per load.
     */
    private boolean loading;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this view; posting through it defers the report until after onPageFinished has
     * returned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            defaultLayout.setVisibility(GONE);
            if (handler != null) {
                Message message = new Message();
                // The error panel is made visible only by onReceivedError and hidden only by
                // onPageStarted, so its state here tells whether the finished load failed;
                // onReceivedError also sends MSG_WHAT_REFRESH_ERROR directly, so the outside
                // handler can get that code from both places.
                if (refreshLayout.getVisibility() == GONE) {
                    message.what = MSG_WHAT_REFRESH_SUCCESS;
                } else {
                    message.what = MSG_WHAT_REFRESH_ERROR;
                }
                handler.sendMessage(message);
            }
        }
    };

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Inflating into this FrameLayout has to come first, because each init method below looks
        // its views up with findViewById.
        LayoutInflater.from(context).inflate(R.layout.webview, this);
        initLoading();
        initWebView();
        initRefresh();
        initDefault();
    }

    private void initDefault() {
        defaultLayout = (LinearLayout) findViewById(R.id.defaultLayout);
        defaultBg = (ImageView) findViewById(R.id.defaultBg);
        defaultImage = (ImageView) findViewById(R.id.defaultImage);
        // The placeholder starts rotating as soon as the view is built; setShowDefault only
        // toggles its visibility.
        defaultImage.startAnimation(Util.buildRotateAnimation(1000));
        defaultText = (ImageView) findViewById(R.id.defaultText);
    }

    public void chanageFont(String fontName) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Switches each themed part between day and night resources: the ColorUtil background goes on
     * this view, the pull container, the inner WebView and the pull header, and the header,
     * loading, refresh and placeholder images get the matching drawables; page content is not
     * touched.
     */
    public void setModel(boolean nightModel) {
        int backgroundColor = ColorUtil.getBackgroundColor(nightModel);
        setBackgroundColor(backgroundColor);

        getPullRefreshWebView().setBackgroundColor(backgroundColor);
        pullRefreshWebView.getRefreshableView().setBackgroundColor(backgroundColor);
        ILoadingLayout pullLoadingLayout = getPullRefreshWebView().getLoadingLayoutProxy();
        pullLoadingLayout.setBackgroundColor(backgroundColor);
        pullLoadingLayout.setLoadingDrawable(getResources().getDrawable(nightModel ? R.drawable.pull_refresh_night : R.drawable.pull_refresh));
        pullLoadingLayout.setLoadingDrawableBg(getResources().getDrawable(nightModel ? R.drawable.pull_refresh_bg_night : R.drawable.pull_refresh_bg));
        pullLoadingLayout.setTextColor(getResources().getColor(nightModel ? R.drawable.refresh_text_color_night : R.drawable.refresh_text_color));
        pullLoadingLayout.setSubTextColor(getResources().getColor(nightModel ? R.drawable.refresh_subtext_color_night : R.drawable.refresh_subtext_color));

        loadingImage.setImageDrawable(getResources().getDrawable(nightModel ? R.drawable.loading_night : R.drawable.loading));
        refreshImage.setImageDrawable(getResources().getDrawable(nightModel ? R.drawable.click_refresh_night : R.drawable.click_refresh));
        refreshText.setTextColor(getResources().getColor(nightModel ? R.drawable.refresh_text_color_night : R.drawable.refresh_text_color));

        defaultImage.setImageResource(nightModel ? R.drawable.web_default_image_night : R.drawable.web_default_image);
        defaultBg.setImageResource(nightModel ? R.drawable.web_default_image_bg_night : R.drawable.web_default_image_bg);
        defaultText.setImageResource(nightModel ? R.drawable.web_default_text_night : R.drawable.web_default_text);
    }

    /**
     * initWebView starts the container in DISABLED mode, so pulling does nothing until a caller
     * sets another mode here.
     */
    public void setMode(PullToRefreshBase.Mode mode) {
        pullRefreshWebView.setMode(mode);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<WebView> listener) {
        pullRefreshWebView.setOnRefreshListener(listener);
    }


    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<WebView> listener) {
        pullRefreshWebView.setOnRefreshListener(listener);
    }


    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadData(String baseUrl, String data) {
        // Relative links and resources in data resolve against baseUrl; the data is read as UTF-8
        // HTML, and about:blank is recorded as the history URL.
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "about:blank");
    }

    public void loadUrl(String url, Map<String, String> header) {
        webView.loadUrl(url, header);
    }

    @SuppressLint("NewApi")
    public void scrollToTop() {
        scrollTo(0);
    }

    public void scrollTo(int y) {
        // ObjectAnimator exists from API 11; there the scroll animates over 400 ms from the
        // current scrollY to y, e.g. from 1200 down to 0 for scrollToTop. Older systems jump
        // straight to y.
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), y);
            animator.setDuration(400);
            animator.start();
        } else {
            webView.scrollTo(0, y);
        }
    }

    /**
     * Shows the overlay at once, whatever setShowLoading says; hideLoading also stops the
     * rotation, whereas onPageFinished only hides the layout.
     */
    public void showLoading() {
        loadingImage.startAnimation(Util.buildRotateAnimation(1000));
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 设置是否显示正在加载提示
     * 
     * @param flag
     */
    public void setShowLoading(boolean flag) {
        // Takes effect at the next onPageStarted that begins a load; an overlay already on screen
        // is left as it is.
        showLoading = flag;
    }

    public void setShowDefault(boolean flag) {
        defaultLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    public PullToRefreshWebView getPullRefreshWebView() {
        return pullRefreshWebView;
    }

    /**
     * Replaces only this field; webView, its settings and its clients stay on the view found in
     * initWebView.
     */
    public void setPullRefreshWebView(PullToRefreshWebView pullRefreshWebView) {
        this.pullRefreshWebView = pullRefreshWebView;
    }

    private void initWebView() {
        pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pullRefreshWebView);
        // Pull-to-refresh starts disabled, and the library's over-scroll effect is turned off.
        pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshWebView.setPullToRefreshOverScrollEnabled(false);

        webView = pullRefreshWebView.getRefreshableView();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts reach this bridge object as window.Android; outside http links clicked in a
        // page are handed to another app by shouldOverrideUrlLoading rather than loaded here.
        webView.addJavascriptInterface(new CustomJavascriptInterface(getContext(), webView), "Android");
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        // 屏蔽长按
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the WebView's own selection or
                // context menu does not start.
                return true;
            }
        });
    }

    private void initRefresh() {
        refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
        refreshImage = (ImageView) findViewById(R.id.refreshImage);
        refreshText = (TextView) findViewById(R.id.refreshText);
    }

    private void initLoading() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.log4jDebug("完成加载页面[" + url + "]");
            // Clearing the flag lets the next load's onPageStarted run its setup again.
            loading = false;
            loadingLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
            // A load that hit onReceivedError leaves the WebView hidden behind the refresh panel;
            // a good load shows it.
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
            String currentFont = SettingModel.getSetting(context).getCurrentFont();
            // The stored font name must contain a dot; everything from the last dot on is dropped,
            // so "kai.ttf" becomes "kai".
            chanageFont(currentFont.substring(0, currentFont.lastIndexOf(".")));
            // Queued rather than reported here; mHandler decides between success and error when it
            // runs.
            mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_RESULT);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the first start of a load acts: it shows the loading overlay if
            // setShowLoading(true) was called and clears the error panel left by an earlier
            // failure, so the page is visible again.
            if (!loading) {
                LogUtil.log4jDebug("开始加载页面[" + url + "]");
                loading = true;

                if (showLoading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                webView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.log4jDebug("资源开始加载[" + url + "]");
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 外部网页交给浏览器打开：页面桥接接口只留给本应用服务器的页面
            if (url.startsWith("http") && !(url + "/").startsWith(Config.getBaseUrl(context) + "/")) {
                // Outside links open in whichever app handles ACTION_VIEW, and true stops the
                // WebView from loading them itself.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Every other URL, including non-http schemes, is loaded explicitly in this same
            // WebView, and true stops the default handling from loading it a second time.
            view.loadUrl(url);
            return true;

        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.log4jDebug("页面加载错误[" + failingUrl + ":" + description + "]");
            // The toast appears only when there is no network; the refresh panel is shown for any
            // error.
            if (!Util.hasNetwork(getContext())) {
                ToastUtils.displayTextShort(getContext(), "网络连接失败!");
            }
            refreshLayout.setVisibility(View.VISIBLE);
            LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
            // Empties the current document's body by running a javascript: URL, so no partial
            // content stays in the page behind the panel.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
            // Sent at once, independent of the message that onPageFinished queues.
            if (handler != null) {
                Message message = new Message();
                message.what = MSG_WHAT_REFRESH_ERROR;
                handler.sendMessage(message);
            }
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
