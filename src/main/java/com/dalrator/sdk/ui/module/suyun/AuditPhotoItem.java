/*
 * Holds one audit photo entry: a name, an icon path and whether the name is required.
 */
package com.dalrator.sdk.ui.module.suyun;

public class AuditPhotoItem {

	public String name ; 
	public String iconPath ;
	public boolean nameMustEnter = false;
	
}
