/*
 * load reads a panel skin once, and draw then queues it as two UI-layer rectangles: the border
 * colour at full size and the fill inset by the border width. The copy constructor duplicates all
 * three settings, so a copy can be changed on its own.
 */
package unnamed;

/**
 * A panel skin from a /ui/*.ini file of key=value lines: fill and border colours (hex) and style,
 * the border width in pixels (a value in hex like the colours). draw and drawVertical paint it at any size.
 */
public class IniPanel {

    public int style = 1;
    private int fill;
    private int border;

    public IniPanel() {
    }

    public IniPanel(IniPanel other) {
        this.style = other.style;
        this.fill = other.fill;
        this.border = other.border;
    }

    public void load(String path) {
        String[] lines = Util.split(Util.readText(path), '\n');
        for (int i = 0; i < lines.length; i++) {
            // Lines without '=' are skipped, and every other value is parsed as hex, so a non-hex
            // value throws; unknown keys are ignored.
            int eq = lines[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = lines[i].substring(0, eq).trim();
            int value = Integer.parseInt(lines[i].substring(eq + 1).trim(), 16);
            if (key.equals("fill")) {
                this.fill = value;
            } else if (key.equals("border")) {
                this.border = value;
            } else if (key.equals("style")) {
                this.style = value;
            }
        }
    }

    public void draw(int x, int y, int w, int h) {
        // style serves as the border width: style 1 leaves a 1 px border.
        drawVertical(x, y, w, h, this.style);
    }

    /** The skin for an upright bar, with the border width given instead of the panel's. */
    public void drawVertical(int x, int y, int w, int h, int borderWidth) {
        Render.fillRect((byte) 1, x, y, w, h, true, 20, this.border, Render.UI);
        // For example, a 40x20 bar with width 2 gets a 36x16 fill at (x+2, y+2).
        Render.fillRect((byte) 1, x + borderWidth, y + borderWidth, w - 2 * borderWidth, h - 2 * borderWidth, true, 20, this.fill, Render.UI);
    }
}
