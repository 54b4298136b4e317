/*
 * A six-cell verification-code input. A VerifyCodeEditText receives the typing, and a row of
 * TextViews shows one character each. Each text change is moved from the edit text into
 * stringBuffer and the field is emptied, so the buffer holds the real content and inputContent
 * keeps its string copy for getEditContent. Delete presses from the edit text's delete listener
 * remove the last buffered character. mFocusIndex marks the cell drawn as selected, and
 * InputCompleteListener hears when six characters are in and on each deletion.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class VerifyCodeView extends FrameLayout {
    private VerifyCodeEditText editText;
    private TextView[] mTextViews;

    private InputCompleteListener inputCompleteListener;
    /**
     * Holds the entered characters. textChanged caps each append, so the length never exceeds
     * CODE_SIZE.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Null until the first input or clearEditText, so getEditContent returns null before then.
     */
    private String inputContent;
    /**
     * Index of the cell drawn with the selected background, kept between 0 and CODE_SIZE - 1. Both
     * the focus listener and onKeyDelete read it as an array index.
     */
    private int mFocusIndex;
    /**
     * Sizes mTextViews, and cell ids are built as TV_RES_ID plus an index, so the layout must hold
     * cells 0 to CODE_SIZE - 1.
     */
    private int CODE_SIZE = 6;
    private int editNorBackId;
    private int editSelBackId;

    /**
     * Cell i is looked up by this name with i appended, for example index 3 gives the prefix
     * followed by 3.
     */
    private static final String TV_RES_ID = "mp_verifycode_iv";

    private TextWatcher text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // textChanged calls setText(""), which fires this method again with empty text. That
            // second call stops at the isEmpty check.
            textChanged(s);
        }
    };

    private View.OnKeyListener onkey_listener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.e("textChanged", "onKey:" + keyCode);
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                onKeyDelete();
                return true;
            }
            return false;
        }
    };

    /**
     * Registered on the edit text, so backspace delivered through its input connection reaches
     * onKeyDelete.
     */
    private VerifyCodeEditText.OnDelKeyEventListener del_listener = new VerifyCodeEditText.OnDelKeyEventListener() {
        @Override
        public void onDeleteClick() {
            onKeyDelete();
        }
    };

    /**
     * 监听焦点，获得焦点时，当前输入的位置下标改变背景
     */
    private OnFocusChangeListener focuschange_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Tracker.onFocusChange(v, hasFocus);
            Log.e("textChanged", "onFocusChange:" + hasFocus);
            if (hasFocus) {
                // The selected background is drawn only while empty cells remain. With all six
                // filled, no cell is highlighted on focus.
                if (mFocusIndex <= CODE_SIZE - 1 && stringBuffer.length() < CODE_SIZE) {
                    mTextViews[mFocusIndex].setBackgroundResource(editSelBackId);
                }
            } else {
                // On focus loss, the current cell goes back to the normal background.
                mTextViews[mFocusIndex].setBackgroundResource(editNorBackId);
            }
        }
    };

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerifyCodeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext())
                .inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_verify_code"), this);

        mTextViews = new TextView[CODE_SIZE];
        // The edit text is found by its compiled R id, while the cells are looked up by name
        // through ResouceUtils.
        editText = (VerifyCodeEditText) v.findViewById(R.id.mp_verifycode_edit);
        for (int i = 0; i < CODE_SIZE; i++) {
            // 获取验证码添加到TextView数组
            mTextViews[i] = (TextView) v.findViewById(ResouceUtils.getViewId(getContext(), TV_RES_ID + i));

        }

        // The listeners are attached only after mTextViews is filled, because their callbacks
        // index into it.
        editText.addTextChangedListener(text_watcher);
        editText.setOnFocusChangeListener(focuschange_listener);
        editText.setDelKeyEventListener(del_listener);

        // Drawable ids are resolved by name: the first is the normal cell background, the second
        // the selected one.
        editNorBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_black4");
        editSelBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_blue4");
    }

    /**
     * 设置输入监听
     *
     * @param inputCompleteListener : 接口回调，可以实现在输入完成时调用自定义的方法
     */
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * @param editable : 编辑完成
     */
    private void textChanged(Editable editable) {
        if (!TextUtils.isEmpty(editable.toString())) {
            // When the buffer is already full, the new input is discarded and the field cleared.
            if (stringBuffer.length() > CODE_SIZE - 1) {
                editText.setText("");
                return;
            }
            // A paste appends everything at once, as far as the cells go. For example, pasting
            // "123456" into an empty buffer fills all six cells in a single pass.
            stringBuffer.append(editable, 0, Math.min(editable.length(), CODE_SIZE - stringBuffer.length()));
            // Emptying the field means the next change carries only newly typed text.
            editText.setText("");

            inputContent = stringBuffer.toString();
            // 验证码编辑完成
            if (stringBuffer.length() == CODE_SIZE && inputCompleteListener != null) {
                // This fires before the loop below redraws the cells, so the last character is not
                // yet shown when the listener runs.
                inputCompleteListener.inputComplete();
            }

            // 更新前面TextView的背景
            for (int i = 0; i < stringBuffer.length(); i++) {
                // 更新TextView
                mTextViews[i].setText(String.valueOf(inputContent.charAt(i)));
                // Every filled cell is rewritten on each pass. For buffer "123", cells 0 to 2 end
                // with text and the normal background, and each cell's selected look is
                // overwritten by the next iteration. Cell 3 ends selected, with mFocusIndex 3.
                mTextViews[i].setBackgroundResource(editNorBackId);
                Log.e("textChanged", "stringBuffer is " + stringBuffer + "  index:" + i);
                // 让新的空TextView显示选中背景
                if (i + 1 < CODE_SIZE) {
                    mTextViews[i + 1].setBackgroundResource(editSelBackId);
                    mFocusIndex = i + 1;
                }
            }
        }
    }

    /**
     * 删除键的处理
     */
    private boolean onKeyDelete() {
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            inputContent = stringBuffer.toString();

            // 删除当前文字并获得焦点
            mTextViews[stringBuffer.length()].setText("");
            mTextViews[stringBuffer.length()].setBackgroundResource(editSelBackId);
            mFocusIndex = stringBuffer.length();
            // 当前没有文字的前一个TextView失去焦点
            if (stringBuffer.length() >= 0 && stringBuffer.length() < CODE_SIZE - 1) {
                // The cell after the freed one loses its selected look. This is skipped when the
                // freed cell is 5, the last one.
                mTextViews[stringBuffer.length() + 1].setBackgroundResource(editNorBackId);
            }
            if (inputCompleteListener != null) {
                // The flag passed is always true.
                inputCompleteListener.deleteContent(true);
            }
        }
        // del_listener ignores this return value.
        return false;
    }

    public void clearEditText() {
        // Empties the buffer, sets inputContent to "", and draws every cell with the normal
        // background.
        stringBuffer.delete(0, stringBuffer.length());
        inputContent = stringBuffer.toString();
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setText("");
            mTextViews[i].setBackgroundResource(editNorBackId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the buffer's contents as of the last input or deletion.
     */
    public String getEditContent() {
        return inputContent;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }
}
