/*
 * Central image cache and deferred draw queue. Images load on first use by id and stay cached
 * until unloaded. The sheets that loadSprite registers are kept by image id, so single frames can
 * be cut from them and cached too. Each queue call stores an Op sorted by key. GameCanvas.paint
 * calls flush once per frame after the screen's paint, which draws every Op in key order and
 * empties the queue. Dimming and fades both go through shade, which lays a cached translucent
 * black image over an area.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id and the draw queue. Numbered images are /img/ID.png; named images get ids from
 * NAMED up. Calls without a Graphics are queued and drawn by flush in the order of their key,
 * calls with the same key in the order they came: world sprites pass their y, the UI 2000.
 */
public class Render {

    /**
     * Ids below NAMED are numbered files; NAMED + i is the i-th registered name.
     */
    static final int NAMED = 1000;
    /**
     * World sprites keyed by their y stay below UI draws as long as y is under 2000.
     */
    static final int UI = 2000;
    /** drawMode of a sprite drawn dimmed, as an unlearned skill. */
    static final int DIMMED = 129;
    private static final int IMAGE = 0;
    private static final int TEXT = 1;
    private static final int LINE = 2;
    private static final int RECT = 3;

    /**
     * images maps id to loaded Image, names holds registered paths at index id - NAMED, sheets
     * maps an image id to its Sprite grid, and frameImages holds cut frames by frame key.
     */
    private static Hashtable images = new Hashtable();
    private static Vector names = new Vector();
    private static Hashtable sheets = new Hashtable();
    private static Hashtable frameImages = new Hashtable();
    private static Vector queue = new Vector();
    /**
     * The last shade image and its alpha, reused while the size and alpha repeat.
     */
    private static Image shadeImage;
    private static int shadeAlpha;

    /** One queued call. */
    private static class Op {
        int type;
        int key;
        Image image;
        String text;
        int[] v;
        int[] clip;
    }

    /** Registers the image named like the file, any ending replaced by .png; -1 if it is missing. */
    public static short registerImage(String file) {
        String path = "/" + baseName(file) + ".png";
        // Only existence is checked here; getImage loads the image later.
        if (Render.class.getResourceAsStream(path) == null) {
            return -1;
        }
        // Registering the same file again returns the same id, and names only grows.
        if (!names.contains(path)) {
            names.addElement(path);
        }
        return (short) (NAMED + names.indexOf(path));
    }

    /** "jjkq", "/jjkq.sprite" and "ui/menu" all name the same files: jjkq and ui/menu. */
    static String baseName(String file) {
        String name = file.startsWith("/") ? file.substring(1) : file;
        int dot = name.lastIndexOf('.');
        // The dot counts as an ending only if it comes after the last slash: "/jjkq.sprite" gives
        // jjkq, while a dot in a folder name stays.
        if (dot > name.lastIndexOf('/')) {
            name = name.substring(0, dot);
        }
        return name;
    }

    static Image getImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            // An id at or above NAMED that was never registered fails in elementAt.
            String path = id >= NAMED ? (String) names.elementAt(id - NAMED) : "/img/" + id + ".png";
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                // Wrapped so the failure shows which path is missing.
                throw new RuntimeException("missing image " + path);
            }
            images.put(key, image);
        }
        return image;
    }

    public static void preloadImage(int id) {
        getImage(id);
    }

    public static void unloadImage(int id) {
        // Only the cache entry goes; the next getImage reads the file again.
        images.remove(new Integer(id));
    }

    public static int getImageWidth(int id) {
        return getImage(id).getWidth();
    }

    public static int getImageSize(int id) {
        return getImage(id).getWidth();
    }

    public static void drawImage(int id, int x, int y, int anchor) {
        Image image = getImage(id);
        queueImage(image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, 0, 0, UI);
    }

    public static void drawImageTransformed(int id, int x, int y, int anchor, int transform, int key) {
        Image image = getImage(id);
        queueImage(image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, 0, key);
    }

    public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor) {
        queueImage(getImage(id), x, y, sx, sy, w, h, anchor, 0, 0, UI);
    }

    public static void drawRegionTransformed(int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int key) {
        queueImage(getImage(id), x, y, sx, sy, w, h, anchor, transform, 0, key);
    }

    public static void queueRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, int modifier, int key) {
        queueImage(getImage(id), x, y, sx, sy, w, h, anchor, 0, modifier, key);
    }

    public static void queueFrame(int id, int x, int y, int frame, int w, int h, int anchor, int modifier, int key, boolean mirrored) {
        queueImage(getFrameImage(id, frame, modifier, mirrored), x, y, 0, 0, w, h, anchor, 0, modifier, key);
    }

    public static void drawRegion(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int modifier) {
        paintImage(g, getImage(id), x, y, sx, sy, w, h, anchor, 0, modifier);
    }

    public static void drawImageRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int modifier, boolean mirrored) {
        paintImage(g, image, x, y, sx, sy, w, h, anchor, mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, modifier);
    }

    /** The frame cut from the sheet of a loaded sprite once and kept. */
    public static Image getFrameImage(int id, int frame, int modifier, boolean mirrored) {
        // The key is id*4096 + frame*2 + mirror bit, distinct while frame < 2048: image 1000,
        // frame 5, mirrored gives 4096011. modifier is not part of it, since dimming is applied
        // when the frame is painted.
        Integer key = new Integer(id * 4096 + frame * 2 + (mirrored ? 1 : 0));
        Image image = (Image) frameImages.get(key);
        if (image == null) {
            // The image id must have come through loadSprite, which puts its sheet here.
            Sprite sheet = (Sprite) sheets.get(new Integer(id));
            // Frames are laid out row by row: with 4 columns of 16x24, frame 6 is cut at (32, 24).
            image = Image.createImage(getImage(id), frame % sheet.columns * sheet.frameWidth, frame / sheet.columns * sheet.frameHeight,
                    sheet.frameWidth, sheet.frameHeight, mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0);
            frameImages.put(key, image);
        }
        return image;
    }

    public static void drawString(String text, int x, int y, int anchor, int color, int key) {
        queueText(text, x, y, anchor, color, null, key);
    }

    public static void drawClippedString(String text, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, int color, int key) {
        queueText(text, x, y, anchor, color, new int[]{clipX, clipY, clipW, clipH}, key);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int anchor, int color, int key) {
        // The anchor is not stored, so lines and rectangles are drawn from their coordinates as
        // given.
        queue(LINE, null, null, new int[]{x1, y1, x2, y2, color}, null, key);
    }

    public static void drawClippedLine(int x1, int y1, int x2, int y2, int clipX, int clipY, int clipW, int clipH, int anchor, int color, int key) {
        queue(LINE, null, null, new int[]{x1, y1, x2, y2, color}, new int[]{clipX, clipY, clipW, clipH}, key);
    }

    /** mode is kept for the callers' form: every rectangle here is plain. */
    public static void fillRect(byte mode, int x, int y, int w, int h, boolean filled, int anchor, int color, int key) {
        queue(RECT, null, null, new int[]{x, y, w, h, color, filled ? 1 : 0}, null, key);
    }

    /** The sprite's frames are cut from imageFile, which may differ from the sheet's own image. */
    public static AnimatedSprite loadSprite(String spriteFile, String imageFile) {
        Sprite sprite = Sprite.load("/" + baseName(spriteFile) + ".sprite");
        // The image id comes from imageFile, so sprites that share a layout file but not an image
        // get separate sheet entries; loading the same image again replaces its entry.
        sprite.imageId = registerImage(imageFile);
        sheets.put(new Integer(sprite.imageId), sprite);
        return new AnimatedSprite(sprite);
    }

    public static AnimatedSprite loadWeaponSprite(Unit weapon) {
        // Every weapon uses the sword layout with the weapon's own image.
        return loadSprite("/sword.sprite", weapon.imagePath);
    }

    public static MenuContext loadScript(String path, MenuListener listener) {
        return new MenuContext(path, listener);
    }

    private static void queueImage(Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int modifier, int key) {
        queue(IMAGE, image, null, new int[]{x, y, sx, sy, w, h, anchor, transform, modifier}, null, key);
    }

    private static void queueText(String text, int x, int y, int anchor, int color, int[] clip, int key) {
        queue(TEXT, null, text, new int[]{x, y, anchor, color}, clip, key);
    }

    /**
     * synchronized like flush, so queue and flush never touch the vector at the same time.
     */
    private static synchronized void queue(int type, Image image, String text, int[] v, int[] clip, int key) {
        Op op = new Op();
        op.type = type;
        op.image = image;
        op.text = text;
        op.v = v;
        op.clip = clip;
        op.key = key;
        // Searching from the end keeps calls of the same key in order, and most calls are UI.
        int at = queue.size();
        // Insertion keeps the queue sorted by key and stable: adding 150 to keys 100, 2000, 2000
        // puts it at index 1, and a new 2000 goes after the existing ones.
        while (at > 0 && ((Op) queue.elementAt(at - 1)).key > key) {
            at--;
        }
        queue.insertElementAt(op, at);
    }

    /** Draws and empties the queue. */
    static synchronized void flush(Graphics g) {
        for (int i = 0; i < queue.size(); i++) {
            Op op = (Op) queue.elementAt(i);
            int[] v = op.v;
            // Each Op sets its own clip, and the clip is reset to the full screen after it, so one
            // clipped draw never narrows the next.
            if (op.clip != null) {
                g.setClip(op.clip[0], op.clip[1], op.clip[2], op.clip[3]);
            }
            switch (op.type) {
                case IMAGE:
                    paintImage(g, op.image, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
                    break;
                case TEXT:
                    g.setFont(GameCanvas.font);
                    g.setColor(v[3]);
                    g.drawString(op.text, v[0], v[1], v[2]);
                    break;
                case LINE:
                    g.setColor(v[4]);
                    g.drawLine(v[0], v[1], v[2], v[3]);
                    break;
                default:
                    g.setColor(v[4]);
                    if (v[5] != 0) {
                        g.fillRect(v[0], v[1], v[2], v[3]);
                    } else {
                        // drawRect covers w+1 by h+1 pixels, so w-1 and h-1 make the outline
                        // exactly w by h.
                        g.drawRect(v[0], v[1], v[2] - 1, v[3] - 1);
                    }
                    break;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Emptied after drawing, so each frame's queue starts fresh, and anything queued outside a
        // paint shows on the next one.
        queue.removeAllElements();
    }

    private static void paintImage(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int transform, int modifier) {
        if (anchor == 0) {
            // drawRegion rejects an anchor of 0, so 0 stands for top-left.
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
        if (modifier == DIMMED) {
            // The dimmed area starts at the drawn box's top-left, worked out from the anchor:
            // HCENTER|BOTTOM at (120, 200) with 16x24 gives (112, 176), and alpha 160 darkens it.
            int left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
            int top = (anchor & Graphics.VCENTER) != 0 ? y - h / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
            shade(g, left, top, w, h, 160);
        }
    }

    /** Black of the given alpha (0 to 255) over the area; the last shade made is kept. */
    static void shade(Graphics g, int x, int y, int w, int h, int alpha) {
        // Alpha 0 or less draws nothing, which is how a fully shown fade skips the shade.
        if (alpha <= 0) {
            return;
        }
        if (shadeImage == null || shadeImage.getWidth() != w || shadeImage.getHeight() != h || shadeAlpha != alpha) {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                // Each pixel is black with the given alpha in the top byte: 160 gives 0xA0000000.
                pixels[i] = alpha << 24;
            }
            // The host's drawRGB drops the alpha; an image made with it keeps it.
            shadeImage = Image.createRGBImage(pixels, w, h, true);
            shadeAlpha = alpha;
        }
        g.drawImage(shadeImage, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
