/*
 * Stand-in for the JSR-120 Wireless Messaging API type javax.wireless.messaging.Message, which no
 * package registry serves. Only what the game calls is declared.
 */
package javax.wireless.messaging;

public interface Message {
}
