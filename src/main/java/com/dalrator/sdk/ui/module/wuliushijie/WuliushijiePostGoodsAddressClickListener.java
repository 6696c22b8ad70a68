/*
 * When an address row is tapped, the row position and operation 1 are recorded on postGoods. The
 * address info screen then opens for a RESULT_Address_info result, prefilled with that row's
 * stored fields.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.SuyunAddressInfoActivity;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

class WuliushijiePostGoodsAddressClickListener implements
		AdapterView.OnItemClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsAddressClickListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// operation and the tapped position are kept on the shared postGoods object, not in the
		// intent.
		postGoods.operation = 1;
		postGoods.currenClickPosition = position;
		Intent intent = new Intent();
		intent.setClass(postGoods.context, SuyunAddressInfoActivity.class);
		// Every extra reads addressInfos at position, so position must be a valid index or get
		// throws. Each key ends in "Last" and carries that row's current value.
		intent.putExtra("addressNoteLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).street2);
		intent.putExtra("addressLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).street);
		intent.putExtra("addressLast_lat",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).latitude);
		intent.putExtra("addressLast_lon",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).longitude);
		intent.putExtra("nameLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).lastname);
		intent.putExtra("phoneLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).phone);
		intent.putExtra("provinceLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).province);
		intent.putExtra("cityLast", ((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).city);
		intent.putExtra("districtLast",
				((SuyunSingleAddressInfo) postGoods.addressInfos.get(position)).district);
		// Row 0 sends state 1 and every other row sends state 2. For example, tapping the third
		// row (position 2) sends 2.
		if (position == 0)
			intent.putExtra("state", 1);
		else
			intent.putExtra("state", 2);
		((FragmentActivity) postGoods.context).startActivityForResult(intent,
				DazibaoModule.RESULT_Address_info);
	}
}
