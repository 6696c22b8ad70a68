/*
 * Tracks the grid's scroll state for the adapter and loads the images that were held back during
 * scrolling. Scrolling sets the adapter's flag so getView shows fallback images. When the grid
 * stops, each visible cell whose position is not yet in the module's hasDownload set has its image
 * requested, and that position is added to the set.
 */
package com.dalrator.sdk.ui.module;

import android.widget.AbsListView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;

class BluetwinsModuleGridScrollListener implements AbsListView.OnScrollListener {
    final BluetwinsModule bluetwinsModule;

    BluetwinsModuleGridScrollListener(BluetwinsModule bluetwinsModule2) {
        bluetwinsModule = bluetwinsModule2;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states; any other value is
        // ignored.
        switch (i) {
            case 0:
                // Any exception, such as an index outside showItems, is printed and ends the pass,
                // so later visible children stay unloaded until the next stop.
                try {
                    bluetwinsModule.bluetwinsAdapter.setScrolling(false);
                    int firstVisiblePosition = absListView.getFirstVisiblePosition();
                    int childCount = absListView.getChildCount();
                    for (int i2 = 0; i2 < childCount; i2++) {
                        // Children without a tag are skipped; every cell made by the adapter's
                        // getView carries its view holder as tag.
                        Object tag = absListView.getChildAt(i2).getTag();
                        if (tag != null) {
                            SingleItemModuleViewHolder singleItemModuleViewHolder = (SingleItemModuleViewHolder) tag;
                            // Item index is the adapter position minus 2 for the header; first
                            // visible position 4 and child 1 give showItems index 3.
                            int i3 = (firstVisiblePosition + i2) - 2;
                            if (!bluetwinsModule.hasDownload.contains(Integer.valueOf(i3))) {
                                Item item2 = (Item) bluetwinsModule.showItems.get(i3);
                                singleItemModuleViewHolder.pis = MousekeTools.getImagePis(item2.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "slide", "0_0");
                                singleItemModuleViewHolder.spotliveImageView.setImageUrl(item2.getImage(), MousekeTools.makeImageUrl(bluetwinsModule.parentItem, item2.getTime(), singleItemModuleViewHolder.pis), singleItemModuleViewHolder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource), true);
                                bluetwinsModule.hasDownload.add(Integer.valueOf(i3));
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                try {
                    bluetwinsModule.bluetwinsAdapter.setScrolling(true);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 2:
                try {
                    bluetwinsModule.bluetwinsAdapter.setScrolling(true);
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Only state changes drive loading, so scroll offsets are not used.
     */
    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
