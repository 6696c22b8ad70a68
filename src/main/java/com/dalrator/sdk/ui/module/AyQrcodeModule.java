/*
 * Provides a QR code entry screen. setAndStart titles the screen from its item, inflates a white
 * layout and wires the click targets, each guarded by AvoidDoubleClick.clickAble(). The camera
 * targets open QrCodeScannerActivity, the file targets open the gallery picker for a result, and
 * the history targets open a further screen through MousekeTools.displayNextUi.
 * sendInitImageMessage receives an image path and decodes it with ZXing through readQRImage. URL
 * results go to GetAppInfoTask, other text goes to a link dialog, and a failed decode shows a
 * toast.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class AyQrcodeModule extends SpotliveModule{
	float size = DalratorConfSetting.ayQrcodeSuofangSize;
	/**
	 * These sizes are read from SpotliveTabBarRootActivity.dm when the module is constructed, so
	 * dm must already be set. A screen 1920 pixels high gives a 768-pixel square camera button.
	 */
	int itemWidth = SpotliveTabBarRootActivity.dm.heightPixels * 2/5;
	int itemHeight1 = SpotliveTabBarRootActivity.dm.heightPixels/3;
	int itemHeight2 = SpotliveTabBarRootActivity.dm.heightPixels/11;
	/**
	 * The file and history buttons are squares one fifth of the screen width, e.g. 1080 / 5 = 216
	 * pixels.
	 */
	int itemWidth2 = SpotliveTabBarRootActivity.dm.widthPixels/5;
	LinearLayout.LayoutParams params_camera = new LinearLayout.LayoutParams( itemWidth,
			itemWidth);
	LinearLayout.LayoutParams params_flie = new LinearLayout.LayoutParams( itemWidth2,
			itemWidth2);
	/**
	 * Two below the window title size; initUi takes three more off the file and history labels, so
	 * a title size of 18 gives 16 and 13.
	 */
	int textSize = DalratorConfSetting.window_title_txtsize - 2;
	LinearLayout layout_qrcode;
	ImageView scannerFromCamera;
	ImageView scannerFromFile;
	ImageView historyImg;//扫描历史btn
	LinearLayout layout_camera;
	LinearLayout layout_file;
	LinearLayout layout_history;
	TextView txt_camera;
	TextView txt_file;
	TextView txt_history;
	
    public AyQrcodeModule(Context context) {
        super(context);
    }
    
	@Override
    public void clearChildMemery() {
            super.clearChildMemery();
            // After the base cleanup, registers every view this module found in the inherited
            // allViewsInLayout list.
            allViewsInLayout.add(scannerFromCamera);
            allViewsInLayout.add(scannerFromFile);
            allViewsInLayout.add(historyImg);
            allViewsInLayout.add(layout_qrcode);
            allViewsInLayout.add(layout_camera);
            allViewsInLayout.add(layout_file);
            allViewsInLayout.add(layout_history);
            allViewsInLayout.add(txt_camera);
            allViewsInLayout.add(txt_file);
            allViewsInLayout.add(txt_history);
    }
    
	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);
		AyLog.d("CaptureActivity_url", "imagePath-->" + url);
		// decodeFile returns null for a missing or non-image file; readQRImage is then skipped and
		// the "no parsing" toast is shown.
		Bitmap bitmap = BitmapFactory.decodeFile(url);
		String str = bitmap == null ? null : readQRImage(bitmap);
		if (str == null) {
			Toast.makeText(
					context,
					getResources().getString(
							ResourceRegistry.getResourceId("R.string.scanner_no_parsing")),
					Toast.LENGTH_SHORT).show();
		} else if (MousekeTools.checkUrl(str)) {
			GetAppInfoTask getAppInfoTask = new GetAppInfoTask(str, context);
			getAppInfoTask.execute();
		} else {
			GetAppInfoTask.showLinkWebUrlDialog(str, context);
		}
	}
	
	private void initUi(){
		// Assumes setAndStart has already inflated layout_qrcode, since every lookup searches
		// inside it.
		setLayoutPa();
		txt_camera = (TextView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcode_camera_txt"));
		txt_file = (TextView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcode_file_txt"));
		txt_history = (TextView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcode_history_txt"));
		txt_camera.setTextSize(textSize );
		txt_file.setTextSize(textSize-3);
		txt_history.setTextSize(textSize-3);
		//扫描历史
		historyImg = (ImageView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcodeHistoryBtn"));
		historyImg.setLayoutParams(params_flie);
		historyImg.setEnabled(true);
		historyImg.setClickable(true);
		historyImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.scanner_history_image"));
		historyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterHistoryBeClick();
				}
			}
		});
		
		//相册
		scannerFromFile = (ImageView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcodeBtn"));
		scannerFromFile.setLayoutParams(params_flie);
		scannerFromFile.setEnabled(true);
		scannerFromFile.setClickable(true);
		scannerFromFile.setImageResource(ResourceRegistry.getResourceId("R.drawable.scanner_file_image"));
		scannerFromFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterFolderBeClick();
				}
			}
		});
		
		//拍照
		scannerFromCamera = (ImageView) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayQrcodeImg"));
		scannerFromCamera.setLayoutParams(params_camera);
		scannerFromCamera.setEnabled(true);
		scannerFromCamera.setClickable(true);
		scannerFromCamera.setImageResource(ResourceRegistry.getResourceId("R.drawable.scanner_camera"));
		scannerFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterCameraBeClick();
				}
			}
		});
		// The camera action is reachable from both its image and its label, just as history and
		// file are reachable from both their image and their container layout.
		txt_camera.setClickable(true);
		txt_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterCameraBeClick();
				}
			}
		});
	}
	
	final void afterHistoryBeClick(){
		// Opens the next screen with the fixed code 100016 and the engine's current user info.
		MousekeTools.displayNextUi(null, null, 100016, "", 0l, SpotLiveEngine.userInfo, context);
	}
	
	final void afterCameraBeClick(){
		Intent intent = new Intent();      
        intent.setClass(context, QrCodeScannerActivity.class);      
        context.startActivity(intent);
	}
	
	final void afterFolderBeClick(){
		// The picker is started from the activity, so context must be a FragmentActivity;
		// DazibaoModule.RESULT_DECODE_IMAGE_ZXING tags the result.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((FragmentActivity)context).startActivityForResult(i, DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
	}
	
	private void setLayoutPa(){
		layout_camera = (LinearLayout) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayqrcode_layout_camera"));
		layout_file = (LinearLayout) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayqrcode_layout_file"));
		layout_history = (LinearLayout) layout_qrcode.findViewById(ResourceRegistry.getResourceId("R.id.ayqrcode_layout_history"));
		// 相册
		layout_file.setClickable(true);
		layout_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterFolderBeClick();
				}
			}
		});
		// 历史
		layout_history.setClickable(true);
		layout_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					afterHistoryBeClick();
				}
			}
		});
	}
	
	
	@Override
	public void setAndStart(AyTransaction ayt) {
		// Looks up the item by transaction and parent ids; a null item would throw
		// NullPointerException at getTitle.
		Item item = MousekeTools.getItemFromItemId(ayt.getTransactionId(), ayt.getParentId());
		setTitle(item.getTitle());
		layout_qrcode = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.ayqrcodemodule"), null);
		currentLayout.addView(layout_qrcode, params);
		currentLayout.setBackgroundColor(Color.WHITE);
		initUi();
	}
	
	/**
	 * Copies the ARGB pixels into an int array of width times height (640x480 gives 307,200
	 * entries), then binarizes them and lets MultiFormatReader try its supported formats. It
	 * returns the decoded text, or null when no code is found, the checksum fails or the format is
	 * invalid, because those three exceptions are caught here.
	 */
	public static String readQRImage(Bitmap bimage) {
		int[] pixels = new int[bimage.getWidth() * bimage.getHeight()];
		bimage.getPixels(pixels, 0, bimage.getWidth(), 0, 0, bimage.getWidth(), bimage.getHeight());
		LuminanceSource source = new RGBLuminanceSource(bimage.getWidth(), bimage.getHeight(), pixels);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Reader reader = new MultiFormatReader();// 初始化解析对象
		String photo_shibie = null;
		try {
			Result result = reader.decode(bitmap);// 开始解析
			String photo_result = result.getText();// 得到解析后的字符串
			Log.d("保存图片成功", photo_result);
			photo_shibie = photo_result;
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return photo_shibie;
	}
}
