/*
 * Shows one product's details in a scrolling layout with an image slider, and optionally its
 * merchant's name, contact and address. Callers set the static currentProduct (and
 * currentMerchants if it is known) before setAndStart. setAndStart runs initMainLayout first so
 * the views exist, then updateUiView to fill them, then setViewControl to wire the two buttons.
 * Merchant data comes either from currentMerchants or from a MerchantsTask request by booth id,
 * after which updateMerchantsUi shows the merchant section and sets phoneNumber for the call
 * button. tempMerchants records whether a merchant was known at start, and that decides what the
 * go-to-merchant button does.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class MMMerchantsProductDetailsModule extends SpotliveModule {

	/**
	 * Static inputs shared with the screens that open this module; getMerchantsData overwrites
	 * currentMerchants with the fetched merchant.
	 */
	public static Merchants currentMerchants = null;
	public static MerchantsProduct currentProduct = null;

	LinearLayout slideLayout;
	LinearLayout merchantsInfoLayout;
	ScrollView mainLayout;

	TextView productLable;// 商品标签
	TextView productName;// 商品名称
	TextView productPrice;// 商品价格
	TextView productNumTitle;// 商品数量标题
	TextView productNum;// 商品数量
	TextView productShortDescTitle;// 商品简介标题
	TextView productShortDesc;// 商品简介

	TextView merchantsNameTitle;// 店铺名称标题
	TextView merchantsName;// 店铺名称
	TextView merchantsDescTitle;// 店铺详情标题
	TextView merchantsDesc;// 店铺详情
	TextView merchantsContactTitle;// 联系人标题
	TextView merchantsContact;// 联系人
	TextView merchantsPhoneTitle;// 联系方式标题
	TextView merchantsPhone;// 联系方式
	TextView merchantsAddressTitle;// 店铺地址标题
	TextView merchantsAddress;// 店铺地址

	TextView call; //拨打电话 or 联系店铺
	TextView gotoMerchants; //进入店铺
	
	MerchantsTask merchantsTask;
	
	/**
	 * One LayoutParams instance shared by all six title labels, so they have the same fixed width
	 * and their values line up.
	 */
	LinearLayout.LayoutParams titleP;

	/**
	 * Set only in updateMerchantsUi from the merchant's first address; it stays null until then,
	 * which keeps the call button inert.
	 */
	String phoneNumber;
	/**
	 * Snapshot of currentMerchants taken in updateUiView before any fetch, so it stays null when
	 * the merchant had to be loaded here.
	 */
	Merchants tempMerchants;
	
	/**
	 * When false, the merchant section stays hidden and no merchant request is made.
	 */
	public static boolean showBooth = true;
	
	private int txtSize = DalratorConfSetting.window_title_txtsize - 2;

	public MMMerchantsProductDetailsModule(Context context) {
		super(context);
		
		// Title width starts at a fifth of the screen (216 px on a 1080 px screen) and is then
		// adjusted by MousekeTools.getRightSize.
		int titleW = (int) (SpotliveTabBarRootActivity.getScreenWidth()/5);
		titleW = (int) MousekeTools.getRightSize(titleW, 0, 0);
		titleP = new LinearLayout.LayoutParams(titleW, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setAndStart(AyTransaction trans) {

		// Order matters: updateUiView and setViewControl use the views that initMainLayout looks
		// up.
		initMainLayout();
		updateUiView();
		setViewControl();
	}

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceRegistry.getResourceId("R.layout.mm_merchant_product_details_layout"),
				null);
		currentLayout.addView(mainLayout, params);

		slideLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_slide"));
		
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);

		merchantsInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_merchantinfo"));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The slider fills the width of the slide container and wraps its height; its images are
		// set later in updateUiView.
		slideLayout.addView(slideViewModule, p);
		
		productName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_name"));
		productPrice = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_price"));
		productLable = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_lable"));
		productNumTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_num_title"));
		productNum = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_num"));
		productShortDescTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_short_desc_title"));
		productShortDesc = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_short_desc"));
		merchantsDescTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_desc_title"));
		merchantsDesc = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_desc"));
		merchantsNameTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_shop_name_title"));
		merchantsName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_shop_name"));
		merchantsContactTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_contact_person_title"));
		merchantsContact = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_contact_person"));
		merchantsPhoneTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_contact_phone_title"));
		merchantsPhone = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_contact_phone"));
		merchantsAddressTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_shop_address_title"));
		merchantsAddress = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_shop_address"));

		call = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_call"));
		gotoMerchants = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_merchant_product_details_goto_merchants"));
		
		call.setTextSize(txtSize);
		gotoMerchants.setTextSize(txtSize);
		
		productName.setTextSize(txtSize);
		productLable.setTextSize(txtSize - 1);
		productPrice.setTextSize(txtSize - 1);
		productNumTitle.setTextSize(txtSize - 2);
		productNum.setTextSize(txtSize - 2);
		productShortDescTitle.setTextSize(txtSize - 2);
		productShortDesc.setTextSize(txtSize - 2);
		merchantsDescTitle.setTextSize(txtSize - 1);
		merchantsDesc.setTextSize(txtSize - 2);
		merchantsNameTitle.setTextSize(txtSize - 2);
		merchantsName.setTextSize(txtSize - 2);
		merchantsContactTitle.setTextSize(txtSize - 2);
		merchantsContact.setTextSize(txtSize - 2);
		merchantsPhoneTitle.setTextSize(txtSize - 2);
		merchantsPhone.setTextSize(txtSize - 2);
		merchantsAddressTitle.setTextSize(txtSize - 2);
		merchantsAddress.setTextSize(txtSize - 2);
		
		productPrice.setTextColor(ThemeColors.colorBrick);
		call.setTextColor(ThemeColors.colorEmerald);
		gotoMerchants.setTextColor(ThemeColors.colorEmerald);
		
		// Only the title labels get the shared fixed-width params; the value views keep the params
		// from the layout.
		productNumTitle.setLayoutParams(titleP);
		productShortDescTitle.setLayoutParams(titleP);
		merchantsNameTitle.setLayoutParams(titleP);
		merchantsContactTitle.setLayoutParams(titleP);
		merchantsPhoneTitle.setLayoutParams(titleP);
		merchantsAddressTitle.setLayoutParams(titleP);
	}

	private void setViewControl() {
		
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Ignores rapid repeat taps and does nothing until a phone number has been loaded;
				// TextUtils.isEmpty also rejects an empty string.
				if(!AvoidDoubleClick.clickAble() || phoneNumber == null || TextUtils.isEmpty(phoneNumber)){
					return;
				}

				AyDialog ayDialog = new AyDialog(context);
				ayDialog.show("温馨提示", "您确定拨打" + phoneNumber + "吗？");
				// The call is placed only from the dialog's afterClick callback, after the user
				// confirms.
				ayDialog.setListener(new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
						DalratorConfSetting.call(phoneNumber, context);
					}
				});
			}
		});

		gotoMerchants.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When no merchant was known at start, this passes the booth id to
				// MMMerchantsDetailsModule through its static merchantsId and opens the next
				// screen. Otherwise it removes the last entry from ActivityStack.
				if (tempMerchants == null) {
					MMMerchantsDetailsModule.merchantsId = currentProduct.getCloudBoothId()+"";
					MousekeTools.displayNextUi(null, null, 100087, "", null,
							SpotLiveEngine.userInfo, context);
				} else {
					ActivityStack.removeLast();
				}
			}
		});
	}

	private void updateUiView() {

		// Without a product, the product views keep the layout's defaults, but the merchant part
		// below still runs.
		if (currentProduct != null) {

			setTitle(currentProduct.getName());

			slideViewModule.setMerchantsImages(currentProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;


			productName.setText(currentProduct.getName());
			
			String basePrice;
			// Same price rule as the product list adapter: the default price with a ¥ prefix, or
			// "未设置" when there is none.
			MerchantsBasePrice basePriceItem = currentProduct.getPricing().getDefaultPrice();
			if(basePriceItem != null){
				
				basePrice = "¥"+basePriceItem.price;
			}else{
				basePrice = "未设置";
			}
			
			productPrice.setText(basePrice);

			productLable.setText(currentProduct.getShortDescription());
			
			productNumTitle.setText("商品数量：");
			// Shows the quantity of the default inventory entry as text.
			productNum.setText(currentProduct.getInventory().getDefaultInventory().quantity+"");
			
			productShortDescTitle.setText("商品介绍：");
			productShortDesc.setText(currentProduct.getDescription());
			

		}
		
		// Stays hidden until updateMerchantsUi fills it, so a failed or empty merchant fetch
		// leaves no blank section.
		merchantsInfoLayout.setVisibility(View.GONE);
		
		tempMerchants = currentMerchants;
		
		if(showBooth){
			if (currentMerchants != null) {

				updateMerchantsUi();

			} else {
				getMerchantsData();

			}
		}

	}

	/**
	 * Needs currentMerchants to be non-null; it is called either directly from updateUiView or
	 * from the fetch callback.
	 */
	final void updateMerchantsUi() {
		merchantsInfoLayout.setVisibility(View.VISIBLE);
		call.setText("立即咨询");
		gotoMerchants.setText("查看商家");
		merchantsNameTitle.setText("商家名称：");
		merchantsName.setText(currentMerchants.getName());
		merchantsDescTitle.setText("商家详情：");
		merchantsDesc.setText(currentMerchants.getDescription());
		
		// The description text is filled in, but its view is hidden.
		merchantsDesc.setVisibility(View.GONE);
		
		merchantsContactTitle.setText("联系人：");
		merchantsPhoneTitle.setText("联系方式：");
		merchantsAddressTitle.setText("商家地址：");

		String contactPerson;
		String contactPhone;

		MerchantsAddress merchantsAddress = currentMerchants.getFirstAddress();

		// Contact, phone and street come only from the first address. Without one, all three show
		// "暂无" and phoneNumber keeps its earlier value.
		if (merchantsAddress != null) {

			contactPhone = merchantsAddress.contactTelephone;
			phoneNumber = contactPhone;
			contactPerson = merchantsAddress.getContactName();

			this.merchantsContact.setText(contactPerson);
			this.merchantsPhone.setText(contactPhone);

			// The this. prefix is needed because the local MerchantsAddress variable shadows the
			// TextView field with the same name.
			this.merchantsAddress
					.setText(merchantsAddress.streetAddress);

		} else {
			this.merchantsContact.setText("暂无");
			this.merchantsPhone.setText("暂无");
			this.merchantsAddress
					.setText("暂无");
		}
	}

	private void getMerchantsData() {

		long boothId = currentProduct.getCloudBoothId();

		// A booth id of 0 sends no request, so the merchant section stays hidden.
		if (boothId != 0) {

			merchantsTask = new MerchantsTask(context,
							boothId+"", 4, null, -1);
	
			merchantsTask.setTag(taskTag);
			merchantsTask
					.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
	
						@Override
						public void onStart() {
	
						}
	
						@Override
						public void onSuccess(String resultJsonStr) {
	
							// MerchantsFragment.getMerchantsJsonStr narrows the response to the
							// merchant JSON, which is parsed into a list. Only the first merchant
							// is kept: it is stored in the static currentMerchants and shown. An
							// empty list leaves the section hidden.
							String merchantsDatas = MerchantsFragment.getMerchantsJsonStr(resultJsonStr);
	
							List merchants = Merchants.getMerchants(merchantsDatas);
	
							if (merchants.size() > 0) {
								currentMerchants = (Merchants) merchants.get(0);
								updateMerchantsUi();
							}
						}
	
						@Override
						public void onFailed() {
	
						}
					});
			merchantsTask.executeFirst();
		}
	}

	

}
