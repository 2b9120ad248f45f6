/*
 * Stand-in for the phone maker's Connector, which no registry serves. Other addresses go to the
 * real javax.microedition.io.Connector. "sms://" addresses give a stand-in for the premium SMS
 * billing service: it sends nothing anywhere and answers unpaid (send fails), unless a test's own
 * call sets paid.
 */
package lavax.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connector {

    /** Only a test sets this; a run of the game never pays. */
    public static boolean paid = false;

    public static Connection open(String name) throws IOException {
        if (name.startsWith("sms://")) {
            return new SmsConnection();
        }
        return javax.microedition.io.Connector.open(name);
    }

    static class SmsConnection implements MessageConnection {

        public TextMessage newMessage(String type) {
            return new SmsMessage();
        }

        public void send(TextMessage message) throws IOException {
            if (!paid) {
                throw new IOException("unpaid");
            }
        }

        /**
         * Closing does nothing here.
         */
        public void close() {
        }
    }

    /**
     * The address and text are kept but never read; JSR 120 declares getters for both.
     */
    static class SmsMessage implements TextMessage {

        private String address;
        private String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
