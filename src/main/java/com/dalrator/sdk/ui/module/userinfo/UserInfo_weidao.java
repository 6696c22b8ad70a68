/*
 * Builds the signed-in user's profile screen: a header with avatar, display name, member level and
 * a hidden points row, a list of feature entries, and a logout button. The constructor fills the
 * inherited userInfoFuctions list, picking entries by SpotLiveEngine.SecretKey and then by
 * CurrentApp flavor checks. initUserInfo inflates the layout, binds that list to the adapter and
 * triggers the first refresh. Each refresh, whether from updateUserInfoUi or afterGetUserInfo,
 * redraws the header through UpdateUiHandler and reloads the system-message badge. The list order
 * is the row order, because both the adapter and the item click handler read the same list.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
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
import com.dalrator.sdk.engine.MousekeTools;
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
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionRoutes;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShoppingCart;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionSysMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionTopUp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFunctionInvitation;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_weidao extends UserInfo_Base {

	LinearLayout exitBtn;
	TextView exitTxt;
	SpotliveImageView userImg;
	TextView userName;
	TextView huiyuan;
	TextView score_title;
	TextView score;
	AyListView functionsList;
	LinearLayout.LayoutParams params_img;
	BitmapDisplaySize displaySize;
	ScrollView mainLayout;
	RelativeLayout iconLayout;
	UpdateUiHandler updateUiHandler;
	/**
	 * Created in initList, so code that touches it before initUserInfo has run must check for
	 * null, as getMsg's callback does.
	 */
	UserInfoFunctionListViewAdapter weidaoAdapter;
	/**
	 * Set only in the YOUR_APP_KEY_4 and Meimei branches of initListValue; in every other
	 * configuration it stays null and getMsg does nothing.
	 */
	UserInfoFuctionMain sysMsg;
	UserInfoFuctionMain topUp;	//充值功能
	UserInfoFuctionMain contactService;	//联系客服
	SpotliveImageView head_bg;
	/**
	 * Raw list that each successful GetSysMsgTask response replaces with a new list.
	 */
	List sysMsgs;
	GetSysMsgTask getSysMsgTask;

	public UserInfo_weidao(Context context) {
		super(context);
		// Inherited flag, set before the list is built.
		mustLogin = true;
		// Runs in the constructor, before any view exists, so the entries depend only on context
		// and the app configuration.
		initListValue();
		sysMsgs = new ArrayList();
	}

	/**
	 * Asynchronously fetches system messages and turns the ones with a non-empty review field into
	 * a badge on the sysMsg entry. On failure the badge and count keep their previous values.
	 */
	private void getMsg() {
		if (sysMsg != null) {
			getSysMsgTask = new GetSysMsgTask(context);
			getSysMsgTask.hideDialog(true);
			getSysMsgTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String values) {
					// Parses the raw response string into SysMessage objects.
					sysMsgs = SysMessage.getSysMessagelist(values);
					int count = 0;
					for (SysMessage sysMessage : (List<SysMessage>) sysMsgs) {
						if (!sysMessage.review.equals(""))
							count++;
					}
					if (count == 0)
						sysMsg.showBadge = false;
					else
						sysMsg.showBadge = true;
					// The shown count is capped at 9, so 12 matching messages display as 9 and 4
					// display as 4.
					sysMsg.count = count > 9 ? 9 : count;
					if (weidaoAdapter != null) {
						// Re-sets the same list and notifies the adapter, so the sysMsg row
						// redraws with its new badge state.
						weidaoAdapter.setFunctions(userInfoFuctions);
						weidaoAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailed(String message) {
				}
			});
			getSysMsgTask.execute();
		}
	}

	/**
	 * Clears the list instead of replacing it when it already exists, so any holder of the old
	 * reference sees the rebuilt entries. The key branches are tested before the flavor checks, so
	 * a matching key wins over CurrentApp.
	 */
	private void initListValue() {
		UserInfoFuctionMain s;
		if (userInfoFuctions != null)
			userInfoFuctions.clear();
		else
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		contactService = new UserInfoFuctionContactService(context);
		if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_1")) {
			UserInfoOrderFuction orderFuction = new UserInfoOrderFuction(context);
			UserInfoFuctionShoppingCart userInfoFuctionShoppingCart = new UserInfoFuctionShoppingCart(context);
			UserInfoFuctionMyFavorite userInfoFuctionMyFavorite = new UserInfoFuctionMyFavorite(context);
			UserInfoFuctionAddress userInfoFuctionAddress = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(context);
			
			userInfoFuctions.add(orderFuction);
			userInfoFuctions.add(userInfoFuctionShoppingCart);
			userInfoFuctions.add(userInfoFuctionMyFavorite);
			userInfoFuctions.add(userInfoFuctionAddress);
			userInfoFuctions.add(userInfoFuctionXieyi);
			userInfoFuctions.add(userInfoFuctionAbout);
			userInfoFuctions.add(userInfoFuctionMessage);
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_2")) {
			// The only branch that creates topUp; setLayoutValue writes the account balance into
			// it only when it is non-null.
			topUp = new UserInfoFuctionTopUp(context);
			UserInfoOrderFuction orderFuction = new UserInfoOrderFuction(context);
			UserInfoFuctionShoppingCart userInfoFuctionShoppingCart = new UserInfoFuctionShoppingCart(context);
			UserInfoFuctionAddress userInfoFuctionAddress = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(context);
			UserInfoFunctionInvitation userInfoFunctionInvitation = new UserInfoFunctionInvitation(context);
			
			userInfoFuctions.add(topUp);
			userInfoFuctions.add(orderFuction);
			userInfoFuctions.add(userInfoFuctionShoppingCart);
			userInfoFuctions.add(userInfoFunctionInvitation);
			userInfoFuctions.add(userInfoFuctionAddress);
			userInfoFuctions.add(userInfoFuctionXieyi);
			userInfoFuctions.add(userInfoFuctionAbout);
			userInfoFuctions.add(userInfoFuctionMessage);
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_3") || SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_4")) {
			// The two keys share the routes, Xieyi and About entries and differ only in the first
			// row: a coupon entry or the system-message entry.
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_3")) {
				s = new UserInfoFuctionCoupon(context);
				userInfoFuctions.add(s);
			} else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_4")) {
				sysMsg = new UserInfoFuctionSysMessage(context);
				userInfoFuctions.add(sysMsg);
			}
			
			s = new UserInfoFuctionRoutes(context);
			userInfoFuctions.add(s);
			
			s = new UserInfoFuctionXieyi(context);
			userInfoFuctions.add(s);
			
			s = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(s);
		} else if (CurrentApp.currentAppIsQipei()) {
			s = new UserInfoFuctionMyFavorite(context);
			userInfoFuctions.add(s);

			s = new UserInfoFuctionAddress(context);
			userInfoFuctions.add(s);

			s = new UserInfoFuctionXieyi(context);
			userInfoFuctions.add(s);

			s = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(s);
			
			s = new UserInfoFuctionMessage(context);
			userInfoFuctions.add(s);
		} else if (CurrentApp.currentAppIsMeimei()) {
			s = new UserInfoOrderFuction(context);
			userInfoFuctions.add(s);
			s = new UserInfoFuctionCoupon(context);
			userInfoFuctions.add(s);
			s = new UserInfoFuctionShoppingCart(context);
			userInfoFuctions.add(s);
			s = new UserInfoFuctionMyFavorite(context);
			userInfoFuctions.add(s);
			sysMsg = new UserInfoFuctionSysMessage(context);
			userInfoFuctions.add(sysMsg);
			s = new UserInfoFuctionXieyi(context);
			userInfoFuctions.add(s);
			s = new UserInfoFuctionAbout(context);
			userInfoFuctions.add(s);
		} else {
			// Fallback list. The cart row is dropped only for YOUR_APP_KEY_7, so the row count is
			// 7 with the cart and 6 without.
			boolean showShoppingCart = true;
			if (!SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_5")
					&& SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_6")) {
			}
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_7"))
				showShoppingCart = false;
			UserInfoFuctionMyFavorite userInfoFuctionMyFavorite = new UserInfoFuctionMyFavorite(context);
			UserInfoFuctionXieyi userInfoFuctionXieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(context);
			// The order row is added first so it appears at the top, ahead of the optional cart.
			s = new UserInfoOrderFuction(context);
			userInfoFuctions.add(s);
			if (showShoppingCart) {
				s = new UserInfoFuctionShoppingCart(context);
				userInfoFuctions.add(s);
			}
			userInfoFuctions.add(userInfoFuctionMyFavorite);

			s = new UserInfoFuctionAddress(context);
			userInfoFuctions.add(s);

			userInfoFuctions.add(userInfoFuctionXieyi);

			userInfoFuctions.add(userInfoFuctionAbout);
			
			userInfoFuctions.add(userInfoFuctionMessage);
		}
		if (!"13000000000".equals("")) {
			// The contact entry takes its value here and is appended after the branch, so it
			// becomes the last row in every configuration.
			contactService.setValue("13000000000");
			userInfoFuctions.add(contactService);
		}
	}

	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		// The base setup runs first, so the inherited currentLayout and params exist before
		// initMainLayout adds the inflated view.
		super.initUserInfo(ayTransaction);
		// The handler calls setLayoutValue when a refresh is posted, so the header text is written
		// through the handler instead of directly from the caller.
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});
		// Must precede initList, because initMainLayout is where functionsList is looked up and
		// initList calls setAdapter on it.
		initMainLayout();
		initList();
		sendUpdateUiMsg();
	}

	/**
	 * Shared refresh step: posts the header update and then restarts the badge fetch, so every
	 * user-info change also reloads the messages.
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

	/**
	 * Reads the stored user-info string, parses it, and fills the header views. If either the
	 * string or the parsed object is null, the views keep their current text.
	 */
	final void setLayoutValue() {
		String currentUserInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (currentUserInfoStr != null) {
			UserInfo u = UserInfo.getUserInfo(currentUserInfoStr);
			if (u != null) {
				userName.setText(u.getShowName());
				u.showPersonImg(userImg, true, true);
				huiyuan.setText(u.getMemberLevelStr());
				score_title.setText(MousekeTools.getTextFromResId(context,
						ResourceRegistry.getResourceId("R.string._integral_")));
				score.setText(u.getPoint());
				// Balance and currency type are joined with no separator, so a balance of 50 with
				// type X displays as 50X.
				if (topUp != null) {
					topUp.setValue(u.getAccountBalance() + "" + u.getCurrencyType());
					weidaoAdapter.setFunctions(userInfoFuctions);
					weidaoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/******************************************************************************************************
	 * 回收函数
	 ******************************************************************************************************/
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Drops the list reference; the views below are added to the inherited allViewsInLayout
		// list after the base clean-up has run.
		if (functionsList != null) {
			functionsList = null;
		}
		// Adding views assumes initMainLayout ran; if it did not, these fields are still null.
		allViewsInLayout.add(mainLayout);

		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
		allViewsInLayout.add(huiyuan);
		allViewsInLayout.add(score_title);
		allViewsInLayout.add(score);

		allViewsInLayout.add(exitBtn);
	}

	/**
	 * Binds the entries to the list and routes a tapped row to that entry's displayNextUi.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		functionsList.setAdapter(weidaoAdapter);
		functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()){
					// Row positions include header views, so the index is shifted back: with one
					// header, position 3 maps to list index 2.
					final int index = position
							- functionsList.getHeaderViewsCount();
					final UserInfoFuctionMain fuction = (UserInfoFuctionMain) userInfoFuctions
							.get(index);
					// Each entry opens its own next screen; AvoidDoubleClick suppresses repeated
					// taps.
					fuction.displayNextUi();
				}

			}
		});

	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Only favoriteFromWeidao is reset here; msgFromWeidao is not changed in this class.
		favoriteFromWeidao = false;
	}

	/**
	 * Static flags are shared across all instances.
	 */
	public static boolean favoriteFromWeidao = false;
	public static boolean msgFromWeidao = false;

	private void initMainLayout() {

		// The layout root is cast to ScrollView, so the resource's root element must be a
		// ScrollView.
		mainLayout = (ScrollView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.userinfo_weidao"),
				null);
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(
				mainLayout,
				ResourceRegistry
						.getResourceId("R.id.userinfo_weidao_layout"));
		// The screen width sizes the avatar and the header height below.
		int screemW = SpotliveTabBarRootActivity.getScreenWidth();
		
		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.userinfo_weidao_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Picks the header background by app flavor; the Wuliushijie check comes first, and other
		// flavors get the default image.
		if(CurrentApp.currentAppIsWuliushijie()){
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg_wuliushijie"));
		}else if(CurrentApp.currentAppIsMeimei()) {
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg_mmdj"));
		}else{
			head_bg.setImageResource(ResourceRegistry.getResourceId("R.drawable.userinfo_head_bg"));
		}
		// The ListView that initList later binds; it must be found here before initList runs.
		functionsList = (AyListView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_list"));
		exitTxt = (TextView) findViewById(mainLayout,ResourceRegistry.getResourceId("R.id.userinfo_exit_txt"));
		exitTxt.setTextSize(currentUiTxtSize);
		exitBtn = (LinearLayout) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_exit_layout"));
		// Only the listed flavors get a different logout background; the others keep the one set
		// in the layout.
		if(CurrentApp.currentAppIsShunfengche() || CurrentApp.currentAppIsYinshuangjie() || CurrentApp.currentAppIsXinlongjiashengxian()) {
			exitBtn.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"));
		}else if(CurrentApp.currentAppIsWuliushijie()) {
			exitBtn.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"));
		}
		exitTxt.setTextColor(ThemeColors.colorWhite);
		exitBtn.setEnabled(true);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});

		// Avatar side is one fifth of the screen width: 1080 px gives 216 px, and the same size is
		// stored in displaySize.
		int wentImg = (int) (screemW / 5);
		params_img = new LinearLayout.LayoutParams(wentImg, wentImg);
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(wentImg);
		displaySize.setHeight(wentImg);
		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_img"));
		userImg.setLayoutParams(params_img);

		// The header block is 5/4 of the avatar side: 216 * 5 / 4 = 270 px, full width and
		// centered.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, wentImg * 5 / 4);
		params.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(params);

		// Tapping the header area or the avatar opens the same next level, behind the same
		// double-click guard.
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "100029", "", null);
			}

		});
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "100029", "", null);
			}

		});

		userName = (TextView)mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_username"));
		huiyuan = (TextView)mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_huiyuan"));
		score_title = (TextView)mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_score_title"));
		score = (TextView)mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_score"));
		// The points title and value are hidden here, but setLayoutValue still fills them on each
		// refresh.
		score.setVisibility(View.GONE);
		score_title.setVisibility(View.GONE);
		
		userName.setTextSize(currentUiTxtSize);
		huiyuan.setTextSize(currentUiTxtSize);
		score_title.setTextSize(currentUiTxtSize);
		score.setTextSize(currentUiTxtSize);
		userName.setTextColor(ThemeColors.colorSlateGray);
		huiyuan.setTextColor(ThemeColors.colorSlateGray);
		score_title.setTextColor(ThemeColors.colorSlateGray);
		score.setTextColor(ThemeColors.colorSlateGray);
	}

	@Override
	public void afterGetUserInfo(String newUserInfo) {
		// New user data from the base class triggers the same refresh as updateUserInfoUi, without
		// calling super.
		sendUpdateUiMsg();
	}

}
