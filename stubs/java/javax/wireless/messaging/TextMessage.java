/*
 * Stand-in: the WMA (JSR-120) TextMessage interface, which MicroEmulator lacks. Standard members only.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
