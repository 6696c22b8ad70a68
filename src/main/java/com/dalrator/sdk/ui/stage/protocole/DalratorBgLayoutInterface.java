package com.dalrator.sdk.ui.stage.protocole;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

/**
 * A background or slide layer of a level (BackGroundViewModule,
 * BackGroundGalleryModule, SlideViewModule): it reads the level's images and
 * turns them on a timer.
 */
public interface DalratorBgLayoutInterface {

	/** Reads the images of the level and builds the layer. */
	public void setAndStart(AyTransaction transaction, Context context);

	/** Starts turning the images. */
	public void startTimer();

	/** Stops turning the images. */
	public void stopTimer();
}
