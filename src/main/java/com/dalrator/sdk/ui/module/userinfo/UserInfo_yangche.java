/*
 * Builds the logged-in user's profile screen. It has a header with avatar, name, member level and
 * points, an order row with status shortcuts, and a list of function entries whose makeup depends
 * on SpotLiveEngine.SecretKey. The constructor fills userInfoFuctions, and initUserInfo then
 * inflates the layout, wires the list adapter and starts a refresh. Each refresh posts to
 * UpdateUiHandler, whose callback runs setLayoutValue to copy the stored user info into the
 * header, and also fires GetSysMsgTask to update the system-message badge. Order taps store a
 * state code in SubsidyOrderListModule.currentShowState before opening the order entry, and list
 * taps are shifted by the header row count to find their entry.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAddress;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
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

public class UserInfo_yangche extends UserInfo_Base {

	LinearLayout exitBtn;
	TextView exitTxt;
	TextView userName;
	TextView huiyuan;
	ScrollView mainLayout;
	RelativeLayout iconLayout;
	SpotliveImageView userImg;
	BitmapDisplaySize displaySize;
	TextView score_title;
	TextView score;
	AyListView functionsList;
	/**
	 * Created in initList and null before it, which is why the message callback checks it before
	 * refreshing.
	 */
	UserInfoFunctionListViewAdapter weidaoAdapter;
	UpdateUiHandler updateUiHandler;
	LinearLayout.LayoutParams params_img;
	SpotliveImageView head_bg;
	/**
	 * Non-null only when the APP_KEY_2 branch built the list; setLayoutValue uses that to decide
	 * whether to show a balance.
	 */
	UserInfoFuctionMain topUp;
	UserInfoFuctionMain contactService;
	GetSysMsgTask getSysMsgTask;
	/**
	 * Assigned only in the last branch of initListValue; when it stays null, getMsg sends no
	 * request at all.
	 */
	UserInfoFuctionMain sysMsg;
	/**
	 * Raw list replaced wholesale by each successful message fetch; it starts empty so it is never
	 * null.
	 */
	List sysMsgs;
	/**
	 * Static, so it is shared by every instance; ayRecycle resets it to false.
	 */
	public static boolean favoriteFromWeidao = false;
	public static boolean msgFromWeidao = false;

	public UserInfo_yangche(Context context) {
		super(context);
		mustLogin = true;
		// The entry list is built here in the constructor so it already exists when initUserInfo
		// hands it to the adapter.
		initListValue();
		sysMsgs = new ArrayList();
	}

	private void initListValue() {
		// Reusing and clearing an existing list keeps each entry from being added twice if the
		// list is rebuilt.
		if (userInfoFuctions != null) {
			userInfoFuctions.clear();
		} else {
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		}
		// The key selects one of three fixed entry orders, and the adapter shows rows in exactly
		// the order added.
		if (SpotLiveEngine.SecretKey.equals("APP_KEY_1")) {
			UserInfoFuctionShoppingCart myShoppingCart = new UserInfoFuctionShoppingCart(
					context);
			UserInfoFuctionMyFavorite getFavorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionAddress address = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage msg = new UserInfoFuctionMessage(context);
			userInfoFuctions.add(myShoppingCart);
			userInfoFuctions.add(getFavorite);
			userInfoFuctions.add(address);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(msg);
		} else if (SpotLiveEngine.SecretKey.equals("APP_KEY_2")) { // 充值模式
			// Kept in a field, not a local, so setLayoutValue can later write the account balance
			// into it.
			topUp = new UserInfoFuctionTopUp(context);
			UserInfoFuctionShoppingCart myShoppingCart = new UserInfoFuctionShoppingCart(
					context);
			UserInfoFuctionAddress address = new UserInfoFuctionAddress(context);
			UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMessage msg = new UserInfoFuctionMessage(context);
			UserInfoFuctionMain invaly = new UserInfoFunctionInvitation(context);
			userInfoFuctions.add(topUp);
			userInfoFuctions.add(myShoppingCart);
			userInfoFuctions.add(invaly);
			userInfoFuctions.add(address);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
			userInfoFuctions.add(msg);
		} else {
			// The coupon row is shown for every key except APP_KEY_3 and APP_KEY_4, and when
			// present it is the first row.
			boolean shouldShowCoupon = true;
			if (SpotLiveEngine.SecretKey.equals("APP_KEY_3")
					|| SpotLiveEngine.SecretKey.equals("APP_KEY_4")) {
				shouldShowCoupon = false;
			}
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(
					context);
			UserInfoFuctionMain myShoppingCart = new UserInfoFuctionShoppingCart(
					context);
			UserInfoFuctionMain address = new UserInfoFuctionAddress(context);
			UserInfoFuctionMain xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);
			UserInfoFuctionMain msg = new UserInfoFuctionMessage(context);
			// Stored in the field so the message fetch can later set its badge and count.
			sysMsg = new UserInfoFuctionSysMessage(context);

			if (shouldShowCoupon) {
				UserInfoFuctionMain coupon = new UserInfoFuctionCoupon(context);
				userInfoFuctions.add(coupon);
			}
			userInfoFuctions.add(myShoppingCart);
			userInfoFuctions.add(myFavorite);
			userInfoFuctions.add(sysMsg);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);
		}
		// Added after whichever branch ran, so the contact-service row is always the last entry
		// when tel is non-empty.
		String tel = "10000000001";
		if (!tel.equals("")) {
			contactService = new UserInfoFuctionContactService(context);
			contactService.setValue(tel);
			userInfoFuctions.add(contactService);
		}
	}

	@Override
	public void initUserInfo(AyTransaction transaction) {
		super.initUserInfo(transaction);
		// Must be set before initMainLayout, because initOrderItemLayout reads its name and
		// drawable to fill the order header.
		orderItem = new UserInfoOrderFuction(context);
		// The callback only calls setLayoutValue, so every header refresh goes through
		// sendUpdateUiMsg.
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});
		// initMainLayout must run first, because it assigns functionsList, which initList sets the
		// adapter on.
		initMainLayout();
		initList();
		sendUpdateUiMsg();
	}
	
	/**
	 * Counts system messages whose review field is non-empty and shows that count, capped at 9, as
	 * a badge on the sysMsg row.
	 */
	private void getMsg(){
		if(sysMsg == null)
			return;
		getSysMsgTask = new GetSysMsgTask(context);
		getSysMsgTask.hideDialog(true);
		getSysMsgTask
				.setResponseListener(new BaseTask.ResponseListener() {
					public void onSuccess(String back) {
						// The parsed result replaces the previous list, so the count always
						// reflects only the latest response.
						sysMsgs = SysMessage.getSysMessagelist(back);
						int num = 0;
						for (SysMessage m : (List<SysMessage>) sysMsgs) {
							if(!m.review.equals("")){
								num++;
							}
						}
						// For example, 12 messages with a non-empty review show the badge with a
						// count of 9, while 0 hides it and leaves the count at 0.
						if(num == 0){
							sysMsg.showBadge = false;
						}else{
							sysMsg.showBadge = true;
						}
						if(num > 9){
							num = 9;
						}
						sysMsg.count = num;
						// Badge fields live on the entry objects, so the adapter must be re-fed
						// and notified for the row to redraw.
						if(weidaoAdapter != null){
							weidaoAdapter.setFunctions(userInfoFuctions);
							weidaoAdapter.notifyDataSetChanged();
						}
					}

					// A failed fetch leaves the badge and count as they were.
					public void onFailed(String back) {
					}
				});
		getSysMsgTask.execute();
	}

	/**
	 * Posts the header update through the handler and then starts the message fetch; all three
	 * refresh paths come through here.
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
	 * Does nothing when there is no stored user info string or it fails to parse, so the header
	 * keeps its previous text.
	 */
	final void setLayoutValue() {
		String userInfoStrValue = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStrValue != null) {
			final UserInfo userInfo = UserInfo.getUserInfo(userInfoStrValue);
			if (userInfo != null) {
				userName.setText(userInfo.getShowName());
				userInfo.showPersonImg(userImg, true, true);
				huiyuan.setText(userInfo.getMemberLevelStr());
				score_title.setText("积分:");
				score.setText(userInfo.getPoint());
				// The balance and currency type are concatenated with no separator, and the
				// adapter is refreshed only in this top-up case.
				if (topUp != null) {
					topUp.setValue("" + userInfo.getAccountBalance()
							+ userInfo.getCurrencyType());
					weidaoAdapter.setFunctions(userInfoFuctions);
					weidaoAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Dropping the list reference and queueing the views into the inherited allViewsInLayout
		// collection hands them to the base class's cleanup.
		if (functionsList != null)
			functionsList = null;
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);
		allViewsInLayout.add(huiyuan);
		allViewsInLayout.add(score_title);
		allViewsInLayout.add(score);
		allViewsInLayout.add(exitBtn);
	}

	/**
	 * Binds userInfoFuctions to the list; row taps go through AvoidDoubleClick and open the tapped
	 * entry's next screen.
	 */
	private void initList() {
		weidaoAdapter = new UserInfoFunctionListViewAdapter(context);
		weidaoAdapter.setFunctions(userInfoFuctions);
		functionsList.setAdapter(weidaoAdapter);
		functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The order layout is the list's header, so with one header view a tap at
					// position 3 maps to userInfoFuctions index 2.
					position = position - functionsList.getHeaderViewsCount();
					// the order header row has no function entry
					if (position < 0) {
						return;
					}
					UserInfoFuctionMain m = (UserInfoFuctionMain) userInfoFuctions.get(position);
					m.displayNextUi();
				}
			}
		});
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		favoriteFromWeidao = false;
	}

	@Override
	public void afterGetUserInfo(String userInfoStr) {
		sendUpdateUiMsg();
	}

	/**
	 * Returns the drawable scaled to a square one twelfth of the screen width, such as 90 by 90 on
	 * a 1080-pixel-wide screen. Bounds must be set because setCompoundDrawables draws using
	 * whatever bounds the drawable already has.
	 */
	private Drawable initDrawable(int id) {
		int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, imgWidth, imgWidth);
		return drawable;
	}

	UserInfoFuctionMain orderItem;
	LinearLayout orderItemLayout;
	RelativeLayout orderTitleLayout;
	SpotliveImageView orderRightImg;
	TextView orderName;
	TextView orderForPay;
	TextView orderHasPay;
	TextView orderHasPost;
	TextView orderHasCancle;

	/**
	 * Inflates the order header row, which is a title that opens all orders plus four status
	 * shortcuts, each with an icon above its text. It is called from initMainLayout before the row
	 * is added to the list as a header.
	 */
	private void initOrderItemLayout() {
		orderItemLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.user_info_order_item"),
				null);
		orderItemLayout.setVisibility(View.VISIBLE);
		orderTitleLayout = (RelativeLayout) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_item"));
		orderName = (TextView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_item_name"));
		orderName.setText(orderItem.fuctionName);
		orderName.setCompoundDrawables(orderItem.fuctionDrawable, null, null,
				null);
		orderRightImg = (SpotliveImageView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_item_img"));
		orderRightImg.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.vanilla_right"));

		orderForPay = (TextView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_forpay"));
		orderHasPay = (TextView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_haspay"));
		orderHasPost = (TextView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_haspost"));
		orderHasCancle = (TextView) findViewById(orderItemLayout,
				ResourceRegistry.getResourceId("R.id.user_info_order_hascancle"));

		orderName.setTextSize(currentUiTxtSize);
		orderForPay.setTextSize(currentUiTxtSize);
		orderHasPay.setTextSize(currentUiTxtSize);
		orderHasPost.setTextSize(currentUiTxtSize);
		orderHasCancle.setTextSize(currentUiTxtSize);
		orderName.setTextColor(ThemeColors.colorSlateGray);
		orderForPay.setTextColor(ThemeColors.colorSlateGray);
		orderHasPay.setTextColor(ThemeColors.colorSlateGray);
		orderHasPost.setTextColor(ThemeColors.colorSlateGray);
		orderHasCancle.setTextColor(ThemeColors.colorSlateGray);
		// Each shortcut icon goes in the top slot, so it sits above the label text.
		orderForPay
				.setCompoundDrawables(
						null,
						initDrawable(ResourceRegistry
								.getResourceId("R.drawable.order_item_no_pay")),
						null, null);
		orderForPay.setText("待付款");
		orderHasPay
				.setCompoundDrawables(
						null,
						initDrawable(ResourceRegistry
								.getResourceId("R.drawable.order_item_has_pay")),
						null, null);
		orderHasPay.setText("已付款");
		orderHasPost
				.setCompoundDrawables(
						null,
						initDrawable(ResourceRegistry
								.getResourceId("R.drawable.order_item_haspost")),
						null, null);
		orderHasPost.setText("已配送");
		orderHasCancle
				.setCompoundDrawables(
						null,
						initDrawable(ResourceRegistry
								.getResourceId("R.drawable.order_item_hascancle")),
						null, null);
		orderHasCancle.setText("未安装");
		// The title opens state 0, and the four shortcuts open states 1, 2, 3 and 8; the order
		// list module reads the code when it opens.
		orderTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderListModule(0);
			}
		});
		orderForPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderListModule(1);
			}
		});
		orderHasPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderListModule(2);
			}
		});
		orderHasPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderListModule(3);
			}
		});
		orderHasCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderListModule(8);
			}
		});
	}

	/**
	 * The static state must be written before displayNextUi so the order list opens on the chosen
	 * state.
	 */
	final void showOrderListModule(int index) {
		SubsidyOrderListModule.currentShowState = index;
		orderItem.displayNextUi();
	}

	/**
	 * Inflates the profile layout into currentLayout, finds and styles every header view, and
	 * wires the avatar, header and exit taps. It also creates the order header and attaches it to
	 * the function list.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.userinfo_weidao"),
				null);
		// params and currentLayout come from the base class; the scroll view is the single child
		// added here.
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_weidao_layout"));
		head_bg = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_weidao_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only the header background image differs for this app; the rest of the layout is shared.
		if (CurrentApp.currentAppIsWuliushijie()) {
			head_bg.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.userinfo_head_bg_wuliushijie"));
		} else {
			head_bg.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.userinfo_head_bg"));
		}
		initOrderItemLayout();
		functionsList = (AyListView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_list"));

		// This header row is why every list tap position is reduced by getHeaderViewsCount before
		// indexing.
		functionsList.addHeaderView(orderItemLayout);

		exitTxt = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_exit_txt"));
		exitTxt.setTextSize(currentUiTxtSize);
		exitBtn = (LinearLayout) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_exit_layout"));
		exitBtn.setEnabled(true);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The logout confirmation is inherited from the base class and is reached only
					// through the double-click guard.
					logoutQuren();
				}
			}
		});
		// For example, a 1080-pixel-wide screen gives a 216 by 216 avatar, and the icon area is
		// 216 * 5 / 4 = 270 pixels high.
		int tabHeight = (SpotliveTabBarRootActivity.getScreenWidth() / 5);
		params_img = new LinearLayout.LayoutParams(tabHeight, tabHeight);
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(tabHeight);
		displaySize.setHeight(tabHeight);
		userImg = (SpotliveImageView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_weidao_img"));
		userImg.setLayoutParams(params_img);
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, tabHeight * 5 / 4));

		// The header area and the avatar open the same next level with identical arguments.
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "100029", "", null);
				}
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "100029", "", null);
				}
			}
		});
		userName = (TextView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_weidao_username"));
		huiyuan = (TextView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_weidao_huiyuan"));
		score_title = (TextView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_weidao_score_title"));
		score = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.userinfo_weidao_score"));
		// These apps do not show points
		if (SpotLiveEngine.SecretKey.equals("APP_KEY_2")
				|| SpotLiveEngine.SecretKey.equals("APP_KEY_5")) {
			score.setVisibility(View.GONE);
			score_title.setVisibility(View.GONE);
		}

		// Header text uses the same size and colour as the order row, so both follow
		// currentUiTxtSize.
		userName.setTextSize(currentUiTxtSize);
		huiyuan.setTextSize(currentUiTxtSize);
		score_title.setTextSize(currentUiTxtSize);
		score.setTextSize(currentUiTxtSize);
		userName.setTextColor(ThemeColors.colorSlateGray);
		huiyuan.setTextColor(ThemeColors.colorSlateGray);
		score_title.setTextColor(ThemeColors.colorSlateGray);
		score.setTextColor(ThemeColors.colorSlateGray);
	}
}
