/*
 * Builds a logged-in user's profile screen with a header, an avatar, a name, a list of menu
 * entries and a logout button. The constructor fills the menu list from the current app variant
 * and SpotLiveEngine.SecretKey. initUserInfo then inflates the layout, attaches the list adapter
 * and posts an update message. UpdateUiHandler turns that message into a setLayoutValue call,
 * which reads the stored login string to fill the name and avatar. updateUserInfoUi and
 * afterGetUserInfo post the same message, so every refresh goes through that one path.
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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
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
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAddress;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_yuanfang extends UserInfo_Base {

	/**
	 * Views and sizing objects filled in by initMainLayout; setLayoutValue and initList
	 * dereference them, so they must not run before it.
	 */
	ScrollView mainLayout;
	AyListView functionsList;
	AyButton exit;
	SpotliveImageView userImg;
	TextView userName, shouru_title, shouru_value;
	LinearLayout.LayoutParams params_img;
	UserInfoFunctionListViewAdapter weidaoAdapter;
	UpdateUiHandler updateUiHandler;
	RelativeLayout iconLayout;
	BitmapDisplaySize displaySize;
	
	SpotliveImageView head_bg;

	public UserInfo_yuanfang(Context context) {
		super(context);
		// Set before initListValue so the base class sees that this screen requires a login.
		mustLogin = true;
		initListValue();
	}

	/**
	 * Rebuilds the menu from scratch, reusing the inherited list when it already exists, so the
	 * list order here is the order shown in the adapter.
	 */
	private void initListValue() {
		boolean showAddress = false, showOrder = false, showCart = false;
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		
		// Created before the branches because it is appended last, after each variant's entries.
		contactService = new UserInfoFuctionContactService(context);
		if (CurrentApp.currentAppIsYuanfang()) {
			UserInfoFuctionMain order = new UserInfoOrderFuction(context);
			UserInfoFuctionMain fuctionMain = new UserInfoFuctionShoppingCart(context);
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(context);
			UserInfoFuctionMain xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(order);
			userInfoFuctions.add(myFavorite);
			userInfoFuctions.add(fuctionMain);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
		} else if (CurrentApp.currentAppIsXinshijie()) {
			UserInfoFuctionMain sysMsg = new UserInfoFuctionMessage(context);
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(context);
			UserInfoFuctionMain xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(myFavorite);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(sysMsg);
		} else {
			if (!SpotLiveEngine.SecretKey.equals("SECRET_KEY_A") && SpotLiveEngine.SecretKey.equals("SECRET_KEY_B")) {
			}
			// Worked cases: with key D, cart, order and address are all hidden; with key C, only
			// the cart is hidden; with any other key, all three are shown.
			showCart = !SpotLiveEngine.SecretKey.equals("SECRET_KEY_C") && !SpotLiveEngine.SecretKey.equals("SECRET_KEY_D");
			showOrder = !SpotLiveEngine.SecretKey.equals("SECRET_KEY_D");
			showAddress = !SpotLiveEngine.SecretKey.equals("SECRET_KEY_D");
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(context);
			UserInfoFuctionMain xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMain sysMsg = new UserInfoFuctionMessage(context);
			// Final order in this branch: order, cart, favorite, address, agreement, about,
			// messages. Any hidden entry is simply skipped.
			if (showOrder) {
				UserInfoFuctionMain order = new UserInfoOrderFuction(context);
				userInfoFuctions.add(order);
			}
			if (showCart) {
				UserInfoFuctionMain fuctionMain = new UserInfoFuctionShoppingCart(context);
				userInfoFuctions.add(fuctionMain);
			}
			userInfoFuctions.add(myFavorite);
			if (showAddress) {
				UserInfoFuctionMain fuctionMain = new UserInfoFuctionAddress(context);
				userInfoFuctions.add(fuctionMain);
			}
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(sysMsg);
		}
		if (!"13900000000".equals("")) {
			// The contact entry gets its display value before it is added, so it appears as the
			// list's last row.
			contactService.setValue("13900000000");
			userInfoFuctions.add(contactService);
		}
	}

	GetSysMsgTask getSysMsgTask;
	UserInfoFuctionMain sysMsg, contactService, topUp;
	/**
	 * Raw list replaced on each successful message fetch; it is only read to count entries.
	 */
	List sysMsgs = new ArrayList();

	/**
	 * Runs the fetch only when sysMsg is set; the result only updates that entry's badge and the
	 * list.
	 */
	private void getMsg() {
		if (sysMsg != null) {
			getSysMsgTask = new GetSysMsgTask(context);
			// Passing true hides the task's progress dialog, so the fetch runs without a visible
			// dialog.
			getSysMsgTask.hideDialog(true);
			getSysMsgTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					sysMsgs = SysMessage.getSysMessagelist(result);
					int count = 0;
					// Counts messages whose review field is non-empty; these are treated as the
					// badge count.
					for (Object object : sysMsgs) {
						if (!((SysMessage) object).review.equals(""))
							count++;
					}
					if (count == 0){
						sysMsg.showBadge = false;
					}else{
						sysMsg.showBadge = true;
					}
					// The badge number is capped at 9, so 12 counted messages show as 9.
					sysMsg.count = count > 9 ? 9 : count;
					// The adapter may not exist yet if the fetch finishes before initList, so the
					// refresh is skipped in that case.
					if (weidaoAdapter != null) {
						weidaoAdapter.setFunctions(userInfoFuctions);
						weidaoAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailed(String reason) {
				}
			});
			getSysMsgTask.execute();
		}
	}

	@Override
	public void initUserInfo(AyTransaction levelChangedBean) {
		super.initUserInfo(levelChangedBean);
		// UI filling is routed through this handler so that setLayoutValue runs when the handler
		// processes the posted message.
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});
		// initMainLayout must come first because initList uses the functionsList found there.
		initMainLayout();
		initList();
		sendUpdateUiMsg();
	}

	private void sendUpdateUiMsg() {
		updateUiHandler.sendUpdateUiMsg();
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

	/**
	 * Returns early without touching the views when no login string is stored or it cannot be
	 * parsed.
	 */
	final void setLayoutValue() {
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr == null)
			return;
		UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
		if (userInfo == null)
			return;
		userName.setText(userInfo.getShowName());
		userInfo.showPersonImg(userImg, true, true);
		// The balance text is the account balance followed directly by the currency type, with no
		// separator. The adapter is then refreshed so the row shows it.
		if (topUp != null) {
			topUp.setValue(String.valueOf(userInfo.getAccountBalance()) + userInfo.getCurrencyType());
			weidaoAdapter.setFunctions(userInfoFuctions);
			weidaoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Drops the list reference and hands the main views to the inherited allViewsInLayout
		// collection for the base class to release.
		if (functionsList != null)
			functionsList = null;
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
		allViewsInLayout.add(shouru_title);
		allViewsInLayout.add(shouru_value);
	}

	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		// The adapter shares the same userInfoFuctions list object, so later changes appear after
		// notifyDataSetChanged.
		functionsList.setAdapter(weidaoAdapter);
		functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView view, View arg1, int position, long arg3) {
				// Repeated taps within AvoidDoubleClick's window are ignored.
				if (!AvoidDoubleClick.clickAble())
					return;
				// List positions include header rows, so the header count is subtracted. With one
				// header, tapping position 3 opens entry index 2.
				UserInfoFuctionMain fuctionMain = (UserInfoFuctionMain) userInfoFuctions.get(position - functionsList.getHeaderViewsCount());
				fuctionMain.displayNextUi();
			}
		});
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Resets the shared static flag when this screen is recycled, so later screens do not see
		// a stale value.
		UserInfo_yuanfang.favoriteFromWeidao = false;
	}

	private void initMainLayout() {
		// The inflated ScrollView is the root whose descendants are looked up below.
		mainLayout = (ScrollView) View.inflate(context, ResourceRegistry.getResourceId("R.layout.userinfo_shunfengche_siji"), null);
		currentLayout.addView(mainLayout, params);
		// The income section of the shared layout is hidden; the income text views below are also
		// set to GONE.
		mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_shourulayout")).setVisibility(View.GONE);
		iconLayout = (RelativeLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.userinfo_siji_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.userinfo_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only the header background image differs by app variant.
		if (CurrentApp.currentAppIsWuliushijie())
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg_wuliushijie"));
		else
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.yuanfang_userinfo_bg"));
		functionsList = (AyListView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_list"));
		exit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.userinfo_siji_exit_txt"));
		exit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_blue"), ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), Color.BLACK, ThemeColors.colorWhite);
		// The label reads "Log out"; a tap passes through the double-click guard before
		// logoutQuren runs.
		exit.setText("退出登录");
		exit.setTextSize(currentUiTxtSize);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				logoutQuren();
			}
		});

		// Sets the avatar to a square one fifth of the screen width, for example 216 by 216 pixels
		// on a 1080-pixel-wide screen.
		int imgW = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		params_img = new LinearLayout.LayoutParams(imgW, imgW);
		params_img.gravity = Gravity.CENTER_HORIZONTAL;

		// Holds the same avatar size as a BitmapDisplaySize.
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(imgW);
		displaySize.setHeight(imgW);
		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The header block is one third of the screen height, for example 640 pixels on a
		// 1920-pixel-tall screen.
		int iconLayoutH = SpotliveTabBarRootActivity.getScreenHeight() / 3;
		LinearLayout.LayoutParams paraRelativeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iconLayoutH);
		paraRelativeLayout.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(paraRelativeLayout);
		// Tapping the header or the avatar opens the same next level with code "100029".
		iconLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				displayNextLevel(null, null, "100029", "", null);
			}
		});
		userImg.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				displayNextLevel(null, null, "100029", "", null);
			}
		});

		userName = (TextView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_username"));
		shouru_title = (TextView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_shouru_title"));
		shouru_value = (TextView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_siji_shouru_value"));
		// The labels read "Total income:" and "0 yuan". They are set even though both views are
		// hidden, so they already have text if made visible.
		shouru_title.setText("总收入:");
		shouru_value.setText("0元");
		shouru_title.setVisibility(View.GONE);
		shouru_value.setVisibility(View.GONE);

		userName.setTextSize(currentUiTxtSize);
		shouru_title.setTextSize(currentUiTxtSize);
		shouru_value.setTextSize(currentUiTxtSize);

		userName.setTextColor(ThemeColors.colorSlateGray);
		shouru_title.setTextColor(ThemeColors.colorBrick);
		shouru_value.setTextColor(ThemeColors.colorBrick);
	}

	@Override
	public void afterGetUserInfo(String result) {
		sendUpdateUiMsg();
	}

	/**
	 * Static, so it is shared by every instance and cleared in ayRecycle.
	 */
	public static boolean favoriteFromWeidao = false;

	public static boolean msgFromWeidao = false;

}
