/*
 * Switches the SDK to another app by fetching that app's settings with a background HTTP POST and
 * then applying the reply on the UI side. The request URL is built from a configured prefix plus
 * the secret key given to the constructor. On a successful, parseable reply, it updates
 * SpotLiveEngine, stores several settings, fills the static fields of SwitchViewModule, records a
 * history entry, resets the switch state and clears cached data. afterOK then replaces the active
 * secret key and calls MousekeTools.switchApp.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.SwitchViewModule;

import org.apache.http.client.methods.HttpPost;

public class SwitchDataTask extends BaseTask {

    /**
     * Set in doInBackground and read back in onPostExecute for the history entry and guodutu_url,
     * so it only holds a value once the background step has run.
     */
    private String switchUrl;

    public SwitchDataTask(Context context, String switchToAppSecretKey) {
        super(context);
        this.switchToAppSecretKey = switchToAppSecretKey;
    }

    /**
     * Field initializers run before the rest of the constructor body, so the constructor's
     * assignment always replaces this empty default.
     */
    private String switchToAppSecretKey = "";

    private String getGuodutuUrl() {
        // The key is appended directly, with no separator or encoding: a prefix P and key "abc"
        // give "Pabc".
        String switchAppUrl = DalratorConfSetting.GetGuodutu_URL + switchToAppSecretKey;
        return switchAppUrl;
    }

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        // Only a zero result code counts as success; any other reply is dropped with no state
        // changed.
        if (response.getResultCode() == 0
                && !response.equals(DalratorConfSetting.NULL_result)) {
            ServerDataFromQrcode data = JsonParser
                    .getDataFromQrcode(response.getContent());
            // A reply with no modify time counts as invalid, and nothing is written.
            if (data != null && data.getModify_time() != null) {
                SpotLiveEngine.AppId = data.getApp_id();
                MousekeTools
                        .getAppSettingHandler()
                        .writeSetting("modify_time_Name",
                                data.getModify_time(), "modify_time_Domain");
                MousekeTools.getAppSettingHandler().writeSetting(
                        "appid_name", SpotLiveEngine.AppId,"appid_domain");
                SwitchViewModule.modifyTime = data.getModify_time();
                SwitchViewModule.dalratorSecretKey = data.getSecretKey();
                SwitchViewModule.appID = data.getApp_id();
                SwitchViewModule.name = data.getServer_name();
                SwitchViewModule.description = data.getDescription();
                SwitchViewModule.guodutu_url = switchUrl;
                MousekeTools.getHistoryHandler().writeHistory(switchUrl,
                        SwitchViewModule.name,
                        SwitchViewModule.dalratorSecretKey,
                        SwitchViewModule.appID, SwitchViewModule.modifyTime);
                GetCurrentHostTask.updateSwitchStatesToNoSwitch(context);
                // Runs before afterOK, so the settings afterOK writes come after this clear.
                MousekeTools.clearAllData();
                afterOK();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        switchUrl = getGuodutuUrl();
        HttpPost post = new HttpPost(switchUrl);
        Req_Load_Setting req = new Req_Load_Setting();
        req.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

    private void afterOK() {
        // The current key is saved as the old one before the next line overwrites it; swapping the
        // two steps would store the new key as the old one.
        MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name",
                SpotLiveEngine.SecretKey, "old_secretkey_domain");
        SpotLiveEngine.SecretKey = SwitchViewModule.dalratorSecretKey;
        MousekeTools.getAppSettingHandler().deleteSingleSetting(
                "isRegistered_name", "isRegistered_domain");
        MousekeTools.getAppSettingHandler().writeSetting("uni_key",
                SwitchViewModule.dalratorSecretKey, "dalrator");
        MousekeTools.getAppSettingHandler().writeSetting("appid_name",
                SwitchViewModule.appID, "appid_domain");
        MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name",
                SwitchViewModule.modifyTime, "modify_time_Domain");
        MousekeTools.getAppSettingHandler().writeSetting("push_title_Name",
                SwitchViewModule.name, "push_title_Domain");
        // Called last, so the switch sees the new key, app id and stored settings.
        MousekeTools.switchApp(context, null);
    }

}
