/*
 * Runs BeginMidlet inside a headless MicroEmulator and plays it through key presses on its
 * display, timed in multiples of GameCanvas.STEP. start launches the emulator only once per JVM
 * and waits for the title menu, and freshGame builds on it to put a new game on screen from any
 * state. press, hold and openPauseItem send keys, and waitFor, waitForState, waitForGame and
 * settle let the game act before the tests read its static state directly or through field.
 */
package unnamed;

import basic.BeginMidlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts BeginMidlet in MicroEmulator, headless, in the test JVM (once per JVM: each test class
 * has its own), and presses keys on its canvas as a player does.
 */
class Host {

    /**
     * Key codes as the emulated canvas receives them for the arrows, select and the two soft keys;
     * RulesTest shows how Input maps UP and FIRE to its masks.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /**
     * Synchronized so that two callers can't both find no instance and launch two emulators.
     */
    static synchronized void start() {
        if (BeginMidlet.getInstance() == null) {
            // The emulator runs on a thread of its own so that the caller can go on to poll for
            // the title menu.
            new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--device",
                            "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "basic.BeginMidlet"});
                }
            }).start();
            waitFor(new Condition() {
                public boolean holds() {
                    // Waits until the title menu is the current screen and its animation is past
                    // tick 6 before any key is sent.
                    return ScreenManager.menu != null && GameCanvas.getCurrentScreen() == ScreenManager.menu && ScreenManager.menu.animTick > 6;
                }
            });
        }
    }

    /** Polls the condition for up to ten seconds. */
    static void waitFor(Condition condition) {
        // Polls every 20 ms; an AssertionError makes JUnit report a timeout as a failed test, not
        // an error.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(20);
        }
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** After notifyDestroyed the host has put its launcher in the MIDlet's place. */
    static boolean destroyed() {
        // The check compares instances, so it is false while BeginMidlet is still the current
        // MIDlet.
        return MIDletBridge.getCurrentMIDlet() != BeginMidlet.getInstance();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * A press and release, then a few steps for the game to act on it. The release goes to the
     * same display: a press that ends the program has taken it away by then.
     */
    static void press(int keyCode) {
        // The key is held for two steps so that the game's loop sees it down, and three steps
        // after the release let it act before the caller reads state.
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        pause(GameCanvas.STEP * 2);
        display.keyReleased(keyCode);
        pause(GameCanvas.STEP * 3);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Holds the key down for the given number of steps. */
    static void hold(int keyCode, int steps) {
        // Unlike press, hold looks the display up again for the release.
        display().keyPressed(keyCode);
        pause(GameCanvas.STEP * steps);
        display().keyReleased(keyCode);
        pause(GameCanvas.STEP * 3);
    }

    /**
     * Number keys arrive as their characters' codes.
     */
    static final int KEY_3 = '3';

    /**
     * A new game on the game screen, from wherever the program is: the loop is held by the host's
     * pause while the program's own new game and screen switch run.
     */
    static void freshGame() {
        // Order matters: the loop is paused and given three steps to stop, then the world, confirm
        // box, message and popup are reset, the game screen is switched to and stale keys cleared,
        // and only then is the app resumed.
        start();
        MIDletBridge.getMIDletAccess().pauseApp();
        pause(GameCanvas.STEP * 3);
        World.loaded = false;
        GameCanvas.showConfirm(false);
        GameMenuScreen.messageShown = false;
        GameMenuScreen.openPopup(null, 0);
        ScreenManager.switchScreen(0, 0, 0, "");
        GameCanvas.resetKeys();
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        pause(GameCanvas.STEP * 3);
    }

    /** The pause menu, then the sub-screen of item index (moved to with RIGHT, two items a press). */
    static void openPauseItem(int index) {
        // Right moves two items a press, so index 8 takes (8 + 1) / 2 = 4 presses and index 3
        // takes 2 presses and then one left; index 0 takes none.
        press(SOFT_RIGHT);
        press(RIGHT, (index + 1) / 2);
        if (index % 2 == 1) {
            press(LEFT);
        }
        press(FIRE);
    }

    /** A private field of the object (a class for a static one). */
    static Object field(Object owner, String name) {
        // getDeclaredField only finds fields declared in the exact class of the owner, not in its
        // superclasses.
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitForState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                // Both the state and the current screen are checked, since the state field alone
                // can match while another screen is shown.
                return GameMenuScreen.currentState == state && GameCanvas.getCurrentScreen() == ScreenManager.gameMenu;
            }
        });
    }

    static void waitForGame() {
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.getCurrentScreen() == ScreenManager.game;
            }
        });
    }

    /** Lets a slide between title menu states end: keys are ignored until it has. */
    static void settle() {
        // Twelve steps are enough for the slide in these tests; this is not checked.
        pause(GameCanvas.STEP * 12);
    }
}
