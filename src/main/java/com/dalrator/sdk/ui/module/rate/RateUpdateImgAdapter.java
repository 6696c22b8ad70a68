/*
 * Shows a list of MerchantsImage objects as square, center-cropped thumbnails with side imageW. A
 * tap opens the full image list at the tapped position. setImages must be called before the
 * adapter is used, because getCount reads the list directly. Cells are recycled through a
 * ViewHolder kept in the view tag. On each bind, a PostImageState is built from the image id and
 * used to form the thumbnail URL given to SpotliveImageView.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.List;

public class RateUpdateImgAdapter extends BaseAdapter {

	Context context;
	List images;

	int imageW = 0;
	FrameLayout.LayoutParams paramsIMG;
	AbsListView.LayoutParams paramsLayout;

	public RateUpdateImgAdapter(Context context, int imageW) {
		super();
		this.context = context;
		this.imageW = imageW;

		// Both layout-param objects are built once and shared by every cell. paramsLayout is the
		// one applied, because each cell is the image view itself, placed directly in an
		// AbsListView.
		paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
		paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
	}

	public void setImages(List list) {
		this.images = list;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		SpotliveImageView spotliveImageView;
		PostImageState pis;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final View view;

		// A new cell is a bare SpotliveImageView with its holder set as the tag. A recycled cell
		// gets its holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.spotliveImageView = new SpotliveImageView(context);
			view = holder.spotliveImageView;

			holder.spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view.setLayoutParams(paramsLayout);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		MerchantsImage merchantsImage = ((MerchantsImage) (images
				.get(position)));

		// The listener is replaced on every bind so the captured position matches the row now
		// shown. AvoidDoubleClick.clickAble drops repeated taps.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!AvoidDoubleClick.clickAble())
					return;
				MousekeTools.showBigPicture(images, position);

			}
		});

		// The image id is turned into a String by appending "". It is combined with the configured
		// background size and the "pimgthumb" string, and the resulting state then drives the URL
		// built on the next line.
		holder.pis = MousekeTools.getImagePis(merchantsImage.id + "", "0",
				DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
		String imageUrl = MousekeTools.makeMerchantsImageUrl(merchantsImage,
				 holder.pis);
		AyLog.d("SearchGoodsAdapter", imageUrl);

		holder.spotliveImageView.setImageUrl("true", imageUrl, holder.pis,
				null, DalratorConfSetting.defaultFallbackResource);
		return view;
	}

}
