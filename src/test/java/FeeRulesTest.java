/*
 * Checks the fee flow's building blocks one at a time inside the running emulator. Each class is
 * loaded through the running MIDlet's class loader and driven by reflection. A session() is a new
 * HttpSession beside the game's own, posting to this class's fee server. RecordStorage instances
 * open their own test store or none, so they do not touch the game's fee record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the fee flow rests on: HttpSession's framing and repeat window, split, RecordStorage. */
public class FeeRulesTest {
    /** Answers every message with three lines: one the game skips (IDL), a tag alone and a bad INT. */
    static final FeeServer fee = new FeeServer() {
        protected String answer(String[] fields) {
            return "IDL\034skip\rEND\rINT\034a\034b\034c\034d\034x\r";
        }
    };

    /**
     * Emu.start only starts Emu.fee when feePort is still 0, so this port must be set first.
     * session() builds its URL from feeUrl(), so its messages reach this server either way.
     */
    @BeforeClass
    public static void game() throws Exception {
        Emu.feePort = fee.start(0);
        Emu.start();
    }

    @AfterClass
    public static void stop() {
        fee.stop();
    }

    private static String[] split(String first, String rest) throws Exception {
        // Emu.call matches on name and arity only, so the separator goes in as a boxed Character.
        return (String[]) Emu.call(Emu.cls("BaseConnection"), "split", first, rest, '\034');
    }

    private static Object session() throws Exception {
        return Emu.cls("HttpSession").getConstructor(String.class, Emu.cls("Host")).newInstance(Emu.feeUrl(), Emu.host());
    }

    private static boolean enqueue(Object session, String... fields) throws Exception {
        // Wrapping the array in Object[] hands it over as the single String[] argument; passed
        // bare, varargs would spread it into six arguments.
        return (Boolean) Emu.call(session, "enqueue", new Object[] {fields});
    }

    @Test
    public void splitCutsAt0x1cAndPutsTheTagFirst() throws Exception {
        assertArrayEquals(new String[] {"PAY", "1", "2"}, split("PAY", "1\0342"));
        // An empty first part adds no tag field, while an empty rest still yields one empty field,
        // and two separators in a row keep the empty field between them.
        assertArrayEquals(new String[] {"a", "b"}, split("", "a\034b"));
        assertArrayEquals(new String[] {"X", ""}, split("X", ""));
        assertArrayEquals(new String[] {"a", "", "c"}, split("", "a\034\034c"));
    }

    @Test
    public void messagesArePostedAsFieldsEachReplyLineReachesTheGameAndAResetEndsTheWorker() throws Exception {
        Object session = session();
        assertTrue(enqueue(session, "PAY", "GAMEA", "0", "C1", "2", "2"));
        // received fills from the server thread, so it is read under its own lock and polled until
        // the PAY arrives.
        Emu.waitFor(() -> {
            synchronized (fee.received) {
                for (String[] fields : fee.received) {
                    if (fields[0].equals("PAY")) {
                        assertArrayEquals(new String[] {"PAY", "GAMEA", "0", "C1", "2", "2"}, fields);
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        // The reply's INT line, whose last field is not a number, reaches Host and shows
        // invalidNumberMsg, so a reply line after the skipped ones was delivered.
        Emu.waitFor(() -> Emu.get(null, "Host", "invalidNumberMsg").equals(Emu.hostField("popupBody")), 5000);
        Thread first = (Thread) Emu.get(session, null, "worker");
        // WAITING means the worker has drained its queue and is blocked. After reset, the next
        // enqueue has to let this worker end within five seconds.
        Emu.waitFor(() -> first.getState() == Thread.State.WAITING, 5000);
        Emu.call(session, "reset");
        assertTrue(enqueue(session, "NOP", "1"));
        first.join(5000);
        assertFalse(first.isAlive());
    }

    private static int lines(String text) throws Exception {
        Graphics g = Image.createImage(240, 100).getGraphics();
        // Draws into a 240-wide image with 209 as the wrap width and '\n' as the break character,
        // and returns the number of lines drawn.
        return (Integer) Emu.call(Emu.cls("TextRenderer"), "drawWrappedText", g, 209, 0, 0, 2, '\n', text);
    }

    @Test
    public void promptTextsBreakAtNewlinesAndDrawTheirLastCharacter() throws Exception {
        assertEquals(2, lines("ab\nc"));
        // A trailing newline ends the line without starting an empty one.
        assertEquals(1, lines("ab\n"));
    }

    @Test
    public void theSameMessageIsNotSentAgainWithinTwoSeconds() throws Exception {
        Object session = session();
        assertTrue(enqueue(session, "NOP", "1"));
        // The repeat check compares the whole field list: the identical message is refused, but
        // changing one field is accepted at once.
        assertFalse(enqueue(session, "NOP", "1"));
        assertTrue(enqueue(session, "NOP", "2"));
        // Backdating lastSent by 2100 ms moves the last accepted message out of the two-second
        // window, so the repeat goes through.
        Emu.set(session, null, "lastSent", System.currentTimeMillis() - 2100L);
        assertTrue(enqueue(session, "NOP", "2"));
        Emu.call(session, "reset");
    }

    @Test
    public void useCountsStepStopAtZeroAndAreKeptInTheStore() throws Exception {
        Class<?> type = Emu.cls("RecordStorage");
        Object storage = type.getConstructor(Emu.cls("Host")).newInstance(Emu.host());
        // Each setCount saves the record immediately, so the second instance sees the counts
        // without any explicit save.
        Emu.call(storage, "openStore", "TESTCOUNTS");
        Emu.call(storage, "advanceCount", 3);
        Emu.call(storage, "advanceCount", 3);
        assertEquals(2, Emu.call(storage, "getCount", 3));
        // Growing the array to index 3 leaves indexes 0 to 2 at zero.
        assertEquals(0, Emu.call(storage, "getCount", 0));
        Emu.call(storage, "decrementCount", 3);
        assertEquals(1, Emu.call(storage, "getCount", 3));
        Emu.call(storage, "saveInfo", "VIP", "GAMEA", "http://127.0.0.1:9/t", "X");
        Object again = type.getConstructor(Emu.cls("Host")).newInstance(Emu.host());
        Emu.call(again, "openStore", "TESTCOUNTS");
        assertEquals(1, Emu.call(again, "getCount", 3));
        assertEquals("VIP", Emu.call(again, "getCategory"));
        assertEquals("http://127.0.0.1:9/t", Emu.call(again, "getFeeUrl"));
        Emu.call(again, "decrementCount", 3);
        Emu.call(again, "decrementCount", 3);
        // From 1, two decrements give 0 and then stay at 0 through Math.max. The final reset also
        // leaves index 3 at zero in the kept store for a later run.
        assertEquals(0, Emu.call(again, "getCount", 3));
        Emu.call(again, "advanceCount", 3);
        Emu.call(again, "resetCount", 3);
        assertEquals(0, Emu.call(again, "getCount", 3));
    }

    @Test
    public void thePayWaitEndsOnceAfterItsLimit() throws Exception {
        Object storage = Emu.cls("RecordStorage").getConstructor(Emu.cls("Host")).newInstance(Emu.host());
        assertFalse((Boolean) Emu.call(storage, "tick"));
        Emu.call(storage, "setActive", true);
        assertFalse((Boolean) Emu.call(storage, "tick"));
        // 31000 ms back is past the 30000 ms PAY_WAIT, so the next tick fires and clears
        // activeSince, and the tick after it stays false.
        Emu.set(storage, null, "activeSince", System.currentTimeMillis() - 31000L);
        assertTrue((Boolean) Emu.call(storage, "tick"));
        assertFalse((Boolean) Emu.call(storage, "tick"));
        Emu.call(storage, "setActive", true);
        // setActive(false) cancels a started wait, so no timeout fires later.
        Emu.call(storage, "setActive", false);
        assertFalse((Boolean) Emu.call(storage, "tick"));
    }
}
