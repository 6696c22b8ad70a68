/*
 * Hosts the waterfall screen for one transaction. setAndStart inflates the layout, wires a
 * two-column vertical staggered grid to a StaggeredHomeAdapter, and installs click and scroll
 * handling. updateList reloads the transaction's items and resets the adapter. Scrolling to the
 * last item shows a loading footer and starts a LoadMoreDataTask. When the task reports back
 * through afterLoadMoreData, the items are reloaded and only those beyond the previous count are
 * appended. The isRequesting flag links these steps so a new load does not start while one is
 * pending.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import java.util.ArrayList;
import java.util.List;

public class WaterfallModule extends SpotliveModule implements UpdateAndLoadMoreInterface {
  StaggeredGridLayoutManager gridLayoutManager;
  LinearLayout loadingLayout;
  LoadMoreDataTask moreDataTask;
  StaggeredHomeAdapter mStaggeredHomeAdapter;
  private RecyclerView mRecyclerView;
  private LinearLayout waterfallLayout;
  /**
   * Set when a load-more task starts and cleared in afterLoadMoreData. onScrolled fires
   * repeatedly, and this flag keeps it from starting a second task in the meantime.
   */
  boolean isRequesting = false;
  private int waterfallColumn = 2;
  /**
   * Starts empty so the adapter can be built before any data is loaded.
   */
  List mDatas = new ArrayList();

  public WaterfallModule(Context context_) {
    super(context_);
  }

  @Override public void updateList() {
    super.updateList();
    // Requires setAndStart to have run, since the adapter is created there.
    mDatas = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
    mStaggeredHomeAdapter.setDatas(mDatas);
    mStaggeredHomeAdapter.notifyDataSetChanged();
  }

  @Override public void setAndStart(AyTransaction transation) {
    super.setAndStart(transation);
    initMainLayout();
  }

  private void initMainLayout() {
    waterfallLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.waterfall"), null);
    loadingLayout = (LinearLayout) findViewById(waterfallLayout, ResourceRegistry.getResourceId("R.id.loading_foot"));

    currentLayout.addView(waterfallLayout, params);

    mRecyclerView = (RecyclerView) findViewById(waterfallLayout, ResourceRegistry.getResourceId("R.id.waterfall_recyclerview"));

    mStaggeredHomeAdapter = new StaggeredHomeAdapter(context);

    mStaggeredHomeAdapter.setDatas(mDatas);
    mStaggeredHomeAdapter.setWaterfallColumn(waterfallColumn);

    gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn, StaggeredGridLayoutManager.VERTICAL);

    mRecyclerView.setLayoutManager(gridLayoutManager);
    mRecyclerView.setAdapter(mStaggeredHomeAdapter);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    initEvent();

    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Passing null lets the layout manager allocate an array with one last-visible position
        // per span. Indexes 0 and 1 are read, so the grid needs at least two columns.
        int[] findLastVisibleItemPositions = gridLayoutManager.findLastVisibleItemPositions((int[]) null);

        int lastItem = Math.max(Math.max(findLastVisibleItemPositions[0], findLastVisibleItemPositions[1]),
            findLastVisibleItemPositions[1]);

        AyLog.d("setOnScrollListener", "lastItem=>" + lastItem);

        // Fires when the last visible position is the adapter's final index. For example, 20 items
        // with last visible positions 18 and 19 give 19 == 20 - 1. The lastItem >= 0 check skips
        // the -1 reported when nothing is visible.
        if (lastItem >= 0 && lastItem == mStaggeredHomeAdapter.getItemCount() - 1 && (!isRequesting)) {
          AyLog.d("setOnScrollListener", "滑到底了");
          loadingLayout.setVisibility(View.VISIBLE);
          isRequesting = true;
          Item item = (Item) mDatas.get(lastItem);
          // The task is keyed by the last item's id and parent, the transaction's parent, and the
          // parent item's child-changed date.
          moreDataTask = new LoadMoreDataTask("", item.getItemId(), WaterfallModule.this, context, item.getParentId(),
              transaction.getParentId(),
              MousekeTools.getItemFromItemId(item.getParentId(), transaction.getParentId()).getChildChangedDate());
          moreDataTask.execute();
        }
      }
    });
  }

  private void initEvent() {
    mStaggeredHomeAdapter.setOnItemClickListener(new StaggeredHomeAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        if (AvoidDoubleClick.clickAble()) {
          try {
            // The tapped position indexes the module's own item list.
            item = (Item) mDatas.get(position);
            displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
          } catch (Exception e) {
          }
        }
      }

      @Override public void onItemLongClick(View view, int position) {
      }
    });
  }

  @Override public void afterUpdateData() {
  }

  @Override public void afterLoadMoreData() {
    isRequesting = false;
    loadingLayout.setVisibility(View.GONE);

    // Reloads the full item list and appends only the part beyond the old size; for example, 20
    // before and 30 after passes items 20 to 29. This relies on the reload keeping earlier items
    // first and in the same order. When nothing new arrives, the adapter is left untouched.
    int before = mDatas.size();
    mDatas = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
    int after = mDatas.size();

    List newAppendItems = new ArrayList();
    for (int i = before; i < after; i++) {
      newAppendItems.add((Item) mDatas.get(i));
    }
    if (newAppendItems.size() != 0) mStaggeredHomeAdapter.addDates(newAppendItems);
  }
}
