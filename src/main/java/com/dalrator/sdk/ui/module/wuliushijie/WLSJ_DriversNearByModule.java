/*
 * Shows a list of drivers near the device's last known location, fetched page by page from a
 * server search within a radius and drawn one row per driver. Each row shows the name with car
 * type, the distance, the plate number and a photo; tapping the row opens rating, and the phone
 * icon asks for confirmation before calling. setAndStart builds the list and connects
 * pull-to-refresh and load-more to getDriversNearBy, and spotliveOnResume and loginSuccess also
 * start a refresh. The shared currentState field must be set before each request, because it
 * chooses the page requested, how notifyDrivers merges the reply and how afterOperationList ends
 * the list's loading UI.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapDistanceTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriversNearByModule extends SpotliveModule {

	public WLSJ_DriversNearByModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// The divider is a light-gray line whose height is the value returned by
		// MousekeTools.getRightSize, cut down to an int.
		int w = ((int) MousekeTools.getRightSize(1, 0, 0));
		ColorDrawable colorG = new ColorDrawable(
				ThemeColors.colorLightGray);
		listView.setDivider(colorG);
		listView.setDividerHeight(w);
		// Row padding is an integer fraction of the screen width; for example, 1080 / 80 gives 13
		// px because the fraction is dropped.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		
		showDrivers = new ArrayList<WLSJ_DriverNearBy>();
		allDrivers = new ArrayList<WLSJ_DriverNearBy>();
	}

	/**
	 * showDrivers is what the adapter draws, while allDrivers collects every page loaded since the
	 * last refresh; after a refresh, or a load-more that returns rows, both hold the same drivers.
	 */
	List showDrivers;
	List allDrivers;
	SijiAdapter sijiAdapter;

	/**
	 * Decides the page number, the merge rule and how loading ends, so it is set to REFRESH or
	 * LoadMore before every getDriversNearBy call.
	 */
	int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	/**
	 * nextPage is the page the next load-more asks for; a successful refresh resets it to
	 * firstPage + 1.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;

	int listViewPad = 1;
	/**
	 * Sent as the "radius" of the search; a positive integer in the item's option7 replaces it.
	 */
	int searchRadius = 5000;
	/**
	 * When true, the next resume fetches page 1; it is cleared once that fetch starts or when
	 * login is still needed.
	 */
	boolean refresh = true;

	@Override
	public void setAndStart(AyTransaction t) {
		this.transaction = t;
		if (listView != null) {
			listView.setHeaderDividersEnabled(false);
		}

		Item it = MousekeTools.getItemFromItemId(t.getTransactionId(),
				t.getParentId());
		if (it != null) {
			setTitle(it.getTitle());
			int radiusTemp = 0;
			try {
				// A parse failure or a value that is not positive keeps the default: "abc" or "0"
				// leaves 5000, while "3000" sets 3000.
				radiusTemp = Integer.parseInt(it.getOption7());
			} catch (Exception e) {
			}
			if (radiusTemp > 0) {
				searchRadius = radiusTemp;
			}
		} else {
			setTitle("附近车主");
		}
		setNodataDesc("附近无车主");

		initMainLayout();

		// Pull-to-refresh and load-more pass true to hideDialog, so they show no dialog, unlike
		// the calls from resume and login, which pass false.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentState = REFRESH;
				getDriversNearBy(true);
			}
		});
		listView
				.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadingMore() {
						currentState = LoadMore;
						getDriversNearBy(true);
					}
				});
		// 空的长按事件，直接消费掉长按
		listView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);

		sijiAdapter = new SijiAdapter();
		listView.setAdapter(sijiAdapter);
	}

	/**
	 * Builds a JSON body from the last known latitude and longitude, the radius and
	 * getCurrentPage(). A JSONException is only printed, so the request still goes out with
	 * whatever fields were already added.
	 */
	final void getDriversNearBy(boolean hideDialog) {
		Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
		bodyJsonEntity.hideDialog(hideDialog);
		JSONObject json = new JSONObject();
		try {
			json.put("latitude",
					SpotLiveEngine.instance.readLastKnownLocation()
							.getLatitude());
			json.put("longitude",
					SpotLiveEngine.instance.readLastKnownLocation()
							.getLongitude());
			json.put("radius", searchRadius);
			json.put("page", getCurrentPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bodyJsonEntity.setRequestUrl(
				DalratorConfSetting.CR_search_driver_nearBy, json);
		bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				notifyDrivers(content);
			}

			@Override
			public void onFailed(String message) {
				// On failure a refresh empties the rows shown but leaves allDrivers as it was, and
				// a failed load-more keeps the rows it already has.
				switch (currentState) {
				case REFRESH:
					showDrivers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				case LoadMore:
					break;

				default:
					break;
				}
				afterOperationList();
			}

		});
		bodyJsonEntity.executeFirst(taskTag);
	}

	private void initDrivers(final String driverContent) {
		showDrivers.clear();
		showDrivers = WLSJ_DriverNearBy.getWLSJ_DriversNearBy(driverContent);
		LatLng currentLantLng = getCurrentLatLng();
		showDrivers = MapDistanceTools.getWLSJ_DriversByOrder(showDrivers,
				currentLantLng);
	}

	/**
	 * Parses the stored latitude and longitude strings with Double.parseDouble, so text that is
	 * not a number throws NumberFormatException; getView calls this for every row it binds.
	 */
	private LatLng getCurrentLatLng() {
		double latitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLatitude());
		double longitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLongitude());
		LatLng currentLantLng = new LatLng(latitude, longitude);
		return currentLantLng;
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// An empty list forces a reload on every resume, even if an earlier fetch already ran.
		if (showDrivers != null && showDrivers.size() == 0) {
			refresh = true;
		}

		// If the user is not logged in and needLogin requires a login, the fetch is skipped;
		// loginSuccess later starts the refresh.
		if (((!DalratorLoginAdapter.hasLogin())
				&& DalratorLoginAdapter.needLogin(transaction, this, mustLogin))) {// 需要登陆
			refresh = false;
		}
		if (refresh) {
			currentState = REFRESH;
			getDriversNearBy(false);
			refresh = false;
		}
	}

	private void checkHasDriver() {
		if (showDrivers != null && showDrivers.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		currentState = REFRESH;
		getDriversNearBy(false);
	}

	/**
	 * A refresh replaces both lists with the reply and sets nextPage to 2. A load-more appends the
	 * reply to allDrivers and, only if the reply has rows, moves nextPage forward and copies
	 * allDrivers into showDrivers. Example: refresh gives 10 rows (nextPage 2), load-more gives 10
	 * (20 shown, nextPage 3), then load-more gives 0, so nextPage stays 3 and that page is asked
	 * for again next time.
	 */
	final void notifyDrivers(final String content) {
		List needList = WLSJ_DriverNearBy.getWLSJ_DriversNearBy(content);
		switch (currentState) {
		case REFRESH:
			allDrivers.clear();
			showDrivers.clear();
			for (Object dir : needList) {
				showDrivers.add(dir);
				allDrivers.add(dir);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (Object dir : needList) {
				allDrivers.add(dir);
			}
			if (needList.size() > 0) {
				nextPage++;
				showDrivers.clear();
				for (Object ly : allDrivers) {
					showDrivers.add(ly);
				}
			}
			break;
		default:
			break;
		}
		sijiAdapter.notifyDataSetChanged();
		afterOperationList();
	}

	/**
	 * Ends the spinner that matches the current state, either the refresh header or the load-more
	 * footer, then switches the no-data view; nothing happens here when listView is null.
	 */
	final void afterOperationList() {
		if (listView != null) {
			switch (currentState) {
			case REFRESH:
				listView.onRefreshComplete();
				break;
			case LoadMore:
				listView.hideFooterView();
				break;
			default:
				break;
			}
			checkHasDriver();
		}
	}

	/**
	 * REFRESH always asks for firstPage (1), LoadMore asks for nextPage, and any other state gives
	 * 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		default:
			break;
		}
		return currentPage;
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name;
		SpotliveImageView rightPhoneIcon;
		TextView_Login dis;
		TextView_Login carNumber;
	}

	/**
	 * Draws showDrivers. Icon sizes are worked out once as squares of width / 5 and width / 9; for
	 * example, a 1080 px screen gives 216 px and 120 px.
	 */
	class SijiAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconP, phoneIconP;

		public SijiAdapter() {
			int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			int phoneIconW = SpotliveTabBarRootActivity.getScreenWidth() / 9;
			iconP = new LinearLayout.LayoutParams(iconW, iconW);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconW, phoneIconW);
		}

		@Override
		public int getCount() {
			return showDrivers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and given their fixed sizes, colours, padding and
			// background; data for each position is filled in below for both new and recycled
			// rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.wlsj_driver_nearby_item"),
								null);

				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.driver_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				holder.name = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.driver_nearby_item_name"));
				holder.carNumber = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.driver_nearby_item_carnum"));
				holder.dis = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.driver_nearby_dis"));

				holder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.driver_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.wlsj_nearby_phone_icon"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);

				holder.name.setTextColor(Color.BLACK);
				holder.dis.setTextColor(Color.GRAY);

				convertView.setPadding(listViewPad, listViewPad, listViewPad,
						listViewPad);
				convertView.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WLSJ_DriverNearBy by = (WLSJ_DriverNearBy) showDrivers
					.get(position);
			// The title is "name(carType)" when both are present, only the name when the car type
			// is empty, "(carType)" when only the name is empty, and empty when both are empty.
			String carType = by.user.getCarType();
			String name = by.user.getShowName();
			String tabName = "";
			if (name.equals("")) {
				if (!carType.equals("")) {
					tabName = "(" + carType + ")";
				}
			} else {
				if (carType.equals("")) {
					tabName = name;
				} else {
					tabName = name + "(" + carType + ")";
				}
			}

			holder.name.setText(tabName);

			// Distance is computed again from the current location each time the row is bound, and
			// the value is printed with String.valueOf in front of "km".
			LatLng current = getCurrentLatLng();
			LatLng another = new LatLng(by.lat, by.lon);
			String dis = String.valueOf(MapDistanceTools.diskmBetween2Points(current, another));
			holder.dis.setText("距离 : " + dis + "km");
			holder.dis.setVisibility(View.VISIBLE);

			String carNumber = by.user.getCarNumber();
			// An empty plate, a null plate or the literal text "null" is shown as 暂无.
			if (carNumber == null || carNumber.equals("")
					|| carNumber.equals("null")) {
				carNumber = "暂无";
			}

			holder.carNumber.setText("车牌号 : " + carNumber);
			by.user.showPersonImg(holder.icon, false, false);

			// Listeners are set again on every bind so a recycled row acts on the driver it now
			// shows; AvoidDoubleClick.clickAble filters out rapid repeat taps.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble())
						RateTools.evaluation(context, by.user, false);
				}
			});
			// The call is placed only from the dialog's afterClick, after the number has been
			// shown to the user.
			holder.rightPhoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()){
						AyDialog ayDialog = new AyDialog(context);
						ayDialog.show("温馨提示", "您确定拨打"+by.user.getPhone()+"吗?");
						ayDialog.setListener(new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								DalratorConfSetting.call(by.user.getPhone(), context);
							}
						});
					}
				}
			});
			return convertView;
		}
	}

}
