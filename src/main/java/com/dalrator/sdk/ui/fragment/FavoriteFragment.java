/*
 * Lists the user's favorite items in a refreshable list, opens an item when it is tapped, and can
 * delete an item both locally and through a server request. onResume starts a GetUserInfoTask when
 * none is pending. The task calls back updateAdapter, which clears the pending task, replaces the
 * item list with parsed JSON and redraws. The inner adapter reads the fragment's items field
 * directly, so a replaced list shows on the next redraw. The Context comes from a static field
 * that newInstance sets, so newInstance must run before the views are created.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements UserInfoInterface{
	private final static String TAG = "TestFragment";
	
	GetUserInfoTask userInfoTask;
	private RefreshListView listView;
	List items;
	FragmentFavoriteAdapter adapter;
	/**
	 * This is static, so every instance shares the context from the latest newInstance call. While
	 * it is null, onCreateView sets up no adapter and no click handling.
	 */
	static Context context;
	
	
	public static FavoriteFragment newInstance(Context context) {
		FavoriteFragment fragment = new FavoriteFragment();
		FavoriteFragment.context = context;
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "TestFragment-----onCreate");
		// Starting with an empty list lets the adapter report zero rows before the first response
		// arrives.
		items = new ArrayList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceRegistry.getResourceId("R.layout.lay1"), container, false);
		
		if (context != null) {
			listView = (RefreshListView) view.findViewById(ResourceRegistry.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentFavoriteAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// AvoidDoubleClick drops taps that come too close together, so one item is not
					// opened twice.
					if (AvoidDoubleClick.clickAble()) {
						// the list's first row is the refresh header
						Item item = (Item)items.get(position-1);
						if (item != null) {
							// The item type is parsed with Integer.parseInt, so a non-numeric type
							// throws NumberFormatException here.
							MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item
									.getSpotLayout(), SpotLiveEngine.userInfo, context);
						}
					}
				}
			});
		}
		
		
		
		return view;
	}

	/**
	 * Builds the dialog on the activity at the top of ActivityStack. The button in the negative
	 * slot runs delete, and the one in the positive slot only dismisses the dialog.
	 */
	private void showDeleteDialog(final Item item) {
		CustomDialog.Builder b = new CustomDialog.Builder((Context) ActivityStack.peek().get())
				.setTitle("删除 ?")
				.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Each button checks the double-click guard before acting, so a
								// rapid second tap does nothing.
								if (!AvoidDoubleClick.clickAble())
									return;
								dialog.dismiss();
								
								delete(item);
							}
						})
				.setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (!AvoidDoubleClick.clickAble())
									return;
								dialog.dismiss();
							}
						});

		b.create().show();
	}
	
	/**
	 * Removes the item from the list and redraws first, so the row disappears at once. Then it
	 * sends a Favorite carrying the item id, the stored user name and the isDeleting_No flag to
	 * FavoriteTools, with both trailing arguments null.
	 */
	final void delete(final Item item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
		Favorite favorite = new Favorite();
		favorite.setItemId(item.getItemId());
		favorite.setIsDeleting(Favorite.isDeleting_No);
		favorite.setUserName(FavoriteTools.userName);
		FavoriteTools.sendFavoriteDeleteRequest(favorite, context, null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A non-null task means a request is already running, so resuming again before the reply
		// does not start a second one.
		if (userInfoTask == null) {
			Req_UserInfo_all a = new Req_UserInfo_all("favorite", 200, 1);
			userInfoTask = new GetUserInfoTask(a, context, this);
			userInfoTask.execute();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void updateAdapter(String provider) {
		// Clearing the task lets the next onResume load the list again.
		userInfoTask = null;
		// This replaces the list object rather than filling it. A row index the click handler kept
		// from the old list now points into the new one.
		items = JsonParser.getNoteList(provider, Item.completeModify);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	
	
	
	/**
	 * Builds each row in code: a square image on the left, with a title and a subtitle stacked on
	 * the right. getItem returns the position and getItemId always returns 0.
	 */
	class FragmentFavoriteAdapter extends BaseAdapter {
		LinearLayout layout;
		LinearLayout reLayout;
		Context context;
		
		BitmapDisplaySize displaySize;
		int imageSize;

		public FragmentFavoriteAdapter(Context context) {
			this.context = context;
			
			// The image side is one eighth of the screen height. For example, a 1920-pixel height
			// gives 240-pixel images, and each text line beside the image gets 120 pixels.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight()/8;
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// A row is built only when there is no recycled view. Its holder is stored as the tag,
			// so a recycled view skips the layout work.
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
				
				// Gravity value 80 is Gravity.BOTTOM, so the text sits at the bottom of each
				// half-height slot.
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

			// Rows are indexed by position directly, while the click handler subtracts one to skip
			// the refresh header.
			Item note = (Item) items.get(position);

			// Line count and ellipsis are set again on every bind, so a recycled row always shows
			// two lines cut off with an ellipsis.
			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TruncateAt.END);

			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TruncateAt.END);

			holder.txt_title.setText(note.getTitle());
			holder.txt_subTitle.setText(context.getResources().getString(ResourceRegistry.getResourceId("R.string.login_favorite_from")) + " "
					+ note.getAppName());

			// The image descriptor is built from the item id. The URL combines the item time with
			// that descriptor, and the favorite marker is added to the end.
			holder.pis = MousekeTools.getImagePis(note.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize,
					"explorer", "0_0");
			String originalString = MousekeTools.makeImageUrl(null, note.getTime() + "", holder.pis)
					+ "&userinfo=favorite";
			// The no-image drawable is the placeholder for this image.
			holder.spotliveImageView.setImageUrl(note.getImage(), originalString, holder.pis, displaySize,
					Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.no_image_icone")), true);

			return contentView;
		}

	}


}
