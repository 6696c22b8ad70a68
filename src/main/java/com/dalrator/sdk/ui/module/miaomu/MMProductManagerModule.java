/*
 * Shows a list of merchant products, first from a JSON array cached in preferences and then from a
 * server request whose reply replaces both the cache and the list. setAndStart builds the list
 * view and adapter before reading the cache, because the cache step writes into the adapter. The
 * showProducts field is shared by the adapter, the click handler and the no-data check, and each
 * parse swaps in a new list, so every swap is followed by setMdatas. Tapping a row opens that
 * product's details.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMProductManagerModule extends SpotliveModule  {

	MMMerchantsProductAdapter  explorerGoodsAdapter ;

	Task_Body_JsonEntity getProducts ;
	List showProducts ;
	
	public MMProductManagerModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		showProducts = new ArrayList();
	}
	
	public void setAndStart(AyTransaction trans){
		setTitle("商品管理") ;
		initMainLayout() ;
		// Both branches make the same server request; the cache result only decides whether the
		// list is filled before the reply arrives.
		if(getProductsInfoAndInit()){
			getMcategory(false) ;
		}else{
			getMcategory(false) ;
		}
		checkHasData();
	}
	final void checkHasData(){
		if(showProducts.size()==0){
			showNodataLayout();
		}else{
			hideNodataLayout() ;
		}
		
	}
	private void initMainLayout() {
		currentLayout.addView(listView, params);
		explorerGoodsAdapter = new MMMerchantsProductAdapter(context);
		
		explorerGoodsAdapter.setMdatas(showProducts);
		listView.setAdapter(explorerGoodsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The click position counts header rows, so they are subtracted; a tap on a
					// header gives a negative index, get throws, and the empty catch ignores the
					// tap.
					int trueposition = position - listView.getHeaderViewsCount();
					try {
						if (CurrentApp.currentAppIsMiaomu()) {
							MMtools.displayMMProductDetailsNotShowBooth(context, (MerchantsProduct) showProducts.get(trueposition));
						} else {
							// Outside that app, the product is handed over through a static field
							// before the next level is shown.
							MerchantsGoodsDetailsModule.currentProduct = (MerchantsProduct) showProducts.get(trueposition);
							displayNextLevel(null, null, "100065", "", null);
						}
					} catch (Exception e) {
					}
				} 
			}
		});
		
		
	}
	
	final void saveProductsInfo(String res) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_product_info_all", res);
	}
	
	private boolean getProductsInfoAndInit() {
		String rs = "";
		boolean init = false ;
		PreferenceUtil.init(context);
		rs = PreferenceUtil.getString("miaomu_product_info_all", "");
		showProducts = getProductList(rs);
		if(showProducts.size()>0){
			explorerGoodsAdapter.setMdatas(showProducts) ;
			explorerGoodsAdapter.notifyDataSetChanged(); 
			checkHasData();
			init = true;
		}
		
		return init;
	}
	
	private void getMcategory(boolean h) {
		getProducts  = new Task_Body_JsonEntity(context);
		getProducts.setRequestUrl(DalratorConfSetting.CR_get_All_product, null);
		getProducts.hideDialog(h) ;
		getProducts.setTag(taskTag) ;
		getProducts.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String res) {
				saveProductsInfo(res);
				showProducts = getProductList(res);
				explorerGoodsAdapter.setMdatas(showProducts) ;
				explorerGoodsAdapter.notifyDataSetChanged();
				checkHasData();
			}
			public void onFailed(String res) {
				checkHasData();
			}
		});
		getProducts.executeFirst();
	}


	/**
	 * An array entry is kept only when it has an "object" key, whose string value is parsed as its
	 * own JSON object. A malformed entry stops parsing and returns the products read so far, and
	 * an empty cache string gives an empty list.
	 */
	final List getProductList(String res){
		List infos = new ArrayList();
		try{
			MerchantsProduct product;
			JSONArray array = new JSONArray(res);
			int size = array.length();
			for(int i =0;i<size;i++){
				JSONObject json = array.getJSONObject(i);
				if(json.has("object")) {
					String object = json.getString("object");
					product = MerchantsProduct.getMerchantsProduct(new JSONObject(object));
					infos.add(product);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return infos ;
	}
	
}
