/*
 * A form row that shows a label next to a value, where the value is either an editable field or a
 * read-only text view, with a third text view standing in while the row is disabled. Each
 * constructor inflates a layout resource, finds the child views by resource id and sizes the
 * padding from the screen width. The showTextView flag picks which value view setValue, getValue,
 * setEditHint and setLayoutEnable act on, and only setTextViewName and setValue(value, isEdit)
 * change it. The length, input type and line setters act only on the editable field.
 */
package com.dalrator.sdk.ui.module.login;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

public class RegistrationItemView extends LinearLayout {
    /**
     * Text size for the label; the three value views each use one less.
     */
    int textSize;
    TextView_Login text_name;
    EditText_Login text_value;
    TextView_Login textView_value;
    TextView_Login registration_txt_not_click;

    LinearLayout main;
    /**
     * One twentieth of the screen width, used as horizontal padding and halved for vertical
     * padding; a screen width of 720 gives pad 36, so main gets padding 36, 18, 36, 18.
     */
    int pad;
    LinearLayout mainlayout;
    LinearLayout registration_line;
    /**
     * Starts false, so the editable field holds the value until a mode setter switches to the
     * read-only view.
     */
    boolean showTextView = false;
    Context context;

    public RegistrationItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RegistrationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RegistrationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Every constructor stores context before calling this, because the inflate below reads that
     * field.
     */
    private void initView() {
        textSize = (int) MousekeTools.getRightSize(14, 12, 15);
        pad = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mainlayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.registration_item"),
                null);
        // mainlayout is inflated without a parent, so these params alone set its size inside this
        // row.
        addView(mainlayout, params);
        registration_line = (LinearLayout) mainlayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.registration_line"));
        main = (LinearLayout) mainlayout.findViewById(ResourceRegistry
                .getResourceId("R.id.registration_main"));
        main.setPadding(pad, pad / 2, pad, pad / 2);

        text_name = (TextView_Login) mainlayout.findViewById(ResourceRegistry
                .getResourceId("R.id.registration_name"));
        text_value = (EditText_Login) mainlayout.findViewById(ResourceRegistry
                .getResourceId("R.id.registration_value"));
        textView_value = (TextView_Login) mainlayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.registration_txt_value"));
        registration_txt_not_click = (TextView_Login) mainlayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.registration_txt_not_click"));
        text_name.setTextSize(textSize);
        text_value.setTextSize(textSize - 1);
        textView_value.setTextSize(textSize - 1);
        registration_txt_not_click.setTextSize(textSize - 1);
    }

    /**
     * Replaces all input filters on the editable field with one length cap, so a second call
     * replaces the first cap.
     */
    public void setTxtLength(int length) {
        text_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                length) });
    }

    /**
     * Hides the value view for the current mode and shows the not-click view in its place, or
     * reverses that; the mode switches below never change the not-click view's visibility.
     */
    public void setLayoutEnable(boolean flag) {
        if (flag) {
            registration_txt_not_click.setVisibility(GONE);
            if (showTextView) {
                textView_value.setVisibility(VISIBLE);
            } else {
                text_value.setVisibility(VISIBLE);
            }
        } else {
            registration_txt_not_click.setVisibility(VISIBLE);
            if (showTextView) {
                textView_value.setVisibility(GONE);
            } else {
                text_value.setVisibility(GONE);
            }
        }
    }

    /**
     * Only the read-only value view gets this listener.
     */
    public void setClickListener(OnClickListener l) {
        textView_value.setOnClickListener(l);
    }

    /**
     * The listener goes on the not-click view, which setLayoutEnable shows only while the row is
     * disabled.
     */
    public void setTouchListener(OnTouchListener l) {
        registration_txt_not_click.setOnTouchListener(l);
    }

    private void showTextView() {
        showTextView = true;
        textView_value.setVisibility(VISIBLE);
        text_value.setVisibility(GONE);
    }

    private void hideTextView() {
        showTextView = false;
        textView_value.setVisibility(GONE);
        text_value.setVisibility(VISIBLE);
    }

    /**
     * Setting a background also hides the divider line.
     */
    public void setBg(int drawableId) {
        mainlayout.setBackgroundResource(drawableId);
        registration_line.setVisibility(View.GONE);
    }

    /**
     * Only the left padding changes; the other three keep the pad-based values from initView.
     */
    public void setPaddingLeft(int paddingLeft) {
        main.setPadding(paddingLeft, pad / 2, pad, pad / 2);
    }

    /**
     * Switches the row to read-only mode before it sets the label.
     */
    public void setTextViewName(String name) {
        showTextView();
        text_name.setText(name);
    }

    public void setName(String name) {
        text_name.setText(name);
    }

    /**
     * isEdit false selects the read-only view and true the editable one; the mode is switched
     * first so the text is written to the view that is now shown.
     */
    public void setValue(String value, boolean isEdit) {
        if (!isEdit) {
            showTextView();
        } else
            hideTextView();
        if (showTextView)
            textView_value.setText(value);
        else
            text_value.setText(value);
    }

    /**
     * Writes to the view the current mode selects, leaving the mode as it is.
     */
    public void setValue(String value) {
        if (showTextView)
            textView_value.setText(value);
        else
            text_value.setText(value);
    }

    /**
     * The result is trimmed, so " ab " comes back as "ab".
     */
    public String getValue() {
        return showTextView ? textView_value.getText().toString().trim() : text_value
                .getText().toString().trim();
    }

    public void setValueType(int type) {
        text_value.setInputType(type);
    }

    public void setTextLines(int lines) {
        text_value.setLines(lines);
    }

    /**
     * The not-click view also gets the hint, so a disabled row shows the same placeholder.
     */
    public void setEditHint(String hint) {
        if (showTextView)
            textView_value.setHint(hint);
        else
            text_value.setHint(hint);
        registration_txt_not_click.setHint(hint);
    }

}
