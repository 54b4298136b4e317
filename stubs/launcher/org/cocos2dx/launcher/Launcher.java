/*
 * Launcher: plays the Android host's and the Cocos JS layer's part for the README's start command.
 * It runs StartRun under Robolectric, which launches AppActivity and replays the calls file.
 */
package org.cocos2dx.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Launcher <calls file>");
            System.exit(2);
        }
        System.setProperty(StartRun.CALLS_PROPERTY, args[0]);
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
