/*
 * Handles taps on the bid screen's address list. It looks up the tapped row in the module's
 * addressInfos, which is the adapter's own list, and opens a call dialog only for entries whose
 * showPhone flag is set.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBiddingAddressClickListener implements AdapterView.OnItemClickListener {
    final WuliushijieBidding module;

    WuliushijieBiddingAddressClickListener(WuliushijieBidding module) {
        this.module = module;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SuyunSingleAddressInfo info = (SuyunSingleAddressInfo) this.module.addressInfos.get(position);
        if (info.showPhone) {
            String phone = info.phone;
            AyDialog.showCallPhoneDialog(this.module.context, phone);
        }
    }
}
