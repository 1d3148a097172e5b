/*
 * Builds, in code, a share sheet: a four-column grid of eight share targets anchored at the
 * bottom, with a half-transparent black layer above it that closes the sheet when tapped. A grid
 * click acts only after setShare has supplied a Share. It hides the sheet, records a platform
 * number on the Share and hands it to the matching helper, system intent, clipboard or a
 * background Weibo thread, then calls the overridable shareSuccess hook. The shareing flag is set
 * for a dispatch and cleared by it, by hide and by the cancel layer. The Weibo API made on that
 * thread is kept so that handleWeiboResponse can route the returning intent to onResponse.
 */
package com.dratatra.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatra.R;
import com.dratatra.entity.Share;
import com.dratatra.entity.User;
import com.dratatra.helper.SinaWeiboHelper;
import com.dratatra.helper.TencentQQHelper;
import com.dratatra.helper.WXHelper;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareView extends RelativeLayout implements AdapterView.OnItemClickListener, IWeiboHandler.Response {

    public static final int SHARE_SUCCESS = 100000;

    /**
     * The three arrays are parallel: index i holds one target's label, day icon and night icon in
     * grid order, so they must keep the same length and order.
     */
    private static int[] shareItemTexts = new int[] { R.string.shareWeibo, R.string.shareQq, R.string.shareQzone,
            R.string.shareWeixin, R.string.shareFriend, R.string.shareEmail, R.string.shareMessage, R.string.shareLink };

    private static int[] shareItemImages = new int[] { R.drawable.share_weibo, R.drawable.share_qq, R.drawable.share_qzone,
            R.drawable.share_weixin, R.drawable.share_friend, R.drawable.share_email, R.drawable.share_message, R.drawable.share_link };

    private static int[] shareItemImagesNight = new int[] { R.drawable.share_weibo_night, R.drawable.share_qq_night,
            R.drawable.share_qzone_night, R.drawable.share_weixin_night, R.drawable.share_friend_night, R.drawable.share_email_night,
            R.drawable.share_message_night, R.drawable.share_link_night };
    private LinearLayout shareClickLayout;
    private LinearLayout shareCancelLayout;
    private GridView shareGridView;
    private SimpleAdapter shareAdapter;
    /**
     * Map keys shared by getGridViewData, the SimpleAdapter's from array and onItemClick, which
     * reads the icon id back under IMAGE_ITEM.
     */
    public static String IMAGE_ITEM = "item_image";
    public static String TEXT_ITEM = "item_text";
    private Activity activity;
    private Share share;
    private boolean shareing;
    /**
     * Assigned only by ShareToWeiboThread; it stays null until a Weibo share runs, and
     * handleWeiboResponse ignores intents while it is null.
     */
    private IWeiboShareAPI weiboShareAPI = null;

    public ShareView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
        // At construction the grid has not been laid out and has no children, so only the panel
        // background changes here; the starting icons come from getGridViewData.
        initModel(SettingModel.getSetting(activity).getNightModel());
    }

    /**
     * Recolours the panel and each grid child that currently exists, giving child i the icon at
     * index i of the day or night array and the grey text colour chosen below; this relies on
     * child i showing item i.
     */
    public void initModel(boolean nightModel) {
        shareClickLayout.setBackgroundColor(nightModel ? Color.rgb(37, 37, 37) : Color.WHITE);

        int textColor;
        if (nightModel) {
            textColor = Color.rgb(116, 116, 116);
        } else {
            textColor = Color.rgb(104, 104, 104);
        }

        int childs = shareGridView.getChildCount();
        for (int i = 0; i < childs; i++) {
            RelativeLayout child = (RelativeLayout) shareGridView.getChildAt(i);
            ((ImageView) (child.getChildAt(0))).setImageResource(nightModel ? shareItemImagesNight[i] : shareItemImages[i]);
            ((TextView) (child.getChildAt(1))).setTextColor(textColor);
        }
    }

    private void initView() {
        shareClickLayout = new LinearLayout(activity);
        // The explicit id lets the cancel layer below be placed ABOVE this panel in the
        // RelativeLayout.
        shareClickLayout.setId(1);
        shareClickLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(shareClickLayout, layoutParams);

        shareGridView = new GridView(activity);
        shareGridView.setNumColumns(4);
        // The 15 dp bottom padding is converted to pixels for the current screen density.
        shareGridView.setPadding(0, 0, 0, (int) DisplayUtil.getPxByDp(activity, 15.0F));
        shareGridView.setGravity(Gravity.CENTER);
        shareClickLayout.addView(shareGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // For each row of the share_item layout, SimpleAdapter shows the IMAGE_ITEM Integer in
        // shareImage as an image resource and the TEXT_ITEM String in shareText.
        shareAdapter = new SimpleAdapter(activity, getGridViewData(), R.layout.share_item, new String[] { IMAGE_ITEM, TEXT_ITEM },
                new int[] { R.id.shareImage, R.id.shareText });
        shareGridView.setAdapter(shareAdapter);
        // A transparent selector removes the default highlight on pressed items.
        shareGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shareGridView.setOnItemClickListener(this);

        shareCancelLayout = new LinearLayout(activity);
        shareCancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the dim area has the same effect as hide(): the flag is cleared and the
                // whole sheet is hidden.
                shareing = false;
                setVisibility(View.GONE);
            }
        });
        shareCancelLayout.setBackgroundColor(Color.BLACK);
        shareCancelLayout.setAlpha(0.5F);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height combined with the ABOVE rule fills just the space above the panel.
        layoutParams1.addRule(RelativeLayout.ABOVE, shareClickLayout.getId());
        addView(shareCancelLayout, layoutParams1);
    }

    private List<HashMap<String, Object>> getGridViewData() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // The night setting is read once here, so only the starting icons follow it; later changes
        // go through initModel.
        boolean nightModel = SettingModel.getSetting(activity).getNightModel();
        for (int i = 0; i < shareItemImages.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(IMAGE_ITEM, nightModel ? shareItemImagesNight[i] : shareItemImages[i]);
            map.put(TEXT_ITEM, activity.getString(shareItemTexts[i]));
            list.add(map);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Clicks do nothing until setShare has been called, or while shareing is set.
        if (share != null && !shareing) {
            setVisibility(View.GONE);
            shareing = true;
            @SuppressWarnings("unchecked")
            HashMap<String, Object> listItemObject = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // The target is chosen by the icon resource id stored in the row map, not by position.
            // The value is an Integer, so toString followed by parseInt gives the id back, and
            // each case lists both the day and the night id so either theme dispatches the same
            // way.
            int imageResource = Integer.parseInt(listItemObject.get(ShareView.IMAGE_ITEM).toString());
            switch (imageResource) {
            case R.drawable.share_email:
            case R.drawable.share_email_night:
                // Each case records a platform number on the Share before dispatch: weibo 1, qq 2,
                // qzone 3, weixin 4, friend 5, message 6, link 7, email 8.
                share.setPlatform(8);
                shareToEmail();
                break;
            case R.drawable.share_friend:
            case R.drawable.share_friend_night:
                share.setPlatform(5);
                new WXHelper(activity).share(share, false);
                break;
            case R.drawable.share_link:
            case R.drawable.share_link_night:
                share.setPlatform(7);
                shareToPastboard();
                break;
            case R.drawable.share_message:
            case R.drawable.share_message_night:
                share.setPlatform(6);
                shareToMessage();
                break;
            case R.drawable.share_qq:
            case R.drawable.share_qq_night:
                share.setPlatform(2);
                new TencentQQHelper(activity, null).share(share);
                break;
            case R.drawable.share_qzone:
            case R.drawable.share_qzone_night:
                share.setPlatform(3);
                new TencentQQHelper(activity, null).shareToQzone(share);
                break;
            case R.drawable.share_weibo:
            case R.drawable.share_weibo_night:
                share.setPlatform(1);
                // Weibo runs on its own thread, so shareSuccess and the flag reset below happen
                // before that share has finished.
                new Thread(new ShareToWeiboThread()).start();
                break;
            case R.drawable.share_weixin:
            case R.drawable.share_weixin_night:
                share.setPlatform(4);
                new WXHelper(activity).share(share, true);
                break;
            }
            // shareSuccess runs after any dispatch, whatever the target later reports, and
            // shareing is cleared in the same call.
            shareSuccess();
            shareing = false;
        }
    }

    private void shareToEmail() {
        // The user picks any app that accepts ACTION_SEND; the recipient list is empty, and the
        // body is the title, an app-name credit and the URL shortened by Util.getShortUrl.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        intent.putExtra(Intent.EXTRA_SUBJECT, "来自追帖神器的分享");
        intent.putExtra(Intent.EXTRA_TEXT,
                share.getTitle() + "（分享自@" + activity.getString(R.string.app_name) + " App）" + Util.getShortUrl(share.getUrl()));
        activity.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
    }

    private void shareToMessage() {
        // Opens the SMS composer from a new thread that first prepares a Looper; smsto: with no
        // number leaves the recipient to the user, and sms_body carries the same text as the email
        // body.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SENDTO");
                intent.setData(Uri.parse("smsto:"));
                intent.putExtra("sms_body",
                        share.getTitle() + "（分享自@" + activity.getString(R.string.app_name) + " App）"
                                + Util.getShortUrl(share.getUrl()));
                activity.startActivity(intent);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    private void shareToPastboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the URL goes to the clipboard, not the title, under a fixed clip label.
        ClipData clip = ClipData.newPlainText("dratatra", share.getUrl());
        clipboard.setPrimaryClip(clip);
        ToastUtils.displayTextShort(activity, "已复制");
    }

    private class ShareToWeiboThread implements Runnable {

        @Override
        public void run() {
            // The worker thread gets a Looper before the Weibo and toast calls below run on it.
            Looper.prepare();
            buildWeiboToken();
            // 创建微博分享接口实例
            weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");

            // 注册到微博
            weiboShareAPI.registerApp();
            // If the installed Weibo app does not support the share API, a short toast is shown.
            // Otherwise the reported API level picks the message form: 10351 or above uses
            // shareMultiMessage, and 10350 falls back to shareSingleMessage.
            if (!weiboShareAPI.isWeiboAppSupportAPI()) {
                ToastUtils.displayTextShort(activity, "不支持");
            } else {
                int supportApi = weiboShareAPI.getWeiboAppSupportAPI();
                if (supportApi >= 10351) {
                    SinaWeiboHelper.shareMultiMessage(weiboShareAPI, share);
                } else {
                    SinaWeiboHelper.shareSingleMessage(weiboShareAPI, share);
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Copies the bound Weibo uid, token and expiry time of the stored User into a new
     * Oauth2AccessToken.
     */
    private Oauth2AccessToken buildWeiboToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        User user = UserModel.getUser(activity);
        token.setUid(user.getBindingWeiboUid());
        token.setToken(user.getBindingWeiboToken());
        token.setExpiresTime(user.getBindingWeiboExpiresTime());
        return token;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
        case 0:
            ToastUtils.displayTextShort(activity, "分享成功");
            break;
        case 2:
            Toast.makeText(activity, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        }
    }

    /**
     * 分享后调用，供扩展
     */
    public void shareSuccess() {
    }

    public LinearLayout getShareClickLayout() {
        return shareClickLayout;
    }

    /**
     * These setters replace the fields only; the views that initView added stay in the hierarchy.
     */
    public void setShareClickLayout(LinearLayout shareClickLayout) {
        this.shareClickLayout = shareClickLayout;
    }

    public GridView getShareGridView() {
        return shareGridView;
    }

    public void setShareGridView(GridView shareGridView) {
        this.shareGridView = shareGridView;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public void hide() {
        shareing = false;
        setVisibility(View.GONE);
    }

    /**
     * Reapplies only the panel background from the current night setting; grid icons and text
     * colours change only through initModel.
     */
    public void show() {
        boolean nightModel = SettingModel.getSetting(activity).getNightModel();
        shareClickLayout.setBackgroundColor(nightModel ? Color.rgb(37, 37, 37) : Color.WHITE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Forwards an intent returned from Weibo to the API kept from the last Weibo share, with this
     * view as the response callback; it does nothing if no Weibo share has started.
     */
    public void handleWeiboResponse(Intent intent) {
        if (weiboShareAPI != null) {
            weiboShareAPI.handleWeiboResponse(intent, this);
        }
    }
}
