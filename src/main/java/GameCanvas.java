/*
 * Full-screen canvas whose constructor fills static layout globals that other code reads: screen
 * size, margins, row and line heights, and soft key codes. Its static methods load and stop the
 * shared sound players and draw part of an image. paint draws nothing. loadSounds must run before
 * the players are used, while stopSounds tolerates players that were never created.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
    /**
     * Shared layout values, zero until a GameCanvas is constructed; selectedIndex starts at -1.
     */
    public static int screenWidth = 0,  screenHeight = 0,  marginX = 0,  marginY = 0,  rowHeight = 0,  lineHeight = 0,  padding = 0,  selectedIndex = -1;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),  mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),  largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static int leftKey = 0,  rightKey = 0;
    /** Key colour that Host.splitImage turns transparent: opaque white as getRGB reads it. */
    public static final int transparentColor = 0xFFFFFFFF;
    public static Random random = null;
    public static SoundPlayer chopSound;
    public static SoundPlayer raiseSound;
    public static SoundPlayer sweepSound;
    public static SoundPlayer bgMusic;
    public static SoundPlayer leapChopSound;

    static {
        byte[] backMap = {
            1, 6, 2, 5, 20, 22, 21
        };
        byte[] freeMap = {
            (byte) 255, (byte) 254, (byte) 253, (byte) 252, (byte) 251, (byte) 250, (byte) 249
        };
        // One shared random generator, created when the class loads.
        random = new Random();
    }

    public GameCanvas() {
        Command successCmd = new Command("確定", Command.OK, 0);
        Command backCmd = new Command("返回", Command.BACK, 0);
        this.setFullScreenMode(true);
        GameCanvas.screenWidth = this.getWidth();
        GameCanvas.screenHeight = this.getHeight();
        GameCanvas.leftKey = -6;
        GameCanvas.rightKey = -7;
        // screenHeight is fixed at 320 whatever getHeight reported, while screenWidth keeps the
        // real width.
        GameCanvas.screenHeight = 320;
        GameCanvas.marginX = 4;
        GameCanvas.marginY = 4;
        GameCanvas.rowHeight = 12;
        GameCanvas.lineHeight = 23;
    }

    public static void loadSounds() {
        // Each SoundPlayer realizes its player on construction; a missing or unplayable resource
        // leaves that player null, which SoundPlayer's methods skip.
        bgMusic = new SoundPlayer("/bg.mid", "audio/midi");
        chopSound = new SoundPlayer("/chop.wav", "audio/x-wav");
        raiseSound = new SoundPlayer("/raise.wav", "audio/x-wav");
        sweepSound = new SoundPlayer("/sweep.wav", "audio/x-wav");
        leapChopSound = new SoundPlayer("/leapchop.wav", "audio/x-wav");
    }

    public static void stopSounds() {
        // These null checks cover a call made before loadSounds has run.
        if (chopSound != null) {
            chopSound.stopPlayback();
        }
        if (raiseSound != null) {
            raiseSound.stopPlayback();
        }
        if (sweepSound != null) {
            sweepSound.stopPlayback();
        }
        if (leapChopSound != null) {
            leapChopSound.stopPlayback();
        }
        if (bgMusic != null) {
            bgMusic.stopPlayback();
        }
    }

    public void paint(Graphics g) {
        return;
    }

    /**
     * Draws an sW x sH area whose top left is image column sX, row sY, then restores the caller's
     * clip. clipRect intersects with the current clip. For example, sX 32 and sW 16 at dstX 100 show
     * image columns 32-47 at x 100-115.
     */
    public static void drawImageClipped(Graphics g, int dstX, int dstY, Image img, int sX, int sY, int sW, int sH) {
        int orgClipX = g.getClipX();
        int orgClipY = g.getClipY();
        int orgClipW = g.getClipWidth();
        int orgClipH = g.getClipHeight();
        // If the caller's clip does not overlap the target rectangle, nothing is drawn.
        g.clipRect(dstX, dstY, sW, sH);
        g.drawImage(img, dstX - sX, dstY - sY, Graphics.TOP | Graphics.LEFT);
        g.setClip(orgClipX, orgClipY, orgClipW, orgClipH);
    }
}
