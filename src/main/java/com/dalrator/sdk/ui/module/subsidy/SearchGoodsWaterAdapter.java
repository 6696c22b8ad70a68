/*
 * Feeds product cards to a RecyclerView laid out as a waterfall. mHeights runs parallel to mDatas
 * and holds each card's image height, computed once from the product's first image scaled to a
 * column width of screen width divided by waterfallColumn. setDatas or addDates fill both lists,
 * onBindViewHolder applies the stored height, name, price and thumbnail, and removeData keeps the
 * two lists aligned. setDatas must run before the adapter is asked for its count, since mDatas
 * starts null.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsWaterAdapter extends RecyclerView.Adapter<SearchGoodsWaterAdapter.MyViewHolder> {

    private List mDatas;
    private List mHeights;

    private LayoutInflater mInflater;

    /**
     * Used only to derive the column width for the height calculation. Set it before setDatas or
     * addDates, because stored heights are never recomputed; a zero would make the division throw.
     */
    private int waterfallColumn = 2;

    public SearchGoodsWaterAdapter(Context context) {
        // 负责打气筒，为每个item填充布局的
        mInflater = LayoutInflater.from(context);
    }

    OnItemClickListener mOnItemClickListener;

    // 定义点击事件接口函数
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    // 将定义的接口函数由调用者加载逻辑
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setWaterfallColumn(int waterfallColumn) {
        this.waterfallColumn = waterfallColumn;
    }

    /**
     * Takes over the given list: a different list held before is cleared, and later addDates and
     * removeData edit the new list in place. Each height is that of the first image shown at
     * screenWidth / waterfallColumn pixels wide, for example 1080 / 2 = 540. Products without
     * images get height 0. No notify call is made here.
     */
    public void setDatas(List mDatas) {
        if (this.mDatas != null && this.mDatas != mDatas)
            this.mDatas.clear();
        if (this.mHeights != null)
            this.mHeights.clear();
        this.mDatas = mDatas;
        // 高度的集合
        this.mHeights = new ArrayList();
        for (int i = 0; i < mDatas.size(); i++) {
            int displayHeight = 0;
            MerchantsProduct itemProduct = (MerchantsProduct) mDatas.get(i);
            List pImgs = itemProduct.getProductImgs();
            if (pImgs != null && pImgs.size() > 0) {
                MerchantsImage image = (MerchantsImage) pImgs.get(0);
                displayHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
                        SpotliveTabBarRootActivity.getScreenWidth() / waterfallColumn, image).getHeight();
            }
            mHeights.add(displayHeight);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                mInflater.inflate(ResourceRegistry.getResourceId("R.layout.search_goods_item"), parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // lp is the square iconP set in the holder, so only its height changes to the stored value
        // while the width stays at half the screen minus margins.
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        lp.height = (Integer) (mHeights.get(position));
        holder.imageView.setLayoutParams(lp);

        MerchantsProduct product = (MerchantsProduct) mDatas.get(position);
        holder.imageView.setLayoutParams(lp);
        String goodsName = product.getName();
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(goodsName);
        // The unpriced text is kept when pricing or its default price is missing and the lookup
        // throws.
        String desc = "产品未定价";
        try {
            desc = "¥" + product.getPricing().getDefaultPrice().price;
        } catch (Exception e) {
        }
        if (!desc.equals("")) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        } else {
            holder.desc.setVisibility(View.GONE);
        }
        List pimgs = product.getProductImgs();
        MerchantsImage listImage = null;
        if (pimgs != null && pimgs.size() > 0) {
            listImage = (MerchantsImage) pimgs.get(0);
        }
        if (listImage != null) {
            // The thumbnail comes from the first product image and is requested at the background
            // image size. Without an image, the fallback resource is shown.
            holder.postImageState = MousekeTools.getImagePis(listImage.id + "", "" + 0,
                    DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
            String displayImgUrl = MousekeTools.makeMerchantsImageUrl(listImage, holder.postImageState);
            AyLog.d("SearchGoodsAdapter", displayImgUrl);
            holder.imageView.setImageUrl("true", displayImgUrl, holder.postImageState, null,
                    DalratorConfSetting.defaultFallbackResource);
        } else {
            holder.imageView.setImageResource(DalratorConfSetting.defaultFallbackResource);
        }
        // 设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    // 实现返回要显示的item个数
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Appends each product, with its height, to mDatas, which is the list given to setDatas, and
     * notifies each insert separately. With 10 items held and 4 added, positions 10 to 13 are
     * announced.
     */
    public void addDates(List addList) {
        int count = addList.size();
        int startPos = mDatas.size();
        for (int i = 0; i < count; i++) {
            mDatas.add(startPos + i, (MerchantsProduct) addList.get(i));
            int displayHeight = 0;
            MerchantsProduct itemProduct = (MerchantsProduct) mDatas.get(startPos + i);
            List pImgs = itemProduct.getProductImgs();
            if (pImgs != null && pImgs.size() > 0) {
                MerchantsImage image = (MerchantsImage) pImgs.get(0);
                displayHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
                        SpotliveTabBarRootActivity.getScreenWidth() / waterfallColumn, image).getHeight();
            }
            mHeights.add(displayHeight);
            notifyItemInserted(startPos + i);
        }
    }

    // 根据要删除的位置移除数据
    public void removeData(int position) {

        // mHeights must shrink along with mDatas so that later positions still find their own
        // heights.
        mDatas.remove(position);
        mHeights.remove(position);
        // 通知系统数据更改
        notifyItemRemoved(position);
    }

    /**
     * 自定义继承RecyclerView.ViewHolder的类
     *
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SpotliveImageView imageView;
        TextView name, desc, currentPrice;
        PostImageState postImageState;
        int txtSize = DalratorConfSetting.window_title_txtsize - 2, pad = SpotliveTabBarRootActivity.getScreenWidth()
                / 120;
        LinearLayout.LayoutParams iconP;

        public MyViewHolder(View view) {
            super(view);
            imageView = (SpotliveImageView) view
                    .findViewById(ResourceRegistry.getResourceId("R.id.search_goods_item_icon"));
            // pad is a 120th of the screen width. On a 1080-pixel screen, pad is 9 and the image
            // starts 540 - 18 = 522 pixels square, until onBindViewHolder replaces its height.
            int w = SpotliveTabBarRootActivity.getScreenWidth() / 2 - (pad * 2), h = w;
            iconP = new LinearLayout.LayoutParams(w, h);
            iconP.setMargins(pad, pad, pad, pad);
            imageView.setLayoutParams(iconP);
            name = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.search_goods_item_name"));
            desc = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.search_goods_item_desc"));

            name.setTextColor(ThemeColors.colorSlateGray);
            desc.setTextColor(ThemeColors.colorBrick);
            // With these offsets, the name is three units and the price four units below the
            // window title text size.
            name.setTextSize(txtSize - 1);
            desc.setTextSize(txtSize - 2);
        }

    }

}
