/*
 * Callbacks from a verification-code input screen: entered code, resend, back.
 */
package com.peldadex.sdk.module.login.listener;

public interface IInputVerifyCodeListener {
	void inputComplete(String code);
	void clickVerifyCode();
	void clickBackButton();
}
