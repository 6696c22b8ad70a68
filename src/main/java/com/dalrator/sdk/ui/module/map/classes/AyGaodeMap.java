/*
 * Shows a list of map points as markers on an AMap MapView placed inside a module's frame, and
 * handles taps on them. The constructor inflates the map layout into the frame. initAyMap then
 * creates the map, and it must run before markers or listeners are set. The owner forwards pause,
 * resume and destroy to the MapView. Each marker carries its AyMapPoint as its attached object;
 * the info window adapter reads it back to build the popup, and the click listener reads it to
 * either start navigation or open a details screen.
 */
package com.dalrator.sdk.ui.module.map.classes;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.MapDetailsModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.UiSettingsInterface;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class AyGaodeMap implements MapFunctionsInterface {

	SpotliveModule module;
	FragmentActivity activity;
	int height = 0;
	MapView mapView;
	AMap gaodeMap;
	/**
	 * Copy of the last non-empty list passed to addAyMarker; each such call replaces it.
	 */
	List myAyMapPoints;
	/**
	 * Point of the marker most recently shown in a popup or clicked; both the info window adapter
	 * and the info window click listener write it.
	 */
	AyMapPoint mapPoint;
	LinearLayout mapLayout;
	/**
	 * Every marker created by addAyMarker since the last clearMarkers, kept so they can be removed
	 * even when they are not on screen.
	 */
	List<Marker> addedMarkers = new ArrayList<Marker>();

	/**
	 * Caches the popup's child views on the layout's tag, so popupInfo looks them up and styles
	 * them only once per layout.
	 */
	private class ViewHolder {
		ImageView infoImg;
		TextView title;
		TextView subtitle;
		SpotliveImageView icon;
	}

	public AyGaodeMap(int rId, FragmentActivity activity, SpotliveModule module) {
		this.activity = activity;
		this.module = module;
		mapLayout = (LinearLayout) View.inflate(activity, ResourceRegistry.getResourceId("R.layout.gaode_2dmap"), null);
		FrameLayout mapFrameLayout = (FrameLayout) module.findViewById(rId);
		// The frame is emptied before the map layout is added, so building a map for the same
		// frame again shows only the new layout.
		mapFrameLayout.removeAllViews();
		mapFrameLayout.setVisibility(View.VISIBLE);
		mapFrameLayout.addView(mapLayout);
		mapView = (MapView) mapLayout.findViewById(ResourceRegistry.getResourceId("R.id.gaode2dmap"));
	}

	@Override
	public UiSettingsInterface getUiSettings() {
		// Returns null, so callers get no settings object from this implementation.
		return null;
	}

	@Override
	public void initAyMap() {
		// Passes the module's saved state so the MapView can restore itself. gaodeMap stays null
		// until this runs, and addAyMarker, the listener setup and clearMarkers all call methods
		// on it.
		mapView.onCreate(module.getSavedInstanceState());
		gaodeMap = mapView.getMap();
	}

	@Override
	public void addAyMarker(List ayMapPoints) {
		int listSize = ayMapPoints.size();
		// An empty list returns early and leaves both the stored points and the existing markers
		// as they were.
		if (listSize == 0) {
			return;
		}
		myAyMapPoints = new ArrayList();
		for (int i = 0; i < listSize; i++) {
			AyMapPoint point = (AyMapPoint) ayMapPoints.get(i);
			myAyMapPoints.add(point);
		}
		for (int j = 0; j < listSize; j++) {
			AyMapPoint point = (AyMapPoint) myAyMapPoints.get(j);
			MarkerOptions markerOption = new MarkerOptions();
			Bitmap markIcon = point.getBd();
			BitmapDescriptor bitmapDescriptor;
			// Points without a bitmap get the bundled default point drawable.
			if (markIcon == null) {
				bitmapDescriptor = BitmapDescriptorFactory
						.fromResource(ResourceRegistry.getResourceId("R.drawable.baidu_point"));
			} else {
				bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markIcon);
			}
			// Anchor (0.5, 0.5) places the icon's centre, not its bottom edge, on the coordinate.
			float pointX = (float) 0.5;
			float pointY = (float) 0.5;
			markerOption.anchor(pointX, pointY);
			LatLng latlng = new LatLng(point.getLat(), point.getLon());
			markerOption.position(latlng);
			markerOption.title(point.getTitle());
			markerOption.snippet(point.getSubtitle());
			markerOption.icon(bitmapDescriptor).draggable(true).period(50);
			Marker marker = gaodeMap.addMarker(markerOption);
			// Attaching the point lets the popup and the click handler recover all its fields from
			// the marker alone.
			marker.setObject(point);
			addedMarkers.add(marker);
		}
	}

	@Override
	public void setAyInfoWindowAdapter() {
	}

	@Override
	public void setOnAyInfoWindowClickListener() {
		// Must run after initAyMap, because all three hooks are set on gaodeMap.
		gaodeMap.setOnMarkerClickListener(onMarkerClickListener);
		gaodeMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
		gaodeMap.setInfoWindowAdapter(infoWindowAdapter);
	}

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			LinearLayout mapPopupLayout = (LinearLayout) View.inflate(activity,
					ResourceRegistry.getResourceId("R.layout.googlemap_daohang_layout"), null);
			mapPopupLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.location_tips"));
			int bottom = (int) MousekeTools.getRightSize(20, 0, 0);
			int padding = (int) MousekeTools.getRightSize(30, 0, 0);
			// Top padding uses the smaller size, and the bottom gets both sizes added, leaving
			// extra space at the bottom of the popup background.
			mapPopupLayout.setPadding(padding, bottom, padding, padding + bottom);
			mapPoint = (AyMapPoint) marker.getObject();
			popupInfo(mapPopupLayout, mapPoint);
			return mapPopupLayout;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			// Because getInfoWindow always returns a view, the map uses that whole view and this
			// content hook supplies nothing.
			return null;
		}
	};

	AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			marker.showInfoWindow();
			// Returning false lets the map also run its default marker-click handling after the
			// info window is shown.
			return false;
		}
	};

	AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			mapPoint = (AyMapPoint) marker.getObject();
			// A point whose flag equals "1" starts navigation to its coordinates; any other value
			// opens the details screen. getShowDetails() must not be null here.
			if (mapPoint.getShowDetails().equals(AyMapPoint.AyMapPoint_notShowMapDetails)) {
				MapNaviTools.startNavi(activity, mapPoint.getLat(), mapPoint.getLon());
			} else {
				// The details screen reads its data from the static MapDetailsModule.ayMarker, so
				// the point's fields are copied into that shared object before the screen is
				// opened.
				if (MapDetailsModule.ayMarker == null) {
					MapDetailsModule.ayMarker = new AyMapPoint();
				}
				MapDetailsModule.ayMarker.setAddress(mapPoint.getAddress());
				MapDetailsModule.ayMarker.setDesc(mapPoint.getDesc());
				MapDetailsModule.ayMarker.setItemId(mapPoint.getItemId());
				MapDetailsModule.ayMarker.setTitle(mapPoint.getTitle());
				MapDetailsModule.ayMarker.setSubtitle(mapPoint.getSubtitle());
				MapDetailsModule.ayMarker.setAddress(mapPoint.getAddress());
				MapDetailsModule.ayMarker.setLat(mapPoint.getLat());
				MapDetailsModule.ayMarker.setLon(mapPoint.getLon());
				MapDetailsModule.ayMarker.setPhoneNumber(mapPoint.getPhoneNumber());
				MapDetailsModule.ayMarker.setTime(mapPoint.getTime());
				MapDetailsModule.ayMarker.setMapType(1);
				MapDetailsModule.ayMarker.setParentId(mapPoint.getParentId());
				MousekeTools.displayNextUi(mapPoint.getItemId(), mapPoint.getParentId(), 100024, "",
						0L, SpotLiveEngine.userInfo, activity);
			}
			// Runs on both paths, so the popup is closed once the user leaves it.
			marker.hideInfoWindow();
		}
	};

	@Override
	public void setAyMapType() {
	}

	@Override
	public void clearAyMap() {
		if (mapView != null) {
			// Removes the MapView's child views; the markers listed in addedMarkers are not
			// removed here.
			mapView.removeAllViews();
		}
	}

	@Override
	public void onPause() {
		// Each lifecycle call is forwarded only when the view exists. MapView relies on these
		// calls to start, pause and release its rendering.
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onDestory() {
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**
	 * Sizes the popup from the screen width. With a 720-pixel screen, the icon is 120 by 100 and
	 * each text line is 360 wide. Title and subtitle stay on one line, are cut with an ellipsis,
	 * and the subtitle text is 2 units smaller than the title.
	 */
	protected void popupInfo(LinearLayout mapPopupLayout, AyMapPoint mapPint) {
		int textSize = DalratorConfSetting.window_title_txtsize - 1;
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int width = screenWidth / 6;
		int height = width * 5 / 6;
		int tvWdith = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(tvWdith, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Setup runs only when the layout has no holder yet; the image and texts below are
		// refreshed on every call.
		if (mapPopupLayout.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.infoImg = (ImageView) mapPopupLayout.findViewById(ResourceRegistry
					.getResourceId("R.id.daohang_img"));
			holder.title = (TextView) mapPopupLayout.findViewById(ResourceRegistry
					.getResourceId("R.id.googlemap_daohang_title"));
			holder.subtitle = (TextView) mapPopupLayout.findViewById(ResourceRegistry
					.getResourceId("R.id.googlemap_daohang_subtitle"));
			holder.icon = (SpotliveImageView) mapPopupLayout.findViewById(ResourceRegistry
					.getResourceId("R.id.googlemap_daohang_icon"));
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.icon.setLayoutParams(param);
			holder.title.setLayoutParams(tvParam);
			holder.subtitle.setLayoutParams(tvParam);
			holder.title.setSingleLine();
			holder.subtitle.setSingleLine();
			holder.title.setTextSize(textSize);
			holder.subtitle.setTextSize(textSize - 2);
			holder.title.setTextColor(ThemeColors.colorBlue);
			holder.subtitle.setTextColor(ThemeColors.colorBrick);
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			holder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
			mapPopupLayout.setTag(holder);
		}
		ViewHolder holderTag = (ViewHolder) mapPopupLayout.getTag();
		holderTag.icon.setImageBitmap(mapPint.getBd());
		holderTag.infoImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.vanilla_right"));
		holderTag.title.setText(mapPint.getTitle());
		holderTag.subtitle.setText(mapPint.getSubtitle());
	}

	@Override
	public void clearMarkers() {
		// Gathers the markers on screen plus the tracked ones into a separate list, so removing
		// them does not change a list while it is being iterated.
		List<Marker> markers = new ArrayList<Marker>(gaodeMap.getMapScreenMarkers());
		markers.addAll(addedMarkers);
		// Emptied here so markers added later start a fresh tracked list.
		addedMarkers.clear();
		for (Marker marker : markers) {
			marker.remove();
		}
	}
}
