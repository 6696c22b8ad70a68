package com.dalrator.sdk.ui.stage.protocole;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * A stage (activity) that hosts one screen module: UIViewAcitivity and
 * OnlyForVideoActivity, made by SpotliveLevelTypeConstructor.
 */
public interface DalratorStageDelegate {

	/** The module (screen view) shown by this stage, or null. */
	public SpotliveModule getModuleLayout();
}
