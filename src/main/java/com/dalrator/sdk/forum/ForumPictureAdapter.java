/*
 * Grid adapter that shows MerchantsImage thumbnails as square-cropped SpotliveImageViews, each of
 * which opens the big-picture viewer at its own index when tapped. Callers must supply the list
 * with setImages and a cell size with setGridViewSpaceAndCloum or setImageItemSize before the grid
 * asks for views, because getCount and getView read imgs and imgP directly.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class ForumPictureAdapter extends BaseAdapter {

	Context context;
	List imgs;
	AbsListView.LayoutParams imgP;

	public ForumPictureAdapter(Context context) {
		this.context = context;
	}

	public void setImages(List imgs) {
		this.imgs = imgs;
	}

	/**
	 * Subtracts one spacing per column from the screen width, then divides by the column count; a
	 * 1080 px width, 18 px spacing and 5 columns give (1080 - 90) / 5 = 198 px squares.
	 */
	public void setGridViewSpaceAndCloum(int space, int cloum) {
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() - space
				* (cloum);
		imgSize = imgSize / cloum;
		imgP = new AbsListView.LayoutParams(imgSize, imgSize);
	}

	public void setImageItemSize(int width, int height) {
		imgP = new AbsListView.LayoutParams(width, height);
	}

	public int getCount() {
		return imgs.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if (v == null) {
			holder = new ViewHolder();
			holder.imageView = new SpotliveImageView(context);
			holder.imageView.setLayoutParams(imgP);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v = holder.imageView;
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final MerchantsImage picture = (MerchantsImage) imgs.get(position);
		// The thumbnail state and URL are rebuilt on every bind from the picture id, and the click
		// listener is replaced each time so it captures the current position.
		holder.pis = MousekeTools.getImagePis(picture.id + "", "0",
				DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
		String url = MousekeTools.makeMerchantsImageUrl(picture, holder.pis);
		holder.imageView.setImageUrl(url, holder.pis, null, true,
				DalratorConfSetting.defaultFallbackResource);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				MousekeTools.showBigPicture(imgs, position);
			}
		});
		return v;
	}



	static class ViewHolder {
		SpotliveImageView imageView;
		PostImageState pis;
	}
}
