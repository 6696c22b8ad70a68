/*
 * Shows the rest of one item's children in a refreshable list. A caller sets the static moreId and
 * showCount before the module starts. setAndStart attaches the list view and then loads the
 * children of moreId, keeping those from index showCount onward. It titles the screen from the
 * first kept child and binds the children through MacroPart2Adapter. A tap opens the next level
 * for the tapped child.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.MacroPart2Adapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GlendoPart2MoreModule extends SpotliveModule {
    /**
     * Static, so one value is shared by every instance; the last writer decides what the next
     * module shows.
     */
    public static long moreId;
    public static int showCount;
    List<Item> macroPart2MoreItems;
    MacroPart2Adapter part2Adapter;

    static {
        moreId = 0;
        showCount = 0;
    }

    public GlendoPart2MoreModule(Context context) {
        super(context);
        this.listView = new RefreshListView(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.currentLayout.addView(this.listView, this.params);
        initMacroPart2MoreListAndSetAdapter();
    }

    private void initMacroPart2MoreListAndSetAdapter() {
        this.macroPart2MoreItems = new ArrayList();
        // Loads the children to choose from; the kept list is rebuilt each time setAndStart runs.
        List<Item> showItems = MousekeTools.getShowItems(moreId, 0, 1);
        int size = showItems.size();
        // Skips the first showCount entries. For example, with 7 children and showCount 3, indexes
        // 3 to 6 are kept and four rows are shown.
        for (int i = showCount; i < size; i++) {
            this.macroPart2MoreItems.add((Item) showItems.get(i));
        }
        // The title is taken from the first kept child, so showCount must leave at least one
        // entry.
        setTitle(((Item) this.macroPart2MoreItems.get(0)).getScreentitle());
        this.part2Adapter = new MacroPart2Adapter(this.context, this.parentItem);
        this.part2Adapter.setPart2Items(this.macroPart2MoreItems);
        this.listView.setAdapter(this.part2Adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int postion, long arg3) {
                if (AvoidDoubleClick.clickAble()) {
                    // List positions are one ahead of macroPart2MoreItems, so position 1 maps to
                    // index 0.
                    Item item = (Item) GlendoPart2MoreModule.this.macroPart2MoreItems.get(postion - 1);
                    GlendoPart2MoreModule.this.displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
                }
            }
        });
    }
}
