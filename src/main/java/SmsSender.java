import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/*
 *
 *  发送短信的线程
 *
 */
public final class SmsSender extends Thread {
    private Host owner;
    private String address;
    private String message;
    private String port;

    /**
     * Each instance is a Thread, so send() may be called only once per object; a second start()
     * throws IllegalThreadStateException.
     */
    public SmsSender(Host owner) {
        this.owner = owner;
    }

    public final void send(String address, String message, String port) {
        this.address = address;
        this.message = message;
        this.port = port;
        start();
    }

    public final void run() {
        TextMessage textMessage;
        MessageConnection conn;
        try {
            String phoneNumber;
            // Both branches build the same URL, so port does not change the destination.
            if (this.port == null || this.port.length() == 0) {
                phoneNumber = "sms://" + this.address; //server
            } else {
                phoneNumber = "sms://" + this.address; //server
            }
            conn = (MessageConnection) Connector.open(phoneNumber);
            textMessage = (TextMessage) conn.newMessage("text");
            textMessage.setPayloadText(message);
            conn.send(textMessage);
            conn.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            // Only a SecurityException, such as a denied send permission, is reported to owner;
            // I/O failures are only printed.
            e.printStackTrace();
            owner.onPayFailed();
        }
    }
}
