/*
 * Contract for a menu entry: build its view, then wire its clicks.
 */
package com.dalrator.sdk.function;

import android.widget.LinearLayout;

public interface DalratorFunctionInterface {

	public LinearLayout getFunctionLayout();

	public void setOnClickListener(Long itemId, Long parentId);
}
