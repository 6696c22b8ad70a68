/*
 * Builds a driver verification form with a vehicle-type picker, two photo grids of three cells
 * each, an agreement link and a submit button, then uploads the photos together with the chosen
 * vehicle type. setAndStart seeds the two photo lists, then inflates and wires the layout. Tapping
 * a grid cell records which grid was tapped and at what position, then opens the photo action
 * sheet. The chosen image goes through the cropper, and its path reaches the handler, which stores
 * it in that cell. ActionSheet_operation is shared state that decides how onOtherButtonClick reads
 * a button index. Submit requires login, a vehicle type and all photos before uploadFile sends
 * them.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask.SubsidyUploadListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.ActionSheet.ActionSheetListener;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机认证模块类，继承自SpotliveModule
 */
public class DriverAuditModule extends SpotliveModule implements ActionSheetListener {

    /** 显示操作信息字体大小 */
    int currentTXTSize = DalratorConfSetting.window_title_txtsize - 1;
    /** 认证标题 */
    TextView auditTitle;
    /** 欢迎的字符串 */
    String welcomeStr = "欢迎您加入顺风车平台";
    /** 按钮样式操作(拍照和从相册中获取) */
    private static final int ActionSheet_picture = 1;
    /** 按钮样式操作(选择车型) */
    private static final int ActionSheet_choose = 2;
    /** 选择车型文本框 */
    TextView choose_title;
    /** 选择车型文本框 内容部分 */
    TextView choose_context;
    /** 第一个装照片选择的表格 */
    HeaderGridView gridView1;
    /** 第二个装照片选择的表格 */
    HeaderGridView gridView2;
    /** 第一部分照片数据 */
    List view1Data;
    /** 第二部分照片数据 */
    List view2Data;
    /** 消息标记：裁剪后的图片已就绪 */
    private final int initImage = 0;
    /** 第一个表格的点选操作标记 */
    boolean clickGridView1 = false;
    /** 第二个表格的点选操作标记 */
    boolean clickGridView2 = false;
    /** 点选标记记录索引 */
    int pointIndex = 0;
    /** 选择事件类型标志 */
    int ActionSheet_operation = 1;
    /** 提交操作 */
    AyButton submit;
    /**
     * Path of the most recent cropped image. A null crop result leaves the previous path here, so
     * the handler reapplies that older path.
     */
    String imagePath;
    TextView_Login txt_xieyi_title, txt_xieyi;
    /**
     * A new dialog is created for each upload outcome, and this field holds the latest one.
     */
    AyDialog ayDialog;
    /** 当前操作提示文本 */
    String[] currentStr = { "拍照", "从相册中获取" };
    /** 车型选择 */
    String[] chooseArray = { "面包车 1.7x1.1x1米 0.6吨", "金杯车 2.7x1x1.2米 1.5吨", "4.2米 4.2x1.9x1.8米 3吨",
            "6.8米 6.8x2.35x2.2米 10吨", "7.6米 7.6x2.35x2.2米 10吨", "9.6米 9.6x2.35x2.5米 20吨", "12.5米 12.5x2.35x2.5米 30吨" };
    /** 根布局附加布局 */
    LinearLayout mainLayout;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this module. Each
     * initImage message copies imagePath into the cell at pointIndex of whichever grid was tapped
     * last. It then hands the list back to that grid's adapter and notifies it so the thumbnail
     * redraws.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case initImage:
                // If no cropped path has ever arrived, the message changes nothing.
                if (imagePath != null) {
                    // At most one flag is true at a time. If neither grid has been tapped yet,
                    // neither branch runs.
                    if (clickGridView1) {
                        // pointIndex is the grid position from the item click, and it lines up
                        // with the list order set in initView1Data.
                        AuditPhotoItem ad = (AuditPhotoItem) view1Data.get(pointIndex);
                        ad.iconPath = imagePath;
                        view1Adapter.setPhotoItems(view1Data);
                        view1Adapter.notifyDataSetChanged();
                    } else if (clickGridView2) {
                        AuditPhotoItem ad = (AuditPhotoItem) view2Data.get(pointIndex);
                        ad.iconPath = imagePath;
                        view2Adapter.setPhotoItems(view2Data);
                        view2Adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        };
    };

    /**
     * Marks grid 1 as the target of the next cropped image. clickGridView2 is its mirror, so the
     * two flags stay mutually exclusive.
     */
    final void clickGridView1() {
        clickGridView1 = true;
        clickGridView2 = false;
    }

    final void clickGridView2() {
        clickGridView1 = false;
        clickGridView2 = true;
    }

    /**
     * These are computed once at construction from the screen width. For example, a width of 1080
     * gives space 18 and itemIconSize (1080 - 72) / 3 = 336.
     */
    int space = SpotliveTabBarRootActivity.getScreenWidth() / 60;
    int itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 4) / 3;

    /**
     * This is three icons plus two gaps. With the numbers above it is 336 * 3 + 36 = 1044, which
     * equals the width left after the space padding on each side of mainLayout (1080 - 36).
     */
    int gridView1W = itemIconSize * 3 + space * 2;
    int gridView2W = itemIconSize * 3 + space * 2;
    LinearLayout.LayoutParams gridView1P = new LinearLayout.LayoutParams(gridView1W, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams gridView2P = new LinearLayout.LayoutParams(gridView2W, LinearLayout.LayoutParams.WRAP_CONTENT);
    {
        // The instance initializer runs after the field initializers above it, so both params
        // objects already exist. It centres each grid and gives it top and bottom margins of 2 *
        // space.
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = space * 2;
        gridView1P.topMargin = space * 2;
        gridView2P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView2P.bottomMargin = space * 2;
        gridView2P.topMargin = space * 2;
    }

    /**
     * Only stores the context. Data and views are built later in setAndStart.
     */
    public DriverAuditModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayt) {
        // Resolves the menu item from the transaction and parent ids so its title can head the
        // page.
        this.transaction = ayt;
        item = MousekeTools.getItemFromItemId(ayt.getTransactionId(), ayt.getParentId());
        setTitle(item.getTitle());
        // Both lists must exist before initMainLayout, because it passes them to the adapters.
        initView1Data();
        initView2Data();
        initMainLayout();
    }

    /**
     * The context must be a FragmentActivity, otherwise the cast throws. Every sheet reports back
     * to this module, and ActionSheet_operation tells the sheets apart.
     */
    final void showActionSheet(String[] data) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles(data).setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * Cancelling leaves the grid flags, pointIndex and the current mode unchanged.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The same index means different things per mode: a photo source in picture mode, or a
        // position in chooseArray in choose mode.
        switch (ActionSheet_operation) {
        case ActionSheet_picture:
            switch (index) {
            // Index 0 matches "拍照" in currentStr and opens the in-app camera. The request codes
            // are the constants defined in DazibaoModule.
            case 0:
                Intent baitongIntent = new Intent();
                baitongIntent.setClass(context, DalratorCamera.class);
                ((FragmentActivity) context).startActivityForResult(baitongIntent, DazibaoModule.RESULT_TAKE_PHOTO);
                break;
            case 1:
                // Index 1 matches "从相册中获取" and opens the system image picker on external storage.
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(openAlbumIntent, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            }
            break;
        case ActionSheet_choose:
            // Writes the chosen label straight into the text view. For example, index 2 shows
            // "4.2米 4.2x1.9x1.8米 3吨", and getPostMap later reads it back as the comment.
            choose_context.setText(chooseArray[index]);
            break;
        }
    }

    @Override
    public void sendCropImageMessage(String str) {
        // The message is posted even when str is null. In that case the handler uses the
        // previously stored path, or does nothing if there is none.
        super.sendCropImageMessage(str);
        Message msg = new Message();
        msg.what = initImage;
        if (str != null) {
            imagePath = str;
        }
        handler.sendMessage(msg);
        AyLog.d("司机审核", "imagePath => " + str);
    }

    @Override
    public void sendInitImageMessage(String filepath) {
        super.sendInitImageMessage(filepath);
        // Each incoming image is sent to the cropper first. Only the cropped result reaches the
        // grid, through sendCropImageMessage.
        editImage(filepath);
    }

    /**
     * 编辑图片
     * 
     */
    private void editImage(String filepath) {
        // The cropper receives the source path under the extra key "before_crop_image".
        Intent intent = new Intent(context, CropImageActivity.class);
        // 原始图像路径
        intent.putExtra("before_crop_image", filepath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /** 初始化根布局附加布局 */
    private void initMainLayout() {
        // The layout is inflated without a parent and then added to currentLayout using the
        // inherited params.
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.driver_audit"), null);
        // Horizontal padding of one space on each side leaves exactly gridView1W for the grid
        // width.
        mainLayout.setPadding(space, 0, space, 0);
        // 将布局添加至根布局
        currentLayout.addView(mainLayout, params);
        auditTitle = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_title"));
        auditTitle.setText(welcomeStr);
        auditTitle.setTextSize(currentTXTSize);
        auditTitle.setTextColor(ThemeColors.colorBrick);

        choose_title = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_choose_title"));
        choose_context = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_choose_context"));
        choose_title.setText("选择车型 : ");
        choose_context.setHint("请选择");
        choose_title.setTextColor(ThemeColors.colorSlateGray);
        choose_title.setTextSize(currentTXTSize - 1);
        choose_context.setTextSize(currentTXTSize - 2);
        choose_context.setTextColor(ThemeColors.colorSlateGray);
        choose_context.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // AvoidDoubleClick filters rapid repeat taps so that only one sheet opens.
                if (AvoidDoubleClick.clickAble()) {
                    // The mode is set before the sheet appears, so the vehicle list index is read
                    // as a vehicle type.
                    ActionSheet_operation = ActionSheet_choose;
                    showActionSheet(chooseArray);
                }
            }
        });
        gridView1 = (HeaderGridView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_gridview_1"));
        gridView1.setLayoutParams(gridView1P);
        gridView2 = (HeaderGridView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_gridview_2"));
        // Each grid gets its own adapter sized to itemIconSize and fed the matching list. The
        // handler later updates these same lists.
        view1Adapter = new DriverAdapter(context);
        view2Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(itemIconSize);
        view2Adapter.setIconSize(itemIconSize);
        view1Adapter.setPhotoItems(view1Data);
        view2Adapter.setPhotoItems(view2Data);
        gridView1.setAdapter(view1Adapter);
        gridView2.setAdapter(view2Adapter);
        // A transparent selector removes the default pressed highlight on the cells.
        gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView1.setHorizontalSpacing(space);
        gridView2.setHorizontalSpacing(space);
        gridView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                clickGridView1();
                pointIndex = index;
                showActionSheet(currentStr);
                // The mode is set after the sheet is shown. This relies on the user's button tap
                // arriving after this click handler has returned.
                ActionSheet_operation = ActionSheet_picture;
            }
        });
        gridView2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                clickGridView2();
                pointIndex = index;
                showActionSheet(currentStr);
                ActionSheet_operation = ActionSheet_picture;
            }
        });
        txt_xieyi_title = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_xieyi_txt"));
        txt_xieyi = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_xieyi_txt_click"));
        txt_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_xieyi_title.setTextSize(currentTXTSize - 4);
        txt_xieyi.setTextSize(currentTXTSize - 4);
        txt_xieyi_title.setText("点击提交即表示您同意");
        txt_xieyi.setText("司机注册合作协议");
        txt_xieyi_title.setTextColor(Color.GRAY);
        txt_xieyi.setTextColor(ThemeColors.colorBlue);
        txt_xieyi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The agreement title is written to ShowHtmlModule's static htmlTitle before
                    // displayNextUi is called.
                    ShowHtmlModule.htmlTitle = MousekeTools.getTextFromResId(context,
                            ResourceRegistry.getResourceId("R.string._the_agreement_"));
                    MousekeTools.displayNextUi(null, null,
                            100047, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            }
        });
        submit = (AyButton) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.driver_audit_submit"));
        submit.setText("提交");
        submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),
                ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), Color.BLACK,
                ThemeColors.colorWhite);
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // When the user is not logged in, the login screen opens with
                    // loginFromClickBtn set, and nothing is uploaded. The user must tap submit
                    // again afterwards.
                    if (!DalratorLoginAdapter.hasLogin()) {
                        Intent intent = new Intent();
                        LoginUiActivity.loginFromClickBtn = true;
                        intent.setClass(context, LoginUiActivity.class);
                        context.startActivity(intent);
                    } else {
                        // Because of short-circuit evaluation, the photos are checked only once a
                        // vehicle type has been chosen.
                        if (checkChoose() && checkImgs()) {
                            uploadFile();
                        } else {
                            Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    DriverAdapter view1Adapter;
    DriverAdapter view2Adapter;

    /** 文件上传，请求异步处理机器 */
    UploadFilesAndMapTask uploadTask;

    /**
     * Collects the photo paths in grid order, grid 1 then grid 2. With the seeded lists this gives
     * six paths, from 身份证 through 强制保险单.
     */
    final void uploadFile() {
        List uploadImgFiles = new ArrayList<String>();
        for (int i = 0; i < view1Data.size(); i++) {
            AuditPhotoItem d = (AuditPhotoItem) view1Data.get(i);
            uploadImgFiles.add(d.iconPath);
        }
        for (int i = 0; i < view2Data.size(); i++) {
            AuditPhotoItem d = (AuditPhotoItem) view2Data.get(i);
            uploadImgFiles.add(d.iconPath);
        }

        int filesSize = uploadImgFiles.size();
        // This stops the upload only if both lists are empty, which the seeded data never are.
        if (filesSize == 0) {
            return;
        }
        List files = new ArrayList<UploadFile>();
        // A single file is posted under the field "images". Two or more share "images[]", so with
        // six photos every entry uses "images[]".
        String fileName = filesSize == 1 ? "images" : "images[]";
        for (int i = 0; i < filesSize; i++) {
            UploadFile f = new UploadFile();
            f.fileName = fileName;
            f.filePath = (String) uploadImgFiles.get(i);
            files.add(f);
        }
        // The listener is attached before execute so that either outcome is delivered.
        uploadTask = new UploadFilesAndMapTask(context, files, getPostMap());
        uploadTask.setUploadListener(new SubsidyUploadListener() {

            @Override
            public void onSuccess(String result) {
                ayDialog = new AyDialog(context);
                try {
                    // The response must be JSON with an "err" field. If "err" is missing, no
                    // dialog appears, and text that is not JSON only prints a stack trace.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("err")) {
                        if (jsonObject.getInt("err") == 0) {
                            ayDialog.show("温馨提示", "上传成功");
                            // The listener is attached after show and fires when the user
                            // dismisses the dialog. At that point the top entry of ActivityStack
                            // is removed.
                            ayDialog.setListener(new AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    ActivityStack.removeLast();
                                }
                            });
                        } else {
                            // A non-zero err shows the same retry advice as a failed transport in
                            // onFailed.
                            ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                ayDialog = new AyDialog(context);
                ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            }
        });
        uploadTask.execute();
    }

    /**
     * Builds a one-entry form map whose requestData value is a JSON string, for example
     * {"comment":"面包车 1.7x1.1x1米 0.6吨"}.
     */
    private Map getPostMap() {
        Map map = new HashMap();
        JSONObject object = new JSONObject();
        try {
            object.put("comment", choose_context.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String subsidyJson = object.toString();
        AyLog.d("AuditTask", "提交的json-->" + subsidyJson);
        map.put("requestData", subsidyJson);
        return map;
    }

    /**
     * The hint "请选择" is not part of the text, so this returns false until a vehicle type has been
     * picked.
     */
    final boolean checkChoose() {
        String s = choose_context.getText().toString();
        if (!s.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first cell with no path. flag never changes, so the result is true only
     * when all cells in both lists hold a path.
     */
    final boolean checkImgs() {
        boolean flag = true;
        for (int i = 0; i < view1Data.size(); i++) {
            AuditPhotoItem ad = (AuditPhotoItem) view1Data.get(i);
            if (ad.iconPath == null) {
                return false;
            }
        }
        for (int i = 0; i < view2Data.size(); i++) {
            AuditPhotoItem ad = (AuditPhotoItem) view2Data.get(i);
            if (ad.iconPath == null) {
                return false;
            }
        }
        return flag;
    }

    /** 初始化第一个表格的数据 */
    private void initView1Data() {
        // A null iconPath marks a cell with no photo yet. Adding order fixes each document's grid
        // position, which pointIndex relies on.
        view1Data = new ArrayList<>();
        AuditPhotoItem ad0 = new AuditPhotoItem();
        ad0.iconPath = null;
        ad0.name = "身份证";
        AuditPhotoItem ad1 = new AuditPhotoItem();
        ad1.iconPath = null;
        ad1.name = "驾驶证";
        AuditPhotoItem ad2 = new AuditPhotoItem();
        ad2.iconPath = null;
        ad2.name = "从业资格证";
        view1Data.add(ad0);
        view1Data.add(ad1);
        view1Data.add(ad2);
    }

    /** 初始化第二个表格的数据 */
    private void initView2Data() {
        // Same layout as the first list, for the vehicle documents. checkImgs and uploadFile walk
        // this list after the first one.
        view2Data = new ArrayList<>();
        AuditPhotoItem ad0 = new AuditPhotoItem();
        ad0.iconPath = null;
        ad0.name = "行驶证";
        AuditPhotoItem ad1 = new AuditPhotoItem();
        ad1.iconPath = null;
        ad1.name = "营运证";
        AuditPhotoItem ad2 = new AuditPhotoItem();
        ad2.iconPath = null;
        ad2.name = "强制保险单";
        view2Data.add(ad0);
        view2Data.add(ad1);
        view2Data.add(ad2);
    }
}
