/*
 * Builds a user profile screen: a scrolling header with avatar, name, points and a log-out button,
 * over a three-column grid of function entries. The constructor fills the inherited
 * userInfoFuctions list. initUserInfo then inflates and sizes the header views, attaches the grid
 * adapter, and posts a first refresh through an UpdateUiHandler. Later refreshes
 * (updateUserInfoUi, afterGetUserInfo) post through the same handler, whose callback runs
 * setLayoutValue. setLayoutValue reloads the locally stored UserInfo into the header. The grid
 * adapter and the click handler both index userInfoFuctions by position, so the list order is the
 * display order.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionLogout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_YixinBaby extends UserInfo_Base {

	
	ScrollView mainLayout;
	SpotliveImageView setting;
	SpotliveImageView userImg;
	SpotliveImageView userImgTag;
	SpotliveImageView head_bg;
	private DalratorGridView gridview;
	RelativeLayout.LayoutParams params_img;
	LinearLayout.LayoutParams params_imgLayout;
	RelativeLayout.LayoutParams params_imgTag;
	/**
	 * Resolved once, when the class loads, by looking up the drawable name in ResourceRegistry.
	 */
	public static final int YXBB_UserInfo_Bg = ResourceRegistry.getResourceId("R.drawable.yxbb_userinfo_bg");

	TextView userName;
	TextView points;
	RelativeLayout iconLayout;
	RelativeLayout userImgLayout;

	UserInfoFuctionMain contactService;
	/**
	 * Only read in setLayoutValue, where a null value skips the balance update.
	 */
	UserInfoFuctionMain topUp;

	AyButton exit;

	UpdateUiHandler updateUiHandler;
	BitmapDisplaySize displaySize;

	UserInfoWeidaoAdapter weidaoAdapter;

	public UserInfo_YixinBaby(Context context) {
		super(context);

		initListValue();
	}

	/**
	 * Reuses the inherited list if one exists, so the grid never sees stale entries from an
	 * earlier fill. Entries are added only when the current app is Yixinbaobei; otherwise the list
	 * stays empty and the grid shows no cells. contactService is created but not added, so it
	 * never appears in the grid.
	 */
	private void initListValue() {
		if (null != userInfoFuctions) {
			userInfoFuctions.clear();
		} else {
			userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
		}
		contactService = new UserInfoFuctionContactService(context);
		if (CurrentApp.currentAppIsYixinbaobei()) {
			UserInfoFuctionMain personalData = new UserInfoFuctionPersonalData(
					context);
			UserInfoFuctionMain myFavorite = new UserInfoFuctionMyFavorite(
					context);

			UserInfoFuctionMain xieyi = new UserInfoFuctionXieyi(context);
			UserInfoFuctionMain about = new UserInfoFuctionAbout(context);

			UserInfoFuctionMain message = new UserInfoFuctionMessage(context);
			UserInfoFuctionMain logout = new UserInfoFuctionLogout(context);

			// Insertion order is grid order: with three columns, personal data, favorites, xieyi
			// fill the first row and about, message, logout the second.
			userInfoFuctions.add(personalData);
			userInfoFuctions.add(myFavorite);
			userInfoFuctions.add(xieyi);
			userInfoFuctions.add(about);

			userInfoFuctions.add(message);
			userInfoFuctions.add(logout);

		}

	}

	@Override
	public void initUserInfo(AyTransaction transaction) {
		super.initUserInfo(transaction);

		// Must exist before sendUpdateUiMsg is first called; updateUserInfoUi and afterGetUserInfo
		// depend on initUserInfo having run.
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});

		// initMainLayout must run before initList, because it looks up the gridview that initList
		// attaches the adapter to.
		initMainLayout();
		initList();

		// The first refresh is posted only after both steps, since setLayoutValue writes into
		// views they create.
		sendUpdateUiMsg();

	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

	private void sendUpdateUiMsg() {
		updateUiHandler.sendUpdateUiMsg();
	}

	final void setLayoutValue() {
		// Reads the locally stored user; when none is stored the header keeps whatever it last
		// showed.
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (null != userInfo) {
			userInfo.showPersonImg(userImg, true, true);
			userName.setText(userInfo.getShowName());
			points.setText("积分:" + userInfo.getPoints());
			// The bottom-right tag over the avatar is shown only when isSijiInWLSJ is true and
			// hidden otherwise.
			if (userInfo.isSijiInWLSJ()) {
				userImgTag.setVisibility(ImageView.VISIBLE);
			} else {
				userImgTag.setVisibility(ImageView.GONE);
			}

			if (null != topUp) {
				// The shown value is the balance and the currency type joined as one string. The
				// grid is then told to redraw so its cells pick up the new value.
				topUp.setValue(userInfo.getAccountBalance()
						+ userInfo.getCurrencyType());
				weidaoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registers this screen's main views in the inherited allViewsInLayout list after the base
	 * class has done its own clearing.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(userImg);
		allViewsInLayout.add(userName);

	}

	private void initList() {
		weidaoAdapter = new UserInfoWeidaoAdapter(context);
		gridview.setAdapter(weidaoAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// AvoidDoubleClick.clickAble gates every tap in this screen, so taps that it
				// rejects do nothing.
				if (AvoidDoubleClick.clickAble()) {
					UserInfoFuctionMain infoFunction = (UserInfoFuctionMain) userInfoFuctions
							.get(position);
					// The log-out entry is recognized by its display name, which is the same text
					// the exit button shows, and goes through the same logoutQuren path instead of
					// its own displayNextUi.
					if (infoFunction.fuctionName.equals("退出登录")) {
						logoutQuren();
					} else {
						infoFunction.displayNextUi();
					}
				}
			}
		});

	}

	/**
	 * Only favoriteFromWeidao is reset here; msgFromWeidao keeps its value across recycles.
	 */
	public void ayRecycle() {
		super.ayRecycle();
		favoriteFromWeidao = false;
	}

	public static boolean msgFromWeidao = false;
	public static boolean favoriteFromWeidao = false;

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.userinfo_wuliushijie_siji"), null);
		// The inflated scroll view is added to the inherited currentLayout using the inherited
		// params.
		currentLayout.addView(mainLayout, params);

		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_siji_layout"));

		head_bg = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wuliushijie_head_bg"));
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		head_bg.setImageResource(YXBB_UserInfo_Bg);


		// Three columns with two 1-pixel gaps: for a 1080-pixel screen, (1080 - 2) / 3 = 359, and
		// 3 × 359 + 2 = 1079 pixels fill the row.
		int gridWidth = (SpotliveTabBarRootActivity.getScreenWidth() - 2) / 3;
		gridview = (DalratorGridView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wuliushijie_gridview"));
		// The grid's background color shows through the 1-pixel spacings set next, drawing the
		// lines between cells.
		gridview.setBackgroundColor(context.getResources().getColor(ResourceRegistry.getResourceId("R.color.gary_fengexian")));
		gridview.setVerticalSpacing(1);
		gridview.setHorizontalSpacing(1);
		gridview.setColumnWidth(gridWidth);
		gridview.setNumColumns(3);

		exit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wuliushijie_siji_exit_txt"));
		// The orange background is used when SpotLiveEngine.SecretKey equals that literal, the red
		// one for any other key. Text colors are the same in both branches.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			exit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"), ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
					Color.BLACK, ThemeColors.colorWhite);
		} else {
			exit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"), ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
					Color.BLACK, ThemeColors.colorWhite);
		}
		exit.setText("退出登录");
		exit.setTextSize(currentUiTxtSize);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}
			}
		});

		// The avatar is a square one fifth of the screen width; for 1080 pixels that is 216, and
		// the tag is 216 / 3 = 72.
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int tagImgSize = imgSize / 3;
		params_img = new RelativeLayout.LayoutParams(imgSize, imgSize);
		params_imgLayout = new LinearLayout.LayoutParams(imgSize, imgSize);

		params_imgTag = new RelativeLayout.LayoutParams(tagImgSize, tagImgSize);
		// -1 is RelativeLayout.TRUE, pinning the tag to the avatar container's bottom-right
		// corner.
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(imgSize);
		displaySize.setHeight(imgSize);


		userImg = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_siji_img"));
		userImg.setLayoutParams(params_img);
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		userImgTag = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_siji_img_tag"));
		userImgTag.setLayoutParams(params_imgTag);
		userImgTag.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_has_audit_icon"));
		userImgTag.setVisibility(ImageView.GONE);

		userImgLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_siji_img_layout"));
		// The container gets the same square size as the avatar so the tag's corner alignment
		// lands on the image's corner.
		userImgLayout.setLayoutParams(params_imgLayout);

		// The header takes a third of the screen height; for a 1920-pixel screen that is 640
		// pixels.
		int iconLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconLayoutHeight);
		layoutParams.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(layoutParams);
		// Tapping the header area and tapping the avatar both open screen 100095 with
		// SpotLiveEngine.userInfo, through the same MousekeTools.displayNextUi call.
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(null, null, 100095, "", null, SpotLiveEngine.userInfo,
							context);
				}
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(null, null, 100095, "", null, SpotLiveEngine.userInfo,
							context);
				}
			}
		});

		points = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wuliushijie_siji_points"));
		// 显示积分.
		points.setVisibility(View.VISIBLE);
		// One size step below the base text size, so points read as secondary to the name.
		points.setTextSize(currentUiTxtSize - 1);
		points.setTextColor(ThemeColors.colorRed);

		userName = (TextView) mainLayout.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_siji_username"));
		userName.setTextSize(currentUiTxtSize);
		userName.setTextColor(Color.BLACK);

		setting = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wuliushijie_setting"));
		// Hidden, so its click handler below only fires if some other code makes it visible.
		setting.setVisibility(ImageView.GONE);
		setting.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_shezhi"));
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(null, null, 100080, "", null, SpotLiveEngine.userInfo,
							context);
				}
			}
		});
	}

	@Override
	public void afterGetUserInfo(String userManager) {
		sendUpdateUiMsg();

	}

	/**
	 * Caches a grid cell's child views on the cell's tag so a recycled cell skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		SpotliveImageView siv;
		BadgeView badgeView;
		TextView title;
		PostImageState pis;
		TextView subTitle;
	}

	/**
	 * Draws each entry of userInfoFuctions as one grid cell showing the entry's icon and name.
	 */
	class UserInfoWeidaoAdapter extends BaseAdapter {
		List currentItems;

		public UserInfoWeidaoAdapter(Context context) {
			this.context = context;
			// Icons are an eighth of the screen width (135 pixels on a 1080-pixel screen). Cells
			// are a third of the width tall (360), roughly matching the 359-pixel column width.
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setWidth(imgSize);
			displaySize.setHeight(imgSize);

			iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
			iconParams.gravity = Gravity.CENTER;

			layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					SpotliveTabBarRootActivity.getScreenWidth() / 3);

		}

		public int getCount() {
			// Reads the outer list live, so notifyDataSetChanged after a refill shows the new
			// entries.
			return userInfoFuctions.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the entry; the click handler looks the entry up in
			// userInfoFuctions directly.
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		int imgSize = 0;

		LinearLayout.LayoutParams iconParams;
		AbsListView.LayoutParams layoutParams;
		BitmapDisplaySize displaySize;
		Context context;
		RelativeLayout layout;

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Styling and sizing run only when a cell is first inflated; recycled cells keep them
			// and only have the title and icon rebound below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layout = (RelativeLayout) View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"), null);

				layout.setGravity(Gravity.CENTER);

				holder.siv = (SpotliveImageView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
				holder.title = (TextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
				holder.subTitle = (TextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
				holder.siv.setLayoutParams(iconParams);
				holder.title.setTextColor(ThemeColors.colorGray);
				holder.subTitle.setTextColor(ThemeColors.colorGray);
				holder.title.setTextSize(currentUiTxtSize);
				holder.subTitle.setVisibility(View.GONE);
				holder.title.setSingleLine();
				holder.title.setEllipsize(TextUtils.TruncateAt.END);

				layout.setLayoutParams(layoutParams);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The per-position binding overwrites both fields every time, so a recycled cell never
			// shows its previous entry.
			UserInfoFuctionMain userInfoFuctionMain = (UserInfoFuctionMain) userInfoFuctions.get(position);
			holder.title.setText(userInfoFuctionMain.fuctionName);

			holder.siv.setImageDrawable(userInfoFuctionMain.fuctionDrawable);

			return convertView;
		}

	}

}
