/*
 * Handles the server's booth list for a given map point. It stores the raw reply and takes the
 * merchant from the first entry's "object" string. It then rebuilds the merchant's keyword and
 * label text and assembles a booth JSON carrying the point's coordinates. That JSON is saved as
 * the user's merchant info and passed to MMReleaseMerchantsModule.updateBooth. Failures, empty
 * lists and a missing merchant change nothing beyond the raw save.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils;

import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MMReleaseMerchantsModuleBoothLocationResponseListener implements BaseTask.ResponseListener {
  private final Context context;
  private final double lat;
  private final double lon;
  
  /**
   * Arguments come as longitude first, then latitude, the reverse of the field order, so callers
   * must keep that order.
   */
  MMReleaseMerchantsModuleBoothLocationResponseListener(Context context, double lon, double lat) {
    this.context = context;
    this.lon = lon ;
    this.lat = lat ;
  }
  
  @Override
  public void onFailed(String content) {}
  
  @Override
  public void onSuccess(String content) {
    // The raw reply is saved before parsing, so it is stored even when it later fails to parse or
    // holds no booth.
    MMReleaseMerchantsModule.saveBoothInfo(context, content);
    try {
      JSONArray booths = new JSONArray(content);
      int counts = booths.length();
      if (counts > 0) {
        JSONObject boothJson = booths.optJSONObject(0);
        // The double negation is just a has() check; the "object" value is itself a JSON string
        // and is parsed a second time.
        if (!(!boothJson.has("object"))) {
          JSONObject objectJson = new JSONObject(boothJson.getString("object"));
          Merchants merchant = Merchants.getMerchants(objectJson);
          if (merchant != null) {
            String name = merchant.getName();
            String description = merchant.getDescription();
            String metaKeywords = merchant.getMetaKeywords();
            // split treats keyWordSpit as a regex. Element 0 becomes the category, and elements
            // from 1 on form both the label (joined by lableSpit) and the keyword tail (joined by
            // keyWordSpit). For parts A, B, C this gives category A, label B+lableSpit+C and tail
            // B+keyWordSpit+C.
            String[] metaKeywordss = metaKeywords.split(MMReleaseMerchantsModule.keyWordSpit);
            int length = metaKeywordss.length;
            String category = null;
            StringBuffer labelBuffer = new StringBuffer();
            StringBuffer metaKeywordsBuffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
              String word = metaKeywordss[i];
              if (i == 1) {
                labelBuffer.append(word);
              }
              if (i == 0) {
                category = word;
              }
              if (i == 1) {
                metaKeywordsBuffer.append(word);
              } else if (i > 1) {
                labelBuffer.append(MMReleaseMerchantsModule.lableSpit + word);
                metaKeywordsBuffer.append(MMReleaseMerchantsModule.keyWordSpit + word);
              }
            }
            String metaKeywordss_ = metaKeywordsBuffer.toString();
            String label_ = labelBuffer.toString();
            String label = "";
            if (!TextUtils.isEmpty(label_)) {
              label = label_;
            }
            String streetAddress = "";
            String province = "";
            String contactTelephone = "";
            String firstname = "";
            // Without an address, the contact, first name, province and street fields stay empty
            // strings.
            MerchantsAddress address = merchant.getFirstAddress();
            if (address != null) {
              contactTelephone = address.contactTelephone;
              firstname = address.firstname;
              province = address.province;
              streetAddress = address.streetAddress;
            }
            JSONObject boothInfoJs = new JSONObject();
            String myMetaKeyWords = "";
            // With a single keyword part the tail is empty, so metaKeywords is sent as an empty
            // string rather than just the category; for A, B, C it becomes
            // A+keyWordSpit+B+keyWordSpit+C.
            if (category != null && !metaKeywordss_.equals("")) {
              myMetaKeyWords = category + MMReleaseMerchantsModule.keyWordSpit + metaKeywordss_;
            }
            try {
              // city and lastname are always sent empty; longitude and latitude come from the
              // constructor, not from the merchant.
              boothInfoJs.put("priority", merchant.getPriority());
              boothInfoJs.put("city", "");
              boothInfoJs.put("lastname", "");
              boothInfoJs.put("contactTelephone", contactTelephone);
              boothInfoJs.put("label", label);
              boothInfoJs.put("province", province);
              boothInfoJs.put("metaKeywords", myMetaKeyWords);
              boothInfoJs.put("description", description);
              boothInfoJs.put("longitude", lon);
              boothInfoJs.put("latitude", lat);
              boothInfoJs.put("firstname", firstname);
              boothInfoJs.put("id", merchant.getId());
              boothInfoJs.put("name", name);
              boothInfoJs.put("streetAddress", streetAddress);
              boothInfoJs.put("streetAddress2", "启动-安卓2.2.9");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // If a put threw, the partly filled object is still saved and sent.
            String boothInfo = boothInfoJs.toString();
            MMReleaseMerchantsModule.saveMyMerchantsInfo(context,boothInfo);
            /**上传完成后要更新的一些数据**/
            MMReleaseMerchantsModule.updateBooth(context,lon,lat, boothInfo);
          }
        }
      }
    } catch (JSONException e2) {
      e2.printStackTrace();
    }
  }
}
