/*
 * Contract a map wrapper implements: setup, lifecycle hooks, clearing, UI settings access,
 * info-window and map-type configuration, and marker handling through a raw list.
 */
package com.dalrator.sdk.ui.module.map.protocole;

import java.util.List;

public interface MapFunctionsInterface {

	public void initAyMap();

	public void onResume();

	public void onPause();

	public void onDestory();

	public void clearAyMap();

	public UiSettingsInterface getUiSettings();

	public void setAyInfoWindowAdapter();

	public void setOnAyInfoWindowClickListener();

	public void setAyMapType();

	public void addAyMarker(List list);

	public void clearMarkers();
}
