/*
 * Declares six void callbacks for implementers: five take no arguments and setAyTitle takes a
 * String.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface AyModuleUpdateInterface{
	public void updateList();
	
	public void ayRecycle();
	
	public void spotliveOnResume();
	
	public void spotliveOnPause();
	
	void setAyTitle(String title);
	
	void showProgressDialog();
	
}
