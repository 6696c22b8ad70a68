/*
 * Builds the registration form (phone, password twice, company name and address, email, plus a
 * tappable logo) and sends its data to the server on a background AsyncTask. initUi wires the
 * views, and the check button and the submit controls each start a PostRegistrationTask, whose
 * state field chooses between a phone availability check and the full signup upload. The form
 * values are copied into String fields on the UI thread before execute, and the task's background
 * step reads those fields, so they must be filled first. An image path arrives through
 * sendInitImageMessage, is shown in the logo by the handler, and is sent as the avatar file on
 * signup.
 */
package com.dalrator.sdk.ui.module.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Check_UserName;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationScreenModule extends SpotliveModule {

    /*
     * 0:check userName available 1:signup
     */
    private static final int state_check_userName = 0;
    private static final int state_signup = 1;

    LinearLayout mainLayout;
    /**
     * Copies of the form values: infoComplete refreshes all of them, checkUserName only telInfo,
     * and the task and getPostMap read them later off the UI thread.
     */
    String telInfo;
    String psdInfo;
    String psdAgainInfo;
    String companyNameInfo;
    String companyAddressInfo;
    String emainInfo;
    AyButton check;

    RegistrationItemView tel;
    RegistrationItemView psd;
    RegistrationItemView psdAgain;
    RegistrationItemView companyName;
    RegistrationItemView companyAddress;
    RegistrationItemView email;

    SpotliveImageView userLogo;

    RelativeLayout_Login submitLayout;
    TextView_Login submitTxt;

    LinearLayout.LayoutParams logoParams;
    /**
     * Logo side in pixels, used both for the layout params and for scaling the bitmap in the
     * handler.
     */
    int logo_w;

    private static final String key_tel = "phone";
    private static final String key_psd = "psd";
    private static final String key_psdAgain = "psd2";
    private static final String key_companyName = "company_name";
    private static final String key_companyAddress = "company_address";
    private static final String key_email = "email";

    private static final String key_packageName = "package";

    Bitmap showBm;
    /**
     * Message code that the handler treats as a request to load imagePath into the logo.
     */
    private final int initImage = 0;
    /**
     * Path of the last non-null image passed to sendInitImageMessage; it stays null until one
     * arrives and is also the avatar file path on signup.
     */
    String imagePath;

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // Adds this module's views to the inherited allViewsInLayout list after the super call,
        // then stops the current registration task through MousekeTools.
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(psd);
        allViewsInLayout.add(psdAgain);
        allViewsInLayout.add(companyName);
        allViewsInLayout.add(companyAddress);
        allViewsInLayout.add(email);
        allViewsInLayout.add(tel);
        allViewsInLayout.add(check);
        allViewsInLayout.add(userLogo);
        allViewsInLayout.add(submitLayout);
        allViewsInLayout.add(submitTxt);
        MousekeTools.stopAsyncTask(registrationTask);
    }

    public RegistrationScreenModule(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        // The transaction argument is not used; starting the module only builds the UI.
        initUi();
    }

    private void initUi() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.registration_screen"), null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);
        view_layout.setBackgroundColor(getResources().getColor(
                ResourceRegistry.getResourceId("R.color.login_china_bg_color")));

        // Integer arithmetic: on a 1080-pixel-wide screen, 1080 * 5 = 5400 and 5400 / 16 = 337, so
        // the logo is a 337 by 337 square.
        logo_w = SpotliveTabBarRootActivity.getScreenWidth() * 5 / 16;

        logoParams = new LinearLayout.LayoutParams(logo_w, logo_w);

        userLogo = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_logo"));
        userLogo.setLayoutParams(logoParams);
        userLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                Intent intent = new Intent();
                // The camera screen is started from whatever activity is on top of ActivityStack,
                // which must be a UIViewAcitivity for the cast to succeed; the request code is
                // DazibaoModule.RESULT_TAKE_PHOTO.
                intent.setClass((Context) ActivityStack.peek().get(), DalratorCamera.class);
                ((UIViewAcitivity) ActivityStack.peek().get())
                        .startActivityForResult(intent,
                                DazibaoModule.RESULT_TAKE_PHOTO);
            }
        });

        submitLayout = (RelativeLayout_Login) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_submit_layout"));
        submitTxt = (TextView_Login) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_submit"));

        // The submit layout and its text view both call subMitAllInfo, so a tap on either one
        // submits.
        submitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subMitAllInfo();
            }
        });
        submitTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subMitAllInfo();
            }
        });

        check = (AyButton) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_check"));
        tel = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_tel"));
        psd = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_psd"));
        psdAgain = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_psd_again"));
        companyName = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_company_name"));
        companyAddress = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_company_address"));
        email = (RegistrationItemView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.registration_email"));

        check.setText("验  证");
        check.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.back_bg_unseclect"),
                ResourceRegistry.getResourceId("R.drawable.back_bg_seclect"), -1, -1);
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserName();
            }
        });

        userLogo.setImageResource(ResourceRegistry.getResourceId("R.drawable.about"));

        tel.setPaddingLeft(0);
        tel.setName("手机号");
        psd.setName("密        码");
        psdAgain.setName("验证密码");
        companyName.setName("企业名称");
        companyAddress.setName("企业地址");
        email.setName("用户邮箱");

        tel.setEditHint("请填写正确的手机号码");
        psd.setEditHint("六位有效数字");
        psdAgain.setEditHint("六位有效数字");
        companyName.setEditHint("请输入");
        companyAddress.setEditHint("请输入");
        email.setEditHint("用于获取验证链接");

        psd.setTextLines(1);
        psdAgain.setTextLines(1);
        companyName.setTextLines(1);
        companyAddress.setTextLines(1);
        email.setTextLines(1);

        // The phone field accepts digits only and both password fields mask their input; the email
        // field sets only the email variation flag, without TYPE_CLASS_TEXT.
        tel.setValueType(InputType.TYPE_CLASS_NUMBER);
        psd.setValueType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        psdAgain.setValueType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        companyName.setValueType(InputType.TYPE_CLASS_TEXT);
        companyAddress.setValueType(InputType.TYPE_CLASS_TEXT);
        email.setValueType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    final void checkUserName() {
        // Only the phone value is refreshed here, which is all the check request needs.
        telInfo = tel.getValue();
        if (eachInfoComplete(telInfo)) {
            if (registrationTask != null) {
                registrationTask = null;
            }
            registrationTask = new PostRegistrationTask(state_check_userName);
            // A new task is built each time because an AsyncTask instance can be executed only
            // once.
            registrationTask.execute();
        } else
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
    }

    final void subMitAllInfo() {
        // Submit returns early when AvoidDoubleClick.clickAble() reports false; the check button
        // has no such guard.
        if (!AvoidDoubleClick.clickAble())
            return;
        // infoComplete must run first: besides validating, it copies every field into the *Info
        // strings that the signup task and getPostMap read.
        if (!infoComplete()) {
            Toast.makeText(context, "请将注册信息填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!same2Psd()) {
            Toast.makeText(context, "2次输入的密码不一致", Toast.LENGTH_SHORT).show();
            // On a mismatch both password fields are emptied so the user retypes them; the other
            // fields keep their values.
            psd.setValue("");
            psdAgain.setValue("");
            return;
        }
        if (registrationTask != null) {
            registrationTask = null;
        }
        registrationTask = new PostRegistrationTask(state_signup);
        registrationTask.execute();
    }

    private boolean same2Psd() {
        // Exact, case-sensitive comparison of the two password fields as currently shown, not of
        // the stored psdInfo copies.
        return psd.getValue().equals(psdAgain.getValue());
    }

    private boolean infoComplete() {
        telInfo = tel.getValue();
        psdInfo = psd.getValue();
        psdAgainInfo = psdAgain.getValue();
        companyNameInfo = companyName.getValue();
        companyAddressInfo = companyAddress.getValue();
        emainInfo = email.getValue();

        // Evaluation stops at the first empty value, but every *Info field was already refreshed
        // above, so all of them stay current either way.
        return eachInfoComplete(telInfo) && eachInfoComplete(psdInfo)
                && eachInfoComplete(psdAgainInfo)
                && eachInfoComplete(companyNameInfo)
                && eachInfoComplete(companyAddressInfo)
                && eachInfoComplete(emainInfo);
    }

    /**
     * Builds the same JSON text that getPostMap wraps, returned as a plain string.
     */
    private String getPostMapString() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("appkey", SpotLiveEngine.SecretKey);
            JSONObject profileObj = new JSONObject();
            mainObj.put("profile", profileObj);
            profileObj.put("gender", 1);
            profileObj.put("displayname", "tester");
            profileObj.put("age", 23);
            profileObj.put("email", emainInfo);
            profileObj.put("firstname", "Test");
            profileObj.put("lastname", "User");
            profileObj.put("phone", telInfo);
            profileObj.put("password", psdInfo);
            JSONObject organizationObj = new JSONObject();
            organizationObj.put("name", companyNameInfo);
            organizationObj.put("address", companyAddressInfo);
            profileObj.put("organization", organizationObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObj.toString();
    }

    private Map getPostMap() {
        // Raw Map with a single entry, key signup, holding the whole request body as JSON text; it
        // is sent with the avatar file through MousekeTools.sendUploadFileRequest.
        Map map = new HashMap<>();
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("appkey", SpotLiveEngine.SecretKey);
            JSONObject profileObj = new JSONObject();
            mainObj.put("profile", profileObj);
            // Gender, display name, age, first name and last name are fixed values; only email,
            // phone, password and the organization name and address come from the form, giving
            // {appkey, profile: {gender 1, displayname tester, age 23, email, firstname Test,
            // lastname User, phone, password, organization: {name, address}}}.
            profileObj.put("gender", 1);
            profileObj.put("displayname", "tester");
            profileObj.put("age", 23);
            profileObj.put("email", emainInfo);
            profileObj.put("firstname", "Test");
            profileObj.put("lastname", "User");
            profileObj.put("phone", telInfo);
            profileObj.put("password", psdInfo);
            JSONObject organizationObj = new JSONObject();
            organizationObj.put("name", companyNameInfo);
            organizationObj.put("address", companyAddressInfo);
            profileObj.put("organization", organizationObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("signup", mainObj.toString());
        return map;
    }

    private boolean eachInfoComplete(String info) {
        // can not empty
        if ("".equals(info))
            return false;
        return true;
    }

    @Override
    public void sendInitImageMessage(String imagePath_) {
        super.sendInitImageMessage(imagePath_);
        Message msg = new Message();
        // The message is sent even when imagePath_ is null, and then the previously stored path,
        // if any, is shown again.
        msg.what = initImage;
        if (imagePath_ != null)
            imagePath = imagePath_;
        handler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the module, and
     * the bitmap load and userLogo update run on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case initImage:
                    // Nothing is drawn until an image path has been received.
                    if (imagePath == null)
                        return;
                    // Decodes the full file, then MousekeTools.getAyBitmap sizes it for the logo_w
                    // by logo_w view.
                    showBm = BitmapFactory.decodeFile(imagePath);
                    userLogo.setImageBitmap(MousekeTools.getAyBitmap(showBm,
                            logo_w, logo_w));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Current background task, replaced on each check or submit and stopped in clearChildMemery;
     * PostRegistrationTask takes state 0 for the phone check and 1 for signup, shows a progress
     * dialog while running and reports the server reply through ayDialog.
     */
    PostRegistrationTask registrationTask;

    /*
     * 0:check userName available 1:signup
     */
    class PostRegistrationTask extends AsyncTask<String, Void, AyResponse> {
        CustomProgressDialog dialog;

        int state = 0;
        AyDialog ayDialog;

        public PostRegistrationTask(int i) {
            state = i;
            ayDialog = new AyDialog(context);
        }

        @Override
        protected AyResponse doInBackground(String... arg0) {
            AyResponse res = null;
            // Any state other than 0 or 1 sends nothing and returns null, which onPostExecute only
            // logs.
            switch (state) {
                case state_check_userName:
                    HttpPost checkRequest = new HttpPost(
                            DalratorConfSetting.CR_Registration_Check_UserName);
                    // The check request carries only the phone number, taken from telInfo as set
                    // by checkUserName.
                    new Req_Check_UserName(telInfo).processHttpParams(
                            checkRequest, null);
                    res = MousekeTools.sendRequest(checkRequest, context);
                    break;
                case state_signup:
                    HttpPost signupRequest = new HttpPost(
                            DalratorConfSetting.CR_Registration_Signup);
                    new Req_DefaultHeader().processHttpParams(signupRequest,
                            null);
                    // Signup always sends exactly one file part named avatar, whose path is
                    // imagePath, still null if no image was received.
                    List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.fileName = "avatar";
                    uploadFile.filePath = imagePath;
                    uploadFiles.add(uploadFile);
                    // The JSON form body comes from getPostMap, which reads the *Info fields here
                    // on the background thread, so they must have been set before execute.
                    res = MousekeTools.sendUploadFileRequest(signupRequest,
                            uploadFiles, getPostMap());
                    break;

                default:
                    break;
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task is a new instance, so a fresh progress dialog is created and shown before
            // the request starts.
            if (dialog == null)
                dialog = new CustomProgressDialog(context, 0);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final AyResponse result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Only a non-null response with result code 0 is parsed; anything else, including a
            // null from doInBackground, is just logged.
            if (result != null && result.getResultCode() == 0) {
                switch (state) {
                    /*
                     * 0:check userName available 1:signup
                     */
                    case state_check_userName:
                        AyLog.d("RegistrationResult", "state_check_userName-->" + result.getContent());
                        JSONObject checkObj;
                        try {
                            checkObj = new JSONObject(result.getContent());
                            // A reply without a reserved key shows nothing.
                            if (checkObj.has("reserved")) {
                                // default is listed first but catches only values other than 1, so
                                // every reserved value except 1 reports the number as available.
                                switch (checkObj.getInt("reserved")) {
                                    default:
                                        ayDialog.show(null, "此账号可以用来注册");
                                        break;
                                    case 1:
                                        ayDialog.setListener(new AyDialogListener() {
                                            @Override
                                            public void afterClick() {
                                                // After the user dismisses the already-exists
                                                // message, the phone field is cleared.
                                                tel.setValue("");
                                            }
                                        });
                                        ayDialog.show(null, "此账号已经存在");
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case state_signup:
                        AyLog.d("RegistrationResult", "state_signup-->" + result.getContent());
                        JSONObject signupObj;
                        try {
                            signupObj = new JSONObject(result.getContent());
                            // Only error 0 with a result object whose loginKind is 2 produces a
                            // dialog; every other combination shows nothing beyond the log line
                            // above.
                            if (signupObj.has("error")) {
                                switch (signupObj.getInt("error")) {
                                    case 0:
                                        if (signupObj.has("result")) {
                                            JSONObject object = signupObj.getJSONObject("result");
                                            if(object.has("loginKind")) {
                                                switch (object.getInt("loginKind")) {
                                                    case 2:
                                                        // title and message are read with getString, so a
                                                        // missing key throws JSONException, which is caught
                                                        // below and no dialog appears.
                                                        String title = object.getString("title");
                                                        String message = object.getString("message");
                                                        // Dismissing the dialog clears every field and
                                                        // finishes the activity, so the module's context
                                                        // must be an Activity for this cast.
                                                        ayDialog.setListener(new AyDialogListener() {
                                                            @Override
                                                            public void afterClick() {
                                                                tel.setValue("");
                                                                psd.setValue("");
                                                                psdAgain.setValue("");
                                                                companyName.setValue("");
                                                                companyAddress.setValue("");
                                                                email.setValue("");
                                                                ((Activity) context).finish();
                                                            }
                                                        });
                                                        ayDialog.show(title, message);
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            else
                AyLog.d("RegistrationResult", "error result-->" + (result != null ? result.getContent() : null));
        }
    }
}
