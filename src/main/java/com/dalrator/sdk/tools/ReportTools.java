/*
 * Builds the report form {formname, data:{item_id, type}}, wraps it in a one-element JSON array,
 * and stores it as a UserMessage. It then passes an AyTransaction carrying the new row id to
 * MousekeTools.sendToServer. The insert must come first because the transaction refers to the
 * stored message by that id.
 */
package com.dalrator.sdk.tools;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessage;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

/** Queues a report of an item to the message endpoint; the report screen hears back through ReportInterface. */
public class ReportTools {
	public static void sendReportRequest(int reportType, Long itemId, ReportInterface reportInterface) {
		try {
			JSONObject data = new JSONObject();
			data.put("item_id", itemId);
			data.put("type", reportType);
			JSONObject form = new JSONObject();
			form.put("formname", AyTransaction.Operation_report);
			form.put("data", data);
			long messageId = SpotLiveEngine.userMessageDao.insert(new UserMessage(null,
					AyTransaction.TRANSACTION_HTTP_Report, new JSONArray().put(form).toString()));
			MousekeTools.sendToServer(new AyTransaction(messageId, AyTransaction.TRANSACTION_HTTP_POST_SURVEY,
					itemId, AyTransaction.Operation_report, reportInterface));
		} catch (Exception e) {
			// Any exception is printed and swallowed, so if it happens before sendToServer,
			// reportInterface is never passed on and the caller gets no error.
			e.printStackTrace();
		}
	}
}
