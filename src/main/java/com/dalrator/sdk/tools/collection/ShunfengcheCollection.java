/*
 * Builds, serialises and parses collection entries for a driver's state, car type and car number.
 * Each factory fills a new instance with index 0, type "string", the given value and operation,
 * and a label and status taken from the constants. getEntity writes a list as a JSON array of
 * seven keys. getShunfengcheCollections reads such an array back, reading whichever keys are
 * present: it also reads timestamp and does not read operation.
 */
package com.dalrator.sdk.tools.collection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顺风车自定义收集项 
 *
 */
public class ShunfengcheCollection extends Collection{
	
	/**
	 * Status codes overlap: zhuanche, address and nojiedan are all 0, while fankong and jiedan are
	 * both 1. The label, not the status, tells the cases apart.
	 */
	public static final int shunfengche_status_zhuanche = 0;
	public static final int shunfengche_status_address = 0;
	public static final int shunfengche_status_fankong = 1;
	public static final int shunfengche_status_nojiedan = 0;
	public static final int shunfengche_status_jiedan = 1;

	public static final String shunfengche_type = "string";

	public static final String shunfengche_Lable_carNumber = "车牌号";
	public static final String shunfengche_Lable_carType = "车型";
	public static final String shunfengche_Lable_addressOfFankong = "目的地";
	public static final String shunfengche_Lable_ifFankong = "是否返空";
	public static final String shunfengche_Lable_ifJiedan = "是否接单";

	/**
	 * State entries and return-address entries share this collection name and are told apart by
	 * their label.
	 */
	public static final String shunfengcheCollection_Driver_state = "司机状态";
	
	/**顺风车司机状态收集项顺序号*/
	public static final int shunfengcheDriverStatusCollectionIndex = 0;
	public static final String shunfengcheCollection_Driver_carNumber = "司机车牌号";
	public static final String shunfengcheCollection_Driver_carType = "司机车型";
	public static final String shunfengche_value_fankong = "返空";
	public static final String shunfengche_value_zhuanche = "专车";
	public static final String shunfengche_value_jiedan = "接单";
	public static final String shunfengche_value_nojiedan = "不接单";
	public static final String shunfengche_value_addressOfFankong = "司机自己手动输入";
	
	/**
	 * 获取顺风车司机状态(即："是返空"或"是接单")收集项
	 * @param value
	 * @param opertion
	 * @return
	 */
	public static ShunfengcheCollection getDriverStateCollectionWithValue(String value,String opertion){
		// Example: "返空" gives label 是否返空 with status 1, and "专车" gives the same label with status
		// 0. An unmatched value leaves label "" and status 0. A null value throws on equals.
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.setOperation(opertion);
		collection.setCollection(shunfengcheCollection_Driver_state);
		collection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collection.setType(shunfengche_type);
		collection.setValue(value);
		String label = "";
		int status = 0;
		if (value.equals(shunfengche_value_fankong)) {
			label = shunfengche_Lable_ifFankong;
			status = shunfengche_status_fankong;
		} else if (value.equals(shunfengche_value_zhuanche)) {
			label = shunfengche_Lable_ifFankong;
			status = shunfengche_status_zhuanche;
		} else if (value.equals(shunfengche_value_jiedan)) {
			label = shunfengche_Lable_ifJiedan;
			status = shunfengche_status_jiedan;
		} else if (value.equals(shunfengche_value_nojiedan)) {
			label = shunfengche_Lable_ifJiedan;
			status = shunfengche_status_nojiedan;
		}
		collection.setLabel(label);
		collection.setStatus(status);
		
		return collection;
	}
	
	/**获取顺风车返空收集项*/
	public static ShunfengcheCollection getFankongCollectionWithAddress(String value,String opertion){
		// The driver's typed destination is stored as the value under label 目的地 with status 0.
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.setOperation(opertion);
		collection.setCollection(shunfengcheCollection_Driver_state);
		collection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collection.setType(shunfengche_type);
		collection.setValue(value);
		collection.setLabel(shunfengche_Lable_addressOfFankong);
		collection.setStatus(shunfengche_status_address);
		
		return collection;
	}
	
	/**获取顺风车的司机车型收集项*/
	public static ShunfengcheCollection getDriverCarTypeCollection(String value,String opertion){
		// All factories use collection index 0, so only the collection name separates car type
		// from driver state.
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.setOperation(opertion);
		collection.setCollection(shunfengcheCollection_Driver_carType);
		collection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collection.setType(shunfengche_type);
		collection.setValue(value);
		collection.setLabel(shunfengche_Lable_carType);
		collection.setStatus(shunfengche_status_address);
		
		return collection;
	}
	
	/**获取顺风车的司机车牌号收集项*/
	public static ShunfengcheCollection getDriverCarNumberCollection(String value,String opertion){
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.setOperation(opertion);
		collection.setCollection(shunfengcheCollection_Driver_carNumber);
		collection.setCollectionIndex(shunfengcheDriverStatusCollectionIndex);
		collection.setType(shunfengche_type);
		collection.setValue(value);
		collection.setLabel(shunfengche_Lable_carNumber);
		collection.setStatus(shunfengche_status_address);
		
		return collection;
	}
	
	/**根据收集项组装成实体*/
	public static String getEntity(List<ShunfengcheCollection> collections) {
		// A null list throws, and an empty list gives "[]". An entry whose put fails is skipped
		// while the rest are still written.
		int size = collections.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			ShunfengcheCollection collection = collections.get(i);
			JSONObject object = new JSONObject();
			try {
				object.put("collection", collection.getCollection());
				object.put("collectionIndex", collection.getCollectionIndex());
				object.put("label", collection.getLabel());
				object.put("operation", collection.getOperation());
				object.put("status", collection.getStatus());
				object.put("type", collection.getType());
				object.put("value", collection.getValue());
			
				array.put(object);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return array.toString();
	}
	
	/**
	 * 获得实体类 
	 * 此方法专为顺风车 Collection的方法
	 */
	public static List<Collection> getShunfengcheCollections(String entity){
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		List<Collection> collections = null;
		if (entity == null || "".equals(entity)) {
			return collections ;
		}
		collections = new ArrayList<Collection>();
		try {
			// Any exception ends the loop, and the list keeps the entries parsed so far. For
			// example, non-array text returns an empty list.
			JSONArray array = new JSONArray(entity);
			int length = array.length();
			for(int i = 0 ; i < length ; i++){
				// optJSONObject returns null for a non-object element. The has call then throws,
				// and the catch ends the loop at that element.
				JSONObject object = array.optJSONObject(i);
				ShunfengcheCollection collection = new ShunfengcheCollection();
				
				if (object.has("collection")) {
					collection.setCollection(object.getString("collection"));
				}
				
				if (object.has("collectionIndex")) {
					collection.setCollectionIndex(object.getInt("collectionIndex"));
				}
				
				if (object.has("label")) {
					collection.setLabel(object.getString("label"));
				}
				
				if (object.has("status")) {
					// getInt accepts numeric strings such as "1", but other text throws and stops
					// parsing.
					collection.setStatus(object.getInt("status"));
				}
				
				if (object.has("timestamp")) {
					collection.setTimestamp(object.getString("timestamp"));
				}
				
				if (object.has("type")) {
					collection.setType(object.getString("type"));
				}
				
				if (object.has("value")) {
					collection.setValue(object.getString("value"));
				}
				
				collections.add(collection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collections;
	}

}
