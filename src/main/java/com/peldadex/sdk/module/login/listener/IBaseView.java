package com.peldadex.sdk.module.login.listener;

/**
 * Base of the login views: a short message for the user, as text or as a string resource id.
 */
public interface IBaseView {
	void showToast(String msg);

	/**
	 * This overload takes a string resource id, not a number to display.
	 */
	void showToast(int stringResId);
}
