/*
 * Plays the page's side of the comment overlay: the test calls the bridge's writeComment action as
 * the page would, fills in and submits the overlay, then reads the JSON the app sends back through
 * the page's callback. One case posts from the comments page while binding Weibo; the other, from
 * the messages page, checks the unread flag is cleared and that a reply hides sharing.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dratatra.PageTestBase;
import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.entity.Comment;
import com.dratatra.entity.Shelf;
import com.dratatra.entity.User;
import com.dratatra.model.CommentModel;
import com.dratatra.model.ShelfModel;
import com.dratatra.model.UserModel;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the comment overlay that the comments and messages pages open. */
public class CommentOverlayTest extends PageTestBase {

	/** What the page's callback gets once the comment is posted. */
	private JSONObject posted(WebView web) throws Exception {
		// The app loads javascript:fnCommentDone('<json>'), so the JSON is what lies between the
		// prefix and the last two characters, which close the argument and the call.
		waitUrl(web, "javascript:fnCommentDone('");
		return new JSONObject(url(web).substring("javascript:fnCommentDone('".length(), url(web).length() - 2));
	}

	@Test
	public void commentsPageWritesCommentSharedToWeibo() throws Exception {
		login("评论者");
		String base = Config.getBaseUrl(app);
		CommentsActivity comments = launch(new Intent(app, CommentsActivity.class)
				.putExtra("url", base + "/template/content/comments.vhtml?contentId=101").putExtra("title", "北漂十年的出租屋"));
		WebView web = web(comments);
		// Tapping the bar only asks the page to start writing; the page's answer is the js call
		// below.
		comments.findViewById(R.id.commentLayout).performClick();
		assertEquals("javascript:fnWriteComments();", url(web));
		js(web, "8", "writeComment", "{\"contentId\":\"101\",\"title\":\"北漂十年的出租屋\",\"imgPath\":\"" + base + "/img/c101.png\","
				+ "\"wapUrl\":\"" + base + "/d?contentId=101\",\"callback\":\"fnCommentDone\"}");
		// Idling lets the overlay that the bridge call shows appear before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		EditText text = (EditText) comments.findViewById(R.id.contentText);
		assertTrue(text.isShown());

		comments.findViewById(R.id.submitText).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		assertTrue(text.isShown());

		final View share = comments.findViewById(R.id.shareText);
		share.performClick(); // no Weibo bound yet: binds it
		// Binding finishes asynchronously; the test takes a TRUE tag on the share view as its end.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.TRUE.equals(share.getTag());
			}
		});
		assertFalse(UserModel.getUser(app).getBindingWeiboUid().isEmpty());

		// Cleared so the check below sees only this comment's status.
		AsyncWeiboRunner.lastParams = null;
		text.setText("租房的日子");
		comments.findViewById(R.id.submitText).performClick();
		JSONObject comment = posted(web);
		assertEquals("租房的日子", comment.getString("content"));
		assertFalse(comment.getString("commentId").isEmpty());
		assertFalse(text.isShown());
		assertEquals("", text.getText().toString());
		// The status starts with the comment, then // and the content title.
		assertTrue(AsyncWeiboRunner.lastParams.get("status").startsWith("租房的日子//北漂十年的出租屋）"));
	}

	@Test
	public void messagesPageClearsFlagAndRepliesWithoutShare() throws Exception {
		// The author posts first, so the second user replies with real comment and user ids.
		User author = login("楼主");
		Comment first = new Comment();
		first.setContentId("102");
		first.setContent("沙发");
		String firstId = CommentModel.add(app, first);
		login("路人");
		Shelf shelf = ShelfModel.get(app);
		shelf.setHasNewMessage(true);
		// Set by hand so the next assertion proves that opening MessageActivity clears it.
		ShelfModel.save(app, shelf, null);

		MessageActivity messages = launch(new Intent(app, MessageActivity.class));
		assertFalse(ShelfModel.get(app).getHasNewMessage());
		WebView web = web(messages);
		js(web, "8", "writeComment", "{\"contentId\":\"102\",\"byCommentId\":\"" + firstId + "\",\"byUserId\":\"" + author.getUserId()
				+ "\",\"byCustName\":\"楼主\",\"callback\":\"fnCommentDone\"}");
		shadowOf(Looper.getMainLooper()).idle();
		EditText text = (EditText) messages.findViewById(R.id.contentText);
		// Reply fields turn the overlay into a reply: the hint names the author and sharing is
		// hidden.
		assertEquals("回复楼主", text.getHint().toString());
		assertEquals(View.GONE, messages.findViewById(R.id.shareText).getVisibility());
		text.setText("同感");
		messages.findViewById(R.id.submitText).performClick();
		assertEquals("同感", posted(web).getString("content"));
		// A later call without reply fields brings sharing back, so the mode is set on each call.
		js(web, "8", "writeComment", "{\"contentId\":\"102\",\"callback\":\"fnCommentDone\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.shareText).getVisibility());
	}
}
