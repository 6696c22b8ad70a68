/*
 * Collects up to six photos and a comment and sends them in one upload once the user is logged in.
 * Photos are chosen from an action sheet (camera or gallery). An initial path given to
 * sendInitImageMessage goes to the crop activity. A cropped path given to sendCropImageMessage is
 * appended to imagesUrl. That list is the one state shared by the grid adapter, the count label,
 * the delete dialog, the upload and the cleanup in ayRecycle. Submit builds one file entry per
 * listed path plus a JSON comment field and hands both to UploadFilesAndMapTask, whose listener
 * reports the result in a dialog.
 */
package com.dalrator.sdk.ui.module.takephoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfoModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Drawable ids for the trailing grid tile: photo when no image is listed, add otherwise.
	 */
	int add, photo;

	/**
	 * Upper bound on listed images, checked only where the picker opens from the grid; the count
	 * label shows how many remain.
	 */
	private static final int IMG_count = 6;
	/**
	 * Maximum comment length, enforced by a LengthFilter and repeated in the hint.
	 */
	private static final int commentMaxChars = 200;

	/**
	 * Action sheet titles; their order matches index 0 (camera) and 1 (gallery) in
	 * onOtherButtonClick.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };
	LinearLayout mainLayout;
	UploadImageAdapter imageAdapter;
	UploadFilesAndMapTask uploadTask;
	AyDialog ayDialog;
	DalratorGridView dalratorGridView;
	AyEditText commentEdit;
	TextView how_to_photo, lookfor, imageCountTag;
	AyButton submit;
	ImageView add_IMG_icon;
	int space = 0;

	/**
	 * File paths of cropped images in the order they were added; an adapter position below the
	 * list size indexes straight into it.
	 */
	List imagesUrl = new ArrayList();

	/**
	 * Computed at field initialisation as a quarter of the screen width. For example, width 1080
	 * gives 270, space 13 (270/20 in integer division) and a tile side of 257.
	 */
	int gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 4;

	public UploadInfoModule(Context context) {
		super(context);
		// Must be set before the adapter is created, because UploadImageAdapter's constructor
		// subtracts it from the tile size.
		space = gridView_w / 20;
		add = ResourceRegistry.getResourceId("R.drawable.upload_info_add");
		photo = ResourceRegistry.getResourceId("R.drawable.upload_info_photo");
	}

	@Override
	public void sendInitImageMessage(String initImagePath) {
		super.sendInitImageMessage(initImagePath);
		// The initial image is not listed here; it only reaches imagesUrl after the crop result
		// comes back through sendCropImageMessage.
		editImage(initImagePath);
	}

	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		AyLog.d("CropImagePath", "cropPath => " + cropPath);
		// Appending adds one tile, since getCount is the list size plus one; the null check covers
		// a crop result that arrives before initMain has built the adapter.
		imagesUrl.add(cropPath);
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
		updateImageCountTag();
	}

	private void editImage(String initImagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The crop activity reads its source path under this key; its result returns to the host
		// activity under RESULT_CropImage.
		intent.putExtra("before_crop_image", initImagePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {

		// item is later consulted by coding to choose between a plain dialog and navigating to
		// another screen.
		item = MousekeTools.getItemFromItemId(
				ayTransaction.getTransactionId(),
				ayTransaction.getParentId());

		setTitle("养车拍照");

		initMain();
	}

	private void initMain() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.upload_info_module"), null);
		currentLayout.addView(mainLayout, params);

		imageCountTag = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_photos_tag"));
		imageCountTag.setTextColor(-7829368);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_gridview"));
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);

		// A transparent selector, so tapping a tile draws no highlight.
		dalratorGridView.setSelector(new ColorDrawable(0));

		imageAdapter = new UploadImageAdapter();
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (AvoidDoubleClick.clickAble()) {
					int size = imagesUrl.size();
					AyLog.d("UploadInfo", "size=>" + size + " position=>"
							+ arg2 + " count=>" + IMG_count);
					// Only the last tile, whose position equals the list size, opens the picker;
					// image tiles handle their own clicks in getView. With 2 images, position 2
					// opens the sheet; with 6, position 6 shows the toast instead.
					if (arg2 == size) {
						if (size == IMG_count) {
							AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
							Toast.makeText(getContext(),
									"已经添加了" + IMG_count + "张图片",
									Toast.LENGTH_SHORT).show();
							return;
						}
						showActionSheet();
					}
				}
			}
		});
		// Has to run after imageCountTag is found, because updateImageCountTag writes into it.
		updateImageCountTag();

		commentEdit = (AyEditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_comment_context"));
		commentEdit.setBackgroundColor(getResources().getColor(
				ResourceRegistry.getResourceId("R.color.login_china_bg_color")));
		commentEdit.setLines(4);
		commentEdit.setGravity(Gravity.LEFT);
		commentEdit.setHint("限输入" + commentMaxChars + "个字符");
		commentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				commentMaxChars) });
		commentEdit.setTextColor(ThemeColors.colorGray);
		commentEdit.setTextSize(DalratorConfSetting.window_title_txtsize - 3);

		how_to_photo = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_how_to_photo"));
		lookfor = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_lookfor_title"));
		how_to_photo.setTextColor(ThemeColors.colorGray);
		lookfor.setTextColor(ThemeColors.colorGray);
		how_to_photo.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
		lookfor.setTextSize(DalratorConfSetting.window_title_txtsize - 2);

		Drawable helpDrawable = this.getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.upload_info_help"));
		// The help icon is sized to one twentieth of the screen width; setBounds is required
		// because setCompoundDrawables draws with the bounds as given.
		int helpSize = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		helpDrawable.setBounds(0, 0, helpSize, helpSize);
		how_to_photo.setCompoundDrawables(null, null, helpDrawable, null);
		// Both labels share the same Drawable instance.
		lookfor.setCompoundDrawables(null, null, helpDrawable, null);

		submit = (AyButton) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.upload_info_comment_send"));
		submit.setText("提交");
		submit.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
		submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.upload_info_unselect"),
				ResourceRegistry.getResourceId("R.drawable.upload_info_select"), ThemeColors.colorWhite,
				-7829368);

		lookfor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				coding("正在筹备中...");
			}
		});

		how_to_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				coding("正在筹备中...");
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// Without a login, this opens the login screen with loginFromClickBtn set and
					// skips the upload; nothing here resumes it after login.
					if (!DalratorLoginAdapter.hasLogin()) {
						Intent intent = new Intent();
						LoginUiActivity.loginFromClickBtn = true;
						intent.setClass(context, LoginUiActivity.class);
						context.startActivity(intent);
					} else
						uploadFile();
				}
			}
		});
	}

	final void uploadFile() {
		int size = imagesUrl.size();
		// With no images, returns silently: no request and no message, even if a comment was
		// typed.
		if (size == 0)
			return;
		List fileList = new ArrayList();
		// The form field name depends on the count: one file is sent as "images", several all
		// share "images[]".
		String upload_img_name = size == 1 ? "images" : "images[]";
		for (int i = 0; i < size; i++) {
			UploadFile up = new UploadFile();
			up.fileName = upload_img_name;
			up.filePath = (String) imagesUrl.get(i);
			fileList.add(up);
		}

		// The comment is read at this point through getPostMap, so later edits do not affect this
		// request.
		uploadTask = new UploadFilesAndMapTask(context, fileList,
				getPostMap());

		uploadTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String result) {
				ayDialog = new AyDialog(context);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Only a response with an err field is acted on. err 0 shows success, and
					// closing that dialog removes the last activity from ActivityStack. Any other
					// value shows the failure text. JSON without err shows nothing, and a parse
					// error only prints a stack trace.
					if (jsonObject.has("err")) {
						int returnResult = jsonObject.getInt("err");
						if (returnResult == 0) {
							ayDialog.show("温馨提示", "上传成功");
							ayDialog.setListener(new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									ActivityStack.removeLast();
								}
							});
						} else {
							ayDialog.show(
									"温馨提示",
									"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
				// A task failure shows the same text as a nonzero err.
				ayDialog = new AyDialog(context);
				ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
			}
		});

		// Each submit creates a new task and a new dialog, replacing the previous references in
		// uploadTask and ayDialog.
		uploadTask.execute();
	}

	/**
	 * The comment is wrapped in JSON and sent as one form field; typing abc gives requestData =
	 * {"comment":"abc"}.
	 */
	private Map getPostMap() {
		Map map = new HashMap();
		JSONObject json = new JSONObject();
		try {
			json.put("comment", commentEdit.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String requestData = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);
		map.put("requestData", requestData);
		return map;
	}

	// 正在筹备中...
	final void coding(String message) {
		// With no item, the message is shown in a dialog; otherwise it navigates using the item's
		// ids and a fixed code, and the message is not shown.
		if (item == null)
			new AyDialog(context).show("温馨提示", message);
		else
			MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
					100044, "", null, SpotLiveEngine.userInfo, context);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Removes from storage the files behind every path still listed when the module is
		// recycled.
		deleteAllCache();
	}

	private void deleteAllCache() {
		int size = imagesUrl.size();
		if (size == 0)
			return;
		for (int i = 0; i < size; i++) {
			String string = (String) imagesUrl.get(i);
			deleteImgCache(string);
		}
	}

	final void deleteImgCache(String absolutePath) {
		MousekeTools.deleteFile(new File(absolutePath));
	}

	final void showActionSheet() {
		// This module is the sheet's listener, so choices arrive in onOtherButtonClick and closing
		// arrives in onDismiss.
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(
						true).setListener(this).show();
	}

	/**
	 * Shows one tile per listed path plus a trailing add tile. It reads imagesUrl directly, so it
	 * must be notified after each change to the list.
	 */
	class UploadImageAdapter extends BaseAdapter {
		int imageW = 0;
		android.widget.FrameLayout.LayoutParams paramsIMG;
		android.widget.AbsListView.LayoutParams paramsLayout;

		public UploadImageAdapter() {
			// Image and cell share the same side length, which keeps each grid cell square.
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
		}

		@Override
		public int getCount() {
			return imagesUrl.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position and every id is 0; the click handler relies only on
			// the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call; convertView is not used.
			View root = View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.upload_info_item"), null);
			ImageView imgView = (ImageView) root.findViewById(ResourceRegistry
					.getResourceId("R.id.upload_info_item_img"));
			imgView.setLayoutParams(paramsIMG);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			root.setLayoutParams(paramsLayout);

			int size = imagesUrl.size();
			ImageView delete = (ImageView) root.findViewById(ResourceRegistry
					.getResourceId("R.id.upload_info_item_delete"));
			delete.setImageResource(ResourceRegistry.getResourceId("R.drawable.upload_info_delete"));
			// The add tile hides its delete icon and shows the photo drawable when the list is
			// empty, the add drawable otherwise.
			if (position == size) {
				delete.setVisibility(View.GONE);
				if (size == 0) {
					imgView.setImageResource(photo);
				} else
					imgView.setImageResource(add);
			} else {// 图片
				delete.setVisibility(View.VISIBLE);
				// The bitmap is decoded from the stored file path each time the tile is bound.
				Bitmap readBitMap = WebImageCache.readBitMap((String) imagesUrl
						.get(position));
				imgView.setImageBitmap(readBitMap);

				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final AlertDialog dialog = new AlertDialog.Builder(
								context).create();
						ImageView img = new ImageView(context);
						// Tapping an image opens a borderless preview dialog, which decodes the
						// file again; tapping the preview closes it.
						Bitmap readBitMap = WebImageCache
								.readBitMap((String) imagesUrl.get(position));
						img.setImageBitmap(readBitMap);
						dialog.setView(img, 0, 0, 0, 0);
						dialog.show();
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
			}
			// On the add tile the delete icon is GONE and takes no clicks, so this fires only on
			// image tiles, where position indexes imagesUrl.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble())
						showDeleteImgDialog((String) imagesUrl.get(position));
				}
			});
			return root;
		}
	}

	final void updateImageCountTag() {
		int size = imagesUrl.size();
		// Example: with 2 images the label reports 2 added and 4 still available.
		String countTag = "已添加" + size + "张," + "还可以添加" + (IMG_count - size)
				+ "张";
		imageCountTag.setText(countTag);
	}

	final void showDeleteImgDialog(final String absolutePath) {
		// The dialog is built on the activity at the top of ActivityStack, not on the module's own
		// context.
		CustomDialog.Builder mBuilder = new CustomDialog.Builder(
				(Context) ActivityStack.peek().get());
		CustomDialog mDialog = mBuilder.setTitle("删除图片 ?")
				.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
									// Removes the first entry equal to the path. It then deletes
									// the file and refreshes the label and the grid, so the tile
									// count follows the shorter list.
									imagesUrl.remove(absolutePath);
									deleteImgCache(absolutePath);
									updateImageCountTag();
									imageAdapter.notifyDataSetChanged();
								}
							}
						}).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble())
									dialog.dismiss();
							}
						}).create();
		mDialog.show();

	}

	/**
	 * Closing the sheet needs no action.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			final Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			// The camera activity is started 300 ms later through a Handler; its result returns to
			// the host activity under RESULT_TAKE_PHOTO.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((FragmentActivity) context).startActivityForResult(intent,
							DazibaoModule.RESULT_TAKE_PHOTO);
				}
			}, 300);
			break;
		case 1:

			// Picks from external storage images; the host activity receives the result under
			// RESULT_LOAD_IMAGE, not this module.
			Intent photo = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(photo,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}
	}
}
