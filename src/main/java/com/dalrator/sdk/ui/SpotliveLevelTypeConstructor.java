/*
 * Creates stage delegates. makeInstance returns a new UIViewAcitivity and makeVideoInstance a new
 * OnlyForVideoActivity. Each call builds a fresh object and also stores it in the shared field.
 */
package com.dalrator.sdk.ui;

import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;

public class SpotliveLevelTypeConstructor {
	/**
	 * Holds whichever delegate was created last, and each make call overwrites it.
	 */
	DalratorStageDelegate dalratorStageDelegate;
	
	private DalratorStageDelegate allocDefaultActivity() {
		dalratorStageDelegate = new UIViewAcitivity();
		return dalratorStageDelegate;
	}
	
	private DalratorStageDelegate allocDefaultNoTranslateActivity() {
		dalratorStageDelegate = new OnlyForVideoActivity();
		return dalratorStageDelegate;
	}

	public DalratorStageDelegate makeInstance(){
		return allocDefaultActivity();
	}
	public DalratorStageDelegate makeVideoInstance(){
		return allocDefaultNoTranslateActivity();
	}

}
