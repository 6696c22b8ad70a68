/*
 * Feeds a grid from a list of AuditPhotoItem: each cell is inflated once with its views kept in a
 * ViewHolder tag, then rebound on reuse with the item's name and either its photo, decoded at
 * reduced size, or an add-photo drawable. setPhotoItems and setIconSize only change fields, so the
 * caller must refresh the grid itself.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the certificate photos an audit asks for (ID card, licences, ...): each cell shows the
 * photo taken for it, or an "add photo" placeholder, with the certificate's name below
 * (marked when it is required). Used by the driver and shipper audit screens.
 */
public class DriverAdapter extends BaseAdapter {
	Context context;
	/**
	 * getView casts every element to AuditPhotoItem.
	 */
	List photoItems = new ArrayList();
	int iconSize = 160;

	public DriverAdapter(Context context) {
		this.context = context;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setPhotoItems(List photoItems) {
		// Null becomes an empty list, so getCount returns 0.
		this.photoItems = photoItems == null ? new ArrayList() : photoItems;
	}

	@Override
	public int getCount() {
		return photoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return photoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.driver_adapter_item"), null);
			holder.icon = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.driver_adapter_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.driver_adapter_name"));
			// Size and scale are set only when a cell is first inflated, so a later setIconSize
			// reaches new cells and the decode target, not recycled cells.
			holder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.name.setTextColor(ThemeColors.colorSlateGray);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AuditPhotoItem item = (AuditPhotoItem) photoItems.get(position);
		holder.name.setText(item.nameMustEnter ? item.name + "(必填)" : item.name);
		// No path, or a file that cannot be decoded, shows the placeholder.
		Bitmap bitmap = item.iconPath == null ? null : readBitmap(item.iconPath);
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			holder.icon.setImageResource(ResourceRegistry.getResourceId("R.drawable.driver_adapter_add_photo"));
		}
		return convertView;
	}

	/** The photo file scaled down to about the cell size. */
	private Bitmap readBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds are read first; the sample doubles while halving still leaves both sides at least
		// iconSize. E.g. 1280x960 at 160: 2, 4, then 960/8=120 stops it, so sample 4 gives
		// 320x240.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= iconSize && options.outHeight / (sample * 2) >= iconSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
