/*
 * Shows the detail screen for one redeemable goods entry and turns its purchase options into
 * selectable variants. setAndStart builds the layout and loads the first item of type "27" for the
 * current transaction. updateUiView parses that item's options JSON into one Goods per variant in
 * allGoods, and builds one tag row per attribute the first time. updateUiWithCurrentShop stores
 * the variant matching the chosen attribute values in goods_current and posts message 1 to
 * updateUi. The buy, cart, favorite and share handlers all read goods_current and the numberButton
 * count.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YXBBGoodsDetailsModule extends SpotliveModule implements
		FavoriteListener {

	private static final String TAG = "ShopDetailsSimpleModule";

	/**
	 * Text size shared by most labels, set to three below the configured window title size; many
	 * labels use two less again.
	 */
	private int txtSize;

	/**
	 * Attribute name to the list of distinct values found across all variants, filled by
	 * getAttrNumber.
	 */
	private Map attrsMap;
	/**
	 * Attribute names in the order of the options JSON "attributes.attr" array; null until
	 * initAttrsMap parses it.
	 */
	private String[] attrs;
	/**
	 * One Goods per key of the options JSON "data" object, rebuilt on every initAttrsMap call.
	 */
	private List allGoods;
	/**
	 * Attribute name to the value the user picked; getGoodsWithAttr matches only on the keys
	 * present here.
	 */
	Map attrsChoose;
	// 每个属性的gridview
	Map gridViews;
	private LinearLayout layout;

	/**
	 * Fallback original-price text used when a variant has no "attrOriginalPrice".
	 */
	String price_weiding;
	/**
	 * First type "27" item of the transaction, chosen in sendUpdateUiMsg; every Goods built here
	 * copies its fields.
	 */
	Item currentItem;
	Item favoriteAndRatingItem;

	Goods goods_current;

	// 商品名字
	PayTextView title_context;
	// 简单描述
	PayTextView sell_info_context;
	// 剩余库存
	PayTextView kucun;
	// 剩余库存的数量
	PayTextView kucun_context;
	// 价格
	PayTextView price_current;
	PayTextView price_current_title;
	// 原价
	PayTextView price_yuanjia;
	// 原价的title
	PayTextView price_yuanjia_title;
	// 商品小标题
	PayTextView subtitle;
	PayTextView shopNumber, shopNumber_title;

	PayTextView descText;
	RelativeLayout descLayout;
	PayTextView share_name;
	PayTextView favorite_name;

	ImageView share;
	ImageView favorite;

	// 控制加减数量的view
	ControlNumberButton numberButton;

	private UpdateUiHandler updateUiHandler;
	RelativeLayout mainlayout;
	ScrollView myScrollView;
	LinearLayout slideLayout;
	LinearLayout yuanjiaLayout;
	AyButton bottomLayout;

	public YXBBGoodsDetailsModule(Context context) {
		super(context);
		// For example, a configured title size of 18 gives 15 here, and 13 for the smaller labels.
		txtSize = DalratorConfSetting.window_title_txtsize - 3;
		price_weiding = "未定";
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		attrsMap = new HashMap();
		allGoods = new ArrayList();
		attrsChoose = new HashMap();
	}

	/**
	 * Empties the variant, attribute and selection state so clearChildMemery leaves no stale data;
	 * the null checks matter because lastItem and gridViews exist only after initGridView.
	 */
	private void clearList() {
		if (attrsMap != null) {
			attrsMap.clear();
		}
		if (allGoods != null) {
			allGoods.clear();
		}
		attrs = null;
		if (lastItem != null)
			lastItem.clear();
		if (gridViews != null)
			gridViews.clear();
		if (attrsChoose != null)
			attrsChoose.clear();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
	}

	private String getGoodsAttrString() {
		return currentItem == null ? null : currentItem.getOptions();
	}

	/**
	 * Parses the options JSON, for example
	 * {"attributes":{"attr":["color","size"]},"data":{"1":{"color":"red","size":"L","attrPrice":"100","attrStock":"5"}}}.
	 * This yields one Goods with serial "1", attributes {color:red,size:L}, price "100", original
	 * price "未定" and stock 5.
	 */
	private void initAttrsMap() {
		String attrs_goods = getGoodsAttrString();
		// Cleared first so a repeated refresh does not append duplicate variants.
		allGoods.clear();
		try {
			JSONObject attrs_goods_json = new JSONObject(attrs_goods);
			JSONArray attrArr = attrs_goods_json.getJSONObject("attributes")
					.getJSONArray("attr");
			int size = attrArr.length();
			attrs = new String[size];
			for (int i = 0; i < size; i++) {
				attrs[i] = attrArr.optString(i);
				AyLog.d(TAG, attrs[i]);
			}
			JSONObject data = attrs_goods_json.getJSONObject("data");
			Iterator keys = data.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject goodsJson = data.getJSONObject(key);
				Goods goods = new Goods();
				goods.setRate(currentItem.getOption4());
				goods.setSku(currentItem.getOption8());
				goods.setGoodsName(currentItem.getTitle());
				goods.setGoodsSerialnumber(key);
				goods.setGoodsImageId(currentItem.getItemId() + "");
				goods.setModifyTime(currentItem.getTime());
				goods.setHasImage(currentItem.getImage());
				goods.setGoodsShippingFee(MousekeTools
						.getThePostage(currentItem));
				goods.setStartTime(MousekeTools.getStartTime(currentItem));
				goods.setEndTime(MousekeTools.getEndTime(currentItem));
				goods.setParentId(currentItem.getParentId());
				int attrsize = attrs.length;
				JSONObject attrsJson = new JSONObject();
				// Every attribute named in "attr" must be present in each variant; a missing one
				// throws and ends parsing, keeping only the variants already added.
				for (int i = 0; i < attrsize; i++) {
					attrsJson.put(attrs[i], goodsJson.getString(attrs[i]));
				}
				goods.setAttrJsonStr(attrsJson);
				goods.setGoodsPrice(goodsJson.getString("attrPrice"));
				String attrOriginalPrice = price_weiding;
				try {
					attrOriginalPrice = goodsJson
							.getString("attrOriginalPrice");
				} catch (Exception e) {
				}
				goods.setOriginalPrice(attrOriginalPrice);
				// A missing or non-numeric "attrStock" leaves stock at 0, which makes any purchase
				// count fail the inventory check.
				int stock = 0;
				try {
					stock = Integer.parseInt(goodsJson.getString("attrStock"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				goods.setGoodsInventory(stock);
				allGoods.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds attrsMap from allGoods, keeping each attribute's values in first-seen order without
	 * duplicates. For example, variants red/L, red/M and blue/L give color -> [red, blue] and size
	 * -> [L, M]. Requires attrs to be non-null, so it runs only after initAttrsMap has parsed
	 * successfully.
	 */
	private void getAttrNumber() {
		int size = attrs.length;
		for (int i = 0; i < size; i++) {
			String string = attrs[i];
			List tempList = new ArrayList();
			int goodsNum = allGoods.size();
			String tempStr = "null";
			for (int j = 0; j < goodsNum; j++) {
				String attrStr = "";
				try {
					attrStr = ((Goods) allGoods.get(j)).getAttrJsonStr()
							.getString(string);
					// tempStr holds the previous variant's value, so a value is added only when it
					// is new to the list; repeats and lookup failures carry the previous value
					// forward.
					if (!attrStr.equals(tempStr)
							&& !tempList.contains(attrStr)) {
						tempList.add(attrStr);
					} else {
						attrStr = tempStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					attrStr = tempStr;
				}
				tempStr = attrStr;
			}
			attrsMap.put(string, tempList);
		}
	}

	/**
	 * Returns the variant for the current selection. With no variants it builds a single Goods
	 * from the item itself (price from option9, original price from option6, stock from option7, 0
	 * if unparsable). Otherwise it returns the first variant whose values equal every chosen
	 * attribute, or null if none match. An empty selection matches the first variant.
	 */
	private Goods getGoodsWithAttr() {
		int goodsNum = allGoods.size();
		if (goodsNum == 0) {
			Goods goods = new Goods();
			goods.setRate(currentItem.getOption4());
			goods.setSku(currentItem.getOption8());
			goods.setGoodsName(currentItem.getTitle());
			// Without variants the item id serves as both serial number and image id.
			goods.setGoodsSerialnumber(currentItem.getItemId() + "");
			goods.setGoodsImageId(currentItem.getItemId() + "");
			goods.setModifyTime(currentItem.getTime());
			goods.setHasImage(currentItem.getImage());
			goods.setOriginalPrice(currentItem.getOption6());
			goods.setGoodsShippingFee(MousekeTools
					.getThePostage(currentItem));
			goods.setStartTime(MousekeTools.getStartTime(currentItem));
			goods.setEndTime(MousekeTools.getEndTime(currentItem));
			goods.setParentId(currentItem.getParentId());
			JSONObject json = new JSONObject();
			goods.setAttrJsonStr(json);
			goods.setGoodsPrice(currentItem.getOption9());
			int option7 = 0;
			try {
				option7 = Integer.parseInt(currentItem.getOption7());
			} catch (Exception e) {
				e.printStackTrace();
			}
			goods.setGoodsInventory(option7);
			return goods;
		}
		JSONObject attrJsonChoose = new JSONObject();
		Set attrsChooseKeys = attrsChoose.keySet();
		Iterator iterator = attrsChooseKeys.iterator();
		List _temp = new ArrayList();
		while (iterator.hasNext()) {
			String next = (String) iterator.next();
			_temp.add(next);
			try {
				attrJsonChoose.put(next, attrsChoose.get(next));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		int _tempSize = _temp.size();
		// 确定了几个属性, 有没选全部属性的可能， 所以全部属性不一定选择了好几个goods
		for (int i = 0; i < goodsNum; i++) {
			boolean checkResult = true;
			// An attribute a variant lacks throws JSONException, which is caught without clearing
			// checkResult, so that attribute does not exclude the variant.
			for (int j = 0; j < _tempSize; j++) {
				// 所有的属性,每一个都做比较
				try {
					String string = ((Goods) allGoods.get(i)).getAttrJsonStr()
							.getString((String) _temp.get(j));
					String string2 = attrJsonChoose.getString((String) _temp
							.get(j));
					if (!string.equals(string2))
						checkResult = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (checkResult == true) {
				return (Goods) allGoods.get(i);
			}
		}
		return null;
	}

	/**
	 * Computes the selected variant on the calling thread, then posts message 1 so the view
	 * refresh runs through the updateUi handler.
	 */
	final void updateUiWithCurrentShop() {
		goods_current = getGoodsWithAttr();
		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	Handler updateUi = new YXBBGoodsDetailsModuleGoodsUiHandler(this);

	/**
	 * Guards initGridView so the attribute tag rows are inflated and added only once, even if
	 * updateUiView runs again.
	 */
	boolean hasInitGridView = false;
	int colorRed = 0;
	int titleColor = 0;

	@Override
	public void updateList() {
		super.updateList();
		sendUpdateUiMsg();
	}

	@Override
	public void setAndStart(AyTransaction moduleInfo) {
		super.setAndStart(moduleInfo);
		showSlide(true);
		initLayout();

		updateUiHandler = new UpdateUiHandler(new YXBBGoodsDetailsModuleUpdateUiListener(this));
		List items = MousekeTools.getItemsFromType(moduleInfo.getTransactionId(), "27", 0);
		// With no type "27" item the whole module content is hidden and no refresh is requested.
		if (items.size() == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			sendUpdateUiMsg();
		}

		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Re-queries the item list on each call, so refreshes from updateList pick up changed data. It
	 * shows the content, records the current and favorite/rating items, and asks updateUiHandler
	 * for a refresh. It also sets the description label, attaching the description click handler
	 * only when the item has a non-empty description.
	 */
	private void sendUpdateUiMsg() {
		List items = MousekeTools.getItemsFromType(transaction
				.getTransactionId(), "27", 0);
		if (items.size() != 0) {
			currentLayout.setVisibility(View.VISIBLE);
			currentItem = (Item) items.get(0);
			AyLog.d(TAG, currentItem.toString());
			favoriteAndRatingItem = MousekeTools.getItemFromItemId(transaction
					.getTransactionId(), transaction.getParentId());
			updateUiHandler.sendUpdateUiMsg();
			String showDesc = Item.getShowDescFromItem(currentItem, context,
					SpotliveTabBarRootActivity.getScreenWidth());
			if ((showDesc == null) || ("".equals(showDesc))) {
				descText.setText("暂无图文详情");
			} else {
				descText.setText("图文详情");
				descLayout.setOnClickListener(new YXBBGoodsDetailsModuleDescriptionListener(this));
			}
		}
	}

	/**
	 * Runs on each refresh: reparses the variants and fills the title and subtitle. Items without
	 * attributes go straight to variant selection; items with attributes go through initGridView,
	 * which ends with the same selection step.
	 */
	final void updateUiView() {
		hasSlideCurrentLayout.setVisibility(View.VISIBLE);
		initAttrsMap();
		title_context.setText(currentItem.getTitle());
		sell_info_context.setVisibility(View.GONE);
		String subtitleStr = currentItem.getSubtitle();
		// An empty or null subtitle hides the view, so no blank row is left.
		if ((subtitleStr == null) || ("".equals(subtitleStr))) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(currentItem.getSubtitle());
			subtitle.setVisibility(View.VISIBLE);
		}

		if ((attrs == null) || (attrs.length <= 0)) {
			updateUiWithCurrentShop();
			return;
		}
		if (hasInitGridView == false) {
			initGridView();
		}
	}

	@Override
	public void clearChildMemery() {
		// Registers the module's views in allViewsInLayout after the base cleanup, then drops list
		// state and recycles updateUiHandler if setAndStart created one.
		super.clearChildMemery();
		allViewsInLayout.add(this.title_context);
		allViewsInLayout.add(this.sell_info_context);
		allViewsInLayout.add(this.subtitle);
		allViewsInLayout.add(this.kucun);
		allViewsInLayout.add(this.kucun_context);
		allViewsInLayout.add(this.price_current_title);
		allViewsInLayout.add(this.price_current);
		allViewsInLayout.add(this.price_yuanjia_title);
		allViewsInLayout.add(this.price_yuanjia);
		allViewsInLayout.add(this.shopNumber);
		allViewsInLayout.add(this.numberButton);
		allViewsInLayout.add(this.descLayout);
		allViewsInLayout.add(this.share);
		allViewsInLayout.add(this.favorite);
		allViewsInLayout.add(this.bottomLayout);
		allViewsInLayout.add(this.layout);
		clearList();
		if (updateUiHandler != null) {
			updateUiHandler.recycle();
		}
	}

	// 初始化layout
	private void initLayout() {
		colorRed = context.getResources().getColor(
				ResourceRegistry.getResourceId("R.color.red_dalrator_color"));
		titleColor = context.getResources().getColor(
				ResourceRegistry.getResourceId("R.color.screen_title"));

		layout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.yxbb_goods_details"), null);
		myScrollView = (ScrollView) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.shop_details_scrollView"));
		mainlayout = (RelativeLayout) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.shop_details_main"));
		currentLayout.addView(layout, params);
		bottomLayout = (AyButton) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_next"));
		bottomLayout.setText("立即兑换");
		bottomLayout.setBackGroundResource(
				ResourceRegistry.getResourceId("R.drawable.bg_yellow_no_yuanjiao"), 
				ResourceRegistry.getResourceId("R.drawable.bg_yellow_no_yuanjiao"), 
				ThemeColors.colorWhite, 
				ThemeColors.colorWhite);

		slideLayout = (LinearLayout) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_slide"));

		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		// The description row is a tenth of the screen height and its icon half that, for example
		// 1920 gives a 192 pixel row and a 96 pixel square icon.
		int slide_desc_layout_height = (screenHeight / 10);
		int slide_desc_layout_icon_height = slide_desc_layout_height / 2;
		LinearLayout.LayoutParams sildeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, sildeParams);

		LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				slide_desc_layout_height);
		descLayoutParams.leftMargin = (int) MousekeTools.getRightSize(12f, 0, 0);
		descLayout = (RelativeLayout) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_desc_layout"));
		descText = (PayTextView) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_desc"));
		descText.setTextSize(this.txtSize - 2);
		descText.setTextColor(this.titleColor);
		Drawable descDrawable = getResources().getDrawable(
				ResourceRegistry
						.getResourceId("R.drawable.shop_details_simple_desc"));
		descDrawable.setBounds(0, 0, slide_desc_layout_icon_height,
				slide_desc_layout_icon_height);
		descText.setCompoundDrawables(descDrawable, null, null, null);
		descLayout.setLayoutParams(descLayoutParams);
		share_name = (PayTextView) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_share_des"));
		share_name.setTextSize(this.txtSize - 2);
		favorite_name = (PayTextView) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_favorite_des"));
		favorite_name.setTextSize(this.txtSize - 2);

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Share and favorite icons are square at a thirteenth of the screen width, for example
		// 1080 gives 83 pixels.
		int iconWidth = screenWidth / 13;
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(
				iconWidth, iconWidth);

		this.share = ((ImageView) layout.findViewById(ResourceRegistry
				.getResourceId("R.id.yxbb_goods_details_share")));
		this.share.setLayoutParams(iconParam);
		this.share.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.shop_simple_share"));
		this.share.setOnClickListener(new YXBBGoodsDetailsModuleShareListener(this));

		this.favorite = ((ImageView) layout.findViewById(ResourceRegistry
				.getResourceId("R.id.yxbb_goods_details_favorite")));
		this.favorite.setLayoutParams(iconParam);
		this.favorite.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.favorite_flyer_icon"));
		this.favorite.setOnClickListener(new YXBBGoodsDetailsModuleFavoriteListener(this));

		int colorBrick = ThemeColors.colorBrick;
		this.price_current = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_price_current")));
		this.price_current.setTextSize(this.txtSize);
		this.price_current.setTextColor(colorBrick);
		this.price_current_title = ((PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.yxbb_goods_details_price_current_title")));
		this.price_current_title.setTextColor(Color.GRAY);
		this.price_current_title.setTextSize(this.txtSize);
		this.price_current_title.setText("积分");
		this.yuanjiaLayout = ((LinearLayout) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_price_yuanjia_layout")));

		this.price_yuanjia_title = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_price_yuanjia_title")));
		this.price_yuanjia_title.setTextColor(Color.GRAY);
		this.price_yuanjia_title.setTextSize(this.txtSize);
		this.price_yuanjia_title.setText("市场价");

		this.price_yuanjia = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_price_yuanjia")));
		this.price_yuanjia.setTextSize(this.txtSize);
		this.price_yuanjia.setTextColor(Color.GRAY);
		// Setting the flags replaces the paint's existing flags with strike-through plus
		// anti-aliasing, so the market price is drawn crossed out.
		this.price_yuanjia.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		this.title_context = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_title_context")));
		this.title_context.setTextSize(this.txtSize);
		this.title_context.setTextColor(this.titleColor);

		this.sell_info_context = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_info_context")));
		this.sell_info_context.setTextColor(Color.rgb(255, 19, 0));
		this.kucun = ((PayTextView) layout.findViewById(ResourceRegistry
				.getResourceId("R.id.yxbb_goods_details_kucun")));
		this.kucun_context = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_kucun_context")));
		this.kucun.setText("库存");
		this.kucun.setTextSize(this.txtSize - 2);
		this.kucun.setTextColor(this.titleColor);
		this.kucun_context.setTextSize(this.txtSize - 2);
		this.kucun_context.setTextColor(this.titleColor);
		this.subtitle = ((PayTextView) layout.findViewById(ResourceRegistry
				.getResourceId("R.id.yxbb_goods_details_subtitle")));
		this.subtitle.setTextColor(this.titleColor);
		this.subtitle.setTextSize(this.txtSize - 2);
		this.shopNumber = ((PayTextView) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_shop_number")));
		this.shopNumber.setText("商品个数:");
		this.shopNumber_title = ((PayTextView) findViewById(layout,
				ResourceRegistry.getResourceId("R.id.yxbb_goods_details_shop_number")));
		this.shopNumber_title.setTextSize(this.txtSize - 2);
		this.shopNumber_title.setTextColor(this.titleColor);
		this.kucun_context.setTextColor(this.titleColor);
		this.numberButton = ((ControlNumberButton) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_control_num")));
		// Manual entry of the purchase count is enabled only when that app check returns true;
		// otherwise the count changes only through the control's own buttons.
		if (CurrentApp.currentAppIsZhihedianlan()) {
			this.numberButton.setEditNumEnable(true);
		}

		this.bottomLayout.setOnClickListener(new YXBBGoodsDetailsModuleBuyListener(this));
	}

	private void removeGoodsFromCat() {
		if (goods_current != null) {
			ShoppingPeople.shoppingPeople
					.removeCurrentGoodsFromCart(goods_current);
		}
	}

	private void evaluation(Item item) {
		displayNextLevel(item.getItemId(), item.getParentId(),
				"100019", "", null);
	}

	Map lastItem;

	/**
	 * Builds one row per attribute, with a label and a TagListView of its distinct values, then
	 * selects the initial variant. The label uses the display name from
	 * ShoppingPeople.key_attr_value_Map when one is mapped, else the raw attribute name. Each
	 * attribute starts in lastItem at -1. An attribute with no values still gets a label row but
	 * no tags or click listener.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap();
		gridViews = new HashMap();
		getAttrNumber();

		LinearLayout attrslayout = (LinearLayout) layout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.yxbb_goods_details_attr_layout"));

		int i = 0;
		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);
		for (i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			final RelativeLayout attrItemLayout = (RelativeLayout) View
					.inflate(
							context,
							ResourceRegistry
									.getResourceId("R.layout.shop_detail_attrs_tagview"),
							null);
			attrslayout.addView(attrItemLayout, this.params);
			TagListView tagListView = (TagListView) attrItemLayout
					.findViewById(ResourceRegistry
							.getResourceId("R.id.pay_details_simple_taglistview"));
			TextView attrTxt = (TextView) attrItemLayout
					.findViewById(ResourceRegistry
							.getResourceId("R.id.pay_details_simple_shop_attr"));
			attrTxt.setTextSize(this.txtSize - 1);
			attrTxt.setBackgroundResource(ResourceRegistry
					.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));
			String attrTxtStr;
			if (ShoppingPeople.key_attr_value_Map.get(attrs[i]) == null) {
				attrTxtStr = attrs[i] + " : ";
			} else {
				attrTxtStr = (String) ShoppingPeople.key_attr_value_Map
						.get(attrs[i]) + " : ";
			}
			attrTxt.setText(attrTxtStr);
			gridViews.put(attrs[i], tagListView);
			lastItem.put(attrs[i], Integer.valueOf(-1));

			List attrList = (List) attrsMap.get(attrs[i]);
			int listSize = attrList.size();
			if (listSize != 0) {
				final String attrName = attrs[i];
				final List tagList = getTags(attrList);
				if (tagListView != null) {
					tagListView.setTags(tagList, true);
					tagListView
							.setOnTagClickListener(new YXBBGoodsDetailsModuleAttributeTagClickListener(
									this, attrName, tagList, tagListView));
				}
			}
		}
		updateUiWithCurrentShop();
	}

	/**
	 * Wraps each value in a Tag whose id is its index in the list, so id 0 is the first value, and
	 * marks every tag checked.
	 */
	private List getTags(List list) {
		int listSize = list.size();
		List resultList = new ArrayList();
		for (int i = 0; i < listSize; i++) {
			Tag tag = new Tag();
			tag.setId(i);
			tag.setChecked(true);
			tag.setTitle((String) list.get(i));
			resultList.add(tag);
		}
		return resultList;
	}

	/**
	 * Validates the count against the selected variant before buying: a count above inventory (for
	 * example 5 against 3 in stock) or zero shows a toast and stops. Otherwise it records the
	 * count, adds the goods to the buy list and opens the next level "100096". Does nothing when
	 * no variant matches.
	 */
	final void payForShopSoon() {
		if (goods_current != null) {
			int count = numberButton.getCount();
			if (count > goods_current.getGoodsInventory()) {
				Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
				return;
			}
			if (count == 0) {
				Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
				return;
			}
			goods_current.setGoodsNum(count);
			ShoppingPeople.shoppingPeople
					.addSingleShopToBuyShops(goods_current);
			displayNextLevel(null, null, "100096", "", null);
		}
	}

	/**
	 * Applies the same inventory and zero-count checks as payForShopSoon, then adds
	 * goods_current.clone() rather than the shared instance to the cart.
	 */
	private void saveToShoppintCat() {
		if (goods_current != null) {
			int count = numberButton.getCount();
			if (count > goods_current.getGoodsInventory()) {
				Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
				return;
			}
			if (count == 0) {
				Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
				return;
			}
			goods_current.setGoodsNum(count);

			AyLog.d("saveToShoppintCat", goods_current.toString());
			ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current
					.clone());
		}
	}

	/**
	 * The favorite state is keyed by the transaction id: any stored Favorite record counts as
	 * favorited.
	 */
	private boolean checkIsFavorite() {
		Favorite item = FavoriteTools.getFavoriteItemFromItemId(transaction
				.getTransactionId());
		if (item != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	boolean currentShopHasBeFavorite = false;
	boolean isFavoriteRequesting = false;

	@Override
	public void setFavorite() {
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			favorite.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
			currentShopHasBeFavorite = true;
		} else {
			currentShopHasBeFavorite = false;
			favorite.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}
}
