package com.dalrator.sdk.ui.module.userinfo;

import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;

/**
 * A user centre that redraws itself from the stored user information; it is
 * also handed to DalratorLoginAdapter.saveUserInfo to hear when fresh user
 * information has arrived.
 */
public interface UpdateUserInfoUiListener extends GetUserInfoInterface {
	public void updateUserInfoUi();
}
