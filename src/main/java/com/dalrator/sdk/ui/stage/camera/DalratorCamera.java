/*
 * onCreate names a new file in photoDir and, once CAMERA is granted on API 23 and up, startCamera
 * inserts a MediaStore entry and opens the camera with it as EXTRA_OUTPUT. onActivityResult tries
 * copyCapture first, then saveThumbnail, and removes the MediaStore entry whichever way it ends.
 * photoFile and captureUri outlive a recreation of the activity through onSaveInstanceState, so
 * the photo is still collected after the activity is recreated.
 */
package com.dalrator.sdk.ui.stage.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the system camera (MediaStore.ACTION_IMAGE_CAPTURE), keeps it as a JPEG
 * file of the app and returns that file's path in the extra named ImagePath (RESULT_OK);
 * RESULT_CANCELED when no photo was taken. The camera writes the full picture into a
 * MediaStore entry that is copied and then deleted; a camera that only returns its small
 * "data" bitmap is served too.
 */
public class DalratorCamera extends Activity {

	/** Name of the result extra holding the photo's file path. */
	public static String ImagePath = "ImagePath";

	/**
	 * These request codes let the callbacks tell the camera result apart from the permission
	 * result.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PERMISSION = 2;
	private static final String STATE_FILE = "photo_file";
	private static final String STATE_URI = "capture_uri";

	private File photoFile;
	private Uri captureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the camera is already open, so no second one is started; the photo arrives in
		// onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
			photoFile = new File(savedInstanceState.getString(STATE_FILE));
			captureUri = savedInstanceState.getParcelable(STATE_URI);
			return;
		}
		// The name carries the current time in milliseconds, so captures started in different
		// milliseconds get different files.
		photoFile = new File(photoDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		// Below API 23 permissions are granted at install, so the camera starts at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION);
		} else {
			startCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION) {
			return;
		}
		// An empty grantResults, as when the request is cancelled, is treated as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			giveUp("没有相机权限");
		}
	}

	private void startCamera() {
		captureUri = newCaptureUri();
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no entry could be made, the camera gets no output target and only the small "data"
		// bitmap can be saved.
		if (captureUri != null) {
			capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		}
		try {
			startActivityForResult(capture, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			giveUp("没有可用的相机");
		} catch (SecurityException e) {
			// Android throws a SecurityException here when the app declares CAMERA but it has not
			// been granted.
			giveUp("没有相机权限");
		}
	}

	private void giveUp(String why) {
		Toast.makeText(this, why, Toast.LENGTH_SHORT).show();
		// Removing the entry keeps an empty image from staying in the shared media store.
		forgetCaptureUri();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoFile is set on both paths of onCreate, so it is not null here.
		outState.putString(STATE_FILE, photoFile.getAbsolutePath());
		outState.putParcelable(STATE_URI, captureUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		boolean saved = false;
		if (resultCode == RESULT_OK) {
			// The thumbnail is only tried when the full picture could not be copied, e.g. when the
			// camera ignored EXTRA_OUTPUT.
			saved = copyCapture() || saveThumbnail(data);
		}
		forgetCaptureUri();
		if (saved) {
			Intent result = new Intent();
			result.putExtra(ImagePath, photoFile.getAbsolutePath());
			setResult(RESULT_OK, result);
		} else {
			// Removes any file partly written, so a cancelled capture leaves no file behind.
			photoFile.delete();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private File photoDir() {
		// getExternalFilesDir gives null when shared storage is not available, and internal
		// storage is used then.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "pictures");
		}
		dir.mkdirs();
		return dir;
	}

	/** A MediaStore entry for the camera to write into (a file URI may not leave the app). */
	private Uri newCaptureUri() {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// A failed insert, whether it returns null or throws, leaves the capture with no
			// output target.
			return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			return null;
		}
	}

	private void forgetCaptureUri() {
		if (captureUri != null) {
			try {
				getContentResolver().delete(captureUri, null, null);
			} catch (Exception e) {
				// the entry is gone already
			}
			captureUri = null;
		}
	}

	private boolean copyCapture() {
		if (captureUri == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(captureUri);
			if (in == null) {
				return false;
			}
			out = new FileOutputStream(photoFile);
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
		// An entry the camera never wrote copies as zero bytes and counts as a failure, so the
		// thumbnail is tried next.
		return photoFile.length() > 0;
	}

	private boolean saveThumbnail(Intent data) {
		// Checks the type of the "data" extra so that a missing or different value returns false
		// instead of failing the cast.
		if (data == null || data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap)) {
			return false;
		}
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		OutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// The bitmap is saved as JPEG at quality 90, and the result is whatever compress
			// reports.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing more to do
			}
		}
	}
}
