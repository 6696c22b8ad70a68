/*
 * Parses a date JSON string into a MerchantsDate that holds the date, timezone and timezone_type
 * text.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsDate {
    public String date;
    public String timezone;
    public String timezone_type;

    public static MerchantsDate getMerchantsDate(String str) {
        // Null or empty input returns null, and so does text that is not a JSON object. Keys that
        // are absent leave the matching field null.
        if (str == null || "".equals(str)) {
            return null;
        }
        MerchantsDate merchantsDate = new MerchantsDate();
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("date")) {
                merchantsDate.date = jsonObject.getString("date");
            }
            if (jsonObject.has("timezone_type")) {
                merchantsDate.timezone_type = jsonObject.getString("timezone_type");
            }
            if (jsonObject.has("timezone")) {
                merchantsDate.timezone = jsonObject.getString("timezone");
            }
            return merchantsDate;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
