/*
 * Builds a merchant sign-up form that requires login and collects a join category, a name, a phone
 * number and, for most categories, a certificate or licence photo. setAndStart checks login,
 * inflates the layout, then applies category 0, so the views must exist before the first category
 * is applied. Taps on the photo or on the category field open one shared ActionSheet, and the
 * ActionSheet_operation field records which list is showing. A picked photo goes through
 * CropImageActivity first; the cropped path lands in imagePath and is drawn through the handler.
 * Submitting validates the fields, then uploads the image list together with a JSON comment
 * string.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商家入驻
 * 
 */
public class MMDJAuditModule extends SpotliveModule implements GetUserInfoInterface, ActionSheet.ActionSheetListener {

    /**
     * Inflated root of the form; every view field below is looked up inside it by initMainLayout.
     */
    LinearLayout mainLayout;

    /**
     * Holds the image label and picture; hidden only for category 1.
     */
    LinearLayout imgLayout;

    TextView welcome;
    TextView phoneTitle;
    EditText phone;

    TextView joinTypeTitle;
    EditText joinType;
    TextView joinNameTitle;
    EditText joinName;
    TextView imgName;
    SpotliveImageView uploadPic;
    AyButton submit;

    /**
     * Path of the cropped image, or null when none is chosen; checkInfo clears it for category 1,
     * so nothing is uploaded there.
     */
    String imagePath;

    /**
     * Tells onOtherButtonClick which list the current ActionSheet shows, because both sheets
     * report only a position; each click handler sets it just before showing its sheet.
     */
    int ActionSheet_operation = 1;

    private static final int ActionSheet_picture = 1;// ActionSheet是拍照还是图片选择
    private static final int ActionSheet_choose = 2; // ActionSheet是入驻类别选择

    /**
     * A compile-time constant, so it can serve as a case label in the handler's switch; it is the
     * only message code used.
     */
    private final int initImage = 0;

    String[] joinTypeStr = new String[] { "化妆师", "工作室", "婚庆", "影楼" };
    String[] takePhotoStr = new String[] { "拍照", "从相册中获取" };

    LinearLayout.LayoutParams titleParams;
    LinearLayout.LayoutParams uploadPicP;
    int iconSize = 0;

    public MMDJAuditModule(Context context) {
        super(context);
        // Titles and the picture both take a quarter of the screen width as their base size, e.g.
        // 1080 px gives 270 before getRightSize adjusts it.
        int titleWidth = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 4, 0, 0);
        titleParams = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;

        iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        iconSize = (int) MousekeTools.getRightSize(iconSize, 0, 0);
        uploadPicP = new LinearLayout.LayoutParams(iconSize, iconSize);
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        this.transaction = trans;

        //设置必须登录
        mustLogin = true;
        // When login is needed the login UI is shown and isLogining is set, which later makes
        // spotliveOnResume skip saveUserInfo.
        boolean goLogin = DalratorLoginAdapter.needLogin(transaction, null, true);
        if (goLogin) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        }

        item = MousekeTools.getItemWithTransaction(trans);
        if (null != item) {
            setTitle(item.getTitle());
        }
        // Must run before updateUiWithJoinType, which writes to views that only exist after
        // inflation.
        initMainLayout();
        // Starts on the first category, so the type field is never empty unless changed elsewhere.
        updateUiWithJoinType(0);

    }

    @Override
    public void updateList() {
        super.updateList();
        // 隐藏sdk出错界面
        hideNodataLayout();

    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        // Rechecked on every resume, so a login finished on another screen hides the login UI
        // here.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }

        if (!UserInfoModule.isLogining) {
            // Passes this module as the GetUserInfoInterface; its afterGetUserInfo refills the
            // phone field.
            DalratorLoginAdapter.saveUserInfo(context, this);
        }
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.mmdj_audit"), null);
        currentLayout.addView(mainLayout, params);

        imgLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_img_layout"));
        welcome = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_welcome"));
        phoneTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_phone_title"));
        phone = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_phone"));
        joinTypeTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_join_type_title"));
        joinType = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_join_type"));
        joinNameTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_join_name_title"));
        joinName = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_join_name"));
        imgName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_img_name"));
        uploadPic = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_img"));
        submit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mmdj_audit_submit"));

        // 入驻类型不可直接输入，只能通过选项框选择
        joinType.setFocusable(false);

        // 设置标题的宽度
        joinNameTitle.setLayoutParams(titleParams);
        joinTypeTitle.setLayoutParams(titleParams);
        phoneTitle.setLayoutParams(titleParams);

        joinNameTitle.setGravity(Gravity.CENTER);
        joinTypeTitle.setGravity(Gravity.CENTER);
        phoneTitle.setGravity(Gravity.CENTER);
        // 设置文字颜色和大小
        welcome.setTextColor(ThemeColors.colorCrimson);
        welcome.setTextSize(currentTxtSize + 3);

        joinTypeTitle.setTextSize(currentTxtSize);
        joinType.setTextSize(currentTxtSize);
        joinNameTitle.setTextSize(currentTxtSize);
        joinName.setTextSize(currentTxtSize);
        phoneTitle.setTextSize(currentTxtSize);
        phone.setTextSize(currentTxtSize);
        imgName.setTextSize(currentTxtSize);
        submit.setTextSize(currentTxtSize);
        submit.setBackGroundResource(
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ThemeColors.colorGray, ThemeColors.colorWhite);
        phone.setHint("请输入");
        joinName.setHint("请输入");
        // 设置内容
        submit.setText("提交");
        welcome.setText("欢迎您加入示例商城");
        joinTypeTitle.setText("加盟类别:");
        joinNameTitle.setText("姓名:");
        phoneTitle.setText("联系电话:");

        // Prefills the phone from locally stored user info, if present.
        setDefaultPhone();
        uploadPic.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_audit"));
        // 设置点击事件
        uploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener drops clicks that AvoidDoubleClick rejects, so a double tap cannot
                // open two sheets or submit twice.
                if (!AvoidDoubleClick.clickAble())
                    return;
                ActionSheet_operation = ActionSheet_picture;
                showActionSheet(takePhotoStr);
            }
        });
        joinType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                ActionSheet_operation = ActionSheet_choose;
                showActionSheet(joinTypeStr);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (checkInfo()) {
                    submit();
                }
            }
        });
    }

    /**
     * 显示选项框
     * 
     * @param values
     */
    final void showActionSheet(String[] values) {
        // The context is cast to FragmentActivity, so this module only works inside one; results
        // go to this module's onOtherButtonClick.
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(values)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int pos) {
        // Position meaning depends on the sheet: for the photo sheet 0 is camera and 1 is gallery,
        // for the category sheet it indexes joinTypeStr.
        switch (ActionSheet_operation) {
        case ActionSheet_picture:
            switch (pos) {
            case 0:
                // The camera activity starts 150 ms after the choice, posted through a new Handler
                // on the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                    }
                }, 150);
                break;
            case 1:
                // Gallery pick; the result arrives under RESULT_LOAD_IMAGE and is handled outside
                // this class.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            }
            break;
        case ActionSheet_choose:
            updateUiWithJoinType(pos);
            break;
        }
    }

    /**
     * pos indexes joinTypeStr, so it must be 0 to 3. Categories 2 and 3 ask for a business
     * licence, 0 for a make-up artist certificate, and 1 hides the image section without changing
     * imgName.
     */
    private void updateUiWithJoinType(int pos) {
        joinType.setText(joinTypeStr[pos]);
        switch (pos) {
        case 0:
            joinNameTitle.setText("姓名:");
            imgName.setText("化妆师资格证");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            joinNameTitle.setText("工作室名称:");
            imgLayout.setVisibility(View.GONE);
            break;
        case 2:
            joinNameTitle.setText("公司名称:");
            imgName.setText("营业执照");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            joinNameTitle.setText("公司名称:");
            imgName.setText("营业执照");
            imgLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Bound to the looper of the thread that built the module; it draws imagePath scaled to
     * iconSize, or restores the placeholder when the path is null.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage:
                if (imagePath != null) {
                    Bitmap initBitmap = BitmapFactory.decodeFile(imagePath);
                    uploadPic.setImageBitmap(MousekeTools.getAyBitmap(initBitmap, iconSize, iconSize));
                } else {
                    uploadPic.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_audit"));
                }
                break;
            }
        }
    };

    @Override
    public void sendCropImageMessage(String uri) {
        super.sendCropImageMessage(uri);
        Message msg = new Message();
        msg.what = initImage;
        // A null uri keeps the previous path, and the redraw still runs, so the old image or the
        // placeholder is shown again.
        if (uri != null) {
            this.imagePath = uri;
        }
        handler.sendMessage(msg);
        AyLog.d("司机审核", "imagePath => " + uri);
    }

    @Override
    public void sendInitImageMessage(String inputImagePath) {
        super.sendInitImageMessage(inputImagePath);
        // 用裁剪的编辑界面
        editImage(inputImagePath);
    }

    private void editImage(String inputImagePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        // The source path goes to CropImageActivity under the extra key before_crop_image.
        intent.putExtra("before_crop_image", inputImagePath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }
    
    final void submit() {
        // Holds zero or one path; with category 1 checkInfo has already cleared imagePath, so the
        // list is empty.
        List<String> imgsList = new ArrayList<String>();
        if (imagePath != null) {
            imgsList.add(imagePath);
        }
        UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context,UploadFile.getUploadFiles(imgsList),getPostMap());
        uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果", new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            // After the user confirms success, the top activity is removed,
                            // closing this form.
                            ActivityStack.removeLast();
                        }
                    });
                }

                @Override
                public void onFailed(String response) {
                    // The longer failure text, advising Wi-Fi, is used only when an image was part
                    // of the upload.
                    String notice = (null == imagePath) ? "资料上传失败" : "资料上传失败,高清图片需在良好的网络环境(wifi)上传!";
                    AyDialog.showSimpleMsg(context, notice);
                }
            });
        uploadFilesAndMapTask.execute();
    }

    /**
     * Checks type, then name, then phone, then image, and shows a dialog for the first gap only;
     * returns true only when all pass.
     */
    final boolean checkInfo() {
        boolean b = false;
        String type = joinType.getText().toString().trim();
        String name = joinName.getText().toString().trim();
        String ph = phone.getText().toString().trim();
        if ("".equals(type)) {
            // Field names come from the title labels with colons stripped, e.g. "姓名:" gives the
            // prompt "请输入姓名".
            AyDialog.showSimpleMsgOnlyOk(context, "请选择" + joinTypeTitle.getText().toString().replaceAll(":", ""));
        } else if ("".equals(name)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入" + joinNameTitle.getText().toString().replaceAll(":", ""));
        } else if ("".equals(ph)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入" + phoneTitle.getText().toString().replaceAll(":", ""));
        } else {
            boolean needCheckImg = true;
            // Category 1 needs no image, so any earlier picked image is dropped here and skipped
            // at upload.
            if (type.equals(joinTypeStr[1])) {
                needCheckImg = false;
                imagePath = null;
            }
            if (needCheckImg && imagePath == null) {
                AyDialog.showSimpleMsgOnlyOk(context, "请选择" + imgName.getText().toString());
            } else {
                b = true;
            }
        }
        return b;
    }

    /**
     * All three fields go into one comma-joined string, e.g. type 影楼, name Alpha, phone 123 gives
     * {"comment":"影楼,Alpha,123"}, sent as requestData.
     */
    private Map getPostMap() {
        Map map = new HashMap();
        JSONObject json = new JSONObject();
        try {
            String type = joinType.getText().toString().trim();
            String name = joinName.getText().toString().trim();
            String ph = phone.getText().toString().trim();
            json.put("comment", type + "," + name + "," + ph);
        } catch (JSONException e) {
            // If put fails, the JSON stays empty and is still sent.
            e.printStackTrace();
        }
        String jsonStr = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + jsonStr);
        map.put("requestData", jsonStr);
        return map;
    }

    @Override
    public void afterGetUserInfo(String responseStr) {
        // Called once user info has been fetched, so the phone field picks up the stored number.
        setDefaultPhone();
    }

    private void setDefaultPhone() {
        // Overwrites whatever is in the phone field; with no stored user info the field is left as
        // it is.
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (null != userInfo) {
            phone.setText(userInfo.getPhone());
        }
    }

}
