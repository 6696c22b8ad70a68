/*
 * Asks the server for items past a given id under one transaction, saves the reply to the local
 * database as that transaction's data, then tells the caller to refresh. doInBackground builds and
 * sends the sync request; onPostExecute stores the reply and notifies the listener.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class UpdateNewDataTask extends BaseTask {
	private Long transactionId;
	private Long maxId;

	private String type;

	UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
	private AyTransaction transaction;
	private Long parentId;

	public UpdateNewDataTask(String type, Long maxId,
			UpdateAndLoadMoreInterface updateAndLoadMoreInterface,
			Context context, Long transactionId, Long parentId, String _title) {
		super(context);
		this.type = type;
		this.maxId = maxId;
		this.context = context;
		this.transactionId = transactionId;
		this.updateAndLoadMoreInterface = updateAndLoadMoreInterface;
		this.parentId = parentId;
		hideDialog(true);
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		HttpPost entityRequest = new HttpPost(
				DalratorConfSetting.serverUrl_isupdate);
		SyncParametersClass syncing = new SyncParametersClass();
		syncing.ayforce = false;
		syncing.deepness = 0;
		syncing.dumpAll = false;
		syncing.modifyTime = "0";
		// The transaction id goes out as a string naming the parent whose children are synced, and
		// maxId as the offset to read from.
		syncing.nextLevelParentId = transactionId + "";
		syncing.offsetId = maxId;
		syncing.operation = 1;
		syncing.useAsMacro = "0";
		Req_Read_SyncStatus requestprocess = new Req_Read_SyncStatus(syncing);
		requestprocess.processHttpParams(entityRequest, transactionId);
		return MousekeTools.sendRequest(entityRequest, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		String string = result.getContent();
		// Built from the ids given at construction; parentId is used only for this save.
		transaction = new AyTransaction(transactionId, parentId);
		MousekeTools.saveDateToDB(transaction, string, type, false);
		// Called after saveDateToDB returns, so the caller refreshes once the reply has been
		// handed to the database.
		updateAndLoadMoreInterface.afterUpdateData();
	}

}
