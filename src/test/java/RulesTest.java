/*
 * Calls the host's rule methods directly on one game, made once by Game.newGame for the whole
 * class. Before each test, still() parks the frame loop on screen 52, clears actors, resets the
 * hero and sets stage 5, so every test starts with the hero at (48, 48). Helpers set facing before
 * asking canMove and place hidden enemies at exact pixel positions. The tests then check canMove,
 * applyDamage, BulletPattern updates and pot drops by reading fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, called on the running game with its frame loop held on a still screen. */
public class RulesTest {
    private static Object host;
    private static Object hero;

    @BeforeClass
    public static void game() throws Exception {
        Game.newGame();
        host = Emu.host();
        hero = Game.player();
    }

    @Before
    public void still() throws Exception {
        // The hero's position, state, hit points and attackSpeed are reset here because tests
        // move, hurt and change the one shared hero.
        Emu.set(null, "Host", "currentScreen", (byte) 52);
        Game.clearActors();
        Emu.set(hero, null, "x", 48);
        Emu.set(hero, null, "y", 48);
        Emu.set(hero, null, "state", (byte) 0);
        Emu.set(hero, null, "hitPoints", 200);
        Emu.set(hero, null, "attackSpeed", 4);
        Emu.set(null, "Host", "stage", 5);
    }

    private static boolean canMove(Object actor, int facing) throws Exception {
        // Facing stays set on the actor after the call, and canMove judges a step in that
        // direction.
        Emu.call(actor, "setFacing", facing);
        return (Boolean) Emu.call(host, "canMove", actor);
    }

    private static Object enemyAt(int type, int x, int y) throws Exception {
        // Spawns at cell (0, 0), then moves the hidden actor to pixel coordinates.
        Object enemy = Game.spawn(type, 0, 0);
        Emu.set(enemy, null, "visible", false);
        Emu.set(enemy, null, "x", x);
        Emu.set(enemy, null, "y", y);
        return enemy;
    }

    @Test
    public void canMoveStopsAtWallsActorsAndTheMapEdge() throws Exception {
        assertTrue(canMove(hero, 2));
        // At x 12, facing 2 is blocked by a wall while facing 4 stays open. At (2, 2), facing 3
        // meets the map edge. A type 12 actor at (70, 66) blocks facing 4 only.
        Emu.set(hero, null, "x", 12);
        assertFalse("wall", canMove(hero, 2));
        assertTrue(canMove(hero, 4));
        Emu.set(hero, null, "x", 2);
        Emu.set(hero, null, "y", 2);
        assertFalse("edge", canMove(hero, 3));
        Emu.set(hero, null, "x", 48);
        Emu.set(hero, null, "y", 48);
        enemyAt(12, 70, 66);
        assertFalse("actor", canMove(hero, 4));
        assertTrue(canMove(hero, 2));
    }

    @Test
    public void attackDamageFollowsTheMoveAndKillsAtZero() throws Exception {
        Object pot = enemyAt(12, 100, 100);
        Object item = enemyAt(6, 100, 100);
        Object enemy = enemyAt(2, 100, 100);
        Emu.set(enemy, null, "hitPoints", 40);
        int[] xs = (int[]) Emu.get(hero, null, "hitXs");
        int[] ys = (int[]) Emu.get(hero, null, "hitYs");
        // All five of the hero's hit points are set to (110, 110), inside the three actors stacked
        // at (100, 100). With state 0, applyDamage must change nothing.
        for (int i = 0; i < 5; i++) {
            xs[i] = 110;
            ys[i] = 110;
        }
        Emu.set(hero, null, "state", (byte) 0);
        Emu.call(host, "applyDamage");
        assertEquals(40, Game.num(enemy, "hitPoints"));
        // Each pair is an animState and its damage: 40 - 5 - 8 - 10 - 15 leaves 2. y is reset
        // before each hit because hits move the enemy.
        int[][] moves = {{1, 5}, {2, 8}, {3, 10}, {5, 15}};
        int hp = 40;
        for (int[] move : moves) {
            Emu.set(enemy, null, "y", 100);
            Emu.set(hero, null, "state", (byte) 1);
            Emu.set(hero, null, "animState", (byte) move[0]);
            Emu.call(host, "applyDamage");
            hp -= move[1];
            assertEquals(hp, Game.num(enemy, "hitPoints"));
        }
        // The same hits leave the item at 1 and drop the pot below 10.
        assertEquals(1, Game.num(item, "hitPoints"));
        assertTrue(Game.num(pot, "hitPoints") < 10);
        Emu.set(enemy, null, "hitPoints", 20);
        Emu.set(enemy, null, "y", 100);
        // State 6 with animState 1 takes 15, so 20 falls to 5, and the next hit sets state 7.
        Emu.set(hero, null, "state", (byte) 6);
        Emu.set(hero, null, "animState", (byte) 1);
        Emu.call(host, "applyDamage");
        assertEquals(5, Game.num(enemy, "hitPoints"));
        Emu.set(enemy, null, "y", 100);
        Emu.call(host, "applyDamage");
        assertEquals(7, Game.num(enemy, "state"));
    }

    @Test
    public void bulletsHurtTheHeroOnceUnlessHeIsInHisSpecial() throws Exception {
        Object shooter = enemyAt(15, 10, 48);
        Emu.call(shooter, "setFacing", 4);
        Class<?> pattern = Emu.cls("BulletPattern");
        for (int state : new int[] {0, 6}) {
            Emu.set(hero, null, "hitPoints", 200);
            Emu.set(hero, null, "state", (byte) state);
            Object shot = pattern.getConstructor(byte.class, Emu.cls("Actor"), Emu.cls("Host"), int.class, int.class)
                    .newInstance((byte) 0, shooter, host, 20, 60);
            for (int i = 0; i < 30 && !(Boolean) Emu.get(shot, null, "finished"); i++) {
                Emu.call(shot, "update");
            }
            // Each shot is updated at most 30 times. In state 0 the hero loses 5 + 150 / 50 = 8
            // and ends at 192; in state 6 he keeps 200.
            assertEquals(state == 6 ? 200 : 200 - 5 - 150 / 50, Game.num(hero, "hitPoints"));
            assertTrue((Boolean) Emu.get(shot, null, "finished"));
        }
    }

    @Test
    public void theHerosRingHurtsEnemiesOnScreen() throws Exception {
        Object enemy = enemyAt(2, 48, 100);
        Emu.set(enemy, null, "hitPoints", 5);
        // Screen 11 is set only while the ring updates, and 52 is put back before the assertion.
        Emu.set(null, "Host", "currentScreen", (byte) 11);
        Object ring = Emu.cls("BulletPattern").getConstructor(byte.class, Emu.cls("Actor"), Emu.cls("Host"), int.class, int.class)
                .newInstance((byte) 0, hero, host, 60, 70);
        for (int i = 0; i < 30 && !(Boolean) Emu.get(ring, null, "finished"); i++) {
            Emu.call(ring, "update");
        }
        Emu.set(null, "Host", "currentScreen", (byte) 52);
        assertEquals(7, Game.num(enemy, "state"));
    }

    @Test
    public void aBrokenPotAlwaysDropsAnItemOnAFreeTileAndNoneOnAWall() throws Exception {
        for (int wall = 0; wall < 2; wall++) {
            Game.clearActors();
            // Pass 0 breaks the pot at (64, 64) and pass 1 at (0, 0) on a wall. State 7 with
            // stateTimer 1000 makes one update remove it.
            Object pot = enemyAt(12, wall == 1 ? 0 : 64, wall == 1 ? 0 : 64);
            Emu.call(pot, "setState", (byte) 7);
            Emu.set(pot, null, "stateTimer", 1000);
            Emu.call(pot, "update");
            Vector<?> actors = Game.actors();
            assertFalse(actors.contains(pot));
            // On the wall only one actor remains. On the free tile a second actor, of type 6 to 8,
            // appears in column 64 / 16 = 4.
            if (wall == 1) {
                assertEquals(1, actors.size());
            } else {
                assertEquals(2, actors.size());
                int type = Game.num(actors.elementAt(1), "type");
                assertTrue(type >= 6 && type <= 8);
                assertEquals(64 / 16, Game.num(actors.elementAt(1), "x") / 16);
            }
        }
    }

    @Test
    public void touchingAnItemRunsItsScriptOnlyWhenNoScriptRuns() throws Exception {
        Emu.set(hero, null, "hitPoints", 100);
        Object item = enemyAt(6, 70, 76);
        // With stage 4, touching the item runs nothing, so hit points stay 100. With stage 5, the
        // item's script adds 50 and removes it, while a touched pot stays.
        Emu.set(null, "Host", "stage", 4);
        assertFalse(canMove(hero, 4));
        Thread.sleep(300);
        assertEquals(100, Game.num(hero, "hitPoints"));
        Emu.set(null, "Host", "stage", 5);
        assertFalse(canMove(hero, 4));
        Emu.waitFor(() -> !Game.actors().contains(item), 3000);
        assertEquals(150, Game.num(hero, "hitPoints"));
        Object pot = enemyAt(12, 70, 66);
        assertFalse(canMove(hero, 4));
        Thread.sleep(300);
        assertTrue(Game.actors().contains(pot));
    }
}
