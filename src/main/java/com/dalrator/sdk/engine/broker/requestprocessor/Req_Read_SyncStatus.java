/*
 * Builds the JSON body for a paged data read, using one of the operations sync, update or history.
 * All three constructors apply the same rule: a sync forces offsetId to 0, while any other
 * operation forces modifdatetime to "0", so a request pages either by time or by offset.
 * processHttpParams adds the last known coordinates as numbers, then calls Req_DefaultHeader, and
 * only after that adds the Ayforce header when that flag is set.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Read_SyncStatus extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {
	/**
	 * Operation codes compared against operation; only sync changes constructor behaviour.
	 */
	public final static int sync = 1, history = 3, update = 2;
	private String category;
	private String modifdatetime;
	private Long offsetId;
	/**
	 * Every constructor sets this to 20, so each request asks for 20 records.
	 */
	private int size = 0;
	int operation;
	boolean dumpAll;
	private String nextLevelParentId;
	/**
	 * 标注是否利用ayforce获取数据
	 */
	boolean ayforce = false;
	/**
	 * 自定义层级独有参数
	 * 标注传递几层id
	 */
	int deepness = 0;
	/**
	 * 对返回结果是否包含自定义界面模式中主tab图片
	 * 0表示"不包含", 1表示"包含"
	 */
	int embedTapImg = 1;
	/**
	 * 对同一个parentId或customId的循环数据, 可以利用macro省略掉循环中共享的字段
	 */
	private String useAsMacro;

	public Req_Read_SyncStatus(String category, String nextLevelParentId,
			String modifdatetime, Long offsetId, int operation,
			boolean dumpAll, String useAsMacro) {
		this.category = category;
		this.nextLevelParentId = nextLevelParentId;
		this.modifdatetime = modifdatetime;
		this.offsetId = offsetId;
		this.size = 20;
		this.operation = operation;
		this.dumpAll = dumpAll;
		// For example, with update and offsetId 40 the body sends offsetId 40 and modifdatetime
		// "0"; with sync it sends offsetId 0 and the given time.
		if (this.operation == sync) {
			this.offsetId = 0L;
		} else {
			this.modifdatetime = "0";
		}
		this.useAsMacro = useAsMacro;
	}
	public Req_Read_SyncStatus(String category, String nextLevelParentId,
			String modifdatetime, Long offsetId, int operation,
			boolean dumpAll, String useAsMacro, boolean ayforce) {
		this.category = category;
		this.nextLevelParentId = nextLevelParentId;
		this.modifdatetime = modifdatetime;
		this.offsetId = offsetId;
		this.size = 20;
		this.operation = operation;
		this.dumpAll = dumpAll;
		if (this.operation == sync) {
			this.offsetId = 0L;
		} else {
			this.modifdatetime = "0";
		}
		this.useAsMacro = useAsMacro;
		this.ayforce = ayforce;
	}
	/**
	 * The category is not copied from spc, so it stays null and no category field is sent.
	 */
	public Req_Read_SyncStatus(SyncParametersClass spc) {
		this.nextLevelParentId = spc.nextLevelParentId;
		this.modifdatetime = spc.modifyTime;
		this.offsetId = spc.offsetId;
		this.size = 20;
		this.operation = spc.operation;
		this.dumpAll = spc.dumpAll;
		if (this.operation == sync) {
			this.offsetId = 0L;
		} else {
			this.modifdatetime = "0";
		}
		this.useAsMacro = spc.useAsMacro;
		this.ayforce = spc.ayforce;
		this.deepness = spc.deepness;
		this.embedTapImg = spc.embedTapImg;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		GpsLocation gpsLocation = SpotLiveEngine.instance
				.readLastKnownLocation();
		JSONObject jo = new JSONObject();
		try {
			// A null offsetId or parentId, or a null useAsMacro, is dropped by org.json, so that
			// key is absent.
			jo.put("offsetId", offsetId);
			jo.put("size", size);
			if (dumpAll)
				jo.put("dumpAll", dumpAll);
			jo.put("operation", operation);
			if (this.category != null)
				jo.put("category", category);
			jo.put("parentId", nextLevelParentId);
			jo.put("modifdatetime", modifdatetime);
			jo.put("useAsMacro", useAsMacro);
			jo.put("embedTapImg", embedTapImg);
			if (deepness != 0)
				jo.put("deepness", deepness);
			// Coordinates are parsed from strings into doubles. A value that does not parse throws
			// here, and the catch below then leaves the request without an entity.
			jo.put(DalratorConfSetting.Send_lat,
					Double.parseDouble(gpsLocation.getLatitude()));
			jo.put(DalratorConfSetting.Send_lon,
					Double.parseDouble(gpsLocation.getLongitude()));
			AyLog.d("UpdateJson", "测试sync:"+jo.toString());
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);

		// Added after the base call, so this header sits alongside the default headers.
		if(ayforce){
			httpPost.addHeader("Ayforce", "1");
		}
	}

}
