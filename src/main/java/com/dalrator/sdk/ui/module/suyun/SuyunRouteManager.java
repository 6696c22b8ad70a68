/*
 * Persists the user's saved routes as one JSON string in the shared preferences held in
 * SpotLiveEngine.userInfo, opening the next_ui preferences if none are set. Every add, change or
 * delete loads the whole list, edits it in memory and writes the whole list back. Routes are
 * matched by timeTag. Serialization writes an array of objects holding timeTag, routeTitle and an
 * array of address points produced by SuyunSingleAddressInfo; parsing reverses this and skips
 * entries that fail.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunRouteManager {
    /**
     * routeKey names the preference entry; the other three constants name fields in each stored
     * route object.
     */
    private static final String routeArray = "routeArray";
    private static final String routeKey = "routeKey";
    private static final String routeTitle = "routeTitle";
    private static final String timeTag = "timeTag";

    public static void addNewRoute(SuyunRoute route, Context context) {
        saveSingleRoute2Share2p(context, route);
    }

    public static void modifyRoute(SuyunRoute route, Context context) {
        modifyCurrentRoute(context, route);
    }

    /**
     * Removes the first stored route whose timeTag matches; when nothing is stored, nothing is
     * written back.
     */
    public static void deleteRoute(SuyunRoute route, Context context) {
        List routeList = getRouteListFromShare2p(context);
        if (routeList.size() != 0) {
            for (SuyunRoute tmpRoute : (List<SuyunRoute>) routeList) {
                if (tmpRoute.timeTag.equals(route.timeTag)) {
                    // Breaking right after remove stops the for-each loop from going on over a
                    // changed list, which would throw ConcurrentModificationException.
                    routeList.remove(tmpRoute);
                    break;
                }
            }
            // The list is saved even when no route matched, rewriting the same content.
            saveRouteList2Share2p(context, routeList);
        }
    }

    /**
     * Returns a new list on each call; a missing or empty preference gives an empty list, and text
     * that is not a JSON array also gives an empty list through getRoutesFromJsonStr.
     */
    public static List getRouteListFromShare2p(Context context) {
        List list = new ArrayList();
        if (SpotLiveEngine.userInfo == null) {
            // Mode 0 is Context.MODE_PRIVATE; the preferences object is then kept globally for
            // later calls.
            SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", 0);
        }
        String str = SpotLiveEngine.userInfo.getString(routeKey, "");
        if (!str.equals("")) {
            return getRoutesFromJsonStr(str);
        }
        return list;
    }

    /**
     * There is no duplicate check, so adding a route whose timeTag is already stored keeps both.
     */
    private static void saveSingleRoute2Share2p(Context context, SuyunRoute route) {
        List routeList = getRouteListFromShare2p(context);
        routeList.add(route);
        saveRouteList2Share2p(context, routeList);
    }

    private static void saveRouteList2Share2p(Context context, List fullList) {
        if (SpotLiveEngine.userInfo == null) {
            SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", 0);
        }
        // commit writes synchronously, so the calling thread waits for the write to finish.
        SpotLiveEngine.userInfo.edit().putString(routeKey, routeList2JsonStr(fullList)).commit();
    }

    private static void modifyCurrentRoute(Context context, SuyunRoute route) {
        List routeList = getRouteListFromShare2p(context);
        if (routeList.size() != 0) {
            for (SuyunRoute tmpRoute : (List<SuyunRoute>) routeList) {
                // There is no break here, so every stored route with a matching timeTag gets the
                // new title and points.
                if (tmpRoute.timeTag.equals(route.timeTag)) {
                    tmpRoute.routeTitle = route.routeTitle;
                    tmpRoute.setRoute(route.getRoute());
                }
            }
            // As with delete, nothing is written when the stored list is empty, so modifying
            // cannot create the first route.
            saveRouteList2Share2p(context, routeList);
        }
    }

    /**
     * A route whose fields cannot be written is logged and left out of the array, while the other
     * routes are still serialized.
     */
    public static String routeList2JsonStr(List fullList) {
        JSONArray routeArray = new JSONArray();
        int routeSize = fullList.size();
        for (int i = 0; i < routeSize; i++) {
            SuyunRoute route = (SuyunRoute) fullList.get(i);
            JSONObject subObject = new JSONObject();
            try {
                subObject.put(timeTag, route.timeTag);
                subObject.put(routeTitle, route.routeTitle);
                JSONArray subArray = new JSONArray();
                List routePaths = route.getRoute();
                int pathSize = routePaths.size();
                for (int k = 0; k < pathSize; k++) {
                    // Each point is stored as a JSON object, which parsing later reads back as
                    // text through getString.
                    subArray.put(SuyunSingleAddressInfo.singleInfo2JsonObj((SuyunSingleAddressInfo) routePaths.get(k)));
                }
                subObject.put(SuyunRouteManager.routeArray, subArray);
                routeArray.put(subObject);
            } catch (JSONException e) {
                e.printStackTrace();
                AyLog.d("Suyun", "routeList2JsonStr => " + e.getMessage());
            }
        }
        String routes = routeArray.toString();
        AyLog.d("Suyun", "routeList2JsonStr => " + routes);
        return routes;
    }

    /**
     * Errors are handled on two levels: a bad entry is logged and skipped while the rest still
     * load, but if the whole string fails to parse as a JSON array the result is empty. For
     * example, an array with one object whose routeTitle is t and whose routeArray has two points
     * yields one route titled t with two points.
     */
    public static List getRoutesFromJsonStr(String routeString) {
        List list = new ArrayList();
        try {
            JSONArray routeArray = new JSONArray(routeString);
            int routeSize = routeArray.length();
            int i = 0;
            while (i < routeSize) {
                try {
                    JSONObject subObject = (JSONObject) routeArray.opt(i);
                    SuyunRoute route = new SuyunRoute();
                    route.routeTitle = subObject.getString(routeTitle);
                    route.timeTag = subObject.getString(timeTag);
                    JSONArray subArray = subObject.getJSONArray(SuyunRouteManager.routeArray);
                    int subArraySize = subArray.length();
                    List insideSingleList = new ArrayList();
                    int k = 0;
                    while (k < subArraySize) {
                        // Each point is rebuilt from its JSON text by
                        // SuyunSingleAddressInfo.getSingleInfo.
                        insideSingleList.add(SuyunSingleAddressInfo.getSingleInfo(subArray.getString(k)));
                        k++;
                    }
                    route.setRoute(insideSingleList);
                    list.add(route);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AyLog.d("Suyun", "getRoutesFromJsonStr => " + e.getMessage());
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AyLog.d("Suyun", "getRoutesFromJsonStr => " + e.getMessage());
        }
        return list;
    }
}
