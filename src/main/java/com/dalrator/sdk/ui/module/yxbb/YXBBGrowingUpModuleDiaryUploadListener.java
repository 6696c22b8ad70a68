/*
 * Reports the outcome of the diary upload task in an AyDialog. A failed upload shows an add-failed
 * message. A response with err 0 shows a success dialog without a cancel button, and clicking it
 * hands the raw response to UploadSuccessDialogListener. Any other err value shows an
 * upload-failed message.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class YXBBGrowingUpModuleDiaryUploadListener implements UploadFilesAndMapTask.SubsidyUploadListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleDiaryUploadListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onFailed() {
		new AyDialog(this.module.context).show("温馨提示", "添加失败");
	}

	public void onSuccess(String result) {
		AyDialog ayDialog = new AyDialog(this.module.context);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A response without an err field shows no dialog at all.
			if (!jsonObject.has("err"))
				return;
			if (jsonObject.getInt("err") == 0) {
				ayDialog.show("温馨提示", "添加成功");
				ayDialog.hideCancelBtn();
				ayDialog.setListener(new UploadSuccessDialogListener(this, result));
			} else {
				ayDialog.show("温馨提示", "上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
