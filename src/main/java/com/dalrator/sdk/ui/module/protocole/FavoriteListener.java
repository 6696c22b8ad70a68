/*
 * Declares a single no-argument void callback, setFavorite, for implementers.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface FavoriteListener {
	public void setFavorite();
}
