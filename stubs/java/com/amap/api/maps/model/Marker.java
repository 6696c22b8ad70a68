package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.model.Marker: a marker on a map
 * (made by AMap.addMarker) carrying a caller's object. Nothing is drawn, so no info window appears.
 */
public class Marker {

	private final List<Marker> owner;
	private Object object;

	/** Made by AMap.addMarker; owner is the map's list of markers. */
	public Marker(List<Marker> owner) {
		this.owner = owner;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	/** No map is drawn, so there is no info window to show. */
	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}

	/** Takes the marker off its map. */
	public void remove() {
		owner.remove(this);
	}
}
