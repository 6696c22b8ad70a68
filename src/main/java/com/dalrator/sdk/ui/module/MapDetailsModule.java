/*
 * Shows the details page for one map point. It loads the item named by the transaction, inflates a
 * scrolling layout, fills it from the static marker ayMarker and renders the item description in a
 * web view. ayMarker is shared static state that must be set before setAndStart runs, because the
 * layout, the icon and both click handlers read it; ayRecycle sets it back to null. The web view
 * follows the module's resume and pause calls and is released in clearChildMemery.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.io.File;

public class MapDetailsModule extends SpotliveModule {
	private ScrollView mapDetailsLayout;
	/**
	 * Static, so it is shared across instances. It is read when the layout is built and again on
	 * every phone or navigation tap, so it has to stay set while the page is shown.
	 */
	public static AyMapPoint ayMarker;
	Item item;
	AyTransaction transaction;
	LinearLayout description;
	SpotliveImageView mapIcon;
	TextView title;
	TextView address;
	TextView phone;
	PostImageState pis;
	boolean currentMapHasBeFavorite = false;
	boolean isFavoriting = false;
	/**
	 * Base size for the text rows, one below the window title size; each row subtracts a further
	 * offset from it.
	 */
	int txtTitleSize = DalratorConfSetting.window_title_txtsize - 1;
	ProgressWebView descWeb;
	AyDialog ayDialog;
	TextView subtitle;
	TextView daohang;

	public MapDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Adds this page's views to the inherited allViewsInLayout list after the parent call, then
	 * clears the web view cache. descWeb is only detached from its container if
	 * initMapDetailsLayout has created it.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mapDetailsLayout);
		allViewsInLayout.add(mapIcon);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(address);
		allViewsInLayout.add(phone);
		
		MousekeTools.clearWebViewCache(context);
		if (descWeb != null)
			MousekeTools.clearWebView(descWeb, description);
	}

	/**
	 * Order matters: the item must be loaded before its screen title is set, and
	 * initMapDetailsLayout must create descWeb before setUiData uses it.
	 */
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		setTitle(item.getScreentitle());
		initMapDetailsLayout();
		setUiData();
	}

	/**
	 * Keeps the description web view in step with the module lifecycle; the null check covers a
	 * resume that comes before setAndStart.
	 */
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (descWeb != null)
			descWeb.onResume();
	}

	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (descWeb != null)
			descWeb.onPause();
	}

	/**
	 * Clears the shared marker before the parent recycles the module.
	 */
	public void ayRecycle() {
		ayMarker = null;
		super.ayRecycle();
	}

	/**
	 * Reports whether a directory named after the package exists under /data/data/; no package
	 * manager lookup is made.
	 */
	public static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	private void setUiData() {
		// The URL only decides visibility. When it is null or empty the web view is hidden;
		// otherwise the HTML from getShowDescFromItem, laid out for the full screen width, is
		// loaded instead.
		String url = MousekeTools.makeDescWebViewUrl(item, 0);
		if (url == null || "".equals(url))
			descWeb.setVisibility(View.GONE);
		else {
			descWeb.setVisibility(View.VISIBLE);
			int width = SpotliveTabBarRootActivity.getScreenWidth();
			MousekeTools.loadDataWithBaseURL(descWeb, Item.getShowDescFromItem(item, context, width));
		}
	}

	@SuppressWarnings("deprecation")
	private void initMapDetailsLayout() {
		mapDetailsLayout = (ScrollView) View.inflate(context, com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.layout.map_details_layout"), null);

		description = (LinearLayout) findViewById(mapDetailsLayout, com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_webviewlayout"));
		// Built with the application context and added to the description container from code
		// rather than declared in the layout.
		descWeb = new ProgressWebView(context.getApplicationContext(), null);
		MousekeTools.initWebView(descWeb, context, false);
		description.addView(descWeb);

		mapIcon = (SpotliveImageView) mapDetailsLayout.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_img"));
		title = (TextView) mapDetailsLayout.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_title"));
		// Sizes are offsets from txtTitleSize. With a window title size of 18, txtTitleSize is 17,
		// so the title is 16, the address 15, the subtitle 14, and the phone and navigation rows
		// 17.
		title.setTextSize(txtTitleSize - 1);
		title.setTextColor(ThemeColors.colorSlateGray);
		title.setEllipsize(TextUtils.TruncateAt.END);
		
		subtitle = (TextView) mapDetailsLayout.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_subtitle"));
		subtitle.setTextSize(txtTitleSize - 3);
		subtitle.setTextColor(Color.GRAY);
		subtitle.setEllipsize(TextUtils.TruncateAt.END);
		
		address = (TextView) mapDetailsLayout.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_address"));
		address.setTextSize(txtTitleSize - 2);
		address.setTextColor(Color.GRAY);
		address.setEllipsize(TextUtils.TruncateAt.END);
		
		phone = (TextView) mapDetailsLayout.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_phone"));
		phone.setTextSize(txtTitleSize);
		phone.setTextColor(ThemeColors.colorBlue);
		daohang = (TextView) findViewById(mapDetailsLayout, com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.map_details_daohang"));
		daohang.setTextSize(txtTitleSize);
		daohang.setTextColor(ThemeColors.colorBlue);
		
		phone.setText("拨打电话");
		daohang.setText("地图导航");
		
		ayDialog = new AyDialog(context);
		phone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// AvoidDoubleClick gates both taps. The call itself is only placed from the
				// dialog's afterClick, after the user confirms.
				if (AvoidDoubleClick.clickAble()) {
					ayDialog.show("温馨提示", "您确定拨打" + ayMarker.getPhoneNumber() + "吗?");
					ayDialog.setListener(new AyDialog.AyDialogListener() {
						
						public void afterClick() {
							DalratorConfSetting.call(ayMarker.getPhoneNumber(), context);
						}
					});
				}
			}
		});
		daohang.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MapNaviTools.startNavi(context, ayMarker.getLat(), ayMarker.getLon());
				}
			}
		});
		
		// Attached to the inherited container before the icon image request is made.
		currentLayout.addView(mapDetailsLayout, params);

		pis = new PostImageState();
		// The image request is keyed by the marker's item id and built with the inherited
		// parentItem and the marker time.
		pis.setId(ayMarker.getItemId() + "");
		pis.setAyNative("1");
		pis.setSize(DalratorConfSetting.backGroundImageSize);
		pis.setType("item");
		// The icon is a quarter of the screen wide with a 4:3 ratio: on a 1080-pixel screen that
		// is 270 by 202, since 810 / 4 truncates.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		mapIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams mapIconLP = new LinearLayout.LayoutParams(width, width * 3 / 4);
		mapIcon.setLayoutParams(mapIconLP);
		mapIcon.setImageUrl("true", MousekeTools.makeImageUrl(parentItem, ayMarker.getTime(), pis), pis, null, DalratorConfSetting.defaultFallbackResource);

		title.setText(ayMarker.getTitle());
		subtitle.setText(ayMarker.getSubtitle());
		address.setText("地址: " + ayMarker.getAddress());
	}
}
