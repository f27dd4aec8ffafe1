import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The fee flow in the emulator, against the fee server and SMS network stand-ins. */
public class FeeTest {
    /** The fee stand-in; this test's copy may answer paid, which the stand-in itself never does. */
    static final class TestFeeServer extends FeeServer {
        volatile boolean paid;

        protected String answer(String[] fields) {
            if (this.paid && "PAY".equals(fields[0])) {
                return "PAY\0341\0340\r";
            }
            return super.answer(fields);
        }
    }

    static TestFeeServer fee = new TestFeeServer();
    private Object host;

    @BeforeClass
    public static void servers() throws Exception {
        Emu.feePort = fee.start(0);
    }

    @AfterClass
    public static void stopServers() {
        fee.stop();
    }

    @Before
    public void startGame() throws Exception {
        Emu.start();
        host = Emu.host();
        fee.paid = false;
        org.microemu.cldc.sms.Connection.refuse = false;
        synchronized (org.microemu.cldc.sms.Connection.SENT) {
            org.microemu.cldc.sms.Connection.SENT.clear();
        }
        Emu.call(Emu.hostField("storage"), "resetCount", 0);
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(51, 3000);
    }

    /** An INT reply: category, author, the SMS number, one fee row, name, link, enabled, title, summary. */
    static String[] intReply(String category, String kind, String limit, String enabled, String title) {
        return new String[] {"INT", category, "GAMEA", "10661234", "0", "1",
                "C1", kind, "2", "PAYSMS", "\u8ba2\u9605\u5417\uff1f", limit,
                "\u53bb\u770b\u770b\u5417\uff1f", "http://127.0.0.1:1/more", enabled, title, "X", "", "SUM"};
    }

    private void reply(String... fields) throws Exception {
        Emu.call(host, "onSmsReply", new Object[] {fields});
    }

    private int popup() throws Exception {
        return ((Number) Emu.hostField("popupState")).intValue() > 0 ? ((Number) Emu.hostField("popupKind")).intValue() : -1;
    }

    private void waitPopup(int kind, long ms) throws Exception {
        Emu.waitFor(() -> popup() == kind, ms);
    }

    private int count() throws Exception {
        return (Integer) Emu.call(Emu.hostField("storage"), "getCount", 0);
    }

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

    private List<String> payMessages() {
        List<String> pays = new ArrayList<String>();
        synchronized (fee.received) {
            for (String[] fields : fee.received) {
                if (fields[0].equals("PAY")) {
                    pays.add(String.join(",", fields));
                }
            }
        }
        return pays;
    }

    @Test
    public void startGameConnectsToTheSettingOrTheSavedTitle() throws Exception {
        assertEquals(Emu.feeUrl(), Emu.get(Emu.hostField("sessionConn"), null, "url"));
        reply(intReply("", "0", "2", "0", "http://127.0.0.1:9/saved"));
        Emu.keys(Emu.FIRE);
        Emu.restart();
        Emu.keys(Emu.FIRE);
        assertEquals("http://127.0.0.1:9/saved", Emu.get(Emu.hostField("sessionConn"), null, "url"));
        assertEquals("GAMEA", Emu.call(Emu.hostField("storage"), "getAuthor"));
        reply(intReply("", "0", "2", "0", ""));
    }

    @Test
    public void theSmsPromptSendsTheSmsThenOffersTheSubscriptionOrTheLink() throws Exception {
        reply(intReply("", "1", "2", "0", ""));
        assertEquals(26, popup());
        Emu.keys(Emu.FIRE);
        Emu.waitFor(() -> texts().contains("SUMQHGAMEA"), 3000);
        assertEquals(20, popup());
        Emu.keys(Emu.RSOFT);
        startGame();
        reply(intReply("", "0", "2", "1", ""));
        Emu.keys(Emu.FIRE);
        assertEquals(21, popup());
    }

    @Test
    public void anUnpaidSubscriptionEndsInChargeFailedAndUndoesTheCount() throws Exception {
        int before = count();
        reply(intReply("", "1", "2", "0", ""));
        Emu.keys(Emu.FIRE);
        assertEquals(20, popup());
        assertEquals(before + 1, count());
        Emu.keys(Emu.FIRE);
        assertEquals(true, Emu.hostField("busy"));
        Emu.waitFor(() -> texts().contains("PAYSMSGAMEA"), 3000);
        Emu.waitFor(() -> payMessages().size() > 0, 5000);
        assertEquals("PAY,GAMEA,0,C1,2,2", payMessages().get(0));
        waitPopup(23, 40000);
        assertEquals(2, texts().size() - 1);
        assertEquals(before, count());
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        Emu.keys(Emu.FIRE);
        reply(intReply("", "1", "2", "0", ""));
        Emu.keys(Emu.FIRE);
        assertEquals(20, popup());
        Emu.keys(Emu.RSOFT);
        assertEquals(before, count());
        assertEquals(101, Emu.screen());
    }

    @Test
    public void usesCountUpToTheLimitBeforeTheSubscriptionComesAgainAndSurviveARestart() throws Exception {
        fee.paid = true;
        reply(intReply("VIP", "1", "1", "0", ""));
        assertEquals(20, popup());
        assertEquals(1, count());
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(51, 10000);
        Emu.waitFor(() -> !(Boolean) Emu.hostField("busy"), 3000);
        assertEquals(1, count());
        Emu.restart();
        assertEquals(1, count());
        assertEquals("VIP", Emu.call(Emu.hostField("storage"), "getCategory"));
        host = Emu.host();
        Emu.keys(Emu.FIRE);
        reply(intReply("VIP", "1", "1", "0", ""));
        assertEquals(-1, popup());
        assertEquals(2, count());
        reply(intReply("VIP", "1", "1", "0", ""));
        assertEquals(20, popup());
        assertEquals(1, count());
        Emu.keys(Emu.RSOFT);
        reply(intReply("", "0", "2", "0", ""));
    }

    @Test
    public void theLinkPromptOpensTheLinkOrTheNewGameMenu() throws Exception {
        reply(intReply("", "0", "2", "1", ""));
        Emu.keys(Emu.FIRE);
        assertEquals(21, popup());
        Emu.keys(Emu.RSOFT);
        assertEquals(51, Emu.screen());
        assertEquals(-1, popup());
        Emu.restart();
        host = Emu.host();
        Class<?> midlet = Emu.cls("GameMidlet");
        Emu.keys(Emu.FIRE);
        reply(intReply("", "0", "2", "1", ""));
        Emu.keys(Emu.FIRE, Emu.FIRE);
        Emu.waitFor(() -> midlet.getField("instance").get(null) == null, 5000);
        assertTrue(Emu.requested("http://127.0.0.1:1/more"));
    }

    @Test
    public void aRefusedSmsShowsItsPopup() throws Exception {
        org.microemu.cldc.sms.Connection.refuse = true;
        reply(intReply("", "0", "2", "0", ""));
        Emu.keys(Emu.FIRE);
        waitPopup(27, 3000);
        Emu.keys(Emu.FIRE);
        assertEquals(101, Emu.screen());
        startGame();
        org.microemu.cldc.sms.Connection.refuse = true;
        int before = count();
        reply(intReply("VIP", "1", "9", "0", ""));
        assertEquals(20, popup());
        Emu.keys(Emu.FIRE);
        waitPopup(24, 3000);
        assertEquals(before, count());
    }

    @Test
    public void anUnreachableFeeServerAndIllegalRepliesShowTheirMessages() throws Exception {
        Emu.set(Emu.hostField("sessionConn"), null, "url", "http://127.0.0.1:1/closed");
        reply(intReply("VIP", "1", "9", "0", ""));
        Emu.keys(Emu.FIRE);
        waitPopup(0, 10000);
        assertTrue(java.util.Arrays.asList((String[]) Emu.get(null, "BaseConnection", "errorMessages"))
                .contains(Emu.hostField("popupBody")));
        Emu.keys(Emu.FIRE);
        Emu.keys(Emu.FIRE);
        Emu.keys(Emu.FIRE);
        reply("INT", "a", "b", "c", "d", "x");
        assertEquals(Emu.get(null, "Host", "invalidNumberMsg"), Emu.hostField("popupBody"));
        Emu.keys(Emu.FIRE);
        reply("INT", "a", "b", "c", "d", "1");
        assertEquals(Emu.get(null, "Host", "invalidArrayMsg"), Emu.hostField("popupBody"));
    }

    @Test
    public void whileBusyTheLoadingPanelAnimatesAndKeysWait() throws Exception {
        reply(intReply("VIP", "1", "9", "0", ""));
        Emu.keys(Emu.FIRE);
        assertEquals(true, Emu.hostField("busy"));
        int bar = ((Number) Emu.hostField("loadingBarPos")).intValue();
        Emu.waitFor(() -> ((Number) Emu.hostField("loadingBarPos")).intValue() != bar, 3000);
        Emu.keys(Emu.RSOFT, Emu.DOWN);
        assertEquals(true, Emu.hostField("busy"));
        assertEquals(-1, popup());
        assertEquals(51, Emu.screen());
    }
}
