/*
 * Exercises the 服务 tab of the default app through AppRun's step and tap helpers: search with and
 * without hits, browse and push history, the contact screen's dial intent, and the feedback form,
 * which posts to the stub server's message store. Every test starts with serviceTab(), which waits
 * for a known row so that later taps find the tab's content loaded.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.dalrator.sdk.engine.SpotLiveEngine;

/** Search, browse and push history, contact numbers and the feedback form, from the 服务 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchAndContactTest {

	private static AppRun serviceTab() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(3);
		// 送货与安装 appearing shows the tab's list has arrived; the assert message prints what was
		// shown instead.
		assertTrue(run.texts().toString(), run.waitForText("送货与安装"));
		return run;
	}

	/** Opens the search from the search bar of the 服务 tab and searches for the words. */
	private static void search(AppRun run, String words) throws Exception {
		// Steps use AppRun.step's click:ID and type:ID=TEXT forms, with ids given without the
		// R.id. prefix.
		run.step("click:search_text");
		run.step("type:search_edit_header_view=" + words);
		run.step("click:search_btn");
	}

	@Test
	public void searchListsTheItemsWithTheWordAndOpensOne() throws Exception {
		AppRun run = serviceTab();
		search(run, "沙发");
		assertTrue(run.texts().toString(), run.waitForText("布艺沙发选购指南"));
		// scrollTo moves the list to rows below the visible part before they are checked.
		assertTrue(run.texts().toString(), run.scrollTo("沙发维修翻新"));
		assertTrue(run.texts().toString(), run.scrollTo("沙发清洗服务"));

		run.tapText("沙发清洗服务");
		run.openNext();
		// The item opened from the results is recorded in SpotLiveEngine.userInfo; 13003 is the id
		// of the tapped entry.
		assertEquals(13003L, SpotLiveEngine.userInfo.getLong("itemId", 0));
		assertTrue(run.texts().toString(), run.waitForText("沙发清洗服务"));
	}

	@Test
	public void aWordNoItemHoldsShowsTheNoResultMessage() throws Exception {
		AppRun run = serviceTab();
		search(run, "游艇");
		assertTrue(run.texts().toString(), run.waitForText("没有找到相关内容"));
		assertTrue(run.texts().contains("无搜索结果"));
	}

	@Test
	public void browseHistoryListsTheLevelsOpenedBefore() throws Exception {
		AppRun run = serviceTab();
		run.tapText("联系我们");
		run.openNext();
		run.back();
		run.tapText("意见反馈");
		run.openNext();
		run.back();

		run.tapText("浏览历史");
		run.openNext();
		assertTrue(run.texts().toString(), run.waitForText("联系我们"));
		assertFalse(run.texts().contains("意见反馈")); // type 10 is not kept in the history
		run.back();

		run.tapText("推送消息");
		run.openNext();
		assertTrue(run.texts().toString(), run.waitForText("暂无推送消息"));
	}

	@Test
	public void theContactScreenCallsItsNumbersAndFeedbackReachesTheServer() throws Exception {
		AppRun run = serviceTab();
		run.tapText("联系我们");
		run.openNext();
		assertTrue(run.texts().toString(), run.waitForText("400-820-1234"));
		assertTrue(run.texts().contains("021-6258-8888"));
		run.tapText("客服热线");
		Intent call = run.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008201234", call.getDataString());
		run.back();

		// The server's store may already hold messages for this key, so the count is taken first;
		// the new one is expected at index before.
		final int before = AppRun.server().messages.count(SpotLiveEngine.SecretKey);
		run.tapText("意见反馈");
		run.openNext();
		run.step("type:spotlive_message_email_value=li.na@example.com");
		run.step("type:spotlive_message_context=沙发送货很准时，谢谢");
		run.tapText("提交");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发送成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(before + 1, AppRun.server().messages.count(SpotLiveEngine.SecretKey));
		assertEquals("沙发送货很准时，谢谢", AppRun.server().messages.messages(SpotLiveEngine.SecretKey).get(before).getString("message"));
	}

	@Test
	public void anEmptyFeedbackIsRefusedBeforeItIsSent() throws Exception {
		AppRun run = serviceTab();
		int before = AppRun.server().messages.count(SpotLiveEngine.SecretKey);
		run.tapText("意见反馈");
		run.openNext();
		run.step("type:spotlive_message_email_value=li.na@example.com");
		run.tapText("提交");
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		// Gives a send time to reach the server, so that an equal count shows nothing was posted.
		Thread.sleep(300);
		assertEquals(before, AppRun.server().messages.count(SpotLiveEngine.SecretKey));
	}
}
