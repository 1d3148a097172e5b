/*
 * Checks the about screen's dial, mail and long-press actions, then runs one shared scenario for
 * the feedback and contribute screens: an empty submit is refused with a toast, a text is posted
 * and recorded by the server, and once the server is stopped the failure toast shows and the text
 * stays.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dratatra.AppTestBase;
import com.dratatra.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: about (phone, e-mail, channel number), feedback and contribute (empty refused, text posted). */
public class AboutFeedbackContributeTest extends AppTestBase {

	@Test
	public void aboutDialsMailsAndShowsChannel() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.phoneText).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000000", dial.getDataString());

		about.findViewById(R.id.emailText).performClick();
		// no mail app here: the chooser with a plain send
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		about.findViewById(R.id.logoImage).performLongClick();
		assertEquals("渠道号:1001", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackRefusesEmptyAndPostsText() {
		post(FeedbackActivity.class, "feedback", "请填写反馈意见", "反馈成功!", "反馈失败!");
	}

	@Test
	public void contributeRefusesEmptyAndPostsText() {
		post(ContributeActivity.class, "contribute", "请输入论坛网址", "提交成功!", "提交失败!");
	}

	private void post(Class<? extends BaseActivity> cls, final String kind, String refused, String done, String failed) {
		final String visitor = visitor();
		// Counted before posting so the size check later proves exactly one new record of this
		// kind.
		final int before = server.records(kind).size();
		BaseActivity activity = Robolectric.buildActivity(cls).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.contentText);
		activity.findViewById(R.id.submitText).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());

		// A nanoTime suffix makes the text unique, so contains() cannot match a record left by an
		// earlier run.
		final String text = "http://bbs.example.com/t" + System.nanoTime();
		content.setText(text);
		activity.findViewById(R.id.submitText).performClick();
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// The field is emptied only after a successful post; the failure case below keeps it
		// filled.
		assertEquals("", content.getText().toString());
		assertTrue(server.records(kind).contains(visitor + "|" + text));
		assertEquals(before + 1, server.records(kind).size());

		// 发送失败：提示失败，内容留着
		server.stop();
		// Set again because the successful post cleared the field.
		content.setText(text);
		activity.findViewById(R.id.submitText).performClick();
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, content.getText().toString());
	}
}
