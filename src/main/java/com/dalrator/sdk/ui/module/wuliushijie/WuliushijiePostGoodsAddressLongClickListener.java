/*
 * A long press on an address row asks for confirmation, then removes that row and refreshes the
 * address adapter.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.system.DalratorDialogManager;

class WuliushijiePostGoodsAddressLongClickListener implements
		AdapterView.OnItemLongClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsAddressLongClickListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			final int position, long arg3) {
		// No dialog appears when exactly two addresses exist. The method still returns true, which
		// consumes the long press.
		if (postGoods.addressInfos.size() != 2) {
			DalratorDialogManager.showDalratorDialog("删除地址?", "",
					postGoods.context, new DalratorDialogManager.OnOkClickListener() {

						public void onOkOnClick() {
							// The position is captured as final when the row is pressed, so the OK
							// callback removes that index.
							postGoods.addressInfos.remove(position);
							postGoods.addressAdapter
									.setList(postGoods.addressInfos);
							postGoods.addressAdapter.notifyDataSetChanged();
						}
					});
		}

		return true;
	}

}
