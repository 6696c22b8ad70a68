/*
 * Shows a swipeable gallery of transition images for another app and, once the user confirms,
 * posts a switch request, stores the new app's key, id, modify time and name in settings, and
 * calls MousekeTools.switchApp. setAndStart builds the layout and one image URL per entry in
 * types, then starts SwitchTransitionBitmapAsyncTask. When that task finishes, it drops every type
 * whose bitmap failed to load and binds the gallery adapter to what is left. The static fields,
 * including fromDownloadModule, are read by setAndStart and the click handlers, so they must be
 * set before setAndStart runs. fromDownloadModule picks the bottom UI: a single button that
 * appears on the last page, or a description panel with OK and cancel buttons.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class SwitchViewModule extends SpotliveModule {

	BaseAdapter adapter;

	// 几张图片链接组成的数组
	String[] urls;
	int hight;

	SwitchTransitionBitmapAsyncTask asyncTask;

	BitmapDisplaySize bitmapDisplaySize;

	RelativeLayout layout;
	LinearLayout linearLayout, index_layout;

	LinearLayout login_dian_layout;

	LinearLayout layout_bottom_bg;

	// 底部自定义的部分此布局为自定义部分
	LinearLayout bottom_layout;

	ScrollView scrollView;

	TextView miaoshu;

	AyButton ok;
	AyButton cancle;

	CustomProgressDialog progressDialog;

	/**
	 * Static, so every instance shares these values. ayRecycle sets all five back to null, but
	 * guodutu_url is left as it is.
	 */
	public static String dalratorSecretKey, appID, modifyTime, name, description;

	FlingGallery gallery;

	// value:true时为下载模块，false时为scan模块
	static boolean fromDownloadModule = false;

	public static String guodutu_url;

	SwitchState state;

	/**
	 * Only takes effect if called before setAndStart, which chooses the bottom layout, and before
	 * paging, because setCurrentPageNumber also reads this flag.
	 */
	public static void setFromDownloadModule(boolean isModule) {
		fromDownloadModule = isModule;
	}

	int count;

	/**
	 * Holds type names whose indexes match urls. After the bitmaps load, any type whose image is
	 * missing is removed, so both arrays shrink together.
	 */
	List types = new ArrayList();

	/**
	 * Resets the list to the full three entries, so a later setAndStart starts again from all
	 * three even if an earlier load removed some.
	 */
	private void setTypes() {
		types.clear();
		types.add("transition");
		types.add("transition_1");
		types.add("transition_2");
	}

	/**
	 * layout_bottom_bg is created here because the non-download branch adds its panel to it. The
	 * download branch replaces it with a new layout.
	 */
	public SwitchViewModule(Context context) {
		super(context);
		layout_bottom_bg = new LinearLayout(context);
		progressDialog = new CustomProgressDialog(context, 0);
	}

	/**
	 * Adds this module's views to the base class's allViewsInLayout after the base cleanup has
	 * run.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layout);
		allViewsInLayout.add(gallery);
		allViewsInLayout.add(linearLayout);
		allViewsInLayout.add(index_layout);
		allViewsInLayout.add(bottom_layout);
		allViewsInLayout.add(miaoshu);
		allViewsInLayout.add(ok);
		allViewsInLayout.add(cancle);
		allViewsInLayout.add(scrollView);
		allViewsInLayout.add(layout_bottom_bg);
	}

	/**
	 * Stops both background tasks before clearing the shared static fields, so a task that is
	 * still running does not keep working for a module that is gone.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		MousekeTools.stopAsyncTask(asyncTask);
		MousekeTools.stopAsyncTask(state);
		modifyTime = null;
		dalratorSecretKey = null;
		appID = null;
		name = null;
		description = null;
	}

	boolean galleryIsStarted = true;
	/**
	 * Once true, later OK or try taps do nothing. No code in this class sets it back to false.
	 */
	boolean okHasBeClick = false;

	private void showImgProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissImgProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void setAndStart(AyTransaction at) {
		setTitle(name);
		setTypes();

		layout = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getId("R.layout.slide_module"), null);
		
		// Both branches end the same way: urls gets a fresh array sized to types, which is 3 right
		// after setTypes.
		if (urls == null) {
			urls = new String[types.size()];
		} else {
			urls = null;
			urls = new String[types.size()];
		}
		
		linearLayout = (LinearLayout) layout
				.findViewById(ResourceRegistry.getId("R.id.viewFlingLayout"));
		index_layout = (LinearLayout) layout
				.findViewById(ResourceRegistry.getId("R.id.sildeIndexLayout"));

		// params is reused later to add the bottom button or the bottom panel.
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		currentLayout.addView(layout, params);

		underLoginUiViewLayout.setVisibility(View.VISIBLE);

		// The override keeps the page dots in sync. With 3 dots in download mode, pages 0 and 1
		// hide the bottom button and page 2 shows it.
		gallery = new FlingGallery(context, 15000) {
			@Override
			protected void setCurrentPageNumber(int pageNumber) {
				count = index_layout.getChildCount();

				if (fromDownloadModule) {
					if (pageNumber == count - 1) {
						layout_bottom_bg.setVisibility(View.VISIBLE);
					} else {
						layout_bottom_bg.setVisibility(View.GONE);
					}
				}

				for (int i = 0; i < count; i++) {
					if (i == pageNumber) {
						((ImageView) index_layout.getChildAt(i))
								.setImageResource(ResourceRegistry
										.getId("R.drawable.slide_current"));
					} else {
						((ImageView) index_layout.getChildAt(i))
								.setImageResource(ResourceRegistry.getId("R.drawable.slide_other"));
					}

				}
			}
		};

		// Looks up the same viewFlingLayout id as linearLayout and puts the gallery inside it.
		LinearLayout flingLayout = (LinearLayout)findViewById(ResourceRegistry.getId("R.id.viewFlingLayout"));
        flingLayout.addView(gallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		if (fromDownloadModule) {
			hideTitle();

			// A fresh layout replaces the one made in the constructor, so only this branch's
			// button lives in it.
			layout_bottom_bg = new LinearLayout(context);
			layout_bottom_bg.setOrientation(LinearLayout.VERTICAL);
			layout_bottom_bg.setGravity(Gravity.CENTER);
			layout_bottom_bg.setVisibility(View.GONE);

			AyButton try_trans = new AyButton(context);
			layout_bottom_bg.addView(try_trans, params);

			// Bottom padding of 50 is scaled by getRightSize, so the button sits above the bottom
			// edge.
			int bottom = (int) MousekeTools.getRightSize(50f, 0f, 0f);
			layout_bottom_bg.setPadding(0, 0, 0, bottom);

			underLoginUiViewLayout.addView(layout_bottom_bg,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			try_trans.setGravity(Gravity.CENTER);
			underLoginUiViewLayout.setGravity(Gravity.CENTER
					| Gravity.BOTTOM);

			try_trans.setText("立即体验");
			try_trans.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are filtered twice, first by AvoidDoubleClick and then by okHasBeClick.
					if (AvoidDoubleClick.clickAble()) {
						if (!okHasBeClick) {
							dismissImgProgress();
							// 要装载的密钥已经作为当前的密钥存在了用户有可能读错二维码
							if (SpotLiveEngine.SecretKey.equals(dalratorSecretKey)) {
								new AyDialog(context).show(null, getResources()
										.getString(ResourceRegistry
												.getId("R.string.already_sharing")));

							} else {
								// Cancelling the image task means its onPostExecute will not run,
								// so the gallery is not bound once a switch has started.
								if (asyncTask != null
										&& !asyncTask.isCancelled()) {
									asyncTask.cancel(true);
									asyncTask = null;
								}
								// 关闭密钥,跳转页面

								state = new SwitchState(context, guodutu_url);
								state.execute();
								okHasBeClick = true;

							}
						}
					}
				}
			});
		} else {

			bottom_layout = (LinearLayout) View.inflate(context,
					ResourceRegistry.getId("R.layout.switch_bottom_layout"), null);
			layout_bottom_bg.addView(bottom_layout, params);
			layout_bottom_bg
					.setBackgroundResource(ResourceRegistry.getId("R.drawable.saomiao_bg"));

			scrollView = (ScrollView) bottom_layout
					.findViewById(ResourceRegistry.getId("R.id.switch_scroll"));
			miaoshu = (TextView) bottom_layout
					.findViewById(ResourceRegistry.getId("R.id.switch_layout_txt"));
			// Both null and the literal text "null" are shown as an empty description.
			String descriptionText = description;
			if (descriptionText == null) {
				descriptionText = "";
			} else if (descriptionText.equals("null")) {
				descriptionText = "";
			}
			miaoshu.setText(descriptionText);
			float rightTextSize = MousekeTools.getRightSize(16, 14, 18);
			miaoshu.setTextSize(rightTextSize);

			ok = (AyButton) bottom_layout
					.findViewById(ResourceRegistry.getId("R.id.switch_btn_ok"));
			ok.setText(MousekeTools.getTextFromResId(context,
					ResourceRegistry.getId("R.string._switch_ok_")));
			cancle = (AyButton) bottom_layout
					.findViewById(ResourceRegistry.getId("R.id.switch_btn_cancle"));
			cancle.setText(MousekeTools.getTextFromResId(context,
					ResourceRegistry.getId("R.string._switch_cancel_")));

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the download-mode button, this handler is guarded only by
					// okHasBeClick.
					if (!okHasBeClick) {
						dismissImgProgress();
						// 要装载的密钥已经作为当前的密钥存在了用户有可能读错二维码
						if (SpotLiveEngine.SecretKey.equals(dalratorSecretKey)) {
							new AyDialog(context).show(null, getResources()
									.getString(ResourceRegistry
											.getId("R.string.already_sharing")));
						} else {
							if (asyncTask != null && !asyncTask.isCancelled()) {
								asyncTask.cancel(true);
								asyncTask = null;
							}
							// 关闭密钥,跳转页面
							state = new SwitchState(context, guodutu_url);
							state.execute();
							okHasBeClick = true;

						}

					}
				}
			});
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops both tasks so neither afterOK nor the gallery binding can run after
					// leaving, then pops the activity stack.
					dismissImgProgress();
					if (asyncTask != null && !asyncTask.isCancelled()) {
						asyncTask.cancel(true);
						asyncTask = null;
					}
					if (state != null && !state.isCancelled()) {
						state.cancel(true);
						state = null;
					}
					afterCancle();
				}
			});

			// The panel fills the width and takes one third of the screen height, pinned to the
			// bottom.
			underLoginUiViewLayout.addView(layout_bottom_bg,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							SpotliveTabBarRootActivity.getScreenHeight() / 3));
			underLoginUiViewLayout.setGravity(Gravity.BOTTOM);

		}

		// Builds one URL per type in the same order, so urls[i] belongs to types.get(i). Because
		// of appID + "", a null appID becomes the text "null".
		for (int i = 0; i < types.size(); i++) {
			PostImageState pis = MousekeTools.getImagePis(appID + "", "0",
					DalratorConfSetting.backGroundImageSize, (String) types.get(i),
					"0_0");

			String item_str_url = MousekeTools.makeImageUrl(parentItem,
					modifyTime, pis);
			urls[i] = item_str_url;
		}

		asyncTask = new SwitchTransitionBitmapAsyncTask();
		asyncTask.execute();

	}

	/**
	 * Rebuilds the dots from scratch, one per loaded image, with the first one highlighted to
	 * match the gallery's starting page.
	 */
	private void addDian(int count) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		index_layout.removeAllViews();

		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(5, 5));
			imageView.setPadding(3, 3, 3, 3);
			index_layout.addView(imageView, params);

			if (i == 0) {
				imageView.setImageResource(ResourceRegistry.getId("R.drawable.slide_current"));
			} else {
				imageView.setImageResource(ResourceRegistry.getId("R.drawable.slide_other"));
			}

		}

	}

	// 开始跳转新页面该操作执行在asynctask中
	private void afterOK() {
		// 暂时将旧的密钥存在本地
		{
			// Saves the current key under old_secretkey before it is overwritten, and clears the
			// registration flag.
			MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name",
					SpotLiveEngine.SecretKey, "old_secretkey_domain");
			MousekeTools.getAppSettingHandler().deleteSingleSetting(
					"isRegistered_name", "isRegistered_domain");
		}

		// Writes the new app's values and then calls switchApp. This runs from
		// SwitchState.onPostExecute on the UI thread.
		MousekeTools.getAppSettingHandler().writeSetting("uni_key", dalratorSecretKey,
				"dalrator");
		MousekeTools.getAppSettingHandler().writeSetting("appid_name", appID,
				"appid_domain");
		MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name",
				modifyTime, "modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting("push_title_Name", name,
				"push_title_Domain");

		MousekeTools.switchApp(context);
	}

	final void afterCancle() {
		// Leaves the module by removing the top entry of ActivityStack.
		ActivityStack.removeLast();
	}

	private void setSwitchUi() {
		// The adapter reads types and urls after they have been filtered, so its count and indexes
		// match only the images that loaded.
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View container, ViewGroup parent) {
				SingleItemModuleViewHolder singleViewHolder = null;
				int index = position;
				// A new container gets a display handler stored as its tag. A reused container
				// gets its holder back from that tag, so the tag must always be a
				// SingleItemModuleViewHolder.
				if (container == null) {
					singleViewHolder = new SingleItemModuleViewHolder();
					singleViewHolder.imageViewDisplayHandler = new ImageViewDisplayHandler(
							context);

					singleViewHolder.imageViewDisplayHandler
							.setScaleType(ScaleType.CENTER_CROP);
					container = singleViewHolder.imageViewDisplayHandler;
					// 用该ViewHolder作为container的Tag,方便重用
					container.setTag(singleViewHolder);
				} else {
					// 如果该container可以重用,则它的Tag一定是一个ViewHolder
					singleViewHolder = (SingleItemModuleViewHolder) container
							.getTag();
				}
				PostImageState pis = MousekeTools.getImagePis(appID + "", "0",
						DalratorConfSetting.backGroundImageSize, (String) types.get(index),
						"0_0");
				singleViewHolder.imageViewDisplayHandler.setImageUrl("true",
						urls[index], pis, bitmapDisplaySize, null);

				return container;
			}

			@Override
			public long getItemId(int position) {
				// Every item id is 0 and getItem returns the position itself. The adapter works by
				// position only.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return types.size();
			}
		};

		gallery.setBaseAdapter(adapter);
	}

	/**
	 * Posts to link, with parameters built by Req_Switch_App from the current SecretKey, and shows
	 * the progress dialog while it runs.
	 */
	class SwitchState extends AsyncTask<String, String, AyResponse> {

		Context context;
		String link;

		public SwitchState(Context context, String link) {
			this.context = context;
			this.link = link;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			AyResponse fwds = null;

			HttpPost scan = new HttpPost(link);
			Req_Switch_App req = new Req_Switch_App(true,
					SpotLiveEngine.SecretKey);
			req.processHttpParams(scan, null);

			fwds = MousekeTools.sendRequest(scan, context);

			// The response is returned but onPostExecute ignores it, so the switch goes ahead even
			// if the response is null.
			return fwds;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showImgProgress();
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);

			dismissImgProgress();
			afterOK();

		}

	}

	/**
	 * Loads the bitmaps in the background, then filters types and urls and binds the UI on the
	 * main thread.
	 */
	class SwitchTransitionBitmapAsyncTask extends
			AsyncTask<String, String, Bitmap[]> {

		@Override
		protected Bitmap[] doInBackground(String... params) {
			// The array has 3 slots, which matches the three entries setTypes adds.
			Bitmap[] map = new Bitmap[3];
			int b = types.size();

			for (int i = 0; i < b; i++) {
				PostImageState pis = MousekeTools.getImagePis(appID + "", "0",
						DalratorConfSetting.backGroundImageSize,
						(String) types.get(i), "0_0");
				SpotliveBitmap sBitmap = new SpotliveBitmap(urls[i], pis, null,
						bitmapDisplaySize);
				Bitmap resultBitmap = sBitmap.getBitmap(context);
				map[i] = resultBitmap;
			}
			return map;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// Slots that stayed null are marked "no" and then removed. For example, bitmaps [A,
			// null, C] leave types [transition, transition_2] and urls [u0, u2].
			int length = result.length;
			AyLog.d("过度图的个数", "length:" + length);
				for (int i = 0; i < length; i++) {
					if (result[i] == null) {
						types.set(i, "no");
					}
				}
				List newTypes = new ArrayList();
				List<String> newUrls = new ArrayList<String>();
				int b = types.size();
				for (int i = 0; i < b; i++) {
					if(!types.get(i).equals("no")){
						newTypes.add(types.get(i));
						newUrls.add(urls[i]);
					}
				}
				urls = newUrls.toArray(new String[newUrls.size()]);
				types.clear();
				int c = newTypes.size();
				for (int i = 0; i < c; i++) {
					types.add(newTypes.get(i));
				}
				// This local count hides the field of the same name. If every image failed, count
				// is 0, so nothing is bound and no dots are added.
				int count = types.size();
				if (count > 0) {
				setSwitchUi();

				if (fromDownloadModule) {
					addDian(count);
					// With a single image there is never a page change to reach the last page, so
					// the try button is shown right away.
					if (count == 1) {
						layout_bottom_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
