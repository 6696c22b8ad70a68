/*
 * Carries a single checked or unchecked state as a public flag.
 */
package com.dalrator.sdk.pay;

public class CheckBoxMessage {

	public boolean isCheck;
}
