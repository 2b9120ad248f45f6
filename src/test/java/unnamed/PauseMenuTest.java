/*
 * Drives the pause menu's grid (state 1), its wrapping and the sub-screens it opens, and the
 * attribute screen (state 2), where spread points are confirmed into PlayerStats or dropped when
 * leaving. Both tests start from Host.freshGame and read the menu's private indexes through
 * Host.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu's grid and the attribute screen. */
public class PauseMenuTest {

    @Test
    public void gridWrapsStepsAndOpensItsSubScreens() {
        Host.freshGame();
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(1);
        // Left from item 0 wraps to the last item, 11, whose row opens state 7.
        Host.press(Host.LEFT);
        // menuIndex is a private byte, read through reflection.
        assertEquals(11, ((Byte) Host.field(ScreenManager.gameMenu, "menuIndex")).intValue());
        // Odd items step back two and forward one: 11, 9, 10.
        Host.press(Host.LEFT);
        Host.press(Host.RIGHT);
        assertEquals(10, ((Byte) Host.field(ScreenManager.gameMenu, "menuIndex")).intValue());
        // FIRE on item 10 opens state 7, and back returns to the grid in state 1.
        Host.press(Host.FIRE);
        Host.waitForState(7);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(1);
        // Forward from 10 wraps to 0; both items of row 0 open the attributes.
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.waitForState(2);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(1);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();
    }

    @Test
    public void attributePointsAreConfirmedIntoThePlayerOrDropped() {
        Host.freshGame();
        PlayerStats player = World.player;
        int maxHp = player.maxHp;
        Host.openPauseItem(0);
        Host.waitForState(2);
        // Each left spends one point: two on the first row and one on the second.
        Host.press(Host.LEFT, 2);
        Host.press(Host.DOWN);
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        assertTrue(GameCanvas.confirmShown);
        // FIRE in the confirm box accepts: constitution 2 and spirit 1, 2 points left, and maxHp
        // 20 higher than before.
        Host.press(Host.FIRE);
        assertEquals(2, player.constitution);
        assertEquals(1, player.spirit);
        assertEquals(2, player.attributePoints);
        assertEquals(maxHp + 20, player.maxHp);

        // Leaving with a point spread asks; yes drops it.
        Host.press(Host.LEFT);
        // A left on the second row spreads one more point, unconfirmed, so leaving asks first.
        Host.press(Host.SOFT_RIGHT);
        assertTrue(GameCanvas.confirmShown);
        // Yes drops the unconfirmed point, so spirit and the points keep their confirmed values.
        Host.press(Host.FIRE);
        Host.waitForState(1);
        assertEquals(1, player.spirit);
        assertEquals(2, player.attributePoints);

        // Up from the first row is tab 0, whose OK opens note entry 8.
        Host.press(Host.FIRE);
        // The grid's cursor is still on item 0, so FIRE reopens the attributes.
        Host.waitForState(2);
        Host.press(Host.UP, 2);
        Host.press(Host.FIRE);
        Host.waitForState(19);
        assertEquals(5, GameMenuScreen.noteState);
        // Back from the note entry returns to the attribute screen it was opened from, state 2,
        // not to the list.
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(2);
    }
}
