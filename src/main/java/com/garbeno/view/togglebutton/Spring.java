/*
 * Integrates a mass on a spring with fixed stiffness and damping. setEndValue changes the target,
 * tells the listeners and hands the spring to its system, which then calls advance every frame
 * until isAtRest. setCurrentValue jumps instead and stops the motion at once. A spring still in
 * the system is then dropped at the next frame, because it is already at rest.
 */
package com.garbeno.view.togglebutton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A damped spring moving a value towards its end value. Its BaseSpringSystem advances it frame by
 * frame; listeners hear each step, the start of a movement and the moment it comes to rest.
 */
public class Spring {

    private static final double TENSION = 400;
    private static final double FRICTION = 28;
    /**
     * Both the speed and the distance to the target must fall below this for the spring to count
     * as at rest.
     */
    private static final double REST = 0.005;

    private final BaseSpringSystem system;
    private final List<SpringListener> listeners = new CopyOnWriteArrayList<SpringListener>();
    private double current;
    private double end;
    private double velocity;
    /**
     * Records whether onSpringActivate has fired for the current movement; it is cleared on rest
     * or on a jump so the next movement fires it again.
     */
    private boolean moving;

    Spring(BaseSpringSystem system) {
        this.system = system;
    }

    public Spring addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public double getCurrentValue() {
        return current;
    }

    /** Jumps to the value at once, with no movement. */
    public Spring setCurrentValue(double value) {
        current = value;
        end = value;
        velocity = 0;
        moving = false;
        // A jump sends an update but never onSpringActivate or onSpringAtRest.
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        return this;
    }

    /** Starts moving towards the value. */
    public Spring setEndValue(double value) {
        // Setting the same target while at rest does nothing, so no listener calls happen and no
        // frame loop starts.
        if (value == end && isAtRest()) {
            return this;
        }
        end = value;
        for (SpringListener l : listeners) {
            l.onSpringEndStateChange(this);
        }
        system.activateSpring(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) < REST && Math.abs(end - current) < REST;
    }

    void advance(double seconds) {
        // A spring already at rest, for example after a jump during a movement, does nothing here
        // and is then removed by the system.
        if (isAtRest()) {
            return;
        }
        if (!moving) {
            moving = true;
            for (SpringListener l : listeners) {
                l.onSpringActivate(this);
            }
        }
        // Splits the frame into 1 ms steps of simple Euler integration; a 0.016 s frame runs about
        // 16 of them.
        double step = 0.001;
        for (double t = 0; t < seconds; t += step) {
            // Pulls towards end by TENSION per unit of distance and brakes by FRICTION per unit of
            // speed; for example, at current 0, end 1 and velocity 0, the acceleration is 400.
            double acceleration = TENSION * (end - current) - FRICTION * velocity;
            velocity += acceleration * step;
            current += velocity * step;
        }
        boolean rest = isAtRest();
        if (rest) {
            // Snaps exactly onto the target once close enough, so listeners see, for example, 1
            // rather than 0.998 as the final value.
            current = end;
            velocity = 0;
        }
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        if (rest) {
            moving = false;
            for (SpringListener l : listeners) {
                l.onSpringAtRest(this);
            }
        }
    }
}
