/*
 * Walks the title menu as a player would, calling Host.settle after each screen change. The
 * selection starts on item 0: the first item opens state 3, help opens state 4 and volume opens
 * state 8. The test ends by saving in game, returning to the title and loading that slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title menu's list, help, volume, new game and continue, as a player goes through them. */
public class TitleMenuTest {

    @Test
    public void listClampsHelpVolumeNewGameAndContinue() {
        Host.start();
        Host.press(Host.FIRE);
        // The selection stops at the top of the script's seven items.
        Host.press(Host.UP, 2);
        Host.press(Host.FIRE);
        Host.settle();
        assertEquals(3, ScreenManager.menu.state);
        Host.press(Host.SOFT_RIGHT);
        Host.settle();
        assertEquals(2, ScreenManager.menu.state);

        // Help shows the script's text; back returns.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.settle();
        assertEquals(4, ScreenManager.menu.state);
        assertTrue(((String) Host.field(ScreenManager.menu, "helpText")).startsWith("Dùng phím"));
        Host.press(Host.SOFT_RIGHT);
        Host.settle();

        // Held up and down move the volume by 5 a step, within 0 and 100.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.settle();
        assertEquals(8, ScreenManager.menu.state);
        GameCanvas.setVolume(50);
        // From 50, ten steps of 5 reach 100; the extra held steps show the clamp.
        Host.hold(Host.UP, 20);
        assertEquals(100, GameCanvas.volume);
        Host.hold(Host.DOWN, 4);
        // From 100, the range allows 3 to 6 steps of 5, from 85 down to 70.
        assertTrue(GameCanvas.volume <= 85 && GameCanvas.volume >= 70 && GameCanvas.volume % 5 == 0);
        Host.hold(Host.DOWN, 30);
        assertEquals(0, GameCanvas.volume);
        Host.press(Host.SOFT_RIGHT);
        Host.settle();

        // An empty slot starts a new game from the new-game values.
        Host.press(Host.UP, 3);
        Host.press(Host.FIRE);
        Host.settle();
        Host.press(Host.FIRE);
        Host.waitForGame();
        assertEquals(100, Unit.money);
        assertEquals(1, Unit.equipped[3].id);
        assertEquals("/sword.png", World.player.weapon.imagePath);

        // A used slot shows its name, and its popup loads it; the game goes on as saved.
        World.save(0);
        // Money is changed after saving, so 100 after loading shows the slot was used, not the
        // live state.
        Unit.money = 7;
        Host.openPauseItem(6);
        Host.press(Host.RIGHT, 3);
        Host.press(Host.SOFT_LEFT);
        // Tab 3 of the save screen and the left soft key lead back to the title list, state 2.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return GameCanvas.getCurrentScreen() == ScreenManager.menu && ScreenManager.menu.state == 2;
            }
        });
        Host.press(Host.FIRE);
        Host.settle();
        assertEquals("Cấp 1 - Làng Fengxia", World.saveNames[0]);
        Host.press(Host.FIRE);
        assertTrue(GameMenuScreen.popupOpen);
        Host.press(Host.FIRE);
        Host.waitForGame();
        assertEquals(100, Unit.money);
        assertNotNull(World.player.weapon);
        assertSame(ScreenManager.game, GameCanvas.getCurrentScreen());
    }
}
