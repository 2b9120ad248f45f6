/*
 * Static helpers the rest of the game shares: splitting and parsing table text, random numbers and
 * rectangle tests, and word wrapping measured with GameCanvas.font and drawn through Render. It
 * also has big- or little-endian readers over an InputStream, loading of a UTF-8 resource, and
 * reset. reset replaces the player, bag and equipment objects and empties the shared Vectors, so
 * anything still holding the old objects no longer sees the live game. World.newGame and
 * World.loadSlot call it before filling the state again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text layout, number and bar drawing, string and table helpers, the binary readers Sprite uses,
 * and reset, which clears the game before a load or a new game.
 */
public class Util {

    /**
     * Cleared by reset along with the rest of the game.
     */
    public static String pendingText = "";
    private static Random random = new Random();

    /**
     * Every separator yields a part, so empty parts are kept. "a,,b" gives a, an empty part and b,
     * and a text with no separator gives a single part.
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Each part is trimmed before parsing, and a part that is not a number throws
     * NumberFormatException.
     */
    public static int[] toIntArray(String[] texts) {
        int[] values = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            values[i] = Integer.parseInt(texts[i].trim());
        }
        return values;
    }

    public static String[] column(DataTable table, int col) {
        String[] values = new String[table.size()];
        for (int row = 0; row < values.length; row++) {
            values[row] = table.get(row, col);
        }
        return values;
    }

    /** min to max, both included. */
    public static int random(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min, so random(3, 5) draws from 0 to 2 and
        // returns 3, 4 or 5. max must not be below min, because nextInt needs a positive bound.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not count: x1 0 with w1 10 against x2 10 gives 10 < 10, which
        // is false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Debug output; this build keeps it quiet. */
    public static void log(Object message) {
    }

    /** Breaks text into lines no wider than width, at spaces and at line breaks. */
    public static void wrapText(Vector lines, String text, int width) {
        String[] paragraphs = split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(paragraphs[p], ' ');
            String line = "";
            for (int w = 0; w < words.length; w++) {
                // Each word is tried on the current line. Only a non-empty line is broken, so a
                // single word wider than width still gets a line of its own.
                String next = line.length() == 0 ? words[w] : line + " " + words[w];
                if (line.length() > 0 && GameCanvas.font.stringWidth(next) > width) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = next;
                }
            }
            // The last line of each paragraph is always added, even when empty, so blank lines in
            // the text stay as empty lines.
            lines.addElement(line);
        }
    }

    /** Wrapped text from (x, y), one font line after another. */
    public static void drawWrappedText(String text, int x, int y, int width, int anchor, int color) {
        Vector lines = new Vector();
        wrapText(lines, text, width);
        for (int i = 0; i < lines.size(); i++) {
            Render.drawString((String) lines.elementAt(i), x, y + i * GameCanvas.fontHeight, anchor, color, Render.UI);
        }
    }

    /** Wrapped text cut to the box; with BOTTOM the lines are centred on y, with HCENTER on x. */
    public static void drawTextBox(String text, int x, int y, int width, int height, int anchor, int color) {
        Vector lines = new Vector();
        wrapText(lines, text, width);
        int top = y;
        // For 3 lines of height 12, top moves 18 above y and the anchor becomes TOP, so the block
        // is centred vertically on y.
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - lines.size() * GameCanvas.fontHeight / 2;
            anchor = anchor & ~Graphics.BOTTOM | Graphics.TOP;
        }
        // When centred, the clip box starts half a width left of x, so it covers the centred
        // lines.
        int left = (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : x;
        for (int i = 0; i < lines.size(); i++) {
            Render.drawClippedString((String) lines.elementAt(i), x, top + i * GameCanvas.fontHeight, left, top, width, height, anchor, color, Render.UI);
        }
    }

    /** style 0 plain, 1 a raised value, 2 a lowered one. Right-aligned at x. */
    public static void drawNumber(int style, String number, int x, int y, int key) {
        int color = style == 1 ? 0x40FF40 : style == 2 ? 0xFF4040 : 0xFFFFFF;
        Render.drawString(number, x, y, 24, color, key);
    }

    public static void drawBar(int x, int y, int width, int height, int[] colors, int borderColor) {
        // The fill is drawn first and the outline after, so the border lies over the fill's edge.
        Render.fillRect((byte) 1, x, y, width, height, true, 20, colors[0], Render.UI);
        Render.fillRect((byte) 1, x, y, width, height, false, 20, borderColor, Render.UI);
    }

    /** order 0 reads the high byte first, order 1 the low byte first. */
    public static int readInt(InputStream in, int order) throws IOException {
        // Masking with 0xFFFF stops a negative short from filling the high half with sign bits.
        // With halves 0x0001 then 0x0002, order 0 gives 0x00010002 and order 1 gives 0x00020001.
        int first = readShort(in, order) & 0xFFFF;
        int second = readShort(in, order) & 0xFFFF;
        return order == 0 ? first << 16 | second : second << 16 | first;
    }

    public static short readShort(InputStream in, int order) throws IOException {
        // Masking with 0xFF keeps negative bytes from sign-extending. Bytes 0x34 then 0x12 give
        // 0x3412 with order 0 and 0x1234 with order 1.
        int first = readByte(in) & 0xFF;
        int second = readByte(in) & 0xFF;
        return (short) (order == 0 ? first << 8 | second : second << 8 | first);
    }

    public static byte readByte(InputStream in) throws IOException {
        int value = in.read();
        // read returns -1 at the end, and turning that into IOException stops the readers above
        // from taking -1 as a byte.
        if (value < 0) {
            throw new IOException("end of data");
        }
        return (byte) value;
    }

    /** A UTF-8 text resource. */
    static String readText(String path) {
        try {
            InputStream in = Util.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character is never
            // split.
            while ((b = in.read()) >= 0) {
                bytes.write(b);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // The IOException becomes unchecked and carries the path.
            throw new RuntimeException("cannot read " + path);
        }
    }

    /** Clears the game: player, bag, equipment, money, quests, skills and the world. */
    public static void reset() {
        // Fresh objects replace the player, shortcuts, bag and equipment rather than being
        // cleared, so references kept from before the reset go stale.
        World.loaded = false;
        World.player = new PlayerStats();
        World.quests.removeAllElements();
        World.items.removeAllElements();
        World.shortcuts = new int[4][];
        // Both arrays are walked with the length of units, so unitStates must be at least as long;
        // both are 32.
        for (int i = 0; i < World.units.length; i++) {
            World.units[i] = null;
            World.unitStates[i] = 0;
        }
        Unit.bag = new Unit[Unit.bagSize];
        Unit.equipped = new Unit[4];
        Unit.money = 0;
        Unit.autoHp = false;
        Unit.autoMp = false;
        GameMenuScreen.talismanUnlocked = false;
        // Skill levels live in GameMenuScreen, so they are reset there.
        GameMenuScreen.resetSkills();
        pendingText = "";
    }
}
