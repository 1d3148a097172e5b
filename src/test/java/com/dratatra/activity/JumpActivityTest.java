package com.dratatra.activity;

import android.content.Intent;
import android.net.Uri;

import com.dratatra.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JumpActivityTest extends AppTestBase {

	private static final String LINK = "dratatra://open?contentId=103&articleId=2";

	@Test
	public void linkOpensArticleThroughSplashOrDirectlyWhenRunningElseMainScreen() {
		Intent started = jump(LINK);
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// contentId 103 and articleId 2 become the fifth and sixth semicolon fields of the
		// message.
		assertEquals("3;X;X;X;103;2", started.getStringExtra("message"));
		assertEquals(SplashActivity.class.getName(), jump("dratatra://open?contentId=103").getComponent().getClassName());

		// 程序已在运行
		launch(started);
		// Launching the splash intent starts CenterActivity, and after that the app counts as
		// running.
		assertEquals(CenterActivity.class.getName(), nextStarted().getComponent().getClassName());
		Intent detail = jump(LINK);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3;X;X;X;103;2", detail.getStringExtra("message"));
		Intent center = jump("dratatra://open?articleId=2");
		assertEquals(CenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals(null, center.getStringExtra("message"));
	}

	private Intent jump(String uri) {
		JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		assertTrue(jump.isFinishing());
		return nextStarted();
	}
}
