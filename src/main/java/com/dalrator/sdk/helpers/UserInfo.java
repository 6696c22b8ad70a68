/*
 * Wraps a user's profile JSON. getUserInfo parses a string into the backing JSONObject and, when a
 * "huiyuan" object is present, refreshes the static member-level map shared by every instance.
 * Field getters read keys from that object with empty-string, zero or false defaults, and setters
 * write back into it. Helpers derive a display name, load the avatar into a SpotliveImageView and
 * check car numbers.
 */
package com.dalrator.sdk.helpers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;

/** A user's profile as the server sends it (CR_UserInfo_URL and the user objects inside other answers). */
public class UserInfo {
	/** Member level name → price factor, sent by the server with the profile ("huiyuan"). */
	public static Map huiyuanNameValue;

	/**
	 * Values of the "userType" key that the two role checks compare against, exactly and
	 * case-sensitively.
	 */
	private static final String USER_TYPE_DRIVER = "driver";
	private static final String USER_TYPE_SHIPPER = "shipper";

	/**
	 * Starts empty, so a fresh instance answers every getter with its default.
	 */
	private JSONObject json = new JSONObject();

	public static UserInfo getUserInfo(String str) {
		try {
			UserInfo userInfo = new UserInfo();
			// Invalid JSON or a null string ends in the catch and returns null instead of a
			// profile.
			userInfo.json = new JSONObject(str);
			JSONObject huiyuan = userInfo.json.optJSONObject("huiyuan");
			// The static map is replaced only when this profile carries "huiyuan"; otherwise the
			// map from an earlier profile stays. Each value is kept as a string.
			if (huiyuan != null) {
				huiyuanNameValue = new HashMap();
				Iterator keys = huiyuan.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					huiyuanNameValue.put(key, huiyuan.getString(key));
				}
			}
			return userInfo;
		} catch (Exception e) {
			return null;
		}
	}

	private String get(String key) {
		// A missing key reads as an empty string, which the name and avatar logic test for.
		return json.optString(key, "");
	}

	private void set(String key, Object value) {
		try {
			// Errors from put are swallowed, so a setter never throws.
			json.put(key, value);
		} catch (Exception e) {
		}
	}

	/** The name to show: the display name, else first and last name, else the phone number. */
	public String getShowName() {
		String name = getDisplayName();
		// Example: no display name, first name "Li" and an empty last name give "Li " trimmed to
		// "Li"; if that is empty too, the phone is returned, which may itself be empty.
		if (name.length() == 0) {
			name = (getFirstname() + " " + getLastname()).trim();
		}
		return name.length() == 0 ? getPhone() : name;
	}

	public void showPersonImg(SpotliveImageView imageView) {
		showPersonImg(imageView, false, false);
	}

	/** Shows the uploaded avatar image, or the avatar URL, with the profile placeholder. */
	public void showPersonImg(SpotliveImageView imageView, boolean modifyBitmap, boolean exact) {
		Integer fallback = Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.profile"));
		String avatar = getAvatar();
		// A positive whole number without a leading zero, e.g. "123", is treated as an uploaded
		// image id; "0" or any text falls through to the URL branch.
		if (avatar.matches("[1-9][0-9]*")) {
			PostImageState pis = MousekeTools.getImagePis(avatar, "1", DalratorConfSetting.backGroundImageSize,
					"avatar", exact ? "1_1" : "0_0");
			pis.setModifyBitmap(modifyBitmap);
			imageView.setImageUrl("true", MousekeTools.makeImageUrl(null, avatar, pis), pis, null, fallback);
		} else if (getAvatarURL().length() > 0) {
			imageView.setImageUrl(null, getAvatarURL(), null, null, fallback);
		} else {
			// With neither an id nor a URL, the placeholder resource is shown directly.
			imageView.setImageResource(fallback);
		}
	}

	/** Upper-cases a car number and drops its blanks. */
	public static String exChange2(String str) {
		// Example: " ab 12345" becomes "AB12345"; null becomes the empty string.
		return str == null ? "" : str.replace(" ", "").toUpperCase();
	}

	/**
	 * Matches one character from the given Unicode range, one upper-case letter, then exactly five
	 * upper-case letters or digits, seven characters in all; run exChange2 first so that blanks or
	 * lower case don't make it fail.
	 */
	private static final Pattern CAR_NUMBER = Pattern.compile("^[\u4e00-\u9fa5][A-Z][A-Z0-9]{5}$");

	public static boolean isCarnumberNO(String carNumber) {
		return carNumber != null && CAR_NUMBER.matcher(carNumber).matches();
	}

	public String getSocialId() { return get("socialId"); }
	public String getProvider() { return get("provider"); }
	public String getDisplayName() { return get("displayName"); }
	public void setDisplayName(String value) { set("displayName", value); }
	public String getFirstname() { return get("firstname"); }
	public void setFirstname(String value) { set("firstname", value); }
	public String getLastname() { return get("lastname"); }
	public void setLastname(String value) { set("lastname", value); }
	public String getGender() { return get("gender"); }
	public void setGender(String value) { set("gender", value); }
	public String getBirthdate() { return get("birthdate"); }
	public void setBirthdate(String value) { set("birthdate", value); }
	public String getPhone() { return get("phone"); }
	public void setPhone(String value) { set("phone", value); }
	public String getEmail() { return get("email"); }
	public void setEmail(String value) { set("email", value); }
	public String getAddress() { return get("address"); }
	public void setAddress(String value) { set("address", value); }
	public String getCity() { return get("city"); }
	public void setCity(String value) { set("city", value); }
	public String getRegion() { return get("region"); }
	public void setRegion(String value) { set("region", value); }
	public String getCountry() { return get("country"); }
	public void setCountry(String value) { set("country", value); }
	public String getAvatar() { return get("avatar"); }
	public String getAvatarURL() { return get("avatarURL"); }
	public String getImageId() { return get("imageId"); }
	public String getCarNumber() { return get("carNumber"); }
	public void setCarNumber(String value) { set("carNumber", value); }
	public String getCarType() { return get("carType"); }
	public String getOrganizationName() { return get("organizationName"); }
	public String getOrganizationPhone() { return get("organizationPhone"); }
	public String getOrganizationEmail() { return get("organizationEmail"); }
	public String getReviewComment() { return get("reviewComment"); }
	public String getHuiyuanLevelName() { return get("huiyuanLevelName"); }
	public String getMemberLevelStr() { return get("memberLevel"); }
	public String getPoint() { return get("point"); }
	/**
	 * Reads the same key as getPoint, so the two always agree.
	 */
	public String getPoints() { return get("point"); }
	public String getFollower() { return get("follower"); }
	public String getFollowing() { return get("following"); }
	public String getPost() { return get("post"); }
	public String getTradedTotal() { return get("tradedTotal"); }
	public String getCurrencyType() { return get("currencyType"); }
	/**
	 * Numeric fields default to 0 when the key is missing.
	 */
	public double getAccountBalance() { return json.optDouble("accountBalance", 0); }
	public double getMainProfit() { return json.optDouble("mainProfit", 0); }
	public double getMainCredit() { return json.optDouble("mainCredit", 0); }
	public int getAuditState() { return json.optInt("auditState", 0); }
	public boolean isBusy() { return json.optBoolean("busy", false); }
	public boolean isSijiInWLSJ() { return USER_TYPE_DRIVER.equals(get("userType")); }
	public boolean isHuozhuInWLSJ() { return USER_TYPE_SHIPPER.equals(get("userType")); }

	/**
	 * The nested object is serialised again and parsed by UserAuditInfo; an absent object gives
	 * null, as getCoupon below does for "coupon".
	 */
	public UserAuditInfo getAuditInfo() {
		JSONObject audit = json.optJSONObject("auditInfo");
		return audit == null ? null : UserAuditInfo.getUserAuditInfoFromJson(audit.toString());
	}

	public Coupon getCoupon() {
		JSONObject coupon = json.optJSONObject("coupon");
		return coupon == null ? null : Coupon.getCoupon(coupon.toString());
	}
}
