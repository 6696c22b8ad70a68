/*
 * Event value passed between components as a JSON string: an opcode saying what happened, the item
 * it concerns, and a transaction id wrapped in an AyTransaction. toJSON writes transactionId,
 * opCode and itemId, and fromJSON rebuilds an event from exactly those three keys. Timestamp and
 * index therefore do not survive the round trip, and a rebuilt event carries the time of parsing
 * as its timestamp.
 */
package com.dalrator.sdk.system.event;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorEvent {

	public static final int _FAILURE_ = 0;
	public static final int _SUCCESS_ = 1;
	
	public static final long _DEFAULT_ITEMID_ = 0L;
	public static final long _DEFAULT_PARENTID_ = 0L;
	
	/**
	 * Intent extra key under which DalratorEventBinder stores the JSON and DalratorEventListener
	 * reads it back.
	 */
	final public static String _INTENT_EVENT_KEY_ = "event_serliazation";
	
	// opcode from 0 to 38
	
	final public static int _OPCODE_NO_OP = -1;
	final public static int _OPCODE_CHECK_SERVER_ = 0;	
	final public static int _OPCODE_LOADED_IMAGE_ = 1;
	final public static int _OPCODE_LOADING_IMAGE_ = 2;
	final public static int _OPCODE_FAILURE_IMAGE_ = 3;
	final public static int _OPCODE_LOAD_IMAGE_NO_CONNECTION_ = 5;
	public static final int _OPCODE_CHECK_SERVER_FAILURE_ = 6;
	public static final int _OPCODE_SAVE_SUCCESS_ = 7;
	public static final int _OPCODE_FAILURE_LOAD_ = 8;
	public static final int _POCODE_UPDATE_SUCCESS_ = 9;
	public static final int _OPCODE_UPDATE_FAILURE_ = 10;
	public static final int _OPCODE_DATA_SAVE_OVER_ = 11;
	public static final int _OPCODE_MESSAGE_SEND_SUCCESS_ = 12;
	public static final int _OPCODE_REGISTERID_SUCCESS_ = 13;
	public static final int _OPCODE_REGISTERID_FAILURE_ = 14;
	public static final int _OPCODE_CHECK_SUCCESS_ = 15;
	public static final int _OPCODE_COUNT_SUCCESS_ = 16;
	public static final int _OPCODE_COUNT_FAILURE_ = 17;
	public static final int _OPCODE_MESSAGE_SEND_FAILURE_ = 18;
	public static final int _OPCODE_DATA_SAVE_FAILURE_ = 19;
	public static final int _OPCODE_START_DOWNLOADBACKGROUND_ = 20;

	final public static int _OPCODE_addFavorite_SUCCESS_ = 21;
	final public static int _OPCODE_addFavorite_FAILURE_ = 22;
	final public static int _OPCODE_deleteFavorite_SUCCESS_ = 23;
	final public static int _OPCODE_deleteFavorite_FAILURE_ = 24;
	final public static int _OPCODE_posting_dazibao_SUCCESS_ = 25;
	final public static int _OPCODE_posting_dazibao_FAILURE_ = 26;
	final public static int _OPCODE_modify_dazibao_SUCCESS_ = 27;
	final public static int _OPCODE_modify_dazibao_FAILURE_ = 28;
	final public static int _OPCODE_send_rating_SUCCESS_ = 29;
	final public static int _OPCODE_send_rating_FAILURE_ = 30;
	final public static int _OPCODE_share_email_SUCCESS_ = 31;
	final public static int _OPCODE_share_email_FAILURE_ = 32;
	
	final public static int _OPCODE_delete_dazibao_SUCCESS_ = 33;
	final public static int _OPCODE_delete_dazibao_FAILURE_ = 34;
	final public static int _OPCODE_delete_rating_SUCCESS_ = 35;
	final public static int _OPCODE_delete_rating_FAILURE_ = 36;
	final public static int _OPCODE_report_SUCCESS_ = 37;
	final public static int _OPCODE_report_FAILURE_ = 38;
	
	AyTransaction transaction;
	
	public DalratorEvent(long transactionId, int _OPCODE_, long itemId)
	{
		// The transaction is built with a null second argument, and toJSON uses only its id.
		transaction = new AyTransaction(transactionId, null);
		this.opCode = _OPCODE_;
		this.itemId = itemId;
		// The timestamp records construction time, not the time the event is fired or delivered.
		this.timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Field initializers run before the constructor body, so this default is always replaced by
	 * the opcode passed to the constructor.
	 */
	int opCode = DalratorEvent._OPCODE_NO_OP;
	int index;
	long itemId;
	
	public long getItemId() {
		return itemId;
	}

	public AyTransaction getTransaction() {
		return transaction;
	}

	public int getOpCode() {
		return opCode;
	}

	long timestamp;
	
	
	
	public long getTimestamp() {
		return timestamp;
	}

	public String toJSON(){
		JSONObject ret = new JSONObject();
		try {
			ret.put("transactionId", transaction.getTransactionId());
			ret.put("opCode", this.getOpCode());
			ret.put("itemId", this.getItemId());
		} catch (JSONException e) {
			// A failed put is only printed, and the keys written before it are still returned.
			e.printStackTrace();
		}
		return ret.toString();
	}
	
	/**
	 * Returns null when the string is not valid JSON, lacks one of the three keys or holds a
	 * non-numeric value for one of them, and DalratorEventListener.onReceive passes that null on.
	 * For example, {"transactionId":5,"opCode":1,"itemId":0} yields an event with opcode
	 * _OPCODE_LOADED_IMAGE_ and item _DEFAULT_ITEMID_.
	 */
	public static DalratorEvent fromJSON(String jsonString){
		DalratorEvent ret = null;
		try {
			JSONObject node = new JSONObject(jsonString);
			long transactionId = node.getLong("transactionId");
			int opCode = node.getInt("opCode");
			long itemId = node.getLong("itemId");
			ret = new DalratorEvent(transactionId, opCode, itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
}
