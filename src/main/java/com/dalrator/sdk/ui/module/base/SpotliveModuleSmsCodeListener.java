/*
 * Callbacks for the get-code button: onClick disables the registration phone field and returns its
 * trimmed text, checkOver enables it again, and checkUser stores on the module whether the number
 * is a new user.
 */
package com.dalrator.sdk.ui.module.base;

import com.dalrator.sdk.ui.view.GetCodeForSMSButton;

/**
 * 获取验证码按钮
 */
class SpotliveModuleSmsCodeListener implements GetCodeForSMSButton.SMSBtnListener {
    final SpotliveModule module;

    SpotliveModuleSmsCodeListener(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public String onClick() {
        module.viewpager2_phone.setEnabled(false);
        return module.viewpager2_phone.getText().toString().trim();
    }

    @Override
    public void checkOver() {
        module.viewpager2_phone.setEnabled(true);
    }

    @Override
    public void checkUser(boolean isnew) {
        this.module.isNewUser = isnew;
    }
}
