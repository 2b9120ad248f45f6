/*
 * Walks the title menu to its exit item and checks that confirming with the left soft key ends the
 * MIDlet.
 */
package unnamed;

import basic.BeginMidlet;

import org.junit.Test;

public class ExitTest {

    /** Exit (item 5) asks in state 5; the left soft key ends the MIDlet. */
    @Test
    public void exitItemAsksThenLeftSoftKeyEndsTheMidlet() {
        Host.start();
        Host.press(Host.FIRE);
        // FIRE leaves the title screen, five downs reach item 5, and settle waits for the slide to
        // end so that the state can be read.
        Host.press(Host.DOWN, 5);
        Host.press(Host.FIRE);
        Host.settle();
        org.junit.Assert.assertEquals(5, ScreenManager.menu.state);
        Host.press(Host.SOFT_LEFT);
        // Both the exit flag and the host's launcher replacing the MIDlet must be seen; waitFor
        // fails after ten seconds.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return BeginMidlet.exitRequested && Host.destroyed();
            }
        });
    }
}
