/*
 * Shows a number that counts down from a starting value, one zoom-in animation per number, then
 * notifies a listener and plays a beep. setAnimationTime must run before startZoomAnimation
 * because it stores the starting count and the Context used to load the animations and the sound;
 * neither constructor keeps the Context. The two listeners in startZoomAnimation share
 * durationTime: each decrements it when its animation ends and starts the other animation until
 * the count reaches -1.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.system.DalratorSoundMessage;

public class AnimaTextView extends TextView {
    
    public AnimaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    Context context;
    /**
     * Counts down once per finished animation; starting at 3, the view shows 3, 2, 1 and 0 over
     * four animations and finishes when this reaches -1.
     */
    int durationTime = 0;
    
    /**
     * Called once when the countdown ends, so it must be set before the countdown finishes.
     */
    EndOfAnimationListener animationListener;
    
    public void setAnimationListener(EndOfAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
    
    public interface EndOfAnimationListener {
        public void afterEndOfAnimation();
    }
    
    public AnimaTextView(Context context) {
        super(context);
    }
    
    int textSize;
    
    /**
     * Also applies fixed white, centred styling; setTextSize reads the computed size as scaled
     * pixels.
     */
    public void setAnimationTime(int time, Context context) {
        this.context = context;
        this.durationTime = time;
        float res = 150.0f;
        textSize = (int) MousekeTools.getRightSize(res, 0f, 0f);
        setTextColor(Color.WHITE);
        this.setTextSize(textSize);
        this.setGravity(Gravity.CENTER);
    }
    
    public void startZoomAnimation() {
        myAnimation1 = AnimationUtils.loadAnimation(context, ResourceRegistry.getResourceId("R.anim.textview_zoom_in"));
        myAnimation2 = AnimationUtils.loadAnimation(context, ResourceRegistry.getResourceId("R.anim.textview_zoom_in"));
        // The two animations alternate, counting durationTime down until it passes zero
        myAnimation1.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the count before it is decremented, so the first number displayed is the
                // starting value.
                setText(durationTime + "");
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                durationTime--;
                // Only the pass that takes the count from 0 to -1 ends the chain, so a starting
                // value of 0 shows a single animation.
                if (durationTime == -1) {
                    animationListener.afterEndOfAnimation();
                    myAnimation1.setFillAfter(true);
                    DalratorSoundMessage.playSound(context, ResourceRegistry.getResourceId("R.raw.weixin_beep"));
                } else {
                    startAnimation(myAnimation2);
                }
            }
        });
        myAnimation2.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                setText(durationTime + "");
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                durationTime--;
                if (durationTime == -1) {
                    myAnimation2.setFillAfter(true);
                    animationListener.afterEndOfAnimation();
                    DalratorSoundMessage.playSound(context, ResourceRegistry.getResourceId("R.raw.weixin_beep"));
                } else {
                    startAnimation(myAnimation1);
                }
            }
        });
        // Each listener reaches the other animation through the fields declared below, which are
        // assigned before either listener can fire.
        startAnimation(myAnimation1);
    }
    
    Animation myAnimation1, myAnimation2;
    
}
