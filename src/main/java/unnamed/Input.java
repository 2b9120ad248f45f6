/*
 * Key events arrive on the UI thread through press and release, while the game thread calls latch
 * once per step. All of these are synchronized on the class, so no press is lost between them.
 * latch replaces keyState each time, so a press counts for exactly one step, even if the key is
 * released before that step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key bit masks: key N is bit N + 1, the game actions UP 0x2000, DOWN 0x4000, LEFT 0x8000, RIGHT
 * 0x10000, FIRE 0x20000, and the left and right soft keys 0x40000 and 0x80000. keyState holds the
 * presses of the current step, held the keys that are down.
 */
public class Input {

    public static int keyState;
    static int held;
    private static int pending;

    /** Key code of the left and right soft keys on the host. */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** A press is seen by isPressed in the one step after it happened. */
    public static boolean isPressed(int mask) {
        return (keyState & mask) != 0;
    }

    /** True every step while the key is down, and in the step of a press. */
    public static boolean isDown(int mask) {
        return ((keyState | held) & mask) != 0;
    }

    static synchronized void press(int mask) {
        pending |= mask;
        held |= mask;
    }

    static synchronized void release(int mask) {
        held &= ~mask;
    }

    /** Called once per step, before the screen's update. */
    static synchronized void latch() {
        keyState = pending;
        pending = 0;
    }

    static synchronized void clear() {
        keyState = 0;
        pending = 0;
        held = 0;
    }

    static int mask(int keyCode, int gameAction) {
        if (keyCode >= '0' && keyCode <= '9') {
            // Digits are tested first, so a digit returns only its own bit even where the host
            // also gives it a game action: key 0 is 0x2 and key 9 is 0x400. Callers that accept
            // either test both, as in UP|key 2.
            return 1 << (keyCode - '0' + 1);
        }
        if (keyCode == SOFT_LEFT) {
            return 0x40000;
        }
        if (keyCode == SOFT_RIGHT) {
            return 0x80000;
        }
        switch (gameAction) {
            case Canvas.UP:
                return 0x2000;
            case Canvas.DOWN:
                return 0x4000;
            case Canvas.LEFT:
                return 0x8000;
            case Canvas.RIGHT:
                return 0x10000;
            case Canvas.FIRE:
                return 0x20000;
            default:
                return 0;
        }
    }
}
