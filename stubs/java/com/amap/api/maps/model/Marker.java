package com.amap.api.maps.model;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.model.Marker: a marker on a map
 * (made by AMap.addMarker from its MarkerOptions) carrying a caller's object. Its info window and its
 * removal are handled by the map that made it.
 */
public class Marker {

	/** What the map that made a marker does for it. */
	public interface Owner {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);

		void remove(Marker marker);
	}

	private final Owner owner;
	private final MarkerOptions options;
	private Object object;

	/** Made by AMap.addMarker. */
	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		owner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return owner.isInfoWindowShown(this);
	}

	/** Takes the marker off its map. */
	public void remove() {
		owner.remove(this);
	}
}
