/*
 * Handles a tap on the car type list. It records the tapped position on the module, marks that
 * entry as chosen and clears the others, and copies its base and extra prices into the shared
 * static order info. It then refreshes the list and recomputes the view for the current distance.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;
import android.widget.AdapterView;

class SuyunOrderStep2ModuleCarTypeClickListener implements AdapterView.OnItemClickListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleCarTypeClickListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Tapping the row that is already selected does nothing, so the dialog and the price
        // update run only when the selection changes.
        if (this.module.lastPosition != i) {
            this.module.lastPosition = i;
            // Position 1 shows a rules dialog before the selection is applied.
            if (i == 1) {
                this.module.ayDialog.show("规则说明", "专车按当前车型的指定价格收费,返空按70%进行收费，配载和返空车不能保证物流的及时性，请根据需求选择");
            }
            int size = this.module.carTypes.size();
            for (int i2 = 0; i2 < size; i2++) {
                SuyunCarType suyunCarType = (SuyunCarType) this.module.carTypes.get(i2);
                if (i2 == i) {
                    suyunCarType.isChoose = true;
                    SuyunOrderStep2Module.orderInfoClass.baseMoney = suyunCarType.getBasePrice();
                    SuyunOrderStep2Module.orderInfoClass.morePrice = suyunCarType.getMorePrice();
                } else {
                    suyunCarType.isChoose = false;
                }
            }
            this.module.carTypeAdapter.notifyDataSetChanged();
            this.module.updateView(this.module.currentDisTance);
        }
    }
}
