/*
 * Runnable that only clears the module's htmlIsShowing flag when run, touching no views.
 */
package com.dalrator.sdk.ui.module.base;

/**
 * 标记用户协议页面已不在显示
 */
class SpotliveModuleHtmlHiddenRunnable implements Runnable {
    final SpotliveModule module;

    SpotliveModuleHtmlHiddenRunnable(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        this.module.htmlIsShowing = false;
    }
}
