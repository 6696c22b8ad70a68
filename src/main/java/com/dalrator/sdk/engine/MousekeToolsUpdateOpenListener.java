/*
 * Dialog button listener that dismisses the dialog, stores the given url in
 * DalratorConfSetting.AnotherLink, and only then opens screen type 100011 for the home page, with
 * no source page.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.DialogInterface;

import com.dalrator.sdk.settings.DalratorConfSetting;

class MousekeToolsUpdateOpenListener implements DialogInterface.OnClickListener {
  private final Context context;
  private final String url;
  
  MousekeToolsUpdateOpenListener(String url, Context context) {
    this.url = url;
    this.context = context;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    
    DalratorConfSetting.AnotherLink = url;
    MousekeTools.displayNextUi(null, DalratorConfSetting.HomePageId, 100011, "", 0L, SpotLiveEngine.userInfo, context);
  }
}
