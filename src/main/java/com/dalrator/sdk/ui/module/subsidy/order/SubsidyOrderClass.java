/*
 * Models a subsidy order and keeps all saved orders in preferences as one JSON array string under
 * subsidyOrderListKey. saveSubsidyOrder loads the whole list, appends an order, rewrites the array
 * and clears currentSubsidyOrderClass. getSubsidyOrderClassList rebuilds orders from that array,
 * passing nested values to the Goods, SubsidyInstallStore and SubsidyAddress parsers. The static
 * getStateName maps the three state codes to display names.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyOrderClass {
	
	// 订单状态
	public static final int notPay = 200; // 未支付
	public static final int paying = 210; // 支付中
	public static final int hasPay = 220; // 支付成功
	/**
	 * Built on the first getStateName call and kept for the life of the class.
	 */
	private static Map state_name;
	
	/**
	 * The code is boxed both when stored and when looked up, so getStateName(210) finds the paying
	 * entry; any code other than 200, 210 or 220 returns null.
	 */
	public static String getStateName(int state) {
	    if (state_name == null) {
	      state_name = new HashMap();
	      state_name.put(notPay, "未支付");
	      state_name.put(paying, "支付中");
	      state_name.put(hasPay, "支付成功");
	    }
	    return (String) state_name.get(state);
	  }
	
	private List goodsList; 
	private SubsidyInstallStore installStore;
	private SubsidyAddress invoiceAddress;
	private SubsidyAddress shippingAddress;
	/**
	 * Neither written nor read by the preference methods, so a reloaded order keeps the default 0.
	 */
	public int orderState;  // 订单状态
	private Double totalMoney;  // 商品总价格
	private boolean hasInstall = false;
	/**
	 * Defaults to 0.0, while totalMoney defaults to null; a null totalMoney is left out on save
	 * and stays null on load.
	 */
	private Double installMoney = 0.0;  // 安装费用
	private String orderNumber;  // 订单号
	private String createTime;  // 订单创建时间
	
	/**
	 * Order in progress; saveSubsidyOrder sets this back to null after storing.
	 */
	public static SubsidyOrderClass currentSubsidyOrderClass;
	
	/**
	 * Each call rewrites every saved order; saving the same object twice stores two entries.
	 */
	public static void saveSubsidyOrder(SubsidyOrderClass soc, Context context) {
		List subsidyOrderClassList = getSubsidyOrderClassList(context);
		subsidyOrderClassList.add(soc);
		saveSubsidyOrderList(subsidyOrderClassList, context);
		currentSubsidyOrderClass = null;
	}
	
	public static List getSubsidyOrderClassList(Context context) {
		List subsidyOrderClassList = new ArrayList();
		// Null when nothing is stored yet, which leaves the returned list empty.
		JSONArray couldBeCashArray = getSubsidyOrderArray(context);
		if (couldBeCashArray != null) {
			for (int i = 0, length = couldBeCashArray.length(); i < length; i++) {
				JSONObject couldBeCashobj = (JSONObject) couldBeCashArray.opt(i);
				SubsidyOrderClass soc = new SubsidyOrderClass();
				// For a nested object value, getString returns its JSON text, which the sub-parser
				// parses again. A JSONException skips this order, since the add comes after all
				// reads.
				try {
					if (couldBeCashobj.has("goodsList")) 
						soc.setGoodsList(
								Goods.getGoodsList(couldBeCashobj.getString("goodsList")));
					if (couldBeCashobj.has("installStore")) 
						soc.setInstallStore(
								SubsidyInstallStore.getSubsidyInstallStore(couldBeCashobj.getString("installStore")));
					if (couldBeCashobj.has("orderNumber"))
						soc.setOrderNumber(couldBeCashobj.getString("orderNumber"));
					if (couldBeCashobj.has("invoiceAddress")) 
						soc.setInvoiceAddress(
								SubsidyAddress.getSubsidyAddress(couldBeCashobj.getString("invoiceAddress")));
					if (couldBeCashobj.has("shippingAddress")) 
						soc.setShippingAddress(
								SubsidyAddress.getSubsidyAddress(couldBeCashobj.getString("shippingAddress")));
					if (couldBeCashobj.has("hasInstall")) 
						soc.setHasInstall(couldBeCashobj.getBoolean("hasInstall"));
					if (couldBeCashobj.has("totalMoney")) 
						soc.setTotalMoney(couldBeCashobj.getDouble("totalMoney"));
					if (couldBeCashobj.has("createTime")) 
						soc.setCreateTime(couldBeCashobj.getString("createTime"));
					if (couldBeCashobj.has("installMoney")) 
						soc.setInstallMoney(couldBeCashobj.getDouble("installMoney"));
					subsidyOrderClassList.add(soc);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} 
		} 
		return subsidyOrderClassList;
	}
	
	private final static String subsidyOrderListKey = "subsidyOrderListKey";
	/**
	 * An empty list writes nothing, so what was stored before stays. Null fields are left out
	 * because org.json drops keys put with null, but a null store or address is written as an
	 * empty object and reads back as one with all fields null.
	 */
	private static void saveSubsidyOrderList(List list, Context context) {
		JSONArray passageArray = new JSONArray();
		int listSize = list.size();
		if (listSize != 0) {
			for (int i = 0; i < listSize; i++) {
				JSONObject passageObj = new JSONObject();
				SubsidyOrderClass soc = (SubsidyOrderClass) list.get(i);
				try {
	
					passageObj.put("orderNumber", soc.orderNumber);
					passageObj.put("goodsList", Goods.getGoodsListJsonArray(soc.getGoodsList()));
					passageObj.put("installStore", SubsidyInstallStore.getSubsidyInstallStoreJson(soc.getInstallStore()));
					passageObj.put("invoiceAddress", SubsidyAddress.getSubsidyAddressObj(soc.getInvoiceAddress()));
					passageObj.put("shippingAddress", SubsidyAddress.getSubsidyAddressObj(soc.getShippingAddress()));
					passageObj.put("hasInstall", soc.isHasInstall());
					passageObj.put("totalMoney", soc.getTotalMoney());
					passageObj.put("createTime", soc.getCreateTime());
					passageObj.put("installMoney", soc.getInstallMoney());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				passageArray.put(passageObj);
			}
			// PreferenceUtil is initialised with the context before each write and read here.
			PreferenceUtil.init(context);
			PreferenceUtil.commitString(subsidyOrderListKey, passageArray.toString());
		}
	}
	
	/**
	 * With nothing stored, the empty default is not valid JSON; the exception is caught and null
	 * is returned.
	 */
	private static JSONArray getSubsidyOrderArray(Context context) {
		PreferenceUtil.init(context);
		String stringData = PreferenceUtil.getString(
				subsidyOrderListKey, "");
		JSONArray listArray = null;
		try {
			listArray = new JSONArray(stringData);
		} catch (JSONException e) {
			e.printStackTrace();
			listArray = null;
		}
		return listArray;
	}
	
	public SubsidyOrderClass() {
	}

	public SubsidyAddress getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(SubsidyAddress invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public SubsidyAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(SubsidyAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public List getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List goodsList) {
		this.goodsList = goodsList;
	}
	
	public SubsidyInstallStore getInstallStore() {
		return installStore;
	}

	public void setInstallStore(SubsidyInstallStore installStore) {
		this.installStore = installStore;
	}

	public boolean isHasInstall() {
		return hasInstall;
	}

	public void setHasInstall(boolean hasInstall) {
		this.hasInstall = hasInstall;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Double getInstallMoney() {
		return installMoney;
	}

	public void setInstallMoney(Double installMoney) {
		this.installMoney = installMoney;
	}
	
}
