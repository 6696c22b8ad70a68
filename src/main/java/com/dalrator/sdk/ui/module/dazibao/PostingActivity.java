/*
 * onCreate reads the extras that choose between a forum post and a message-board post, then sets
 * up the title field, message field, emoji panel and picture grid. Pictures come from
 * DalratorCamera or from the album, and album pictures are copied into the cache dir. Their paths
 * are kept in imagesUrl, which the grid adapter and the counter text read, and onDestroy deletes
 * each of those files. Posting goes through postForum (ForumTools) or postOld (an upload task
 * carrying a JSON form). Both paths report to PostingActivityPostResponseListener.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a post with up to three pictures. A forum post (extras
 * "currentPostWay" true, "currentPostForumId", "currentPostTopic") has a title
 * and goes to CR_Forum_post; a message-board post (extra
 * "currentPostTransactionId", the board's level) goes to CR_MESSAGE_URL as the
 * form "dazibao". On success the screen returns "post_result" = "post_ok".
 */
public class PostingActivity extends DalratorActivity implements ActionSheet.ActionSheetListener {
	/**
	 * The most pictures a post can have. addPicture, onActivityResult, the adapter's add cell and
	 * the counter text all check against it.
	 */
	final int IMG_count = 3;

	/**
	 * File paths of the chosen pictures, in the order they were added. Every path is deleted in
	 * onDestroy, camera pictures included.
	 */
	List imagesUrl = new ArrayList();
	UploadImageAdapter imageAdapter;
	Intent intent = new Intent();
	boolean postNew;

	long forumId;
	String topic;
	long transactionId;

	EditText subjectEdit;
	EditText msgEdit;
	TextView imageCountTxt;
	DalratorGridView gridView;
	View faceToolView;
	SelectFaceHelper faceHelper;
	boolean faceIsShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.posting_activity"));
		Intent from = getIntent();
		// Missing extras give a message-board post with forum id and level id 0.
		postNew = from.getBooleanExtra("currentPostWay", false);
		forumId = from.getLongExtra("currentPostForumId", 0);
		topic = from.getStringExtra("currentPostTopic");
		transactionId = from.getLongExtra("currentPostTransactionId", 0);

		TextView title = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.posting_title"));
		title.setText(postNew ? "发帖" : "发表留言");
		findViewById(ResourceRegistry.getResourceId("R.id.posting_close")).setOnClickListener(
				new PostingActivityCloseListener(this));
		findViewById(ResourceRegistry.getResourceId("R.id.posting_send")).setOnClickListener(
				new PostingActivityPostClickListener(this));
		findViewById(ResourceRegistry.getResourceId("R.id.posting_add_picture")).setOnClickListener(
				new PostingActivityAddPictureListener(this));
		findViewById(ResourceRegistry.getResourceId("R.id.posting_face")).setOnClickListener(new FaceClickListener());

		subjectEdit = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.posting_subject"));
		// Only a forum post shows the title field, which checkMsgContext also requires.
		subjectEdit.setVisibility(postNew ? View.VISIBLE : View.GONE);
		msgEdit = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.posting_message"));
		msgEdit.setOnTouchListener(new MessageTouchListener());
		imageCountTxt = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.posting_image_count"));
		faceToolView = findViewById(ResourceRegistry.getResourceId("R.id.posting_face_tool"));

		gridView = (DalratorGridView) findViewById(ResourceRegistry.getResourceId("R.id.posting_gridview"));
		imageAdapter = new UploadImageAdapter(this);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new PostingActivityImageItemClickListener(this));
		// Fills the counter before any picture exists, as "已添加0张,还可以添加3张".
		checkHasImgs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The copies made for this post are removed when the screen is destroyed, whether the post
		// was sent or not.
		for (Object path : imagesUrl) {
			deleteImgCache((String) path);
		}
		imagesUrl.clear();
	}

	/** A post needs text (or, on the message board, at least a picture); a forum post needs a title. */
	final boolean checkMsgContext() {
		if (postNew && subjectEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A forum post with pictures but no text fails. A message-board post with one picture and
		// empty text passes.
		if (msgEdit.getText().toString().trim().length() == 0 && (postNew || imagesUrl.size() == 0)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean hasLogin() {
		if (DalratorLoginAdapter.hasLogin()) {
			return true;
		}
		// The login screen is opened and false is returned, so the caller stops. Nothing here
		// sends the post after the login.
		LoginUiActivity.loginFromClickBtn = true;
		Intent login = new Intent();
		login.setClass(this, LoginUiActivity.class);
		startActivity(login);
		return false;
	}

	private String getMessage() {
		// Both post paths send the text run through ParseEmojiMsgUtil.convertToMsg and then
		// trimmed.
		return ParseEmojiMsgUtil.convertToMsg(msgEdit.getText(), this).trim();
	}

	/** A new forum thread. */
	final void postForum() {
		if (!hasLogin()) {
			return;
		}
		ForumTools.postForum(this, forumId, topic, subjectEdit.getText().toString().trim(), getMessage(), imagesUrl,
				new PostingActivityPostResponseListener(this));
	}

	/** A message on the board of level transactionId. */
	final void postOld() {
		if (!hasLogin()) {
			return;
		}
		// The request carries one form, {formname: "dazibao", data: {item_id, action: "post",
		// message}}, in a JSON array. It goes as the "data" field next to the picture files.
		JSONArray array = new JSONArray();
		try {
			JSONObject data = new JSONObject();
			data.put("item_id", transactionId);
			data.put("action", "post");
			data.put("message", getMessage());
			JSONObject form = new JSONObject();
			form.put("formname", "dazibao");
			form.put("data", data);
			array.put(form);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map map = new HashMap();
		map.put("data", array.toString());
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(this, UploadFile.getUploadFiles(imagesUrl), map);
		// The board post goes to CR_MESSAGE_URL rather than the task's default address.
		task.setCurrentUrl(DalratorConfSetting.CR_MESSAGE_URL);
		task.setResponseListener(new PostingActivityPostResponseListener(this));
		task.execute();
	}

	final void addPicture(int size) {
		// size is the number of pictures already chosen. At three, only the toast is shown and no
		// picker opens.
		if (size >= IMG_count) {
			Toast.makeText(this, "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The keyboard is hidden first so it does not cover the action sheet.
		MousekeTools.hideSoftInputWindow(this);
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles(new String[] { "拍照", "从相册中获取" }).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is "拍照", which opens the camera screen; any other index opens the album picker.
		if (index == 0) {
			Intent camera = new Intent();
			camera.setClass(this, DalratorCamera.class);
			startActivityForResult(camera, DazibaoModule.RESULT_TAKE_PHOTO);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, DazibaoModule.RESULT_LOAD_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result adds nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String path = null;
		if (requestCode == DazibaoModule.RESULT_TAKE_PHOTO) {
			// The camera screen returns a file path in an extra. The album returns a URI, which is
			// copied to a file so that the path can be deleted later.
			path = data.getStringExtra(DalratorCamera.ImagePath);
		} else if (requestCode == DazibaoModule.RESULT_LOAD_IMAGE && data.getData() != null) {
			path = copyToCache(data);
		}
		// A picture is added only while there is room, so the list never grows past IMG_count.
		if (path != null && imagesUrl.size() < IMG_count) {
			imagesUrl.add(path);
			imageAdapter.notifyDataSetChanged();
			checkHasImgs();
		}
	}

	/** A picture from the album is copied, so that removing it later never touches the album. */
	private String copyToCache(Intent data) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Each copy is named after the current time, for example posting_<millis>.jpg in the
			// app's cache dir.
			File file = new File(getCacheDir(), "posting_" + System.currentTimeMillis() + ".jpg");
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies 8 KB at a time until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or copying returns null, so onActivityResult adds nothing.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	final void deleteImgCache(String path) {
		MousekeTools.deleteFile(new File(path));
	}

	final void checkHasImgs() {
		int size = imagesUrl.size();
		// With 2 pictures, for example, this shows "已添加2张,还可以添加1张".
		imageCountTxt.setText("已添加" + size + "张,还可以添加" + (IMG_count - size) + "张");
	}

	final void showDeleteDazibaoDialog(String absolutePath) {
		// The button labelled with R.string.positive runs PostingActivityRemoveImageListener for
		// this path. The other button has no listener and only closes the dialog.
		new CustomDialog.Builder(this).setTitle("删除图片 ?")
				.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
						new PostingActivityRemoveImageListener(this, absolutePath))
				.setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), null).create().show();
	}

	final void hideFaceToolView() {
		// faceIsShowing mirrors the panel's visibility; FaceClickListener toggles the panel on it.
		faceIsShowing = false;
		faceToolView.setVisibility(View.GONE);
	}

	final void showFaceToolView() {
		faceIsShowing = true;
		faceToolView.setVisibility(View.VISIBLE);
		// The keyboard is hidden so that it and the emoji panel are not shown together.
		MousekeTools.hideSoftInputWindow(this);
	}

	/** Shows or hides the emoji panel. */
	class FaceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The SelectFaceHelper is built on the first tap, bound to the panel view, and reused
			// afterwards.
			if (faceHelper == null) {
				faceHelper = new SelectFaceHelper(PostingActivity.this, faceToolView);
				faceHelper.setFaceOpreateListener(new FaceOperateListener());
			}
			if (faceIsShowing) {
				hideFaceToolView();
			} else {
				showFaceToolView();
			}
		}
	}

	/** Puts the chosen emoji into the text, or removes the last one. */
	class FaceOperateListener implements SelectFaceHelper.OnFaceOprateListener {
		@Override
		public void onFaceSelected(SpannableString spannableString) {
			if (spannableString != null) {
				// The emoji is appended at the end of the text, not at the cursor.
				msgEdit.append(spannableString);
			}
		}

		@Override
		public void onFaceDeleted() {
			// Deletion works back from the cursor; nothing is removed when the cursor is at the
			// start.
			int end = msgEdit.getSelectionStart();
			String content = msgEdit.getText().toString();
			if (end <= 0) {
				return;
			}
			// A bracketed run that ends just before the cursor is removed as one unit, so
			// "hi[smile]" with the cursor at the end becomes "hi". Otherwise, or when no "[" comes
			// before it, one character is removed.
			if ("]".equals(content.substring(end - 1, end))) {
				int start = content.lastIndexOf("[", end - 1);
				if (start >= 0) {
					msgEdit.getText().delete(start, end);
					return;
				}
			}
			msgEdit.getText().delete(end - 1, end);
		}
	}

	/** Typing closes the emoji panel. */
	class MessageTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideFaceToolView();
			// Returning false lets the EditText still handle the touch, which places the cursor
			// and opens the keyboard.
			return false;
		}
	}

	/** The chosen pictures, each with a delete button, then the "add" cell. */
	class UploadImageAdapter extends BaseAdapter {
		final PostingActivity activity;
		final Context context;
		FrameLayout.LayoutParams imageParams;
		AbsListView.LayoutParams cellParams;

		UploadImageAdapter(PostingActivity activity) {
			this.activity = activity;
			this.context = activity;
			// Cells are square, a quarter of the screen width on each side; a 720 px screen gives
			// 180 px.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			imageParams = new FrameLayout.LayoutParams(size, size);
			cellParams = new AbsListView.LayoutParams(size, size);
		}

		/** One cell per picture, and while there is room a last cell to add one. */
		@Override
		public int getCount() {
			int size = imagesUrl.size();
			// For example, 0 pictures give 1 cell (only add), 2 give 3, and 3 give 3 with no add
			// cell.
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
			View cell = View.inflate(context, ResourceRegistry.getResourceId("R.layout.post_image_item"), null);
			cell.setLayoutParams(cellParams);
			ImageView image = (ImageView) cell.findViewById(ResourceRegistry.getResourceId("R.id.post_image_item_img"));
			image.setLayoutParams(imageParams);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageView delete = (ImageView) cell.findViewById(ResourceRegistry.getResourceId("R.id.post_image_item_delete"));
			// The cell at position imagesUrl.size() is the add cell, which exists only while there
			// is room. It gets no listeners here, so taps on it reach the grid's item click
			// listener.
			if (position == imagesUrl.size()) {
				image.setImageResource(ResourceRegistry.getResourceId("R.drawable.post_image_add"));
				delete.setVisibility(View.GONE);
			} else {
				// Each time the cell is built, the picture is read from its file path through
				// WebImageCache.readBitMap. The preview and delete listeners are given the cell's
				// position in imagesUrl.
				image.setImageBitmap(WebImageCache.readBitMap((String) imagesUrl.get(position)));
				image.setOnClickListener(new ImagePreviewClickListener(this, position));
				delete.setOnClickListener(new ImageDeleteClickListener(this, position));
			}
			return cell;
		}
	}
}
