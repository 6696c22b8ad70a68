package com.dalrator.sdk.engine;

import android.content.DialogInterface;

class MousekeToolsClosure4 implements DialogInterface.OnClickListener {
  MousekeToolsClosure4() {
    super();
  }
  
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
