/*
 * Handles taps on the order's address list. After the double-click guard, it looks up the tapped
 * row's address entry in the shared static current order, and opens a call dialog with that
 * entry's phone only when the entry's showPhone flag is set.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsAddressClickListener implements AdapterView.OnItemClickListener {
    /**
     * Owning details screen; only its context is used here, to host the call dialog.
     */
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsAddressClickListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (AvoidDoubleClick.clickAble()) {
            int paymentStatus = WuliushijieOrderDetails.currentOrderInfo.paymentStatus;
            // The position indexes getAddresses() directly, so the list must show the addresses in
            // the same order currentOrderInfo holds them; for example, tapping row 2 dials the
            // phone of element 2.
            if (((SuyunSingleAddressInfo) WuliushijieOrderDetails.currentOrderInfo.getAddresses().get(position)).showPhone) {
                AyDialog.showCallPhoneDialog(this.details.context, ((SuyunSingleAddressInfo) WuliushijieOrderDetails.currentOrderInfo.getAddresses().get(position)).phone);
            }
        }
    }
}
