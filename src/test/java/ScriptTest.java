/*
 * Runs the shipped scripts and trigger cells on a game made fresh by Game.newGame before every
 * test. Tests either walk the hero with held keys until a text box or a screen change shows, or
 * run a script directly with Game.run or loadScript. They then wait for screen 11 or 104 and check
 * actors, hero fields, host map fields and script variables. Save tests leave through the pause
 * menu, call Emu.restart and Game.continueGame, and compare the restored hero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Trigger cells and the script commands of the shipped maps, played in the emulator. */
public class ScriptTest {
    private Object host;
    private Object hero;

    @Before
    public void play() throws Exception {
        Game.newGame();
        host = Emu.host();
        hero = Game.player();
    }

    private int heroNum(String name) throws Exception {
        return Game.num(hero, name);
    }

    private Object actor(int id) throws Exception {
        // Returns the first actor in Game.actors() with the given id, or null when none has it.
        for (Object a : Game.actors()) {
            if (Game.num(a, "id") == id) {
                return a;
            }
        }
        return null;
    }

    private String[] text() throws Exception {
        return (String[]) Emu.get(Emu.hostField("textMenu"), null, "items");
    }

    /** Walks right until a text box opens. */
    private void walkRightToText() throws Exception {
        Emu.display().keyPressed(Emu.RIGHT);
        // Waits up to 10000 ms for screen 14 with a textMenu set, then releases RIGHT.
        Emu.waitFor(() -> Emu.screen() == 14 && Emu.hostField("textMenu") != null, 10000);
        Emu.display().keyReleased(Emu.RIGHT);
    }

    @Test
    public void aTriggerCellRunsItsScriptOncePerStepAndTakesTheOtherBranchLater() throws Exception {
        Game.clearActors();
        walkRightToText();
        // (x + 12) / 16 must be column 6 when the text opens.
        assertEquals(6, (heroNum("x") + 12) / 16);
        assertTrue(text().length > 4);
        assertTrue((Boolean) Emu.get(Emu.hostField("textMenu"), null, "clipped"));
        Object box = Emu.hostField("textMenu");
        Emu.waitFor(() -> Game.num(box, "scrollOffset") > 0, 3000);
        Game.frames(2);
        // After two frames the host must hold as many hit rectangles as the box has visible rows.
        Emu.waitFor(() -> Game.num(host, "hitRectCount") == Game.num(box, "visibleRows"), 2000);
        Emu.waitScreen(11, 6000);
        Emu.waitFor(() -> Game.variable("seen") == 1, 2000);
        // Half a second more on screen 11 shows the script does not run again while the hero stays
        // put. Stepping left and walking back runs the other branch, and one FIRE closes it.
        Thread.sleep(500);
        assertEquals(11, Emu.screen());
        Emu.hold(Emu.LEFT, 400);
        walkRightToText();
        assertTrue(text()[0].contains("\u53c8\u89c1\u9762"));
        Emu.keys(Emu.FIRE);
        assertEquals(11, Emu.screen());
    }

    @Test
    public void spawnRemoveHideShowAndTurnChangeTheActors() throws Exception {
        int pots = 0;
        for (Object a : Game.actors()) {
            pots += Game.num(a, "type") == 12 ? 1 : 0;
        }
        // army.s turns the hero to facing 3, removes actor 12, hides actor 11, spawns actor 13 of
        // type 2 within 48 pixels of x 192, and adds two type 12 actors.
        Game.run("/army.s");
        assertEquals(3, heroNum("facing"));
        assertEquals(null, actor(12));
        assertFalse((Boolean) Emu.get(actor(11), null, "visible"));
        Object spawned = actor(13);
        assertEquals(2, Game.num(spawned, "type"));
        assertTrue(Math.abs(12 * 16 - Game.num(spawned, "x")) < 48);
        int potsNow = 0;
        for (Object a : Game.actors()) {
            potsNow += Game.num(a, "type") == 12 ? 1 : 0;
        }
        assertEquals(pots + 2, potsNow);
        // A second run shows actor 11 again.
        Game.run("/army.s");
        assertTrue((Boolean) Emu.get(actor(11), null, "visible"));
        // /1.s reloads the map and places the hero at (48, 48).
        Game.run("/1.s");
        Emu.waitScreen(11, 10000);
        assertEquals(3 * 16, heroNum("x"));
        assertEquals(3 * 16, heroNum("y"));
    }

    @Test
    public void armyGoesOnWhateverTheEnemiesAndThePotAreAndWhenever() throws Exception {
        // With actors 6 and 7 removed, three runs of army.s must still end on screen 11.
        Emu.call(host, "removeActor", 6);
        Emu.call(host, "removeActor", 7);
        for (int visit = 0; visit < 3; visit++) {
            Game.run("/army.s");
        }
        Game.frames(5);
        assertEquals(11, Emu.screen());
    }

    /** Holds a key until the cell under the hero's feet passes the check. */
    private void walk(int key, java.util.concurrent.Callable<Boolean> until) throws Exception {
        Emu.display().keyPressed(key);
        Emu.waitFor(until, 10000);
        Emu.display().keyReleased(key);
    }

    private int footCol() throws Exception {
        // Gives the column of the hit box's centre: x 100, offsetX 4 and hitWidth 16 give 112 / 16
        // = 7. footRow does the same on y.
        return (heroNum("x") + heroNum("offsetX") + heroNum("hitWidth") / 2) / 16;
    }

    private int footRow() throws Exception {
        return (heroNum("y") + heroNum("offsetY") + heroNum("hitHeight") / 2) / 16;
    }

    @Test
    public void aGameContinuedAfterTheRestPointSaveGoesOnInEachDirection() throws Exception {
        Game.clearActors();
        Game.run("/door.s");
        Emu.waitScreen(11, 10000);
        // The hero is read again after door.s. The walk goes down to row 6, right to column 10,
        // then up until the screen leaves 11.
        hero = Game.player();
        Game.clearActors();
        walk(Emu.DOWN, () -> footRow() == 6);
        walk(Emu.RIGHT, () -> footCol() == 10);
        walk(Emu.UP, () -> Emu.screen() != 11);
        Emu.waitScreen(104, 10000);
        Emu.restart();
        Game.continueGame();
        // After continuing, a short press in each direction must leave the game on screen 11.
        for (int key : new int[] {Emu.DOWN, Emu.UP, Emu.LEFT, Emu.RIGHT}) {
            Emu.hold(key, 150);
            Game.frames(5);
            assertEquals(11, Emu.screen());
        }
    }

    @Test
    public void aDoorLeadsToTheSecondMapAndGBringsTheHeroBackToTheSpotHeLeft() throws Exception {
        Game.clearActors();
        Emu.hold(Emu.RIGHT, 600);
        // The cell is noted before door.s so the test can check that back.s returns the hero to
        // it. The second map has 20 columns and the first has 24.
        int col = heroNum("x") / 16;
        int row = heroNum("y") / 16;
        Game.run("/door.s");
        Emu.waitScreen(11, 10000);
        assertEquals(20, Game.num(host, "mapCols"));
        assertEquals("/mb.pak", Emu.hostField("mapName"));
        Vector<?> actors = Game.actors();
        assertEquals(2, actors.size());
        assertEquals(3, Game.num(actors.elementAt(1), "type"));
        Game.run("/back.s");
        Emu.waitScreen(11, 10000);
        assertEquals(24, Game.num(host, "mapCols"));
        assertEquals(col, heroNum("x") / 16);
        assertEquals(row, heroNum("y") / 16);
    }

    @Test
    public void statCommandsChangeHpPowerCapAttackAndDefence() throws Exception {
        Emu.set(hero, null, "hitPoints", 100);
        int attack = heroNum("spriteWidth");
        int defence = heroNum("spriteHeight");
        Emu.set(hero, null, "maxStamina", 100);
        // stats.s raises 100 hit points to 200, sets stamina to 100, raises maxStamina from 100 to
        // 150, and adds 5 to spriteWidth and to spriteHeight.
        Game.run("/stats.s");
        assertEquals(200, heroNum("hitPoints"));
        assertEquals(100, heroNum("stamina"));
        assertEquals(150, heroNum("maxStamina"));
        assertEquals(attack + 5, heroNum("spriteWidth"));
        assertEquals(defence + 5, heroNum("spriteHeight"));
    }

    @Test
    public void groundEffectsShowForTheirTimeAndHurtTheEnemiesTheyReach() throws Exception {
        Game.clearActors();
        Game.run("/ground.s");
        assertTrue((Boolean) Emu.get(null, "Host", "bulletsShown"));
        assertTrue((Boolean) Emu.get(null, "Host", "flyShown"));
        assertTrue((Boolean) Emu.get(null, "Host", "dropShown"));
        int[] fireX = (int[]) Emu.get(null, "Host", "bulletX");
        int[] fireY = (int[]) Emu.get(null, "Host", "bulletY");
        // The enemy is spawned at the first bulletX and bulletY entry and must lose hit points
        // within 3000 ms. All three ground flags must then clear within 20000 ms.
        Object enemy = Game.spawn(2, fireX[0], fireY[0]);
        Emu.set(enemy, null, "visible", false);
        Emu.waitFor(() -> Game.num(enemy, "hitPoints") < 40, 3000);
        Emu.waitFor(() -> !(Boolean) Emu.get(null, "Host", "bulletsShown")
                && !(Boolean) Emu.get(null, "Host", "flyShown") && !(Boolean) Emu.get(null, "Host", "dropShown"), 20000);
    }

    @Test
    public void thePauseMenuReturnsShowsControlsKeepsSettingsAndSavesAndExits() throws Exception {
        Emu.keys(Emu.RSOFT);
        assertEquals(18, Emu.screen());
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(103, Emu.screen());
        Emu.keys(Emu.RSOFT);
        assertEquals(18, Emu.screen());
        // The same DOWN, FIRE now opens screen 49, so the pause menu kept its cursor. DOWN, DOWN,
        // FIRE there clears saveData[2].
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals(49, Emu.screen());
        byte[] options = (byte[]) Emu.get(null, "Host", "saveData");
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(0, options[2]);
        Emu.keys(Emu.RSOFT);
        assertEquals(18, Emu.screen());
        // The next entry ends on screen 104 with saveData[3] set to 1.
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitScreen(104, 5000);
        assertEquals(1, options[3]);
        Emu.restart();
        // saveData[2] stays 0 across the restart and is then put back to 1.
        assertEquals(0, ((byte[]) Emu.get(null, "Host", "saveData"))[2]);
        ((byte[]) Emu.get(null, "Host", "saveData"))[2] = 1;
    }

    @Test
    public void continueBringsBackWhatWasSaved() throws Exception {
        Game.clearActors();
        Emu.hold(Emu.DOWN, 500);
        Emu.hold(Emu.LEFT, 100);
        Emu.set(hero, null, "hitPoints", 123);
        Emu.set(hero, null, "stamina", 77);
        Emu.set(hero, null, "spriteWidth", 33);
        Emu.set(hero, null, "spriteHeight", 44);
        // talk.s runs before saving, and the seen of 1 checked after continuing comes from that
        // run.
        Game.run("/talk.s");
        Emu.waitScreen(11, 8000);
        int x = heroNum("x");
        int y = heroNum("y");
        int facing = heroNum("facing");
        // RSOFT, UP, FIRE picks the pause entry that saves and leaves for screen 104.
        Emu.keys(Emu.RSOFT, Emu.UP, Emu.FIRE);
        Emu.waitScreen(104, 5000);
        Emu.restart();
        Game.continueGame();
        Object back = Game.player();
        assertEquals(x, Game.num(back, "x"));
        assertEquals(y, Game.num(back, "y"));
        assertEquals(facing, Game.num(back, "facing"));
        assertEquals(123, Game.num(back, "hitPoints"));
        assertEquals(77, Game.num(back, "stamina"));
        assertEquals(33, Game.num(back, "spriteWidth"));
        assertEquals(44, Game.num(back, "spriteHeight"));
        assertEquals(1, Game.variable("seen"));
        assertEquals(24, Game.num(Emu.host(), "mapCols"));
    }

    @Test
    public void aSaveInTheSecondMapContinuesThere() throws Exception {
        Game.run("/door.s");
        Emu.waitScreen(11, 10000);
        // rest.s, loaded on the second map, leads to screen 104. Continuing must then restore the
        // 20-column map.
        Emu.call(host, "loadScript", Emu.get(null, "Host", "pack"), "/rest.s");
        Emu.waitScreen(104, 5000);
        Game.continueGame();
        assertEquals(20, Game.num(Emu.host(), "mapCols"));
    }

    @Test
    public void gameOverRunsEndThenTheMenusComeBack() throws Exception {
        // Hit points below zero end the game with a text screen, then screen 104, and a new game
        // must still start afterwards.
        Emu.set(hero, null, "hitPoints", -1);
        Emu.waitScreen(14, 5000);
        assertTrue(text()[0].contains("\u80dc\u8d25"));
        Emu.waitScreen(104, 10000);
        Game.startGame();
    }

    @Test
    public void anInterruptionStopsTheSoundsAndPausesThenTheGameGoesOn() throws Exception {
        java.util.List<String> calls = Game.record("chopSound");
        // pauseApp must show screen 18, stop the chop sound and set hidden. startApp clears
        // hidden, and FIRE then returns to screen 11.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(18, Emu.screen());
        assertTrue(calls.contains("stop"));
        assertEquals(true, Emu.hostField("hidden"));
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        Emu.handled();
        assertEquals(false, Emu.hostField("hidden"));
        Game.frames(5);
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(11, 2000);
    }
}
