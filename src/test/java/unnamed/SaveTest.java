/*
 * Drives the pause menu's save screen by keys and checks the save store directly. The first test
 * walks tabs 0 to 3, and each press relies on where the last one left the cursor. The second
 * pauses the loop and edits the static state. It then saves, wipes the state with Util.reset and
 * loads it back, checking field by field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The save screen and the save store. */
public class SaveTest {

    /**
     * Reads GameMenuScreen's static messageText through Host.field.
     */
    static String message() {
        return (String) Host.field(GameMenuScreen.class, "messageText");
    }

    @Test
    public void savesLoadsAndLeavesFromTheSaveScreen() {
        Host.freshGame();
        Host.openPauseItem(6);
        Host.waitForState(5);
        // Tab 0 saves: slot 0 is free, slot 2 is refused, a used slot asks first.
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return "Lưu thành công".equals(message());
            }
        });
        // The name is the level and the place; the second test expects Cấp 4 after setting level
        // 4.
        assertEquals("Cấp 1 - Làng Fengxia", World.saveNames[0]);
        Host.press(Host.FIRE);
        // Up from slot 0 must reach slot 2, and down from there must come back to slot 0.
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        assertEquals("Đây là một kho lưu trữ tự động", message());
        assertFalse(GameMenuScreen.popupOpen);
        Host.press(Host.FIRE);
        Host.press(Host.DOWN);
        // 250 differs from both the new-game 100 and the 3 set below, so the later load proves
        // this overwrite was stored.
        Unit.money = 250;
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertTrue(GameCanvas.confirmShown);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);

        // Tab 1 loads the slot, and the game goes on as saved.
        Unit.money = 3;
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        Host.waitForGame();
        assertEquals(250, Unit.money);

        // Tab 2 is the volume; tab 3 goes back to the title.
        Host.openPauseItem(6);
        Host.waitForState(5);
        Host.press(Host.RIGHT, 2);
        GameCanvas.setVolume(50);
        Host.hold(Host.UP, 4);
        assertTrue(GameCanvas.volume > 50);
        Host.press(Host.RIGHT);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return GameCanvas.getCurrentScreen() == ScreenManager.menu && ScreenManager.menu.state == 2;
            }
        });
    }

    /** The whole game goes into a slot and comes back: level, money, bag, equipment, skills. */
    @Test
    public void saveAndLoadRoundTrip() throws Exception {
        Host.freshGame();
        MIDletBridge.getMIDletAccess().pauseApp();
        // This wait lets the paused loop go idle before the test writes the statics directly.
        Host.pause(GameCanvas.STEP * 3);
        World.player.level = 4;
        World.player.x = 7;
        Unit.money = 321;
        // A fresh game holds 5 in bag slot 2 (ShopTest buys 3 to reach 8), so the 4 checked below
        // means one was removed.
        Unit.removeFromBag(2);
        Unit.equip(World.player, 3, Unit.bag[4]);
        GameMenuScreen.skills[0].level = 3;
        World.handleSubOption(2, 1, 3);
        // Taken after equipping, so the load must restore the attack the weapon gives, not only
        // the weapon.
        int attack = World.player.attack;
        World.save(1);
        Util.reset();
        assertEquals(0, Unit.money);
        assertFalse(GameCanvas.storage.loadSlot(2));
        assertTrue(GameCanvas.storage.loadSlot(1));
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals("Cấp 4 - Làng Fengxia", World.saveNames[1]);
        assertEquals(4, World.player.level);
        assertEquals(7, World.player.x);
        assertEquals(321, Unit.money);
        assertEquals(4, Unit.bag[2].count);
        assertEquals(2, World.player.weapon.id);
        assertEquals(attack, World.player.attack);
        assertEquals(3, GameMenuScreen.skills[0].level);
        assertEquals(3, World.shortcuts[2][1]);
        assertEquals(2, World.quests.size());
        assertTrue(World.loaded);
    }
}
