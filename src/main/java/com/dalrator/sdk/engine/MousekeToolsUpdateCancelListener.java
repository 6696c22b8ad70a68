/*
 * Dialog button listener that only dismisses the dialog and takes no other action.
 */
package com.dalrator.sdk.engine;

import android.content.DialogInterface;

class MousekeToolsUpdateCancelListener implements DialogInterface.OnClickListener {
  MousekeToolsUpdateCancelListener() {
    super();
  }
  
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
