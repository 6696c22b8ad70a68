/*
 * Holds a name with a selection flag that starts false.
 */
package com.dalrator.sdk.ui.module.miaomu;

public class MM_Tree {
	public String name;
	public boolean isSelect = false;
}
