/*
 * Checks that the title menu's more games item asks first (state 6), then passes the link to the
 * host and exits. The URL is caught through MicroEmulator's message listeners and kept in a static
 * field that FreeGamesTest reads too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import basic.BeginMidlet;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** More games (setMore true): the link is asked first (state 6), then handed to the host. */
public class MoreGamesTest {

    /**
     * Volatile so that a value set by the listener is seen by the test thread polling it in
     * waitFor.
     */
    static volatile String request;

    /** The host's platform request reports the URL as a message. */
    static void listen() {
        // Each call adds one more listener, and only message texts that contain "http" are kept.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text != null && text.indexOf("http") >= 0) {
                    request = text;
                }
            }
        });
    }

    @Test
    public void moreGamesAsksThenHandsTheUrlToTheHostAndExits() {
        listen();
        Host.start();
        Host.press(Host.FIRE);
        // Three downs reach item 3, whose prompt is state 6; the left soft key accepts it.
        Host.press(Host.DOWN, 3);
        Host.press(Host.FIRE);
        Host.settle();
        assertEquals(6, ScreenManager.menu.state);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // The request must end with the link, the pending URL flag must be cleared and the
                // MIDlet replaced.
                return request != null && request.endsWith("http://localhost/") && !BeginMidlet.urlPending && Host.destroyed();
            }
        });
    }
}
