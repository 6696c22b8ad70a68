/*
 * Runs driving navigation from the device's current location to a destination passed in the
 * intent. onCreate wires up the navigation view, reads the destination and then starts location
 * requests. Each fix received by MyLocationListener rebuilds the start and end point lists and
 * asks the navigation singleton to calculate a driving route. A successful calculation comes back
 * through onCalculateRouteSuccess, which starts GPS navigation. Lifecycle calls are forwarded to
 * the navigation view, navigation is stopped on pause, and location updates are released on
 * destroy.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.ArrayList;

public class SimpleNaviActivity extends DalratorActivity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Extra keys for the destination latitude and longitude, read as doubles.
     */
    public static final String naviEndLatKey = "naviEndLatKey";
    public static final String naviEndLonKey = "naviEndLonKey";

    private AMapNaviView mAmapAMapNaviView;

    Intent intent;
    /**
     * lat and lon hold the latest fix; endLat and endLon fall back to 0 when the extras are
     * absent.
     */
    Double lat = 0.0, lon = 0.0, endLat = 0.0, endLon = 0.0;
    private LocationManagerProxy mLocationManagerProxy;
    MyLocationListener locationListener;

    /**
     * Single-element lists, cleared and refilled on every fix, because the route calculation takes
     * lists of start and end points.
     */
    private ArrayList mStartPoints = new ArrayList();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceRegistry.getResourceId("R.layout.activity_simplenavi"));
        init(savedInstanceState);
        initGaode();
    }

    /**
     * Registers the listener for location updates and enables GPS as a source. It runs after init,
     * so the destination is already read when a fix uses it.
     */
    private void initGaode() {
        locationListener = new MyLocationListener();
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, locationListener);
        mLocationManagerProxy.setGpsEnable(true);
    }

    /**
     * Unregisters the listener before destroying the proxy, then clears the field so a second call
     * does nothing.
     */
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(locationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onCalculateRouteFailure(int code) {
    }

    /**
     * Called by the navigation engine after a route request from the location listener succeeds;
     * it starts GPS-guided rather than emulated navigation.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onLockMap(boolean isLock) {

    }

    @Override
    public void onNaviCancel() {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

    }

    @Override
    public void onNaviMapMode(int isLock) {

    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {

    }


    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * The navigation view receives onCreate with the saved state here, and its other lifecycle
     * calls are mirrored in onSaveInstanceState, onResume, onPause and onDestroy.
     */
    private void init(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(ResourceRegistry.getResourceId("R.id.simplenavimap"));
        mAmapAMapNaviView.onCreate(savedInstanceState);
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        intent = getIntent();
        endLat = intent.getDoubleExtra(naviEndLatKey, 0);
        endLon = intent.getDoubleExtra(naviEndLonKey, 0);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAmapAMapNaviView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAmapAMapNaviView.onPause();
        // After a pause, navigation starts again only when a later fix leads to another successful
        // route calculation.
        AMapNavi.getInstance(this).stopNavi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAmapAMapNaviView.onDestroy();
        // Location updates are released only here, so fixes keep arriving and trigger
        // recalculation while the activity is paused.
        stopLocation();
    }

    /**
     * Only the AMapLocation callback acts; the platform Location callbacks are empty.
     */
    class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                AyLog.d("高德定位", "location 为空");
            } else {
                // Also publishes the fix's city name through a static field of PoiSearchActivity.
                PoiSearchActivity.currentCityName = location.getCity();
                lat = location.getLatitude();
                lon = location.getLongitude();

                NaviLatLng startPoint = new NaviLatLng(lat, lon);
                NaviLatLng endPoint = new NaviLatLng(endLat, endLon);
                mStartPoints.clear();
                mEndPoints.clear();
                mStartPoints.add(startPoint);
                mEndPoints.add(endPoint);

                // The activity registers itself as navigation listener before each calculation, so
                // onCalculateRouteSuccess reaches this activity.
                AMapNavi.getInstance(SimpleNaviActivity.this).setAMapNaviListener(SimpleNaviActivity.this);
                // A false return means the request could not be issued, and the toast reports
                // failure. Otherwise it reports success, although the route result itself arrives
                // later through the listener.
                if (!AMapNavi.getInstance(SimpleNaviActivity.this).calculateDriveRoute(mStartPoints, mEndPoints, null,
                        AMapNavi.DrivingDefault)) {
                    MousekeTools.showToast("路线计算失败,检查参数情况", SimpleNaviActivity.this);
                } else {
                    MousekeTools.showToast("路线计算成功,开始导航", SimpleNaviActivity.this);
                }
            }
        }
    }
}
