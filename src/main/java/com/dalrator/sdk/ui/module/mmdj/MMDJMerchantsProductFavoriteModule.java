/*
 * Shows the products saved by MMDJFavoriteLocalTool in a pull-to-refresh list titled as the user's
 * favorites, and opens a product's details screen when a row is tapped. The list is reloaded from
 * local storage each time the screen resumes, so products added or removed on the details screen
 * show up on return. The click handler uses the same products list that was last handed to the
 * adapter.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class MMDJMerchantsProductFavoriteModule extends SpotliveModule {

	MMMerchantsProductAdapter productAdapter;
	List products;
	MMDJFavoriteLocalTool favoriteLocalTool;

	public MMDJMerchantsProductFavoriteModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The transaction is stored directly and the list layout is built here, without calling
		// the superclass version of this method.
		this.transaction = transaction;
		setTitle("我的收藏");
		initMainLayout();
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		productAdapter = new MMMerchantsProductAdapter(context);
		favoriteLocalTool = new MMDJFavoriteLocalTool(context);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Until the first resume loads favorites, products is null and taps are ignored.
				if (products == null)
					return;
				int head = listView.getHeaderViewsCount();
				// The list's header rows are counted in the click position, so with one header a
				// tap on position 1 maps to products index 0.
				position -= head;
				MerchantsProduct selectedProduct = (MerchantsProduct) products.get(position);
				MerchantsGoodsDetailsModule.currentProduct = selectedProduct;
				MousekeTools.displayNextUi(null, null, 100065, "", null, SpotLiveEngine.userInfo, context);
			}
		});
	}

	public void spotliveOnResume() {
		super.spotliveOnResume();
		products = favoriteLocalTool.readyToReader();
		productAdapter.setMdatas(products);
		productAdapter.notifyDataSetChanged();
	}
}
