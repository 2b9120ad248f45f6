/*
 * Drives the game screen on a fresh game: walking against walls, the pause menu and map keys, the
 * shop keeper, and dropping an item from the bag onto the map. Every check reads the static World,
 * Unit and ScreenManager state that the running MIDlet shares with the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game screen and what it opens. */
public class GameTest {

    @Test
    public void walksWhereWalkableAndStopsAtWalls() {
        Host.freshGame();
        assertSame(ScreenManager.game, GameCanvas.getCurrentScreen());
        // A fresh game starts the player at cell (5, 8), and each press moves one cell.
        assertEquals(5, World.player.x);
        assertEquals(8, World.player.y);
        Host.press(Host.RIGHT);
        assertEquals(6, World.player.x);
        // Row 8 is open up to the wall in column 0: the walk stops next to it.
        Host.press(Host.LEFT, 8);
        // Eight presses left from x 6 would reach -2, but the walk stops at x 1 because column 0
        // is not walkable.
        assertEquals(1, World.player.x);
        assertTrue(World.isWalkable(1, 8));
        assertTrue(!World.isWalkable(0, 8));
    }

    @Test
    public void softKeyOpensThePauseMenuAndKey3TheMapAtTheCurrentCell() {
        Host.freshGame();
        // The right soft key opens the pause menu (state 1), and pressed again it returns to the
        // game.
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(1);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();
        // KEY_3 opens the map (state 11) named after the current map, and a second KEY_3 closes
        // it.
        Host.press(Host.KEY_3);
        Host.waitForState(11);
        assertEquals("Làng Fengxia", ScreenManager.gameMenu.currentMap);
        Host.press(Host.KEY_3);
        Host.waitForGame();
    }

    @Test
    public void shopKeeperOpensTheShopAndADroppedItemLiesOnTheMap() {
        Host.freshGame();
        // Three presses up from y 8 reach y 5, facing the shop keeper, and FIRE opens the shop in
        // state 16.
        Host.press(Host.UP, 3);
        assertEquals(5, World.player.y);
        Host.press(Host.FIRE);
        Host.waitForState(16);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();

        // The stone in bag slot 9 has no use: its popup's first option drops it.
        Unit stone = Unit.bag[9];
        Host.openPauseItem(2);
        Host.waitForState(3);
        // Down one row and right three reach slot 9, with six slots a row.
        Host.press(Host.DOWN);
        Host.press(Host.RIGHT, 3);
        Host.press(Host.FIRE);
        assertTrue(GameMenuScreen.popupOpen);
        Host.press(Host.FIRE);
        assertTrue(World.items.contains(stone));
        assertEquals(null, Unit.bag[9]);
        // The dropped item lies at the x of spawnPoints[0].
        assertEquals(World.spawnPoints[0][0], stone.x);
        // Two backs: the bag to the pause menu, then the pause menu to the game.
        Host.press(Host.SOFT_RIGHT);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();
    }
}
