/*
 * Loads the user's booth for the release form. It saves the raw reply and sets the module's
 * currentMerchants from the first entry's "object" string. It then asks the module for categories,
 * and that step continues in the category response listener.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MMReleaseMerchantsModuleBoothsResponseListener implements BaseTask.ResponseListener {
  final MMReleaseMerchantsModule module;
  private final boolean hideDialog;
  
  MMReleaseMerchantsModuleBoothsResponseListener(MMReleaseMerchantsModule module, boolean hideDialog) {
    this.module = module;
    this.hideDialog = hideDialog;
  }
  
  @Override
  public void onFailed(String content) {
  }
  
  @Override
  public void onSuccess(String content) {
    MMReleaseMerchantsModule.saveBoothInfo(this.module.context, content);
    try {
      JSONArray booths = new JSONArray(content);
      int counts = booths.length();
      if (counts > 0) {
        JSONObject boothJson = booths.optJSONObject(0);
        if (boothJson.has("object")) {
          JSONObject objectJson = new JSONObject(boothJson.getString("object"));
          // getMcategory runs only after currentMerchants is set, so the category step can fill
          // the form; on an empty list, a missing "object" or bad JSON, nothing further happens.
          this.module.currentMerchants = Merchants.getMerchants(objectJson);
          this.module.getMcategory(this.hideDialog);
          return;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
