/*
 * Extends SpotliveModule by adding a BackGroundGalleryModule to currentLayout each time updateList
 * runs and starting it with the transaction and context. The pause and resume hooks forward to
 * that module's timers.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SolarModule extends SpotliveModule {

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		this.transaction = transaction;
	}

	public SolarModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolarModule(Context context) {
		super(context);
	}

	private BackGroundGalleryModule backGroundScrollViewModule;

	/**
	 * The field keeps the newest module, which is the one that gets the timer calls.
	 */
	private void addBackgroundScrollView() {
		backGroundScrollViewModule = new BackGroundGalleryModule(context);

		currentLayout.addView(backGroundScrollViewModule, params);

		backGroundScrollViewModule.setAndStart(transaction,
				context);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (null != backGroundScrollViewModule)
			backGroundScrollViewModule.startTimer();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (null != backGroundScrollViewModule)
			backGroundScrollViewModule.stopTimer();
	}

	@Override
	public void updateList() {
		super.updateList();
		addBackgroundScrollView();
	}
}
