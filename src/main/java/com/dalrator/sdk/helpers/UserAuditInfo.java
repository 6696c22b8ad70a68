/*
 * Holds the registration and audit details of one user as plain string fields, filled either
 * through setters or from a JSON object by getUserAuditInfoFromJson. The public key_ constants are
 * the JSON field names that the parser reads. Several of them, such as key_loggedUserId mapping to
 * "loginName", differ from their constant names. A set of lazily built static tables supports
 * selection lists: one array of certificate-type labels, one array of user-type labels, and two
 * maps that translate a user-type label to its upload code ("0" or "1") and back.
 */
package com.dalrator.sdk.helpers;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuditInfo {

	/**
	 * JSON field name for the form image. Unlike the other fields, this one is parsed with
	 * user_new as its fallback and is left out of toString.
	 */
	public final static String key_imgForm = "imgForm";
	private String imgForm;

	public String getImgForm() {
		return imgForm;
	}

	public void setImgForm(String imgForm) {
		this.imgForm = imgForm;
	}

	/**
	 * The constant is named for the logged user id, but the JSON key it holds is "loginName",
	 * which matches the loginName field.
	 */
	public final static String key_loggedUserId = "loginName";
	public final static String key_userType = "userType";
	public final static String key_certificateType = "certificateType";
	public final static String key_organizationName = "organizationName";
	public final static String key_legalRepresentative = "legalRepresentative";
	public final static String key_organizationPhone = "organizationPhone";
	public final static String key_organizationAddres = "organizationAddres";
	public final static String key_zipCode = "zipCode";
	public final static String key_contactName = "contactName";
	public final static String key_contactID = "contactID";
	public final static String key_contactPhone = "contactPhone";
	public final static String key_contactEmail = "contactEmail";
	public final static String key_businessRegisterID = "businessRegisterID";
	public final static String key_organizationID = "organizationID";
	public final static String key_taxRegistrationID = "taxRegistrationID";
	public final static String key_computerID = "computerID";
	public final static String key_otherCertificateName = "otherCertificateName";
	public final static String key_otherCertificateID = "otherCertificateID";

	public final static String key_imgBusinessLicense = "imgBusinessLicense";
	public final static String key_imgCodeCertificate = "imgCodeCertificate";
	public final static String key_imgContactID = "imgContactID";

	/**
	 * Upload codes for the user type, kept in the userType field as the existing comment on that
	 * field describes: "0" is a new user and "1" an old one.
	 */
	private final static String user_old = "1";
	private final static String user_new = "0";

	/**
	 * Display labels for the two user types. getShowUserType() lists them in this order, new
	 * first, and the two maps pair each label with its upload code.
	 */
	public final static String user_new_key = "新用户";
	public final static String user_old_key = "老用户";

	private String loginName;
	private String userType;// 0：新用户；1：老用户
	private String certificateType;
	private String organizationName;
	private String legalRepresentative;
	private String organizationPhone;
	private String organizationAddres;
	private String zipCode;
	private String contactName;
	private String contactID;
	private String contactPhone;
	private String contactEmail;
	private String businessRegisterID;
	private String organizationID;
	private String taxRegistrationID;
	private String computerID;
	private String otherCertificateName;
	private String otherCertificateID;

	/**
	 * Builds an instance from a JSON string. Each field is set only when its key is present, so
	 * absent keys leave that field null. Each present value is read with getString and passed
	 * through MousekeTools.dealNullString, with "" as the second argument (user_new for imgForm).
	 * No exception escapes for malformed JSON; the caller always gets a non-null object, possibly
	 * only partly filled.
	 */
	public static UserAuditInfo getUserAuditInfoFromJson(String json) {
		UserAuditInfo info = new UserAuditInfo();

		JSONObject parent;
		try {
			// If the text cannot be parsed, JSONException is thrown here and no field is set. If a
			// later getString throws instead, the fields read before it keep their values.
			parent = new JSONObject(json);
			if (parent.has(key_loggedUserId))
				info.setLoginName(MousekeTools.dealNullString(
						parent.getString(key_loggedUserId), ""));

			if (parent.has(key_userType))
				info.setUserType(MousekeTools.dealNullString(
						parent.getString(key_userType), ""));

			if (parent.has(key_certificateType))
				info.setCertificateType(MousekeTools.dealNullString(
						parent.getString(key_certificateType), ""));

			if (parent.has(key_organizationName))
				info.setOrganizationName(MousekeTools.dealNullString(
						parent.getString(key_organizationName), ""));

			if (parent.has(key_legalRepresentative))
				info.setLegalRepresentative(MousekeTools.dealNullString(
						parent.getString(key_legalRepresentative), ""));

			if (parent.has(key_organizationPhone))
				info.setOrganizationPhone(MousekeTools.dealNullString(
						parent.getString(key_organizationPhone), ""));

			if (parent.has(key_organizationAddres))
				info.setOrganizationAddres(MousekeTools.dealNullString(
						parent.getString(key_organizationAddres), ""));

			if (parent.has(key_zipCode))
				info.setZipCode(MousekeTools.dealNullString(
						parent.getString(key_zipCode), ""));

			if (parent.has(key_contactName))
				info.setContactName(MousekeTools.dealNullString(
						parent.getString(key_contactName), ""));

			if (parent.has(key_contactID))
				info.setContactID(MousekeTools.dealNullString(
						parent.getString(key_contactID), ""));

			if (parent.has(key_contactPhone))
				info.setContactPhone(MousekeTools.dealNullString(
						parent.getString(key_contactPhone), ""));

			if (parent.has(key_contactEmail))
				info.setContactEmail(MousekeTools.dealNullString(
						parent.getString(key_contactEmail), ""));

			if (parent.has(key_businessRegisterID))
				info.setBusinessRegisterID(MousekeTools.dealNullString(
						parent.getString(key_businessRegisterID), ""));

			if (parent.has(key_organizationID))
				info.setOrganizationID(MousekeTools.dealNullString(
						parent.getString(key_organizationID), ""));

			if (parent.has(key_taxRegistrationID))
				info.setTaxRegistrationID(MousekeTools.dealNullString(
						parent.getString(key_taxRegistrationID), ""));

			if (parent.has(key_computerID))
				info.setComputerID(MousekeTools.dealNullString(
						parent.getString(key_computerID), ""));

			if (parent.has(key_otherCertificateName))
				info.setOtherCertificateName(MousekeTools.dealNullString(
						parent.getString(key_otherCertificateName), ""));

			if (parent.has(key_otherCertificateID))
				info.setOtherCertificateID(MousekeTools.dealNullString(
						parent.getString(key_otherCertificateID), ""));

			// The imgForm value gets user_new ("0") as its second argument to dealNullString,
			// unlike the "" used for every other field.
			if (parent.has(key_imgForm))
				info.setImgForm(MousekeTools.dealNullString(
						parent.getString(key_imgForm), user_new));

		} catch (JSONException e) {
			// The exception is printed and then logged under the "UserAuditInfo" tag. Execution
			// falls through to return the partly built info rather than null.
			e.printStackTrace();
			AyLog.d("UserAuditInfo", e.getMessage());
		}
		return info;
	}

	/**
	 * Cache for the seven certificate-type display labels. It is created on the first
	 * getSertificateTypes call.
	 */
	private static String[] sertificateTypes;

	/**
	 * Returns the same array instance on every call after the first. A caller that writes into it
	 * changes what later callers see.
	 */
	public static String[] getSertificateTypes() {
		if (sertificateTypes == null) {
			sertificateTypes = new String[] { "初次办理", "更新", "信息变更", "丢失补办",
					"密码解锁", "损坏补办", "吊销" };
		}
		return sertificateTypes;
	}

	private static String[] showUserType;

	/**
	 * Returns the two user-type labels, new user at index 0 and old user at index 1. This order
	 * matches the upload codes "0" and "1", so an index chosen from this array equals the numeric
	 * code.
	 */
	public static String[] getShowUserType() {
		if (showUserType == null) {
			showUserType = new String[] { user_new_key, user_old_key };
		}
		return showUserType;
	}

	private static Map userTypeMap_show_upload;

	/**
	 * Translates a display label to its upload code. For example, passing user_old_key returns
	 * "1". Any string that is not one of the two labels, including null, returns null from the
	 * HashMap lookup.
	 */
	public static String getUploadUserType(String show) {
		if (userTypeMap_show_upload == null) {
			userTypeMap_show_upload = new HashMap();
			userTypeMap_show_upload.put(user_new_key, user_new);
			userTypeMap_show_upload.put(user_old_key, user_old);
		}
		return (String) userTypeMap_show_upload.get(show);

	}

	private static Map userTypeMap_upload_show;

	/**
	 * Overload of getShowUserType that does the reverse lookup: "0" gives user_new_key and "1"
	 * gives user_old_key. Any other code, or null, returns null. Its map is built separately, on
	 * this method's first call.
	 */
	public static String getShowUserType(String upload) {
		if (userTypeMap_upload_show == null) {
			userTypeMap_upload_show = new HashMap();
			userTypeMap_upload_show.put(user_new, user_new_key);
			userTypeMap_upload_show.put(user_old, user_old_key);
		}
		return (String) userTypeMap_upload_show.get(upload);

	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getLegalRepresentative() {
		return legalRepresentative;
	}

	public void setLegalRepresentative(String legalRepresentative) {
		this.legalRepresentative = legalRepresentative;
	}

	public String getOrganizationPhone() {
		return organizationPhone;
	}

	public void setOrganizationPhone(String organizationPhone) {
		this.organizationPhone = organizationPhone;
	}

	public String getOrganizationAddres() {
		return organizationAddres;
	}

	public void setOrganizationAddres(String organizationAddres) {
		this.organizationAddres = organizationAddres;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getBusinessRegisterID() {
		return businessRegisterID;
	}

	public void setBusinessRegisterID(String businessRegisterID) {
		this.businessRegisterID = businessRegisterID;
	}

	public String getOrganizationID() {
		return organizationID;
	}

	public void setOrganizationID(String organizationID) {
		this.organizationID = organizationID;
	}

	public String getTaxRegistrationID() {
		return taxRegistrationID;
	}

	public void setTaxRegistrationID(String taxRegistrationID) {
		this.taxRegistrationID = taxRegistrationID;
	}

	public String getComputerID() {
		return computerID;
	}

	public void setComputerID(String computerID) {
		this.computerID = computerID;
	}

	public String getOtherCertificateName() {
		return otherCertificateName;
	}

	public void setOtherCertificateName(String otherCertificateName) {
		this.otherCertificateName = otherCertificateName;
	}

	public String getOtherCertificateID() {
		return otherCertificateID;
	}

	public void setOtherCertificateID(String otherCertificateID) {
		this.otherCertificateID = otherCertificateID;
	}

	/**
	 * Lists every field except imgForm, so the form image value never appears in log output built
	 * from this method.
	 */
	@Override
	public String toString() {
		return "UserAuditInfo [loginName=" + loginName + ", userType="
				+ userType + ", certificateType=" + certificateType
				+ ", organizationName=" + organizationName
				+ ", legalRepresentative=" + legalRepresentative
				+ ", organizationPhone=" + organizationPhone
				+ ", organizationAddres=" + organizationAddres + ", zipCode="
				+ zipCode + ", contactName=" + contactName + ", contactID="
				+ contactID + ", contactPhone=" + contactPhone
				+ ", contactEmail=" + contactEmail + ", businessRegisterID="
				+ businessRegisterID + ", organizationID=" + organizationID
				+ ", taxRegistrationID=" + taxRegistrationID + ", computerID="
				+ computerID + ", otherCertificateName=" + otherCertificateName
				+ ", otherCertificateID=" + otherCertificateID + "]";
	}

}
