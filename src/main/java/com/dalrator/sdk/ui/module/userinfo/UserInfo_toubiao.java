/*
 * Builds a user center screen that requires login. It is a list whose header shows a banner image,
 * an avatar and a name, followed by function rows that each open their own screen. initUserInfo
 * must run before anything posts a UI update, because it creates the handler and inflates the
 * views that setLayoutValue fills. Both login callbacks post through that handler, which re-runs
 * setLayoutValue, and they also call showAuditModule. showAuditModule opens an app-specific level
 * at most once while the class stays loaded, and only when the parsed user has no organization
 * name.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionBrowseHistory;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;

public class UserInfo_toubiao extends UserInfo_Base {
	@Override
	public void clearChildMemery() {
		// The base cleanup runs first, then this screen's own views are added to allViewsInLayout;
		// any of them is still null if initMainLayout never ran.
		super.clearChildMemery();

		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(head);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(bgImg);
		allViewsInLayout.add(exitBtn);
	}

	UserInfo info;

	SpotliveImageView userImg;
	ImageView bgImg;
	LinearLayout mainLayout;
	LinearLayout exitBtn;
	private View head;
	TextView toubiao_company_name;
	ListView toubiaoListView;
	UpdateUiHandler updateUiHandler;
	/**
	 * Shown when the name is null or empty; the constructor swaps in a shorter text for apps other
	 * than toubiaobao.
	 */
	private String defaultName = "未设置公司名称";
	/**
	 * Static, so one navigation from showAuditModule suppresses it for every later instance of
	 * this screen.
	 */
	private static boolean hasShowEditUserInfo = false;

	public UserInfo_toubiao(Context context) {
		super(context);
		mustLogin = true;
		initListValue();
		if (!CurrentApp.currentAppIsToubiaobao()) {
			defaultName = "未设置";
		}
	}

	/**
	 * Add order is row order, because the item click handler indexes this list directly:
	 * favorites, browse history (toubiaobao app only), about, then message.
	 */
	private void initListValue() {
		if (userInfoFuctions != null) {
			userInfoFuctions.clear();
		} else {
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		}
		UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
		UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
		UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
		userInfoFuctions.add(myFavorite);
		if (CurrentApp.currentAppIsToubiaobao()) {
			UserInfoFuctionBrowseHistory myBrowseHistory = new UserInfoFuctionBrowseHistory(context);
			userInfoFuctions.add(myBrowseHistory);
		}
		userInfoFuctions.add(about);
		userInfoFuctions.add(message);
	}

	/**
	 * updateUiHandler exists only after initUserInfo, so any earlier call throws a
	 * NullPointerException.
	 */
	private void sendUpdateUiMsg() {
		updateUiHandler.sendUpdateUiMsg();
	}

	@Override
	public void afterGetUserInfo(String userInfo) {
		sendUpdateUiMsg();
		showAuditModule(userInfo);
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
		showAuditModule(DalratorLoginAdapter.getUserInfoStr());
	}

	@Override
	public void initUserInfo(AyTransaction transaction) {
		super.initUserInfo(transaction);
		// A missing item falls back to a fixed title instead of failing.
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			setTitle("企业中心");
		} else {
			setTitle(item.getTitle());
		}
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});
		initMainLayout();
		sendUpdateUiMsg();
	}

	/**
	 * Runs from the handler callback. It parses the stored login string and changes nothing if
	 * that string is null or does not parse. The toubiaobao app shows the organization name and
	 * other apps show the display name, with defaultName used for null or empty values.
	 */
	final void setLayoutValue() {
		String userInfo = DalratorLoginAdapter.getUserInfoStr();
		if (userInfo != null) {
			info = UserInfo.getUserInfo(userInfo);
			if (info != null) {
				if (CurrentApp.currentAppIsToubiaobao()) {
					String companyName = info.getOrganizationName();
					if (companyName == null || "".equals(companyName)) {
						companyName = defaultName;
					}
					toubiao_company_name.setText(companyName);
				} else {
					String nickName = info.getDisplayName();
					if (nickName == null || "".equals(nickName)) {
						nickName = defaultName;
					}
					toubiao_company_name.setText(nickName);
				}
				info.showPersonImg(userImg, true, true);
			}
		}
	}

	BitmapDisplaySize displaySize;

	private void initMainLayout() {
		// The inflated layout is added to the base container with the base params; the child views
		// below are found inside it.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.userinfo_toubiao_layout"), null);
		currentLayout.addView(mainLayout, params);
		exitBtn = (LinearLayout) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_toubiao_exit_layout"));
		exitBtn.setEnabled(true);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}
			}
		});
		TextView passwordTxt = (TextView_Login) exitBtn.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_toubiao_exit_txt"));
		passwordTxt.setTextColor(ThemeColors.colorWhite);
		toubiaoListView = (ListView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_toubiao_list"));
		head = View.inflate(context, ResourceRegistry.getResourceId("R.layout.item_main_viewheader"), null);
		toubiao_company_name = (TextView) findViewById(head, ResourceRegistry.getResourceId("R.id.toubiao_company_name"));
		toubiao_company_name.setText(defaultName);
		toubiao_company_name.setTextColor(Color.WHITE);
		toubiao_company_name.setTextSize(currentUiTxtSize + 2);
		toubiao_company_name.setSingleLine();
		bgImg = (ImageView) head.findViewById(ResourceRegistry.getResourceId("R.id.path_headimage"));
		userImg = (SpotliveImageView) head.findViewById(ResourceRegistry.getResourceId("R.id.toubiao_userinfo"));
		if (!CurrentApp.currentAppIsToubiaobao()) {
			bgImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.toubiao_theme_bg"));
		}
		// Sizes come from screen width. For a 1080 px screen: the banner is 1080x540, the avatar
		// is 270, and the gap is 54. The avatar box is 324 wide and 270 high, with a left margin
		// of 756 (1080-270-54) and a top margin of 338 (540-202, using integer division). The name
		// sits at left 54 and top 405 (540-135).
		int bgImgWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int bgImgHeight = SpotliveTabBarRootActivity.getScreenWidth() / 2;

		int userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(userImgSize);
		displaySize.setHeight(userImgSize);

		RelativeLayout.LayoutParams bgImgParam = new RelativeLayout.LayoutParams(bgImgWidth, bgImgHeight);
		int userImgSpace = userImgSize / 5;
		RelativeLayout.LayoutParams userImgParam = new RelativeLayout.LayoutParams(userImgSize + userImgSpace, userImgSize);
		userImgParam.setMargins(bgImgWidth - userImgSize - userImgSpace, bgImgHeight - userImgSize * 3 / 4, 0, 0);
		RelativeLayout.LayoutParams toubiao_company_nameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toubiao_company_nameParam.setMargins(userImgSpace, bgImgHeight - userImgSize / 2, 0, 0);
		toubiao_company_name.setLayoutParams(toubiao_company_nameParam);
		toubiao_company_name.setLines(2);
		userImg.setLayoutParams(userImgParam);
		bgImg.setLayoutParams(bgImgParam);
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (CurrentApp.currentAppIsToubiaobao()) {
						// Opens the same app-specific level that showAuditModule uses.
						displayNextLevel(null, null, "100042", "", null);
					} else {
						displayNextLevel(null, null, "100029", "", null);
					}
				}

			}
		});
		// The header is added before setAdapter; older Android versions throw
		// IllegalStateException if the order is reversed.
		toubiaoListView.addHeaderView(head);
		UserInfoFunctionListViewAdapter userInfoFunctionListViewAdapter = new UserInfoFunctionListViewAdapter(context);
		userInfoFunctionListViewAdapter.setFunctions(userInfoFuctions);
		toubiaoListView.setAdapter(userInfoFunctionListViewAdapter);
		toubiaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Headers take the first positions, so position 1 maps to index 0 (favorites). A
				// click on the header gives -1, and the exception from get is swallowed by the
				// empty catch.
				int toubiao_pos = position - toubiaoListView.getHeaderViewsCount();
				try {
					UserInfoFuctionMain userInfoFuctionMain = (UserInfoFuctionMain) userInfoFuctions.get(toubiao_pos);
					userInfoFuctionMain.displayNextUi();
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * When userInfoStr is null, this reuses info from the last parse. Other apps also check the
	 * organization name here, not the display name.
	 */
	public void showAuditModule(String userInfoStr) {
		boolean hasOrganizationName = false;
		if (!hasShowEditUserInfo) {
			if (userInfoStr != null) {
				info = UserInfo.getUserInfo(userInfoStr);
			}
			if (info != null) {
				String companyName = info.getOrganizationName();
				if (companyName != null && !"".equals(companyName)) {
					hasOrganizationName = true;
				}
			}
			if (!hasOrganizationName && !UserInfoModule.isLogining) {
				// The flag is set before navigating, so repeated login callbacks such as
				// afterGetUserInfo and updateUserInfoUi do not open the level twice.
				hasShowEditUserInfo = true;
				if (CurrentApp.currentAppIsToubiaobao()) {
					displayNextLevel(null, null, "100042", "", null);
				} else {
					displayNextLevel(null, null, "100029", "", null);
				}
			}
		}
	}

}
