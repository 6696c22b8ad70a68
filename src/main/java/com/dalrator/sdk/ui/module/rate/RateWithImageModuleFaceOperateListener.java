/*
 * Connects the emoji picker to the message field: a selected face is appended, and delete removes
 * the character or whole emoji token before the cursor.
 */
package com.dalrator.sdk.ui.module.rate;

import android.text.SpannableString;

import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

class RateWithImageModuleFaceOperateListener implements SelectFaceHelper.OnFaceOprateListener {
    final RateWithImageModule module;

    RateWithImageModuleFaceOperateListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onFaceSelected(SpannableString spannableString) {
        // A null selection is ignored; a non-null one is added at the end of the text, not at the
        // cursor.
        if (spannableString != null) {
            module.msgContext.append(spannableString);
        }
    }

    /**
     * Nothing is removed when the cursor is at position 0.
     */
    public void onFaceDeleted() {
        int selectionStart = module.msgContext.getSelectionStart();
        String content = module.msgContext.getText().toString();
        if (selectionStart > 0) {
            int lastIndexOf;
            // A "]" just before the cursor ends an emoji token; remove the whole token
            if ("]".equals(content.substring(selectionStart - 1, selectionStart))) {
                // Searches backward from the "]" itself. For "ab[x]" with the cursor at 5: "]" is
                // found, "[" at index 2, and delete(2, 5) leaves "ab".
                lastIndexOf = content.lastIndexOf("[", selectionStart - 1);
                if (lastIndexOf >= 0) {
                    module.msgContext.getText().delete(lastIndexOf, selectionStart);
                    return;
                }
            }
            // Falls through when the previous char is not "]" or no "[" precedes it, deleting a
            // single char.
            lastIndexOf = selectionStart - 1;
            module.msgContext.getText().delete(lastIndexOf, selectionStart);
        }
    }
}
