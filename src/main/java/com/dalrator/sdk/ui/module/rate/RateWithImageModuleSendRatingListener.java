/*
 * Validates the rating text in sendRatingEditText and, if it is not empty after emoji conversion,
 * starts the file upload.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;

class RateWithImageModuleSendRatingListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleSendRatingListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            String str = ParseEmojiMsgUtil.convertToMsg(module.sendRatingEditText.getText(), module.context);
            // An empty result shows a toast and stops here, so uploadFile is never called.
            if (str.length() == 0) {
                Toast.makeText(module.context, "请输入评论内容", 0).show();
                return;
            }
            module.uploadFile();
        }
    }
}
