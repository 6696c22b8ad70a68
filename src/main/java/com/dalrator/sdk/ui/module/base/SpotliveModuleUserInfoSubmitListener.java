/*
 * Profile completion submit: it checks the name fields, builds a JSON profile with the entered
 * names, display name and gender plus empty strings for all other fields, and uploads it as the
 * single form value "requestData" through UploadFilesAndMapTask. On success it empties the first
 * page's inputs, returns the pager to page 0, hides the login UI, tags user info as edited and
 * saves it; the failure callback does nothing.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户信息
 */

class SpotliveModuleUserInfoSubmitListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleUserInfoSubmitListener(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            String lastName = module.lastName.getText().toString().trim();
            String firstName = module.firstName.getText().toString().trim();
            String displayName = module.displayName.getText().toString().trim();
            // Only last name and display name are required; an empty first name is accepted and
            // sent as "".
            if (lastName.equals("") || displayName.equals("")) {
                Toast.makeText(module.context, MousekeTools.getTextFromResId(module.context, ResourceRegistry.getResourceId("R.string._incomplete_information_")),
                        Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> texts = new HashMap<>();
                // If building the JSON throws, the trace is printed and request_json stays null,
                // so null is what goes into the map under requestData.
                String request_json = null;
                try {
                    // Birth date parts, contact phone, email, organization and street are sent as
                    // empty strings; gender is SpotliveModule.getSexStr applied to the module's
                    // current sexChooseStr.
                    JSONObject json = new JSONObject();
                    // 用户生日
                    json.put("birthDay", "");
                    // 用户生日
                    json.put("birthMonth", "");
                    // 用户生日
                    json.put("birthYear", "");
                    // 用户联系电话
                    json.put("contactPhone", "");
                    // 用户邮箱
                    json.put("email", "");
                    // 用户名字
                    json.put("firstName", firstName);
                    // 用户性别
                    json.put("gender", SpotliveModule.getSexStr(module, module.sexChooseStr));
                    // 用户姓氏
                    json.put("lastName", lastName);
                    // 用户所在公司或者组织名称
                    json.put("organization", "");
                    // 用户地址
                    json.put("street", "");
                    // 用户名称
                    json.put("username", displayName);

                    request_json = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                texts.put("requestData", request_json);

                // Built on the module's context, null and the text map; the URL and response
                // listener are both set before execute so the task has them when it runs.
                UploadFilesAndMapTask task = new UploadFilesAndMapTask(module.context, null, texts);
                task.setCurrentUrl(DalratorConfSetting.CR_Edit_UserInfo_URL_New);
                task.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onSuccess(String message) {
                        if (module.phone != null) {
                            module.phone.setText("");
                        }
                        if (module.psd != null) {
                            module.psd.setText("");
                        }
                        // Page 0 is set before hideLoginUi, the same order the registration dialog
                        // uses.
                        module.loginViewpager.setCurrentItem(0);
                        module.hideLoginUi();//登录成功后，自动收起Login-ui页面

                        // Unlike registration, this path saves user info straight from the success
                        // callback with no dialog in between.
                        DalratorLoginAdapter.tagEditUserInfo();/*标记用户信息被修改*/
                        GetUserInfoInterface getUserInfoInterface;
                        try {
                            // A module that is not a GetUserInfoInterface makes this cast throw;
                            // the trace is printed and saveUserInfo gets null.
                            getUserInfoInterface = (GetUserInfoInterface) module;
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUserInfoInterface = null;
                        }
                        DalratorLoginAdapter.saveUserInfo(module.context, getUserInfoInterface);

                    }

                    // On failure the page and its inputs stay as they are and no message is shown.
                    @Override
                    public void onFailed(String errorMessage) {
                    }
                });
                task.execute();

            }
        }
    }
}
