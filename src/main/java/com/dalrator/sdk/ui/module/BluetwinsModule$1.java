package com.dalrator.sdk.ui.module;

class BluetwinsModule$1 implements SlideViewModule.AfterLoadAllSlideDateListener {
    final BluetwinsModule bluetwinsModule;

    BluetwinsModule$1(BluetwinsModule bluetwinsModule2) {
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
