/*
 * Adapter for a sectioned list with a pinned header: list holds the child items to show and
 * listParent the parent items whose titles label the sections. A row's section is its item's
 * parentId; the first row of each section shows an inline title, and the PinnedHeaderListView asks
 * getPinnedHeaderState and configurePinnedHeader to decide whether the floating header is hidden,
 * visible or being pushed up. setList must be called before the list is drawn.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SubsidyMainListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private List listParent = null;
    private List list = null;

    private Context mContext;

    public SubsidyMainListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        // Image height is three quarters of a fifth of the screen width; for a 1080-pixel screen
        // that is 216 by 162.
        int screenHeight = ((screenWidth) * 3) / 4;
        itemP = new LinearLayout.LayoutParams(screenWidth, screenHeight);
    }

    LinearLayout.LayoutParams itemP;

    /**
     * Only views inflated after this call pick up the new size, since itemP is applied when a cell
     * is first created.
     */
    public void setImgWidth(int width) {
        itemP = new LinearLayout.LayoutParams(width, (width * 3) / 4);
    }

    public void setList(List listParent, List list) {
        this.list = list;
        this.listParent = listParent;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    boolean isScroll = false;
    int txtSize = DalratorConfSetting.window_title_txtsize - 3;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,
                    ResourceRegistry.getResourceId("R.layout.choose_car_main_item"), null);
            holder.tvTitle = (TextView) convertView
                    .findViewById(ResourceRegistry.getResourceId("R.id.choose_car_main_item_title"));
            holder.tvKey = (TextView) convertView
                    .findViewById(ResourceRegistry.getResourceId("R.id.choose_car_main_item_key"));
            holder.sortKeyLayout = (LinearLayout) convertView
                    .findViewById(ResourceRegistry.getResourceId("R.id.choose_car_main_item_key_layout"));
            holder.tvImg = (SpotliveImageView) convertView
                    .findViewById(ResourceRegistry.getResourceId("R.id.choose_car_main_item_img"));
            holder.tvTitle.setTextSize(txtSize);
            holder.tvTitle.setTextColor(ThemeColors.colorGray);
            holder.tvImg.setLayoutParams(itemP);
            convertView.setBackgroundColor(ThemeColors.colorWhite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final long section = getSectionForPosition(position);

        holder.tvTitle.setText(item.getTitle());

        // The inline title appears only on the first row carrying a given parentId, so the rows of
        // one section are expected to sit together.
        if (position == getPositionForSection(section)) {
            String catalog = item.getTitle();
            // Falls back to the item's own title when no parent with that id exists in listParent.
            Item parentItemFromParentId = getParentItemFromParentId(section);
            if (null != parentItemFromParentId) {
                catalog = parentItemFromParentId.getTitle();
            }
            holder.tvKey.setText(catalog);
            holder.sortKeyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sortKeyLayout.setVisibility(View.GONE);
        }

        holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0",
                DalratorConfSetting.backGroundImageSize, "explorer", "0_0");

        String image1Md5 = MousekeTools.makeImageUrl(null, item.getTime() + "",
                holder.pis);
        holder.tvImg.setImageUrl(item.getImage(), image1Md5, holder.pis, null,
                Integer.valueOf(DalratorConfSetting.defaultFallbackResource), true);
        return convertView;
    }

    /**
     * Scans the whole parent list without stopping, so with duplicate ids the last match is
     * returned, and null when none match.
     */
    private Item getParentItemFromParentId(long parentId) {
        int size = listParent.size();
        Item currentItem = null;
        for (int i = 0; i < size; i++) {
            Item item = (Item) listParent.get(i);
            if (item.getItemId() == parentId) {
                currentItem = (Item) listParent.get(i);
            }
        }
        return currentItem;
    }


    /**
     * Finds the first parent entry whose parentId equals section and returns the parentId of the
     * entry after it; with parentIds 10, 20, 30, section 20 gives 30, while 30 or an unknown
     * section gives -1.
     */
    public long getNextSection(long section) {
        long nextSection = -1;
        int listSize = this.listParent.size();

        for (int i = 0; i < listSize; i++) {
            if ((((Item) this.listParent.get(i)).getParentId()) == section
                    && (i + 1 < listSize)) {
                nextSection = (((Item) this.listParent.get(i + 1))
                        .getParentId());
                break;
            }
        }
        return nextSection;
    }

    /**
     * Returns -1 for an empty list; otherwise position must be a valid index.
     */
    public long getSectionForPosition(int position) {
        return list.size() == 0 ? -1 : (((Item) list.get(position))
                .getParentId());
    }

    /**
     * Returns the first index whose parentId equals section, or -1 when no row belongs to it.
     */
    public int getPositionForSection(long section) {
        int position = -1;
        for (int i = 0; i < getCount(); i++) {
            if ((((Item) list.get(i)).getParentId()) == section) {
                position = i;
                break;
            }
        }
        return position;
    }

    static final class ViewHolder {
        TextView tvTitle;
        TextView tvKey;
        SpotliveImageView tvImg;
        LinearLayout sortKeyLayout;
        PostImageState pis;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwards the first visible position so the pinned header can update while scrolling.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Returns 0 to hide the header, 2 when position is the last row before the next section starts
     * so the header slides up, and 1 otherwise.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            // header hidden
            return 0;
        }
        long section = getSectionForPosition(position);
        long nextsection = getNextSection(section);

        // When there is no next section, the -1 position keeps the header plainly visible.
        int nextSectionPosition = getPositionForSection(nextsection);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            // header pushed up by the next section
            return 2;
        }
        // header visible
        return 1;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        long sectionForPosition = getSectionForPosition(position);

        // Every parent whose itemId equals the section writes its title into the header, so with
        // duplicates the last one wins.
        for (Object obj : listParent) {
            Item item = (Item) obj;
            long section = item.getItemId() - sectionForPosition;
            if (section == 0) {
                TextView textView = (TextView) headerView
                        .findViewById(ResourceRegistry.getResourceId("R.id.sort_keyTitle"));
                textView.setText(item.getTitle());
            }
        }

    }

}
