/*
 * Opens the shop from a fresh game, which starts with 100 money and 5 potions in bag slot 2, and
 * drives buying, selling and note entry by keys. The third test grows the static ring table to 18
 * goods and only checks that painting the 12-slot grid does not throw. The table is cut back in
 * finally so later tests see one ring.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The keeper's goods: 0 and 1 potions (15 each), 2 to 4 swords (4 is paid by SMS), 5 and
 * 6 hats, 7 and 8 armours, 9 a ring.
 */
public class ShopTest {

    static void openShop() {
        Host.freshGame();
        // Three ups then fire reach the keeper; state 16 is the shop.
        Host.press(Host.UP, 3);
        Host.press(Host.FIRE);
        Host.waitForState(16);
    }

    @Test
    public void buysSellsAndChecksMoneyAndTheOffers() {
        openShop();
        Unit potions = Unit.bag[2];
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        // The quantity starts at 1 and two rights make 3: 100 - 3 × 15 = 55 money, 5 + 3 = 8
        // potions.
        assertEquals(100 - 3 * 15, Unit.money);
        assertEquals(8, potions.count);

        // Four more cost 60: too little money opens note entry 1, which comes back to the shop.
        Host.press(Host.FIRE);
        Host.press(Host.RIGHT, 3);
        Host.press(Host.FIRE);
        Host.waitForState(19);
        assertEquals(55, Unit.money);
        Host.press(Host.FIRE);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(16);

        // Goods of price type 10 to 19 go through note entry 3.
        Host.press(Host.RIGHT, 4);
        Host.press(Host.FIRE);
        Host.waitForState(19);
        assertEquals(3, GameMenuScreen.noteState);
        // The note entry must hold the very same Unit the shop offered, not a copy.
        assertSame(ScreenManager.gameMenu.buyUnit, Host.field(ScreenManager.gameMenu, "selectedUnit"));
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(16);

        // Selling starts at the whole stack; left lowers the quantity.
        Host.press(Host.DOWN, 2);
        Host.press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        // The sale starts at the stack of 8; five lefts leave 3, sold at 5 each: 55 + 15 = 70
        // money, 8 - 3 = 5 potions.
        Host.press(Host.LEFT, 5);
        Host.press(Host.FIRE);
        assertEquals(55 + 3 * 5, Unit.money);
        assertEquals(5, potions.count);

        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();
    }

    @Test
    public void aFullBagStopsThePurchase() {
        openShop();
        for (int i = 0; i < Unit.bagSize; i++) {
            if (Unit.bag[i] == null) {
                // Every empty slot gets a unit, so no room is left for the good chosen below.
                Unit.bag[i] = Unit.create(3, 3, 1);
            }
        }
        Host.press(Host.UP);
        Host.press(Host.RIGHT, 5);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals("Cột vật phẩm", Host.field(GameMenuScreen.class, "messageText"));
        // Money stays at the starting 100, so the refusal came before any charge.
        assertEquals(100, Unit.money);
    }

    @Test
    public void moreGoodsThanSlotsAreDrawnInTheTwelveSlots() {
        // Eight more rings make 18 goods for the 12 slots of the grid.
        Vector rings = (Vector) Host.field(Unit.accessoryTable(), "rows");
        for (int i = 0; i < 8; i++) {
            rings.addElement(rings.elementAt(0));
        }
        try {
            openShop();
            // The game's own paint flushes the same queue: hold the loop.
            MIDletBridge.getMIDletAccess().pauseApp();
            Host.pause(GameCanvas.STEP * 3);
            ScreenManager.gameMenu.paint(Image.createImage(240, 320).getGraphics());
        } finally {
            rings.setSize(1);
        }
    }
}
