/*
 * Shows a refreshable list of merchants found by a location search in the category held in the
 * current item's option2, each with its nearest address and its top products. setAndStart builds
 * the layout and adapter first, then starts the search task, whose callback replaces merchantsList
 * and refreshes the outer BusinessAdapter. Each outer row is itself an AyListView: the header
 * shows the merchant, the footer shows hours and an entry to the shop, and a BusinessItemAdapter
 * fills the middle with at most two products from the merchant's hot category. Product rows open a
 * details screen or buy one unit at once through payForShopSoon.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMDJBoothListModule extends SpotliveModule {

	/**
	 * Created in initMainLayout and read by the search callback, which refreshes it only when it
	 * is not null.
	 */
	BusinessAdapter businessAdapter;
	/**
	 * Raw list of Merchants shared by the search callback, which replaces it, and BusinessAdapter,
	 * which reads this field on every call and so sees each replacement.
	 */
	List merchantsList;

	public MMDJBoothListModule(Context context) {
		super(context);
		this.listView = new RefreshListView(context);
		this.merchantsList = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		this.item = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());

		// Runs before the search so the adapter is attached before the callback can call
		// notifyDataSetChanged; with no item found, the list stays empty and no search starts.
		initMainLayout();

		if (item != null) {
			setTitle(item.getTitle());
			getMerchantsData(item);
		}

	}

	/**
	 * Adds the list view to the module's layout and attaches a new BusinessAdapter, creating
	 * merchantsList again if it is null so getCount has a list to read.
	 */
	private void initMainLayout() {
		currentLayout.addView(this.listView, params);

		if (null == merchantsList) {
			merchantsList = new ArrayList();
		}
		businessAdapter = new BusinessAdapter(context);
		listView.setAdapter(businessAdapter);
	}

	/**
	 * 取option2的值作为商家的大分类，按位置搜索这个大分类的商家，如果商家有多个地址 取最近的那个地址展示。
	 * 
	 * 然后展示商家热门分类下的商品。
	 * 
	 * 使用两个Adapter嵌套来实现。
	 */

	private void getMerchantsData(Item item) {
		// The option2 value is the category code passed to the location-based merchant search.
		String classifyCode = item.getOption2();

		MerchantsSearchTask task = new MerchantsSearchTask(context, "location",
				classifyCode);

		// Both success paths handle the response the same way: parse it, order it with
		// getMerchantsByOrder, refresh the list and tell the user when nothing was found.
		task.setSearchMerchantsListener(new MerchantsSearchTask.SearchMerchantsListener() {
			@Override
			public void onSucessNoKeyWords(String response) {

				if (merchantsList != null) {
					merchantsList.clear();
				}

				// 获取到商家信息
				merchantsList = Merchants.getMerchants(response);

				merchantsList = Merchants.getMerchantsByOrder(merchantsList);

				if (businessAdapter != null) {
					businessAdapter.notifyDataSetChanged();
				}
				// An empty result still refreshes the list before the dialog shows, so any earlier
				// rows disappear.
				if (merchantsList.size() == 0) {
					AyDialog.showSimpleMsgOnlyOk(context, "没有搜索到相关商家");
				}
			}

			@Override
			public void onSucessHasKeyWords(String response) {

				if (merchantsList != null) {
					merchantsList.clear();
				}

				merchantsList = Merchants.getMerchants(response);

				merchantsList = Merchants.getMerchantsByOrder(merchantsList);

				if (businessAdapter != null) {
					businessAdapter.notifyDataSetChanged();
				}

				if (merchantsList.size() == 0) {
					AyDialog.showSimpleMsgOnlyOk(context, "没有搜索到相关商家");
				}
			}

			@Override
			public void onFailed() {
			}
		});
		task.execute();

	}

	/**
	 * 马上支付
	 * */
	final void payForShopSoon(Goods goods) {
		// A null goods value is ignored; otherwise the quantity is fixed at one and the goods
		// become the only item in the single-shop purchase before the next screen is shown.
		if (goods != null) {
			goods.setGoodsNum(1);
			goods.setServiceTag("服务类型商品");
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
			MousekeTools.displayNextUi(null, null,
					100033, "", null,
					SpotLiveEngine.userInfo, context);
		}
	}

	/**
	 * Outer adapter with one row per merchant; every row hosts its own nested product list.
	 */
	class BusinessAdapter extends BaseAdapter {

		Context context;
		LinearLayout.LayoutParams iconParams;

		public BusinessAdapter(Context context) {
			this.context = context;
			// The merchant icon is a square one sixth of the screen wide, for example 120 by 120
			// pixels on a 720 pixel screen.
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		}

		@Override
		public int getCount() {
			return merchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainViewHolder holder;
			// A new row builds a nested AyListView with header and footer inflated once; a
			// recycled row reuses the holder stored in its tag and only rebinds data below.
			if (convertView == null) {
				holder = new MainViewHolder();
				holder.listView = new AyListView(context);
				holder.headView = (LinearLayout) View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.business_item_list_head"),
						null);
				holder.footView = (LinearLayout) View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.business_item_list_foot"),
						null);
				holder.headView.setBackgroundColor(ThemeColors.colorWhite);
				holder.footView.setBackgroundColor(ThemeColors.colorWhite);
				// The header and footer must be added before setAdapter is called on this list
				// further down.
				holder.listView.addHeaderView(holder.headView);
				holder.listView.addFooterView(holder.footView);
				holder.foot_state = (TextView) holder.footView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_foot_state"));
				holder.foot_time = (TextView) holder.footView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_foot_time"));
				holder.foot_in = (TextView) holder.footView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_foot_in"));
				holder.foot_in.setTextColor(ThemeColors.colorOrange);
				holder.head_icon = (SpotliveImageView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_icon"));
				holder.head_icon.setLayoutParams(iconParams);
				holder.head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.head_name = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_name"));
				holder.head_rating_title = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_rating_title"));
				holder.head_rating_value = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_rating_value"));
				holder.head_distance = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_distance"));
				holder.head_certification = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_certification"));
				holder.head_address = (TextView) holder.headView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_head_address"));
				holder.head_name.setSingleLine();
				holder.head_address.setSingleLine();
				holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
				holder.head_address.setEllipsize(TextUtils.TruncateAt.END);

				// Sizes follow the module's current text size; secondary text is two points
				// smaller and the open-state label three points smaller.
				holder.head_name.setTextSize(currentTxtSize);
				holder.head_rating_title.setTextSize(currentTxtSize - 2);
				holder.head_rating_value.setTextSize(currentTxtSize - 2);
				holder.head_address.setTextSize(currentTxtSize - 2);
				holder.head_distance.setTextSize(currentTxtSize - 2);
				holder.head_certification.setTextSize(currentTxtSize - 2);
				holder.foot_state.setTextSize(currentTxtSize - 3);
				holder.foot_time.setTextSize(currentTxtSize - 2);
				holder.foot_in.setTextSize(currentTxtSize - 2);
				holder.foot_state.setTextColor(ThemeColors.colorWhite);
				holder.head_certification.setTextColor(ThemeColors.colorOrange);
				holder.head_address.setTextColor(ThemeColors.colorGray);
				holder.head_rating_title.setTextColor(ThemeColors.colorGray);
				holder.head_distance.setTextColor(ThemeColors.colorGray);

				holder.foot_state.setBackgroundColor(ThemeColors.colorOrange);
				// The nested list itself is the row view, so the holder is tagged on it for
				// recycling.
				convertView = holder.listView;
				convertView.setTag(holder);
			} else {
				holder = (MainViewHolder) convertView.getTag();
			}
			// Stays empty when the merchant has no hot category, which leaves the row with only
			// its header and footer.
			List<MerchantsProduct> todayTopThree = new ArrayList<MerchantsProduct>();
			final Merchants merchants = (Merchants) merchantsList.get(position);
			holder.head_certification.setText(merchants.getLable());

			MerchantsCategory hotCangegory = merchants.getHotCategory();
			if (hotCangegory != null) {
				todayTopThree = hotCangegory.getProducts();
			}

			List<MerchantsImage> imgList = merchants.getImages();
			MerchantsImage image = null;
			// Only the first merchant image is used for the icon; with no images the fallback
			// resource is shown.
			if (imgList.size() > 0) {
				image = imgList.get(0);
			}
			if (image != null) {
				// Builds a thumbnail image state from the image id and the configured background
				// size, and the URL is then derived from the image and that state.
				holder.postImageState = MousekeTools.getImagePis(
						"" + image.id, "0",
						DalratorConfSetting.backGroundImageSize, "pimgthumb",
						"0_0");
				String picUrl = MousekeTools.makeMerchantsImageUrl(image,
						holder.postImageState);
				holder.head_icon.setImageUrl("true", picUrl,
						holder.postImageState, null,
						DalratorConfSetting.defaultFallbackResource);
			} else {
				holder.head_icon
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			List<MerchantsAddress> addresses = merchants.getAddressesList();

			MerchantsAddress address = null;
			// With no addresses the address stays null and the footer hides its hours and open
			// state.
			if (addresses != null && addresses.size() > 0) {
				int addrSize = addresses.size();

				if (addrSize == 1) {
					address = addresses.get(0);
				} else {
					// 取距离最近的地址
					int distance_tmp = 0;
					// Keeps the address with the smallest distance reported by MerchantsTool; for
					// distances 500, 200 and 800 the first seeds the tracker, 200 replaces it and
					// 800 is skipped, so the second address is shown.
					for (int i = 0; i < addrSize; i++) {
						MerchantsAddress address_ = addresses.get(i);
						int distance = MerchantsTool
								.getIntDistanceToSaleAddress(address_);

						if (distance_tmp == 0
								|| distance_tmp > distance) {
							distance_tmp = distance;
							address = address_;
						}

					}

				}
			}

			if (address != null) {
				// Visibility is set back each time because a recycled row may have hidden these
				// views for a merchant without an address.
				holder.foot_state.setVisibility(View.VISIBLE);
				holder.foot_time.setVisibility(View.VISIBLE);
				holder.head_address
						.setText(address.streetAddress == null ? "暂无"
								: address.streetAddress);
				// The hours array is read at indexes 0 to 3 as morning start, morning end,
				// afternoon start and afternoon end, and the same array drives the open-state
				// text.
				String[] buessinessTime = MerchantsAddress
						.getBusinessHours(address);
				holder.foot_state
						.setText(MerchantsFragment
								.getBusinessMFState(buessinessTime));

				// A value of -1 at either end of a span shows that span as 暂无; for example start
				// 08:00, end 12:00 gives 08:00-12:00, while -1 and 18:00 in the afternoon pair
				// give 暂无.
				String morningStart = buessinessTime[0].equals("-1")
						|| buessinessTime[1].equals("-1") ? "暂无"
						: buessinessTime[0] + "-" + buessinessTime[1];
				String afternoonStart = buessinessTime[2].equals("-1")
						|| buessinessTime[3].equals("-1") ? "暂无"
						: buessinessTime[2] + "-" + buessinessTime[3];

				holder.foot_time.setText("上午:"
						+ morningStart + " 下午:"
						+ afternoonStart);

				holder.head_distance.setText(MerchantsTool
						.getDistanceToSaleAddress(address));
			} else {
				holder.foot_time.setVisibility(View.GONE);
				holder.foot_state.setVisibility(View.GONE);
			}

			holder.head_name.setText(merchants.getName());
			holder.foot_in.setText("店内看看");
			holder.foot_in.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Header and enter-shop clicks both write the merchant id into a static field
					// of BusinessSaleModule and then switch to the same next screen.
					BusinessSaleModule.merchantsId = merchants.getId();
					MousekeTools.displayNextUi(null, null,
							100051, "", null,
							SpotLiveEngine.userInfo, context);
				}
			});

			holder.headView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BusinessSaleModule.merchantsId = merchants.getId();
					MousekeTools.displayNextUi(null, null,
							100051, "", null,
							SpotLiveEngine.userInfo, context);
				}
			});

			// A fresh inner adapter is made on every bind so a recycled row never shows the
			// previous merchant's products.
			holder.itemAdapter = new BusinessItemAdapter();
			holder.itemAdapter.setMainItem(todayTopThree);
			holder.listView.setAdapter(holder.itemAdapter);

			return convertView;
		}

	}

	/**
	 * Inner adapter listing up to two products in descending priority order.
	 */
	class BusinessItemAdapter extends BaseAdapter {

		List<MerchantsProduct> products;

		/**
		 * Sorts the given list in place by priority, high first, then keeps the list itself when
		 * it has two or fewer entries, or copies its first two into a new list otherwise; for
		 * priorities 3, 9, 5 the result is 9 then 5.
		 */
		public void setMainItem(List<MerchantsProduct> products) {
			boolean isTrue = true;
			this.products = new ArrayList<MerchantsProduct>();
			this.insertSort(products, isTrue);
			if (products.size() <= 2) {
				this.products = products;
			} else {

				for (int i = 0; i < 2; i++) {
					this.products.add(products.get(i));
				}
			}
		}

		/* 按优先级插入排序，isTrue为true时从高到低 */
		private void insertSort(List<MerchantsProduct> array, boolean isTrue) {
			// Each element is moved left while it beats its left neighbour; the first failed
			// comparison stops the inner loop because everything to its left is already ordered.
			int size = array.size();
			for (int i = 1; i < size; i++) {
				for (int j = i; j > 0; j--) {
					boolean condition = false;
					MerchantsProduct product_currentValue = array.get(j);
					MerchantsProduct product_prevValue = array.get(j - 1);
					// When either product is null the condition stays false, so that element is
					// not moved further.
					if (product_currentValue != null
							&& product_prevValue != null) {
						if (isTrue) {
							condition = product_currentValue.getPriority() > product_prevValue
									.getPriority();
						} else {
							condition = product_currentValue.getPriority() < product_prevValue
									.getPriority();
						}

					}
					if (condition) {
						MerchantsProduct temp = array.get(j);
						array.set(j, array.get(j - 1));
						array.set(j - 1, temp);
					} else {
						break;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return this.products.size();
		}

		/**
		 * Returns the position rather than the product; click handlers below capture the product
		 * directly.
		 */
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
			ItemViewHolder holder;

			// A new row inflates the item layout and styles it once; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.business_item_list_item"), null);
				holder.title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_item_title"));
				holder.subtitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_item_subtitle"));
				holder.price_current = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_item_price"));
				holder.price_old = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_item_price_old"));
				// Setting the flags this way strikes through the old price and keeps
				// anti-aliasing.
				holder.price_old.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
				holder.pay = (AyButton) convertView.findViewById(ResourceRegistry.getResourceId("R.id.business_item_list_item_pay"));
				holder.title.setTextSize(currentTxtSize);
				holder.subtitle.setTextSize(currentTxtSize - 2);
				holder.price_current.setTextSize(currentTxtSize);
				holder.price_old.setTextSize(currentTxtSize - 2);
				holder.price_current.setTextColor(ThemeColors.colorOrange);
				holder.subtitle.setTextColor(ThemeColors.colorGray);
				holder.price_old.setTextColor(ThemeColors.colorGray);
				convertView.setBackgroundColor(ThemeColors.colorWhite);
				holder.pay.setText("支付");

				holder.pay.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.upload_info_unselect"),
						ResourceRegistry.getResourceId("R.drawable.upload_info_select"), ThemeColors.colorWhite, ThemeColors.colorOrange);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Captured as final so both click listeners act on this row's product even after the
			// view is recycled.
			final MerchantsProduct product = products.get(position);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// AvoidDoubleClick gates the details screen against repeated taps; the product
					// goes to the details module through its static field before the switch.
					if (AvoidDoubleClick.clickAble()) {
						MerchantsGoodsDetailsModule.currentProduct = product;
						MousekeTools.displayNextUi(null, null,
								100065,
								"", null, SpotLiveEngine.userInfo,
								MMDJBoothListModule.this.context);
					}
				}
			});

			holder.title.setText(product.getName());
			holder.subtitle.setText(product.getShortDescription());

			String price = null;
			String older_price = null;
			// Any exception while reading the default price shows 暂无 as the current price;
			// older_price then stays null, so the old price is hidden.
			try {
				price = "¥" + product.getPricing().getDefaultPrice().price;
				older_price = "¥"
						+ product
								.getPricing()
								.getDefaultPrice().manufacturerRetailPrice;
			} catch (Exception e) {
				price = "暂无";
			}

			holder.price_current.setText(price);

			if (older_price != null) {
				holder.price_old.setVisibility(View.VISIBLE);
				holder.price_old.setText(older_price);
			} else {
				holder.price_old.setVisibility(View.GONE);
			}

			// Pay converts the product to Goods and buys a single unit at once without going
			// through the details screen.
			holder.pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Goods goods = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(product, null);
					payForShopSoon(goods);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the header, footer and nested list views of one merchant row, plus its image state and
	 * current inner adapter.
	 */
	static class MainViewHolder {
		PostImageState postImageState;
		TextView head_name, head_rating_title, head_rating_value,
				head_address, head_distance, head_certification, foot_state,
				foot_time, foot_in;
		SpotliveImageView head_icon;
		LinearLayout headView;
		LinearLayout footView;
		AyListView listView;
		BusinessItemAdapter itemAdapter;
	}

	/**
	 * Holds the views of one product row so recycled rows skip the lookups.
	 */
	static class ItemViewHolder {
		TextView title, subtitle, price_current, price_old;
		AyButton pay;
	}

}
