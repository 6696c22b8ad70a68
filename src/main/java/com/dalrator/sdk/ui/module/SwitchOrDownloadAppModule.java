/*
 * Shows one app entry as a logo, title, subtitle, HTML description and share, favorite and rating
 * icons, with one button that switches to the app and one that looks it up in the app market.
 * setAndStart must run first: it inflates the layout, wires the click handlers and creates
 * uiHandler. updateList then loads the transaction's items, keeps the first as item_current and
 * the parent as item_parent, and posts to uiHandler, whose callback fills the views. The favorite
 * icon and currentFlyerHasBeFavorite are re-read from the local favorite store on each UI update,
 * on resume and in the setFavorite callback. The switch and download actions read keys from the
 * current item's options JSON.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchOrDownloadAppModule extends SpotliveModule implements
		FavoriteListener {

	TextView title;

	TextView subtitle;

	TextView desc;

	SpotliveImageView app_logo;

	SpotliveImageView share_logo;

	SpotliveImageView favorite_logo;

	SpotliveImageView rating_logo;

	LinearLayout mainLayout;

	AyButton switchBtn;

	AyButton downloadBtn;

	UpdateUiHandler uiHandler;

	/**
	 * Mirrors whether the favorite store holds an entry for this transaction id, and decides
	 * whether a favorite tap sends a delete or an add request.
	 */
	boolean currentFlyerHasBeFavorite = false;

	/**
	 * Set when a favorite request starts and cleared only in setFavorite, so further favorite taps
	 * are ignored until a request reports back.
	 */
	boolean isFavoriteRequesting = false;

	public SwitchOrDownloadAppModule(Context context) {
		super(context);
		// Example: a window title size of 18 gives 16 here, so the title is 16, the subtitle 14
		// and the description 15 in initMainLayout.
		currentTextSize = DalratorConfSetting.window_title_txtsize - 2;
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Registers every view this module created in the inherited allViewsInLayout list, after
		// the base class call.
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(switchBtn);
		allViewsInLayout.add(downloadBtn);
		allViewsInLayout.add(app_logo);
		allViewsInLayout.add(share_logo);
		allViewsInLayout.add(favorite_logo);
		allViewsInLayout.add(rating_logo);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(desc);

	}

	/**
	 * Parses the item's options JSON and returns the trimmed androidBundlId value, so " com.a.b "
	 * becomes "com.a.b". The literal text "null" maps to null. A missing key or invalid JSON
	 * throws JSONException, which is caught, and the method returns null.
	 */
	final String getPackageName(Item item) {
		try {
			JSONObject zappItemOptions = new JSONObject(item.getOptions());
			AyLog.d("options", item.getOptions());
			String packageName = zappItemOptions.getString("androidBundlId")
					.trim();
			if (packageName.equals("null"))
				return null;
			return packageName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same parsing as getPackageName, but for the zappKey value. It returns null for the text
	 * "null", a missing key or bad JSON.
	 */
	private String getAppKey(Item item) {
		try {
			JSONObject zappItemOptions = new JSONObject(item.getOptions());
			AyLog.d("options", item.getOptions());
			String info_id = zappItemOptions.getString("zappKey").trim();
			if (info_id.equals("null"))
				return null;
			return info_id;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		initMainLayout();

		// Created after initMainLayout, so the views the callback touches already exist when
		// updateUi posts to it.
		uiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				if (null != item_current) {
					title.setText(item_current.getTitle());
					subtitle.setText(item_current.getSubtitle());
					desc.setText(Html.fromHtml(item_current.getDescription()));
					share_logo
							.setImageResource(ResourceRegistry
									.getResourceId("R.drawable.dazibao_share_before"));
					favorite_logo.setVisibility(View.VISIBLE);
					// Keeps the flag and the icon in step with the store, so the next favorite tap
					// chooses the right request.
					if (checkIsFavorite()) {
						favorite_logo
								.setImageResource(ResourceRegistry
										.getResourceId("R.drawable.favorite_success"));
						currentFlyerHasBeFavorite = true;
					} else {
						currentFlyerHasBeFavorite = false;
						favorite_logo
								.setImageResource(ResourceRegistry
										.getResourceId("R.drawable.favorite_flyer_icon"));
					}
					rating_logo.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.pingjia_icon"));
					// The image request uses the current item's id, while the URL is built from
					// the inherited parentItem and the current item's time. app_logo gets both the
					// item's image and this URL, plus a fallback resource.
					PostImageState imagePis = MousekeTools.getImagePis(
							item_current.getItemId() + "", "0",
							DalratorConfSetting.backGroundImageSize, "explorer",
							"0_0");
					final String imageUrl = MousekeTools.makeImageUrl(
							parentItem, item_current.getTime(), imagePis);
					AyLog.d("options", "imageUrl-->" + imageUrl);

					app_logo.setImageUrl(item_current.getImage(), imageUrl,
							imagePis, null,
							DalratorConfSetting.defaultFallbackResource);
					// The inherited title_qrcode view shows the rating picture that MousekeTools
					// derives from the parent item's rating text.
					title_qrcode.setVisibility(View.VISIBLE);
					String rating = item_parent.getRating();
					title_qrcode.setImageResource(MousekeTools
							.getRightRating(rating));
				}

			}
		});
	}

	@Override
	public void updateList() {
		super.updateList();
		updateUi();
	}

	Item item_current;
	Item item_parent;

	/**
	 * Uses only the first item of the transaction. An empty list leaves item_current and the views
	 * as they were, and no UI message is sent.
	 */
	private void updateUi() {
		List<Item> itemList = MousekeTools.getAllItems(transaction
				.getTransactionId());
		item_parent = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (itemList.size() > 0) {
			item_current = itemList.get(0);
			uiHandler.sendUpdateUiMsg();
		}

	}

	int currentTextSize;

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.switch_or_download_app"),
				null);
		// params here is the inherited field. The local params declared below is not yet in scope
		// at this point.
		this.currentLayout.addView(mainLayout, params);

		title = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.switch_or_download_app_title"));
		subtitle = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.switch_or_download_app_subtitle"));
		desc = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.switch_or_download_app_des"));
		title.setTextSize(currentTextSize);
		subtitle.setTextSize(currentTextSize - 2);
		desc.setTextSize(currentTextSize - 1);
		app_logo = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.switch_or_download_app_img"));
		// The logo is a square a quarter of the screen width wide, and each icon is a third of
		// that. For example, a width of 1080 gives a 270 logo and 90 icons.
		int height = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				height, height);
		params.gravity = Gravity.CENTER;
		app_logo.setLayoutParams(params);

		android.widget.LinearLayout.LayoutParams imgParams = new android.widget.LinearLayout.LayoutParams(
				height / 3, height / 3);
		imgParams.gravity = Gravity.CENTER;
		// All three icons share this one params object, and weight 1 each splits the row evenly
		// between them.
		imgParams.weight = 1;
		share_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.switch_or_download_app_share"));
		favorite_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.switch_or_download_app_favorite"));
		// Stays hidden until the first UI update makes it visible.
		favorite_logo.setVisibility(View.GONE);
		rating_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.switch_or_download_app_rating"));
		share_logo.setLayoutParams(imgParams);
		favorite_logo.setLayoutParams(imgParams);
		rating_logo.setLayoutParams(imgParams);
		share_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble gates every handler here, so rapid repeat taps are
				// dropped.
				if (AvoidDoubleClick.clickAble()) {
					if (null != transaction) {
						SpotLiveEngine.startShareActivity(context,
								transaction.getTransactionId() + "",
								transaction.getParentId() + "");
					}
				}
			}
		});
		favorite_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (DalratorLoginAdapter.hasLogin()) {
						// Only one favorite request may be in flight at a time.
						if (!isFavoriteRequesting) {
							isFavoriteRequesting = true;
							if (currentFlyerHasBeFavorite) {
								FavoriteTools
										.sendFavoriteDeleteRequest(
												FavoriteTools
														.getFavoriteItemFromItemId(transaction
																.getTransactionId()),
												context,
												SwitchOrDownloadAppModule.this,
												"zpps");
								// The delete path flips the flag at once. The add path leaves it
								// for setFavorite to set after re-reading the store.
								currentFlyerHasBeFavorite = false;
							} else {
								item = FavoriteTools
										.getItemFromItemId(transaction
												.getTransactionId());
								FavoriteTools.sendFavoriteAddRequest(item,
										context, 100012,
										SwitchOrDownloadAppModule.this, "zpps");
							}
						}
					} else {
						// A user who is not logged in is sent to the login screen, with the static
						// loginFromClickBtn flag set before it starts.
						Intent intent = new Intent();
						LoginUiActivity.loginFromClickBtn = true;
						intent.setClass(context, LoginUiActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});

		rating_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (DalratorLoginAdapter.hasLogin()) {
						// Rating applies to the parent item, not to item_current.
						evaluation(item_parent);
					} else {
						Intent intent = new Intent();
						LoginUiActivity.loginFromClickBtn = true;
						intent.setClass(context, LoginUiActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});

		switchBtn = (AyButton) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.switch_or_download_switch"));
		downloadBtn = (AyButton) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.switch_or_download_download"));
		switchBtn.setText("切换APP");
		downloadBtn.setText("下载APP");
		switchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showSwitchDialog();
				}
			}

		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (item_current != null) {
						String packageName = getPackageName(item_current);
						// A market search runs only for a non-null, non-empty package name.
						// Otherwise a short toast is shown.
						if (packageName != null && !packageName.equals("")) {
							MousekeTools.searchAppFromMarket(packageName,
									context);
						} else {
							Toast.makeText(context, "app还未上线", 0).show();
						}
					}
				}
			}

		});

	}

	/**
	 * The dialog is built on the activity at the top of ActivityStack rather than on the module's
	 * context.
	 */
	final void showSwitchDialog() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(
				(Context) ActivityStack.peek().get());
		dialog.setTitle("确定切换吗?");

		// The button registered as negative carries the R.string.positive label and runs
		// switchApp. The one registered as positive only dismisses the dialog.
		dialog.setNegativeButton(
				ResourceRegistry.getResourceId("R.string.positive"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
							switchApp();
						}
					}
				});
		dialog.setPositiveButton(
				ResourceRegistry.getResourceId("R.string.cancle"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
						}
					}
				});
		dialog.create().show();
	}

	/**
	 * Opens the next level for the given item and its parent, with type "100019" and an empty
	 * extra argument.
	 */
	final void evaluation(Item item) {
		displayNextLevel(item.getItemId(), item.getParentId(), "100019", "",
				null);
	}

	GetAppInfoTask getAppInfo;

	/**
	 * Needs a zappKey in the current item's options. The task URL is GetGuodutu_URL followed by
	 * the key, so a key "k1" appends "k1". A new task starts only if none exists or the last one
	 * has FINISHED, so taps while a task is pending or running do nothing.
	 */
	final void switchApp() {
		if (item_current != null) {
			String info_id = getAppKey(item_current);
			if (info_id != null) {
				if (getAppInfo == null || getAppInfo.getStatus() == AsyncTask.Status.FINISHED) {
					getAppInfo = new GetAppInfoTask(
							DalratorConfSetting.GetGuodutu_URL + info_id,
							context, false, true);
					getAppInfo.execute();
				}
			}
		}
	}

	/**
	 * True when the favorite store has an entry keyed by this transaction's id.
	 */
	final boolean checkIsFavorite() {
		return FavoriteTools.getFavoriteItemFromItemId(transaction
				.getTransactionId()) != null;
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (checkIsFavorite()) {
			favorite_logo.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;
			favorite_logo
					.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	@Override
	public void setFavorite() {
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			favorite_logo.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;
			favorite_logo
					.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.favorite_flyer_icon"));
		}

	}
}
