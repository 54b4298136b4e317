/*
 * Runs the phone-binding dialog sequence for one CenterModel. An already-bound account first
 * confirms its current phone with a code; an unbound account starts directly at phone entry.
 * Entering a number moves to code entry, which sends a bind or a change request depending on
 * isBind. Success sets RESULT_OK on the hosting activity and finishes it. The listeners share
 * tmpPhoneNum, transId and the dialog fields, so each step relies on state left by the one before
 * it.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;

import org.json.JSONObject;

/**
 * 绑定手机号
 *   响应事件及流程管理
 */

public class BindPhoneManager {

	/**
	 * Non-null while the code-entry dialog is open. Failure callbacks write their error text to
	 * it, and it is reused rather than recreated when the code dialog is requested again.
	 */
	private BindInputVCView mInputVCView;
	private CenterModel mCenterModel;
	private AlertDialog mVerifyPhoneNumDialog;
	/**
	 * Last number entered; null until the first entry, and prefilled into the phone dialog when
	 * the user steps back.
	 */
	private String tmpPhoneNum;
	private boolean isBind = false;
	private String transId;
    private Context mContext;

	public BindPhoneManager(Context context) {
		mContext = context;
	}

	/**
	 * 已绑定时先校验原手机号，未绑定时直接输入手机号
	 */
	public void bindPhone(CenterModel centerModel) {
		mCenterModel = centerModel;
		if (mCenterModel == null) {
			return;
		}
		isBind = mCenterModel.isBind();
		if (isBind) {
			showVerifyPhoneNumDialog();
		} else {
			showInputPhoneNumDialog();
		}
	}

	/**
	 * Has an effect only when the context is an Activity; with any other context the result is not
	 * set and nothing is closed.
	 */
	private void finish(int resultCode) {
		if (mContext instanceof Activity) {
			((Activity) mContext).setResult(resultCode);
			((Activity) mContext).finish();
		}
	}

	/**
	 * 校验手机号弹浮层
	 */
	private IInputVerifyCodeListener verifycode_listener = new IInputVerifyCodeListener() {
		@Override
		public void inputComplete(String code) {
			BindRequestUtils.sendVerifyBindInfoRequest(code,
					new HttpListener() {

						@Override
						public void onSuccess(int code, JSONObject json,
								String message) {
							transId = json.optString("transId");
							// Success closes the old-phone dialog and moves on to new-number
							// entry; failure leaves that dialog open and shows a tip.
							dismissVerifyPhoneNumDialog();
							showInputPhoneNumDialog();
						}

						@Override
						public void onFailed(int code, String message) {
							BindRequestUtils.showBindRequesTip(mContext, code,
									message);
						}
					});// 校验成功后返回的transId用于最终完成手机绑定

		}

		@Override
		public void clickVerifyCode() {
			// The code request's results are ignored here; only the click is tracked.
			BindRequestUtils.sendVerifyCodeV3Request(new HttpListener() {

				@Override
				public void onSuccess(int code, JSONObject json, String message) {
				}

				@Override
				public void onFailed(int code, String message) {
					
				}
			});
			Analytics.track(BeanFactory.createClick("165.68.1.1.10730"));
			
		}

		@Override
		public void clickBackButton() {
			Analytics.track(BeanFactory.createClick("165.68.1.1.10729"));
			dismissVerifyPhoneNumDialog();
			finish(Activity.RESULT_CANCELED);
		}
	};

	private void showVerifyPhoneNumDialog() {
		String phoneNum = mCenterModel.getPhoneNum();
		// Created once; dismissVerifyPhoneNumDialog clears the field so the dialog can be built
		// again.
		if (mVerifyPhoneNumDialog == null) {
			mVerifyPhoneNumDialog = DialogUtils.showBindVerifyPhoneNumDialog(
					mContext, phoneNum, verifycode_listener);
		}
	}

	private void dismissVerifyPhoneNumDialog() {
		try {
			// When DialogUtils.checkContext rejects the context, the dialog and the field are left
			// as they are.
			if (!DialogUtils.checkContext(mContext))
				return;
			if (mVerifyPhoneNumDialog != null
					&& mVerifyPhoneNumDialog.isShowing()) {
				mVerifyPhoneNumDialog.dismiss();
				mVerifyPhoneNumDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 输入手机号码
	 */
	private OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {
		@Override
		public void onCloseButtonClick() {
			Analytics.track(BeanFactory.createClick("165.68.2.1.10731"));
			finish(Activity.RESULT_CANCELED);
		}

		@Override
		public void onGetCodeButtonClick(String phone) {
			// Stored before the code dialog opens, because that dialog and the later bind request
			// both read tmpPhoneNum.
			tmpPhoneNum = phone;
			showInputVerifyCodeDialog();
			Analytics.track(BeanFactory.createClick("165.68.2.1.10732"));
		}
	};

	private void showInputPhoneNumDialog() {
		DialogUtils.showBindInputPhoneNumDialog(mContext, tmpPhoneNum,
				input_pn_listener);
	}

	private IInputVerifyCodeListener input_vc_listener = new IInputVerifyCodeListener() {
		@Override
		public void inputComplete(String code) {
			// An empty code is ignored without sending any request.
			if (TextUtils.isEmpty(code)) {
				return;
			}
			if (!isBind) {
				BindRequestUtils.sendBindRequest(tmpPhoneNum, code,
						new BindDataListener() {

							@Override
							public void onBindDataSuccess(int code,
									JSONObject result, String msg) {
								BindRequestUtils.showBindRequesTip(mContext,
										code, msg);
								dismissInputVcDialog();
								finish(Activity.RESULT_OK);
							}

							@Override
							public void onBindDataFailed(int code, String msg) {
								// The server message is replaced by a local tip text chosen from
								// the error code, shown both inline in the code view and as a tip.
								msg = BindRequestUtils.getBindRequestTipText(
										mContext, code);
								if (mInputVCView != null) {
									mInputVCView.setErrorTipText(msg);
								}
								BindRequestUtils.showBindRequesTip(mContext,
										code, msg);
							}
						});
			} else {
				BindRequestUtils.sendModifyBindInfoRequest(tmpPhoneNum, code,
						transId, new HttpListener() {

							@Override
							public void onSuccess(int code, JSONObject json,
									String message) {
								BindRequestUtils
										.showBindRequesTip(mContext,code, message);
								dismissInputVcDialog();
								finish(Activity.RESULT_OK);
							}

							@Override
							public void onFailed(int code, String message) {
								// As in the bind path, the tip text comes from the error code, not
								// from the server message.
								message = BindRequestUtils
										.getBindRequestTipText(mContext, code);
								if (mInputVCView != null) {
									mInputVCView.setErrorTipText(message);
								}
								BindRequestUtils
										.showBindRequesTip(mContext,code, message);
							}
						});// 重新绑定手机时更改手机号

			}
		}

		@Override
		public void clickVerifyCode() {
			BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum,
					verify_code_listener);
			Analytics.track(BeanFactory.createClick("165.68.3.1.10734"));
		}

		@Override
		public void clickBackButton() {
			dismissInputVcDialog();
			// Going back closes code entry and reopens phone entry prefilled with tmpPhoneNum.
			showInputPhoneNumDialog();
			Analytics.track(BeanFactory.createClick("165.68.3.1.10733"));
		}
	};

	private HttpListener verify_code_listener = new HttpListener() {
		@Override
		public void onSuccess(int code, JSONObject json, String message) {
		}

		@Override
		public void onFailed(int code, String message) {
		}
	};

	private void showInputVerifyCodeDialog() {
		if (mInputVCView == null) {
			mInputVCView = DialogUtils.showBindInputVerifyCodeDialog(mContext,
					tmpPhoneNum, input_vc_listener);
		}
		// A code is requested on every call, even when the existing view is reused; the results go
		// to verify_code_listener, which does nothing with them.
		BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
	}

	private void dismissInputVcDialog() {
		try {
			if (!DialogUtils.checkContext(mContext))
				return;
			if (mInputVCView != null) {
				// Clearing the field makes the next showInputVerifyCodeDialog create a fresh view.
				mInputVCView.dismissDialog();
				mInputVCView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
