/*
 * Drives a full cold start under Robolectric: the splash screen is built with a launcher intent,
 * the activity it starts is caught and launched as the main screen, and the test waits until the
 * current area's cached HTML page is on disk. It then prints the screen's title, the tab labels
 * and the page's title, and renders the decor view into a PNG.
 */
package com.dratatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatra.activity.CenterActivity;
import com.dratatra.activity.SplashActivity;
import com.dratatra.common.Constants;
import com.dratatra.model.AreaModel;
import com.dratatra.view.CustomViewPager;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (mvn test -Dtest=AppStart): the launcher screen goes on by itself to the
 * main screen, which is printed and drawn into target/center.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Robolectric only records the splash screen's start request, so the intent is taken from
		// the application and built here.
		Intent next = nextStarted();
		final CenterActivity center = launch(next);
		// The file is named after the area of the pager's current item; area id 11, for example,
		// gives area_11.html under HTML_PATH.
		final File page = new File(Constants.HTML_PATH + "area_"
				+ AreaModel.get(center).get(((CustomViewPager) center.findViewById(R.id.areaPager)).getCurrentItem()).getAreaId() + ".html");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.exists();
			}
		});
		System.out.println("activity: " + center.getClass().getName());
		System.out.println("title: " + ((TextView) center.findViewById(R.id.titleText)).getText());
		LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) center.findViewById(R.id.areaIndicator)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
		}
		String html = FileUtils.readFileToString(page, "UTF-8");
		// The regex keeps only the text between the title tags; a page with no title leaves the
		// string unchanged, so the whole file is printed.
		System.out.println("page: file://" + page.getPath() + " (" + html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1") + ")");
		View root = center.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/center.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
