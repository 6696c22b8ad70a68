/*
 * Binds a list of ForumMessage objects to rows inflated from a layout looked up by name through
 * ResourceRegistry, showing title, poster name, formatted creation time and two badges. The owner
 * hands over its list with setMessages and calls notifyDatas after changing it. getView keeps a
 * ViewHolder as each row's tag, so the colour and size styling runs once per inflated row while
 * data is rebound on every call.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageAdapter extends BaseAdapter {
	Context context;
	List messages;
	/**
	 * Derived from the configured window title size minus 3, and the badges use 2 less again; for
	 * example, a size of 18 gives 15 for title, name and time and 13 for the badges.
	 */
	int textSize = 0;

	public ForumMessageAdapter(Context context) {
		this.context = context;
		messages = new ArrayList();
		textSize = DalratorConfSetting.window_title_txtsize - 3;
	}

	/**
	 * Stores the caller's list reference, so ForumModule's later edits to that same list appear
	 * once notifyDatas is called.
	 */
	public void setMessages(List messages) {
		this.messages = messages;
	}

	public void notifyDatas() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return messages.size();
	}

	/**
	 * Returns the position itself rather than the message; callers index their own list, as
	 * ForumModule does with showMessages.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated, has its views looked up and styled, and gets the holder as
		// its tag; a recycled row skips straight to rebinding below.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.forum_message_item"), null);
			holder.title = (TextView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_message_item_title"));
			holder.name = (TextView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_message_item_name"));
			holder.time = (TextView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_message_item_time"));
			holder.top = (TextView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_message_item_top"));
			holder.best = (TextView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_message_item_best"));
			holder.top.setBackgroundColor(ThemeColors.colorOliveGreen);
			holder.best.setBackgroundColor(ThemeColors.colorPink);
			holder.time.setTextColor(ThemeColors.colorGray);
			holder.name.setTextColor(ThemeColors.colorGray);
			holder.top.setTextColor(ThemeColors.colorWhite);
			holder.best.setTextColor(ThemeColors.colorWhite);
			holder.title.setTextSize(textSize);
			holder.name.setTextSize(textSize);
			holder.time.setTextSize(textSize);
			holder.top.setTextSize(textSize - 2);
			holder.best.setTextSize(textSize - 2);
			v.setBackgroundColor(ThemeColors.colorIvory);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ForumMessage message = (ForumMessage) messages.get(position);
		holder.title.setText(message.getTitle());
		UserInfo u = message.getUserInfo();
		if (u != null)
			holder.name.setText(u.getShowName());
		holder.time.setText(ShopOrder.getStrTime(message.getCreated()));
		// A badge shows only for a positive count, so 0 or a negative value hides it; visibility
		// is set in both branches because a recycled row may still carry the previous row's state.
		if (message.getTagged() <= 0) {
			holder.top.setVisibility(View.GONE);
		} else {
			holder.top.setVisibility(View.VISIBLE);
		}
		holder.top.setText("顶");
		if (message.getAwarded() <= 0) {
			holder.best.setVisibility(View.GONE);
		} else {
			holder.best.setVisibility(View.VISIBLE);
		}
		holder.best.setText("精");

		return v;
	}

	/**
	 * Caches the five TextViews found at inflation so rebinding avoids findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView name;
		TextView time;
		TextView top;
		TextView best;

	}
}
