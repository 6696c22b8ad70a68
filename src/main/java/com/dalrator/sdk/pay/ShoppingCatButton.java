/*
 * Shows a cart image that fills the frame, with a small rounded badge on top of it that displays
 * the total quantity of goods in the cart. Both constructors build the two child views through
 * initViews. initViews asks badgeGravity() where to place the badge, so a subclass can move it;
 * because this runs inside the superclass constructor, an override must not rely on its own
 * fields. The badge changes only when updateShoppingCatNum is called.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;

import java.util.List;

/**
 * The shopping cart icon with a red badge that counts the goods in the cart
 * ({@link ShoppingPeople#getShops()}); the badge hides when the cart is empty.
 */
public class ShoppingCatButton extends FrameLayout {

	ImageView catImage;
	TextView catNum;

	public ShoppingCatButton(Context context) {
		super(context);
		initViews(context);
	}

	public ShoppingCatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		catImage = new ImageView(context);
		catImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(catImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		catNum = new TextView(context);
		catNum.setTextColor(Color.WHITE);
		catNum.setTextSize(10);
		catNum.setGravity(Gravity.CENTER);
		// With a minimum width of 16dp, a height of 16dp and a corner radius of 8dp, a single
		// digit shows as a circle and longer text such as "99+" as a pill.
		catNum.setMinWidth(dip(16));
		catNum.setPadding(dip(3), 0, dip(3), 0);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(ThemeColors.colorBrick);
		badge.setCornerRadius(dip(8));
		catNum.setBackgroundDrawable(badge);
		addView(catNum, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dip(16), badgeGravity()));
		catNum.setVisibility(View.GONE);
	}

	/** Where the badge sits on the icon. */
	int badgeGravity() {
		return Gravity.TOP | Gravity.RIGHT;
	}

	/**
	 * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
	 */
	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setShoppingCatImage(int resId) {
		catImage.setImageResource(resId);
	}

	/** Shows how many goods are in the cart now. */
	public void updateShoppingCatNum() {
		// Adds up each entry's getGoodsNum rather than counting entries, so goods with quantities
		// 3 and 2 show "5". A total above 99 shows "99+", and a total of zero or less hides the
		// badge.
		int count = 0;
		List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
		for (Goods goods : shops) {
			count += goods.getGoodsNum();
		}
		if (count <= 0) {
			catNum.setVisibility(View.GONE);
		} else {
			catNum.setText(count > 99 ? "99+" : String.valueOf(count));
			catNum.setVisibility(View.VISIBLE);
		}
	}
}
