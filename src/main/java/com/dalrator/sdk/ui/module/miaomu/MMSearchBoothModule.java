/*
 * Runs a keyword search for merchants in a screen with a search header above a pull-to-refresh
 * list. Typing, tapping the search button, pulling down and reaching the list end each set
 * currentState to REFRESH or LoadMore and then call sendSearchRequest. That state then picks the
 * page number to request, decides how notifyMerchants merges the parsed merchants into
 * showMerchants and allMerchants, and decides which loading indicator afterOperationList closes.
 * setAndStart must run before any search, because it creates the edit field, the adapter and every
 * listener.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSearchBoothModule extends SpotliveModule {

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	private AyEditText search_editText;

	/**
	 * Written by each trigger just before a request and read again by the asynchronous callbacks,
	 * so they act on whichever trigger fired most recently.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * Page requested by the next load-more. A refresh result resets it to 2, and it grows only
	 * when a load-more page returns at least one merchant.
	 */
	private int nextPage = firstPage;

	/**
	 * A quarter and an eightieth of the screen width; a 720 px screen gives 180 and 9.
	 */
	int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	MMMerchantAdapter merchantAdapter;

	/**
	 * showMerchants is the list the adapter displays. allMerchants gathers every page fetched
	 * since the last refresh, and a non-empty load-more copies it back into showMerchants.
	 */
	List showMerchants = new ArrayList();
	List allMerchants = new ArrayList();
	/**
	 * Last keyword sent. It is compared only when the caller passes isSameThankSend as true.
	 */
	private String lastKeyWords;
	private RelativeLayout searchHeaderView;
	private RelativeLayout searchLayout;
	AyButton searchBtn;

	public MMSearchBoothModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(search_editText);
		allViewsInLayout.add(searchHeaderView);
		if (null != listView) {
			listView = null;
		}
	}

	/**
	 * Sizes the icon as a square from 9/20 of the title height passed through getRightSize; a
	 * title height of 100 gives 45 before scaling. Bounds are set here because
	 * setCompoundDrawables draws with the drawable's existing bounds.
	 */
	private Drawable initDrawable(Context context, int id) {
		int right = DalratorConfSetting.title_height * 9 / 20;
		int rightSize = (int) MousekeTools.getRightSize(right, 0, 0);
		Drawable img = context.getResources().getDrawable(id);
		img.setBounds(0, 0, rightSize, rightSize);
		return img;

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.mySearch")));

		searchHeaderView = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.search_header_view"), null);
		searchLayout = (RelativeLayout) findViewById(searchHeaderView, ResourceRegistry.getResourceId("R.id.search_layout"));
		// The header is three quarters of the title height.
		currentLayout.addView(searchHeaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height * 3 / 4));

		currentLayout.addView(listView, params);
		listView.setSelector(ResourceRegistry.getResourceId("R.color.transparent"));

		search_editText = (AyEditText) searchHeaderView.findViewById(ResourceRegistry.getResourceId("R.id.search_edit_header_view"));
		search_editText.setEnabled(true);
		search_editText.setCompoundDrawables(initDrawable(context, ResourceRegistry.getResourceId("R.drawable.search_icon_gray")), null, null, null);

		searchBtn = (AyButton) findViewById(searchHeaderView, ResourceRegistry.getResourceId("R.id.search_btn"));
		searchLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setText("搜索");
		searchBtn.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_search_btn"), ResourceRegistry.getResourceId("R.drawable.bg_search_btn"), Color.GRAY, ThemeColors.colorWhite);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button passes true, so a second tap with unchanged text sends nothing.
				if (AvoidDoubleClick.clickAble()) {
					currentState = REFRESH;
					sendSearchRequest(true, true);
				}
			}
		});
		// The adapter shares the showMerchants list object, which later code fills in place before
		// calling notifyDataSetChanged.
		merchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
		merchantAdapter.setItems(showMerchants);
		listView.setAdapter(merchantAdapter);

		// search_layout search_edit_layout 随着分辨率的大小变化 修改padding的值

		int padValue = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		// Horizontal padding is one thirtieth of the screen width, for example 24 px on a 720 px
		// screen.
		search_editText.setPadding(padValue, 0, padValue, 0);

		search_editText.setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {

			@Override
			public void onEditTextChange() {
				currentState = REFRESH;
				// Passing false means every text change sends a request, even when the keyword
				// equals lastKeyWords.
				sendSearchRequest(false, true);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Taps are ignored while a refresh is running.
					if (!listView.isRefreshing()) {
						// The position includes header rows, so they are subtracted; header or
						// footer taps fall outside the range and return.
						int pos = position - listView.getHeaderViewsCount();
						if (pos < 0 || pos >= showMerchants.size())
							return;

						MMMerchantsDetailsModule.merchantsId = ((Merchants) showMerchants.get(pos)).getId();
						MousekeTools.displayNextUi(null, null, 100087, "", null, SpotLiveEngine.userInfo, context);
					}
				}
			}
		});
		listView.setOnFlingListener(new RefreshListView.OnFlingListener() {

			@Override
			public void onFling() {
				MousekeTools.hideSoftInputWindow(context);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentState = REFRESH;
				sendSearchRequest(false, true);

			}
		});

		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadingMore() {
				// LoadMore makes getCurrentPage return nextPage instead of the first page.
				currentState = LoadMore;
				sendSearchRequest(false, true);
			}
		});
		listView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long click, so nothing else handles it.
				return true;
			}
		});
	}

	/**
	 * An empty keyword sends nothing and only closes the indicator and updates the title, leaving
	 * the current results in place. A repeated keyword is skipped only on the button path.
	 */
	final void sendSearchRequest(boolean isSameThankSend, boolean isShowDialog) {
		String key = search_editText.getText().toString();
		if (key.equals("")) {
			afterOperationList();
			return;
		}
		if (null != lastKeyWords && lastKeyWords.equals(key) && isSameThankSend) {
			return;

		}
		lastKeyWords = key;
		// request http;
		getMerchantsByKeyWords(isShowDialog, key);

	}

	private void getMerchantsByKeyWords(boolean isShowDialog, String key) {
		// The page number comes from getCurrentPage, so currentState must already be set.
		// isShowDialog is passed straight to hideDialog.
		MerchantsTask merchantsTask = new MerchantsTask("" + this.transaction.getTransactionId(), 4, key, getCurrentPage(), context);
		merchantsTask.setTag(taskTag);
		merchantsTask.hideDialog(isShowDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onSuccess(String response) {
				notifyMerchants(response);

			}

			@Override
			public void onFailed() {
				// A failed refresh empties the list, while a failed load-more keeps the pages
				// already shown.
				if (currentState == REFRESH) {
					showMerchants.clear();
					merchantAdapter.setItems(showMerchants);
					merchantAdapter.notifyDataSetChanged();
				}
				afterOperationList();
			}

			@Override
			public void onStart() {
				// The title stays on this text until checkData replaces it in afterOperationList.
				MMSearchBoothModule.this.setTitle("搜索中...");

			}
		});

		merchantsTask.executeFirst();

	}

	/**
	 * Reads the merchants from the response's "options" field; when that field is absent, an empty
	 * string is handed to Merchants.getMerchants.
	 */
	final void notifyMerchants(String response) {
		try {
			JSONObject reObject = new JSONObject(response);
			String resultStr = "";

			if (reObject.has("options")) {
				resultStr = reObject.getString("options");
			}
			List merchants = Merchants.getMerchants(resultStr);
			switch (currentState) {
			case REFRESH:
				allMerchants.clear();
				showMerchants.clear();
				for (Iterator iterator = merchants.iterator(); iterator.hasNext();) {
					Merchants m = (Merchants) iterator.next();
					showMerchants.add(m);
					allMerchants.add(m);
				}
				// After a refresh the first page is shown, so the next load-more asks for page 2.
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (Iterator iterator = merchants.iterator(); iterator.hasNext();) {
					Merchants m = (Merchants) iterator.next();
					allMerchants.add(m);
				}
				// An empty page leaves nextPage unchanged, so the next load-more asks for the same
				// page again. Example: with 20 shown and page 2 returning 10, nextPage becomes 3
				// and 30 rows show.
				if (merchants.size() > 0) {
					nextPage++;
					showMerchants.clear();
					for (Iterator iterator = allMerchants.iterator(); iterator.hasNext();) {
						Merchants m = (Merchants) iterator.next();
						showMerchants.add(m);
					}
				}
				break;
			}
			merchantAdapter.setItems(showMerchants);
			merchantAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error clears the results on refresh but keeps them on load-more.
			switch (currentState) {
			case REFRESH:
				showMerchants.clear();
				merchantAdapter.setItems(showMerchants);
				merchantAdapter.notifyDataSetChanged();
				break;
			case LoadMore:
				break;
			}
		}
		// Runs after both a parsed response and a parse error, so the indicator always closes.
		afterOperationList();
	}

	/**
	 * Closes the pull-to-refresh header for REFRESH or hides the footer for LoadMore, then sets
	 * the title from the result count.
	 */
	final void afterOperationList() {
		if (null != listView) {
			switch (currentState) {
			case REFRESH:
				listView.onRefreshComplete();
				break;
			case LoadMore:
				listView.hideFooterView();
				break;
			}
			checkData();
		}
	}

	/**
	 * Returns 1 for REFRESH and nextPage for LoadMore; the 0 default is reached only if
	 * currentState holds some other value.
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
		}

		return currentPage;
	}

	/**
	 * Shows the no-results title when showMerchants is empty and the plain search title otherwise.
	 */
	private void checkData() {
		if (showMerchants.size() == 0) {
			setTitle("无搜索结果");
		} else {
			setTitle("搜索");
		}
	}

}
