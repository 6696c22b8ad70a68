/*
 * Shows a product handed over in a static field and turns it into cart goods for buying.
 * setAndStart picks the service product when one is set, else the goods product; initMainLayout
 * then inflates and binds the views, and updateUiView fills them. The price, retail price and
 * stock shown are read back from the Goods that getGoodsFromMerchantsGoods builds, the same
 * conversion that buyNow and DalratorProductInfoActivity use to hand a product to ShoppingPeople.
 * Favorites are toggled through MMDJFavoriteLocalTool, which reports back through the two listener
 * callbacks.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsBaseInventory;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsGroupPricing;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteLocalTool;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of a merchant's product (type 100065): pictures, name, price and retail price, stock,
 * description; rate it, keep it as a favorite (on the phone), choose a quantity and buy it now (100033).
 * The product is handed over in {@link #currentProduct}; a shop's service product is handed over in
 * {@link #merchantsProduct} and is bought as a service (no delivery).
 */
public class MerchantsGoodsDetailsModule extends SpotliveModule implements View.OnClickListener,
		MMDJFavoriteLocalTool.FavoriteMerchantsProductListener {

	/** The goods product to show. */
	public static MerchantsProduct currentProduct;
	/** A shop's service product to show (set by the business-sale page); wins over currentProduct. */
	public static MerchantsProduct merchantsProduct;

	/**
	 * The product shown and bought; set in setAndStart and null until then.
	 */
	MerchantsProduct product;
	/**
	 * True when the product came from merchantsProduct; buyNow then tags the goods as a service.
	 */
	boolean isService;
	/**
	 * Registered in the constructor with this module as its listener, so favorite changes come
	 * back through onFavorite and onCancleFavorite.
	 */
	MMDJFavoriteLocalTool favoriteLocalTool;

	LinearLayout mainLayout;
	LinearLayout slideLayout;
	SlideViewModule productSlide;
	TextView name;
	TextView price;
	TextView oldPrice;
	TextView stock;
	TextView shortDesc;
	TextView desc;
	ControlNumberButton numberButton;
	TextView rate;
	TextView favorite;
	AyButton buy;

	/**
	 * Base text size, two below the configured title size; for a title size of 18 this is 16,
	 * giving the name 17, price and buy button 16, rate and favorite 15 and the other texts 14.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 2;

	public MerchantsGoodsDetailsModule(Context context) {
		super(context);
		favoriteLocalTool = new MMDJFavoriteLocalTool(context);
		favoriteLocalTool.setFavoriteMerchantsProductListener(this);
	}

	/**
	 * The goods of a product for the cart and the order: price, postage, stock, pictures, the
	 * attribute set chosen (none: the default set), and the base/extra pricing of its group price.
	 */
	public static Goods getGoodsFromMerchantsGoods(MerchantsProduct product, MerchantsAttributes attributes) {
		// A null product gives null goods, so callers that use the result at once need a product.
		if (product == null)
			return null;
		Goods goods = new Goods();
		goods.goodsType = Goods.GOODSType_goodmanager;
		goods.setPid(product.getId());
		goods.setGoodsName(product.getName());
		// A missing SKU becomes an empty string, and the serial number copies that same value.
		goods.setSku(product.getSku() == null ? "" : product.getSku());
		goods.setGoodsSerialnumber(goods.getSku());
		goods.setServiceTag(product.getTag());
		goods.seteDelivery(product.geteDelivery());
		goods.setRelatedBoothId((int) product.getCloudBoothId());
		goods.setRelatedCategoryId((int) product.getCloudCategoryId());
		goods.setGoodsShippingFee("" + product.getShippingPrice());
		// The goods type is taken from the product order only when both are present; otherwise
		// goods.type keeps the value new Goods() gave it.
		if (product.getProductOrder() != null && product.getProductOrder().type != null)
			goods.type = product.getProductOrder().type;

		// The first gallery image wins and the product image is the fallback; with neither,
		// hasImage is an empty string instead of "true".
		MerchantsImage image = product.getFirstImg();
		if (image == null)
			image = product.getProductImg();
		if (image != null) {
			goods.setGoodsImageId(image.id);
			goods.setModifyTime(image.ts);
			goods.setHasImage("true");
		} else {
			goods.setHasImage("");
		}

		// Both prices stay 0 without pricing or a default price and are then written as strings
		// such as "0.0", which updateUiView reads back as no quote.
		double unitPrice = 0;
		double retailPrice = 0;
		if (product.getPricing() != null) {
			MerchantsBasePrice basePrice = product.getPricing().getDefaultPrice();
			if (basePrice != null) {
				unitPrice = basePrice.price;
				retailPrice = basePrice.manufacturerRetailPrice;
			}
			// Only the first group pricing is used: with a unit price of 10 and a first group with
			// qtyAbove 5 and groupPrice 8, base money is 10, base count 5 and more money 8.
			List groupPricings = product.getPricing().getGroupPricings();
			if (groupPricings != null && groupPricings.size() > 0) {
				MerchantsGroupPricing group = (MerchantsGroupPricing) groupPricings.get(0);
				goods.setGroupPricingId(group.id);
				goods.setBaseMoney(unitPrice);
				goods.setBaseCount(group.qtyAbove);
				goods.setMoreMoney(group.groupPrice);
			}
		}
		goods.setGoodsPrice("" + unitPrice);
		goods.setOriginalPrice("" + retailPrice);

		// Stock defaults to the default inventory's quantity, or 0 without one; a chosen attribute
		// set replaces it with that set's own quantity.
		int quantity = 0;
		if (product.getInventory() != null && product.getInventory().getDefaultInventory() != null)
			quantity = product.getInventory().getDefaultInventory().quantity;
		JSONObject attrs = new JSONObject();
		if (attributes != null) {
			goods.setValueSetId(attributes.getValueSetId());
			quantity = attributes.getQuantity();
			List list = attributes.getAttributeList();
			if (list != null) {
				for (Object o : list) {
					MerchantsAttribute attribute = (MerchantsAttribute) o;
					try {
						// Each attribute is stored under its label, with the display name
						// preferred over the raw value; a repeated label overwrites the earlier
						// entry, since JSONObject.put replaces.
						attrs.put(attribute.label, attribute.valueName == null ? attribute.value : attribute.valueName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Without attributes the goods carry the default value set and an empty attribute
			// object.
			goods.setValueSetId(Goods.Default_valueSetId);
		}
		goods.setAttrJsonStr(attrs);
		goods.setGoodsInventory(quantity);
		// The count always starts at 1; buyNow sets the chosen count after building.
		goods.setGoodsNum(1);
		return goods;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// The service product is checked first, so it wins whenever both static fields are set.
		isService = merchantsProduct != null;
		product = isService ? merchantsProduct : currentProduct;
		// With no product the screen shows the no-data message and returns before initMainLayout
		// runs, so the detail views stay null.
		if (product == null) {
			showNodataLayout();
			setNodataDesc("没有找到该商品");
			return;
		}
		setTitle(product.getName());
		initMainLayout();
		updateUiView();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Only the service product is cleared here, so a later module opened without a new service
		// product falls back to currentProduct, which is left as it is.
		merchantsProduct = null;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.merchants_goods_details"), null);
		// The layout must be attached and its views bound here before updateUiView writes to them.
		currentLayout.addView(mainLayout, params);
		slideLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_slide"));
		name = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_name"));
		price = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_price"));
		oldPrice = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_old_price"));
		stock = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_stock"));
		shortDesc = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_short_desc"));
		desc = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_desc"));
		numberButton = (ControlNumberButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_num"));
		rate = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_rate"));
		favorite = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_favorite"));
		buy = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.merchants_goods_details_buy"));

		name.setTextSize(txtSize + 1);
		price.setTextSize(txtSize);
		price.setTextColor(ThemeColors.colorBrick);
		oldPrice.setTextSize(txtSize - 2);
		// setFlags replaces all paint flags, so anti-aliasing is set again beside the
		// strike-through used for the retail price.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		stock.setTextSize(txtSize - 2);
		shortDesc.setTextSize(txtSize - 2);
		desc.setTextSize(txtSize - 2);
		rate.setTextSize(txtSize - 1);
		favorite.setTextSize(txtSize - 1);
		buy.setText("立即购买");
		buy.setTextSize(txtSize);
		rate.setOnClickListener(this);
		favorite.setOnClickListener(this);
		buy.setOnClickListener(this);

		// The slide is created here but only started in updateUiView when the product has images.
		productSlide = new SlideViewModule(context);
		productSlide.setPadding(0, 0, 0, 0);
		slideLayout.addView(productSlide, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void updateUiView() {
		List images = product.getProductImgs();
		if (images != null && images.size() > 0) {
			productSlide.setMerchantsImages(images);
			productSlide.setAndStart(null, context);
		} else {
			// With no product images the whole slide area is hidden instead of left empty.
			slideLayout.setVisibility(View.GONE);
		}
		// Prices are read back from the converted goods rather than from the pricing, so they
		// match what buyNow puts in the cart.
		Goods goods = getGoodsFromMerchantsGoods(product, null);
		name.setText(product.getName());
		// A unit price of 0, the value when no price is set, shows 暂无报价 instead of an amount.
		double unitPrice = Double.parseDouble(goods.getGoodsPrice());
		price.setText(unitPrice > 0 ? "¥" + goods.getGoodsPrice() : "暂无报价");
		double retail = Double.parseDouble(goods.getOriginalPrice());
		// The struck-through retail price appears only when it is above the unit price: 129.0 over
		// 99.0 shows ¥129.0, while a missing retail price of 0 hides it.
		if (retail > unitPrice) {
			oldPrice.setVisibility(View.VISIBLE);
			oldPrice.setText("¥" + goods.getOriginalPrice());
		} else {
			oldPrice.setVisibility(View.GONE);
		}
		MerchantsBaseInventory inventory = product.getInventory() == null ? null : product.getInventory().getDefaultInventory();
		// Stock is counted only when manageStock is non-zero: the quantity and unit are shown and
		// cap the number button; otherwise stock reads as plentiful and the count has no limit.
		if (inventory != null && inventory.manageStock != 0) {
			stock.setText("库存: " + inventory.quantity + (inventory.quantityUnit == null ? "" : inventory.quantityUnit));
			numberButton.setMaxNumber(inventory.quantity);
		} else {
			stock.setText("库存: 充足");
			numberButton.setMaxNumber(ControlNumberButton.unLimitedNumber);
		}
		// The chosen quantity restarts at 1 each time the views are filled.
		numberButton.setCount(1);
		shortDesc.setText(product.getShortDescription() == null ? "" : product.getShortDescription());
		desc.setText(product.getDescription() == null ? "" : product.getDescription());
		rate.setText("评价");
		// The label starts from the locally stored favorite state; later changes arrive through
		// the listener callbacks.
		showFavorite(favoriteLocalTool.thisProductHasBeFavorite(product));
	}

	private void showFavorite(boolean isFavorite) {
		favorite.setText(isFavorite ? "已收藏" : "收藏");
		favorite.setTextColor(isFavorite ? ThemeColors.colorBrick : ThemeColors.colorGray);
	}

	@Override
	public void onClick(View v) {
		// When AvoidDoubleClick.clickAble() returns false the click is ignored.
		if (!AvoidDoubleClick.clickAble())
			return;
		if (v == rate) {
			RateTools.evaluation(context, product);
		} else if (v == favorite) {
			// The label is not changed here; it follows the onFavorite or onCancleFavorite
			// callback.
			favoriteLocalTool.favoriteProduct(product);
		} else if (v == buy) {
			buyNow();
		}
	}

	/** Buys the chosen quantity now: the order confirmation opens with this goods. */
	final void buyNow() {
		int num = numberButton.getCount();
		// A count of 0 or less stops with a prompt and adds nothing to the cart.
		if (num <= 0) {
			Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
			return;
		}
		// Fresh goods are built on each tap, so the current count and service tag go on a new
		// object.
		Goods goods = getGoodsFromMerchantsGoods(product, null);
		goods.setGoodsNum(num);
		// A service product's own tag is replaced with the service tag.
		if (isService)
			goods.setServiceTag("服务类型商品");
		// The goods are added to the buy list before level 100033 opens.
		ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
		displayNextLevel(null, null, "100033", "", null);
	}

	@Override
	public void onFavorite() {
		showFavorite(true);
		Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancleFavorite() {
		showFavorite(false);
		Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
	}
}
