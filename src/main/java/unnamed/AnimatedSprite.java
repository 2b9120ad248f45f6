/*
 * Wraps a Sprite sheet whose grid rows are actions and whose columns are their frames, and tracks
 * one action and the frame within it. setAction picks a row and rewinds to its first column,
 * update moves one column per call until the last, and paint turns the pair into a sheet index,
 * looks up that frame's offset and hands both to the sheet to draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actions on top of a Sprite sheet: action a is grid row a, its frames the row's columns. update
 * steps to the next frame and stops on the last one, where isDone becomes true.
 */
public class AnimatedSprite {

    private Sprite sprite;
    private int action;
    private int frame;
    /** Passed to the sheet as its modifier: Render.DIMMED (129) draws the frames dimmed. */
    public int drawMode;

    public AnimatedSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    public void setAction(int action) {
        this.action = action;
        this.frame = 0;
    }

    public int getAction() {
        return this.action;
    }

    public int getActionCount() {
        // Only whole rows count: 10 frames over 4 columns make 2 actions.
        return this.sprite.frames.length / this.sprite.columns;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /** The sheet frame shown, counted over all actions; setFrame counts within the action. */
    public int getFrame() {
        // The index runs row by row: with 4 columns, action 2 frame 1 gives 2*4+1 = 9.
        return this.action * this.sprite.columns + this.frame;
    }

    public int getFrameCount() {
        return this.sprite.columns;
    }

    public void update() {
        if (this.frame < getFrameCount() - 1) {
            this.frame++;
        }
    }

    public boolean isDone() {
        return this.frame >= getFrameCount() - 1;
    }

    /**
     * Without a Graphics the frame is queued by the sheet, keyed by its y and its layer: sheets
     * drawn over UI panels (actor, weapon, icons) carry a layer that puts them over the panels.
     */
    public void paint(int x, int y, int key, Graphics g) {
        int index = getFrame();
        Frame f = this.sprite.getFrame(index);
        this.sprite.drawFrame(g, x + f.x, y + f.y, index, this.drawMode);
    }
}
