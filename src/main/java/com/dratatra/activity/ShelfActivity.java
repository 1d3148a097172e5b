/*
 * Shows the shelf page, a local shelf.html under Constants.HTML_PATH, in a pull-to-refresh
 * CustomWebView and keeps its data fresh. onResume uses the stored last-refresh time to choose
 * between starting a ShelfRefreshThread and loading the page once. A pull-down or a tap on the web
 * view's refresh layout also starts that thread. The thread fetches data off the UI thread and
 * posts a result code to the handler, which closes the pull animation and reloads the page. A tip
 * over the center button appears until it is hidden, and hiding it records that it was seen.
 */
package com.dratatra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dratatra.R;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.Shelf;
import com.dratatra.model.IndexModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.thirdparty.poptip.ArrowLocation;
import com.dratatra.thirdparty.poptip.PopTipRelativeLayout;
import com.dratatra.thirdparty.poptip.PopTipView;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomWebView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ShelfActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView> {

    /**
     * What code for ShelfRefreshThread's message; msg.obj carries the result code 0, 1 or 2.
     */
    private static final int MSG_WHAT_REFRESH_RESULT = 1;

    private CustomWebView webView;

    private ImageView centerImage;

    private PopTipView centerPopTip;

    private PopTipRelativeLayout popTipLayout;

    /**
     * Set only when onResume loads the page without refreshing; once true, a 'no update' result
     * (2) skips reloading.
     */
    private boolean hasLoad = false;

    // 是否点击刷新
    private boolean clickRefresh = false;

    private boolean showTip = true;

    /**
     * Created on the main thread during construction, so it is bound to the main looper and every
     * message below runs on the UI thread, whether posted by worker threads or by CustomWebView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Load outcome messages CustomWebView sends through setHandler; the pull header is
            // closed only for pull-started refreshes, where clickRefresh is false.
            if (msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS || msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR) {
                if (msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS) {
                    webView.getPullRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel("刚刚更新");
                }
                if (!clickRefresh) {
                    webView.getPullRefreshWebView().onRefreshComplete();
                }
            } else if (msg.what == MSG_WHAT_REFRESH_RESULT) {
                // msg.obj is the boxed int from ShelfRefreshThread, so toString then parseInt
                // recovers the code.
                int result = Integer.parseInt(msg.obj.toString());
                // Codes 0 and 2 end the pull animation here; code 1 instead turns on the web
                // view's loading indicator for tap refreshes and turns it off for pulls.
                if (result != 1) {
                    if (!clickRefresh) {
                        webView.getPullRefreshWebView().onRefreshComplete();
                    }
                } else {
                    webView.setShowLoading(clickRefresh);
                    if (!showTip) {
                        showTip = true;
                    }
                }

                // Reloads for every result except 'no update' while a page is already shown:
                // result 2 with hasLoad true skips, result 0 with hasLoad false still loads
                // whatever shelf.html is on disk.
                if (!(result == 2 && hasLoad)) {
                    webView.loadUrl("file://" + Constants.HTML_PATH + "shelf.html");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shelf);

        initWebView();

        centerImage = (ImageView) findViewById(R.id.centerImage);
        centerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (centerPopTip != null && centerPopTip.isShown()) {
                    hidePopTip();
                }
                finish();
            }
        });

        // Opening the shelf clears the new-update flag, saving only when it was set.
        Shelf shelf = ShelfModel.get(this);
        if (shelf.getHasNewUpdate()) {
            shelf.setHasNewUpdate(false);
            ShelfModel.save(this, shelf, null);
        }

        initPopTip();
    }

    /**
     * Persisting hasShelfCenter true stops initPopTip from showing the tip on later opens.
     */
    private void hidePopTip() {
        Index index = IndexModel.getIndexInfoFromLocal(this);
        index.setHasShelfCenter(true);
        IndexModel.saveIndexInfo(this, index);
        centerPopTip.hide();
        popTipLayout.removeView(centerPopTip);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Shelf shelf = ShelfModel.get(this);
        // 判断是否在10分钟内刷新过数据
        if (StringUtil.isEmpty(shelf.getLastRefresh())) {
            new Thread(new ShelfRefreshThread()).start();
        } else {
            boolean refresh = false;
            try {
                // Refreshes when the stored 'yyyy-MM-dd HH:mm:ss' time is older than
                // SHELF_REFRESH_TIMEINTERVAL ms; an unparsable string leaves refresh false, so the
                // local page is shown instead.
                refresh = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(shelf.getLastRefresh()).getTime() > Constants.SHELF_REFRESH_TIMEINTERVAL;
            } catch (ParseException e) {
                LogUtil.error(e);
            }

            if (refresh) {
                new Thread(new ShelfRefreshThread()).start();
            } else {
                // Without a refresh the page loads only on the first resume; later resumes keep
                // what is shown.
                if (!hasLoad) {
                    hasLoad = true;
                    webView.loadUrl("file://" + Constants.HTML_PATH + "shelf.html");
                }
            }
        }
    }

    private void initPopTip() {
        popTipLayout = (PopTipRelativeLayout) findViewById(R.id.popTipLayout);

        Index index = IndexModel.getIndexInfoFromLocal(this);
        // The tip is anchored on centerImage with its arrow at the bottom, so centerImage must be
        // looked up before this runs, as onCreate does.
        if (!index.getHasShelfCenter()) {
            centerPopTip = new PopTipView(this, centerImage);
            centerPopTip.setHideOnClick(false);
            centerPopTip.set_width(150);
            centerPopTip.set_height(40);
            centerPopTip.set_arrow_location(ArrowLocation.bottom);
            centerPopTip.set_arrow_width(10);
            centerPopTip.set_arrow_point_offset(0, 0);
            centerPopTip.set_pop_text("去帖子中心追帖");

            popTipLayout.show(centerPopTip);

            // Auto-hides after 8 seconds through the main-thread handler.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hidePopTip();
                }
            }, 8000);
        }
    }

    @Override
    protected void initModel(boolean nightModel) {
        super.initModel(nightModel);

        webView.setModel(nightModel);
        // Tells the loaded page to switch theme through its setNightModel script function, passing
        // 1 for night and 0 for day.
        webView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ")");
        centerImage.setImageResource(nightModel ? R.drawable.center_btn_night : R.drawable.center_btn);

        if (centerPopTip != null) {
            centerPopTip.initModel(nightModel);
        }
    }

    /**
     * 初始化WebView控件
     */
    private void initWebView() {
        webView = (CustomWebView) findViewById(R.id.webView);
        webView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        webView.setOnRefreshListener(this);
        // Starts from the stored last-refresh time; the handler replaces it with '刚刚更新' after a
        // successful load.
        webView.getPullRefreshWebView().getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.buildLatestRefresh(ShelfModel.get(this).getLastRefresh()));
        webView.setHandler(handler);
        webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap refresh sets clickRefresh so the handler leaves the pull header alone and
                // shows the loading indicator instead.
                clickRefresh = true;
                new Thread(new ShelfRefreshThread()).start();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        // Clearing clickRefresh makes the handler complete the pull animation when the result
        // arrives.
        clickRefresh = false;
        new Thread(new ShelfRefreshThread()).start();
    }

    // 书架数据刷新
    private class ShelfRefreshThread implements Runnable {

        @Override
        public void run() {
            // Gives this worker thread a message queue for the toasts shown from it; quit is
            // called before loop at the end, so loop returns at once and the thread ends.
            Looper.prepare();
            // 0 无信息 1 有更新 2 没有更新
            int result = 0;
            if (!Util.hasNetwork(ShelfActivity.this)) {
                ToastUtils.displayTextShort(ShelfActivity.this, "网络连接不可用!");
            } else {
                result = ShelfModel.getData(ShelfActivity.this);

                // Result 0 with no shelf.html on disk means nothing can be shown, hence the
                // failure toast.
                if (result == 0 && !new File(Constants.HTML_PATH + "shelf.html").exists()) {
                    ToastUtils.displayTextShort(ShelfActivity.this, "加载失败!");
                }
            }

            // Sent on every path, including no network (result 0), so the handler runs for each
            // refresh attempt.
            Message message = new Message();
            message.obj = result;
            message.what = MSG_WHAT_REFRESH_RESULT;
            handler.sendMessage(message);

            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
