/*
 * Holds the per-frame placement that AnimatedSprite.paint adds to the paint point; the constructor
 * keeps only x, y and layer.
 */
package unnamed;

/**
 * One frame of a sprite sheet: where its top-left goes relative to the point the sprite is painted
 * at, and its draw layer. Its size and box points are read but not used by this game.
 */
public class Frame {

    public int x;
    public int y;
    public int layer;

    public Frame(int x, int y, int width, int height, int layer, int[] points) {
        this.x = x;
        this.y = y;
        this.layer = layer;
    }
}
