/*
 * Checks the premium SMS offers on the note screen (state 19), opened from pause item 8.
 * Connector.paid decides whether a send succeeds: unpaid, the failure cue shows and nothing is
 * granted; paid, the player is revived with a timer and the screen goes back to its list. The
 * @After method clears the flag so that later tests start unpaid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The premium SMS offers, through the billing stand-in. */
public class NotesTest {

    /**
     * Reads GameCanvas's private static cueText through reflection.
     */
    static String cue() {
        return (String) Host.field(GameCanvas.class, "cueText");
    }

    /** From the pause menu's item 8 to the revival offer's text, scrolled to its end. */
    static void openRevivalOffer() {
        // The list starts in noteState -1 with three titles, and FIRE opens entry 5 with two
        // options.
        Host.freshGame();
        Host.openPauseItem(8);
        Host.waitForState(19);
        assertEquals(3, ScreenManager.gameMenu.noteTitles.size());
        assertEquals(-1, GameMenuScreen.noteState);
        Host.press(Host.FIRE);
        assertEquals(5, GameMenuScreen.noteState);
        assertEquals(2, ScreenManager.gameMenu.noteOptions.length);
        // The text starts at the top of its area and scrolls up a line a press.
        assertEquals(24, ScreenManager.gameMenu.listY);
        // This left soft key leaves smsSending false, so no send starts from it.
        Host.press(Host.SOFT_LEFT);
        assertFalse(GameMenuScreen.smsSending);
        // Twelve downs must move listY above its top of 24; on failure the message gives
        // contentHeight, listY and listLimit.
        Host.press(Host.DOWN, 12);
        assertTrue("" + ScreenManager.gameMenu.contentHeight + " " + ScreenManager.gameMenu.listY + " " + ScreenManager.gameMenu.listLimit, ScreenManager.gameMenu.listY < 24);
    }

    @After
    public void unpaid() {
        // Runs after each test, so a paid test can't leave the flag set.
        lavax.microedition.io.Connector.paid = false;
    }

    @Test
    public void unpaidSendShowsTheFailureAndGrantsNothing() {
        openRevivalOffer();
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return "Gửi tin nhắn không thành công".equals(cue());
            }
        });
        // A failed send grants nothing and keeps the entry open in state 5.
        assertFalse(World.player.revived);
        assertEquals(5, GameMenuScreen.noteState);
        // Back returns to the list, and from the list to the pause menu it was opened from.
        Host.press(Host.SOFT_RIGHT);
        assertEquals(-1, GameMenuScreen.noteState);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(1);
    }

    @Test
    public void paidSendGrantsTheEntry() {
        openRevivalOffer();
        lavax.microedition.io.Connector.paid = true;
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return World.player.revived;
            }
        });
        assertEquals("Gửi thành công", cue());
        // A paid send revives the player with reviveTimer 20, and the screen then returns to the
        // list by itself.
        assertEquals(20, World.player.reviveTimer);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return GameMenuScreen.noteState == -1;
            }
        });
    }
}
