/*
 * Callbacks for closing a phone-number entry step or requesting a code for it.
 */
package com.peldadex.sdk.module.login.listener;

public interface OnBindInputPnListener {
	void onCloseButtonClick();

	void onGetCodeButtonClick(String pn);
}
