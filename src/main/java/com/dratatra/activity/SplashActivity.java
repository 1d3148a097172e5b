/*
 * Runs the launch screen: it caches screen metrics, unpacks bundled assets when the app version
 * changed, then starts IndexThread to fetch index data off the UI thread. IndexThread sets the
 * visitor id and downloads the splash image if needed, then either hands it to the UI handler or
 * continues directly. Either path offers an upgrade dialog when the index reports a different
 * version and the snooze time has passed. goNextActivity opens CenterActivity after what remains
 * of a 3 s window, adds a launcher shortcut on first open and starts push. Worker threads prepare
 * their own Looper so the dialog can run on them, and they quit it when done.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dratatra.AppApplication;
import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.entity.Index;
import com.dratatra.entity.Setting;
import com.dratatra.entity.User;
import com.dratatra.model.IndexModel;
import com.dratatra.model.PreferenceModel;
import com.dratatra.model.PushModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.service.UpgradeService;
import com.dratatra.util.BitmapUtils;
import com.dratatra.util.FileUtil;
import com.dratatra.util.LocalPxUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.ThreadUtils;
import com.dratatra.view.CustomDialog;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;

public class SplashActivity extends Activity {

    private static final int MSG_WHAT_SPLASHIMAGE = 0;

    /**
     * Minimum time in ms before CenterActivity opens, counted from IndexThread's start time.
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;

    private ImageView splashImage;

    private SharedPreferences spShortcut;

    /**
     * Launch time, used only to log how long reaching the next activity took.
     */
    private long begin;

    /**
     * Bound to the main looper, so showSplashImage runs on the UI thread and may touch
     * splashImage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_SPLASHIMAGE) {
                showSplashImage(msg.getData());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppApplication application = (AppApplication) getApplicationContext();
        // Registered with the application here and removed again in onDestroy.
        application.addActivity(this);

        begin = System.currentTimeMillis();

        setContentView(R.layout.splash);

        // Holds the 'shortcut' flag that keeps createShortcut from being broadcast again.
        spShortcut = getSharedPreferences("first_open_key", MODE_PRIVATE);

        initData();
        initIndexInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        AppApplication application = (AppApplication) getApplicationContext();
        application.removeActivity(this);
        super.onDestroy();
    }

    private void initIndexInfo() {

        splashImage = (ImageView) findViewById(R.id.splashImage);
        // 解压缩资源文件
        unzipResource();
        // 获取首页信息
        new Thread(new IndexThread()).start();
    }

    /**
     * 第一次安装且更新版本时，解压出图片等必须资源
     */
    private void unzipResource() {
        Setting setting = SettingModel.getSetting(SplashActivity.this);
        String versionNo = Config.getVersioNo(SplashActivity.this);
        if (!setting.getCurrentVersion().equals(versionNo)) {
            AssetManager assetManager = getAssets();
            int trys = 0;
            // Runs on the UI thread before IndexThread starts, retrying up to three times.
            while (trys < 3) {
                try {
                    FileUtil.unzipFile(assetManager.open("resource.zip"), Constants.RESOURCE_PATH);
                    // 解压成功才记下版本，失败时下次启动再解压
                    setting.setCurrentVersion(versionNo);
                    SettingModel.saveSetting(SplashActivity.this, setting);
                    break;
                } catch (Exception e) {
                    LogUtil.error(e);
                    trys++;
                }
            }

        }
    }

    private void showSplashImage(Bundle data) {
        // Decodes the cached file from its path; IndexThread sends this message only after
        // confirming that file exists.
        splashImage.setBackgroundDrawable(Drawable.createFromPath(data.getString("splashImagePath")));

        // IndexThread's start time, so fetch and download time count toward the 3 s window.
        final long startTime = data.getLong("startTime");

        // The local index check and any upgrade dialog run on a new thread with its own Looper
        // rather than on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                final Index index = IndexModel.getIndexInfoFromLocal(SplashActivity.this);

                // Upgrade is offered only when the index carries a version number that differs
                // from the installed one; an empty version skips it.
                if (!Validators.isEmpty(index.getVersionNo()) && !index.getVersionNo().equals(Config.getVersioNo(SplashActivity.this))) {
                    upgradeApplication(index, startTime);
                } else {
                    goNextActivity(startTime);
                    Looper.myLooper().quit();
                }

                // When a dialog is shown, this loop keeps the thread alive until its dismiss
                // listener quits; otherwise quit already ran and loop returns at once.
                Looper.loop();
            }
        }).start();
    }

    private void upgradeApplication(final Index index, final long startTime) {
        final Setting setting = SettingModel.getSetting(SplashActivity.this);
        // Offers the dialog when no snooze is stored (0) or the snooze time has passed; otherwise
        // continues directly.
        if (setting.getNextCheckUpgrate() == 0 || setting.getNextCheckUpgrate() < System.currentTimeMillis()) {
            CustomDialog.Builder alert = new CustomDialog.Builder(SplashActivity.this);
            // The version description is HTML and is reduced to plain text for the dialog.
            alert.setTitle("有新版本可用").setMessage(Html.fromHtml(index.getVersionDesc()).toString());
            alert.setYesText("马上变身", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download runs in UpgradeService, with the source URL and target APK path
                    // as extras, while the app goes on to CenterActivity.
                    Intent intent = new Intent(SplashActivity.this, UpgradeService.class);
                    intent.putExtra("downloadUrl", index.getVersionUrl());
                    intent.putExtra("apkFile", Constants.UPDATE_APK_PATH + "dratatra-android.apk");
                    startService(intent);

                    goNextActivity(startTime);

                    dialog.dismiss();
                }
            });
            alert.setNoText("以后再说", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 7天后再检查升级
                    setting.setNextCheckUpgrate(System.currentTimeMillis() + Constants.APP_UPGRATE_TIMEINTERVAL);
                    SettingModel.saveSetting(SplashActivity.this, setting);

                    goNextActivity(startTime);

                    dialog.dismiss();
                }
            });
            // The dialog runs on this thread's looper, which is quit when the dialog closes.
            CustomDialog upgradeDialog = alert.create();
            upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Looper.myLooper().quit();
                }
            });
            upgradeDialog.show();
        } else {
            goNextActivity(startTime);
            Looper.myLooper().quit();
        }
    }

    /**
     * 启动下一个页面
     */
    private void gotoActivity(final Class<?> cls, long delay) {
        // Starts the activity after delay ms through ThreadUtils instead of blocking the calling
        // thread.
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, cls);
                // SINGLE_TOP reuses the target activity if it is already on top instead of
                // stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A 'message' extra the splash was started with is passed on to the next activity.
                Bundle bundle = SplashActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    if (message != null) {
                        intent.putExtra("message", message);
                    }
                }

                LogUtil.error("goto next activity " + (System.currentTimeMillis() - begin));

                startActivity(intent);
            }
        }, delay);
    }

    private void goNextActivity(long startTime) {
        // Example: startTime 1000 and now 2200 give costTime 1200 and keepTime 1800 ms; callers
        // passing 0 get a huge costTime, so keepTime clamps to 0 and the switch is immediate.
        long costTime = System.currentTimeMillis() - startTime;
        long keepTime = SPLASH_DELAY_MILLIS - costTime;
        if (keepTime < 0) {
            keepTime = 0;
        }

        // Considered only while the 'first_open_key' preference is true (default true), and sent
        // at most once because of the local 'shortcut' flag.
        if ((Boolean) PreferenceModel.instance(SplashActivity.this).getSystemProperties("first_open_key", true, Types.BOOLEAN)) {
            // The shortcut targets this splash activity, so launching from it runs the same
            // startup path.
            ComponentName comp = new ComponentName(SplashActivity.this.getPackageName(), "com.dratatra.activity.SplashActivity");
            if (!spShortcut.getBoolean("shortcut", false)) {
                createShortcut(R.string.app_name, R.drawable.logo, new Intent(Intent.ACTION_MAIN).setComponent(comp));
            }
        }

        gotoActivity(CenterActivity.class, keepTime);

        // 启动消息推送服务
        PushModel.start(SplashActivity.this);
    }

    private void initData() {
        // Screen size and density go into LocalPxUtils' static fields for use by other code.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LocalPxUtils.width = dm.widthPixels;
        LocalPxUtils.height = dm.heightPixels;
        LocalPxUtils.density = dm.density;
        LocalPxUtils.densityDpi = dm.densityDpi;
    }

    private void createShortcut(int resId, int iconId, Intent startIntent) {

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(resId));

        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 'duplicate' false asks the launcher not to add a second icon with the same name.
        shortcut.putExtra("duplicate", false);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, iconId);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(shortcut);

        // Recorded right after the broadcast so later launches skip it.
        spShortcut.edit().putBoolean("shortcut", true).commit();
    }

    private class IndexThread implements Runnable {

        @Override
        public void run() {
            // Prepared so upgradeApplication can show its dialog from this thread; on paths that
            // show nothing here, the looper is quit just before loop.
            Looper.prepare();

            long startTime = System.currentTimeMillis();

            Index index = IndexModel.getIndexInfo(SplashActivity.this);

            User user = UserModel.getUser(SplashActivity.this);
            // A visitor id is taken from the index's user id only when none is stored yet.
            if (Validators.isEmpty(user.getVisitorId())) {
                user.setVisitorId(index.getUserId());

                UserModel.save(SplashActivity.this, user);
            }

            String splashImageUrl = index.getLoginImage();
            File splashImageFile = null;
            String splashImagePath = "";
            if (!Validators.isEmpty(splashImageUrl)) {
                // The cache name is the text after the last '/', e.g. a URL ending in /img/b.jpg
                // is stored as LOGIN_IMAGE_PATH + 'b.jpg', so an already cached image is not
                // fetched again.
                String loginImageName = splashImageUrl.substring(splashImageUrl.lastIndexOf("/") + 1);
                splashImagePath = Constants.LOGIN_IMAGE_PATH + loginImageName;
                splashImageFile = new File(splashImagePath);
                if (!splashImageFile.exists()) {
                    Bitmap loadImageBitmap = BitmapUtils.getHttpBitmap(splashImageUrl);

                    BitmapUtils.saveBitmap2FileName(loadImageBitmap, splashImagePath);
                }
            }
            // Sent only when the image exists after the download attempt; showSplashImage then
            // runs the version check itself.
            if (splashImageFile != null && splashImageFile.exists()) {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("splashImagePath", splashImagePath);
                data.putLong("startTime", startTime);
                message.setData(data);
                message.what = MSG_WHAT_SPLASHIMAGE;
                handler.sendMessage(message);
                Looper.myLooper().quit();
            } else {
                // 有新版本更新
                if (!Validators.isEmpty(index.getVersionNo()) && !index.getVersionNo().equals(Config.getVersioNo(SplashActivity.this))) {
                    // With no splash image the upgrade check happens here with startTime 0, so no
                    // display time is kept.
                    upgradeApplication(index, 0);
                } else {
                    goNextActivity(0);
                    Looper.myLooper().quit();
                }
            }

            Looper.loop();
        }
    }
}
