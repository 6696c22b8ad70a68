package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view which loads remote images and contact images on a background
 * thread pool.
 */
public class SpotliveImageView extends ImageView {

	/**
	 * One static pool serves every view, so at most 4 images load at once. Further requests wait
	 * in the queue.
	 */
	private static final int LOADING_THREADS = 4;

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(LOADING_THREADS);

	private SmartImageTask currentTask;
	private Item item;
	private int position;
	/**
	 * One-shot flag: enableAnimation sets it, and it is cleared after the first bitmap that loads.
	 */
	boolean startAnima = false;;
	Animation scaleAnimation;
	boolean circle = false;

	private int mWidth;
	private int mHeight;
	/**
	 * Source for circle drawing. onDraw replaces it with its scaled copy.
	 */
	Bitmap mSrc;

	private Map animationMap;
	private boolean bgTransparent = false;

	/**
	 * @return 返回 item
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * @param item
	 *            设置 item
	 */
	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * @return 返回 position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            设置 position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public SpotliveImageView(Context context) {
		super(context);
	}

	public SpotliveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpotliveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 */
	public void setImageUrl(String url) {
		setImage(new SpotliveBitmap(url));
	}

	public void setImageUrl(String url, PostImageState state,
			BitmapDisplaySize bitmapDisplaySize, boolean saveImgToSdcard,
			Integer fallback) {
		// getBitmap unregisters this url when loading ends, whatever the result.
		SpotLiveEngine.registerPendingImageLoadingUrl(url);
		setImage(new SpotliveBitmap(url, state, this, bitmapDisplaySize), fallback);
	}

	public void setImageUrl(String defaulturl, String url,
			PostImageState state, BitmapDisplaySize bitmapDisplaySize,
			Integer fallback) {
		SpotLiveEngine.registerPendingImageLoadingUrl(url);

		setImage(new SpotliveBitmap(url, state, this, bitmapDisplaySize), fallback);
	}

	public void setImageUrl(String defaulturl, String url,
			PostImageState state, BitmapDisplaySize bitmapDisplaySize,
			Integer fallback, Integer placeholderResId) {
		SpotLiveEngine.registerPendingImageLoadingUrl(url);

		setImage(new SpotliveBitmap(url, state, this, bitmapDisplaySize),
				fallback, placeholderResId);
	}

	public void setImageUrl(String url, PostImageState state,
			BitmapDisplaySize bitmapDisplaySize, boolean saveImgToSdcard) {
		SpotLiveEngine.registerPendingImageLoadingUrl(url);

		setImage(new SpotliveBitmap(url, state, this, bitmapDisplaySize,
      saveImgToSdcard));
	}

	public void setImageUrl(String defaulturl, String url,
			PostImageState state, BitmapDisplaySize bitmapDisplaySize,
			Integer fallback, boolean saveImgToSdcard) {
		setImage(new SpotliveBitmap(url, state, this, bitmapDisplaySize),
				fallback);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading
	 */
	public void setImageUrl(String url,
			final SmartImageTask.OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), completeListener);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 */
	public void setImageUrl(String url, final Integer fallbackResource) {
		setImage(new SpotliveBitmap(url), fallbackResource);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading.
	 */
	public void setImageUrl(String url, final Integer fallbackResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), fallbackResource, completeListener);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param imageResource
	 *            temp Image resource to be set while loading remote image.
	 */
	public void setImageUrl(String url, final Integer fallbackResource,
			final Integer imageResource) {
		setImage(new SpotliveBitmap(url), fallbackResource, imageResource);
	}

	/**
	 * Set the URL of a remote image.
	 * 
	 * @param url
	 *            The URL of the image that will be loaded and displayed.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param imageResource
	 *            Image resource to be set while loading remote image.
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading
	 */
	public void setImageUrl(String url, final Integer fallbackResource,
			final Integer imageResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		setImage(new SpotliveBitmap(url), fallbackResource, imageResource,
				completeListener);
	}

	/**
	 * Set the URL of an Android contact image.
	 * 
	 * @param contactId
	 *            The ID of the contact that contains the desired image.
	 */
	public void setImageContact(long contactId) {
		setImage(new ContactImage(contactId));
	}

	/**
	 * Set the URL of an Android contact image.
	 * 
	 * @param contactId
	 *            The ID of the contact that contains the desired image.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 */
	public void setImageContact(long contactId, final Integer fallbackResource) {
		setImage(new ContactImage(contactId), fallbackResource);
	}

	/**
	 * Set the URL of an Android contact image.
	 * 
	 * @param contactId
	 *            The ID of the contact that contains the desired image.
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param imageResource
	 *            temp Image resource to be set while loading remote image.
	 */
	public void setImageContact(long contactId, final Integer fallbackResource,
			final Integer imageResource) {
		setImage(new ContactImage(contactId), fallbackResource, imageResource);
	}

	/**
	 * set image
	 * 
	 * @param image
	 */
	public void setImage(final SmartImage image) {
		setImage(image, null, (Integer) null, null);
	}

	/**
	 * set image
	 * 
	 * @param image
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading
	 */
	public void setImage(final SmartImage image,
			final SmartImageTask.OnCompleteListener completeListener) {
		setImage(image, null, (Integer) null, completeListener);
	}

	/**
	 * set image
	 * 
	 * @param image
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 */
	public void setImage(final SmartImage image, final Integer fallbackResource) {
		// The fallback also serves as the placeholder while loading.
		setImage(image, fallbackResource, fallbackResource, null);
	}

	/**
	 * set image
	 * 
	 * @param image
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading
	 *            from the image
	 */
	public void setImage(final SmartImage image,
			final Integer fallbackResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		setImage(image, fallbackResource, fallbackResource, completeListener);
	}

	/**
	 * set image
	 * 
	 * @param image
	 * @param fallbackResource
	 *            Image resource to be set if image download fails.
	 * @param imageResource
	 *            temp Image resource to be set while loading remote image.
	 */
	public void setImage(final SmartImage image, final Integer fallbackResource,
			final Integer imageResource) {
		setImage(image, fallbackResource, imageResource, null);
	}

	/**
	 * set image
	 * 
	 * @param image
	 * @param fallbackResource
	 *            use this as placeholder in getBitmap, if it eventually fails.
	 * @param imageResource
	 *            use this as initial placeholder while getBitmap happens.
	 * @param completeListener
	 *            An event handler that fires when the image finishes loading
	 */
	public void setImage(final SmartImage image, final Integer fallbackResource,
			final Integer imageResource,
			final SmartImageTask.OnCompleteListener completeListener) {

		/* Set a temp image first, before starting a potentially lengthy worker thread */
		if (imageResource != null) {
			setImageResource(imageResource);
		}

		// The background is transparent when requested, grey only when there is no fallback, and
		// otherwise left as it is. A successful load always makes it transparent.
		if (bgTransparent) {
			setBackgroundColor(Color.TRANSPARENT);
		} else if (fallbackResource == null) {
			setBackgroundColor(getResources().getColor(
					ResourceRegistry.getResourceId("R.color.app_all_bg_gary")));
		}

		/* Cancel any existing tasks for this image view */
		if (currentTask != null) {
			// Only one task per view is kept; the earlier one is cancelled and dropped before the
			// new one is created.
			currentTask.cancel();
			currentTask = null;
		}

		// When both are given, this replaces the imageResource placeholder set above, so the
		// fallback is what shows while loading.
		if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}

		/* Set up the new task */
		currentTask = new SmartImageTask(getContext(), image);
		currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap != null && SpotliveImageView.this != null
						&& bitmap != null && !bitmap.isRecycled()) {
					// In circle mode the bitmap is also kept in mSrc, because onDraw draws from
					// mSrc.
					if (circle) {
						mSrc = bitmap;
					}

					setImageBitmap(bitmap);
					setBackgroundColor(getResources().getColor(
							ResourceRegistry.getResourceId("R.color.transparent")));
					if (startAnima) {
						startAnimation(scaleAnimation);
						startAnima = false;
					}
				} else if (fallbackResource != null) { // if the bitmap is missing or recycled
					setImageResource(fallbackResource);
				}

				/* Notify client that the task is completed */
				if (completeListener != null) {
					completeListener.onComplete();
				}
			}
		});

		/* Run the task in a threadPool */
		threadPool.execute(currentTask);
	}

	/* Animation types accepted by enableAnimation */
	public static final int animation_scale = 0;
	public static final int animation_alpha = 1;

	/**
	 * preferAnimation must be animation_scale or animation_alpha. Any other value leaves
	 * scaleAnimation null. The map is built once per view. The alpha fade runs 400 ms from 0 to 1,
	 * and fillAfter keeps the view opaque afterwards.
	 */
	public void enableAnimation(int preferAnimation) {
		startAnima = true;
		if (animationMap == null) {
			animationMap = new HashMap();
			animationMap.put(
					animation_scale,
					AnimationUtils.loadAnimation(getContext(), ResourceRegistry
							.getResourceId("R.anim.view_0_1_zoom_out")));
			Animation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(400);
			a.setFillAfter(true);
			animationMap.put(animation_alpha, a);
		}
		scaleAnimation = (Animation) animationMap.get(preferAnimation);

	}

	/**
	 * Affects every view. Running loads are interrupted and queued ones are discarded without
	 * running. A fresh pool then takes later requests.
	 */
	public static void cancelAllTasks() {
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

	public void setCircle(boolean isCircle) {
		this.circle = isCircle;
	}

	/**
	 * Lets a circle image show before any load finishes.
	 */
	public void setCircle(boolean isCircle, Bitmap src) {
		this.circle = isCircle;
		this.mSrc = src;
	}

	/**
	 * 设置背景透明
	 */
	public void setBgTransparent(boolean bgTransparent) {
		this.bgTransparent = bgTransparent;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		try {
			if (circle) {
				if (mSrc == null) {
					super.onDraw(canvas);
				} else {
					// The circle side is the smaller measured dimension. For example, 200x150
					// gives a 150 circle drawn at the top-left. mWidth and mHeight are set only by
					// onMeasure's circle branch when mSrc is present. mSrc is replaced by the
					// scaled copy, so later draws scale from that size, not the original.
					int x = Math.min(mWidth, mHeight);
					mSrc = Bitmap.createScaledBitmap(mSrc, x, x, false);

					canvas.drawBitmap(createCircleImage(mSrc, x), 0, 0, null);
				}
			} else {
				super.onDraw(canvas);
			}
		} catch (Exception e) {
			// Any exception while drawing is swallowed, and this view draws nothing for the frame.
			System.out.println("trying to use a recycled bitmap");
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Custom sizing applies only in circle mode with a source bitmap. EXACTLY uses the spec
		// size, AT_MOST uses the smaller of bitmap plus padding and the spec, and any other mode
		// uses bitmap plus padding. For example, a 300 wide bitmap with 10+10 padding under
		// AT_MOST 200 gives 200.
		if (circle) {
			if (mSrc == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

				int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
				// MeasureSpec.EXACTLY代表的是确切的尺寸，EXACTLY一般是设置了明确的值或者是MATCH_PARENT
				if (widthSpecMode == MeasureSpec.EXACTLY) {
					mWidth = widthSpecSize;
				} else {
					if (mSrc != null) {
						int desireByImg = getPaddingLeft() + getPaddingRight()
								+ mSrc.getWidth();

						if (widthSpecMode == MeasureSpec.AT_MOST)// wrap_content
						{
							mWidth = Math.min(desireByImg, widthSpecSize);
						} else
						// 其他模式
							mWidth = desireByImg;
					}
				}
				int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
				int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
				if (heightSpecMode == MeasureSpec.EXACTLY)// match_parent ,
															// accurate
				{
					mHeight = heightSpecSize;
				} else {
					if (mSrc != null) {
						int desire = getPaddingTop() + getPaddingBottom()
								+ mSrc.getHeight();
						if (heightSpecMode == MeasureSpec.AT_MOST)// wrap_content
						{
							mHeight = Math.min(desire, heightSpecSize);
						} else
							mHeight = desire;
					}
				}
				setMeasuredDimension(mWidth, mHeight);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * Draws a filled circle, then draws the source with SRC_IN so only pixels inside the circle
	 * remain. ARGB_8888 keeps the corners transparent. The source is drawn unscaled at 0,0, so it
	 * must be at least min by min to fill the circle. Integer halves mean min 151 gives centre and
	 * radius 75.
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);
		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

}
