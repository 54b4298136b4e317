/*
 * Base for the SDK's full-screen panels: a LinearLayout that keeps its host Activity and launching
 * Intent, and unpacks an optional DataAction so subclasses can send a result back through
 * ActionTransfor.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;

public abstract class BaseView extends LinearLayout {

    protected Activity mContext;
    protected Intent mIntent;
    protected DataAction action;

    public BaseView(Activity context, Intent intent) {
        super(context);
        this.mContext = context;
        this.mIntent = intent;

        // The action sits two levels deep, under "action_request" inside the "action_bundle"
        // bundle; if either is missing, action stays null.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras().getBundle("action_bundle");
            if (bundle != null) {
                this.action = bundle.getParcelable("action_request");
            }
        }
    }

    protected void post_data_action(Activity ctx, ActionTransfor.ActionResult result, int errcode) {
        // With no action there is nothing to answer, so reporting does nothing.
        if (action == null) {
            return;
        }
        action.result = result;
        action.errcode = errcode;
        ActionTransfor.post_action_response(ctx, action);
    }

    public void onFinish() {

    }

    public static void finishActivity(Context context) {
        Activity activity = (Activity) context;
        activity.finish();
        // Passing 0, 0 right after finish() closes the screen with no exit animation.
        activity.overridePendingTransition(0, 0);
    }

}
