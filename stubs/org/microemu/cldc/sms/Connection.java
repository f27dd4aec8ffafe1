/*
 * Stand-in for the phone network's SMS service. MicroEmulator opens "sms://number" through the
 * class org.microemu.cldc.sms.Connection; this one takes each message sent and records its number
 * and text in SENT (and prints it), and sends nothing anywhere. With refuse set it refuses to send,
 * as a phone does when the user denies the messaging permission.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Every message sent in this run: {number, text}. */
    public static final List<String[]> SENT = new ArrayList<String[]>();
    /** When true, send throws SecurityException. */
    public static volatile boolean refuse;
    /** How long a send takes, in ms. */
    static final long DELAY = 300L;
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        try {
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
        if (refuse) {
            throw new SecurityException("sending SMS is not allowed");
        }
        String text = ((Text) msg).text;
        synchronized (SENT) {
            SENT.add(new String[] {this.number, text});
        }
        System.out.println("SMS to " + this.number + ": " + text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}
