import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless emulator on the 240x320 device, the way
 * the emulator starts it, and drives it through the emulator's display (keys and the screen).
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    /** What the MIDlet asked the device to open (platformRequest). */
    static final List<String> requests = new ArrayList<String>();
    private static boolean started;
    /** The fee server's port that the game's Fee-URL setting names; 0 starts {@link #fee} there. */
    static int feePort;
    /** The fee server stand-in the game talks to, unless a test started its own at feePort. */
    static final TestFeeServer fee = new TestFeeServer();

    /** The fee stand-in; this test copy may answer paid, which the stand-in itself never does, or cut its reply short. */
    static final class TestFeeServer extends FeeServer {
        volatile boolean paid;
        volatile boolean cut;

        public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
            if (!this.cut) {
                super.handle(exchange);
                return;
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[] {0, 9, 'I'});
            exchange.close();
        }

        protected String answer(String[] fields) {
            if (this.paid && "PAY".equals(fields[0])) {
                return "PAY\0341\0340\r";
            }
            return super.answer(fields);
        }
    }

    private Emu() {
    }

    /** Whether the MIDlet has asked the device to open this URL. */
    static boolean requested(String url) {
        synchronized (requests) {
            return requests.toString().contains(url);
        }
    }

    /** Brings the game to its main menu: started once per JVM, restarted when it is elsewhere. */
    static void start() throws Exception {
        boolean first = !started;
        launch();
        try {
            waitFor(() -> isGame() && screen() == 104 && ((Number) hostField("popupState")).intValue() == 0,
                    first ? 20000 : 300);
        } catch (Throwable notThere) {
            restart();
        }
    }

    /** Starts the emulator with the game once per JVM. */
    static void launch() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    synchronized (requests) {
                        requests.add(text);
                    }
                }
            });
            if (feePort == 0) {
                fee.load("stubs/FeeServer.properties");
                feePort = fee.start(0);
            }
            java.io.File jad = java.io.File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            java.io.FileWriter out = new java.io.FileWriter(jad);
            out.write("MIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: 2.0\n"
                    + "Fee-URL: " + feeUrl() + "\n");
            out.close();
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                    "--propertiesjad", jad.getPath(), "--appclasspath", "target/classes", "GameMidlet"});
        }
    }

    static String feeUrl() {
        return "http://127.0.0.1:" + feePort + "/gamefee";
    }

    /** Ends the running game, if any, and starts it again in a new class loader; RMS stays. */
    static void restart() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && isGame(), 20000);
        waitScreen(104, 20000);
    }

    static boolean isGame() {
        Object m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals("GameMidlet");
    }

    static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    static Object host() throws Exception {
        return get(null, "GameMidlet", "mainScreen");
    }

    /** A field of obj (a static of class cls when obj is null), private ones too. */
    static Object get(Object obj, String cls, String name) throws Exception {
        Field f = field(obj == null ? cls(cls) : obj.getClass(), name);
        return f.get(obj);
    }

    static void set(Object obj, String cls, String name, Object value) throws Exception {
        Field f = field(obj == null ? cls(cls) : obj.getClass(), name);
        f.set(obj, value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls the method of that name and arity on target (a class for a static method). */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field of the running Host. */
    static Object hostField(String name) throws Exception {
        return get(host(), null, name);
    }

    static int screen() throws Exception {
        return ((Number) get(null, "Host", "currentScreen")).intValue();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, a frame apart, each handled before the next. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            DisplayAccess display = display();
            display.keyPressed(code);
            display.keyReleased(code);
            handled();
            Thread.sleep(120);
        }
    }

    /** Holds a key down for ms, then lets it go. */
    static void hold(int code, long ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        handled();
        Thread.sleep(100);
    }

    static void tap(int x, int y) throws Exception {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        handled();
        Thread.sleep(120);
    }

    /** Waits until the emulator's event thread has handled the events put before (the MIDlet may have ended). */
    static void handled() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        try {
            Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        } catch (RuntimeException ended) {
            return;
        }
        done.await(5, TimeUnit.SECONDS);
    }

    static void waitScreen(int screen, long ms) throws Exception {
        waitFor(() -> isGame() && screen() == screen, ms);
    }

    static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
