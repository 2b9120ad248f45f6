/*
 * Implemented by GameCanvas; MenuContext calls it for every call line.
 */
package unnamed;

/**
 * Receives the commands a script calls. The command pops its arguments from the script and pushes
 * its results onto it.
 */
public interface MenuListener {

    void onScriptCall(MenuContext script, String command);
}
