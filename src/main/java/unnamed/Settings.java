/*
 * Holds a global drawing switch, off unless changed at run time.
 */
package unnamed;

public class Settings {

    /** Frames are cut once into images of their own instead of clipped from the sheet each time. */
    public static boolean useImageCache = false;
}
