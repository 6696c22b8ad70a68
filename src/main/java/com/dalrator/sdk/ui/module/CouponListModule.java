/*
 * Shows the user's coupons as a list under a three-tab header for unused, used and expired
 * coupons, and filters the full list on the client whenever the tab changes. setAndStart builds
 * the header and the list view and creates couponListAdapter. spotliveOnResume starts
 * Get_youhuiquan_list_Task, whose result replaces oldCoupons and calls notifyList. notifyList sets
 * showCoupons and the couponCanUse/overTime flags that getView reads. Using a coupon goes through
 * a confirm dialog and then UseCouponTask, which adjusts the local used count and filters again.
 * notifyList dereferences couponListAdapter, so it needs setAndStart to have run first.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_youhuiquan_list;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Use_youhuiquan;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.OldCoupon;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 优惠券列表模块<br>
 */
public class CouponListModule extends SpotliveModule {

    /**
     * Adapter flag, true only on the unused tab: rows then show the remaining count and the use
     * button, otherwise the used count with no button.
     */
    boolean couponCanUse = true;
    /**
     * Adapter flag, true only on the expired tab: rows then hide the count text entirely.
     */
    boolean overTime = false;

    /**
     * Tab states; initMap maps them to header positions 0, 1 and 2 in this order.
     */
    private final static int state_CanUse = 1;
    private final static int state_HasUse = 2;
    private final static int state_OverTime = 3;

    /**
     * Raw maps filled by initMap: state to tab index, tab index to state, and tab index to label;
     * values come back as Object, hence the Integer and CharSequence casts.
     */
    Map state_position;
    Map position_state;
    Map position_name;

    /**
     * Selected tab; kept across reloads so a refresh on resume filters for the same tab.
     */
    int currentState = state_CanUse;
    /**
     * oldCoupons holds every coupon from the server, and showCoupons holds the filtered subset
     * that the adapter reads for count and rows.
     */
    List oldCoupons;
    List showCoupons;
    /**
     * Also used as the height of the gray strip placed under the tab header.
     */
    int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
    ListView couponListView;
    LinearLayout head_layout;
    CouponListAdapter couponListAdapter;

    public CouponListModule(Context context) {
        super(context);
        couponListView = new ListView(context);
        showCoupons = new ArrayList();
        // Alpha 25 of 255 gives a divider of roughly 10% opaque gray.
        Drawable drawable = new ColorDrawable(Color.GRAY);
        drawable.setAlpha(25);
        couponListView.setDivider(drawable);
        couponListView.setDividerHeight(dividerHeight);
    }
    
    /**
     * Refetches on every resume, so counts changed on other screens show up when the user returns.
     */
    @Override
    public void spotliveOnResume() {
    	super.spotliveOnResume();
    	initListViewData();
    }

    @Override
    public void setAndStart(AyTransaction fromTransaction) {

        // The header and gray strip are added to currentLayout inside initHeadView before the list
        // view is added here.
        setTitle("我的优惠券");
        initHeadView();
        currentLayout.addView(couponListView, params);
        couponListAdapter = new CouponListAdapter();
        couponListView.setAdapter(couponListAdapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Subtracting the header count keeps the index aligned with showCoupons; the tab
                // header sits in currentLayout, not in the list, so the code here adds no list
                // headers.
                if (AvoidDoubleClick.clickAble()) {
                    position = position - couponListView.getHeaderViewsCount();
                    OldCoupon oldCoupon = (OldCoupon) showCoupons.get(position);
                    // Opens the next level for the tapped coupon's parent id with the level type
                    // "31".
                    displayNextLevel(oldCoupon.getParentId(), null, "31", "", null);
                }
            }
        });
    }

    /**
     * Empties and nulls both coupon lists and drops the list view reference after the base
     * cleanup, with head_layout appended to allViewsInLayout.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(head_layout);
        if (couponListView != null) {
            couponListView = null;
        }
        if (oldCoupons != null) {
            oldCoupons.clear();
            oldCoupons = null;
        }
        if (showCoupons != null) {
            showCoupons.clear();
            showCoupons = null;
        }
    }

    /**
     * Safe to call repeatedly: maps are created once and put overwrites the same three keys, so
     * each map always ends up with exactly three entries.
     */
    private void initMap() {
        if (state_position == null) {
            state_position = new HashMap();
        }
        state_position.put(state_CanUse, 0);
        state_position.put(state_HasUse, 1);
        state_position.put(state_OverTime, 2);

        if (position_state == null) {
            position_state = new HashMap();
        }
        position_state.put(0, state_CanUse);
        position_state.put(1, state_HasUse);
        position_state.put(2, state_OverTime);

        if (position_name == null) {
            position_name = new HashMap();
        }
        position_name.put(0, "未使用");
        position_name.put(1, "已使用");
        position_name.put(2, "已过期");
    }

    /**
     * Builds one tab per state_position entry, three in all. Each tab is screen width / 3 wide and
     * screen height / 12 tall; on a 1080x1920 screen that is 360x160 px, with an underline 160 /
     * 15 = 10 px high and as wide as the measured label text.
     */
    private void initHeadView() {
        initMap();
        head_layout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.coupon_list_head_view"), null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setBackgroundColor(ThemeColors.colorLightGray);
        currentLayout.addView(head_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        currentLayout.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight));
        int topAllSize = 0;
        topAllSize = state_position.size();
        for (int i = 0; i < topAllSize; i++) {

            int minWidth = SpotliveTabBarRootActivity.getScreenWidth() / topAllSize;
            int height = SpotliveTabBarRootActivity.getScreenHeight() / 12;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(minWidth, height);

            final RelativeLayout tabView = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.user_order_list_head"), null);
            // Only the tab whose index maps from currentState gets a visible underline and the
            // selected state, so the header matches the current filter.
            if (i == (Integer) state_position.get(currentState)) {
                View lineView = tabView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"));
                lineView.setVisibility(View.VISIBLE);
            }
            TextView tabText = (TextView) tabView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all"));

            tabText.setTextAppearance(context, ResourceRegistry.getResourceId("R.style.top_category_scroll_view_item_text"));
            tabText.setGravity(Gravity.CENTER);
            tabText.setSingleLine();
            // The tab's id equals its index, and the tab is also inserted at that same child index
            // below.
            tabView.setId(i);
            tabText.setText((CharSequence) position_name.get(i));
            tabText.setTextColor(getResources().getColorStateList(ResourceRegistry.getResourceId("R.color.top_category_scroll_text_color_day")));
            // Measuring with unspecified specs (0, 0) gives the label's natural width, which sizes
            // the underline before layout.
            tabText.measure(0, 0);
            View view = tabView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"));
            RelativeLayout.LayoutParams b = new RelativeLayout.LayoutParams(tabText.getMeasuredWidth(), height / 15);

            b.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // -1 is RelativeLayout.TRUE, which enables the bottom alignment rule.
            b.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            view.setLayoutParams(b);

            if ((Integer) state_position.get(currentState) == i) {
                tabView.setSelected(true);
            }
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Walks every header child: the others are deselected with their underline
                    // hidden, and the tapped one is selected. The inner i shadows the outer loop
                    // variable and equals the child index, which equals the tab position because
                    // tabs were inserted at index i. Tapping the third tab gives i = 2, which maps
                    // to state_OverTime.
                    int count = head_layout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = head_layout.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                            View view = child.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"));
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            v.setSelected(true);
                            View view = v.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"));
                            view.setVisibility(View.VISIBLE);

                            // 切换状态并刷新列表
                            currentState = (Integer) position_state.get(i);
                            notifyList(currentState);
                        }
                    }

                }
            });

            head_layout.addView(tabView, i, layoutParams);

        }
    }

    /**
     * Sets the flags as (true, false) for unused, (false, true) for expired and (false, false) for
     * used, then swaps in the filtered list. A state outside the three cases leaves showCoupons
     * and the flags unchanged. The parameter shadows the field of the same name.
     */
    final void notifyList(int currentState) {
        switch (currentState) {
        case state_CanUse:
            couponCanUse = true;
            overTime = false;
            showCoupons = getCanUseCoupons(oldCoupons);
            break;
        case state_OverTime:
            couponCanUse = false;
            overTime = true;
            showCoupons = getOverTimeCoupons(oldCoupons);
            break;

        case state_HasUse:
            couponCanUse = false;
            overTime = false;
            showCoupons = getHasUsedCoupons(oldCoupons);
        }
        couponListAdapter.notifyDataSetChanged();
    }

    /**
     * End times are compared in seconds since the epoch. A coupon qualifies only if it is not yet
     * expired and has copies left: number 3, used 1 leaves 2 and it is included. A non-numeric end
     * time throws inside the try, so that coupon is logged and skipped.
     */
    private List getCanUseCoupons(List oldCoupons) {
        List coupons = new ArrayList();
        long nowTime = System.currentTimeMillis() / 1000;
        for (OldCoupon coupon : (List<OldCoupon>) oldCoupons) {
            try {
                if (nowTime < Long.parseLong(coupon.getCouponUseEndTime()) && coupon.getNumber() - coupon.getUsedNumber() > 0) {
                    coupons.add(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * Uses strict greater-than, so a coupon whose end time equals the current second is in neither
     * this list nor the unused list. Coupons here still count as expired even if they were used.
     */
    private List getOverTimeCoupons(List oldCoupons) {
        List coupons = new ArrayList();
        long nowTime = System.currentTimeMillis() / 1000;
        for (OldCoupon coupon : (List<OldCoupon>) oldCoupons) {
            try {

                if (nowTime > Long.parseLong(coupon.getCouponUseEndTime())) {
                    coupons.add(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * Any coupon used at least once qualifies, even if copies remain, so one coupon can appear
     * under both the used tab and another tab.
     */
    private List getHasUsedCoupons(List oldCoupons) {
        List coupons = new ArrayList();
        for (OldCoupon coupon : (List<OldCoupon>) oldCoupons) {
            try {
                if (coupon.getUsedNumber() > 0) {
                    coupons.add(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * Clears the old list before fetching; if the request fails, the list stays empty because
     * onPostExecute only replaces it on success.
     */
    private void initListViewData() {
        if (oldCoupons == null) {
            oldCoupons = new ArrayList();
        } else {
            oldCoupons.clear();
        }
        new Get_youhuiquan_list_Task(context).execute();
    }

    /**
     * The context field shadows the module's own context; the request runs in the background and
     * onPostExecute runs on the UI thread, where the adapter may be touched.
     */
    class Get_youhuiquan_list_Task extends AsyncTask<String, Object, AyResponse> {

        Context context;

        public Get_youhuiquan_list_Task(Context context) {
            this.context = context;
        }

        @Override
        protected AyResponse doInBackground(String... arg0) {
            HttpPost request = new HttpPost(DalratorConfSetting.CR_Get_YOUhuiquan_URL);
            Req_Get_youhuiquan_list req_getCoupons = new Req_Get_youhuiquan_list();
            // The request helper writes its parameters into the POST before it is sent.
            req_getCoupons.processHttpParams(request, null);

            return MousekeTools.sendRequest(request, context);
        }

        @Override
        protected void onPostExecute(AyResponse resultString) {
            super.onPostExecute(resultString);
            AyLog.d("GetYouhuiquanTask", "优惠券列表-->" + resultString.getContent());
            // Only result code 0 replaces oldCoupons wholesale and refilters with the current tab;
            // other codes leave the list as initialInitListViewData left it.
            if (resultString.getResultCode() == 0) {
                oldCoupons = OldCoupon.getCouponsFromJson(resultString.getContent());
                AyLog.d("GetYouhuiquanTask", "coupons-->" + oldCoupons.size());
                notifyList(currentState);
            }
        }
    }

    /**
     * The dialog is built on the activity at the top of ActivityStack. The negative slot carries
     * the R.string.positive label and starts UseCouponTask; the positive slot carries the cancel
     * label and only dismisses.
     */
    final void showUseCouponDialog(final OldCoupon oldCoupon) {
        new CustomDialog.Builder((Context) ActivityStack.peek().get()).setTitle("是否使用优惠券?")
                .setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                            new UseCouponTask(oldCoupon).execute();
                        }

                    }

                })
                .setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                        }

                    }
                }).create().show();

    }

    /**
     * couponKey is read once in the constructor, and the request is posted to the same URL as the
     * list fetch but with the use-coupon parameters.
     */
    class UseCouponTask extends AsyncTask<String, Object, AyResponse> {

        OldCoupon oldCoupon;
        String couponKey;
        boolean used = false;

        public UseCouponTask(OldCoupon oldCoupon) {
            this.oldCoupon = oldCoupon;
            couponKey = oldCoupon.getCouponKey();

        }

        @Override
        protected AyResponse doInBackground(String... arg0) {
            HttpPost request = new HttpPost(DalratorConfSetting.CR_Get_YOUhuiquan_URL);
            Req_Use_youhuiquan req_userCoupons = new Req_Use_youhuiquan(couponKey);
            req_userCoupons.processHttpParams(request, null);
            return MousekeTools.sendRequest(request, context);
        }

        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);
            AyLog.d("UseCouponTask", result.getContent());
            if (result.getResultCode() == 0) {

                try {

                    JSONObject responseObject = new JSONObject(result.getContent());
                    // A "result" of "ok" means success; any other value is read as an int code. If
                    // that value is not numeric, getInt throws JSONException, which is caught, and
                    // used stays false.
                    if (responseObject.getString("result").equals("ok")) {
                        Toast.makeText(context, "使用成功", Toast.LENGTH_SHORT).show();
                        used = true;
                    } else {
                        // Codes 1 (missing), 2 (used up) and 4 (expired) set used to true; code 3
                        // (not yet valid) and unlisted codes leave it false.
                        switch (responseObject.getInt("result")) {
                        case 1:
                            Toast.makeText(context, "优惠券不存在", Toast.LENGTH_SHORT).show();
                            used = true;
                            break;
                        case 2:
                            Toast.makeText(context, "优惠券已用完", Toast.LENGTH_SHORT).show();
                            used = true;
                            break;

                        case 3:
                            Toast.makeText(context, "未到使用时间", Toast.LENGTH_SHORT).show();
                            used = false;
                            break;
                        case 4:
                            Toast.makeText(context, "优惠券已过期", Toast.LENGTH_SHORT).show();
                            used = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // For each coupon with the same id, if no copies remain it is flagged hasUsed and
                // the loop stops; otherwise its used count goes up by one. Number 2, used 1
                // becomes used 2, so it drops off the unused tab on the next filter. The loop does
                // not stop after an increment, so duplicate ids are each incremented.
                if (used) {
                    final int count = oldCoupons.size();
                    for (int i = 0; i < count; i++) {
                        OldCoupon coupon = (OldCoupon) oldCoupons.get(i);
                        if (coupon.getId() - oldCoupon.getId() == 0) {
                            if (coupon.getNumber() - coupon.getUsedNumber() <= 0) {
                                coupon.hasUsed = true;
                                break;
                            } else {
                                // 可用数量-1
                                ((OldCoupon) oldCoupons.get(i)).setUsedNumber(((OldCoupon) oldCoupons.get(i)).getUsedNumber() + 1);
                            }

                        }
                    }
                }

                // Refilters on every code-0 response, whether or not anything changed locally.
                notifyList(currentState);
            }

        }

    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView youxiaoTime;
        SpotliveImageView couponsIcon;
        SpotliveImageView timeIcon;
        TextView use;
        AyButton use_aybutton;
        PostImageState pis;
    }

    /**
     * getItem returns the position and getItemId returns 0; clicks read showCoupons directly
     * instead of using either.
     */
    class CouponListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so notifyList's swap of showCoupons takes effect once
            // notifyDataSetChanged is called.
            return showCoupons.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The clock icon and button text are set only when a row is first inflated, because
            // they are the same for every coupon.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.coupons_list_item"), null);
                holder.title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_title"));
                holder.subtitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_subtitle"));
                holder.youxiaoTime = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_time"));
                holder.use_aybutton = (AyButton) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_use_layout"));
                holder.timeIcon = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_time_img"));
                holder.couponsIcon = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_img"));
                holder.use = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.coupons_list_item_use"));
                holder.timeIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.clock_icon"));
                holder.use_aybutton.setText("立即使用");

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OldCoupon coupon = (OldCoupon) showCoupons.get(position);
            // --------------------设置文字内容------------------------
            holder.title.setText(Html.fromHtml(coupon.getTitle() + ""));
            holder.subtitle.setText(coupon.getSubtitle());
            holder.youxiaoTime.setText("有效期至" + coupon.getEndDate());
            String usedText = "";
            if (couponCanUse) {
                // A negative remainder is clamped to zero: number 1, used 2 shows "0".
                int canUsed = coupon.getNumber() - coupon.getUsedNumber();
                if (canUsed < 0) {
                    canUsed = 0;
                }
                usedText = "可使用: " + (canUsed) + " 张";
                holder.use_aybutton.setVisibility(View.VISIBLE);
                holder.use_aybutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AvoidDoubleClick.clickAble()) {
                            // Looks up showCoupons at tap time, so the dialog gets whatever coupon
                            // sits at this position when tapped, not necessarily the one bound
                            // here.
                            showUseCouponDialog((OldCoupon) showCoupons.get(position));
                        }

                    }

                });
            } else {
                usedText = "已使用: " + coupon.getUsedNumber() + " 张";
                holder.use_aybutton.setVisibility(View.GONE);
            }

            // The expired tab hides the count line, while the other tabs show it.
            if (overTime) {
                holder.use.setVisibility(View.GONE);
            } else {
                holder.use.setVisibility(View.VISIBLE);
            }

            holder.use.setText(usedText);
            // -----------------------设置图片内容----------------------
            holder.pis = MousekeTools.getImagePis(coupon.getId() + "", 0 + "", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            // The image state is built from the coupon id, and the modify time is put into the
            // URL, so changing the modify time changes the image address.
            String couponImageUrl = MousekeTools.makeImageUrl(null, coupon.getModifyTime() + "", holder.pis);
            holder.couponsIcon.setImageUrl("true", couponImageUrl, holder.pis, null, DalratorConfSetting.defaultFallbackResource, true);

            return convertView;
        }

    }

}
