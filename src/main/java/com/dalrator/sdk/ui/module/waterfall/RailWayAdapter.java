/*
 * Feeds a RecyclerView with image tiles laid out as a waterfall, one image per Item. When data is
 * set or appended, it computes a display height for every item from the screen width divided by
 * the column count. It keeps these heights in a list parallel to the items, so binding can size
 * each image view before loading its image. Taps are reported to an optional listener using the
 * row's current layout position. getTotalHeight replays a two-column greedy placement over the
 * stored heights to estimate the content height.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class RailWayAdapter extends HeaderFooterRecyclerViewAdapter {
    /**
     * Column count used only to divide the screen width when heights are computed. Changing it
     * does not recompute heights already stored, so set it before setDatas.
     */
    private int waterfallColumn = 2;

    private List mDatas;
    /**
     * Pixel heights parallel to mDatas: index i holds the height of item i. setDatas, addDates and
     * removeData keep both lists the same length and order.
     */
    private List mHeights;

    private LayoutInflater mInflater;

    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public RailWayAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List mDatas) {

        // When a different list replaces the current one, the old list is cleared in place, so a
        // caller still holding it sees it emptied. Passing the same list again skips the clear.
        if (this.mDatas != null && this.mDatas != mDatas)
            this.mDatas.clear();
        if (mHeights != null)
            mHeights.clear();

        this.mDatas = mDatas;

        // Heights come from the screen width divided by the column count. For example, a 1080 px
        // screen with 2 columns gives each item a 540 px wide slot, and the item's display height
        // at that width is stored.
        mHeights = new ArrayList();
        for (int i = 0; i < this.mDatas.size(); i++) {
            mHeights.add(MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(
                            SpotliveTabBarRootActivity.getScreenWidth()
                                    / waterfallColumn, (Item) this.mDatas.get(i))
                    .getHeight());
        }
    }

    public void setWaterfallColumn(int waterfallColumn) {
        this.waterfallColumn = waterfallColumn;
    }

    /**
     * There are no header or footer rows, since both counts are zero; their creators return null
     * and their binders do nothing.
     */
    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        // Requires setDatas to have run first, since mDatas is null before that.
        return mDatas.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(ResourceRegistry.getResourceId("R.layout.railway_waterfall_item"), parent,
                false));
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MyViewHolder holder = (RailWayAdapter.MyViewHolder) viewHolder;

        // The image view's height is set from the precomputed list before the image is requested,
        // so the tile has its size before the image arrives.
        ViewGroup.LayoutParams lp = ((MyViewHolder) viewHolder).siv.getLayoutParams();
        lp.height = (Integer) mHeights.get(position);

        Item item = (Item) mDatas.get(position);

        holder.siv.setLayoutParams(lp);

        // The image state is built from the item id and the configured image size, then turned
        // into a URL together with the item's time. The view receives the item's image, that URL,
        // the state and a fallback resource.
        holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize, "railway", "0_0");
        String url = MousekeTools.makeImageUrl(null, item.getTime(), holder.pis);
        holder.siv.setImageUrl(item.getImage(), url, holder.pis, null, DalratorConfSetting.defaultFallbackResource);

        // 如果设置了监听器，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than captured at
                    // bind time, so it stays correct after inserts or removals above this row.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            // Long presses are consumed by returning true, and onItemLongClick is not called.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Appends after the current last item, adds a height for each new item and notifies one
     * insertion per item. For example, 10 existing and 3 new items notify positions 10, 11 and 12.
     * Requires setDatas to have been called.
     */
    public void addDates(List more) {
        int addSize = more.size();
        int count = mDatas.size();
        for (int i = 0; i < addSize; i++) {
            mDatas.add(count + i, (Item) more.get(i));

            mHeights.add(MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(
                            SpotliveTabBarRootActivity.getScreenWidth()
                                    / waterfallColumn, (Item) more.get(i))
                    .getHeight());

            notifyItemInserted(count + i);
        }
    }

    public void removeData(int position) {
        // Both calls pass an int, so List.remove removes by index. This keeps the Integer heights
        // list aligned instead of removing a matching value.
        mDatas.remove(position);
        mHeights.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds the image view, found once at creation, and the image state of the item last bound to
     * it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        PostImageState pis;
        SpotliveImageView siv;

        public MyViewHolder(View view) {
            super(view);

            siv = (SpotliveImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.railway_waterfall_image"));

        }
    }

    // 获取height总和
    public int getTotalHeight() {

        // Places heights in order into two columns: each goes to the column with the smaller
        // running total, ties go to the first, and the larger total is returned. For heights 300,
        // 200 and 250: 300 goes to the first, 200 to the second and 250 to the second, giving 300
        // and 450, so 450 is returned. It always models two columns, whatever waterfallColumn is.
        int heightSize = mHeights.size();

        // 存储瀑布流每列item高度总和
        List<Integer> firstColumnList = new ArrayList();
        List<Integer> secondColumnList = new ArrayList();
        for (int i = 0; i < heightSize; i++) {

            // 添加
            if (getTotal(firstColumnList) <= getTotal(secondColumnList)) {
                firstColumnList.add((Integer) mHeights.get(i));
            } else {
                secondColumnList.add((Integer) mHeights.get(i));
            }
        }

        int firstSum = getTotal(firstColumnList);
        int lastSum = getTotal(secondColumnList);

        int resultSum = firstSum > lastSum ? firstSum : lastSum;

        return resultSum;
    }

    private int getTotal(List<Integer> list) {
        int sum = 0;
        for (int height : list) {
            sum = sum + height;
        }
        return sum;
    }

}
