/*
 * Covers what SearchActivity loads. With a noSearch.html template on disk, onCreate shows that
 * file. A blank keyword then changes nothing, whether sent by the button or the keyboard, while a
 * real keyword is trimmed, URL-encoded and loads the remote search page. With no template and
 * night mode on, the remote page loads with night=1 and a partnerNo header.
 */
package com.dratatra.activity;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.dratatra.PageTestBase;
import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.common.Constants;
import com.dratatra.entity.Setting;
import com.dratatra.model.SettingModel;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: search. */
public class SearchActivityTest extends PageTestBase {

	@Test
	public void templateFirstThenKeywordLoadsResultsAndBlankDoesNothing() throws Exception {
		String template = Constants.RESOURCE_PATH + "/template/html/noSearch.html";
		FileUtils.writeStringToFile(new File(template), "<html>noSearch</html>", "UTF-8");
		// Only create() runs at first, so the URL checked is the one onCreate chose; the rest of
		// the lifecycle follows.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).create();
		SearchActivity search = controller.get();
		WebView web = web(search);
		assertEquals("file://" + template, url(web));
		controller.start().postCreate(null).resume().visible();

		EditText text = (EditText) search.findViewById(R.id.searchText);
		String before = url(web);
		// Three spaces count as blank. Both the search button and the keyboard's search action are
		// tried, and the URL must stay as it was.
		text.setText("   ");
		search.findViewById(R.id.searchImage).performClick();
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(before, url(web));

		// The spaces around the keyword are dropped: the expected URL encodes just the two
		// characters.
		text.setText(" 老宅 ");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Config.getBaseUrl(app) + "/template/content/search.vhtml?keyword=" + URLEncoder.encode("老宅", "UTF-8"), url(web));
	}

	@Test
	public void withoutTemplateLoadsRemotePageInNightMode() {
		Setting setting = SettingModel.getSetting(app);
		setting.setNightModel(true);
		SettingModel.saveSetting(app, setting);
		WebView web = web(Robolectric.buildActivity(SearchActivity.class).create().get());
		assertEquals(Config.getBaseUrl(app) + "/template/content/search.vhtml?night=1", url(web));
		// The partner number is sent as an extra HTTP header as well, not only in the URL.
		assertEquals(Config.getPartnerNo(app), shadowOf(web).getLastAdditionalHttpHeaders().get("partnerNo"));
	}
}
