package org.cocos2dx.server;

import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * One stand-in server per Robolectric sandbox: both EnvConstants read `.file_sdk_env` once in a static
 * initialiser, so every test of a sandbox must talk to the same server. Call {@link #get()} before the
 * SDK classes are first touched; it (re)writes the settings file into the current app's files dir and marks the app
 * a debuggable build, the only kind that reads that file.
 */
public final class SharedStandInServer {
    private static StandInServer server;

    private SharedStandInServer() {
    }

    public static synchronized StandInServer get() throws IOException {
        // One server per sandbox, started on the first call only; the SDK keeps the env it read
        // first.
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        // Rewritten on every call, since each test's application gets its own directory.
        server.writeSdkEnvFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        // Set again on every call, in case a test cleared it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return server;
    }
}
