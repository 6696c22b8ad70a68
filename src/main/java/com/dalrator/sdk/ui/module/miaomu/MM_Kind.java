/*
 * Parses a JSON string into a list of kinds, each holding a name and a list of trees. The
 * "hostKeys" array gives the kind names in order, and "detailData" maps each of those names to an
 * array of tree names.
 */
package com.dalrator.sdk.ui.module.miaomu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_Kind {
    public String kindName;
    public List trees;
    public static List mmkinds;

    /**
     * Builds no kinds unless "hostKeys" is present; with keys ["a","b"], the result is two kinds
     * in that order. Kinds parsed before a JSONException, such as a key missing from detailData,
     * are returned, and malformed input yields an empty list. The static mmkinds field is not set
     * here.
     */
    public static List getMMKinds(String str) {
        List kinds = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(str);
            List hostKeys = new ArrayList();
            if (jsonObject.has("hostKeys")) {
                JSONArray jsonArray = jsonObject.getJSONArray("hostKeys");
                for (int i = 0; i < jsonArray.length(); i++) {
                    hostKeys.add(jsonArray.getString(i));
                }
            }
            if (jsonObject.has("detailData")) {
                JSONObject detailData = jsonObject.getJSONObject("detailData");
                int size = hostKeys.size();
                for (int i = 0; i < size; i++) {
                    MM_Kind kind = new MM_Kind();
                    String keyName = (String) hostKeys.get(i);
                    kind.kindName = keyName;
                    JSONArray names = detailData.getJSONArray(keyName);
                    List trees = new ArrayList();
                    for (int j = 0; j < names.length(); j++) {
                        MM_Tree tree = new MM_Tree();
                        tree.name = names.getString(j);
                        trees.add(tree);
                    }
                    kind.trees = trees;
                    kinds.add(kind);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kinds;
    }
}
