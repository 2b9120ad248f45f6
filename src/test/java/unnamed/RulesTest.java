/*
 * Tests the rules under the screens directly, without the emulator: equipping and using items,
 * stacking in the bag, key masks and their latching, and script calls. The class itself is the
 * MenuListener for the script test and records each command into calls. emptyBag replaces the
 * static bag and equipment before each test, since those arrays are shared with every other test
 * in the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The item, key and script rules the screens rest on, without the host. */
public class RulesTest implements MenuListener {

    /**
     * Collects each script command and the values popped for it, separated by spaces.
     */
    private StringBuffer calls = new StringBuffer();
    /**
     * The script left waiting by the "wait" command, resumed later by the test.
     */
    private MenuContext waiting;

    @Before
    public void emptyBag() {
        // Fresh arrays, so that items left by earlier tests can't change stacking, fullness or the
        // equipped stats.
        Unit.bag = new Unit[Unit.bagSize];
        Unit.equipped = new Unit[4];
    }

    @Test
    public void equipRefusesATooHighLevelAndTheStatsFollowWhatIsWorn() {
        PlayerStats player = new PlayerStats();
        player.refresh();
        int attack = player.attack;
        // A fresh player is refused this item, and equipped[0] stays empty.
        assertFalse(Unit.equip(player, 0, Unit.create(7, 2, 1)));
        assertNull(Unit.equipped[0]);
        Unit sword = Unit.create(0, 2, 1);
        assertTrue(Unit.equip(player, 3, sword));
        assertSame(sword, player.weapon);
        // Wearing the sword in slot 3 adds 12 to attack, and refresh is not called again here.
        assertEquals(attack + 12, player.attack);
    }

    @Test
    public void useRestoresLifeOrManaUpToTheMaximumAndOnlyForConsumables() {
        PlayerStats player = new PlayerStats();
        player.refresh();
        player.hp = player.maxHp - 20;
        assertTrue(Unit.use(player, Unit.create(2, 1, 1)));
        // Restoring 20 hp on a player 20 short stops exactly at maxHp.
        assertEquals(player.maxHp, player.hp);
        assertTrue(Unit.use(player, Unit.create(2, 2, 1)));
        assertEquals(30, player.mp);
        // A non-consumable is not used and returns false.
        assertFalse(Unit.use(player, Unit.create(0, 1, 1)));
    }

    @Test
    public void consumablesStackAndTheBagFills() {
        Unit potion = Unit.create(2, 1, 0);
        assertTrue(Unit.addToBag(potion));
        // The same potion added twice stacks into one slot with count 2, and two removals empty
        // it.
        assertTrue(Unit.addToBag(potion));
        assertEquals(2, Unit.bag[0].count);
        Unit.removeFromBag(0);
        Unit.removeFromBag(0);
        assertNull(Unit.bag[0]);
        for (int i = 0; i < Unit.bagSize; i++) {
            // bagSize of these items fill every slot, so nothing more fits.
            assertTrue(Unit.addToBag(Unit.create(3, 3, 0)));
        }
        assertTrue(Unit.isBagFull());
        assertFalse(Unit.addToBag(potion));
        // Neither call adds the potion to the full bag, since there is no stack of it to join.
        assertFalse(Unit.tryAddToBag(potion));
    }

    @Test
    public void keysMapToTheMasksTheScreensTest() {
        // '3' maps to 16, '5' to 0x40, the soft keys to 0x40000 and 0x80000, and UP and FIRE, with
        // their game actions, to 0x2000 and 0x20000.
        assertEquals(16, Input.mask('3', 0));
        assertEquals(0x40, Input.mask('5', 0));
        assertEquals(0x40000, Input.mask(Input.SOFT_LEFT, 0));
        assertEquals(0x80000, Input.mask(Input.SOFT_RIGHT, 0));
        assertEquals(0x2000, Input.mask(Host.UP, Canvas.UP));
        assertEquals(0x20000, Input.mask(Host.FIRE, Canvas.FIRE));
        Input.clear();
        Input.press(0x2000);
        Input.release(0x2000);
        Input.latch();
        // 8200 is 0x2008, which holds the 0x2000 bit, so the press counts for one latch only; the
        // next latch clears it.
        assertTrue(Input.isPressed(8200));
        Input.latch();
        assertFalse(Input.isPressed(8200));
        Input.press(0x4000);
        Input.latch();
        Input.latch();
        // 16896 is 0x4200, which holds 0x4000: after two latches the held key is no longer pressed
        // but still down.
        assertFalse(Input.isPressed(16896));
        assertTrue(Input.isDown(16896));
    }

    public void onScriptCall(MenuContext script, String command) {
        calls.append(command).append(' ');
        // "pair" pops a boolean and then a string, "two" pushes the int 2, and "wait" keeps the
        // script and marks it not done so that it stops.
        if (command.equals("pair")) {
            calls.append(script.popBoolean()).append(' ').append(script.popString()).append(' ');
        } else if (command.equals("two")) {
            script.pushInt(2);
        } else if (command.equals("wait")) {
            waiting = script;
            script.setDone(false);
        }
    }

    @Test
    public void scriptsBranchPopInOrderAndWaitForTheirCommand() {
        MenuContext script = new MenuContext("/rules.s", this);
        script.run("main");
        // The text pins the order of the commands and the popped values up to the wait.
        assertEquals("pair true a b two two wait ", calls.toString());
        waiting.pushBoolean(true);
        waiting.setDone(true);
        // Pushing true and marking the script done resumes it, and it goes on to call "yes".
        assertEquals("pair true a b two two wait yes ", calls.toString());
    }
}
