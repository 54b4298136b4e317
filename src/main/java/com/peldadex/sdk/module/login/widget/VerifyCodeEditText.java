/*
 * An EditText that sends backspace to a listener instead of editing its own text.
 * onCreateInputConnection wraps the keyboard's connection. A one-character deletion before the
 * cursor is turned into a delete key-down and key-up, and with a listener set, the key-down is
 * reported through OnDelKeyEventListener. Without a listener, those delete events reach the
 * default connection.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class VerifyCodeEditText extends EditText {

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper passes every call it does not override to the connection that super creates.
        return new VerifyCodeInputConnection(
                super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Null until setDelKeyEventListener is called. While null, delete keys edit the field
     * normally.
     */
    private OnDelKeyEventListener delKeyEventListener;

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    private class VerifyCodeInputConnection extends InputConnectionWrapper {

        public VerifyCodeInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the delete key-down is taken over; the matching key-up and
            // all other keys reach the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && delKeyEventListener != null) {
                /*
                 * 有监听时只回调delkeyvent，不调用super的sendKeyEvent方法
                 */
                delKeyEventListener.onDeleteClick();
                // Returning true tells the keyboard the key-down was handled, so the field's own
                // text is left untouched.
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            /*
             * 删除单个字符时转为删除键事件
             */
            boolean isConsumed = false;
            // Only a single-character deletion before the cursor is converted. For example, (1, 0)
            // becomes DEL down then DEL up, while (2, 0) or (0, 1) go straight to the wrapped
            // connection.
            if (beforeLength == 1 && afterLength == 0) {
                // The && means the key-up is sent only if the key-down reports it was handled.
                // With a listener set, the key-down returns true, so the key-up then passes
                // through to the wrapped connection.
                isConsumed = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
                return isConsumed;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Called on each delete key-down while a listener is registered.
     */
    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
