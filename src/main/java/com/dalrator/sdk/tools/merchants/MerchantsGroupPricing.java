/*
 * Parses group pricing JSON into MerchantsGroupPricing records, from either one object or an array
 * of objects. Each record's public fields hold the id, the group id and name, the quantity
 * threshold and the group price. JSON errors are printed, not thrown.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsGroupPricing implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1;
    public int groupId;
    public String groupName;
    public double groupPrice;
    public int id;
    public int qtyAbove;

    /**
     * Always returns an instance. Absent keys leave the numbers at 0 and groupName null, and a
     * failed read stops at that field.
     */
    public static MerchantsGroupPricing getMerchantsGroupPricing(String x) {
        MerchantsGroupPricing pricing = new MerchantsGroupPricing();
        try {
            JSONObject object = new JSONObject(x);
            if (object.has("id")) {
                pricing.id = object.getInt("id");
            }
            if (object.has("groupPrice")) {
                pricing.groupPrice = object.getDouble("groupPrice");
            }
            if (object.has("qtyAbove")) {
                pricing.qtyAbove = object.getInt("qtyAbove");
            }
            if (object.has("groupId")) {
                pricing.groupId = object.getInt("groupId");
            }
            if (object.has("groupName")) {
                pricing.groupName = object.getString("groupName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pricing;
    }

    public static List getMerchantsGroupPricings(String x) {
        List groupPricings = new ArrayList();
        try {
            JSONArray array = new JSONArray(x);
            int arraySize = array.length();
            for (int i = 0; i < arraySize; i++) {
                // Repeats the field mapping of getMerchantsGroupPricing inline, so the two must be
                // changed together.
                JSONObject object = (JSONObject) array.opt(i);
                MerchantsGroupPricing groupPricing = new MerchantsGroupPricing();
                if (object.has("id")) {
                    groupPricing.id = object.getInt("id");
                }
                if (object.has("groupPrice")) {
                    groupPricing.groupPrice = object.getDouble("groupPrice");
                }
                if (object.has("qtyAbove")) {
                    groupPricing.qtyAbove = object.getInt("qtyAbove");
                }
                if (object.has("groupId")) {
                    groupPricing.groupId = object.getInt("groupId");
                }
                if (object.has("groupName")) {
                    groupPricing.groupName = object.getString("groupName");
                }
                // An element is added only after all of its fields are read. Because the catch
                // wraps the loop, three elements where the second has groupPrice "abc" produce a
                // list holding only the first.
                groupPricings.add(groupPricing);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupPricings;
    }
}
