/*
 * Decodes the picture at a reduced size and turned upright, and keeps that bitmap in a field
 * shared with the CropView, which holds the square's offset while the user drags. The confirm
 * button reads the offset back, cuts the square from the same bitmap, scales it down to
 * MAX_OUTPUT_SIDE if larger, and writes it under the app's pictures folder. If the picture cannot
 * be opened, the activity ends at once with a toast.
 */
package com.dalrator.sdk.ui.view.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a picture to a square. Takes the picture's file path in the extra
 * "before_crop_image", shows it with a square frame (the largest square that fits, centred;
 * it can be dragged along the picture's long side), and on 确定 writes the square as a JPEG
 * file of the app and returns its path in the extra "after_crop_image" (RESULT_OK).
 * 取消 or Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	/**
	 * Decoding stops halving once the long side divided by the next sample would fall below this.
	 */
	private static final int MAX_INPUT_SIDE = 1600;
	/**
	 * A cropped square larger than this on a side is scaled down to exactly this.
	 */
	private static final int MAX_OUTPUT_SIDE = 800;

	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bitmap = loadBitmap(getIntent().getStringExtra("before_crop_image"));
		// A missing path, a path that is not a file, or an undecodable image all end here, before
		// any view is built.
		if (bitmap == null) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		cropView = new CropView(this, bitmap);
		// Height 0 with weight 1 gives the crop view all the height above the 52dp button bar.
		root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = barButton("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView confirm = barButton("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndReturn();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, dp(52), 1));
		bar.addView(confirm, new LinearLayout.LayoutParams(0, dp(52), 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private TextView barButton(String text) {
		TextView button = new TextView(this);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Decodes the picture, scaled down to at most MAX_INPUT_SIDE and turned upright (EXIF). */
	private static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		// Doubles the sample while halving again still leaves the long side at or above
		// MAX_INPUT_SIDE: a 4000x3000 picture stops at sample 2 (decoded near 2000x1500), a
		// 3000x2000 one stays at 1.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_INPUT_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int degrees = 0;
		// Only the three rotation tags are handled; any other value, or a failure reading EXIF,
		// leaves the bitmap as decoded.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (Exception e) {
			degrees = 0;
		}
		if (degrees == 0) {
			return decoded;
		}
		Matrix rotate = new Matrix();
		rotate.postRotate(degrees);
		// Rotating by 90 or 270 swaps width and height, so the crop view and saveAndReturn work on
		// the upright picture's sides.
		return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
	}

	private void saveAndReturn() {
		// The side is the short side and the offset runs along the long side only, so it becomes x
		// for a wide picture and y for a tall one. E.g. 2000x1500 with the default offset 250 cuts
		// a 1500 square at x=250, y=0, then scales it to 800x800.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int offset = cropView.getCropOffset();
		int x = bitmap.getWidth() > side ? offset : 0;
		int y = bitmap.getHeight() > side ? offset : 0;
		Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
		if (side > MAX_OUTPUT_SIDE) {
			square = Bitmap.createScaledBitmap(square, MAX_OUTPUT_SIDE, MAX_OUTPUT_SIDE, true);
		}
		// Falls back to a folder in internal storage when external storage is not available.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "pictures");
		}
		dir.mkdirs();
		// The current time in the name gives each crop its own file.
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(out);
			square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					// written or not, nothing more to do
				}
			}
		}
		Intent result = new Intent();
		result.putExtra("after_crop_image", out.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Shows the picture fitted to the view with the square to keep framed and the rest
	 * darkened; dragging moves the square along the picture's long side.
	 */
	static class CropView extends View {
		private final Bitmap bitmap;
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shade = new Paint();
		private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Where the bitmap was last drawn, in view pixels; reused on each draw.
		 */
		private final RectF shown = new RectF();
		/** Offset of the square along the long side, in bitmap pixels. */
		private int cropOffset;
		/**
		 * Last touch point, updated on every event, so each move is measured from the previous
		 * one, the first move from the down.
		 */
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			shade.setColor(Color.argb(150, 0, 0, 0));
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(3);
			// Starts centred: half the difference between the sides, 0 for a square picture.
			cropOffset = Math.abs(bitmap.getWidth() - bitmap.getHeight()) / 2;
		}

		int getCropOffset() {
			return cropOffset;
		}

		private float scale() {
			// Scale that fits the whole bitmap in the view, keeping its aspect ratio.
			return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float scale = scale();
			float w = bitmap.getWidth() * scale;
			float h = bitmap.getHeight() * scale;
			// Centres the fitted bitmap; e.g. a 2000x1500 bitmap in a 1080x1500 view gives scale
			// 0.54 and a 1080x810 picture with its top at 345.
			shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			canvas.drawBitmap(bitmap, null, shown, paint);
			float side = Math.min(w, h);
			float left = shown.left;
			float top = shown.top;
			// Turns the offset from bitmap into view pixels; in the example offset 250 puts the
			// 810 wide square's left edge at 135.
			if (w > h) {
				left += cropOffset * scale;
			} else {
				top += cropOffset * scale;
			}
			// Four bands darken everything outside the square: above, below, and to its left and
			// right.
			canvas.drawRect(0, 0, getWidth(), top, shade);
			canvas.drawRect(0, top + side, getWidth(), getHeight(), shade);
			canvas.drawRect(0, top, left, top + side, shade);
			canvas.drawRect(left + side, top, getWidth(), top + side, shade);
			canvas.drawRect(left, top, left + side, top + side, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float scale = scale();
				// Only movement along the long side counts; a square picture takes the vertical
				// one, but its max is 0, so the offset stays 0.
				float moved = bitmap.getWidth() > bitmap.getHeight() ? event.getX() - lastX : event.getY() - lastY;
				int max = Math.abs(bitmap.getWidth() - bitmap.getHeight());
				// Movement divided by scale gives bitmap pixels, clamped to 0..max: at scale 0.54
				// a 54px drag moves the square 100 pixels.
				cropOffset = Math.max(0, Math.min(max, cropOffset + Math.round(moved / scale)));
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
