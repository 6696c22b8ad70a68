/*
 * Shows the user's followers in a list. onCreate creates an empty list and at once starts a
 * GetUserInfoTask for the follower data. The task calls back updateAdapter with a JSON array
 * string, and each element is turned into a UserInfo and appended. The data loads once for each
 * fragment creation and is appended, not replaced. As in the favorites list, the Context comes
 * from a static field set by newInstance.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FollowersFragment extends Fragment implements UserInfoInterface{
	private final static String TAG = "TestFragment";
	
	private RefreshListView listView;
	private List items;
	FragmentGuanzhuAdapter adapter;
	/**
	 * This is static and shared by all instances, and the latest newInstance call decides its
	 * value. The task and the adapter both use it.
	 */
	private static Context context;
	
	public static FollowersFragment newInstance(Context context) {
		FollowersFragment fragment = new FollowersFragment();
		FollowersFragment.context = context;
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (true) {
			Log.d(TAG, "TestFragment-----onCreate");
		}
		
		// The list must exist before the task starts, because the callback appends to it.
		items = new ArrayList();
		
		Req_UserInfo_all a = new Req_UserInfo_all("follower", 200, 1);
		// The request goes out before any view exists, so the reply may arrive while the adapter
		// is still null.
		new GetUserInfoTask(a, context, this).execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (true) {
			Log.d(TAG, "TestFragment-----onCreateView");
		}
		
		View view = inflater.inflate(ResourceRegistry.getResourceId("R.layout.lay1"), container, false);
		
		// Without a context, the list is left with no adapter.
		if (context != null) {
			listView = (RefreshListView) view.findViewById(ResourceRegistry.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentGuanzhuAdapter(context);
			listView.setAdapter(adapter);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "TestFragment-----onDestroy");
	}
	
	@Override
	public void updateAdapter(String provider) {
		// If parsing fails, the error is printed and any users already added stay in the list. The
		// adapter is still notified.
		try {
			JSONArray a = new JSONArray(provider);
			for (int i = 0, t = a.length(); i < t; i++) {
				// Each array element is read as a string and handed to UserInfo.getUserInfo.
				// Entries pile up across calls because nothing is cleared first.
				items.add(UserInfo.getUserInfo(a.optString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the views do not exist yet, the data still waits in items, and a later adapter
		// reads it through getCount.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	
	/**
	 * Builds rows the same way as the favorites adapter, but binds UserInfo objects. getItem
	 * returns the position and getItemId always returns 0.
	 */
	class FragmentGuanzhuAdapter extends BaseAdapter {
	LinearLayout layout;
	LinearLayout reLayout;
	Context context;
	int imageSize;
	
	public FragmentGuanzhuAdapter(Context context) {
		this.context = context;
		
		// The square avatar side is one eighth of the screen height, and each text line gets half
		// of that.
		imageSize = SpotliveTabBarRootActivity.getScreenHeight()/8;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		SingleItemModuleViewHolder holder;
		if (contentView == null) {

			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			reLayout = new LinearLayout(context);
			reLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			reLayout.setOrientation(LinearLayout.VERTICAL);

			holder = new SingleItemModuleViewHolder();
			
			holder.spotliveImageView = new SpotliveImageView(context);
			layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(imageSize, imageSize));
			
			holder.txt_title = new TextView(context);
			holder.txt_subTitle = new TextView(context);
			holder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size-5);
			holder.txt_title.setPadding(3, 8, 0, 5);
			holder.txt_subTitle.setTextSize(DalratorConfSetting.listview_title_text_size-6);
			holder.txt_subTitle.setPadding(3, 5, 0, 8);

			reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageSize / 2));
			reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageSize / 2));
			
			holder.txt_title.setGravity(80);
			holder.txt_subTitle.setGravity(80);
			
			reLayout.setPadding(8, 0, 0, 0);
			layout.addView(reLayout);

			layout.setPadding(5, 5, 5, 5);
			layout.setFocusable(false);
			
			layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
			contentView = layout;

			contentView.setTag(holder);
		} else {
			holder = (SingleItemModuleViewHolder) contentView.getTag();
		}

		// This list has no header offset; position indexes items directly.
		UserInfo u = (UserInfo) items.get(position);

		holder.txt_title.setLines(2);
		holder.txt_title.setEllipsize(TruncateAt.END);

		holder.txt_subTitle.setLines(2);
		holder.txt_subTitle.setEllipsize(TruncateAt.END);

		// The title shows the display name and the subtitle shows the provider.
		holder.txt_title.setText(u.getDisplayName());
		holder.txt_subTitle.setText(u.getProvider());

		String originalString = u.getAvatar();
		// imageId stays 0 when the avatar is not an integer. For example, an avatar of "57" gives
		// 57 and takes the uploaded-image branch. Text that is not a number, or "0" or "-3", takes
		// the avatar URL branch.
		int imageId = 0;
		try {
			imageId = Integer.parseInt(originalString);
		} catch (Exception e) {
		}
		// a numeric avatar is an uploaded image id, otherwise the avatar URL is used
		if (imageId > 0) {
			// The image descriptor is built from getImageId, while the avatar string itself goes
			// to makeImageUrl.
			PostImageState imagePis = MousekeTools.getImagePis(u.getImageId() + "", "1", DalratorConfSetting.backGroundImageSize,
					"avatar", "0_0");
			String url = MousekeTools.makeImageUrl(null, originalString, imagePis);
			holder.spotliveImageView.setImageUrl("true", url, imagePis, null,
					Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.profile")));
		} else {
			String url = u.getAvatarURL();
			// Both branches use the profile drawable as the placeholder.
			holder.spotliveImageView.setImageUrl(null, url, null, null, Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.profile")));
		}
		return contentView;
	}

}
}
