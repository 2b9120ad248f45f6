/*
 * Starts the host and checks that the title reacts to OK, and that pausing the host holds key
 * presses until it resumes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    /** The host starts on the title (state 1); once it has faded in, OK opens the list. */
    @Test
    public void titleThenOkOpensTheListAndHostPauseHoldsTheGame() throws Exception {
        // start() returns once the title counts its blink ticks, which it does only after the fade.
        Host.start();
        assertSame(ScreenManager.menu, GameCanvas.getCurrentScreen());
        assertEquals(1, ScreenManager.menu.state);
        Host.press(Host.FIRE);
        // OK on the title moves straight to state 2, the list.
        assertEquals(2, ScreenManager.menu.state);

        // The host's pause stops the loop: a press waits until the host resumes.
        MIDletBridge.getMIDletAccess().pauseApp();
        Host.press(Host.FIRE);
        assertEquals(2, ScreenManager.menu.state);
        MIDletBridge.getMIDletAccess().startApp();
        // The held press is handled on the resumed loop, so the test polls for state 3.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return ScreenManager.menu.state == 3;
            }
        });
    }
}
