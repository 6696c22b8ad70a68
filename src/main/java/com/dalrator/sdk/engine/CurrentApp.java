/*
 * Decides which branded app build is running by comparing SpotLiveEngine.SecretKey against a fixed
 * set of app-key strings, with one boolean check per key. The constants are all distinct, so at
 * most one check is true at a time. checkUserInfo is separate and asks DalratorLoginAdapter
 * whether a user is logged in and has a stored profile.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

/** Tells which white-label app runs now, by its app key (SpotLiveEngine.SecretKey). */
public class CurrentApp {
	/** This build's own app key, as its launcher and host discovery send it. */
	public static final String MEIMEI = "YOUR_SECRET_KEY";
	/**
	 * The keys below are matched exactly and case-sensitively, so the engine's key must be set to
	 * this very text for its check to pass.
	 */
	public static final String WULIUSHIJIE = "wuliushijie";
	public static final String SHUNFENGCHE = "shunfengche";
	public static final String YANGCHE = "yangche";
	public static final String MIAOMU = "miaomu";
	public static final String TOUBIAOBAO = "toubiaobao";
	public static final String KUAIGOU = "kuaigou";
	public static final String YINSHUANGJIE = "yinshuangjie";
	public static final String ZHIHEDIANLAN = "zhihedianlan";
	public static final String BIHUASHIJIE = "bihuashijie";
	public static final String CHIHUO_IN_CHINA = "chihuoinchina";
	public static final String GUOJIAXINCAILIAO = "guojiaxincailiao";
	public static final String KONGSHENGHUO = "kongshenghuo";
	public static final String QIPEI = "qipeibaishitong";
	public static final String QRCODE = "qrcode";
	public static final String XIAOXIONGYANG = "xiaoxiongyang";
	public static final String XINLONGJIASHENGXIAN = "xinlongjiashengxian";
	public static final String XINSHIJIE = "xinshijie";
	public static final String YIXINBAOBEI = "yixinbaobei";
	public static final String YUANFANG = "yuanfang";

	/**
	 * Calls equals on the constant, so a null SecretKey yields false instead of throwing.
	 */
	private static boolean is(String appKey) {
		return appKey.equals(SpotLiveEngine.SecretKey);
	}

	/** A logged-in user whose profile is stored: what buying and ordering need. */
	public static boolean checkUserInfo() {
		// Short-circuit evaluation: the stored profile string is fetched only when a login exists,
		// and both conditions must hold.
		return DalratorLoginAdapter.hasLogin() && DalratorLoginAdapter.getUserInfoStr() != null;
	}

	/**
	 * Each check reads SecretKey afresh, so a change of key takes effect on the next call.
	 */
	public static boolean currentAppIsMeimei() { return is(MEIMEI); }
	public static boolean currentAppIsWuliushijie() { return is(WULIUSHIJIE); }
	public static boolean currentAppIsShunfengche() { return is(SHUNFENGCHE); }
	public static boolean currentAppIsYangche() { return is(YANGCHE); }
	public static boolean currentAppIsMiaomu() { return is(MIAOMU); }
	public static boolean currentAppIsToubiaobao() { return is(TOUBIAOBAO); }
	public static boolean currentAppIsKuaigou() { return is(KUAIGOU); }
	public static boolean currentAppIsYinshuangjie() { return is(YINSHUANGJIE); }
	public static boolean currentAppIsZhihedianlan() { return is(ZHIHEDIANLAN); }
	public static boolean currentAppIsBihuashijie() { return is(BIHUASHIJIE); }
	public static boolean currentAppIsChihuoInChina() { return is(CHIHUO_IN_CHINA); }
	public static boolean currentAppIsGuojiaxincailiao() { return is(GUOJIAXINCAILIAO); }
	public static boolean currentAppIsKongshenghuo() { return is(KONGSHENGHUO); }
	public static boolean currentAppIsQipei() { return is(QIPEI); }
	public static boolean currentAppIsQrcode() { return is(QRCODE); }
	public static boolean currentAppIsXiaoxiongyang() { return is(XIAOXIONGYANG); }
	public static boolean currentAppIsXinlongjiashengxian() { return is(XINLONGJIASHENGXIAN); }
	public static boolean currentAppIsXinshijie() { return is(XINSHIJIE); }
	public static boolean currentAppIsYixinbaobei() { return is(YIXINBAOBEI); }
	public static boolean currentAppIsYuanfang() { return is(YUANFANG); }
}
