/*
 * Sends a rating from the message field: the text is converted from the emoji spans, checked for
 * emptiness, then sent with a progress dialog shown.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.RatingTools;
import com.dalrator.sdk.handler.DalratorRatings;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;

class RateWithImageModuleSendListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleSendListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // convertToMsg turns the field's spans into plain message text, and the emptiness
            // check runs on that result.
            String str = ParseEmojiMsgUtil.convertToMsg(module.msgContext.getText(), module.context);
            if (str.length() == 0) {
                // Returns before any dialog or request exists, so an empty message has no side
                // effects beyond the toast.
                Toast.makeText(module.context, "请输入评价内容", 0).show();
                return;
            }
            // The progress dialog uses the activity at the top of ActivityStack and replaces the
            // module's stored reference.
            module.customProgressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
            module.customProgressDialog.show();
            // Built from 0.0f, the converted text and the current transaction's id.
            DalratorRatings ar = new DalratorRatings(0.0f, str, module.transaction.getTransactionId());
            RatingTools.sendRatingRequest(ar, module, module.context);
        }
    }
}
