/*
 * Builds a wallet screen with a header showing totals, a list of two function entries and a
 * withdraw button. setAndStart calls its steps in a fixed order: build the function list, inflate
 * and bind the views, fill in default texts and attach the adapter, then ask DalratorLoginAdapter
 * to save the user info with this module as the callback. updateView writes the amounts from the
 * current UserInfo into the header. It runs both after the initial parse and from
 * afterGetUserInfo. It also stores the available amount in the public static canTixinMoney for
 * other code to read.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionPaymentDetails;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionRecord;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import android.view.View.OnClickListener;

public class WuliushijieWalletModule extends SpotliveModule implements GetUserInfoInterface {

    /**
     * These views are bound in initMainLayout and stay null before it runs, so setViewValue and
     * updateView must come after it.
     */
    TextView_Login wallet_total_title, total_tag, total_value, can_use_title, can_use_value, balance, balance_title, has_cost, has_cost_title;

    LinearLayout mainLayout, walletHeadLayout;
    /**
     * Base text size for this screen, three points below the configured title size. The total
     * amount is drawn at three times this size.
     */
    int currentTXTSize = DalratorConfSetting.window_title_txtsize - 3;
    LinearLayout.LayoutParams headP;
    ListView walletListView;
    WalletAdapter walletAdapter;
    List userInfoFuctions;
    AyButton getMoney;
    UserInfo currentUser;

    public WuliushijieWalletModule(Context context) {
        super(context);

        // The header takes 4/13 of the screen height. For example, a 1300 px screen gives a 400 px
        // header.
        int height = SpotliveTabBarRootActivity.getScreenHeight() * 4 / 13;
        headP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("我的钱包");
        // initFuctions must run before setViewValue attaches the adapter, because getCount reads
        // userInfoFuctions. initMainLayout must also run before setViewValue, because the view
        // fields are still unset until then.
        initFuctions();
        initMainLayout();
        setViewValue();
        DalratorLoginAdapter.tagEditUserInfo();
        // Passes this module as the GetUserInfoInterface. Any later afterGetUserInfo call
        // re-parses the user and refreshes the header.
        DalratorLoginAdapter.saveUserInfo(context, this);
    }

    private void initFuctions() {
        // The order of this list sets both the row order and the index used by the item click
        // handler: payment details at 0 and record at 1.
        userInfoFuctions = new ArrayList();
        WalletFunctionPaymentDetails paymentDetails = new WalletFunctionPaymentDetails(context);
        WalletFunctionRecord record = new WalletFunctionRecord(context);
        userInfoFuctions.add(paymentDetails);
        userInfoFuctions.add(record);
    }
    
    /**
     * Does nothing while no user is parsed, so the defaults set in setViewValue stay on screen.
     * The total is credit plus profit passed through MousekeTools.checkDouble with 2. Available
     * and balance both show the credit, and the withdrawn field shows the profit. For example,
     * credit 12.5 and profit 3.25 give a total built from 15.75, ¥12.5 available, a balance of
     * 12.5 and 3.25 withdrawn.
     */
    private void updateView() {
        if (currentUser != null) {
            double totalValue = currentUser.getMainCredit();
            total_value.setText("" + MousekeTools.checkDouble(totalValue + currentUser.getMainProfit(), 2));
            // A static field, so the value is shared by every instance and holds whatever the most
            // recent update wrote.
            canTixinMoney = totalValue;
            can_use_value.setText("¥" + canTixinMoney);
            balance.setText(totalValue + "");
            has_cost.setText(currentUser.getMainProfit() + "");
        }
    }
    
    private void setViewValue() {
        // Parses the stored user string first, so the updateView call at the end can overwrite the
        // zero defaults when a user is found.
        currentUser = UserInfo.getUserInfo(DalratorLoginAdapter.getUserInfoStr());
        wallet_total_title.setText("累计收入");
        total_tag.setText("¥");
        total_value.setText("0");
        can_use_title.setText("可提现金额");
        can_use_value.setText("¥0");
        wallet_total_title.setTextColor(ThemeColors.colorWhite);
        total_tag.setTextColor(ThemeColors.colorWhite);
        total_value.setTextColor(ThemeColors.colorWhite);
        can_use_title.setTextColor(ThemeColors.colorWhite);
        can_use_value.setTextColor(ThemeColors.colorWhite);
        balance.setText("0");
        balance_title.setText("账户余额");
        has_cost_title.setText("已经提现");
        has_cost.setText("0");
        walletAdapter = new WalletAdapter();
        walletListView.setAdapter(walletAdapter);
        updateView();
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.wuliushijie_wallet"), null);
        currentLayout.addView(mainLayout, params);
        walletHeadLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_head"));
        // Applies the screen-height header size computed in the constructor.
        walletHeadLayout.setLayoutParams(headP);
        wallet_total_title = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_total_title"));
        total_tag = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_total_tag"));
        total_value = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_total_value"));
        can_use_title = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_can_use_title"));
        can_use_value = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_can_use_value"));
        balance = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_balance"));
        balance_title = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_balance_title"));
        has_cost = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_has_cost"));
        has_cost_title = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_has_cost_title"));

        wallet_total_title.setTextSize(currentTXTSize);
        total_tag.setTextSize(currentTXTSize);
        total_value.setTextSize(currentTXTSize * 3);
        can_use_title.setTextSize(currentTXTSize);
        can_use_value.setTextSize(currentTXTSize);
        balance.setTextSize(currentTXTSize);
        balance_title.setTextSize(currentTXTSize);
        has_cost.setTextSize(currentTXTSize);
        has_cost_title.setTextSize(currentTXTSize);

        walletListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_functions"));
        walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    int _position = position;
                    // Subtracts the list's header rows so that the position indexes
                    // userInfoFuctions directly. With no headers the position is unchanged.
                    position = _position - walletListView.getHeaderViewsCount();
                    ((UserInfoFuctionMain) userInfoFuctions.get(position)).displayNextUi();
                }
            }
        });

        // The header background, the button drawables and the balance and withdrawn text colours
        // switch together between the two theme branches below.
        getMoney = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.wallet_getmoney"));
        // The app with this key uses the red theme, all others the orange one
        if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
            walletHeadLayout.setBackgroundColor(ThemeColors.colorCrimson);
            getMoney.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"), ResourceRegistry
                    .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"), Color.BLACK, ThemeColors.colorWhite);
            balance.setTextColor(ThemeColors.colorCrimson);
            has_cost.setTextColor(ThemeColors.colorCrimson);
        } else {
            walletHeadLayout.setBackgroundColor(ThemeColors.colorOrangeRed);
            getMoney.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"), ResourceRegistry
                    .getResourceId("R.drawable.bg_aybutton_white_wuliushijie"), Color.BLACK, ThemeColors.colorWhite);
            balance.setTextColor(ThemeColors.colorOrangeRed);
            has_cost.setTextColor(ThemeColors.colorOrangeRed);
        }
        getMoney.setText("提现");
        getMoney.setTextSize(currentTXTSize);
        getMoney.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // AvoidDoubleClick.clickAble gates the navigation, as it does the list item
                    // clicks.
                    MousekeTools.displayNextUi(null, null, 100083, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });
    }

    /**
     * Shows one row per entry in userInfoFuctions, using the entry's fuctionName as the title and
     * getValue as an optional subtitle.
     */
    class WalletAdapter extends BaseAdapter {
        LinearLayout.LayoutParams rightP;

        public WalletAdapter() {
            // The arrow icon is a square one twentieth of the screen width. For example, a 1080 px
            // wide screen gives 54 px.
            int size = SpotliveTabBarRootActivity.getScreenWidth() / 20;
            rightP = new LinearLayout.LayoutParams(size, size);
            rightP.gravity = Gravity.CENTER;
        }

        @Override
        public int getCount() {
            return userInfoFuctions.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfoFuctions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.userinfo_weidao_list_item"), null);
                holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_name"));
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_img"));
                holder.txt_subTitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_value"));
                holder.spotliveImageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.vanilla_right"));
                holder.spotliveImageView.setLayoutParams(rightP);
                convertView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
                holder.txt_title.setTextSize(currentTXTSize);
                holder.txt_subTitle.setTextSize(currentTXTSize - 1);
                holder.txt_title.setTextColor(ThemeColors.colorGray);
                holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
                // The row divider is hidden once, when the view is inflated, so recycled rows keep
                // it hidden.
                convertView.findViewById(ResourceRegistry.getResourceId("R.id.userinfo_weidao_list_item_line")).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else holder = (SingleItemModuleViewHolder) convertView.getTag();
            UserInfoFuctionMain userInfoFuctionMain = (UserInfoFuctionMain) userInfoFuctions.get(position);
            holder.txt_title.setText(userInfoFuctionMain.fuctionName);
            String subTitle = userInfoFuctionMain.getValue();
            // A null or empty value hides the subtitle, so a row with no value shows only its
            // title.
            if (subTitle == null || subTitle.equals("")) {
                holder.txt_subTitle.setVisibility(View.GONE);
            } else {
                // Visibility is set back explicitly because a recycled view may have been hidden
                // by an earlier row with no value.
                holder.txt_subTitle.setVisibility(View.VISIBLE);
                holder.txt_subTitle.setText(subTitle);
            }
            return convertView;
        }
    }

    @Override
    public void afterGetUserInfo(String userInfoString) {
        // Replaces the user parsed in setViewValue with the newly delivered string before the
        // header is redrawn.
        currentUser = UserInfo.getUserInfo(userInfoString);
        updateView();
    }
    /**
     * Stays 0 until updateView runs with a parsed user. It then holds that user's main credit.
     */
    public static double canTixinMoney = 0;
}
