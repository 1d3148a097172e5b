/*
 * Shows a keyword box above a CustomWebView and loads search results as web pages. onCreate wires
 * the top bar first and the web view second. initModel then recolours those same views and pushes
 * the night flag into the page, so every view field must already be assigned when it runs. Each
 * route to a query (keyboard search or Enter, the search icon, a tap on the refresh layout) ends
 * in search(), which trims and URL-encodes the keyword and loads the remote search URL. The night
 * flag is sent to the page again through JavaScript whenever the web view reports a finished or
 * failed load.
 */
package com.dratatra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.common.URLConstants;
import com.dratatra.model.SettingModel;
import com.dratatra.thirdparty.pulltorefresh.PullToRefreshBase;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.StringUtil;
import com.dratatra.util.Util;
import com.dratatra.view.CustomWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseActivity {

	private ImageView backImage;
	private EditText searchText;
	private ImageView searchImage;
	private View underlineView;
	private ImageView clearImage;
	private CustomWebView webView;

	/**
	 * Receives the load results that the web view posts through setHandler. A newly loaded page
	 * does not carry the night setting, so it is applied again here from the stored Setting, as 1
	 * or 0.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// page load start / finish messages from the web view
			if (msg.what == CustomWebView.MSG_WHAT_REFRESH_SUCCESS || msg.what == CustomWebView.MSG_WHAT_REFRESH_ERROR) {
				webView.loadUrl("javascript:setNightModel(" + (SettingModel.getSetting(SearchActivity.this).getNightModel() ? 1 : 0) + ")");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		initTop();

		initWebView();
	}

	@Override
	protected void initModel(boolean nightModel) {
		super.initModel(nightModel);

		searchText.setTextColor(ColorUtil.getTitleTextColor(nightModel));
		searchText.setHintTextColor(ColorUtil.getTitleTextColor(nightModel));
		searchImage.setImageResource(nightModel ? R.drawable.search_btn_night : R.drawable.search_btn);
		underlineView.setBackgroundColor(ColorUtil.getTitleTextColor(nightModel));
		clearImage.setImageResource(nightModel ? R.drawable.search_cancel_btn_night : R.drawable.search_cancel_btn);

		webView.loadUrl("javascript:setNightModel(" + (nightModel ? 1 : 0) + ");");
		webView.setModel(nightModel);
	}

	private void initTop() {
		backImage = (ImageView) findViewById(R.id.backImage);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		searchText = (EditText) findViewById(R.id.searchText);
		// Starting colour only; initModel sets the text colour again from ColorUtil.
		searchText.setTextColor(isNightModel() ? Color.rgb(99, 99, 99) : Color.BLACK);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				// The clear icon shows only while the box holds text; emptying it by any means,
				// including setText(""), hides it again.
				clearImage.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME search action or a hardware Enter counts as a submit. The event
				// is null for a plain IME action, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					// Returning true consumes the action even for blank input, so the keyboard
					// still closes but nothing loads. search() repeats the emptiness check for its
					// other callers.
					if (!searchText.getText().toString().trim().equals("")) {
						search();
					}
					return true;
				}
				return false;
			}
		});
		searchText.requestFocus();

		underlineView = findViewById(R.id.underlineView);

		clearImage = (ImageView) findViewById(R.id.clearImage);
		clearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearImage.setVisibility(View.GONE);
				searchText.setText("");
			}
		});

		searchImage = (ImageView) findViewById(R.id.searchImage);
		searchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search();
			}
		});
	}

	private void initWebView() {
		webView = (CustomWebView) findViewById(R.id.webView);
		webView.setHandler(handler);
		// Pull-to-refresh is off. Instead, a tap on the refresh layout runs search() again with
		// the current text, which does nothing while the box is blank.
		webView.setMode(PullToRefreshBase.Mode.DISABLED);
		webView.getRefreshLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search();
			}
		});

		String defaultMessageFile = Constants.RESOURCE_PATH + "/template/html/noSearch.html";
		File defaultMessageFileObj = new File(defaultMessageFile);
		// A local noSearch.html under RESOURCE_PATH is preferred as the first page. Only when it
		// is absent is the remote search page fetched, with static headers and "?night=1" as its
		// only query in night mode.
		if (defaultMessageFileObj.exists()) {
			webView.loadUrl("file://" + defaultMessageFile);
		} else {
			webView.loadUrl(Config.getBaseUrl(this) + URLConstants.SEARCH_URL + (SettingModel.getSetting(this).getNightModel() ? "?night=1" : ""), Util.buildStaticHeaders(this));
		}

	}

	private void search() {
		String keyword = searchText.getText().toString().trim();
		if (StringUtil.isEmpty(keyword)) {
			return;
		}

		hideKeyboard();

		try {
			// For example, "  red tea " trims to "red tea" and encodes to "red+tea", giving base +
			// SEARCH_URL + "?keyword=red+tea&night=1" in night mode. Night uses "&" here because
			// the keyword has already opened the query. If encoding throws, no page is loaded.
			keyword = URLEncoder.encode(keyword, "UTF-8");
			webView.loadUrl(Config.getBaseUrl(this) + URLConstants.SEARCH_URL + "?keyword=" + keyword + (SettingModel.getSetting(this).getNightModel() ? "&night=1" : ""));
		} catch (UnsupportedEncodingException e) {
		}
	}
}
