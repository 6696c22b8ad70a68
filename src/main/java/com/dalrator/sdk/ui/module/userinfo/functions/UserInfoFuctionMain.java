package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * One row of a user centre (and of the wallet): its name, icon, an optional
 * value shown on the right, an optional badge count, and the screen it opens.
 */
public abstract class UserInfoFuctionMain {
	public String fuctionName;
	public Drawable fuctionDrawable;
	public boolean showBadge = false;
	public int count = 0;
	protected Context context;
	private String value;

	protected UserInfoFuctionMain(Context context, String fuctionName, String drawableName) {
		this.context = context;
		this.fuctionName = fuctionName;
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		fuctionDrawable = context.getResources().getDrawable(ResourceRegistry.getResourceId(drawableName));
		fuctionDrawable.setBounds(0, 0, size, size);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** Opens the screen of this row. */
	public abstract void displayNextUi();

	/** Opens one of the app's own screens by its type number. */
	protected void showModule(int type) {
		MousekeTools.displayNextUi(null, null, type, "", 0L, SpotLiveEngine.userInfo, context);
	}
}
