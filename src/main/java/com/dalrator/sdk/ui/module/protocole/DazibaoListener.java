/*
 * Declares a single no-argument void callback, updateDazibao, for implementers.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface DazibaoListener {
	public void updateDazibao();
}
