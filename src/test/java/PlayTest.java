/*
 * Plays a fresh game, started by Game.newGame before every test, holding keys through Emu and
 * reading the hero's and host's fields by reflection. Movement tests compare positions before and
 * after held keys, and attack tests wait for the hero's state field to change. Fight tests spawn
 * actors next to the hero, often hidden, then poll their hitPoints, their state or their presence
 * in Game.actors(). Sound tests attach Game.record listeners, and one of them changes the first
 * byte of Host.saveData and sets it back at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** A new game: the level loads and the hero walks, fights, is hurt and picks things up. */
public class PlayTest {
    private Object hero;

    @Before
    public void play() throws Exception {
        Game.newGame();
        hero = Game.player();
    }

    private int heroNum(String name) throws Exception {
        return Game.num(hero, name);
    }

    /** Holds a key until the hero's x and y stop changing. */
    private void walkUntilStopped(int key) throws Exception {
        // Presses and releases through the display directly. It samples every 300 ms for at most
        // 60 samples (about 18 s) and stops when two samples in a row match.
        Emu.display().keyPressed(key);
        int last = -1;
        for (int i = 0; i < 60; i++) {
            Thread.sleep(300);
            // x and y are packed as x * 1000 + y, so x 50 and y 30 give 50030. This holds while y
            // stays below 1000, and last starting at -1 keeps the first sample from matching.
            int now = heroNum("x") * 1000 + heroNum("y");
            if (now == last) {
                break;
            }
            last = now;
        }
        Emu.display().keyReleased(key);
    }

    @Test
    public void newGameLoadsCountsUpWelcomesAndPlays() throws Exception {
        Emu.restart();
        Game.startGame();
        Emu.keys(Emu.FIRE);
        List<Integer> counts = new ArrayList<Integer>();
        boolean welcomed = false;
        // Polls every 40 ms until screen 11. It collects loadIndex while screen 13 shows and
        // checks the first text row whenever screen 14 shows.
        while (Emu.screen() != 11) {
            if (Emu.screen() == 13) {
                counts.add((Integer) Emu.get(null, "Host", "loadIndex"));
            }
            if (Emu.screen() == 14) {
                String[] lines = (String[]) Emu.get(Emu.hostField("textMenu"), null, "items");
                welcomed |= lines[0].contains("\u6b22\u8fce");
            }
            Thread.sleep(40);
        }
        // If screen 13 is never sampled, counts is empty and get(0) throws, failing the test;
        // otherwise the last count must exceed the first.
        assertTrue(counts.toString(), counts.get(counts.size() - 1) > counts.get(0));
        assertTrue(welcomed);
        assertEquals(13, Game.actors().size());
        assertEquals(24, Game.num(Emu.host(), "mapCols"));
        assertEquals(200, Game.num(Game.player(), "hitPoints"));
    }

    @Test
    public void theHeroWalksTheCameraFollowsAndWallsAndActorsStopHim() throws Exception {
        Game.clearActors();
        int x = heroNum("x");
        int y = heroNum("y");
        Emu.hold('6', 500);
        assertTrue(heroNum("x") > x);
        Emu.hold(Emu.DOWN, 500);
        assertTrue(heroNum("y") > y);
        walkUntilStopped('2');
        // Walking up until stopped must leave y between 0 and 3.
        assertTrue(heroNum("y") >= 0 && heroNum("y") < 4);
        walkUntilStopped(Emu.RIGHT);
        // 240 - 24 * 16 is -144: the map's 24 columns of 16 pixels are 384 wide, and the camera
        // stops where the map's right edge meets x 240. The hero's hit box must end before 23 * 16
        // + 4 = 372, and x must pass 320.
        assertEquals(240 - 24 * 16, Game.num(Emu.host(), "cameraX"));
        assertTrue(heroNum("x") + heroNum("offsetX") + heroNum("hitWidth") < 23 * 16 + 4);
        assertTrue(heroNum("x") > 20 * 16);
        // A type 12 actor spawned at cell (12, 14) must stop the walk left, leaving the hero to
        // its right.
        Object pot = Game.spawn(12, 14, 1);
        walkUntilStopped(Emu.LEFT);
        assertTrue(heroNum("x") > Game.num(pot, "x"));
    }

    @Test
    public void attacksChargeAndTheSpecialChangeTheHerosState() throws Exception {
        Game.clearActors();
        Emu.keys(Emu.FIRE);
        assertEquals(1, heroNum("state"));
        // Each round waits for state 0, taps FIRE and waits for a nonzero state. After three
        // rounds the state reads 3.
        for (int i = 0; i < 3; i++) {
            while (heroNum("state") != 0) {
                Thread.sleep(5);
            }
            Emu.display().keyPressed(Emu.FIRE);
            Emu.display().keyReleased(Emu.FIRE);
            Emu.waitFor(() -> heroNum("state") != 0, 1000);
        }
        assertEquals(3, heroNum("state"));
        // The 900 ms pauses let the previous move end before the next key.
        Thread.sleep(900);
        Emu.keys('3');
        assertEquals(2, heroNum("state"));
        Thread.sleep(900);
        Emu.display().keyPressed('5');
        Emu.waitFor(() -> heroNum("state") == 4, 3000);
        Emu.display().keyReleased('5');
        Emu.waitFor(() -> heroNum("state") == 0, 1000);
        // With hitPoints set to 10, '*' restores them to 200 and leaves stamina at 50.
        Emu.set(hero, null, "hitPoints", 10);
        Emu.keys('*');
        assertEquals(200, heroNum("hitPoints"));
        assertEquals(50, heroNum("stamina"));
        Object host = Emu.host();
        // '#' makes mapTiles the same array as darkTiles. Once state 6 ends, the host swaps tiles
        // back in within 3000 ms.
        Emu.keys('#');
        assertSame(Emu.get(host, null, "darkTiles"), Emu.get(host, null, "mapTiles"));
        Emu.waitFor(() -> heroNum("state") == 6, 3000);
        assertEquals(11, Emu.screen());
        Emu.waitFor(() -> heroNum("state") == 0, 8000);
        Emu.waitFor(() -> Emu.get(host, null, "mapTiles") == Emu.get(host, null, "tiles"), 3000);
    }

    @Test
    public void chopsHurtAndPushAnEnemyUntilItFallsAndItsDeathScriptRuns() throws Exception {
        Game.clearActors();
        Emu.call(hero, "setFacing", 4);
        // The type 4 actor is hidden and placed 24 pixels past the hero's x on the same y, with
        // the hero facing 4. One FIRE must then hurt it below 50 and push its x up.
        Object shooter = Game.spawn(4, 0, 0);
        Emu.set(shooter, null, "visible", false);
        Emu.set(shooter, null, "x", heroNum("x") + 24);
        Emu.set(shooter, null, "y", heroNum("y"));
        int x = Game.num(shooter, "x");
        Emu.keys(Emu.FIRE);
        Emu.waitFor(() -> Game.num(shooter, "hitPoints") < 50, 2000);
        assertTrue(Game.num(shooter, "x") > x);
        Game.clearActors();
        Object enemy = Game.spawn(2, 0, 0);
        Emu.set(enemy, null, "visible", false);
        Emu.set(enemy, null, "x", heroNum("x") + 24);
        Emu.set(enemy, null, "y", heroNum("y"));
        Emu.set(enemy, null, "hitPoints", 3);
        int stamina = heroNum("stamina");
        // FIRE is repeated every 450 ms, up to ten times, until the enemy with 3 hit points
        // reaches state 7. It then leaves the actor list and the hero gains 20 stamina.
        for (int i = 0; i < 10 && Game.num(enemy, "state") != 7; i++) {
            Thread.sleep(450);
            Emu.keys(Emu.FIRE);
        }
        assertEquals(7, Game.num(enemy, "state"));
        Emu.waitFor(() -> !Game.actors().contains(enemy), 3000);
        Emu.waitFor(() -> heroNum("stamina") == stamina + 20, 3000);
    }

    @Test
    public void enemiesTurnTowardTheHeroWalkAndShoot() throws Exception {
        Game.clearActors();
        // 30000 hit points keep the hero alive through the long wait. Each hit from the type 4
        // enemy two columns to the left takes 8, so the total loss divides by 8.
        Emu.set(hero, null, "hitPoints", 30000);
        Object enemy = Game.spawn(4, heroNum("x") / 16 - 2, heroNum("y") / 16);
        Emu.waitFor(() -> Game.num(enemy, "facing") == 4, 5000);
        Emu.waitFor(() -> Game.num(hero, "hitPoints") < 30000, 15000);
        assertEquals(0, (30000 - Game.num(hero, "hitPoints")) % 8);
    }

    @Test
    public void theArchersArrowAndAContactEnemyHurtTheHero() throws Exception {
        Game.clearActors();
        Emu.set(hero, null, "hitPoints", 30000);
        Object archer = Game.spawn(3, heroNum("x") / 16 + 3, heroNum("y") / 16);
        Emu.waitFor(() -> (Boolean) Emu.get(archer, null, "effectActive"), 10000);
        Emu.waitFor(() -> heroNum("hitPoints") < 30000, 10000);
        // The archer's arrows and the type 2 enemy 20 pixels to the right both take multiples of
        // 5.
        assertEquals(0, (30000 - heroNum("hitPoints")) % 5);
        Game.clearActors();
        Emu.set(hero, null, "hitPoints", 30000);
        Object enemy = Game.spawn(2, 0, 0);
        Emu.set(enemy, null, "x", heroNum("x") + 20);
        Emu.set(enemy, null, "y", heroNum("y"));
        Emu.waitFor(() -> heroNum("hitPoints") < 30000, 10000);
        assertEquals(0, (30000 - heroNum("hitPoints")) % 5);
    }

    @Test
    public void walkingIntoAnItemRunsItsScriptAndTakesItAway() throws Exception {
        Game.clearActors();
        Emu.set(hero, null, "hitPoints", 100);
        // The item goes three columns right, on the row of the hero's y plus offsetY, so the walk
        // right meets it. Taking it lifts 100 hit points to 150.
        Object item = Game.spawn(6, heroNum("x") / 16 + 3, (heroNum("y") + heroNum("offsetY")) / 16);
        walkUntilStopped(Emu.RIGHT);
        Emu.waitFor(() -> !Game.actors().contains(item), 3000);
        assertEquals(150, heroNum("hitPoints"));
    }

    @Test
    public void zeroShowsAndHidesTheBattlefieldMap() throws Exception {
        Emu.keys('0');
        assertEquals(true, Emu.hostField("showDebug"));
        Emu.keys('0');
        assertEquals(false, Emu.hostField("showDebug"));
    }

    @Test
    public void eachMapLoadPicksRainSnowOrNone() throws Exception {
        Game.clearActors();
        boolean[] seen = new boolean[3];
        // Reloads the first map up to 60 times until rain, snow and neither have each been seen.
        // Stage is set to 5 after each load, and no load may turn both flags on.
        for (int i = 0; i < 60 && !(seen[0] && seen[1] && seen[2]); i++) {
            Emu.call(Emu.host(), "loadScript", Emu.get(null, "Host", "pack"), "/1.s");
            Emu.waitFor(() -> ((Number) Emu.get(null, "Host", "loadIndex")).intValue() >= 1, 3000);
            Emu.set(null, "Host", "stage", 5);
            boolean rain = (Boolean) Emu.get(null, "Host", "rainActive");
            boolean snow = (Boolean) Emu.get(null, "Host", "snowActive");
            assertFalse(rain && snow);
            seen[rain ? 0 : snow ? 1 : 2] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void attacksPlayTheirSoundsOnlyWithSoundOn() throws Exception {
        Game.clearActors();
        byte[] options = (byte[]) Emu.get(null, "Host", "saveData");
        List<String> chop = Game.record("chopSound");
        List<String> raise = Game.record("raiseSound");
        Emu.keys(Emu.FIRE);
        assertTrue(chop.contains("start"));
        Thread.sleep(900);
        Emu.keys('3');
        assertTrue(raise.contains("start"));
        Thread.sleep(900);
        // Clearing saveData[0] silences the chop while the attack still runs; the byte is set back
        // to 1 at the end.
        options[0] = 0;
        chop.clear();
        Emu.keys(Emu.FIRE);
        assertEquals(1, heroNum("state"));
        assertFalse(chop.contains("start"));
        options[0] = 1;
    }

    @Test
    public void theMenuMusicStartsWithSoundOn() throws Exception {
        Emu.restart();
        // The recorder is attached right after Emu.restart, so the menu music's start is caught
        // within 3000 ms.
        List<String> music = Game.record("bgMusic");
        Emu.waitFor(() -> music.contains("start"), 3000);
    }

    @Test
    public void theRightSoftKeyOpensThePauseMenuAndReturnGoesBack() throws Exception {
        Emu.keys(Emu.RSOFT);
        assertEquals(18, Emu.screen());
        Emu.keys(Emu.FIRE);
        assertEquals(11, Emu.screen());
    }
}
