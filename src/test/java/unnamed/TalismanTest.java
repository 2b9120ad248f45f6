/*
 * Opens the talisman from the pause menu, picks a choice by keys and checks the unlock's effects,
 * then checks that reopening gives only a message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The talisman rolls, unlocks once with the flash and the shake, then says so. */
public class TalismanTest {

    @Test
    public void rollsConfirmsAndUnlocksOnce() {
        Host.freshGame();
        Host.openPauseItem(10);
        Host.waitForState(7);
        // The roll is waited to index 2 so that one down gives a known 3.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return ScreenManager.gameMenu.rollIndex == 2;
            }
        });
        // Down rolls forward by one: the second choice is Mộc.
        Host.press(Host.DOWN);
        assertEquals(3, ScreenManager.gameMenu.rollIndex);
        Host.press(Host.FIRE);
        Host.waitForGame();
        assertTrue(GameMenuScreen.talismanUnlocked);
        assertEquals("Phép Mộc", Host.field(GameCanvas.class, "cueText"));
        assertEquals(16777215, World.flashColor);
        assertEquals(3, World.shakeX);

        Host.openPauseItem(10);
        assertEquals("Đã kích hoạt phép", Host.field(GameMenuScreen.class, "messageText"));
        // State 1 rather than the roll's 7 shows the roll does not open again.
        assertEquals(1, GameMenuScreen.currentState);
    }
}
