/*
 * Sends write and read requests for collection entries, but only when the user is logged in. Each
 * call builds an HttpPost to a configured URL and lets Req_Collection add the parameters. It then
 * runs the post in a CollectionTask and forwards the task's success or failure to the caller's
 * listener when that listener is non-null. When the user is not logged in, a dialog is shown and
 * the listener is never called.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Collection;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.client.methods.HttpPost;

public class CollectionOperator {
	private Context context;

	public interface CollectionResultListener {
		void onSuccess(String result);

		void onFailed(String result);
	}

	public CollectionOperator(Context context) {
		this.context = context;
	}

	/**
	 * The entity string is the serialised JSON array from a getEntity method. The result arrives
	 * asynchronously through the listener.
	 */
	public void sendRequest(String entity, String operation,
			final CollectionResultListener listener) {

		if (!DalratorLoginAdapter.hasLogin()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
		} else {
			HttpPost post = new HttpPost(
					DalratorConfSetting.CR_collection_write_value);
			AyLog.d("Req_Collection", DalratorConfSetting.CR_collection_write_value);
			// The entity goes into the post parameters here, which is the only difference from a
			// read.
			new Req_Collection(entity).processHttpParams(post, null);
			CollectionTask tasker = new CollectionTask(context, post);
			tasker.setResponseListener(new BaseTask.ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					if (listener!= null) {
						listener.onSuccess(response);
					}
				}
				
				@Override
				public void onFailed(String msg) {
					if (listener!= null) {
						listener.onFailed(msg);
					}
				}
			});

			// The tag is the current time plus a suffix, so each call gets its own key.
			tasker.executeFirst(System.currentTimeMillis() + "writeValue");
		}

	}

	/**
	 * This uses the context argument rather than the field, both for the login dialog and for the
	 * task.
	 */
	public void getResponse(Context context, final CollectionResultListener listener) {
		
		if (!DalratorLoginAdapter.hasLogin()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
		} else {
			HttpPost post = new HttpPost(
					DalratorConfSetting.CR_collection_read_value);
			// A null entity builds the read request with no collection payload.
			new Req_Collection(null).processHttpParams(post, null);
			CollectionTask tasker = new CollectionTask(context, post);
			// Unlike the write call, the read passes true to hideDialog.
			tasker.hideDialog(true);
			tasker.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String res) {
					if (listener != null) {
						listener.onSuccess(res);

					}
				}

				@Override
				public void onFailed(String msg) {
					if (listener != null) {
						listener.onFailed(msg);

					}
				}
			});
			tasker.executeFirst(System.currentTimeMillis() + "readValue");
		}
	}

}
