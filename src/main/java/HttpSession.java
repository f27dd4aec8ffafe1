/*
 * enqueue joins a field array into one '\r'-terminated line and starts or wakes the worker. run
 * drains the whole queue into one body, and post sends it and splits the reply into 0x1C fields
 * for the screen. The queue, the byte buffer and rawSend are shared between the caller's thread
 * and the worker, which meet on this object's monitor. Every error ends the worker through abort,
 * so the next enqueue starts a new thread; reset stops the worker from outside.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends queued messages as HTTP POSTs from one worker thread, one batch per wake-up, and hands
 * each reply line to screen.onSmsReply.
 */
public final class HttpSession
        extends BaseConnection {
    private HttpConnection http; //http连接
    private StringBuffer msg;
    private int maxSize = 256;
    private byte[] rawSend;
    private int failures;

    public HttpSession(String url, Host screen) {
        msg = new StringBuffer();
        this.url = url;
        this.screen = screen;
    }

    public final void closeStreams() {
        super.closeStreams();
        if (this.http != null) {
            try {
                this.http.close();
            } catch (IOException e) {
            }
            this.http = null;
        }
        // Every close, including the one at the end of each post, reports onSmsDone(0).
        screen.onSmsDone(0);
    }

    public final boolean enqueue(String[] info) {
        boolean setMid = false;
        // Fields are joined with 0x1C and the line ends with '\r', so {"A","B"} gives "A\034B\r".
        for (int j = 0; j < info.length - 1; j++) {
            builder.append(info[j]).append('\034');
        }
        builder.append(info[(info.length - 1)]).append('\r');
        String data = builder.toString();
        builder.setLength(0);

        long ctms = System.currentTimeMillis();
        // A message equal to the last accepted one within 2000 ms is dropped and false is
        // returned. lastSent moves only when a message is accepted.
        if ((ctms - lastSent > 2000L) || (!data.equals(lastMessage))) {
            // Lines of five characters or fewer, such as "A\034B\r", do not trigger onSmsDone(1).
            if (data.length() > 5) {
                screen.onSmsDone(1);
            }
            queue.addElement(data);
            lastMessage = data;

            // The first call starts the worker; later calls wake it from wait() in run(). After
            // abort() or reset() the next call starts a new thread.
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            } else {
                synchronized (this) {
                    notify();
                }
            }
            lastSent = ctms;
            setMid = true;
        }
        return setMid;
    }

    public final void run() {
        // A reset() or abort() ends this thread's loop even when a later enqueue() has started
        // another worker.
        while (worker == Thread.currentThread()) {
            try {
                // Both buffers are cleared on each pass, so a new body does not carry the previous
                // batch's bytes.
                bytes.reset();
                msg.setLength(0);
                synchronized (this) {
                    // This is checked under the monitor that enqueue and reset notify. After
                    // waking, continue re-tests worker before doing anything else.
                    if ((queue.isEmpty()) && (rawSend == null)) {
                        wait();
                        continue;
                    }
                }
                if (rawSend != null) { //重复发
                    post(false);
                } else if (!queue.isEmpty()) {
                    boolean showMsg = false;
                    // The body is a short 256, then writeUTF's 2-byte length, then the UTF-8 text
                    // of all queued lines joined together. post sends the short and the text but
                    // not the length.
                    dataOut.writeShort(256);
                    while (!queue.isEmpty()) {
                        String s = (String) queue.firstElement();
                        // showMsg becomes true if any line in the batch is longer than five
                        // characters; post then reports onSmsDone(2) and onSmsDone(4).
                        if (s.length() > 5) {
                            showMsg |= true;
                        }
                        msg.append(s);
                        queue.removeElementAt(0);
                    }
                    dataOut.writeUTF(msg.toString());
                    byte[] d = bytes.toByteArray();
                    rawSend = decode(d);
                    post(showMsg);
                }
                // Pause between batches; messages queued meanwhile go into the next body.
                Thread.sleep(1000L);
            } catch (InterruptedIOException e) {
                System.out.println("InterruptedIOException");
                closeStreams();
                abort();
                this.screen.onSmsError(1);
            } catch (EOFException e) {
                System.out.println("EOFException");
                closeStreams();
                abort();
                this.screen.onSmsError(2);
            } catch (IOException e) {
                System.out.println("11111IOException" + e);
                closeStreams();
                failures += 1;
                int errno;
                // Each code passed to onSmsError is an index into errorMessages.
                if ((e instanceof ConnectionNotFoundException)) {
                    errno = 0;
                } else {
                    if ((e instanceof InterruptedIOException)) {
                        errno = 1;
                    } else {
                        if ((e instanceof EOFException)) {
                            errno = 2;
                        } else {
                            if ((e instanceof UnsupportedEncodingException)) {
                                errno = 3;
                            } else {
                                if ((e instanceof UTFDataFormatException)) {
                                    errno = 4;
                                } else {
                                    errno = 5;
                                }
                            }
                        }
                    }
                }

                abort();
                this.screen.onSmsError(errno);
            } catch (SecurityException e) {
                System.out.println("SecurityException e\n");
                abort();
                screen.onSmsError(7);
            } catch (Exception e) {
                System.out.println("Exception e\n");
                abort();
            }
        }
    }

    private void post(boolean showMsg) throws IOException {
        if (showMsg) {
            screen.onSmsDone(2);
        }
        int responseCode = 0;
        byte[] rawContent;
        byte[] rawSend = this.rawSend;
        // The third argument asks for timeout exceptions, which arrive as InterruptedIOException
        // and end the worker with errno 1.
        http = ((HttpConnection) Connector.open(url, Connector.READ_WRITE, true)); //建立连接
        http.setRequestMethod(HttpConnection.POST);
        http.setRequestProperty("Content-Type", "application/octet-stream");
        // Example: one line "ab\r" gives 2 + 2 + 3 = 7 bytes. Bytes 0-1 and 4-6 are written, so
        // Content-Length is 5.
        int size = rawSend.length - 2;
        http.setRequestProperty("Content-Length", Integer.toString(size));
        output = http.openOutputStream();
        output.write(rawSend, 0, 2);
        output.write(rawSend, 4, rawSend.length - 4);
        responseCode = http.getResponseCode();
        if (showMsg) {
            screen.onSmsDone(4);
        }
        input = http.openDataInputStream();
        String rawMessage;
        if (responseCode == HttpConnection.HTTP_OK) {
            // The reply is a 2-byte length followed by that many bytes. The length is put back in
            // front so readUTF can parse the whole buffer.
            size = input.readUnsignedShort();
            rawContent = new byte[size + 2];
            rawContent[0] = ((byte) (size >>> 8));
            rawContent[1] = ((byte) size);
            input.readFully(rawContent, 2, size);
            DataInputStream di = new DataInputStream(new ByteArrayInputStream(decode(rawContent)));
            rawMessage = di.readUTF();
            this.rawSend = null;
            failures = 0;
            int eoi;
            // 按 '\r' 拆分每条消息，再按 0x1C 拆分字段
            while ((eoi = rawMessage.indexOf(13)) >= 0) {
                String line = rawMessage.substring(0, eoi);
                rawMessage = rawMessage.substring(eoi + 1);
                // Lines under 3 characters are dropped, and lines tagged with protocolTag are not
                // passed on.
                if (line.length() >= 3) {
                    int sep = line.indexOf(28);
                    String tag = line.substring(0, 3);
                    if (!protocolTag.equals(tag)) {
                        String[] fields;
                        // When a separator directly follows the 3-character tag, fields start
                        // after it; otherwise the rest of the first field becomes a field.
                        // Example: "ABC\034x\034y" gives {"ABC","x","y"}, and "ABCD\034x" gives
                        // {"ABC","D","x"}.
                        if (sep >= 0) {
                            if (line.substring(0, sep).length() > 3) {
                                fields = split(tag, line.substring(3), '\034');
                            } else {
                                fields = split(tag, line.substring(4), '\034');
                            }
                        } else {
                            fields = split(tag, line.substring(3), '\034');
                        }
                        screen.onSmsReply(fields);
                    }
                }
            }
        } else {
            // A non-OK status drops the whole queue, not only this batch, and reports errno 8.
            failures += 1;
            queue.removeAllElements();
            this.rawSend = null;
            screen.onSmsError(8);
        }

        closeStreams();
    }

    public final void reset() {
        closeStreams();
        queue.removeAllElements();
        rawSend = null;
        // Clearing worker makes run() leave its loop after the current pass.
        worker = null;
        // Wakes a worker waiting in run() so that it ends.
        synchronized (this) {
            notify();
        }
        status = 0;
        failures = 0;
    }

    /**
     * Called on the worker thread from run()'s handlers, where clearing worker ends that loop.
     * Unlike reset, it neither closes streams nor notifies.
     */
    private void abort() {
        queue.removeAllElements();
        rawSend = null;
        worker = null;
        screen.onSmsDone(0);
        status = 0;
    }
}
