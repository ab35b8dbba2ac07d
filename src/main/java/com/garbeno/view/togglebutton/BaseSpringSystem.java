/*
 * Keeps the set of moving springs and a single frame task that reposts itself on the main looper.
 * activateSpring adds a spring and starts the task if it is idle. Each run advances every spring
 * by one frame and drops the ones at rest. The task stops reposting once the set is empty.
 */
package com.garbeno.view.togglebutton;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs its springs on the main thread, one step per frame, while any of them is moving.
 */
public class BaseSpringSystem {

    private static final long FRAME_MS = 16;

    private final Set<Spring> activeSprings = new CopyOnWriteArraySet<Spring>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a frame is pending, so activateSpring does not start a second loop.
     */
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Advances by a fixed 16 ms on every run, not by the time that actually passed since
            // the last frame.
            loop(FRAME_MS / 1000.0);
            if (activeSprings.isEmpty()) {
                running = false;
            } else {
                // Reposts only while a spring is still moving; after running is cleared, the next
                // activateSpring starts the loop again.
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public Spring createSpring() {
        return new Spring(this);
    }

    void activateSpring(Spring spring) {
        activeSprings.add(spring);
        if (!running) {
            running = true;
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    /** Advances every moving spring by the given time. */
    public void loop(double seconds) {
        for (Spring spring : activeSprings) {
            spring.advance(seconds);
            if (spring.isAtRest()) {
                // The copy-on-write set allows removal while iterating, and the loop keeps walking
                // its snapshot.
                activeSprings.remove(spring);
            }
        }
    }
}
