/*
 * Lists the products of the first merchant category parsed from the current item's options, one
 * row per product, with its first image sized to the screen width. updateList loads the item,
 * fills the products field and installs a fresh adapter, which reads that field for both the count
 * and the rows. A tap only acts when CurrentApp.currentAppIsShunfengche() is true. In that case it
 * copies the product's first group pricing into the static fields of SuyunOrderInfoClass, stores
 * the product in the static merchantsProduct and opens the next screen.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderInfoClass;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class MerchantsCategoryProductModule extends SpotliveModule {
	ListView listView;

	public MerchantsCategoryProductModule(Context context) {
		super(context);
		// Created once in the constructor and added to the layout in setAndStart; its adapter is
		// replaced on each updateList.
		listView = new ListView(context);
		listView.setDividerHeight(0);
	}

	/**
	 * Set by updateList to the first category's products; both the click handler and the adapter
	 * index into it by list position.
	 */
	List<MerchantsProduct> products;

	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		this.currentLayout.addView(listView, params);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MerchantsProduct product = products.get(position);
				if (CurrentApp.currentAppIsShunfengche()) {
					List<MerchantsGroupPricing> groupPricings = product.getPricing().getGroupPricings();
					// Products without group pricing ignore the tap. The first group pricing
					// supplies the base distance (qtyAbove) and the extra price (groupPrice),
					// while the default price's settlementFee becomes the base money.
					if (groupPricings.size() != 0) {
						SuyunOrderInfoClass.serverBaseMoney = product.getPricing().getDefaultPrice().settlementFee;
						SuyunOrderInfoClass.serverBaseDistance = groupPricings.get(0).qtyAbove;
						SuyunOrderInfoClass.serverMorePrice = groupPricings.get(0).groupPrice;
						SuyunOrderInfoClass.serverCarName = product.getName();
						// Stored statically so the screen opened next can read the chosen product.
						merchantsProduct = product;
						MousekeTools.displayNextUi(null, null, 100052, "", null, SpotLiveEngine.userInfo, context);
					}
				}
			}
		});
	}

	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// The item is re-read from the transaction on each refresh; a missing item leaves the list
		// unchanged and the no-data layout hidden.
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null)
			return;
		setTitle(item.getTitle());
		List<MerchantsCategory> categorys = MerchantsCategory.getMerchantsCategoriesFromStr(item.getOptions());
		// Only the first category is listed. With no categories the no-data layout is shown and no
		// adapter is set.
		if (categorys.size() == 0) {
			showNodataLayout();
			setNodataDesc("暂无数据");
		} else {
			products = categorys.get(0).getProducts();
			// A new adapter is installed rather than notifying the old one, so the list rebuilds
			// from the new products.
			streamlineAdapter = new StreamlineAdapter(context);
			listView.setAdapter(streamlineAdapter);
		}
		
	}

	StreamlineAdapter streamlineAdapter;

	class StreamlineAdapter extends BaseAdapter {

		Context context;
		int count;

		public StreamlineAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The count is read fresh from products on each call and also kept in the count field.
		 */
		public int getCount() {
			count = products.size();
			return count;
		}

		/**
		 * Returns the position itself rather than a product, and every item id is 0.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MerchantsProduct product = products.get(position);
			SingleItemModuleViewHolder trainsTicketModuleViewHolder = null;
			View v;
			// Rows are inflated once and their holder is kept in the view tag, so only the text
			// and image are rebound when a row is reused.
			if (convertView == null) {
				trainsTicketModuleViewHolder = new SingleItemModuleViewHolder();
				v = View.inflate(context, com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.layout.bigtrip_list_item"), null);

				trainsTicketModuleViewHolder.spotliveImageView = (SpotliveImageView) v
						.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.bigtrip_item_img"));

				trainsTicketModuleViewHolder.txt_title = (TextView) v
						.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.bigtrip_item_title"));
				trainsTicketModuleViewHolder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size - 1);
				trainsTicketModuleViewHolder.txt_title.setTextColor(ThemeColors.colorGray);
				
				// In this app variant the divider line and the title are hidden, leaving only the
				// image; the title text is still set below.
				if (CurrentApp.currentAppIsShunfengche()) {
					v.findViewById(com.dalrator.sdk.engine.ResourceRegistry.getResourceId("R.id.bigtrip_item_line")).setVisibility(View.GONE);
					trainsTicketModuleViewHolder.txt_title.setVisibility(View.GONE);
				}

				v.setTag(trainsTicketModuleViewHolder);
			} else {
				v = convertView;
				trainsTicketModuleViewHolder = (SingleItemModuleViewHolder) v.getTag();
			}

			trainsTicketModuleViewHolder.txt_title.setText(product.getName());
			
			List<MerchantsImage> imgs = product.getProductImgs();
			MerchantsImage spotlittImg = null;
			// Only the first product image is shown; without one the fallback resource is
			// displayed.
			if (imgs.size() > 0)
				spotlittImg = imgs.get(0);
			
			if (spotlittImg != null){
				// The image takes the full screen width, and the helper returns the matching
				// height for that width from the image's data.
				int tail = SpotliveTabBarRootActivity.getScreenWidth();
				int h = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(tail, spotlittImg).getHeight();
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(tail, h);
				trainsTicketModuleViewHolder.spotliveImageView.setLayoutParams(layoutParams);
				trainsTicketModuleViewHolder.pis = MousekeTools.getImagePis(spotlittImg.id + "", "0",
						DalratorConfSetting.backGroundImageSize, "pimg", "0_0");
				String imageUrl = MousekeTools.makeMerchantsImageUrl(spotlittImg,
						trainsTicketModuleViewHolder.pis);
				AyLog.d("SearchGoodsAdapter", imageUrl);
				trainsTicketModuleViewHolder.spotliveImageView.setImageUrl("true", imageUrl,
						trainsTicketModuleViewHolder.pis, null, DalratorConfSetting.defaultFallbackResource);
			} else
				trainsTicketModuleViewHolder.spotliveImageView.setImageResource(DalratorConfSetting.defaultFallbackResource);

			return v;
		}

	}
	
	public static MerchantsProduct merchantsProduct;
}
