/*
 * Wraps one single-line TextView, ellipsized at the end, in a padded, centred LinearLayout that
 * acts as a clickable button. A touch listener gives the label and background a pressed look on
 * ACTION_DOWN and restores them on ACTION_UP or ACTION_CANCEL. setBackGroundResource installs the
 * same behaviour with resources and colours supplied by the caller. The text methods forward to
 * the inner TextView, so callers style the label through this class rather than through the
 * layout.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;

public class AyButton extends LinearLayout {
    
    int textSize;
    TextView tv;
    /**
     * Text colour for the released state; init replaces the black default with the screen_title
     * colour resource.
     */
    int unselectColor = Color.BLACK;
    
    public AyButton(Context context) {
        super(context);
        init(context);
    }
    
    public AyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        
    }
    
    private void init(Context context) {
        unselectColor = context.getResources().getColor(ResourceRegistry.getResourceId("R.color.screen_title"));
        textSize = (int) MousekeTools.getRightSize(14f, 13f, 15f);
        tv = new TextView(context);
        tv.setSingleLine();
        tv.setTextSize(textSize);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(unselectColor);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        this.setClickable(true);
        this.setEnabled(true);
        this.addView(tv);
        pad = (int) MousekeTools.getRightSize(10f, 8f, 12f);
        this.setPadding(pad, pad, pad, pad);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.lable_unseclect"));
        // A view holds only one OnTouchListener, so a later setBackGroundResource call replaces
        // this default pressed and released styling.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(Color.WHITE);
                    setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.lable_seclect"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(unselectColor);
                    setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.lable_unseclect"));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv.setTextColor(unselectColor);
                    setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.lable_unseclect"));
                }
                // Returning false lets the view's own touch handling run as well, so click
                // listeners on this button still fire.
                return false;
            }
        });
        
    }
    
    int pad;
    
    public void setTextColor(int color) {
        tv.setTextColor(color);
    }
    
    /**
     * setCompoundDrawables draws each drawable at its existing bounds, so callers need to set the
     * bounds first; passing null leaves that side empty.
     */
    public void setDrawables(Drawable l, Drawable t, Drawable r, Drawable b) {
        tv.setCompoundDrawables(l, t, r, b);
        int padding = (int) MousekeTools.getRightSize(5f, 0, 0);
        tv.setCompoundDrawablePadding(padding);
    }
    
    /**
     * unselect and uTextColor are applied at once as the resting look; select and sTextColor show
     * only while a finger is down.
     */
    public void setBackGroundResource(final int unselect, final int select, final int sTextColor, final int uTextColor) {
        tv.setTextColor(uTextColor);
        setBackgroundResource(unselect);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(sTextColor);
                    setBackgroundResource(select);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(uTextColor);
                    setBackgroundResource(unselect);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv.setTextColor(uTextColor);
                    setBackgroundResource(unselect);
                }
                return false;
            }
        });
    }
    
    public android.text.TextPaint getPaint() {
        return tv.getPaint();
    }

    public CharSequence getText() {
        return tv.getText();
    }

    public void setText(String str) {
        tv.setText(str);
    }
    
    /**
     * TextView.setTextSize reads the int as scaled pixels, and the value overrides the size set in
     * init.
     */
    public void setTextSize(int size) {
        tv.setTextSize(size);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
