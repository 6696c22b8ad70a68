/*
 * Shows one merchant's detail screen. It takes a merchant id from the item's option8 JSON and
 * fetches the merchant with MerchantsTask. It then fills a scrolling layout with an image slide,
 * name, label, description, up to two phone numbers and a grid of the first category's products.
 * setAndStart runs initLayout before getMerchantsData because the fetch callback and updateUiView
 * write into the views that initLayout looks up. A displayed call counter is seeded by summing
 * per-number counts from the server, raised at once when the user confirms a call, and lowered
 * again if recording that call fails.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiPeiMerchantModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	private UpdateUiHandler updateUiHandler;
	/**
	 * Base text size, one below the window title size; other labels use offsets of -2 and -4 from
	 * it.
	 */
	private int currentSize = DalratorConfSetting.window_title_txtsize - 1;
	int gridViewPad = 0;
	private DalratorGridView gridview;
	private RandomAdapter randomAdapter;
	/**
	 * With gridViewPad at 0 this is half the screen width, so a 720 px screen gives 360 px cells.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - gridViewPad * 6) / 2;
	/**
	 * Stays null when no item is found or option8 has no first element, which makes
	 * getMerchantsData show the no-data layout.
	 */
	String merchantsId;
	Merchants currentMerchants;

	ScrollView mainLayout;
	LinearLayout gridLayout;

	LinearLayout slideLayout;
	TextView name;
	TextView shortDesc;
	TextView desc;

	LinearLayout phoneLayout;
	TextView phoneText;
	TextView callCountText;
	/**
	 * Stays null until updateUiView finds at least one usable number; the click handler and
	 * showActionSheet check for null before using it.
	 */
	String[] allPhone;
	/**
	 * Running call total shown in callCountText; totalPhone and getCallIndex count the
	 * count-request replies so the total is shown only once every number has answered.
	 */
	int actionCount = 0;
	int totalPhone = 0;
	int getCallIndex = 0;

	TextView productsTitle;

	/**
	 * Starts empty so getCount and the size checks in updateUiView work before any products load.
	 */
	List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();

	public QiPeiMerchantModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The item is looked up by transaction id and parent id and may be null, in which case
		// merchantsId is never set.
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			initMerchantsId(item);
		}
		initLayout();
		getMerchantsData();
	}

	/**
	 * Parses option8 as a JSON array and takes its first element as the id, so ["123"] gives
	 * "123". An empty array or invalid JSON leaves merchantsId unchanged.
	 */
	private void initMerchantsId(Item item) {
		String option8 = item.getOption8();
		try {
			JSONArray jsonArray = new JSONArray(option8);
			if (jsonArray.length() > 0) {
				merchantsId = jsonArray.getString(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onStart and onFailed do nothing, so a failed request leaves the layout as initLayout built
	 * it, with no no-data view.
	 */
	private void getMerchantsData() {
		if (merchantsId == null) {
			showNodataLayout();
			return;
		}
		MerchantsTask merchantsTask = new MerchantsTask(context, merchantsId,
				4, null, -1);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						// The raw reply is unwrapped by MerchantsFragment.getMerchantsJsonStr
						// before parsing. Only the first merchant in the list is used, and its
						// name becomes the screen title.
						String merchantsJsonStr = MerchantsFragment
								.getMerchantsJsonStr(result);
						List<Merchants> merchantsList = Merchants
								.getMerchants(merchantsJsonStr);
						if (merchantsList.size() > 0) {
							currentMerchants = merchantsList.get(0);
							titleName = currentMerchants.getName();
							setTitle(titleName);
							// Passing false means the no-data layout is neither hidden nor shown
							// on this path.
							afterGetCurrentProduct(false);
						} else {
							showNodataLayout();
						}
					}

					@Override
					public void onFailed() {
					}
				});
		merchantsTask.execute();
	}

	/**
	 * When showNodataLayout is true, the flag also toggles the no-data layout to match whether a
	 * merchant is present. With a merchant, the slide gets its images, and view updates are
	 * deferred to updateUiView through a new UpdateUiHandler. The handler must exist before
	 * sendUpdateUiMsg, which calls it directly.
	 */
	final void afterGetCurrentProduct(boolean showNodataLayout) {
		if (currentMerchants != null) {
			if (showNodataLayout) {
				hideNodataLayout();
			}
			slideViewModule.setMerchantsImages(currentMerchants.getImages());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;

			updateUiHandler = new UpdateUiHandler(
					new UpdateUiHandler.UpdateUiListener() {

						@Override
						public void onUpdateUi() {
							updateUiView();
						}
					});

			sendUpdateUiMsg();

		} else {
			if (showNodataLayout) {
				showNodataLayout();
			}
		}
	}

	private void showProductsTitle() {
		if (productsTitle != null) {
			productsTitle.setVisibility(View.VISIBLE);
		}
	}

	private void hideProductsTitle() {
		if (productsTitle != null) {
			productsTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the details layout into currentLayout, embeds the slide module, and looks up every
	 * view that updateUiView later fills.
	 */
	private void initLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.merchant_details_layout"), null);
		currentLayout.addView(mainLayout, params);

		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);

		slideLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_slide"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, lp);

		name = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_name"));
		shortDesc = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_short_desc"));
		desc = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_desc"));

		phoneLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_phones_layout"));
		phoneText = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_phone"));
		callCountText = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_call_count"));

		productsTitle = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_products_title"));
		productsTitle.setText("经营业务展示");

		productsTitle.setTextSize(currentSize);
		name.setTextSize(currentSize);
		shortDesc.setTextSize(currentSize - 2);
		desc.setTextSize(currentSize - 2);
		phoneText.setTextSize(currentSize);
		callCountText.setTextSize(currentSize - 4);

		shortDesc.setTextColor(ThemeColors.colorSlateGray);
		desc.setTextColor(ThemeColors.colorSlateGray);
		productsTitle.setTextColor(ThemeColors.colorSlateGray);
		phoneText.setTextColor(ThemeColors.colorWhite);
		callCountText.setTextColor(ThemeColors.colorWhite);

		// The phone icon is sized from a suggested width of screen/16, so 720 px gives 45 before
		// MousekeTools.getRightSize adjusts it.
		int suggest = SpotliveTabBarRootActivity.getScreenWidth() / 16;
		int right = (int) MousekeTools.getRightSize(suggest, 0, 0);

		Drawable drawable = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.contacts_phone_img"));
		drawable.setBounds(0, 0, right, right);
		phoneText.setCompoundDrawables(drawable, null, null, null);

		// Kept hidden until updateUiView finds a contact telephone.
		phoneLayout.setVisibility(View.GONE);

		addGridView();

		// Two or more numbers open the action sheet so the user can pick one, one number is called
		// directly, and none does nothing.
		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allPhone != null && allPhone.length > 1) {
					showActionSheet();
				} else if (allPhone != null && allPhone.length == 1) {
					call(allPhone[0]);
				}
			}
		});

	}

	/**
	 * Records a placed call on the server, using isGetCount false so countOnly is left out.
	 * Success is ignored. Failure undoes the increment that call() made and refreshes the label.
	 */
	final void sendCallRequest(final String countPhoneNum) {
		if (allPhone.length == 0) {
			return;
		}
		final Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.setRequestUrl(
				DalratorConfSetting.CR_call_phone_count,
				getCallCountRequestJson(countPhoneNum, false));
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFailed(String result) {
				actionCount--;
				updateActionCount();
			}
		});
		task_Body_JsonEntity.execute();
	}

	final void updateActionCount() {
		String showText = "累计拨打" + actionCount + "次";
		callCountText.setText(showText);
	}

	/**
	 * Asks the server for the existing count of one number. Each successful reply bumps
	 * getCallIndex and adds actionCounter to actionCount. The label refreshes when getCallIndex
	 * reaches totalPhone, so two numbers with 3 and 5 calls show 8 after the second reply. A
	 * failed reply never bumps getCallIndex, so that refresh does not happen.
	 */
	private void getCallCount(final String countPhoneNum) {
		final Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.setRequestUrl(
				DalratorConfSetting.CR_call_phone_count,
				getCallCountRequestJson(countPhoneNum, true));
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				getCallIndex++;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("actionCounter")) {
						actionCount += jsonObject.getInt("actionCounter");
					}
					if (getCallIndex == totalPhone) {
						updateActionCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
			}
		});
		task_Body_JsonEntity.execute();
	}

	/**
	 * Builds the body shared by both count requests. It reads currentMerchants, so it needs a
	 * loaded merchant. A JSONException is only logged, and the object is returned with whatever
	 * keys were set before it.
	 */
	private JSONObject getCallCountRequestJson(String countPhoneNum,
			boolean isGetCount) {
		JSONObject jsonObject = new JSONObject();
		try {
			// only read the call counter instead of recording a call
			if (isGetCount)
				jsonObject.put("countOnly", 13);
			jsonObject.put("appkey", SpotLiveEngine.SecretKey);
			jsonObject.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
			jsonObject.put("latitude",
					SpotLiveEngine.instance.readLastKnownLocation()
							.getLatitude());
			jsonObject.put("longitude",
					SpotLiveEngine.instance.readLastKnownLocation()
							.getLongitude());
			jsonObject.put("object", "address");
			jsonObject.put("objectId", currentMerchants.getId());
			jsonObject.put("action", "phonecall");
			jsonObject.put("value", countPhoneNum);
			jsonObject.put("city", PoiSearchActivity.currentCityName);
			jsonObject.put("region", PoiSearchActivity.currentProvinceName);
			jsonObject.put("country", "China");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The dialog shows the number as given, while dialing and the count request use the form
	 * returned by MousekeTools.getNumFromString. The counter is raised before the server confirms,
	 * and sendCallRequest reverts it on failure.
	 */
	final void call(final String number) {
		final String countPhoneNum = MousekeTools.getNumFromString(number);
		AyDialog cAyDialog = new AyDialog(context);
		cAyDialog.show("温馨提示", "确认拨打" + number + "?");
		cAyDialog.setListener(new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
				actionCount++;
				updateActionCount();
				DalratorConfSetting.call(countPhoneNum, context);
				sendCallRequest(countPhoneNum);
			}
		});

	}

	/**
	 * Copies the list into an array. An empty list leaves allPhone as it was, which is null on the
	 * first pass.
	 */
	private void initAllPhone(List<String> phoneList) {
		int size = phoneList.size();
		if (size != 0) {
			allPhone = new String[size];
			for (int i = 0; i < size; i++) {
				allPhone[i] = phoneList.get(i);
			}
		}
	}

	/**
	 * Runs through UpdateUiHandler after a merchant loads. Only the first address is read. A
	 * contact telephone makes the phone row visible and goes first in the list. An other telephone
	 * is only added to the list. Empty strings and the literal "null" count as missing.
	 */
	final void updateUiView() {
		if (currentMerchants != null) {
			name.setText(currentMerchants.getName());
			shortDesc.setText(currentMerchants.getLable());
			desc.setText(currentMerchants.getDescription());

			List<MerchantsAddress> addressesList = currentMerchants
					.getAddressesList();
			if (addressesList.size() > 0) {
				MerchantsAddress merchantsAddress = addressesList.get(0);
				List<String> phoneList = new ArrayList<String>();

				String contactTelephone = merchantsAddress.contactTelephone;
				if (contactTelephone != null && !"".equals(contactTelephone)
						&& !("null").equals(contactTelephone)) {
					phoneLayout.setVisibility(View.VISIBLE);
					phoneText.setText("电话 : " + contactTelephone);
					phoneList.add(contactTelephone);
				}

				String otherTelephone = merchantsAddress.otherTelephone;
				if (otherTelephone != null && !"".equals(otherTelephone)
						&& !("null").equals(otherTelephone)) {
					phoneList.add(otherTelephone);
				}
				initAllPhone(phoneList);
				if (allPhone != null && allPhone.length > 0) {
					totalPhone = allPhone.length;
					// Sends one count request per number; the replies are summed in getCallCount.
					for (int i = 0; i < totalPhone; i++) {
						getCallCount(allPhone[i]);
					}
				}
			}
			// Products come from the first category. If this lookup throws, products keeps its
			// previous value, which starts as an empty list.
			try {
				products = ((MerchantsCategory) currentMerchants.getCategories()
						.get(0)).getProducts();
			} catch (Exception e) {
			}
			if (products.size() == 0) {
				hideProductsTitle();
			} else {
				showProductsTitle();
				// The adapter is created once. Later passes recompute the shared cell size in
				// setShow and notify the grid of new data.
				if (randomAdapter == null) {
					randomAdapter = new RandomAdapter(context);
					randomAdapter.setShow();
					gridview.setAdapter(randomAdapter);
				} else {
					randomAdapter.setShow();
					randomAdapter.notifyDataSetChanged();
				}
				// Scrolls back to the top after the grid content changes.
				mainLayout.fullScroll(ScrollView.FOCUS_UP);
			}
		}
	}

	/**
	 * Adds the product grid into its container with column width gridview_item_img_w. The
	 * transparent ColorDrawable selector removes the press highlight.
	 */
	private void addGridView() {
		gridLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.merchant_details_products_layout"));
		gridview = (DalratorGridView) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.touch_two_grid"), null);
		gridview.setColumnWidth(gridview_item_img_w);
		gridview.setVerticalSpacing(gridViewPad);
		gridview.setHorizontalSpacing(gridViewPad * 2);
		gridview.setSelector(new ColorDrawable(0));
		gridLayout.addView(gridview);
	}

	private void sendUpdateUiMsg() {
		updateUiHandler.sendUpdateUiMsg();
	}

	/**
	 * Image slots are 3/4 of the cell width with height 4/5 of that, so a 360 px cell gives 270 by
	 * 216 icon bounds.
	 */
	class RandomAdapter extends BaseAdapter {
		Context context;

		public RandomAdapter(Context context) {
			this.context = context;
			imageWidth = gridview_item_img_w * 3 / 4;
			minHeight = imageWidth * 4 / 5;
			minIconP = new LinearLayout.LayoutParams(imageWidth, minHeight);
			minIconP.gravity = Gravity.CENTER;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		AbsListView.LayoutParams layoutParams;
		LinearLayout.LayoutParams currentIconP;
		LinearLayout.LayoutParams minIconP;

		/**
		 * Uses the first product that has any image to size every cell from that image at cell
		 * width, so all grid cells share one height. If no product has an image, a null image is
		 * passed to the sizing call.
		 */
		public void setShow() {
			MerchantsImage merchantsImage = null;
			for (MerchantsProduct merchantsProduct : products) {
				List<MerchantsImage> productImgs = merchantsProduct
						.getProductImgs();
				if (productImgs.size() > 0) {
					merchantsImage = productImgs.get(0);
					break;
				}
			}
			int height = MousekeTools
					.getBitmapDisplaySizeFromMerchantsImageAndWidth(
							gridview_item_img_w, merchantsImage).getHeight();
			layoutParams = new AbsListView.LayoutParams(gridview_item_img_w,
					height);

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int imageWidth;
		public int minHeight;
		SingleItemModuleViewHolder holder;
		public int textSize;
		LinearLayout mainLayout;

		/**
		 * Reuses recycled views through the holder stored as the view tag. The holder and
		 * mainLayout fields are overwritten on each call rather than kept per row. Cell layout
		 * params are applied only when a view is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				mainLayout = (LinearLayout) View.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.merchant_details_gridview_item"),
						null);
				holder.spotliveImageView = (SpotliveImageView) mainLayout
						.findViewById(
								ResourceRegistry
										.getResourceId("R.id.merchant_details_grid_item_img"));

				mainLayout.setLayoutParams(layoutParams);
				holder.spotliveImageView.setLayoutParams(minIconP);

				holder.txt_title = (TextView) mainLayout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.merchant_details_grid_item_title"));
				holder.txt_title.setSingleLine();
				holder.txt_title.setTextColor(ThemeColors.colorGray);
				holder.txt_title.setVisibility(View.VISIBLE);
				convertView = mainLayout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			MerchantsProduct merchantsProduct = products.get(position);
			holder.txt_title.setText(merchantsProduct.getName());
			List<MerchantsImage> productImgs = merchantsProduct
					.getProductImgs();
			MerchantsImage merchantsImage = null;
			if (productImgs.size() > 0) {
				merchantsImage = productImgs.get(0);
			}
			// The thumbnail URL is built from the first image's id with the pimgthumb parameters.
			// Products without images show the default fallback resource.
			if (merchantsImage != null) {
				holder.pis = MousekeTools.getImagePis(merchantsImage.id + "",
						"0", DalratorConfSetting.backGroundImageSize,
						"pimgthumb", "0_0");
				String makeMerchantsImageUrl = MousekeTools
						.makeMerchantsImageUrl(merchantsImage, holder.pis);
				AyLog.d("SearchGoodsAdapter", makeMerchantsImageUrl);
				holder.spotliveImageView.setImageUrl("true",
						makeMerchantsImageUrl, holder.pis, null,
						DalratorConfSetting.defaultFallbackResource);
			} else {
				holder.spotliveImageView
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}

			return convertView;
		}

	}

	/**
	 * The context must be a FragmentActivity because the sheet needs its support fragment manager.
	 * The numbers become the sheet's buttons in array order.
	 */
	final void showActionSheet() {
		if (allPhone == null) {
			return;
		}
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(allPhone)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The button index maps straight into allPhone because the sheet was built from that
		// array.
		call(allPhone[index]);
	}

}
