/*
 * Shows a rating screen: a list of existing ratings with a header, and a hidden panel for writing
 * a new rating with a star score, up to 200 characters of text and up to three cropped images. The
 * header shows either the overall score or the card of the user being rated. setAndStart drives
 * setup: initRateParameter picks the rating target from the static fields or the transaction id,
 * then the compose panel and list are built and the first page is requested through syncRateS.
 * Submitting goes through uploadFile, which sends the images with a JSON form field built by
 * getPostMap. The RatingListener callbacks updateRating, ratingUnsuccess and afterdeleteRating
 * then dismiss the progress dialog and refresh the header, count and empty view.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.task.RateOperationTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.EmojiParser;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该评论模块的条目为评论+图片。
 *
 */
public class RateWithImageModule extends SpotliveModule implements RatingListener, ActionSheet.ActionSheetListener{
	
	/**
	 * Rating target set by callers before setAndStart; initRateParameter checks rateProduct first,
	 * so a merchant is used only when rateProduct is null, and its string id goes through
	 * Integer.parseInt, which throws NumberFormatException for a non-numeric id.
	 */
	public static Merchants rateMerchants;
	/**
	 * Takes priority over every other target in initRateParameter; when set, ratings go to
	 * CR_Rate_Product under the JSON key "product".
	 */
	public static MerchantsProduct rateProduct;
	//评价车主使用
	public static UserInfo rateUserInfo;
	/**
	 * Sent as "orderNumber" only in the user-rating branch of getPostMap, and left out of the JSON
	 * entirely when null.
	 */
	public static String currentOrderNumber;//存储评价车主的订单id
	public static AfterRateListener afterRateListener = null;
	
	/** 是否允许评价 */
	public static boolean canRate = true;

	/**
	 * Values placed in Message.what by sendClearRatingMsg and sendRefreshRatingMsg before the
	 * message is posted to handler.
	 */
	private final int clearRating = 1;
	private final int refreshRating = 2;
	private RelativeLayout ratingLayout;
	private RatingBar ratingBar;
	private AyButton ratingTotal;
	private TextView ratingTitle;
	private LinearLayout sendRatingLayout;
	private RelativeLayout ratingTitleLayout;
	private RatingBar sendRatingBar;
	private TextView txt_evaluation;
	/**
	 * Raw list whose entries RatingAdapter.getView casts to RateWithImageItem; its size drives the
	 * count header and checkHasRatings' choice between list and empty view.
	 */
	List ratingsList = new ArrayList();
	/**
	 * refreshRating always overwrites this with 5 before pushing it to the header bar, so it never
	 * holds the value of a submitted rating.
	 */
	private float ratingScore = 0;
	AyEditText sendRatingEditText;
	RelativeLayout send_rating_value_layout;
	AyButton send_rating_key;
	private AyButton title_send;
	/**
	 * Page number handed to syncRateS; starts at 1 and only the product/merchant request uses it.
	 */
	int page = 1;
	/**
	 * Base text size; most text in this screen is set as an offset from it, e.g. counters at -2
	 * and the message field at -1.
	 */
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	DalratorGridView dalratorGridView;
	private LinearLayout headView;
	private TextView fatie_screen_title;
	private ImageView backImg;
	private LinearLayout listLayout;
	private String rateUrl;
	private String rateIdName;
	private int rateId;
	private int rateType;
	private AyButton addRate;
	CustomProgressDialog customProgressDialog;

	/**
	 * Clear and refresh of the rating views are posted here as messages rather than run inline, so
	 * they happen when the handler processes its queue.
	 */
	final Handler handler = new RateWithImageModuleRatingHandler(this);
	
	/**
	 * Resets the compose panel to empty text and zero stars; the score and images are kept
	 * elsewhere and are not touched here.
	 */
	final void clearRating() {
		sendRatingEditText.setText("");
		sendRatingBar.setRating(0);
	}
	
	/**
	 * Shows a fixed score of 5 in the header bar and, next to it, the text from
	 * MousekeTools.getRatingKey plus the unit string.
	 */
	final void refreshRating() {
		ratingScore = 5;
		ratingBar.setRating(ratingScore);
		// txt_evaluation only exists in product/merchant mode, because addNormalHeadView creates
		// it only when rateUserInfo is null; in user mode only the bar is set.
		if (txt_evaluation != null) {
			txt_evaluation.setText(MousekeTools.getRatingKey(ratingScore)
					+ MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._unit_points_")));
		}
	}
	
	/**
	 * Posts the refresh code instead of calling refreshRating directly; a new Message is built
	 * each time.
	 */
	private void sendRefreshRatingMsg() {
		Message msg = new Message();
		msg.what = refreshRating;
		handler.sendMessage(msg);
	}

	private void sendClearRatingMsg() {
		Message msg = new Message();
		msg.what = clearRating;
		handler.sendMessage(msg);
	}
	
	/**
	 * Action-sheet labels; onOtherButtonClick maps index 0 to the camera and index 1 to the
	 * gallery, so the order here must match that switch.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };
	/**
	 * Set in the constructor to gridView_w / 20; with a 1080 px screen, gridView_w is 270 and
	 * space is 13, since integer division drops 13.5's fraction.
	 */
	int space = 0;// gridView间隔
	private static final int IMG_count = 3;// 最多可添加的图片数量
	/**
	 * Limit used both by the LengthFilter on the message field and by the "/200" total counter and
	 * hint text.
	 */
	private static final int totalCount = 200;
	private int defaultCount = 0;
	/**
	 * Evaluated as a field initialiser, before the constructor body runs, so space can be derived
	 * from it there.
	 */
	int gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	AyButton rightBtn;
	ImageView ratingBack;
	

	/**
	 * Receives the path of a newly taken or picked image and sends it straight to the cropper; the
	 * cropped result comes back through sendCropImageMessage.
	 */
	@Override
	public void sendInitImageMessage(String imgPath) {
		super.sendInitImageMessage(imgPath);
		// 跳编辑界面——将图片路径传入
		editImage(imgPath);
	}

	/**
	 * Appends the cropped file path to the pending images and redraws the upload grid and its
	 * counter text; once three paths exist, UploadImageAdapter shows no add cell.
	 */
	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		AyLog.d("CropImagePath", "cropPath => " + cropPath);
		imagesUrl.add(cropPath);
		// imageAdapter is only created in initSendRatingLayout, so a crop result arriving earlier
		// only updates the list.
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
		updateImageCountTag();
	}

	/**
	 * Launches CropImageActivity for a result with request code RESULT_CropImage; context must be
	 * a FragmentActivity or the cast throws ClassCastException.
	 */
	private void editImage(String before_crop_imgPath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", before_crop_imgPath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Chooses the target in order: product, then merchant, then the transaction id when no user is
	 * being rated. If none matches, rateId stays 0 and rateUrl and rateIdName stay null; user mode
	 * does not need them because syncRateS and uploadFile pick user-specific URLs. transaction
	 * must already be set, which setAndStart does before calling this.
	 */
	private void initRateParameter() {
		if (rateProduct != null) {
			rateId = rateProduct.getId();
			rateType = 0;
			rateUrl = DalratorConfSetting.CR_Rate_Product;
			rateIdName = "product";
		} else if (rateMerchants != null) {
            rateId = Integer.parseInt(rateMerchants.getId());
			rateType = 1;
			rateUrl = DalratorConfSetting.CR_Rate_Merchants;
			rateIdName = "booth";
		} else if (rateUserInfo == null && transaction.getTransactionId() != null) {
			// an item's rating screen (type 100019): the item is rated as a product
			rateId = transaction.getTransactionId().intValue();
			rateType = RateOperationTask.rate_product;
			rateUrl = DalratorConfSetting.CR_Rate_Product;
			rateIdName = "product";
		}
	}

	/**
	 * Only the list view, its wrapper layout, the image path list and the grid spacing are made
	 * here; all other views are built later in setAndStart.
	 */
	public RateWithImageModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		listLayout = new LinearLayout(context);
		imagesUrl = new ArrayList<String>();
		space = gridView_w / 20;
	}

	/**
	 * Inflates and wires the compose panel: image grid and counter, back and send buttons,
	 * character counters, title bar, star bar and message field. It then adds the panel to this
	 * module hidden; showRatingLayout reveals it.
	 */
	private void initSendRatingLayout(){
		sendRatingLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.send_rating_layout"), null);
		imglayout = (LinearLayout) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_imglayout"));
		imglayout.setVisibility(VISIBLE);
		imageCountTag = (TextView) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_photos_tag"));
		imageCountTag.setTextColor(Color.GRAY);

		dalratorGridView = (DalratorGridView) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_gridview"));
		// Passing false lets parent views intercept the grid's touch events again.
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		// A transparent selector means tapped grid cells show no highlight.
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new UploadImageAdapter();
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new RateWithImageModuleImageGridClickListener(this));

		// Sets the counter text to its initial state, which reads zero added images.
		updateImageCountTag();
		
		send_rating_value_layout = (RelativeLayout) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_value_layout"));
		send_rating_value_layout.setVisibility(View.VISIBLE);
		
		ratingBack = (ImageView) sendRatingLayout.findViewById(ResourceRegistry.getResourceId("R.id.title_share"));
		ratingBack.setVisibility(View.VISIBLE);
		ratingBack.setOnClickListener(new RateWithImageModuleRatingBackListener(this));
		// The two app variants use a different back icon from the default one.
		if (CurrentApp.currentAppIsYangche() || CurrentApp.currentAppIsKuaigou()) {
			ratingBack.setImageResource(ResourceRegistry.getResourceId("R.drawable.back_icon_car"));
		}else{
			ratingBack.setImageResource(ResourceRegistry.getResourceId("R.drawable.back_icon"));
		}
		
		rightBtn = (AyButton) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.title_right"));
		rightBtn.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._send_")));
		rightBtn.setVisibility(View.VISIBLE);
		
		currentTxtCount = (TextView) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_current_count"));
		totalTxtCount = (TextView) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_total_count"));
		currentTxtCount.setTextSize(currentTxtSize - 2);
		totalTxtCount.setTextSize(currentTxtSize - 2);
		currentTxtCount.setTextColor(ThemeColors.colorGray);
		totalTxtCount.setTextColor(ThemeColors.colorGray);
		currentTxtCount.setText(new StringBuilder(String.valueOf(defaultCount)).toString());
		totalTxtCount.setText("/" + totalCount);

		send_rating_key = (AyButton) findViewById(sendRatingLayout, ResourceRegistry.getResourceId("R.id.send_rating_title"));
		send_rating_key.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_unselect"),
				ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_select"), Color.BLACK, Color.WHITE);
		send_rating_key.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._rating_score_")));
		
		ratingTitle = (TextView) sendRatingLayout.findViewById(ResourceRegistry.getResourceId("R.id.title_aylist"));
		ratingTitleLayout = (RelativeLayout) sendRatingLayout.findViewById(ResourceRegistry.getResourceId("R.id.window_title_layout"));
		// 设置title
		ratingTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
				.FILL_PARENT, DalratorConfSetting.title_height));
		if(CurrentApp.currentAppIsYangche()){
			ratingTitleLayout.setBackgroundColor(ThemeColors.colorDarkOrange);
			ratingTitle.setTextColor(ThemeColors.colorWhite);
		}else if(CurrentApp.currentAppIsKuaigou()){
            ratingTitleLayout.setBackgroundColor(ThemeColors.colorTangerine);
            ratingTitle.setTextColor(ThemeColors.colorWhite);
        }
		ratingTitle.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string.RatingScreenTitle")));
		ratingTitle.setTextSize(DalratorConfSetting.window_title_txtsize);
		
		sendRatingBar = (RatingBar) sendRatingLayout.findViewById(ResourceRegistry.getResourceId("R.id.send_rating_bar"));
		sendRatingEditText = (AyEditText) sendRatingLayout.findViewById(ResourceRegistry.getResourceId("R.id.send_rating_msg"));
		sendRatingEditText.setSingleLine(false);
		sendRatingEditText.setLines(6);
		sendRatingEditText.setTextSize(currentTxtSize - 1);
		// Hint reads as the start text, a space, 200, a space, then the end text.
		sendRatingEditText.setHint(new StringBuilder(String.valueOf(MousekeTools.getTextFromResId(context,
                ResourceRegistry.getResourceId("R.string._rating_end_count_start_")))).append(" ").append(totalCount).append(" ").append
                (MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._rating_end_count_end_"))).toString());
		// LengthFilter stops input at 200 chars of the CharSequence, so pasting longer text is
		// truncated rather than rejected.
		sendRatingEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                totalCount) });
		sendRatingEditText.setEnterTxtCountChangeListener(new RateWithImageModuleTextCountListener(this));

		// The panel's send button hands off to RateWithImageModuleSendRatingListener.
		rightBtn.setOnClickListener(new RateWithImageModuleSendRatingListener(this));

		// Added with the inherited params and hidden immediately, so the panel exists before any
		// show/hide call touches it.
		addView(sendRatingLayout, params);
		sendRatingLayout.setVisibility(GONE);
	}
	
	/**
	 * Builds one of two headers. With no rated user it is a score row holding ratingBar and
	 * txt_evaluation. Otherwise it is a user card with avatar, name, car number and a phone icon;
	 * its own rating bar is assigned to ratingBar, so refreshRating can update the bar in both
	 * modes.
	 */
	private void addNormalHeadView() {
		if (rateUserInfo == null) {
			ratingLayout = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.rating_module_layout"), null);
			ratingBar = (RatingBar) ratingLayout.findViewById(ResourceRegistry.getResourceId("R.id.rating_score_value"));
			ratingTotal = (AyButton) findViewById(ratingLayout, ResourceRegistry.getResourceId("R.id.rating_score_name"));
			ratingTotal.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_unselect"),
					ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_select"), Color.BLACK, Color.WHITE);
			ratingTotal.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._overall_rating_")));
			ratingTotal.setTextSize(currentTxtSize - 2);
			txt_evaluation = (TextView) findViewById(ratingLayout, ResourceRegistry.getResourceId("R.id.rating_score_value_num"));
			txt_evaluation.setTextColor(ThemeColors.colorOrange);
			txt_evaluation.setTextSize(currentTxtSize - 2);
			headView.addView(ratingLayout);
		} else {
			// Card padding and icon sizes scale with screen width; at 1080 px the padding is 13,
			// the avatar 216 square and the phone icon 120 square.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			rateUserInfoHead = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.wlsj_driver_nearby_item"), null);
			rateUserInfoHead.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams nearbyIconParams = new LinearLayout.LayoutParams(
					SpotliveTabBarRootActivity.getScreenWidth() / 5,
					SpotliveTabBarRootActivity.getScreenWidth() / 5);
			rateUserInfoHeadIcon = (SpotliveImageView) findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_item_icon"));
			rateUserInfoHeadIcon.setLayoutParams(nearbyIconParams);
			rateUserInfoHeadIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ratingBar = (RatingBar) findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_rating_bar"));

			rateUserInfoHeadName = (TextView_Login) findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_item_name"));
			rateUserInfoHeadCarNumber = (TextView_Login) findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_item_carnum"));

			View dis = findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_dis"));
			dis.setVisibility(View.GONE);
			
			rightPhoneIcon = (SpotliveImageView) findViewById(rateUserInfoHead, ResourceRegistry.getResourceId("R.id.driver_nearby_item_right_icon"));
			rightPhoneIcon.setVisibility(View.VISIBLE);
			rightPhoneIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.wlsj_nearby_phone_icon"));
			
			LinearLayout.LayoutParams rightPhoneiconParams = new LinearLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth() / 9, SpotliveTabBarRootActivity.getScreenWidth() / 9);

			rightPhoneIcon.setLayoutParams(rightPhoneiconParams);
			rightPhoneIcon.setOnClickListener(new RateWithImageModuleCallListener(this));
			
			rateUserInfoHeadName.setTextColor(Color.BLACK);
			// rateUserInfo is known non-null in this branch, so its image and name can be read
			// directly.
			rateUserInfo.showPersonImg(rateUserInfoHeadIcon);
			rateUserInfoHeadName.setText(rateUserInfo.getShowName());
			String carNumber = rateUserInfo.getCarNumber();
			// A null, empty or literal "null" car number is treated as missing and shown as a
			// placeholder.
			if (carNumber == null || carNumber.equals("") || carNumber.equals("null")) {
				carNumber = "暂无";
			}
			rateUserInfoHeadCarNumber.setText("车牌号 : " + carNumber);
			
			headView.addView(rateUserInfoHead);
		}
	}

	TextView_Login rateUserInfoHeadCarNumber;
	TextView_Login rateUserInfoHeadName;
	SpotliveImageView rateUserInfoHeadIcon;
	SpotliveImageView rightPhoneIcon;
	LinearLayout rateUserInfoHead;
	/**
	 * After the superclass call, registers this module's views in the inherited allViewsInLayout
	 * list; fields not built in the current mode, such as ratingLayout in user mode, are added as
	 * null.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(sendRatingLayout);
		allViewsInLayout.add(ratingLayout);
		allViewsInLayout.add(ratingBar);
		allViewsInLayout.add(sendRatingBar);
		allViewsInLayout.add(txt_evaluation);
		allViewsInLayout.add(ratingTitle);
		allViewsInLayout.add(sendRatingEditText);
		allViewsInLayout.add(ratingTitleLayout);
		allViewsInLayout.add(listLayout);

	}

	/**
	 * While the compose panel is visible, back closes it and reports the event as handled;
	 * otherwise the superclass decides.
	 */
	@Override
	public boolean goBack() {
		if (sendRatingLayout != null && sendRatingLayout.getVisibility() == View.VISIBLE) {
			hideRatingLayout();
			return true;
		}
		return super.goBack();
	}

	/**
	 * Re-evaluates the empty view every time the screen resumes, since ratings may have changed
	 * while it was away.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		checkHasRatings();
	}
	
	/**
	 * An empty list shows the no-data view and hides the list, with a prompt that depends on
	 * canRate; a null list falls to the else branch and shows the list.
	 */
	private void checkHasRatings() {
		if (ratingsList != null && ratingsList.size() == 0) {
			showNodataLayout();
			currentLayout.setVisibility(View.GONE);
			if (canRate) {
				setNodataDesc(
                        MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._go_to_pingjia_")));
			}else {
				setNodataDesc("暂无评价");
			}
		} else {
			currentLayout.setVisibility(View.VISIBLE);
			hideNodataLayout();
		}
	}

	/**
	 * Order matters: transaction is stored before initRateParameter reads it, the compose panel
	 * and header are built before the refresh message can touch ratingBar, and the header is added
	 * inside initRatingUi before the adapter is set at the end.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		initRateParameter();
		if (rateUserInfo != null) {
			setTitle("车主信息");
		} else {
			setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.RatingScreenTitle")));
		}

		initSendRatingLayout();
		initRatingUi();
		sendRefreshRatingMsg();

		editQrcode2Rate();
		// Requests the first page; the count shown just after reflects ratingsList as it is at
		// this point.
		syncRateS(page);
		updateCountView(ratingsList.size());
		ratingAdapter = new RatingAdapter();
		listView.setAdapter(ratingAdapter);
	}

	/**
	 * Product and merchant ratings are paged through RateOperationTask with page, id and type. A
	 * user's ratings come from one GET to the user-rating URL with the app id and the user's image
	 * id, so pageNum is ignored there.
	 */
	private void syncRateS(int pageNum) {
		if (rateUserInfo == null) {
			RateOperationTask rot = new RateOperationTask(context, pageNum, rateId, rateType);
			rot.setResponseListener(new RateWithImageModuleRatingsResponseListener(this));
			rot.execute();
		} else {
			Task_Body_JsonEntity tbj = new Task_Body_JsonEntity(context);
			tbj.setRequestUrl(DalratorConfSetting.CR_Rate_UserInfo_Context +
					"&zapp="+ SpotLiveEngine.AppId + "&id=" + rateUserInfo.getImageId(), null);
			tbj.setResponseListener(new RateWithImageModuleUserRatingsResponseListener(this));
			tbj.execute();
		}
	}

	/**
	 * Configures the title bar's right button as the add-rating action; when canRate is false it
	 * is hidden, though its text and listener are still set.
	 */
	private void editQrcode2Rate() {
		addRate = (AyButton) findViewById(this, ResourceRegistry.getResourceId("R.id.title_right"));
		if (canRate) {
			addRate.setVisibility(VISIBLE);
		}else{
			addRate.setVisibility(GONE);
		}
		addRate.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._add_")));
		addRate.setOnClickListener(new RateWithImageModuleAddRateListener(this));
	}
	

	/**
	 * The panel is made visible before its slide-up animation starts, so the animation has
	 * something to draw.
	 */
	final void showRatingLayout() {
		sendRatingLayout.setVisibility(RelativeLayout.VISIBLE);
		sendRatingLayout.startAnimation(AnimationTools.inFromBottomAnimation());
	}

	/**
	 * Slides the panel out, hides it and posts a clear. It then deletes from disk every file whose
	 * path is in imagesUrl and empties the list. The early return skips the grid refresh when
	 * nothing was attached.
	 */
	final void hideRatingLayout() {
		sendRatingLayout.startAnimation(AnimationTools.outToBottomAnimation());
		sendRatingLayout.setVisibility(RelativeLayout.GONE);
		sendClearRatingMsg();

		if (imagesUrl == null || imagesUrl.size() == 0) {
			return;
		}
		for (String temp_imgUrl : (List<String>) imagesUrl) {
			deleteImgCache(temp_imgUrl);
		}
		imagesUrl.clear();
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Success/failure callback type; a single shared instance can be held in the static
	 * afterRateListener.
	 */
	public interface AfterRateListener {
		public void onSuccess();
		public void onFailed();
	}

	// 输入评论界面
	private LinearLayout commentsLayout;
	private RelativeLayout commentsTitleLayout;
	EditText_Login msgContext;
	private ImageView icons;
	private LinearLayout.LayoutParams iconsParams;

	/**
	 * Builds a separate comment composer: message field with a touch listener, an emoji icon sized
	 * from screen width and the face tool panel. It is added to this module hidden, like the
	 * rating panel.
	 */
	private void initCommentsLayout(){
		commentsLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.comments"), null);
		addFaceToolView = findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.comments_add_tool"));
		msgContext = (EditText_Login) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.comments_context"));
		msgContext.setTextSize(currentTxtSize - 1);
		msgContext.setOnTouchListener(new RateWithImageModuleMessageTouchListener(this));

		icons = (ImageView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.comments_icon"));
		iconsParams = new LinearLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth
                () / 12, SpotliveTabBarRootActivity.getScreenWidth() / 12);
		// At 1080 px the emoji icon is 90 square with 45 px side margins and 22 px top and bottom
		// margins.
		iconsParams.setMargins(SpotliveTabBarRootActivity.getScreenWidth() / 24,
                SpotliveTabBarRootActivity.getScreenWidth() / 48, SpotliveTabBarRootActivity
                        .getScreenWidth() / 24, SpotliveTabBarRootActivity.getScreenWidth() / 48);
		icons.setLayoutParams(iconsParams);
		icons.setOnClickListener(faceClick);
		initCommentsTitleLayout();
		
		addView(commentsLayout, params);
		commentsLayout.setVisibility(GONE);
	}
	
	/**
	 * Keeps isVisbilityFace in step with the face panel's visibility.
	 */
	final void hideFaceToolView() {
		isVisbilityFace = false;
		addFaceToolView.setVisibility(View.GONE);
	}

	/**
	 * Also hides the soft keyboard, so the face panel and the keyboard are not open together.
	 */
	final void showFaceToolView() {
		isVisbilityFace = true;
		addFaceToolView.setVisibility(View.VISIBLE);
		MousekeTools.hideSoftInputWindow(context);
	}
	
	/**
	 * commentsLayout must already be inflated, since every view here is looked up inside it.
	 */
	private void initCommentsTitleLayout(){
		// 返回
		backImg = (ImageView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.title_share"));
		backImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.back_icon"));
		backImg.setVisibility(View.VISIBLE);
		backImg.setClickable(true);
		backImg.setOnClickListener(new RateWithImageModuleBackListener(this));
		fatie_screen_title = (TextView) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.title_aylist"));
		commentsTitleLayout = (RelativeLayout) findViewById(commentsLayout, ResourceRegistry.getResourceId("R.id.window_title_layout"));
		// 设置title
		commentsTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .FILL_PARENT, DalratorConfSetting.title_height));
		fatie_screen_title.setText(getResources().getString(ResourceRegistry.getResourceId("R.string._pinglun_title_")));
		fatie_screen_title.setTextSize(DalratorConfSetting.window_title_txtsize);
		
		title_send = (AyButton) findViewById(commentsTitleLayout, ResourceRegistry.getResourceId("R.id.title_right"));
		title_send.setText(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._send_")));
		title_send.setVisibility(View.VISIBLE);
		
		title_send.setOnClickListener(new RateWithImageModuleSendListener(this));
	}
	
	/**
	 * addNormalHeadView needs headView to exist, and it runs before countView is added, so the
	 * count line sits below the score row or user card.
	 */
	private void initHeadView() {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		countView = new TextView(context);
		countView.setTextSize(currentTxtSize);
		countView.setTextColor(ThemeColors.colorSlateGray);
		countView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));
		countView.setGravity(Gravity.CENTER);
		addNormalHeadView();
		headView.addView(countView);
		updateCountView(0);
	}

	/**
	 * Builds text as before + count + after and enlarges and colours only the number. Example:
	 * before "X " and after " Y" with count 12 give "X 12 Y"; before_stop = 2 and after_start = 6
	 * - 2 = 4, so both spans cover exactly "12".
	 */
	private void updateCountView(int count) {
		String before_count = new StringBuilder(String.valueOf(MousekeTools.getTextFromResId(context,
                ResourceRegistry.getResourceId("R.string._before_count_")))).append(" ").toString();
		String after_count = " " + MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._after_count_"));
		String text = before_count + count + after_count;
		int before_stop = before_count.length();
		int after_start = text.length() - after_count.length();
		// 改变number颜色的SpannableString
		SpannableString msp = new SpannableString(text);
		// The int constructor of AbsoluteSizeSpan takes pixels, so the number is drawn at one
		// twentieth of the screen width.
		msp.setSpan(new AbsoluteSizeSpan(SpotliveTabBarRootActivity.getScreenWidth() / 20), before_stop, after_start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(ThemeColors.colorBrick), before_stop, after_start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Clearing first and then appending replaces any earlier text with the styled string.
		countView.setText("");
		countView.append(msp);
	}

	TextView countView;
	RatingAdapter ratingAdapter;

	/**
	 * The header is added here, before setAndStart sets the adapter, because older ListView
	 * versions reject addHeaderView after setAdapter. Weight 1 lets the list fill the space left
	 * in currentLayout.
	 */
	private void initRatingUi() {
		initHeadView();
		listView.addHeaderView(headView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		currentLayout.addView(listView, layoutParams);

	}

	/**
	 * Builds the dialog on the activity at the top of ActivityStack. The confirm label is bound
	 * through setNegativeButton to the delete listener and the cancel label through
	 * setPositiveButton.
	 */
	private void showDeleteDialog(Long rateId, Long rateMsgId) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder((Context) ActivityStack
                .peek().get());
		customBuilder.setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.historical_delete")) + " ?");
		customBuilder.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
				new RateWithImageModuleDeleteRatingListener(this, rateId, rateMsgId));
		customBuilder.setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"),
				new RateWithImageModuleDeleteRatingCancelListener(this));

		customBuilder.create().show();
	}

	/**
	 * Shows ratingsList; getCount records the size in count, and notifyRatings passes that
	 * recorded value to the count header.
	 */
	class RatingAdapter extends BaseAdapter {
		int count;
		LinearLayout itemLayout;
		RelativeLayout.LayoutParams userIconParams;

		public RatingAdapter() {
			userIconParams = new RelativeLayout.LayoutParams(SpotliveTabBarRootActivity
                    .getScreenWidth() / 10, SpotliveTabBarRootActivity.getScreenWidth() / 10);
		}

		@Override
		public int getCount() {
			count = ratingsList.size();
			return count;
		}

		/**
		 * Refreshes the rows, then the count header, then the choice between list and empty view.
		 */
		public void notifyRatings() {
			notifyDataSetChanged();
			updateCountView(count);
			checkHasRatings();
		}

		@Override
		public Object getItem(int p) {
			return p;
		}

		@Override
		public long getItemId(int p) {
			return 0;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup root) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = itemLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.rate_with_img_list_item"), null);

				viewHolder.spotliveImageView = (SpotliveImageView) itemLayout.findViewById
						(ResourceRegistry.getResourceId("R.id.rate_with_img_item_userId"));
				viewHolder.spotliveImageView.setLayoutParams(userIconParams);
				viewHolder.spotliveImageView.setBgTransparent(true);
				viewHolder.txt_title = (TextView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_img_item_userName"));
				viewHolder.deleteImg = (SpotliveImageView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_img_item_delete"));
				viewHolder.deleteImg.setVisibility(View.GONE);
				viewHolder.txt_subTitle = (TextView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_img_item_value"));
				viewHolder.txt_data = (TextView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_img_item_createTime"));
				viewHolder.txt_merchantsMsg = (TextView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_img_item_merchants"));
				viewHolder.dalratorGridView = (DalratorGridView) itemLayout.findViewById(ResourceRegistry.getResourceId("R.id.rate_with_gridview"));
				viewHolder.dalratorGridView.setGravity(Gravity.CENTER);

				viewHolder.dalratorGridView.setVerticalSpacing(space);
				viewHolder.dalratorGridView.setHorizontalSpacing(space);
				
				viewHolder.txt_merchantsMsg.setTextSize(currentTxtSize - 1);
				viewHolder.txt_title.setTextSize(currentTxtSize);
				viewHolder.txt_data.setTextSize(currentTxtSize - 1);
				viewHolder.txt_subTitle.setTextSize(currentTxtSize - 1);
				viewHolder.txt_merchantsMsg.setTextColor(ThemeColors.colorGray);
				viewHolder.txt_title.setTextColor(ThemeColors.colorGray);
				viewHolder.txt_subTitle.setTextColor(ThemeColors.colorGray);
				viewHolder.txt_data.setTextColor(ThemeColors.colorGray);
				// Thumbnail width is a quarter of the screen minus the spacing; at 1080 px that is
				// 270 - 13 = 257.
				int width = gridView_w - space;
				viewHolder.imgAdapter = new RateUpdateImgAdapter(context,width);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			RateWithImageItem rateItem = (RateWithImageItem) ratingsList.get(p);
			// 评论回复
			String reply = rateItem.getReply();
			if (reply != null && !reply.equals("")) {
				viewHolder.txt_merchantsMsg.setVisibility(View.VISIBLE);
				viewHolder.txt_merchantsMsg.setText("[商家回复]:" + reply);
			}else{
				viewHolder.txt_merchantsMsg.setVisibility(View.GONE);
			}
			
			//评论图片
			List images = rateItem.getImages();
			// getImages must not return null here; an empty list hides the grid, and a non-empty
			// one is given to the row's adapter, which is set again on the grid.
			if (images.size() == 0) {
				viewHolder.dalratorGridView.setVisibility(GONE);
			} else {
				viewHolder.dalratorGridView.setVisibility(VISIBLE);
				viewHolder.imgAdapter.setImages(images);
				viewHolder.dalratorGridView.setAdapter(viewHolder.imgAdapter);
			}
			
			//评论者信息
			UserInfo userInfo = UserInfo.getUserInfo(rateItem.getVisitor());
			// UserInfo.getUserInfo may yield null, in which case the avatar, name and delete icon
			// are all hidden.
			if (userInfo != null) {
				viewHolder.spotliveImageView.setVisibility(VISIBLE);
				viewHolder.txt_title.setVisibility(VISIBLE);
				viewHolder.txt_title.setText(userInfo.getDisplayName());
				userInfo.showPersonImg(viewHolder.spotliveImageView);
				// A delete listener is attached only when the rater is the signed-in user, matched
				// by social id and provider.
				if (MousekeTools.isCurrentUser(userInfo.getSocialId(), userInfo.getProvider())) {
					viewHolder.deleteImg.setOnClickListener(new RateWithImageModuleRatingAdapterDeleteListener(this));
				}
			}else{
				viewHolder.spotliveImageView.setVisibility(GONE);
				viewHolder.txt_title.setVisibility(GONE);
				viewHolder.deleteImg.setVisibility(GONE);
			}

			String message = rateItem.getMessage();
			// Emoji codes in the stored text are converted first, then turned into a
			// SpannableString that draws them as images.
			message = EmojiParser.getInstance(context).parseEmoji(message);
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, message);
			
			viewHolder.txt_subTitle.setText(spannableString);
			// The item's modify time, not a creation time, is what is formatted and shown.
			String time = MousekeTools.getDateFromTime(rateItem.getModifyTime());
			viewHolder.txt_data.setText(time);

			return convertView;
		}
	}

	/**
	 * Called after a successful submit: closes the progress dialog, clears and hides the panel,
	 * resets the header score and refreshes the list, count and empty view.
	 */
	@Override
	public void updateRating() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		// hideRatingLayout also posts a clear, so two clear messages are queued here.
		sendClearRatingMsg();
		hideRatingLayout();
		sendRefreshRatingMsg();
		ratingAdapter.notifyRatings();

	}
	
	@Override
	public void ratingUnsuccess() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		sendClearRatingMsg();
		hideRatingLayout();
		checkHasRatings();
		
	}

	@Override
	public void afterdeleteRating() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		sendRefreshRatingMsg();
		ratingAdapter.notifyRatings();
		checkHasRatings();
	}

	// 添加图片
	List imagesUrl;
	/**
	 * Drawable for the trailing upload cell: the add image is used when some images exist, and the
	 * photo image when none do.
	 */
	int add = ResourceRegistry.getResourceId("R.drawable.upload_info_add");
	int photo = ResourceRegistry.getResourceId("R.drawable.upload_info_photo");
	LinearLayout imglayout;
	TextView currentTxtCount;
	TextView totalTxtCount;
	TextView imageCountTag;
	UploadImageAdapter imageAdapter;
	UploadFilesAndMapTask uploadTask;

	// 更新图片提示的数量等统计信息。
	final void updateImageCountTag() {
		// Example: with one image the tag says one added and two more allowed; the literal 3 here
		// matches IMG_count.
		int selectedCount = imagesUrl.size();
		String imageTag = "已添加" + selectedCount + "张,还可以添加" + (3 - selectedCount) + "张";
		imageCountTag.setText(imageTag);
	}
	
	/**
	 * Upload grid of the chosen image paths plus one trailing add cell until three are chosen.
	 * Cells: 0 images give 1 cell, 2 give 3, and 3 give exactly 3 with no add cell.
	 */
	class UploadImageAdapter extends BaseAdapter {
		RateWithImageModule module = RateWithImageModule.this;
		int imageW = 0;
        FrameLayout.LayoutParams paramsIMG;
        AbsListView.LayoutParams paramsLayout;

        public UploadImageAdapter() {
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
		}

		@Override
		public int getCount() {
			int count = imagesUrl.size();
			if (count != IMG_count) {//少于3张，多+1
				count++;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call and ignores convertView, so no bitmap or
			// listener carries over from another position.
			convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.upload_info_item"), null);
			ImageView imageView = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.upload_info_item_img"));
			imageView.setLayoutParams(paramsIMG);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setLayoutParams(paramsLayout);
			int size = imagesUrl.size();
			ImageView deleteImg = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.upload_info_item_delete"));
			deleteImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.upload_info_delete"));
			// The cell at index size is the trailing add cell; its delete icon is hidden and no
			// preview listener is set.
			if (position == size) {
				deleteImg.setVisibility(View.GONE);
				if (size == 0) {
					imageView.setImageResource(photo);
				} else {
					imageView.setImageResource(add);
				}
			} else {
				deleteImg.setVisibility(View.VISIBLE);

				// Decodes the local file at that path into a bitmap for the thumbnail.
				imageView.setImageBitmap(WebImageCache.readBitMap((String) imagesUrl
						.get(position)));
				imageView.setOnClickListener(new RateWithImageModuleUploadImageAdapterPreviewListener(this, position));
			}

			// Every cell, including the add cell, gets a delete listener bound to its position.
			deleteImg.setOnClickListener(new RateWithImageModuleUploadImageAdapterDeleteListener(this, position));
			return convertView;
		}
	}

	// 删除缓存中的图片
	final void deleteImgCache(String currentUrl) {
		// Removes the file at the given local path through MousekeTools.deleteFile.
		File tempFile = new File(currentUrl);
		MousekeTools.deleteFile(tempFile);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	/**
	 * Same button mapping as showDeleteDialog: the confirm label goes through setNegativeButton to
	 * the image-delete listener.
	 */
	final void showDeleteImgDialog(String locationImgUrl) {
		CustomDialog.Builder builder = new CustomDialog.Builder((Context) ActivityStack.peek().get());
		builder.setTitle("删除图片 ?");
		builder.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"),
				new RateWithImageModuleDeleteImageListener(this, locationImgUrl));
		builder.setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"),
				new RateWithImageModuleDeleteImageCancelListener(this));
		builder.create().show();
	}
	
	/**
	 * Shows the camera/gallery choice with this module as listener; context must be a
	 * FragmentActivity to reach its support fragment manager.
	 */
	final void showActionSheet() {
		// 创建并显示ActionSheet
		ActionSheet.createBuilder(context, ((FragmentActivity) context)
		        .getSupportFragmentManager())
		        .setCancelButtonTitle("Cancel")
		        .setOtherButtonTitles(currentStr)
		        .setCancelableOnTouchOutside(true)
		        .setListener(this).show();
	}

	/**
	 * No action is needed when the sheet closes; choices are handled in onOtherButtonClick.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Index 0 opens DalratorCamera with RESULT_TAKE_PHOTO; index 1 opens the system picker on
	 * external images with RESULT_LOAD_IMAGE. Any other index does nothing.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
			case 0: {
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			}
			case 1: {
				Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media
						.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
				
		}
		
	}

	//上传多图片
	final void uploadFile() {
		// Form field name depends on the count: "images" for one file and "images[]" for several;
		// with none it stays null and the list is empty. User ratings post to CR_Rate_UserInfo,
		// all others to rateUrl.
		int total = imagesUrl.size();
		List list = new ArrayList();
		String fileName = null;
		if (total == 1) {
			fileName = "images";
		}else if (total > 1) {
			fileName = "images[]";
		}
		for (int i = 0; i<total; i++) {
			UploadFile file = new UploadFile();
			file.fileName = fileName;
			String path = (String)imagesUrl.get(i);
			file.filePath = path;
			list.add(file);
		}
		uploadTask = new UploadFilesAndMapTask(context, list, getPostMap(rateId));
		if (rateUserInfo != null) {
			uploadTask.setCurrentUrl(DalratorConfSetting.CR_Rate_UserInfo);
		} else {
			uploadTask.setCurrentUrl(rateUrl);
		}
		uploadTask.setUploadListener(new RateWithImageModuleUploadRatingListener(this));
		uploadTask.execute();
	}
	
	/**
	 * Wraps everything in one form field "requestData" holding a JSON string. Both branches send
	 * operation "write", id 0, and the same star value as priceRating and qualityRating; message
	 * is sent only when non-empty. Example: product 42 with 4 stars and no text gives keys
	 * operation, id, product = 42, priceRating = 4.0 and qualityRating = 4.0.
	 */
	private Map getPostMap(final int broadcaster) {
		Map map = new HashMap();
		JSONObject jsonObject = new JSONObject();
		try {
			if (rateUserInfo == null) {
				jsonObject.put("operation", "write");
				jsonObject.put("id", 0);
				// rateIdName is "product" or "booth" from initRateParameter, so the id is sent
				// under the key matching the target.
				jsonObject.put(rateIdName, broadcaster);
				jsonObject.put("priceRating", sendRatingBar.getRating());
				jsonObject.put("qualityRating", sendRatingBar.getRating());
				// Turns the editable text, including emoji spans, back into plain message text
				// before sending.
				String message = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), RateWithImageModule.this.context);
				if (message.length() > 0) {
					jsonObject.put("message", message);
				}
			} else {
				jsonObject.put("operation", "write");
				jsonObject.put("id", 0);
				jsonObject.put("appId", SpotLiveEngine.AppId);
				if (currentOrderNumber != null) {
					jsonObject.put("orderNumber", currentOrderNumber);
				}
				jsonObject.put("userId", rateUserInfo.getImageId());
				jsonObject.put("priceRating", sendRatingBar.getRating());
				jsonObject.put("qualityRating", sendRatingBar.getRating());
				String message = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), RateWithImageModule.this.context);
				if (message.length() > 0) {
					jsonObject.put("message", message);
				}
			}
		} catch (JSONException e) {
			// On JSONException the map is still returned, holding whatever keys were put before
			// the failure.
			e.printStackTrace();
		}
		String requestJson = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestJson);
		map.put("requestData", requestJson);
		return map;
	}

	/**
	 * Per-row view references cached on the row's tag, including an image adapter created once per
	 * inflated row.
	 */
	class ViewHolder {
		PostImageState pis;
		SpotliveImageView spotliveImageView;
		TextView txt_title;
		TextView txt_data;
		TextView txt_subTitle;
		SpotliveImageView deleteImg;
		TextView txt_merchantsMsg;
		DalratorGridView dalratorGridView;
		RateUpdateImgAdapter imgAdapter;
	}

	/**
	 * 下面是表情
	 ************************************************************************************************/
	View addFaceToolView;

	/**
	 * Attached to the emoji icon in initCommentsLayout.
	 */
	View.OnClickListener faceClick = new RateWithImageModuleFaceClickListener(this);
	SelectFaceHelper mFaceHelper;
	/**
	 * Mirrors the face panel's visibility as set by showFaceToolView and hideFaceToolView.
	 */
	boolean isVisbilityFace;

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new RateWithImageModuleFaceOperateListener(this);

}
