/*
 * Launches the game, waits for screen 100 and then screen 104 with no input, then requires the
 * host's tickCount above 55.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashGivesWayToTheMainMenuByItself() throws Exception {
        Emu.launch();
        Emu.waitScreen(100, 20000);
        Emu.waitScreen(104, 10000);
        assertTrue(((Number) Emu.hostField("tickCount")).intValue() > 55);
    }
}
