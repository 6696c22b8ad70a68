/*
 * Parses pricing JSON into a MerchantsPricing: a nested default price, a list of group pricings,
 * and scalar amounts. The scalars are price, special price, minimum and maximum price, settlement
 * fee and manufacturer retail price.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsPricing implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Both nested fields stay null when their key is absent.
     */
    MerchantsBasePrice defaultPrice;
    List groupPricings;
    public int id;
    public double manufacturerRetailPrice;
    public double maximumPrice;
    public double minimumPrice;
    public double price;
    public double settlementFee;
    public double specialPrice;

    /**
     * Keys are read in a fixed order and the first JSONException ends reading. A non-numeric price
     * therefore leaves specialPrice through manufacturerRetailPrice at 0.0, even if they are
     * present. The instance is returned either way.
     */
    public static MerchantsPricing getMerchantsPricing(String x) {
        MerchantsPricing pricing = new MerchantsPricing();
        try {
            JSONObject object = new JSONObject(x);
            if (object.has("default")) {
                pricing.setDefaultPrice(MerchantsBasePrice.getMerchantsBasePrice(object.getString("default")));
            }
            if (object.has("groupPricing")) {
                // getMerchantsGroupPricings catches its own parse errors, so a malformed group
                // array still sets a list, possibly empty, and reading continues with id.
                pricing.setGroupPricings(MerchantsGroupPricing.getMerchantsGroupPricings(object.getString("groupPricing")));
            }
            if (object.has("id")) {
                pricing.id = object.getInt("id");
            }
            if (object.has("price")) {
                pricing.price = object.getDouble("price");
            }
            if (object.has("specialPrice")) {
                pricing.specialPrice = object.getDouble("specialPrice");
            }
            if (object.has("minimumPrice")) {
                pricing.minimumPrice = object.getDouble("minimumPrice");
            }
            if (object.has("maximumPrice")) {
                pricing.maximumPrice = object.getDouble("maximumPrice");
            }
            if (object.has("settlementFee")) {
                pricing.settlementFee = object.getDouble("settlementFee");
            }
            if (object.has("manufacturerRetailPrice")) {
                pricing.manufacturerRetailPrice = object.getDouble("manufacturerRetailPrice");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pricing;
    }

    public MerchantsBasePrice getDefaultPrice() {
        return this.defaultPrice;
    }

    public void setDefaultPrice(MerchantsBasePrice defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public List getGroupPricings() {
        return this.groupPricings;
    }

    public void setGroupPricings(List groupPricings) {
        this.groupPricings = groupPricings;
    }
}
