/*
 * Grid adapter that shows one picture of a single item, with cells sized from the screen width or
 * from explicit dimensions, and opens a full-size view on tap. Callers must set the item and the
 * cell size before the grid asks for views. getView reads item, and generateView applies imgP only
 * when it builds a new cell, so a size set later affects only cells created after that.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.DownloadImageSize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class DazibaoPicturesAdapter extends BaseAdapter {
    Context context;

    public DazibaoPicturesAdapter(Context ctx) {
        this.context = ctx;
    }

    Item item;
    AbsListView.LayoutParams imgP;

    public void setItem(Item item) {
        this.item = item;
    }

    public void setGridViewSpace(int columnSpace) {
        // Splits the screen width minus the column spacing into three equal square cells; for
        // example, 1080 px with 30 spacing gives (1080-30)/3 = 350 px, and integer division drops
        // any remainder.
        int imageW = (SpotliveTabBarRootActivity
                .getScreenWidth() - columnSpace) / 3;
        imgP = new AbsListView.LayoutParams(imageW, imageW);
    }

    // 设置图片的尺寸
    public void setImageItemSize(int imageW, int imageH) {
        imgP = new AbsListView.LayoutParams(imageW,
                imageH);
    }

    @Override
    public int getCount() {
        // The grid always has exactly one cell, whatever the item holds.
        int size = 1;
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup vg) {
        if (convertView == null) {
            convertView = generateView();
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The image state and cache key are rebuilt on every bind, and the key ends with the
        // position.
        holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1",
                DalratorConfSetting.backGroundImageSize, "slide", "0_0");
        String key = MousekeTools.makeImageUrl(
                null, item.getTime() + "", holder.pis)
                + position;
        DownloadImageSize download_pic = MousekeTools.getDownloadImageSizeFromItem(item);
        // If the image size is unknown, or its width or height is zero, the cell is hidden and no
        // image request is made.
        if (download_pic == null || download_pic.w == 0
                || download_pic.h == 0) {
            holder.imageView.setVisibility(View.GONE);
            return convertView;
        }
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setImageUrl(key, holder.pis, null, true,
                DalratorConfSetting.defaultFallbackResource);
        // A new click listener is attached on every bind; it reads the adapter's current item only
        // when clicked.
        holder.imageView.setOnClickListener(new PictureClickListener(this));
        return convertView;
    }

    protected View generateView() {
        ViewHolder holder = new ViewHolder();
        holder.imageView = new SpotliveImageView(context);
        holder.imageView.setLayoutParams(imgP);
        holder.imageView
                .setScaleType(ImageView.ScaleType.CENTER_CROP);
        View view = holder.imageView;
        view.setTag(holder);
        return view;
    }

    static class ViewHolder {
        SpotliveImageView imageView;
        PostImageState pis;
    }
}
