/*
 * Starts the share screen when a row's share text is tapped, guarded against double clicks.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class DazibaoModuleDazibaoAdapterShareTextListener implements View.OnClickListener {

    final DazibaoModule.DazibaoAdapter adapter;
    private final int position;

    DazibaoModuleDazibaoAdapterShareTextListener(DazibaoModule.DazibaoAdapter dazibaoadapter,
            int position) {
        adapter = dazibaoadapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // Unlike the share image listener, this one has no null check on the item, and it
            // unboxes the parent id with longValue. A null item or a null parent id therefore
            // throws instead of sharing. The two values are sent as strings.
            SpotLiveEngine
                    .startShareActivity(
                            adapter.context,
                            ""
                                    + adapter.module.items_dazibao
                                            .get(position).getItemId(),
                            ""
                                    + adapter.module.items_dazibao
                                            .get(position).getParentId()
                                            .longValue());
        }
    }
}
