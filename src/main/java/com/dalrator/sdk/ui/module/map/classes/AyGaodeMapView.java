/*
 * Builds an AyGaodeMap for the frame with id rId as soon as it is constructed, which inflates the
 * map into that frame; getAyMap returns that same instance on every call.
 */
package com.dalrator.sdk.ui.module.map.classes;

import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

public class AyGaodeMapView implements SupportMapFragmentInterface {

	FragmentActivity activity;
	MapFunctionsInterface functionsInterface;

	int rId;

	public AyGaodeMapView(int rId, FragmentActivity activity, SpotliveModule module) {
		this.rId = rId;
		this.activity = activity;
		functionsInterface = new AyGaodeMap(rId, activity, module);
	}

	@Override
	public MapFunctionsInterface getAyMap() {
		return functionsInterface;
	}
}
