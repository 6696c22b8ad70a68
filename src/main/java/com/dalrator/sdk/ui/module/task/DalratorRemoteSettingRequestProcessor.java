/*
 * Loads remote settings with a plain AsyncTask, so it gets none of BaseTask's dialog or queue
 * handling. The caller passes the URL as the first execute argument. When the response code is 0,
 * the response either marks the server as unavailable or is parsed to store the CDN and company id
 * settings and to rebuild SpotLiveEngine.giftCards.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.clean.GiftCard;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DalratorRemoteSettingRequestProcessor extends AsyncTask<String, Void, AyResponse> {
    private Context context;

    public DalratorRemoteSettingRequestProcessor(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // Executing with no arguments throws ArrayIndexOutOfBoundsException here.
        String url = params[0];
        HttpPost request = new HttpPost(url);
        new Req_Load_Setting().processHttpParams(request, null);
        AyResponse response = MousekeTools.sendRequest(request, context);
        return response;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if (result.getResultCode() == 0) {
            String content = result.getContent();
            // A NULL_result body sets ServerIsOk to false and writes nothing; nonzero result codes
            // leave all settings untouched.
            if (DalratorConfSetting.NULL_result.equals(content)) {
                DalratorConfSetting.ServerIsOk = false;
                return;
            } else {
                AyLog.d("DalratorRemote_resulet", result.getContent());
                writeHttpsSettingsValueToDB(content);
            }
        }
    }

    private void writeHttpsSettingsValueToDB(String content) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            // getString throws when a key is missing, so a missing CDN value also skips the
            // companyId write and the gift cards.
            MousekeTools.getAppSettingHandler().writeSetting(DalratorConfSetting.CDN,
                    jsonObject.getString(DalratorConfSetting.CDN), DalratorConfSetting.CDN_Domain);
            MousekeTools.getAppSettingHandler().writeSetting("companyId", jsonObject.getString("companyId"),
                    "companyId_domain");

            AyLog.d("AYID", jsonObject.getString("companyId"));
            // the top-up cards on sale (TopUpModule)
            JSONArray cards = jsonObject.optJSONArray("giftCards");
            // A missing giftCards array keeps the old list; a present one, even empty, replaces
            // it.
            if (cards != null) {
                SpotLiveEngine.giftCards = new ArrayList();
                for (int i = 0; i < cards.length(); i++) {
                    // The new list is assigned before the loop, so a card lacking a field stops
                    // parsing and leaves only the cards read before it.
                    JSONObject card = cards.getJSONObject(i);
                    SpotLiveEngine.giftCards.add(new GiftCard(card.getInt("value"), card.getString("currency"),
                            card.getString("price"), card.getString("sku"), card.getString("name")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
