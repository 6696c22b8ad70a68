/*
 * Fare estimate screen. The labels are first filled from the shared
 * SuyunOrderStep2Module.orderInfoClass and show a zero extra charge. The module then asks the
 * route search for the shortest driving route through the stored stops. When the drive route
 * callback arrives, the path length in kilometres is turned into the extra-distance charge and a
 * new total. A progress dialog is shown while the search runs and dismissed in the callback.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SuyunOrderDetailsModule extends SpotliveModule {
	RelativeLayout mainLayout;

	TextView payMoney;
	TextView allTitle;
	TextView allDistance;
	TextView baseDistance;
	TextView baseMoney;
	TextView moreDistance;
	TextView moreMoney;

	/**
	 * The label text size is two less than the window title size, truncated to an int.
	 */
	int currentTxtSize = (int) (DalratorConfSetting.window_title_txtsize - 2);
	RouteSearch mSearch;

	public SuyunOrderDetailsModule(Context _context) {
		super(_context);
		// The dialog is created in the constructor so jisuanDistance can show it as soon as the
		// search starts.
		dialog = new CustomProgressDialog(context, 0);
	}

	@Override
	public void setAndStart(AyTransaction _transaction) {
		setTitle("车费预估");
		initMainLayout();
	}

	private void initMainLayout() {

		mSearch = new RouteSearch(context);
		// The listener field is initialised during construction, before setAndStart runs, so a
		// non-null listener is registered here.
		mSearch.setRouteSearchListener(listener);

		mainLayout = (RelativeLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.suyun_order_details"), null);
		currentLayout.addView(mainLayout, params);
		payMoney = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_details_money"));
		allTitle = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_details_all_title"));
		allDistance = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_details_all_distance"));
		baseDistance = (TextView) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.suyun_order_details_base_distance"));

		baseMoney = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_details_base_money"));
		moreDistance = (TextView) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.suyun_order_details_more_distance"));
		moreMoney = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_details_more_money"));
		allTitle.setTextSize(currentTxtSize);
		allDistance.setTextSize(currentTxtSize);
		baseDistance.setTextSize(currentTxtSize);
		baseMoney.setTextSize(currentTxtSize);
		moreDistance.setTextSize(currentTxtSize);
		moreMoney.setTextSize(currentTxtSize);

		allTitle.setText("总计行驶");
		baseDistance.setText("起步价(含" + SuyunOrderStep2Module.orderInfoClass.baseDistance
				+ "公里)");
		baseMoney.setText(SuyunOrderStep2Module.orderInfoClass.baseMoney + "元");
		moreDistance.setText("超里程费(超出0公里)");
		moreMoney.setText("0.0"+"元");

		// The total shows 0.0 until the route result arrives and updateView recomputes it.
		SuyunOrderStep2Module.setTextForTextView(0.0,
				SuyunOrderStep2Module.orderInfoClass.getCarName(), payMoney);
		
		// With fewer than two stops the search is skipped and the screen keeps these initial
		// values.
		jisuanDistance();

	}

	// 对计算的里程相关的参数进行更新
	final void updateView(double distance) {
		// The base distance is subtracted from the trip, and negative results are clamped to zero.
		// Example: 12.3 km with a 5 km base gives 7.3 km of extra distance, while a 3 km trip
		// gives 0 and is charged only the base fare.
		double cha =  MousekeTools.checkDouble(distance - SuyunOrderStep2Module.orderInfoClass.baseDistance,1);
		double ming = cha < 0 ? 0 : cha;

		// 总计行驶
		allDistance.setText(distance + "公里");

		// 超里程费(超出
		moreDistance.setText("超里程费(超出" + ming + "公里)");

		// 超里程费
		double txt = MousekeTools.checkDouble(ming * SuyunOrderStep2Module.orderInfoClass.morePrice, 0);

		moreMoney.setText(txt + "元");

		// 总费用
		txt = MousekeTools.checkDouble(txt, 0)
				+ SuyunOrderStep2Module.orderInfoClass.baseMoney;
		SuyunOrderStep2Module.setTextForTextView(txt,
				SuyunOrderStep2Module.orderInfoClass.getCarName(), payMoney);

	}

	private void jisuanDistance() {

		// getSuyunRoute must be non-null here; its first and last stops are the origin and
		// destination.
		List<SuyunSingleAddressInfo> route = SuyunOrderStep2Module.orderInfoClass
				.getSuyunRoute().getRoute();

		int size = route.size();

		if (size < 2) {
			return;
		}

		List<NaviLatLng> wayList = new ArrayList<NaviLatLng>();// 途径点
		// Only the stops strictly between the ends become waypoints. Example: with 4 stops,
		// indices 1 and 2 are passed through and 0 and 3 are the endpoints.
		if (size > 2) {

			for (int i = 1; i < size - 1; i++) {
				NaviLatLng mLatLng = new NaviLatLng(
						route.get(i).latitude,
						route.get(i).longitude);
				wayList.add(mLatLng);
			}
		}

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// 调用路线计算接口 计算驾车路线
		List<LatLonPoint> passList = new ArrayList<LatLonPoint>();
		for (NaviLatLng p : wayList) {
			passList.add(new LatLonPoint(p.getLatitude(), p.getLongitude()));
		}
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(route.get(0).latitude, route.get(0).longitude),
				new LatLonPoint(route.get(size - 1).latitude, route.get(size - 1).longitude));
		// The query uses the shortest-distance driving mode, with no avoid areas and an empty
		// avoid-road name; the result arrives asynchronously in listener.
		mSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingShortDistance, passList, null, ""));

	}

	RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {
		@Override
		public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

		}

		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

			// Only the first returned path is used.
			DrivePath path = result.getPaths().get(0);

			// The path length is given in metres and divided by 1000 to get kilometres, so 12345 m
			// becomes 12.345 before checkDouble is applied.
			double distance = MousekeTools
					.checkDouble(((double) path.getDistance()) / 1000, 1);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			updateView(distance);
		}

		@Override
		public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

		}
	};

	public void ayRecycle() {
		super.ayRecycle();
	}

	CustomProgressDialog dialog;
}
