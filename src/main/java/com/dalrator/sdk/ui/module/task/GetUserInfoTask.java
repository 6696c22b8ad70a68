/*
 * Posts caller-built Req_UserInfo_all parameters to the all-user-info URL. On result code 0 it
 * pulls the item ids out of the reply, writes them through DalratorFollowAdapter, and passes the
 * raw JSON to the optional UserInfoInterface.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * Fetches all user info and saves the followed items.
 */
public class GetUserInfoTask extends BaseTask {

	private Req_UserInfo_all rua;

	private UserInfoInterface userInfoInterface;

	public GetUserInfoTask(Req_UserInfo_all rua, Context context,
			UserInfoInterface userInfoInterface) {
		super(context);
		this.rua = rua;
		this.context = context;
		this.userInfoInterface = userInfoInterface;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_UserInfo_ALL_URL);
		rua.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, this.context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result.getResultCode() == 0) {

			String content = result.getContent();

			List followingList = getItemIds(content);

			// When the reply holds no items, getItemIds returns null and that null is what gets
			// passed here.
			DalratorFollowAdapter.saveFollowingToDb(followingList, true);
			if (userInfoInterface != null)
				userInfoInterface.updateAdapter(content);
		}
	}

	/**
	 * Parses items with Item.completeModify and keeps their ids in order. For example, three items
	 * give a three-element list, but zero items give null rather than an empty list.
	 */
	private List getItemIds(String content) {
		List notelist = JsonParser.getNoteList(content, Item.completeModify);
		int size = notelist.size();
		if (size == 0)
			return null;
		List itemIds = new ArrayList();
		for (int i = 0; i < size; i++) {
			Item item = (Item) notelist.get(i);
			itemIds.add(item.getItemId());
		}
		return itemIds;
	}
}
