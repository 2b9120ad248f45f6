/*
 * Checks the quest list (state 10), opened through the quest book in the bag, and the map (state
 * 11), opened with KEY_3. Quest progress is written straight into World.quests before the list
 * opens, and the detail text is read from the menu's private detailText.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The quest list and the map. */
public class QuestAndMapTest {

    static String detail() {
        // Reflection reads detailText from the live menu object.
        return (String) Host.field(ScreenManager.gameMenu, "detailText");
    }

    /** Opens the quests from the quest book in bag slot 1. */
    static void openQuests() {
        Host.openPauseItem(2);
        Host.waitForState(3);
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        Host.waitForState(10);
    }

    @Test
    public void questDetailsFillInTheirProgressMarks() {
        Host.freshGame();
        Quest wolves = (Quest) World.quests.elementAt(0);
        Quest herbs = (Quest) World.quests.elementAt(1);
        // The detail fills its marks from these arrays: 3/8 for the first quest, and 12/5 for the
        // second, whose item progress is shown past its goal.
        wolves.progress[0] = 3;
        herbs.itemProgress[0] = 12;
        herbs.progress[0] = 1;
        openQuests();
        Host.press(Host.FIRE);
        assertEquals("Hãy đánh bại bầy sói quanh làng. Đã diệt 3/8 con.", detail());
        Host.press(Host.SOFT_RIGHT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertEquals("Thu thập thảo dược: 12/5 cây. Đã giao thuốc 1/3 lần.", detail());
        // Once completed, the quest shows its finish text; the cursor is still on the second
        // quest, so the next FIRE opens it.
        herbs.completed = true;
        Host.press(Host.SOFT_RIGHT);
        Host.press(Host.FIRE);
        assertEquals(herbs.finishText, detail());
    }

    @Test
    public void withoutQuestsThePlaceholderShows() {
        Host.freshGame();
        // With every quest removed, the list shows the placeholder text and its tabIndex is 1.
        World.quests.removeAllElements();
        openQuests();
        assertEquals("Không có nhiệm vụ", detail());
        assertEquals(1, ((Byte) Host.field(ScreenManager.gameMenu, "tabIndex")).intValue());
    }

    @Test
    public void mapOpensOnTheCurrentCellPansAndClosesOnBack() {
        Host.freshGame();
        Host.press(Host.KEY_3);
        Host.waitForState(11);
        // The village is row 7, column 0: the view is clamped to the map's bottom-left.
        assertEquals(0, ScreenManager.gameMenu.mapOffsetX);
        // The village's row 7 lies at the map's bottom, so the vertical offset is at its clamped
        // limit of -680.
        assertEquals(-680, ScreenManager.gameMenu.mapOffsetY);
        // Holding right for four steps pans the map, moving mapOffsetX past -40.
        Host.hold(Host.RIGHT, 4);
        assertTrue(ScreenManager.gameMenu.mapOffsetX < -40);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForGame();
    }
}
