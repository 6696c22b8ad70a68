/*
 * Supplies a vertical staggered grid with product-style tiles, each showing an image, a title, a
 * subtitle and up to two prices per Item. When data is set or appended, it computes one display
 * height per item from a layout width divided by the column count. These heights are kept parallel
 * to the items, so binding can size each image before loading it. Binding also shows or hides each
 * text view depending on whether its field is empty, and taps go to an optional listener using the
 * row's current layout position.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class StaggeredHomeAdapter extends RecyclerView.Adapter<StaggeredHomeAdapter.MyViewHolder> {

  private int waterfallColumn = 2;
  /**
   * Starts as the screen width read when the adapter is created. setLayoutWidth replaces it, but
   * only heights computed afterwards, in setDatas or addDates, use the new width.
   */
  private int layoutWidth = SpotliveTabBarRootActivity.getScreenWidth();

  private List mDatas;
  /**
   * Pixel heights parallel to mDatas, index for index; setDatas, addDates and removeData change
   * both together.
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

  public StaggeredHomeAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
  }

  public void setLayoutWidth(int layoutWidth_) {
    layoutWidth = layoutWidth_;
  }

  public void setDatas(List mDatas) {

    // A different incoming list empties the previous one in place, which a caller holding it will
    // see. The same list passed again is not cleared.
    if (this.mDatas != null && this.mDatas != mDatas) this.mDatas.clear();
    if (mHeights != null) mHeights.clear();

    this.mDatas = mDatas;

    mHeights = new ArrayList();
    for (int i = 0; i < this.mDatas.size(); i++) {
      // For example, a layout width of 1080 with 2 columns gives a 540 px slot width, and the
      // item's display height at that width is stored for position i.
      mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(layoutWidth / waterfallColumn, (Item) this.mDatas.get(i))
          .getHeight());
    }
  }

  public void setWaterfallColumn(int waterfallColumn) {
    this.waterfallColumn = waterfallColumn;
  }

  @Override public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return new MyViewHolder(
        mInflater.inflate(ResourceRegistry.getResourceId("R.layout.waterfall_item"), viewGroup, false));
  }

  @Override public void onBindViewHolder(final MyViewHolder holder, final int position) {

    ViewGroup.LayoutParams lp = holder.siv.getLayoutParams();
    lp.height = (Integer) mHeights.get(position);

    Item item = (Item) mDatas.get(position);

    holder.siv.setLayoutParams(lp);

    String title = item.getTitle();
    // The title shows unless MousekeTools.hideTitle says to hide it for this item. Visibility is
    // set in both branches because a recycled holder keeps the visibility of the row it showed
    // before.
    if (!MousekeTools.hideTitle(item)) {
      holder.title.setVisibility(View.VISIBLE);
      holder.title.setText(title);
    } else {
      holder.title.setVisibility(View.GONE);
    }

    String subtitle = item.getSubtitle();
    // An empty subtitle hides the view. getSubtitle must not return null, since equals is called
    // on it.
    if (!subtitle.equals("")) {
      holder.subtitle.setVisibility(View.VISIBLE);
      holder.subtitle.setText(subtitle);
    } else {
      holder.subtitle.setVisibility(View.GONE);
    }

    // Option5 is shown as the struck-through old price and option6 as the current price, each with
    // a ¥ prefix when non-empty.
    String oldPrice = item.getOption5();
    String currentPrice = item.getOption6();

    if (oldPrice.equals("")) {
      holder.oldPrice.setVisibility(View.GONE);
    } else {
      holder.oldPrice.setVisibility(View.VISIBLE);
      holder.oldPrice.setText("¥" + oldPrice);
    }

    if (currentPrice.equals("")) {
      holder.currentPrice.setVisibility(View.GONE);
    } else {
      holder.currentPrice.setVisibility(View.VISIBLE);
      holder.currentPrice.setText("¥" + currentPrice);
    }

    // The price row is hidden only when both prices are empty. For example, an old price of "99"
    // with no current price shows only the struck-through ¥99 and keeps the row visible.
    if (oldPrice.equals("") && currentPrice.equals("")) {
      holder.priceLayout.setVisibility(View.GONE);
    } else {
      holder.priceLayout.setVisibility(View.VISIBLE);
    }

    // The show type given to the image state depends on a check of the current app; the rest of
    // the image loading matches the railway adapter.
    String showType = CurrentApp.currentAppIsBihuashijie() ? "explorer" : "slide";
    holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize, showType, "0_0");
    String url = MousekeTools.makeImageUrl(null, item.getTime(), holder.pis);
    holder.siv.setImageUrl(item.getImage(), url, holder.pis, null, DalratorConfSetting.defaultFallbackResource);

    // 如果设置了监听器，则设置点击事件
    if (mOnItemClickListener != null) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Read at click time so the position reflects any inserts or removals since this row was
          // bound.
          int pos = holder.getLayoutPosition();
          mOnItemClickListener.onItemClick(holder.itemView, pos);
        }
      });

      // Returning true consumes the long press without calling onItemLongClick.
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          return true;
        }
      });
    }
  }

  @Override public int getItemCount() {
    return mDatas.size();
  }

  /**
   * Appends new items after the current ones, computes a height for each, and notifies one
   * insertion per item at positions count, count + 1 and so on.
   */
  public void addDates(List more) {
    int addSize = more.size();
    int count = mDatas.size();
    for (int i = 0; i < addSize; i++) {
      mDatas.add(count + i, (Item) more.get(i));

      mHeights.add(MousekeTools.getBitmapDisplaySizeFromItemAndWidth(layoutWidth / waterfallColumn, (Item) more.get(i))
          .getHeight());

      notifyItemInserted(count + i);
    }
  }

  public void removeData(int position) {
    mDatas.remove(position);
    // The int argument selects List.remove by index, so the heights stay aligned with the items.
    mHeights.remove(position);
    notifyItemRemoved(position);
  }

  class MyViewHolder extends RecyclerView.ViewHolder {

    PostImageState pis;
    SpotliveImageView siv;
    TextView title;
    TextView subtitle;
    TextView currentPrice;
    //原价
    TextView oldPrice;

    RelativeLayout priceLayout;

    /**
     * Base size for the tile's text, two less than the configured title size, which each text view
     * then offsets. For example, a configured 16 gives 14, so the title is 13, subtitle 12,
     * current price 14 and old price 12, all in sp as TextView.setTextSize(float) uses.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 2;

    public MyViewHolder(View view) {
      super(view);

      siv = (SpotliveImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_image"));
      title = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_title"));
      subtitle = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_subtitle"));
      currentPrice = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_price_discount"));
      oldPrice = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_price_original"));
      priceLayout = (RelativeLayout) view.findViewById(ResourceRegistry.getResourceId("R.id.waterfall_price_layout"));

      // setFlags replaces the paint's flags, leaving only strike-through and anti-aliasing on the
      // old price text.
      oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

      title.setTextColor(ThemeColors.colorSlateGray);
      subtitle.setTextColor(ThemeColors.colorSlateGray);
      oldPrice.setTextColor(Color.GRAY);
      currentPrice.setTextColor(ThemeColors.colorBrick);

      title.setTextSize(txtSize - 1);
      subtitle.setTextSize(txtSize - 2);
      currentPrice.setTextSize(txtSize);
      oldPrice.setTextSize(txtSize - 2);
    }
  }
}
