package org.cocos2dx.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Waits, at most 10 s, for what the SDKs' background threads hand to the main looper, running the looper meanwhile. */
public final class Await {
    /**
     * Real wall-clock time; the looper's own clock is separate and may run much further.
     */
    private static final long LIMIT_MS = 10_000;

    private Await() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the main looper (its clock stands still) until {@code done} holds. */
    public static void await(BooleanSupplier done) {
        // The looper clock is not moved, so only work already due runs; the sleep gives background
        // threads time to post more.
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            sleep(20);
        }
    }

    /** Runs the main looper and its clock on until {@code value} gives something. */
    public static <T> T awaitValue(Supplier<T> value) {
        long end = System.currentTimeMillis() + LIMIT_MS;
        T got = value.get();
        // Each round moves looper time 100 ms but real time only about 10 ms or more, so delayed
        // posts fire long before the 10 s limit.
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
            got = value.get();
        }
        // A value still null at the limit fails the test here.
        assertNotNull("nothing within 10 s", got);
        return got;
    }

    /**
     * The next screen of the type started from the activity (other starts, e.g. permission requests, skipped), built
     * and shown. Read from the activity's own instrumentation: it stays the one of the test that launched it.
     */
    public static <T extends Activity> T nextScreen(Activity from, Class<T> type) {
        ShadowInstrumentation starts = Shadow.extract(ReflectionHelpers.getField(from, "mInstrumentation"));
        Intent started = awaitValue(() -> {
            Intent next;
            // Starts of other types are taken off the queue and lost, so a later call cannot find
            // them.
            do {
                next = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity");
            } while (next != null && (next.getComponent() == null
                    || !type.getName().equals(next.getComponent().getClassName())));
            return next;
        });
        // A new activity is built and set up from the intent; the started one was only recorded.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test.
            throw new AssertionError(e);
        }
    }
}
