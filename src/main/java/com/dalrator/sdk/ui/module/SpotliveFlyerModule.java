/*
 * Shows flyer content for a transaction as a vertical stack of web views inside a scroll view, and
 * uses the title-bar button title_qrcode to add or remove the flyer as a favorite. setAndStart
 * wires the button, inflates the layout, pads the scroll view, adds linearLayout_all and then
 * calls addFlyer. For each item of type "12", addFlyer inflates a row, hides its native views and
 * loads the item's description HTML into a new ProgressWebView that it records in webs. The pause,
 * resume and clear methods walk the same webs list, and addFlyer clears the earlier web views
 * before rebuilding. currentFlyerHasBeFavorite and isFavoriteRequesting gate the button so that
 * only one request is in flight; setFavorite clears the request flag and reads the database again
 * to pick the icon.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpotliveFlyerModule extends SpotliveModule implements
		UserInfoInterface, FavoriteListener {

	private LinearLayout flyerLayout;
	private ScrollView scrollView;

	private FrameLayout.LayoutParams params_m_w;

	/**
	 * Maps each added row's index to its Item.
	 */
	private Map itemMap;
	/**
	 * Tracks whether a Favorite row exists for the transaction id; spotliveOnResume and
	 * setFavorite set it, and a delete request clears it at once.
	 */
	boolean currentFlyerHasBeFavorite = false;
	/**
	 * True from sending an add or delete request until setFavorite runs; clicks while it is true
	 * send nothing.
	 */
	boolean isFavoriteRequesting = false;
	private int position;

	Item item;
	List flyerItems;

	private LinearLayout linearLayout_all;

	private int flyer_bottom = 5;

	private int flyer_layout_sv_pad_left = 20;
	private int flyer_layout_sv_pad_top = 20;
	private int flyer_layout_sv_pad_right = 20;
	private int flyer_layout_sv_pad_bottom = 20;

	private int flyerTxtSize = 18;
	/**
	 * One percent of the screen width, added to each scroll view padding side; at 1080 px that is
	 * 10, so each side gets 10 + 10 = 20.
	 */
	private int offsetPad = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	/**
	 * Width handed to Item.getShowDescFromItem when building each description's HTML.
	 */
	int webView_w = SpotliveTabBarRootActivity.getScreenWidth();

	/**
	 * Every ProgressWebView created by addFlyer, walked on pause, resume, clear and rebuild.
	 */
	List webs = new ArrayList();
	private VideoView mVideoView;

	public SpotliveFlyerModule(Context context) {
		super(context);
		flyer_bottom = (int) MousekeTools.getRightSize(8.f, 0.f, 0.f);
		// All four scroll view paddings equal one percent of the screen width, replacing the field
		// defaults.
		flyer_layout_sv_pad_left = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		flyer_layout_sv_pad_top = flyer_layout_sv_pad_left;
		flyer_layout_sv_pad_right = flyer_layout_sv_pad_left;
		flyer_layout_sv_pad_bottom = flyer_layout_sv_pad_left;
		flyerTxtSize = (int) MousekeTools.getRightSize(17.f, 14.f, 19.f);
	}

	/**
	 * Web views are torn down together with their parent containers; webs itself is not emptied
	 * here.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(flyerLayout);
		allViewsInLayout.add(linearLayout_all);
		allViewsInLayout.add(scrollView);
		allViewsInLayout.add(mVideoView);
		if (itemMap != null)
			itemMap.clear();
		if (webs != null && webs.size() > 0) {
			for (Iterator iterator = webs.iterator(); iterator.hasNext();) {
				ProgressWebView web = (ProgressWebView) iterator.next();
				MousekeTools.clearWebView(web,(LinearLayout)web.getParent());
			}
		}
	}

	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webs != null && webs.size() > 0) {
			for (Iterator iterator = webs.iterator(); iterator.hasNext();) {
				ProgressWebView web = (ProgressWebView) iterator.next();
				if (web != null) {
					// An exception from one web view is ignored so the rest still pause.
					try {
						web.onPause();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webs != null && webs.size() > 0) {
			for (Iterator iterator = webs.iterator(); iterator.hasNext();) {
				ProgressWebView web = (ProgressWebView) iterator.next();
				if (web != null) {
					try {
						web.onResume();
					} catch (Exception ex) {
					}
				}
			}
		}
		// The icon is chosen again from the stored Favorite state each time the module resumes;
		// the Yangche app uses its own drawables.
		if (checkIsFavorite()) {
			if (CurrentApp.currentAppIsYangche()) {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_qingse"));
			} else {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_success"));
			}

			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;

			if (CurrentApp.currentAppIsYangche()) {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_baise"));
			} else {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_flyer_icon"));
			}
		}
	}

	/**
	 * Starts with phone_icon; the favorite drawables are set only by spotliveOnResume or
	 * setFavorite.
	 */
	private void editQrcodeToFavorite() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.phone_icon"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Without a login, the login screen opens and no request is sent.
					if (!DalratorLoginAdapter.hasLogin()) {
						Intent intent = new Intent();
						LoginUiActivity.loginFromClickBtn = true;
						intent.setClass(context, LoginUiActivity.class);
						context.startActivity(intent);
					} else if (!isFavoriteRequesting) {
						isFavoriteRequesting = true;
						if (currentFlyerHasBeFavorite) {
							FavoriteTools.sendFavoriteDeleteRequest(
									FavoriteTools
											.getFavoriteItemFromItemId(transaction
													.getTransactionId()),
									context, SpotliveFlyerModule.this, "flyer");
							// The delete path clears the flag immediately, while the add path
							// leaves it false until setFavorite finds the stored row.
							currentFlyerHasBeFavorite = false;

						} else {
							// Reuses the item field, which addFlyer also overwrites in its loop.
							item = FavoriteTools.getItemFromItemId(transaction
									.getTransactionId());
							FavoriteTools.sendFavoriteAddRequest(item, context,
									100012, SpotliveFlyerModule.this, "flyer");
						}
					}
				}
			}
		});

	}

	/**
	 * True exactly when a Favorite row exists for this transaction id.
	 */
	private boolean checkIsFavorite() {
		Long _id = transaction.getTransactionId();
		Favorite dbItem = FavoriteTools.getFavoriteItemFromItemId(_id);
		if (dbItem != null)
			return true;
		else
			return false;
	}

	/**
	 * addFlyer runs last because it reads the scroll view padding and adds its rows into
	 * linearLayout_all.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

		editQrcodeToFavorite();

		flyerLayout = (LinearLayout) LinearLayout.inflate(context,
				ResourceRegistry.getResourceId("R.layout.spotlive_flyer"),
				null);
		itemMap = new HashMap();
		params_m_w = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollView = (ScrollView) flyerLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.flyer_scrollview"));
		scrollView.setVerticalScrollBarEnabled(false);
	
		currentLayout.addView(flyerLayout, params);

		// Padding is set before addFlyer, which subtracts it from the screen width to size images.
		scrollView.setPadding(flyer_layout_sv_pad_left + offsetPad,
				flyer_layout_sv_pad_top + offsetPad, flyer_layout_sv_pad_right
						+ offsetPad, flyer_layout_sv_pad_bottom + offsetPad);
		linearLayout_all = new LinearLayout(context);
		linearLayout_all.setOrientation(LinearLayout.VERTICAL);
		linearLayout_all.setLayoutParams(params_m_w);
		scrollView.addView(linearLayout_all, params_m_w);

		addFlyer();
	}

	/**
	 * Old web views are cleared and webs emptied first, so each rebuild tracks only the new ones.
	 */
	private void addFlyer() {
		if (webs != null && webs.size() > 0) {
			for (Iterator iterator = webs.iterator(); iterator.hasNext();) {
				ProgressWebView web = (ProgressWebView) iterator.next();
				MousekeTools.clearWebView(web,(LinearLayout)web.getParent());
			}
			webs.clear();
		}
		if (flyerItems == null)
			flyerItems = new ArrayList();
		else
			flyerItems.clear();

		// Replaces the list cleared above with the transaction's items of type "12".
		flyerItems = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), "12", 0);
		if (flyerItems != null) {
			int size = flyerItems.size();
			// With no items nothing is added; the earlier web views have already been cleared.
			if (size == 0)
				return;

			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < size; i++) {
				item = (Item) flyerItems.get(i);

				LinearLayout linearLayout = (LinearLayout) LinearLayout
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.flyer_item_layout"),
								null);
				SpotliveImageView spotliveImg_play = (SpotliveImageView) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_item_img_play"));
				SpotliveImageView spotliveImg = (SpotliveImageView) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_item_img"));
				// Width is the screen minus both scroll paddings, e.g. 1080 - 20 - 20 = 1040;
				// height comes from the item's image display size at that width.
				int width = SpotliveTabBarRootActivity.getScreenWidth()
						- scrollView.getPaddingLeft()
						- scrollView.getPaddingRight();
				int height = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
						width, item).getHeight();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				spotliveImg.enableAnimation(1);
				spotliveImg.setLayoutParams(layoutParams);

				LinearLayout flyer_des_web = (LinearLayout) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_des_web"));
				// Created with the application context rather than the module's context.
				ProgressWebView flyerWebview = new ProgressWebView(
						context.getApplicationContext(), null);
				flyer_des_web.addView(flyerWebview, parms);
				MousekeTools.initWebView(flyerWebview, context,false);
				webs.add(flyerWebview);

				String showDesc = Item.getShowDescFromItem(item, context,
						webView_w);
				MousekeTools.loadDataWithBaseURL(flyerWebview, showDesc);

				TextView title = (TextView) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_item_title"));
				TextView sub_title = (TextView) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_item_subtitle"));

				TextView description = (TextView) linearLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.flyer_item_des"));

				title.setTextSize(flyerTxtSize + 1);
				title.setPadding(0, 0, 0, flyer_bottom);

				sub_title.setTextSize(flyerTxtSize - 3);
				sub_title.setTextColor(getResources().getColor(
						ResourceRegistry.getResourceId("R.color.flyer_subtitle")));
				sub_title.setPadding(0, 0, 0, flyer_bottom);

				spotliveImg.setPosition(i);
				spotliveImg.setClickable(true);
				spotliveImg.setEnabled(true);
				linearLayout_all
						.addView(linearLayout, params_m_w);
				// The loop index becomes the itemMap key.
				position = i;
				itemMap.put(position, item);

				// A null item ends the whole loop after its row was added, and later items are
				// skipped.
				if (item == null) {
					return;
				}

				// Only the web description is shown; the native views are hidden
				sub_title.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				description.setVisibility(View.GONE);
				spotliveImg.setVisibility(View.GONE);
				spotliveImg_play.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Rows are removed here because addFlyer only tears down the web views, not their row layouts.
	 */
	public void updateList() {
		super.updateList();
		linearLayout_all.removeAllViews();
		addFlyer();
	}

	class ViewHolder {
		RatingBar ratingBar;
		SpotliveImageView spotliveImg;
		ImageView follow_img;
		TextView follow_txt;
		ImageView pingjia_img;
		TextView pingjia_txt;
		ImageView share_img;
		TextView share_txt;
		ImageView favorite_img;
		TextView favorite_txt;
		ImageView rating_img;
		TextView rating_txt;
		TextView title;
		TextView description;
		PostImageState pis;
	}

	/**
	 * Ends the pending request, then reads the database to set the flag and icon with the same
	 * branches as spotliveOnResume.
	 */
	public void setFavorite() {
		AyLog.d("FavoriteMessage", "setFavorite");
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			if (CurrentApp.currentAppIsYangche()) {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_qingse"));
			} else {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_success"));
			}

			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;

			if (CurrentApp.currentAppIsYangche()) {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_baise"));
			} else {
				title_qrcode.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.favorite_flyer_icon"));
			}
		}
	}

	public void updateAdapter(String username) {
	}

}
