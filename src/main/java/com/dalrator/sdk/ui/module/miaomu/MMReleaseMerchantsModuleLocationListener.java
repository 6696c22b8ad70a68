/*
 * Opens the map location chooser under DazibaoModule.RESULT_MM_choose_location, handing it the
 * module's current point through a static field of MMChooseLocationActivity.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;

class MMReleaseMerchantsModuleLocationListener implements View.OnClickListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleLocationListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onClick(View v) {
    this.module.currentAction = 3;
    this.module.intent = new Intent();
    // The point is passed only when lat minus 1 and lon are both nonzero; otherwise the static
    // field is set to null, so a point left from an earlier open is not reused. For lat 1 and lon
    // 120 it is null.
    if((this.module.lat-1 != 0d) && (this.module.lon-0 != 0d)){
      MMChooseLocationActivity.fromBeforeUi =  new LatLng(this.module.lat, this.module.lon);
    }else{
      MMChooseLocationActivity.fromBeforeUi =  null;
    }
    this.module.intent.setClass(this.module.context, MMChooseLocationActivity.class);
    ((FragmentActivity)this.module.context).startActivityForResult(
      this.module.intent, DazibaoModule.RESULT_MM_choose_location);
  }
}
