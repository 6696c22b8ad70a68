/*
 * Handles the category post made after a booth release when no category existed. Failure shows a
 * dialog that removes the last activity once clicked. Success with err 0 shows the success dialog
 * only if the shared counter already reads 2, meaning the picture reply has also arrived.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class MMReleaseMerchantsModuleReleaseCategoryResponseListener implements BaseTask.ResponseListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleReleaseCategoryResponseListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onFailed(String content) {
    AyDialog ayDialog = new AyDialog(this.module.context);
    ayDialog.setListener(new AyDialog.AyDialogListener() {
      @Override
      public void afterClick() {
        ActivityStack.removeLast();
      }
    });
    ayDialog.show("温馨提示", "提交失败");
  }
  
  @Override
  public void onSuccess(String content) {
    try {
      JSONObject json = new JSONObject(content);
      // This listener does not raise the counter; if the picture reply comes later, that reply
      // alone brings it to 2 and shows its own dialog.
      if ((json.has("err")) && (json.getInt("err") == 0) && 
      		this.module.count_ReleaseBooth_Add_ModifyPic == 2) {
        new AyDialog(this.module.context).show("温馨提示", "提交成功");
      }
	} catch (JSONException e) {
		e.printStackTrace();
	}
  }
}
