/*
 * Shows one locally stored item of type "16" at a time (image, title, HTML description, a details
 * link and a phone number) and switches to a randomly chosen one when the device is shaken.
 * setAndStart builds the views, reads the list from the item DAO and starts GetYaoyiyaoAsyncTask,
 * which asks the server for changes, saves them, re-queries and refreshes the screen on the UI
 * thread. The fields myNoteList and item are shared by the task, the shake callback, the handler
 * and the touch listeners, and initUi and setFavoriteIcon always render whatever item currently
 * holds. A title-bar icon adds or removes that item as a favorite.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.event.ShakeListener;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoyiyaoModule extends SpotliveModule implements FavoriteListener {
	/**
	 * Started by setAndStart unless the module was opened from a favorite; clearChildMemery stops
	 * it.
	 */
	GetYaoyiyaoAsyncTask yaoyiyaoAsyncTask;
	/**
	 * Rows of type "16" under the resolved parent, sorted by MyOrder; replaced by the background
	 * task and indexed by the shake handler.
	 */
	List myNoteList;
	TextView yaoyiyao_tltie, yaoyiyao_subtitle, yaoyiyao_xiangqing_subtitle,
			yaoyiyao_tishi, no_data_txt_1, no_data_txt_2,
			yaoyiyao_phone_subtitle;
	SpotliveImageView yaoyiyao_image, yaoyiyao_xiangqing_img,
			yaoyiyao_phone_img;
	/**
	 * The item on screen; null until a list lookup or favorite lookup finds one, which every
	 * listener checks before use.
	 */
	Item item;
	int txtSize = (int) MousekeTools.getRightSize(18, 16, 20);
	LinearLayout yaoyiyaoLayout, yaoyiyao_xiangqing_phone_layout, noDataLayout;
	ScrollView scrollview;
	ImageView noDataImg;
	/**
	 * Set in setAndStart to 7/12 of the screen width, e.g. 720 px wide gives 420 px.
	 */
	int imageHight;
	ShakeListener shakeListener;

	public YaoyiyaoModule(Context context) {
		super(context);

	}

	/**
	 * Set to true before opening this module from a favorite; setAndStart reads it once and resets
	 * it to false so later openings fetch from the server again.
	 */
	public static boolean fromFavorite = false;

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Adds every view this module created to the base class's allViewsInLayout collection,
		// after the base cleanup has run.
		allViewsInLayout.add(yaoyiyaoLayout);
		allViewsInLayout.add(yaoyiyao_xiangqing_phone_layout);
		allViewsInLayout.add(noDataLayout);
		allViewsInLayout.add(yaoyiyao_tltie);
		allViewsInLayout.add(yaoyiyao_subtitle);
		allViewsInLayout.add(yaoyiyao_xiangqing_subtitle);
		allViewsInLayout.add(yaoyiyao_tishi);
		allViewsInLayout.add(yaoyiyao_phone_subtitle);
		allViewsInLayout.add(no_data_txt_1);
		allViewsInLayout.add(no_data_txt_2);
		allViewsInLayout.add(yaoyiyao_image);
		allViewsInLayout.add(yaoyiyao_xiangqing_img);
		allViewsInLayout.add(yaoyiyao_phone_img);
		allViewsInLayout.add(noDataImg);
		allViewsInLayout.add(scrollview);
		// Stops a still-running sync so its onPostExecute does not touch views that are being
		// released.
		MousekeTools.stopAsyncTask(yaoyiyaoAsyncTask);
	}

	/**
	 * Shows the title-bar icon as a favorite toggle for the current item and swaps its drawable to
	 * give press feedback.
	 */
	private void editQrcodeToFavorite() {
		title_qrcode.setVisibility(View.VISIBLE);
		setFavoriteIcon();
		title_qrcode.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For a favorite the delete request is sent from this branch and the icon reset;
				// otherwise the add request is sent only on ACTION_UP, with the pressed image
				// shown on ACTION_DOWN.
				if (checkIsFavorite(item)) {
					if(item == null)
						return false;
					Favorite it = FavoriteTools.getFavoriteItemFromItemId(item
							.getItemId());
					FavoriteTools.sendFavoriteDeleteRequest(it, context,
							YaoyiyaoModule.this, "yaoyiyao");
					title_qrcode.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.favorite_before"));
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						title_qrcode.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.favorite_after"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if(item == null)
							return false;
						title_qrcode.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.favorite_before"));
						FavoriteTools.sendFavoriteAddRequest(item, context,
								100012, YaoyiyaoModule.this, "yaoyiyao");
					}
				}
				// Applies the same press and release images for both branches; returning false
				// lets the view keep handling the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					title_qrcode.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.favorite_after"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					title_qrcode.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.favorite_before"));
				}
				return false;
			}

		});

	}

	/**
	 * True only when a Favorite row exists for the item's id; a null item counts as not a
	 * favorite.
	 */
	final boolean checkIsFavorite(Item item) {
		if (item == null)
			return false;
		Favorite it = FavoriteTools.getFavoriteItemFromItemId(item.getItemId());
		if (it != null)
			return true;
		else
			return false;
	}

	@Override
	public void spotliveOnResume() {
		// Refreshes the icon, since the favorite state may have changed on another screen while
		// this one was paused.
		setFavoriteIcon();
		if (shakeListener != null)
			shakeListener.resume();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// The listener is null when no accelerometer was available, so both lifecycle calls guard
		// against that.
		if (shakeListener != null)
			shakeListener.pause();
	}

	@Override
	public void setAndStart(AyTransaction aytransaction) {
		this.transaction = aytransaction;
		setTitle(getResources().getString(
				ResourceRegistry.getResourceId("R.string.yaoyiyaoModuleTitle")));
		// On the home page id nothing is built, so the module stays empty there.
		if (transaction.getTransactionId() != DalratorConfSetting.HomePageId) {
			editQrcodeToFavorite();
			setBackgroundColor(getResources().getColor(
					ResourceRegistry.getResourceId("R.color.yaoyiyao_bg")));
			yaoyiyaoLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.yaoyiyao_layout"), null);
			yaoyiyao_xiangqing_subtitle = (TextView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_xiangqing_subtitle"));
			// Secondary texts are four units smaller than the title; for example a txtSize of 18
			// gives 14.
			yaoyiyao_xiangqing_subtitle.setTextSize(txtSize-4);
			yaoyiyao_subtitle = (TextView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_subtitle"));
			yaoyiyao_subtitle.setTextSize(txtSize-4);
			yaoyiyao_tltie = (TextView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_title"));
			yaoyiyao_tltie.setTextSize(txtSize);
			yaoyiyao_tishi = (TextView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_tishi"));
			yaoyiyao_tishi.setTextSize(txtSize-4);
			yaoyiyao_phone_subtitle = (TextView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_phone_subtitle"));
			yaoyiyao_phone_subtitle.setTextSize(txtSize-4);
			yaoyiyao_xiangqing_phone_layout = (LinearLayout) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_xiangqing_phone_layout"));
			scrollview = (ScrollView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_scrollview"));
			yaoyiyao_image = (SpotliveImageView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_image"));
			imageHight = SpotliveTabBarRootActivity.dm.widthPixels * 7 / 12;
			yaoyiyao_image
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, imageHight));
			yaoyiyao_xiangqing_img = (SpotliveImageView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_xiangqing_image"));
			yaoyiyao_xiangqing_img.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.yy_xiangqing_icon"));
			yaoyiyao_xiangqing_img.setEnabled(true);
			yaoyiyao_xiangqing_img.setClickable(true);
			yaoyiyao_xiangqing_subtitle
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AvoidDoubleClick.clickAble()) {
								if (item == null)
									return;
								// The link comes from the item's options JSON; an item without a
								// "url" key stores an empty string.
								DalratorConfSetting.AnotherLink = getUrl(item
										.getOptions());
								MousekeTools.displayNextUi(null, null,
										100011, "", 0, SpotLiveEngine.userInfo,
										context);
							}
						}
					});
			yaoyiyao_xiangqing_img.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						yaoyiyao_xiangqing_img.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.yy_xiangqing_icon"));
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						yaoyiyao_xiangqing_img.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.yy_xiangqing_icon"));
						if (item == null)
							return false;
						DalratorConfSetting.AnotherLink = getUrl(item
								.getOptions());
						MousekeTools.displayNextUi(null, null,
								100011, "", 0, SpotLiveEngine.userInfo,
								context);
					}
					return false;
				}
			});
			yaoyiyao_phone_img = (SpotliveImageView) yaoyiyaoLayout
					.findViewById(ResourceRegistry.getResourceId("R.id.yaoyiyao_phone_image"));
			yaoyiyao_phone_img.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.yy_phone_icon"));
			yaoyiyao_phone_img.setEnabled(true);
			yaoyiyao_phone_img.setClickable(true);
			yaoyiyao_phone_subtitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// The number is read back from the view, which initUi filled from the
						// item's "phone" option, so an empty option never dials.
						String phone = yaoyiyao_phone_subtitle.getText().toString()
								.trim();
						if (!phone.equals(""))
							DalratorConfSetting.call(phone, context);
					}
				}
			});
			yaoyiyao_phone_img.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						yaoyiyao_phone_img.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.yy_phone_icon"));
						
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						yaoyiyao_phone_img.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.yy_phone_icon"));
						String phone = yaoyiyao_phone_subtitle.getText().toString()
								.trim();
						if (!phone.equals(""))
							DalratorConfSetting.call(phone, context);
					}
					return false;
				}
			});
			// The layout must be attached before any item is rendered, because initUi writes into
			// these views.
			currentLayout.addView(yaoyiyaoLayout, params);
			try {
				// a shake shows one of the items, picked at random
				shakeListener = new ShakeListener(context);
				shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						if (myNoteList != null && myNoteList.size() > 0)
							yaoyiyao(new Random().nextInt(myNoteList.size()));
					}
				});
			} catch (UnsupportedOperationException e) {
				shakeListener = null; // no accelerometer: the first item stays
			}
			// From a favorite the item is looked up by the transaction id without a network
			// request; otherwise the server sync runs in the background.
			if (fromFavorite) {
				item = FavoriteTools.getItemFromItemId(transaction
						.getTransactionId());
				initUi(item);
				fromFavorite = false;
			} else {
				yaoyiyaoAsyncTask = new GetYaoyiyaoAsyncTask();
				yaoyiyaoAsyncTask.execute();
			}

			// Runs whichever branch was taken above, so the first stored item is shown at once
			// from the local database; the background task may replace it when it finishes.
			myNoteList = getShowYaoyiyaoFromDb(transaction);
			if (myNoteList.size() > 0)
				item = (Item) myNoteList.get(0);
			if (item != null) {
				setFavoriteIcon();
				initUi(item);
			}
		}

	}

	/**
	 * Returns the type "15" children of the transaction's parent; on the home page the parent
	 * switches to the single non-background child, and only when exactly one exists.
	 */
	private List loadLevelItemList(AyTransaction transaction) {
		Long parentId = transaction.getTransactionId();
		if (parentId == DalratorConfSetting.HomePageId) {
			List homePageList = SpotLiveEngine.itemDao
					.queryBuilder()
					.where(ItemDao.Properties.ParentId.eq(parentId),
							ItemDao.Properties.Type
									.notEq(DalratorConfSetting.type_background))
					.orderAsc(ItemDao.Properties.MyOrder).build().list();
			// With zero or several home-page children the home page id itself stays the parent.
			if (homePageList.size() == 1) {
				parentId = ((Item) homePageList.get(0)).getItemId();
			}
		}
		List itemL = new ArrayList();
		itemL = SpotLiveEngine.itemDao
				.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId),
						ItemDao.Properties.Type.eq("15")).build().list();
		return itemL;
	}

	/**
	 * Same resolution as loadLevelItemList but takes the first non-background home-page child
	 * whenever at least one exists, and returns type "16" items ordered by MyOrder.
	 */
	private List getShowYaoyiyaoFromDb(AyTransaction transaction) {
		Long parentId = transaction.getTransactionId();
		if (parentId == DalratorConfSetting.HomePageId) {
			List homePageList = SpotLiveEngine.itemDao
					.queryBuilder()
					.where(ItemDao.Properties.ParentId.eq(parentId),
							ItemDao.Properties.Type
									.notEq(DalratorConfSetting.type_background))
					.orderAsc(ItemDao.Properties.MyOrder).build().list();
			if (homePageList.size() > 0)
				parentId = ((Item) homePageList.get(0)).getItemId();
		}
		List itemL = SpotLiveEngine.itemDao
				.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId),
						ItemDao.Properties.Type.eq("16"))
				.orderAsc(ItemDao.Properties.MyOrder).build().list();

		return itemL;
	}

	/**
	 * Returns the "url" field of the options JSON, e.g. {"url":"x"} gives "x"; null options,
	 * malformed JSON or a missing key all give an empty string.
	 */
	final String getUrl(String options) {
		String s = "";
		if (options != null) {
			JSONObject json;
			try {
				json = new JSONObject(options);
				s = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Same rules as getUrl for the "phone" field, so the phone text is empty rather than null when
	 * nothing is stored.
	 */
	private String getPhone(String options) {
		String s = "";
		if (options != null) {
			JSONObject json;
			try {
				json = new JSONObject(options);
				s = json.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	class GetYaoyiyaoAsyncTask extends AsyncTask<String, Void, AyResponse> {
		/**
		 * Resolved in doInBackground and reused in onPostExecute, so both query under the same
		 * parent.
		 */
		Long parentId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			// Resolves the parent the same way as getShowYaoyiyaoFromDb so the request and the
			// later queries match.
			parentId = transaction.getTransactionId();
			if (parentId == DalratorConfSetting.HomePageId) {
				List homePageList = SpotLiveEngine.itemDao
						.queryBuilder()
						.where(ItemDao.Properties.ParentId.eq(parentId),
								ItemDao.Properties.Type
										.notEq(DalratorConfSetting.type_background))
						.orderAsc(ItemDao.Properties.MyOrder).build().list();
				if (homePageList.size() > 0)
					parentId = ((Item) homePageList.get(0)).getItemId();
			}
			String syncDate = "";

			HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
			final Item p = MousekeTools.getItemFromItemId(parentId,
					transaction.getParentId());
			// The parent's last child-change date tells the server what the client already has.
			syncDate = p.getChildChangedDate() + "";
			// With no local type "15" children the date is sent as "0", asking for a full
			// download.
			if (loadLevelItemList(transaction).size() == 0) {
				syncDate = "0";
			}
			Req_Read_SyncStatus processRequest = new Req_Read_SyncStatus(
					"16", parentId + "", syncDate, Long.valueOf(0), 1, true,
					"0");
			processRequest.processHttpParams(post, parentId);
			// Runs the blocking request on the worker thread; the response is handed to
			// onPostExecute on the UI thread.
			final AyResponse tr = MousekeTools.sendRequest(post, context);
			return tr;
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			// Result code 0 means the request succeeded; a content of "0" means nothing changed,
			// so only the local list is reloaded.
			if (result.getResultCode() == 0) {

				Query query = SpotLiveEngine.itemDao
						.queryBuilder()
						.where(ItemDao.Properties.ParentId.eq(parentId),
								ItemDao.Properties.Type.eq("16"))
						.orderAsc(ItemDao.Properties.MyOrder).build();
				myNoteList = query.list();
				if (result.getContent().equals("0")
						|| result.equals(DalratorConfSetting.NULL_result)) {

				} else {
					// New content is stored first, then the list is re-read so it includes the
					// saved rows in MyOrder order.
					MousekeTools.saveDateToDB(transaction,
							result.getContent(), "16", false);
					Query query1 = SpotLiveEngine.itemDao
							.queryBuilder()
							.where(ItemDao.Properties.ParentId.eq(parentId),
									ItemDao.Properties.Type.eq("16"))
							.orderAsc(ItemDao.Properties.MyOrder).build();
					myNoteList = query1.list();

				}
			} else {
				// On failure the screen falls back to whatever is already stored locally.
				Query query = SpotLiveEngine.itemDao
						.queryBuilder()
						.where(ItemDao.Properties.ParentId.eq(parentId),
								ItemDao.Properties.Type.eq("16"))
						.orderAsc(ItemDao.Properties.MyOrder).build();
				myNoteList = query.list();
			}

			// Shows the first item; if none was found now or earlier, the content layout is
			// hidden.
			if (myNoteList.size() > 0)
				item = (Item) myNoteList.get(0);
			if (item != null) {
				setFavoriteIcon();
				initUi(item);
			} else {
				yaoyiyaoLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills the views from one item; the image gets a fallback drawable first, then loads from the
	 * URL built with the same PostImageState.
	 */
	final void initUi(Item item) {
		PostImageState imgState = MousekeTools.getImagePis(item.getItemId()
				+ "", "0", DalratorConfSetting.backGroundImageSize, "flyer",
				"0_0");
		String imageUrl = MousekeTools.makeImageUrl(parentItem,
				item.getTime(), imgState);
		yaoyiyao_image
				.setImageResource(DalratorConfSetting.defaultFallbackResource);// 先给一个默认的图片
		yaoyiyao_image.setImageUrl(item.getImage(), imageUrl, imgState, null, null);

		yaoyiyao_tltie.setText(item.getTitle());
		// The description is rendered as HTML.
		yaoyiyao_subtitle.setText(Html.fromHtml(item.getDescription()));
		yaoyiyao_xiangqing_subtitle.setText(ResourceRegistry.getResourceId("R.string.check_the_details"));
		yaoyiyao_phone_subtitle.setText(getPhone(item.getOptions()));
	}

	/**
	 * Posts the index to the handler so the views are updated on the handler's looper thread
	 * instead of the sensor callback's thread.
	 */
	public void yaoyiyao(int position) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = position;
		handler.sendMessage(msg);

	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The index comes from nextInt over the list size, so it lies between 0 and size
				// minus 1 when the message is posted.
				if (myNoteList != null) {
					item = (Item) myNoteList.get(msg.arg1);
					if (item != null) {
						setFavoriteIcon();
						initUi(item);
					} else {
						// Returns without calling super when there is no list or no item at that
						// index.
						return;
					}
				} else {
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the success drawable when the current item is a favorite and the default drawable
	 * otherwise, including when item is null.
	 */
	final void setFavoriteIcon() {
		if (checkIsFavorite(item)) {
			title_qrcode.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
		} else {
			title_qrcode.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_before"));
		}
	}

	@Override
	public void setFavorite() {
		// Called back by FavoriteTools after an add or delete request, so the icon reflects the
		// new state.
		setFavoriteIcon();
	}

}
