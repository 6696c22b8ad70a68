/*
 * Confirm handler for deleting an item: it dismisses the dialog, sends the delete request for the
 * stored item id through DazibaoTools with the module, then removes the entry at the stored
 * position and refreshes the list.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.DialogInterface;

import com.dalrator.sdk.engine.DazibaoTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class DazibaoModuleDeleteListener implements DialogInterface.OnClickListener {

    DazibaoModule module;
    private final Long itemId;
    private final int position;

    DazibaoModuleDeleteListener(DazibaoModule dazibaoModule,
            Long itemId, int position) {
        module = dazibaoModule;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
            DazibaoTools.sendDeleteAllDazibaoRequest(
                    itemId, module);
            // The local list changes once the request call returns, and notifyDataSetChanged then
            // redraws the rows.
            module.items_dazibao.remove(position);
            module.dazibaoAdapter
                    .notifyDataSetChanged();
        }
    }
}
