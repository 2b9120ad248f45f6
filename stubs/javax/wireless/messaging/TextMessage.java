/*
 * Stand-in for the JSR 120 text message, which no registry serves: only the members the game
 * calls.
 */
package javax.wireless.messaging;

/**
 * JSR 120's TextMessage extends Message; this one extends nothing.
 */
public interface TextMessage {

    void setAddress(String address);

    void setPayloadText(String text);
}
