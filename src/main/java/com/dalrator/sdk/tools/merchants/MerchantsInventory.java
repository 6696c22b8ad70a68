/*
 * Parses inventory JSON into a default entry and a list of attribute entries. The "default" and
 * "other" values are read as strings and passed to MerchantsBaseInventory and MerchantsAttributes.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsInventory implements Serializable {
    private static final long serialVersionUID = 1;
    List attributesList;
    MerchantsBaseInventory defaultInventory;

    /**
     * Returns an instance even when parsing fails. A missing key or a JSONException leaves the
     * matching field null, and a failure on "default" leaves "other" unread.
     */
    public static MerchantsInventory getMerchantsInventory(String x) {
        MerchantsInventory inventory = new MerchantsInventory();
        try {
            JSONObject object = new JSONObject(x);
            if (object.has("default")) {
                inventory.setDefaultInventory(MerchantsBaseInventory.getMerchantsBaseInventory(object.getString("default")));
            }
            if (object.has("other")) {
                inventory.setAttributesList(MerchantsAttributes.getMerchantsAttributes(object.getString("other")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inventory;
    }

    public MerchantsBaseInventory getDefaultInventory() {
        return this.defaultInventory;
    }

    public void setDefaultInventory(MerchantsBaseInventory defaultInventory) {
        this.defaultInventory = defaultInventory;
    }

    public List getAttributesList() {
        return this.attributesList;
    }

    public void setAttributesList(List attributesList) {
        this.attributesList = attributesList;
    }
}
