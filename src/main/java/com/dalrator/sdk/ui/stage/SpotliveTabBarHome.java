package com.dalrator.sdk.ui.stage;

import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * The home of the tab bar seen from the other screens: a screen asks it to change what is shown,
 * e.g. the store home (101390) of the merchant chosen with SpotLiveEngine.setChoosenMerchant.
 */
public class SpotliveTabBarHome {

	private static SpotliveTabBarHome home;

	public static SpotliveTabBarHome getInstance() {
		if (home == null) {
			home = new SpotliveTabBarHome();
		}
		return home;
	}

	/**
	 * Shows the screen of this type over the screens still open; moduleId is the level it shows,
	 * -1 for none.
	 */
	public void onTabChanged(int moduleId, int type) {
		Context context = (Context) ActivityStack.peek().get();
		if (context == null) {
			context = ActivityStack.getRoot();
		}
		Long itemId = moduleId >= 0 ? Long.valueOf(moduleId) : null;
		MousekeTools.displayNextUi(itemId, null, type, "", null, SpotLiveEngine.userInfo, context);
	}
}
