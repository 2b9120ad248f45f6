package unnamed;

/**
 * The helpers under the name the title menu and Sprite use.
 */
public class TextUtil extends Util {
}
