/*
 * Drives the bag screen (pause item 2, state 3) with real key presses and checks the shared static
 * state it changes: Unit.bag, Unit.equipped, World.player and the GameMenuScreen flags. Each test
 * begins with Host.freshGame, so the bag layout in the class comment holds and the cursor starts
 * on bag slot 0 once the screen is open. The first test equips a hat through a picked slot and a
 * sword through the popup, the second uses a potion, toggles recovery and sets a shortcut, and the
 * third scrolls and opens the items that lead to other screens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The new game's bag: 0 the offer letter (type 5), 1 the quest book (6), 2 life potions,
 * 3 mana potions, 4 a second sword, 5 an armour, 6 and 7 hats (7 needs level 8), 8 a ring.
 */
public class BagTest {

    @Test
    public void equipsThroughAPickedSlotAndThroughThePopupWithThePreview() {
        Host.freshGame();
        Unit hat = Unit.bag[6];
        Host.openPauseItem(2);
        Host.waitForState(3);
        // Up from the top bag row is the equipment row; slot 0 takes type 7.
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        // With equipment slot 0 picked, the cursor is back in the bag: seven presses right land on
        // slot 7, the hat that needs level 8, so the next FIRE is refused with a message instead
        // of equipping it.
        Host.press(Host.RIGHT, 7);
        Host.press(Host.FIRE);
        assertEquals("Không đủ cấp", Host.field(GameMenuScreen.class, "messageText"));
        // FIRE closes the message, and one step left is slot 6, the other hat; it moves into
        // equipped[0] and leaves its bag slot empty.
        Host.press(Host.FIRE);
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        assertSame(hat, Unit.equipped[0]);
        assertEquals(null, Unit.bag[6]);

        // Back in the bag, the sword in slot 4 previews its attack over the equipped one.
        Unit sword = Unit.bag[4];
        Unit old = Unit.equipped[3];
        Host.press(Host.DOWN, 2);
        Host.press(Host.RIGHT, 4);
        // statDelta[1] is the preview's attack change, the sword's attributes[0] minus that of the
        // weapon in equipped[3], so a weaker sword would give a negative value.
        assertEquals(sword.attributes[0] - old.attributes[0], ScreenManager.gameMenu.statDelta[1]);
        Host.press(Host.FIRE);
        assertTrue(GameMenuScreen.popupOpen);
        // The popup's first option equips: the old weapon takes the sword's bag slot 4, and the
        // player's weapon image follows the new item.
        Host.press(Host.FIRE);
        assertSame(sword, World.player.weapon);
        assertSame(old, Unit.bag[4]);
        assertEquals("/sword2.png", World.player.weapon.imagePath);
    }

    @Test
    public void consumableIsUsedTogglesRecoveryAndGoesOnAShortcut() {
        Host.freshGame();
        Unit potion = Unit.bag[2];
        Host.openPauseItem(2);
        Host.waitForState(3);
        Host.press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        // Two presses of FIRE on slot 2 open the popup and take its first option, which drinks one
        // potion: hp is back to 100 and the stack's count drops to 4.
        Host.press(Host.FIRE);
        assertEquals(100, World.player.hp);
        assertEquals(4, potion.count);

        Host.press(Host.FIRE);
        Host.press(Host.DOWN, 2);
        // The popup's third option toggles automatic life recovery (Unit.autoHp) and shows a
        // message, which the next FIRE closes.
        Host.press(Host.FIRE);
        assertTrue(Unit.autoHp);
        assertTrue(GameMenuScreen.messageShown);
        Host.press(Host.FIRE);

        // Option 1 opens the direction popup; its second direction takes the potion.
        Host.press(Host.FIRE);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // subMode 100 marks the direction popup; the second direction is one press down.
        assertEquals(100, GameMenuScreen.subMode);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // The second direction's entry, shortcuts[1], now holds 1 and 2.
        assertEquals(1, World.shortcuts[1][0]);
        assertEquals(2, World.shortcuts[1][1]);
    }

    @Test
    public void scrollsTheBagAndOpensQuestsAndTheOfferFromItsItems() {
        Host.freshGame();
        Host.openPauseItem(2);
        Host.waitForState(3);
        // Three rows show; the fourth scrolls by one row.
        Host.press(Host.DOWN, 3);
        // Selection 18 after three rows down shows six slots a row (3 × 6 = 18), and scrollRow 1
        // means the view now starts at row 1.
        assertEquals(18, ((Short) Host.field(ScreenManager.gameMenu, "selection")).intValue());
        assertEquals(1, ((Byte) Host.field(ScreenManager.gameMenu, "scrollRow")).intValue());
        Host.press(Host.UP, 3);
        // Slot 1, the quest book, opens the quest list (state 10), and back returns to the bag in
        // state 3.
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.waitForState(10);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(3);
        // Slot 0, the offer letter, opens the note screen (state 19) with its options loaded.
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.waitForState(19);
        assertNotNull(ScreenManager.gameMenu.noteOptions);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(3);
    }
}
