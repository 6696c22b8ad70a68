/*
 * Logs a user in by phone with a password or an SMS code and applies the outcome. doInBackground
 * posts the three values to the login URL. For transport code 0, onPostExecute reads the JSON
 * result field: it either marks the user logged in and notifies the optional listeners, or shows a
 * toast for a wrong code, an expired code or a general failure. For any other code it shows a
 * dialog mapped from the err code. Both the general-failure branch and the non-zero branch clear a
 * non-empty stored aycookie value.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Tel_Login;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class TelLoginTask extends BaseTask {

    String phone;
    String passWord;
    String smsCode;
    String loginUrl;

    GetUserInfoInterface infoInterface;
    SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener;
    /**
     * Only ever reset to false here, in onPostExecute.
     */
    boolean isRequesting = false;
    LoginInterface loginInterface;

    public TelLoginTask(String phone, String passWord, String smsCode,
            Context context, GetUserInfoInterface infoInterface,
            LoginInterface loginInterface,
            SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener) {
        super(context);
        this.phone = phone;
        this.passWord = passWord;
        this.context = context;
        this.smsCode = smsCode;
        this.infoInterface = infoInterface;
        this.clearSmsLoginUiListener = clearSmsLoginUiListener;
        this.loginInterface = loginInterface;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        DalratorLoginAdapter.tagEditUserInfo();
        loginUrl = DalratorConfSetting.CR_Login_With_SmsOrPsd;
        HttpPost post = new HttpPost(loginUrl);
        Req_Tel_Login req = new Req_Tel_Login(phone, passWord, smsCode);
        req.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * These are values of the JSON result field in a reply with transport code 0; any other value
     * takes the default branch.
     */
    private static final int ok = 0;
    private static final int bad_code = 1;
    private static final int expired = 2;

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        this.isRequesting = false;

        if (response.getResultCode() == 0) {
            try {
                // A reply without an integer result field throws JSONException, which is only
                // printed, so the user sees no message and no listener is called.
                JSONObject json = new JSONObject(response.getContent());
                int result = json.getInt("result");
                switch (result) {
                case ok: // 登录ok
                    // The login flags are set before the listeners run, so loginSuccess already
                    // sees hasLogin true.
                    UserInfoModule.isLogining = false;
                    DalratorConfSetting.hasLogin = true;
                    if (loginInterface != null) {
                        loginInterface.loginSuccess();
                    }
                    if (infoInterface != null) {
                        // tagEditUserInfo runs again right before the user info is saved, and only
                        // when an infoInterface was given.
                        DalratorLoginAdapter.tagEditUserInfo();
                        DalratorLoginAdapter.saveUserInfo(context, infoInterface);
                    }
                    if (clearSmsLoginUiListener != null) {
                        clearSmsLoginUiListener.clear();
                    }

                    break;
                case bad_code:
                    Toast.makeText(
                            context,
                            MousekeTools.getTextFromResId(
                                    context,
                                    ResourceRegistry
                                            .getResourceId("R.string._code_no_match_")),
                            Toast.LENGTH_LONG).show();
                    break;
                case expired:
                    Toast.makeText(
                            context,
                            MousekeTools.getTextFromResId(
                                    context,
                                    ResourceRegistry
                                            .getResourceId("R.string._code_has_expired_")),
                            Toast.LENGTH_LONG).show();

                    break;

                default:
                    Toast.makeText(
                            context,
                            MousekeTools.getTextFromResId(
                                    context,
                                    ResourceRegistry
                                            .getResourceId("R.string._login_failed_")),
                            Toast.LENGTH_SHORT).show();
                    String value = SpotLiveEngine.userInfo.getString(
                            "aycookie", "");
                    // The cookie is overwritten with an empty string only when a value is stored;
                    // commit writes it before the branch ends.
                    if (value != null && !(value.equals(""))) {
                        SpotLiveEngine.userInfo.edit()
                                .putString("aycookie", "").commit();
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The error body is expected to be JSON with an integer err field; a missing field or
            // an unmapped code shows no dialog.
            showErrDialog(response.getContent());
            String value = SpotLiveEngine.userInfo.getString("aycookie", "");
            if (value != null && !(value.equals(""))) {
                SpotLiveEngine.userInfo.edit().putString("aycookie", "")
                        .commit();
            }
        }
    }

    private void showErrDialog(String result) {
        String msg = null;
        // Any parse failure is caught and printed, so a body that is not JSON shows nothing.
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("err")) {
                msg = getMsgWithErrCode(json.getInt("err"));
                if (msg != null && !msg.equals("")) {
                    new AyDialog(context).show("温馨提示", msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only 40170 ("not registered yet") and 40171 ("wrong password, enter it again") map to text;
     * every other code returns null, which showErrDialog treats as nothing to show.
     */
    private String getMsgWithErrCode(int errCode) {
        String msg = null;
        switch (errCode) {
        case 40170:
            msg = "您还没有注册";
            break;
        case 40171:
            msg = "密码错误，请重新输入";
            break;
        default:
            break;
        }
        return msg;
    }
}
