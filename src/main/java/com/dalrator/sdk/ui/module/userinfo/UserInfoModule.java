/*
 * Builds the logged-in user's profile screen. It has a header with avatar, name, provider and
 * counts for posts, followers, following and points, and a four-tab ViewPager of favorite,
 * followers, following and switch-history fragments with a sliding underline. initUserInfo
 * inflates and wires the views, then queues a message whose handler reads the stored user-info
 * string and fills the header. updateUserInfoUi and afterGetUserInfo queue the same message. The
 * new-points figure is the current total minus the total saved in app settings under a
 * socialId-provider key, and ayRecycle saves the current total for the next visit.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.FavoriteFragment;
import com.dalrator.sdk.ui.fragment.FollowersFragment;
import com.dalrator.sdk.ui.fragment.FollowingFragment;
import com.dalrator.sdk.ui.fragment.MyFragmentPagerAdapter;
import com.dalrator.sdk.ui.fragment.SwitchFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.ArrayList;

public class UserInfoModule extends UserInfo_Base {

	/**
	 * Requires login and fixes the avatar size as a square a quarter of the screen width wide, so
	 * a 1080-pixel screen gives 270 by 270. initUserInfoView reuses this width for the name and
	 * provider labels.
	 */
	public UserInfoModule(Context context) {
		super(context);
		mustLogin = true;
		int w = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(w);
		displaySize.setHeight(w);
	}

	/**
	 * Registers this screen's views in the inherited allViewsInLayout list after the base class
	 * has run its own cleanup.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(userInfoLayout);
		allViewsInLayout.add(userInfoLayout_viewpager);
		allViewsInLayout.add(user_info_jifen_layout);
		allViewsInLayout.add(ivBottomLine);
		allViewsInLayout.add(favoriteActivity);
		allViewsInLayout.add(followersActivity);
		allViewsInLayout.add(switchHistoryActivity);
		allViewsInLayout.add(followingActivity);
		allViewsInLayout.add(userinfo_userImage);
		allViewsInLayout.add(userinfo_fatie_count);
		allViewsInLayout.add(userinfo_follow_count);
		allViewsInLayout.add(userinfo_be_follow_count);
		allViewsInLayout.add(userinfo_jifen);
		allViewsInLayout.add(userinfo_userName);
		allViewsInLayout.add(userinfo_provide);
		allViewsInLayout.add(userinfo_jifen_new);
	}

	public static boolean isLogining = false;
	/**
	 * Message code for the refresh that fills the header from the stored user-info string.
	 */
	private static final int setUserInfoMsg = 1;
	boolean loginOut = false;

	private TextView_Login userinfo_fatie_count;
	private TextView_Login userinfo_follow_count;
	private TextView_Login userinfo_be_follow_count;
	private TextView_Login userinfo_jifen;
	private TextView_Login userinfo_jifen_new;
	private TextView_Login userinfo_userName;
	private TextView_Login userinfo_provide;

	private SpotliveImageView userinfo_userImage;
	LinearLayout userInfoLayout;
	LinearLayout userInfoLayout_viewpager;
	LinearLayout myYouhuiquan;
	LinearLayout user_info_jifen_layout;
	TextView txt_youhuiquan;
	private ViewPager mPager;// 页卡内容
	private ArrayList fragmentsList; // Tab页面列表
	private ImageView ivBottomLine;// 动画图片
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡1 -> 页卡3 偏移量
	private int position_three;// 页卡1 -> 页卡4 偏移量
	private TextView_Login favoriteActivity, followersActivity,
			switchHistoryActivity, followingActivity;

	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs this
	 * module, and header updates run on that thread. A null user-info string leaves the header
	 * unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case setUserInfoMsg:
				String userInfo = DalratorLoginAdapter.getUserInfoStr();
				if (userInfo != null) {
					setUserInfo(userInfo);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Refreshes go through the handler instead of calling setUserInfo directly. They therefore run
	 * after the current call returns, on the handler's thread.
	 */
	private void sendSetUserInfoMsg() {
		Message msg = new Message();
		msg.what = setUserInfoMsg;
		handler.sendMessage(msg);
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendSetUserInfoMsg();
	}

	/**
	 * Settings domain under which each user's last seen point total is stored.
	 */
	private static final String userInfo_points_domain = "userInfo_points_domain";
	/**
	 * Settings key, built as socialId-provider, and the raw point text. Both stay empty until a
	 * user-info string parses, and while either is empty savePoints writes nothing.
	 */
	private String userInfo_points_name = "";
	private String userInfo_points_current = "";

	/**
	 * Parses the string and fills every header label. The key is set before getLastPoints reads
	 * it. New points are the current total minus the last saved total, floored at zero: with 120
	 * saved, a current 150 shows 30 and a current 100 shows 0. Point text that does not parse
	 * counts as 0 for the difference but is still shown as it is in the total label.
	 */
	final void setUserInfo(String userInfoStr) {
		UserInfo userInfo = com.dalrator.sdk.helpers.UserInfo
				.getUserInfo(userInfoStr);
		if (userInfo != null) {
			userInfo_points_name = userInfo.getSocialId()+"-"+userInfo.getProvider();
			userInfo_points_current = userInfo.getPoint();
			int points_current = 0;
			try {
				points_current = Integer.parseInt(userInfo.getPoint());
			} catch (Exception e) {
			}
			int lastPoints = getLastPoints();
			int points_new = points_current - lastPoints;
			if (points_new < 0) {
				points_new = 0;
			}
			String jifen_add = points_new + "";
			userinfo_fatie_count.setText(userInfo.getPost());
			userinfo_be_follow_count.setText(userInfo.getFollower());
			userinfo_follow_count.setText(userInfo.getFollowing());
			userinfo_jifen.setText(userInfo.getPoint());
			userinfo_jifen_new.setText(jifen_add);
			userinfo_userName.setText(userInfo.getShowName());
			userinfo_provide.setText(userInfo.getProvider());

			String title = getTitle(userInfo);
			setTitle(title);
			userInfo.showPersonImg(userinfo_userImage, true, true);
		}
	}

	/**
	 * Joins last name, a space, then first name, blanking any part that is the literal text
	 * "null". Li and "null" give "Li ", and two "null" parts give a single space.
	 */
	private String getTitle(UserInfo userInfo) {
		String lastname = userInfo.getLastname();
		String firstname = userInfo.getFirstname();
		String title = "";
		if (lastname.equals("null")) {
			lastname = "";
		}
		if (firstname.equals("null")) {
			firstname = "";
		}
		title = lastname + " " + firstname;
		return title;
	}

	/**
	 * The views are built before the refresh message is queued, so the handler finds labels to
	 * fill.
	 */
	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		super.initUserInfo(ayTransaction);
		setUserInfo();
		sendSetUserInfoMsg();
		editMoreToYouhuiquan();
	}

	/**
	 * Reuses the title bar's left slot as a coupon entry. A click, throttled by AvoidDoubleClick,
	 * opens the level with id 100037.
	 */
	private void editMoreToYouhuiquan() {
		myYouhuiquan = (LinearLayout) title_layout
				.findViewById(ResourceRegistry.getResourceId("R.id.title_left"));
		myYouhuiquan.setVisibility(View.VISIBLE);
		txt_youhuiquan = (TextView) myYouhuiquan
				.findViewById(ResourceRegistry
						.getResourceId("R.id.title_left_name"));
		txt_youhuiquan.setText("我的优惠券");
		myYouhuiquan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null,null,"100037","",null);
				}
			}
		});
	}

	/**
	 * Saves the point total when the screen is recycled, so the next visit counts new points from
	 * this value.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		savePoints();
	}

	/**
	 * Writes nothing until a user-info string has been parsed, since until then one of the two
	 * fields is empty.
	 */
	private void savePoints() {
		if ("".equals(userInfo_points_current)) {
			return;
		}
		if ("".equals(userInfo_points_name)) {
			return;
		}
		MousekeTools.getAppSettingHandler().writeSetting(userInfo_points_name,
				userInfo_points_current, userInfo_points_domain);
	}

	/**
	 * Returns the total saved under the current key, or 0 when none is stored or the stored value
	 * is not an integer.
	 */
	private int getLastPoints() {
		int result = 0;
		VarSetting varSetting = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey(userInfo_points_name,
						userInfo_points_domain);
		if (varSetting != null) {
			try {

				result = Integer.parseInt(varSetting.getValue());
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Turns the title bar's qrcode button into a logout button with its own icon. Clicks pass
	 * through AvoidDoubleClick before reaching logoutQuren.
	 */
	private void modifyQrcodeToLogout() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.login_out"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}
			}

		});
	}

	BitmapDisplaySize displaySize;

	/**
	 * Builds the screen in a fixed order. initUserInfoView needs the header inflated first, and
	 * InitTextView must run before InitViewPager, which colors the first tab label. The header is
	 * added to currentLayout without params, and the pager is added with the inherited params.
	 */
	private void setUserInfo() {
		hideBackBtn();
		modifyQrcodeToLogout();
		userInfoLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.user_infos"), null);
		initUserInfoView();
		userInfoLayout_viewpager = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.userinfos_main"), null);
		int padding = (int) MousekeTools.getRightSize(5, 0, 0);
		currentLayout.setPadding(padding, padding, padding, padding);
		currentLayout.addView(userInfoLayout);
		currentLayout.addView(userInfoLayout_viewpager, params);
		InitWidth();
		InitTextView();
		InitViewPager();

	}

	/**
	 * Looks up the header views. The avatar is a w-by-w square with a right margin, and clicking
	 * it opens level 100029. The name and provider labels take the avatar's width and center their
	 * text beneath it.
	 */
	private void initUserInfoView() {
		userinfo_userImage = (SpotliveImageView) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_userImage"));
		int w = displaySize.getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
		int margin = (int) MousekeTools.getRightSize(10, 0, 0);
		lp.rightMargin = margin;
		userinfo_userImage.setLayoutParams(lp);
		userinfo_userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null,null,"100029","",null);
				}
			}
		});

		userinfo_fatie_count = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_fatie_count"));
		userinfo_follow_count = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_follow_count"));
		userinfo_be_follow_count = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_be_follow_count"));
		userinfo_jifen = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_jifen"));
		user_info_jifen_layout = (LinearLayout) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_info_jifen_layout"));
		int padding = (int) MousekeTools.getRightSize(10, 0, 0);
		user_info_jifen_layout.setPadding(padding, padding, padding, padding);
		userinfo_jifen_new = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_jifen_add"));

		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		userinfo_userName = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_userName"));
		userinfo_userName.setLayoutParams(lps);
		userinfo_userName.setGravity(Gravity.CENTER_HORIZONTAL);
		userinfo_provide = (TextView_Login) userInfoLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.userinfo_provide"));
		userinfo_provide.setLayoutParams(lps);
		userinfo_provide.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Binds the four tab labels to pager indices 0 to 3 in the same order as fragmentsList in
	 * InitViewPager: favorite, followers, following, switch history. Changing one order without
	 * the other makes a tab open the wrong page.
	 */
	private void InitTextView() {
		favoriteActivity = (TextView_Login) userInfoLayout_viewpager
				.findViewById(ResourceRegistry.getResourceId("R.id.tv_tab_activity"));
		followersActivity = (TextView_Login) userInfoLayout_viewpager
				.findViewById(ResourceRegistry
						.getResourceId("R.id.tv_tab_groups"));
		followingActivity = (TextView_Login) userInfoLayout_viewpager
				.findViewById(ResourceRegistry
						.getResourceId("R.id.tv_tab_following"));
		switchHistoryActivity = (TextView_Login) userInfoLayout_viewpager
				.findViewById(ResourceRegistry
						.getResourceId("R.id.tv_tab_friends"));

		favoriteActivity.setClickable(true);
		followersActivity.setClickable(true);
		followingActivity.setClickable(true);
		switchHistoryActivity.setClickable(true);

		// 设置监听
		favoriteActivity.setOnClickListener(new MyOnClickListener(0));
		followersActivity.setOnClickListener(new MyOnClickListener(1));
		followingActivity.setOnClickListener(new MyOnClickListener(2));
		switchHistoryActivity.setOnClickListener(new MyOnClickListener(3));

	}

	/**
	 * Only switches the pager to a fixed index; the underline and label colors change in
	 * MyOnPageChangeListener.onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) userInfoLayout_viewpager
				.findViewById(ResourceRegistry.getResourceId("R.id.vPager"));
		// The order in which fragments are added here sets each tab's page index.
		fragmentsList = new ArrayList();

		FavoriteFragment favoriteFragment = FavoriteFragment
				.newInstance(context);
		FollowersFragment followersFragment = FollowersFragment
				.newInstance(context);
		FollowingFragment followingFragment = FollowingFragment
				.newInstance(context);
		SwitchFragment switchFragment = SwitchFragment.newInstance(context);

		fragmentsList.add(favoriteFragment);
		fragmentsList.add(followersFragment);
		fragmentsList.add(followingFragment);
		fragmentsList.add(switchFragment);

		// 给ViewPager设置适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(((UIViewAcitivity) ActivityStack.peek()
				.get()).getSupportFragmentManager(), fragmentsList));
		// 设置当前页面为第一页页面
		mPager.setCurrentItem(0);
		// The page listener is attached only after the initial setCurrentItem(0), so the first
		// tab's highlight is set here directly.
		favoriteActivity.setTextColor(context.getResources().getColor(
				ResourceRegistry.getResourceId("R.color.login_bg_color")));
		// 给ViewPager添加页面滑动监听器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Centers the underline in the first quarter of the screen and precomputes the x offsets of
	 * tabs 1 to 3. With a 1080-pixel screen and a 100-pixel line, the left margin is (270 - 100) /
	 * 2 = 85 and the offsets are 270, 540 and 810. The cast to Activity requires context to be an
	 * Activity.
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) userInfoLayout_viewpager
				.findViewById(ResourceRegistry.getResourceId("R.id.iv_bottom_line"));

		// The width comes from the inflated layout params, not from a measured view.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bottomLineWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(offset, 0, 0, 0);
		ivBottomLine.setLayoutParams(params);

		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}

	/**
	 * The argument is not used; the queued refresh rereads the string from DalratorLoginAdapter.
	 */
	@Override
	public void afterGetUserInfo(final String userInfoStr) {
		sendSetUserInfoMsg();
	}

	/**
	 * Handles only page selection; the scroll callbacks are empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Slides the underline from the old tab's offset to the new one, relative to its left
		 * margin, resets the old tab label to black and colors the new one. On a 1080-pixel
		 * screen, moving from tab 1 to tab 3 translates from 270 to 810.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}
				favoriteActivity
						.setTextColor(context.getResources().getColor(
								ResourceRegistry
										.getResourceId("R.color.login_bg_color")));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_one, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}
				followersActivity
						.setTextColor(context.getResources().getColor(
								ResourceRegistry
										.getResourceId("R.color.login_bg_color")));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_two, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}
				followingActivity
						.setTextColor(context.getResources().getColor(
								ResourceRegistry
										.getResourceId("R.color.login_bg_color")));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_three, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_three, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				}
				switchHistoryActivity.setTextColor(context.getResources()
						.getColor(
								ResourceRegistry
										.getResourceId("R.color.login_bg_color")));
				break;
			}
			// Recorded before the animation starts, so the next selection slides from this tab.
			currIndex = arg0;

			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The slide lasts 300 milliseconds.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}
}
