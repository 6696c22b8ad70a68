/*
 * Opens items of the news tab through open, which polls until an item with the given title can be
 * tapped and then returns the screen it starts. One test checks that the page's WebView loads a
 * URL on the test server and that the server's HTML holds the expected text. The other two fill in
 * an event's sign-up form and compare the number of messages the server keeps for that event
 * before and after sending.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;

/** A web page of the 资讯 tab, loaded from the server. An event: countdown, sign-up. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/** From the start: tab 资讯, then the item with the title. */
	private static Activity open(AppRun run, final String title) throws Exception {
		// Tab index 2 is the news tab; the item is tapped inside the poll because its list may
		// still be loading.
		run.tapTab(2);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// tapText can throw InterruptedException, which a Condition cannot pass on, so an
				// interruption simply counts as not yet met.
				try {
					return AppRun.tapText(r.activity, title);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}));
		return run.openNext();
	}

	@Test
	public void aWebPageOfTheNewsTabLoadsItsPageFromTheServer() throws Exception {
		AppRun run = AppRun.start(null);
		final Activity page = open(run, "软装搭配指南");
		// The wait ends once the page has a WebView and that view has loaded some URL.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				WebView web = AppRun.find(page.getWindow().getDecorView(), WebView.class);
				return web != null && shadowOf(web).getLastLoadedUrl() != null;
			}
		}));
		assertTrue(AppRun.texts(page).contains("软装搭配指南"));
		String url = shadowOf(AppRun.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(AppRun.server().base + "/zapp/page?id=12002", url);
		// The \A delimiter matches only at the start of the input, so next() returns the whole
		// response body as one token.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html, html.contains("第一步：定下主色调"));
	}

	private static TextView field(Activity page, String id) {
		return (TextView) page.findViewById(ResourceRegistry.getResourceId(id));
	}

	@Test
	public void anEventCountsDownAndItsSignUpReachesTheServer() throws Exception {
		AppRun run = AppRun.start(null);
		final Activity page = open(run, "家居市集开放日");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return AppRun.texts(page).toString().contains("活动开始");
			}
		}));
		assertTrue(AppRun.texts(page).contains("家居市集开放日"));

		// The earlier count is kept because the server's store may already hold sign-ups for this
		// event from other tests.
		int before = AppRun.server().messages.of(12101).size();
		assertTrue(AppRun.tapText(page, "我要报名"));
		field(page, "R.id.contact_sendmsg_email_edit").setText("li@example.com");
		field(page, "R.id.contact_sendmsg_msg_edit").setText("两位，周六上午到");
		assertTrue(AppRun.tapText(page, "发送"));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发送成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		List<JSONObject> signUps = AppRun.server().messages.of(12101);
		// Exactly one new message must have arrived, at index before, and it must hold the typed
		// text.
		assertEquals(before + 1, signUps.size());
		assertEquals("两位，周六上午到", signUps.get(before).getString("message"));
	}

	@Test
	public void anEmptyOrWronglyAddressedSignUpIsRefused() throws Exception {
		AppRun run = AppRun.start(null);
		Activity page = open(run, "家居市集开放日");
		int before = AppRun.server().messages.of(12101).size();
		assertTrue(AppRun.tapText(page, "我要报名"));
		// Sending with both fields empty is refused with the empty-message toast at once.
		assertTrue(AppRun.tapText(page, "发送"));
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());

		// An address without a top-level domain puts an error on the email field, and the server's
		// message count stays unchanged.
		field(page, "R.id.contact_sendmsg_email_edit").setText("li@example");
		field(page, "R.id.contact_sendmsg_msg_edit").setText("两位");
		assertTrue(AppRun.tapText(page, "发送"));
		assertNotNull(field(page, "R.id.contact_sendmsg_email_edit").getError());
		assertEquals(before, AppRun.server().messages.of(12101).size());
	}
}
