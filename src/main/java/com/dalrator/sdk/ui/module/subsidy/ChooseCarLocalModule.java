/*
 * Shows the locally saved car list as one currently selected car plus a list of the other saved
 * cars, with actions to add, edit, delete or switch cars. setAndStart inflates and wires the
 * views, then creates a UI handler; each resume posts a refresh through that handler, and
 * refreshMainUi reloads the saved list from SaveLocalCarInfo, binds the selected car to the top
 * card and feeds the rest to the inner adapter. Delete and switch taps change the stored list and
 * post the same refresh, so the whole screen is rebuilt from storage rather than patched in place.
 * Before leaving for the edit page, the module's transaction ids are written to preferences.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class ChooseCarLocalModule extends SpotliveModule{
	
	private final static String tishi_titleStr = "温馨提示";
	private final static String tishi_descStr = "完善排量,生产年份信息后,将展示更匹配的商品";
	
	private final static String car_fengefu = "·";

	private final static String perfectInformation = "点击完善排量等信息";
	
	LinearLayout mainLayout;
	TextView headView;
	ListView otherCars;
	
	/**
	 * Full saved list as last read from SaveLocalCarInfo; replaced on every refresh and split into
	 * selectCar and unSelectCars.
	 */
	List allCarInfos;
	
	TextView nothing;
	
	RelativeLayout currentSelectLayout;
	TextView currentCarMoren;
	SpotliveImageView currentCarIcon;
	ImageView currentCarRightIcon;
	TextView currentCarTitle;
	TextView currentCarSubTitle;
	
	TextView tishi_title;
	TextView tishi_desc;
	
	/**
	 * The same list instance is handed to the adapter and indexed by the item click listener, so
	 * both see the cars from the latest refresh.
	 */
	List unSelectCars;
	
	/**
	 * Null when no saved car is marked selected; its use in the card click listener is only
	 * reached while currentSelectCanEdit is true.
	 */
	SaveLocalCarInfo selectCar;
	
	ChooseCarLocalAdapter carLocalAdapter;
	
	TextView addNew;

	/**
	 * Base text size for this screen; other labels use offsets from it, down to three less for the
	 * tip description.
	 */
	int currentTXTSize = DalratorConfSetting.window_title_txtsize - 2;
	
	LinearLayout addNewLayout;
	
	/**
	 * Square size in pixels for the add, delete and switch icons, e.g. a 1080 px wide screen gives
	 * 108.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
	
	/**
	 * Set together with the visibility of the empty-state text, so the current car card is
	 * tappable only while a selected car exists.
	 */
	boolean currentSelectCanEdit = false;
	
	int carLogoWidth;
	
	/**
	 * Computes the icon layout params once, so they share one size: on a 1080 px wide screen the
	 * logo width is 154 and its height is 154 * 3 / 4 = 115, while the right arrow is 51 by 51.
	 */
	public ChooseCarLocalModule(Context context) {
		super(context);
		
		carLogoWidth = SpotliveTabBarRootActivity.getScreenWidth() / 7;
		iconP = new RelativeLayout.LayoutParams(carLogoWidth, carLogoWidth * 3 / 4);
		
		// The value -1 is RelativeLayout.TRUE, which turns on a rule that takes no anchor view.
		iconP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		
		rightIconP = new RelativeLayout.LayoutParams(carLogoWidth/3, carLogoWidth/3);
		rightIconP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rightIconP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		
		
		setTitle("选择车型");
		
		initMainLayout();
		
		initHandler();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		sendReFreshMsg();
	}

	UpdateUiHandler updateUiHandler;
	
	/**
	 * Must run before any sendReFreshMsg call, or updateUiHandler is still null.
	 */
	private void initHandler() {
		updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener(){

			@Override
			public void onUpdateUi() {
				refreshMainUi();
			}
			
		});
	}
	
	/**
	 * Every refresh request goes through the handler, and the handler's listener then calls
	 * refreshMainUi.
	 */
	final void sendReFreshMsg(){
		updateUiHandler.sendUpdateUiMsg();
	}
	
	/**
	 * Order matters: the list must be reloaded first, because both later steps split allCarInfos
	 * into the selected car and the others.
	 */
	final void refreshMainUi() {
		getLastAllCarInfos();
		
		initCurrentCarInfo();
		
		initUnselectCars();
	}
	
	private void getLastAllCarInfos() {
		allCarInfos = SaveLocalCarInfo.getLocalCarsList(context);
	}

	/**
	 * Switches between the empty-state text and a filled card, and sets currentSelectCanEdit to
	 * match.
	 */
	private void initCurrentCarInfo() {
		selectCar = SaveLocalCarInfo.getSelectCars(allCarInfos);
		
		if(selectCar == null) {
			nothing.setVisibility(View.VISIBLE);
			currentSelectCanEdit = false;
		} else {
			nothing.setVisibility(View.GONE);
			currentSelectCanEdit = true;
			PostImageState pis = MousekeTools.getImagePis(selectCar.carMainTypeitemId +"", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			// modifyTime is passed into the image URL, so a car saved again gets a different URL
			// for its logo.
			String url = MousekeTools.makeImageUrl(null, selectCar.modifyTime+"", pis);
			currentCarIcon.setImageUrl("true", url, pis, null, DalratorConfSetting.defaultFallbackResource);
			
			String splicingName = selectCar.mainName + car_fengefu + selectCar.childName;
			currentCarTitle.setText(splicingName);
			String pailiang = selectCar.pailiang;
			String productionYear = selectCar.productionYear;
			// The detail line is shown when either field is set; when both are null, the prompt
			// text takes its place.
			if(pailiang != null || productionYear != null) {
				currentCarSubTitle.setText( pailiang + "(" + productionYear + ")");
			} else {
				currentCarSubTitle.setText(perfectInformation);
			}
			// The page title becomes the selected car's joined name, replacing the title set in
			// setAndStart.
			setTitle(splicingName);
		}
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls swap in the new list and
	 * notify, which keeps the ListView's scroll state and header.
	 */
	private void initUnselectCars() {
		unSelectCars = SaveLocalCarInfo.getUnselectCars(allCarInfos);

		if(this.carLocalAdapter == null) {
			carLocalAdapter = new ChooseCarLocalAdapter(context);
			carLocalAdapter.setUnselectCars(unSelectCars);
			otherCars.setAdapter(carLocalAdapter);
		} else {
			carLocalAdapter.setUnselectCars(unSelectCars);
			carLocalAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a text header for the list; padding is screen width / 25, e.g. 43 px on a 1080 px
	 * screen, and header rows shift list positions, which the item click listener corrects for.
	 */
	private void setListViewHead() {
		headView = new TextView(context);
		headView.setText("其它爱车");
		int bg = getResources().getColor(ResourceRegistry.getResourceId("R.color.login_china_bg_color"));
		
		headView.setBackgroundColor(bg);
		int pading = SpotliveTabBarRootActivity.getScreenWidth() / 25;
		headView.setPadding(pading, pading, pading, pading);
		headView.setTextSize(currentTXTSize);
		headView.setTextColor(ThemeColors.colorGray);
		otherCars.addHeaderView(headView);
	}

	RelativeLayout.LayoutParams iconP;
	RelativeLayout.LayoutParams rightIconP;
	
	/**
	 * Inflates the screen layout and adds it to currentLayout before any lookups, then looks up
	 * each view by id through ResourceRegistry, styles it and attaches its click handlers.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.choose_car_local"), null);
		
		currentLayout.addView(mainLayout, params);
		
		currentSelectLayout = (RelativeLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_layout"));
		
		//当前选中车型
		currentCarIcon = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_icon"));
		currentCarIcon.setLayoutParams(iconP);
		currentCarRightIcon = (ImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_righticon"));
		currentCarRightIcon.setLayoutParams(rightIconP);
		
		tishi_title = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_tishi_title"));
		tishi_title.setTextSize(currentTXTSize - 1);
		tishi_title.setTextColor(ThemeColors.colorSlateGray);
		tishi_title.setText(tishi_titleStr);
		tishi_desc = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_tishi_desc"));
		tishi_desc.setTextSize(currentTXTSize - 3);
		tishi_desc.setTextColor(ThemeColors.colorSlateGray);
		tishi_desc.setText(tishi_descStr);
		
		currentCarMoren = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_moren"));
		currentCarMoren.setTextSize(currentTXTSize - 1);
		currentCarMoren.setTextColor(ThemeColors.colorBrick);
		
		currentCarTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_title"));
		currentCarSubTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_subtitle"));
		
		nothing = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_no"));
		nothing.setText("请添加车型");
		nothing.setTextSize(currentTXTSize);
		nothing.setTextColor(ThemeColors.colorGray);
		
		nothing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates every tap on this screen so a quick second tap cannot
				// open two pages or repeat a change.
				if(AvoidDoubleClick.clickAble()) {
					// Opens the next page using this item's own option1; the add row below makes
					// the same call but passes "100000" in that slot.
					MousekeTools.displayNextUi(item.getItemId() , item.getParentId() , Integer.parseInt(item.getType()) , item.getOption1() , item.getSpotLayout() , SpotLiveEngine.userInfo, context);
				}
			}
		});
		
		currentSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while no selected car is loaded, so selectCar is never read as null
				// here.
				if(currentSelectCanEdit) {
					saveCurrentItem();
					
					//点击当前选择的车型，进入修改车型页
					displayNextLevel(selectCar.carItemTypeitemId, selectCar.carMainTypeitemId, "100064", "", null);
				}
			}
		});
		
		currentCarTitle.setTextSize(currentTXTSize);
		currentCarSubTitle.setTextSize(currentTXTSize - 2);
		
		currentCarTitle.setTextColor(ThemeColors.colorGray);
		currentCarSubTitle.setTextColor(ThemeColors.colorGray);
		
		//底下显示其它车型
		otherCars = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_list"));
		otherCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(AvoidDoubleClick.clickAble()) {
					// ListView positions count header views, so they are subtracted to index
					// unSelectCars; with one header, position 1 maps to index 0.
					position = position - otherCars.getHeaderViewsCount();
					final SaveLocalCarInfo info = (SaveLocalCarInfo) unSelectCars.get(position);
					if(info != null) {
						saveCurrentItem();
						displayNextLevel(info.carItemTypeitemId, info.carMainTypeitemId, "100064", "", null);
					}
				}
			}
		});
		
		//添加车型提示
		
		addNew = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_add"));
		addNew.setTextSize(currentTXTSize - 1);
		addNew.setTextColor(ThemeColors.colorGray);
		addNewLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.choose_car_local_current_addlayout"));
		Drawable addI = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.choose_car_add"));
		addI.setBounds(0, 0, drawableSize, drawableSize);
		addNew.setCompoundDrawables(addI, null, null, null);
		addNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(item.getItemId() , item.getParentId() , Integer.parseInt(item.getType()) , "100000" , item.getSpotLayout() , SpotLiveEngine.userInfo, context);
				}
			}
		});
	}
	
	/**
	 * PreferenceUtil.init must come first; then this module's transaction id and parent id are
	 * stored under the chooseCar keys.
	 */
	final void saveCurrentItem() {
		PreferenceUtil.init(context);
		PreferenceUtil.commitLong("chooseCarItemId", this.transaction.getTransactionId());
		PreferenceUtil.commitLong("chooseCarParentId", this.transaction.getParentId());
	}
	
	/**
	 * Binds unSelectCars into list rows; setUnselectCars must be called before the adapter is
	 * attached, because getCount reads the list directly.
	 */
	class ChooseCarLocalAdapter extends BaseAdapter{
		
		Context context;
		List unSelectCars;
		
		public ChooseCarLocalAdapter(Context context) {
			this.context = context;
		}
		
		public void setUnselectCars(List unSelectCars) {
			this.unSelectCars = unSelectCars;
		}
		
		public int getCount() {
			return unSelectCars.size();
		}

		public Object getItem(int position) {
			return unSelectCars.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Follows the view-holder pattern: a new row is inflated and styled once, and its holder
		 * is stored as the tag, while reused rows only fetch the holder and get new data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final SaveLocalCarInfo info = (SaveLocalCarInfo) unSelectCars.get(position);
			LocalCarViewHolder holder = null;
			if(convertView == null) {
				holder = new LocalCarViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.choose_car_local_item"), null);
				holder.logo = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_icon"));
				
				holder.title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_title"));
				
				holder.subtitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_subtitle"));
				
				holder.delete = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_delete"));
				
				holder.change = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_switch"));
				
				holder.right = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.choose_car_local_item_righticon"));
				// Every row shares the rightIconP and iconP objects built in the constructor, so
				// all rows get the same icon sizes.
				holder.right.setLayoutParams(rightIconP);
				
				holder.title.setTextSize(currentTXTSize);
				holder.subtitle.setTextSize(currentTXTSize - 2);
				holder.delete.setTextSize(currentTXTSize);
				holder.change.setTextSize(currentTXTSize);
				
				Drawable deleteI = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.choose_car_delete"));
				deleteI.setBounds(0, 0, drawableSize, drawableSize);
				holder.delete.setCompoundDrawables(deleteI, null, null, null);
				
				Drawable changeI = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.choose_car_switch"));
				changeI.setBounds(0, 0, drawableSize, drawableSize);
				holder.change.setCompoundDrawables(changeI, null, null, null);
				
				holder.title.setTextColor(ThemeColors.colorGray);
				holder.subtitle.setTextColor(ThemeColors.colorGray);
				holder.delete.setTextColor(Color.GRAY);
				holder.change.setTextColor(ThemeColors.colorBrick);
				
				holder.logo.setLayoutParams(iconP);
				
				convertView.setBackgroundColor(ThemeColors.colorWhite);
				
				convertView.setTag(holder);
			} else {
				holder = (LocalCarViewHolder) convertView.getTag();
			}
			
			// Listeners are reattached on every bind because each one closes over this position's
			// info; a recycled row would otherwise act on the car it showed before.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AvoidDoubleClick.clickAble()) {
						// Deletes the car from local storage, then posts a refresh so both the
						// card and the list are rebuilt from the new data.
						SaveLocalCarInfo.deleteCarInfo(info, context);
						sendReFreshMsg();
					}
				}
			});
			
			holder.change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AvoidDoubleClick.clickAble()) {
						// Makes this car the selected one in storage; after the refresh it moves
						// to the top card, and the old selection drops into the list.
						SaveLocalCarInfo.changeSelectCar(info, context);
						sendReFreshMsg();
					}
				}
			});
			
			// The logo is rebuilt on every bind from the car's main type id and modifyTime, the
			// same way as the top card's logo.
			holder.pis = MousekeTools.getImagePis(info.carMainTypeitemId +"", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			String url = MousekeTools.makeImageUrl(parentItem, info.modifyTime, holder.pis);
			
			holder.logo.setImageUrl("true", url, holder.pis, null, DalratorConfSetting.defaultFallbackResource);

			holder.title.setText(info.mainName + car_fengefu + info.childName);
			
			String pailiang = info.pailiang;
			String productionYear = info.productionYear;
			if(pailiang != null || productionYear != null) {
				holder.subtitle.setText( pailiang + "(" + productionYear + ")");
			} else {
				holder.subtitle.setText(perfectInformation);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so a recycled row needs no findViewById calls; pis keeps the
	 * image state last built for that row.
	 */
	class LocalCarViewHolder {
		SpotliveImageView logo;
		TextView title;
		TextView subtitle;
		TextView delete;
		TextView change;
		ImageView right;
		PostImageState pis;
	}
}
