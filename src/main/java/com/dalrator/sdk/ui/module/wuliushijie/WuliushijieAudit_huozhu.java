/*
 * Builds a referral-and-document screen where a cargo-owner account is submitted for audit as
 * either an enterprise or an individual, each with its own list of required photos. setAndStart
 * builds the photo lists, inflates the layout and applies the initial choice. Tapping a photo row
 * opens a camera-or-album sheet. The picked image comes back through sendInitImageMessage, goes to
 * cropping, then returns through sendCropImageMessage and the handler into the selected item of
 * whichever list is active. Submit checks login, existing membership and photo completeness. It
 * then optionally posts the referral phone, and always ends by uploading the active list's images
 * with a JSON map naming the chosen type.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.AppActions;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieAudit_huozhu extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Used as the Message.what code that tells the handler a cropped image path is ready to be
	 * applied.
	 */
	private final int initImage = 0x00000;

	LinearLayout mainLayout;

	String welcomeStr = "欢迎您加入物流世界平台";

	TextView auditTitle;

	/**
	 * Base text size; the two type labels use one point less and the welcome title two points
	 * more.
	 */
	int currentTXTSize = DalratorConfSetting.window_title_txtsize - 3;

	AyButton submit;

	LinearLayout tuijianLayout;
	TextView tuijianTitle;
	EditText tuijianPhone;

	/**
	 * Row last tapped in the grid, later used by the handler as the index into the active photo
	 * list; each list built by initView1Data has one item, so it stays 0 in practice.
	 */
	int pointIndex = 0;
	HeaderGridView gridView1;
	DriverAdapter view1Adapter;

	int gridView1W;

	/**
	 * Tells onOtherButtonClick which menu the sheet was shown for; only ActionSheet_picture is
	 * handled.
	 */
	int ActionSheet_operation = 1;
	private static final int ActionSheet_picture = 1;
	String[] currentStr = new String[] { "拍照", "从相册中获取" };

	public WuliushijieAudit_huozhu(Context context) {
		super(context);
	}

	Drawable sf_select_red, sf_select_gray;

	/**
	 * Side length of the radio-style marker drawables, e.g. 720 px width gives 720 / 13 = 55 px.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;

	/**
	 * setBounds is required because setCompoundDrawables, unlike the intrinsic-bounds variant,
	 * draws nothing for a drawable whose bounds are empty.
	 */
	private void initDrawable() {
		sf_select_red = context.getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.sf_select_red"));
		sf_select_red.setBounds(0, 0, drawableSize, drawableSize);
		sf_select_gray = context.getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.sf_select_gray"));
		sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Order matters: drawables and both photo lists must exist before initMainLayout hands a list
	 * to the adapter. chooseYesOrNo runs last because it needs the inflated type labels and
	 * adapter. With the field defaulting to false, the screen opens on the individual option.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		initDrawable();

		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		setTitle(item.getTitle());
		initView1Data();
		initMainLayout();
		chooseYesOrNo(currentChooseQiye);
	}

	final void showActionSheet(String[] strs_menu) {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles(strs_menu).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Runs on the thread that constructed the module, so the adapter is updated on that thread
	 * even if the crop result arrived elsewhere. The path is written into the item at pointIndex
	 * of the list matching the current type, then the adapter is refreshed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				if (imagePath != null) {
					if (currentChooseQiye) {
						((AuditPhotoItem) dataQiye.get(pointIndex)).iconPath = imagePath;
						view1Adapter.setPhotoItems(dataQiye);
					} else {
						((AuditPhotoItem) dataGeren.get(pointIndex)).iconPath = imagePath;
						view1Adapter.setPhotoItems(dataGeren);
					}
					view1Adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	String imagePath;

	/**
	 * A null path leaves imagePath unchanged, so the handler then applies whatever path was stored
	 * before, or skips the update if none was ever stored.
	 */
	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		Message msg = new Message();
		msg.what = initImage;
		if (path != null) {
			imagePath = path;
		}
		handler.sendMessage(msg);
		AyLog.d("司机审核", "imagePath => " + path);
	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}

	/**
	 * Cropping is the step between picking and display; its result is expected to come back
	 * through sendCropImageMessage.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	private void initChooseYesOrNoLayout() {
		choose_qiye = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_choose_yes"));
		choose_geren = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_choose_no"));

		choose_qiye.setTextSize(currentTXTSize - 1);
		choose_geren.setTextSize(currentTXTSize - 1);

		choose_qiye.setTextColor(ThemeColors.colorSlateGray);
		choose_geren.setTextColor(ThemeColors.colorSlateGray);

		choose_qiye.setText("企业");
		choose_geren.setText("个人");
		choose_qiye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentChooseQiye = true;
				chooseYesOrNo(currentChooseQiye);
			}
		});
		choose_geren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentChooseQiye = false;
				chooseYesOrNo(currentChooseQiye);
			}
		});
	}

	boolean currentChooseQiye = false;

	/**
	 * Switching type swaps which list the adapter shows; photos already set in the other list are
	 * kept. The referral row is shown only for the enterprise option.
	 */
	final void chooseYesOrNo(boolean chooseYes) {
		currentChooseQiye = chooseYes;
		if (chooseYes) {
			choose_qiye.setCompoundDrawables(sf_select_red, null, null, null);
			choose_geren.setCompoundDrawables(sf_select_gray, null, null, null);
			view1Adapter.setPhotoItems(dataQiye);
			showTuijianLayout();
		} else {
			choose_qiye.setCompoundDrawables(sf_select_gray, null, null, null);
			choose_geren.setCompoundDrawables(sf_select_red, null, null, null);
			view1Adapter.setPhotoItems(dataGeren);
			hideTuijianLayout();
		}
		view1Adapter.notifyDataSetChanged();
	}

	TextView choose_qiye;
	TextView choose_geren;

	/**
	 * Builds the whole screen from the layout and must run after initView1Data and
	 * initChooseYesOrNoLayout's views exist in mainLayout.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.wuliushijie_audit_huozhu"), null);
		mainLayout.setPadding(space, space, space, space);

		initChooseYesOrNoLayout();

		currentLayout.addView(mainLayout, params);
		auditTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_title"));
		auditTitle.setTextColor(ThemeColors.colorCrimson);
		auditTitle.setText(welcomeStr);
		auditTitle.setTextSize(currentTXTSize + 2);
		auditTitle.setTextColor(ThemeColors.colorBrick);

		gridView1 = (HeaderGridView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_gridview_1"));
		gridView1.setLayoutParams(gridView1P);

		view1Adapter = new DriverAdapter(context);
		gridView1.setNumColumns(1);
		view1Adapter.setIconSize(itemIconSize);
		if (currentChooseQiye) {
			view1Adapter.setPhotoItems(dataQiye);
		} else {
			view1Adapter.setPhotoItems(dataGeren);
		}

		gridView1.setAdapter(view1Adapter);
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView1.setHorizontalSpacing(space);

		// The sheet is shown before ActionSheet_operation is set; this works because the listener
		// only reads it later, when the user taps a button.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pointIndex = arg2;
				showActionSheet(currentStr);
				ActionSheet_operation = ActionSheet_picture;
			}
		});
		tuijianLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_tuijian_layout"));
		tuijianTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_car_tuijian_title"));
		tuijianPhone = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_car_tuijian"));

		tuijianTitle.setText("推荐人 : ");
		tuijianPhone.setHint("请输入手机号");

		tuijianTitle.setTextColor(ThemeColors.colorSlateGray);
		tuijianTitle.setTextSize(currentTXTSize);

		tuijianPhone.setTextColor(ThemeColors.colorSlateGray);
		tuijianPhone.setTextSize(currentTXTSize);

		submit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.huozhu_audit_submit"));
		submit.setText("提交");
		submit.setTextSize(currentTXTSize);
		submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
				ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), Color.BLACK, ThemeColors.colorWhite);
		// The checks run in this order: throttle repeated taps, send logged-out users to login,
		// refuse accounts already marked as cargo owners, then require every photo of the active
		// type before sending.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				if (!DalratorLoginAdapter.hasLogin()) {
					Intent intent = new Intent();
					LoginUiActivity.loginFromClickBtn = true;
					intent.setClass(context, LoginUiActivity.class);
					context.startActivity(intent);
				} else if (hasAudit()) {
					AyDialog.showSimpleMsgOnlyOk(context, "您已经是物流世界企业会员,无需重复提交");
				} else if (checkImgs()) {
					sendTuijianTask();
				} else {
					Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	final boolean hasAudit() {
		return DalratorLoginAdapter.getUserInfoFromLocal().isHuozhuInWLSJ();
	}

	/**
	 * The null checks cover calls made before initMainLayout has found the layout.
	 */
	private void showTuijianLayout() {
		if (tuijianLayout != null) {
			tuijianLayout.setVisibility(View.VISIBLE);
		}

	}

	private void hideTuijianLayout() {
		if (tuijianLayout != null) {
			tuijianLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty field skips the referral call and uploads directly. Input is not trimmed, so a
	 * field holding only spaces is still sent. Hiding the row does not clear it, so a number typed
	 * under the enterprise option is still read after switching to individual.
	 */
	final void sendTuijianTask() {
		final String recommendedPhone = tuijianPhone.getText().toString();
		if (!recommendedPhone.equals("")) {
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("fromFriend", recommendedPhone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			entity.setRequestUrl(DalratorConfSetting.CR_recommended, jsonObject);
			// the upload goes on whether or not the referral request succeeds
			entity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String returnMsg) {
					uploadFile();
				}

				@Override
				public void onFailed(String returnMsg) {
					uploadFile();
				}
			});
			entity.executeFirst(taskTag);
		} else {
			uploadFile();
		}
	}

	/**
	 * Collects one path per item of the active list. checkImgs has already ensured none is null
	 * when reached from submit.
	 */
	final void uploadFile() {
		List<String> imgs = new ArrayList<String>();
		if (currentChooseQiye) {
			for (AuditPhotoItem item : (List<AuditPhotoItem>) dataQiye) {
				imgs.add(item.iconPath);
			}
		} else {

			for (AuditPhotoItem item : (List<AuditPhotoItem>) dataGeren) {
				imgs.add(item.iconPath);
			}
		}

		// With the lists from initView1Data this never triggers, since each list has one item.
		if (imgs.size() == 0)
			return;

		List upLoadFiles = UploadFile.getUploadFiles(imgs);

		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, upLoadFiles, getPostMap());

		// The server can answer on the success path and still report an error, so returnMsg is
		// inspected. Only a clean answer gets the dialog that cannot be dismissed or cancelled,
		// leaving afterClick as the exit.
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String returnMsg) {
				ayDialog = new AyDialog(context);
				ayDialog.setListener(new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
						AppActions.afterDialogClick();
					}
				});

				if (AyResponseTool.hasError(returnMsg)) {
					ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
				} else {
					ayDialog.show("温馨提示", "资料上传成功，请等待审核结果");
					ayDialog.dialogNeverDismiss();
					ayDialog.hideCancelBtn();
				}
			}

			// This dialog has no listener, so closing it leaves the user on the form to retry.
			@Override
			public void onFailed(String returnMsg) {
				AyLog.d("上传图片异常", returnMsg);
				ayDialog = new AyDialog(context);
				ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
			}
		});
		task.executeFirst(taskTag);
	}

	AyDialog ayDialog;

	/**
	 * Produces a single requestData entry whose value is JSON text, e.g. {"comment":"企业"} for
	 * enterprise or {"comment":"个人"} for individual.
	 */
	private Map getPostMap() {
		Map<String, String> param = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		String huozhuStr = (currentChooseQiye) ? "企业" : "个人";
		try {
			json.put("comment", huozhuStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jstr = json.toString();

		AyLog.d("AuditTask", "提交的json-->" + jstr);
		param.put("requestData", jstr);

		return param;
	}

	/**
	 * Returns true only if every item of the active list has a path; an empty list would pass.
	 */
	final boolean checkImgs() {
		List<AuditPhotoItem> dataAll = currentChooseQiye ? dataQiye : dataGeren;
		for (AuditPhotoItem item : dataAll) {
			if (item.iconPath == null)
				return false;
		}
		return true;
	}

	/**
	 * Padding and grid spacing, e.g. 720 px width gives 36 px.
	 */
	int space = SpotliveTabBarRootActivity.getScreenWidth() / 20;

	/**
	 * Width left for three icons after three gaps, e.g. (720 - 108) / 3 = 204 px.
	 */
	int itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 3) / 3;

	LinearLayout.LayoutParams gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	{
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = space * 1;
		gridView1P.topMargin = space * 1;
	}

	List dataQiye;
	List dataGeren;

	/**
	 * The enterprise list holds only the business-licence item and the individual list only the
	 * ID-card item, each starting with a null path, which checkImgs treats as missing.
	 */
	private void initView1Data() {
		dataQiye = new ArrayList();
		AuditPhotoItem item = new AuditPhotoItem();
		item.iconPath = null;
		item.name = "营业执照";

		AuditPhotoItem item1 = new AuditPhotoItem();
		item1.iconPath = null;
		item1.name = "身份证";

		dataQiye.add(item);

		dataGeren = new ArrayList();
		dataGeren.add(item1);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * Index 0 is the take-photo entry and 1 the album entry, matching the order of currentStr.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (ActionSheet_operation) {
		case ActionSheet_picture:
			switch (index) {
			case 0:
				// The camera launches 150 ms later on a new Handler bound to the calling thread's
				// looper instead of immediately.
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
				// The album result returns under RESULT_LOAD_IMAGE and the camera result under
				// RESULT_TAKE_PHOTO, so the host activity can tell them apart.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}

}
