/*
 * Shows a volume level as a custom toast near the bottom of the screen. The toast and its inflated
 * view are built on the first show call and then reused, so later calls only update the progress
 * and show it again.
 */
package com.dalrator.sdk.tools.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;

public class VolumnController {
	private Toast toast;
	private VolumnView volumnView;
	private Context context;

	public VolumnController(Context c) {
		this.context = c;
	}

	public void show(float volumnRatio) {
		// A null toast marks the first call; after it, toast and volumnView are both set and are
		// never cleared.
		if (toast == null) {
			toast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(ResourceRegistry.getResourceId("R.layout.vv"),
					null);
			volumnView = (VolumnView) view.findViewById(ResourceRegistry.getResourceId("R.id.volumnView"));
			toast.setView(view);
			// The toast sits at the bottom, raised 100 pixels by the y offset.
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		volumnView.setProgress(volumnRatio);
		toast.show();
	}
}
