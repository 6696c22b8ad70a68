/*
 * Handles the reply to the product release request. A JSON object whose err equals 0 shows a
 * success dialog whose click goes to MMReleaseGoodsModuleReleasedDialogListener. A failed request
 * shows a plain failure dialog with no listener.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class MMReleaseGoodsModuleReleaseResponseListener implements BaseTask.ResponseListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleReleaseResponseListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onFailed(String response) {
        new AyDialog(this.module.context).show("温馨提示", "提交失败");
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // A missing or non-zero err shows nothing; a non-numeric err or an unparsable body
            // throws JSONException, which is only printed, so no dialog appears.
            if ((result.has("err")) && (result.getInt("err") == 0)) {
                AyDialog dialog = new AyDialog(this.module.context);
                dialog.setListener(new MMReleaseGoodsModuleReleasedDialogListener(this));
                dialog.show("温馨提示", "发布成功");
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
