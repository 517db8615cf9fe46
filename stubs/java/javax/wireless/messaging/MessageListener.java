/*
 * Stand-in: the WMA (JSR-120) MessageListener interface, which MicroEmulator lacks (MessageConnection names it).
 */
package javax.wireless.messaging;

public interface MessageListener {

    void notifyIncomingMessage(MessageConnection conn);
}
