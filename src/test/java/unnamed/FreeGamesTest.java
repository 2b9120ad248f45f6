/*
 * Checks that the title menu's free games item hands the link to the host and exits without a
 * confirmation state.
 */
package unnamed;

import basic.BeginMidlet;

import org.junit.Test;

/** Free games (setMore false): the link goes to the host at once, and the program exits. */
public class FreeGamesTest {

    @Test
    public void freeGamesHandsTheUrlToTheHostAtOnce() {
        // The listener must be in place before the start so that the host's URL message reaches
        // MoreGamesTest.request.
        MoreGamesTest.listen();
        Host.start();
        Host.press(Host.FIRE);
        Host.press(Host.DOWN, 4);
        Host.press(Host.FIRE);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return MoreGamesTest.request != null && !BeginMidlet.urlPending && Host.destroyed();
            }
        });
        // The menu is still in state 2 after the exit, so no prompt state was entered.
        org.junit.Assert.assertEquals(2, ScreenManager.menu.state);
    }
}
