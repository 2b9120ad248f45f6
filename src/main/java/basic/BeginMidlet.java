/*
 * MIDlet entry point: the constructor builds the game canvas, makes it current and starts the
 * game, and the lifecycle callbacks pass pause and resume on to it. Static flags let other code
 * request exit or a platform link without a reference to the MIDlet, and launchPlatformRequest
 * consumes the pending link.
 */
package basic;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class BeginMidlet extends MIDlet {

    private static BeginMidlet instance = null;
    public GameCanvas gameView;
    private static int startState = 1;
    public static boolean exitRequested = false;
    public static boolean loading = true;
    public static String platformUrl;
    public static boolean urlPending = false;

    public BeginMidlet() {
        // Set before anything else, because the display call below looks the MIDlet up through
        // getInstance.
        instance = this;
        if (this.gameView == null) {
            this.gameView = new GameCanvas();
        }
        loading = false;
        Display.getDisplay(BeginMidlet.getInstance()).setCurrent(this.gameView);
        this.gameView.startGame();
    }

    protected void startApp() {
        if (startState == 1) {
            this.gameView.resumeGame();
        }
    }

    protected void pauseApp() {
        this.gameView.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public final static BeginMidlet getInstance() {
        return instance;
    }

    public static void setExitFlag() {
        exitRequested = true;
    }

    public static void setPlatformUrl(String url, boolean exit) {
        urlPending = true;
        BeginMidlet.platformUrl = url;
        exitRequested = exit;
    }

    public void destroy() {
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void launchPlatformRequest() {
        // The pending flag is cleared before the request, so it stays cleared even when
        // platformRequest throws.
        urlPending = false;

        try {
            this.platformRequest(platformUrl);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
    }
}
