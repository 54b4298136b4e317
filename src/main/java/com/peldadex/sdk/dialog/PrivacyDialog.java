/*
 * A privacy consent dialog that shows one of two layouts, chosen by a type value, and passes each
 * user action to a listener. The constructor only stores the type and cancelable flag. onCreate
 * then runs init, which inflates the layout, finds its views by resource name through
 * ResourceHelper and the SDK context, and binds click handlers. Each handler first records the
 * click with Tracker and then calls the matching listener method. Clicks are ignored while no
 * listener is set, while the back key always goes to privacyCancelled.
 */
package com.peldadex.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.R;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.ResourceHelper;

public class PrivacyDialog extends BaseDialog{
    /**
     * Type 0 selects the single confirm button layout and type 1 the agree/disagree layout; any
     * other value inflates nothing, but setCancelable is still applied.
     */
    private int mType;
    /**
     * Kept until onCreate, because setCancelable is applied only after the layout is inflated.
     */
    private boolean isCancelable;
    private Button btnAgree;
    private Button btnDisagree;
    private Button btnConfirm;
    private TextView singleDetails;
    private TextView multipleDetails;
    /**
     * Null until setDialogListener is called; the click handlers read it at click time, so it can
     * be set after construction.
     */
    private IPrivacyListener mListener;
    private Context mContext;

    public PrivacyDialog(Context context, int type, boolean isCancelable) {
        super(context, R.style.dialog);
        this.mType = type;
        this.isCancelable = isCancelable;

        mContext = context;
    }


    /**
     * Call this before the dialog is shown: the back key handler calls the listener without
     * checking for null.
     */
    public void setDialogListener(IPrivacyListener listener){
        this.mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from this point, so the button and text fields stay null until the
        // dialog is first shown.
        init(mType, isCancelable);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled here, so the listener decides whether to
        // dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mListener.privacyCancelled(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init(int type, boolean isCancelable){
        switch (type){
            case 0://仅有一个选择按钮
                // Every id below is looked up by name in this layout; a name that the inflated
                // layout lacks gives a null view, and the following setOnClickListener call fails.
                setContentView(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.layout.dialog_privacy_single"));

                btnConfirm = (Button)findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_confirm"));
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is recorded before the listener is called, so it is tracked
                        // even when no listener is set.
                        Tracker.onClick(v);
                        if(mListener != null){
                            mListener.privacyConfirmed(PrivacyDialog.this);
                        }
                    }
                });

                // The details text in both layouts calls privacyBrowsed, so that callback does not
                // say which layout was shown.
                singleDetails = (TextView)findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.text_single_deatails"));
                singleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if(mListener != null){
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
            case 1://有两个选择按钮
                setContentView(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.layout.peldadex_dialog_privacy_multiple"));

                btnAgree = (Button) findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_agree"));
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if(mListener != null){
                            mListener.privacyAgreed(PrivacyDialog.this);
                        }
                    }
                });
                btnDisagree = (Button)findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_disagree"));
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if(mListener != null){
                            mListener.privacyDisagreed(PrivacyDialog.this);
                        }
                    }
                });

                multipleDetails = (TextView)findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.text_multiple_details"));
                multipleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if(mListener != null){
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
        }

        // Applied after either branch has run.
        setCancelable(isCancelable);
    }

    /**
     * Every callback gets the dialog so the listener can dismiss it: privacyConfirmed comes only
     * from type 0, privacyAgreed and privacyDisagreed only from type 1, privacyBrowsed from both,
     * and privacyCancelled from the back key.
     */
    public interface IPrivacyListener{
        void privacyCancelled(PrivacyDialog privacyPop);
        void privacyAgreed(PrivacyDialog privacyPop);
        void privacyDisagreed(PrivacyDialog privacyPop);
        void privacyConfirmed(PrivacyDialog privacyPop);
        void privacyBrowsed(PrivacyDialog privacyPop);
    }
}
