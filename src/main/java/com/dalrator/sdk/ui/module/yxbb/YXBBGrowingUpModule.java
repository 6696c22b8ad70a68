/*
 * Builds the diary screen: a refreshable list under a header that shows the baby, plus a hidden
 * writing page added over the module. loadDiary first reads the diary product id stored in
 * SpotLiveEngine.userInfo; when there is none, it asks the server for the user's products before
 * any page of entries can be read. Pages are fetched by syncRateS and merged by
 * notifySuccessResult, according to currentState and page. A new entry collects a date, a text and
 * cropped photos (camera or gallery, then CropImageActivity) in imagesUrl, and rateProduct uploads
 * them against productId.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.rate.RateBody;
import com.dalrator.sdk.ui.module.rate.RateUpdateImgAdapter;
import com.dalrator.sdk.ui.module.rate.RateWithImageItem;
import com.dalrator.sdk.ui.module.task.RateOperationTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The baby's growing-up diary (易信宝贝). The diary is a product of the user on the merchant
 * platform (made once with CR_Release_the_product, found again with CR_get_All_product); each
 * entry is a rating of that product with a date, a text and up to three photos (written to
 * CR_Rate_Product, read page by page from CR_Get_Rates). Its listeners are the YXBBGrowingUpModule...Listener classes.
 */
public class YXBBGrowingUpModule extends SpotliveModule implements ActionSheet.ActionSheetListener, GetUserInfoInterface {

	/** The user changed (logout): the diary product is looked up again. */
	public static boolean switchUserInfo = false;

	/**
	 * Preference key under which the diary product id is kept per device; clearMySelfProductId
	 * removes it so that the next user looks up his own product.
	 */
	private static final String key_product_id = "yxbb_growing_up_product_id";
	/**
	 * With state_refresh, syncRateS asks for page 1 and the result replaces the list.
	 */
	private static final int state_refresh = 1;
	/**
	 * With state_load_more, syncRateS asks for page + 1 and the result is appended.
	 */
	private static final int state_load_more = 2;
	/**
	 * Maximum length of an entry's text, used both by the input filter and in the hint.
	 */
	private static final int totalCount = 200;

	/** Photos an entry may have. */
	final int IMG_count = 3;
	/**
	 * Zero means the diary product is not known yet; rateProduct refuses to save while it is zero
	 * or less.
	 */
	int productId = 0;
	int currentState = state_refresh;
	/**
	 * Number of the last page shown; it grows only when a load-more request brings rows.
	 */
	int page = 1;
	/**
	 * Rows the list shows; notifyRatings replaces this reference rather than adding to the old
	 * list.
	 */
	List showRatingsList = new ArrayList();
	YXBBRateAdapter yXBBRateAdapter;
	/**
	 * File paths of the cropped photos of the entry being written, never more than IMG_count.
	 */
	List imagesUrl = new ArrayList();

	LinearLayout headView;
	SpotliveImageView babyImg;
	TextView babyName;
	AyButton writeDiary;

	LinearLayout commentsLayout;
	TextView dateValue;
	EditText msgContext;
	DalratorGridView imageGrid;
	UploadImageAdapter imageAdapter;
	AyButton submit;
	ImageView commentsBack;

	/**
	 * Given to the date picker that showDialog opens.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new YXBBGrowingUpModuleDateSetListener(this);
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;
	/**
	 * Grid cell size is a quarter of the screen width, with a gap of one twentieth of that; on a
	 * 1080-pixel screen that is 270 and 13 after integer division.
	 */
	int gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int space = gridView_w / 20;

	public YXBBGrowingUpModule(Context context) {
		super(context);
		// The list must exist before setAndStart, which adds the header and adapter to it.
		listView = new RefreshListView(context);
	}

	/** Forgets the diary product of the user who logged out. */
	public static void clearMySelfProductId(Context context) {
		// Without the preferences there is nothing to remove.
		if (SpotLiveEngine.userInfo != null)
			SpotLiveEngine.userInfo.edit().remove(key_product_id).commit();
	}

	final void saveMySelfProductId(int id) {
		// Needs SpotLiveEngine.userInfo to be set.
		SpotLiveEngine.userInfo.edit().putInt(key_product_id, id).commit();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("成长记录");
		initHeadView();
		// The header is added before setAdapter, the order that older ListView versions require.
		listView.addHeaderView(headView);
		yXBBRateAdapter = new YXBBRateAdapter();
		listView.setAdapter(yXBBRateAdapter);
		listView.setOnRefreshListener(new YXBBGrowingUpModuleRefreshListener(this));
		listView.setOnLoadMoreListener(new YXBBGrowingUpModuleLoadMoreListener(this));
		currentLayout.addView(listView, params);
		initCommentsLayout();
		// A fresh start loads the current user's diary, so a pending user switch is already
		// covered.
		switchUserInfo = false;
		if (DalratorLoginAdapter.hasLogin()) {
			loadDiary(false);
		} else {
			showLoginUi();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		showBaby();
		// After a user switch the old user's entries are cleared before the new diary loads, so
		// they never show under the new user.
		if (switchUserInfo && DalratorLoginAdapter.hasLogin()) {
			switchUserInfo = false;
			showRatingsList.clear();
			yXBBRateAdapter.notifyDataSetChanged();
			loadDiary(false);
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		loadDiary(false);
	}

	/** The profile arrived after a login here: the baby's name and picture. */
	@Override
	public void afterGetUserInfo(String result) {
		showBaby();
	}

	@Override
	public boolean goBack() {
		// Back first closes the writing page, and leaves the module only when that page is not
		// showing.
		if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
			hideCommentsLayout();
			return true;
		}
		return super.goBack();
	}

	/** The first page of the diary: of the known product, else after finding (or making) it. */
	private void loadDiary(boolean hideDialog) {
		currentState = state_refresh;
		// The stored id is read again on every load, so an id saved by a listener after a lookup
		// is used from then on.
		productId = SpotLiveEngine.userInfo.getInt(key_product_id, 0);
		if (productId > 0) {
			syncRateS(hideDialog);
		} else {
			getProductsOfCurrentUser(hideDialog);
		}
	}

	private void initHeadView() {
		headView = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.yxbb_growing_up_head"), null);
		babyImg = (SpotliveImageView) findViewById(headView, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_baby_img"));
		babyName = (TextView) findViewById(headView, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_baby_name"));
		writeDiary = (AyButton) findViewById(headView, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write"));
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		babyImg.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
		babyName.setTextSize(txtSize + 2);
		writeDiary.setText("记录成长");
		writeDiary.setTextSize(txtSize);
		babyImg.setOnClickListener(new YXBBGrowingUpModuleEditBabyInfoListener(this));
		writeDiary.setOnClickListener(new YXBBGrowingUpModuleWriteDiaryListener(this));
		showBaby();
	}

	private void showBaby() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null) {
			babyName.setText(userInfo.getShowName());
			userInfo.showPersonImg(babyImg);
		} else {
			babyName.setText("宝宝");
			babyImg.setImageResource(DalratorConfSetting.defaultFallbackResource);
		}
	}

	private void initCommentsLayout() {
		commentsLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.yxbb_growing_up_write"), null);
		commentsBack = (ImageView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write_back"));
		dateValue = (TextView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write_date"));
		msgContext = (EditText) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write_msg"));
		imageGrid = (DalratorGridView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write_images"));
		submit = (AyButton) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.yxbb_growing_up_write_submit"));
		commentsBack.setImageResource(ResourceRegistry.getResourceId("R.drawable.back_icon"));
		commentsBack.setOnClickListener(new YXBBGrowingUpModuleCommentsBackListener(this));
		dateValue.setTextSize(txtSize);
		dateValue.setTextColor(ThemeColors.colorBrick);
		dateValue.setOnClickListener(new YXBBGrowingUpModuleDateListener(this));
		msgContext.setTextSize(txtSize);
		msgContext.setHint("记录宝宝的成长,最多" + totalCount + "字");
		msgContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });
		imageGrid.setVerticalSpacing(space);
		imageGrid.setHorizontalSpacing(space);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new UploadImageAdapter();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new YXBBGrowingUpModuleImageGridClickListener(this));
		submit.setText("保存");
		submit.setTextSize(txtSize);
		submit.setOnClickListener(new YXBBGrowingUpModuleSubmitListener(this));
		addView(commentsLayout, params);
		commentsLayout.setVisibility(View.GONE);
	}

	final void showCommentsLayout() {
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
			return;
		}
		// A chosen date is kept; today is filled in only when the field is empty, which
		// hideCommentsLayout makes true for each new entry.
		if (dateValue.getText().toString().equals("")) {
			dateValue.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		commentsLayout.setVisibility(View.VISIBLE);
	}

	/** Closes the writing page and forgets what was written. */
	final void hideCommentsLayout() {
		commentsLayout.setVisibility(View.GONE);
		msgContext.setText("");
		dateValue.setText("");
		imagesUrl.clear();
		imageAdapter.notifyDataSetChanged();
	}

	/** Date picker of the day of the entry. */
	final void showDialog() {
		// The picker always opens on today, not on the date already in the field.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Finds the user's diary product (the first of his products). */
	final void getProductsOfCurrentUser(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The request sends no body of its own (null); the products belong to the logged-in user.
		task.setRequestUrl(DalratorConfSetting.CR_get_All_product, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new YXBBGrowingUpModuleProductsResponseListener(this, hideDialog));
		task.executeFirst(taskTag);
	}

	/** Makes the user's diary product. */
	final void releaseProduct() {
		Map map = new HashMap();
		JSONObject json = new JSONObject();
		try {
			UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			String name = userInfo == null ? "宝宝" : userInfo.getShowName();
			json.put("name", name + "的成长记录");
			// A single free product: quantity 1, price "0". The sku is made unique by the current
			// milliseconds, and startDate is in seconds.
			json.put("quantity", 1);
			json.put("price", "0");
			json.put("shortDescription", "成长记录");
			json.put("description", "成长记录");
			json.put("metaKeywords", "成长记录");
			json.put("sku", "yxbb" + System.currentTimeMillis());
			json.put("eDelivery", "no");
			json.put("startDate", System.currentTimeMillis() / 1000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", json.toString());
		// No files are uploaded; only the requestData field is sent.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, new ArrayList(), map);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		task.setResponseListener(new YXBBGrowingUpModuleReleaseProductResponseListener(this));
		task.executeFirst(taskTag);
	}

	/** Reads a page of the diary: the first when refreshing, the next when loading more. */
	final void syncRateS(boolean hideDialog) {
		// For example, after page 3 a load more asks for page 4, while a refresh always asks for
		// page 1.
		int pageNum = currentState == state_load_more ? page + 1 : 1;
		RateOperationTask task = new RateOperationTask(context, pageNum, productId, RateOperationTask.rate_product);
		task.hideDialog(hideDialog);
		task.setResponseListener(new YXBBGrowingUpModuleRatingsResponseListener(this));
		task.executeFirst(taskTag);
	}

	final void notifySuccessResult(String result) {
		// Both the pull-to-refresh spinner and the load-more footer are closed, whichever request
		// finished.
		listView.onRefreshComplete();
		listView.hideFooterView();
		RateBody rateBody = RateBody.getRateBody(result);
		// An unreadable body or one without rows counts as an empty page.
		List rows = rateBody == null || rateBody.getRows() == null ? new ArrayList() : rateBody.getRows();
		if (currentState == state_load_more) {
			if (rows.size() > 0) {
				page++;
				// A copy of the shown list with the new rows appended becomes the new list; page
				// stays unchanged when no rows came, so the next load more asks for the same page
				// again.
				List all = new ArrayList(showRatingsList);
				all.addAll(rows);
				yXBBRateAdapter.notifyRatings(all);
			} else {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A refresh replaces the whole list and resets page, even when it is empty, which
			// shows the no-data hint.
			page = 1;
			yXBBRateAdapter.notifyRatings(new ArrayList(rows));
		}
	}

	final void notifyFailedResult() {
		// A failure leaves the shown list and page as they were.
		listView.onRefreshComplete();
		listView.hideFooterView();
		Toast.makeText(context, "获取成长记录失败", Toast.LENGTH_SHORT).show();
	}

	/** Saves the entry: date and text, with the photos. */
	final void rateProduct() {
		String message = msgContext.getText().toString().trim();
		// An entry needs a text or at least one photo; blank text alone is refused because of the
		// trim.
		if (message.length() == 0 && imagesUrl.size() == 0) {
			Toast.makeText(context, "请写下宝宝的成长或添加照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (productId <= 0) {
			Toast.makeText(context, "成长记录还没有准备好,请稍后再试", Toast.LENGTH_SHORT).show();
			// Reloading gives the lookup of the diary product another try.
			loadDiary(false);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "write");
			json.put("id", 0);
			json.put("product", productId);
			json.put("priceRating", 5);
			json.put("qualityRating", 5);
			// The message is the date text, a space, then the text; trim drops the space when
			// either part is empty.
			json.put("message", (dateValue.getText().toString() + " " + message).trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map map = new HashMap();
		map.put("requestData", json.toString());
		List files = new ArrayList();
		// Two or more photos are all sent under the field name "images[]", while a single photo
		// goes as "images".
		String fileName = imagesUrl.size() > 1 ? "images[]" : "images";
		for (Object path : imagesUrl) {
			UploadFile file = new UploadFile();
			file.fileName = fileName;
			file.filePath = (String) path;
			files.add(file);
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, files, map);
		task.setCurrentUrl(DalratorConfSetting.CR_Rate_Product);
		task.setUploadListener(new YXBBGrowingUpModuleDiaryUploadListener(this));
		task.executeFirst(taskTag);
	}

	/** Take a photo or pick one. */
	final void showActionSheet() {
		// The context must be a FragmentActivity for both the fragment manager here and the
		// activity results below.
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(new String[] { "拍照", "从相册中获取" })
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Button 0 opens the camera; any other index opens the gallery picker.
		if (index == 0) {
			Intent intent = new Intent(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
		}
	}

	@Override
	public void sendInitImageMessage(String imgPath) {
		super.sendInitImageMessage(imgPath);
		// Each picked or taken image is sent on to cropping; only the cropped path reaches the
		// entry.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		// Once three photos are held, further crops are dropped without a message.
		if (imagesUrl.size() < IMG_count) {
			imagesUrl.add(cropPath);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/** The photos of the entry being written, then an "add" cell while fewer than three. */
	class UploadImageAdapter extends BaseAdapter {
		/**
		 * The gap is taken off the cell width so that the spacing fits inside the quarter-screen
		 * cells.
		 */
		int imageW = gridView_w - space;

		@Override
		public int getCount() {
			int count = imagesUrl.size();
			// For example, with 0 photos there is 1 cell (the add cell), with 2 photos 3 cells,
			// and with 3 photos 3 cells and no add cell.
			return count < IMG_count ? count + 1 : count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageW, imageW));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Positions below the photo count show the file at that path; the one cell after them
			// shows the add picture.
			if (position < imagesUrl.size()) {
				imageView.setImageBitmap(WebImageCache.readBitMap((String) imagesUrl.get(position)));
			} else {
				imageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.upload_info_add"));
			}
			return imageView;
		}
	}

	/** The diary entries: date and text, photos. */
	class YXBBRateAdapter extends BaseAdapter {

		public void notifyRatings(List ratings) {
			// Null becomes an empty list, so getCount never sees null.
			showRatingsList = ratings == null ? new ArrayList() : ratings;
			notifyDataSetChanged();
			if (showRatingsList.size() == 0) {
				showNodataLayout();
				setNodataDesc("还没有成长记录,点击\"记录成长\"写下第一篇");
			} else {
				hideNodataLayout();
			}
		}

		@Override
		public int getCount() {
			return showRatingsList.size();
		}

		@Override
		public Object getItem(int position) {
			return showRatingsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Rows are inflated once and reused; the holder keeps their views and an image adapter
			// per row.
			if (convertView == null) {
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.yxbb_growing_up_item"), null);
				holder = new ItemHolder();
				holder.time = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.yxbb_growing_up_item_time"));
				holder.message = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.yxbb_growing_up_item_message"));
				holder.images = (DalratorGridView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.yxbb_growing_up_item_images"));
				holder.images.setVerticalSpacing(space);
				holder.images.setHorizontalSpacing(space);
				holder.time.setTextSize(txtSize - 1);
				holder.time.setTextColor(ThemeColors.colorGray);
				holder.message.setTextSize(txtSize);
				holder.imgAdapter = new RateUpdateImgAdapter(context, gridView_w - space);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			RateWithImageItem item = (RateWithImageItem) showRatingsList.get(position);
			// The time shown is the entry's modify time; the date the user picked appears only
			// inside the message text.
			holder.time.setText(MousekeTools.getDateFromTime(item.getModifyTime()));
			holder.message.setText(item.getMessage());
			List images = item.getImages();
			// A reused row may have shown photos before, so the grid is hidden again when this
			// entry has none.
			if (images == null || images.size() == 0) {
				holder.images.setVisibility(View.GONE);
			} else {
				holder.images.setVisibility(View.VISIBLE);
				holder.imgAdapter.setImages(images);
				holder.images.setAdapter(holder.imgAdapter);
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one diary row, kept on the row view's tag.
	 */
	static class ItemHolder {
		TextView time;
		TextView message;
		DalratorGridView images;
		RateUpdateImgAdapter imgAdapter;
	}
}
