// Stand-in for the Cocos2d-x engine: the Java-to-JS bridge. The real evalString runs the script in
// the JS engine; here each script is printed and kept, so the launcher and tests can read what the
// JS layer would have received.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> sEvaluated = new ArrayList<>();

    public static void evalString(String value) {
        System.out.println("evalString: " + value);
        synchronized (sEvaluated) {
            sEvaluated.add(value);
        }
    }

    /** Every string given to evalString so far, oldest first (a copy). */
    public static List<String> evaluated() {
        synchronized (sEvaluated) {
            return new ArrayList<>(sEvaluated);
        }
    }

    public static void clear() {
        synchronized (sEvaluated) {
            sEvaluated.clear();
        }
    }
}
