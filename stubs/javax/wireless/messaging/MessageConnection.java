/*
 * Stand-in for the JSR 120 messaging API, which no registry serves: only the members the game
 * calls. The connection behind it is the billing stand-in in lavax.microedition.io.Connector.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * JSR 120 also declares receive, setMessageListener and numberOfSegments here.
 */
public interface MessageConnection extends Connection {

    TextMessage newMessage(String type);

    void send(TextMessage message) throws IOException;
}
