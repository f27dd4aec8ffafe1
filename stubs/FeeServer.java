/*
 * Stand-in for the game's fee server: a small HTTP server on this machine. It reads each POST body
 * as HttpSession writes it (the 2-byte value 256, then the messages, each with its fields split by
 * 0x1C and ended by CR) and answers in the form HttpSession reads (a 2-byte length and the text).
 * Every "PAY" message is answered unpaid (a count of 0). An "INT" message is answered with the
 * settings (stubs/FeeServer.properties): a request without an author, or with one this stand-in
 * did not give out, gets a new author id and no category (not registered); an author it gave out
 * before is answered as registered, with the category setting. Other messages get an empty answer.
 * Run: java -cp target/classes FeeServer [port [settings file]]
 *      (8088 and stubs/FeeServer.properties by default)
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FeeServer implements HttpHandler {
    /** Every message received: its fields. */
    public final List<String[]> received = new ArrayList<String[]>();
    /** What INT answers are built from. */
    public final Properties settings = new Properties();
    /** The author ids given out, in order. */
    private final List<String> authors = new ArrayList<String>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        FeeServer fee = new FeeServer();
        fee.load(args.length > 1 ? args[1] : "stubs/FeeServer.properties");
        fee.start(port);
        System.out.println("fee server stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Replaces the settings with those of the file (UTF-8). */
    public void load(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            this.settings.clear();
            this.settings.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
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
        if ("INT".equals(fields[0])) {
            return registration(fields.length > 1 ? fields[1] : "");
        }
        return null;
    }

    /**
     * The INT answer: category, author, SMS number, a field, the row count, six fields a row (code,
     * kind, SMS count, SMS text, prompt, limit), the link prompt's text, its link, enabled, the fee
     * server's address the game keeps, a field kept with it, a field, and the registration SMS text.
     */
    private String registration(String author) {
        String category = "";
        synchronized (this.authors) {
            if (this.authors.contains(author)) {
                category = this.settings.getProperty("category", "");
            } else {
                author = "U" + (1001 + this.authors.size());
                this.authors.add(author);
            }
        }
        int rows = Integer.parseInt(this.settings.getProperty("rows", "0"));
        StringBuffer line = new StringBuffer("INT");
        line.append('\034').append(category).append('\034').append(author);
        line.append('\034').append(this.settings.getProperty("number", "")).append('\034').append('0');
        line.append('\034').append(rows);
        for (int i = 1; i <= rows; i++) {
            line.append('\034').append(this.settings.getProperty("row" + i).replace(',', '\034'));
        }
        String[] tail = {"name", "link", "enabled", "title", "extra", "", "summary"};
        for (String name : tail) {
            line.append('\034').append(this.settings.getProperty(name, ""));
        }
        return line.append('\r').toString();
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
