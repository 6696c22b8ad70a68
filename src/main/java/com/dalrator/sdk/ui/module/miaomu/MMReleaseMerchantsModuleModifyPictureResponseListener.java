/*
 * Counts the picture-modify reply into the module's shared counter, which the booth release reply
 * also raises. Whichever reply brings the counter to 2 shows the final dialog, so the message
 * shown depends on this reply's outcome when it arrives second.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

class MMReleaseMerchantsModuleModifyPictureResponseListener implements BaseTask.ResponseListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleModifyPictureResponseListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onFailed(String content) {
    this.module.count_ReleaseBooth_Add_ModifyPic++;
    if (this.module.count_ReleaseBooth_Add_ModifyPic == 2) {
      new AyDialog(this.module.context).show("温馨提示", "修改失败");
    }
  }
  
  @Override
  public void onSuccess(String content) {
    this.module.count_ReleaseBooth_Add_ModifyPic++;
    if (this.module.count_ReleaseBooth_Add_ModifyPic == 2) {
      new AyDialog(this.module.context).show("温馨提示", "提交成功");
    }
  }
}
