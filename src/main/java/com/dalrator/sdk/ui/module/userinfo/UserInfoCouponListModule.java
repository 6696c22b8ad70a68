/*
 * Shows the signed-in user's coupons as a list under a three-tab header (unused, used, expired)
 * and swaps the rows shown whenever a tab is tapped. In setAndStart the header, the list and its
 * adapter are built, and a user-info request is started through DalratorLoginAdapter with this
 * module as the callback. afterGetUserInfo parses the reply, keeps the Coupon, fills couponItems,
 * and calls notifyList. notifyList filters couponItems into showCoupons for the current tab, and
 * the adapter draws each row from showCoupons. A tapped row either opens the coupon's HTML
 * description or, in selection mode, stores the coupon in chooseCoupon and closes the screen.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.userinfo.coupon.ProductsBandCoupon;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoCouponListModule extends SpotliveModule implements GetUserInfoInterface {
	/**
	 * Set only in selection mode, when a row in the unused tab is tapped just before the top
	 * activity is removed, so the screen below can read the picked coupon from this static field.
	 */
	public static CouponItem chooseCoupon;
	ListView couponListView;
	LinearLayout head_layout;
	CouponListAdapter couponListAdapter;
	/**
	 * Used both as the list divider height and as the height of the gray gap strip under the tab
	 * header.
	 */
	int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
	/**
	 * Filled by initMap: state_position maps state codes 1..3 to tab indexes 0..2, position_state
	 * maps them back, and position_name holds each tab's label.
	 */
	Map position_state, position_name, state_position;
	// 0=>1 ，1=>2, 2=>3;
	List showCoupons;
	/**
	 * The full coupon list; afterGetUserInfo fills it and the filters read it.
	 */
	List couponItems;
	/**
	 * True means tapping a row opens its description, and the whole list is kept. False means
	 * selection mode, where only coupons tied to goods in the shopping cart are kept.
	 */
	public static boolean showAllCouponItem = true;
	Coupon coupon;

	public UserInfoCouponListModule(Context context) {
		super(context);
		couponListView = new ListView(context);
		showCoupons = new ArrayList();
		Drawable drawable = new ColorDrawable(Color.GRAY);
		// An alpha of 25 out of 255 turns the gray into a faint divider.
		drawable.setAlpha(25);
		couponListView.setDivider(drawable);
		couponListView.setDividerHeight(dividerHeight);
		couponItems = new ArrayList();
		initListViewData();
	}

	/**
	 * notifyList sets couponCanUse to true only while the unused tab is shown.
	 */
	boolean couponCanUse = true, overTime = false;

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("优惠券");
		// The header and its gap strip go into currentLayout before the list, so they come ahead
		// of it in the child order.
		initHeadView();
		currentLayout.addView(couponListView, params);
		couponListAdapter = new CouponListAdapter();
		couponListView.setAdapter(couponListAdapter);
		couponListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (AvoidDoubleClick.clickAble()) {
					// Subtracts any list header rows, so position indexes showCoupons from 0.
					position = position - couponListView.getHeaderViewsCount();
					CouponItem item = (CouponItem) showCoupons.get(position);
					if (showAllCouponItem) {
						HtmlDescModule.uid = item.htmlPageUID;
						// A uid that is null, empty or the literal text "null" counts as having no
						// description, and a notice dialog is shown instead.
						if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("")
								&& !HtmlDescModule.uid.equals("null")) {
							MousekeTools.displayNextUi(null, null, 100071, "", null,
									SpotLiveEngine.userInfo, context);
						} else {
							new AyDialog(context).show("温馨提示", "暂无详描");
						}
					} else if ((currentState == 1)) {
						chooseCoupon = item;
						ActivityStack.removeLast();
					}
				}
			}
		});
		// Skipped while a login is in progress. Otherwise user info is saved and requested, with
		// this module passed to saveUserInfo as the GetUserInfoInterface.
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.tagEditUserInfo();
			DalratorLoginAdapter.saveUserInfo(context, this, false);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();

		allViewsInLayout.add(head_layout);
		if (couponListView != null) {
			couponListView = null;
		}
		if (couponItems != null) {
			couponItems.clear();
			couponItems = null;
		}
		if (showCoupons != null) {
			showCoupons.clear();
			showCoupons = null;
		}

	}

	private void initMap() {
		// Each map is created only once, and put overwrites the same keys, so calling initMap
		// again leaves them unchanged.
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

	private static final int state_CanUse = 1;
	private static final int state_HasUse = 2;
	private static final int state_OverTime = 3;
	/**
	 * The screen starts on the unused tab. Tab clicks change this value, and afterGetUserInfo
	 * filters with it.
	 */
	int currentState = state_CanUse;

	private void initHeadView() {
		initMap();
		head_layout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.coupon_list_head_view"), null);
		// 加个间隙线
		LinearLayout tempLayout = new LinearLayout(context);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		tempLayout.setBackgroundColor(ThemeColors.colorLightGray);
		currentLayout.addView(head_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(tempLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, dividerHeight));
		// 获取总数
		int total = state_position.size();
		for (int i = 0; i < total; i++) {
			// For example, a 1080-pixel-wide and 1920-pixel-high screen gives tabs of 360 by 160
			// pixels.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / total;
			int height = SpotliveTabBarRootActivity.getScreenHeight() / 12;
			LinearLayout.LayoutParams lps_head = new LinearLayout.LayoutParams(width, height);
			RelativeLayout typeItem = (RelativeLayout) View.inflate(context,
					ResourceRegistry.getResourceId("R.layout.user_order_list_head"), null);
			// Only the tab for currentState shows its underline when the header is first built.
			if (i == (Integer) state_position.get(currentState)) {
				typeItem.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"))
						.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) typeItem.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all"));
			textView.setTextAppearance(context, ResourceRegistry
					.getResourceId("R.style.top_category_scroll_view_item_text"));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			typeItem.setId(i);
			textView.setText((String) position_name.get(i));
			textView.setTextColor(getResources().getColorStateList(
					ResourceRegistry.getResourceId("R.color.top_category_scroll_text_color_day")));
			// measure(0, 0) measures the text without bounds, so getMeasuredWidth below gives the
			// text's natural width.
			textView.measure(0, 0);

			View view1 = typeItem.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line"));
			// 天字线
			RelativeLayout.LayoutParams lps1 = new RelativeLayout.LayoutParams(textView.getMeasuredWidth(), height / 15);
			lps1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// -1 is the value of RelativeLayout.TRUE, which turns the bottom alignment on.
			lps1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			view1.setLayoutParams(lps1);
			if ((Integer) state_position.get(currentState) == i) {
				typeItem.setSelected(true);
			}
			typeItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deselects and hides the underline on every other header child, then selects
					// the clicked one. The inner i shadows the outer loop variable.
					for (int i = 0; i < head_layout.getChildCount(); ++i) {
						View view = head_layout.getChildAt(i);
						if (view != v) {
							view.setSelected(false);
							view.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line")).setVisibility(
									View.INVISIBLE);
						} else {
							view.setSelected(true);
							((View) view.findViewById(ResourceRegistry.getResourceId("R.id.user_order_all_line")))
									.setVisibility(View.VISIBLE);
							// The child index maps to a state only because each tab was added at
							// index i. Adding other children before the tabs would shift this
							// mapping.
							currentState = (Integer) position_state.get(i);
							notifyList(currentState);
						}
					}
				}
			});
			head_layout.addView(typeItem, i, lps_head);
		}
	}

	/**
	 * Needs couponListAdapter, which setAndStart creates, so it must not run before setAndStart.
	 */
	final void notifyList(int currentState) {
		switch (currentState) {
		case state_CanUse:
			couponCanUse = true;
			// The used and expired tabs set couponCanUse to false.
			showCoupons = getCanUseCoupons(couponItems);
			break;
		case state_HasUse:
			couponCanUse = false;
			showCoupons = getHasUsedCoupons(couponItems);
			break;
		case state_OverTime:
			couponCanUse = false;
			showCoupons = getOverTimeCoupons(couponItems);
			break;
		default:
			break;
		}
		couponListAdapter.notifyDataSetChanged();
		checkHasData();
	}

	/**
	 * An empty tab shows the no-data layout with its message instead of an empty list.
	 */
	private void checkHasData() {
		if (showCoupons.size() == 0) {
			showNodataLayout();
			setNodataDesc("暂无优惠券");
		} else {
			hideNodataLayout();
		}
	}

	class CouponListAdapter extends BaseAdapter {
		/**
		 * The padding is a fiftieth of the screen width. On a 1080-pixel screen that is 21 pixels,
		 * so the image area is 1080 - 42 = 1038 pixels wide.
		 */
		int itemLayoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		RelativeLayout.LayoutParams couponItemWarp = new RelativeLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() - (itemLayoutPad * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams couponItemP;

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and styled once here. Recycled rows reuse the ViewHolder
			// stored in the tag and only get their data rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.coupons_list_item"), null);
				convertView.setPadding(itemLayoutPad, itemLayoutPad, itemLayoutPad, itemLayoutPad);
				viewHolder.title = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_title"));
				viewHolder.subtitle = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_subtitle"));
				viewHolder.youxiaoTime = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_time"));
				viewHolder.use_aybutton = (AyButton) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_use_layout"));
				viewHolder.timeIcon = (SpotliveImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_time_img"));
				viewHolder.couponItemImg = (SpotliveImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_couponimg"));
				viewHolder.couponItemImg.setVisibility(View.VISIBLE);
				viewHolder.couponsIcon = (SpotliveImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_img"));
				viewHolder.couponsIcon.setVisibility(View.GONE);
				viewHolder.use = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_list_item_use"));
				viewHolder.use.setVisibility(View.GONE);
				viewHolder.timeIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.clock_icon"));
				viewHolder.use_aybutton.setText("立即使用");
				viewHolder.use_aybutton.setVisibility(View.GONE);
				viewHolder.title.setTextColor(ThemeColors.colorSlateGray);
				viewHolder.subtitle.setTextColor(ThemeColors.colorBrick);
				viewHolder.youxiaoTime.setTextColor(Color.BLACK);

				// The sizes follow the window title size. For example, 18 gives a title of 16, a
				// price of 17 and a date of 13.
				float title_txtsize = DalratorConfSetting.window_title_txtsize - 2;
				viewHolder.title.setTextSize(title_txtsize);
				viewHolder.subtitle.setTextSize(title_txtsize + 1);
				viewHolder.youxiaoTime.setTextSize(title_txtsize - 3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CouponItem couponItem = (CouponItem) showCoupons.get(position);
			long id = couponItem.id;
			AyLog.d("优惠券", "id => " + id);
			// The images are looked up by coupon id in coupon, which afterGetUserInfo sets. Rows
			// exist only after that, because showCoupons is empty until then.
			List<MerchantsImage> merchantsImages = (List<MerchantsImage>) coupon.getCouponItemId_Imgs().get(id);
			int imageesSize = 0;
			if (merchantsImages != null) {
				imageesSize = merchantsImages.size();
			}
			MerchantsImage useImg = null;
			int state = couponItem.status;
			AyLog.d("优惠券", "state => " + state);
			// The image is picked by status and expiry. Index 0 is used for an unused, valid
			// coupon, index 1 for a used, valid one, and index 2 for any expired one. For example,
			// an expired coupon with only 2 images gets the fallback.
			switch (state + 0) {
			case 0:// 可用
				if (hasOverTime(couponItem)) {
					if (imageesSize >= 3) {
						useImg = merchantsImages.get(2);
					}
				} else {
					if (imageesSize >= 1) {
						useImg = merchantsImages.get(0);
					}
				}
				break;
			case 1:// 已使用
				if (hasOverTime(couponItem)) {
					if (imageesSize >= 3) {
						useImg = merchantsImages.get(2);
					}
				} else {
					if (imageesSize >= 2) {
						useImg = merchantsImages.get(1);
					}
				}
				break;
			default:
				break;
			}
			// With no image, the fallback resource is shown at the full row width.
			if (useImg == null) {
				viewHolder.couponItemImg.setImageResource(DalratorConfSetting.defaultFallbackResource);
				viewHolder.couponItemImg.setLayoutParams(couponItemWarp);
			} else {
				// The display size is computed from the image and the padded row width, and the
				// ImageView is resized to it before loading.
				BitmapDisplaySize bitmapDisplaySize = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
						SpotliveTabBarRootActivity.getScreenWidth() - (itemLayoutPad * 2), useImg);
				couponItemP = new RelativeLayout.LayoutParams(bitmapDisplaySize.getWidth(),
						bitmapDisplaySize.getHeight());
				viewHolder.couponItemImg.setLayoutParams(couponItemP);
				AyLog.d("优惠券", "当前优惠券 => " + couponItem.toString());
				AyLog.d("优惠券", "对应图片 => " + useImg.toString());
				viewHolder.pis = MousekeTools.getImagePis(useImg.id + "", "0", DalratorConfSetting.backGroundImageSize,
						"pimg", "0_0");
				String url = MousekeTools.makeMerchantsImageUrl(useImg, viewHolder.pis);
				AyLog.d("SearchGoodsAdapter", url);
				viewHolder.couponItemImg.setImageUrl("true", url, viewHolder.pis, null, DalratorConfSetting.defaultFallbackResource);
			}
			viewHolder.title.setText(couponItem.name);
			viewHolder.subtitle.setText("¥" + couponItem.value);

			// The before field holds the expiry, which ShopOrder.getStrTime formats for display.
			viewHolder.youxiaoTime.setText("有效期至" + ShopOrder.getStrTime(couponItem.before));
			return convertView;
		}
	}

	private boolean hasOverTime(CouponItem couponItem) {
		long currentTime = System.currentTimeMillis() / 1000;
		long beforeTime = Long.parseLong(couponItem.before);
		// The check is strictly greater, so a coupon is still valid in the very second it expires.
		if (currentTime > beforeTime) {
			return true;
		}
		return false;
	}

	class ViewHolder {
		TextView title, subtitle, youxiaoTime, use;
		AyButton use_aybutton;
		SpotliveImageView couponsIcon, timeIcon;
		SpotliveImageView couponItemImg;
		PostImageState pis;
	}

	/**
	 * A coupon is unused if its status is 0 and the current time in seconds lies within its
	 * window, which starts at after and ends at before, both inclusive. For example, with the time
	 * at 1000, after at 900 and before at 1100, it is kept.
	 */
	private List getCanUseCoupons(List couponItems2) {
		List canUserCouponItems = new ArrayList();
		if (couponItems2 != null) {
			long currentTime = System.currentTimeMillis() / 1000;
			for (CouponItem couponItem : (List<CouponItem>) couponItems2) {
				try {
					long beforeTime = Long.parseLong(couponItem.after);
					long afterTime = Long.parseLong(couponItem.before);
					if (currentTime >= beforeTime && currentTime <= afterTime) {
						int state = couponItem.status;
						if (state == 0) {
							canUserCouponItems.add(couponItem);
						}
					}
				} catch (Exception e) {
					// A time that cannot be parsed drops only that coupon. The loop goes on.
					e.printStackTrace();
				}
			}
			return canUserCouponItems;
		} else {
			return canUserCouponItems;
		}
	}

	/**
	 * Only the status is checked (1 means used), so used coupons appear here whether or not they
	 * have expired.
	 */
	private List getHasUsedCoupons(List couponItems2) {
		List hasUsedCouponItems = new ArrayList();
		if (couponItems2 != null) {
			for (CouponItem couponItem : (List<CouponItem>) couponItems2) {
				try {
					int state = couponItem.status;
					if (state == 1) {
						hasUsedCouponItems.add(couponItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return hasUsedCouponItems;
		} else {
			return hasUsedCouponItems;
		}
	}

	/**
	 * This tab ignores status, so a used coupon that has expired also shows here as well as in the
	 * used tab.
	 */
	private List getOverTimeCoupons(List couponItems2) {
		List overTimeCouponItems = new ArrayList();
		if (couponItems2 != null) {

			long currentTime = System.currentTimeMillis() / 1000;
			for (CouponItem couponItem : (List<CouponItem>) couponItems2) {
				try {
					long afterTime = Long.parseLong(couponItem.before);
					if (currentTime > afterTime) {
						overTimeCouponItems.add(couponItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return overTimeCouponItems;
		} else {
			return overTimeCouponItems;
		}
	}

	/**
	 * When the list is reused, clear empties it without changing the reference.
	 */
	private void initListViewData() {
		if (couponItems == null) {
			couponItems = new ArrayList();
		} else {
			couponItems.clear();
		}
	}

	@Override
	public void afterGetUserInfo(String userInfo) {

		// A null or empty reply, or one that UserInfo cannot parse, leaves the list and the tabs
		// unchanged.
		if (userInfo != null && !"".equals(userInfo)) {
			UserInfo getUserInfo = UserInfo.getUserInfo(userInfo);
			if (getUserInfo != null) {
				coupon = getUserInfo.getCoupon();
				if (!showAllCouponItem) {
					// 优惠券模块只显示 可用于商品的优惠券
					Map products = coupon.getProducts();
					List<Goods> buyShops = ShoppingPeople.shoppingPeople.getBuyShops();
					List goodsIds = new ArrayList();
					for (Goods goods : buyShops) {
						int pid = goods.getPid();
						for (Object goodsId : products.keySet()) {
							List<ProductsBandCoupon> productsBandCoupon = (List<ProductsBandCoupon>) products
									.get(goodsId);
							for (ProductsBandCoupon productsBandCoupon1 : productsBandCoupon) {
								long id = productsBandCoupon1.id.longValue();
								// Compares the int pid with the long id as a long difference.
								if (pid - id == 0) {
									if (!goodsIds.contains(goodsId)) {
										goodsIds.add(goodsId);
									}
								}
							}
						}
					}

					List<CouponItem> list = coupon.getList();
					for (CouponItem couponItem : list) {
						// A coupon is kept when its id equals one of the collected products keys.
						// The items are appended to the existing couponItems.
						if (goodsIds.contains(couponItem.id)) {
							couponItems.add(couponItem);
						}
					}
				} else {
					// Replaces the list reference with the coupon's own list instead of copying
					// it.
					couponItems = coupon.getList();
				}
				notifyList(currentState);
			}
		}
	}

}
