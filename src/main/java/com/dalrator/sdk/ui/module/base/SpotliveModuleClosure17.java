package com.dalrator.sdk.ui.module.base;

/**
 * 标记用户协议页面已不在显示
 */
class SpotliveModuleClosure17 implements Runnable {
    final SpotliveModule module;

    SpotliveModuleClosure17(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        this.module.htmlIsShowing = false;
    }
}
