/*
 * Base for a connection that works on its own thread. Subclasses supply run() and share the queue,
 * the string builder, the byte buffer wrapped by dataOut, and the input and output streams.
 * split() breaks 0x1C-separated text into fields, and closeStreams() releases both streams.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class BaseConnection
implements Runnable {
    /**
     * Indexed by the errno values passed to Host.onSmsError.
     */
    public static String[] errorMessages = {"指定的网络路径没有找到", "连接中断", "读取的数据不完整", "发现无法显示的字符", "读取的字符编码有误", "网络繁忙,请稍候再试", "网络传输中发生未知错误", "您取消了网络连接", "收到错误的响应"};
    public static String protocolTag = "IDL";
    public int status;
    protected String url;
    protected Vector queue;
    protected StringBuffer builder;
    protected Host screen;
    protected DataInputStream input;
    protected OutputStream output;
    protected ByteArrayOutputStream bytes;
    protected DataOutputStream dataOut;
    protected volatile Thread worker;
    protected long lastSent;
    protected String lastMessage;

    public BaseConnection()
    {
      this.queue = new Vector();
      this.builder = new StringBuffer();

      this.bytes = new ByteArrayOutputStream();
      this.dataOut = new DataOutputStream(this.bytes);

      // Every queued message ends in '\r', so it never equals the empty lastMessage. This means
      // the first message is accepted even within two seconds of construction.
      this.lastSent = System.currentTimeMillis();
      this.lastMessage = "";
    }

    public abstract void run();

    protected void closeStreams()
    {
        // Close failures are ignored and each reference is nulled, so a second call does nothing
        // and any error path may call it.
        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {}
            this.input = null;
        }
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {}
            this.output = null;
        }
    }

    /**
     * Returns the array it is given, so both outgoing and incoming bytes pass through unchanged.
     */
    protected static byte[] decode(byte[] data) {
        return data;
    }

    // 总是按 0x1C 拆分，delimiter 参数未使用
    public static String[] split(String first, String rest, char delimiter) {
        // The appended 0x1C ('\034' is 28) ends the last field, so the separator count equals the
        // field count. Example: first "A" and rest "x\034y" become "x\034y\034", count 2, giving
        // {"A","x","y"}. An empty rest gives one empty field.
        rest = new StringBuffer(String.valueOf(rest)).append('\034').toString();
        int count = 0;
        for (int end = rest.indexOf(28); end >= 0; end = rest.indexOf(28, end + 1)) {
            count++;
        }
        String[] result;
        int start;
        // An empty first is left out, so the array holds only the fields of rest.
        if (first.length() == 0) {
            result = new String[count];
            start = 0;
        } else {
            result = new String[count + 1];
            result[0] = first;
            start = 1;
        }

        int beginIndex = 0;
        for (int endIndex = rest.indexOf(28); endIndex >= 0; endIndex = rest.indexOf(28, beginIndex)) {
            result[(start++)] = rest.substring(beginIndex, endIndex);
            beginIndex = endIndex + 1;
        }
        return result;
    }
}
