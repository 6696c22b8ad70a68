/*
 * Shows one freight order's details and switches its action buttons by the order's status and by
 * whether isSijiOnWuliushijie is true. setAndStart builds the whole view from the static
 * currentOrderInfo, then starts a checkStatus request whose response listener receives this
 * module. checkStartTransitGoneOrNot, refreshUi and setCommentLayoutData read the resulting state
 * to toggle controls and fill the comment and image slots. Picked images pass through the crop
 * activity into sendCropImageMessage, which fills the goods or price slot; uploadFile later posts
 * those paths with the comment text.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieOrderDetails extends SpotliveModule {
    /**
     * Static and shared by every instance, so it must be assigned before setAndStart;
     * initMainLayout reads its options with no null check, so a null value fails there.
     */
    public static OrderResponseItem currentOrderInfo;
    LinearLayout mainLayout;
    TextView orderState;
    TextView_Login orderMoney;
    TextView_Login orderMoneyTitle;
    TextView_Login carTypeTitle, carType;
    TextView_Login userCarTimeTitle, userCarTime;
    TextView_Login creatTimeTitle, creatTime;
    TextView_Login distanceTitle, distance;
    TextView_Login goodsWeightTitle, goodsWeight;
    TextView_Login goodsTijiTitle, goodsTiji;
    TextView_Login goodsNameTitle, goodsName;
    TextView_Login goodsMsgTitle, goodsMsg;

    AyListView addressList, sijiList;
    AddressAdapter addressAdapter;
    /**
     * Holds the fetched order status; refreshUi checks it for null, but setCommentLayoutData and
     * checkStartTransitGoneOrNot use related data without that check.
     */
    SuyunSingleAddressInfo start, end;
    SuyunOrderCurrentState suyunOrderCurrentState;

    UpdateUiHandler uiHandler;
    AyDialog ayDialog;

    // first part controls
    TextView_Login sijiName, sijiPhone;
    RatingBar ratingBar;
    SpotliveImageView sijiIcon;
    SpotliveImageView part1RightCallIcon;
    LinearLayout baseInfoLayout;

    // second part controls
    LinearLayout part2Layout;
    TextView_Login callSiji, sijiPosition;

    LinearLayout.LayoutParams sijiIconP;
    int margin;

    private static final int position_GoodsPic = 0;
    private static final int position_PricePic = 1;
    /**
     * Decides which slot sendCropImageMessage fills; it starts on the goods slot, so a crop
     * arriving before anything changes it goes to sivGoods.
     */
    int choosePic = position_GoodsPic;

    // the third part controls
    SpotliveImageView sivGoods, sivPrice;
    EditText_Login commonTxt;
    LinearLayout.LayoutParams sivParams;

    // the fourth part controls
    AyButton submit;

    AyButton startTransit;
    LinearLayout commonLayout;
    AyButton pay;
    AyButton gotoRate;

    /**
     * Stay null until a crop result lands in the matching slot; uploadFile refuses to run while
     * both are still null.
     */
    String goodsPicUrl, pricePicUrl;

    LinearLayout.LayoutParams iconParams;
    int iconSize;
    ImageView distanceIcon;
    /**
     * Shared text size for buttons and the comment field, three below the window title size;
     * orderState uses two less again.
     */
    int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
    List addressInfos = new ArrayList();

    public WuliushijieOrderDetails(Context context) {
        super(context);

        // The first three sizes all scale with screen width, e.g. a 1080 wide screen gives 216
        // square items.
        int width = SpotliveTabBarRootActivity.getScreenWidth();

        int itemWidth = width / 5;
        // The field margin is drawableSize / 5 and only pads the right side of the siji icon.
        margin = SuyunOrderStep1Module.drawableSize / 5;
        sijiIconP = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        sijiIconP.rightMargin = margin;

        int sivWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        // This local margin (e.g. 216 / 15 = 14 on a 1080 screen) shadows the field, so it alone
        // spaces sivParams and iconParams below.
        int margin = sivWidth / 15;
        sivParams = new LinearLayout.LayoutParams(sivWidth, sivWidth);
        sivParams.setMargins(margin, 0, margin, 0);

        iconSize = SuyunOrderStep1Module.drawableSize;
        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("订单详情");
        editRightBtn2Share();
        // initMainLayout must run first, because it creates uiHandler and addressAdapter, which
        // the next two steps and the status listeners depend on.
        initMainLayout();
        // Returns at once when currentOrderInfo is null; otherwise the status arrives
        // asynchronously through the response listener.
        getOrderAllocation();
        // Posts a message to the handler created in initMainLayout; calling this before
        // initMainLayout would hit a null handler.
        uiHandler.sendUpdateUiMsg();
    }

    /**
     * Sends the picked image path to CropImageActivity under the before_crop_image extra; context
     * must be a FragmentActivity or the cast throws.
     */
    private void editImage(String selectImageUrl) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", selectImageUrl);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void sendInitImageMessage(String selectImageUrl) {
        // Every picked image is routed through the cropper rather than used directly.
        super.sendInitImageMessage(selectImageUrl);
        editImage(selectImageUrl);
    }

    @Override
    public void sendCropImageMessage(String cropImageUrl) {
        super.sendCropImageMessage(cropImageUrl);
        // Stores the cropped path in the slot chosen by choosePic and shows it at once from the
        // local file; any other choosePic value drops the crop.
        switch (choosePic) {
            case position_GoodsPic:
                goodsPicUrl = cropImageUrl;
                Bitmap imgResult = WebImageCache.readBitMap(goodsPicUrl);
                sivGoods.setImageBitmap(imgResult);
                break;
            case position_PricePic:
                pricePicUrl = cropImageUrl;
                Bitmap imgResult2 = WebImageCache.readBitMap(pricePicUrl);
                sivPrice.setImageBitmap(imgResult2);
                break;

            default:
                break;
        }
    }

    /**
     * Each show and hide helper checks for null, so they can run before the matching button has
     * been looked up.
     */
    private void showStartTransitLayout() {
        if (startTransit != null) {
            startTransit.setVisibility(View.VISIBLE);
        }
    }

    final void hideStartTransitLayout() {
        if (startTransit != null) {
            startTransit.setVisibility(View.GONE);
        }
    }

    private void showPayLayout() {
        if (pay != null) {
            pay.setVisibility(View.VISIBLE);
        }
    }

    final void hidePayLayout() {
        if (pay != null) {
            pay.setVisibility(View.GONE);
        }
    }

    final void showSubmitLayout() {
        if (submit != null) {
            submit.setVisibility(View.VISIBLE);
        }
    }

    final void hideSubmitLayout() {
        if (submit != null) {
            submit.setVisibility(View.GONE);
        }
    }

    final void showCommonLayout() {
        if (commonLayout != null) {
            commonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCommonLayout() {
        if (commonLayout != null) {
            commonLayout.setVisibility(View.GONE);
        }
    }

    final void showRateLayout() {
        if (gotoRate != null) {
            gotoRate.setVisibility(View.VISIBLE);
        }
    }

    final void hideRateLayout() {
        if (gotoRate != null) {
            gotoRate.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the controls for the current role and status; addressAdapter and commonTxt must
     * already exist, so it can only run after initMainLayout.
     */
    final void checkStartTransitGoneOrNot() {
        int shippingStatus = currentOrderInfo.shippingStatus;
        int serviceStatus = currentOrderInfo.serviceStatus;
        int paymentStatus = currentOrderInfo.paymentStatus;
        // For this role the pay button is never shown and the right call icon always is.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            hidePayLayout();
            showPart1RightCallIcon();
            // Status 15 opens the comment area with submit and shows phones, letting the comment
            // be edited.
            if (shippingStatus == 15) {
                hideStartTransitLayout();
                showCommonLayout();
                showSubmitLayout();

                addressAdapter.showPhone();
                addressAdapter.showPhoneLeftDrawable();

                addressAdapter.notifyDataSetChanged();

                commonTxt.setEnabled(true);
            } else if (shippingStatus == 14) {
                hideStartTransitLayout();
                showCommonLayout();
                hideSubmitLayout();

                addressAdapter.showPhone();
                addressAdapter.showPhoneLeftDrawable();
                addressAdapter.notifyDataSetChanged();
                commonTxt.setEnabled(false);
            } else {
                commonTxt.setEnabled(true);
                // For any other status, payment status 200 hides both start transit and the
                // address phones; otherwise start transit and the phones are shown.
                if (paymentStatus == 200) {
                    hideStartTransitLayout();
                    addressAdapter.hidePhone();
                    addressAdapter.notifyDataSetChanged();
                } else {
                    showStartTransitLayout();
                    addressAdapter.showPhone();
                    addressAdapter.showPhoneLeftDrawable();
                    addressAdapter.notifyDataSetChanged();
                }
                hideCommonLayout();
                hideSubmitLayout();
            }
        } else {
            // For the other role the address phones are always shown and start transit is always
            // hidden.
            addressAdapter.showPhone();
            addressAdapter.showPhoneLeftDrawable();
            addressAdapter.notifyDataSetChanged();

            hideStartTransitLayout();
            if (shippingStatus == 14) {
                showCommonLayout();
                showPart1RightCallIcon();
                hideSubmitLayout();
            } else if (shippingStatus == 15) {
                hidePart1RightCallIcon();
                hideCommonLayout();
                showSubmitLayout();
            } else {
                showPart1RightCallIcon();
                hideCommonLayout();
                hideSubmitLayout();
            }

            // This second pass overrides the first for submit and the call icon. Example:
            // shippingStatus 15 with serviceStatus 30 first shows submit, then this branch hides
            // it and shows rate only if the seller has not been rated yet.
            if (serviceStatus == 30) {
                if (currentOrderInfo.hasRateTheDriver(currentOrderInfo.seller)) {
                    hideRateLayout();
                } else {
                    showRateLayout();
                }
                hideSubmitLayout();
                if (shippingStatus == 14) {
                    showPart1RightCallIcon();
                } else if (shippingStatus == 15) {
                    hidePart1RightCallIcon();
                }
            } else {
                // With serviceStatus not 30, status 15 swaps the call icon for the contact row and
                // shows submit, while 14 keeps the icon; both hide pay.
                if (shippingStatus == 15
                        || shippingStatus == 14) {
                    if (shippingStatus == 15) {
                        hidePart1RightCallIcon();
                        showSubmitLayout();
                    } else {
                        showPart1RightCallIcon();
                        hideSubmitLayout();
                    }

                    hidePayLayout();

                } else {
                    showPart1RightCallIcon();
                    // Pay appears only outside statuses 14 and 15 and only when paymentStatus is
                    // 200.
                    if (paymentStatus == 200) {
                        showPayLayout();
                    } else {
                        hidePayLayout();
                    }
                    hideSubmitLayout();
                }
            }
        }
    }

    /**
     * The rate, pay and start transit buttons share the red or orange plus white backgrounds and
     * crimson and white colors; each click goes to a listener built on this module.
     */
    private void initGoToRateBtn() {
        gotoRate = (AyButton) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_go_to_rate"));
        gotoRate.setTextSize(currentTxtSize);
        gotoRate.setBackGroundResource(
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                ThemeColors.colorCrimson, ThemeColors.colorWhite);
        gotoRate.setText("评价车主");
        gotoRate.setOnClickListener(new WuliushijieOrderDetailsGotoRateListener(this));
    }

    private void initPayBtn() {
        pay = (AyButton) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.wuliu_details_pay"));
        pay.setTextSize(currentTxtSize);
        pay.setBackGroundResource(
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                ThemeColors.colorCrimson, ThemeColors.colorWhite);
        pay.setText("已装车,去支付");
        pay.setOnClickListener(new WuliushijieOrderDetailsPayListener(this));
    }

    private void initStartTransitBtn() {
        startTransit = (AyButton) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.wuliu_details_start"));
        startTransit.setTextSize(currentTxtSize);
        startTransit.setBackGroundResource(
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"),
                ResourceRegistry
                        .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                ThemeColors.colorCrimson, ThemeColors.colorWhite);
        startTransit.setText("开始运输");
        startTransit.setOnClickListener(new WuliushijieOrderDetailsStartTransitListener(this));
    }

    /**
     * Inflates the layout, wires each part, then hides every action control so none shows until
     * checkStartTransitGoneOrNot decides from the fetched status.
     */
    private void initMainLayout() {
        // The handler's listener receives this module; setAndStart posts to it once the layout
        // exists.
        uiHandler = new UpdateUiHandler(new WuliushijieOrderDetailsRefreshUiListener(this));

        mainLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry
                        .getResourceId("R.layout.wuliushijie_order_details"),
                null);

        initFirstPartUi();
        initSecondPartUi();
        initCommonLayout();
        initSubmitBtn();
        initStartTransitBtn();
        initPayBtn();
        initGoToRateBtn();
        hideStartTransitLayout();
        hideCommonLayout();
        hideSubmitLayout();
        hidePayLayout();
        hideRateLayout();

        distanceIcon = (ImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_distance_title_icon"));
        distanceTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_distance_title"));
        distance = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_distance"));
        // Only the icon labels the distance row; its text title stays hidden.
        distanceTitle.setVisibility(View.GONE);

        distance.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "预计"));
        distanceIcon
                .setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_distance"));
        distanceIcon.setLayoutParams(iconParams);
        addressList = (AyListView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_addresslist"));
        addressList.setOnItemClickListener(new WuliushijieOrderDetailsAddressClickListener(this));
        sijiList = (AyListView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_list"));

        // showSlidelayout must run before the inherited hasSlideCurrentLayout receives mainLayout
        // with the inherited params.
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        orderMoneyTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_order_money_title"));
        orderMoney = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_order_money"));
        orderState = (TextView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_order_state"));
        carTypeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_car_type_title"));
        carType = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_car_type"));
        userCarTimeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_usercar_time_title"));
        userCarTime = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_usercar_time"));
        creatTimeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_creat_time_title"));
        creatTime = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_creat_time"));
        goodsWeightTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_weight_title"));
        goodsWeight = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_weight"));
        goodsTijiTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_tiji_title"));
        goodsTiji = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_tiji"));
        goodsNameTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_goods_name_title"));
        goodsName = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_goods_name"));
        goodsMsgTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_message_title"));
        goodsMsg = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_message"));
        orderState.setTextColor(ThemeColors.colorCrimson);
        orderMoney.setTextColor(ThemeColors.colorCrimson);

        // Each text field is filled by looking up one named entry in currentOrderInfo.options
        // through WuliushijieTools.getOptionsValue.
        orderMoney.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "订单金额"));
        carType.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "订单车型"));
        userCarTime.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "用车时间"));

        goodsName.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "货物名称"));
        goodsWeight
                .setText(WuliushijieTools.getOptionsValue(
                        currentOrderInfo.options,
                        "货物重量"));
        goodsMsg.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "货主留言"));
        goodsTiji.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "货物体积"));
        String creat_time = WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "提交时间");
        // When the submit time option is empty, the first product's newFrom value is formatted
        // instead; if the list is empty or anything throws, the field stays empty.
        if (creat_time.equals("")) {
            try {
                ResponseProduct product = (ResponseProduct) currentOrderInfo.products.get(0);
                creat_time = ShopOrder.getStrTime(product.product.getNewFrom());
            } catch (Exception exception) {
            }
        }
        creatTime.setText(creat_time);
        distance.setText(WuliushijieTools.getOptionsValue(
                currentOrderInfo.options, "预计"));

        orderState.setTextSize(currentTxtSize - 2);
        orderState.setText(WuliushijieTools.getOrderStateName(currentOrderInfo));

        // Addresses start with the PCD part shown and phones hidden; checkStartTransitGoneOrNot
        // later decides phone visibility.
        addressAdapter = new AddressAdapter(context);
        addressAdapter.setList(currentOrderInfo.getAddresses());
        addressAdapter.showPCD(true);
        addressAdapter.hidePhone();
        addressList.setAdapter(addressAdapter);
    }

    /**
     * The contact row starts hidden; its two labels switch by role, and showPart1RightCallIcon and
     * hidePart1RightCallIcon later toggle it.
     */
    private void initSecondPartUi() {
        part2Layout = (LinearLayout) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_lianxi_layout"));
        part2Layout.setVisibility(View.GONE);
        callSiji = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_call_siji"));
        sijiPosition = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_position"));
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            callSiji.setText("联系货主");
            sijiPosition.setText("货主位置");
        } else {
            callSiji.setText("联系车主");
            sijiPosition.setText("车主位置");
        }
        callSiji.setOnClickListener(new WuliushijieOrderDetailsCallDriverListener(this));
        sijiPosition.setOnClickListener(new WuliushijieOrderDetailsDriverPositionListener(this));
    }

    /**
     * The right call icon and the contact row are kept mutually exclusive: showing one always
     * hides the other.
     */
    private void showPart1RightCallIcon() {
        part1RightCallIcon.setVisibility(View.VISIBLE);
        part2Layout.setVisibility(View.GONE);
    }

    private void hidePart1RightCallIcon() {
        part1RightCallIcon.setVisibility(View.GONE);
        part2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * The base info block stays hidden until refreshUi has a related user to show; tapping the
     * siji icon opens the rate driver listener.
     */
    private void initFirstPartUi() {
        baseInfoLayout = (LinearLayout) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_baseinfo_layout"));
        baseInfoLayout.setVisibility(View.GONE);
        sijiIcon = (SpotliveImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_img"));
        sijiIcon.setLayoutParams(sijiIconP);
        sijiIcon.setOnClickListener(new WuliushijieOrderDetailsRateDriverListener(this));
        sijiName = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_name"));
        sijiPhone = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_phone"));
        ratingBar = (RatingBar) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_rating_bar"));
        part1RightCallIcon = (SpotliveImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_siji_right_call_icon"));
        part1RightCallIcon.setVisibility(View.GONE);
        part1RightCallIcon
                .setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_phone"));
    }

    private void initCommonLayout() {
        commonLayout = (LinearLayout) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_common_layout"));
        sivGoods = (SpotliveImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_goods_img"));
        sivPrice = (SpotliveImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_money_img"));
        commonTxt = (EditText_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.wuliu_details_common"));
        commonTxt.setTextSize(currentTxtSize);
        // For the role where isSijiOnWuliushijie is false the comment field is disabled here and
        // nothing in this class enables it again, so it only displays the fetched comment.
        if(!WuliushijieTools.isSijiOnWuliushijie()){
        	commonTxt.setEnabled(false);       
	    }

        // Both slots start on the default image and are cropped square to sivParams; each has its
        // own click listener.
        sivGoods.setImageResource(ResourceRegistry.getResourceId("R.drawable.sf_common_default"));
        sivPrice.setImageResource(ResourceRegistry.getResourceId("R.drawable.sf_common_default"));
        sivGoods.setLayoutParams(sivParams);
        sivPrice.setLayoutParams(sivParams);
        sivGoods.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sivPrice.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sivGoods.setOnClickListener(new WuliushijieOrderDetailsGoodsImageListener(this));

        sivPrice.setOnClickListener(new WuliushijieOrderDetailsPriceImageListener(this));
    }

    private void initSubmitBtn() {
        submit = (AyButton) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.wuliu_details_submit"));
        submit.setTextSize(currentTxtSize);
        // Label and background vary by role, but both variants use the same submit listener.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            submit.setText("确认完成");
            submit.setBackGroundResource(
                    ResourceRegistry
                            .getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"),
                    ResourceRegistry
                            .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                    ThemeColors.colorCrimson, ThemeColors.colorWhite);
        } else {
            submit.setText("确认卸货");
            submit.setBackGroundResource(
                    ResourceRegistry
                            .getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                    ResourceRegistry
                            .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                    ThemeColors.colorCrimson, ThemeColors.colorWhite);
        }
        submit.setOnClickListener(new WuliushijieOrderDetailsSubmitListener(this));
    }

    /**
     * Sends a service state update for this order with -1 and two nulls; the unload response
     * listener handles the result.
     */
    final void orderSuccess() {
        SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(
                context, "service", currentOrderInfo.orderSerialNumber, -1,
                null, null);
        task.setResponseListener(new WuliushijieOrderDetailsUnloadResponseListener(this));
        task.executeFirst(taskTag);
    }

    /**
     * Opens the full image viewer from the top activity in ActivityStack, passing the image id and
     * ts with type pimg; a null image does nothing.
     */
    final void showBigPicture(OrderImage selectOrderImage) {
        if (selectOrderImage == null) {
            return;
        }

        Intent i = new Intent();

        i.setClass((Context) ActivityStack.peek().get(), ShowBigPicture.class);

        i.putExtra("bigPictureItemId", selectOrderImage.id);
        i.putExtra("bigPictureTimeKey", selectOrderImage.ts);
        i.putExtra("bigPictureTypeKey", "pimg");
        i.putExtra("bigPicturePimg", true);
        ((UIViewAcitivity) ActivityStack.peek().get()).startActivity(i);
    }

    /**
     * Fills the base info block from the related user and wires the right call icon to it; it does
     * nothing while the state or its related user is null.
     */
    final void refreshUi() {
        if (suyunOrderCurrentState == null
                || suyunOrderCurrentState.suyunRelatedUser == null) {
            return;
        }
        baseInfoLayout.setVisibility(View.VISIBLE);
        sijiPhone.setText(suyunOrderCurrentState.suyunRelatedUser.getPhone());
        sijiName.setText(suyunOrderCurrentState.suyunRelatedUser.getShowName());
        part1RightCallIcon.setOnClickListener(new WuliushijieOrderDetailsCallRelatedUserListener(this));
        suyunOrderCurrentState.suyunRelatedUser.showPersonImg(sijiIcon);
    }

    /**
     * Asks for the order's current status with the checkStatus operation; nothing is sent when no
     * order is set.
     */
    private void getOrderAllocation() {
        if (currentOrderInfo == null) {
            return;
        }
        SuyunOperationOrderTask task = new SuyunOperationOrderTask(context,
                currentOrderInfo.orderSerialNumber, "checkStatus", null);
        task.setResponseListener(new WuliushijieOrderDetailsOrderStateResponseListener(this));
        task.executeFirst(taskTag);
    }

    /**
     * Builds the form map for the upload: a JSON object with the comment text and order serial
     * number, stored as a string under requestData. On a JSONException the JSON built so far is
     * still sent.
     */
    private Map getPostMap() {
        Map postMap = new HashMap();
        JSONObject param_json = new JSONObject();
        try {
            param_json.put("comment", commonTxt.getText()
                    .toString());
            param_json.put("orderNumber", currentOrderInfo.orderSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postData = param_json.toString();
        AyLog.d("AuditTask", "提交的json-->" + postData);
        postMap.put("requestData", postData);
        return postMap;
    }

    /**
     * Posts the chosen images with the form map to CR_post_Order_Img; the upload listener handles
     * the result.
     */
    final void uploadFile() {
        List<String> filePaths = new ArrayList();
        // At least one slot must hold a cropped image, otherwise a prompt dialog is shown and
        // nothing is uploaded.
        if (goodsPicUrl == null && pricePicUrl == null) {
            ayDialog = new AyDialog(context);
            ayDialog.show("温馨提示", "请上传回单!");
            return;
        }
        if (goodsPicUrl != null) {
            filePaths.add(goodsPicUrl);
        }
        if (pricePicUrl != null) {
            filePaths.add(pricePicUrl);
        }

        int size = filePaths.size();
        if (size == 0) {
            return;
        }
        List<UploadFile> uploadFiles = new ArrayList();
        // The form field name depends on the count: one image is sent as images, two as images[]
        // for each part. Example: only a price image gives one part named images.
        String filenName = "images[]";
        if (size == 1) {
            filenName = "images";
        }
        for (int i = 0; i < size; i++) {
            UploadFile info = new UploadFile();
            info.fileName = filenName;
            info.filePath = filePaths.get(i);
            uploadFiles.add(info);
        }
        UploadFilesAndMapTask uploadFilesTask = new UploadFilesAndMapTask(
                context, uploadFiles, getPostMap());
        uploadFilesTask
                .setCurrentUrl(DalratorConfSetting.CR_post_Order_Img);
        uploadFilesTask.setUploadListener(new WuliushijieOrderDetailsOrderImagesUploadListener(this));
        uploadFilesTask.executeFirst(taskTag);
    }

    /**
     * Loads an order image's thumbnail; the image state is built with ts fixed at 0, while the URL
     * itself uses the image's real ts.
     */
    private void setImgForSiv(SpotliveImageView siv, OrderImage orderImage) {
        String imageId = orderImage.id + "";
        String image_ts = "0";
        PostImageState backPostImageState = MousekeTools.getImagePis(
                imageId, image_ts,
                DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
        String listImageUrl = MousekeTools.makeMerchantsImageUrl(orderImage.ts,
                backPostImageState);
        siv.setImageUrl("true", listImageUrl, backPostImageState, null,
                DalratorConfSetting.defaultFallbackResource);
    }

    /**
     * Copies the fetched comment and images into the comment area; suyunOrderCurrentState must be
     * non-null here.
     */
    final void setCommentLayoutData() {
        String dropComment = suyunOrderCurrentState.dropComment;
        List<OrderImage> orderImages = suyunOrderCurrentState.orderImages;
        // A null comment or the literal text null leaves the field unchanged.
        if (dropComment != null && !dropComment.equals("null")) {
            commonTxt.setText(dropComment);
        }

        if (orderImages != null) {
            int pic_size = orderImages.size();
            if (pic_size == 0) {
                return;
            }
            // One image goes only to the goods slot; with two or more, the first two fill goods
            // and price and the rest are ignored.
            if (pic_size == 1) {
                OrderImage orderImage = orderImages.get(0);
                setImgForSiv(sivGoods, orderImage);
            } else if (pic_size > 1) {
                OrderImage orderImage = orderImages.get(0);
                setImgForSiv(sivGoods, orderImage);
                OrderImage priceImage = orderImages.get(1);
                setImgForSiv(sivPrice, priceImage);
            }
        }
    }
}
