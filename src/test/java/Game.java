import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

/** Test helper: a new game in the emulator, and the running game's hero and actors. */
final class Game {
    private Game() {
    }

    /** Starts the game, opens the new-game menu and starts a new game; waits for play. */
    static void newGame() throws Exception {
        Emu.start();
        while (((Number) Emu.hostField("menuIndex")).intValue() != 0) {
            Emu.keys(Emu.RIGHT);
        }
        startGame();
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(11, 30000);
        Emu.waitFor(() -> ((Number) Emu.get(null, "Host", "stage")).intValue() == 5, 5000);
    }

    /**
     * "Start game" on the main menu: the fee flow runs as for a player, each fee prompt confirmed and
     * the stand-in answering paid; waits for the new-game menu with no prompt left.
     */
    static void startGame() throws Exception {
        Emu.fee.paid = true;
        Emu.keys(Emu.FIRE);
        Emu.waitScreen(51, 5000);
        while (true) {
            Emu.waitFor(() -> popup() == 26 || popup() == 20 || feeDone(), 20000);
            if (popup() < 0) {
                return;
            }
            Emu.keys(Emu.FIRE);
        }
    }

    /** "Start game", then "continue game"; waits for play. */
    static void continueGame() throws Exception {
        startGame();
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitScreen(11, 20000);
    }

    /** Waits until the game's frame loop has run n more frames. */
    static void frames(int n) throws Exception {
        Object host = Emu.host();
        int ticks = num(host, "tickCount");
        Emu.waitFor(() -> num(host, "tickCount") > ticks + n, 3000);
    }

    /** The fee prompt shown (Host.popupKind), or -1 for none. */
    static int popup() throws Exception {
        return num(Emu.host(), "popupState") > 0 ? num(Emu.host(), "popupKind") : -1;
    }

    /** No prompt, nothing pending and the fee connection's answer handled. */
    private static boolean feeDone() throws Exception {
        Object session = Emu.hostField("sessionConn");
        return popup() < 0 && !(Boolean) Emu.hostField("busy") && Emu.screen() == 51
                && (session == null || Emu.get(session, null, "worker") == null);
    }

    static Object player() throws Exception {
        return Emu.get(null, "Host", "player");
    }

    static Vector<?> actors() throws Exception {
        return (Vector<?>) Emu.get(null, "Host", "actors");
    }

    /** Leaves the hero alone on the map. */
    static void clearActors() throws Exception {
        actors().setSize(1);
        ((Vector<?>) Emu.get(null, "Host", "effects")).removeAllElements();
    }

    static int num(Object obj, String name) throws Exception {
        return ((Number) Emu.get(obj, null, name)).intValue();
    }

    /** Spawns an actor of that type at a cell, facing down, as the script command '<' does. */
    static Object spawn(int type, int col, int row) throws Exception {
        return Emu.call(Emu.host(), "spawnActor", type, 1, col, row, false);
    }

    /** Puts a player in place of the sound's that records what it is asked to do. */
    static List<String> record(String sound) throws Exception {
        List<String> calls = new ArrayList<String>();
        Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == int.class ? (Object) Integer.valueOf(0)
                            : method.getReturnType() == long.class ? (Object) Long.valueOf(0) : null;
                });
        Emu.set(Emu.get(null, "GameCanvas", sound), null, "player", player);
        return calls;
    }

    /** Runs a script of the current map pack (or the shared one) as a trigger cell does; waits for its end. */
    static void run(String script) throws Exception {
        Emu.call(Emu.host(), "loadScript", Emu.get(null, "Host", "pack"), script);
        Emu.waitFor(() -> ((Number) Emu.get(null, "Host", "stage")).intValue() == 5, 15000);
    }

    static int variable(String name) throws Exception {
        for (Object item : (Vector<?>) Emu.get(null, "Host", "variables")) {
            if (name.equals(Emu.get(item, null, "label"))) {
                return num(item, "value");
            }
        }
        throw new AssertionError(name);
    }
}
