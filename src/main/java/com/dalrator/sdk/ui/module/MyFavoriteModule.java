/*
 * Shows the user's favorited pictures as a three-column waterfall of tiles inside a scroll view.
 * Each time the module resumes, or the favorite callback fires, it drops its views and rebuilds.
 * It fetches the "picture" favorites, lays out empty columns, and starts one background bitmap
 * load per favorite. Each load that finishes places its tile in whichever column is shortest at
 * that moment, so tile order follows completion order rather than list order. Tapping a tile opens
 * the favorite, and a long press shows a delete icon that sends a delete request with this module
 * as the listener.
 */
package com.dalrator.sdk.ui.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.photoalbum.PhotoAlbumPagerModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.pubu.FlowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFavoriteModule extends SpotliveModule implements FavoriteListener {

	PostImageState pis;
	LoadBitmapAsyncTask loadBitmapAsyncTask;
	    /**
	     * Per column, the index of the last tile added; it starts at -1 so that the first tile
	     * gets 0.
	     */
	    private int[] lineIndex;
	    private int column_count = 3;
	    /**
	     * Running sum of the measured tile heights in each column, used to pick the shortest
	     * column.
	     */
	    private int[] column_height;
	    /**
	     * One map per column from tile index to that tile's bottom offset within the column, kept
	     * up to date by insertBitmap.
	     */
	    private HashMap[] pin_mark = null;
	    private LinearLayout waterfall_container;
	    /**
	     * Per column, a copy of lineIndex taken after each insertion.
	     */
	    private int[] bottomIndex;
	    int item_width;
	    private Display display;
	    private ArrayList waterfall_items;
	    /**
	     * Chooses whether insertBitmap appends tiles to the bottom of a column or prepends them.
	     * Nothing here changes it from UPREFRESH, so tiles are appended.
	     */
	    private int refreshType = UPREFRESH;
	    private static final int UPREFRESH = 2;
	    private int page_count = 30;
	    private int current_page = 0;
	    LinearLayout layout_left;
	    LinearLayout layout_right;
	    /**
	     * Index into favorites of the tile being inserted. Each load task sets it to its own index
	     * just before insertBitmap, and insertBitmap then advances it.
	     */
	    private int currentLoadCount = 0;
	    private GridView gridView;
	    /**
	     * Favorite index whose delete request was last sent from a tile's delete icon.
	     */
	    int deletPosition;
	    LinearLayout.LayoutParams layoutParams_pic;
	    
	    List pictures;
	    ScrollView scrollView;
	    /**
	     * Shared with LoadBitmapAsyncTask, which passes it to SpotliveBitmap; only
	     * FavoriteAdapter.getView assigns it.
	     */
	    BitmapDisplaySize displaySize;
	    
	    @Override
	    public void clearChildMemery() {
	    	super.clearChildMemery();
	    	if (gridView!=null) {
	    		gridView = null;
			}
	    	allViewsInLayout.add(layout_left);
	    	allViewsInLayout.add(layout_right);
	    	allViewsInLayout.add(waterfall_container);
	    	allViewsInLayout.add(scrollView);
	    }
    public MyFavoriteModule(Context context) {
        super(context);
    }
    
    @Override
    public void setAndStart(AyTransaction transaction) {
       this.transaction = transaction;
        String text = MousekeTools.getTextFromResId(context,ResourceRegistry.getResourceId("R.string._go_to_the_collection_"));
        setNodataDesc(text);
        title_layout.setVisibility(View.GONE);
    }
    
    Favorite favorite;
	List favorites;
	/**
	 * With no "picture" favorites, only the no-data layout is shown and no columns or loads are
	 * created. Otherwise the inflated scroll view must be in currentLayout before init, because
	 * initLayout finds the waterfall container by id.
	 */
	private void initFavorite() {
		favorites = FavoriteTools.getAllMyFavorites("picture");
		if (favorites.size() == 0) {
			showNodataLayout();
		}else {
			scrollView = (ScrollView) View.inflate(context, ResourceRegistry.getResourceId("R.layout.photoalbummodule"), null);
			scrollView.setVerticalScrollBarEnabled(false);
			currentLayout.addView(scrollView,params);
			
			init();
		}
	}
 
	
	/**
	 * Sizes the columns from the display width and resets the per-column bookkeeping; for example,
	 * a 720-pixel-wide display gives 720/3 + 2 = 242 pixels per column.
	 */
	private void init() {
		display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    item_width = display.getWidth()/column_count + 2;
	    column_height = new int[column_count];
	    pin_mark = new HashMap[column_count];
	    lineIndex = new int[column_count];
	    bottomIndex = new int[column_count];
	    
	    for (int i = 0; i < column_count; i++) {
            lineIndex[i] = -1;
            bottomIndex[i] = -1;
            pin_mark[i] = new HashMap<String, Object>();
        }
	    initLayout();
	}
	
	/**
	 * Creates one vertical layout per column, left to right, so that waterfall_items index i is
	 * column i. Loads start only after all the columns exist, because insertBitmap indexes into
	 * waterfall_items.
	 */
	private void initLayout() {
	    waterfall_container = (LinearLayout)findViewById(ResourceRegistry.getResourceId("R.id.waterfall_container"));
	    waterfall_container.setPadding(2, 2, 2, 2);
        waterfall_items = new ArrayList();
        for(int i=0;i<column_count;i++){
        	LinearLayout itemLayout = new LinearLayout(context);
        	LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,LinearLayout.LayoutParams.WRAP_CONTENT);
        	itemLayout.setPadding(0, 0, 0, 0);
        	itemLayout.setOrientation(LinearLayout.VERTICAL);
        	itemLayout.setLayoutParams(itemParam);
        	waterfall_items.add(itemLayout);
            waterfall_container.addView(itemLayout);
        }
        
        AddItemToContainer(current_page,page_count);        
	}
	
	/**
	 * Starts one LoadBitmapAsyncTask per favorite and gives each its position and the current
	 * favorites list. The tasks run in the background and finish in any order.
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		int size = favorites.size();
		 for (int i=0; i<size; i++) {
			Item item = FavoriteTools.getItemFromItemId(((Favorite) favorites.get(i)).getItemId());
			pis = MousekeTools.getImagePis(item.getItemId()+"","1",DalratorConfSetting.backGroundImageSize,"albumicon","0_0");
			String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
			loadBitmapAsyncTask = new LoadBitmapAsyncTask(pis, context);
			loadBitmapAsyncTask.index = i;
			loadBitmapAsyncTask.favoriteList = favorites;
			loadBitmapAsyncTask.execute(url);
		}
	}
	
	/**
	 * Builds and places one tile for favorites[currentLoadCount]; it runs on the UI thread, called
	 * from onPostExecute.
	 */
	private void insertBitmap(Bitmap bm){
		//get view
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(ResourceRegistry.getResourceId("R.layout.infos_list"), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item_width, FrameLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		if (layoutParams_pic == null) 
			layoutParams_pic = new LinearLayout.LayoutParams(item_width, FrameLayout.LayoutParams.FILL_PARENT);
		final FlowView picView = (FlowView) view.findViewById(ResourceRegistry.getResourceId("R.id.news_pic"));
		if (bm!=null) {
			picView.setLayoutParams(layoutParams_pic);
			picView.setImageBitmap(bm);
		}
		picView.setCurrentIndex(currentLoadCount);
		picView.setTransaction(transaction);
		view.setTag(picView);
		final TextView titleView = (TextView)view.findViewById(ResourceRegistry.getResourceId("R.id.news_pic_title"));
		titleView.setVisibility(View.VISIBLE);
		String title = FavoriteTools.getItemFromItemId(((Favorite) favorites.get(currentLoadCount)).getItemId()).getTitle();
		titleView.setText(title.equals("") ? "No title" : title);
		final ImageView deleteView = (ImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.favorite_delete_img"));
		deleteView.setImageResource(ResourceRegistry.getResourceId("R.drawable.deleteimagebutton"));
		
		// Measures at exactly the column width with unbounded height, so getMeasuredHeight below
		// gives the height the tile takes in its column.
		view.measure(View.MeasureSpec.makeMeasureSpec(item_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		picView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap is ignored when AvoidDoubleClick.clickAble() returns false. Otherwise it
				// first dismisses a visible delete icon, and only when the icon is hidden does it
				// open the favorite, parsing the favorite's type string as an int and recording
				// the index for the photo pager.
				if (AvoidDoubleClick.clickAble()) {
					if (deleteView.getVisibility() == View.VISIBLE) {
						deleteView.setVisibility(View.INVISIBLE);
					}else {
						String type = ((Favorite) favorites.get(picView.getCurrentIndex())).getType();
						FavoriteTools.disPlayFavoriteNextUi(context,Integer.parseInt(type),((Favorite) favorites.get(picView.getCurrentIndex())).getItemId(),transaction.getParentId(),"",0L);
						PhotoAlbumPagerModule.showImage_index = picView.getCurrentIndex();
						FavoriteTools.isShowMyfavoritePicture = true;
					}
				}
			}
		});
		picView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				deleteView.setVisibility(View.VISIBLE);
				// The delete listener is attached again on each long press and reads the tile's
				// stored index at click time.
				deleteView.setOnClickListener(new View.OnClickListener() {
	  				@Override
	  				public void onClick(View arg0) {
	  					if (AvoidDoubleClick.clickAble()) {
	  						FavoriteTools.sendFavoriteDeleteRequest((Favorite) favorites.get(picView.getCurrentIndex()),context,MyFavoriteModule.this,"picture");
	  						deletPosition = picView.getCurrentIndex();
						}
	  				}
	  			});
				return true;
			}
		});
		
	    // Advanced only after the listeners are set; the listeners read the index from picView
	    // rather than from this counter, so later changes do not affect them.
	    currentLoadCount++;
	    int width = view.getMeasuredWidth();
	    int height = view.getMeasuredHeight();
	    AyLog.d("MainActivity", "w:" + width + ",h:" + height);
	    // The shortest column wins; for heights [300, 250, 250], GetMinValue returns 1.
	    int columnIndex = GetMinValue(column_height);
	    picView.setColumnIndex(columnIndex);
	    lineIndex[columnIndex] += 1;
	    column_height[columnIndex] += height;
	    
	    HashMap pin_map = pin_mark[columnIndex];
	    
	    boolean isUpToDown = refreshType==UPREFRESH;//上拉
	    if(!isUpToDown)
	    {
	        // Prepend path: every existing bottom offset moves down by the new tile's height, and
	        // the new tile, at index 0, ends at height.
	        for(int k = lineIndex[columnIndex]-1;k>=0;--k)
	        {
	            pin_map.put(k+1, ((Integer)pin_map.get(k)+height));
	        }
	        pin_map.put(0, height);
	        LinearLayout column_layout = (LinearLayout)waterfall_items.get(columnIndex);
	        column_layout.addView(view,0);
	    }
	    else
	    {
	        // Append path: the new tile's bottom is the column's new total, so heights 300 then
	        // 200 record 0→300 and 1→500.
	        pin_map.put(lineIndex[columnIndex], column_height[columnIndex]);
	        LinearLayout column_layout = (LinearLayout)waterfall_items.get(columnIndex);
	        column_layout.addView(view);
	    }
	    bottomIndex[columnIndex] = lineIndex[columnIndex];
	}
	
	/**
	 * Returns the index of the smallest value and keeps the lowest index on ties, so an all-zero
	 * start fills columns 0, 1 and 2 in order. The array must not be empty.
	 */
	private int GetMinValue(int[] column_height)
    {
        int index = 0;
        int count = column_height.length;
        int _min = column_height[index];
        for(int i = 0;i<count;++i)
        {
            if(column_height[i]<_min)
            {
                _min = column_height[i];
                index = i;
            }
        }
        return index;
    }
	
	@Override
	public void spotliveOnResume() {
		// Clears the previous list and views, resets the insertion counter and rebuilds through
		// initFavorite, which reassigns favorites. Tasks holding a list that favorites no longer
		// refers to are then ignored in onPostExecute.
		favorites = FavoriteTools.getAllMyFavorites("picture");
		if (favorites !=null) {
			favorites.clear();
		}
		if (waterfall_container!=null) {
			waterfall_container.removeAllViews();
		}
		if (waterfall_items !=null) {
			waterfall_items.clear();
		}
		currentLoadCount = 0;
		currentLayout.removeAllViews();
		initFavorite();
	};
    
    /**
     * 异步加载显示图片
     *
     */
    class LoadBitmapAsyncTask extends AsyncTask<String, Integer, Bitmap>{
    	/**
    	 * Loads one favorite's bitmap off the UI thread; AddItemToContainer sets index and
    	 * favoriteList before calling execute.
    	 */
    	SpotliveBitmap sb;
    	PostImageState pis;
    	Context context;
    	int index;
    	List favoriteList;
    	public LoadBitmapAsyncTask(PostImageState pis,Context context){
    		this.pis = pis;
    		this.context = context;
    	}
		@Override
		protected Bitmap doInBackground(String... url) {
			// Reads the outer module's displaySize field as it is when this task runs.
			sb = new SpotliveBitmap(url[0], pis,null,displaySize);
			return sb.getBitmap(context);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A null bitmap gets no tile, and a result for a list other than the current favorites
			// is dropped. Setting currentLoadCount first makes insertBitmap take the title from
			// this task's own favorite.
			if(bitmap!=null && favoriteList == favorites){
				currentLoadCount = index;
				insertBitmap(bitmap);
			}
		}
    	
    }
    
    /**
     * Grid adapter over favorites; it sizes images from gridView, so gridView must be set and laid
     * out before getView runs.
     */
    class FavoriteAdapter extends BaseAdapter {
    	
    	public FavoriteAdapter(){
    	}
		public int getCount() {
			return favorites.size();
		} 
		public Object getItem(int arg0) {
			return arg0;
		}
		public long getItemId(int arg0) {
			return 0;
		}
	
	  	public View getView(final int i, View view, ViewGroup parent) {
	  		final SingleItemModuleViewHolder viewHolder;
	  		if (view == null) {
	  			viewHolder = new SingleItemModuleViewHolder();
	  			view = View.inflate(context, ResourceRegistry.getResourceId("R.layout.mosaic_gridview_item"), null);
	  			viewHolder.spotliveImageView = (SpotliveImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.ItemImage"));
	  			viewHolder.txt_title = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.ItemText"));
	  			viewHolder.imageView = (ImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.ItemDeleteImage"));
	  			viewHolder.txt_title.setSingleLine();
	  			view.setTag(viewHolder);
	  		}else {
	  			viewHolder = (SingleItemModuleViewHolder) view.getTag();
	        }
	  		Item item = FavoriteTools.getItemFromItemId(((Favorite) favorites.get(i)).getItemId());
			viewHolder.pis = MousekeTools.getImagePis(item.getItemId()+"","1",DalratorConfSetting.backGroundImageSize,"albumicon","0_0");
			String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), viewHolder.pis);
						
			// The delete icon starts hidden on every bind. Its listener sends the delete request
			// and removes position i from favorites straight away.
			viewHolder.imageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.deleteimagebutton"));
			viewHolder.imageView.setVisibility(View.INVISIBLE);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View arg0) {
  					FavoriteTools.sendFavoriteDeleteRequest((Favorite) favorites.get(i),context,MyFavoriteModule.this,"picture");
  					favorites.remove(i);
  				}
  			});
			
			// Overwrites the module-wide displaySize, which the bitmap load tasks also read.
			displaySize = new BitmapDisplaySize();
			displaySize.setWidth(gridView.getWidth());
			displaySize.setHeight(gridView.getHeight());
			AyLog.d("Myfavorite收藏图片size", "w:"+gridView.getWidth()+"h:"+gridView.getHeight());
			viewHolder.spotliveImageView.setImageUrl(item.getImage(), url, viewHolder.pis, displaySize, null);
			String title = item.getTitle();
			if(title.equals("")){
				title = "No title";
			}
			viewHolder.txt_title.setText(title);
	    	return view;
	    }
    }

	@Override
	public void setFavorite() {
		if (favorites !=null) {
			favorites.clear();
		}
		if (waterfall_container!=null) {
			waterfall_container.removeAllViews();
		}
		if (waterfall_items !=null) {
			waterfall_items.clear();
		}
		currentLoadCount = 0;
		currentLayout.removeAllViews();
		initFavorite();
	}
}
