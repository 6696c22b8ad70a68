package com.dalrator.sdk.ui.stage.protocole;

/**
 * An image layer built from the images of a level.
 */
public interface ImageInterface {

	/** How many images the level gave to this layer. */
	public int getBgSizeFromTransaction();
}
