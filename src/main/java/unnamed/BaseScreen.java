/*
 * Base of every screen, and all of its hooks do nothing by default. GameCanvas runs update and
 * tick each step, then paintBackground and paint each frame, and calls begin first while phase is
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game loop. phase 0 means the screen was just shown: the canvas calls begin before
 * its first paint.
 */
public class BaseScreen {

    public int width;
    public int height;
    public int phase;
    public int screenId;

    public BaseScreen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setState(int phase) {
        this.phase = phase;
    }

    public void load() {
    }

    public void loadResources() {
    }

    public void show() {
    }

    public void update() {
    }

    public void tick() {
    }

    public void begin(Graphics g) {
        // Leaving phase 0 here is what stops the canvas calling begin again, so an override must
        // do the same.
        this.phase = 1;
    }

    public void paint(Graphics g) {
    }

    public void paintBackground(Graphics g) {
    }

    public void onHide() {
    }

    public void release() {
    }
}
