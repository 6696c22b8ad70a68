/*
 * Reacts to quantity changes on one row's button. It copies the count into the Goods, adds that
 * goods to the shared cart, lets the optional sort listener resync, and redraws the row price from
 * the cart.
 */
package com.dalrator.sdk.ui.module.fastorder;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;

class FastOrderCatPriceListener implements ShopNumPriceInterface {
    final FastOrderCatAdapter adapter;
    private final Goods goods;
    private final FastOrderCatAdapter.ViewHolder viewHolder;

    FastOrderCatPriceListener(FastOrderCatAdapter adapter, Goods goods, FastOrderCatAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.goods = goods;
        this.viewHolder = viewHolder;
    }

    @Override
    public void setItemTotalPrice() {
        goods.setGoodsNum(viewHolder.numberButton.getCount());
        ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
        if (adapter.sortCatListener != null) {
            adapter.sortCatListener.syncGoodsNum();
        }
        viewHolder.price.setText("¥"
                + ShoppingPeople.shoppingPeople.getPriceFromGoods(goods));
        // At quantity 0 the whole list is refreshed; getCount() and getView() read the cart
        // directly, so every row is rebound to the cart's current contents.
        if (viewHolder.numberButton.getCount() == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAllTotalPrice() {
    }
}
