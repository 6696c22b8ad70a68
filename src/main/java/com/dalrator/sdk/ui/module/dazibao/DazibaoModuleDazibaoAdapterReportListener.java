/*
 * Handles taps on a row's report control by asking the module to display the next level for that
 * row's item.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class DazibaoModuleDazibaoAdapterReportListener implements android.view.View.OnClickListener {

    final DazibaoModule.DazibaoAdapter adapter;
    private final int position;

    DazibaoModuleDazibaoAdapterReportListener(DazibaoModule.DazibaoAdapter dazibaoadapter,
            int position) {
        adapter = dazibaoadapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // Passes the item's id and parent id from the captured position, the fixed code string
            // "100023", an empty string and null; what the last three select is decided inside
            // displayNextLevel.
            adapter.module
                    .displayNextLevel(
                            adapter.module.items_dazibao
                                    .get(position)
                                    .getItemId(),
                            adapter.module.items_dazibao
                                    .get(position)
                                    .getParentId(),
                            "100023",
                            "",
                            null);
        }
    }
}
