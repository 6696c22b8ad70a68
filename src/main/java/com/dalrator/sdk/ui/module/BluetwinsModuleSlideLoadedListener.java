/*
 * Redraws the module's grid by notifying its adapter once the slide header has loaded all its
 * data; hiding the slide leaves the grid unchanged.
 */
package com.dalrator.sdk.ui.module;

class BluetwinsModuleSlideLoadedListener implements SlideViewModule.AfterLoadAllSlideDateListener {
    final BluetwinsModule bluetwinsModule;

    BluetwinsModuleSlideLoadedListener(BluetwinsModule bluetwinsModule2) {
        bluetwinsModule = bluetwinsModule2;
    }

    @Override
    public void showSlide() {
        bluetwinsModule.bluetwinsAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideSlide() {
    }
}
