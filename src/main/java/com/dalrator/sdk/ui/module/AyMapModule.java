/*
 * Shows a set of items as markers on a map. setAndStart inflates the layout and builds the map
 * fragment holder, then initUi loads the transaction's items of type "9". When there is at least
 * one item, initUi sets up the map once and starts a GetBitmapFromURL task. On a background thread
 * that task turns each item into an AyMapPoint with parsed coordinates, an address and a fetched
 * bitmap. Back on the UI thread it scales each bitmap and hands all points to the map at once. The
 * lifecycle hooks pass resume and pause on to the map, and ayRecycle stops the task, clears the
 * map and unbinds the views.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AyMapModule extends SpotliveModule{
    RelativeLayout mapLayout;
    RelativeLayout mapImageLayout;
    SpotliveImageView siv;
    PostImageState pis;
    SupportMapFragmentInterface fragmentInterface;
    MapFunctionsInterface ayMap;
    /**
     * Items loaded for this transaction; initUi replaces this list on every call.
     */
    private List myNewsList = new ArrayList(); 
    GetBitmapFromURL bitmapFromURL;
    List locations = new ArrayList();
    
    private LinearLayout layout_all;

    public AyMapModule(Context context) {
        super(context);
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // After the base cleanup, registers this module's views in the inherited allViewsInLayout
        // list, then empties and nulls both lists; the later null checks in ayRecycle depend on
        // this.
        allViewsInLayout.add(layout_all);
        allViewsInLayout.add(mapLayout);
        allViewsInLayout.add(mapImageLayout);
        allViewsInLayout.add(siv);
        if (myNewsList != null) {
            myNewsList.clear();
            myNewsList = null;
        }
        if (locations != null) {
            locations.clear();
            locations = null;
        }
    }

	@Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
		layout_all = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.aymap_module"), null);
		currentLayout.addView(layout_all,params);
		// The cast requires context to be a FragmentActivity, or it throws ClassCastException; the
		// map itself is only obtained later, in initMap.
		fragmentInterface = new AyGaodeMapView(ResourceRegistry.getResourceId("R.id.event_ayMap"), (FragmentActivity) context, this);
		initUi();
    }

	private void initUi() {
		// With an empty result nothing happens: the map is not initialised and no task runs.
		myNewsList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "9", 0);
		if (myNewsList.size() > 0) {
			initMap();
			// The task gets its own copy, so ayRecycle clearing myNewsList does not empty the list
			// the task is still iterating.
			bitmapFromURL = new GetBitmapFromURL(new ArrayList(myNewsList));
			bitmapFromURL.execute();
		}
	}

    // Parses a coordinate string; an empty string gives 0
    private Double getDouble(String thing) {
        Double ful = 0d;
        double value;
        int length = thing.length();
        if (length != 0) {
            // A leading minus is stripped and the parsed value negated, so "-31.5" parses "31.5"
            // and returns -31.5. A non-numeric string throws NumberFormatException, and null
            // throws NullPointerException at length().
            String firstWord = thing.substring(0, 1);
            if (firstWord.equals("-")) {
                thing = thing.substring(1, length);
                value = Double.parseDouble(thing);
                ful = -value;
            } else {
                ful = Double.parseDouble(thing);
            }
        }
        return ful;
    }
    
    /**
     * Builds the map points and fetches their bitmaps off the UI thread, then adds scaled bitmaps
     * and markers on the UI thread.
     */
    class GetBitmapFromURL extends AsyncTask<String, Void, Map> {

        Map bitmaps;
        SpotliveBitmap webImage;
        List itemList = new ArrayList();
        /**
         * Filled in the same order as itemList; onPostExecute pairs the two lists by index.
         */
        List ayMapPoints = new ArrayList();

        public GetBitmapFromURL(List itemList) {
            this.itemList = itemList;
            bitmaps = new HashMap();
        }

        /**
         * Returns the "address" field of the options JSON. A missing key or invalid JSON throws
         * JSONException, which is logged, so the result is "".
         */
        private String getAddress(String option) {
            String address = "";
            try {
                JSONObject o = new JSONObject(option);
                address = o.getString("address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (address.equals(""))
                return "";
            else
                return address;
        }

        @Override
        protected Map doInBackground(String... arg0) {
            for (int i = 0; i < itemList.size(); i++) {
                AyMapPoint mapPoint = new AyMapPoint();
                Item item = (Item) itemList.get(i);
                mapPoint.setShowDetails("0");
                mapPoint.setLat(getDouble(item.getLatitude()));
                mapPoint.setLon(getDouble(item.getLongitude()));
                mapPoint.setTitle(item.getTitle());
                mapPoint.setSubtitle(item.getSubtitle());
                mapPoint.setAddress(getAddress(item.getOptions()));
                mapPoint.setDesc(item.getDescription());
                mapPoint.setItemId(item.getItemId());
                mapPoint.setPhoneNumber(MousekeTools.getPhone(item));
                mapPoint.setTime(item.getTime());
                mapPoint.setParentId(item.getParentId());
                AyLog.d("DESC", "google v2 --->" + mapPoint.getDesc());
                // Reuses the module's pis field, which is overwritten on each pass; the image URL
                // comes from the inherited parentItem, the item's time and these request settings.
                pis = new PostImageState();
                pis.setId("" + item.getItemId());
                pis.setAyNative("1");
                pis.setSize(DalratorConfSetting.backGroundImageSize);
                pis.setType("item");
                String url = MousekeTools.makeImageUrl(
                        parentItem, item.getTime(),
                        pis);
                webImage = new SpotliveBitmap(url, pis, null, null);
                // Bitmaps are keyed by item id, so a repeated id keeps only the last bitmap and
                // makes the map smaller than the item list.
                bitmaps.put(item.getItemId(),
                        webImage.getBitmap(context));
                ayMapPoints.add(mapPoint);
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(Map source) {
            super.onPostExecute(source);
            // Loops over the map size while indexing itemList and ayMapPoints by position, which
            // matches only when the item ids are distinct.
            int listSize = source.size();
            for (int i = 0; i < listSize; i++) {
                Bitmap bd = (Bitmap) source.get(((Item) itemList.get(i))
                        .getItemId());
                int picWidth = (int) MousekeTools.getRightSize(80.0f, 0.0f, 0.0f);
                int picHeight = 0;
                if (bd != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inJustDecodeBounds = false;
                    // Keeps the aspect ratio: a width of 120 with a 300x200 bitmap gives
                    // 120*200/300 = 80.
                    picHeight = picWidth * bd.getHeight() / bd.getWidth();
                } else {
                    ((AyMapPoint) ayMapPoints.get(i)).setBd(null);
                }
                // A zero height skips scaling. That covers a null bitmap, and also very wide
                // images whose height rounds down, e.g. 120*1/200 = 0, in which case setBd is
                // never called for that point.
                if (picHeight != 0) {
                    bd = ThumbnailUtils.extractThumbnail(bd, picWidth,
                            picHeight);
                    bd = DalratorConfSetting.resetImage(bd, picWidth, picHeight);
                    ((AyMapPoint) ayMapPoints.get(i)).setBd(bd);
                }
            }
            // ayMap is already set here because initUi calls initMap before starting the task.
            ayMap.addAyMarker(ayMapPoints);
        }
    }
    
    @Override
    public void updateList() {
        super.updateList();
        // layout_all is non-null only between setAndStart and ayRecycle. Each refresh starts a new
        // task and replaces bitmapFromURL.
        if (layout_all != null) {
           initUi();
        }
    }

	@Override
    public void ayRecycle() {
            super.ayRecycle();
            // Stops the engine's tasks for this transaction before stopping this module's own
            // bitmap task.
            SpotLiveEngine.instance.stopAsyncTask(transaction);
            if (bitmapFromURL != null) {
            	MousekeTools.stopAsyncTask(bitmapFromURL);
            }
            if (myNewsList != null) {
                myNewsList.clear();
            }
            if (ayMap != null) {
                ayMap.clearAyMap();
            }
            if (layout_all != null) {
            	MousekeTools.unbindDrawables(layout_all);
            	// Nulling the layout also stops later updateList calls from reloading.
            	layout_all = null;
            }
            System.gc();
    }
	
	private void initMap(){
		// Obtains and configures the map only once. Before setAndStart, fragmentInterface is null
		// and nothing happens. initAyMap runs before the adapter and the click listener are set.
		if(fragmentInterface != null && ayMap == null){
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();
		}
	}
	
    @Override
    public void spotliveOnResume() {
    	super.spotliveOnResume();
    	if (ayMap != null) {
    		ayMap.onResume();
    	} else {
    		// If no items existed at start, the map has not been created yet, so resuming creates
    		// it.
    		initMap();
    	}
    }

    @Override
    public void spotliveOnPause() {
    	super.spotliveOnPause();
    	if (ayMap != null) {
    		ayMap.onPause();
    	}
    }
}
