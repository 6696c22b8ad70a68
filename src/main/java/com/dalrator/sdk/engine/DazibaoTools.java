/*
 * Builds a delete request for a message-board item, stores it as a UserMessage row, and hands
 * MousekeTools.sendToServer an AyTransaction that points at that row.
 */
package com.dalrator.sdk.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessage;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;

/** Queues the deletion of a message-board entry with all its replies. */
public class DazibaoTools {
	public static void sendDeleteAllDazibaoRequest(Long itemId, DazibaoModule module) {
		try {
			JSONObject data = new JSONObject();
			data.put("item_id", itemId);
			data.put("action", "delete");
			JSONObject form = new JSONObject();
			form.put("formname", "dazibao");
			form.put("data", data);
			// The stored payload is a one-element array, e.g.
			// [{"formname":"dazibao","data":{"item_id":7,"action":"delete"}}]; the returned row id
			// links the transaction to it.
			long messageId = SpotLiveEngine.userMessageDao.insert(new UserMessage(null,
					AyTransaction.TRANSACTION_HTTP_POST_Dazibao, new JSONArray().put(form).toString()));
			AyTransaction transaction = new AyTransaction(messageId, AyTransaction.TRANSACTION_HTTP_POST_SURVEY,
					itemId, AyTransaction.Operation_delete_Dazibao, module);
			// Chains this request under the module's own transaction, so the module must already
			// hold one.
			transaction.setParentId(module.transaction.getTransactionId());
			MousekeTools.sendToServer(transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
