/*
 * Measures straight-line distances between map coordinates with AMapUtils and sorts lists of
 * nearby drivers by their distance from a reference point. The sort works in place through an
 * insertion sort that builds a LatLng from each driver's lat and lon and compares the two meter
 * distances. The returned list is therefore the same object that was passed in.
 */
package com.dalrator.sdk.ui.module.map.tools;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.List;

/**
 * order Driver by dist.
 */
public class MapDistanceTools {

	public static double dismBetween2Points(LatLng latLng, LatLng latLng2) {
		float dist = AMapUtils.calculateLineDistance(latLng, latLng2);
		return MousekeTools.checkDouble(Double.valueOf(dist));
	}

	/**
	 * Same measurement divided by 1000 in float before widening, so 2500 meters becomes 2.5.
	 */
	public static double diskmBetween2Points(LatLng latLng, LatLng latLng2) {
		float dist = AMapUtils.calculateLineDistance(latLng, latLng2) / 1000f;
		return MousekeTools.checkDouble(Double.valueOf(dist));
	}

	/**
	 * Sorts ascending, nearest first, and returns the argument list itself, now reordered.
	 */
	public static List getWLSJ_DriversByOrder(List list, LatLng outpuLatlng) {
		insertSort(list, outpuLatlng, false);
		return list;
	}

	private static void insertSort(List array, LatLng outpuLatlng, boolean sortDesc) {
		int n = array.size();
		for (int i = 1; i < n; i++) {
			// If a[i-1] > a[i] exists, inset a[i]
			for (int j = i; j > 0; j--) {
				WLSJ_DriverNearBy jDriverNearBy, jm1DriverNearBy;
				jDriverNearBy = (WLSJ_DriverNearBy) array.get(j);
				jm1DriverNearBy = (WLSJ_DriverNearBy) array.get(j - 1);

				boolean insert = false;
				// A null entry on either side leaves insert false, and the break then stops moving
				// the current element left.
				if (jDriverNearBy != null && jm1DriverNearBy != null) {
					LatLng jLatLng = new LatLng(jDriverNearBy.lat, jDriverNearBy.lon);
					LatLng jm1LatLng = new LatLng(jm1DriverNearBy.lat, jm1DriverNearBy.lon);
					if (!sortDesc) {
						// Elements move left only on a strict comparison, so drivers at equal
						// distances keep their order.
						insert = dismBetween2Points(outpuLatlng, jLatLng) < dismBetween2Points(outpuLatlng, jm1LatLng);
					} else {
						insert = dismBetween2Points(outpuLatlng, jLatLng) > dismBetween2Points(outpuLatlng, jm1LatLng);
					}
				}
				if (insert) {
					// swap the old one.
					WLSJ_DriverNearBy saveDriverNearBy = (WLSJ_DriverNearBy) array.get(j);
					array.set(j, (WLSJ_DriverNearBy) array.get(j - 1));
					array.set(j - 1, saveDriverNearBy);

				} else {
					break;
				}
			}
		}
	}
}
