/*
 * Stand-in for the JSR-120 Wireless Messaging API type javax.wireless.messaging.MessageConnection,
 * which no package registry serves. Only what the game calls is declared; close() comes from
 * javax.microedition.io.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
