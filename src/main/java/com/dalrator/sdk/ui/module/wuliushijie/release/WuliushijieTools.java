package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.collection.Collection;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.WLSJCollection;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helpers of the logistics-bidding app (wuliushijie): who the user is (driver or shipper),
 * the search tags written into a cargo's metaKeywords, reading a cargo's attribute sets
 * (STARTPOINT / ENDPOINT / OTHERINFO, see AyfoCloud) and an order's options, and the order state names.
 */
public class WuliushijieTools {

	/** Every cargo's metaKeywords start with this tag, so searching it lists all cargo. */
	public static final String totalTag = "物流世界货源";
	public static final String startTag = "起点:";
	public static final String endTag = "终点:";
	/** The search key that finds every posted cargo. */
	public static final String searchTotal = totalTag;

	/** The wuliushijie app runs and the stored user is an audited driver (car owner). */
	public static boolean isSijiOnWuliushijie() {
		if (!CurrentApp.currentAppIsWuliushijie()) {
			return false;
		}
		UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
		return user != null && user.isSijiInWLSJ();
	}

	/** The wuliushijie app runs and the user is not a driver: a shipper. */
	public static boolean isHuozhuOnWuliushijie() {
		return CurrentApp.currentAppIsWuliushijie() && !isSijiOnWuliushijie();
	}

	/** A driver may bid only once his driver audit has passed. */
	public static boolean hasRenzheng(UserInfo userInfo) {
		return userInfo != null && userInfo.isSijiInWLSJ();
	}

	/** A fresh stock number for a product being published. */
	public static String getSku() {
		return "SKU" + System.currentTimeMillis() + (1000 + new Random().nextInt(9000));
	}

	/** One value of an order's options JSON (keys such as "订单金额", "用车时间"), or "". */
	public static String getOptionsValue(String options, String key) {
		if (options == null || options.equals("")) {
			return "";
		}
		try {
			JSONObject object = new JSONObject(options);
			if (object.has(key) && !object.isNull(key)) {
				return object.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The value that a cargo holds for attribute code (e.g. "CARTYPE") of attribute set (e.g. "OTHERINFO"),
	 * or "". The code's attribute id comes from the cloud's attribute sets (SpotLiveEngine.ayfoCloud);
	 * without them the attribute whose label is the code is taken.
	 */
	public static String getResultOfAttr(MerchantsProduct product, String attrSetName, String code) {
		if (product == null || product.getInventory() == null || product.getInventory().getAttributesList() == null) {
			return "";
		}
		AyfoAttribute cloudSet = getCloudSet(attrSetName);
		String setId = null;
		String attrId = null;
		if (cloudSet != null) {
			setId = String.valueOf(cloudSet.setid);
			for (int j = 0; cloudSet.pool != null && j < cloudSet.pool.size(); j++) {
				AyfoAttr attr = (AyfoAttr) cloudSet.pool.get(j);
				if (code.equals(attr.code)) {
					attrId = String.valueOf(attr.id);
				}
			}
		}
		List sets = product.getInventory().getAttributesList();
		for (int i = 0; i < sets.size(); i++) {
			MerchantsAttributes set = (MerchantsAttributes) sets.get(i);
			boolean sameSet = attrSetName.equals(set.getAttrSetName()) || (setId != null && setId.equals(set.getAttrSetId()));
			if (!sameSet || set.getAttributeList() == null) {
				continue;
			}
			List attributes = set.getAttributeList();
			for (int j = 0; j < attributes.size(); j++) {
				MerchantsAttribute attribute = (MerchantsAttribute) attributes.get(j);
				boolean same = attrId != null ? attrId.equals(attribute.attrId) : code.equals(attribute.label);
				if (same && attribute.value != null && !attribute.value.equals("null")) {
					return attribute.value;
				}
			}
		}
		return "";
	}

	/** The cloud's attribute set of that name, or null. */
	private static AyfoAttribute getCloudSet(String attrSetName) {
		if (SpotLiveEngine.ayfoCloud == null || SpotLiveEngine.ayfoCloud.attributeSet == null) {
			return null;
		}
		List attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
		for (int i = 0; i < attributeSet.size(); i++) {
			AyfoAttribute attribute = (AyfoAttribute) attributeSet.get(i);
			if (attrSetName.equals(attribute.name)) {
				return attribute;
			}
		}
		return null;
	}

	/** The loading and unloading addresses of a cargo, read back from its STARTPOINT and ENDPOINT sets. */
	public static List getAddressListFromProduct(MerchantsProduct product) {
		List list = new ArrayList();
		list.add(getAddress(product, AyfoCloud.address_start_attr));
		list.add(getAddress(product, AyfoCloud.address_end_attr));
		return list;
	}

	private static SuyunSingleAddressInfo getAddress(MerchantsProduct product, String attrSetName) {
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.street = getResultOfAttr(product, attrSetName, AyfoCloud.address_street);
		info.street2 = getResultOfAttr(product, attrSetName, AyfoCloud.address_street2);
		info.lastname = getResultOfAttr(product, attrSetName, AyfoCloud.address_name);
		info.phone = getResultOfAttr(product, attrSetName, AyfoCloud.address_phone);
		info.setProvinceCityDistrictWithStr(getResultOfAttr(product, attrSetName, AyfoCloud.address_object));
		try {
			info.latitude = Double.valueOf(getResultOfAttr(product, attrSetName, AyfoCloud.address_lat));
			info.longitude = Double.valueOf(getResultOfAttr(product, attrSetName, AyfoCloud.address_lon));
		} catch (Exception e) {
			info.latitude = null;
			info.longitude = null;
		}
		return info;
	}

	/** The state of a logistics order as the order list and the order details show it. */
	public static String getOrderStateName(OrderResponseItem order) {
		if (order.serviceStatus == OrderResponseItem.complete) {
			return "已完成";
		}
		if (order.shippingStatus == 14) {
			return "已卸货";
		}
		if (order.shippingStatus == 15) {
			return "运输中";
		}
		if (order.paymentStatus == 200) {
			return "待支付";
		}
		return "待运输";
	}

	/** Marks the driver free again once an order is delivered (collection "物流世界车主车型"). */
	public static void modifyDriverFree(Context context, final BaseTask.ResponseListener listener) {
		List<Collection> collections = new ArrayList<Collection>();
		collections.add(WLSJCollection.getDriverStateCollectionWithValue(WLSJCollection.wlsj_driver_state_free, "write"));
		new CollectionOperator(context).sendRequest(WLSJCollection.getEntity(collections), "write",
				new CollectionOperator.CollectionResultListener() {
					@Override
					public void onSuccess(String result) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					}

					@Override
					public void onFailed(String result) {
						if (listener != null) {
							listener.onFailed(result);
						}
					}
				});
	}
}
