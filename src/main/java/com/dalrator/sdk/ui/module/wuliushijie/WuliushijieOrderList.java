/*
 * A paged order list with pull-to-refresh and load-more. currentState records which gesture
 * started a request, so getCurrentPage asks for the right page and the response is merged the
 * right way. getOrders picks one of two tasks depending on isSijiOnWuliushijie(). Both tasks
 * report back through notifySuccessResult or notifyFailedResult, which update the adapter, the
 * empty-state layout and the refresh or footer indicator. Orders are also refetched on resume or
 * updateList while SuyunOrderListModule.Just_submit_an_order is set, and any successful fetch
 * clears that flag.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrdersTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieOrderListAdapter;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WuliushijieOrderList extends SpotliveModule {

	/**
	 * 记住当前的刷新状态，这样不过是刷新、添加，还是获取数据，都能拿到正确的页码。
	 */
	int currentState = REFRESH;

	private final static int REFRESH = 1;
	private final static int LoadMore = 2;

	/**
	 * 代表初始页，比如我们从第一页开始加载，那么这里就为1
	 */
	private int firstPage = 1;
	/**
	 * 代表下一次加载的页数，会根据不同的状态变化
	 */
	private int nextPage = firstPage;
	/**
	 * When false, a load-more gesture only hides the footer and sends no request.
	 */
	boolean canLoadMore = true;

	WuliushijieOrderListAdapter listAdapter;
	String noDataDesc = "暂无订单";
	/**
	 * The list handed to the adapter. After a non-empty load-more it is rebuilt as a copy of
	 * allResponseItems.
	 */
	List<OrderResponseItem> orderResponseItems;
	/**
	 * Accumulates every item loaded since the last refresh, page after page.
	 */
	List<OrderResponseItem> allResponseItems;

	public WuliushijieOrderList(Context c) {
		super(c);

		listView = new RefreshListView(c);
		// The divider is 16 units scaled by getRightSize, drawn gray at alpha 25 of 255, which is
		// roughly 10% opacity.
		int orderDivider = (int) MousekeTools.getRightSize(16.0f, 0.0f, 0.0f);
		Drawable div = new ColorDrawable(Color.GRAY);
		div.setAlpha(25);
		listView.setDivider(div);
		listView.setDividerHeight(orderDivider);

		orderResponseItems = new ArrayList<OrderResponseItem>();
		allResponseItems = new ArrayList<OrderResponseItem>();
	}

	/**
	 * This must run before any fetch completes, because it creates listAdapter and the result
	 * handlers dereference it. Login is forced only when the current app is Wuliushijie.
	 */
	public void setAndStart(AyTransaction tran) {

		transaction = tran;
		if (CurrentApp.currentAppIsWuliushijie())
			mustLogin = true;
		setNodataDesc(noDataDesc);

		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}
		currentLayout.addView(listView, params);

		listAdapter = new WuliushijieOrderListAdapter(context);
		listAdapter.setOrderList(orderResponseItems);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			public void onRefresh() {

				currentState = REFRESH;
				getOrders(true);
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			public void onLoadingMore() {

				if (canLoadMore) {
					currentState = LoadMore;
					getOrders(true);
				} else {
					listView.hideFooterView();
				}
			}
		});
	}

	/**
	 * Each value of the top-level JSON object is parsed as one order; the keys themselves are
	 * ignored. Values that parse to null are skipped. If an exception occurs, the orders collected
	 * before it are still applied.
	 */
	final void notifySuccessResult(String jsonData) {

		List<OrderResponseItem> data = new ArrayList<OrderResponseItem>();

		try {
			JSONObject jsonObj = new JSONObject(jsonData);

			for (Iterator iterator = jsonObj.keys(); iterator.hasNext();) {
				OrderResponseItem orItem = OrderResponseItem
						.getOrderResponseItem(
								jsonObj.getString((String) iterator.next())
										.toString());
				if (orItem != null)
					data.add(orItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (currentState) {
		case REFRESH:
			allResponseItems.clear();
			orderResponseItems.clear();
			for (OrderResponseItem orderResponseItem : data) {
				orderResponseItems.add(orderResponseItem);
				allResponseItems.add(orderResponseItem);
			}
			// After a refresh the first page is loaded, so the next load-more asks for page 2. For
			// example, refresh sets nextPage to 2, and a non-empty load-more then asks for 2 and
			// sets it to 3.
			nextPage = firstPage + 1;

			break;
		case LoadMore:
			for (OrderResponseItem orderResponseItem : data) {
				allResponseItems.add(orderResponseItem);
			}
			// An empty page leaves nextPage and the shown list unchanged, so the next load-more
			// asks for the same page again.
			if (data.size() > 0) {
				nextPage = nextPage + 1;
				orderResponseItems.clear();
				for (OrderResponseItem orderResponseItem : allResponseItems) {
					orderResponseItems.add(orderResponseItem);
				}
			}

			break;

		default:
			break;
		}

		listAdapter.setOrderList(orderResponseItems);
		listAdapter.notifyDataSetChanged();
		checkHasOrders();
		afterOperationList();
	}

	/**
	 * A failed refresh empties the list so the no-data layout appears. A failed load-more keeps
	 * the items already shown.
	 */
	final void notifyFailedResult() {
		if (currentState != LoadMore)
			orderResponseItems.clear();
		listAdapter.setOrderList(orderResponseItems);
		listAdapter.notifyDataSetChanged();
		checkHasOrders();
		afterOperationList();
	}

	/**
	 * 获取当前页的页号
	 * 
	 * @return 当前页的页码
	 */
	private int getCurrentPage() {

		// Any state other than REFRESH or LoadMore yields page 0.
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
	 * 刷新列表后改变一些ui的状态
	 */
	private void afterOperationList() {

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
		}
	}

	private void checkHasOrders() {

		if (orderResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc(noDataDesc);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// The fetch only runs after an order was just submitted. It passes false to hideDialog,
		// unlike the gesture-driven fetches.
		if (SuyunOrderListModule.Just_submit_an_order) {
			getOrders(false);
		}
	}

	public void ayRecycle() {

		super.ayRecycle();
	}

	public void spotliveOnResume() {
		// While login is required, only the login UI is shown and no orders are fetched.
		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin))
			showLoginUi();
		else {
			hideLoginUi();
			if (SuyunOrderListModule.Just_submit_an_order) {
				getOrders(false);
			}
		}
	}

	/**
	 * hideUp is passed straight to each task's hideDialog. The page comes from currentState, so
	 * call this only after currentState is set.
	 */
	final void getOrders(boolean hideUp) {

		if (WuliushijieTools.isSijiOnWuliushijie()) {
			SuyunOperationOrderTask suyunGetSublistTask = new SuyunOperationOrderTask(
					context, null, "tasks", null, getCurrentPage());
			suyunGetSublistTask.hideDialog(hideUp);
			suyunGetSublistTask
					.setResponseListener(new BaseTask.ResponseListener() {

						public void onSuccess(String jsonObj) {

							SuyunOrderListModule.Just_submit_an_order = false;
							notifySuccessResult(jsonObj);
						}

						public void onFailed(String content) {
							notifyFailedResult();
						}
					});
			suyunGetSublistTask.executeFirst(taskTag);
		} else {
			SubsidyGetOrdersTask subsidyGetOrdersTask = new SubsidyGetOrdersTask(
					context, getCurrentPage());
			subsidyGetOrdersTask.hideDialog(hideUp);
			subsidyGetOrdersTask
					.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {

						public void onSuccess(String jsonObj) {

							SuyunOrderListModule.Just_submit_an_order = false;
							notifySuccessResult(jsonObj);
						}

						public void onFailed() {

							notifyFailedResult();
						}
					});
			subsidyGetOrdersTask.executeFirst(taskTag);
		}
	}
}
