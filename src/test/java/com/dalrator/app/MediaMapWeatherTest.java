/*
 * Each test starts the app through AppRun, which talks to its stub server. openLevel goes to the
 * 影音与地图 branch of the category tab, and tapRow picks a list row by its text. The tests then check
 * what the opened level shows or starts: the video URI, album pages and a saved picture, map
 * markers and navigation, the weather list and its kept forecast, and a shake that changes the
 * offer. The helpers marker, infoWindow and textsOf read views straight from the view tree,
 * comparing trimmed texts for exact equality.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.stage.SimpleNaviActivity;
import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.stage.yahooweather.Weather_forecast;
import com.dalrator.stub.StubServer;

/** Media, maps and navigation, weather and shake: the levels under 分类 › 影音与地图. */
@RunWith(RobolectricTestRunner.class)
public class MediaMapWeatherTest {

	/** Starts the app and opens 分类 › 影音与地图 › the named level. */
	private static Activity openLevel(AppRun run, String title) throws Exception {
		// Tab index 1 is the tab whose screen lists 影音与地图; the level list it opens is then
		// searched for the title.
		run.tapTab(1);
		Activity levels = tapRow(run, run.tabActivity(), "影音与地图");
		return tapRow(run, levels, title);
	}

	/** Waits until a list of the screen shows the title, taps that row and opens the screen it asks for. */
	private static Activity tapRow(AppRun run, final Activity screen, final String title) throws Exception {
		// These are one-element arrays so the anonymous Condition can hand the found list and row
		// back out, since captured locals must be final; -1 marks no row found yet.
		final ListView[] list = new ListView[1];
		final int[] row = { -1 };
		assertTrue(title, run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The ListView is looked up again on every poll, because the screen may fill or
				// replace it after loading.
				list[0] = AppRun.find(screen.getWindow().getDecorView(), ListView.class);
				ListAdapter adapter = list[0] == null ? null : list[0].getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					// Each row is built fresh with a null convertView and matched on an exact
					// trimmed text, so a partial title does not match.
					if (textsOf(adapter.getView(i, null, list[0])).contains(title)) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		}));
		// A real-clock pause plus one second of main-looper time lets pending work settle before
		// the click.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The click uses the row index and the adapter's own item id, which is what the list's
		// item-click listener receives from a real tap.
		list[0].performItemClick(null, row[0], list[0].getAdapter().getItemId(row[0]));
		shadowOf(Looper.getMainLooper()).idle();
		return AppRun.openStarted();
	}

	@Test
	public void theVideoLevelGivesThePlayerTheServersMediaFile() throws Exception {
		AppRun run = AppRun.start(null);
		Activity video = openLevel(run, "品牌宣传片");
		assertTrue(video instanceof OnlyForVideoActivity);
		final VideoView player = AppRun.find(video.getWindow().getDecorView(), VideoView.class);
		// The expected URI is built from the stub server's base, so the test follows whatever port
		// the server runs on.
		final String media = AppRun.server().base + "/media/1/meimei-brand.mp4";
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return media.equals(shadowOf(player).getVideoURIString());
			}
		}));
		// The same URL is fetched over real HTTP to prove the server serves it as an mp4 with
		// status 200.
		HttpURLConnection file = (HttpURLConnection) new URL(media).openConnection();
		assertEquals(200, file.getResponseCode());
		assertEquals("video/mp4", file.getContentType());
	}

	@Test
	public void aVideoTheServerDoesNotKeepPlaysFromTheCdn() throws Exception {
		AppRun run = AppRun.start(null);
		Activity video = openLevel(run, "沙发保养视频");
		final VideoView player = AppRun.find(video.getWindow().getDecorView(), VideoView.class);
		// The CDN path also lies under the stub server's base, so the test needs no outside
		// network.
		final String media = AppRun.server().base + "/cdn/sofa-care.mp4";
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return media.equals(shadowOf(player).getVideoURIString());
			}
		}));
	}

	@Test
	public void theAlbumPagesThroughItsPicturesAndSavesOne() throws Exception {
		// Storage is marked mounted before the app starts, so the save button has a place to write
		// to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun run = AppRun.start(null);
		final Activity album = openLevel(run, "样板间相册");
		final ViewPager pager = AppRun.find(album.getWindow().getDecorView(), ViewPager.class);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return pager.getAdapter().getCount() == 3;
			}
		}));
		String[] pictures = { "北欧客厅", "日式卧室", "现代厨房" };
		// The loop starts at page 1 because page 0 shows first, and it ends on page 2 (现代厨房),
		// which is the picture the download button then saves.
		for (int i = 1; i < 3; i++) {
			pager.setCurrentItem(i, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(AppRun.texts(album).toString(), AppRun.texts(album).contains(pictures[i]));
		}
		AppRun.click(album.findViewById(ResourceRegistry.getResourceId("R.id.photo_btn_xiazai")));
		// Exactly one non-empty file is expected in DCIM/Camera, named after the picture that is
		// on screen.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().startsWith("现代厨房") && saved[0].length() > 0);
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMarkerPerStoreOpensItsDetailsAndNavigationStarts() throws Exception {
		AppRun run = AppRun.start(null);
		final Activity map = openLevel(run, "门店地图");
		final MapView mapView = AppRun.find(map.getWindow().getDecorView(), MapView.class);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The 丰台仓储店 marker is the one awaited; once it appears, the other store markers
				// are checked directly.
				return marker(mapView, "丰台仓储店") != null;
			}
		}));
		assertNotNull(marker(mapView, "朝阳旗舰店"));
		// Tapping the marker opens its info window, and tapping that window starts the store's
		// details screen.
		AppRun.click(marker(mapView, "海淀体验店"));
		AppRun.click(infoWindow(mapView, "海淀体验店"));
		Activity details = AppRun.openStarted();
		assertTrue(AppRun.texts(details).toString(), AppRun.texts(details).contains("地址: 北京市海淀区中关村大街27号"));

		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// A fresh network fix in Beijing is delivered to the location service before 地图导航 is
		// tapped.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(here);
		AppRun.click(AppRun.withText(details.getWindow().getDecorView(), "地图导航"));
		Activity navi = AppRun.openStarted();
		assertTrue(navi instanceof SimpleNaviActivity);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "路线计算成功,开始导航".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// A computed navigation path must exist once the success toast has been shown.
		assertNotNull(AMapNavi.getInstance(navi).getNaviPath());
	}

	/** Opens the weather level and waits until it lists 北京. */
	private static Activity weatherOfBeijing(AppRun run) throws Exception {
		final Activity weather = openLevel(run, "天气");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return AppRun.texts(weather).contains("北京");
			}
		}));
		return weather;
	}

	@Test
	public void theWeatherLevelShowsTheForecastOfItsPlace() throws Exception {
		AppRun run = AppRun.start(null);
		Activity weather = weatherOfBeijing(run);
		List<String> shown = AppRun.texts(weather);
		// The condition and the two temperature pairs must appear as exact trimmed texts.
		assertTrue(shown.toString(), shown.contains("晴") && shown.contains("45/27") && shown.contains("43/25"));
	}

	/** J18: the level is synced again (the user comes back to it): each place is listed once. */
	@Test
	public void aSecondSyncOfTheWeatherLevelListsEachPlaceOnce() throws Exception {
		AppRun run = AppRun.start(null);
		Activity weather = weatherOfBeijing(run);
		final ListView list = (ListView) weather.findViewById(ResourceRegistry.getResourceId("R.id.weather_list"));
		// The row count is taken before a second updateList; an equal count afterwards shows the
		// places were not added a second time.
		int places = list.getAdapter().getCount();
		((com.dalrator.sdk.ui.stage.base.UIViewAcitivity) weather).spotliveModule.updateList();
		run.waitFor(3000);
		assertEquals(places, list.getAdapter().getCount());
	}

	@Test
	public void aRefreshWhoseForecastsFailKeepsTheForecastForTheNextStart() throws Exception {
		AppRun run = AppRun.start(null);
		Activity weather = weatherOfBeijing(run);
		// The original yql route is kept so the wrapper can pass non-forecast queries to it and
		// restore it afterwards.
		final StubServer.Route yql = AppRun.server().routeOf("/v1/public/yql");
		AppRun.server().route("/v1/public/yql", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				// Only queries whose q mentions weather.forecast get a 500 reply; every other
				// query is answered as before.
				return request.query.get("q").contains("weather.forecast") ? StubServer.Reply.text(500, "{}") : yql.handle(request);
			}
		});
		try {
			((com.dalrator.sdk.ui.stage.base.UIViewAcitivity) weather).spotliveModule.updateList();
			run.waitFor(3000);
		} finally {
			// The route is restored in finally, so a failure in the refresh cannot leave the
			// server answering forecasts with errors.
			AppRun.server().route("/v1/public/yql", yql);
		}
		// what the weather level reads when it starts
		String kept = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("weather_forecast_json", "yahoo_weather").getValue();
		List<?> places = JsonParser.getWeatherFromDb(kept);
		// The first city of the first kept list is still 北京, so the failed refresh did not
		// overwrite the stored forecast.
		assertEquals("北京", ((Weather_forecast) ((List<?>) places.get(0)).get(0)).getCityName());
	}

	@Test
	public void aShakePicksAnOffer() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the app starts, so the shake level finds it when
		// it asks the SensorManager.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AppRun run = AppRun.start(null);
		final Activity shake = openLevel(run, "摇一摇");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return AppRun.texts(shake).contains("沙发满3000减300");
			}
		}));
		// There are at most 8 rounds of shaking, and they stop as soon as the starting offer is
		// gone.
		for (int i = 0; i < 8 && AppRun.texts(shake).contains("沙发满3000减300"); i++) {
			for (int j = 0; j < 5; j++) {
				// Even steps send plain gravity on z and odd steps add 25 to every axis, so
				// consecutive readings differ widely.
				float g = j % 2 == 0 ? 0f : 25f;
				shadowOf(sensors).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder(accelerometer, new float[] { g, g, 9.8f + g }).build());
				Thread.sleep(200); // the shake detector reads the real clock
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The pause between rounds lets the detector finish one shake before the next burst
			// begins.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> shown = AppRun.texts(shake);
		// Either of the two other offers is accepted, because the pick is not fixed.
		assertTrue(shown.toString(), shown.contains("灯具全场8折") || shown.contains("免费上门设计"));
	}

	/**
	 * A marker is the child whose content description equals the title; if no child matches, the
	 * method returns null.
	 */
	private static View marker(MapView mapView, String title) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (title.equals(child.getContentDescription())) {
				return child;
			}
		}
		return null;
	}

	/** The view on the map that shows the title, other than its marker: the open info window. */
	private static View infoWindow(MapView mapView, String title) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			// A child with any content description is skipped, which keeps the markers out of the
			// search.
			if (child.getContentDescription() == null && textsOf(child).contains(title)) {
				return child;
			}
		}
		return null;
	}

	private static List<String> textsOf(View view) {
		List<String> texts = new java.util.ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/**
	 * The walk is depth-first and covers the view itself, adding each TextView's trimmed text in
	 * tree order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
