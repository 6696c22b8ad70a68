/*
 * Keeps map gestures from being taken over by the enclosing scroll view. While a touch is in
 * progress, the scroll view is told not to intercept; on release it may intercept again.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;

class SuyunOrderStep2ModuleMapTouchListener implements AMap.OnMapTouchListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleMapTouchListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Action value 1 is MotionEvent.ACTION_UP, the finger leaving the screen.
        if (motionEvent.getAction() == 1) {
            this.module.scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            this.module.scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }
}
