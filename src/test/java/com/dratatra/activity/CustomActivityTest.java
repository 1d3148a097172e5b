/*
 * Walks the area customisation screen opened from the main screen's add button: channel taps
 * change which areas the grid offers, grid taps add or remove areas, a long-press drag reorders
 * them, and the returned result makes the main screen rebuild its tabs and pager. ids() reads the
 * saved order from AreaModel after each step.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.entity.Area;
import com.dratatra.entity.Index;
import com.dratatra.entity.User;
import com.dratatra.model.AreaModel;
import com.dratatra.model.IndexModel;
import com.dratatra.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomActivityTest extends AppTestBase {

	@Test
	public void tapsAddAndRemoveAreasDragMovesOwnAreaAndMainScreenReloads() {
		Index index = IndexModel.getIndexInfo(app);
		User user = UserModel.getUser(app);
		user.setVisitorId(index.getUserId());
		UserModel.save(app, user);
		CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
		center.findViewById(R.id.areaAddImage).performClick();
		// The intent is kept so the result can be delivered back to center later.
		Intent request = nextStarted();
		CustomActivity custom = launch(request);

		final AdapterView<?> channels = (AdapterView<?>) custom.findViewById(R.id.channelList);
		final AdapterView<?> grid = (AdapterView<?>) custom.findViewById(R.id.areaGrid);
		// Both lists fill asynchronously; three cells in each marks them ready.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels.getChildCount() == 3 && grid.getChildCount() == 3;
			}
		});
		assertEquals("已选 推荐 分类", names(channels));
		assertEquals("热帖 情感 悬疑", names(grid));

		tap(grid, 0); // 固定栏目不能取消
		assertEquals("[11, 12, 13]", ids());
		// Channel 2 fills the grid with its own areas; position 1 there is area 22.
		tap(channels, 2);
		assertEquals("历史 职场", names(grid));
		tap(grid, 1);
		assertEquals("[11, 12, 13, 22]", ids());
		tap(grid, 1); // 再点一次取消
		assertEquals("[11, 12, 13]", ids());
		// After 22 is re-added, the first channel's grid position 1 is area 12, so the tap removes
		// it and leaves 11, 13, 22.
		tap(grid, 1);
		tap(channels, 0);
		tap(grid, 1);
		assertEquals("[11, 13, 22]", ids());
		assertTrue(UserModel.getUser(app).getHasCustom());

		// 长按自己的栏目拖到前面
		View from = grid.getChildAt(2), to = grid.getChildAt(1);
		// Press, hold a second of looper time so the long press fires, then move onto the second
		// cell and lift, moving 22 from position 2 to 1.
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		assertEquals("[11, 22, 13]", ids());

		custom.findViewById(R.id.backText).performClick();
		assertTrue(custom.isFinishing());
		// The custom screen's result intent is handed to center by hand, against the original
		// request.
		shadowOf(center).receiveResult(request, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
		assertEquals("热帖 职场 悬疑", names((ViewGroup) ((ViewGroup) center.findViewById(R.id.areaIndicator)).getChildAt(0)));
		// FragmentPagerAdapter's tag for position 1 shows that the rebuilt second page now holds
		// area 22.
		assertEquals("22", center.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.areaPager + ":1")
				.getArguments().getString("areaId"));
	}

	private void tap(AdapterView<?> view, int position) {
		view.performItemClick(view.getChildAt(position), position, position);
		// Idling 100 ms lets each tap's saving and redraw finish before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String ids() {
		List<String> ids = new ArrayList<String>();
		for (Area area : AreaModel.get(app)) {
			ids.add(area.getAreaId());
		}
		return ids.toString();
	}

	/** The texts of the cells' name labels (or of the cells themselves), space separated. */
	private static String names(ViewGroup group) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View cell = group.getChildAt(i);
			// Cells that are TextViews are read directly; others through their nameText child.
			TextView name = cell instanceof TextView ? (TextView) cell : (TextView) cell.findViewById(R.id.nameText);
			b.append(i == 0 ? "" : " ").append(name.getText());
		}
		return b.toString();
	}
}
