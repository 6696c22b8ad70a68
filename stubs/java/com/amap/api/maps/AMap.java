package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.AMap: the map of a MapView.
 * No tiles are drawn. It keeps its camera (a centre and a zoom level, the SDK's default over Beijing)
 * and its markers; each marker is a view on the MapView, placed by the Web Mercator projection of its
 * position around the camera. As in the SDK, a tap on a marker goes to the marker-click listener, and
 * unless that listener takes it, the camera moves to the marker and its info window opens (the view of
 * the InfoWindowAdapter, or the title and snippet); a tap on the info window goes to the
 * info-window-click listener. Touches on the MapView go to the map-touch listener.
 */
public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private static final double TILE_SIZE = 256;

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Map<Marker, View> markerViews = new HashMap<Marker, View>();
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapTouchListener onMapTouchListener;
	private LatLng cameraTarget = new LatLng(39.90923, 116.397428);
	private float cameraZoom = 10f;
	private Marker infoWindowMarker;
	private View infoWindow;

	private final Marker.Owner owner = new Marker.Owner() {
		public void showInfoWindow(Marker marker) {
			openInfoWindow(marker);
		}

		public void hideInfoWindow(Marker marker) {
			if (marker == infoWindowMarker) {
				closeInfoWindow();
			}
		}

		public boolean isInfoWindowShown(Marker marker) {
			return marker == infoWindowMarker;
		}

		public void remove(Marker marker) {
			if (marker == infoWindowMarker) {
				closeInfoWindow();
			}
			markers.remove(marker);
			View view = markerViews.remove(marker);
			if (view != null) {
				mapView.removeView(view);
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(owner, options);
		markers.add(marker);
		Context context = mapView.getContext();
		ImageView view = new ImageView(context);
		BitmapDescriptor icon = options.getIcon();
		if (icon != null && icon.getBitmap() != null) {
			view.setImageBitmap(icon.getBitmap());
		} else if (icon != null && icon.getResourceId() != 0) {
			view.setImageResource(icon.getResourceId());
		}
		view.setContentDescription(options.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickMarker(marker);
			}
		});
		markerViews.put(marker, view);
		mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	/** The markers on the map (all of them: they are kept whether or not the camera shows them). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		this.onMapTouchListener = listener;
	}

	/** A tap on a marker: its listener first; unless it takes the tap, the camera moves there and the info window opens. */
	private void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		cameraTarget = marker.getPosition();
		openInfoWindow(marker);
	}

	private void openInfoWindow(final Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		closeInfoWindow();
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView text = new TextView(mapView.getContext());
			String snippet = marker.getSnippet();
			text.setText(marker.getTitle() + (snippet == null || snippet.length() == 0 ? "" : "\n" + snippet));
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindowMarker = marker;
		infoWindow = window;
		mapView.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mapView.requestLayout();
	}

	private void closeInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
		}
		infoWindow = null;
		infoWindowMarker = null;
	}

	/** Where a place shows on the MapView, in pixels (Web Mercator around the camera). */
	private Point toScreen(LatLng place, int width, int height) {
		double world = TILE_SIZE * mapView.getResources().getDisplayMetrics().density * Math.pow(2, cameraZoom);
		double x = (mercatorX(place) - mercatorX(cameraTarget)) * world + width / 2.0;
		double y = (mercatorY(place) - mercatorY(cameraTarget)) * world + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private static double mercatorX(LatLng place) {
		return (place.longitude + 180.0) / 360.0;
	}

	private static double mercatorY(LatLng place) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, place.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Called by MapView.onLayout: puts each marker at its place, anchored, and the info window above its marker. */
	void layout(int width, int height) {
		for (Marker marker : markers) {
			View view = markerViews.get(marker);
			if (view == null || view.getParent() != mapView || marker.getPosition() == null) {
				continue;
			}
			Point at = toScreen(marker.getPosition(), width, height);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int left = at.x - Math.round(marker.getAnchorU() * w);
			int top = at.y - Math.round(marker.getAnchorV() * h);
			view.layout(left, top, left + w, top + h);
			if (marker == infoWindowMarker && infoWindow != null) {
				int iw = infoWindow.getMeasuredWidth();
				int ih = infoWindow.getMeasuredHeight();
				infoWindow.layout(at.x - iw / 2, top - ih, at.x - iw / 2 + iw, top);
			}
		}
	}

	/** Called by MapView for each touch on it. */
	void dispatchTouch(MotionEvent event) {
		if (onMapTouchListener != null) {
			onMapTouchListener.onTouch(event);
		}
	}

	/** Called by MapView.onDestroy. */
	void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
	}
}
