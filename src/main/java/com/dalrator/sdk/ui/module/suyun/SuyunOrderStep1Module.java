/*
 * Builds the first step of an order form: an editable list of stop addresses, a common-route
 * picker, a pickup time, two on/off options and a short note for the driver. Each picker sets the
 * operation field and then launches a child activity, and the string later passed to
 * sendInitImageMessage is read according to that field. The result updates addressInfos, the route
 * title or the time label. The views, adapter and address list are shared by every handler, so
 * setAndStart, which inflates and wires everything, must run before any result arrives.
 * makeSureOrder checks the input, fills the static SuyunOrderStep2Module.orderInfoClass and opens
 * the next screen, and ayRecycle clears that static again.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorDialogManager;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.AyTextView;

import java.util.ArrayList;
import java.util.List;

public class SuyunOrderStep1Module extends SpotliveModule {

    LinearLayout mainLayout;
    public final static String time_choosed = "time_choosed";

    /**
     * These constants are the values of operation. Each one records which child activity was
     * launched last, so sendInitImageMessage knows whether its string holds an address, a route
     * list or a time.
     */
    private static final int operation_add_new = 1;
    private static final int operation_common = 2;
    private static final int operation_chooseTime = 3;
    int operation = operation_add_new;
    AyListView addressList;
    AddressAdapter addressAdapter;
    AyButton nextStep;
    AyButton addPassBy;
    RelativeLayout commonRouteLayout;
    TextView commonRouteTitle;
    TextView commonTitle;
    RelativeLayout chooseTimeLayout;
    TextView chooseTimeTxt;
    AyTextView addressFrom;
    AyEditText commentContext;
    TextView commentTitle;
    LinearLayout demandPostLayout;
    TextView demandPost1;
    TextView demandForm;

    /**
     * Seeds two stops whose street is an empty string. An empty street marks a stop that has not
     * been edited yet. makeSureOrder calls street.equals, so street must never be null. With
     * exactly these two entries, the long-press handler offers no deletion.
     */
    public SuyunOrderStep1Module(Context context) {
        super(context);
        SuyunSingleAddressInfo address1 = new SuyunSingleAddressInfo();
        address1.street = "";
        SuyunSingleAddressInfo address2 = new SuyunSingleAddressInfo();
        address2.street = "";
        addressInfos.add(address1);
        addressInfos.add(address2);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // The transaction is kept for makeSureOrder, which passes its ids to displayNextUi.
        // initMainLayout then creates every view and the adapter that the result handling and the
        // click handlers use.
        transaction = ayTransaction;
        setTitle("完善订单信息");
        initMainLayout();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Drops the order object that makeSureOrder stored in a static field, so a later order
        // does not start from this one's data.
        SuyunOrderStep2Module.orderInfoClass = null;
    }

    /**
     * Index of the row tapped last. The operation_add_new branch writes the returned address into
     * this entry.
     */
    int currenClickPosition = 0;

    @Override
    public void sendInitImageMessage(String localImagePath) {
        super.sendInitImageMessage(localImagePath);
        // Example: after a tap on row 1, operation is operation_add_new and currenClickPosition is
        // 1. The fields parsed from the string are then copied into addressInfos.get(1), and the
        // adapter is rebound.
        switch (operation) {
            case operation_add_new:
                SuyunSingleAddressInfo singleInfo = SuyunSingleAddressInfo.getSingleInfo(localImagePath);
                SuyunSingleAddressInfo currentAddress = addressInfos.get(currenClickPosition);
                // The fields are copied into the existing entry rather than replacing the object,
                // so the list and the adapter keep referring to the same instance.
                currentAddress.street = singleInfo.street;
                currentAddress.street2 = singleInfo.street2;
                currentAddress.lastname = singleInfo.lastname;
                currentAddress.phone = singleInfo.phone;
                currentAddress.latitude = singleInfo.latitude;
                currentAddress.longitude = singleInfo.longitude;
                addressAdapter.setList(addressInfos);
                addressAdapter.notifyDataSetChanged();
                break;
            case operation_common:
                // The string is parsed as a list of routes and only the first route is used.
                // addressInfos is then replaced by that route's list, so later adds and deletes
                // act on the new list.
                List<SuyunRoute> routesFromJsonStr = SuyunRouteManager.getRoutesFromJsonStr(localImagePath);
                currentCommonRoute = routesFromJsonStr.get(0);
                commonRouteTitle.setText(currentCommonRoute.routeTitle);
                addressInfos = currentCommonRoute.getRoute();
                addressAdapter.setList(addressInfos);
                addressAdapter.notifyDataSetChanged();
                break;
            case operation_chooseTime:
                // The string is shown inside the booking label, and userCarSoon becomes false. No
                // code on this screen sets it back to true.
                chooseTimeTxt.setText("预约(" + localImagePath + ")");
                userCarSoon = false;
                break;

            default:
                break;
        }
    }

    /**
     * Appends a stop with an empty street and rebinds the adapter. makeSureOrder rejects the order
     * until this stop is edited.
     */
    final void addNextAddress() {
        SuyunSingleAddressInfo nextAddressInfo = new SuyunSingleAddressInfo();
        nextAddressInfo.street = "";
        addressInfos.add(nextAddressInfo);
        addressAdapter.setList(addressInfos);
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * Route chosen last on the common-routes screen. Its timeTag is sent back when that screen is
     * opened again.
     */
    SuyunRoute currentCommonRoute;

    /**
     * Looks its views up inside mainLayout, so initMainLayout must inflate mainLayout before
     * calling this.
     */
    private void initCommonLayout() {
        commonRouteLayout = (RelativeLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_common_layout"));
        commonTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_common_title"));
        commonRouteTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_common_routes_title"));
        commonRouteTitle.setTextSize(currentTxtSize);
        commonRouteTitle.setTextColor(ThemeColors.colorSlateGray);
        commonTitle.setText("直接选择常用路线");
        commonTitle.setTextSize(currentTxtSize);
        commonTitle.setTextColor(ThemeColors.colorSlateGray);
        Drawable drawable = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.suyun_choose_route"));
        // setCompoundDrawables draws a drawable using its existing bounds, so setBounds must run
        // first. Without it the icon would not get the drawableSize square.
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        commonTitle.setCompoundDrawables(drawable, null, null, null);
        commonRouteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // operation is set before the launch so that the returned string is parsed as a
                // route list.
                operation = operation_common;
                Intent intent = new Intent();
                // The timeTag is sent only once a route has been picked. On the first open, only
                // showInUserInfoKey is added.
                if (null != currentCommonRoute)
                    intent.putExtra("currentCommonRouteTimeTag", currentCommonRoute.timeTag);
                intent.putExtra("showInUserInfoKey", false);
                intent.setClass(context, CommonUsedRoutesActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
            }
        });
    }

    /**
     * Each of the two options keeps a boolean flag. A click flips the flag and swaps the border
     * drawable: red when selected, gray when not. makeSureOrder copies the flags into the order.
     */
    private void initDemandLayout() {
        demandPostLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_demand_post_layout"));
        demandPost1 = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_demand_post"));
        demandForm = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_demand_form"));
        demandPost1.setTextColor(Color.BLACK);
        demandForm.setTextColor(Color.BLACK);
        demandPost1.setTextSize(currentTxtSize);
        demandForm.setTextSize(currentTxtSize);
        demandPostLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray"));
        demandForm.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray"));
        demandPostLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!demandPostLayoutSelect) {
                    demandPostLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_red"));
                    demandPostLayoutSelect = true;
                } else {
                    demandPostLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray"));
                    demandPostLayoutSelect = false;
                }
            }
        });
        demandForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!demandFormSelect) {
                    demandForm.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_red"));
                    demandFormSelect = true;
                } else {
                    demandForm.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray"));
                    demandFormSelect = false;
                }
            }
        });
    }

    /**
     * Caps the driver note in two places: the hint text and a LengthFilter. Typed or pasted text
     * beyond 60 characters is cut off.
     */
    int commentMaxChars = 60;
    /**
     * Text size for this screen, two below the window title size. For example, a title size of 18
     * gives 16.
     */
    int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;
    /**
     * A static value, computed once when the class is initialised. For example, a screen width of
     * 1080 gives 1080 / 14 = 77 by integer division.
     */
    public static int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 14;

    /**
     * mainLayout is inflated and attached first, because initCommonLayout, initDemandLayout and
     * every findViewById below search inside it.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.suyun_order"), null);
        currentLayout.addView(mainLayout, params);
        initCommonLayout();
        initDemandLayout();
        addPassBy = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_add"));
        addPassBy.setText("添加下一个目的地");
        addPassBy.setTextSize(currentTxtSize);
        addPassBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNextAddress();
            }
        });
        nextStep = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_next"));
        nextStep.setText("下一步");
        nextStep.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),
                ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), Color.BLACK, ThemeColors.colorWhite);
        nextStep.setTextSize(currentTxtSize);
        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // makeSureOrder runs only when AvoidDoubleClick.clickAble() returns true for this
                // click.
                if (AvoidDoubleClick.clickAble())
                    makeSureOrder();
            }
        });

        addressList = (AyListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_address_list"));
        addressAdapter = new AddressAdapter(context);
        addressAdapter.setList(addressInfos);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Sends the tapped entry's current values, so the address screen opens already
                // filled in. Position 0 gets state 1 and every later row gets state 2.
                operation = operation_add_new;
                currenClickPosition = position;
                Intent intent = new Intent();
                intent.setClass(context, SuyunAddressInfoActivity.class);
                intent.putExtra("addressNoteLast", addressInfos.get(position).street2);
                intent.putExtra("addressLast", addressInfos.get(position).street);
                intent.putExtra("addressLast_lat", addressInfos.get(position).latitude);
                intent.putExtra("addressLast_lon", addressInfos.get(position).longitude);
                intent.putExtra("nameLast", addressInfos.get(position).lastname);
                intent.putExtra("phoneLast", addressInfos.get(position).phone);
                if (position == 0) {
                    intent.putExtra("state", 1);
                } else {
                    intent.putExtra("state", 2);
                }
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Address_info);
            }
        });
        addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion is offered only when the list size is not exactly two, so with the two
                // seeded stops nothing can be removed. The method returns true in either case,
                // which consumes the long press, so the item click handler does not also fire.
                if (addressInfos.size() != 2)
                    DalratorDialogManager.showDalratorDialog("删除地址?", "", context, new DalratorDialogManager.OnOkClickListener() {

                        @Override
                        public void onOkOnClick() {
                            // Removes by the index captured when the long press happened, then
                            // rebinds the adapter to the same list.
                            addressInfos.remove(position);
                            addressAdapter.setList(addressInfos);
                            addressAdapter.notifyDataSetChanged();
                        }
                    });
                return true;
            }
        });

        chooseTimeLayout = (RelativeLayout) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.suyun_order_choose_time_layout"));
        chooseTimeTxt = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_choose_time"));
        chooseTimeTxt.setTextSize(currentTxtSize);
        chooseTimeTxt.setTextColor(ThemeColors.colorGray);
        Drawable drawable = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.suyun_time"));
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        chooseTimeTxt.setCompoundDrawables(drawable, null, null, null);
        // The default time label is non-empty, and the booking label set after a time is chosen is
        // non-empty too. With the shown code, the empty-time check in makeSureOrder therefore sees
        // text.
        chooseTimeTxt.setText("立即用车");

        chooseTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AvoidDoubleClick.clickAble()) {
                    // operation is set before the launch so that the returned string is shown as
                    // the booking time.
                    operation = operation_chooseTime;
                    Intent intent = new Intent();
                    intent.setClass(context, ChoosTimeActivity.class);
                    ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
                }
            }
        });

        commentContext = (AyEditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_comment_context"));
        commentTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_order_comment_title"));
        Drawable drawableComment = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.suyun_common"));
        drawableComment.setBounds(0, 0, drawableSize, drawableSize);
        commentTitle.setCompoundDrawables(drawableComment, null, null, null);
        commentTitle.setTextSize(currentTxtSize);
        commentTitle.setText("给司机捎句话:");
        commentContext.setTextSize(currentTxtSize);
        commentContext.setHint("限输入" + commentMaxChars + "个字符");
        // Replaces any filters already on the field with this single length limit.
        commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(commentMaxChars) });

    }

    /**
     * Stops in route order, with index 0 as the row sent with state 1. The adapter, the click
     * handlers, the result handling and makeSureOrder all share this list. A chosen common route
     * can replace it entirely.
     */
    List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
    /**
     * Starts true and becomes false only once a time is returned from the time screen.
     */
    boolean userCarSoon = true;
    
    boolean demandPostLayoutSelect = false;
    boolean demandFormSelect = false;
    /**
     * Checks every stop first, then the time text, and builds the order only when both checks
     * pass. Example: with two stops where only the first is edited, the second street is "", so a
     * toast is shown and the method returns before the time check. In that case no order object is
     * created.
     */
    final void makeSureOrder() {
        String commonState = commentContext.getText().toString().trim();
        String chooseTimeState = chooseTimeTxt.getText().toString().trim();
        for (SuyunSingleAddressInfo singleInfo : addressInfos) {
            if (singleInfo.street.equals("")) {
                Toast.makeText(context, "请先编辑地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (chooseTimeState.equals("")) {
            Toast.makeText(context, "请选择用车时间", Toast.LENGTH_SHORT).show();
        } else {
            SuyunRoute suyunRoute = new SuyunRoute();
            // The route title is whatever commonRouteTitle currently shows. If no common route was
            // chosen, that is the text the layout gave it.
            suyunRoute.routeTitle = commonRouteTitle.getText().toString().trim();
            suyunRoute.setRoute(addressInfos);
            // A new order object replaces any previous one in the static field that
            // SuyunOrderStep2Module reads. The car name and the price values are copied from the
            // static server fields of SuyunOrderInfoClass.
            SuyunOrderStep2Module.orderInfoClass = new SuyunOrderInfoClass();
            SuyunOrderStep2Module.orderInfoClass.isUseCarSoon = userCarSoon;
            SuyunOrderStep2Module.orderInfoClass.setNeedPost(demandPostLayoutSelect);
            SuyunOrderStep2Module.orderInfoClass.setNeedForm(demandFormSelect);
            SuyunOrderStep2Module.orderInfoClass.setSuyunRoute(suyunRoute);
            SuyunOrderStep2Module.orderInfoClass.setCommon(commonState);
            SuyunOrderStep2Module.orderInfoClass.setChooseTime(chooseTimeState);
            SuyunOrderStep2Module.orderInfoClass.setCarName(SuyunOrderInfoClass.serverCarName);
            SuyunOrderStep2Module.orderInfoClass.baseDistance = SuyunOrderInfoClass.serverBaseDistance;
            SuyunOrderStep2Module.orderInfoClass.baseMoney = SuyunOrderInfoClass.serverBaseMoney;
            SuyunOrderStep2Module.orderInfoClass.morePrice = SuyunOrderInfoClass.serverMorePrice;
            // Opens the next screen through displayNextUi, passing this transaction's id and
            // parent id, the user info from SpotLiveEngine and the context.
            MousekeTools.displayNextUi(transaction.getTransactionId(), transaction.getParentId(), 100055, "", null,
                    SpotLiveEngine.userInfo, context);
        }
    }
}
