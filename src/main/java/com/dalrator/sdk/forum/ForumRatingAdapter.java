/*
 * Lists forum posts, each with the poster's avatar and name, the post text and a five-column
 * picture grid. Sizes are derived once in the constructor from the screen width. Each inflated row
 * keeps its own ForumPictureAdapter in a DazibaoViewHolder tag, which is pointed at the current
 * message's images on every rebind. Empty text, an absent image list or a missing user hides the
 * matching views.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class ForumRatingAdapter extends BaseAdapter {
	private Context context;
	List messages;
	private BitmapDisplaySize displaySize;
	private int width;
	private int gridViewSpace;
	private int userImgSize;
	private int titleSize;

	public ForumRatingAdapter(Context context) {
		this.context = context;
		messages = new ArrayList();
		displaySize = new BitmapDisplaySize();
		// displaySize is set to the screen width and a 16:9 height; 1080 px gives 1080 * 9 / 16 =
		// 607 after integer division.
		width = SpotliveTabBarRootActivity.dm.widthPixels;
		int v_height = SpotliveTabBarRootActivity.dm.widthPixels * 9 / 16;
		displaySize.setWidth(width);
		displaySize.setHeight(v_height);
		// Spacing is 1/60 of the screen width (18 px on 1080, with half that, 9 px, between rows)
		// and the avatar is 1/8 (135 px).
		gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		titleSize = DalratorConfSetting.window_title_txtsize - 3;
	}

	public void setMessages(List messages) {
		this.messages = messages;
	}

	public void notifyDatas() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View v, ViewGroup parent) {
		// The message is fetched first because the binding below uses it for both fresh and
		// recycled rows.
		final ForumMessage message = (ForumMessage) messages.get(position);
		DazibaoViewHolder holder = null;
		if (v == null) {
			v = View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.forum_rate_item"), null);
			holder = new DazibaoViewHolder();
			holder.user_img = (SpotliveImageView) v.findViewById(ResourceRegistry
					.getResourceId("R.id.forum_rate_item_user_img"));
			holder.user_img.setLayoutParams( new LinearLayout.LayoutParams(userImgSize, userImgSize));
			holder.user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.user_img.setBgTransparent(true);
			holder.userName_txt = (TextView_Login) v
					.findViewById(ResourceRegistry.getResourceId("R.id.forum_rate_item_user_name"));
			holder.userName_txt.setTextSize(titleSize);
			holder.description = (TextView_Login) v
					.findViewById(ResourceRegistry.getResourceId("R.id.forum_rate_item_desc"));
			holder.dalratorGridView = (DalratorGridView) v
					.findViewById(ResourceRegistry.getResourceId("R.id.forum_rate_item_gridview"));
			holder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
			holder.dalratorGridView.setVerticalSpacing(gridViewSpace / 2);
			holder.forumPictureAdapter = new ForumPictureAdapter(context);
			// Five columns are laid out using the same spacing, so on a 1080 px screen each cell
			// is 198 px.
			holder.forumPictureAdapter.setGridViewSpaceAndCloum(gridViewSpace,
					5);
			holder.userName_txt.setTextColor(Color.BLACK);
			v.setBackgroundColor(ThemeColors.colorWhite);
			
			v.setTag(holder);
		} else {
			holder = (DazibaoViewHolder) v.getTag();
		}

		final List images = message.getImages();
		// A null or empty image list hides the grid; otherwise the row's picture adapter gets the
		// new list and is set on the grid again so it reloads.
		if (images == null || images.size() == 0) {
			holder.dalratorGridView.setVisibility(View.GONE);
		} else {
			holder.dalratorGridView.setVisibility(View.VISIBLE);
			holder.forumPictureAdapter.setImages(images);
			holder.dalratorGridView.setAdapter(holder.forumPictureAdapter);
		}
		// 帖子文字
		String text = message.getMessage();
		// An empty post text hides the description. Visibility is set in both branches so a
		// recycled row does not keep the previous post's state.
		if (text.equals("")) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(text);
		}
		// 发帖用户
		UserInfo u = message.getUserInfo();
		// Without a UserInfo both the avatar and the name are hidden; otherwise the avatar is
		// loaded through UserInfo.showPersonImg and the display name is shown.
		if (u != null) {
			holder.user_img.setVisibility(View.VISIBLE);
			holder.userName_txt.setVisibility(View.VISIBLE);
			u.showPersonImg(holder.user_img);
			holder.userName_txt.setText(u.getDisplayName());
		} else {
			holder.user_img.setVisibility(View.GONE);
			holder.userName_txt.setVisibility(View.GONE);
		}

		return v;
	}

	class ViewHolder {
		TextView title;
		TextView name;
		TextView time;
	}
}
