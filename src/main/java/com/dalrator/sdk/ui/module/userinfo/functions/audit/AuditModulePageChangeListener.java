/*
 * Slides the tab indicator image whenever the pager's selected page changes. Start and end X
 * offsets are built from the module's offSet and bmWidth, with one slot spanning offSet*2+bmWidth.
 * The previous page, read from currentItem, picks where the slide starts. The animation is stored
 * on the module, runs for 300 ms, stays at its end position and starts on imageView.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;

class AuditModulePageChangeListener implements ViewPager.OnPageChangeListener {
    final AuditModule auditModule;

    AuditModulePageChangeListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onPageScrollStateChanged(int state) {
    }
    
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    public void onPageSelected(int position) {
        switch(position) {
            case 0: {
                if(this.auditModule.currentItem == 1) {
                    // Example: offSet 10 and bmWidth 100 give a slot of 120, so moving from page 1
                    // to page 0 slides from X 120 back to 0.
                    this.auditModule.animation = new TranslateAnimation(this.auditModule.offSet * 2 + this.auditModule.bmWidth, 0f, 0f, 0f);
                    break;
                }

                if(this.auditModule.currentItem != 2) {
                    break;
                }

                this.auditModule.animation = new TranslateAnimation(this.auditModule.offSet * 4 + this.auditModule.bmWidth * 2, 0f, 0f, 0f);
                break;
            }
            case 1: {
                if(this.auditModule.currentItem == 0) {
                    this.auditModule.animation = new TranslateAnimation(0f, this.auditModule.offSet * 2 + this.auditModule.bmWidth, 0f, 0f);
                    break;
                }

                if(this.auditModule.currentItem != 2) {
                    break;
                }

                // From page 2 to page 1 the slide covers one slot: with offSet 10 and bmWidth 100
                // it goes from X 240 to 120.
                this.auditModule.animation = new TranslateAnimation(this.auditModule.offSet * 4 + this.auditModule.bmWidth * 2, this.auditModule.offSet * 2 + this.auditModule.bmWidth, 0f, 0f);
                break;
            }
        }

        // currentItem is updated only after the switch, because the switch reads it as the
        // previous page.
        this.auditModule.currentItem = position;
        this.auditModule.animation.setAnimationListener(new AuditModuleTabAnimationListener(this));
        this.auditModule.animation.setDuration(300L);
        this.auditModule.animation.setFillAfter(true);
        this.auditModule.imageView.startAnimation(this.auditModule.animation);
    }
}
