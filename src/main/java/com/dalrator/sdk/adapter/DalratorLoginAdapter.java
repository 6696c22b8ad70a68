/*
 * Keeps the SDK's signed-in session in static state shared by every caller: three cookie values
 * parsed from a WebView cookie string, which other code reads back as a cookie header string or as
 * Apache HttpClient cookies. The user counts as logged in only while the connection cookie equals
 * "online". needLogin combines that check with an item's next access level to decide whether a
 * login screen is required, and copies the answer into DalratorConfSetting.hasLogin. The
 * user-information JSON is cached in the app settings store. saveUserInfo refetches it only after
 * tagEditUserInfo has been called. Logout, or a server errcode of "1", clears the cookies, the
 * cached settings and the stored user name.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInformation;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public class DalratorLoginAdapter {

    /**
     * needLogin sets these on each call with a non-null transaction, so they hold the last checked
     * transaction and its update callback.
     */
    public static AyModuleUpdateInterface ayModuleUpdateInterface;
    public static AyTransaction transaction;

    /**
     * One-shot flag: saveUserInfo sends a request only while it is true and resets it at once;
     * tagEditUserInfo sets it, and logout calls that too.
     */
    private static boolean hasEditUserInfo = false;

    private static final String TAG = "DalratorLoginAdapter";

    public static String PHPSESSID_key = "PHPSESSID";
    public static String dalrator_isConnected_key = "AYCNX";
    public static String dalrator_credential_key = "AYSSID";
    /**
     * These three session values are filled by saveCookiesOnWebview and nulled by clearCookies.
     */
    private static String PHPSESSID_value = null;
    private static String dalrator_isConnected_value = null;
    public static String dalrator_credential_value = null;

    private static String login_lastUrl_domain = "login_lastUrl_domain";
    private static String login_lastUrl_name = "login_lastUrl_name";

    private static String cookies = null;

    /**
     * An item whose next access level equals this value needs a logged-in user.
     */
    private static final int state_login = 1;

    public static String getCookies() {
        // Unless cookies is set, builds name=value pairs joined by ';' with no trailing separator,
        // e.g. PHPSESSID=abc;AYCNX=online;AYSSID=xyz; a missing value is written as the text null.
        String cookies2 = cookies != null ? cookies : PHPSESSID_key + "="
                + PHPSESSID_value + ";" + dalrator_isConnected_key + "="
                + dalrator_isConnected_value + ";" + dalrator_credential_key + "="
                + dalrator_credential_value;
        return cookies2;
    }

    public static void setPHPSESSID_value(String cookies_value) {
        PHPSESSID_value = cookies_value;
    }

    /**
     * Settings domain that keeps cookie values saved by saveCookiesToDb apart from other settings
     * with the same key.
     */
    private static final String login_cookies_domain = "login_cookies_domain";

    /**
     * value1 is the setting key and value2 the stored value; getCookiesFromDb reads it back with
     * the same key and returns null when nothing is stored.
     */
    public static void saveCookiesToDb(String value1, String value2) {
        MousekeTools.getAppSettingHandler().writeSetting(value1, value2,
                login_cookies_domain);
    }

    public static String getCookiesFromDb(String value1) {
        VarSetting setting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey(value1, login_cookies_domain);
        if (setting == null)
            return null;
        String cookiesValue = setting.getValue();
        return cookiesValue;
    }

    /**
     * Headers for WebView page loads: the app key, secret, language and device id, taken from
     * config and engine statics, plus a gzip Accept-Encoding.
     */
    public static Map getWebViewHeaders() {
        Map headerMap = new HashMap();
        headerMap.put("Aymagic", DalratorConfSetting.AYMAGICKEYVALUE.trim());
        headerMap.put("Aysecret", SpotLiveEngine.SecretKey);
        headerMap.put(DalratorConfSetting.LANG_key, DalratorConfSetting.LANG_value);
        headerMap.put("Aydevkey", SpotLiveEngine.deviceImei);
        headerMap.put("Accept-Encoding", "gzip");
        return headerMap;
    }

    /**
     * Replaces the client's cookie store with a new one holding the three session cookies for the
     * given domain, path "/", expiring 100 days from now. Before a session id exists it returns
     * early and leaves the old store in place; the other two cookies are added even if their
     * values are null.
     */
    public static void setHttpCookies(DefaultHttpClient httpClient, String domain) {
        if (PHPSESSID_value == null)
            return;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 100);
        Date expiryDate = cal.getTime();
        httpClient.getParams().setParameter("http.protocol.cookie-policy",
                CookiePolicy.BROWSER_COMPATIBILITY);
        httpClient.setCookieStore(new BasicCookieStore());
        BasicClientCookie c1 = new BasicClientCookie(PHPSESSID_key,
                PHPSESSID_value);
        c1.setDomain(domain);
        c1.setExpiryDate(expiryDate);
        c1.setPath("/");
        httpClient.getCookieStore().addCookie(c1);
        BasicClientCookie c2 = new BasicClientCookie(dalrator_credential_key,
                dalrator_credential_value);
        c2.setDomain(domain);
        c2.setExpiryDate(expiryDate);
        c2.setPath("/");
        httpClient.getCookieStore().addCookie(c2);
        BasicClientCookie c3 = new BasicClientCookie(
                dalrator_isConnected_key, dalrator_isConnected_value);
        c3.setDomain(domain);
        c3.setExpiryDate(expiryDate);
        c3.setPath("/");
        httpClient.getCookieStore().addCookie(c3);

    }

    /**
     * Login state here is only the "online" cookie check; the shared config flag is refreshed as a
     * side effect.
     */
    public static boolean hasLogin() {
        if (hasCookies()) {
            DalratorConfSetting.hasLogin = true;
            return true;
        } else {
            DalratorConfSetting.hasLogin = false;
            return false;
        }
    }

    /**
     * Returns true only when there is no "online" cookie and the target needs login. That is the
     * case when the item cannot be resolved, when user info is requested, or when the item's next
     * access level is 1. With a null transaction it returns false and leaves all state untouched.
     */
    public static boolean needLogin(AyTransaction transaction, AyModuleUpdateInterface ayModuleUpdateInterface, boolean isUserInfo) {
        boolean needLogin = false;
        if (transaction == null)
            return needLogin;
        DalratorLoginAdapter.transaction = transaction;
        DalratorLoginAdapter.ayModuleUpdateInterface = ayModuleUpdateInterface;
        Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        // Falls back to the item last selected in search when the transaction ids do not resolve
        // to an item.
        if(item == null)
        	item = SearchModule.selectItem;
        
        if (item == null) {
        	if (DalratorLoginAdapter.hasCookies()) {
                DalratorConfSetting.hasLogin = true;
                needLogin = false;
            } else{
            	DalratorConfSetting.hasLogin = false;
            	needLogin = true;
            }
        	return needLogin;
        }

        try {
            AyLog.d("登录", "level = " + item.getNext_access_level() + "  itemId="+item.getItemId()+"  title"+item.getTitle()
            		+"  isUserInfo =>"+isUserInfo);
            if(isUserInfo){
            	if (DalratorLoginAdapter.hasCookies()) {
                    DalratorConfSetting.hasLogin = true;
                } else{
                	DalratorConfSetting.hasLogin = false;
                	needLogin = true;
                }
            	return needLogin;
            }else{
                // The level is checked for null before comparing because it is unboxed for the
                // comparison. Example: level 1 with no cookie returns true; level 0 or 2 falls
                // through to false.
                if (item.getNext_access_level() != null && item.getNext_access_level() == state_login) {
                    boolean hasLogin = DalratorLoginAdapter.hasCookies();
                    if (hasLogin) {
                        DalratorConfSetting.hasLogin = true;
                        needLogin = false;
                    } else{
                    	DalratorConfSetting.hasLogin = false;
                        needLogin = true;
                    }
                    return needLogin;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a null level, any level other than 1, or an exception; the flag is set false
        // here even when a cookie exists.
        DalratorConfSetting.hasLogin = false;
        needLogin = false;
        return needLogin;
    }

    private static boolean hasCookies() {
        // Only the connection value is checked, and only an exact "online" counts; the session id
        // and credential play no part.
        boolean hasCookies = dalrator_isConnected_value != null
                && dalrator_isConnected_value.equals("online") ? true : false;
        return hasCookies;
    }

    /**
     * Saved under one fixed key, so each call overwrites the last URL; clearCookies deletes it.
     */
    public static void saveLoginUrl(String value) {
        MousekeTools.getAppSettingHandler().writeSetting(login_lastUrl_name,
                value, login_lastUrl_domain);
    }

    public static void loginOut(final Context context) {
        // The task's background step returns null, so all logout work happens in its
        // onPostExecute.
        new LogoutTask(context).execute();
    }

    /**
     * Accepts strings like "a=1; b=2". Each part is split on its first '=' only, so values that
     * contain '=' survive, and parts without '=' are skipped. All three fields are overwritten, so
     * a cookie missing from the string becomes null. Example: "PHPSESSID=ab=c; AYCNX=online" gives
     * "ab=c", "online" and a null credential. Null input leaves the session unchanged.
     */
    public static void saveCookiesOnWebview(String webviewCookies) {
        if (webviewCookies == null)
            return;
        webviewCookies = webviewCookies.trim();
        String tmp[] = webviewCookies.split(";");
        Map<String, String> map = new HashMap();
        for (String s : tmp) {
            String cookieParts[] = s.split("=", 2);
            if (cookieParts.length != 2)
                continue;
            map.put(cookieParts[0].trim(), cookieParts[1].trim());
        }
        PHPSESSID_value = map.get(PHPSESSID_key);
        dalrator_isConnected_value = map.get(dalrator_isConnected_key);
        dalrator_credential_value = map.get(dalrator_credential_key);

        // session values are secrets, so only their presence is logged
        AyLog.d(TAG, "PHPSESSID_value set = " + (PHPSESSID_value != null));
        AyLog.d(TAG, "dalrator_isConnected_value = " + dalrator_isConnected_value);
        AyLog.d(TAG, "dalrator_credential_value set = " + (dalrator_credential_value != null));
    }

    private static class LogoutTask extends BaseTask {

        public LogoutTask(Context context) {
            super(context);
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);
            // Sets flags so other modules reload and clears per-user module data, then wipes the
            // session and marks user info for a refetch.
            SuyunOrderListModule.Just_submit_an_order = true;
            YXBBGrowingUpModule.switchUserInfo = true;
            YXBBGrowingUpModule.clearMySelfProductId(context);
            MMReleaseMerchantsModule.clearMMMerchantsInfo(context);
            clearCookies(context);
            tagEditUserInfo();
            try {
            	// The context may not be a UIViewAcitivity; a failed cast is swallowed so logout
            	// still completes without showing the login UI.
            	SpotliveModule moduleLayout = ((UIViewAcitivity)context).getModuleLayout();
            	if(moduleLayout != null){
            		moduleLayout.showLoginUi();
            	}
			} catch (Exception e) {
			}
        }

    }

    /**
     * Returns the cached user-info JSON, or null when none has been saved or clearCookies removed
     * it.
     */
    public static String getUserInfoStr() {
        VarSetting setting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey(userInformation_name,
                        userInformation_domain);
        if (setting == null)
            return null;
        String info = setting.getValue();
        return info;
    }
    
    public static UserInfo getUserInfoFromLocal(){
    	// The cached string, which may be null, is passed as is to UserInfo.getUserInfo.
    	return UserInfo.getUserInfo(getUserInfoStr());
    }

    public static void tagEditUserInfo() {
        hasEditUserInfo = true;
    }

    private static final String userInformation_domain = "userInformation_domain";
    private static final String userInformation_name = "userInformation_name";

    /**
     * Both public overloads default the URL to CR_UserInfo_URL; this one lets the caller choose
     * whether the dialog is hidden.
     */
    public static void saveUserInfo(final Context context,
            GetUserInfoInterface userInfoInterface, boolean hideDialog) {
        saveUserInfo(null, context, userInfoInterface, hideDialog);
    }

    public static void saveUserInfo(final Context context,
            GetUserInfoInterface userInfoInterface) {
        // The two-argument form always hides the dialog.
        saveUserInfo(null, context, userInfoInterface, true);
    }

    private static void saveUserInfo(String urlStr, final Context context,
            GetUserInfoInterface userInfoInterface, boolean hideDialog) {
        if (urlStr == null) {
            urlStr = DalratorConfSetting.CR_UserInfo_URL;
        }
        // The flag is cleared as soon as the request starts, not when it succeeds, so later calls
        // do nothing until tagEditUserInfo runs again.
        if (hasEditUserInfo) {

            GetUserInformation gui = new GetUserInformation(urlStr, context,
                    userInfoInterface);
            gui.hideDialog(hideDialog);

            // Current time plus a suffix gives each request its own tag.
            gui.setTag(System.currentTimeMillis() + "userinfo");
            gui.executeFirst();
            hasEditUserInfo = false;
        }

    }

    private static class GetUserInformation extends BaseTask {
        String url;
        Context context;
        GetUserInfoInterface userInfoInterface;

        public GetUserInformation(String urlStr, Context context,
                GetUserInfoInterface userInfoInterface) {
            super(context);
            this.url = urlStr;
            this.context = context;
            this.userInfoInterface = userInfoInterface;
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            HttpPost httpPost = new HttpPost(url);

            Req_UserInformation request = new Req_UserInformation();
            // Req_UserInformation fills in the POST parameters; no extra values are passed.
            request.processHttpParams(httpPost, null);

            AyResponse result = MousekeTools.sendRequest(httpPost, context);
            return result;
        }

        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);

            String json = result.getContent();

            // A result code of 0 means success: the JSON is cached, the user name refreshed and
            // the callback given the raw JSON. Otherwise an errcode of "1" clears the session and
            // shows the login UI; other codes or unparsable content are only logged.
            if (result.getResultCode() == 0) {
                saveUserInfoStr(json);
                FavoriteTools.setUserName();
                if (userInfoInterface != null) {
                    userInfoInterface.afterGetUserInfo(json);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String encode = jsonObject.getString("errcode");
                    if (encode.equals("1")) {
                        clearCookies(context);
                        ((UIViewAcitivity)context).getModuleLayout().showLoginUi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void saveUserInfoStr(String info) {
        // Overwrites the single cached user-info entry that getUserInfoStr reads.
        MousekeTools.getAppSettingHandler().writeSetting(userInformation_name,
                info, userInformation_domain);
    }

    /**
     * Deletes the saved last URL and the cached user info, nulls the three session values, blanks
     * the "aycookie" preference and clears the stored user name. Values written by saveCookiesToDb
     * are left in place.
     */
    public static void clearCookies(Context context) {

        VarSetting setting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey(login_lastUrl_name,
                        login_lastUrl_domain);
        if (setting != null)
            SpotLiveEngine.varSettingDao.delete(setting);

        setting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey(userInformation_name,
                        userInformation_domain);
        if (setting != null)
            SpotLiveEngine.varSettingDao.delete(setting);

        PHPSESSID_value = null;
        dalrator_isConnected_value = null;
        dalrator_credential_value = null;
        SpotLiveEngine.userInfo.edit().putString("aycookie", "").commit();
        FavoriteTools.clearUserName();
    }

}
