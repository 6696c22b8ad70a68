package com.dalrator.sdk.ui.module.subsidy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

/**
 * Shows one product picked from a product list (e.g. a tyre in ChooseTireKindModule): its picture,
 * name, brand, price and description, and the caller's function on it (立即购买 when it names none):
 * the product is bought now, as the goods details do, in the order confirmation (100033). The product
 * is handed over in the static field currentProduct.
 */
public class DalratorProductInfoActivity extends Activity {
	static MerchantsProduct currentProduct;

	/**
	 * Opens the product's page; title is shown on top, function names its button. The caller's other
	 * arguments (two objects, two numbers) are not needed to show a product.
	 */
	public static void goToThisProductInfoActivity(Context context, String title, MerchantsProduct product,
			Object merchants, Object item, int position, int count, Object function) {
		currentProduct = product;
		Intent intent = new Intent(context, DalratorProductInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("function", function == null ? "立即购买" : function.toString());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.dalrator_product_info"));
		MerchantsProduct product = currentProduct;
		if (product == null) {
			finish();
			return;
		}
		TextView title = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_title"));
		TextView name = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_name"));
		TextView brand = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_brand"));
		TextView price = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_price"));
		TextView desc = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_desc"));
		SpotliveImageView image = (SpotliveImageView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_image"));

		String titleStr = getIntent().getStringExtra("title");
		title.setText(titleStr == null ? "商品信息" : titleStr);
		name.setText(product.getName());
		brand.setText("品牌: " + product.getBrand());
		MerchantsBasePrice mainPrice = product.getPricing() == null ? null : product.getPricing().getDefaultPrice();
		price.setText(mainPrice == null ? "价格: 未设置" : "价格: ¥" + mainPrice.price);
		String description = product.getDescription();
		if (description == null || description.equals("")) {
			description = product.getShortDescription();
		}
		desc.setText(description == null ? "" : Html.fromHtml(description));
		TextView buy = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.dalrator_product_info_buy"));
		buy.setText(getIntent().getStringExtra("function"));
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(
						MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null));
				MousekeTools.displayNextUi(null, null, 100033, "", null, SpotLiveEngine.userInfo,
						DalratorProductInfoActivity.this);
			}
		});

		MerchantsImage firstImg = product.getFirstImg();
		if (firstImg != null) {
			PostImageState pis = MousekeTools.getImagePis(firstImg.id + "", "0", DalratorConfSetting.backGroundImageSize,
					"pimgthumb", "0_0");
			image.setImageUrl("true", MousekeTools.makeMerchantsImageUrl(firstImg, pis), pis, null,
					DalratorConfSetting.defaultFallbackResource);
		} else {
			image.setImageResource(DalratorConfSetting.defaultFallbackResource);
		}
	}
}
