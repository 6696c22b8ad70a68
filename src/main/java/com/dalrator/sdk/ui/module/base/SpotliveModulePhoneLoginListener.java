/*
 * Phone-and-password login: a click copies the trimmed inputs into the module's shared loginId and
 * loginPsd fields, checks them, then starts a TelLoginTask. The task gets the module both as a
 * GetUserInfoInterface and as itself, plus a callback that empties both inputs and hides the login
 * UI.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.task.TelLoginTask;

/**
 * 手机号密码登录
 */

class SpotliveModulePhoneLoginListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModulePhoneLoginListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.loginId = this.module.phone.getText().toString().trim();
            this.module.loginPsd = this.module.psd.getText().toString().trim();
            // Checks stop at the first failure and test only length, not digits: fewer than 11
            // phone characters, then fewer than 6 password characters; e.g. a 10-character phone
            // shows the phone toast and the password is never checked.
            if (this.module.loginId != null && this.module.loginId.length() < 11) {
                Toast.makeText(this.module.context, "请输入11位手机号", Toast.LENGTH_SHORT).show();
            } else if (this.module.loginPsd != null && this.module.loginPsd.length() < 6) {
                Toast.makeText(this.module.context, "请输入至少6位数字密码", Toast.LENGTH_SHORT).show();
            } else if (this.module.loginId.equals("") || this.module.loginPsd.equals("")) {
                Toast.makeText(this.module.context, MousekeTools.getTextFromResId(this.module.context, ResourceRegistry.getResourceId("R.string._incomplete_information_")),
                        Toast.LENGTH_SHORT).show();
            } else {
                GetUserInfoInterface getUserInfoInterface;
                // If the module does not implement GetUserInfoInterface, the cast throws, the
                // trace is printed and the task gets null instead of the login stopping.
                try {
                    getUserInfoInterface = (GetUserInfoInterface) this.module;
                } catch (Exception e) {
                    e.printStackTrace();
                    getUserInfoInterface = null;
                }
                // The null third argument is where the registration listener passes its SMS code;
                // here login uses the password alone.
                new TelLoginTask(this.module.loginId, this.module.loginPsd, null, this.module.context, getUserInfoInterface, this.module,
                        new SpotliveModule.ClearSmsLoginUiListener() {

                            @Override
                            public void clear() {
                                if (module.phone != null) {
                                    module.phone.setText("");
                                }
                                if (module.psd != null) {
                                    module.psd.setText("");
                                }
                                module.hideLoginUi();//登录成功后，自动收起Login-ui页面
                            }
                        }

                ).execute();
            }
        }
    }

}
