/*
 * Shows the items under one transaction as a list inside a fragment. onCreate reads the ids and
 * type from the arguments bundle, builds the layout and starts a SyncNextLevelTask for the item
 * found by transaction and parent id. When the task succeeds, the items to show are loaded, bound
 * to an MMItemAdapter and set on the list. A row tap opens the next screen for that item, and
 * onCreateView only returns the layout built in onCreate.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SyncNextItemsTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMSearchFragment extends Fragment {

	// params
	private Long fragment_spotLayout;
	private int fragment_type;
	Long fragment_transactionId;
	private String typename;
	private Long fragment_parentId;

	private String fragment_theme;
	private LinearLayout mainLayout;

	private SyncNextItemsTask sync;
	RefreshListView mainView;

	int iconWidth;
	int layoutPad;
	List mDatas;
	MMItemAdapter itemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argument = getArguments();
		typename = argument != null ? argument.getString("typename") : "";
		fragment_type = getArguments().getInt("fragment_type");
		fragment_theme = argument.getString("fragment_theme");
		fragment_transactionId = argument.getLong("fragment_transactionId");
		fragment_parentId = argument.getLong("fragment_parentId");
		fragment_spotLayout = argument.getLong("fragment_spotLayout");

		// Stays empty until the first successful sync replaces it.
		mDatas = new ArrayList();
		initMainLayout();
		syncData(false);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(getActivity(), ResourceRegistry.getResourceId("R.layout.mm_search_fragment"), null);
		mainView = (RefreshListView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.mm_search_fragment_list"));
		mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (AvoidDoubleClick.clickAble()) {
					// The header count is subtracted from the position. Any exception, such as an
					// index outside mDatas, is logged and the tap is dropped.
					int pos = position - mainView.getHeaderViewsCount();
					try {
						Item item = null;
						AyLog.d("JD", "mDatas => " + mDatas.size());
						item = (Item) mDatas.get(pos);
						MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), 100086, "", null, SpotLiveEngine.userInfo, getActivity());
					} catch (Exception e) {
						AyLog.d("JD", e.getMessage());
					}
				}
			}
		});
		// A quarter and an eightieth of the screen width, matching the search module's sizing.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		itemAdapter = new MMItemAdapter(getActivity(), iconWidth, layoutPad);
		itemAdapter.asUserInfoIcon();
	}

	/**
	 * showDialog is passed straight to hideDialog, and the task's tag is the current time in
	 * milliseconds as text.
	 */
	private void syncData(boolean showDialog) {
		Item item = MousekeTools.getItemFromItemId(fragment_transactionId, fragment_parentId);
		SyncNextLevelTask task = new SyncNextLevelTask(getActivity(), item, 2);
		task.hideDialog(showDialog);
		task.setTag(System.currentTimeMillis() + "");
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The adapter is attached only here, so the list has no adapter until a sync
				// succeeds.
				mDatas = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
				itemAdapter.setItems(mDatas);
				mainView.setAdapter(itemAdapter);
			}

			// On failure the list is left without an adapter.
			@Override
			public void onFailed(String response) {

			}
		});

		task.executeFirst();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MousekeTools.stopAsyncTask(sync);
	}

}
