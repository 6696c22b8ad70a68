/*
 * Consumes every long click by returning true, so the view does no further long-press handling.
 */
package com.dalrator.sdk.engine;

import android.view.View;

class MousekeToolsIgnoreLongClickListener implements View.OnLongClickListener {
  MousekeToolsIgnoreLongClickListener() {
    super();
  }
  
  public boolean onLongClick(View v) {
    return true;
  }
}
