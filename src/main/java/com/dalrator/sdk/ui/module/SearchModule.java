/*
 * Runs a keyword search screen: a header with an edit box and a button sits above a list of
 * matching items, and the search is scoped to the parent of the item that opened the module.
 * setAndStart builds the views and sends both text changes and button clicks to sendSearchRequest,
 * which starts a SearchAsyncTask that posts the keywords to the search URL. When the task
 * finishes, it parses the response into the items list that the module shares with SearchAdapter.
 * Tapping a row records the chosen item and opens its next level. lastKeyWords and the current
 * task work together so that results for outdated keywords are dropped.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Search;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.HomeTabBarDrawable;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class SearchModule extends SpotliveModule {
	/**
	 * Parent id of the item that opened this module, set in setAndStart; used both as the search
	 * scope and as the extra argument to processHttpParams.
	 */
	private Long parentId;

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// After the superclass has run, adds the header, edit box and result layout to
		// allViewsInLayout, drops the list reference and passes any search task to
		// MousekeTools.stopAsyncTask.
		allViewsInLayout.add(layout);
		allViewsInLayout.add(search_editText);
		allViewsInLayout.add(searchHeaderView);
		if (showListView != null) {
			showListView = null;
		}
		MousekeTools.stopAsyncTask(searchAsyncTask);
	}

	public SearchModule(Context context) {
		super(context);
	}

	/**
	 * Builds the search icon as a square whose side is title_height * 9 / 20 scaled by
	 * getRightSize; the bounds must be set because setCompoundDrawables draws a drawable at its
	 * existing bounds.
	 */
	private Drawable initDrawable(Context context, int resId) {
		int r = (int) MousekeTools.getRightSize(
				DalratorConfSetting.title_height * 9 / 20, 0, 0);
		Drawable db = context.getResources().getDrawable(resId);
		db.setBounds(0, 0, r, r);
		return db;
	}

	/**
	 * Keywords of the most recent accepted request; updated even while a task is still running, so
	 * a finishing task can tell that its own keywords are stale.
	 */
	private String lastKeyWords;
	private LinearLayout layout;
	AyButton searchBtn;
	private RelativeLayout searchLayout;
	private RelativeLayout searchHeaderView;
	private AyEditText search_editText;
	private ListView showListView;
	/**
	 * Replaced only when no earlier task reports isRequesting.
	 */
	private SearchAsyncTask searchAsyncTask;
	/**
	 * Raw list of Item results; each response replaces it, and it is shared by reference with
	 * searchAdapter, so row clicks and the adapter index the same list.
	 */
	List items = new ArrayList();
	SearchAdapter searchAdapter;
	/**
	 * Static so other code can read the item last tapped in a search result.
	 */
	public static Item selectItem;

	@Override
	public void setAndStart(AyTransaction transaction) {
		Long itemId = transaction.getTransactionId();
		Long appId = transaction.getParentId() == null ? null : transaction
				.getParentId();
		// The item behind this transaction is looked up only to take its parent id as the search
		// scope.
		Item transactionItem = MousekeTools.getItemFromItemId(itemId, appId);
		parentId = transactionItem.getParentId();
		String name = getResources().getString(
				ResourceRegistry.getResourceId("R.string.mySearch"));
		setTitle(name);
		layout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.search_layout"), null);
		searchHeaderView = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.search_header_view"),
				null);
		searchLayout = (RelativeLayout) findViewById(searchHeaderView,
				ResourceRegistry.getResourceId("R.id.search_layout"));
		// Header height is three quarters of title_height.
		currentLayout.addView(searchHeaderView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height * 3
						/ 4));

		currentLayout.addView(layout, params);
		showListView = (ListView) layout.findViewById(ResourceRegistry
				.getResourceId("R.id.search_result_showlist"));
		showListView.setSelector(ResourceRegistry
				.getResourceId("R.color.transparent"));
		search_editText = (AyEditText) searchHeaderView.findViewById(ResourceRegistry
				.getResourceId("R.id.search_edit_header_view"));
		search_editText.setEnabled(true);
		search_editText.setCompoundDrawables(
				initDrawable(
						context,
						ResourceRegistry
								.getResourceId("R.drawable.search_icon_gray")),
				null, null, null);
		searchBtn = (AyButton) findViewById(searchHeaderView, ResourceRegistry
				.getResourceId("R.id.search_btn"));
		searchLayout
				.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setText("搜索");
		searchBtn.setBackGroundResource(
				ResourceRegistry.getResourceId("R.drawable.bg_search_btn"),
				ResourceRegistry.getResourceId("R.drawable.bg_search_btn"),
				android.graphics.Color.GRAY, ThemeColors.colorWhite);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click sends even with unchanged keywords, because isClick bypasses the
				// same-keyword check.
				if (AvoidDoubleClick.clickAble())
					sendSearchRequest(true);
			}
		});
		// The adapter holds the same list object as items, which stays empty until the first
		// response.
		searchAdapter = new SearchAdapter(context);
		searchAdapter.setItems(items);
		showListView.setAdapter(searchAdapter);

		// Horizontal padding is one thirtieth of the screen width, e.g. 36 px on each side on a
		// 1080 px wide screen.
		int p = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		search_editText.setPadding(p, 0, p, 0);

		search_editText
				.setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {

					@Override
					public void onEditTextChange() {
						// Typing triggers a search only when the text differs from lastKeyWords.
						sendSearchRequest(false);
					}
				});

		showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Marks the navigation as coming from search, both in the isSearch flag and in
					// the committed "search" preference, and keeps the tapped item in selectItem
					// before opening its next level.
					isSearch = true;
					item = (Item) items.get(position);
					selectItem = item;
					SpotLiveEngine.userInfo.edit()
							.putBoolean("search", true).commit();
					displayNextLevel(item.getItemId(), item.getParentId(),
							item.getType(), item.getOption1(),
							item.getSpotLayout());
				}
			}
		});
		showListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A fling hides the soft keyboard; other scroll states do nothing.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					MousekeTools.hideSoftInputWindow(context);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Ignores empty text, and ignores unchanged text unless isClick is true. If the current task
	 * still reports isRequesting, only lastKeyWords is updated, and that task's onPostExecute then
	 * sees the mismatch and sends again. Example: typing "a" starts a task; typing "ab" before it
	 * returns sets lastKeyWords to "ab" without a new task; when "a" returns, its result is
	 * dropped and a search for "ab" starts.
	 */
	final void sendSearchRequest(boolean isClick) {
		String keyWords = search_editText.getText().toString();
		if (keyWords.equals(""))
			return;
		if (lastKeyWords == null || !lastKeyWords.equals(keyWords) || isClick) {
			lastKeyWords = keyWords;
			if (searchAsyncTask == null || !searchAsyncTask.isRequesting) {
				searchAsyncTask = new SearchAsyncTask(context, keyWords);
				searchAsyncTask.hideDialog(true);
				// The keywords travel in the task's own field, so no execute arguments are needed.
				searchAsyncTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Posts one keyword search in the background and, when it completes, either chains a search
	 * for newer keywords or shows the parsed results.
	 */
	class SearchAsyncTask extends BaseTask {
		Context context;
		String keyWords;
		/**
		 * True from the start of doInBackground until onPostExecute; sendSearchRequest reads it
		 * before starting another task.
		 */
		boolean isRequesting = false;

		public boolean isRequesting() {
			return isRequesting;
		}

		public SearchAsyncTask(Context context, String keyWords) {
			super(context);
			this.context = context;
			this.keyWords = keyWords;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			isRequesting = true;
			HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Search_URL);
			// Builds the request for type "item" within parentId and fills the POST parameters
			// before sending.
			new Req_Search("item", parentId, keyWords).processHttpParams(
					httpPost, parentId);
			AyResponse ar = MousekeTools.sendRequest(httpPost, context);
			return ar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setTitle("搜索中...");
		}

		@Override
		protected void onPostExecute(AyResponse res) {
			super.onPostExecute(res);
			setTitle("搜索");
			// Cleared before the staleness check so that the chained sendSearchRequest is allowed
			// to start a new task.
			isRequesting = false;
			// A result for keywords other than lastKeyWords is discarded, and a search for the
			// current keywords is forced.
			if (!keyWords.equals(lastKeyWords)) {
				sendSearchRequest(true);
				return;
			}
			String json = res.getContent();
			// This replaces the outer items field, so the adapter must be given the new list
			// before it is notified.
			items = JsonParser.getNoteList(json, Item.completeModify);
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter(context);
				searchAdapter.setItems(items);
				showListView.setAdapter(searchAdapter);
			} else {
				searchAdapter.setItems(items);
				searchAdapter.notifyDataSetChanged();
			}
			// An empty result sets a no-results title and shows the search_result message.
			if (items.size() == 0) {
				setTitle("无搜索结果");
				AyDialog.showSimpleMsg(context, getResources().getString(
						ResourceRegistry.getResourceId("R.string.search_result")));
			}

		}
	}

	/**
	 * Renders each result as a row with an icon, a one-line title, a two-line subtitle and
	 * optional prices; view holders stored in the row tag let recycled rows skip inflation.
	 */
	class SearchAdapter extends BaseAdapter {
		int iconWidth;
		int minHeight;
		LinearLayout.LayoutParams minIconP;
		LinearLayout.LayoutParams currentIconP;
		List items;
		Context context;
		int layoutPad;
		int txtSize = DalratorConfSetting.window_title_txtsize - 3;
		int count;

		public SearchAdapter(Context context) {
			this.context = context;
			// Icons are a quarter of the screen wide and at least three quarters of that tall: on
			// a 1080 px screen, 270 wide and at least 202 tall; row padding there is 1080 / 80 =
			// 13 px.
			iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			minHeight = iconWidth * 3 / 4;
			minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		}

		public void setItems(List items) {
			this.items = items;
		}

		public int getCount() {
			return this.items.size();
		}

		/**
		 * Returns the position, not the Item; the click listener reads from items directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyViewHolder holder;
			// Inflation, styling and view lookup happen only for new rows; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.choose_tirekind_goods_item"),
								null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad,
						layoutPad);

				holder.siv = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.goods_item_icon"));
				holder.name = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.goods_item_name"));
				holder.desc = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.goods_item_desc"));
				holder.currentPrice = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.goods_item_price"));
				holder.yuanjia = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.goods_item_price_yuanjia"));
				// The strike-through marks the option5 price as the crossed-out one beside the
				// current option6 price.
				holder.yuanjia.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

				holder.name.setTextSize(-1);
				holder.desc.setTextSize(txtSize - 3);
				holder.currentPrice.setTextSize(txtSize - 2);
				holder.yuanjia.setTextSize(txtSize - 3);

				holder.name.setLines(1);
				holder.name.setEllipsize(TextUtils.TruncateAt.END);
				holder.desc.setLines(2);
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);

				holder.name.setTextColor(ThemeColors.colorSlateGray);
				holder.desc.setTextColor(ThemeColors.colorSlateGray);
				holder.currentPrice.setTextColor(ThemeColors.colorBrick);
				holder.yuanjia.setTextColor(android.graphics.Color.GRAY);

				convertView
						.setBackgroundResource(ResourceRegistry
								.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else
				holder = (MyViewHolder) convertView.getTag();
			final Item item = (Item) items.get(position);

			// Icons whose computed height is below minHeight share minIconP; taller ones get their
			// own params, e.g. a computed height of 300 gives 270 x 300.
			int currentH = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(iconWidth, item).getHeight();
			if (currentH < minHeight)
				holder.siv.setLayoutParams(minIconP);
			else {
				currentIconP = new LinearLayout.LayoutParams(iconWidth, currentH);
				holder.siv.setLayoutParams(currentIconP);
			}
			holder.name.setText(item.getTitle());
			String desc = item.getSubtitle();
			// The subtitle is hidden when it is empty or the literal text "null".
			if (desc.equals("") || "null".equals(desc))
				holder.desc.setVisibility(View.GONE);
			else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(item.getSubtitle());
			}
			String yuanjia = item.getOption5();
			String currentPrice = item.getOption6();
			if (yuanjia.equals(""))
				holder.yuanjia.setVisibility(View.GONE);
			else {
				holder.yuanjia.setText("¥" + yuanjia);
				holder.yuanjia.setVisibility(View.VISIBLE);
			}
			if (currentPrice.equals(""))
				holder.currentPrice.setVisibility(View.GONE);
			else {
				holder.currentPrice.setText("¥" + currentPrice);
				holder.currentPrice.setVisibility(View.VISIBLE);
			}
			// The whole price row is hidden only when both prices are empty.
			if (yuanjia.equals("") && currentPrice.equals(""))
				convertView
						.findViewById(
								ResourceRegistry
										.getResourceId("R.id.goods_item_price_layout"))
						.setVisibility(View.GONE);
			else
				convertView
						.findViewById(
								ResourceRegistry
										.getResourceId("R.id.goods_item_price_layout"))
						.setVisibility(View.VISIBLE);
			HomeTabBarDrawable htbd = MousekeTools
					.getHomeTabBarDrawable(item.getItemId());
			// Items with a tab-bar drawable show its selected image; others load from a URL built
			// from parentItem, the item time and an "explorer" image state kept in the holder.
			if (htbd == null) {
				holder.pis = MousekeTools.getImagePis(item.getItemId() + "",
						"0", DalratorConfSetting.backGroundImageSize, "explorer",
						"0_0");
				String imageUrl = MousekeTools.makeImageUrl(parentItem,
						item.getTime(), holder.pis);
				holder.siv.setImageUrl(item.getImage(), imageUrl, holder.pis,
						null, DalratorConfSetting.defaultFallbackResource);
			} else
				holder.siv.setImageDrawable(htbd.getSelect());
			return convertView;
		}
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView desc;
		TextView yuanjia;
		TextView currentPrice;
		PostImageState pis;
	}
}
