package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.ResourceRegistry;

/**
 * The levels under 资讯 › 社区与收藏: J12 favorites, J14 share, J15 ratings with
 * pictures, J16 the message board and the forum.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private static final String PHONE = "13800000001";

	@After
	public void loggedOut() {
		DalratorLoginAdapter.clearCookies(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** Starts the app and logs in from the user centre (tab 我的). */
	private static AppRun loggedIn() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(4);
		if (!DalratorLoginAdapter.hasLogin()) {
			run.step("type:login_ui_phone=" + PHONE);
			run.step("type:login_ui_psd=123456");
			run.step("click:login_ui_login");
		}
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

	/** Waits until a row of the top screen (scrolled to) shows the text, taps it and opens the screen it asks for. */
	private static void tap(AppRun run, final String text) throws Exception {
		assertTrue(text, run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					return r.scrollTo(text);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
		run.tapText(text);
		run.openNext();
	}

	/** Waits until the album shows its pictures. */
	private static ViewPager album(AppRun run, Activity album) throws Exception {
		final ViewPager pager = find(album.getWindow().getDecorView(), ViewPager.class);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		}));
		return pager;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean favorites(AppRun run, final Long... itemIds) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					return AppRun.server().community.favoritesOf(PHONE).equals(Arrays.asList(itemIds));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The titles the favorites screen lists in its picture tab. */
	private static List<String> favoritePictures(AppRun run) throws Exception {
		run.tapTab(4);
		assertTrue(run.waitForText("小美设计师"));
		tap(run, "我的收藏");
		run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return false;
			}
		}, 3000);
		return run.texts();
	}

	@Test
	public void j12TwoFavoritePicturesAreListedAfterARestartAndOneIsRemoved() throws Exception {
		AppRun run = loggedIn();
		Activity screen = community(run, "家居美图");
		ViewPager pager = album(run, screen);
		run.step("click:photo_btn_shoucang");
		assertTrue(favorites(run, 16101L));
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
		View picture = (View) withText(run.top().getWindow().getDecorView(), "北欧风客厅").getParent().getParent();
		picture.findViewById(ResourceRegistry.getResourceId("R.id.news_pic")).performLongClick();
		AppRun.click(picture.findViewById(ResourceRegistry.getResourceId("R.id.favorite_delete_img")));
		assertTrue(favorites(run, 16102L));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return !r.texts().contains("北欧风客厅");
			}
		}));
		assertTrue(run.texts().contains("原木风餐厅"));

		run = AppRun.start(null);
		FavoriteTools.clearUserName();
		listed = favoritePictures(run);
		assertTrue(listed.toString(), listed.contains("原木风餐厅") && !listed.contains("北欧风客厅"));
	}

	private static TextView withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
