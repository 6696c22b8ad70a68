/*
 * Shows the details of one merchant: a header with images, name, place, contact, street address
 * and label, and below it the merchant's products as list rows. setAndStart finds the merchant id,
 * either preset in the static merchantsId or read from the first entry of the item's option8 JSON
 * array. It builds the views and starts a MerchantsTask, whose success callback parses the reply
 * and hands the first merchant to updateUi. updateUi fills the header, swaps the product list into
 * the adapter and records the phone number and coordinates. The click handlers read that recorded
 * state to show pictures, start navigation, place a call or open a product.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask.MerchantsDataListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds its whole UI inside setAndStart, so views are usable only after that call.
 */
public class MMMerchantsDetailsModule extends SpotliveModule {

	TextView hasData;

	TextView headIconCount;

	RelativeLayout headIconLayout;
	SpotliveImageView headIcon;
	SpotliveImageView callIcon;

	TextView headName;
	TextView headCity;
	TextView headPhone;
	TextView headAddress;
	TextView headNavi;
	TextView headLable;
	LinearLayout addressLayout;

	private LinearLayout.LayoutParams head_icon_p;
	private LinearLayout.LayoutParams call_icon_p;

	/**
	 * Base text size for the header; the other texts use one to three points less.
	 */
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;

	private MerchantsTask merchantsTask;

	/**
	 * Both icon sizes follow the screen width; a 720-pixel screen gives a 120-pixel header icon
	 * and a 60-pixel call icon.
	 */
	public MMMerchantsDetailsModule(Context context) {
		super(context);
		int headIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		head_icon_p = new LinearLayout.LayoutParams(headIconSize, headIconSize);

		int callIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		call_icon_p = new LinearLayout.LayoutParams(callIconSize, callIconSize);

		// products and listView are created here because initMainLayout attaches the adapter and
		// header to them.
		products = new ArrayList();
		listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction aytransaction) {
		transaction = aytransaction;
		this.setTitle("商家详情");
		// A merchantsId set beforehand by a caller takes precedence over the item's option8 data.
		if (merchantsId == null) {
			Item item = MousekeTools.getItemFromItemId(
					aytransaction.getTransactionId(),
					aytransaction.getParentId());
			if (item != null) {
				String option8 = item.getOption8();
				// A malformed or empty option8 array is ignored, which leaves merchantsId null,
				// and getMerchantsData then shows the no-data layout.
				try {
					JSONArray jsonArray = new JSONArray(option8);
					if (jsonArray.length() > 0) {
						merchantsId = jsonArray.getString(0);
					}
				} catch (Exception e) {
				}
			}
		}

		// Must run before the request, because updateUi and checkData use the views created here.
		initMainLayout();

		getMerchantsData();
		// The task has already received the id, so clearing the static here keeps a later opening
		// from reusing this merchant.
		merchantsId = null;

	}

	private void getMerchantsData() {
		// Without an id no request is made.
		if (merchantsId == null) {
			showNodataLayout();
		} else {

			merchantsTask = new MerchantsTask(context, merchantsId, 4, null, -1);
			merchantsTask.setTag(taskTag);
			merchantsTask
					.setMerchantsDataListener(new MerchantsDataListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String jsonStr) {
							// The raw reply is reshaped by getMerchantsJsonStr before
							// Merchants.getMerchants parses it; only the first merchant parsed is
							// shown.
							jsonStr = MerchantsFragment
									.getMerchantsJsonStr(jsonStr);
							List<Merchants> merchantsList = Merchants
									.getMerchants(jsonStr);
							if (merchantsList.size() > 0) {
								currentMerchants = merchantsList.get(0);
								titleName = currentMerchants.getName();
								updateUi();
							} else {
								showNodataLayout();
							}
						}

						// A failed request changes nothing, so the header stays hidden because
						// mainLayout is made visible only in updateUi.
						@Override
						public void onFailed() {
						}
					});
			merchantsTask.executeFirst();
		}
	}

	/**
	 * The "no products" prompt shows when the list is null or empty and hides otherwise.
	 */
	private void checkData() {
		if (products != null && products.size() > 0) {
			hasData.setVisibility(View.GONE);
		} else {
			hasData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same list object the adapter shows, so the row click can index it directly; updateUi
	 * replaces it with the merchant's products.
	 */
	List products;

	private MMMerchantsProductAdapter productAdapter;
	private LinearLayout mainLayout;

	private void initMainLayout() {
		// The details layout becomes a list header, so it scrolls with the products; it stays
		// hidden until a merchant is bound.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.mm_merchants_details"), null);
		mainLayout.setVisibility(View.GONE);
		listView.addHeaderView(mainLayout);
		currentLayout.addView(listView, params);

		headIconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.mm_merchants_head_icon_layout"));
		headIconCount = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_icon_count"));
		headIconCount.setTextSize(currentTxtSize - 3);
		// Opens the picture viewer at the first image, but only once a merchant has been loaded.
		headIconLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (currentMerchants != null) {
						List<MerchantsImage> images = currentMerchants
								.getImages();
						MousekeTools.showBigPicture(images, 0);
					}
				}
			}
		});
		hasData = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_tishi"));
		hasData.setText("暂无商品信息");
		hasData.setTextSize(currentTxtSize - 1);
		hasData.setTextColor(Color.GRAY);

		headIcon = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_icon"));
		callIcon = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_call_icon"));
		headName = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_name"));
		headCity = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_city"));
		headPhone = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_phone"));
		headAddress = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_address"));
		headNavi = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_navi"));
		headLable = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_lable"));
		addressLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.mm_merchants_head_address_layout"));

		headName.setTextSize(currentTxtSize);
		headCity.setTextSize(currentTxtSize - 2);
		headPhone.setTextSize(currentTxtSize - 2);
		headAddress.setTextSize(currentTxtSize - 2);
		headNavi.setTextSize(currentTxtSize - 2);
		headLable.setTextSize(currentTxtSize - 1);
		headName.setTextColor(ThemeColors.colorSlateGray);
		headCity.setTextColor(ThemeColors.colorSlateGray);
		headPhone.setTextColor(ThemeColors.colorSlateGray);
		headAddress.setTextColor(ThemeColors.colorSlateGray);
		headNavi.setTextColor(ThemeColors.colorSlateGray);
		headLable.setTextColor(ThemeColors.colorSlateGray);
		productAdapter = new MMMerchantsProductAdapter(context);
		// The adapter starts with the empty list from the constructor.
		productAdapter.setMdatas(products);
		listView.setAdapter(productAdapter);

		headIconLayout.setLayoutParams(head_icon_p);
		headIcon.setScaleType(ScaleType.CENTER_CROP);

		callIcon.setLayoutParams(call_icon_p);
		headNavi.setText("导航 >");

		addressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The pair (0, 0) counts as "no coordinates": with lat 0 and lon 0 nothing
					// happens, while lat 0 and lon 120 still starts navigation.
					if (!(lat - 0 == 0.0 && lon - 0 == 0.0)) {
						MapNaviTools.startNavi(context, lat, lon);
					}
				}
			}
		});

		callIcon.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.phone_wuliushijie"));
		callIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The call is placed only after the user confirms in the dialog, and nothing
					// happens when no number was recorded.
					if (phoneNumber != null
							&& !TextUtils.isEmpty(phoneNumber)) {
						AyDialog dialog = new AyDialog(context);
						dialog.show("温馨提示", "您确定拨打" + phoneNumber + "吗？");
						dialog.setListener(new AyDialogListener() {
							@Override
							public void afterClick() {
								DalratorConfSetting.call(phoneNumber, context);
							}
						});
					}
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// List positions count the header rows; with one header, tapping position 1
					// opens product 0 and tapping the header gives -1, which is ignored.
					int headerViewsCount = listView.getHeaderViewsCount();
					position -= headerViewsCount;
					if (position >= 0) {
						MMtools.displayMMProductDetails(context,
								currentMerchants, (MerchantsProduct) products
										.get(position));
					}
				}
			}
		});
	}

	/**
	 * The raw telephone from the first address, stored before updateUi adds the parentheses for
	 * display.
	 */
	String phoneNumber;
	/**
	 * Latitude and longitude default to 0.0 and change only when parsing succeeds.
	 */
	double lat = 0.0;
	double lon = 0.0;
	Merchants currentMerchants;

	/**
	 * Static, so it is shared by every instance and can be set by other code before setAndStart.
	 */
	public static String merchantsId;

	final void updateUi() {
		// Resets the header icon first, so the fallback picture shows until the URL loads or when
		// there is no first image.
		headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
		if (currentMerchants != null) {
			mainLayout.setVisibility(View.VISIBLE);
			// getImages must not return null here; for example, three images give the caption
			// "3张图片".
			int size = currentMerchants.getImages().size();
			headIconCount.setText(size + "张图片");
			MerchantsImage firstImg = currentMerchants.getFirstImg();
			if (firstImg != null) {
				PostImageState pis = MousekeTools.getImagePis(firstImg.id
						+ "", "0", DalratorConfSetting.backGroundImageSize,
						"pimgthumb", "0_0");
				String url = MousekeTools.makeMerchantsImageUrl(firstImg, pis);
				headIcon.setImageUrl("true", url, pis, null,
						Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
			} else {
				headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			headName.setText(currentMerchants.getName());
			MerchantsAddress firstAddress = currentMerchants.getFirstAddress();
			if (firstAddress != null) {
				String province = firstAddress.province;
				String city = firstAddress.city;
				headCity.setText(province + city);

				String contactTelephone = firstAddress.contactTelephone;
				phoneNumber = contactTelephone;
				// Non-empty numbers are shown in parentheses after the contact name, for example "
				// (12345)".
				if (!TextUtils.isEmpty(contactTelephone)) {
					contactTelephone = "  (" + contactTelephone + ")";
				}

				String contactName = firstAddress.getContactName();
				headPhone.setText("联系人：" + contactName + contactTelephone);

				headAddress.setText(firstAddress.streetAddress);
				// Latitude is assigned before longitude is parsed, so a bad longitude leaves the
				// new latitude with the previous longitude.
				try {
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
				}
			}
			String lable = currentMerchants.getLable();
			// An empty label is shown as the fixed placeholder text; getLable must not return
			// null.
			if (lable.equals("")) {
				lable = "暂无";
			}
			headLable.setText(lable);

			products = currentMerchants.getAllCloudProducts();
			// The adapter gets the new list only when it is non-null; checkData below still treats
			// a null list as having no products.
			if (products != null) {
				productAdapter.setMdatas(products);
				productAdapter.notifyDataSetChanged();
			}
			// Scrolls the inherited scroll container back to the top after the content changes.
			hasSlideLayout.fullScroll(View.FOCUS_UP);
		}
		// Runs even when no merchant is set, so the prompt always matches the current product
		// list.
		checkData();
	}

}
