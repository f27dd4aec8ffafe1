import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/**
 * The fee flow in the emulator, played from the keys against the fee server and SMS network
 * stand-ins. Each test starts from a first run: no fee record and the stand-in's own settings.
 */
public class FeeTest {
    private static final Emu.TestFeeServer fee = Emu.fee;

    @Before
    public void firstRun() throws Exception {
        Emu.start();
        // Reloading the settings undoes any setProperty calls an earlier test made on rows, title,
        // enabled or link.
        fee.load("stubs/FeeServer.properties");
        fee.paid = false;
        synchronized (fee.received) {
            fee.received.clear();
        }
        org.microemu.cldc.sms.Connection.refuse = false;
        synchronized (org.microemu.cldc.sms.Connection.SENT) {
            org.microemu.cldc.sms.Connection.SENT.clear();
        }
        try {
            // A missing store just means there is nothing to delete.
            RecordStore.deleteRecordStore("SGWGID");
        } catch (RecordStoreNotFoundException none) {
        }
        // The restart comes after the delete so that the new game starts without a record.
        Emu.restart();
    }

    /** "Start game" on the main menu. */
    private static void startGame() throws Exception {
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(51, 3000);
    }

    private static void waitPopup(int kind, long ms) throws Exception {
        // Game.popup gives -1 when no prompt is shown, so this only ends on a prompt of that kind.
        Emu.waitFor(() -> Game.popup() == kind, ms);
    }

    private static Object storage() throws Exception {
        return Emu.hostField("storage");
    }

    private static int count() throws Exception {
        return (Integer) Emu.call(storage(), "getCount", 0);
    }

    private static String author() throws Exception {
        return (String) Emu.call(storage(), "getAuthor");
    }

    /** The texts of the SMS sent, each to the stand-in's number. */
    private static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        synchronized (org.microemu.cldc.sms.Connection.SENT) {
            for (String[] sms : org.microemu.cldc.sms.Connection.SENT) {
                assertEquals("10661234", sms[0]);
                texts.add(sms[1]);
            }
        }
        return texts;
    }

    /** The messages of that tag the stand-in received, their fields joined by commas. */
    private static List<String> messages(String tag) {
        List<String> found = new ArrayList<String>();
        synchronized (fee.received) {
            for (String[] fields : fee.received) {
                if (fields[0].equals(tag)) {
                    found.add(String.join(",", fields));
                }
            }
        }
        return found;
    }

    /** Starts the game and registers by the SMS prompt: the subscription prompt is shown. */
    private static void register() throws Exception {
        startGame();
        // After the first INT reply, prompt 26 is shown. Confirming it sends the registration SMS
        // and leads to prompt 20.
        waitPopup(26, 10000);
        Emu.keys(Emu.FIRE);
        assertEquals(20, Game.popup());
    }

    @Test
    public void startGameAsksForIntAndTheSmsPromptSendsTheRegistrationSms() throws Exception {
        startGame();
        // With no saved fee URL, the session uses the Fee-URL setting of the test descriptor.
        assertEquals(Emu.feeUrl(), Emu.get(Emu.hostField("sessionConn"), null, "url"));
        waitPopup(26, 10000);
        // On a first run the INT message carries an empty second field, because no author has been
        // stored yet.
        assertEquals("[INT,]", messages("INT").toString());
        assertTrue(((String) Emu.hostField("popupBody")).contains("10661234"));
        String author = author();
        assertTrue(author.length() > 0);
        Emu.keys(Emu.FIRE);
        assertEquals(20, Game.popup());
        // The registration SMS text is SUMQH followed by the author from the reply.
        Emu.waitFor(() -> texts().contains("SUMQH" + author), 3000);
    }

    @Test
    public void anUnpaidSubscriptionWaitsThenChargeFailsAndACancelUndoesTheCount() throws Exception {
        register();
        String author = author();
        // Registering leaves row 0's use count at 1.
        assertEquals(1, count());
        Emu.keys(Emu.FIRE);
        assertEquals(true, Emu.hostField("busy"));
        int bar = Game.num(Emu.host(), "loadingBarPos");
        // A moving loading bar shows that the confirmed subscription is still being worked on.
        Emu.waitFor(() -> Game.num(Emu.host(), "loadingBarPos") != bar, 3000);
        // While busy, these keys neither end the wait nor leave the screen.
        Emu.keys(Emu.RSOFT, Emu.DOWN);
        assertEquals(true, Emu.hostField("busy"));
        assertEquals(51, Emu.screen());
        Emu.waitFor(() -> messages("PAY").size() > 0, 5000);
        assertEquals("PAY," + author + ",0,C1,2,2", messages("PAY").get(0));
        // The third SMS is the charge SMS; the first is the registration SMS from register().
        Emu.waitFor(() -> texts().size() == 3, 3000);
        assertEquals("PAYSMS" + author, texts().get(2));
        waitPopup(23, 40000);
        assertEquals(0, count());
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        Emu.keys(Emu.FIRE);
        startGame();
        waitPopup(20, 10000);
        // The second INT now carries the stored author. It goes straight to prompt 20 and counts
        // one use, which the right soft key's cancel takes back.
        assertEquals("INT," + author, messages("INT").get(1));
        assertEquals(1, count());
        Emu.keys(Emu.RSOFT);
        assertEquals(0, count());
        assertEquals(101, Emu.screen());
    }

    @Test
    public void usesCountUpToTheLimitAndTheIntFieldsAreKeptAcrossARestart() throws Exception {
        fee.paid = true;
        // Row 1 is given a limit of 1. The title setting becomes the fee URL the game saves and
        // uses on later starts.
        fee.settings.setProperty("row1", "C1,1,2,PAYSMS,?,1");
        fee.settings.setProperty("title", Emu.feeUrl() + "/saved");
        register();
        String author = author();
        Emu.keys(Emu.FIRE);
        // With the paid answer, the session is dropped and the game stays on screen 51 with no
        // prompt.
        Emu.waitFor(() -> Emu.hostField("sessionConn") == null && !(Boolean) Emu.hostField("busy"), 10000);
        assertEquals(51, Emu.screen());
        assertEquals(-1, Game.popup());
        Emu.restart();
        assertEquals(1, count());
        assertEquals(author, author());
        startGame();
        // After the restart the saved fee URL is used in place of the descriptor's.
        assertEquals(Emu.feeUrl() + "/saved", Emu.get(Emu.hostField("sessionConn"), null, "url"));
        // The second start counts a second use without showing a prompt, and the INT reply sets
        // the category to VIP.
        Emu.waitFor(() -> count() == 2, 10000);
        assertTrue(messages("INT").contains("INT," + author));
        assertEquals("VIP", Emu.call(storage(), "getCategory"));
        assertEquals(-1, Game.popup());
        Emu.keys(Emu.RSOFT);
        startGame();
        waitPopup(20, 10000);
        // Once the count has passed the limit of 1, the next start shows the subscription prompt
        // again with the count back at 1.
        assertEquals(1, count());
    }

    @Test
    public void theLinkPromptOpensTheLinkOrTheNewGameMenu() throws Exception {
        // With kind 0 and linking enabled, confirming the SMS prompt shows the link prompt (21)
        // instead of the subscription prompt.
        fee.settings.setProperty("row1", "C1,0,2,PAYSMS,?,2");
        fee.settings.setProperty("enabled", "1");
        startGame();
        waitPopup(26, 10000);
        Emu.keys(Emu.FIRE);
        assertEquals(21, Game.popup());
        Emu.keys(Emu.RSOFT);
        assertEquals(51, Emu.screen());
        assertEquals(-1, Game.popup());
        Emu.restart();
        // The class is looked up before the game ends, because Emu.cls needs the running MIDlet's
        // class loader.
        Class<?> midlet = Emu.cls("GameMidlet");
        startGame();
        waitPopup(21, 10000);
        Emu.keys(Emu.FIRE);
        // Confirming the link prompt ends the MIDlet, and the device is asked to open the link URL
        // from the settings.
        Emu.waitFor(() -> midlet.getField("instance").get(null) == null, 5000);
        assertTrue(Emu.requested(fee.settings.getProperty("link")));
    }

    @Test
    public void refusedSmsShowTheirPopups() throws Exception {
        fee.settings.setProperty("row1", "C1,1,2,PAYSMS,?,0");
        org.microemu.cldc.sms.Connection.refuse = true;
        startGame();
        waitPopup(26, 10000);
        Emu.keys(Emu.FIRE);
        waitPopup(27, 3000);
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        Emu.keys(Emu.FIRE);
        startGame();
        waitPopup(20, 10000);
        int before = count();
        Emu.keys(Emu.FIRE);
        // A refused charge SMS shows prompt 24 and takes one use off the count.
        waitPopup(24, 3000);
        assertEquals(before - 1, count());
    }

    @Test
    public void anUnreachableFeeServerACutReplyAndIllegalRepliesShowTheirMessages() throws Exception {
        fee.stop();
        try {
            startGame();
            waitPopup(0, 10000);
        } finally {
            // The server restarts on the same port, since the game and later tests keep using
            // feeUrl().
            fee.start(Emu.feePort);
        }
        String[] errors = (String[]) Emu.get(null, "BaseConnection", "errorMessages");
        // An unreachable server shows one of BaseConnection's error messages.
        assertTrue(java.util.Arrays.asList(errors).contains(Emu.hostField("popupBody")));
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        Emu.keys(Emu.FIRE);
        fee.cut = true;
        try {
            startGame();
            waitPopup(0, 10000);
        } finally {
            fee.cut = false;
        }
        // A cut reply shows the third error message and drops the fee connection.
        assertEquals(errors[2], Emu.hostField("popupBody"));
        assertEquals(null, Emu.hostField("sessionConn"));
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        Object host = Emu.host();
        // onSmsReply is called directly with INT fields. A last field that is not a number gives
        // invalidNumberMsg, and "1" gives invalidArrayMsg.
        Emu.call(host, "onSmsReply", new Object[] {new String[] {"INT", "a", "b", "c", "d", "x"}});
        assertEquals(Emu.get(null, "Host", "invalidNumberMsg"), Emu.hostField("popupBody"));
        Emu.keys(Emu.FIRE);
        Emu.call(host, "onSmsReply", new Object[] {new String[] {"INT", "a", "b", "c", "d", "1"}});
        assertEquals(Emu.get(null, "Host", "invalidArrayMsg"), Emu.hostField("popupBody"));
    }
}
