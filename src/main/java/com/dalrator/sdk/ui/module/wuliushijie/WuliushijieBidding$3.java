package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBidding$3 implements AdapterView.OnItemClickListener {
    final WuliushijieBidding this$0;

    WuliushijieBidding$3(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SuyunSingleAddressInfo info = (SuyunSingleAddressInfo) this.this$0.addressInfos.get(position);
        if (info.showPhone) {
            String phone = info.phone;
            AyDialog.showCallPhoneDialog(this.this$0.context, phone);
        }
    }
}
