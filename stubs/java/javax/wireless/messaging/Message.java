/*
 * Stand-in: the WMA (JSR-120) Message interface, which MicroEmulator lacks. Standard members only.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {

    String getAddress();

    void setAddress(String addr);

    Date getTimestamp();
}
