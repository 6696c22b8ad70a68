/*
 * Handles the result of the rating upload: it parses the JSON reply, tells the user about success
 * or failure, refreshes the ratings list and notifies the static afterRateListener.
 */
package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class RateWithImageModuleUploadRatingListener implements UploadFilesAndMapTask.SubsidyUploadListener {
    final RateWithImageModule module;

    RateWithImageModuleUploadRatingListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onSuccess(final String result) {
        AyDialog ayDialog = new AyDialog(module.context);
        try {
            JSONObject resp = new JSONObject(result);
            // A reply without "err" reaches no branch: no dialog is shown and no callback fires.
            if (resp.has("err")) {
                // Only err == 0 counts as success; any other value falls through to the failure
                // dialog.
                if (resp.getInt("err") == 0) {
                    ayDialog.show("温馨提示", "评价成功");
                    ayDialog.setListener(new AyDialog.AyDialogListener() {
                        // Runs after the user dismisses the success dialog: hide the layout,
                        // reload the list, then report success.
                        public void afterClick() {
                            module.hideRatingLayout();
                            try {
                                String pageData;
                                // The captured result string is parsed again here because the
                                // outer JSONObject is local to onSuccess.
                                JSONObject resp = new JSONObject(result);
                                if (resp.has("pageData")) {
                                    pageData = resp.getString("pageData");
                                } else {
                                    // A missing "pageData" key passes null to getRateBody.
                                    pageData = null;
                                }
                                RateBody rb = RateBody.getRateBody(pageData);
                                if (rb != null) {
                                    // The returned rows replace the module's list.
                                    module.ratingsList = rb.getRows();
                                    module.ratingAdapter.notifyRatings();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (RateWithImageModule.afterRateListener != null) {
                                RateWithImageModule.afterRateListener.onSuccess();
                            }
                        }
                    });
                    // Leaving here keeps the success path from reaching the failure dialog below.
                    return;
                }
                ayDialog.show("温馨提示", "上传失败");
                if (RateWithImageModule.afterRateListener != null) {
                    RateWithImageModule.afterRateListener.onFailed();
                }
            }
        } catch (JSONException e) {
            // Unparseable JSON shows no dialog but still reports failure to afterRateListener.
            e.printStackTrace();
            if (RateWithImageModule.afterRateListener != null) {
                RateWithImageModule.afterRateListener.onFailed();
            }
        }
    }

    /**
     * A failed transfer shows the failure dialog only; afterRateListener is not called on this
     * path.
     */
    public void onFailed() {
        new AyDialog(module.context).show("温馨提示", "上传失败");
    }
}
