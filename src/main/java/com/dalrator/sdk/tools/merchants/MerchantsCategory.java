/*
 * Turns merchant category JSON into MerchantsCategory objects. Two list entry points feed the
 * per-object parser getMerchantsCategory: one walks tagged chunks supplied by a MerStringOperator,
 * the other walks a JSON array. The per-object parser copies the scalar fields and passes the
 * nested images, products, cloud products and booths, read as strings, to the other merchant
 * parsers. JSON errors are printed and logged rather than thrown, so callers get back a list,
 * possibly empty, or a category that may be only partly filled.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsCategory {
    /**
     * The nested lists stay null when the matching key is absent from the source JSON.
     */
    List boothsList;
    List categoryImgs;
    List cloudProducts;
    String description;
    String disabled;
    String id;
    String name;
    /**
     * priority and suggestionLevel stay at 0 when their key is missing.
     */
    int priority;
    List products;
    int suggestionLevel;
    String tag;

    public static List getMerchantsCategoriesFromStr(String x) {
        List categories = new ArrayList();
        if (x == null) {
            return categories;
        }
        // An empty string skips both parsing and the size log and returns the empty list.
        if (x == null || !x.equals("")) {
            MerStringOperator operator = new MerStringOperator(x);
            while (operator.hasNext()) {
                try {
                    // Each chunk is parsed on its own, and the catch sits inside the loop, so a
                    // chunk that is not valid JSON is left out while the loop moves on to the next
                    // one.
                    categories.add(getMerchantsCategory(new JSONObject(operator.getStringBetweenTag())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AyLog.d("Merchants", "categories e => " + e.getMessage());
                }
            }
            AyLog.d("Merchants", "categories size => " + categories.size());
        }
        return categories;
    }

    public static List getMerchantsCategoriesFromJsonArray(String x) {
        List categories = new ArrayList();
        if (x == null) {
            return categories;
        }
        if (x == null || !x.equals("")) {
            // The catch wraps the whole loop, so text that is not a JSON array gives an empty
            // list. Errors inside a single element are caught by getMerchantsCategory, and that
            // category is still added.
            try {
                JSONArray array = new JSONArray(x);
                int arraySize = array.length();
                for (int i = 0; i < arraySize; i++) {
                    categories.add(getMerchantsCategory((JSONObject) array.opt(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AyLog.d("Merchants", "categories e => " + e.getMessage());
            }
            AyLog.d("Merchants", "categories size => " + categories.size());
        }
        return categories;
    }

    /**
     * Each known key is read only if it is present, so missing keys keep their Java defaults. The
     * first JSONException ends reading and the partly filled category is returned. For
     * {"id":"7","priority":"x","tag":"t"}, id is set, getInt fails on priority, and tag stays
     * null.
     */
    public static MerchantsCategory getMerchantsCategory(JSONObject object) {
        MerchantsCategory category = new MerchantsCategory();
        try {
            if (object.has("id")) {
                category.setId(object.getString("id"));
            }
            if (object.has("name")) {
                category.setName(object.getString("name"));
            }
            if (object.has("priority")) {
                category.setPriority(object.getInt("priority"));
            }
            if (object.has("tag")) {
                category.setTag(object.getString("tag"));
            }
            if (object.has("suggestionLevel")) {
                category.setSuggestionLevel(object.getInt("suggestionLevel"));
            }
            if (object.has("disabled")) {
                category.setDisabled(object.getString("disabled"));
            }
            if (object.has("description")) {
                category.setDescription(object.getString("description"));
            }
            // Nested arrays are read with getString and then parsed again by the matching list
            // parser.
            if (object.has("images")) {
                category.setCategoryImgs(MerchantsImage.getMerchantsImages(object.getString("images")));
            }
            if (object.has("products")) {
                category.setProducts(MerchantsProduct.getMerchantsProductsFromJsonArray(object.getString("products")));
            }
            if (object.has("cloudProducts")) {
                category.setCloudProducts(MerchantsProduct.getMerchantsProductsFromJsonArray(object.getString("cloudProducts")));
            }
            if (object.has("booths")) {
                category.setBoothsList(Merchants.getMerchantsFromJsonArray(object.getString("booths")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSuggestionLevel() {
        return this.suggestionLevel;
    }

    public void setSuggestionLevel(int suggestionLevel) {
        this.suggestionLevel = suggestionLevel;
    }

    public String getDisabled() {
        return this.disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list typed as MerchantsImage; its elements come from
     * MerchantsImage.getMerchantsImages.
     */
    public List<MerchantsImage> getCategoryImgs() {
        return this.categoryImgs;
    }

    public void setCategoryImgs(List categoryImgs) {
        this.categoryImgs = categoryImgs;
    }

    public List getProducts() {
        return this.products;
    }

    public void setProducts(List products) {
        this.products = products;
    }

    public List getBoothsList() {
        return this.boothsList;
    }

    public void setBoothsList(List boothsList) {
        this.boothsList = boothsList;
    }

    public List getCloudProducts() {
        return this.cloudProducts;
    }

    public void setCloudProducts(List cloudProducts) {
        this.cloudProducts = cloudProducts;
    }
}
