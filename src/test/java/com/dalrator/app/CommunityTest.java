/*
 * Drives the app under Robolectric through the 资讯 › 社区与收藏 screens and checks what each action
 * leaves in the stub server, reached through AppRun.server(). Each test goes through helpers that
 * log in, open a level, wait for rows and play the camera. They share only the stub server, the
 * app's static state and the login cookies, which are cleared after every test. Most flows need
 * the album loaded before its photo buttons are clicked, so community and album run first.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.stub.StubServer;

/**
 * The levels under 资讯 › 社区与收藏: favorites, share, ratings with
 * pictures, the message board and the forum.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * The one user every test logs in as; the server's favorites are looked up by this phone too.
	 */
	private static final String PHONE = "13800000001";

	@After
	public void loggedOut() {
		// Clears the stored login cookies after each test, so the next test's loggedIn sees the
		// login state hasLogin reports instead of this test's session.
		DalratorLoginAdapter.clearCookies(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/**
	 * Turns the checked exception of AppRun.server() into an unchecked one, so it can be called
	 * inside AppRun.Condition.met, which declares none.
	 */
	private static StubServer server() {
		try {
			return AppRun.server();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app and logs in from the user centre (tab 我的). */
	private static AppRun loggedIn() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(4);
		// Types the credentials only when no login is held; either way the wait below must see the
		// user name.
		if (!DalratorLoginAdapter.hasLogin()) {
			run.step("type:login_ui_phone=" + PHONE);
			run.step("type:login_ui_psd=123456");
			run.step("click:login_ui_login");
		}
		// The user centre shows this name only once a user is logged in, so a wrong password fails
		// here.
		assertTrue(run.waitForText("小美设计师"));
		return run;
	}

	/** From the tabs: 资讯 › 社区与收藏 › the level with the title. */
	private static Activity community(AppRun run, String title) throws Exception {
		run.tapTab(2);
		tap(run, "社区与收藏");
		tap(run, title);
		return run.top();
	}

	/** Waits until a row of the top screen (scrolled to) shows the text. */
	private static boolean shows(AppRun run, final String text) throws Exception {
		// scrollTo may throw, but met declares no exception, so the exception is rethrown
		// unchecked and the wait stops on it.
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					return r.scrollTo(text);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Waits until a row of the top screen (scrolled to) shows the text, taps it and opens the screen it asks for. */
	private static void tap(AppRun run, final String text) throws Exception {
		// The text is the assertion message, so a failure names the row that never appeared.
		assertTrue(text, shows(run, text));
		run.tapText(text);
		run.openNext();
	}

	/** Waits until the album shows its pictures. */
	private static ViewPager album(AppRun run, Activity album) throws Exception {
		// The pager has no id to look it up by, so it is found by its class in the window's views.
		final ViewPager pager = AppRun.find(album.getWindow().getDecorView(), ViewPager.class);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The album counts as loaded once its adapter holds 3 pictures; the tests then act
				// on pages 0 and 1.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		}));
		return pager;
	}

	private static boolean favorites(AppRun run, final Long... itemIds) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// List equality compares order and Long values, so the server must list the ids in
				// the order they were favorited.
				return server().community.favoritesOf(PHONE).equals(Arrays.asList(itemIds));
			}
		});
	}

	/** The titles the favorites screen lists in its picture tab. */
	private static List<String> favoritePictures(AppRun run) throws Exception {
		run.tapTab(4);
		assertTrue(run.waitForText("小美设计师"));
		tap(run, "我的收藏");
		// The texts are read once after this wait rather than polled, so the list must be filled
		// within it.
		run.waitFor(3000);
		return run.texts();
	}

	@Test
	public void twoFavoritePicturesAreListedAfterARestartAndOneIsRemoved() throws Exception {
		AppRun run = loggedIn();
		Activity screen = community(run, "家居美图");
		ViewPager pager = album(run, screen);
		run.step("click:photo_btn_shoucang");
		assertTrue(favorites(run, 16101L));
		// Moves the album to its second picture; idling the main looper lets the page change land
		// before the next click.
		pager.setCurrentItem(1, true);
		shadowOf(Looper.getMainLooper()).idle();
		run.step("click:photo_btn_shoucang");
		assertTrue(favorites(run, 16101L, 16102L));

		// a restart is a new process: the favorites are read from the phone's database for the user who logs in
		run = AppRun.start(null);
		FavoriteTools.clearUserName();
		List<String> listed = favoritePictures(run);
		assertTrue(listed.toString(), listed.contains("北欧风客厅") && listed.contains("原木风餐厅"));

		// a long press on a picture shows its delete button
		View picture = (View) AppRun.withText(run.top().getWindow().getDecorView(), "北欧风客厅").getParent().getParent();
		picture.findViewById(ResourceRegistry.getResourceId("R.id.news_pic")).performLongClick();
		AppRun.click(picture.findViewById(ResourceRegistry.getResourceId("R.id.favorite_delete_img")));
		assertTrue(favorites(run, 16102L));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return !r.texts().contains("北欧风客厅");
			}
		}));
		assertTrue(run.texts().contains("原木风餐厅"));

		// A second restart checks that the removal holds, not only the on-screen list.
		run = AppRun.start(null);
		FavoriteTools.clearUserName();
		listed = favoritePictures(run);
		assertTrue(listed.toString(), listed.contains("原木风餐厅") && !listed.contains("北欧风客厅"));
	}

	@Test
	public void shareSheetOfAPictureSendsAnEmailThroughTheServer() throws Exception {
		AppRun run = AppRun.start(null);
		album(run, community(run, "家居美图"));
		run.step("click:photo_btn_fenxiang");
		ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> ways = new ArrayList<String>();
		for (CharSequence way : sheet.getItems()) {
			ways.add(way.toString());
		}
		// The sheet must offer exactly these six ways, in this order.
		assertEquals(Arrays.asList("微信好友", "微信朋友圈", "QQ好友", "QQ空间", "短信", "邮件"), ways);
		// The item is clicked by position, found from its label, so the check above also fixes
		// where 邮件 sits.
		sheet.clickOnItem(ways.indexOf("邮件"));
		run.openNext();
		assertTrue(run.texts().contains("邮件分享"));
		run.step("type:ayshare_email_shoujianren_edit=wang.fang@example.com");
		run.step("type:ayshare_email_myname_edit=李娜");
		run.step("type:ayshare_email_myemail_edit=li.na@example.com");
		run.step("type:ayshare_email_msg_edit=这套北欧风客厅很好看");
		run.step("click:ayshare_send_btn");
		// Waits until the server holds exactly one email share for this app; a second send would
		// fail the count.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return server().community.sharesOf(CurrentApp.MEIMEI, "email").size() == 1;
			}
		}));
		JSONObject email = server().community.sharesOf(CurrentApp.MEIMEI, "email").get(0);
		assertEquals("wang.fang@example.com", email.getString("toEmail"));
		assertEquals("这套北欧风客厅很好看", email.getString("message"));
	}

	/**
	 * The user takes a photo for the screen: the action sheet's 拍照 opens the app's camera
	 * screen, the test plays the system camera; a screen that crops its pictures (crop)
	 * then shows the crop screen, where the user confirms.
	 */
	private static void takePhoto(AppRun run, Activity screen, boolean crop) throws Exception {
		// The camera permission is granted before 拍照 is tapped, so the app is not held at a
		// permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(AppRun.tapText(screen, "拍照"));
		Activity camera = AppRun.openStarted();
		// The app's camera screen itself starts the system capture for a result; the test answers
		// it with a 48×36 bitmap under the "data" extra.
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, photo);
		// A second hop: the camera screen's own result is handed back to the screen that started
		// it.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// A cropping screen starts one more screen; its 确定 result is passed back the same way.
		if (crop) {
			Activity cropper = AppRun.openStarted();
			assertTrue(AppRun.tapText(cropper, "确定"));
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
					shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The view R.id.id inside the layout that holds the view R.id.anchor. */
	private static View near(AppRun run, String anchor, String id) {
		View layout = run.view(anchor);
		int wanted = ResourceRegistry.getResourceId("R.id." + id);
		// Climbs from the anchor's parents until one contains the wanted view, for example from
		// send_rating_msg up to the layout that also holds title_right.
		while (layout.findViewById(wanted) == null) {
			layout = (View) layout.getParent();
		}
		return layout.findViewById(wanted);
	}

	/** Logs in, opens the first picture's ratings and their form. */
	private static AppRun ratingForm() throws Exception {
		AppRun run = loggedIn();
		album(run, community(run, "家居美图"));
		run.step("click:photo_btn_pingjia");
		assertTrue(run.texts().toString(), run.texts().contains("我要评价"));
		run.step("click:title_right");
		assertTrue(run.view("send_rating_msg").isShown());
		return run;
	}

	@Test
	public void aRatingWithoutACommentIsRefused() throws Exception {
		AppRun run = ratingForm();
		((RatingBar) run.view("send_rating_bar")).setRating(5);
		AppRun.click(near(run, "send_rating_msg", "title_right"));
		// The toast is checked at once; the sleep then leaves time for any request before the
		// server is shown to hold no rating.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(0, server().ratings.of("product", 16101).size());
	}

	@Test
	public void aPictureGetsARatingWithCommentAndPhoto() throws Exception {
		AppRun run = ratingForm();
		Activity rating = run.top();
		((RatingBar) run.view("send_rating_bar")).setRating(4);
		run.step("type:send_rating_msg=沙发颜色很正，客厅显得很宽敞");
		GridView pictures = (GridView) run.view("send_rating_gridview");
		// The grid is clicked first, then its first cell, which leads to the action sheet that
		// offers 拍照.
		AppRun.click(pictures);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		takePhoto(run, rating, true);
		// One picture added, with room for two more.
		assertEquals("已添加1张,还可以添加2张", ((TextView) run.view("send_rating_photos_tag")).getText().toString());
		AppRun.click(near(run, "send_rating_msg", "title_right"));
		assertTrue(run.waitForText("评价成功"));
		// Confirms the success dialog so the ratings list comes back and shows the new comment.
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));

		assertTrue(run.waitForText("沙发颜色很正，客厅显得很宽敞"));
		// The stored rating keeps the 4 stars and the single picture.
		JSONObject kept = server().ratings.of("product", 16101).get(0);
		assertEquals(4.0, kept.getDouble("qualityRating"), 0);
		assertEquals(1, kept.getJSONArray("images").length());
		assertTrue(run.texts().contains("小美设计师"));
	}

	/** The last shown picture button of the screen with the drawable (a button without an id: the board's 发帖). */
	private static ImageView button(View view, int drawable) {
		// Walks the views depth first; a match found later in the walk replaces an earlier one, so
		// the last shown image with that drawable resource wins.
		ImageView found = null;
		if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
			found = (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView inside = button(((ViewGroup) view).getChildAt(i), drawable);
			found = inside != null ? inside : found;
		}
		return found;
	}

	@Test
	public void aPostWithAPictureShowsOnTheBoardAndAReplyInTheForum() throws Exception {
		AppRun run = loggedIn();
		Activity board = community(run, "业主留言板");
		assertTrue(shows(run, "请问实木餐桌多久需要上一次蜡？"));
		// The board's 发帖 button has no id, so it is found by its drawable.
		AppRun.click(button(board.getWindow().getDecorView(), ResourceRegistry.getResourceId("R.drawable.add_dazibao")));
		Activity posting = run.openNext();
		assertTrue(posting + " " + run.texts(), run.texts().contains("发表留言"));
		run.step("type:posting_message=阳台改成了小书房，大家看看");
		run.step("click:posting_add_picture");
		takePhoto(run, posting, false);
		assertEquals("已添加1张,还可以添加2张", ((TextView) run.view("posting_image_count")).getText().toString());
		run.step("click:posting_send");
		// Sending finishes the posting screen; the wait ends once the top screen is finishing.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return r.top().isFinishing();
			}
		}));
		run.back();
		assertTrue(shows(run, "阳台改成了小书房，大家看看"));
		JSONObject post = server().community.postsOf(CurrentApp.MEIMEI, 16300).get(0);
		assertEquals("阳台改成了小书房，大家看看", post.getString("subtitle"));
		assertEquals(1, server().community.picturesOf(post.getLong("item_id")));

		run.back();
		tap(run, "家居论坛");
		assertTrue(run.waitForText("小户型客厅怎么选沙发？"));
		tap(run, "小户型客厅怎么选沙发？");
		assertTrue(shows(run, "选低扶手、细腿的款式，看起来更通透。"));
		run.step("click:title_right");
		run.step("type:forum_rating_comments_context=布艺沙发选浅灰色，耐脏又显大");
		run.step("click:forum_rating_comments_send");
		assertTrue(shows(run, "布艺沙发选浅灰色，耐脏又显大"));
		// The new reply is expected second in the thread's replies, after the one the thread
		// already showed.
		long thread = server().forum.threadsOf(1).get(0).getLong("id");
		assertEquals("布艺沙发选浅灰色，耐脏又显大", server().forum.repliesTo(thread).get(1).getString("message"));
	}
}
