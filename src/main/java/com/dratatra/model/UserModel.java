/*
 * Keeps the current user's profile as a JSON string in preferences and calls the server for login,
 * logout, Weibo binding, sharing, feedback, contributions, bookmarks, follows and reading history.
 * getUser and save form the local store: getUser parses the stored JSON, and each method that
 * changes the user reads it with getUser, edits fields and writes it back with save. Each network
 * call builds its URL from Config.getBaseUrl plus a URLConstants path and sends the headers from
 * Util.buildStaticHeaders. login relies on tokens already stored by QQTokenKeeper or
 * WeiboTokenKeeper, and both login and getHistoryData upload a timing Log through uploadLog.
 */
package com.dratatra.model;

import android.content.Context;

import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.LogConstants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Log;
import com.dratatra.entity.Shelf;
import com.dratatra.entity.User;
import com.dratatra.enums.UserType;
import com.dratatra.helper.QQTokenKeeper;
import com.dratatra.helper.TencentQQToken;
import com.dratatra.helper.WeiboTokenKeeper;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends AbstractModel {


    /**
     * Sends the share through requestURL and ignores the response, so the caller learns nothing
     * about the outcome; an IOException is only logged.
     */
    public static void share(final Context context, final int shareType, final String shareData, final int platform) {
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.SHARE_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("shareType", shareType + "");
        params.put("shareData", shareData);
        params.put("platform", platform + "");

        try {
            HttpUtils.requestURL(url, params, Util.buildStaticHeaders(context));
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    public static User getUser(Context context) {
        PreferenceModel pm = PreferenceModel.instance(context);
        // When nothing is stored yet, the default "{}" parses to a User whose fields all take the
        // defaults given in buildUser, so a fresh install yields an empty user rather than null;
        // null is returned only when the stored text is not valid JSON.
        String json = (String) pm.getSystemProperties("user_info_key", "{}", Types.STRING);
        User user = null;
        try {
            user = buildUser(json);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return user;
    }


    private static User buildUser(String userJson) throws JSONException {
        User user = new User();
        // Only this constructor can throw here; each field below is read with a default value
        // given in the call, so a missing key leaves the default (empty string, 0 or false)
        // instead of failing.
        JSONObject json = new JSONObject(userJson);

        user.setAccount(JsonUtils.getString(json, "account", ""));             //账号
        user.setHeadUrl(JsonUtils.getString(json, "headUrl", ""));             //头像
        user.setNickName(JsonUtils.getString(json, "nickName", ""));          //昵称
        user.setToken(JsonUtils.getString(json, "token", ""));
        user.setUserId(JsonUtils.getString(json, "userId", ""));
        user.setUserType(JsonUtils.getInt(json, "userType", 0));
        user.setVisitorId(JsonUtils.getString(json, "visitorId", ""));
        //weibo
        user.setBindingWeiboToken(JsonUtils.getString(json, "bindingWeiboToken", ""));           //微博token
        user.setBindingWeiboUid(JsonUtils.getString(json, "bindingWeiboUid", ""));
        user.setBindingWeiboExpiresTime(JsonUtils.getLong(json, "bindingWeiboExpiresTime", 0));     //微博token过期时间
        user.setBindingWeiboNickName(JsonUtils.getString(json, "bindingWeiboNickName", ""));          //微博昵称

        user.setHasCustom(JsonUtils.getBoolean(json, "hasCustom", false));

        return user;
    }

    public static void save(Context context, User user) {
        PreferenceModel pm = PreferenceModel.instance(context);
        // Overwrites the whole profile under the same key getUser reads; a field survives the
        // round trip only where the JSON written here uses the key names buildUser reads, such as
        // account or bindingWeiboToken.
        pm.saveSystemProperties("user_info_key", JsonUtils.toJSON(user).toString(), Types.STRING);
    }

    /**
     * 解除绑定微博
     */
    public static boolean unbindingWeibo(Context context) {
        // Asks the server to drop the Weibo binding and clears the local token, uid and expiry
        // only after the server reports success, so a failed request leaves the local binding as
        // it was.
        boolean success;
        String baseUrl = Config.getBaseUrl(context);
        //unbindingWeibo
        String url = baseUrl + URLConstants.UNBINDING_URL;

        User user = getUser(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", user.getUserId());
        // oauthFrom 2 is the same value login treats as a Weibo binding when it reads
        // oauthBindingList.
        params.put("oauthFrom", "2");

        HttpResult httpResult = HttpUtils.requestURLForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            success = false;
            LogUtil.debug("解绑失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
            user.setBindingWeiboToken("");
            user.setBindingWeiboUid("");
            user.setBindingWeiboExpiresTime(0);
            save(context, user);
        }
        return success;
    }

    /**
     * 绑定微博
     */
    public static boolean bindingWeibo(Context context, String nickName) {
        // Sends the Weibo token that WeiboTokenKeeper saved earlier, so the Weibo authorisation
        // must have finished before this is called; the same token values are copied into the
        // local user only on success.
        boolean success;
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.BINDING_URL;

        User user = getUser(context);
        Oauth2AccessToken accessToken = WeiboTokenKeeper.readAccessToken(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", user.getUserId());
        params.put("oauthFrom", "2");
        params.put("openId", accessToken.getUid());
        params.put("token", accessToken.getToken());
        // The expiry is sent as the token's expires time turned into a decimal string, and stored
        // locally as the same long value.
        params.put("tokenTime", accessToken.getExpiresTime() + "");
        params.put("nickName", nickName);

        HttpResult httpResult = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            success = false;
            LogUtil.debug("绑定失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
            //save bing weibo info to local
            user.setBindingWeiboToken(accessToken.getToken());
            user.setBindingWeiboUid(accessToken.getUid());
            user.setBindingWeiboExpiresTime(accessToken.getExpiresTime());
            user.setBindingWeiboNickName(nickName);
            save(context, user);
        }

        return success;
    }

    /**
     * 执行登录操作
     */
    public static User login(Context context) {
        // Logs in with the account, head image and nickname already saved locally, then stores the
        // userid and Weibo binding the server returns; returns null on failure without changing
        // the saved user.
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.LOGIN_URL;

        User user = getUser(context);
        Map<String, String> params = new HashMap<String, String>();
        // The account holds the QQ openId or the Weibo uid, depending on how the user signed in.
        params.put("openId", user.getAccount());             //用户帐号  QQ登录为openId, 新浪登录为uid

        params.put("figureurl", user.getHeadUrl());        //头像URL

        try {
            // The nickname is URL-encoded before it goes into the parameters; if encoding throws,
            // the nickname parameter is left out.
            params.put("nickName", URLEncoder.encode(user.getNickName(), "UTF-8"));      //用户昵称
        } catch (UnsupportedEncodingException e) {
            //ignore
        }

        // The token is read from the store that matches the user type; for any other type no token
        // or tokenTime is sent, and params.get("token") below is then null.
        if (user.getUserType() == UserType.QQ_USER) {
            TencentQQToken accessToken = QQTokenKeeper.readAccessToken(context);

            params.put("token", accessToken.getAccess_token());
            params.put("tokenTime", accessToken.getExpires_in());

        } else if (user.getUserType() == UserType.SINA_USER) {
            //WEIBO
            Oauth2AccessToken accessToken = WeiboTokenKeeper.readAccessToken(context);
            params.put("token", accessToken.getToken());
            params.put("tokenTime", accessToken.getExpiresTime() + "");

        }

        // userType  1：QQ登录 2：新浪微博
        Map<String, String> headers = Util.buildStaticHeaders(context);
        // The userType header tells the server which platform the openId and token belong to.
        headers.put("userType", user.getUserType() + "");

        // The log is uploaded whether or not the request succeeded, with its times taken from the
        // HttpResult and success set from isSuccess.
        Log log = new Log(LogConstants.LOGIN_LOG, params.get("token"));
        HttpResult httpResult = HttpUtils.requestURLForJson(url, params, headers);
        log.setBusinessRequestTime(httpResult.getStartTime());
        log.setBusinessResponseTime(httpResult.getAccessTime());
        log.setRequestSuccess(httpResult.isSuccess());
        uploadLog(context, log, false);

        JSONObject json = httpResult.getData();
        if (httpResult.isSuccess()) {
            // The server returns the id under the lowercase key "userid", which becomes the local
            // userId that hasLogin checks.
            user.setUserId(JsonUtils.getString(json, "userid", ""));

            JSONArray bindingList = JsonUtils.getJSONArray(json, "oauthBindingList");
            for (int i = 0; i < bindingList.length(); i++) {
                JSONObject binding;
                try {
                    // An entry whose get throws JSONException is skipped so the remaining bindings
                    // are still read.
                    binding = (JSONObject) bindingList.get(i);
                } catch (JSONException e) {
                    continue;
                }
                int oauthFrom = JsonUtils.getInt(binding, "oauthFrom", 0);
                // Only entries with oauthFrom 2 fill the Weibo fields; if several such entries
                // come back, the last one wins.
                if (oauthFrom == 2) {
                    user.setBindingWeiboUid(JsonUtils.getString(binding, "openId", ""));
                    user.setBindingWeiboToken(JsonUtils.getString(binding, "token", ""));
                    user.setBindingWeiboExpiresTime(JsonUtils.getLong(binding, "tokenTime", 0));
                }
            }

            String nickName = JsonUtils.getString(json, "nickName", "");
            // A nickname from the server replaces the local one only when it is non-empty, so an
            // empty reply keeps the name sent in the request.
            if (!Validators.isEmpty(nickName)) {
                user.setNickName(nickName);
            }
            save(context, user);
            return user;
        }
        LogUtil.debug("登录失败");

        return null;
    }

    /**
     * Works only on local data and makes no server call: identity and Weibo fields are reset and
     * the type becomes VISITOR, while visitorId, token and hasCustom keep their values.
     */
    public static void logout(Context context) {
        User user = getUser(context);
        user.setUserId("");
        user.setNickName("");
        user.setHeadUrl("");
        user.setAccount("");
        user.setUserType(UserType.VISITOR);
        user.setBindingWeiboToken("");
        user.setBindingWeiboUid("");
        user.setBindingWeiboExpiresTime(0);
        user.setNickName("");
        save(context, user);

        //clear shelf data
        Shelf shelf = ShelfModel.get(context);
        shelf.setHasNewMessage(false);
        shelf.setHasNewUpdate(false);
        shelf.setMd5("");
        ShelfModel.save(context, shelf, null);
    }

    /**
     * Posts free-text feedback; returns true only when the HttpResult reports success, and logs
     * the server's status message as an error otherwise.
     */
    public static boolean feedback(Context context, String content) {
        boolean success;
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.FEEDBACK_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);

        HttpResult httpResult = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            success = false;
            LogUtil.error("反馈失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
        }
        return success;
    }

    public static boolean contribute(Context context, String content) {
        boolean success;
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.CONTRIBUTE_URL;

        Map<String, String> params = new HashMap<String, String>();
        // The text is sent under "contentUrl", so callers pass the link of the contributed item
        // here.
        params.put("contentUrl", content);

        HttpResult httpResult = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            success = false;
            LogUtil.error("投稿失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
        }
        return success;
    }

    /**
     * All four values are passed through as strings unchanged; the method reports only whether the
     * server accepted the bookmark.
     */
    public static boolean addBookmark(Context context, String contentId, String articleId, String floor, String position) {
        boolean success;
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.BOOKMARK_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        params.put("articleId", articleId);
        params.put("floor", floor);
        params.put("position", position);

        HttpResult httpResult = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            success = false;
            LogUtil.error("添加书签失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
        }
        return success;
    }



    public static boolean followContent(Context context, String contentId, boolean follow) {
        boolean success = false;
        String baseUrl = Config.getBaseUrl(context);
        String url = baseUrl + URLConstants.FOLLOW_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        // The same endpoint handles both directions: follow true sends "1" and false sends "0".
        params.put("follow", (follow ? 1 : 0) + "");

        HttpResult httpResult = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));
        if (!httpResult.isSuccess()) {
            LogUtil.error("追更失败，返回【" + httpResult.getStatusMessage() + "】");
        } else {
            success = true;
        }

        return success;
    }


    /**
     * 判断是否登录
     */
    public static boolean hasLogin(Context context){
        // Logged in means the stored userId is non-empty; login sets it from the server reply and
        // logout clears it.
        User user = getUser(context);
        return !StringUtil.isEmpty(user.getUserId());

    }


    /**
     * Returns 0 when there is no network, the request throws, the reply is empty or not JSON, the
     * status is not 1000, or data is missing; returns 1 when homepageData is non-empty and 2 when
     * the call succeeded without page data. For example, a reply of status 1000 with an empty data
     * object and homepageData of "<html></html>" gives 1.
     */
    public static int getHistoryData(Context context) {
        int flag = 0;
        if (!Util.hasNetwork(context)) {
            return flag;
        }

        String url = Config.getBaseUrl(context) + URLConstants.HISTORY_URL;
        Map<String, String> headersMaps = Util.buildStaticHeaders(context);
        // The md5 header is always sent empty here.
        headersMaps.put("md5", "");

        Log log = new Log(LogConstants.HISTORY_LOG, getUser(context).getUserId());
        String retStr = "";
        try {
            LogUtil.debug("get history data[" + url + "]");
            // The raw string is requested with no parameters so that status, data and the timing
            // fields are parsed from the body below rather than through HttpResult.
            retStr = HttpUtils.requestURL(url, null, headersMaps);
        } catch (Exception e) {
            // On a connection failure the log is uploaded with its success flag left unset before
            // returning 0.
            LogUtil.error("连接登录服务器失败", e);
            uploadLog(context, log, false);
            return flag;
        }

        LogUtil.info("服务器返回的内容：" + retStr);
        if (Validators.isEmpty(retStr)) {
            uploadLog(context, log, false);
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(retStr);
                // Unlike login, the timing comes from startTime and accessTime inside the response
                // body, and the log's second value is the user id instead of a token.
                log.setBusinessRequestTime(JsonUtils.getString(obj, "startTime", ""));
                log.setBusinessResponseTime(JsonUtils.getLong(obj, "accessTime", 0));
                JSONObject data = JsonUtils.getJSONObject(obj, "data");
                int status = JsonUtils.getInt(obj, "status", -1);
                if (status != 1000 ) {
                    uploadLog(context, log, false);
                } else if (data == null) {
                    uploadLog(context, log, false);
                } else {
                    log.setRequestSuccess(true);
                    uploadLog(context, log, false);
                    final String pageData = JsonUtils.getString(obj, "homepageData", "");
                    if (!Validators.isEmpty(pageData)) {
                        try {
                            // HTML_PATH is joined directly with the file name, so it must end with
                            // a path separator; the directory is created when absent, and a failed
                            // write is only logged while the flag still becomes 1.
                            File path = new File(Constants.HTML_PATH);
                            if (!path.exists()) {
                                FileUtils.forceMkdir(path);
                            }
                            FileUtils.writeStringToFile(new File(Constants.HTML_PATH + "history.html"), pageData);
                        } catch (Exception e) {
                            LogUtil.error(e);
                        }
                    }

                    // 1: page data saved, 2: no page data
                    flag = Validators.isEmpty(pageData) ? 2 : 1;
                }
            } catch (JSONException e1) {
                LogUtil.error(e1);
                uploadLog(context, log, false);
            }
        }
        return flag;
    }

}
