/*
 * Tapping QQ sign-in runs the login off the main thread, so the test polls until a push restart
 * broadcast is seen. It then checks that the screen finished with RESULT_OK and that a QQ user of
 * type 1 is stored and logged in.
 */
package com.dratatra.activity;

import android.app.Activity;
import android.content.Intent;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.entity.User;
import com.dratatra.model.UserModel;
import com.dratatra.service.PushBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: QQ sign-in, then the server login; the user is saved and push restarted. */
public class LoginActivityTest extends AppTestBase {

	@Test
	public void qqSignInLogsInSavesUserAndRestartsPush() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqText).performClick();
		waitFor(() -> pushRestarted());

		assertTrue(login.isFinishing());
		User user = UserModel.getUser(app);
		assertTrue(UserModel.hasLogin(app));
		assertEquals(1, user.getUserType());
		assertEquals("QQ用户", user.getNickName());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/**
	 * Looks through every broadcast the app has sent so far and matches on the explicit component
	 * class. Broadcasts with no component are skipped.
	 */
	private boolean pushRestarted() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(PushBroadcastReceiver.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
