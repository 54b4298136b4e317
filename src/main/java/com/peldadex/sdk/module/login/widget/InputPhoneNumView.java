/*
 * Phone-number entry panel. It inflates its layout, checks the typed text as an 11-digit mobile
 * number on each change, and enables and restyles the submit button to match. Close and submit
 * clicks are logged with Tracker and forwarded to IInputPhoneNumListener. Submit forwards only
 * when the number passes checkMobile; otherwise it shows the tip. The host then reads the number
 * with getPhoneNum.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.util.regex.Pattern;

public class InputPhoneNumView extends LinearLayout {
    private FrameLayout mRootView;
    private EditText phoneET;
    private TextView phoneTips, mTitleView;
    private TextView closeBtn, signInBtn;
    /**
     * Drawable IDs swapped onto the submit button: btnNorBackId when the number is valid,
     * btnSelBackId otherwise.
     */
    private int btnNorBackId, btnSelBackId;
    private IInputPhoneNumListener mListener;

    public interface IInputPhoneNumListener {
        void onGetCodeButtonClick();
        void onCloseButtonClick();
    }

    public InputPhoneNumView(Context context) {
        super(context);
        initViews();
    }

    public InputPhoneNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputPhoneNumListener(IInputPhoneNumListener listener) {
        mListener = listener;
    }

    /**
     * Every view lookup goes through ResouceUtils by name. A renamed layout or ID yields 0,
     * findViewById then returns null, and the code fails at the first use below.
     */
    protected void initViews() {
        this.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(ResouceUtils.getLayoutId(getContext(), "migame_wl_intput_pn"), this);
        mRootView = (FrameLayout) view.findViewById(ResouceUtils.getViewId(getContext(), "mp_phone_verify_root"));
        phoneTips = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_tips"));
        mTitleView = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(), "tv_input_pn_title"));
        phoneET = (EditText) view.findViewById(ResouceUtils.getViewId(getContext(), "et_phone_input"));
        closeBtn = (TextView) findViewById(ResouceUtils.getViewId(getContext(), "btn_sign_in_close"));
        signInBtn = (TextView) findViewById(ResouceUtils.getViewId(getContext(), "btn_sign_in"));

        btnNorBackId = ResouceUtils.getDrawable(getContext(), "mp_btn_shape_blue");
        btnSelBackId = ResouceUtils.getDrawable(getContext(), "mp_btn_shape_blue_enable");

        // Starts with the invalid-number background. The button is not disabled here, which is why
        // the click handler checks the number again.
        signInBtn.setBackgroundResource(btnSelBackId);

        phoneET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                // Typing while the field has focus hides any earlier error tip.
                if (phoneET.hasFocus()) {
                    phoneTips.setVisibility(INVISIBLE);
                }
                // Example: "1300000000" (10 digits) disables the button; adding one more "0" gives
                // "13000000000", which matches and enables it.
                boolean canNext = checkMobile(s.toString());
                signInBtn.setEnabled(canNext);
                signInBtn.setBackgroundResource(canNext ? btnNorBackId : btnSelBackId);

                // The tip is shown only once at least 11 characters are present, so a partly typed
                // number never displays an error. "12000000000" has 11 digits but its second digit
                // is outside 3–9, so the tip appears.
                if(length >= 11) {
                    boolean mobileRight = checkMobile(s.toString());
                    phoneTips.setVisibility(mobileRight ? INVISIBLE : VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }
        });

        signInBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String phoneNum = phoneET.getText().toString();
                // Checks again because the button may be tapped before any text change has enabled
                // or disabled it.
                if(!checkMobile(phoneNum)) {
                    phoneTips.setVisibility(VISIBLE);
                    return;
                }

                // The number itself is not passed; the listener reads it through getPhoneNum.
                if(mListener != null) {
                    mListener.onGetCodeButtonClick();
                }
            }
        });
    }

    /**
     * Requires exactly 11 characters: a leading 1, a second digit from 3 to 9, and nine more
     * digits. Null and empty input return false before the regex runs.
     */
    private boolean checkMobile(String num) {
        if(TextUtils.isEmpty(num) || num.length() != 11) {
            return false;
        } else {
            String regex = "^1[3-9]\\d{9}$";
            return Pattern.matches(regex,num);
        }
    }

    /**
     * Returns the raw text without checking it; returns null only if the EditText was not found.
     */
    public String getPhoneNum() {
        if(phoneET != null) {
            return phoneET.getText().toString();
        }
        return null;
    }

    /**
     * Null or empty input leaves the field unchanged. Non-empty text passes through the watcher,
     * which updates the button state.
     */
    public void setPhoneNum(String phone) {
        if(!TextUtils.isEmpty(phone)) {
            phoneET.setText(phone);
        }
    }

    /**
     * Ignores an empty title and a missing title view.
     */
    public void setTitleText(String title) {
        if(!TextUtils.isEmpty(title) && mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}
