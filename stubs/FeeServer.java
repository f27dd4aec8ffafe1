/*
 * Stand-in for the game's fee server: a small HTTP server on this machine. It reads each POST body
 * as HttpSession writes it (the 2-byte value 256, then the messages, each with its fields split by
 * 0x1C and ended by CR) and answers in the form HttpSession reads (a 2-byte length and the text).
 * Every "PAY" message is answered unpaid (a count of 0); other messages get an empty answer.
 * Run: java -cp target/classes FeeServer [port]   (8088 by default)
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FeeServer implements HttpHandler {
    /** Every message received: its fields. */
    public final List<String[]> received = new ArrayList<String[]>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        new FeeServer().start(port);
        System.out.println("fee server stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1 at that port (0: any free one); returns the port. */
    public int start(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this);
        this.server.start();
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    /** The answer line to one message, CR included, or null for none. */
    protected String answer(String[] fields) {
        if ("PAY".equals(fields[0])) {
            return "PAY\034" + "0\0340\0340\r";
        }
        return null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        byte[] bytes = body.toByteArray();
        String text = new String(bytes, 2, Math.max(0, bytes.length - 2), "UTF-8");
        StringBuffer reply = new StringBuffer();
        for (String message : text.split("\r")) {
            if (message.length() == 0) {
                continue;
            }
            String[] fields = message.split("\034", -1);
            synchronized (this.received) {
                this.received.add(fields);
            }
            String line = answer(fields);
            if (line != null) {
                reply.append(line);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeUTF(reply.toString());
        byte[] answer = out.toByteArray();
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }
}
