/*
 * Shows the cart held by ShoppingPeople.shoppingPeople as a list where the user can tick lines,
 * change quantities and delete lines, and sends the ticked lines on to the next level. All state
 * lives in that shared cart. Every change writes to it, by setting isCheck and then calling
 * saveShops, by passing a new quantity to addFastGoodsToShoppingCart, or by a removal. Each change
 * is followed by updateCart, which redraws the list, the select-all box, the total and the
 * checkout count from the cart. setAndStart must run first, because it creates the views and the
 * adapter that updateCart uses.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车 (type 100032, ConstantValues.GOTO_DALRATOR_SHOPPINGCAT): the goods in the cart
 * ({@link ShoppingPeople#getShops()}) with their quantity, the ticked ones summed up, and
 * "结算" which makes them the goods being bought and opens the order confirmation (100033).
 */
public class ShoppingCart extends SpotliveModule {

	LinearLayout mainLayout;
	ListView cartListView;
	CartAdapter cartAdapter;
	CheckBox checkAll;
	TextView totalMoney;
	AyButton settle;
	/**
	 * Text size shared by the total, the checkout button and the rows: three less than the window
	 * title size.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	public ShoppingCart(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("购物车");
		// The layout and every view must be found before the updateCart call at the end, since
		// that call uses the adapter, checkAll, totalMoney and settle.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.shopping_cart"), null);
		currentLayout.addView(mainLayout, params);
		cartListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.shopping_cart_list"));
		cartAdapter = new CartAdapter();
		cartListView.setAdapter(cartAdapter);
		checkAll = (CheckBox) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.shopping_cart_check_all"));
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the box's new state to every line, so one tap ticks or unticks the whole
				// cart; the cart is then saved before the screen is redrawn.
				for (Goods goods : ShoppingPeople.shoppingPeople.getShops()) {
					goods.isCheck = checkAll.isChecked();
				}
				ShoppingPeople.shoppingPeople.saveShops();
				updateCart();
			}
		});
		totalMoney = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.shopping_cart_total"));
		totalMoney.setTextSize(txtSize);
		totalMoney.setTextColor(ThemeColors.colorBrick);
		settle = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.shopping_cart_settle"));
		settle.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_unselect"),
				ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_select"), ThemeColors.colorWhite, ThemeColors.colorWhite);
		settle.setTextSize(txtSize);
		settle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// settle runs only when AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble()) {
					settle();
				}
			}
		});
		updateCart();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// cartAdapter stays null until setAndStart has run; without this check, updateCart would
		// use views that were never found.
		if (cartAdapter != null) {
			updateCart();
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(settle);
	}

	/** The ticked goods of the cart. */
	final List<Goods> checkedGoods() {
		// Keeps the cart's order; an empty cart, or one with no ticked line, gives an empty list.
		List<Goods> checked = new ArrayList<Goods>();
		for (Goods goods : ShoppingPeople.shoppingPeople.getShops()) {
			if (goods.isCheck) {
				checked.add(goods);
			}
		}
		return checked;
	}

	/** Shows the lines, the sum of the ticked ones and how many pieces go to the checkout. */
	final void updateCart() {
		List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
		List<Goods> checked = checkedGoods();
		// count is pieces, not lines: ticked lines with quantities 2 and 3 show 结算(5).
		int count = 0;
		for (Goods goods : checked) {
			count += goods.getGoodsNum();
		}
		cartAdapter.notifyDataSetChanged();
		// Select-all shows as ticked only when the cart is not empty and every line is ticked, so
		// an empty cart leaves it unticked.
		checkAll.setChecked(shops.size() > 0 && checked.size() == shops.size());
		totalMoney.setText("合计: ¥" + ShoppingPeople.shoppingPeople.getPriceForShops(checked));
		settle.setText("结算(" + count + ")");
		if (shops.size() == 0) {
			setNodataDesc("购物车是空的");
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	/** The ticked goods are bought: on to the order confirmation. */
	final void settle() {
		List<Goods> checked = checkedGoods();
		// With nothing ticked, the user gets a toast and no screen opens.
		if (checked.size() == 0) {
			Toast.makeText(context, "请选择要结算的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		// The buy list gets the results of clone(), not the cart's own Goods objects, before it
		// goes to addShopsToBuyShops; level 100033 opens after that.
		List<Goods> buy = new ArrayList<Goods>();
		for (Goods goods : checked) {
			buy.add(goods.clone());
		}
		ShoppingPeople.shoppingPeople.addShopsToBuyShops(buy);
		displayNextLevel(null, null, "100033", "", null);
	}

	/** A line's quantity changed on its number button: the cart keeps it and the sum follows. */
	class CartPriceListener implements ShopNumPriceInterface {
		final Goods goods;
		final ControlNumberButton numberButton;

		CartPriceListener(Goods goods, ControlNumberButton numberButton) {
			this.goods = goods;
			this.numberButton = numberButton;
		}

		/**
		 * Writes the button's count into this line's Goods and hands that Goods to
		 * addFastGoodsToShoppingCart; setAllTotalPrice then redraws the whole screen.
		 */
		@Override
		public void setItemTotalPrice() {
			goods.setGoodsNum(numberButton.getCount());
			ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
		}

		@Override
		public void setAllTotalPrice() {
			updateCart();
		}
	}

	/**
	 * Reads the size and the items straight from the shared cart on every call, so the
	 * notifyDataSetChanged in updateCart picks up additions, removals and quantity changes.
	 */
	class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ShoppingPeople.shoppingPeople.getShops().size();
		}

		@Override
		public Object getItem(int position) {
			return ShoppingPeople.shoppingPeople.getShops().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// Rows are recycled: the holder with its text views is built once for each inflated
			// row and kept as the view's tag.
			if (convertView == null) {
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.shopping_cart_item"), null);
				holder = new SingleItemModuleViewHolder();
				holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_name"));
				holder.txt_attrs = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_attrs"));
				holder.txt_data_context = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_price"));
				// In this row, the holder's txt_subTitle field holds the delete control.
				holder.txt_subTitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_delete"));
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_img"));
				holder.txt_title.setTextSize(txtSize);
				holder.txt_attrs.setTextSize(txtSize - 2);
				holder.txt_data_context.setTextSize(txtSize);
				holder.txt_data_context.setTextColor(ThemeColors.colorBrick);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			final Goods goods = (Goods) getItem(position);
			// The check box and the number button are not kept in the holder, so they are looked
			// up on every bind, and their listeners are replaced with ones for the goods at this
			// position.
			final CheckBox check = (CheckBox) convertView.findViewById(ResourceRegistry.getResourceId("R.id.shopping_cart_item_check"));
			check.setChecked(goods.isCheck);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goods.isCheck = check.isChecked();
					ShoppingPeople.shoppingPeople.saveShops();
					updateCart();
				}
			});
			holder.txt_title.setText(goods.getGoodsName());
			String attrs = ShoppingPeople.shoppingPeople.getAttrText(goods);
			holder.txt_attrs.setVisibility(attrs.length() > 0 ? View.VISIBLE : View.GONE);
			holder.txt_attrs.setText(attrs);
			holder.txt_data_context.setText("¥" + goods.getGoodsPrice());
			ControlNumberButton numberButton = (ControlNumberButton) convertView.findViewById(ResourceRegistry
					.getResourceId("R.id.shopping_cart_item_num"));
			// The listener is cleared before the limits and the count are set, so any callback
			// from those setters cannot reach the listener of the goods this recycled row showed
			// before; the new listener is attached last.
			numberButton.setPriceListener(null);
			numberButton.setLimitNumber(1);
			// Inventory of 0 or less gives the quantity no upper bound, while inventory 5 caps it
			// at 5.
			numberButton.setMaxNumber(goods.getGoodsInventory() > 0 ? goods.getGoodsInventory() : ControlNumberButton.unLimitedNumber);
			numberButton.setCount(goods.getGoodsNum());
			numberButton.setPriceListener(new CartPriceListener(goods, numberButton));
			holder.txt_subTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes this goods from the shared cart and redraws the screen, but only
					// when AvoidDoubleClick.clickAble() returns true.
					if (AvoidDoubleClick.clickAble()) {
						ShoppingPeople.shoppingPeople.removeCurrentGoodsFromCart(goods);
						updateCart();
					}
				}
			});
			// The numeric image id is turned into text with + "" before it is passed on.
			holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId() + "", "0", DalratorConfSetting.backGroundImageSize,
					"pimgthumb", "0_0");
			String url = MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), holder.pis);
			holder.spotliveImageView.setImageUrl(goods.getHasImage(), url, holder.pis, null,
					ResourceRegistry.getResourceId("R.drawable.no_image_icone"), true);
			return convertView;
		}
	}
}
