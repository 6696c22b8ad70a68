/*
 * Measures how far a merchant address lies from the device's last known location. Both public
 * helpers read that location from SpotLiveEngine and parse the longitude and latitude strings on
 * each side. They pass them as LatLng pairs to the haversine formula in DistanceOfTwoPoints, which
 * returns meters. One helper formats the result as kilometers text; the other truncates it to
 * whole meters.
 */
package com.dalrator.sdk.tools.merchants;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;

public class MerchantsTool {
	/**
	 * 地球半径
	 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Coordinate strings that are not numeric make parseDouble throw NumberFormatException, and
	 * null strings throw NullPointerException; both propagate to the caller.
	 */
	public static String getDistanceToSaleAddress(MerchantsAddress addr) {
		double distance ;
		GpsLocation last = SpotLiveEngine.instance.readLastKnownLocation();
		double gpsX = Double.parseDouble(last.getLongitude());
		double gpsY = Double.parseDouble(last.getLatitude());
		double desX = Double.parseDouble(addr.longitude);
		double desY = Double.parseDouble(addr.latitude);
		// LatLng takes latitude first, so the Y values go first; dividing by 1000 turns meters
		// into kilometers before formatting.
		distance = getDistanceOfTwoPoints(new LatLng(gpsY, gpsX), new LatLng(desY, desX))/1000;
		return MousekeTools.checkDouble(distance)+"km";
	}
	
	public static int getIntDistanceToSaleAddress(MerchantsAddress addr) {
		double distance ;
		GpsLocation last = SpotLiveEngine.instance.readLastKnownLocation();
		double gpsX = Double.parseDouble(last.getLongitude());
		double gpsY = Double.parseDouble(last.getLatitude());
		double desX = Double.parseDouble(addr.longitude);
		double desY = Double.parseDouble(addr.latitude);
		distance = getDistanceOfTwoPoints(new LatLng(gpsY, gpsX), new LatLng(desY, desX));
		// The cast truncates toward zero, so 1234.9 m becomes 1234.
		return (int) distance;
	}
	
	/**
	 * 转化为弧度(rad)
	 * */
	private static double rad(double d)
	{
	   return d * Math.PI / 180.0;
	}
	private static double getDistanceOfTwoPoints(LatLng source, LatLng target) {
		return DistanceOfTwoPoints(source.latitude, source.longitude,
				target.latitude, target.longitude);
	}
	
	/**
     * 得到两经纬度之间的距离
     * @param lat1 第一点的纬度
     * @param lng1 第一点的经度
     * @param lat2 第二点的纬度
     * @param lng2 第二点的经度
     * @return 返回的距离，单位m
     * */
   public static double DistanceOfTwoPoints(double lat1,double lng1,double lat2,double lng2)
   {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula. For two equator points one degree of longitude apart, b is about
        // 0.017453 rad and s is about 0.017453; multiplying by the 6378137 m radius gives about
        // 111319.49 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
        Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, a tenth of a millimeter.
        s = Math.round(s * 10000) / 10000.0;
        return s;
   }
	
}
