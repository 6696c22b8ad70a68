/*
 * Turns a list of Merchants into list rows that show the first image, the name, an optional label,
 * the province and city of the first address, and a distance. The constructor works out the shared
 * icon sizes once. getView inflates and styles a row only when no recycled view is given, and
 * keeps its child views in a MyViewHolder stored as the view's tag. Every call then rebinds all
 * fields from the merchant at that position, so a recycled row keeps nothing from its previous
 * merchant.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class MMMerchantAdapter extends BaseAdapter {
	/**
	 * Holds the size returned by the latest getCount call; nothing else in this file reads it.
	 */
	int count;

	Context context;

	int iconWidth;

	int layoutPad;

	/**
	 * Icon height, kept at four fifths of the icon width.
	 */
	int minHeight;

	LayoutParams minIconP;

	LayoutParams rightIconP;

	LayoutParams currentIconP;

	List items;

	/**
	 * Base text size for the row's secondary texts, which use two points less again.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	public MMMerchantAdapter(Context context, int iconWidth, int layoutPad) {
		this.context = context;

		// Integer arithmetic, so an iconWidth of 100 gives 100 * 4 / 5 = 80 pixels.
		minHeight = iconWidth * 4 / 5;

		minIconP = new LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;

		// The right-hand icon is square and sized from one twentieth of the screen width, so a
		// 720-pixel screen passes 36 to getRightSize.
		int rightIconSize = (int) MousekeTools.getRightSize(
				SpotliveTabBarRootActivity.getScreenWidth() / 20, 0, 0);
		rightIconP = new LayoutParams(rightIconSize, rightIconSize);
		rightIconP.gravity = Gravity.CENTER;

		items = new ArrayList<Merchants>();

		this.iconWidth = iconWidth;
		this.layoutPad = layoutPad;
	}

	/**
	 * Replaces the list without notifying, so rows change only after notifyDataSetChanged is
	 * called; each element must be a Merchants, because getView casts it.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		count = items.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the merchant, so callers must index the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder myViewHolder;
		// Inflation, padding, layout params, text styles and the background are applied only to
		// new rows; a recycled row already carries them and only fetches its holder from the tag.
		if (convertView == null) {
			myViewHolder = new MyViewHolder();
			convertView = View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.mm_merchant_item"), null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

			myViewHolder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.mm_merchant_item_icon"));
			myViewHolder.name = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.mm_merchant_item_name"));
			myViewHolder.lable = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.mm_merchant_item_lable"));
			myViewHolder.address = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.mm_merchant_item_address"));

			View v = convertView.findViewById(ResourceRegistry
					.getResourceId("R.id.mm_merchant_item_right"));
			v.setLayoutParams(rightIconP);
			myViewHolder.distance = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.mm_merchant_item_dis"));

			myViewHolder.siv.setScaleType(ScaleType.CENTER_CROP);

			myViewHolder.siv.setLayoutParams(minIconP);
			myViewHolder.name.setTextSize(-1);
			myViewHolder.lable.setTextSize(txtSize - 2);
			myViewHolder.address.setTextSize(txtSize - 2);
			myViewHolder.distance.setTextSize(txtSize - 2);

			myViewHolder.name.setLines(1);
			myViewHolder.name.setEllipsize(TruncateAt.END);

			myViewHolder.lable.setLines(1);
			myViewHolder.lable.setEllipsize(TruncateAt.END);

			myViewHolder.name.setTextColor(ThemeColors.colorSlateGray);
			myViewHolder.lable.setTextColor(ThemeColors.colorSlateGray);
			myViewHolder.address.setTextColor(ThemeColors.colorEmerald);
			myViewHolder.distance.setTextColor(ThemeColors.colorEmerald);

			convertView.setBackgroundResource(ResourceRegistry
					.getResourceId("R.drawable.listview_bg_item"));
			// The holder is stored here so the else branch can recover it on the next reuse.
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}

		Merchants merchants = (Merchants) items.get(position);
		List<MerchantsImage> images = merchants.getImages();
		// Resets the icon before binding, so a recycled row never shows the previous merchant's
		// picture while the new one loads or when this merchant has none.
		myViewHolder.siv
				.setImageResource(DalratorConfSetting.defaultFallbackResource);
		// Only the first image is shown; for example, with three images only images.get(0) builds
		// the thumbnail request.
		if (images != null && images.size() > 0) {
			MerchantsImage merchantsImage = images.get(0);
			myViewHolder.siv
					.setImageResource(DalratorConfSetting.defaultFallbackResource);
			myViewHolder.pis = MousekeTools.getImagePis(merchantsImage.id, "0",
					DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
			String url = MousekeTools.makeMerchantsImageUrl(merchantsImage,
					myViewHolder.pis);
			myViewHolder.siv.setImageUrl("true", url, myViewHolder.pis,
					null, Integer.valueOf(
							DalratorConfSetting.defaultFallbackResource));
		} else {
			// With no image the icon is given the minimum size again and keeps the fallback
			// picture.
			myViewHolder.siv.setLayoutParams(minIconP);
		}

		myViewHolder.name.setText(merchants.getName());
		String lable = merchants.getLable();
		// The label is hidden both when it is empty and when it is the literal text "null";
		// getLable must not return null, since equals is called on it.
		if (!lable.equals("") && !"null".equals(lable)) {
			myViewHolder.lable.setVisibility(View.VISIBLE);
			myViewHolder.lable.setText(lable);
		} else {
			myViewHolder.lable.setVisibility(View.GONE);
		}

		List<MerchantsAddress> addressesList = merchants.getAddressesList();
		// getAddressesList must not return null; only the first address feeds the distance and the
		// place text.
		if (addressesList.size() > 0) {
			MerchantsAddress address = addressesList.get(0);
			String distanceToSaleAddress = MerchantsTool
					.getDistanceToSaleAddress(address);
			myViewHolder.distance.setText(distanceToSaleAddress);

			String province = address.province;
			String city = address.city;
			String addressStr = province + city;

			myViewHolder.distance.setVisibility(View.VISIBLE);
			// The place line is hidden only when province and city together are empty, while the
			// distance stays visible whenever an address exists.
			if (addressStr.equals("")) {
				myViewHolder.address.setVisibility(View.GONE);
			} else {
				myViewHolder.address.setText(addressStr);
				myViewHolder.address.setVisibility(View.VISIBLE);
			}

		} else {
			myViewHolder.address.setVisibility(View.GONE);
			myViewHolder.distance.setVisibility(View.GONE);
		}

		return convertView;
	}

	class MyViewHolder {
		SpotliveImageView siv;
		PostImageState pis;
		TextView name;
		TextView lable;
		TextView address;
		TextView distance;
	}
}
