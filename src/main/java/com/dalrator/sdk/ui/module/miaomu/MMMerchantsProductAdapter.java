/*
 * Binds a list of MerchantsProduct items to list rows, each showing a thumbnail, name, short
 * description, current price and a struck-through second price. getView inflates and styles a row
 * only when it gets no recycled view, keeps the row's widgets in a MyViewHolder stored as the
 * view's tag, and fills them from the product at that position on every call. Callers pass a list
 * to setMdatas and then call notifyDatas to redraw; row sizes come from the screen width read once
 * in the constructor.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class MMMerchantsProductAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Raw list read by getCount and cast to MerchantsProduct in getView, so any other element type
	 * fails there with a ClassCastException.
	 */
	List mDatas;
	/**
	 * Base size for row text; the row views use it minus one to three, so row text scales with the
	 * configured window title size.
	 */
	private int txtSize = DalratorConfSetting.window_title_txtsize-2;
	boolean asUserInfoIcon = false;
	int iconWidth;
	int minHeight;
	int layoutPad;
	LinearLayout.LayoutParams minIconP;
	LinearLayout.LayoutParams currentIconP;

	/**
	 * Sizes are integer divisions of the screen width: for 1080 px, iconWidth is 270, minHeight is
	 * 270*4/5 = 216 (it multiplies before dividing), and layoutPad is 18. Every row's icon shares
	 * the one minIconP instance.
	 */
	public MMMerchantsProductAdapter(Context context) {
		this.context = context;
		
		iconWidth = (int) SpotliveTabBarRootActivity.getScreenWidth() / 4;
		minHeight = iconWidth * 4/5;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;
		layoutPad = (int) SpotliveTabBarRootActivity.getScreenWidth() / 60;
		mDatas = new ArrayList<MerchantsProduct>();
	}

	public void asUserInfoIcon() {
		asUserInfoIcon = true;
	}
		

	/**
	 * Null is ignored and the previous list is kept; the list is held by reference, so later
	 * changes to it show once notifyDatas is called.
	 */
	public void setMdatas(List mDatas) {
		if (mDatas != null)
			this.mDatas = mDatas;
	}

	public void notifyDatas() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
				
		MyViewHolder viewHolder = null;
		
		// Styling runs only for a newly inflated row; a recycled row keeps the sizes, colors and
		// visibility set here, and only its data is rebound below.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			
			convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.choose_tirekind_goods_item"), null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			viewHolder.siv = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_icon"));
			viewHolder.name = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_name"));
			viewHolder.desc = (TextView)convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_desc"));
			viewHolder.currentPrice = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price"));
			viewHolder.yuanjia = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_yuanjia"));
			// The strike-through marks this as the earlier price; ANTI_ALIAS_FLAG is included
			// because setFlags replaces all of the paint's flags.
			viewHolder.yuanjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			viewHolder.siv.setLayoutParams(minIconP);
			viewHolder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			viewHolder.name.setTextSize(txtSize - 1);
			viewHolder.desc.setTextSize(txtSize - 3);
			viewHolder.currentPrice.setTextSize(txtSize-2);
			viewHolder.yuanjia.setTextSize(txtSize - 3);
			
			viewHolder.desc.setSingleLine();
			
			// Miaomu rows get a one-line name plus the description line; other apps give the name
			// two lines and hide the description.
			if(CurrentApp.currentAppIsMiaomu()){
				viewHolder.name.setSingleLine();
				viewHolder.desc.setVisibility(View.VISIBLE);
			}else{
				viewHolder.name.setLines(2);
				viewHolder.desc.setVisibility(View.GONE);
			}
			
			
			viewHolder.name.setTextColor(ThemeColors.colorSlateGray);
			viewHolder.desc.setTextColor(ThemeColors.colorSlateGray);
			viewHolder.currentPrice.setTextColor(ThemeColors.colorBrick);
			viewHolder.yuanjia.setTextColor(Color.GRAY);
			
			convertView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));			
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		MerchantsProduct merchantsProduct = (MerchantsProduct) mDatas.get(position);
		
		viewHolder.desc.setText(merchantsProduct.getShortDescription());
		
		String producDesc = merchantsProduct.getName();
		
		viewHolder.name.setVisibility(View.VISIBLE);
		viewHolder.name.setText(producDesc);
		
		String basePrice = "";
		String yuanjiaPrice = "";
		
		// With a default price, the current price shows it and the second price shows the
		// manufacturer retail price, or "¥0.0" when that is exactly zero. Without one, the current
		// price shows "未设置" and the second price stays empty.
		MerchantsBasePrice basePriceItem = merchantsProduct.getPricing().getDefaultPrice();
		if(basePriceItem != null){
			
			basePrice = "¥"+basePriceItem.price;
			
			AyLog.d("Secret", "basePrice.manufacturerRetailPrice => "+basePriceItem.manufacturerRetailPrice);
			if(basePriceItem.manufacturerRetailPrice - 0.00000000000 == 0){
				
				yuanjiaPrice = "¥0.0";
			}else{
				yuanjiaPrice = "¥"+basePriceItem.manufacturerRetailPrice;
			}
			
		}else{
			basePrice = "未设置";
		}
		
		if(!basePrice.equals("")){
			viewHolder.currentPrice.setVisibility(View.VISIBLE);
			viewHolder.currentPrice.setText(basePrice);
		}
		
		// The second price is hidden for Miaomu even when it has text, and hidden in every app
		// when there was no default price.
		if(!yuanjiaPrice.equals("")){
			
			if(CurrentApp.currentAppIsMiaomu()){
				viewHolder.yuanjia.setVisibility(View.GONE);
			}else{
				viewHolder.yuanjia.setVisibility(View.VISIBLE);
			}
			viewHolder.yuanjia.setText(yuanjiaPrice);
		}else{
			viewHolder.yuanjia.setVisibility(View.GONE);
		}
		
		int defaultFallbackResource = DalratorConfSetting.defaultFallbackResource;
		
		// Resetting to the fallback first means a recycled row does not keep the previous
		// product's picture while the new one loads, or when this product has no images.
		viewHolder.siv.setImageResource(defaultFallbackResource);
		
		MerchantsImage merchantsImg = null;
		List merchantsImgs = merchantsProduct.getProductImgs();
		// Only the first product image is used as the thumbnail.
		if(merchantsImgs.size() > 0){
			
			merchantsImg = (MerchantsImage) merchantsImgs.get(0);
			
		}
		if (null != merchantsImg) {
			viewHolder.pis = MousekeTools.getImagePis(merchantsImg.id+"",
					"0", DalratorConfSetting.backGroundImageSize, "pimgthumb",
					"0_0");
			
			String url = MousekeTools.makeMerchantsImageUrl(merchantsImg,
					viewHolder.pis);
			AyLog.d("SearchGoodsAdapter", url);
			
			viewHolder.siv.setImageUrl("true", url, viewHolder.pis,
					null, defaultFallbackResource, asUserInfoIcon);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's widgets so findViewById runs once per inflated row; pis keeps the
	 * PostImageState built for the row's latest thumbnail.
	 */
	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView desc;
		TextView currentPrice;
		TextView yuanjia;
		PostImageState pis;

	}
}
