/*
 * Tests UserModel's login and logout. A Weibo sign-in runs through LoginActivity's button and
 * waits until that screen finishes. The server's answer then supplies the account and, later, the
 * Weibo binding. Logout clears the binding, the account and the shelf's update flag and md5, but
 * keeps the visitor id. A sign-in after that gets the binding back from the server. A login with
 * an unknown user type returns null and leaves the stored user as it was.
 */
package com.dratatra.model;

import com.dratatra.AppTestBase;
import com.dratatra.R;
import com.dratatra.activity.LoginActivity;
import com.dratatra.entity.Shelf;
import com.dratatra.entity.User;
import com.dratatra.helper.WeiboTokenKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** UserModel.login (Weibo binding from the answer, nothing saved on failure) and logout. */
public class UserModelTest extends AppTestBase {

	@Test
	public void weiboLoginTakesBindingFromAnswerAndLogoutClearsIt() {
		weiboSignIn();
		User user = UserModel.getUser(app);
		assertEquals(2, user.getUserType());
		assertEquals("1000000001", user.getAccount());
		// the server keeps the binding; a later login hands it back
		assertTrue(UserModel.bindingWeibo(app, "wb"));
		long expires = WeiboTokenKeeper.readAccessToken(app).getExpiresTime();
		user = UserModel.getUser(app);
		// The visitor id and the shelf's flag and md5 are set before logout, so the test can see
		// which of them survive it.
		user.setVisitorId("v-kept");
		UserModel.save(app, user);
		Shelf shelf = ShelfModel.get(app);
		shelf.setHasNewUpdate(true);
		shelf.setMd5("m");
		ShelfModel.save(app, shelf, null);

		UserModel.logout(app);
		user = UserModel.getUser(app);
		assertFalse(UserModel.hasLogin(app));
		assertEquals("", user.getBindingWeiboUid());
		assertEquals("", user.getAccount());
		assertEquals("v-kept", user.getVisitorId());
		assertFalse(ShelfModel.get(app).getHasNewUpdate());
		assertEquals("", ShelfModel.get(app).getMd5());

		// The binding uid, token and expiry match what was there before logout, even though logout
		// emptied the binding locally.
		weiboSignIn();
		user = UserModel.getUser(app);
		assertEquals("1000000001", user.getBindingWeiboUid());
		assertEquals("standin-weibo-token", user.getBindingWeiboToken());
		assertEquals(expires, user.getBindingWeiboExpiresTime());
	}

	@Test
	public void failedLoginSavesNothing() {
		User user = new User();
		user.setUserId("u-old");
		user.setNickName("old");
		user.setAccount("t3-any");
		user.setUserType(5); // no such sign-in: the server refuses
		UserModel.save(app, user);

		// A refused login returns null, and the stored id and nickname stay unchanged.
		assertNull(UserModel.login(app));
		user = UserModel.getUser(app);
		assertEquals("u-old", user.getUserId());
		assertEquals("old", user.getNickName());
	}

	private void weiboSignIn() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weiboText).performClick();
		// isFinishing marks the end of the sign-in flow started by the click.
		waitFor(() -> login.isFinishing());
	}
}
