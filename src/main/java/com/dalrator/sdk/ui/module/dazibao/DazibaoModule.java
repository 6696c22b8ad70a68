/*
 * Shows a refreshable list of posts for the current transaction, with a floating button that opens
 * PostingActivity and per-row actions wired to separate listener classes. setAndStart reads the
 * post type, loads items through MousekeTools.getItemsFromType, builds the list, the button and
 * the adapter, and must run before the refresh and adapter callbacks, which all reread
 * items_dazibao and notify dazibaoAdapter. A main-thread Handler turns the "post_ok" result into a
 * forced remount of the level and a progress dialog, which updateList dismisses when the data
 * comes back. Per-item toggle state lives in dianzanMap for the life of the module, and
 * clearChildMemery stops the load tasks and drops the list.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.DownloadImageSize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorSoundMessage;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.EmojiParser;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DazibaoModule extends SpotliveModule implements UserInfoInterface,
		DazibaoListener, FavoriteListener, UpdateAndLoadMoreInterface {
	/**
	 * Post type read in setAndStart and passed as a string to every getItemsFromType query; the
	 * value 24 switches the title to the parent item's title.
	 */
	private int type;
	/**
	 * Paging and refresh tasks, kept so clearChildMemery can stop them if they are still running.
	 */
	LoadMoreDataTask moreDataTask;
	UpdateNewDataTask newDataTask;
	private ImageView postTiezi;
	/**
	 * Created when a reload is started, by the Handler or by updateDazibao, and dismissed and
	 * nulled at the end of updateList.
	 */
	CustomProgressDialog dazibao_progressDialog;

	public DazibaoModule(Context context) {
		super(context);
		this.listView = new RefreshListView(context);
		listView.setDividerHeight((int) MousekeTools.getRightSize(15, 0, 0));
		this.items_dazibao = new ArrayList<Item>();
		this.postTiezi = new ImageView(context);
	}

	/**
	 * The post button is visible only while the login UI is hidden, and afterShowLoginUi hides it
	 * again; the null checks guard calls made before the constructor has set the field.
	 */
	public void afterHideLoginUi() {
		super.afterHideLoginUi();
		if (postTiezi != null) {
			postTiezi.setVisibility(View.VISIBLE);
		}
	}

	public void afterShowLoginUi() {
		super.afterShowLoginUi();
		if (postTiezi != null) {
			postTiezi.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops both tasks before dropping the list, then nulls items_dazibao, so any adapter or
	 * refresh callback after this call finds no list.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		MousekeTools.stopAsyncTask(this.moreDataTask);
		MousekeTools.stopAsyncTask(this.newDataTask);
		if (this.items_dazibao != null) {
			this.items_dazibao.clear();
			this.items_dazibao = null;
		}
		clearDianzanMap();
	}

	public void setAyTitle(String t) {

	}

	private final int initImage = 0;
	private CustomProgressDialog upload_progressDialog;
	/**
	 * Runs on the thread that built the module, so background code can reach the UI through
	 * sendInitImageMessage. Only what == initImage (0) with the string "post_ok" acts: it plays
	 * the success sound, forces the transaction, remounts the level and shows a dialog that
	 * updateList closes.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				String info = (String) msg.obj;
				if (info.equals("post_ok")) {
					DalratorSoundMessage.playSound(DazibaoModule.this.context, ResourceRegistry.getResourceId("R.raw.android_success"));
					transaction.setAyforce(true);
					SpotLiveEngine.instance.mountLevelDescription(transaction, DazibaoModule.this);
					dazibao_progressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
					dazibao_progressDialog.show();
				}
				break;

			default:
				break;
			}

		};

	};

	/**
	 * Lets the superclass handle the info first, then queues it to the Handler rather than
	 * touching views on the calling thread.
	 */
	public void sendInitImageMessage(String bitmap_info) {
		super.sendInitImageMessage(bitmap_info);
		Message msg = new Message();
		msg.what = initImage;
		msg.obj = bitmap_info;
		handler.sendMessage(msg);
	}

	/**
	 * Rereads the items for this type, then either shows the empty-state hint, which points at the
	 * bottom-right post button, or hides it. The title comes from a string resource unless type is
	 * 24, in which case it is the parent item's title, or empty if that item is not found.
	 */
	public void updateList() {
		super.updateList();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
		if (items_dazibao.size() == 0) {
			setNodataDesc("点击右下角图标发帖");
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
		if (type != 24) {
			setTitle(getResources().getString(
					ResourceRegistry
							.getResourceId("R.string.fatie_center_screen_title")));
		} else {
			if (transaction != null) {
				Item tiezi_item = MousekeTools.getItemFromItemId(transaction
						.getTransactionId(), transaction.getParentId());
				setTitle(tiezi_item != null ? tiezi_item.getTitle() : "");
			}
		}
		
		title_qrcode.setVisibility(View.VISIBLE);
		if (dazibao_progressDialog != null && dazibao_progressDialog.isShowing()) {
			dazibao_progressDialog.dismiss();
			dazibao_progressDialog = null;
		}
	}

	/**
	 * Must run before the list or adapter are used, since dazibaoAdapter and items_dazibao are
	 * only set here and every later callback dereferences them.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		type = SpotLiveEngine.userInfo.getInt("type", 0);
		if (type != 24) {
			setTitle(getResources().getString(
					ResourceRegistry
							.getResourceId("R.string.fatie_center_screen_title")));
		}
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);

		// The local params declared below is not yet in scope here, so this call uses the params
		// inherited from the superclass.
		currentLayout.addView(listView, params);
		addView(postTiezi);
		// The button is a square one sixth of the screen width, with right and bottom margins a
		// quarter of that; on a 1080-pixel-wide screen that is 180 by 180 with 45-pixel margins.
		int width_hight = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		postTiezi.setImageResource(ResourceRegistry.getResourceId("R.drawable.add_dazibao"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width_hight, width_hight);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params.rightMargin = params.bottomMargin = width_hight / 4;
		postTiezi.setLayoutParams(params);
		postTiezi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result comes back under RESULT_posting_success, 10, through the hosting
				// Activity, so context must be an Activity here or the cast fails.
				intent.setClass(context, PostingActivity.class);
				intent.putExtra("currentPostTransactionId",
						transaction.getTransactionId());
				((Activity) context).startActivityForResult(intent,
						RESULT_posting_success);
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			// Pages from the last loaded item: with no items, or when the parent item for the last
			// item's parent id and the transaction's parent id is not found, it just hides the
			// footer. Otherwise the task gets the last item's id and the parent's child-changed
			// date, with this module as its callback.
			public void onLoadingMore() {
				int size = items_dazibao.size();
				if (size == 0) {
					listView.hideFooterView();
					return;
				}
				Item lastItem = (Item) items_dazibao.get(size - 1);
				Item parentItem = MousekeTools.getItemFromItemId(
						lastItem.getParentId(), transaction.getParentId());
				if (parentItem == null) {
					listView.hideFooterView();
					return;
				}
				moreDataTask = new LoadMoreDataTask("", lastItem.getItemId(),
						DazibaoModule.this, DazibaoModule.this.context,
						lastItem.getParentId(), transaction.getParentId(),
						parentItem.getChildChangedDate());
				moreDataTask.execute();
			}
		});
		listView.setOnRefreshListener(new DazibaoModuleRefreshListener(this));
		dazibaoAdapter = new DazibaoAdapter(context);
		listView.setAdapter(dazibaoAdapter);
	}

	DazibaoAdapter dazibaoAdapter;
	List<Item> items_dazibao;

	/**
	 * Request codes numbered in declaration order from 0, giving 0 to 13, so
	 * RESULT_posting_success is 10 and RESULT_MM_choose_location is 13. Each value is set once
	 * when the class loads.
	 */
	public static int RESULT_LOAD_IMAGE = 0;
	public static int RESULT_DECODE_IMAGE_ZXING = RESULT_LOAD_IMAGE + 1;
	public static int RESULT_TAKE_PHOTO = RESULT_DECODE_IMAGE_ZXING + 1;
	public static int RESULT_DECODE_IMAGE_ZXING_onScanner = RESULT_TAKE_PHOTO + 1;
	public static int RESULT_DECODE_IMAGE_EDIT_USERINFO = RESULT_DECODE_IMAGE_ZXING_onScanner + 1;
	public static int RESULT_CropImage = RESULT_DECODE_IMAGE_EDIT_USERINFO + 1;

	// 送达与起始地图选择
	public static int RESULT_Address_From = RESULT_CropImage + 1;
	// 送达与起始处输入
	public static int RESULT_Address_info = RESULT_Address_From + 1;
	// 常用路线
	public static int RESULT_Common_Route = RESULT_Address_info + 1;
	// 预送达时间
	public static int RESULT_Suyun_Time = RESULT_Common_Route + 1;
	// 发帖成功
	public static int RESULT_posting_success = RESULT_Suyun_Time + 1;

	// 输入区域
	 public static int RESULT_MM_choose_city =
	 RESULT_posting_success + 1;
	 // 输入类别
	 public static int RESULT_MM_choose_kind =
	 RESULT_MM_choose_city + 1;
	 // 输入经纬度
	 public static int RESULT_MM_choose_location = RESULT_MM_choose_kind
	 + 1;

	/**
	 * Raw map from item id, boxed as Long, to a Boolean toggle state; created lazily and emptied
	 * by clearDianzanMap.
	 */
	Map dianzanMap;

	/**
	 * An id never saved reads as false, so every item starts in the off state until
	 * saveDianzanState records it.
	 */
	final boolean isBeDianzan(Item item) {
		if (dianzanMap == null)
			dianzanMap = new HashMap();
		long id = item.getItemId();
		return dianzanMap.containsKey(id) ? (Boolean) dianzanMap.get(id) : false;
	}

	final void saveDianzanState(boolean dianzan, Item item) {
		if (dianzanMap == null)
			dianzanMap = new HashMap();
		long id = item.getItemId();
		dianzanMap.put(id, dianzan);
	}

	private void clearDianzanMap() {
		if (dianzanMap != null)
			dianzanMap.clear();
	}

	/**
	 * Binds items_dazibao to rows inflated from dazibao_listview_item, with sizes derived from the
	 * screen width once in the constructor and a view holder stored in each row's tag.
	 */
	class DazibaoAdapter extends BaseAdapter {
		DazibaoModule module = DazibaoModule.this;
		Context context;
		private int count;
		private BitmapDisplaySize displaySize;
		private int width;
		private int userImgSize;
		private int titleSize;
		private LinearLayout.LayoutParams iconParams;
		private LinearLayout.LayoutParams deleteParams;
		private int gridViewSpace;
		/**
		 * Held on the adapter, not in the view holder, and reassigned only when a new row is
		 * inflated.
		 */
		private LinearLayout layout;
		private LinearLayout bottomLayout;

		/**
		 * For a 1080-pixel-wide screen: display size 1080 by 607, grid spacing 27, avatar 154,
		 * action icons 98 and the delete icon 67. The title text is two units smaller than the
		 * window title, and the poster line is smaller again.
		 */
		public DazibaoAdapter(Context context) {
			this.context = context;
			this.displaySize = new BitmapDisplaySize();
			width = SpotliveTabBarRootActivity.dm.widthPixels;
			int height = SpotliveTabBarRootActivity.dm.widthPixels * 9 / 16;
			displaySize.setWidth(width);
			displaySize.setHeight(height);
			gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 40;
			userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			titleSize = DalratorConfSetting.window_title_txtsize - 2;
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 11;
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			int deleteSize = SpotliveTabBarRootActivity.getScreenWidth() / 16;
			deleteParams = new LinearLayout.LayoutParams(deleteSize, deleteSize);
		}

		/**
		 * Also reloads the data: when the list for this type is empty, it is replaced by
		 * MousekeTools.getShowItems for the transaction, so the rows can come from a different
		 * query than the one updateList used.
		 */
		public int getCount() {
			count = items_dazibao.size();
			// Nothing stored for this type: fall back to the shown items
			if (count == 0) {
				items_dazibao = MousekeTools.getShowItems(
						transaction.getTransactionId(), 20,
						2);
				count = items_dazibao.size();
			}
			return count;
		}

		/**
		 * Returns the position rather than the item, and getItemId returns 0 for every row, so
		 * callers must index items_dazibao themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Item items_ditem = (Item) items_dazibao.get(position);
			final DazibaoViewHolder viewHolder;
			// Only a new row does the one-time setup of sizes, colors, click flags and a picture
			// adapter; a recycled row reuses the holder from its tag.
			if (convertView == null) {
				layout = (LinearLayout) View.inflate(context, ResourceRegistry
						.getResourceId("R.layout.dazibao_listview_item"), null);
				bottomLayout = (LinearLayout) layout.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_bottom_layout"));
				viewHolder = new DazibaoViewHolder();
				viewHolder.user_img = (SpotliveImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_user_img"));
				viewHolder.user_img
						.setLayoutParams(new LinearLayout.LayoutParams(
								userImgSize, userImgSize));
				viewHolder.user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.user_img.setBgTransparent(true);

				viewHolder.userName_txt = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_user_name"));
				viewHolder.userName_txt.setTextSize(titleSize);
				viewHolder.userProvide_txt = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_user_privode"));
				viewHolder.userProvide_txt.setTextSize(titleSize - 2);
				viewHolder.title = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_item_title"));
				viewHolder.description = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_item_txt"));
				viewHolder.dalratorGridView = (DalratorGridView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_item_gridview"));

				viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
				viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace / 2);
				viewHolder.pingjia_img = (ImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_pingjia_img"));
				viewHolder.pingjia_txt = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_pingjia_txt"));
				viewHolder.pingjia_txt.setEnabled(true);
				viewHolder.pingjia_txt.setClickable(true);
				viewHolder.share_img = (ImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_share_img"));
				viewHolder.share_txt = (TextView_Login) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_share_txt"));
				viewHolder.share_txt.setEnabled(true);
				viewHolder.share_txt.setClickable(true);
				viewHolder.dianzan_img = (ImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_dianzan_img"));
				viewHolder.delete_img = (ImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_listview_delete_img"));
				viewHolder.jubao_img = (ImageView) layout
						.findViewById(ResourceRegistry.getResourceId("R.id.dazibao_jubao_img"));

				viewHolder.dazibaoPicturesAdapter = new DazibaoPicturesAdapter(
						context);
				viewHolder.dazibaoPicturesAdapter
						.setGridViewSpace(gridViewSpace);
				viewHolder.userName_txt.setTextColor(Color.BLACK);
				viewHolder.title.setTextColor(Color.BLACK);
				viewHolder.share_img.setLayoutParams(iconParams);
				viewHolder.pingjia_img.setLayoutParams(iconParams);
				viewHolder.jubao_img.setLayoutParams(iconParams);
				viewHolder.delete_img.setLayoutParams(deleteParams);
				viewHolder.dianzan_img.setLayoutParams(iconParams);
				viewHolder.delete_img.setImageResource(ResourceRegistry.getResourceId("R.drawable.dalrator_delete"));
				convertView = layout;
				convertView.setBackgroundColor(ThemeColors.colorWhite);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DazibaoViewHolder) convertView.getTag();
			}
			// All click listeners are built again on every bind, because a recycled row now shows
			// a different position.
			convertView.setOnClickListener(new DazibaoModuleDazibaoAdapterRowClickListener(this, position));
			DownloadImageSize downloadSize = MousekeTools
					.getDownloadImageSizeFromItem((Item) items_dazibao
							.get(position));
			boolean hasImage = false;
			// A missing size, or a width or height of 0, means no pictures, and the grid is
			// hidden. Otherwise the grid is sized from getBitmapDisplaySizeFromItemAndHeight with
			// half the screen width, and given an equal margin of gridViewSpace on each side.
			if (downloadSize == null || downloadSize.w == 0
					|| downloadSize.h == 0) {
				viewHolder.dalratorGridView.setVisibility(View.GONE);
			} else {
				hasImage = true;

				viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
				viewHolder.dazibaoPicturesAdapter
						.setItem((Item) items_dazibao.get(position));
				BitmapDisplaySize showSize = MousekeTools
						.getBitmapDisplaySizeFromItemAndHeight(
								SpotliveTabBarRootActivity.getScreenWidth() / 2,
								(Item) items_dazibao.get(position));
				LinearLayout.LayoutParams gridLayout = new LinearLayout.LayoutParams(
						showSize.getWidth(), showSize.getHeight());
				gridLayout
						.setMargins(gridViewSpace, gridViewSpace,
								gridViewSpace, gridViewSpace);
				viewHolder.dalratorGridView.setLayoutParams(gridLayout);
				viewHolder.dalratorGridView.setColumnWidth(showSize.getWidth());
				viewHolder.dazibaoPicturesAdapter.setImageItemSize(
						showSize.getWidth(), showSize.getHeight());
				viewHolder.dalratorGridView
						.setAdapter(viewHolder.dazibaoPicturesAdapter);
			}

			// The title is trimmed before the empty check, so a title of only spaces hides the
			// title view; the subtitle is checked untrimmed.
			String title = items_ditem.getTitle().trim();
			String content = items_ditem.getSubtitle();
			if (title.equals("")) {
				viewHolder.title.setVisibility(View.GONE);
			} else {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(title);
			}
			if (content.equals("")) {
				viewHolder.description.setVisibility(View.GONE);
			} else {
				viewHolder.description.setVisibility(View.VISIBLE);
				// Parses the emoji text first, then turns it into a SpannableString through
				// ParseEmojiMsgUtil before setting it.
				content = EmojiParser.getInstance(context).parseEmoji(content);
				SpannableString spannable = ParseEmojiMsgUtil
						.getExpressionString(context, content);
				viewHolder.description.setText(spannable);
			}

			viewHolder.userProvide_txt.setText(MousekeTools
					.getDateFromTime(items_ditem.getTime()));

			UserInfo userInfo = UserInfo.getUserInfo(items_ditem
					.getSocialUser());
			// With no poster info, the avatar, name, date and delete icon are all hidden. With it,
			// the delete icon shows only when MousekeTools.isCurrentUser matches the poster's
			// social id and provider.
			if (userInfo != null) {
				viewHolder.user_img.setVisibility(View.VISIBLE);
				viewHolder.userName_txt.setVisibility(View.VISIBLE);
				viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
				userInfo.showPersonImg(viewHolder.user_img);
				viewHolder.userName_txt.setText(userInfo.getDisplayName());
				if (MousekeTools.isCurrentUser(userInfo.getSocialId(),
						userInfo.getProvider())) {
					viewHolder.delete_img.setVisibility(View.VISIBLE);
				} else {
					viewHolder.delete_img.setVisibility(View.GONE);
				}
			} else {
				viewHolder.user_img.setVisibility(View.GONE);
				viewHolder.userName_txt.setVisibility(View.GONE);
				viewHolder.userProvide_txt.setVisibility(View.GONE);
				viewHolder.delete_img.setVisibility(View.GONE);
			}

			// The icon follows the state saved in dianzanMap, so a toggle survives row recycling
			// until clearChildMemery runs.
			if (isBeDianzan((Item) items_dazibao.get(position)))
				viewHolder.dianzan_img.setImageResource(ResourceRegistry.getResourceId("R.drawable.dianzan_yes"));
			else
				viewHolder.dianzan_img.setImageResource(ResourceRegistry.getResourceId("R.drawable.dianzan_no"));
			viewHolder.dianzan_img.setOnClickListener(new DazibaoModuleDazibaoAdapterLikeListener(this, position, viewHolder));

			viewHolder.pingjia_img.setImageResource(ResourceRegistry.getResourceId("R.drawable.rating_send"));
			viewHolder.pingjia_img.setOnClickListener(new DazibaoModuleDazibaoAdapterCommentImageListener(this, position));
			viewHolder.pingjia_txt.setOnClickListener(new DazibaoModuleDazibaoAdapterCommentTextListener(this, position));
			viewHolder.share_img.setImageResource(ResourceRegistry.getResourceId("R.drawable.dazibao_share_before"));
			viewHolder.share_img.setOnClickListener(new DazibaoModuleDazibaoAdapterShareImageListener(this, position));
			viewHolder.share_txt.setOnClickListener(new DazibaoModuleDazibaoAdapterShareTextListener(this, position));
			viewHolder.delete_img.setOnClickListener(new DazibaoModuleDazibaoAdapterDeleteListener(this, position));
			viewHolder.jubao_img.setOnClickListener(new DazibaoModuleDazibaoAdapterReportListener(this, position));
			// Recycled rows may carry views hidden on an earlier bind, so both branches set every
			// view explicitly. In the other branch the description and grid fall back to the
			// content and hasImage results worked out above.
			if (CurrentApp.currentAppIsWuliushijie()) {
				bottomLayout.setVisibility(View.GONE);
				viewHolder.description.setVisibility(View.GONE);
				viewHolder.dalratorGridView.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				viewHolder.description.setVisibility(content.equals("") ? View.GONE : View.VISIBLE);
				if (hasImage)
					viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
				else
					viewHolder.dalratorGridView.setVisibility(View.GONE);

			}
			return convertView;
		}
	}

	final void evaluation(Item item) {
		// Opens the next level for the item and its parent, with the fixed code "100019" and empty
		// extra arguments.
		displayNextLevel(item.getItemId(), item.getParentId(), "100019", "",
				null);
	}

	/**
	 * The confirming action, DazibaoModuleDeleteListener with the id and position, sits in the
	 * negative-button slot under the "positive" label, while cancel sits in the positive slot.
	 */
	final void showDeleteDazibaoDialog(final Long id, final int position) {
		new CustomDialog.Builder((Context) ActivityStack.peek().get())
				.setTitle(
						context.getResources().getString(
								ResourceRegistry
										.getResourceId("R.string.delete_dazibao_dialog_title"))
								+ " ?")
				.setNegativeButton(
						ResourceRegistry.getResourceId("R.string.positive"),
						new DazibaoModuleDeleteListener(this, id, position))
				.setPositiveButton(
						ResourceRegistry.getResourceId("R.string.cancle"),
						new DazibaoModuleDeleteCancelListener(this)).create().show();
	}

	@Override
	public void setFavorite() {
	}

	/**
	 * Dismisses any upload dialog, remounts the level without setting force, unlike the Handler
	 * path, and shows the dialog that updateList later dismisses.
	 */
	public void updateDazibao() {
		if (upload_progressDialog != null
				&& upload_progressDialog.isShowing()) {
			upload_progressDialog.dismiss();
		}
		SpotLiveEngine.instance.mountLevelDescription(transaction, this);
		dazibao_progressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
		dazibao_progressDialog.show();
	}

	@Override
	public void afterUpdateData() {
		listView.onRefreshComplete();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterLoadMoreData() {
		// Hides the footer, clears the old list, then replaces it with a fresh query, so the whole
		// list is reloaded rather than appended to.
		listView.hideFooterView();
		items_dazibao.clear();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateAdapter(String appId) {
		listView.hideFooterView();
		items_dazibao.clear();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}
}
