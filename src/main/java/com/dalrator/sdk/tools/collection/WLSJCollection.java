/*
 * Builds a single driver-state collection entry from an int status, serialises it, and submits it
 * as a write. The factory maps the status to a text value, and modifyDriverState wraps the entry
 * in a list, serialises it with getEntity, and sends it through CollectionOperator. getCollections
 * issues a read for the stored entries.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流世界自定义收集项 
 *
 */
public class WLSJCollection extends Collection{
	
	/*物流世界车型收集标签*/
	public static final String WLSJ_Collection_Driver_State = "物流世界车主车型";
	
	/**物流世界车型收集项顺序号*/
	public static final int WLSJ_Collection_Driver_StateIndex = 0;
	
	public static final String wlsj_type = "string";

	public static final String shunfengche_Lable_carNumber = "车主车型";
	
	/**物流世界收集项 值定义*/
	public static final int wlsj_driver_state_free = 0;
	public static final int wlsj_driver_state_busy = 1;
	public static final String wlsj_value_busy = "繁忙";
	public static final String wlsj_value_free = "空闲";
	
	/**获取物流世界的车主车型收集项*/
	public static WLSJCollection getDriverStateCollectionWithValue(int value,String opertion){
		WLSJCollection collection = new WLSJCollection();
		collection.setOperation(opertion);
		collection.setCollection(WLSJ_Collection_Driver_State);
		collection.setCollectionIndex(WLSJ_Collection_Driver_StateIndex);
		collection.setType(wlsj_type);
		collection.setStatus(value);
		
		String label = "";
		// Example: 1 gives "繁忙" and 0 gives "空闲". Any other status keeps "" while the raw number
		// is still stored as status.
		switch (value) {
		case wlsj_driver_state_busy:
			label = wlsj_value_busy;
			break;
		case wlsj_driver_state_free:
			label = wlsj_value_free;
			break;
		}

		// The label is always 车主车型, and the mapped text goes into value, not label.
		collection.setLabel(shunfengche_Lable_carNumber);
		collection.setValue(label);
		return collection;
	}
	
	/**修改物流世界的车主车型收集项*/
	public static void modifyDriverState(Context context,int value){
		CollectionOperator operator = new CollectionOperator(context);
		WLSJCollection collection = 
				WLSJCollection.getDriverStateCollectionWithValue(value,"write");
		List<Collection> mList = new ArrayList<Collection>();
		mList.add(collection);
		String entity = getEntity(mList);
		AyLog.d("entity", entity);
		// Both callbacks are empty. If the user is not logged in, CollectionOperator's dialog is
		// the only visible result.
		operator.sendRequest(entity, "write", new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String result) {
				
			}
			
			@Override
			public void onFailed(String result) {
				
			}
		});
	}
	
	/**
	 * 获取物流世界的车型状态收集项
	 */
	private void getCollections(Context context){
		CollectionOperator operator = new CollectionOperator(context);
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String result) {
				
			}
			
			@Override
			public void onFailed(String result) {
				
			}
		});
	}
	
	/*获取物流世界的收集项实体字符串*/
	public static String getEntity(List<Collection> collections) {
		// A null list throws, and an empty list gives "[]".
		int size = collections.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			// Each element must be a WLSJCollection. The cast is outside the try, so a
			// ClassCastException escapes the method.
			WLSJCollection collection = (WLSJCollection) collections.get(i);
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

}
