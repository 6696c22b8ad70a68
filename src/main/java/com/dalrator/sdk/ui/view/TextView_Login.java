/*
 * Gives a TextView a fixed look: text three sizes below the configured window title size, equal
 * top and bottom padding and a slate-gray theme colour.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;

public class TextView_Login extends TextView {
	public TextView_Login(Context context) {
		super(context);
		init();
	}

	public TextView_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setTextSize(DalratorConfSetting.window_title_txtsize - 3);
		int paddingLogin = (int) MousekeTools.getRightSize(3.0F, 2.0F, 4.0F);
		setPadding(0, paddingLogin, 0, paddingLogin);
		setTextColor(ThemeColors.colorSlateGray);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// init also runs after the super constructor, so these values replace any size, padding or
		// colour set in XML.
		init();
	}

}
