/*
 * Shows the scan history as an icon grid, with a text shown when there is no history. setAndStart
 * reads all History rows once into historyList, inflates a GridView into the slide layout and
 * binds HistoryAdapter. On resume the list is not reloaded; only the empty-state text is toggled.
 * A tap starts a GetAppInfoTask for the entry's link, one at a time. A long press asks for
 * confirmation, then deletes the entry from historyDao and from the list. clearChildMemery stops
 * the task and drops the grid.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.History;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class HistoryModule extends SpotliveModule {
    HistoryAdapter adapter;
    /**
     * Four units below the window title size; used for both the grid labels and the empty-state
     * text.
     */
    int currentTextSize = (DalratorConfSetting.window_title_txtsize - 4);
    /**
     * The task most recently started; a new one is created only after this one has finished.
     */
    GetAppInfoTask getAppInfo;
    GridView gridview;
    History history;
    /**
     * Starts empty so getCount works before setAndStart replaces it with the stored history.
     */
    List<History> historyList = new ArrayList();
    TextView noHistoryText;

    class HistoryAdapter extends BaseAdapter {
        int count;
        Context context;

        public HistoryAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // The count comes straight from historyList with no reload, so only setAndStart and
            // the delete dialog change what the grid shows.
            this.count = HistoryModule.this.historyList.size();
            return this.count;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View converter;
            SingleItemModuleViewHolder holder;
            // A new cell is inflated only when there is no recycled view; its image and title
            // views are kept in the holder tag.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                converter = View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.mosaic_gridview_item"), null);
                holder.spotliveImageView = (SpotliveImageView) converter.findViewById(ResourceRegistry.getResourceId("R.id.ItemImage"));
                holder.txt_title = (TextView) converter.findViewById(ResourceRegistry.getResourceId("R.id.ItemText"));
                holder.txt_title.setTextSize((float) HistoryModule.this.currentTextSize);
                holder.txt_title.setSingleLine();
                converter.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
                converter = convertView;
            }
            History item = (History) HistoryModule.this.historyList.get(position);
            // The image key is built from the app id, and the URL from the parent item, the
            // history entry's modify time and that key.
            holder.pis = MousekeTools.getImagePis(new StringBuilder(String.valueOf(item.getAppId())).toString(), "1", DalratorConfSetting.backGroundImageSize, "transitionicon", "0_0");
            holder.spotliveImageView.setImageUrl("true", MousekeTools.makeImageUrl(HistoryModule.this.parentItem, item.getModifyTime(), holder.pis), holder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            String title = item.getAppName();
            // An empty app name is shown as "No title".
            if (title.equals("")) {
                title = "No title";
            }
            holder.txt_title.setText(title);
            return converter;
        }
    }

    public HistoryModule(Context context) {
        super(context);
        // Builds the empty-state text in gray (Color.GRAY), centered (Gravity.CENTER), and hidden
        // at first (8 is GONE).
        this.noHistoryText = new TextView(context);
        this.noHistoryText.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.no_scan")));
        this.noHistoryText.setTextSize((float) this.currentTextSize);
        this.noHistoryText.setTextColor(-7829368);
        this.noHistoryText.setGravity(17);
        this.noHistoryText.setVisibility(8);
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // Adds the empty-state text to allViewsInLayout, stops any info task that is still
        // running, and releases the grid.
        this.allViewsInLayout.add(this.noHistoryText);
        MousekeTools.stopAsyncTask(this.getAppInfo);
        if (this.gridview != null) {
            this.gridview = null;
        }
    }

    final void showNoHistoryText() {
        // 0 is VISIBLE; hideNoHistoryText uses 8, which is GONE.
        this.noHistoryText.setVisibility(0);
    }

    final void hideNoHistoryText() {
        this.noHistoryText.setVisibility(8);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // The empty-state text shows only when the list is non-null and empty; a null list counts
        // as not empty.
        if (this.historyList == null || this.historyList.size() != 0) {
            hideNoHistoryText();
        } else {
            showNoHistoryText();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The empty-state text is added to the module itself, while the grid goes into
        // hasSlideCurrentLayout.
        addView(this.noHistoryText, this.params);
        showSlidelayout();
        setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.historical")));
        // History is read once here; later changes come only from the delete dialog.
        this.historyList = MousekeTools.getHistoryHandler().readAllHistory();
        this.gridview = (GridView) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.mosaic_gridview"), null);
        // A transparent selector (color 0) removes the highlight on touch.
        this.gridview.setSelector(new ColorDrawable(0));
        this.hasSlideCurrentLayout.addView(this.gridview, this.params);
        this.adapter = new HistoryAdapter(this.context);
        this.gridview.setAdapter(this.adapter);
        this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                // Taps are ignored while an earlier task has not finished; a second tap before the
                // first lookup completes does nothing.
                if (AvoidDoubleClick.clickAble() && (HistoryModule.this.getAppInfo == null || HistoryModule.this.getAppInfo.getStatus() == AsyncTask.Status.FINISHED)) {
                    HistoryModule.this.history = (History) HistoryModule.this.historyList.get(position);
                    HistoryModule.this.getAppInfo = new GetAppInfoTask(HistoryModule.this.history.getHistoryLink(), HistoryModule.this.context);
                    // The link is passed in the constructor, so execute gets no string arguments.
                    HistoryModule.this.getAppInfo.execute(new String[0]);
                }
            }
        });
        this.gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Grid positions are used without an offset. Returning true consumes the long
                // press, so no tap follows it.
                HistoryModule.this.showDeleteDialog(position, ((History) HistoryModule.this.historyList.get(position)).getAppName());
                return true;
            }
        });
    }

    final void showDeleteDialog(final int position, String title) {
        new CustomDialog.Builder((Context) ActivityStack.peek().get()).setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.historical_delete")) + " " + title + " ?").setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                    // The entry is deleted from storage before it is removed from the list,
                    // because both steps use the same position.
                    SpotLiveEngine.historyDao.delete((History) HistoryModule.this.historyList.get(position));
                    HistoryModule.this.historyList.remove(position);
                    // Repeats spotliveOnResume's check so the empty-state text appears as soon as
                    // the last entry is deleted.
                    if (HistoryModule.this.historyList == null || HistoryModule.this.historyList.size() != 0) {
                        HistoryModule.this.hideNoHistoryText();
                    } else {
                        HistoryModule.this.showNoHistoryText();
                    }
                    HistoryModule.this.adapter.notifyDataSetChanged();
                }
            }
        }).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }
}
