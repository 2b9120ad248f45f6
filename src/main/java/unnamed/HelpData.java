/*
 * Holds one shared help string, which stays empty until a script sets it.
 */
package unnamed;

public class HelpData {

    /** The help text the menu script gave with setHelp. */
    public static String text = "";
}
