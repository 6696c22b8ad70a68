/*
 * Builds the thread screen from the two static fields, then fills a refreshable list whose header
 * shows the thread's own message and whose rows are the comments. Paging is tracked by
 * currentState and nextPage. A refresh reloads page 1 and replaces the rows, while a load-more
 * asks for nextPage and appends. Both paths end in notifySuccessResult or notifyFailedResult,
 * which close the matching list indicator. The hidden comment panel holds the text box and a grid
 * of up to three cropped pictures, which come back through sendCropImageMessage;
 * hideCommentsLayout, also used by goBack while the panel is open, empties the text and deletes
 * those picture files.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum thread (type 100094): the message chosen in ForumModule
 * (forumMessage, in forum currentForumId) above its comments, which are read
 * page by page (CR_Forum_toViewMessage); a logged-in user can add a comment
 * with up to three pictures (CR_Forum_post).
 */
public class ForumRatingModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	/**
	 * Read by setAndStart and getMessages, so it must be set before the module starts; when it is
	 * null the screen shows only the no-data notice.
	 */
	public static ForumMessage forumMessage;
	public static long currentForumId;

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private static final int IMG_count = 3;

	/**
	 * Decides both which page getMessages asks for and which indicator afterOperationList closes:
	 * REFRESH means page 1 and replace, LoadMore means nextPage and append.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * The page a load-more asks for; every successful refresh sets it back to 2.
	 */
	private int nextPage = firstPage;
	/**
	 * showMessages is the list handed to ratingAdapter, so it is cleared and refilled in place
	 * rather than replaced; allMessages gathers the loaded pages.
	 */
	private List showMessages = new ArrayList();
	private List allMessages = new ArrayList();
	private ForumRatingAdapter ratingAdapter;
	private LinearLayout headView;
	private TextView commentCountTxt;

	LinearLayout commentsLayout;
	EditText msgContext;
	/**
	 * Paths of the cropped picture files for the comment being written, never more than IMG_count
	 * of them.
	 */
	List imagesUrl = new ArrayList();
	UploadImageAdapter imageAdapter;

	public ForumRatingModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		listView.setDividerHeight((int) MousekeTools.getRightSize(1, 0, 0));
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// Without a message nothing else is built (no list listeners, no comment panel), so
		// getMessages, which reads the message id, is never reached.
		if (forumMessage == null) {
			setNodataDesc("帖子不存在");
			showNodataLayout();
			return;
		}
		setTitle(forumMessage.getTitle());
		initHeadView();
		// The header is added before setAdapter; before API 19 a ListView header added after
		// setAdapter throws.
		listView.addHeaderView(headView);
		currentLayout.addView(listView, params);
		ratingAdapter = new ForumRatingAdapter(context);
		ratingAdapter.setMessages(showMessages);
		listView.setAdapter(ratingAdapter);
		listView.setOnRefreshListener(new ForumRatingModuleRefreshListener(this));
		listView.setOnLoadMoreListener(new ForumRatingModuleLoadMoreListener(this));

		AyButton commentBtn = (AyButton) findViewById(this, ResourceRegistry.getResourceId("R.id.title_right"));
		commentBtn.setText("评论");
		commentBtn.setVisibility(View.VISIBLE);
		commentBtn.setOnClickListener(new ForumRatingModuleCommentButtonListener(this));

		initCommentsLayout();
		// currentState is still REFRESH here, so the first request asks for page 1.
		getMessages(false);
	}

	/** The thread's own message, shown above the comments. */
	private void initHeadView() {
		// Padding is a fortieth of the screen width, e.g. 18 pixels on a 720-pixel-wide screen.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headView.setBackgroundColor(ThemeColors.colorWhite);
		TextView title = new TextView(context);
		title.setText(forumMessage.getTitle());
		title.setTextSize(DalratorConfSetting.window_title_txtsize);
		title.setTextColor(Color.BLACK);
		title.setPadding(pad, pad, pad, 0);
		headView.addView(title);
		// A second ForumRatingAdapter over a one-item list draws the thread's message with the
		// same row layout as the comments, and that row view goes straight into the header.
		ForumRatingAdapter messageAdapter = new ForumRatingAdapter(context);
		List message = new ArrayList();
		message.add(forumMessage);
		messageAdapter.setMessages(message);
		headView.addView(messageAdapter.getView(0, null, headView));
		commentCountTxt = new TextView(context);
		commentCountTxt.setTextSize(DalratorConfSetting.window_title_txtsize - 4);
		commentCountTxt.setTextColor(ThemeColors.colorGray);
		commentCountTxt.setPadding(pad, pad, pad, pad);
		headView.addView(commentCountTxt);
		updateCommentCount();
	}

	private void updateCommentCount() {
		// Only the label changes: "暂无评论" while no comment is loaded, "全部评论" once at least one is;
		// no number is shown.
		if (showMessages.size() == 0) {
			commentCountTxt.setText("暂无评论");
		} else {
			commentCountTxt.setText("全部评论");
		}
	}

	private void initCommentsLayout() {
		commentsLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.forum_rating_comments"), null);
		findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.forum_rating_comments_back"))
				.setOnClickListener(new ForumRatingModuleCommentsBackListener(this));
		findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.forum_rating_comments_send"))
				.setOnClickListener(new ForumRatingModuleCommentsSendListener(this));
		msgContext = (EditText) findViewById(commentsLayout,
				ResourceRegistry.getResourceId("R.id.forum_rating_comments_context"));
		DalratorGridView gridView = (DalratorGridView) findViewById(commentsLayout,
				ResourceRegistry.getResourceId("R.id.forum_rating_comments_gridview"));
		imageAdapter = new UploadImageAdapter();
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new ForumRatingModuleImageGridClickListener(this));
		addView(commentsLayout, params);
		commentsLayout.setVisibility(View.GONE);
	}

	/** Commenting needs a logged-in user; otherwise the login screen opens. */
	final boolean gongnengIsCanClick() {
		// A logged-in user gets true at once; otherwise the login screen is flagged as opened from
		// a button and started, and the caller gets false.
		if (DalratorLoginAdapter.hasLogin()) {
			return true;
		}
		LoginUiActivity.loginFromClickBtn = true;
		Intent intent = new Intent();
		intent.setClass(context, LoginUiActivity.class);
		context.startActivity(intent);
		return false;
	}

	final void showCommentsLayout() {
		// after a comment the list is read again from its first page
		currentState = REFRESH;
		commentsLayout.setVisibility(View.VISIBLE);
		msgContext.requestFocus();
	}

	final void hideCommentsLayout() {
		// Discards the whole draft: text, picture files on disk, the path list and the grid, then
		// closes the keyboard.
		commentsLayout.setVisibility(View.GONE);
		msgContext.setText("");
		for (Object path : imagesUrl) {
			deleteImgCache((String) path);
		}
		imagesUrl.clear();
		imageAdapter.notifyDataSetChanged();
		MousekeTools.hideSoftInputWindow(context);
	}

	@Override
	public boolean goBack() {
		// The back key first closes an open panel and is consumed. Only with the panel closed does
		// it leave the screen. The null check covers a missing thread, where the panel is never
		// built.
		if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
			hideCommentsLayout();
			return true;
		}
		return super.goBack();
	}

	final void getMessages(boolean loading) {
		// The page number comes from getCurrentPage, so currentState must be set before this call.
		ForumTools.toViewRatingsOfForums(context, currentForumId, forumMessage.getId(), getCurrentPage(), loading,
				new ForumRatingModuleRatingsResponseListener(this));
	}

	private int getCurrentPage() {
		// After one refresh and one non-empty load-more nextPage is 3, so a load-more asks for
		// page 3 while a refresh still asks for page 1.
		return currentState == LoadMore ? nextPage : firstPage;
	}

	final void notifySuccessResult(String json) {
		List messages = ForumMessage.getForumMessages(json);
		// Load-more advances nextPage only when the page had rows, so an empty page is asked for
		// again next time: nextPage 3 and an empty answer leaves it at 3.
		if (currentState == LoadMore) {
			allMessages.addAll(messages);
			if (messages.size() > 0) {
				++nextPage;
			}
		} else {
			allMessages.clear();
			allMessages.addAll(messages);
			nextPage = firstPage + 1;
		}
		showMessages.clear();
		showMessages.addAll(allMessages);
		ratingAdapter.notifyDatas();
		updateCommentCount();
		afterOperationList();
	}

	final void notifyFailedResult() {
		// On failure the rows and the paging stay as they were; the indicator is still closed so
		// the list does not stay busy.
		ratingAdapter.notifyDatas();
		afterOperationList();
	}

	private void afterOperationList() {
		if (currentState == LoadMore) {
			listView.hideFooterView();
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// The picture is opened in the crop screen, and its result is requested with
		// DazibaoModule.RESULT_CropImage.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		// A null path or a fourth picture is dropped, keeping imagesUrl at most IMG_count long.
		if (cropPath != null && imagesUrl.size() < IMG_count) {
			imagesUrl.add(cropPath);
			imageAdapter.notifyDataSetChanged();
		}
	}

	final void showActionSheet() {
		MousekeTools.hideSoftInputWindow(context);
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(new String[] { "拍照", "从相册中获取" })
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0, "拍照", opens the app's camera; any other index opens the gallery picker.
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
		}
	}

	final void deleteImgCache(String path) {
		MousekeTools.deleteFile(new File(path));
	}

	final void showDeleteImgDialog(String imagePath) {
		// The dialog uses the context of the activity on top of ActivityStack, and falls back to
		// the module's context when that yields null.
		Context dialogContext = (Context) ActivityStack.peek().get();
		// The delete listener sits in the negative-button slot labelled with R.string.positive;
		// the positive slot, labelled R.string.cancle, only closes the dialog.
		new CustomDialog.Builder(dialogContext == null ? context : dialogContext).setTitle("删除图片 ?")
				.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
						new ForumRatingModuleDeleteImageListener(this, imagePath))
				.setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), null).create().show();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(headView);
		allViewsInLayout.add(commentsLayout);
	}

	/** The pictures of the comment being written, then the "add" cell while there is room. */
	class UploadImageAdapter extends BaseAdapter {
		final ForumRatingModule module = ForumRatingModule.this;
		FrameLayout.LayoutParams imageParams;
		AbsListView.LayoutParams cellParams;

		UploadImageAdapter() {
			// Cells are square, a quarter of the screen width, e.g. 180 pixels on a 720-pixel
			// screen.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			imageParams = new FrameLayout.LayoutParams(size, size);
			cellParams = new AbsListView.LayoutParams(size, size);
		}

		@Override
		public int getCount() {
			int size = imagesUrl.size();
			// While fewer than IMG_count pictures exist, one extra cell is counted for the add
			// button: 2 pictures give 3 cells, and 3 pictures give exactly 3.
			return size < IMG_count ? size + 1 : size;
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
			// A new cell is inflated on every call instead of reusing convertView, so the
			// listeners set here always match this position.
			View cell = View.inflate(context, ResourceRegistry.getResourceId("R.layout.post_image_item"), null);
			cell.setLayoutParams(cellParams);
			ImageView image = (ImageView) cell.findViewById(ResourceRegistry.getResourceId("R.id.post_image_item_img"));
			image.setLayoutParams(imageParams);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageView delete = (ImageView) cell.findViewById(ResourceRegistry.getResourceId("R.id.post_image_item_delete"));
			// The index equal to imagesUrl.size() exists only when getCount added the add cell;
			// that cell gets no delete icon and no listeners.
			if (position == imagesUrl.size()) {
				image.setImageResource(ResourceRegistry.getResourceId("R.drawable.post_image_add"));
				delete.setVisibility(View.GONE);
			} else {
				image.setImageBitmap(WebImageCache.readBitMap((String) imagesUrl.get(position)));
				// Both listeners carry the position, which is the picture's index in imagesUrl.
				image.setOnClickListener(new ForumRatingModuleUploadImageAdapterPreviewListener(this, position));
				delete.setOnClickListener(new ForumRatingModuleUploadImageAdapterDeleteListener(this, position));
			}
			return cell;
		}
	}
}
