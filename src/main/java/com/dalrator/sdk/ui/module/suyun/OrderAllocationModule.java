/*
 * Shows the confirmation screen after an order is submitted, with an icon, a status line, a hint
 * text and a confirm button that leaves the screen. The constructor computes layout parameters
 * from the screen size, and initMainLayout applies them when setAndStart builds the view. In the
 * Shunfengche variant, the title bar's right button becomes a cancel control that sends a discard
 * request for the static lastOrderNumber. The screen closes only when the reply has err equal to
 * 0. Images, hint text and button style change for the Wuliushijie variant.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONObject;

public class OrderAllocationModule extends SpotliveModule {

    LinearLayout notifyLayout;
    ImageView success;
    AyButton service, cancel;
    /**
     * Static order number that the caller must set for cancelling to work; while it is null,
     * cancelOrder returns without sending anything.
     */
    public static String lastOrderNumber;
    String notifyStr = "订单提交成功";
    TextView notify, tishi;
    LinearLayout mainLayout;
    AyButton right_CancleOrder;
    /**
     * Base text size is one step below the window title: the notice uses it, the hint uses two
     * less and the confirm button one more.
     */
    int currentTXTSize = DalratorConfSetting.window_title_txtsize - 1;
    LinearLayout.LayoutParams iconP, notifyP;
    String tishiStr = "顺风车将为您安排最近的车辆,并以短信的形式提醒您.您也可以在订单管理界面查看订单状态.";

    public OrderAllocationModule(Context context) {
        super(context);
        // Integer division sets the sizes. On a 1080×1920 screen the icon side is 1080/7 = 154 px
        // (308 px in the Wuliushijie variant), and the notice area is 1920/3 = 640 px high.
        int screenH = SpotliveTabBarRootActivity.getScreenHeight() / 3;
        int screenW = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        if (CurrentApp.currentAppIsWuliushijie()) {
            screenW = screenW * 2;
        }

        iconP = new LinearLayout.LayoutParams(screenW
                , screenW);
        notifyP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenH);
        // Eight sp, converted to pixels, is used as the notice area's margin on all four sides.
        int nPaddind = DensityUtil.sp2px(context, 8);
        notifyP.setMargins(nPaddind, nPaddind, nPaddind, nPaddind);
        if (CurrentApp.currentAppIsWuliushijie()) {
            tishiStr = "您的订单提交成功, 请在订单管理中查看竞价信息";
        }
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("正在派单");
        initMainLayout();
    }

    private void editRightBtn2Cancel() {
        // The module reuses the title bar's right button, looked up on the module itself rather
        // than the inflated layout, and makes it visible as the cancel control.
        cancel = (AyButton) findViewById(this,
                ResourceRegistry.getResourceId("R.id.title_right"));
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("取消订单");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discard request is sent only when AvoidDoubleClick.clickAble() allows it.
                if (AvoidDoubleClick.clickAble()) {
                    cancelOrder();
                }
            }
        });
    }

    final void cancelOrder() {
        if (lastOrderNumber == null) {
            return;
        }
        // The task is built with the "discard" action and lastOrderNumber; the -1 and two nulls
        // are passed exactly as written.
        SubsidyUpdateOrderStateTask orderUpdate = new SubsidyUpdateOrderStateTask(
                context, "discard",
                lastOrderNumber, -1, null, null);

        orderUpdate.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject jresult;
                try {
                    jresult = new JSONObject(result);
                    // The screen closes only when the reply parses and has err exactly 0. A
                    // missing err, any other value or a parse error leaves it open, and onFailed
                    // does nothing.
                    if (jresult.has("err")) {
                        if (jresult.getInt("err") == 0) {
                            ActivityStack.removeLast();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
        orderUpdate.execute();
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(
                context,
                ResourceRegistry
                        .getResourceId("R.layout.suyun_order_allocation"), null);
        currentLayout.addView(mainLayout, params);

        // The cancel control is set up only for the Shunfengche variant; other variants leave the
        // title button unchanged.
        if (CurrentApp.currentAppIsShunfengche()) {
            editRightBtn2Cancel();
        }

        notifyLayout = (LinearLayout) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.suyun_order_allocation_notify_layout"));
        // The notice area and icon get the parameters computed in the constructor, so those must
        // be built before this runs.
        notifyLayout.setLayoutParams(notifyP);
        success = (ImageView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.suyun_order_allocation_notify_icon"));
        if (CurrentApp.currentAppIsWuliushijie()) {
            success.setImageResource(ResourceRegistry
                    .getResourceId("R.drawable.wuliushijie_order_success"));
        } else {
            success.setImageResource(ResourceRegistry
                    .getResourceId("R.drawable.suyun_order_success"));
        }
        success.setLayoutParams(iconP);
        service = (AyButton) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.suyun_order_allocation_servicephone"));
        service.setText("确认");
        service.setTextSize(currentTXTSize + 1);

        if (CurrentApp.currentAppIsWuliushijie()) {
            service.setBackGroundResource(
                    ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                    ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
                    Color.BLACK,
                    ThemeColors.colorWhite);
        } else {
            service.setBackGroundResource(
                    ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),
                    ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
                    Color.BLACK,
                    ThemeColors.colorWhite);
        }

        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Confirm pops one screen, or two in the Wuliushijie variant, which also
                    // closes the screen below this one.
                    ActivityStack.removeLast();
                    if (CurrentApp.currentAppIsWuliushijie()) {
                        ActivityStack.removeLast();
                    }
                }
            }
        });

        notify = (TextView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.suyun_order_allocation_notify"));
        tishi = (TextView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.suyun_order_allocation_tishi"));

        // Both texts use the same slate-gray color, and the hint is two sizes smaller than the
        // notice.
        notify.setTextSize(currentTXTSize);
        tishi.setTextSize(currentTXTSize - 2);

        notify.setTextColor(ThemeColors.colorSlateGray);
        tishi.setTextColor(ThemeColors.colorSlateGray);
        notify.setText(notifyStr);
        tishi.setText(tishiStr);
    }

}
