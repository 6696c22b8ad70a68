package com.dalrator.sdk.ui.module.lable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

/**
 * One tab page of the label screen (LableOnTitleModule): shows the child level given in its
 * arguments ("fragment_type", "fragment_theme", "fragment_transactionId", "fragment_parentId",
 * "fragment_spotLayout") with the screen its type makes, as UIViewAcitivity would.
 */
public class NewsFragment extends Fragment {

	SpotliveModule module;
	AyTransaction transaction;
	boolean hideTitle = false;

	/** The page's own title bar is hidden: the label screen's title holds the tabs. */
	public void hideLoginTitleLayout() {
		hideTitle = true;
		hideModuleTitle();
	}

	private void hideModuleTitle() {
		if (module == null || !hideTitle)
			return;
		View title = module.findViewById(ResourceRegistry.getResourceId("R.id.window_title_layout"));
		if (title != null)
			title.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (module == null) {
			Bundle data = getArguments();
			int type = data.getInt("fragment_type");
			String theme = data.getString("fragment_theme");
			long spotLayout = data.getLong("fragment_spotLayout");
			transaction = new AyTransaction(Long.valueOf(data.getLong("fragment_transactionId")),
					Long.valueOf(data.getLong("fragment_parentId")));
			long layout = spotLayout;
			try {
				layout = Long.parseLong(theme);
			} catch (Exception e) {
			}
			transaction.setSpotLayout(layout);
			UIViewAcitivity activity = (UIViewAcitivity) getActivity();
			module = SpotLiveEngine.instance.makeModuleTypeInstance(type, theme, Long.valueOf(spotLayout), activity);
			if (module == null)
				return new FrameLayout(getActivity());
			module.setSavedInstanceState(savedInstanceState);
			module.setTaskTag("NewsFragment" + transaction.getTransactionId());
			module.initSpotliveModuleUi();
			hideModuleTitle();
			module.setAndStart(transaction);
		} else if (module.getParent() != null) {
			((ViewGroup) module.getParent()).removeView(module);
		}
		return module;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUi();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (module != null)
			module.spotliveOnPause();
	}

	/** The page is shown again: its screen refreshes. */
	public void updateUi() {
		if (module != null)
			module.spotliveOnResume();
	}

	/** A picture was taken or picked for the page's screen. */
	public void sendImagePath(String url) {
		if (module != null)
			module.sendInitImageMessage(url);
	}

	/** Lets the page's screen free what it holds. */
	public void recycle() {
		if (module != null) {
			module.ayRecycle();
			module = null;
		}
	}

	/** Stops the level loading the page started. */
	public void recycleListener() {
		if (transaction != null && SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.stopAsyncTask(transaction);
			transaction = null;
		}
	}
}
