/*
 * Drives the game's menus through Emu key presses and taps, then checks the results by reflection:
 * the host's menuIndex, the current screen code and the items arrays of named menus. atMainMenu
 * calls Emu.start() before every test. open() steers to an entry by pressing RIGHT until menuIndex
 * matches, then presses FIRE, or for entry 0 hands over to Game.startGame. Tests that end the
 * MIDlet wait for its class's static instance field to turn null, then call Emu.restart() before
 * going on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the screens it opens, played through the emulator's keys and screen. */
public class MenusTest {
    @Before
    public void atMainMenu() throws Exception {
        Emu.start();
    }

    private static int menuIndex() throws Exception {
        return ((Number) Emu.hostField("menuIndex")).intValue();
    }

    /** Moves to the main menu entry i and presses fire ("start game" through its fee flow). */
    private static void open(int i) throws Exception {
        // i must be one of the five entries, 0 to 4. RIGHT wraps after 4, so any other value never
        // matches and the loop never ends.
        while (menuIndex() != i) {
            Emu.keys(Emu.RIGHT);
        }
        if (i == 0) {
            Game.startGame();
        } else {
            Emu.keys(Emu.FIRE);
        }
    }

    private static Object menu(String name) throws Exception {
        return Emu.hostField(name);
    }

    private static String[] items(String menu) throws Exception {
        return (String[]) Emu.get(menu(menu), null, "items");
    }

    /** Waits until the game's MIDlet has ended. */
    private static void waitEnded(Class<?> midlet) throws Exception {
        Emu.waitFor(() -> midlet.getField("instance").get(null) == null, 5000);
    }

    @Test
    public void leftAndRightMoveThroughFiveEntriesByKeysAndHitAreas() throws Exception {
        // Five RIGHT presses give 1, 2, 3, 4 and then 0, as i % 5 predicts; LEFT from 0 then wraps
        // to 4.
        for (int i = 1; i <= 5; i++) {
            Emu.keys(Emu.RIGHT);
            assertEquals(i % 5, menuIndex());
        }
        Emu.keys(Emu.LEFT);
        assertEquals(4, menuIndex());
        // Taps at x 80 and x 155 on row 270 step left and right: 4 goes to 3, back to 4, then
        // wraps to 0.
        Emu.tap(80, 270);
        assertEquals(3, menuIndex());
        Emu.tap(155, 270);
        assertEquals(4, menuIndex());
        Emu.tap(155, 270);
        assertEquals(0, menuIndex());
    }

    @Test
    public void fireOpensTheEntryShown() throws Exception {
        // RSOFT after each entry's screen leaves that screen, so the next open() can steer by
        // menuIndex again.
        open(0);
        assertEquals(51, Emu.screen());
        assertNotNull(Emu.hostField("sessionConn"));
        Emu.keys(Emu.RSOFT);
        assertEquals(104, Emu.screen());
        open(1);
        assertEquals(41, Emu.screen());
        Emu.keys(Emu.RSOFT);
        open(2);
        assertEquals(48, Emu.screen());
        Emu.keys(Emu.RSOFT);
        open(3);
        assertEquals(55, Emu.screen());
    }

    @Test
    public void linkEntriesRequestTheirLinksAndEndByKeysOrTouch() throws Exception {
        Class<?> midlet = Emu.cls("GameMidlet");
        String url = (String) Emu.hostField("moreGamesUrl");
        open(4);
        waitEnded(midlet);
        assertTrue(Emu.requested(url));
        // After the restart the class is looked up again, so waitEnded polls the new run. Entry 3
        // is then chosen by a tap at (118, 275) instead of FIRE.
        Emu.restart();
        Class<?> again = Emu.cls("GameMidlet");
        while (menuIndex() != 3) {
            Emu.keys(Emu.RIGHT);
        }
        Emu.tap(118, 275);
        waitEnded(again);
        assertTrue(Emu.requested("http://www.baidu.com"));
    }

    /** Waits until the help text has been painted: the paint sets how many rows fit. */
    private static void painted() throws Exception {
        // Waits up to 3000 ms while pageSize is still a multiple of 1000, and returns once
        // painting has stored another row count.
        Emu.waitFor(() -> ((Number) Emu.get(menu("helpMenu"), null, "pageSize")).intValue() % 1000 != 0, 3000);
    }

    @Test
    public void infoTextsScrollAndTheRightSoftKeyGoesBack() throws Exception {
        open(1);
        Emu.keys(Emu.FIRE);
        assertEquals(102, Emu.screen());
        painted();
        // last is the highest scroll offset. With pageCount 20 and pageSize 8 it would be 12, and
        // last + 1 DOWN presses check that the offset stops there.
        int last = (Integer) Emu.get(menu("helpMenu"), null, "pageCount") - (Integer) Emu.get(menu("helpMenu"), null, "pageSize");
        for (int i = 0; i <= last; i++) {
            Emu.keys(Emu.DOWN);
        }
        assertEquals(last, Emu.get(menu("helpMenu"), null, "scrollOffset"));
        Emu.keys(Emu.UP);
        assertEquals(last - 1, Emu.get(menu("helpMenu"), null, "scrollOffset"));
        Emu.keys(Emu.RSOFT);
        assertEquals(41, Emu.screen());
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(103, Emu.screen());
        assertTrue(items("controlsMenu").length > 3);
        Emu.keys(Emu.RSOFT);
        assertEquals(41, Emu.screen());
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(102, Emu.screen());
        assertTrue(String.join("", items("helpMenu")).contains("2.0"));
        painted();
        Emu.keys(Emu.DOWN, Emu.DOWN);
        assertEquals(2, Emu.get(menu("helpMenu"), null, "scrollOffset"));
        Emu.keys(Emu.UP);
        assertEquals(1, Emu.get(menu("helpMenu"), null, "scrollOffset"));
        Emu.keys(Emu.RSOFT);
        assertEquals(41, Emu.screen());
        Emu.keys(Emu.RSOFT);
        assertEquals(104, Emu.screen());
    }

    @Test
    public void settingsFlipAndAreKeptAcrossARestart() throws Exception {
        open(2);
        // All three rows start out ending in one marker character; FIRE, DOWN, FIRE, DOWN, FIRE
        // then flips each row to the other marker.
        for (int i = 0; i < 3; i++) {
            assertTrue(items("settingsMenu")[i].endsWith("\u5f00"));
        }
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        for (int i = 0; i < 3; i++) {
            assertTrue(items("settingsMenu")[i].endsWith("\u5173"));
        }
        // The flipped values must survive Emu.restart. Flipping row 0 back then shows as 1 in the
        // first byte of Host.saveData.
        Emu.restart();
        open(2);
        for (int i = 0; i < 3; i++) {
            assertTrue(items("settingsMenu")[i].endsWith("\u5173"));
        }
        Emu.keys(Emu.FIRE);
        assertTrue(items("settingsMenu")[0].endsWith("\u5f00"));
        assertEquals(1, ((byte[]) Emu.get(null, "Host", "saveData"))[0]);
    }

    @Test
    public void exitScreenEndsOnTheRightSoftKeyAndOpensThePortalOnTheLeft() throws Exception {
        Class<?> midlet = Emu.cls("GameMidlet");
        open(3);
        Emu.keys(Emu.RSOFT);
        waitEnded(midlet);
        Emu.restart();
        midlet = Emu.cls("GameMidlet");
        String url = (String) Emu.hostField("moreGamesUrl");
        // The request log is cleared under its own lock, so requested(url) below only sees what
        // the LSOFT press asked for.
        synchronized (Emu.requests) {
            Emu.requests.clear();
        }
        open(3);
        Emu.keys(Emu.LSOFT);
        waitEnded(midlet);
        assertTrue(Emu.requested(url));
    }

    @Test
    public void continueWithNoSaveSaysSoThenReturns() throws Exception {
        open(0);
        // DOWN then FIRE picks the second choice. With no save it shows a text screen, then
        // returns to screen 51 by itself within 4000 ms.
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(14, Emu.screen());
        assertTrue(items("textMenu")[0].contains("\u6ca1\u6709\u4fdd\u5b58\u6570\u636e"));
        Emu.waitScreen(51, 4000);
    }
}
