/*
 * With night mode saved, builds each of fifteen screens in turn with the same intent. For each one
 * it checks two things: the first content view has the night background colour (LoginActivity
 * excepted), and a left-edge drag to half the screen width finishes it. CenterActivity is the only
 * screen expected to stay open after the drag.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.entity.Setting;
import com.dratatra.model.IndexModel;
import com.dratatra.model.SettingModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class NightModeSwipeBackTest extends AppTestBase {

	@Test
	public void everyScreenIsNightAndAllButTheMainOneSwipeBackFromTheLeftEdge() {
		IndexModel.getIndexInfo(app);
		Setting setting = SettingModel.getSetting(app);
		setting.setNightModel(true);
		SettingModel.saveSetting(app, setting);
		int night = app.getResources().getColor(R.drawable.background_color_night);
		String url = app.getString(R.string.baseUrl) + "/template/content/classify.vhtml";
		Class<?>[] screens = { CenterActivity.class, AboutActivity.class, BannerActivity.class, CommentsActivity.class,
				ContributeActivity.class, CustomActivity.class, DetailActivity.class, FeedbackActivity.class, HistoryActivity.class,
				LoginActivity.class, MessageActivity.class, SearchActivity.class, SettingActivity.class, ShelfActivity.class,
				WebActivity.class };
		for (Class<?> screen : screens) {
			// One intent carries the url, title and message extras for all fifteen screens. The
			// message names content 101, article 1.
			Intent intent = new Intent(app, screen).putExtra("url", url).putExtra("title", "发现").putExtra("message", "3;X;X;X;101;1");
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			View content = ((ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
			if (screen != LoginActivity.class) { // 登录页只有一种外观
				// The screen name is the assert message, so a failure names the screen. The cast
				// assumes the background is a plain colour drawable.
				assertEquals(screen.getSimpleName(), night, ((ColorDrawable) content.getBackground()).getColor());
			}

			View decor = activity.getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			// The drag starts 2 px from the left edge and moves to a quarter, then half, of the
			// decor width on a fixed row before lifting. For a 480 px wide decor that is 120 then
			// 240.
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, decor.getWidth() / 4, 300, 0));
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, decor.getWidth() / 2, 300, 0));
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, decor.getWidth() / 2, 300, 0));
			// The expected value is true for every screen but CenterActivity, so one assert covers
			// both outcomes.
			assertEquals(screen.getSimpleName(), screen != CenterActivity.class, activity.isFinishing());
		}
	}
}
