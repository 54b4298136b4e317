package org.cocos2dx.server;

import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * One stand-in server per Robolectric sandbox: both EnvConstants read `.file_sdk_env` once in a static
 * initialiser, so every test of a sandbox must talk to the same server. Call {@link #get()} before the
 * SDK classes are first touched; it (re)writes the settings file into the current app's files dir.
 */
public final class SharedStandInServer {
    private static StandInServer server;

    private SharedStandInServer() {
    }

    public static synchronized StandInServer get() throws IOException {
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        // a debug build: the SDK reads the settings file only then
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        server.writeSdkEnvFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        return server;
    }
}
