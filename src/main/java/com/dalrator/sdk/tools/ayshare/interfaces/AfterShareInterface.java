/*
 * Callback pair that reports whether a share attempt failed or succeeded.
 */
package com.dalrator.sdk.tools.ayshare.interfaces;

public interface AfterShareInterface {

	public abstract void onFailed();
	public abstract void onSuccess();

}
