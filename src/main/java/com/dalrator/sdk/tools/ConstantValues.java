package com.dalrator.sdk.tools;

public class ConstantValues {
	/** The shopping cart screen's type. */
	public static final String GOTO_DALRATOR_SHOPPINGCAT = "100032";
}
