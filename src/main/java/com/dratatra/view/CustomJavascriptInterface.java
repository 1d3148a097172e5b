/*
 * Bridges a WebView page to the app. The page calls one exposed method with a numeric type, a name
 * and a JSON string; the string is parsed and dispatched to a protected handler chosen by the
 * type. Some handlers act directly: they show a toast, open the login screen, launch an activity,
 * finish the activity or save an image. Others reply by loading a "javascript:callback(...)" URL
 * into the same WebView on the UI thread. Several are empty hooks for subclasses to fill. The
 * context must be an Activity, since handlers cast it for runOnUiThread, finish and transitions.
 */
package com.dratatra.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dratatra.R;
import com.dratatra.activity.CommentsActivity;
import com.dratatra.activity.DetailActivity;
import com.dratatra.activity.LoginActivity;
import com.dratatra.activity.SearchActivity;
import com.dratatra.activity.WebActivity;
import com.dratatra.entity.Comment;
import com.dratatra.entity.Setting;
import com.dratatra.entity.User;
import com.dratatra.model.ContentModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.util.FileUtil;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 页面JS调用对象.
 */
public class CustomJavascriptInterface {

    /**
     * 定义activity
     */
    private Context context;

    /**
     * 定义webView
     */
    private WebView webView;

    /**
     * 构造一个。
     *
     * @param context
     */
    public CustomJavascriptInterface(Context context, WebView webView) {
        // The context must be an Activity, because several handlers cast it.
        this.context = context;
        this.webView = webView;
    }

    /**
     * 页面通过调用这个函数来完成JS和客户端的交互。
     *
     * @param functionType
     * @param functionName
     * @param functionParam
     */
    @JavascriptInterface
    public void LLReadJSFunction(String functionType, String functionName, String functionParam) {
        // Every bridge call is logged with all three arguments before it is parsed.
        LogUtil.log4jDebug("页面调用JS调用客户端：[functionType:" + functionType + ",functionName:" + functionName
                + ",functionParam:" + functionParam + "]");
        try {
            JSONObject jsonObject = null;

            // An empty parameter string leaves jsonObject null, and that null is what the chosen
            // handler receives.
            if (!Validators.isEmpty(functionParam)) {
                jsonObject = new JSONObject(functionParam);
            }

            // A non-numeric type throws NumberFormatException, which is caught below. functionName
            // is only logged and never used for dispatch. Types 10, 12, 17 and any unlisted number
            // fall to default and do nothing.
            switch (Integer.parseInt(functionType)) {
                case 1: {// 打开新的页面，在一个独立的activity中
                    openNewPage(jsonObject);
                    break;
                }
                case 2: {// 打开页面
                    openPage(jsonObject);
                    break;
                }
                case 3: {// 显示框提示信息
                    showMessage(jsonObject);
                    break;
                }
                case 4: {// 分享内容
                    showShare(jsonObject);
                    break;
                }
                case 5: {// 返回页面
                    backPage(jsonObject);
                    break;
                }
                case 6: {// 获取请求头的信息
                    getRequestHeader(jsonObject);
                    break;
                }
                case 7: {// 禁用手势滑动
                    disableSliding(jsonObject);
                    break;
                }
                case 8: {// 发表评论或回复
                    writeComment(jsonObject);
                    break;
                }
                case 9: {// 获取配置信息, 包括当前是否登录、是否勾选无图模式、是否是夜间模式
                    getSettingInfo(jsonObject);
                    break;
                }
                case 11: {// 去登录页面
                    goLogin();
                    break;
                }
                case 13: {// 刷新当前页面
                    refresh();
                    break;
                }
                case 14: {// 图片保存至本地
                    saveImage(jsonObject);
                    break;
                }
                case 15: {// 页面传回详细信息
                    detailInfo(jsonObject);
                    break;
                }
                case 16: {// 页面传回自定义信息
                    customInfo(jsonObject);
                    break;
                }
                case 18: {// 页面加载完成
                    loadContent(jsonObject);
                    break;
                }
                case 19: {// 页面无更多新闻
                    noMoreContent(jsonObject);
                    break;
                }
                default: {
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception, including malformed JSON, is logged and swallowed here, so the page
            // gets no callback for that call.
            LogUtil.error("JS调用[" + functionType + ":" + functionName + ":" + functionParam + "]异常", e);
        }
    }

    /**
     * 页面无更多新闻
     *
     * @param jsonObject
     */
    protected void noMoreContent(JSONObject jsonObject) {

    }

    /**
     * 页面加载完成
     *
     * @param jsonObject
     */
    protected void loadContent(JSONObject jsonObject) {

    }

    /**
     * 页面传回详细信息
     *
     * @param jsonObject 详细信息
     */
    protected void detailInfo(JSONObject jsonObject) {

    }

    /**
     * 图片保存至本地
     *
     * @param jsonObject jsonObject对象(imgUrl:图片地址, callback:javascript函数)
     */
    protected void saveImage(JSONObject jsonObject) {
        // Only a non-empty imgUrl leads to a save attempt and a callback; otherwise the page hears
        // nothing back.
        String imgUrl = JsonUtils.getString(jsonObject, "imgUrl", "");
        if (!StringUtil.isEmpty(imgUrl)) {
            boolean result = FileUtil.saveFile(context, imgUrl);
            // The callback gets 1 on success and 2 on failure, e.g. "javascript:onSaved(1)" when
            // callback is "onSaved" and the save succeeds.
            loadOnUiThread("javascript:" + JsonUtils.getString(jsonObject, "callback", "")
                    + "(" + (result ? 1 : 2) + ")", null);
        }
    }

    /**
     * 刷新当前页面
     */
    protected void refresh() {
        ((Activity) context).runOnUiThread(new Runnable() {

            public void run() {
                // reload() must run on the UI thread, because bridge calls arrive on another
                // thread.
                webView.reload();
            }
        });
    }

    /**
     * 去登录页面
     */
    protected void goLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取配置信息
     * <pre>
     *     json数据格式为:
     *     hasLogin:用户是否登录
     *     noImage:是否勾选无图模式
     *     nightModel:是否为夜间模式
     *     contentIds:contentId集合
     *     请求头信息也一并返回
     *     </pre>
     * @param jsonObject
     */
    protected void getSettingInfo(JSONObject jsonObject) {
        Map<String, Object> data = new HashMap<>();

        data.put("hasLogin", UserModel.hasLogin(context));

        Setting setting = SettingModel.getSetting(context);

        // On Wi-Fi, noImage is always false. Otherwise it mirrors the word-mode setting, so mobile
        // data with word mode on yields true.
        data.put("noImage", Util.isWifi(context) ? false : setting.getWordModel());

        data.put("nightModel", setting.getNightModel());

        data.put("contentIds", ContentModel.get(context));

        Map<String, String> headerMap = Util.buildStaticHeaders(context);

        // Header entries are merged into the same map as the settings, so a header whose key
        // matches one of those names replaces its value.
        Iterator<Map.Entry<String, String>> iter = headerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            data.put(entry.getKey(), entry.getValue());
        }

        String dataStr = new JSONObject(data).toString();

        if (null != jsonObject) {
            if (JsonUtils.getBoolean(jsonObject, "debug", false)) {
                // 如果是调试模式,则进行展示
                ToastUtils.displayTextShort(context, dataStr);
            }
        }

        // The JSON text is passed inside single quotes, so the page receives a string it must
        // parse itself. The headers are built again and sent with this load.
        loadOnUiThread(
                "javascript:" + JsonUtils.getString(jsonObject, "callback", "") + "('" + dataStr + "')",
                Util.buildStaticHeaders(context));
    }

    /**
     * 评论
     * <p/>
     *
     * @param jsonObject
     */
    protected void writeComment(JSONObject jsonObject) {
        User user = UserModel.getUser(context);
        // A user without an id counts as logged out and is sent to the login screen, and no
        // comment input is shown.
        if (StringUtil.isEmpty(user.getUserId())) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {

            Comment comment = new Comment();
            comment.setReplyCommentId(JsonUtils.getString(jsonObject, "byCommentId", ""));
            comment.setContentId(JsonUtils.getString(jsonObject, "contentId", ""));
            comment.setWapUrl(JsonUtils.getString(jsonObject, "wapUrl", ""));
            comment.setImageUrl(JsonUtils.getString(jsonObject, "imgPath", ""));
            comment.setContentTitle(JsonUtils.getString(jsonObject, "title", ""));

            // Without a reply target the comment is a new top-level one with a generic
            // placeholder; otherwise it is a reply addressed by the replied-to user's name.
            if (StringUtil.isEmpty(comment.getReplyCommentId())) {
                comment.setPlaceHolder("在这里留下点什么吧...");
            } else {
                String byUserId = JsonUtils.getString(jsonObject, "byUserId", "");

                // A reply to one's own comment is rejected with a toast, and the input is not
                // opened.
                if (byUserId.equals(user.getUserId())) {
                    ToastUtils.displayTextShort(context, "不能回复自己的评论");
                    return;
                }

                comment.setPlaceHolder("回复" + JsonUtils.getString(jsonObject, "byCustName", ""));
            }

            // The base showCommentView is empty, so a subclass must override it for the comment
            // input to appear.
            showCommentView(comment, JsonUtils.getString(jsonObject, "callback", ""));
        }
    }

    /**
     * 显示评论输入
     *
     * @param comment
     * @param callback
     */
    protected void showCommentView(Comment comment, String callback) {

    }

    /**
     * 显示框提示信息
     *
     * @param jsonObject
     */
    protected void showMessage(JSONObject jsonObject) {
        ToastUtils.displayTextShort(context, JsonUtils.getString(jsonObject, "msg", ""));
    }

    /**
     * 禁用手势滑动
     *
     * @param jsonObject
     */
    protected void disableSliding(JSONObject jsonObject) {
    }

    /**
     * 获取请求头的信息
     * <p/>
     *
     * @param jsonObject
     */
    protected void getRequestHeader(JSONObject jsonObject) {
        // These are the same headers getSettingInfo adds to its data, here sent alone.
        Map<String, String> headerMap = Util.buildStaticHeaders(context);
        String dataStr = new JSONObject(headerMap).toString();
        if (null != jsonObject) {
            if (JsonUtils.getBoolean(jsonObject, "debug", false)) {
                // 如果是调试模式,则进行展示
                ToastUtils.displayTextShort(context, dataStr);
            }
        }

        loadOnUiThread(
                "javascript:" + JsonUtils.getString(jsonObject, "callback", "") + "('" + dataStr + "')",
                Util.buildStaticHeaders(context));
    }

    /**
     * 返回上一页面
     * <p/>
     *
     * @param jsonObject
     */
    protected void backPage(JSONObject jsonObject) {
        ((Activity) context).finish();
    }

    /**
     * 分享信息
     * <p/>
     *
     * @param jsonObject
     */
    protected void showShare(JSONObject jsonObject) {
    }

    /**
     * 打开新页面，在当前页面上
     * <p/>
     *
     * @param jsonObject
     */
    protected void openPage(JSONObject jsonObject) {
        // The load is skipped when the url is empty.
        final String url = JsonUtils.getString(jsonObject, "url", "");
        // 如果要打开的地址不为空
        if (!Validators.isEmpty(url)) {
            ((Activity) context).runOnUiThread(new Runnable() {

                public void run() {
                    // The app's headers accompany every page opened this way.
                    webView.loadUrl(url, Util.buildStaticHeaders(context));
                }
            });
        }
    }

    /**
     * 页面的回调在UI线程中执行：桥接方法运行在其它线程，WebView只能在UI线程中调用。
     */
    private void loadOnUiThread(final String url, final Map<String, String> headers) {
        ((Activity) context).runOnUiThread(new Runnable() {

            // Marshals the load onto the UI thread, as WebView requires.
            public void run() {
                webView.loadUrl(url, headers);
            }
        });
    }

    /**
     * 打开新页面，另外启动一个Activity
     *
     * @param jsonObject
     */
    protected void openNewPage(JSONObject jsonObject) {
        Intent intent = null;
        Bundle bundle = new Bundle();

        // type 页面跳转类型 0、4:详情页面 2:评论页面 3:搜索页面 其它:浏览器页面
        int type = JsonUtils.getInt(jsonObject, "type", 0);

        if (type == 0 || type == 4) {
            intent = new Intent(context, DetailActivity.class);

            bundle.putString("contentId", JsonUtils.getString(jsonObject, "contentId", ""));
            bundle.putString("articleId", JsonUtils.getString(jsonObject, "articleId", ""));
        } else if (type == 3) {
            intent = new Intent(context, SearchActivity.class);
        } else {
            bundle.putString("url", JsonUtils.getString(jsonObject, "url", ""));
            bundle.putString("title", JsonUtils.getString(jsonObject, "title", ""));
            if (type == 2) {
                // Scrolling is enabled only when isScroll is exactly 1.
                bundle.putBoolean("scroll", JsonUtils.getInt(jsonObject, "isScroll", 0) == 1);

                intent = new Intent(context, CommentsActivity.class);

            } else {
                intent = new Intent(context, WebActivity.class);
            }
        }

        // Every branch above assigns an intent, so it is non-null here.
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 页面传回自定义信息
     *
     * @param jsonObject 自定义信息
     */
    protected void customInfo(JSONObject jsonObject) {

    }
}
