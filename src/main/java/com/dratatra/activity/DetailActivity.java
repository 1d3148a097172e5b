/*
 * Shows one article of a content thread in a web view, with a title bar, a foot bar, a settings
 * panel (full screen, night mode, font size), a catalog of articles, following and sharing. Worker
 * runnables fetch pages, the catalog and the follow state through ContentModel, UserModel and
 * HttpUtils, then post Messages to one main-thread handler whose handlerMessage updates the views.
 * The page script calls back through DetailJavascriptInterface, registered as "Android". The
 * activity drives the page with javascript: URLs such as setFS, setFullScreen, setNightModel and
 * getCurArtId. contentId and articleId are shared by the UI thread and these workers, and each
 * worker reads them when it runs.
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
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.adapter.ArticleAdapter;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.URLConstants;
import com.dratatra.entity.Catalog;
import com.dratatra.entity.Index;
import com.dratatra.entity.Setting;
import com.dratatra.entity.Share;
import com.dratatra.entity.User;
import com.dratatra.model.ContentModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.SettingModel;
import com.dratatra.model.UserModel;
import com.dratatra.thirdparty.poptip.ArrowLocation;
import com.dratatra.thirdparty.poptip.PopTipRelativeLayout;
import com.dratatra.thirdparty.poptip.PopTipView;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.thirdparty.segmentedcontrol.SegmentedGroup;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.HttpResult;
import com.dratatra.util.HttpUtils;
import com.dratatra.util.JsonUtils;
import com.dratatra.util.LogUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.ToastUtils;
import com.dratatra.util.Util;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomWebView;
import com.dratatra.view.ShareView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * Public, unlike the other codes, so code outside this class can post it with the chosen
	 * article id as a String in obj; this handler is passed to ArticleAdapter in initCatalog.
	 */
	public static final int MSG_WHAT_CATALOG_CLICK = 8;

	/**
	 * Private codes for handlerMessage; they share one handler with CustomWebView's codes, and
	 * handlerMessage tests them in one if-chain, so a clash would send a message to the earlier
	 * branch.
	 */
	private static final int MSG_WHAT_SHARE_SHOW = 1;
	private static final int MSG_WHAT_FOLLOW_RESULT = 2;
	private static final int MSG_WHAT_DETAIL_INFO = 3;
	private static final int MSG_WHAT_INFO_RESULT = 5;
	private static final int MSG_WHAT_DISABLE_SLIDING = 6;
	private static final int MSG_WHAT_CATALOG_SHOW = 7;
	private static final int MSG_WHAT_NOMORE_CONTENT = 9;
	private static final int MSG_WHAT_REFRESH_RESULT = 10;
	private static final int MSG_WHAT_SHOW_FOLLOWING = 11;
	private static final int MSG_WHAT_HIDE_FOLLOWING = 12;

	/**
	 * Static, so the state is shared by every instance of this activity; set by the page through
	 * disableSliding, it blocks the swipe gestures in onTouch and makes Back clear it first.
	 */
	private static boolean disableSliding = false;

	private ImageView backImage, shareImage;
	private TextView floorText;
	private CustomWebView webView;

	private RelativeLayout footLayout, settingLayout;
	private ImageView settingImage;
	private ImageView commentImage;
	private ImageView followImage;
	private ImageView followingImage;

	private RelativeLayout catalogLayout;
	private ImageView catalogImage;
	private ListView catalogList;
	private Catalog catalog;
	private ArticleAdapter articleAdapter;

	private TextView fullText, nightText, fontText;
	private SegmentedGroup fontSegmented;

	private ShareView shareView;
	private Share share;

	private String contentId, articleId;
	/**
	 * True only when the last page load reported success; initModel pushes setNightModel to the
	 * page only while this holds.
	 */
	private boolean hasLoad;

	private PopTipRelativeLayout popTipLayout;
	private PopTipView followPopTip;
	private PopTipView endPopTip;

	/**
	 * Latch so one swipe fires goCommentsPage only once; it is cleared again in onResume.
	 */
	private static boolean loading = false;

	/**
	 * A left swipe must move past -150 px horizontally and reach more than 200 px/s (see
	 * getScrollVelocity).
	 */
	private static final int XDISTANCE_MIN = -150;
	private static final int XSPEED_MIN = 200;
	private float xMove;
	private float xDown;
	private float yMove;
	private float yDown;
	private VelocityTracker mVelocityTracker;

	/**
	 * True while a follow request is in flight; the follow button ignores taps until it is
	 * cleared.
	 */
	private boolean following;

	/**
	 * Created on the main thread, so messages sent by the worker threads are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity needs either a contentId extra or a "message" extra; with neither it
		// finishes before inflating any view.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle != null ? bundle.getString("contentId") : null;
		articleId = bundle != null ? bundle.getString("articleId") : null;

		if (StringUtil.isEmpty(contentId)) {
			if (bundle == null || bundle.get("message") == null) {
				finish();
				return;
			}
		}

		// titleLayout and footLayout are looked up before initWebView, because initWebView can
		// call loadHtml, which changes their visibility.
		setContentView(R.layout.detail);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		footLayout = (RelativeLayout) findViewById(R.id.footLayout);
		initTop();
		initWebView();
		initFoot();
		initSetting();
		initCatalog();
		initPopTip();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loading = false;

		// The "message" extra is a ';'-separated string whose fields 4 and 5 (zero-based) are the
		// content and article ids, so it needs at least six fields. It is removed so that a later
		// resume does not load the page again.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			String message = data.getString("message");
			if (!StringUtil.isEmpty(message)) {
				getIntent().removeExtra("message");
				String[] arr = message.split(";");
				contentId = arr[4];
				articleId = arr[5];
				if (!StringUtil.isEmpty(contentId)) {
					loadHtml();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		User user = UserModel.getUser(this);
		// Sends the user id to the page's fnRecord, or the visitor id when the user id is empty.
		webView.loadUrl("javascript:fnRecord('"
				+ (!StringUtil.isEmpty(user.getUserId()) ? user.getUserId()
						: user.getVisitorId()) + "');");
		// The pause is held back 500 ms by sleeping on the main thread; an interrupt only ends the
		// wait early.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		super.onPause();
	}

	/**
	 * Runs on the main thread for every code the workers, the web view, the JS interface and the
	 * catalog adapter send.
	 */
	private void handlerMessage(Message msg) {
		if (msg.what == MSG_WHAT_SHOW_FOLLOWING) {
			followingImage.setVisibility(View.VISIBLE);
			followingImage.startAnimation(Util.buildRotateAnimation(1000));
		} else if (msg.what == MSG_WHAT_HIDE_FOLLOWING) {
			followingImage.setVisibility(View.GONE);
			followingImage.clearAnimation();
		} else if (msg.what == MSG_WHAT_FOLLOW_RESULT) {
			following = false;
			// obj is a Boolean; for this code it holds the new follow state.
			boolean follow = Boolean.parseBoolean(msg.obj.toString());
			if (follow) {
				ToastUtils.displayTextShort(this, "追帖成功");
			} else {
				ToastUtils.displayTextShort(this, "已停追");
			}
			initFollow(follow);
		} else if (msg.what == MSG_WHAT_DETAIL_INFO) {
			detailInfo((JSONObject) msg.obj);
		} else if (msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR || msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS) {
			// page load result reported by the web view, 10000 meaning loaded
			loadResult(msg);
		} else if (msg.what == MSG_WHAT_INFO_RESULT) {
			initFollow(Boolean.parseBoolean(msg.obj.toString()));
		} else if (msg.what == MSG_WHAT_DISABLE_SLIDING) {
			// obj is the Boolean from the page's disableSliding: true hides both bars, false shows
			// them.
			if (Boolean.parseBoolean(msg.obj.toString())) {
				footLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);
			} else {
				footLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == MSG_WHAT_CATALOG_CLICK) {
			// A catalog row was picked: hide the catalog, switch articleId and fetch that article
			// in the background.
			catalogLayout.setVisibility(View.GONE);
			articleId = (String) msg.obj;

			Setting setting = SettingModel.getSetting(this);
			if (setting.getFullScreen()) {
				titleLayout.setVisibility(View.VISIBLE);
				footLayout.setVisibility(View.VISIBLE);
			}

			webView.showLoading();
			new Thread(new ContentRefreshThread()).start();
		} else if (msg.what == MSG_WHAT_CATALOG_SHOW) {
			// Reads the catalog again from local storage rather than from the worker; for example,
			// 12 floors shows "共12楼".
			catalog = ContentModel.getCatalogFromLocal(this, contentId);
			if (catalog != null) {
				floorText.setText("共" + catalog.getFloors() + "楼");
				articleAdapter.setCurrentArticle(articleId);
				articleAdapter.setArticles(catalog.getArticles());
				articleAdapter.notifyDataSetChanged();
				floorText.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == MSG_WHAT_SHARE_SHOW) {
			if (shareView == null) {
				shareView = new ShareView(this);
				addContentView(shareView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			shareView.bringToFront();
			shareView.setShare(share);
			shareView.show();
		} else if (msg.what == MSG_WHAT_NOMORE_CONTENT) {
			initEndPopTip();
		} else if (msg.what == MSG_WHAT_REFRESH_RESULT) {
			// Path of the cached page, e.g. contentId "42" and articleId "3" give HTML_PATH +
			// "42/42_3.html".
			String htmlFile = Constants.HTML_PATH + contentId + "/" + contentId
					+ "_" + articleId + ".html";
			// If the ids would resolve outside HTML_PATH (for example through ".."), nothing is
			// loaded.
			if (!isUnderHtmlPath(new File(htmlFile))) {
				return;
			}
			if ((new File(htmlFile)).exists()) {
				ContentModel.add(this, contentId);
			}
			// msg.obj is not read here, so a cached copy is still shown when the fetch failed.
			webView.loadUrl("file://" + htmlFile);
		}
	}

	/**
	 * Compares canonical paths against the base plus a separator, so a sibling such as "html2/"
	 * does not count as under "html/"; any IOException yields false.
	 */
	private static boolean isUnderHtmlPath(File file) {
		try {
			String basePath = new File(Constants.HTML_PATH).getCanonicalPath()
					+ File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Accepts only dotted identifiers such as "app.cb" or "$_x1"; null, empty strings and anything
	 * with quotes or parentheses fail, so only a function name can be put into a javascript: URL.
	 */
	private static boolean isScriptName(String name) {
		return name != null
				&& name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	private void initPopTip() {
		popTipLayout = (PopTipRelativeLayout) findViewById(R.id.popTipLayout);
	}

	private void loadResult(Message msg) {
		// Only MSG_WHAT_REFRESH_SUCCESS counts as loaded. initModel sends setNightModel only after
		// this is true.
		hasLoad = msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS;

		Setting setting = SettingModel.getSetting(this);
		if (setting.getFullScreen()) {
			titleLayout.setVisibility(View.VISIBLE);
			footLayout.setVisibility(View.VISIBLE);
		}

		// The catalog is fetched once, after the first load result, whether it succeeded or not;
		// MSG_WHAT_CATALOG_SHOW later fills the list.
		if (catalog == null) {
			new Thread(new ContentCatalogThread()).start();
		}

		if (hasLoad) {
			// After a successful load the full-screen flag and text size are pushed 100 ms later,
			// reading the stored setting at that moment.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Setting setting = SettingModel.getSetting(DetailActivity.this);
					webView.loadUrl("javascript:setFullScreen("
							+ (setting.getFullScreen() ? 1 : 0) + ");", null);
					webView.loadUrl("javascript:setFS(" + setting.getTextSize()
							+ ");");
				}
			}, 100);
		}
	}

	/**
	 * Tapping the dimmed catalog layout closes it; the adapter starts empty and is filled by
	 * MSG_WHAT_CATALOG_SHOW.
	 */
	private void initCatalog() {
		catalogLayout = (RelativeLayout) findViewById(R.id.catalogLayout);
		catalogLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				catalogLayout.setVisibility(View.GONE);
			}
		});
		catalogImage = (ImageView) findViewById(R.id.catalogImage);
		catalogList = (ListView) findViewById(R.id.catalogList);
		catalogList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		articleAdapter = new ArticleAdapter(this, handler,
				new ArrayList<>());
		catalogList.setAdapter(articleAdapter);
	}

	/**
	 * Handles the page's detail JSON. When isUpdate is 0 it only sets the follow button, first
	 * showing the spinner for 2 s if isFollow is true. Otherwise it opens the catalog at the
	 * current article; catalog must already be loaded here.
	 */
	private void detailInfo(JSONObject jsonObject) {
		articleId = JsonUtils.getString(jsonObject, "articleId", "0");
		if (JsonUtils.getInt(jsonObject, "isUpdate", 0) == 0) {
			final boolean hasFollow = JsonUtils.getBoolean(jsonObject,
					"isFollow", false);
			if (!hasFollow) {
				initFollow(hasFollow);
			} else {
				handler.sendEmptyMessage(MSG_WHAT_SHOW_FOLLOWING);

				handler.postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(MSG_WHAT_HIDE_FOLLOWING);
						initFollow(hasFollow);
					}
				}, 2000);
			}
		} else {
			articleAdapter.setCurrentArticle(articleId);
			articleAdapter.setArticles(catalog.getArticles());
			articleAdapter.notifyDataSetChanged();

			catalogLayout.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(articleId)) {
				// Rows are zero-based, so articleId "5" selects row 4; an id that is not numeric
				// makes parseInt throw.
				catalogList.setSelection(Integer.parseInt(articleId) - 1);
			}
		}
	}

	/**
	 * Opening is indirect: the page is asked for its current article id, and the catalog is shown
	 * when detailInfo comes back with isUpdate set.
	 */
	private void showCatalog() {
		if (catalogLayout.getVisibility() == View.VISIBLE) {
			catalogLayout.setVisibility(View.GONE);
		} else {
			webView.loadUrl("javascript:getCurArtId();");
		}
	}

	private void initTop() {
		backImage = (ImageView) findViewById(R.id.backImage);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		floorText = (TextView) findViewById(R.id.floorText);
		floorText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCatalog();
			}
		});
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!Util.hasNetwork(DetailActivity.this)) {
					ToastUtils.displayTextShort(DetailActivity.this, "无可用网络连接!");
				} else {
					// Sharing starts in the page; it answers through showShare, which builds the
					// Share and posts MSG_WHAT_SHARE_SHOW.
					webView.loadUrl("javascript:fnShare();", null);
				}
			}
		});
	}

	private void initWebView() {
		webView = (CustomWebView) findViewById(R.id.webView);
		// Pull-to-refresh is off; a retry happens only by tapping the refresh layout, which
		// refetches the current article.
		webView.setMode(PullToRefreshBase.Mode.DISABLED);
		webView.setHandler(handler);
		webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Setting setting = SettingModel.getSetting(DetailActivity.this);
						if (setting.getFullScreen()) {
							titleLayout.setVisibility(View.VISIBLE);
							footLayout.setVisibility(View.VISIBLE);
						}

						webView.showLoading();
						new Thread(new ContentRefreshThread()).start();
					}
				});
		// Registers this activity as the touch listener of the inner WebView, so onTouch sees the
		// page's swipes.
		webView.getPullRefreshWebView().getRefreshableView()
				.setOnTouchListener(this);
		WebView innerWebView = webView.getPullRefreshWebView()
				.getRefreshableView();
		innerWebView.addJavascriptInterface(
				new DetailJavascriptInterface(this, innerWebView), "Android");
		// Loads here only when contentId came in the extras; the "message" path loads in onResume.
		if (!StringUtil.isEmpty(contentId)) {
			loadHtml();
		}
	}

	/**
	 * Shows the bars in full-screen mode, then fetches in the background; the page itself is
	 * loaded when MSG_WHAT_REFRESH_RESULT arrives.
	 */
	private void loadHtml() {
		Setting setting = SettingModel.getSetting(this);
		if (setting.getFullScreen()) {
			titleLayout.setVisibility(View.VISIBLE);
			footLayout.setVisibility(View.VISIBLE);
		}

		new Thread(new ContentRefreshThread()).start();
	}

	/**
	 * Stores the state as a Boolean tag, which initModel, the follow click and the pop tips later
	 * read back by its string form.
	 */
	private void initFollow(final boolean follow) {
		followImage.setTag(follow);
		boolean nightModel = SettingModel.getSetting(this).getNightModel();
		if (follow) {
			followImage
					.setImageResource(nightModel ? R.drawable.detail_follow_select_btn_night
							: R.drawable.detail_follow_select_btn);
		} else {
			followImage
					.setImageResource(nightModel ? R.drawable.detail_follow_btn_night
							: R.drawable.detail_follow_btn);
		}
	}

	private void initFoot() {
		footLayout = (RelativeLayout) findViewById(R.id.footLayout);
		settingImage = (ImageView) findViewById(R.id.settingImage);
		settingImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (settingLayout.getVisibility() == View.GONE) {
					settingLayout.setVisibility(View.VISIBLE);
				} else {
					settingLayout.setVisibility(View.GONE);
				}
			}
		});
		commentImage = (ImageView) findViewById(R.id.commentImage);
		commentImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				webView.loadUrl("javascript:goCommentsPage();", null);
			}
		});
		followingImage = (ImageView) findViewById(R.id.followingImage);
		followImage = (ImageView) findViewById(R.id.followImage);
		// The empty tag means the follow state is not known yet; taps are ignored until detailInfo
		// or ContentInfoThread sets it.
		followImage.setTag("");
		followImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (followImage.getTag().equals("") || following) {
					return;
				}

				if (followPopTip != null && followPopTip.isShown()) {
					hideFollowPopTip();
				}
				if (endPopTip != null) {
					hideEndPopTip();
				}

				// Set before the checks so a second tap is rejected; each early exit clears it,
				// and the worker clears it on failure or through MSG_WHAT_FOLLOW_RESULT.
				following = true;
				if (!Util.hasNetwork(DetailActivity.this)) {
					ToastUtils.displayTextShort(DetailActivity.this, "无可用网络连接!");
					following = false;
				} else if (!UserModel.hasLogin(DetailActivity.this)) {
					// The request code is matched in onActivityResult, which refetches the follow
					// state after login.
					startActivityForResult(new Intent(DetailActivity.this,
							LoginActivity.class), LOGIN_RESULT_CODE);
					following = false;
				} else {
					new Thread(new ContentFollowThread()).start();
				}
			}
		});
	}

	/**
	 * Back closes the top overlay first, in this order: settings, catalog, then the page's picture
	 * view (via _picRemove). Only when none is open does the default Back handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingLayout.getVisibility() == View.VISIBLE) {
				settingLayout.setVisibility(View.GONE);
				return false;
			} else if (catalogLayout.getVisibility() == View.VISIBLE) {
				catalogLayout.setVisibility(View.GONE);
				return false;
			} else if (disableSliding) {
				disableSliding = false;
				setSwipeBackEnable(!disableSliding);
				webView.loadUrl("javascript:_picRemove()");
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the settings panel; each control saves the changed Setting and pushes it to the page
	 * at once.
	 */
	private void initSetting() {
		settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
		LinearLayout settingCancelLayout = (LinearLayout) findViewById(R.id.settingCancelLayout);
		// The cancel area is a half-transparent black layer; tapping it closes the panel.
		settingCancelLayout.setBackgroundColor(Color.BLACK);
		settingCancelLayout.setAlpha(0.5f);
		settingCancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				settingLayout.setVisibility(View.GONE);
			}
		});

		final Setting setting = SettingModel.getSetting(this);

		fullText = (TextView) findViewById(R.id.fullText);
		fullText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Setting setting = SettingModel.getSetting(DetailActivity.this);
				setting.setFullScreen(!setting.getFullScreen());
				SettingModel.saveSetting(DetailActivity.this, setting);

				fullText.setCompoundDrawables(
						null,
						null,
						DetailActivity.this.getCheckboxDrawable(setting
								.getFullScreen()), null);
				webView.loadUrl("javascript:setFullScreen("
						+ (!setting.getFullScreen() ? 0 : 1) + ");", null);
			}
		});

		nightText = (TextView) findViewById(R.id.nightText);
		nightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Setting setting = SettingModel.getSetting(DetailActivity.this);
				setting.setNightModel(!setting.getNightModel());
				SettingModel.saveSetting(DetailActivity.this, setting);

				nightText.setCompoundDrawables(null, null,
						DetailActivity.this.getCheckboxDrawable(setting
								.getNightModel()), null);

				initModel(setting.getNightModel());
			}
		});

		fontText = (TextView) findViewById(R.id.fontText);

		fontSegmented = (SegmentedGroup) findViewById(R.id.fontSegmented);
		fontSegmented
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Small maps to -1, big to 1, and medium or any other id to 0.
						int textSize = 0;
						if (checkedId == R.id.fontSmallButton) {
							textSize = -1;
						} else if (checkedId == R.id.fontBigButton) {
							textSize = 1;
						}

						Setting setting = SettingModel
								.getSetting(DetailActivity.this);
						setting.setTextSize(textSize);
						SettingModel.saveSetting(DetailActivity.this, setting);

						webView.loadUrl("javascript:setFS(" + textSize + ");");
					}
				});
		// The listener is attached before this check, so the first check also saves the size and
		// sends setFS; a stored value other than -1 or 0 selects the big button.
		fontSegmented
				.check(setting.getTextSize() == -1 ? R.id.fontSmallButton
						: setting.getTextSize() == 0 ? R.id.fontMediumButton
								: R.id.fontBigButton);
	}

	/**
	 * Reapplies every day or night drawable and color; it runs when night mode is toggled, and the
	 * pop tips and the share view are updated only if they exist.
	 */
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);
		backImage
				.setImageResource(nightModel ? R.drawable.back_btn_night
						: R.drawable.back_btn);
		floorText.setTextColor(ColorUtil.getTitleTextColor(nightModel));
		Drawable drawable = getResources().getDrawable(
				nightModel ? R.drawable.detail_catalog_btn_night
						: R.drawable.detail_catalog_btn);
		// The catalog arrow beside the floor count is sized 5 dp by 48 dp, converted to pixels.
		drawable.setBounds(0, 0, (int) DisplayUtil.getPxByDp(this, 5),
				(int) DisplayUtil.getPxByDp(this, 48));
		floorText.setCompoundDrawables(null, null, drawable, null);
		shareImage
				.setImageResource(nightModel ? R.drawable.share_btn_night
						: R.drawable.share_btn);

		webView.setModel(nightModel);
		if (hasLoad) {
			webView.loadUrl("javascript:setNightModel("
					+ (nightModel ? 1 : 0) + ");");
		}

		catalogImage
				.setImageResource(nightModel ? R.drawable.detail_catalog_top_night
						: R.drawable.detail_catalog_top);
		LinearLayout parent = (LinearLayout) catalogList.getParent();
		parent.setBackgroundResource(nightModel ? R.drawable.detail_catalog_border_night
				: R.drawable.detail_catalog_border);
		parent.setAlpha(0.95f);

		// The foot bar's background is set on its first child view.
		footLayout
				.getChildAt(0)
				.setBackgroundResource(
						nightModel ? R.drawable.detail_foot_bg_night
								: R.drawable.detail_foot_bg);
		settingImage
				.setImageResource(nightModel ? R.drawable.detail_setting_btn_night
						: R.drawable.detail_setting_btn);
		commentImage
				.setImageResource(nightModel ? R.drawable.detail_comment_btn_night
						: R.drawable.detail_comment_btn);
		followingImage
				.setImageResource(nightModel ? R.drawable.detail_following_night
						: R.drawable.detail_following);
		// The tag is "true" only after a known followed state; an empty or false tag shows the
		// unselected button.
		if (followImage.getTag().toString().equals("true")) {
			followImage
					.setImageResource(nightModel ? R.drawable.detail_follow_select_btn_night
							: R.drawable.detail_follow_select_btn);
		} else {
			followImage
					.setImageResource(nightModel ? R.drawable.detail_follow_btn_night
							: R.drawable.detail_follow_btn);
		}

		Drawable onDrawable = this.getCheckboxDrawable(true);
		Drawable offDrawable = this.getCheckboxDrawable(false);
		Setting setting = SettingModel.getSetting(this);
		int textColor = ColorUtil.getLineTextColor(nightModel);
		int bgResId = nightModel ? R.drawable.line_bg_night
				: R.drawable.line_bg;
		fullText.setTextColor(textColor);
		fullText.setCompoundDrawables(null, null,
				setting.getFullScreen() ? onDrawable : offDrawable, null);
		fullText.setBackgroundResource(bgResId);
		nightText.setTextColor(textColor);
		nightText.setCompoundDrawables(null, null,
				setting.getNightModel() ? onDrawable : offDrawable, null);
		nightText.setBackgroundResource(bgResId);
		fontText.setTextColor(textColor);
		((View) fontText.getParent()).setBackgroundResource(bgResId);

		fontSegmented
				.setColor(
						nightModel ? Color.rgb(116, 116, 116) : Color.rgb(153,
								153, 153),
						nightModel ? Color.rgb(116, 116, 116) : Color.WHITE,
						ColorUtil.getLineBackgoundColor(nightModel),
						nightModel ? Color.rgb(26, 82, 118) : Color.rgb(8, 163,
								224),
						nightModel ? Color.rgb(68, 68, 68) : Color.rgb(220,
								220, 220));

		int padding = (int) DisplayUtil.getPxByDp(this, 20);
		fullText.setPadding(padding, 0, padding, 0);
		nightText.setPadding(padding, 0, padding, 0);

		if (followPopTip != null) {
			followPopTip.initModel(nightModel);
		}
		if (endPopTip != null) {
			endPopTip.initModel(nightModel);
		}
		if (shareView != null) {
			shareView.initModel(nightModel);
		}
	}

	/**
	 * Flips the follow state read from the button tag and reports the new value through
	 * MSG_WHAT_FOLLOW_RESULT.
	 */
	private class ContentFollowThread implements Runnable {
		public void run() {
			// The worker's looper is quit when the follow is sent, so the thread ends.
			Looper.prepare();

			final boolean hasFollow = followImage.getTag().toString()
					.equals("true");
			// When following, the spinner stays for about 2 s overall: the request time is capped
			// at 2000 ms and subtracted, so a 600 ms request waits a further 1400 ms.
			long timestamp = System.currentTimeMillis();
			if (!hasFollow) {
				handler.sendEmptyMessage(MSG_WHAT_SHOW_FOLLOWING);
			}
			boolean success = UserModel.followContent(DetailActivity.this,
					contentId, !hasFollow);
			// On failure the spinner is hidden only if it was shown (follow, not unfollow), and
			// the flag is cleared from this worker thread.
			if (!success) {
				if (!hasFollow) {
					handler.sendEmptyMessage(MSG_WHAT_HIDE_FOLLOWING);
				}
				ToastUtils.displayTextShort(DetailActivity.this, "操作失败");
				following = false;
			} else if (hasFollow) {
				Message message = new Message();
				message.obj = !hasFollow;
				message.what = MSG_WHAT_FOLLOW_RESULT;
				handler.sendMessage(message);
			} else {
				timestamp = System.currentTimeMillis() - timestamp;
				if (timestamp > 2000) {
					timestamp = 2000;
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(MSG_WHAT_HIDE_FOLLOWING);

						Message message = new Message();
						message.obj = !hasFollow;
						message.what = MSG_WHAT_FOLLOW_RESULT;
						handler.sendMessage(message);
					}
				}, 2000 - timestamp);
			}

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Fetches the catalog for contentId; the result is not passed on, because
	 * MSG_WHAT_CATALOG_SHOW reads it with getCatalogFromLocal.
	 */
	private class ContentCatalogThread implements Runnable {
		public void run() {
			Looper.prepare();
			Catalog catalog = ContentModel.getCatalog(DetailActivity.this,
					contentId);
			if (catalog == null) {
				ToastUtils.displayTextShort(DetailActivity.this, "获取目录数据失败");
			} else {
				handler.sendEmptyMessage(MSG_WHAT_CATALOG_SHOW);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}

	/**
	 * Overrides the hooks of CustomJavascriptInterface; view changes are sent through handler
	 * messages rather than made here.
	 */
	private class DetailJavascriptInterface extends
			CustomJavascriptInterface {

		public DetailJavascriptInterface(Context context, WebView webView) {
			super(context, webView);
		}

		/**
		 * The page's url is joined with "&partnerNo=", so it is expected to carry a query string
		 * already.
		 */
		protected void showShare(JSONObject jsonObject) {
			if (!Util.hasNetwork(DetailActivity.this)) {
				ToastUtils.displayTextShort(DetailActivity.this, "无可用网络连接!");
			} else {
				share = new Share();
				share.setTitle(JsonUtils.getString(jsonObject, "title", "未知标题"));
				share.setContent(JsonUtils.getString(jsonObject, "content", ""));
				share.setImage(JsonUtils.getString(jsonObject, "imgPath", ""));
				share.setUrl(JsonUtils.getString(jsonObject, "url", "")
						+ "&partnerNo="
						+ Config.getPartnerNo(DetailActivity.this));
				Message message = new Message();
				message.what = MSG_WHAT_SHARE_SHOW;
				handler.sendMessage(message);
			}
		}

		protected void detailInfo(JSONObject jsonObject) {
			getSettingInfo(jsonObject);
			Message message = new Message();
			message.obj = jsonObject;
			message.what = MSG_WHAT_DETAIL_INFO;
			handler.sendMessage(message);
		}

		/**
		 * Swipe-back is switched at once from here, while the bars are changed through
		 * MSG_WHAT_DISABLE_SLIDING on the main thread.
		 */
		protected void disableSliding(JSONObject jsonObject) {
			disableSliding = JsonUtils
					.getBoolean(jsonObject, "disabled", false);
			setSwipeBackEnable(!disableSliding);

			Message message = new Message();
			message.obj = disableSliding;
			message.what = MSG_WHAT_DISABLE_SLIDING;
			handler.sendMessage(message);
		}

		/**
		 * The page asks for another article by id. It is fetched if the network is up, then read
		 * from the cache and handed to the page's callback as a percent-encoded string.
		 */
		protected void loadContent(final JSONObject jsonObject) {
			final String targetArticleId = JsonUtils.getString(jsonObject,
					"articleId", "");
			if (!StringUtil.isEmpty(targetArticleId)) {
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();

						if (Util.hasNetwork(DetailActivity.this)) {
							ContentModel.getData(DetailActivity.this,
									contentId, targetArticleId);
						}

						File htmlFile = new File(Constants.HTML_PATH
								+ contentId + "/" + contentId + "_"
								+ targetArticleId + ".html");
						String html = "";
						try {
							// A missing file or one outside HTML_PATH leaves articleId unchanged,
							// and the callback gets an empty string.
							if (htmlFile.exists() && isUnderHtmlPath(htmlFile)) {
								articleId = targetArticleId;
								html = FileUtils.readFileToString(htmlFile,
										"UTF-8");
								ContentModel.add(DetailActivity.this, contentId);
							}
							// Line breaks are removed and URLEncoder's '+' for a space becomes
							// %20, so "a b\n" turns into "a%20b".
							html = URLEncoder
									.encode(html
											.replaceAll("\r\n", "")
											.replaceAll("\r", "")
											.replaceAll("\n", ""), "UTF-8")
									.replaceAll("\\+", "%20");

							String callback = JsonUtils.getString(jsonObject,
									"callback", "");
							// The callback runs only if it is a plain function name, and it is run
							// on the UI thread because loadUrl must be called there.
							if (isScriptName(callback)) {
								final String script = "javascript:" + callback + "(\"" + html + "\")";
								runOnUiThread(new Runnable() {
									public void run() {
										DetailActivity.this.webView.loadUrl(script);
									}
								});
							}
						} catch (Exception e) {
							LogUtil.error(e);
						}

						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		}

		/**
		 * The page reports that there are no more articles; the handler then offers the follow
		 * tip.
		 */
		protected void noMoreContent(JSONObject jsonObject) {
			handler.sendEmptyMessage(MSG_WHAT_NOMORE_CONTENT);
		}
	}

	/**
	 * Tracks velocity for every event. A fast left swipe opens the comments page, and vertical
	 * drags of more than 50 px hide (finger up) or show (finger down) the bars in full-screen
	 * mode. Drifting more than 100 px on the other axis cancels each gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			int distanceX = (int) (xMove - xDown);
			int distanceY = (int) (yMove - yDown);
			if (!disableSliding) {
				if (distanceX < XDISTANCE_MIN && !loading
						&& Math.abs(distanceY) < 100
						&& getScrollVelocity() > XSPEED_MIN) {
					loading = true;
					webView.loadUrl("javascript:goCommentsPage();");
					break;
				}

				if (distanceY < -50 && Math.abs(distanceX) < 100) {
					Setting setting = SettingModel.getSetting(this);
					if (setting.getFullScreen()) {
						footLayout.setVisibility(View.GONE);
						titleLayout.setVisibility(View.GONE);
					}

					initFollowPopTip();
				}
				if (distanceY > 50 && Math.abs(distanceX) < 100) {
					Setting setting = SettingModel.getSetting(this);
					if (setting.getFullScreen()) {
						footLayout.setVisibility(View.VISIBLE);
						titleLayout.setVisibility(View.VISIBLE);
					}

					initFollowPopTip();
				}
			}
			break;
		}

		// Returns the activity's own onTouchEvent result; the WebView gets the event as well only
		// when this is false.
		return super.onTouchEvent(event);
	}

	/**
	 * Offered only while the button is not in the followed state; an open follow tip is hidden
	 * first. It hides itself after 8 s, and hideEndPopTip nulls it so a later call can show it
	 * again.
	 */
	private void initEndPopTip() {
		if (!followImage.getTag().toString().equals("true")) {
			if (followPopTip != null && followPopTip.isShown()) {
				followPopTip.hide();
			}

			if (endPopTip == null) {
				endPopTip = new PopTipView(this, followImage);
				endPopTip.setHideOnClick(false);
				endPopTip.set_width(230);
				endPopTip.set_height(30);
				endPopTip.set_arrow_location(ArrowLocation.bottom);
				endPopTip.set_arrow_width(10);
				endPopTip.set_arrow_point_offset(0, 0);
				endPopTip.set_pop_text("一键Mark，第一时间追楼主更新");
				endPopTip.initModel(isNightModel());
				popTipLayout.show(endPopTip);
				handler.postDelayed(new Runnable() {
					public void run() {
						hideEndPopTip();
					}
				}, 8000);
			}
		}
	}

	private void hideEndPopTip() {
		if (endPopTip != null) {
			endPopTip.hide();
			popTipLayout.removeView(endPopTip);
			endPopTip = null;
		}
	}

	/**
	 * Needs the tag to be exactly "false", so it never shows before the follow state is known.
	 * followPopTip stays non-null after hiding, so it shows at most once per activity, and only
	 * while the saved index flag is unset.
	 */
	private void initFollowPopTip() {
		if (followImage.getTag().toString().equals("false")
				&& followPopTip == null) {
			Index index = IndexModel.getIndexInfoFromLocal(this);
			if (!index.getHasDetailFollow()) {
				followPopTip = new PopTipView(this, followImage);
				followPopTip.setHideOnClick(false);
				followPopTip.set_width(150);
				followPopTip.set_height(30);
				followPopTip.set_arrow_location(ArrowLocation.bottom);
				followPopTip.set_arrow_width(10);
				followPopTip.set_arrow_point_offset(0, 0);
				followPopTip.set_pop_text("喜欢我就Mark我吧");
				followPopTip.initModel(isNightModel());
				popTipLayout.show(followPopTip);
				handler.postDelayed(new Runnable() {
					public void run() {
						hideFollowPopTip();
					}
				}, 8000);
			}
		}
	}

	/**
	 * Saves the flag so the follow tip is not offered again, then hides it.
	 */
	private void hideFollowPopTip() {
		Index index = IndexModel.getIndexInfo(this);
		index.setHasDetailFollow(true);
		IndexModel.saveIndexInfo(this, index);

		followPopTip.hide();
	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * Called on ACTION_UP; the next event obtains a fresh tracker in createVelocityTracker.
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * Units of 1000 give pixels per second; the value is absolute, so the direction comes from
	 * distanceX in onTouch.
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * success is true only with a network and a successful getData. The "加载失败!" toast appears only
	 * when no cached file exists either, and the result message is always sent so that any cached
	 * copy is shown.
	 */
	private class ContentRefreshThread implements Runnable {
		public void run() {
			Looper.prepare();

			boolean success = false;
			if (!Util.hasNetwork(DetailActivity.this)) {
				ToastUtils.displayTextShort(DetailActivity.this, "网络连接不可用!");
			} else {
				success = ContentModel.getData(DetailActivity.this, contentId,
						articleId);
				if (!success) {
					String htmlFile = Constants.HTML_PATH + contentId + "/"
							+ contentId + "_" + articleId + ".html";
					if (!(new File(htmlFile)).exists()) {
						ToastUtils.displayTextShort(DetailActivity.this, "加载失败!");
					}
				}
			}

			Message message = new Message();
			message.what = MSG_WHAT_REFRESH_RESULT;
			message.obj = success;
			handler.sendMessage(message);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Refetches the follow state after login by calling base URL + CONTENT_INFO_URL +
	 * "?contentId=" + contentId and reading "isfollow" from the response data.
	 */
	private class ContentInfoThread implements Runnable {
		public void run() {
			Looper.prepare();

			HttpResult httpResult = HttpUtils.requestURLForJson(
					Config.getBaseUrl(DetailActivity.this)
							+ URLConstants.CONTENT_INFO_URL + "?contentId="
							+ contentId, null,
					Util.buildStaticHeaders(DetailActivity.this));
			if (!httpResult.isSuccess()) {
				ToastUtils.displayTextShort(DetailActivity.this, "获取追帖信息失败");
			} else {
				boolean hasFollow = JsonUtils.getBoolean(httpResult.getData(),
						"isfollow", false);
				Message message = new Message();
				message.obj = hasFollow;
				message.what = MSG_WHAT_INFO_RESULT;
				handler.sendMessage(message);
			}

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Only the login request code is handled, and the follow state is refetched only if the user
	 * is now logged in.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_RESULT_CODE) {
			if (UserModel.hasLogin(this)) {
				new Thread(new ContentInfoThread()).start();
			}
		}
	}
}
