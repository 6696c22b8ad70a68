/*
 * Shows one shop category's child items in a two-column staggered grid, pages in more on scrolling
 * to the end, and lets the user open an item or add it to the cart. onCreate reads the ids from
 * its arguments, inflates the view and wires the adapter, scroll listener and click handlers.
 * onCreateView then starts a next-level sync. The sync callback and afterLoadMoreData both reload
 * the whole list and append only the entries past the old size. The isRequesting flag stops a
 * second load-more task from starting before the first one reports back.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.SyncNextItemsTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import java.util.ArrayList;
import java.util.List;

public class JDShopFragment extends Fragment implements UpdateAndLoadMoreInterface {

	private String typename;
	/**
	 * Both ids come from the arguments. The transaction id selects the list that getShowItems
	 * returns, and together the two ids locate the parent item whose child-changed date is sent
	 * with load-more requests.
	 */
	Long fragment_transactionId, fragment_parentId;
	private Long fragment_spotLayout;

	private int fragment_type;

	private String fragment_theme;

	private View mainView;

	/**
	 * The layout manager and the adapter share this span count, but the scroll listener reads only
	 * span indices 0 and 1, so it relies on exactly two columns.
	 */
	private int waterfallColumn = 2;
	private RecyclerView mRecyclerView;
	JDShopWaterAdapter mStaggeredHomeAdapter;
	StaggeredGridLayoutManager gridLayoutManager;

	LinearLayout loadingLayout;
	// 下载更多的任务
	LoadMoreDataTask moreDataTask;

	// 请求更多
	boolean isRequesting = false;
	private SyncNextItemsTask sync;
	/**
	 * Holds the Items shown. Click positions index into it, so it must stay in step with the
	 * adapter's positions. Reloads replace it rather than add to it.
	 */
	List mDatas;

	ShoppingCatButton shoppingCatButton;

	public void setShoppingCatView(ShoppingCatButton shoppingCatButton) {
		this.shoppingCatButton = shoppingCatButton;
	}

	/**
	 * Refreshes the cart badge when this page becomes visible. The isVisible() check skips the
	 * refresh while the fragment is not yet shown.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && isVisible() && shoppingCatButton != null) {
			shoppingCatButton.updateShoppingCatNum();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();// 获得传递过来的参数
		typename = data != null ? data.getString("typename") : "";
		// Missing keys give getLong's default 0 and getString's null.
		fragment_type = getArguments().getInt("fragment_type");

		fragment_theme = data.getString("fragment_theme");
		fragment_transactionId = data.getLong("fragment_transactionId");
		fragment_parentId = data.getLong("fragment_parentId");
		fragment_spotLayout = data.getLong("fragment_spotLayout");

		mDatas = new ArrayList();
		// The view is inflated once here, so every call to onCreateView returns the same instance.
		mainView = View.inflate(getActivity(), ResourceRegistry.getResourceId("R.layout.jdshop_fragment"), null);

		initMainLayout();
	}

	private void initMainLayout() {
		loadingLayout = (LinearLayout)mainView.findViewById(ResourceRegistry.getResourceId("R.id.loading_foot"));
		mRecyclerView = (android.support.v7.widget.RecyclerView) mainView.findViewById(ResourceRegistry.getResourceId("R.id.jd_waterfall"));
		mStaggeredHomeAdapter = new JDShopWaterAdapter(getActivity());
		// Items get three quarters of the screen width because the module's left navigation column
		// takes the other quarter.
		mStaggeredHomeAdapter.setLayoutWidth(SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4);
		mStaggeredHomeAdapter.setDatas(mDatas);
		mStaggeredHomeAdapter.setWaterfallColumn(waterfallColumn);
		gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setAdapter(mStaggeredHomeAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());



		initEvent();

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Returns one last visible position per span. Example: spans ending at 9 and 10
				// give lastItem 10, which matches a count of 11 and starts a load.
				int[] lastItemPositions = gridLayoutManager.findLastVisibleItemPositions(null);
				int lastItem = Math.max(lastItemPositions[0], lastItemPositions[1]);
				lastItem = Math.max(lastItem, lastItemPositions[1]);
				// An empty grid has no last item, so no load is started.
				if (mStaggeredHomeAdapter.getItemCount() == 0) {
					return;
				}
				AyLog.d("setOnScrollListener", "lastItem=>" + lastItem);
				try {
					// Fires only when the final item is visible and no request is running. The
					// flag is cleared in afterLoadMoreData or in the catch below.
					if (lastItem == mStaggeredHomeAdapter.getItemCount() - 1 && isRequesting == false) {
						AyLog.d("setOnScrollListener", "滑到底了");
						loadingLayout.setVisibility(View.VISIBLE);
						isRequesting = true;
						Item item = (Item) mDatas.get(lastItem);
						// The request is keyed on the last item's id and parent, plus the parent
						// category's child-changed date.
						moreDataTask = new LoadMoreDataTask("", item.getItemId(), JDShopFragment.this, getActivity(), item.getParentId(), fragment_parentId, MousekeTools.getItemFromItemId(fragment_transactionId, fragment_parentId).getChildChangedDate());
						moreDataTask.execute();
					}
				} catch (Exception e) {
					// Resetting the flag and hiding the footer after any failure lets a later
					// scroll retry.
					isRequesting = false;
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	private void syncData() {
		Item itemFromItemId = MousekeTools.getItemFromItemId(fragment_transactionId, fragment_parentId);

		SyncNextLevelTask syncNextLevelTask = new SyncNextLevelTask(getActivity(), itemFromItemId, 2);
		syncNextLevelTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String message) {
				// Items at or past sizeA count as new. Example: 10 shown and 14 reloaded appends
				// indices 10 to 13. A failed sync changes nothing.
				int sizeA = mDatas.size();
				mDatas = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
				List more = new ArrayList();
				for (int i = sizeA; i < mDatas.size(); i ++) {
					more.add(mDatas.get(i));
				}
				if (more.size() != 0) mStaggeredHomeAdapter.addDates(more); // 添加新增
			}

			@Override
			public void onFailed(String message) {

			}
		});
		syncNextLevelTask.execute();
	}


	private void initEvent() {
		mStaggeredHomeAdapter.setOnAddClickListener(new JDShopWaterAdapter.OnAddItemClickListener() {
			@Override
			public void onAddItemClick(View view, int position) {
				Goods shoppingGoods = null;
				// Takes the first child of type "27" under the tapped item. If there is none, item
				// stays null and nothing is added.
				List itemsFromType = MousekeTools.getItemsFromType(((Item)mDatas.get(position)).getItemId(),"27",0);
				Item item=null;
				if(itemsFromType.size()>0){
					item = (Item) itemsFromType.get(0);
				}
				if (item != null) {
					shoppingGoods = ShoppingPeople.shoppingPeople.getGoodsNoAttrWithItem(item);
					// Quantity is set to 1 only when stock is positive. Otherwise a toast is
					// shown, and the goodsNum check below decides whether to add.
					if (shoppingGoods.getGoodsInventory() > 0) {
						shoppingGoods.setGoodsNum(1);
					}else{
						//提示库存不足
						MousekeTools.showToast("库存不足", getActivity());
					}
				}
				if (shoppingGoods != null && shoppingGoods.getGoodsNum() > 0) {
					if (shoppingCatButton == null) {
						return;
					}
					// A clone is added to the cart, then the badge is refreshed. Without a cart
					// button the tap is ignored.
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(shoppingGoods.clone());
					shoppingCatButton.updateShoppingCatNum();
				}
			}

			@Override
			public void onAddItemLongClick(View view, int position) {

			}
		});
		mStaggeredHomeAdapter.setOnItemClickListener(new JDShopWaterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (!AvoidDoubleClick.clickAble()) {// 如果是快速双击就会返回false 反之true
					return;
				}
				try {
					AyLog.d("JD", "mDatas => " + mDatas.size());
					Item item = (Item) mDatas.get(position);
					// Integer.parseInt fails on a non-numeric type. That error, like a bad
					// position, is caught and logged.
					MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(),
							SpotLiveEngine.userInfo, getActivity());
				} catch (Exception e) {
					AyLog.d("JD", e.getMessage());
				}

			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		// A sync starts every time the view is requested.
		syncData();


		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MousekeTools.stopAsyncTask(sync);
	}

	public void afterUpdateData() {
	}

	/**
	 * Called through UpdateAndLoadMoreInterface by the LoadMoreDataTask started on scroll. It
	 * hides the footer, re-enables loading and appends the tail of the reloaded list, as the sync
	 * callback does.
	 */
	public void afterLoadMoreData() {
		isRequesting = false;
		loadingLayout.setVisibility(View.GONE);

		int sizeA = mDatas.size();
		mDatas = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
		int sizeB = mDatas.size();
		List more = new ArrayList();

		for (int i = sizeA; i < sizeB; i ++) {
			more.add((Item) mDatas.get(i));
		}

		if (more.size() != 0) mStaggeredHomeAdapter.addDates(more);

	}

}
