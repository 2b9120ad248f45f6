/*
 * Learns, refuses and upgrades skills on the pause menu's skill screen by keys. Points drop to 2
 * after the first learn and to 0 after learning row 1 and one upgrade. The second test empties the
 * points first, so only that can block the learn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The skill tree's first rows: 0 skill 19, 1 skill 18, 2 skill 27 (no prerequisites), 5 skill
 * 34 (after 18, level 5).
 */
public class SkillsTest {

    static String message() {
        return (String) Host.field(GameMenuScreen.class, "messageText");
    }

    @Test
    public void learnsWithPrerequisitesLevelAndPointsThenUpgradesAndSetsAShortcut() {
        Host.freshGame();
        SkillNode[] skills = GameMenuScreen.skills;
        Host.openPauseItem(4);
        Host.waitForState(4);
        Host.press(Host.FIRE);
        assertTrue(GameCanvas.confirmShown);
        Host.press(Host.FIRE);
        assertEquals(1, skills[0].level);
        assertEquals(2, World.player.skillPoints);
        Host.press(Host.FIRE);

        Host.press(Host.RIGHT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // The refusal names skills[1], the prerequisite of row 5, so right then down is expected
        // to land on row 5.
        assertEquals(skills[1].name + "Không học", message());
        Host.press(Host.FIRE);
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals(1, skills[1].level);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // Now the prerequisite is met, but a fresh player is level 1, below the 5 that row 5
        // needs, so it stays unlearned.
        assertTrue(message().startsWith("Đánh giá hiện tại"));
        assertEquals(0, skills[5].level);
        Host.press(Host.FIRE);

        // A learned skill's popup: option 0 upgrades after the question.
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        assertTrue(GameMenuScreen.popupOpen);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals(2, skills[1].level);
        assertEquals(0, World.player.skillPoints);
        Host.press(Host.FIRE);

        // Level 5 is the last.
        skills[1].level = 5;
        World.player.skillPoints = 1;
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals("Cấp kỹ năng đã đủ", message());
        Host.press(Host.FIRE);

        // Option 1 puts the skill on the first direction's shortcut.
        Host.press(Host.FIRE);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals(2, World.shortcuts[0][0]);
        assertEquals(1, World.shortcuts[0][1]);
    }

    @Test
    public void noPointsOpensNoteEntry12() {
        Host.freshGame();
        World.player.skillPoints = 0;
        Host.openPauseItem(4);
        Host.waitForState(4);
        // Row 2 has no prerequisites, so only the empty points can send it to note entry, with
        // noteState 6.
        Host.press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        Host.waitForState(19);
        assertEquals(6, GameMenuScreen.noteState);
        Host.press(Host.FIRE);
        Host.press(Host.SOFT_RIGHT);
        Host.waitForState(4);
    }
}
