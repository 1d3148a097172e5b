/*
 * Exercises AreaModel's stored area list against real files. save(list, html) replaces the list
 * and writes html to area_<id>.html for the first area. save(area, html) updates one already
 * stored area. custom(list) applies a user's own choice and order, and get reads the list back.
 * The helper area sets a refresh stamp only when md5 is non-empty, so an empty md5 in a later list
 * shows whether the old md5 and stamp are carried over. ids() joins the stored ids in order,
 * giving strings like "1 3".
 */
package com.dratatra.model;

import com.dratatra.AppTestBase;
import com.dratatra.common.Constants;
import com.dratatra.entity.Area;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AreaModelTest extends AppTestBase {

	@Test
	public void serverSyncReplacesListCarriesMd5AndWritesFirstAreaPage() throws Exception {
		// Area 2 carries an empty md5 and stamp. The page lands in area_1.html because area 1
		// heads the list.
		AreaModel.save(app, Arrays.asList(area("1", true, "m1"), area("2", false, "")), "<p>one</p>");
		assertEquals("1 2", ids());
		assertEquals("<p>one</p>", page("1"));

		// 新列表中空的 md5 沿用旧值（连同刷新时间）
		AreaModel.save(app, Arrays.asList(area("1", true, ""), area("3", false, "m3")), "<p>again</p>");
		assertEquals("1 3", ids());
		assertEquals("m1", AreaModel.get(app, "1").getMd5());
		assertEquals("2026-01-01 10:00:00", AreaModel.get(app, "1").getLatestRefresh());
		assertEquals("<p>again</p>", page("1"));

		// 单个栏目原位替换；未知栏目不保存
		AreaModel.save(app, area("3", false, "m3b"), "<p>three</p>");
		assertEquals("1 3", ids());
		assertEquals("m3b", AreaModel.get(app, "3").getMd5());
		assertEquals("<p>three</p>", page("3"));
		// Area 9 is not in the stored list "1 3", so it is not added and no area_9.html is
		// written.
		AreaModel.save(app, area("9", false, "m9"), "<p>nine</p>");
		assertEquals("1 3", ids());
		assertFalse(new File(Constants.HTML_PATH + "area_9.html").exists());
	}

	@Test
	public void customListKeepsFixedAndMd5ThenSyncKeepsOwnAreasAfterServerFixedOnes() throws Exception {
		AreaModel.save(app, Arrays.asList(area("1", true, "m1"), area("2", false, "m2"), area("3", false, "m3")), null);
		// CustomActivity 只给出 id 和名字
		AreaModel.custom(app, Arrays.asList(new Area[] { plain("3"), plain("1"), plain("4") }));
		assertEquals("3 1 4", ids());
		assertTrue(AreaModel.get(app, "1").getFixed());
		assertFalse(AreaModel.get(app, "3").getFixed());
		assertEquals("m3", AreaModel.get(app, "3").getMd5());
		assertEquals("2026-01-01 10:00:00", AreaModel.get(app, "3").getLatestRefresh());
		assertTrue(UserModel.getUser(app).getHasCustom());

		// Once hasCustom is set, the server's fixed areas come first in server order, followed by
		// the user's own areas. Worked: server "1 5 2 3" with fixed 1 and 5, plus custom "3 1 4",
		// gives "1 5 3 4". Area 2 is dropped because the user did not choose it, and area 1 is not
		// repeated.
		AreaModel.save(app, Arrays.asList(area("1", true, "n1"), area("5", true, ""), area("2", false, "n2"), area("3", false, "n3")),
				"<p>fixed</p>");
		assertEquals("1 5 3 4", ids());
		assertEquals("n1", AreaModel.get(app, "1").getMd5());
		assertEquals("n3", AreaModel.get(app, "3").getMd5());
		assertEquals("<p>fixed</p>", page("1"));
	}

	@Test
	public void pageOfAnAreaNoLongerStoredIsNotKept() {
		// For an area id with no stored entry, getData returns 0.
		assertEquals(0, AreaModel.getData(app, "12"));
	}

	private static Area area(String id, boolean fixed, String md5) {
		Area area = plain(id);
		area.setFixed(fixed);
		area.setMd5(md5);
		// The stamp follows md5: an empty md5 gets an empty stamp, which lets the tests see
		// whether the old stamp survives.
		area.setLatestRefresh(md5.isEmpty() ? "" : "2026-01-01 10:00:00");
		return area;
	}

	private static Area plain(String id) {
		Area area = new Area();
		area.setAreaId(id);
		area.setName("栏目" + id);
		return area;
	}

	private String ids() {
		List<String> ids = new ArrayList<String>();
		for (Area area : AreaModel.get(app)) {
			ids.add(area.getAreaId());
		}
		return String.join(" ", ids);
	}

	private static String page(String id) throws Exception {
		return FileUtils.readFileToString(new File(Constants.HTML_PATH + "area_" + id + ".html"), "UTF-8");
	}
}
