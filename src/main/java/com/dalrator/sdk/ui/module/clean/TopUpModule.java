/*
 * Builds the account top-up screen and holds the state that its two click listeners share.
 * setAndStart inflates the layout and shows the user's social id when login data parses. It also
 * wires the amount field to ShowActionSheetClickListener and the submit button to
 * TopUpClickListener. Each tap on the amount field rebuilds the card labels and a label-to-card
 * map from SpotLiveEngine.giftCards and shows the labels in an ActionSheet. The chosen label is
 * written back into the field, where TopUpClickListener reads it.
 */
package com.dalrator.sdk.ui.module.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUpModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    LinearLayout topUpLayout;
    TextView userId, topUpMoney, topUpPay;
    AyButton topUp;
    UserInfo userInfo;
    CustomProgressDialog dialog;
    /**
     * Labels in the order they appear in the action sheet; onOtherButtonClick indexes into this
     * same array.
     */
    String[] currentStr;
    /**
     * Maps each label in currentStr to its GiftCard; it is cleared and refilled every time the
     * sheet opens.
     */
    Map cardMaps;

    public TopUpModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        initTopUpLayout();
    }

    private void initTopUpLayout() {
        setTitle("账户充值");

        topUpLayout = (LinearLayout) View.inflate(context, ResourceRegistry
                .getResourceId("R.layout.top_up"), null);
        currentLayout.addView(topUpLayout, params);

        userId = (TextView) findViewById(topUpLayout,
                ResourceRegistry.getResourceId("R.id.top_up_id"));
        topUpMoney = (TextView) findViewById(topUpLayout,
                ResourceRegistry.getResourceId("R.id.top_up_money"));
        topUp = (AyButton) findViewById(topUpLayout,
                ResourceRegistry.getResourceId("R.id.top_up_submit"));
        topUp.setText("立即充值");
        topUpPay = (TextView) findViewById(topUpLayout,
                ResourceRegistry.getResourceId("R.id.top_up_pay"));

        // The icon side is one twelfth of the screen width, e.g. 60 px on a 720 px screen. The
        // bounds must be set because setCompoundDrawables draws a drawable at the bounds it
        // already has.
        int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;

        Drawable d = getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.top_up_alipay"));
        d.setBounds(0, 0, iconSize, iconSize);
        // 加载图片
        topUpPay.setCompoundDrawables(d, null, null, null);

        topUpMoney.setOnClickListener(new ShowActionSheetClickListener(this));

        userInfo = getUserInfo();
        if (userInfo != null)
            userId.setText(userInfo.getSocialId());

        topUp.setOnClickListener(new TopUpClickListener(this));
    }

    /**
     * Returns null when the login adapter has no stored info string; otherwise returns whatever
     * UserInfo.getUserInfo parses from that string.
     */
    private UserInfo getUserInfo() {
        String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
        UserInfo up = null;
        if (userInfoStr != null) {
            up = UserInfo.getUserInfo(userInfoStr);
        }
        return up;
    }

    private void initCurrentStr() {
        List<String> currentStrList = new ArrayList<String>();
        // One map instance is kept and cleared in place, so TopUpClickListener always reads the
        // current map through the module.
        if (cardMaps == null) {
            cardMaps = new HashMap();
        } else {
            cardMaps.clear();
        }
        // A missing global list becomes an empty one, so the loop runs zero times and both
        // currentStr and cardMaps end up empty.
        if (SpotLiveEngine.giftCards == null) {
            SpotLiveEngine.giftCards = new ArrayList();
        }
        int size = SpotLiveEngine.giftCards.size();
        for (int i = 0; i < size; i++) {
            GiftCard card = (GiftCard) SpotLiveEngine.giftCards.get(i);
            // Label example: value 50 with currency USD gives "50 USD". If two cards share the
            // same label, the later card replaces the earlier one in the map, but both labels are
            // still listed.
            String cardName = "" + card.getValue() + " " + card.getCurrency();
            currentStrList.add(cardName);
            cardMaps.put(cardName, card);
        }
        currentStr = (String[]) currentStrList.toArray(new String[size]);
    }

    final void showActionSheet() {
        initCurrentStr();
        // Casts the context to FragmentActivity to reach its support fragment manager, so the
        // module must be hosted by one.
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // index is the position of the tapped button among the titles passed in showActionSheet,
        // which come from this same currentStr.
        topUpMoney.setText(currentStr[index]);
    }

}
