/*
 * Base for a tappable menu entry made of an image and a label. getFunctionLayout inflates the
 * views through ResourceRegistry and keeps references to them. Subclasses override
 * setOnClickListener to call this class's 800 ms debounce first, then attach their own click
 * handlers to those views. That order makes getFunctionLayout a precondition for
 * setOnClickListener.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

public class DalratorFunction implements DalratorFunctionInterface {

	String functionName;
	int functionImageResource;
	Context context;

	private LinearLayout functionLayout;
	public SpotliveImageView functionImage;
	public TextView functionTextView;
	public DalratorFunction(Context context, String functionName,
			int functionImageResource) {
		this.context = context;
		this.functionName = functionName;
		this.functionImageResource = functionImageResource;
	}

	/**
	 * Inflates a fresh layout on every call and replaces functionImage and functionTextView, so
	 * listeners attached earlier stay on the old views only.
	 */
	public LinearLayout getFunctionLayout() {
		functionLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.theme8_scroll_layout_item"), null);
		functionImage = (SpotliveImageView) functionLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.theme8_scroll_layout_item_img"));
		
		functionImage.setImageResource(functionImageResource);

		functionTextView = (TextView) functionLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.theme8_scroll_layout_item_name"));
		functionTextView.setText(functionName);
		return functionLayout;
	}

	/**
	 * Set for 800 ms after each call; a second call within that window returns at once, but the
	 * early return only leaves this method and subclass code after super still runs.
	 */
	boolean click = false;
	public void setOnClickListener(final Long itemId, final Long parentId) {
		if(click)
			return;
		click=true;
		// reset the click flag after 800 ms
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			public void run(){
				click = false;
			}
		}, 800);
	}
}
