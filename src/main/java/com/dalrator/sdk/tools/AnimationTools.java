/*
 * Builds 300 ms vertical slides measured in fractions of the parent's size: 1.0 is one full parent
 * height below the resting place and 0.0 is the resting place.
 */
package com.dalrator.sdk.tools;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides a panel in from, or out to, the bottom of its parent. */
public class AnimationTools {
	private static final long DURATION = 300;

	public static Animation inFromBottomAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToBottomAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * X stays 0 throughout; inFromBottom moves from 1.0 to 0.0, and outToBottom does the reverse.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, fromY,
				Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
