package com.dalrator.sdk.engine;

import android.view.View;

class MousekeToolsClosure implements View.OnLongClickListener {
  MousekeToolsClosure() {
    super();
  }
  
  public boolean onLongClick(View v) {
    return true;
  }
}
