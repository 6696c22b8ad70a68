/*
 * Shows the products of the first merchants category found in the current transaction item as a
 * two-column grid of image cells with prices, and opens a product's details when a cell is tapped.
 * setAndStart builds the grid and adapter, and updateList must run after it because it reads the
 * item, swaps in the product list and refreshes that adapter. The adapter sizes every image and
 * picks which text fields are visible by looking only at the first product. The outer class and
 * its inner adapter share the products list and the computed cell width.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen width is split into equal gaps and two equal columns, and the products list is shared
 * with the inner adapter, which reads it on every call.
 */
public class MMDJCategoryProductModule extends SpotliveModule {
	private HeaderGridView gridview;
	private BluetwinsAdapter bluetwinsAdapter;
	private int verticalSpacing;
	private int gridview_item_img_w;
	List products;

	public MMDJCategoryProductModule(Context context) {
		super(context);
		// One sixtieth of the screen width is used both as grid padding and as the gap between
		// cells, so with a 1080 px wide screen the spacing is 18 px.
		verticalSpacing = (SpotliveTabBarRootActivity.getScreenWidth()) / 60;
		// Three gaps (left padding, middle spacing, right padding) are removed before halving, so
		// 1080 px gives (1080 - 54) / 2 = 513 px per column.
		gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - verticalSpacing * 3) / 2;
		products = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		gridview = (HeaderGridView) View.inflate(context, ResourceRegistry.getResourceId("R.layout.bluetwins_gridview"), null);
		gridview.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
		// A transparent selector keeps tapped cells from showing the default highlight.
		gridview.setSelector(new ColorDrawable(0)); // 去掉GridView选中时的背景
		gridview.setVerticalSpacing(verticalSpacing);
		gridview.setHorizontalSpacing(verticalSpacing);
		currentLayout.addView(gridview, params);
		
		currentLayout.setBackgroundColor(ThemeColors.colorSilver);

		bluetwinsAdapter = new BluetwinsAdapter(context);
		// At this point products is still the empty list from the constructor, so setShow returns
		// at once and the display flags stay false until updateList supplies data.
		bluetwinsAdapter.setShow();

		gridview.setAdapter(bluetwinsAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(AvoidDoubleClick.clickAble()) {
					// The tapped position is used directly as the index into products, and the
					// product is handed over through a static field that the details module reads.
					MerchantsProduct product = (MerchantsProduct) products.get(position);
					MerchantsGoodsDetailsModule.currentProduct = product;
					// Opens the screen with id 100065, the same target the favorites list uses for
					// product details.
					MousekeTools.displayNextUi(null, null, 100065, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	@Override
	public void updateList() {
		super.updateList();

		hideNodataLayout();

		// The item is taken from the transaction again on each refresh; with no item the category
		// list is empty and the no-data text is shown instead.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		List<MerchantsCategory> categories = item != null ? MerchantsCategory.getMerchantsCategoriesFromStr(item.getOptions()) : new ArrayList<MerchantsCategory>();
		if (categories.size() == 0) {
			showNodataLayout();
			setNodataDesc("暂无数据");
		} else {
			// Only the first category is shown; any further categories in the options are ignored.
			MerchantsCategory mc = categories.get(0);
			products = mc.getProducts();
			// setShow must run before notifyDataSetChanged so the image height and visibility
			// flags come from the new first product before cells are built.
			bluetwinsAdapter.setShow();
			bluetwinsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cell views are built with a layout and visibility flags that setShow derives once from the
	 * first product, and each cell's image and prices are bound on every getView call.
	 */
	class BluetwinsAdapter extends BaseAdapter {

		LinearLayout.LayoutParams layoutParams;
		AbsListView.LayoutParams layoutParams_mainlayout;

		int count;

		boolean showTitle = false;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;

		int textSize;

		Context context;

		public BluetwinsAdapter(Context context) {
			this.context = context;

			// Starts each image as a square of the column width; setShow replaces it with a scaled
			// height when the first product has an image.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);

			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		/**
		 * Reads the size live from products, so replacing the list in updateList is picked up on
		 * the next notifyDataSetChanged.
		 */
		public int getCount() {
			count = products.size();
			return count;
		}

		public void setShow() {
			if (products.size() == 0) {
				return;
			}

			MerchantsProduct product = (MerchantsProduct) products.get(0);
			if (product == null) {
				return;
			}

			if(product.getFirstImg()!=null){
				// The height is scaled from the first product's image to fit the column width, and
				// that same height is used for every cell in the grid.
				int imgViewH = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(gridview_item_img_w, product.getFirstImg()).getHeight();
				layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, imgViewH);
			}
			
			String title = product.getShortDescription();
			// When the price field is null, string concatenation yields the text "null", which is
			// why that text is tested along with the empty string.
			String price = "" + product.getPricing().getDefaultPrice().manufacturerRetailPrice;
			String current_price = "" + product.getPricing().getDefaultPrice().price;

			// The title line is always hidden; only the short description, shown in the subtitle
			// view, is ever made visible.
			showTitle = false;
			if (!title.equals("") && !title.equals("null")) {
				showSubTitle = true;
			} else {
				showSubTitle = false;
			}
			if (!price.equals("") && !price.equals("null")) {
				showPrice = true;
			} else {
				showPrice = false;
			}

			if (!current_price.equals("") && !current_price.equals("null")) {
				showCurrentPrice = true;
			} else {
				showCurrentPrice = false;
			}

		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.bluetwins_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_img"));
				// The shared layoutParams object is applied only when a cell view is first
				// inflated, so a later setShow affects only cells created after it.
				holder.spotliveImageView.setLayoutParams(layoutParams);
				holder.layout = (RelativeLayout) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_price_layout"));
				holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_title"));
				holder.txt_subTitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_subtitle"));
				holder.txt_price = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_price_original"));
				holder.txt_price_current = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.bluetwins_price_discount"));
				// Strikes through the original price so it reads as the price before discount.
				holder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.txt_subTitle.setLines(3);
				holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_title.setTextSize(textSize);

				holder.txt_subTitle.setTextSize(textSize - 1);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);

				holder.txt_price_current.setTextColor(ThemeColors.colorBrick);
				holder.txt_title.setTextColor(ThemeColors.colorGray);
				holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
				holder.txt_price.setTextColor(ThemeColors.colorGray);

				// Visibility is decided here only for newly inflated views; recycled views keep
				// the visibility they got when they were created.
				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else {
					holder.txt_title.setVisibility(View.GONE);
				}
				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.txt_subTitle.setVisibility(View.GONE);
				}
				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price.setVisibility(View.GONE);
				}
				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price_current.setVisibility(View.GONE);
				}
				// Hides the whole price row when neither price line is visible.
				if (!showPrice && !showCurrentPrice) {
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.layout.setVisibility(View.VISIBLE);
				}
				convertView.setBackgroundColor(ThemeColors.colorIvory);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// Everything below runs for both new and recycled views, so each cell's image and text
			// always match its position.
			MerchantsProduct product = (MerchantsProduct) products.get(position);

			if (product.getFirstImg() != null) {
				// The image request parameters are built from the image id and stored on the
				// holder before the URL is formed from them.
				holder.pis = MousekeTools.getImagePis(product.getFirstImg().id + "", "0", DalratorConfSetting.backGroundImageSize, "pimg", "0_0");
				String imageUrl = MousekeTools.makeMerchantsImageUrl(product.getFirstImg(), holder.pis);
				holder.spotliveImageView.setImageUrl("true", imageUrl, holder.pis, null, DalratorConfSetting.defaultFallbackResource, true);
			} else {
				// Products without an image show the fallback resource, which also clears any
				// image left in a recycled view.
				holder.spotliveImageView.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			
			String title = product.getShortDescription();
			holder.txt_subTitle.setText(title);

			String price = "" + product.getPricing().getDefaultPrice().manufacturerRetailPrice;
			String current_price = "" + product.getPricing().getDefaultPrice().price;
			holder.txt_price.setText("¥" + price);
			holder.txt_price_current.setText("¥" + current_price);

			return convertView;
		}
	}

}
