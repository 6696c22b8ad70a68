/*
 * Keeps the user's saved cars as a JSON array string in the "next_ui" SharedPreferences under
 * saveLocalCarInfoKey, one object per car with the Key_ constants as field names. The shared
 * SpotLiveEngine.userInfo preferences object is opened on first use if still null. Each change is
 * a full read-modify-write: getLocalCarsList parses the whole array, the caller edits that list,
 * and saveAllCarInfo2SharedP rewrites the whole string. Cars are matched by carItemTypeitemId.
 * addNewCarInfo and changeSelectCar set the isSelect flag that getSelectCars and getUnselectCars
 * filter on.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveLocalCarInfo {

	/**
	 * These values are the JSON field names in stored data, so changing one stops older saved cars
	 * from reading back that field.
	 */
	public final static String Key_carItemTypeitemId = "Key_carItemTypeitemId";
	public final static String Key_childName = "Key_childName";
	public final static String Key_carMainTypeitemId = "Key_carMainTypeitemId";
	public final static String Key_carMainTypeParentId = "Key_carMainTypeParentId";

	public final static String Key_isSelect = "Key_isSelect";

	public final static String Key_mainName = "Key_mainName";
	public final static String Key_modifyTime = "Key_modifyTime";
	public final static String Key_pailiang = "Key_pailiang";
	public final static String Key_productionYear = "Key_productionYear";
	public final static String Key_kinds = "Key_Kinds";
	public final static String Key_selectKind = "Key_selectKind";// 保存的购买车的型号

	public static final String saveLocalCarInfoKey = "saveLocalCarInfoKey";

	/**
	 * Boxed so that an id absent from the stored JSON reads back as null.
	 */
	public Long carItemTypeitemId;
	public Long carMainTypeitemId;
	public Long carMainTypeParentId;

	public String childName;// 自己命名

	public boolean isSelect = false;

	public String mainName;
	public String modifyTime;
	public String pailiang;
	public String productionYear;
	public String kinds;
	public String selectKind;

	public static SaveLocalCarInfo getSaveLocalCarInfoFromShared(
			Context context, long carItemTypeId, long carMainTypeId) {
		// Scans every stored car and keeps the last one whose item and main type ids both equal
		// the arguments, or null if none match. The subtraction unboxes the stored Long ids, so
		// each stored car needs both ids set.
		SaveLocalCarInfo carReturn = null;
		List carList = getLocalCarsList(context);
		int size = carList.size();
		SaveLocalCarInfo car;
		for (int i = 0; i < size; i++) {
			car = (SaveLocalCarInfo) carList.get(i);
			if (car.carItemTypeitemId - carItemTypeId != 0
					|| car.carMainTypeitemId - carMainTypeId != 0)
				continue;
			carReturn = car;
		}
		return carReturn;
	}

	public static List getLocalCarsList(Context context) {
		// Opens the shared preferences lazily, so this method works even if nothing else has set
		// userInfo yet.
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", 0);
		List carList = new ArrayList();
		String jsonStr = SpotLiveEngine.userInfo.getString(
				saveLocalCarInfoKey, "");
		// A missing or empty stored value gives an empty list.
		if (!jsonStr.equals("")) {
			try {
				JSONArray array = new JSONArray(jsonStr);
				JSONObject json;
				SaveLocalCarInfo car;
				int size = array.length();
				for (int i = 0; i < size; i++) {
					json = (JSONObject) array.opt(i);
					car = new SaveLocalCarInfo();
					// Each field is read only if its key is present; missing strings and ids
					// become null and a missing isSelect becomes false.
					car.childName = (json.has(Key_childName)) ? json
							.getString(Key_childName) : null;
					car.carItemTypeitemId = (json.has(Key_carItemTypeitemId)) ? json
							.getLong(Key_carItemTypeitemId) : null;
					car.carMainTypeitemId = (json.has(Key_carMainTypeitemId)) ? json
							.getLong(Key_carMainTypeitemId) : null;
					car.carMainTypeParentId = (json
							.has(Key_carMainTypeParentId)) ? json
							.getLong(Key_carMainTypeParentId) : null;
					car.isSelect = (json.has(Key_isSelect)) ? json
							.getBoolean(Key_isSelect) : false;
					car.mainName = (json.has(Key_mainName)) ? json
							.getString(Key_mainName) : null;
					car.modifyTime = (json.has(Key_modifyTime)) ? json
							.getString(Key_modifyTime) : null;
					car.pailiang = (json.has(Key_pailiang)) ? json
							.getString(Key_pailiang) : null;
					car.productionYear = (json.has(Key_productionYear)) ? json
							.getString(Key_productionYear) : null;
					car.kinds = (json.has(Key_kinds)) ? json
							.getString(Key_kinds) : null;
					car.selectKind = (json.has(Key_selectKind)) ? json
							.getString(Key_selectKind) : null;
					carList.add(car);
				}

			} catch (JSONException e) {
				// A JSONException stops parsing at the bad entry; cars read before it stay in the
				// returned list.
				e.printStackTrace();
				AyLog.d("SaveLocal", "getLocalCarsList e  => "
						+ e.getMessage());
			}
			AyLog.d("SaveLocal", "json => " + jsonStr);
		}
		return carList;
	}

	public static List getUnselectCars(List allCars) {
		// Builds a new list in stored order; the input list is not changed.
		List unselectCars = new ArrayList();
		Iterator it = allCars.iterator();
		SaveLocalCarInfo car;
		while (it.hasNext()) {
			car = (SaveLocalCarInfo) it.next();
			if (!car.isSelect)
				unselectCars.add(car);
		}
		return unselectCars;
	}

	public static SaveLocalCarInfo getSelectCars(List allCars) {
		// If several cars are flagged, the last one wins; null means none is selected.
		SaveLocalCarInfo selectCar = null;
		Iterator it = allCars.iterator();
		SaveLocalCarInfo car;
		while (it.hasNext()) {
			car = (SaveLocalCarInfo) it.next();
			if (car.isSelect)
				selectCar = car;
		}
		return selectCar;
	}

	public static void addNewCarInfo(SaveLocalCarInfo localCar, Context content) {
		// If a stored car has the same carItemTypeitemId, it is overwritten with localCar's
		// fields, including isSelect, and every other car is deselected. Otherwise all cars are
		// deselected and localCar is appended as the selected one. For example, stored [A
		// selected, B] plus a new C gives [A, B, C selected].
		boolean isNew = true;
		List carList = getLocalCarsList(content);
		Iterator carIt = carList.iterator();
		SaveLocalCarInfo car;
		while (carIt.hasNext()) {
			car = (SaveLocalCarInfo) carIt.next();
			if (car.carItemTypeitemId - localCar.carItemTypeitemId == 0) {
				updateCarInfo(localCar, car);
				isNew = false;
				continue;
			}
			car.isSelect = false;
		}

		if (isNew) {
			carIt = carList.iterator();
			while (carIt.hasNext()) {
				car = (SaveLocalCarInfo) carIt.next();
				car.isSelect = false;
			}
			localCar.isSelect = true;
			carList.add(localCar);
		}
		saveAllCarInfo2SharedP(carList, content);

	}

	private static SaveLocalCarInfo updateCarInfo(SaveLocalCarInfo localCar,
			SaveLocalCarInfo car) {
		// Copies every field onto the stored object in place, so the change lands in the list that
		// addNewCarInfo then saves.
		car.carItemTypeitemId = localCar.carItemTypeitemId;
		car.carMainTypeitemId = localCar.carMainTypeitemId;
		car.carMainTypeParentId = localCar.carMainTypeParentId;
		car.childName = localCar.childName;
		car.isSelect = localCar.isSelect;
		car.mainName = localCar.mainName;
		car.modifyTime = localCar.modifyTime;
		car.pailiang = localCar.pailiang;
		car.productionYear = localCar.productionYear;
		car.kinds = localCar.kinds;
		car.selectKind = localCar.selectKind;
		car.isSelect = localCar.isSelect;
		return car;
	}

	/**
	 * 删除指定的车
	 */
	public static void deleteCarInfo(SaveLocalCarInfo localCar, Context content) {
		// Drops every stored car whose carItemTypeitemId matches; when nothing is stored, nothing
		// is written.
		List carList = getLocalCarsList(content);
		List newCars = new ArrayList();
		if (carList.size() != 0) {
			Iterator carIt = carList.iterator();
			SaveLocalCarInfo car;
			while (carIt.hasNext()) {
				car = (SaveLocalCarInfo) carIt.next();
				if (car.carItemTypeitemId - localCar.carItemTypeitemId == 0)
					continue;
				newCars.add(car);
			}

			// The key is removed directly because saveAllCarInfo2SharedP writes nothing for an
			// empty list, which would leave the old string in place. userInfo is non-null here
			// because getLocalCarsList set it.
			if (newCars.size() == 0)
				SpotLiveEngine.userInfo.edit().remove(saveLocalCarInfoKey)
						.commit();
			else
				saveAllCarInfo2SharedP(newCars, content);
		}
	}

	public static void changeSelectCar(SaveLocalCarInfo localCar,
			Context content) {
		List carList = getLocalCarsList(content);
		if (carList.size() != 0) {
			Iterator carIt = carList.iterator();
			SaveLocalCarInfo car;
			while (carIt.hasNext()) {
				car = (SaveLocalCarInfo) carIt.next();
				// Every car with the matching id is selected and all others are cleared.
				if (car.carItemTypeitemId - localCar.carItemTypeitemId == 0) {
					car.isSelect = true;
				} else {
					car.isSelect = false;
				}
			}

			saveAllCarInfo2SharedP(carList, content);
		}
	}

	public static void saveAllCarInfo2SharedP(List carList, Context content) {
		int size = carList.size();
		// An empty list writes nothing, so the stored value stays as it was; callers that empty
		// the list must remove the key themselves.
		if (size == 0)
			return;
		SaveLocalCarInfo car;
		JSONObject json;
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			car = (SaveLocalCarInfo) carList.get(i);
			json = new JSONObject();
			try {
				// org.json's put removes the key when the value is null, so null fields are left
				// out and read back as null through the has checks.
				json.put(Key_childName, car.childName);
				json.put(Key_carItemTypeitemId, car.carItemTypeitemId);
				json.put(Key_carMainTypeitemId, car.carMainTypeitemId);
				json.put(Key_carMainTypeParentId, car.carMainTypeParentId);
				json.put(Key_isSelect, car.isSelect);
				json.put(Key_mainName, car.mainName);
				json.put(Key_modifyTime, car.modifyTime);
				json.put(Key_pailiang, car.pailiang);
				json.put(Key_productionYear, car.productionYear);
				json.put(Key_kinds, car.kinds);
				json.put(Key_selectKind, car.selectKind);
				array.put(json);
			} catch (JSONException e) {
				// A car whose fields fail to serialize is left out of the saved array, and the
				// rest are still written.
				e.printStackTrace();
			}
		}

		String json_s = array.toString();

		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = content.getSharedPreferences("next_ui", 0);
		// commit writes synchronously, so a following getLocalCarsList sees the new string.
		SpotLiveEngine.userInfo.edit().putString(saveLocalCarInfoKey, json_s)
				.commit();
	}

}
