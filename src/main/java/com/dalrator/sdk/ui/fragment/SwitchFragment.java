/*
 * Lists the apps a user has switched to, one row per distinct app key, with a count of how often
 * each key appears. onCreate runs GetUserInfoTask with a "switch" Req_UserInfo_all request and the
 * fragment itself as callback. updateAdapter parses the returned JSON array into three collections
 * that must stay aligned and then refreshes the list. appKeyList and switchHistoryItemList share
 * indexes, and switchHistoryCountMaps maps each key to its count. Tapping a row, guarded by
 * AvoidDoubleClick, looks up that app's key and starts GetAppInfoTask with a URL built from it.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.SwitchAppHistory;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchFragment extends Fragment implements UserInfoInterface {
	private static final String TAG = "TestFragment";
	private RefreshListView listView;
	/**
	 * Maps each appKey to how many JSON entries carried it. getView unboxes this value, so every
	 * key in appKeyList needs an entry here.
	 */
	private Map switchHistoryCountMaps;
	static Context context;
	FragmentSwitchAdapter adapter;
	/**
	 * Each element is a one-entry Map from an appKey to its SwitchAppHistory, at the same index as
	 * that key in appKeyList.
	 */
	List switchHistoryItemList;
	/**
	 * Distinct appKeys in first-seen order; index i here names the app stored at index i of
	 * switchHistoryItemList.
	 */
	List appKeyList;
	public static SwitchFragment newInstance(Context context) {
		SwitchFragment fragment = new SwitchFragment();
		SwitchFragment.context = context;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		switchHistoryItemList = new ArrayList();
		switchHistoryCountMaps = new HashMap();
		appKeyList = new ArrayList();
		// Request type "switch" with arguments 0 and 1. The fragment is passed as the
		// UserInfoInterface that receives the result.
		Req_UserInfo_all req_UserInfo_all = new Req_UserInfo_all("switch",
				0, 1);
		new GetUserInfoTask(req_UserInfo_all, context, this).execute(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		View view = inflater.inflate(
				ResourceRegistry.getResourceId("R.layout.lay1"), container,
				false);
		if(context!=null){
			listView = (RefreshListView) view
					.findViewById(ResourceRegistry
							.getResourceId("R.id.fragment_favorite"));
			adapter = new  FragmentSwitchAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(AvoidDoubleClick.clickAble()){
						// list positions are one ahead of the data indexes
						Map map = (Map) switchHistoryItemList.get(position -1);
						Object appKey_object = appKeyList.get(position -1);
						SwitchAppHistory history = (SwitchAppHistory) map.get(appKey_object);
						// The app key is appended directly to the configured base URL, and the
						// same string is given both to the constructor and as the execute
						// argument.
						String result = DalratorConfSetting.GetGuodutu_URL + history.getAppKey();
						new GetAppInfoTask(result,
								context,false).execute(new String[]{result});
					}
				}
			});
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
		// Parsing appends to the existing collections instead of clearing them, so a second result
		// adds its counts and new keys on top of the first.
		getSwitchAppHistoryList(result);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	class FragmentSwitchAdapter extends BaseAdapter {
		Context context;
		LinearLayout layout;
		LinearLayout reLayout;
		int imageSize;
		BitmapDisplaySize displaySize;

		public FragmentSwitchAdapter(Context context) {
			super();
			this.context = context;
			// With an 800 px screen height the image is 100 px square, and the text column is
			// split into a 25 px title, a 50 px description and a 25 px count line.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imageSize);
			displaySize.setWidth(imageSize);
		}

		@Override
		public int getCount() {
			return switchHistoryItemList.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (view == null) {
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
				holder.txt_data = new TextView(context);
				holder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size-5);
				holder.txt_title.setPadding(3, 3, 3, 1);
				holder.txt_subTitle.setTextSize(DalratorConfSetting.listview_title_text_size-6);
				holder.txt_subTitle.setPadding(3, 3, 0, 3);
				holder.txt_data.setTextSize(DalratorConfSetting.listview_title_text_size-6);
				holder.txt_data.setPadding(3, 3, 0, 3);

				reLayout.addView(holder.txt_title,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize/4));
				reLayout.addView(holder.txt_subTitle,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize/2));
				reLayout.addView(holder.txt_data,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize/4));

				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_data.setGravity(Gravity.BOTTOM);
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
			// The map, the key and the count are all fetched by the same position, which relies on
			// the three collections staying aligned.
			Map map = (Map) switchHistoryItemList.get(position);
			Object appKey_object = appKeyList.get(position);
			SwitchAppHistory history = (SwitchAppHistory) map.get(appKey_object);
			
			int count = (Integer) switchHistoryCountMaps.get(appKeyList.get(position));
			
			holder.txt_title.setLines(1);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);			
			holder.txt_data.setLines(1);
			holder.txt_data.setEllipsize(TextUtils.TruncateAt.END);			
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);			
			
			holder.txt_title.setText(history.getName());
			// The count is appended straight after the login_switch_count string; for example, a
			// count of 3 adds "3" to its end.
			holder.txt_data.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.login_switch_count"))+count);
			// The description is rendered as HTML. A JSON value of the literal "null" has already
			// been turned into empty text during parsing.
			holder.txt_subTitle.setText(Html.fromHtml(history.getDescription()));

			// The image key uses the app id with the "transitionicon" type, and the URL is built
			// with no time value.
			holder.pis = MousekeTools.getImagePis(history.getAppId() + "", "0", DalratorConfSetting.backGroundImageSize, "transitionicon", "0_0");
			String imageUrl = MousekeTools.makeImageUrl(null,null, holder.pis);
			holder.spotliveImageView.setImageUrl("true", imageUrl, holder.pis, displaySize, Integer.valueOf(ResourceRegistry.getResourceId("R.drawable.no_image_icone")), true);
			
			return view;
		}
		
	}

	/**
	 * Walks the JSON array once and keeps only the first entry for each appKey. For example, keys
	 * A, B, A give appKeyList [A, B], two one-entry maps, and counts A=2 and B=1. A repeated key
	 * only raises the count: the SwitchAppHistory filled for it is not stored, so name,
	 * description and appId come from the first occurrence. Entries without an appKey are read but
	 * never added. Null input does nothing, and a JSONException stops the loop while keeping the
	 * entries already added.
	 */
	private void getSwitchAppHistoryList(String result) {
		if(result != null){
			JSONArray json;
			try {
				json = new JSONArray(result);
				int length = json.length();
				for (int i = 0; i < length; i++) {
					Map map = new HashMap();
					SwitchAppHistory switchAppHistory = new SwitchAppHistory();
					JSONObject opt = (JSONObject) json.opt(i);
					if(opt.has("appKey")){
						String appKey = opt.getString("appKey");
						// For a key already seen, only its count moves, from 1 to 2 for example;
						// no new row is added.
						if(switchHistoryCountMaps.containsKey(appKey)){
							int count = (Integer) switchHistoryCountMaps.get(appKey);
							count += 1;
							switchHistoryCountMaps.put(appKey, count);
						}else {
							map.put(appKey, switchAppHistory);
							appKeyList.add(appKey);
							switchHistoryItemList.add(map);
							switchHistoryCountMaps.put(appKey, 1);
						}
						switchAppHistory.setAppKey(appKey);
					}
					if(opt.has("name")){
						switchAppHistory.setName(opt.getString("name"));
					}
					if(opt.has("description")){
						String description = opt.getString("description");
						// org.json's getString returns "null" for a JSON null, so that value is
						// stored as empty text instead.
						description = description.equals("null") ? "" : description;
						switchAppHistory.setDescription(description);
					}
					if(opt.has("appId")){
						switchAppHistory.setAppId(opt.getString("appId"));
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
	}
}
