// Stand-in for the Cocos2d-x engine: the base activity of a Cocos game. The real one hosts the GL
// view and its render thread; here there is no GL thread, so GL-thread work runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        // Runs at once when already on the UI thread, unlike Cocos2d-x, which queues the runnable
        // for the GL thread.
        runOnUiThread(runnable);
    }
}
