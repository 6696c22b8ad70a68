/*
 * Handles the reply to the category request for MMReleaseGoodsModule. A non-empty JSON array
 * supplies categoryId from its first element's id. A failed request, an empty array or unparsable
 * JSON each fall back to module.pleaseReleaseBooth().
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MMReleaseGoodsModuleCategoryResponseListener implements BaseTask.ResponseListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleCategoryResponseListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onFailed(String response) {
        this.module.pleaseReleaseBooth();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONArray array = new JSONArray(response);
            // Only element 0 is read; for example, [{"id":12},{"id":30}] sets categoryId to 12.
            if (array.length() > 0) {
                JSONObject category = array.getJSONObject(0);
                // If the first element has no id, categoryId keeps its old value and
                // pleaseReleaseBooth is not called.
                if (category.has("id"))
                    this.module.categoryId = category.getLong("id");
                return;
            }
            this.module.pleaseReleaseBooth();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            this.module.pleaseReleaseBooth();
        }
    }
}
