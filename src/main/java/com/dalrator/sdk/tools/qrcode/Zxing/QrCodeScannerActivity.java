/*
 * An album pick returns a picture URI. decode reads that URI into a bitmap and passes it to
 * AyQrcodeModule.readQRImage. A null text shows a toast and keeps the scanner open. Any other text
 * closes the scanner and is passed on with the context of the screen on top of ActivityStack.
 */
package com.dalrator.sdk.tools.qrcode.Zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.io.InputStream;

/**
 * The QR code scanner. There is no camera preview here: the code is read from a
 * picture the user picks from the album (zxing). The text is then handled like
 * every scan: an app code switches to that app (GetAppInfoTask), any other text
 * is shown by ScannedCodeModule.
 */
public class QrCodeScannerActivity extends DalratorActivity implements View.OnClickListener {
	private static final String TAG = "QrCodeScannerActivity";
	/**
	 * Request code that ties the ACTION_PICK started in onClick to its answer in onActivityResult.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	View backView;
	View albumView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.qrcode_scanner"));
		backView = findViewById(ResourceRegistry.getResourceId("R.id.qrcode_scanner_back"));
		albumView = findViewById(ResourceRegistry.getResourceId("R.id.qrcode_scanner_album"));
		backView.setOnClickListener(this);
		albumView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// AvoidDoubleClick.clickAble drops taps that follow each other too quickly, so one quick
		// double tap cannot open two pickers.
		if (!AvoidDoubleClick.clickAble()) {
			return;
		}
		if (v == backView) {
			finish();
		} else if (v == albumView) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests are ignored, and so are a cancelled pick and a result that
		// carries no picture URI.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		String text = decode(data.getData());
		// The text is logged before the null check, so a failed read is logged as "scanned: null".
		AyLog.d(TAG, "scanned: " + text);
		if (text == null) {
			Toast.makeText(this, getString(ResourceRegistry.getResourceId("R.string.scanner_no_parsing")),
					Toast.LENGTH_SHORT).show();
			return;
		}
		handleText(text);
	}

	/**
	 * Returns null when the picture cannot be opened or decoded; otherwise returns whatever
	 * readQRImage finds in the bitmap.
	 */
	private String decode(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// If opening or decoding throws, bitmap stays null and the method returns null without
			// trying to read a code.
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, whether decoding worked or not. Errors while
			// closing are ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			return null;
		}
		return AyQrcodeModule.readQRImage(bitmap);
	}

	/** The scan is over: the screen that opened the scanner takes the text on. */
	private void handleText(String text) {
		// The follow-up UI is given the context of the screen on top of ActivityStack. When
		// peek().get() yields null, the scanner itself is used.
		Context context = (Context) ActivityStack.peek().get();
		if (context == null) {
			context = this;
		}
		// finish() only schedules the close, so the text is still handled below with the context
		// chosen above.
		finish();
		// MousekeTools.checkUrl decides the branch. A true result starts GetAppInfoTask; anything
		// else goes to showLinkWebUrlDialog.
		if (MousekeTools.checkUrl(text)) {
			new GetAppInfoTask(text, context).execute();
		} else {
			GetAppInfoTask.showLinkWebUrlDialog(text, context);
		}
	}
}
