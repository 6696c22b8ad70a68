/*
 * Uploads a list of files together with a map of form fields in one POST and reports the outcome
 * to an optional listener. The caller may set a target URL and a listener before execute. Without
 * a URL the default subsidy upload URL is used, and without a listener the result is dropped.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UploadFile;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class UploadFilesAndMapTask extends BaseTask {

	List uploadFiles;
	Map postMap;
	SubsidyUploadListener uploadListener;
	String currentUrl;

	public UploadFilesAndMapTask(Context context, List uploadFiles, Map postMap) {
		super(context);
		this.uploadFiles = uploadFiles;
		this.postMap = postMap;
	}

	public void setUploadListener(SubsidyUploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	public void setCurrentUrl(String url) {
		currentUrl = url;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		String url = DalratorConfSetting.CR_Subsidy_Upload_File;
		// currentUrl is read on the background thread, so setCurrentUrl must come before execute.
		if (currentUrl != null) {
			url = currentUrl;
		}
		HttpPost entityRequest = new HttpPost(url);
		Req_UploadFile requestprocess = new Req_UploadFile();
		requestprocess.processHttpParams(entityRequest, null);
		return MousekeTools.sendUploadFileRequest(entityRequest, uploadFiles,
				postMap);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		final int resultCode = result.getResultCode();
		// Only result code 0 counts as success; the reply body goes to onSuccess unchanged.
		if (resultCode == 0) {
			String content = result.getContent();
			if (uploadListener != null) {
				uploadListener.onSuccess(content);
			}
		} else {
			if (uploadListener != null) {
				uploadListener.onFailed();
			}
		}
	}

	public interface SubsidyUploadListener {
		public void onSuccess(String backData);

		public void onFailed();
	}
}
