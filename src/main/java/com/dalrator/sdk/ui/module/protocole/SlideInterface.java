/*
 * Declares one void method taking an AyTransaction and an Android Context.
 */
package com.dalrator.sdk.ui.module.protocole;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

public interface SlideInterface {
	public void setSlideAdapter(AyTransaction transaction,
			Context context);
}
