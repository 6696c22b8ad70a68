/*
 * Builds a user-info tab that shows the logged-in user's name, round avatar, income total and a
 * tappable list of functions, and keeps them current. The constructor fills the function list.
 * initUserInfo then creates the main-thread refresh handler, inflates and wires the layout, binds
 * the list adapter and starts the first refresh, so it must run before any refresh. Each refresh
 * posts setLayoutValue to the main thread, which reads the stored login string. It also fetches
 * system messages again so the message row's badge count stays current.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Requires login (mustLogin); the function rows live in the inherited userInfoFuctions list, which
 * the adapter and the click handler both index.
 */
public class UserInfo_shunfengche_siji extends UserInfo_Base {
	/**
	 * Static, so it is shared by every instance; ayRecycle resets it to false.
	 */
	public static boolean favoriteFromWeidao = false;

	private UpdateUiHandler updateUiHandler;
	public static boolean msgFromWeidao = false;

	/**
	 * Square layout params for the avatar, sized in initMainLayout.
	 */
	LinearLayout.LayoutParams params_img;
	/**
	 * The function list is built here, before initUserInfo, so initList finds it already filled.
	 */
	public UserInfo_shunfengche_siji(Context context) {
		super(context);
		sysMsgs = new ArrayList();
		mustLogin = true;
		initListValue();
	}

	private GetSysMsgTask getSysMsgTask;

	List sysMsgs;

	UserInfoFuctionMain sysMsg;

	/**
	 * Does nothing until initListValue has created the message row. The dialog is hidden so the
	 * fetch runs silently in the background.
	 */
	private void getMsg() {
		if (sysMsg == null)
			return;
		getSysMsgTask = new GetSysMsgTask(context);
		getSysMsgTask.hideDialog(true);
		getSysMsgTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseStr) {
				sysMsgs = SysMessage.getSysMessagelist(responseStr);
				int count = 0;
				// Only messages with a non-empty review field count as unread.
				for (SysMessage sm : (List<SysMessage>) sysMsgs) {
					if (!sm.review.equals(""))
						count++;
				}
				// The badge shows only when the count is above zero. The count shown is capped at
				// 9, so 12 messages display as 9 and 0 hides the badge.
				if (count == 0)
					sysMsg.showBadge = false;
				else
					sysMsg.showBadge = true;
				sysMsg.count = count > 9 ? 9 : count;
				// The adapter is null until initList has run; once bound, it redraws the rows so
				// the new badge appears.
				if (weidaoAdapter != null)
					weidaoAdapter.notifyDataSetChanged();
			}

			// On failure the badge keeps its previous state.
			@Override
			public void onFailed(String responseStr) {
			}

		});
		getSysMsgTask.execute();
	}

	private UserInfoFuctionMain contactService;

	private UserInfoFuctionMain topUp;

	/**
	 * Reuses the inherited list if it exists, so calling this again never duplicates rows. The
	 * order of the adds sets the row order: messages, agreement, about, then contact service. The
	 * click handler maps rows back by this index, so reordering changes which screen each row
	 * opens.
	 */
	private void initListValue() {
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList();
		contactService = new UserInfoFuctionContactService(context);
		UserInfoFuctionMain weidaoJiage = new UserInfoFuctionXieyi(context);
		UserInfoFuctionMain weidaoAbout = new UserInfoFuctionAbout(context);
		sysMsg = new UserInfoFuctionSysMessage(context);
		userInfoFuctions.add(sysMsg);
		userInfoFuctions.add(weidaoJiage);
		userInfoFuctions.add(weidaoAbout);
		if (!"00000000000".equals("")) {
			// The contact row's value is set before the row joins the list, so the adapter shows
			// it on first draw.
			contactService.setValue("00000000000");
			userInfoFuctions.add(contactService);
		}

	}

	/**
	 * The handler is created first because sendUpdateUiMsg uses it. initMainLayout must precede
	 * initList because it finds functionsList.
	 */
	public void initUserInfo(AyTransaction transaction) {
		super.initUserInfo(transaction);
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			@Override
			public void onUpdateUi() {// 由主线程调用
				setLayoutValue();
			}
		});
		initMainLayout();
		initList();
		sendUpdateUiMsg();
	}

	/**
	 * Called from initUserInfo, updateUserInfoUi and afterGetUserInfo. It needs updateUiHandler,
	 * so it must not run before initUserInfo.
	 */
	private void sendUpdateUiMsg() {
		updateUiHandler.sendUpdateUiMsg();
		getMsg();
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

	ScrollView mainLayout;
	RelativeLayout iconLayout;
	AyButton exit;
	BitmapDisplaySize displaySize;
	SpotliveImageView head_bg;
	SpotliveImageView userImg;
	TextView userName;
	TextView shouru_title;
	TextView shouru_value;

	/**
	 * If the stored login string is null or does not parse, the views keep their previous text.
	 * Income is the traded total with a currency suffix appended.
	 */
	final void setLayoutValue() {
		String userMsg = DalratorLoginAdapter.getUserInfoStr();
		if (userMsg != null) {
			UserInfo userInfo = UserInfo.getUserInfo(userMsg);
			if (userInfo != null) {
				userName.setText(userInfo.getShowName());
				userInfo.showPersonImg(userImg, true, true);

				// 收入目前用交易额表示
				shouru_value.setText(userInfo.getTradedTotal() + "元");
				if (topUp != null) {
					topUp.setValue(userInfo.getAccountBalance()
							+ userInfo.getCurrencyType());
					weidaoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Drops the list reference and adds the main views to the inherited allViewsInLayout
	 * collection.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (functionsList != null)
			functionsList = null;
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
		allViewsInLayout.add(shouru_title);
		allViewsInLayout.add(shouru_value);
	}

	UserInfoFunctionListViewAdapter weidaoAdapter;
	AyListView functionsList;

	/**
	 * The adapter is given the same list object that getMsg updates, so notifyDataSetChanged shows
	 * badge changes without rebinding.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		functionsList.setAdapter(weidaoAdapter);
		functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							// Header rows occupy the first positions, so the header count is
							// subtracted. With one header, position 1 maps to index 0, the message
							// row.
							int p = position
									- functionsList.getHeaderViewsCount();
							UserInfoFuctionMain userInfoFuction = (UserInfoFuctionMain) userInfoFuctions
									.get(p);
							userInfoFuction.displayNextUi();
						}
					}
				});
	}

	/**
	 * Clears the shared static flag so the next instance starts from false.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		favoriteFromWeidao = false;
	}

	/**
	 * Layout and view ids are resolved by name through ResourceRegistry, then the inflated view is
	 * added to the inherited currentLayout.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.userinfo_shunfengche_siji"), null);
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_siji_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The header background image depends on which app is currently running.
		if (CurrentApp.currentAppIsWuliushijie())
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg_wuliushijie"));
		else
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg"));

		functionsList = (AyListView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_siji_list"));
		exit = (AyButton) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_siji_exit_txt"));
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
			exit.setBackGroundResource(ResourceRegistry
					.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"), ResourceRegistry
					.getResourceId("R.drawable.lable_unseclect"), Color.BLACK,
					ThemeColors.colorWhite);
		else
			exit.setBackGroundResource(ResourceRegistry
					.getResourceId("R.drawable.bg_aybutton_green"), ResourceRegistry
					.getResourceId("R.drawable.lable_unseclect"), Color.BLACK,
					ThemeColors.colorWhite);
		exit.setText("退出登录");
		exit.setTextSize(currentUiTxtSize);
		// Taps pass through AvoidDoubleClick before the inherited logout confirmation runs.
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});

		// The avatar is a square one fifth of the screen width, so 1080 px wide gives 216 by 216.
		// displaySize records the same size.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		params_img = new LinearLayout.LayoutParams(width, width);
		params_img.gravity = Gravity.CENTER_HORIZONTAL;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(width);
		displaySize.setHeight(width);
		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userImg.setCircle(true);
		// The header block takes one third of the screen height, so 1920 px tall gives 640.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 3;
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		iconLayoutParams.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(iconLayoutParams);
		// The header and the avatar both open the same next level, "100073", each guarded against
		// double taps.
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "100073", "", null);
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "100073", "", null);
			}
		});
		userName = (TextView) mainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_username"));
		shouru_title = (TextView) mainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_shouru_title"));
		shouru_value = (TextView) mainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_shouru_value"));
		shouru_title.setText("总收入: ");
		userName.setTextSize(currentUiTxtSize);
		shouru_title.setTextSize(currentUiTxtSize);
		shouru_value.setTextSize(currentUiTxtSize);
		userName.setTextColor(ThemeColors.colorSlateGray);
		shouru_title.setTextColor(ThemeColors.colorBrick);
		shouru_value.setTextColor(ThemeColors.colorBrick);
	}

	/**
	 * Once fresh user info arrives, it triggers the same refresh path, redrawing the header and
	 * refetching messages.
	 */
	public void afterGetUserInfo(String responseStr) {
		sendUpdateUiMsg();
	}
}
