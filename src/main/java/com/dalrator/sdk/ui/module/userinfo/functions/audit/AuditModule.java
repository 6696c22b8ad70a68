/*
 * Runs a two-page qualification-audit screen inside a ViewPager. The first page shows an
 * audit-progress timeline and any reviewer comment; the second is a form for organization and
 * contact details with four photo slots. The form starts disabled and unlocks once a user type is
 * picked from an action sheet. allInfoComplete copies every field into the v_ fields and validates
 * them; subMit then sends those values, packed by getPostMap into one JSON string, through an
 * AuditTask, adding uploaded files when the type is "新用户". Fresh server data arrives in
 * afterGetUserInfo, which updates the timeline and posts the audit data to handler as an
 * updateInfo message; updateAuditInfo is the method that refills the form from such data.
 * currentAuditState is shared by all of this, and its value 1 (auditing) blocks submitting and
 * both pickers.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.helpers.UserAuditInfo;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.RegistrationItemView;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module is its own GetUserInfoInterface callback (afterGetUserInfo) and its own ActionSheet
 * listener. A single listener serves both pickers, and currentActionSheetType tells
 * onOtherButtonClick which picker produced the click.
 */
public class AuditModule extends SpotliveModule implements
        GetUserInfoInterface, ActionSheet.ActionSheetListener {

    /**
     * 设置用户类型
     */
    private static final int actionSheet_userType = 1;
    /**
     * 证书类型
     */
    private static final int actionSheet_certificateType = 2;

    /**
     * Each length is used twice: passed to setTxtLength on the matching view in initSecondLayout,
     * and compared exactly in the matching check method. For example, a 5-character zip code such
     * as "10008" fails checkZipCode because 5 != 6.
     */
    private static final int phoneNumberCount = 11;
    private static final int zipCodeCount = 6;
    private static final int contactIDLength = 18;
    private static final int organizationIDLength = 9;

    /**
     * Unlike the lengths above, these two apply only when the field is filled.
     * checkTaxRegistrationID and checkComputerID accept an empty value.
     */
    private static final int taxRegistrationIDLength = 15;
    private static final int computerIDLength = 8;

    private static final int picture_1 = 1;
    private static final int picture_2 = 2;
    private static final int picture_3 = 3;
    private static final int picture_4 = 4;

    private RegistrationItemView organizationNameView;

    private RegistrationItemView legalRepresentativeView;
    private RegistrationItemView organizationPhoneView;
    private RegistrationItemView organizationAddresView;
    private RegistrationItemView zipCodeView;
    private RegistrationItemView contactNameView;
    private RegistrationItemView contactIDView;
    private RegistrationItemView certificateTypeView;
    ImageView take_photo_code;
    private RelativeLayout take_photo_layout_1;
    private RelativeLayout take_photo_layout_2;
    private RelativeLayout take_photo_layout_3;
    private RelativeLayout take_photo_layout_4;
    ImageView take_photo_license;
    ImageView take_photo_id_card;
    private RegistrationItemView businessRegisterIDView;
    ImageView take_photo_last;
    private RegistrationItemView organizationIDView;
    private RegistrationItemView taxRegistrationIDView;
    private RegistrationItemView computerIDView;
    private RegistrationItemView audit_user_type;
    private RegistrationItemView otherCertificateNameView;
    private RegistrationItemView otherCertificateIDView;
    private RegistrationItemView contactPhoneView;
    private RegistrationItemView contactEmailView;
    private TextView_Login submit;
    private RelativeLayout_Login submitLayout;
    private TextView userType_title;
    private TextView unSuccessComment;

    private TextView picture_title;
    private TextView apply_info;
    private LinearLayout pictureMainLayout;

    private LinearLayout mainLayout;
    private ScrollView firstLayout;
    private ScrollView secondLayout;
    private TextView company_info;
    private TextView company_apply;

    /**
     * Tab labels above the pager. initeCursor sets textView1 to the selected color and textView2
     * to the unselected color.
     */
    TextView textView2;

    TextView textView1;
    private AyListView firstListView;

    /**
     * Four spaces of padding appended to form labels so labels of different lengths line up. A
     * four-character label such as "单位名称" gets two copies (8 spaces); a five-character one such as
     * "法定代表人" gets one.
     */
    public static final String oneChina = "    ";

    /**
     * Underline cursor under the tabs. It is a LinearLayout, and initeCursor sets its size, margin
     * and color.
     */
    LinearLayout imageView;
    int currentItem;// 当前页卡编号

    TimelineAdapter timelineAdapter;

    private TextView txt_xieyi;
    private TextView txt_xieyi_desc;

    /**
     * initUserInfo runs at construction so that initFirstLayout can seed currentAuditState from
     * the cached user info before any fresh user info arrives.
     */
    public AuditModule(Context context) {
        super(context);
        initUserInfo();
    }

    /**
     * Snapshots every form view into the v_ fields, which getPostMap and canModifyInfo later read,
     * then validates. The && chain short-circuits, so checking stops at the first failure and only
     * that check's toast appears. eachInfoComplete shows no toast, so an empty required field such
     * as organization name returns false silently. The check* methods do show a message.
     */
    final boolean allInfoComplete() {

        // The picker shows a display label. getUploadUserType turns it into the value sent to the
        // server, and canModifyInfo converts it back with getShowUserType.
        v_userType = UserAuditInfo.getUploadUserType(audit_user_type
                .getValue());

        v_certificateType = certificateTypeView.getValue();
        v_organizationName = organizationNameView.getValue();
        v_legalRepresentative = legalRepresentativeView.getValue();
        v_organizationPhone = organizationPhoneView.getValue();
        v_organizationAddres = organizationAddresView.getValue();
        v_zipCode = zipCodeView.getValue();
        v_contactName = contactNameView.getValue();
        v_contactID = contactIDView.getValue();
        v_contactEmail = contactEmailView.getValue();
        v_contactPhone = contactPhoneView.getValue();
        v_businessRegisterID = businessRegisterIDView.getValue();
        v_organizationID = organizationIDView.getValue();
        v_taxRegistrationID = taxRegistrationIDView.getValue();
        v_computerID = computerIDView.getValue();

        // The check methods re-read their own views and overwrite the v_ fields.
        // v_otherCertificateName and v_otherCertificateID are assigned only inside
        // checkOtherCertificate, the last link. Because of the short-circuit, those two are
        // refreshed only when every earlier check has passed.
        boolean allTrue = eachInfoComplete(v_certificateType)
                && eachInfoComplete(v_userType)
                && eachInfoComplete(v_organizationName)
                && eachInfoComplete(v_legalRepresentative)
                && eachInfoComplete(v_organizationPhone)
                && eachInfoComplete(v_organizationAddres) && checkZipCode()
                && eachInfoComplete(v_contactName) && checkContactId()
                && checkPhoneNumber() && checkEmail()
                && eachInfoComplete(v_businessRegisterID)
                && checkOrganizationID() && checkTaxRegistrationID()
                && checkComputerID() && checkOtherCertificate();

        return allTrue;
    }

    /**
     * Toggles the same 16 field views that setViewTouchListener wires. audit_user_type is left out
     * so it stays usable while the rest are disabled; choosing a type in onOtherButtonClick calls
     * formEnable(true).
     */
    private void formEnable(boolean enable) {

        certificateTypeView.setLayoutEnable(enable);

        organizationNameView.setLayoutEnable(enable);
        legalRepresentativeView.setLayoutEnable(enable);
        organizationPhoneView.setLayoutEnable(enable);
        organizationAddresView.setLayoutEnable(enable);
        zipCodeView.setLayoutEnable(enable);
        contactNameView.setLayoutEnable(enable);
        contactIDView.setLayoutEnable(enable);
        contactEmailView.setLayoutEnable(enable);
        contactPhoneView.setLayoutEnable(enable);

        businessRegisterIDView.setLayoutEnable(enable);
        organizationIDView.setLayoutEnable(enable);
        taxRegistrationIDView.setLayoutEnable(enable);
        computerIDView.setLayoutEnable(enable);

        otherCertificateNameView.setLayoutEnable(enable);
        otherCertificateIDView.setLayoutEnable(enable);

    }

    /**
     * Attaches one shared touch listener instance to all 16 field views. It also creates ayDialog,
     * so that field is null until setAndStart has run this method.
     */
    private void setViewTouchListener() {
        ayDialog = new AyDialog(context);

        AuditModuleRequireUserTypeTouchListener touchListener = new AuditModuleRequireUserTypeTouchListener(this);

        certificateTypeView.setTouchListener(touchListener);
        organizationNameView.setTouchListener(touchListener);
        legalRepresentativeView.setTouchListener(touchListener);
        organizationPhoneView.setTouchListener(touchListener);
        organizationAddresView.setTouchListener(touchListener);
        zipCodeView.setTouchListener(touchListener);
        contactNameView.setTouchListener(touchListener);
        contactIDView.setTouchListener(touchListener);
        contactEmailView.setTouchListener(touchListener);
        contactPhoneView.setTouchListener(touchListener);

        businessRegisterIDView.setTouchListener(touchListener);
        organizationIDView.setTouchListener(touchListener);
        taxRegistrationIDView.setTouchListener(touchListener);
        computerIDView.setTouchListener(touchListener);

        otherCertificateNameView.setTouchListener(touchListener);
        otherCertificateIDView.setTouchListener(touchListener);
    }

    AyDialog ayDialog;

    /**
     * Treats null and "" as missing. Whitespace such as " " counts as present, because no trimming
     * is done.
     */
    final boolean eachInfoComplete(String info) {
        return info != null && !"".equals(info);
    }

    /**
     * Comes from the cached info string in the constructor or from afterGetUserInfo. It stays null
     * when neither provides data; getPostMap then sends an empty loginName and afterGetUserInfo
     * uses state 0.
     */
    private UserInfo auditUserInfo;

    /**
     * Parses the cached string only when nothing is loaded yet and the cache returned non-null.
     * Otherwise auditUserInfo is left unchanged.
     */
    private void initUserInfo() {
        if (auditUserInfo == null) {
            String infoStr = DalratorLoginAdapter.getUserInfoStr();
            if (infoStr != null) {
                auditUserInfo = UserInfo.getUserInfo(infoStr);
            }
        }

    }

    /**
     * Message codes for handler: sendCropImageMessage posts initImage, and sendUpdateAuditInfoMsg
     * posts updateInfo with the UserAuditInfo in msg.obj.
     */
    private final int initImage = 0;
    private final int updateInfo = 1;

    // 处理裁剪后图片的刷新与审核信息的更新
    final Handler handler = new AuditModuleUpdateHandler(this);

    /**
     * Inflates the progress page. The comment view is hidden here and shown later by
     * afterGetUserInfo only when a non-empty review comment exists. The adapter starts with the
     * cached audit state, or 0 when no user info was cached.
     */
    private void initFirstLayout() {
        firstLayout = (ScrollView) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.audit_layout_first"), null);
        firstListView = (AyListView) findViewById(firstLayout,
                ResourceRegistry.getResourceId("R.id.audit_layout_first_listview"));
        // 禁用分隔
        firstListView.setDividerHeight(0);
        unSuccessComment = (TextView) findViewById(firstLayout,
                ResourceRegistry.getResourceId("R.id.audit_layout_first_comment"));
        // Uses currentModuleTextSize, a field initializer, so its value is already set when this
        // runs from setAndStart.
        unSuccessComment.setTextSize(currentModuleTextSize);
        unSuccessComment.setVisibility(View.GONE);
        unSuccessComment.setTextColor(ThemeColors.colorBrick);

        if (auditUserInfo != null) {
            currentAuditState = auditUserInfo.getAuditState();
        }

        timelineAdapter = new TimelineAdapter(context);
        timelineAdapter.setState(currentAuditState);
        firstListView.setAdapter(timelineAdapter);
        firstListView.setOnItemClickListener(new AuditModuleFirstListClickListener(this));
    }

    /**
     * Does not validate by itself. getPostMap reads the v_ fields as last captured, so
     * allInfoComplete must have refreshed them before this is called. While state is 1 it shows
     * the auditing dialog and sends nothing.
     */
    final void subMit() {
        if (isAuditing()) {
            showAuditingDialog();
            return;
        }

        // A running task is cancelled and dropped before a new one starts, so two submissions are
        // not in flight from this module at once.
        if (auditTask != null && !auditTask.isCancelled()) {
            auditTask.cancel(true);
            auditTask = null;
        }

        // Compares the displayed label "新用户". onOtherButtonClick and updateAuditInfo use the same
        // literal to show the photo area, so all three must change together. For this type, a null
        // list or fewer than 4 files (for example 3) shows a toast and creates no task; other
        // types send null files.
        if (audit_user_type.getValue().equals("新用户")) {
            if (uploadFiles == null) {
                Toast.makeText(context, "请按提示上传所有图片", Toast.LENGTH_SHORT).show();
                return;
            } else if (uploadFiles.size() < 4) {
                Toast.makeText(context, "请按提示上传所有图片", Toast.LENGTH_SHORT).show();
                return;
            }
            auditTask = new AuditTask(uploadFiles, getPostMap(), context);
        } else {
            auditTask = new AuditTask(null, getPostMap(), context);
        }
        // The listener is attached before execute so the task's result is delivered to it.
        auditTask.setListener(new AuditModuleSubmitSuccessListener(this));

        auditTask.execute();

    }

    /**
     * Returns a map with the single key "submit", whose value is the JSON text of all v_ fields
     * plus appKey and loginName. org.json's put with a null value removes the key, so any field
     * whose v_ value is null is left out of the JSON. A JSONException stops the filling, and the
     * keys added so far are still serialized and returned.
     */
    private Map getPostMap() {

        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();

        try {

            // Stays "" when no user info is loaded; otherwise the social id of the loaded user is
            // sent as loginName.
            String loginName = "";
            if (auditUserInfo != null) {
                loginName = auditUserInfo.getSocialId();
            }
            jsonObject.put("appKey", SpotLiveEngine.SecretKey);
            jsonObject.put("userType", v_userType);
            jsonObject.put("loginName", loginName);
            jsonObject.put("certificateType", v_certificateType);
            jsonObject.put("organizationName", v_organizationName);
            jsonObject.put("legalRepresentative", v_legalRepresentative);
            jsonObject.put("organizationPhone", v_organizationPhone);
            jsonObject.put("organizationAddres", v_organizationAddres);
            jsonObject.put("zipCode", v_zipCode);
            jsonObject.put("contactName", v_contactName);
            jsonObject.put("contactEmail", v_contactEmail);
            jsonObject.put("contactID", v_contactID);
            jsonObject.put("contactPhone", v_contactPhone);
            jsonObject.put("businessRegisterID", v_businessRegisterID);
            jsonObject.put("organizationID", v_organizationID);
            jsonObject.put("taxRegistrationID", v_taxRegistrationID);
            jsonObject.put("computerID", v_computerID);
            jsonObject.put("otherCertificateName", v_otherCertificateName);
            jsonObject.put("otherCertificateID", v_otherCertificateID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();

        AyLog.d("AuditTask", "提交的json-->" + json);
        map.put("submit", json);
        return map;
    }

    /**
     * Raw list of files to upload. It is filled outside the code shown here, and subMit needs at
     * least 4 entries for a new user.
     */
    List uploadFiles;
    private AuditTask auditTask;

    /**
     * 是否请求完审核信息
     */
    static boolean hasCheckAuditInfo = false;

    /**
     * Shows or hides both the photo grid and its title. The null checks make these calls no-ops if
     * the views were not found in the inflated layout.
     */
    private void showPictureMainLayout() {
        if (pictureMainLayout != null) {
            pictureMainLayout.setVisibility(View.VISIBLE);
        }
        if (picture_title != null) {
            picture_title.setVisibility(View.VISIBLE);
        }

    }

    private void hidePictureMainLayout() {
        if (pictureMainLayout != null) {
            pictureMainLayout.setVisibility(View.GONE);
        }
        if (picture_title != null) {
            picture_title.setVisibility(View.GONE);
        }
    }

    /**
     * Snapshot of the submitted values, written by allInfoComplete and the check methods and read
     * by getPostMap and canModifyInfo. v_userType holds the upload form of the user type, not the
     * display label.
     */
    String v_userType;
    private String v_certificateType;

    private String v_organizationName;

    private String v_legalRepresentative;
    private String v_organizationPhone;
    private String v_organizationAddres;
    private String v_zipCode;
    private String v_contactName;
    private String v_contactID;

    private String v_contactPhone;
    private String v_contactEmail;
    private String v_businessRegisterID;
    private String v_organizationID;
    private String v_taxRegistrationID;
    private String v_computerID;
    private String v_otherCertificateName;
    private String v_otherCertificateID;

    /**
     * Empty input gets the "enter email" toast; otherwise EmailAddressIslegal.isEmail decides, and
     * a failure gets the format-error toast. The field is required.
     */
    private boolean checkEmail() {
        boolean result = false;
        v_contactEmail = contactEmailView.getValue();
        if ("".equals(v_contactEmail)) {
            Toast.makeText(context, "请输入经办人邮箱", Toast.LENGTH_SHORT).show();
        } else {
            if (EmailAddressIslegal.isEmail(v_contactEmail)) {
                result = true;
            } else {
                Toast.makeText(context, "邮箱格式错误", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * The name and number must be filled together or left empty together. For example, name "X"
     * with an empty number shows the "enter number" toast and returns false, while two empty
     * fields return true.
     */
    private boolean checkOtherCertificate() {
        boolean result = true;

        v_otherCertificateName = otherCertificateNameView.getValue();
        v_otherCertificateID = otherCertificateIDView.getValue();

        if (eachInfoComplete(v_otherCertificateName)) {
            if (!eachInfoComplete(v_otherCertificateID)) {
                Toast.makeText(context, "请输入证件号码", Toast.LENGTH_SHORT).show();
                result = false;
            }
        } else {
            if (eachInfoComplete(v_otherCertificateID)) {
                Toast.makeText(context, "请输入证件名称", Toast.LENGTH_SHORT).show();
                result = false;
            }
        }
        return result;
    }

    /**
     * Optional: an empty value passes. A filled value must be exactly 8 characters; for example
     * "1234567" shows the toast asking for 8 characters and returns false.
     */
    private boolean checkComputerID() {
        boolean result = true;

        v_computerID = computerIDView.getValue();
        if (eachInfoComplete(v_computerID)) {

            if (v_computerID.length() != computerIDLength) {
                Toast.makeText(context, "请输入" + computerIDLength + "位计算机代码",
                        Toast.LENGTH_SHORT).show();
                result = false;
            }
        }

        return result;
    }

    /**
     * Optional like the computer ID. A filled value must be exactly 15 characters.
     */
    private boolean checkTaxRegistrationID() {
        boolean result = true;

        v_taxRegistrationID = taxRegistrationIDView.getValue();

        if (eachInfoComplete(v_taxRegistrationID)) {

            if (v_taxRegistrationID.length() != taxRegistrationIDLength) {
                Toast.makeText(context,
                        "请输入" + taxRegistrationIDLength + "位税务登记号",
                        Toast.LENGTH_SHORT).show();
                result = false;
            }
        }

        return result;
    }

    /**
     * Required and exactly 9 characters. An empty value gets the "enter code" toast; "12345678"
     * gets the toast asking for 9 characters.
     */
    private boolean checkOrganizationID() {
        boolean result = false;
        v_organizationID = organizationIDView.getValue();

        if (!eachInfoComplete(v_organizationID)) {
            Toast.makeText(context, "请输入组织机构代码", Toast.LENGTH_SHORT).show();
        } else {
            if (v_organizationID.length() == organizationIDLength) {
                result = true;
            } else {
                Toast.makeText(context,
                        "请输入" + organizationIDLength + "位组织机构代码",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * Required and exactly 18 characters. Only emptiness and length are checked here.
     */
    private boolean checkContactId() {
        boolean result = false;
        v_contactID = contactIDView.getValue();
        if (!eachInfoComplete(v_contactID)) {
            Toast.makeText(context, "请输入身份证号码", Toast.LENGTH_SHORT).show();
        } else {
            if (v_contactID.length() == contactIDLength) {
                result = true;
            } else {
                Toast.makeText(context, "请输入" + contactIDLength + "位身份证号码",
                        Toast.LENGTH_SHORT).show();
            }
        }

        return result;
    }

    /**
     * Required and exactly 6 characters; for example "10008" fails with the 6-digit toast.
     */
    private boolean checkZipCode() {
        boolean result = false;
        v_zipCode = zipCodeView.getValue();
        if (!eachInfoComplete(v_zipCode)) {
            Toast.makeText(context, "请输入邮政编码", Toast.LENGTH_SHORT).show();
        } else {
            if (v_zipCode.length() == zipCodeCount) {
                result = true;
            } else {
                Toast.makeText(context, "请输入" + zipCodeCount + "位邮政编码",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * Required. The CheckPhoneNO pattern test runs before the length test, so a value that fails
     * the pattern gets the format-error toast even when its length is also wrong. It passes only
     * when the pattern matches and the length is exactly 11.
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        v_contactPhone = contactPhoneView.getValue();
        if (!eachInfoComplete(v_contactPhone)) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            if (CheckPhoneNO.usingPatternRegex(v_contactPhone)) {
                if (v_contactPhone.length() == phoneNumberCount) {
                    result = true;
                } else {
                    Toast.makeText(context,
                            "请输入" + phoneNumberCount + "位手机号码",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
            }
        }

        return result;
    }

    //展示审核信息
    final void showAuditInfo() {
        // AvoidDoubleClick gates repeated taps. The static hasCheckAuditInfo is marked true, and
        // the HTML file name is written into ShowHtmlModule's static field before displayNextUi is
        // called.
        if (AvoidDoubleClick.clickAble()) {
            hasCheckAuditInfo = true;
            ShowHtmlModule.toubiaobao_FlieName = "audit_check.html";
            MousekeTools.displayNextUi(null, null,
                    100047, "", null,
                    SpotLiveEngine.userInfo, context);
        }
    }

    /**
     * Inflates the form page, looks up every field and photo view, and sets labels, hints,
     * lengths, input types and backgrounds. setAndStart calls formEnable and setViewTouchListener
     * after this because both use the views found here.
     */
    private void initSecondLayout() {
        secondLayout = (ScrollView) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.audit_layout_second"), null);
        audit_info = (AyButton) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_info"));
        // Passes color_select, which is assigned during field initialization, so it is already set
        // when this runs.
        audit_info.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.audit_btn_unselect"),
                ResourceRegistry.getResourceId("R.drawable.audit_btn_select"), -1, color_select);

        audit_info.setText("单位数字证书办理流程及须知");

        audit_info.setOnClickListener(new AuditModuleAuditInfoListener(this));

        picture_title = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_picture_title"));

        txt_xieyi_desc = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_xieyi_txt"));
        txt_xieyi = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_xieyi_txt_click"));

        picture_title.setTextSize(currentModuleTextSize - 1);
        txt_xieyi_desc.setTextSize(currentModuleTextSize - 1);

        txt_xieyi.setTextSize(currentModuleTextSize - 1);

        txt_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        txt_xieyi.setOnClickListener(new AuditModuleAgreementListener(this));

        pictureMainLayout = (LinearLayout) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_picture_main"));

        audit_user_type = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_type"));
        userType_title = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_type_title"));

        userType_title.setTextSize(currentModuleTextSize);

        submitLayout = (RelativeLayout_Login) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_submit_layout"));
        submit = (TextView_Login) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_submit"));

        submitLayout.setOnClickListener(submitListener);
        submit.setOnClickListener(submitListener);

        take_photo_code = (ImageView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_code"));
        take_photo_license = (ImageView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_license"));
        take_photo_id_card = (ImageView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_id_card"));
        take_photo_last = (ImageView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_last"));

        // Slot sizing: each slot layout is half the screen width minus the page's horizontal
        // padding, and a fifth of the screen height tall. Each image is two-thirds of that height.
        // For a 1080x1920 screen with 40 px total padding, slots are 520x384 and images are 256 px
        // high.
        int height = SpotliveTabBarRootActivity.getScreenHeight() / 5;

        int padding = secondLayout.getPaddingLeft()
                + secondLayout.getPaddingRight();

        int width = SpotliveTabBarRootActivity.getScreenWidth();

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                (width - padding) / 2, height);

        // This LayoutParams instance comes from take_photo_code and is applied to all four images,
        // so the height change is shared by them.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) take_photo_code
                .getLayoutParams();

        params.height = height * 2 / 3;

        take_photo_code.setLayoutParams(params);
        take_photo_license.setLayoutParams(params);
        take_photo_id_card.setLayoutParams(params);
        take_photo_last.setLayoutParams(params);

        // The image and its enclosing slot layout share clickListener, so a tap anywhere in a slot
        // reaches the same handler.
        take_photo_code.setOnClickListener(clickListener);
        take_photo_license.setOnClickListener(clickListener);
        take_photo_id_card.setOnClickListener(clickListener);
        take_photo_last.setOnClickListener(clickListener);

        take_photo_layout_1 = (RelativeLayout) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_layout_1"));
        take_photo_layout_2 = (RelativeLayout) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_layout_2"));
        take_photo_layout_3 = (RelativeLayout) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_layout_3"));
        take_photo_layout_4 = (RelativeLayout) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.take_photo_layout_4"));

        take_photo_layout_1.setLayoutParams(params1);
        take_photo_layout_2.setLayoutParams(params1);
        take_photo_layout_3.setLayoutParams(params1);
        take_photo_layout_4.setLayoutParams(params1);

        take_photo_layout_1.setOnClickListener(clickListener);
        take_photo_layout_2.setOnClickListener(clickListener);
        take_photo_layout_3.setOnClickListener(clickListener);
        take_photo_layout_4.setOnClickListener(clickListener);

        apply_info = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_apply_info"));

        apply_info.setTextSize(currentModuleTextSize);

        businessRegisterIDView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_apply_info_registation_number"));

        organizationIDView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_apply_info_code"));

        taxRegistrationIDView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_apply_info_login_number"));
        computerIDView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_apply_info_jsj_code"));

        otherCertificateNameView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_apply_info_other_name"));
        otherCertificateIDView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_apply_info_other_number"));

        company_apply = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_apply"));

        company_apply.setTextSize(currentModuleTextSize);

        certificateTypeView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_apply_type"));

        company_info = (TextView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_info"));
        company_info.setTextSize(currentModuleTextSize);
        organizationNameView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_company_name"));

        legalRepresentativeView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_manager"));
        organizationPhoneView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_phone"));
        organizationAddresView = (RegistrationItemView) findViewById(
                secondLayout, ResourceRegistry.getResourceId("R.id.audit_company_address"));
        zipCodeView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_zip_code"));
        contactNameView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_name"));
        contactIDView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_Id_card_number"));
        contactPhoneView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_tel"));
        contactEmailView = (RegistrationItemView) findViewById(secondLayout,
                ResourceRegistry.getResourceId("R.id.audit_user_email"));

        // The same constants are used by the check methods, so a value entered up to these lengths
        // still has to match them exactly.
        contactPhoneView.setTxtLength(phoneNumberCount);
        zipCodeView.setTxtLength(zipCodeCount);
        contactIDView.setTxtLength(contactIDLength);

        organizationIDView.setTxtLength(organizationIDLength);
        taxRegistrationIDView.setTxtLength(taxRegistrationIDLength);
        computerIDView.setTxtLength(computerIDLength);

        // oneChina padding aligns these labels; see the worked count at its declaration.
        organizationNameView.setName("单位名称" + oneChina + oneChina);

        legalRepresentativeView.setName("法定代表人" + oneChina);
        organizationPhoneView.setName("单位电话" + oneChina + oneChina);
        organizationAddresView.setName("单位地址" + oneChina + oneChina);
        zipCodeView.setName("邮政编码" + oneChina + oneChina);
        contactNameView.setName("经办人姓名" + oneChina);
        contactIDView
                .setName("经办人身份证");
        contactPhoneView.setName("经办人手机" + oneChina);
        contactEmailView.setName("经办人邮箱" + oneChina);

        // The user-type and certificate-type rows are pickers. Their click listeners lead to the
        // action sheet, and their values come from onOtherButtonClick or updateAuditInfo rather
        // than from typing.
        audit_user_type.setTextViewName("请选择用户类型");

        audit_user_type.setClickListener(new AuditModuleUserTypeListener(this));

        certificateTypeView.setTextViewName("数字证书业务类型");

        certificateTypeView.setClickListener(new AuditModuleCertificateTypeListener(this));

        // Leading spaces pad the shorter labels in this block against the longest one,
        // "工商印业执照注册号".
        businessRegisterIDView.setName("工商印业执照注册号");
        organizationIDView.setName("            组织机构代码");
        taxRegistrationIDView.setName("            税务登记证号");
        computerIDView.setName("                计算机代码");
        otherCertificateNameView.setName("            其它证件名称");
        otherCertificateIDView.setName("            其它证件号码");

        organizationNameView.setEditHint("请输入");
        legalRepresentativeView.setEditHint("请输入");
        organizationPhoneView.setEditHint("请输入");
        organizationAddresView.setEditHint("请输入");
        zipCodeView.setEditHint("六位有效数字");
        contactNameView.setEditHint("请输入");
        contactIDView.setEditHint("请输入(18位)");
        contactPhoneView.setEditHint("十一位有效数字");
        contactEmailView.setEditHint("请输入");
        audit_user_type.setEditHint("请选择");
        certificateTypeView.setEditHint("请选择");
        businessRegisterIDView.setEditHint("或其它批准成立证照号码");
        organizationIDView.setEditHint("请输入(9位)");
        taxRegistrationIDView.setEditHint("仅北京地税用户(15位)");
        computerIDView.setEditHint("仅北京地税用户(8位)");
        otherCertificateNameView.setEditHint("如果没有可不填");
        otherCertificateIDView.setEditHint("如果没有可不填");

        // Limits each listed field to one line of text.
        legalRepresentativeView.setTextLines(1);
        organizationPhoneView.setTextLines(1);
        zipCodeView.setTextLines(1);
        contactNameView.setTextLines(1);
        contactIDView.setTextLines(1);
        contactPhoneView.setTextLines(1);
        contactEmailView.setTextLines(1);
        businessRegisterIDView.setTextLines(1);
        organizationIDView.setTextLines(1);
        taxRegistrationIDView.setTextLines(1);
        computerIDView.setTextLines(1);
        otherCertificateNameView.setTextLines(1);
        otherCertificateIDView.setTextLines(1);

        // Number input type for phone, zip and most ID fields; the email field uses the email
        // variation flag.
        legalRepresentativeView.setValueType(InputType.TYPE_CLASS_TEXT);
        organizationPhoneView.setValueType(InputType.TYPE_CLASS_NUMBER);
        zipCodeView.setValueType(InputType.TYPE_CLASS_NUMBER);
        contactNameView.setValueType(InputType.TYPE_CLASS_TEXT);
        contactIDView.setValueType(InputType.TYPE_CLASS_TEXT);
        contactPhoneView.setValueType(InputType.TYPE_CLASS_NUMBER);
        contactEmailView.setValueType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        businessRegisterIDView.setValueType(InputType.TYPE_CLASS_NUMBER);
        taxRegistrationIDView.setValueType(InputType.TYPE_CLASS_NUMBER);

        otherCertificateNameView.setValueType(InputType.TYPE_CLASS_TEXT);
        otherCertificateIDView.setValueType(InputType.TYPE_CLASS_NUMBER);

        // The same background resource is applied to all 17 rows, including the two picker rows.
        int defBg = ResourceRegistry.getResourceId("R.drawable.audit_item_bg");

        organizationNameView.setBg(defBg);
        legalRepresentativeView.setBg(defBg);
        organizationPhoneView.setBg(defBg);
        organizationAddresView.setBg(defBg);
        zipCodeView.setBg(defBg);
        contactNameView.setBg(defBg);
        contactIDView.setBg(defBg);
        contactPhoneView.setBg(defBg);
        contactEmailView.setBg(defBg);
        certificateTypeView.setBg(defBg);
        audit_user_type.setBg(defBg);
        businessRegisterIDView.setBg(defBg);
        organizationIDView.setBg(defBg);
        taxRegistrationIDView.setBg(defBg);
        computerIDView.setBg(defBg);
        otherCertificateNameView.setBg(defBg);
        otherCertificateIDView.setBg(defBg);
    }

    private MyAdapter myAdapter;
    ViewPager viewPager;
    Animation animation;
    /**
     * Holds the two page views in pager order: index 0 is the progress page, index 1 the form.
     * MyAdapter reads this list directly.
     */
    private List lists = new ArrayList();
    /**
     * Field initializers call getResources() and look up colors by name. color_select marks the
     * active tab, the cursor and the pressed state of the info button; color_unselect marks the
     * inactive tab.
     */
    int color_select = getResources()
            .getColor(
                    ResourceRegistry
                            .getResourceId("R.color.audit_color_select"));
    int color_unselect = getResources().getColor(
            ResourceRegistry
                    .getResourceId("R.color.audit_color_unselect"));
    /**
     * 当前选择器的operation
     */
    int currentActionSheetType = 0;

    /**
     * 当前是哪张照片
     */
    int choosePicture = 0;

    /**
     * Removes all queued handler messages, including pending initImage and updateInfo work, so
     * nothing runs after cleanup.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the screen in a fixed order. Both pages are created before hidePictureMainLayout,
     * formEnable and setViewTouchListener, which use their views. The pages are added to lists
     * before MyAdapter is made from it, and initeCursor runs after textView1, textView2 and
     * imageView are found.
     */
    @Override
    public void setAndStart(AyTransaction tran) {

        // When login is required, the login UI is shown and the static UserInfoModule.isLogining
        // is set. spotliveOnResume checks that flag before fetching user info.
        if (DalratorLoginAdapter.needLogin(tran, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        }

        setTitle("资质审核");
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.audit_layout_main"), null);
        currentLayout.addView(mainLayout, params);
        imageView = (LinearLayout) mainLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.audit_cursor"));
        textView1 = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.audit_textView1"));
        textView2 = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.audit_textView2"));
        textView1.setTextSize(currentModuleTextSize + 1);
        textView2.setTextSize(currentModuleTextSize + 1);

        initFirstLayout(); // 进度条
        initSecondLayout();// 审核系界面页面
        hidePictureMainLayout();
        // Everything except the user-type picker starts disabled; choosing a type in
        // onOtherButtonClick enables the rest.
        formEnable(false);// 先灰化，等到用户类型选择好之后在做处理
        setViewTouchListener(); // 设置touch的监听

        lists.add(firstLayout);
        lists.add(secondLayout);

        initeCursor();// 初始化

        myAdapter = new MyAdapter(lists);

        viewPager = (ViewPager) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.audit_viewpager"));
        viewPager.setAdapter(myAdapter);

        viewPager.setOnPageChangeListener(new AuditModulePageChangeListener(this));
        textView1.setOnClickListener(new AuditModuleFirstTabListener(this));
        textView2.setOnClickListener(new AuditModuleSecondTabListener(this));

    }

    int offSet;
    int bmWidth;

    /**
     * Cursor sizing: offSet is one fortieth of the screen width, and bmWidth is half of what
     * remains after four offsets. For a 1080 px width, offSet = 27 and bmWidth = (1080 - 108) / 2
     * = 486. The cursor height is one hundred-fiftieth of the screen height, 12 px on a 1920 px
     * screen.
     */
    private void initeCursor() {
        offSet = SpotliveTabBarRootActivity.getScreenWidth() / 40;

        bmWidth = (SpotliveTabBarRootActivity.getScreenWidth() - offSet * 4) / 2;

        int college_title_height = SpotliveTabBarRootActivity
                .getScreenHeight() / 150;
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                bmWidth, college_title_height);

        textViewParams.leftMargin = offSet;

        imageView.setLayoutParams(textViewParams);
        imageView.setBackgroundColor(color_select);

        // Starts on the first tab: currentItem is 0, and only textView1 gets the selected color.
        currentItem = 0;
        textView1.setTextColor(color_select);
        textView2.setTextColor(color_unselect);
    }

    /**
     * Rotates only when width <= height (portrait or square images), creating a new filtered
     * bitmap through the Matrix. A landscape image is returned as the same instance, unrotated.
     */
    final Bitmap rotateBitmap(int degree, Bitmap image) {
        // 竖向的照片按给定角度旋转校准
        Bitmap newBitmap = image;
        if (image.getWidth() <= image.getHeight()) {
            Matrix m = new Matrix();
            m.reset();
            m.setRotate(degree);
            newBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), m, true);
        }
        return newBitmap;
    }

    /**
     * After the base class handles the path, it is forwarded to the crop screen through editImage.
     */
    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        editImage(imagePath);
    }

    /**
     * Posts an initImage message. imagePath is replaced only when the crop path is non-null; a
     * null path keeps the previous value, which the message then refers to.
     */
    @Override
    public void sendCropImageMessage(String cropImagePath) {
        super.sendCropImageMessage(cropImagePath);
        AyLog.d("CropImagePath", "cropPath => " + cropImagePath);
        Message msg = new Message();
        msg.what = initImage;
        if (cropImagePath != null) {
            imagePath = cropImagePath;
        }
        handler.sendMessage(msg);
    }

    String imagePath;
    Bitmap showBm;

    /**
     * Casts context to FragmentActivity, so this module must be hosted in one. The request code is
     * DazibaoModule's RESULT_CropImage constant.
     */
    private void editImage(String dataPath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", dataPath);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Builds a new AyDialog on each call instead of reusing the ayDialog field.
     */
    final void showAuditingDialog() {
        new AyDialog(context).show("正在审核中,请稍后...", null);
    }

    /**
     * Chooses the option list from currentActionSheetType: 1 gives user types and 2 gives
     * certificate types. Any other value shows nothing. While state is 1 the auditing dialog is
     * shown and no sheet opens.
     */
    final void showActionSheet() {

        AyLog.d("审核中", "currentAuditState --> " + currentAuditState);

        if (isAuditing()) {
            showAuditingDialog();
            return;
        }

        String[] types = null;
        switch (currentActionSheetType) {
            case 1:
                types = UserAuditInfo.getShowUserType();
                break;
            case 2:
                types = UserAuditInfo.getSertificateTypes();
                break;
            default:
                break;
        }
        if (types != null) {
            ActionSheet
                    .createBuilder(context,
                            ((FragmentActivity) context)
                                    .getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(types).setCancelableOnTouchOutside(
                            true).setListener(this).show();
        }

    }

    /**
     * Cancelling or dismissing the sheet leaves the current values unchanged.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Re-fetches the same array that was shown and indexes it, so the index matches only if
     * getShowUserType and getSertificateTypes return the same order each time. Picking a user type
     * also enables the form and shows the photo area for "新用户" only.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        switch (currentActionSheetType) {
            case 1:

                formEnable(true);
                String type = UserAuditInfo.getShowUserType()[index];
                audit_user_type.setValue(type);
                if (type.equals("新用户")) {

                    showPictureMainLayout();

                } else {
                    hidePictureMainLayout();
                }
                break;
            case 2:
                String value = UserAuditInfo.getSertificateTypes()[index];
                certificateTypeView.setValue(value);

                break;
            default:
                break;
        }

    }

    //获取审核用户信息
    @Override
    public void spotliveOnResume() {
        // Login UI visibility is re-synced on every resume.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }

        // User info is requested only when no login is in progress and hasGetUserInfo is false.
        // The result returns through afterGetUserInfo.
        if (!UserInfoModule.isLogining && !hasGetUserInfo) {
            DalratorLoginAdapter.saveUserInfo(context, this);
        }

    }

    boolean hasGetUserInfo = false;

    //将获取到的用户信息处理
    @Override
    public void afterGetUserInfo(String info) {
        // A null info string keeps the previously loaded auditUserInfo. With no user info at all,
        // state falls back to 0 and the comment view is left as it was.
        if (info != null)
            auditUserInfo = UserInfo.getUserInfo(info);

        int state = 0;
        if (auditUserInfo != null) {
            state = auditUserInfo.getAuditState();
            String comment = auditUserInfo.getReviewComment();
            if (comment != null && !"".equals(comment)) {
                unSuccessComment.setVisibility(View.VISIBLE);
                unSuccessComment.setText(comment);
            } else {
                unSuccessComment.setVisibility(View.GONE);
            }
        }

        // The timeline adapter, currentAuditState and the list refresh are updated together, so
        // isAuditing and the timeline agree.
        timelineAdapter.setState(state);

        currentAuditState = state;
        AyLog.d("UserAuditInfo", "发送设置界面信息时 currentAuditState -->"
                + currentAuditState);

        timelineAdapter.notifyDataSetChanged();

        // Form refilling goes through handler as a message instead of calling updateAuditInfo
        // directly.
        sendUpdateAuditInfoMsg(auditUserInfo != null ? auditUserInfo.getAuditInfo() : null);

    }

    /**
     * A null audit payload is logged and dropped, so no updateInfo message is posted.
     */
    private void sendUpdateAuditInfoMsg(UserAuditInfo info) {

        if (info == null) {
            AyLog.d("UserAuditInfo", "info == null");
            return;
        } else {

            AyLog.d("UserAuditInfo", "info != null 发送信息");
            AyLog.d("UserAuditInfo", info.toString());

            Message msg = new Message();
            msg.what = updateInfo;
            msg.obj = info;
            handler.sendMessage(msg);
        }
    }

    /**
     * Only state 1 counts as auditing; every other value allows submitting and picking.
     */
    final boolean isAuditing() {
        return currentAuditState == 1;
    }

    /**
     * Flag value compared with getImgForm to decide whether images were already uploaded.
     */
    String hasUploadImg = "1";

    /**
     * All four slots get the same drawable: "has_upload" when getImgForm equals "1", otherwise
     * "take_photo". A null flag counts as not uploaded.
     */
    private void setDefaultPicture(UserAuditInfo info) {
        String hasUpload = info.getImgForm();
        int priorityRid;
        if (hasUpload != null && hasUpload.equals(hasUploadImg)) {
            priorityRid = ResourceRegistry.getResourceId("R.drawable.has_upload");
        } else {
            priorityRid = ResourceRegistry.getResourceId("R.drawable.take_photo");
        }

        take_photo_code.setImageResource(priorityRid);
        take_photo_id_card.setImageResource(priorityRid);
        take_photo_last.setImageResource(priorityRid);
        take_photo_license.setImageResource(priorityRid);
    }

    /**
     * For state 0 nothing happens, and the form keeps its current, initially disabled, state. For
     * any other state the views are enabled and filled from info. Text fields are editable only
     * when the state is not 1; for example, state 1 shows the values read-only and state 2 makes
     * them editable.
     */
    final void updateAuditInfo(UserAuditInfo info) {

        // 审核中也是输入不可用的
        boolean canFace = currentAuditState == 0;

        boolean partFace = !canFace;
        if (partFace) {
            formEnable(true);

            // In this branch partFace is true, so this sets the static flag to true.
            if (!hasCheckAuditInfo) {
                hasCheckAuditInfo = partFace;
            }

            boolean inputEnable = !isAuditing();
            setDefaultPicture(info);

            organizationNameView.setValue(info.getOrganizationName(),
                    inputEnable);

            legalRepresentativeView.setValue(info.getLegalRepresentative(),
                    inputEnable);
            organizationPhoneView.setValue(info.getOrganizationPhone(),
                    inputEnable);
            organizationAddresView.setValue(info.getOrganizationAddres(),
                    inputEnable);
            zipCodeView.setValue(info.getZipCode(), inputEnable);
            contactNameView.setValue(info.getContactName(), inputEnable);
            contactIDView.setValue(info.getContactID(), inputEnable);
            contactPhoneView.setValue(info.getContactPhone(), inputEnable);
            contactEmailView.setValue(info.getContactEmail(), inputEnable);

            // The server value is converted to a display label. The photo area is shown only when
            // that label is "新用户"; a null label hides it.
            String userType = UserAuditInfo.getShowUserType(info.getUserType());
            if (userType != null && userType.equals("新用户")) {
                showPictureMainLayout();
            } else {
                hidePictureMainLayout();
            }

            // Both picker rows are filled with editing off, whatever the state.
            audit_user_type.setValue(userType, false);
            certificateTypeView.setValue(info.getCertificateType(), false);
            businessRegisterIDView.setValue(info.getBusinessRegisterID(),
                    inputEnable);
            organizationIDView.setValue(info.getOrganizationID(), inputEnable);
            taxRegistrationIDView.setValue(info.getTaxRegistrationID(),
                    inputEnable);
            computerIDView.setValue(info.getComputerID(), inputEnable);

            otherCertificateNameView.setValue(info.getOtherCertificateName(),
                    inputEnable);
            otherCertificateIDView.setValue(info.getOtherCertificateID(),
                    inputEnable);

        }
    }

    /**
     * Pages are the fixed views in lists. instantiateItem returns the view itself, so
     * isViewFromObject is an identity check. destroyItem removes a view from the pager but keeps
     * it in the list, so it can be added again.
     */
    class MyAdapter extends PagerAdapter {

        List viewLists;

        public MyAdapter(List viewLists) {
            this.viewLists = viewLists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) viewLists.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(
                    (View) viewLists.get(position), 0);
            return viewLists.get(position);
        }
    }

    /**
     * Base text size for form text: the window title size minus 2. The tabs use +1 and the picture
     * and agreement texts use -1.
     */
    private int currentModuleTextSize = DalratorConfSetting.window_title_txtsize - 2;

    /**
     * Created as field initializers with this. They already exist when initSecondLayout attaches
     * them to the photo slots and the submit views.
     */
    View.OnClickListener clickListener = new AuditModuleTakePhotoListener(this);

    private AyButton audit_info;

    View.OnClickListener submitListener = new AuditModuleSubmitListener(this);
    /**
     * 审核的状态
     */
    int currentAuditState = 0;

    /**
     * Refills the form from the v_ snapshot taken by the last allInfoComplete, with enable
     * deciding whether text fields are editable. The user type is converted from its upload form
     * back to a display label. Both picker rows are filled non-editable, and the static
     * hasCheckAuditInfo is set.
     */
    final void canModifyInfo(boolean enable) {
        formEnable(true);
        hasCheckAuditInfo = true;

        organizationNameView.setValue(v_organizationName, enable);

        legalRepresentativeView.setValue(v_legalRepresentative, enable);
        organizationPhoneView.setValue(v_organizationPhone, enable);
        organizationAddresView.setValue(v_organizationAddres, enable);
        zipCodeView.setValue(v_zipCode, enable);
        contactNameView.setValue(v_contactName, enable);
        contactIDView.setValue(v_contactID, enable);
        contactPhoneView.setValue(v_contactPhone, enable);
        contactEmailView.setValue(v_contactEmail, enable);

        audit_user_type.setValue(UserAuditInfo.getShowUserType(v_userType),
                false);
        certificateTypeView.setValue(v_certificateType, false);
        businessRegisterIDView.setValue(v_businessRegisterID, enable);
        organizationIDView.setValue(v_organizationID, enable);
        taxRegistrationIDView.setValue(v_taxRegistrationID, enable);
        computerIDView.setValue(v_computerID, enable);

        otherCertificateNameView.setValue(v_otherCertificateName, enable);
        otherCertificateIDView.setValue(v_otherCertificateID, enable);

    }

}
