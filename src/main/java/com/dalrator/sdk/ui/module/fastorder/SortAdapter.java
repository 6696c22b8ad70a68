/*
 * Binds a flat list of Item rows, grouped into sections by each row's parentId, to a pinned-header
 * list for fast ordering. Each row shows a title, a subtitle, a price, an image and a quantity
 * stepper that reads from and writes to the ShoppingPeople cart. The first row of each section
 * also shows a section header titled from the parent item whose itemId matches that parentId.
 * setList must supply the rows and the parent items before the list is shown. During scrolling,
 * getPinnedHeaderState and configurePinnedHeader drive the floating header and tell the listener
 * when the top section changes. notifyOnlyNum and notifyDataChanged choose whether a refresh
 * reloads images.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderListView.PinnedHeaderAdapter{
	/**
	 * Parent items that supply section titles; matched by their itemId against a row's parentId.
	 */
	private List listParent = null ;
    private List list = null;
    boolean isScroll = false;
    LinearLayout.LayoutParams itemP;
    /**
     * When true, getView skips reloading the image for a recycled row that still shows the same
     * item.
     */
    boolean notifyOnlyNum = false;
    /**
     * Last section reported to the listener; starting at 0 means a first section whose id is 0 is
     * never reported.
     */
    long lastSection = 0;
    Context mContext;
    public SortAdapter(Context mContext){
    	this.mContext = mContext;
    	// Images are square, one fifth of the screen width: a 1080 px screen gives 216 x 216.
    	int w = SpotliveTabBarRootActivity.getScreenWidth()/5;
    	itemP = new LinearLayout.LayoutParams(w, w);
    }
    
    /**
     * Must be called before the adapter is used, since getCount reads list without a null check.
     */
    public void setList(List parentList, List list){  
        this.list = list;
        this.listParent = parentList;
    }
    
    FastOrderModule.SortAdapterListener sortAdapterListener;
    public void setSortAdapterListener(FastOrderModule.SortAdapterListener listener){
    	this.sortAdapterListener = listener;
    }
    
    public void notifyOnlyNum(){
    	notifyOnlyNum = true;
    	notifyDataSetChanged();
    }
    
    public void notifyDataChanged(){
    	notifyOnlyNum = false;
    	notifyDataSetChanged();
    }
    
    public void setScrolling(boolean isScroll){
    	this.isScroll = isScroll;
    }
    
    public int getCount() {
        return list.size();
    }
    
    public Object getItem(int position) {
        return list.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// The price and the cart entry come from the first item of this type-filtered sub-list
    	// when there is one, otherwise from the row item itself.
    	final Item item = (Item) list.get(position);
    	List itemSubList = MousekeTools.getItemsFromType(
				item.getItemId(), "27", 0);
		final Item itemForPrice;
		if(itemSubList.size() >0 ){
			 itemForPrice = (Item) itemSubList.get(0);
		}else{
			itemForPrice = item;
		}
		ViewHolder holder;
          if (convertView == null) {
              holder = new ViewHolder();
              convertView = View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.fast_order_item"), null);
              holder.tvTitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.listview_title"));
              holder.tvKey=(TextView)convertView.findViewById(ResourceRegistry.getResourceId("R.id.sort_key"));
              holder.sortKeyLayout = (LinearLayout) convertView.findViewById(ResourceRegistry.getResourceId("R.id.sort_key_layout"));
              holder.tvImg=(SpotliveImageView)convertView.findViewById(ResourceRegistry.getResourceId("R.id.sort_img"));
              holder.price = (TextView)convertView.findViewById(ResourceRegistry.getResourceId("R.id.sort_price"));
              holder.tvSubtitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.listview_subtitle"));
              holder.tvTitle.setTextColor(ThemeColors.colorSlateGray);
              holder.tvSubtitle.setTextColor(Color.GRAY);
              holder.tvKey.setTextColor(ThemeColors.colorSlateGray);
              holder.tvSubtitle.setTextSize(DalratorConfSetting.window_title_txtsize-5);
              holder.tvTitle.setTextSize(DalratorConfSetting.window_title_txtsize-4);
              holder.tvKey.setTextSize(DalratorConfSetting.window_title_txtsize-4);
              holder.price.setTextSize(DalratorConfSetting.window_title_txtsize-4);
              holder.tvImg.setLayoutParams(itemP);
              holder.numberButton = (ControlNumberButton) convertView.findViewById(ResourceRegistry.getResourceId("R.id.sort_add"));
              
              convertView.setBackgroundColor(ThemeColors.colorWhite);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder) convertView.getTag();
          }
          
          // A row's section is its parentId.
          long sectionId = getSectionForPosition(position);
          String lastPrice = itemForPrice.getOption9();
          // An empty price shows placeholder text in black, and any other value gets a yuan prefix
          // in brick colour.
          if(lastPrice.equals("")){
        	  lastPrice =  "待定";
        	  holder.price.setTextColor(Color.BLACK);
          }else{
        	  lastPrice =  "¥"+lastPrice;
        	  holder.price.setTextColor(ThemeColors.colorBrick);
          }
          
          convertView.setOnClickListener(new View.OnClickListener() {
  			
          	@Override
          	public void onClick(View v) {
          		try {
  					MousekeTools.displayNextUi(item.getItemId(),
  							item.getParentId(), Integer.parseInt(item.getType()),
  							item.getOption1(), item.getSpotLayout(),
  							SpotLiveEngine.userInfo,mContext);
  				} catch (Exception e) {
  				}
          	}
          });

          // Final copy so the listener below can reach the holder that belongs to this row.
          final ViewHolder hold = holder;
          	
          // The stepper starts at the quantity already in the cart and is capped by the value from
          // getFastOrderItemKucun.
          holder.numberButton.setCount(ShoppingPeople.shoppingPeople.getCountWithItemFromShops(itemForPrice));
          holder.numberButton.setMaxNumber(ShoppingPeople.shoppingPeople.getFastOrderItemKucun(itemForPrice));
          holder.numberButton.setPriceListener(new ShopNumPriceInterface() {
  			
  			@Override
  			public void setItemTotalPrice() {
  				// 存储数据
  				Goods goods = ShoppingPeople.shoppingPeople.getGoodsNoAttrWithItem(itemForPrice);
  				// Every change writes the new count into the cart goods, but the UI update only
  				// fires when the count differs from the previous one.
  				goods.setGoodsNum(hold.numberButton.getCount());
  				ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
  				if(hold.numberButton.getLastCount() != hold.numberButton.getCount()){
  					sortAdapterListener.updateUi();
  				}
  			}
  			
  			@Override
  			public void setAllTotalPrice() {
  			}
  		});
          holder.price.setText(lastPrice);
		if (MousekeTools.hideTitle(item)) {
			holder.tvTitle.setVisibility(View.GONE);
		} else {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(item.getTitle());
		}
		String subtitle =  item.getSubtitle();
		if(subtitle.equals("")){
			holder.tvSubtitle.setVisibility(View.GONE);
		}else{
			holder.tvSubtitle.setText(subtitle);
			holder.tvSubtitle.setVisibility(View.VISIBLE);
		}
          
          // The section header is shown only on the first row of its section: with parentIds
          // [5,5,7], only rows 0 and 2 show it.
          if (position == getPositionForSection(sectionId)) {
        	  // Falls back to the price item's title if no parent item matches the section.
        	  String key = itemForPrice.getTitle();
        	  String title = key;
        	  Item itemT = getParentItemFromParentId(sectionId);
        	  if(itemT != null){
        		  title = itemT.getTitle();
        	  }
              holder.tvKey.setText(title);
              holder.sortKeyLayout.setVisibility(View.VISIBLE);
          } else {
              holder.sortKeyLayout.setVisibility(View.GONE);
          }
          // A full refresh always rebinds the image, while a count-only refresh rebinds it only
          // when the recycled view held a different item.
          if(!notifyOnlyNum || holder.shownItem != item){
	          holder.shownItem = item;
	          holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
	          String signature = MousekeTools.makeImageUrl(null, item.getTime()+"", holder.pis);
	          holder.tvImg.setImageUrl(item.getImage(), signature, holder.pis, null, DalratorConfSetting.defaultFallbackResource);
          }
          return convertView;
    }
    
    /**
     * Linear scan that returns the last parent whose itemId equals id, or null if none matches.
     */
    private Item getParentItemFromParentId(long id){
    	Item ret = null;
    	int listParentSize = listParent.size();
    	for(int i = 0;i < listParentSize;i ++){
    		if(((Item)listParent.get(i)).getItemId() == id){
    			ret = (Item)listParent.get(i);
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Finds the first parent whose parentId equals sectionId and returns the parentId of the entry
     * after it. With parent parentIds [10,20,30], 20 gives 30, while 30 or an unknown id gives -1.
     */
    public long getNextSection(long sectionId){
    	long ret = -1l;
    	int length = listParent.size();
    	for(int i =0;i < length;i ++){
    		if (((Item)listParent.get(i)).getParentId() == sectionId) {
    			int next = i+1;
    			if(next < length){
    				ret = ((Item)listParent.get(next)).getParentId();
    				break;
    			}
    		}
    	}
    	
    	return ret;
    }

    public long getSectionForPosition(int position) {
    	long parentId = -1l;
    	// An empty list yields -1 instead of indexing into it.
    	if(this.list.size() == 0){
    		return parentId;
    	}
        parentId = ((Item) this.list.get(position)).getParentId();
        return parentId;
    }
    
    static final class ViewHolder {
        TextView tvKey;
        TextView tvTitle;
        LinearLayout sortKeyLayout;
        SpotliveImageView tvImg;
        TextView price;
        ControlNumberButton numberButton;
        TextView tvSubtitle;
		PostImageState pis;
		Item shownItem;
    }

	/**
	 * Index of the first row in the section, or -1: with row parentIds [5,5,7,7], section 7 gives
	 * 2.
	 */
	public int getPositionForSection(long section) {
		for (int i = 0; i < getCount(); i++) {
			long sort = ((Item) list.get(i)).getParentId();
			if (sort == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Hands the first visible position to the pinned list so that it can reposition and
		// relabel its header.
		if (view instanceof PinnedHeaderListView) {
		      ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		    }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 0 hides the header for a negative position, 2 marks the last row before the next section
	 * starts (the header is being pushed out), and 1 otherwise. With the next section starting at
	 * row 3, position 2 gives 2.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
	      return 0;
	    } else {
	      long nextSectionPosition = getSectionForPosition(position);
	      int nextSection = getPositionForSection(getNextSection(nextSectionPosition));
	      if (nextSection != -1 && position == nextSection - 1) {
	        return 2;
	      }
	    return 1;
	    }
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Titles the floating header from the parent item that matches the section of the top row.
		long parendId = getSectionForPosition(position);
		int length = listParent.size();
    	for(int i =0;i < length;i ++){
    		Item item = ((Item)listParent.get(i));
    		if (item.getItemId() - parendId == 0) {
    			TextView section = (TextView) header.findViewById(ResourceRegistry.getResourceId("R.id.sort_keyTitle"));
    			section.setText(item.getTitle());
    			section.setTextColor(ThemeColors.colorSlateGray);
    			// The listener is told only when the section differs from the last one reported,
    			// so scrolling inside one section does not repeat the callback.
    			if(sortAdapterListener != null && parendId != lastSection){
    				sortAdapterListener.sortAdapterSelect(parendId);
    				lastSection = parendId;
    			}
    		}
    	}
	} 
}
