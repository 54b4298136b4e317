/*
 * Base class whose lifecycle hooks do nothing; PeldaDexSDK forwards the game activity's events
 * here once one is set.
 */
package com.peldadex.sdk;

import android.content.Intent;

/**
 * 游戏Activity生命周期回调，按需重写。
 */
public class ActivityCallbackAdapter {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
