/*
 * Exercises the host's script helpers on one game made for the whole class. Fields are parsed
 * through fieldValue and fieldInt, and conditions are checked through evalCondition. Short scripts
 * are handed to the frame loop by steps(). Scripts set the variable seen, which the condition test
 * sets back to 0 at its end. The save test writes a record with saveGame, reads it from the record
 * store and feeds it to restoreState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script reader's rules and the save record, on the running game. */
public class ScriptRulesTest {
    private static Object host;
    private static Object hero;

    @BeforeClass
    public static void game() throws Exception {
        Game.newGame();
        host = Emu.host();
        hero = Game.player();
        Game.clearActors();
    }

    private static Object field(String line, int n) throws Exception {
        return Emu.call(Emu.cls("Host"), "fieldValue", line, n);
    }

    private static boolean condition(String text) throws Exception {
        return (Boolean) Emu.call(host, "evalCondition", text);
    }

    /** Hands lines to the frame loop as a loaded script and waits for its end. */
    @SuppressWarnings("unchecked")
    private static void steps(String... lines) throws Exception {
        // The lines replace the contents of Host.scriptLines before stage is set to 3, so the loop
        // reads them from loadIndex 0. The wait ends when stage reaches 5, within 5000 ms.
        Vector<Object> script = (Vector<Object>) Emu.get(null, "Host", "scriptLines");
        script.removeAllElements();
        for (String line : lines) {
            script.addElement(line);
        }
        Emu.set(null, "Host", "loadIndex", 0);
        Emu.set(null, "Host", "stage", 3);
        Emu.waitFor(() -> ((Number) Emu.get(null, "Host", "stage")).intValue() == 5, 5000);
    }

    @Test
    public void fieldsAreCommaSeparatedAfterTheCommandLetter() throws Exception {
        // Fields are counted from 1 after the command character: in <2,l,14,3, field 1 is 2 and
        // field 4 is 3. A missing field reads null, and fieldInt on a non-number gives 0.
        assertEquals("2", field("<2,l,14,3", 1));
        assertEquals("l", field("<2,l,14,3", 2));
        assertEquals("3", field("<2,l,14,3", 4));
        assertEquals("/1.m", field("3 /1.m,/t1.png", 1));
        assertNull(field("<2,l", 4));
        assertEquals(0, Emu.call(host, "fieldInt", "<x", 1));
        assertTrue((Boolean) Emu.call(host, "fieldIsTrue", "4a,1,TRUE", 3));
        assertFalse((Boolean) Emu.call(host, "fieldIsTrue", "4a,1", 3));
    }

    @Test
    public void aScriptIsReadFromItsPackWithoutTheByteOrderMarkAndNothingAfterItsEnd() throws Exception {
        String talk = (String) Emu.call(Emu.get(null, "Host", "pack"), "getString", "/talk.s");
        // Script lines are split by carriage returns and end with a line holding only ;, with
        // nothing after it.
        assertTrue(talk.startsWith("9seen=0\r4"));
        assertTrue(talk.endsWith("\r;"));
    }

    @Test
    public void conditionsCompareAVariableAndAnUnknownOneReadsZero() throws Exception {
        steps("8seen,1", ";");
        assertTrue(condition("seen=1"));
        assertFalse(condition("seen=0"));
        assertTrue(condition("seen<2"));
        assertFalse(condition("seen<1"));
        assertTrue(condition("seen>0"));
        assertFalse(condition("seen>1"));
        assertTrue(condition("seen!0"));
        assertFalse(condition("seen!1"));
        // Variable names match regardless of case, and an unknown name compares as 0.
        assertTrue(condition("SEEN=1"));
        assertTrue(condition("nothing=0"));
        assertFalse(condition("nothing>0"));
        // Sets seen back to 0, which the branch test's expected totals rely on.
        steps("8seen,0", ";");
    }

    @Test
    public void labelsAreSkippedAndAFailedTestJumpsPastTheALine() throws Exception {
        Emu.set(hero, null, "hitPoints", 100);
        // Traced from 100: the label is skipped and i5 gives 105. With seen 0, the failed test
        // jumps past the a line so only i7 runs, giving 112. The passing test runs both: 112 + 5 +
        // 7 = 124.
        steps("start:", "i5", ";");
        assertEquals(105, Game.num(hero, "hitPoints"));
        steps("9seen=1", "i5", "a", "i7", ";");
        assertEquals(112, Game.num(hero, "hitPoints"));
        steps("9seen=0", "i5", "a", "i7", ";");
        assertEquals(124, Game.num(hero, "hitPoints"));
    }

    @Test
    public void theSaveRecordRoundTrips() throws Exception {
        Emu.set(hero, null, "hitPoints", 150);
        Emu.set(hero, null, "stamina", 60);
        Emu.set(hero, null, "spriteWidth", 21);
        Emu.set(hero, null, "spriteHeight", 22);
        Emu.set(hero, null, "x", 100);
        Emu.set(hero, null, "y", 90);
        Emu.set(hero, null, "facing", (byte) 2);
        Emu.set(host, null, "spawnCol", 7);
        Emu.set(host, null, "savedMapName", "/ma.pak");
        steps("8seen,1", ";");
        // saveGame writes record 1 of store S1, which is read back here before the hero is
        // changed.
        Emu.call(host, "saveGame");
        RecordStore store = RecordStore.openRecordStore("S1", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        Emu.set(hero, null, "hitPoints", 1);
        Emu.set(hero, null, "stamina", 0);
        Emu.set(hero, null, "x", 0);
        Emu.set(host, null, "savedMapName", " ");
        steps("8seen,0", ";");
        // Stage 4 is held while restoreState runs, and scriptLines is emptied before stage returns
        // to 5.
        Emu.set(null, "Host", "stage", 4);
        Emu.call(host, "restoreState", record);
        ((Vector<?>) Emu.get(null, "Host", "scriptLines")).removeAllElements();
        Emu.set(null, "Host", "stage", 5);
        assertEquals(150, Game.num(hero, "hitPoints"));
        assertEquals(60, Game.num(hero, "stamina"));
        assertEquals(21, Game.num(hero, "spriteWidth"));
        assertEquals(22, Game.num(hero, "spriteHeight"));
        // Position and facing come back into the host's savedX, savedY and savedFacing rather than
        // onto the hero, and the map name is copied into mapName as well.
        assertEquals(100, Game.num(host, "savedX"));
        assertEquals(90, Game.num(host, "savedY"));
        assertEquals(2, Game.num(host, "savedFacing"));
        assertEquals(7, Game.num(host, "spawnCol"));
        assertEquals("/ma.pak", Emu.get(host, null, "savedMapName"));
        assertEquals("/ma.pak", Emu.get(host, null, "mapName"));
        assertEquals(1, Game.variable("seen"));
    }
}
