/*
 * Binds a list of UserInfoFuctionMain entries to rows, each with a title, an optional value, an
 * arrow icon, an optional badge and a divider line. Rows are recycled through a
 * SingleItemModuleViewHolder that holds the views and a BadgeView. Callers must pass the data with
 * setFunctions before the list asks for rows, and can turn the title icons off with showDrawable.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.List;

public class UserInfoFunctionListViewAdapter extends BaseAdapter {

	private LinearLayout.LayoutParams rightIconP;
	private Context context;
	private int currentUiTxtSize;

	public UserInfoFunctionListViewAdapter(Context context) {
		this.context = context;
		// The text size is three less than the window title size. For example, 16 gives titles of
		// 13, values of 12 and badges of 11.
		currentUiTxtSize = (int) (DalratorConfSetting.window_title_txtsize - 3);
		// A twentieth of the screen width, passed through getRightSize, sizes the square arrow
		// icon. For example, a 1080-pixel screen passes in 54.
		int width = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 20, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(width, width);
		rightIconP.gravity = Gravity.CENTER;
	}

	/**
	 * Must be called before the adapter is attached to a list, because getCount and getView read
	 * this list directly.
	 */
	public void setFunctions(List userInfoFuctions) {
		this.userInfoFuctions = userInfoFuctions;
	}

	private List userInfoFuctions;
	private boolean showDrawable = true;

	/**
	 * When false, getView does not add the entries' compound drawables to the titles.
	 */
	public void showDrawable(boolean show) {
		this.showDrawable = show;
	}

	@Override
	public int getCount() {
		return userInfoFuctions.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoFuctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleItemModuleViewHolder holder;
		// The layout is inflated and styled only for new rows. The badge is attached to the value
		// text view once and is then shown or hidden on each bind.
		if (convertView == null) {
			holder = new SingleItemModuleViewHolder();
			convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.userinfo_weidao_list_item"), null);
			holder.txt_title = (TextView) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_name"));
			holder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_img"));
			holder.txt_subTitle = (TextView) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_value"));
			holder.spotliveImageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.vanilla_right"));
			holder.spotliveImageView.setLayoutParams(rightIconP);
			convertView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
			holder.txt_title.setTextSize(currentUiTxtSize);
			holder.txt_subTitle.setTextSize(currentUiTxtSize - 1);
			holder.txt_title.setTextColor(ThemeColors.colorSlateGray);
			holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
			holder.badgeView = new BadgeView(context, holder.txt_subTitle);
			convertView.setTag(holder);
		} else {
			holder = (SingleItemModuleViewHolder) convertView.getTag();
		}
		// The divider is decided on every bind because rows are recycled. Row 1 gets it when the
		// secret key matches the given text, row 0 gets it when the CurrentApp check passes, and
		// every other row hides it.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY") && 1 == position) {
			convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_line"))
					.setVisibility(View.VISIBLE);
		} else if (CurrentApp.currentAppIsMeimei() && 0 == position) {
			convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_line"))
					.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_line"))
					.setVisibility(View.GONE);
		}
		UserInfoFuctionMain userInfoFuctionMain = (UserInfoFuctionMain) userInfoFuctions.get(position);
		holder.txt_title.setText(userInfoFuctionMain.fuctionName);
		// The drawable goes on the left of the title and is set only when one is given and
		// drawables are enabled.
		if (showDrawable && userInfoFuctionMain.fuctionDrawable != null) {
			holder.txt_title.setCompoundDrawables(userInfoFuctionMain.fuctionDrawable, null, null, null);
		}
		String value = userInfoFuctionMain.getValue();
		// A null or empty value hides the value text. Otherwise it is shown with that text.
		if (value == null || value.equals("")) {
			holder.txt_subTitle.setVisibility(View.GONE);
		} else {
			holder.txt_subTitle.setVisibility(View.VISIBLE);
			holder.txt_subTitle.setText(value);
		}
		// The badge appears only when showBadge is set and count is positive, so a count of 3
		// shows "3" and a count of 0 hides it.
		if (userInfoFuctionMain.showBadge && userInfoFuctionMain.count > 0) {
			holder.badgeView.setText(userInfoFuctionMain.count + "");
			holder.badgeView.setTextSize(currentUiTxtSize - 2);
			holder.badgeView.setBadgeBackgroundColor(ThemeColors.colorBrick);
			holder.badgeView.show();
		} else {
			holder.badgeView.hide();
		}
		return convertView;
	}
}
