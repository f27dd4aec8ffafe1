/*
 * Wraps one realized media player per sound resource, with playback gated by Host.saveData[0].
 * start() is overridden to play on the caller's thread, so no new thread begins. stopPlayback
 * rewinds so the next start plays the sound from the beginning.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
        extends Thread {
    private boolean looping = false;
    private boolean loopPending = true;
    public Player player;

    public SoundPlayer(String resourceURL, String contentType) {
        // createPlayer returns null on any failure, and every method then does nothing.
        this.player = createPlayer(resourceURL, contentType);
    }

    private Player createPlayer(String resourceURL, String contentType) {
        Player tmpPlayer = null;
        try {
            InputStream in = getClass().getResourceAsStream(resourceURL);
            tmpPlayer = Manager.createPlayer(in, contentType);
            tmpPlayer.realize();
        } catch (Exception e) {
        }
        return tmpPlayer;
    }

    public final void start() {
        // Playback happens only while Host.saveData[0] is non-zero.
        if (Host.saveData[0] == 0) {
            return;
        }
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
        } catch (Exception e) {
        }
    }

    public final void run() {
        if ((Host.saveData[0] == 0) || (this.player == null)) {
            return;
        }
        try {
            // The loop count is set to endless at most once, the first time run plays a looping
            // sound.
            if ((this.looping) && (this.loopPending)) {
                this.player.setLoopCount(-1);
                this.loopPending = false;
            }
            this.player.start();
        } catch (Exception e) {
        }
    }

    public final void stopPlayback() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
            this.player.setMediaTime(0L);
        } catch (Exception e) {
        }
    }
}
