/*
 * Base for the app's screens: it registers each activity with the application, applies the night
 * or normal theme and colours, wires the title bar's back button and swipe-back, and hosts an
 * in-page comment overlay. A web page calls showComment, which posts a message to the UI-thread
 * handler; the overlay is inflated on first use, and a tap on submit posts the comment on a worker
 * thread. The result comes back through the handler, and commentSuccess calls a JavaScript
 * callback in the originating web view. Weibo binding and sharing use the same handler and the
 * bound uid, token and expiry stored on the login user.
 */
package com.dratatra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.AppApplication;
import com.dratatra.R;
import com.dratatra.entity.Comment;
import com.dratatra.helper.SinaWeiboHelper;
import com.dratatra.model.CommentModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.swipebacklayout.SwipeBackLayout;
import com.dratatra.thirdparty.swipebacklayout.app.SwipeBackActivity;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.view.CustomWebView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity {

    /**
     * Set once by initBack so the back click listener is attached only on the first onResume, not
     * on every resume.
     */
    protected boolean hasInit;

    protected RelativeLayout titleLayout;
    protected TextView backText;

    private LinearLayout commentCancelLayout;
    private ImageView commentCloseImage;
    private EditText commentContentText;
    private TextView commentShareText;
    private TextView commentSubmitText;
    private SinaWeiboHelper weiboHelper;
    private RelativeLayout commentLayout;
    /**
     * The comment, web view and callback set by the latest showComment call; submitComment and
     * commentSuccess read them later, so a new showComment replaces them for any later submit.
     */
    private Comment comment;
    private CustomWebView commentWebView;
    private String commentCallback;
    /**
     * True from the moment a post thread starts until CommentModel.add returns; a second tap on
     * submit during that time only shows a toast.
     */
    private boolean commenting;

    public static final int COMMENT_RESULT_CODE = 1010;

    public static final int LOGIN_RESULT_CODE = 1012;
    public static final int LOGOUT_RESULT_CODE = 1013;
    public static final int CUSTOM_RESULT_CODE = 1014;

    public static final int MSG_WHAT_BINDING = 1020;
    public static final int MSG_WHAT_BINDING_RESULT = 1021;

    public static final int MSG_WHAT_SHARE_SUCCESS = 1031;

    public static final int MSG_WHAT_DOWNLOAD_UPDATE = 1041;
    public static final int MSG_WHAT_DOWNLOAD_RESULT = 1042;

    private static final int MSG_WHAT_COMMENT_SHOW = 1051;
    private static final int MSG_WHAT_COMMENT_SUCCESS = 1052;

    /**
     * Built without a Looper argument while the activity is constructed, so it is bound to the
     * main looper and handleMessage runs on the UI thread; worker threads hand their results back
     * through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_BINDING) {
                bindingWeibo(msg.obj);
            } else if (msg.what == MSG_WHAT_BINDING_RESULT) {
                bindingWeiboResult(msg.obj);
            } else if (msg.what == MSG_WHAT_COMMENT_SHOW) {
                // The overlay is inflated lazily, so the first show builds it and later shows
                // reuse the same views, draft text included.
                if (commentLayout == null) {
                    initComment();
                }

                // When replying, the share toggle is hidden, and shown again for a comment on the
                // reused overlay. submitComment requires the toggle to be visible, so replies are
                // never shared.
                if (!StringUtil.isEmpty(comment.getReplyCommentId())) {
                    commentShareText.setVisibility(View.GONE);
                } else {
                    commentShareText.setVisibility(View.VISIBLE);
                }

                // The hint comes from each comment, so a reply and a top-level comment can prompt
                // differently on the same overlay.
                commentContentText.setHint(comment.getPlaceHolder());

                commentLayout.setVisibility(View.VISIBLE);

                // Focus is requested before the soft keyboard is forced open so typing goes
                // straight into the comment field.
                commentContentText.requestFocus();

                ((InputMethodManager) commentContentText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

            } else if (msg.what == MSG_WHAT_COMMENT_SUCCESS) {
                commentSuccess();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication application = (AppApplication) getApplicationContext();
        // Paired with removeActivity in onDestroy, so the application's list holds this activity
        // only while it is alive.
        application.addActivity(this);

        // The theme is set here, and subclasses call super.onCreate before their own
        // setContentView, so their layouts inflate with the chosen theme.
        if (SettingModel.getSetting(this).getNightModel()) {
            this.setTheme(R.style.drataTraTheme_NightTheme);
        } else {
            this.setTheme(R.style.drataTraTheme_NormalTheme);
        }

        initSwipeBackLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initBack must run first: it looks up titleLayout and backText, which initModel then
        // colours.
        initBack();
        initModel(SettingModel.getSetting(this).getNightModel());
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the activity leaves the foreground, while a focused view
        // still holds a window token.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppApplication application = (AppApplication) getApplicationContext();
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * May be called from a JavaScript bridge off the UI thread, so it only stores the arguments
     * and lets the handler do the view work.
     */
    public void showComment(CustomWebView webView, Comment comment, String callback) {
        this.commentWebView = webView;
        this.comment = comment;
        this.commentCallback = callback;
        handler.sendEmptyMessage(MSG_WHAT_COMMENT_SHOW);
    }

    /**
     * Sharing starts on only when the user has a bound Weibo uid and the
     * share-comment setting is on.
     */
    private void initCommentModel(boolean nightModel) {
        commentCloseImage.setImageResource(nightModel ? R.drawable.comment_close_btn_night : R.drawable.comment_close_btn);
        ((View) commentContentText.getParent())
                .setBackgroundColor(ColorUtil.getEditTextBackgoundColor(nightModel));
        commentContentText.setHintTextColor(ColorUtil.getEditTextHintTextColor(nightModel));
        commentContentText.setTextColor(ColorUtil.getEditTextColor(nightModel));
        commentContentText.setBackgroundResource(nightModel ? R.drawable.edittext_border_night : R.drawable.edittext_border);

        commentShareText.setTextColor(nightModel ? Color.rgb(82, 82, 82) : Color.rgb(72, 73, 73));
        boolean share = !StringUtil.isEmpty(getLoginUser().getBindingWeiboUid())
                && SettingModel.getSetting(this).getShareComment();
        // The Boolean tag carries the current share choice; the click handler and submitComment
        // read it back with Boolean.parseBoolean. Because initModel calls this on every resume, a
        // toggled choice is reset to the setting each time.
        commentShareText.setTag(share);
        // The drawable flag means disabled, so share true shows the active Weibo icon.
        commentShareText.setCompoundDrawables(null, null, getWeiboDrawable(!share), null);

        commentSubmitText.setBackgroundResource(nightModel ? R.drawable.btn_night : R.drawable.btn);
        commentSubmitText.setTextColor(ColorUtil.getButtonTextColor(nightModel));
    }

    /**
     * Builds the overlay, wires its controls and adds it on top of the current content; it is
     * called once, from the show message, before any other comment method touches these views.
     */
    private void initComment() {
        commentLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.comment, null);

        commentCancelLayout = (LinearLayout) commentLayout.findViewById(R.id.cancelLayout);
        commentCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only hides the overlay and keyboard; the typed text stays and
                // reappears on the next show.
                commentLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        // The areas around the input are half-transparent black so the page behind appears dimmed.
        commentCancelLayout.setBackgroundColor(Color.BLACK);
        commentCancelLayout.setAlpha(0.5f);

        commentCloseImage = (ImageView) commentLayout.findViewById(R.id.closeImage);
        commentCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        View view = (View) commentCloseImage.getParent();
        view.setBackgroundColor(Color.BLACK);
        view.setAlpha(0.5f);
        commentCloseImage.setAlpha(1f);

        commentContentText = (EditText) commentLayout.findViewById(R.id.contentText);
        commentShareText = (TextView) commentLayout.findViewById(R.id.shareText);
        commentShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bound Weibo uid a tap starts login instead of toggling; a successful
                // binding later turns sharing on in bindingWeiboResult.
                if (Validators.isEmpty(getLoginUser().getBindingWeiboUid())) {
                    weiboHelper.login();
                } else {
                    // Example: tag true means sharing on; the tap stores false and passes true as
                    // disable, so the grey icon shows.
                    boolean share = Boolean.parseBoolean(commentShareText.getTag().toString());
                    commentShareText.setTag(!share);
                    commentShareText.setCompoundDrawables(null, null, getWeiboDrawable(share), null);
                }
            }
        });
        commentSubmitText = (TextView) commentLayout.findViewById(R.id.submitText);
        commentSubmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        // Colours and the initial share state are applied before the overlay is shown for the
        // first time.
        initCommentModel(isNightModel());

        // Added as an extra full-screen content view, so it overlays whatever layout the subclass
        // set.
        addContentView(commentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // Created after the share view exists and given the shared handler; onActivityResult
        // forwards to it only once it is non-null.
        weiboHelper = new SinaWeiboHelper(this, handler);
        weiboHelper.setBinding(true);
    }

    private void submitComment() {
        if (commenting) {
            ToastUtils.displayTextShort(this, "提交中...");
        } else {
            final String content = commentContentText.getText().toString();
            if (Validators.isEmpty(content)) {
                commenting = false;
                ToastUtils.displayTextLong(this, "请填写评论内容");
            } else {
                comment.setContent(content);
                // A hidden toggle means a reply, so a true tag left over from a comment is
                // ignored.
                final boolean share = (commentShareText.getVisibility() == View.VISIBLE)
                        && Boolean.parseBoolean(commentShareText.getTag().toString());
                if (share) {
                    Oauth2AccessToken accessToken = buildWeiboToken();
                    // With an invalid stored token the user is sent to login and nothing is
                    // posted; the text stays in the field for a retry.
                    if (!accessToken.isSessionValid()) {
                        weiboHelper.login();
                        return;
                    }
                }

                // Set before the thread starts so a quick second tap is caught by the check above.
                commenting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Prepares a looper on this thread, quit once the comment is posted.
                        Looper.prepare();
                        // An empty id is taken as failure; the id otherwise becomes the comment's
                        // id for the page callback.
                        String id = CommentModel.add(BaseActivity.this, comment);
                        commenting = false;
                        if (StringUtil.isEmpty(id)) {
                            ToastUtils.displayTextLong(BaseActivity.this, "评论失败!");
                        } else {
                            // Sharing runs before the success message is sent, so
                            // buildWeiboContent still reads the typed text before commentSuccess
                            // clears the field.
                            if (share) {
                                new SinaWeiboHelper(BaseActivity.this, null)
                                        .shareComment(buildWeiboContent(), comment.getImageUrl(), buildWeiboToken());
                            }

                            comment.setCommentId(id);
                            handler.sendEmptyMessage(MSG_WHAT_COMMENT_SUCCESS);
                        }
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo login started from the overlay returns its authorization result here.
        if (weiboHelper != null) {
            weiboHelper.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * A null object means the Weibo login gave no user; otherwise the user's screen name is sent
     * to the server on a worker thread.
     */
    private void bindingWeibo(Object obj) {
        if (obj == null) {
            ToastUtils.displayTextLong(this, "绑定失败");
        } else {
            final User weiboUser = (User) obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Message msg = new Message();
                    // The server result is handed back as the message object and read by
                    // bindingWeiboResult on the UI thread.
                    msg.obj = UserModel.bindingWeibo(BaseActivity.this, weiboUser.screen_name);
                    msg.what = MSG_WHAT_BINDING_RESULT;
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }
    }

    private void bindingWeiboResult(Object obj) {
        if (obj == null) {
            ToastUtils.displayTextLong(this, "绑定失败");
        } else {
            // The result's string form must parse as true; any other value, such as false or a
            // non-boolean text, counts as failure.
            if (!Boolean.parseBoolean(obj.toString())) {
                ToastUtils.displayTextLong(this, "绑定失败");
            } else {
                // Binding turns sharing on for the current overlay, with the active icon.
                commentShareText.setTag(true);
                commentShareText.setCompoundDrawables(null, null, getWeiboDrawable(false), null);
            }
        }
    }

    /**
     * Runs on the UI thread after a successful post: it closes and clears the overlay, then
     * informs the page if it supplied a callback.
     */
    private void commentSuccess() {
        hideKeyboard();
        commentLayout.setVisibility(View.GONE);
        commentContentText.setText("");
        ToastUtils.displayTextShort(this, "评论成功!");

        if (!StringUtil.isEmpty(commentCallback)) {
            Map data = new HashMap();
            data.put("contentId", comment.getContentId());
            data.put("content", comment.getContent());
            data.put("commentId", comment.getCommentId());

            com.dratatra.entity.User user = getLoginUser();
            data.put("nickName", user.getNickName());
            data.put("userId", user.getUserId());
            data.put("headUrl", user.getHeadUrl());
            JSONObject jsonObject = new JSONObject(data);
            // escape for use inside a single-quoted JavaScript string
            String json = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
            // Example: callback onDone and content it's gives a call of the form
            // javascript:onDone('{...,"content":"it\'s",...}'), with the JSON text as the string
            // argument.
            commentWebView.loadUrl("javascript:" + commentCallback + "('" + json + "')");

        }
    }

    /**
     * Rebuilt from the login user on each call, so it reflects the latest binding stored for that
     * user.
     */
    private Oauth2AccessToken buildWeiboToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        com.dratatra.entity.User user = getLoginUser();
        token.setUid(user.getBindingWeiboUid());
        token.setToken(user.getBindingWeiboToken());
        token.setExpiresTime(user.getBindingWeiboExpiresTime());
        return token;
    }

    /**
     * Example: text nice, title T and no wap URL give nice//T）; with a wap URL, two spaces and the
     * URL are appended.
     */
    private String buildWeiboContent() {
        String content = commentContentText.getText().toString();
        content += "//" + comment.getContentTitle() + "）";
        if (comment.getWapUrl() != null) {
            content += "  " + comment.getWapUrl();
        }
        return content;
    }

    public void hideKeyboard() {
        InputMethodManager m = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides only when the input method is active and some view has focus, since the focused
        // view supplies the window token.
        if (m.isActive() && getCurrentFocus() != null) {
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initBack() {
        if (!hasInit) {
            hasInit = true;

            // Subclasses may assign these views before onResume; otherwise they are looked up by
            // id, and a layout without them simply gets no back handling.
            if (titleLayout == null) {
                titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
            }

            if (backText == null) {
                backText = (TextView) findViewById(R.id.backText);
            }
            if (backText != null) {
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                });
            }
        }
    }

    protected SwipeBackLayout swipeBackLayout;

    private void initSwipeBackLayout() {
        swipeBackLayout = getSwipeBackLayout();
        // The CenterActivity screen has no swipe-back; every other screen closes by swiping from
        // the edge.
        if (this instanceof CenterActivity) {
            swipeBackLayout.setEnableGesture(false);
        } else {
            // left edge
            swipeBackLayout.setEdgeTrackingEnabled(1);
            swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
                @Override
                public void onScrollStateChange(int state, float scrollPercent) {}

                @Override
                public void onEdgeTouch(int edgeFlag) {}

                @Override
                public void onScrollOverThreshold() {}
            });
        }

    }

    protected com.dratatra.entity.User getLoginUser() {
        return UserModel.getUser(this);
    }

    protected boolean isNightModel() {
        return SettingModel.getSetting(this).getNightModel();
    }

    public Drawable getCheckboxDrawable(boolean selected) {
        int drawableId;
        if (isNightModel()) {
            drawableId = selected ? R.drawable.checkbox_on_night : R.drawable.checkbox_off_night;
        } else {
            drawableId = selected ? R.drawable.checkbox_on : R.drawable.checkbox_off;
        }

        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds;
        // this checkbox is 20 by 20 dp.
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 20),
                (int) DisplayUtil.getPxByDp(this, 20));
        return drawable;
    }

    public Drawable getEnterDrawable() {
        Drawable drawable = getResources().getDrawable(isNightModel() ? R.drawable.enter_night : R.drawable.enter);
        drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 45),
                (int) DisplayUtil.getPxByDp(this, 43));
        return drawable;
    }

    public Drawable getWeiboDrawable(boolean disable) {
        Drawable drawable;
        if (disable) {
            drawable = getResources().getDrawable(isNightModel() ? R.drawable.weibo_disable_night : R.drawable.weibo_disable);
        } else {
            drawable = getResources().getDrawable(isNightModel() ? R.drawable.weibo_night : R.drawable.weibo);
        }
        drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 25),
                (int) DisplayUtil.getPxByDp(this, 25));
        return drawable;
    }

    protected void initModel(boolean nightModel) {
        // Colours the first child of the content frame, that is the subclass's root layout, so
        // setContentView must have run before this is called.
        ViewGroup view = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        View contentView = view.getChildAt(0);
        contentView.setBackgroundColor(getResources().getColor(
                nightModel ? R.drawable.background_color_night : R.drawable.background_color));

        if (titleLayout != null) {
            titleLayout.setBackgroundResource(nightModel ? R.drawable.top_bg_night : R.drawable.top_bg);
        }

        if (backText != null) {
            backText.setTextColor(ColorUtil.getTitleTextColor(nightModel));
            Drawable drawable = getResources().getDrawable(nightModel ? R.drawable.back_btn_night : R.drawable.back_btn);
            int size = (int) DisplayUtil.getPxByDp(this, 40);
            drawable.setBounds(0, 0, size, size);
            backText.setCompoundDrawables(drawable, null, null, null);
        }

        // The overlay exists only after the first showComment, so it is recoloured only once
        // built.
        if (commentLayout != null) {
            initCommentModel(nightModel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every screen except CenterActivity and closes it with the same slide
        // animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof CenterActivity)) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
