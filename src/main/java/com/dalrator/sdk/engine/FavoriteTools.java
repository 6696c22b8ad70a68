/*
 * Keeps the local favorites table for the current user in step with favorite requests sent to the
 * server, and answers lookups against it. Every favorite query and write is scoped by the static
 * userName, so setUserName has to run before any of them, or rows are read and written under the
 * empty name; clearUserName resets it. The add and delete requests first check login and open the
 * login screen if needed, then build a one-element JSON form array and pass it to
 * MousekeTools.sendToServer. addFavoriteItem is the local write that inserts or refreshes a row,
 * and both listing methods delete favorites whose item no longer exists in the item table.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.FavoriteDao;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTools {
    public static void clearUserName() {
        userName = "";
    }
    /**
     * The key that ties favorite rows to one account, built as socialId, a dash, then provider;
     * for example social id 42 with provider p gives "42-p".
     */
    public static String userName = "";

    public static void setUserName() {
        // If no stored user info string exists or it cannot be parsed, userName is left as it was,
        // so an earlier value survives.
        String userStr = DalratorLoginAdapter.getUserInfoStr();
        Log.d("UserName","userStr-->"+userStr);
        if (null != userStr) {
            UserInfo userInfo = UserInfo.getUserInfo(userStr);
            if (null != userInfo) {
                userName = userInfo.getSocialId() + "-"
                        + userInfo.getProvider();
            }
        }

    }

    public static final String TAG = "FavoriteTools";

    /**
     * Returns the first item row with this id, or null when the item table has none; the listing
     * methods treat a null here as a stale favorite.
     */
    public static Item getItemFromItemId(Long itemId) {
        List<Item> items = SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ItemId.eq(itemId), ItemDao.Properties.ItemId.eq(itemId))
                .build().list();
        if (items.size() > 0)
            return items.get(0);
        else
            return null;
    }

    /**
     * Only the current user's row counts: rows of other users with the same item id are ignored,
     * and null means this user has not favorited the item.
     */
    public static Favorite getFavoriteItemFromItemId(Long itemId) {
        List<Favorite> favorites = SpotLiveEngine.favoriteDao.queryBuilder().where(FavoriteDao.Properties.ItemId.eq(itemId), FavoriteDao.Properties.UserName.eq(userName))
                .build().list();
        if (favorites.size() > 0)
            return favorites.get(0);
        else
            return null;
    }

    /**
     * Returns every row for the current userName, whatever its save type or deleting flag; the
     * callers do the filtering.
     */
    private static List<Favorite> getAllFavoritesFromUserName() {
        List<Favorite> favorites = SpotLiveEngine.favoriteDao.queryBuilder().where(FavoriteDao.Properties.UserName.eq(userName), FavoriteDao.Properties.UserName.eq(userName))
                .build().list();
        return favorites;
    }

    /**
     * Returns Item rows, not Favorite rows, for the current user's favorites of the given save
     * type that are not marked deleting. Any favorite whose item id no longer resolves to an item
     * is deleted from the table during the loop, so calling this also changes the table.
     */
    public static List getAllMyFavoriteItems(String saveDbType) {
        List<Item> myFavorites = new ArrayList<Item>();
        List<Favorite> all = getAllFavoritesFromUserName();
        if (all.size() > 0)
            for (Favorite mine : all) {
                Item item = getItemFromItemId(mine.getItemId());
                if (null == item) {
                    SpotLiveEngine.favoriteDao.delete(mine);
                    continue;
                }
                // isDeleting is held as a numeric string, so both sides are parsed. A non-numeric
                // value throws NumberFormatException, and a null save type on a row throws
                // NullPointerException.
                if (mine.getSaveDbType().equals(saveDbType)
                        && Integer.parseInt(mine.getIsDeleting()) == Integer.parseInt(Favorite.isDeleting_No))
                    myFavorites.add(item);
            }
        AyLog.d("Favorite", "获取我的收藏里的数据。个数为" + myFavorites.size());
        return myFavorites;
    }

    /**
     * Applies the same filter and the same stale-row deletion as getAllMyFavoriteItems, but
     * returns the Favorite rows themselves, so callers still have the number and path of each one.
     */
    public static List getAllMyFavorites(String saveDbType) {
        List<Item> myFavorites = new ArrayList<Item>();
        List<Favorite> all = getAllFavoritesFromUserName();
        List<Favorite> myFavoriteList = new ArrayList<Favorite>();
        if (all.size() > 0)
            for (Favorite mine : all) {
                Item item = getItemFromItemId(mine.getItemId());
                if (null == item) {
                    SpotLiveEngine.favoriteDao.delete(mine);
                    continue;
                }
                if (mine.getSaveDbType().equals(saveDbType)
                        && Integer.parseInt(mine.getIsDeleting()) == Integer.parseInt(Favorite.isDeleting_No))
                    myFavoriteList.add(mine);
            }
        AyLog.d("Favorite", "获取我的收藏里的数据。个数为" + myFavorites.size());
        return myFavoriteList;
    }

    public static final String FAVORITE_TYPE_Switch_zAPPS = "zpps";
    public static final String FAVORITE_TYPE_Goods = "goods";
    public static final String FAVORITE_TYPE_FLYER = "flyer";
    public static final String FAVORITE_TYPE_DAZIBAO = "dazibao";
    public static final String FAVORITE_TYPE_YAOYIYAO = "yaoyiyao";
    public static final String FAVORITE_TYPE_PICTURE = "picture";
    public static final String FAVORITE_TYPE_CONTACT = "contact";
    public static final String FAVORITE_TYPE_MAP = "map";
    public static final String FAVORITE_TYPE_EVENT = "event";
    public static final String aySpit = "/";
    /**
     * The prefix of each stored path: addFavoriteItem saves collectionPath, "/", then the item id,
     * so home page 5 and item 42 give "5/42". The value is set once when the class loads, so
     * initFavoritePath must run again if HomePageId changes afterwards.
     */
    public static String collectionPath = "" + DalratorConfSetting.HomePageId;
    /**
     * Action codes written into the action field of the request JSON.
     */
    public static final String ACTION_ADD = "1";
    public static final String ACTION_DELETE = "2";
    public static final String ACTION_EDIT = "3";

    public static void initFavoritePath() {
        collectionPath = "" + DalratorConfSetting.HomePageId;
    }

    public static boolean isShowMyfavoritePicture = false;

    /**
     * Removes only the first row that matches this item and the current user. The counts logged
     * before and after show whether a row was removed.
     */
    public static void deleteFavoriteItem(Long itemId) {
        AyLog.d(TAG, "删除之前的数据个数:" + SpotLiveEngine.favoriteDao.count());
        List<Favorite> favorites = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(itemId), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        if (favorites.size() > 0) {
            Favorite fa = favorites.get(0);
            SpotLiveEngine.favoriteDao.delete(fa);
        }
        AyLog.d(TAG, "删除之后的数据个数:" + SpotLiveEngine.favoriteDao.count());
    }

    /**
     * If the user is not logged in, this sets loginFromClickBtn, opens the login screen and sends
     * nothing. If logged in, it marks the favorite as deleting and saves that before sending, so
     * both listing methods hide it at once; the request carries the favorite's number as
     * favorite_id.
     */
    public static void sendFavoriteDeleteRequest(Favorite item,
                                                 Context context, FavoriteListener listener, String saveDbType) {
        if (!DalratorLoginAdapter.hasLogin()) {
            LoginUiActivity.loginFromClickBtn = true;
            Intent intent = new Intent();
            intent.setClass(context, LoginUiActivity.class);
            context.startActivity(intent);
        } else {
            item.setIsDeleting(Favorite.isDeleting_Yes);
            SpotLiveEngine.favoriteDao.update(item);
            MousekeTools
                    .sendToServer(MousekeTools.saveFavoriteJson(makeDeleteFavoriteJson("test favorite",
                                    ACTION_DELETE, item).toString(), 1,
                            item.getItemId(), "deletefavorite", 0, listener, saveDbType));
        }
    }

    /**
     * Opens login when needed. Otherwise it returns without sending if the current user already
     * has a row for this item, including one marked deleting. If not, it sends an add request with
     * favorite_id "0"; this method writes no local row.
     */
    public static void sendFavoriteAddRequest(Item item, Context context,
                                              int type, FavoriteListener listener, String saveDbType) {
        if (!DalratorLoginAdapter.hasLogin()) {
            Intent intent = new Intent();
            LoginUiActivity.loginFromClickBtn = true;
            intent.setClass(context, LoginUiActivity.class);
            context.startActivity(intent);
        } else {
            if (currentItemHasFavorite(item.getItemId()))
                return;
            MousekeTools.sendToServer(MousekeTools.saveFavoriteJson(
                    makeAddFavoriteJson("android favorite description", ACTION_ADD,
                            item.getItemId()).toString(), 1, item.getItemId(),
                    "addfavorite", type, listener, saveDbType));
        }
    }

    /**
     * True when any row exists for this item under the current userName, whatever its deleting
     * flag.
     */
    public static boolean currentItemHasFavorite(Long itemId) {
        List<Favorite> favorites = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(itemId), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        if (favorites.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inserts or updates the current user's favorite for an item. It reuses the first existing row
     * or creates a new one, then overwrites every field and always clears the deleting flag.
     * number is the value makeDeleteFavoriteJson later sends as favorite_id, and favoriteType is
     * stored as its decimal string, so 3 becomes "3".
     */
    public static void addFavoriteItem(Long itemId, String number,
                                       int favoriteType, String saveDbType) {
        List<Favorite> favorites = SpotLiveEngine.favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ItemId.eq(itemId), FavoriteDao.Properties.UserName.eq(userName)).build().list();
        Favorite favortie;
        boolean exist;
        if (favorites.size() > 0) {
            favortie = favorites.get(0);
            exist = true;
        } else {
            favortie = new Favorite();
            exist = false;
        }
        favortie.setItemId(itemId);
        favortie.setPath(collectionPath + aySpit + itemId);
        favortie.setType(favoriteType + "");
        favortie.setNumber(number);
        favortie.setSaveDbType(saveDbType);
        favortie.setIsDeleting(Favorite.isDeleting_No);
        favortie.setUserName(userName);
        // The exist flag chooses update over insert, so an existing row keeps its key instead of a
        // second row being added for the same item and user.
        if (exist) {
            SpotLiveEngine.favoriteDao.update(favortie);
            AyLog.d("Collection", "更新已收藏的数据:" + itemId + "  number:" + number);
        } else {
            SpotLiveEngine.favoriteDao.insert(favortie);
            AyLog.d("Collection", "插入新数据:" + itemId + "  number:" + number);
        }
    }

    /**
     * Builds
     * [{"formname":"favorite","data":{"item_id":…,"favorite_id":"0","action":…,"description":…}}].
     * A JSONException is only printed, so the array that comes back may be empty.
     */
    private static JSONArray makeAddFavoriteJson(String description,
                                                 String action, long itemId) {
        JSONObject testFavoriteJson = new JSONObject();
        JSONObject array = new JSONObject();
        JSONArray array1 = new JSONArray();
        try {
            testFavoriteJson.put("item_id", itemId);
            testFavoriteJson.put("favorite_id", "0");
            testFavoriteJson.put("action", action);
            testFavoriteJson.put("description", description);
            array.put("formname", "favorite");
            array.put("data", testFavoriteJson);
            array1.put(array);
            AyLog.d("Favorite_test", "array1 = " + array1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array1;
    }

    /**
     * Has the same shape as the add payload, but favorite_id is taken from the stored favorite's
     * number.
     */
    private static JSONArray makeDeleteFavoriteJson(String description,
                                                    String action, Favorite item) {
        JSONObject testFavoriteJson = new JSONObject();
        JSONObject array = new JSONObject();
        JSONArray array1 = new JSONArray();
        try {
            testFavoriteJson.put("item_id", item.getItemId());
            testFavoriteJson.put("favorite_id", item.getNumber());
            testFavoriteJson.put("action", action);
            testFavoriteJson.put("description", description);
            array.put("formname", "favorite");
            array.put("data", testFavoriteJson);
            array1.put(array);
            AyLog.d("Action_delete", "action=" + action + "   array1=="
                    + array1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array1;
    }

    /**
     * Type 100012 is opened as type 100007; any other type is passed through unchanged.
     */
    public static void disPlayFavoriteNextUi(Context context, int favoriteType,
                                             Long fromPageId, Long itemId, String fromIntentKey, Long fromImageHeadItemId) {
        if (favoriteType == 100012) {
            MousekeTools.displayNextUi(fromPageId, itemId, 100007, fromIntentKey, fromImageHeadItemId, SpotLiveEngine.userInfo, context);
        } else {
            MousekeTools.displayNextUi(fromPageId, itemId, favoriteType, fromIntentKey, fromImageHeadItemId, SpotLiveEngine.userInfo, context);
        }
    }

}
