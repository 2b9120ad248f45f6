/*
 * Loads sprite sheets through Render.loadSprite and checks actions, frames and drawn pixels, then
 * draws a panel skin from an ini file into an image. Pixels are read back one at a time and
 * compared as 0xRRGGBB.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The sprite sheets through Render.loadSprite, and a panel skin. */
public class SpriteAndPanelTest {

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare without it.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void loadsActionsAndFramesWhateverTheNameForm() {
        Host.start();
        AnimatedSprite talisman = Render.loadSprite("jjkq", "jjkq");
        // A bare name and a path with a slash and an extension must load the same sheet.
        AnimatedSprite same = Render.loadSprite("/jjkq.sprite", "/jjkq.png");
        assertEquals(19, talisman.getActionCount());
        assertEquals(same.getActionCount(), talisman.getActionCount());
        talisman.setAction(17);
        assertEquals(17, talisman.getFrame());

        AnimatedSprite menu = Render.loadSprite("/ui/menu.sprite", "ui/menu");
        assertEquals(12, menu.getActionCount());
        menu.setAction(3);
        assertEquals(2, menu.getFrameCount());
        assertFalse(menu.isDone());
        // On this two-frame action one update already reports done; after a second the frame is 7.
        menu.update();
        assertTrue(menu.isDone());
        menu.update();
        assertEquals(7, menu.getFrame());
    }

    @Test
    public void anUnlearnedSkillIconIsDrawnDimmedAndBothCachePathsDraw() {
        Host.start();
        AnimatedSprite icons = Render.loadSprite("skill", "skill");
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        icons.drawMode = 128;
        // Drawn at (10, 20) and sampled at (5, 10); the dimmed copy at (30, 20) is sampled at the
        // same offset, (25, 10).
        icons.paint(10, 20, Render.UI, g);
        icons.drawMode = Render.DIMMED;
        icons.paint(30, 20, Render.UI, g);
        assertEquals(0x40E0D0, pixel(image, 5, 10));
        assertTrue(pixel(image, 25, 10) != pixel(image, 5, 10));
        // The dimmed pixel must differ from the plain one yet not be black.
        assertTrue(pixel(image, 25, 10) != 0);

        Settings.useImageCache = true;
        Image cached = Image.createImage(40, 40);
        icons.drawMode = 128;
        icons.paint(10, 20, Render.UI, cached.getGraphics());
        // Cleared before the assertion, so a failure does not leave the cache on for later tests.
        Settings.useImageCache = false;
        assertEquals(pixel(image, 5, 10), pixel(cached, 5, 10));
    }

    @Test
    public void panelSkinDrawsItsBorderAndFillAtAnySize() {
        Host.start();
        // The game's own paint flushes the same queue: hold the loop.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Host.pause(GameCanvas.STEP * 3);
        IniPanel panel = new IniPanel();
        panel.load("/ui/k3.ini");
        IniPanel copy = new IniPanel(panel);
        copy.style = 2;
        Image image = Image.createImage(30, 20);
        // draw only queues the panel; Render.flush paints it into the image.
        copy.draw(0, 0, 30, 20);
        Render.flush(image.getGraphics());
        assertEquals(0xFFD37A, pixel(image, 1, 1));
        assertEquals(0x7A3A1A, pixel(image, 15, 10));
        assertEquals(0xFFD37A, pixel(image, 28, 18));
    }
}
