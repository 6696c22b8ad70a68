/*
 * Confirm button of the delete-rating dialog; it keeps the item and rating ids passed to its
 * constructor and sends them in a delete request.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.content.DialogInterface;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.RatingTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class RateWithImageModuleDeleteRatingListener implements DialogInterface.OnClickListener {
    final RateWithImageModule module;
    private final Long itemId;
    private final Long ratingId;

    RateWithImageModuleDeleteRatingListener(RateWithImageModule rateWithImageModule, Long itemId, Long ratingId) {
        this.module = rateWithImageModule;
        this.itemId = itemId;
        this.ratingId = ratingId;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            // The confirmation dialog closes first, then a progress dialog opens on the activity
            // at the top of ActivityStack.
            dialog.dismiss();
            // Stored in the module's field, so it replaces any earlier progress dialog reference
            // held there.
            module.customProgressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
            module.customProgressDialog.show();
            // The module goes along with both ids and its context.
            RatingTools.sendDeleteRatingRequest(this.itemId, this.ratingId, module, module.context);
        }
    }
}
