package unnamed;

/**
 * The renderer under the name the title menu and Sprite use.
 */
public class Draw extends Render {
}
