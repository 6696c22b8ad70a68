/*
 * Submits the text in the module's comment field as a rating of the module's current forum
 * message, together with the image paths held in the module's imagesUrl list.
 */
package com.dalrator.sdk.forum;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;

class ForumRatingModuleCommentsSendListener implements View.OnClickListener {
    final ForumRatingModule module;

    ForumRatingModuleCommentsSendListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // The field's text is converted with ParseEmojiMsgUtil before the length check, so the
            // emptiness test and the upload both use the converted string.
            String message = ParseEmojiMsgUtil.convertToMsg(this.module.msgContext.getText(), this.module.context);
            if (message.length() == 0) {
                // An empty converted message only shows a short toast, since 0 is
                // Toast.LENGTH_SHORT, and nothing is sent.
                Toast.makeText(this.module.context, "请输入评价内容", 0).show();
            } else {
                // The empty topic makes ForumTools send the placeholder title; on success,
                // SubmitRatingResponseListener closes the panel and reloads the messages.
                ForumTools.rateForum(this.module.context, ForumRatingModule.forumMessage.getTopicId(), ForumRatingModule.forumMessage.getId(), "", message, this.module.imagesUrl, new SubmitRatingResponseListener(this));
            }
        }
    }
}
