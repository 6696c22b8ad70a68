/*
 * Holds app-wide mutable static values: storage and request keys, runtime flags, view sizes,
 * drawable ids, and the URL of every backend endpoint. The static block fills every endpoint field
 * from ServerHost. A later initInterface call rewrites all of them together, while ServerHost
 * keeps its startup value and CurrentHost follows the host in use. Helper methods open the phone
 * dialer and decode or scale drawable resources.
 */
package com.dalrator.sdk.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalrator.apps.meimeidejia.R;
import com.dalrator.apps.theme.ThemeColors;

/**
 * The app's settings, and every endpoint URL of the backend, built from one
 * server setting: the system property "dalrator.server" (the base URL of the
 * backend, this machine by default). initInterface rebuilds the endpoints when
 * host discovery names another host.
 */
public class DalratorConfSetting {
	/**
	 * Read once, when the class loads, so setting the system property after that has no effect
	 * here; only initInterface can move the endpoints to another host.
	 */
	public static final String ServerHost = System.getProperty("dalrator.server", "http://127.0.0.1:8086");

	// ------------------------------------------------------------ the app
	public static long HomePageId = 10000L;
	public static String AYMAGICKEYVALUE = "YOUR_MAGIC_KEY";
	public static String LANG_key = "Aylang";
	/**
	 * Captured from the default locale at class load, for example "en", and not refreshed if the
	 * locale changes afterwards.
	 */
	public static String LANG_value = Locale.getDefault().getLanguage();
	public static String appLang = "app_lang";
	public static String appLangState = "app_lang_state";
	/**
	 * The four-letter text null, not a null reference.
	 */
	public static String NULL_result = "null";
	public static Object type_background = "11";
	public static String CDN = "cdn";
	public static String CDN_Domain = "cdn_domain";
	public static String Send_email = "email";
	public static String Send_lat = "lat";
	public static String Send_lon = "lon";
	public static String Send_registration_id = "registration_id";
	public static String Send_type = "type";

	// ------------------------------------------------------------ state
	public static boolean hasLogin = false;
	public static boolean viewOnHomePage = false;
	public static boolean ServerIsOk = true;
	public static int map_state = 0;
	public static String AnotherLink = "";
	/**
	 * JsonParser.getWeather appends each weather answer's build date here, and
	 * JsonParser.getWeatherFromDb clears the list before it reloads.
	 */
	public static List<String> update_time = new ArrayList<String>();

	// ------------------------------------------------------------ look
	public static int window_title_txtsize = 20;
	public static int listview_title_text_size = 18;
	public static int title_height = 96;
	public static int ListViewIconSize = 160;
	public static int TabHostDrawableSize = 64;
	public static int backGroundImageSize = 640;
	public static int bg_chixu_time = 5000;
	/**
	 * Scale factors for bitmaps: a value of 0.5 halves both width and height.
	 */
	public static float ayQrcodeSuofangSize = 0.5f;
	public static float event_listview_img_suofang_size = 0.5f;
	public static int defaultFallbackResource = R.drawable.default_image;
	public static int homeBgDefaultImgRes = R.drawable.home_bg_default;
	public static int app_back_icon = R.drawable.back_icon;
	public static int app_title_color = ThemeColors.colorWhite;
	public static int app_title_layout_color = ThemeColors.colorCrimson;

	// ------------------------------------------------------------ endpoints
	public static String CurrentHost;
	public static String fixedUrl;
	public static String serverUrl_isupdate;
	public static String GetGuodutu_URL;
	public static String CR_DownLoad_Zaap_URL;
	public static String CR_FlyerOrPdf_URL;
	public static String CR_Remote_Setting_URL;
	public static String CR_Update_Html_Style_Url;
	public static String CR_Error_Info;
	public static String CR_MESSAGE_URL;
	public static String CR_RegisterID_URL;
	public static String CR_CheckEmail_URL;
	public static String CR_Share_URL;
	public static String CR_Search_URL;
	public static String CR_UserInfo_URL;
	public static String CR_UserInfo_ALL_URL;
	public static String CR_Edit_UserInfo_URL;
	public static String CR_Edit_UserInfo_URL_New;
	public static String CR_Login_With_SmsOrPsd;
	public static String CR_Get_SmsCode;
	public static String CR_Registration_Check_UserName;
	public static String CR_Registration_Signup;
	public static String CR_Read_Reviews;
	/** The web login page (LoginActivity), which redirects to ay-login://loginSuccess or ay-login://loginFailed. */
	public static String CR_Web_Login_URL;
	public static String CR_Audit;
	public static String CR_Get_YOUhuiquan_URL;
	public static String CR_Points_Exchange;
	public static String CR_Shopping_Order;
	public static String CR_New_Goods_OrderNumber_Zhifubao;
	public static String CR_New_Goods_OrderNumber_Cash;
	public static String CR_Cash_Notify;
	public static String CR_Get_New_Orders;
	public static String CR_yangche_Order_state;
	public static String CR_yangche_Update_Order_state;
	public static String CR_Order_allocation;
	public static String CR_Post_Location;
	public static String CR_Subsidy_Upload_File;
	public static String CR_Get_Rates;
	public static String CR_Rate_Product;
	public static String CR_Rate_Merchants;
	public static String CR_Rate_UserInfo;
	public static String CR_Rate_UserInfo_Context;
	public static String CR_Forum_post;
	public static String CR_Forum_toViewMessage;
	public static String CR_collection_read_value;
	public static String CR_collection_write_value;
	public static String CR_call_phone_count;
	public static String CR_Release_the_Booth;
	public static String CR_Release_the_product;
	public static String CR_Release_the_Category;
	public static String CR_Modify_Booth_Pic;
	public static String CR_get_All_Booths;
	public static String CR_get_All_category;
	public static String CR_get_All_product;
	public static String CR_recommended;
	public static String CR_wallet_credit;
	public static String CR_bid_products;
	public static String CR_bidding_product;
	public static String CR_buyer_bids_product;
	public static String CR_Confirm_product;
	public static String CR_products_from_Release;
	public static String CR_post_Order_Img;
	public static String CR_search_driver_nearBy;

	static {
		initInterface(ServerHost);
	}

	/** Points every endpoint at the given host. */
	public static void initInterface(String host) {
		// Both fields simply equal the host that was passed in.
		CurrentHost = host;
		fixedUrl = host;
		String zapp = host + "/zapp/";
		serverUrl_isupdate = zapp + "isupdate";
		// Ends in "appkey=", so callers append the key value directly.
		GetGuodutu_URL = zapp + "appinfo?appkey=";
		CR_DownLoad_Zaap_URL = zapp + "download";
		CR_FlyerOrPdf_URL = zapp + "flyer";
		CR_Remote_Setting_URL = zapp + "settings";
		CR_Update_Html_Style_Url = zapp + "htmlstyle";
		CR_Error_Info = zapp + "errlog";
		CR_MESSAGE_URL = zapp + "message";
		CR_RegisterID_URL = zapp + "device";
		CR_CheckEmail_URL = zapp + "checkemail";
		CR_Share_URL = zapp + "share";
		CR_Search_URL = zapp + "search";
		CR_UserInfo_URL = zapp + "user";
		CR_UserInfo_ALL_URL = zapp + "user/all";
		CR_Edit_UserInfo_URL = zapp + "user/edit";
		CR_Edit_UserInfo_URL_New = zapp + "user/update";
		CR_Login_With_SmsOrPsd = zapp + "login";
		CR_Get_SmsCode = zapp + "smscode";
		CR_Registration_Check_UserName = zapp + "register/check";
		CR_Registration_Signup = zapp + "register";
		CR_Read_Reviews = zapp + "reviews";
		CR_Web_Login_URL = zapp + "weblogin";
		CR_Audit = zapp + "audit";
		CR_Get_YOUhuiquan_URL = zapp + "coupon";
		CR_Points_Exchange = zapp + "points/exchange";
		CR_Shopping_Order = zapp + "order";
		CR_New_Goods_OrderNumber_Zhifubao = zapp + "order/new";
		CR_New_Goods_OrderNumber_Cash = zapp + "order/new/cash";
		CR_Cash_Notify = zapp + "order/cashnotify";
		CR_Get_New_Orders = zapp + "order/incoming";
		CR_yangche_Order_state = zapp + "order/state";
		CR_yangche_Update_Order_state = zapp + "order/state/update";
		CR_Order_allocation = zapp + "order/allocation";
		CR_Post_Location = zapp + "location";
		CR_Subsidy_Upload_File = zapp + "upload";
		CR_Get_Rates = zapp + "rates";
		CR_Rate_Product = zapp + "rate/product";
		CR_Rate_Merchants = zapp + "rate/merchant";
		CR_Rate_UserInfo = zapp + "rate/user";
		// Already carries the query "?op=read", so any further parameters must be joined with "&".
		CR_Rate_UserInfo_Context = zapp + "rate/user/context?op=read";
		CR_Forum_post = zapp + "forum/post";
		CR_Forum_toViewMessage = zapp + "forum/view";
		CR_collection_read_value = zapp + "collection/read";
		CR_collection_write_value = zapp + "collection/write";
		CR_call_phone_count = zapp + "callcount";
		CR_Release_the_Booth = zapp + "booth/release";
		CR_Release_the_product = zapp + "product/release";
		CR_Release_the_Category = zapp + "category/release";
		CR_Modify_Booth_Pic = zapp + "booth/picture";
		CR_get_All_Booths = zapp + "booth/all";
		CR_get_All_category = zapp + "category/all";
		CR_get_All_product = zapp + "product/all";
		CR_recommended = zapp + "recommended";
		CR_wallet_credit = zapp + "wallet/credit";
		CR_bid_products = zapp + "bid/products";
		CR_bidding_product = zapp + "bid";
		CR_buyer_bids_product = zapp + "bid/buyer";
		CR_Confirm_product = zapp + "bid/confirm";
		CR_products_from_Release = zapp + "product/mine";
		CR_post_Order_Img = zapp + "order/image";
		CR_search_driver_nearBy = zapp + "driver/nearby";
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application
	 * context.
	 */
	public static void call(String tel, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory use but
	 * drops alpha. decodeStream returns null when the resource cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static Bitmap readlLocalBitMap(Context context, int resId) {
		return readBitMap(context, resId);
	}

	/**
	 * Each side is multiplied by scale, truncated, and kept at 1 px or more: 640x480 at 0.5 gives
	 * 320x240, and a 1x1 image at 0.5 stays 1x1 instead of becoming 0.
	 */
	public static Bitmap suofangBitmap(Context context, int resId, float scale) {
		Bitmap bitmap = readBitMap(context, resId);
		return resetImage(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)));
	}

	/**
	 * Passing true as the filter argument enables bilinear filtering, so the scaled result is
	 * smoother than nearest-pixel sampling.
	 */
	public static Bitmap resetImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
