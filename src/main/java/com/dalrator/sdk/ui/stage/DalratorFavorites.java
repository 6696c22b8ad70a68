/*
 * Shows four favorites lists as tabs of a TabHost, switched by a radio group under a title bar
 * whose back image closes the screen. onCreate needs SpotLiveEngine.instance; without it the
 * engine is started through MousekeTools and this activity finishes before any layout is set.
 * Otherwise findAndSetRadioButtons builds the title, takes the TabHost, registers this class as
 * the radio listener and checks the picture button. Only after that does initTabhost add the four
 * tabs. Each radio choice writes itemId, type and theme into SpotLiveEngine.userInfo, then shows
 * the tab whose content class comes from the same type number.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;

@SuppressWarnings("deprecation")
public class DalratorFavorites extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Assigned in findAndSetRadioButtons, so initTabhost has to run after it.
	 */
	private TabHost mHost;
	RadioGroup radioGroup;
	RadioButton radioButton_yaoyiyao, radioButton_goods, radioButton_picture,
			radioButton_flyer;
	private Intent intentPicture, intentYaoyiyao, intentFlyer, intentGoods;
	/**
	 * Radio labels use a text size two below the title's, fixed when the instance is created.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;
	RelativeLayout relativeLayout;
	TextView title;
	ImageView backImg;
	int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab intents call SpotLiveEngine.instance, so the screen cannot be built without an
		// engine; it starts one through MousekeTools and closes instead.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			this.finish();
			return;
		}
		setContentView(ResourceRegistry
				.getResourceId("R.layout.dalrator_favorites"));
		// Order matters: findAndSetRadioButtons sets mHost, which initTabhost uses.
		findAndSetRadioButtons();
		initTabhost();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initTitle() {
		relativeLayout = (RelativeLayout) findViewById(ResourceRegistry
				.getResourceId("R.id.window_title_layout"));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, DalratorConfSetting.title_height);
		relativeLayout.setLayoutParams(layoutParam);
		title = (TextView) findViewById(ResourceRegistry
				.getResourceId("R.id.title_aylist"));
		title.setText(ResourceRegistry.getResourceId("R.string.myFavorite"));
		title.setTextSize(DalratorConfSetting.window_title_txtsize);
		backImg = (ImageView) relativeLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.title_share"));
		backImg.setEnabled(true);
		backImg.setClickable(true);

		relativeLayout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		title.setTextColor(DalratorConfSetting.app_title_color);
		backImg.setImageResource(DalratorConfSetting.app_back_icon);
		// When CurrentApp.currentAppIsKuaigou() holds, the configured bar and title colours give
		// way to tangerine and white; the back icon still comes from the config.
		if (CurrentApp.currentAppIsKuaigou()) {
			relativeLayout.setBackgroundColor(ThemeColors.colorTangerine);
			title.setTextColor(ThemeColors.colorWhite);

		}
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// AvoidDoubleClick.clickAble() drops rapid repeat taps, so a double tap reaches
				// finish only once.
				if (!AvoidDoubleClick.clickAble())
					return;
				DalratorFavorites.this.finish();
			}
		});
	}

	private void findAndSetRadioButtons() {
		initTitle();
		radioGroup = (RadioGroup) findViewById(ResourceRegistry
				.getResourceId("R.id.favorites_radiogroup"));
		radioButton_yaoyiyao = (RadioButton) findViewById(ResourceRegistry
				.getResourceId("R.id.favorites_yaoyiyao"));
		radioButton_goods = (RadioButton) findViewById(ResourceRegistry
				.getResourceId("R.id.favorites_goods"));
		radioButton_picture = (RadioButton) findViewById(ResourceRegistry
				.getResourceId("R.id.favorites_picture"));
		radioButton_flyer = (RadioButton) findViewById(ResourceRegistry
				.getResourceId("R.id.favorites_flyer"));
		radioButton_yaoyiyao.setTextSize(currentTxtSize);
		radioButton_goods.setTextSize(currentTxtSize);
		radioButton_picture.setTextSize(currentTxtSize);
		radioButton_flyer.setTextSize(currentTxtSize);

		// The flag decides which of two buttons shows: goods when set, yaoyiyao otherwise; picture
		// and flyer are left visible.
		if (UserInfo_weidao.favoriteFromWeidao) {
			radioButton_goods.setVisibility(View.VISIBLE);
			radioButton_yaoyiyao.setVisibility(View.GONE);
		} else {
			radioButton_goods.setVisibility(View.GONE);
			radioButton_yaoyiyao.setVisibility(View.VISIBLE);
		}

		// The flag is used up here, so the next opening shows yaoyiyao unless something sets it
		// again first.
		UserInfo_weidao.favoriteFromWeidao = false;

		mHost = getTabHost();

		radioGroup.setOnCheckedChangeListener(this);
		// Checking picture fires onCheckedChanged at once and writes the picture type to
		// preferences, before any tab has been added.
		radioGroup.check(ResourceRegistry
				.getResourceId("R.id.favorites_picture"));
	}

	private void initTabhost() {
		// Each content class comes from a level type number that onCheckedChanged also stores
		// under "type" for the matching tab, so the two places must change together.
		intentPicture = new Intent(this,
				SpotLiveEngine.instance
						.getLevelTypeInstanceClass(100010));
		intentYaoyiyao = new Intent(this,
				SpotLiveEngine.instance
						.getLevelTypeInstanceClass(100015));
		intentFlyer = new Intent(this,
				SpotLiveEngine.instance
						.getLevelTypeInstanceClass(100014));
		intentGoods = new Intent(this,
				SpotLiveEngine.instance
						.getLevelTypeInstanceClass(100036));
		// Tags pair picture with ONE, yaoyiyao with TWO, flyer with THREE and goods with FOUR;
		// onCheckedChanged switches by these tags, and ONE, the first tab added, is the one shown
		// at start.
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(intentPicture));
		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(intentYaoyiyao));
		mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(intentFlyer));
		mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(intentGoods));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every branch writes the same three keys, each with its own commit: itemId as
		// DalratorConfSetting.HomePageId, type as the tab's level type number, and an empty theme.
		// For example, checking flyer stores type 100014 and shows tab THREE, whose intent was
		// built from 100014.
		if (checkedId == ResourceRegistry
				.getResourceId("R.id.favorites_picture")) {
			SpotLiveEngine.userInfo.edit()
					.putLong("itemId", DalratorConfSetting.HomePageId).commit();
			SpotLiveEngine.userInfo.edit()
					.putInt("type", 100010)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("ONE");
		} else if (checkedId == ResourceRegistry
				.getResourceId("R.id.favorites_yaoyiyao")) {
			SpotLiveEngine.userInfo.edit()
					.putLong("itemId", DalratorConfSetting.HomePageId).commit();
			SpotLiveEngine.userInfo.edit()
					.putInt("type", 100015)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("TWO");
		} else if (checkedId == ResourceRegistry
				.getResourceId("R.id.favorites_flyer")) {
			SpotLiveEngine.userInfo.edit()
					.putLong("itemId", DalratorConfSetting.HomePageId).commit();
			SpotLiveEngine.userInfo.edit()
					.putInt("type", 100014)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("THREE");
		} else if (checkedId == ResourceRegistry
				.getResourceId("R.id.favorites_goods")) {
			SpotLiveEngine.userInfo.edit()
					.putLong("itemId", DalratorConfSetting.HomePageId).commit();
			SpotLiveEngine.userInfo.edit()
					.putInt("type", 100036)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
			mHost.setCurrentTabByTag("FOUR");
		}
	}
}
