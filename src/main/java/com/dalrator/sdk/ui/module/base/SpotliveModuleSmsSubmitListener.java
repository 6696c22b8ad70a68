/*
 * Registration submit: it reads phone, password, SMS code and repeated password from the second
 * login page into the module's shared fields, checks them, and starts a TelLoginTask that carries
 * the SMS code. Its clear callback empties the first page's inputs, then either shows the profile
 * page when module.register is set or shows a success dialog whose button closes the login UI and
 * saves user info, and in both cases stops the code button's timer.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.view.AyDialog;

/**
 * 注册
 */

class SpotliveModuleSmsSubmitListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleSmsSubmitListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.loginId = this.module.viewpager2_phone.getText().toString().trim();
            this.module.loginPsd = this.module.viewpager2_psd.getText().toString().trim();
            this.module.loginSmsCode = this.module.viewpager2_code_num.getText().toString().trim();
            this.module.loginPsdAg = this.module.viewpager2_psd_ag.getText().toString().trim();
            // Length is checked before emptiness, so an empty password gets the six-digit message
            // rather than the incomplete-information one.
            if (this.module.loginPsd != null && this.module.loginPsd.length() < 6) {
                Toast.makeText(this.module.context, "请输入至少六位数字密码", Toast.LENGTH_SHORT).show();
            } else if (this.module.loginId.equals("") || this.module.loginPsd.equals("") || this.module.loginSmsCode.equals("")) {
                Toast.makeText(this.module.context, MousekeTools.getTextFromResId(this.module.context, ResourceRegistry.getResourceId("R.string._incomplete_information_")),
                        Toast.LENGTH_SHORT).show();
            } else if (this.module.loginPsd.equals(this.module.loginPsdAg)) {
                // Unlike password login, null is passed where the GetUserInfoInterface goes; on
                // this path user info is saved only from the dialog button.
                new TelLoginTask(this.module.loginId, this.module.loginPsd, this.module.loginSmsCode, this.module.context, null, this.module, new SpotliveModule.ClearSmsLoginUiListener() {
                    public void clear() {
                        // These are the first page's phone and password views, separate from the
                        // viewpager2_ fields read above.
                        if (module.phone != null) {
                            module.phone.setText("");
                        }
                        if (module.psd != null) {
                            module.psd.setText("");
                        }


                        if (module.register) {
                            module.loginViewpager.setCurrentItem(2);//注册成功后显示信息完善界面
                        } else {
                            AyDialog dialog = new AyDialog(module.context);
                            dialog.show("温馨提示", "注册成功");
                            // This listener runs only after the user taps the dialog, so the pager
                            // reset, hiding and saving wait for that tap, while the timer stop
                            // below happens right away.
                            dialog.setListener(new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    module.loginViewpager.setCurrentItem(0);
                                    module.hideLoginUi();//登录成功后，自动收起Login-ui页面
                                    // 保存用户信息
                                    GetUserInfoInterface getUserInfoInterface;
                                    try {
                                        // A module that is not a GetUserInfoInterface makes the
                                        // cast throw; the trace is printed and saveUserInfo gets
                                        // null.
                                        getUserInfoInterface = (GetUserInfoInterface) module;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        getUserInfoInterface = null;
                                    }
                                    DalratorLoginAdapter.tagEditUserInfo();/*标记用户信息被修改*/
                                    DalratorLoginAdapter.saveUserInfo(module.context, getUserInfoInterface);
                                }
                            });
                        }

                        // Runs on both branches; the null check allows a layout without the
                        // get-code button.
                        if (module.viewpager2_getcode != null) {
                            module.viewpager2_getcode.stopTimer();
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(this.module.context, "密码输入不一致", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
