/*
 * Sends a follow or cancel-follow request for one item and then updates the local following list
 * from the reply. The request posts a JSON array as the "data" field, with an optional image file.
 * A static map holds the ids with a request in flight: hasExcused creates the map and reports
 * whether an id is pending, doInBackground adds the id and onPostExecute removes it. hasExcused
 * therefore has to be called before the first execute.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

public class UploadFollowJsonToServer extends BaseTask {
	private String imageFilePath;
	private JSONArray obj;
	private String uploadUrl;
	UserInfoInterface userInfoInterface;
	int action;
	Long itemId;
	/**
	 * Keyed by item id; the value is always true, so only the key matters.
	 */
	private static Map itemIdsRequest = null;

	public UploadFollowJsonToServer(String imageFilePath, JSONArray content,
			String uploadUrl, Context context,
			UserInfoInterface userInfoInterface, int action, Long itemId) {
		super(context);
		if (imageFilePath != null)
			this.imageFilePath = imageFilePath;
		this.obj = content;
		this.uploadUrl = uploadUrl;
		this.context = context;
		this.userInfoInterface = userInfoInterface;
		this.action = action;
		this.itemId = itemId;
	}

	public static boolean hasExcused(Long itemId) {
		if (itemIdsRequest == null) {
			itemIdsRequest = new HashMap();
		}
		return itemIdsRequest.containsKey(itemId);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// The id counts as pending from when the task starts running until onPostExecute.
		itemIdsRequest.put(itemId, true);
		HttpPost entityRequest = new HttpPost(uploadUrl);
		Req_DefaultHeader requestprocess = new Req_DefaultHeader();
		requestprocess.processHttpParams(entityRequest, null);
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("data", obj.toString());
		List<UploadFile> list = null;
		if (imageFilePath != null) {
			list = new ArrayList<UploadFile>();
			UploadFile uploadPic = new UploadFile();
			File imageFileFile = new File(imageFilePath);
			uploadPic.fileName = imageFileFile.getName();
			uploadPic.filePath = imageFilePath;
			list.add(uploadPic);
		}
		return MousekeTools.sendUploadFileRequest(entityRequest, list, postMap);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		itemIdsRequest.remove(itemId);
		String contentString = result.getContent();
		// Action 1 is handled as follow and 0 as cancel follow; any other value does nothing
		// beyond clearing the pending id.
		if (result.getResultCode() == 0) {
			switch (action) {
			case 1:
				AyLog.d("Following", "action_follow--->" + contentString);
				String str = "";
				int feedback = 0;
				try {
					try {
						JSONArray jsonArray = new JSONArray(contentString);
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							// The value at index 0 is read and turned into an int. Example: "[1]"
							// gives feedback 1; "[]" leaves str empty, parseInt throws, and
							// feedback stays 0.
							Object data = jsonArray.opt(0);
							str = data.toString();
							AyLog.d("Message", "解析数组之后的str:" + str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AyLog.d("Message", "解析数组之后的异常:" + e.getMessage());
					}
					feedback = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Feedback 0, which includes any reply that could not be parsed, reloads the whole
				// following list from the server, but only when the reply is a JSON array. Any
				// other value marks just this item in the database and refreshes the adapter.
				if (feedback == 0) {
					try {
						new JSONArray(contentString);// 返回内容须为 JSON 数组
						DalratorFollowAdapter.getFollowingList(context,
								userInfoInterface);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					List itemIds = new ArrayList();
					itemIds.add(itemId);
					DalratorFollowAdapter.saveFollowingToDb(itemIds, false);
					userInfoInterface.updateAdapter(null);
				}

				break;
			case 0:
				AyLog.d("Following", "action_cancel_follow--->" + contentString);
				str = "";
				int check = 0;
				try {
					try {
						JSONArray jsonArray = new JSONArray(contentString);
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							Object data = jsonArray.opt(0);
							str = data.toString();
							AyLog.d("Message", "解析数组之后的str:" + str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AyLog.d("Message", "解析数组之后的异常:" + e.getMessage());
					}
					check = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Same parsing as the follow case, but a nonzero check removes the item's stored
				// following entry instead of saving one.
				if (check == 0) {
					try {
						new JSONArray(contentString);// 返回内容须为 JSON 数组
						DalratorFollowAdapter.getFollowingList(context,
								userInfoInterface);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					DalratorFollowAdapter.deleteFollowingFromItemId(itemId);
					userInfoInterface.updateAdapter(null);
				}

				break;

			}
		} else {
			// A nonzero result code changes no stored data and only shows a short message.
			Toast.makeText(context, "follow faile", Toast.LENGTH_SHORT).show();
			AyLog.d("Following", "follow faile --->" + contentString);
		}

	}

}
