/*
 * Sends one queued item in the background as a multipart POST to its upload URL, with the payload
 * in a "data" form field and the image file attached when a path is set. Back on the main thread
 * it shows the server's reply text as a toast. A nonzero result code puts the item back into the
 * queue through DazibaoContextTools.saveSingleDazibaoToDb.
 */
package com.dalrator.sdk.tools.dazibao;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class SendLastDazibaoTask extends
		AsyncTask<String, Integer, AyResponse> {
	DazibaoContextItem item;

	Context context;
	private static final String TAG = "SendLastDazibaoTask";

	public SendLastDazibaoTask(DazibaoContextItem item, Context context) {
		super();
		this.item = item;
		this.context = context;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(item.getUploadUrl());
		Req_DefaultHeader header = new Req_DefaultHeader();
		// Default request headers are applied to the POST before the body is built.
		header.processHttpParams(httpPost, null);
		Map map = new HashMap();
		map.put("data", item.getJsonArrayString());
		List files = new ArrayList();
		// Only a null path skips the file. The attached name is the last path segment, e.g.
		// "dir/b.jpg" gives "b.jpg".
		if (item.getImageFilePath() != null) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = new File(item.getImageFilePath()).getName();
			uploadFile.filePath = item.getImageFilePath();
			files.add(uploadFile);
		}
		AyResponse response = null;
		response = MousekeTools.sendUploadFileRequest(httpPost, files, map);
		return response;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		Toast.makeText(context, result.getContent(), Toast.LENGTH_LONG).show();
		// Result code 0 counts as success. Any other code re-queues the item, so it is sent again
		// on the next sendRequestWithLastDazibao call.
		if (result.getResultCode() == 0) {
			AyLog.d(TAG, result.getContent());
		} else {
			AyLog.d(TAG, result.getContent());
			AyLog.d(TAG, "发送失败");
			DazibaoContextTools.saveSingleDazibaoToDb(item, context);
		}
	}
}
