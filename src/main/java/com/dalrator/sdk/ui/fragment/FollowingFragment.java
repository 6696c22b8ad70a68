/*
 * Shows a list of followed items in a fragment. onCreate starts with an empty list and asks
 * DalratorFollowAdapter for the following list, passing the fragment itself as the
 * UserInfoInterface callback. When updateAdapter receives the JSON result, JsonParser turns it
 * into Item objects that replace the list. The inner adapter reads the outer items field directly,
 * so telling it the data changed is enough to redraw. Each row is built in code, with a square
 * image on the left and a column holding the item title and app name. The Context comes from
 * newInstance and is held in a static field shared by every instance.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FollowingFragment extends Fragment implements UserInfoInterface {
	private static final String TAG = "TestFragment";
	private RefreshListView listView;
	/**
	 * Starts empty in onCreate and is replaced as a whole by updateAdapter. getCount and getView
	 * both read this field, so a replacement shows once notifyDataSetChanged is called.
	 */
	private List items;
	/**
	 * Static, so each newInstance call overwrites it for all instances of the fragment.
	 */
	private static Context context;
	FragmentFollowingAdapter adapter;

	public static FollowingFragment newInstance(Context context) {
		FollowingFragment fragment = new FollowingFragment();
		FollowingFragment.context = context;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		// Must exist before the list is bound, since getCount calls items.size(); the list shows
		// as empty until the result comes in.
		items = new ArrayList();
		DalratorFollowAdapter.getFollowingList(context, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(
				ResourceRegistry.getResourceId("R.layout.lay1"), container,
				false);
		// Without a context no adapter is created, so updateAdapter's null check skips the
		// refresh.
		if(context!=null){
			listView = (RefreshListView) view
					.findViewById(ResourceRegistry
							.getResourceId("R.id.fragment_favorite"));
			adapter = new  FragmentFollowingAdapter(context);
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
	public void updateAdapter(String result) {
		// The parsed list replaces the old one rather than being merged. If this runs before
		// onCreateView, adapter is still null, and the new list is simply read once the adapter is
		// created.
		items = JsonParser.getNoteList(result, Item.completeModify);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Renders items as rows built entirely in code, and reuses recycled rows through a
	 * SingleItemModuleViewHolder stored as the view tag.
	 */
	class FragmentFollowingAdapter extends BaseAdapter {
		Context context;
		LinearLayout layout;
		LinearLayout reLayout;
		int imageSize;
		BitmapDisplaySize displaySize;

		public FragmentFollowingAdapter(Context context) {
			super();
			this.context = context;
			// Rows are sized from the screen height. At 800 px the image is 100 px square, and
			// each of the two text lines gets 50 px.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imageSize);
			displaySize.setWidth(imageSize);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as given, not the Item stored at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (view == null) {
				// layout and reLayout are adapter fields overwritten for every new row; a row
				// keeps its own views through the holder tag, not through these fields.
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				
				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				layout.addView(holder.spotliveImageView,new FrameLayout.LayoutParams(imageSize,imageSize));
				
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size-5);
				holder.txt_title.setPadding(3, 8, 0, 5);
				holder.txt_subTitle.setTextSize(DalratorConfSetting.listview_title_text_size-6);
				holder.txt_subTitle.setPadding(3, 5, 0, 8);
				reLayout.addView(holder.txt_title,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize/2));
				reLayout.addView(holder.txt_subTitle,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize/2));

				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);

				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				view = layout;
				view.setTag(holder);
			} else {
				holder = ((SingleItemModuleViewHolder) view.getTag());
			}
			Item item = (Item)items.get(position);
			// Line limits and ellipsizing are reapplied on every bind, recycled or new, capping
			// the title and the app name at two lines each.
			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);			
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);			
			
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setText(item.getAppName());

			// The image key is built from the item id with the "explorer" type, and the URL from
			// that key plus the item time. The no_image_icone drawable is passed as the fallback.
			holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			String imageUrl = MousekeTools.makeImageUrl(null,item.getTime()+"", holder.pis);
			holder.spotliveImageView.setImageUrl(item.getImage(), imageUrl, holder.pis, displaySize, Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.no_image_icone")), true);
			
			return view;
		}
		
	}

}
