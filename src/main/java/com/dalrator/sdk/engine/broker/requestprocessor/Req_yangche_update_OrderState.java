/*
 * Builds the JSON body of a POST that changes an order's state. The operation and order are always
 * sent; status, shipmentStatus, pathStep and inTransit are sent only when set. Both constructors
 * set status to "done" for the service operation. The longer constructor also carries a target
 * shipment state, a path step and a transit flag.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_yangche_update_OrderState extends Req_DefaultHeader {
	public static final String operation_service = "service";
	public static final String operation_shipmentStep = "shipmentStep";
	public static final String operation_shipmentDone = "shipmentDone";
	public static final String operation_return = "return";
	public static final String operation_discard = "discard";
	/**
	 * These are the two values meant for the inTransit field, which is sent only when it is not
	 * null.
	 */
	public static final String inTransit_no = "no";
	public static final String inTransit_yes = "yes";

	/**
	 * Marks that no shipment state was requested and keeps shipmentStatus out of the body.
	 */
	public static final int Default_State = -1;
	public static final int SHIPMENT_PAYMENT_STANDBY = 9;
	public static final int SHIPMENT_IN_PREPARATION = 10;
	public static final int SHIPMENT_IN_TRANSIT = 11;
	public static final int SHIPMENT_FIRST_DELIVERY_FAILED = 12;
	public static final int SHIPMENT_2ND_DELVERY_ATTEMPT = 13;
	public static final int SHIPMENT_DELIVERY_DONE = 14;
	public static final int SHIPMENT_RELAY_DROP = 15;
	public static final int SHIPMENT_RETURN_REQUEST = 20;
	public static final int SHIPMENT_RETURN_GRANTED = 21;
	public static final int SHIPMENT_RETURN_IN_TRANSIT = 22;
	public static final int SHIPMENT_RETURN_DONE = 23;
	public static final int SHIPMENT_PICKUP_ON_THE_WAY = 24;
	/**
	 * The codes after 24 skip 25, so loading done is 26, unloading is 27 and unloading done is 28.
	 */
	public static final int SHIPMENT_PICKUP_ON_LOADING_DONE = 25+1;
	public static final int SHIPMENT_PICKUP_ON_UNLOADING = 25+2;
	public static final int SHIPMENT_PICKUP_ON_UNLOADING_DONE = 25+3;
	String operation;
	String order;
	String status;
	int wantUpdateState = Default_State;

	String pathStep;
	String inTransit;
	/**
	 * Leaves wantUpdateState at -1 and pathStep and inTransit null, so the body has only the
	 * operation, the order and possibly the status.
	 */
	public Req_yangche_update_OrderState(String operation, String order) {
		this.operation = operation;
		this.order = order;
		// equals is called on the argument itself, so a null operation throws NullPointerException
		// here.
		if(this.operation.equals(operation_service))
			status = "done";
	
	}
	public Req_yangche_update_OrderState(String operation, String order,
			int wantUpdateState,String pathStep,String inTransit) {
		this.operation = operation;
		this.order = order;
		if(this.operation.equals(operation_service))
			status = "done";
		this.wantUpdateState = wantUpdateState;
		this.pathStep = pathStep;
		this.inTransit = inTransit;
	}
	
	
	
	public void processHttpParams(HttpPost request, Long lastModifiedTime) {
		JSONObject paramsJson = new JSONObject();

		try {			
			paramsJson.put("operation", operation);
			paramsJson.put("order", order);
			if(status!=null)
				paramsJson.put("status", status);
			// For example, (shipmentStep, order, 11, step, "yes") sends operation, order,
			// shipmentStatus 11, pathStep and inTransit, with no status because the operation is
			// not service.
			if(wantUpdateState != Default_State)
				paramsJson.put("shipmentStatus", wantUpdateState);
			if(pathStep!=null)
				paramsJson.put("pathStep", pathStep);
			if(inTransit!=null)
				paramsJson.put("inTransit", inTransit);
			String json = paramsJson.toString();
			
		
			StringEntity se = new StringEntity(json, "UTF-8");
			request.setEntity(se);

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(request, lastModifiedTime);
	}

}
