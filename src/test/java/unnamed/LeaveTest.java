/*
 * Checks that back in the title menu's exit prompt (state 7) ends the program.
 */
package unnamed;

import org.junit.Test;

/** Back in the exit prompt (state 7) ends the program. */
public class LeaveTest {

    @Test
    public void exitPromptEndsOnBack() {
        Host.start();
        Host.press(Host.FIRE);
        // FIRE leaves the title screen, and six downs reach item 6, whose prompt is state 7.
        Host.press(Host.DOWN, 6);
        Host.press(Host.FIRE);
        Host.settle();
        org.junit.Assert.assertEquals(7, ScreenManager.menu.state);
        // Only the host's launcher replacing the MIDlet is awaited here; the exit flag is not
        // checked.
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return Host.destroyed();
            }
        });
    }
}
