/*
 * Declares two no-argument void callbacks, loginSuccess and loginUnSuccess, for implementers.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface LoginInterface {

	public void loginSuccess();
	public void loginUnSuccess();
	
}
