/*
 * Shows a list of Item records as image cards in a waterfall grid, with a title, subtitle, old and
 * current price, and an add button. setDatas works out a display height for each item from the
 * column width and stores it in mHeights, a list kept index for index with mDatas.
 * onBindViewHolder reads those heights to size the image, fills the text fields, and attaches the
 * click listeners. addDates and removeData change both lists together and notify the RecyclerView.
 * The width and column count must be set before setDatas, because heights are computed only when
 * items are added.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class JDShopWaterAdapter extends RecyclerView.Adapter<JDShopWaterAdapter.MyViewHolder>{

    /**
     * When either listener is null, onBindViewHolder attaches no click handlers for that role.
     */
    OnItemClickListener mOnItemClickListener;
    OnAddItemClickListener addGoodsListener;
    private List<Item> mDatas;
    /**
     * Index i holds the image height for mDatas.get(i), computed for one column's width; this list
     * must stay the same length as mDatas.
     */
    private List<Integer> mHeights;
    private LayoutInflater mInflater;
    /**
     * Set to screen width / 120 (for example 1080 px gives 9). Each card uses it as its margin on
     * all sides, and setLayoutWidth subtracts it four times, matching the left and right margins
     * of two side-by-side cards.
     */
    private int pad;

    private int waterfallColumn = 2;   //瀑布流的列数

    private int layoutWidth = SpotliveTabBarRootActivity.getScreenWidth();	//布局的总宽度


    /**
     * pad must be assigned before setLayoutWidth runs, because setLayoutWidth subtracts 4 * pad.
     * For a 1080 px screen, layoutWidth becomes 1080 - 36 = 1044.
     */
    public JDShopWaterAdapter(Context context){
        mInflater=LayoutInflater.from(context);
        pad = SpotliveTabBarRootActivity.getScreenWidth()/120;
        setLayoutWidth(layoutWidth);
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view , int position);
    }

    public interface OnAddItemClickListener
    {
        void onAddItemClick(View view, int position);
        void onAddItemLongClick(View view , int position);
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnAddClickListener(OnAddItemClickListener addGoodsListener){
        this.addGoodsListener = addGoodsListener;
    }

    /**
     * Stores the width minus four pads. Only heights computed later by setDatas or addDates use
     * the new value; rows already measured keep their old heights.
     */
    public void setLayoutWidth(int width){
        this.layoutWidth = width;
        layoutWidth -= pad*4 ;
    }


    /**
     * Replaces the data and rebuilds every height. If a different list was held before, that old
     * list is emptied in place, so the caller's earlier list also becomes empty. A null argument
     * throws at mDatas.size(). The method does not notify the RecyclerView.
     */
    public void setDatas(List<Item> datas)
    {
        if(this.mDatas!=null && this.mDatas!=datas){
            this.mDatas.clear();
        }
        if(this.mHeights!=null){
            this.mHeights.clear();
        }
        this.mDatas = datas;
        mHeights = new ArrayList<Integer>();

        for(int i = 0; i < mDatas.size(); i ++)
        {
            // The column width is layoutWidth / waterfallColumn. With 1044 and 2 columns, each
            // image is sized for 522 px and its height comes from the item.
            int h=MousekeTools.getBitmapDisplaySizeFromItemAndWidth(layoutWidth/waterfallColumn,mDatas.get(i)).getHeight();
            mHeights.add(h);
        }
    }

    /**
     * Changes only the divisor used for later height computations; it does not change the layout
     * manager's span count.
     */
    public void setWaterfallColumn(int c){
        this.waterfallColumn = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // The layout id is looked up by its resource name at run time.
        MyViewHolder holder=new MyViewHolder(mInflater.inflate(ResourceRegistry.getResourceId("R.layout.jdshop_fragment_item"),
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        Item item = mDatas.get(position);
        String title = item.getTitle();

        //非titile模式，则不显示文件文字
        if (!MousekeTools.hideTitle(item)){
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);

        }else {
            holder.title.setVisibility(View.GONE);
        }

        //设置图片的宽高
        ViewGroup.LayoutParams lp = holder.siv.getLayoutParams();
        // Odd positions borrow the height of the even position before them. Positions 4 and 5 both
        // use mHeights[4], so the two cards in a row of the two-column grid get equal image
        // heights.
        int position2 = position;
        if(position%2!=0){
            position2 = position-1;
        }
        int h = (int)mHeights.get(position2);
        lp.height = h;
        holder.siv.setLayoutParams(lp);

        //设置副标题
        String tmpSubTitle = item.getSubtitle();
        // Empty strings hide the subtitle and each price view, which collapses their space;
        // non-empty values make the view visible again, since recycled holders may have been
        // hidden by an earlier bind.
        if(tmpSubTitle.equals("")){
            holder.subtitle.setVisibility(View.GONE);
        }else{
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(tmpSubTitle);
        }

        //设置价格
        String tmpOldPrice = item.getOption5();
        String tmpCurrentPrice = item.getOption6();
        if(tmpOldPrice.equals("")){
            holder.oldPrice.setVisibility(View.GONE);
        }else{
            holder.oldPrice.setVisibility(View.VISIBLE);
            // Prefixes the price with the ¥ sign.
            holder.oldPrice.setText("\u00A5"+tmpOldPrice);
        }

        if(tmpCurrentPrice.equals("")){
            holder.currentPrice.setVisibility(View.GONE);
        }else{
            holder.currentPrice.setVisibility(View.VISIBLE);
            holder.currentPrice.setText("\u00A5"+tmpCurrentPrice);
        }

        // The whole price container is hidden only when both prices are empty.
        if(tmpOldPrice.equals("")&&tmpCurrentPrice.equals("")){
            holder.priceLayout.setVisibility(View.GONE);
        }else{
            holder.priceLayout.setVisibility(View.VISIBLE);
        }


        // 此 itemSize 非彼 itemsize
        String itemSize = "" + DalratorConfSetting.backGroundImageSize ;
        // Builds the image request state from the item id and the configured background image
        // size. details is the image URL made from the item's time plus that state, and both are
        // passed to the image view below.
        holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0",itemSize,"explorer", "0_0");
        String details = MousekeTools.makeImageUrl(null, item
                .getTime(), holder.pis);

        String itemType =  item.getType();
        // Setting GONE on the other branch matters because a recycled holder may still show the
        // button from a type "27" item.
        if(itemType.equals("27")){  //商品类型，需要显示购物车按钮
            holder.add.setVisibility(View.VISIBLE);
        }else{
            holder.add.setVisibility(View.GONE);
        }

        holder.siv.setImageUrl(item.getImage(), details,holder.pis, null,
                DalratorConfSetting.defaultFallbackResource);

        holder.add.setImageResource(ResourceRegistry.getResourceId("R.drawable.jdshop_add"));
        if(addGoodsListener != null){
            holder.add.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // The position is read when the click happens, not captured at bind time, so
                    // the callback gets the correct index after insertions or removals that did
                    // not rebind this holder.
                    int pos = holder.getLayoutPosition();
                    addGoodsListener.onAddItemClick(view, pos);
                }
            });

            holder.add.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View arg0){
                    // Returning true consumes the long press, so a normal click does not also fire
                    // after it.
                    return true;
                }
            });
        }

        if (mOnItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // setDatas must have been called before the adapter is asked for its count, since mDatas
        // starts null.
        return mDatas.size();
    }

    /**
     * Looks up the card's child views once and applies fixed styling; all per-item content is set
     * in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        PostImageState pis;
        /**
         * Base text size, which the views below offset by 0 to -2 and apply in the default sp
         * unit.
         */
        int txtSize = DalratorConfSetting.window_title_txtsize -4;
        TextView subtitle;
        TextView currentPrice; //现价
        TextView oldPrice; //原价
        SpotliveImageView siv;
        /**
         * Title row height is screen width / 7, for example 154 px on a 1080 px screen.
         */
        int titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, titleHeight);
        LinearLayout.LayoutParams viewP;
        TextView title;
        SpotliveImageView add; //添加商品按钮
        RelativeLayout priceLayout; //价格容器layout

        public MyViewHolder(View itemView){
            super(itemView);

            titleP.gravity = Gravity.CENTER_VERTICAL;
            viewP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewP.setMargins(pad, pad, pad, pad);
            itemView.setLayoutParams(viewP);
            itemView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray_corners_no"));

            add = (SpotliveImageView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_image_add"));

            siv = (SpotliveImageView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_image"));
            title = (TextView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_title"));
            title.setLayoutParams(titleP);

            subtitle = (TextView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_subtitle"));
            currentPrice = (TextView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_price_discount"));
            oldPrice = (TextView) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_price_original"));
            priceLayout = (RelativeLayout) itemView.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_price_layout"));
            // setFlags replaces every paint flag, so anti-aliasing is passed again together with
            // the strike-through line on the old price.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // 设置颜色
            title.setTextColor(ThemeColors.colorSlateGray);
            subtitle.setTextColor(ThemeColors.colorSlateGray);
            oldPrice.setTextColor(Color.GRAY);
            currentPrice.setTextColor(ThemeColors.colorBrick);

            title.setTextSize(txtSize - 1);
            subtitle.setTextSize(txtSize - 2);
            currentPrice.setTextSize(txtSize);
            oldPrice.setTextSize(txtSize - 2);


            //设置标题为两行，省略号
            title.setLines(2);
            title.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }


    }

    //主数据的增加

     public void addDates(List<Item> datas){
        // Despite its name, beginIndex is the number of new items and endIndex is the old size.
        // Each new item is appended, its height is computed with the current column width, and its
        // insertion is announced one position at a time.
        int beginIndex = datas.size();
        int endIndex = mDatas.size();

        for(int i = 0; i < beginIndex; i++){
            mDatas.add(endIndex + i, datas.get(i));
            int h=MousekeTools.getBitmapDisplaySizeFromItemAndWidth(layoutWidth/waterfallColumn,datas.get(i)).getHeight();
            mHeights.add(h);
            notifyItemInserted(endIndex+i);
        }
    }


     /**
      * Removes the same index from both lists to keep them parallel. Later items shift by one, so
      * on rebind the odd/even height pairing regroups them.
      */
     public void removeData(int postion){
        mDatas.remove(postion);
        mHeights.remove(postion);
        notifyItemRemoved(postion);
    }



}
