/*
 * Runs a tile-map action game on a MIDP canvas: a background thread loops in run(), which every
 * frameDelay milliseconds runs one script line and then does the work of the current screen (in
 * play: hero, enemies and projectile effects), while keyPressed, pointerPressed and onMenuAction
 * move currentScreen between splash, title, menus, timed text and play. Game flow comes from text
 * scripts that loadScript splits into scriptLines; stepScript runs one line per call while stage
 * is 3, and the first character of a line picks the command (load a map, spawn actors, show text,
 * branch on a variable, save). Map bytes in mapData are shared by paint, canMove, isWalkable and
 * the spawn helpers, and every actor sits in the static actors vector, with the hero at index 0
 * once a map is loaded. Options and saved games live in record stores, and a purchase flow fed by
 * HttpSession replies (onSmsReply, onPayFailed, onSmsError) raises popups whose popupKind decides
 * how the next key or tap is handled.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns the whole game on one canvas. The game thread (run), the MIDP event callbacks and paint all
 * read and write the same fields, chiefly currentScreen, stage, the held-input flags and the
 * static actors vector; stepScript and loadScript are synchronized, so the script cursor is never
 * moved by the event thread and the game thread at once.
 */
public final class Host
extends GameCanvas
implements Runnable {
    /**
     * Logo drawn centred on exit screen 55; loaded by loadAssets from /last.png.
     */
    private Image logoImage;
    /**
     * Opened through GameMidlet.openUrl from title item 4 and from the left soft key on screens 55
     * and 101.
     */
    private String moreGamesUrl = "http://portal.example/gamecms/go/jpgd";
    /**
     * Two texts for the info menu: index 0 is shown by info item 0 and index 1 by item 2, each
     * wrapped by wrapText to the screen width minus 20 and scrolled in helpMenu on screen 102.
     */
    private static String[] infoTexts = new String[]{"\n\n \n\n      \u5e74\u8f7b\u7684\u5973\u5b69\u51cc\u51b0\u662f\u4e00\u4e2a\u884c\u4e3a\u6cfc\u8fa3\u3001\u76f4\u7387\u4e14\u9887\u6709\u7537\u6027\u9b44\u529b\uff0c\u884c\u4e8b\u65b9\u6cd5\u4e0d\u5faa\u5e38\u89c4\u7684\u5973\u5b69\uff0c\u867d\u4e3a\u8857\u574a\u90bb\u5c45\u6240\u4e0d\u89e3\uff0c\u4f46\u53c8\u56e0\u5979\u5fc3\u5730\u5584\u826f\u7ecf\u5e38\u89c1\u4e49\u52c7\u4e3a\uff0c\u6240\u4ee5\u62ff\u5979\u5f88\u65e0\u5948\uff1b\u540c\u65f6\uff0c\u540c\u5b66\u4eec\u4e5f\u5bf9\u5979\u53c8\u7231\u53c8\u6015\uff0c\u7279\u522b\u662f\u7537\u540c\u5b66\u4eec\uff0c\u751a\u81f3\u6697\u604b\u5979\uff0c\u5374\u53c8\u6015\u5979\u7684\u91ce\u86ee\u3002\u6709\u4e00\u5929\uff0c\u4e00\u9053\u95ea\u7535\u51fb\u6253\u5f00\u4e86\u65f6\u7a7a\u96a7\u9053\uff0c\u8ba9\u51cc\u51b0\u56de\u5230\u4e86\u4e1c\u6c49\u672b\u5e74\u66f9\u64cd\u631f\u5929\u5b50\u4ee4\u8bf8\u4faf\u7684\u5e74\u4ee3\u3002\u4ee4\u5230\u51cc\u51b0\u60ca\u5947\u7684\u662f\u81ea\u5df1\u5c45\u7136\u8eab\u6000\u6b66\u529f\u7edd\u6280\uff1b\u51cc\u51b0\u53c2\u52a0\u4e86\u5218\u5907\u5927\u519b\uff0c\u5728\u5e7f\u5927\u7684\u6218\u573a\u821e\u53f0\u4e0a\u5bfb\u627e\u5c5e\u4e8e\u81ea\u5df1\u5ba3\u626c\u6b63\u4e49\u7684\u5e73\u53f0\u3002\u6e38\u620f\u4e2d\uff0c\u51cc\u51b0\u4f7f\u51fa\u657010\u79cd\u62db\u5f0f\uff0c\u8d85\u70ab\u7684\u5fc5\u6740\u6280\uff0c\u6b66\u5668\u88c5\u5907\u8868\u73b0\u51fa\u591a\u79cd\u6548\u679c\uff0c\u5728\u624b\u673a\u4e2d\u771f\u6b63\u4f53\u9a8c\u524d\u6240\u672a\u6709\u7684\u73a9\u5bb6\u51b2\u51fb\u3002\n\n",
        "\n\n                   \u706b\u9b45\u4f20\u8bf42  \n\n\u7248\u672c\u53f7\uff1a2.0\n\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000\n\u5ba2\u670demail\uff1a\n cs@support.example \n\n\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\nMOVE2009\u7248\u6743\u6240\u6709\n\n\u516c\u53f8\u7f51\u5740\uff1a\nwww.support.example\n\n"};
    /**
     * Single controls text, wrapped and scrolled in controlsMenu on screen 103, reached from
     * either the pause menu or the info menu.
     */
    private static String[] helpTexts = new String[]{"\n\n         - \u64cd\u4f5c\u8bf4\u660e -\n\n\u5355\u51fb5\u952e\uff1a\u5288\u6740\n3\u952e\uff1a\u6311\u6740\n\u53cc\u51fb5\u952e\uff1a\u780d\u6740+\u626b\u6740\n\u6309\u4f4f5\u952e\uff1a\u8fd0\u529f\n#\u952e\uff1a\u5fc5\u6740\u6280\n0\u952e\uff1a\u663e\u793a\u6218\u573a\u5730\u56fe\n\u65b9\u5411\u952e\uff1a4\u65b9\u5411\u884c\u8d70\n\u53f3\u5411\u952e\uff1a\u6e38\u620f\u83dc\u5355\n"};
    /**
     * Five hint lines cycled at the bottom of the play view while saveData[2] is 1; paint shows
     * index hintTick / 50, so each line stays up for 50 painted frames.
     */
    private static String[] keyLabels = new String[]{"\u5355\u51fb5\u952e\uff1a\u666e\u901a\u780d\u6740", "3\u952e\uff1a\u6311\u6740", "\u53cc\u51fb5\u952e\uff1a\u626b\u6740", "\u6309\u4f4f5\u952e\uff1a\u8fd0\u529f", "\u5355\u51fb#\u952e\uff1a\u5fc5\u6740\u6280"};
    /**
     * Two choices for openNewGameMenu; onMenuAction treats index 0 as a fresh start and index 1 as
     * loading the save.
     */
    private static String[] newGameOptions;
    /**
     * refreshSettingsLabels appends element 0 when an option byte is nonzero and element 1 when it
     * is zero.
     */
    private static String[] onOffLabels;
    /**
     * Four pause-menu entries; onMenuAction maps their indices 0 to 3 to resume, controls text,
     * settings, and save and return to the title.
     */
    private static String[] pauseItems;
    /**
     * Three info-menu entries matched by index in onMenuAction.
     */
    private static String[] infoItems;
    /**
     * Settings labels; entry i is paired with option byte saveData[i], both in
     * refreshSettingsLabels and in the toggles in onMenuAction.
     */
    private static String[] settingsItems;
    /**
     * Screen to go back to after a timed text (14) or the controls scroller (103); showText
     * records the screen it interrupts here.
     */
    private byte prevScreen;
    /**
     * Screen in force when the canvas was hidden; hideNotify writes it unless that screen was 52,
     * and resumeFromPause restores it.
     */
    private byte savedScreen;
    /**
     * Drives every switch in run, paint, keyPressed and pointerPressed. From the code: 100 is the
     * splash, 101 and 104 the title, 41, 48 and 51 menus over the title, 11 play, 18 the pause
     * menu, 49 settings over play, 50 the special-move animation, 13 loading, 14 timed text, 52
     * the paused notice, 55 the exit screen, and 102 and 103 text scrollers.
     */
    static byte currentScreen;
    /**
     * Direction flags set on key or pointer press and polled by run each frame; any release clears
     * all of them at once.
     */
    private static boolean upHeld;
    private static boolean downHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    /**
     * Set by beginLoading and cleared only by script command 'I', so keys and taps outside popups
     * do nothing while a map is loading.
     */
    private static boolean inputLocked;
    private static boolean holdFlag;
    /**
     * True while the strike key or the centre pad target is down; run counts the held frames in
     * fireTicks.
     */
    private static boolean fireHeld;
    /**
     * Frames the strike input has been held; at 10 frames, about 800 ms at the default frameDelay,
     * run puts the hero into state 4, and any release resets the count and ends that state.
     */
    private int fireTicks = 0;
    private Thread gameThread;
    /**
     * Minimum length of one run iteration in milliseconds; also the amount added to textElapsed
     * per frame on screen 14.
     */
    public static int frameDelay;
    /**
     * Pack that loadScript searches first; replaced by loadMap for each map and set to null by
     * resetGame once /var.s has been read.
     */
    static ResourcePack pack;
    /**
     * Pack /co.pak, opened once in the constructor; loadScript switches to it when a name is
     * missing from the given pack, and /start.s and /end.s are read from it directly.
     */
    static ResourcePack fallbackPack;
    private static Image splashA;
    private static Image splashB;
    private static Image menuBg;
    /**
     * Nine 8×8 border pieces from /r.png; drawPanel uses them as a 3×3 frame: 0 to 2 for the top
     * row, 3 and 5 for the sides, 6 to 8 for the bottom row.
     */
    static Image[] frameTiles;
    static Image[] rainFrames;
    /**
     * A 3×3 block of floor tiles composed by buildMapImage, so paint can cover the floor with one
     * drawImage per nine cells.
     */
    private static Image mapBuffer;
    static Image lightBeam;
    static Image glare;
    static Image playerPlate;
    private static Image fireImage;
    private static Image plWords;
    /**
     * 65×27 frames from /plwords.png, chosen by stamina / 50 - 1 when the special move starts.
     */
    private static Image[] plWordFrames;
    /**
     * Four frames of the special-move burst, each shown for two painted frames around the hero.
     */
    private static Image[] bulletFrames;
    private static Image stoneImage;
    /**
     * 32×28 frames of the falling stones started by script command 'n'; paint cycles through the
     * first three.
     */
    private static Image[] stoneFrames;
    private static Image fontBack;
    private static Image fontSheet;
    static Image cmBarLeft;
    static Image cmBarRight;
    private static Image dialogBadge;
    private static Image loading1;
    private static Image loading2;
    /**
     * Current title item, 0 to 4; it also picks which fifth of fontSheet is drawn as the label, so
     * fontSheet must hold five labels side by side.
     */
    private int menuIndex = 0;
    public static Image starImage;
    private static Image mpBall;
    /**
     * 41×40 stamina orb frames; paint draws index 3 - stamina / 50 and fills from the next lower
     * index, so a lower index means more stamina.
     */
    private static Image[] mpBalls;
    private static Image hpBar;
    private static Image arrowImage;
    /**
     * 16×16 frames cut from /arrow.png while the loading screen paints; element 6 is the image of
     * every falling drop.
     */
    public static Image[] arrowImages;
    /**
     * 30×45 frames; paint alternates elements 0 and 1 on the fire cells chosen by placeBullets.
     */
    private static Image[] fireFrames;
    public static Image starEffect;
    public static Image fireEffect;
    /**
     * The moon image and three turned copies made once per game in resetGame: element 1 by rotate
     * 270, element 2 by 180 and element 3 by 90.
     */
    public static Image[] moonImages;
    static Image menuFrame;
    private Graphics savedGraphics;
    /**
     * Option bytes kept as record 1 of store SG1: [0] sound, [1] dark tiles during the special
     * move, [2] hint ticker, [3] set to 1 once saveGame has written a save. The constructor
     * overwrites these four bytes with the stored record or with the defaults 1, 1, 1, 0.
     */
    public static byte[] saveData;
    private static int alpha;
    private static int cursorX;
    private static int cursorY;
    private static int dragIndex;
    /**
     * Weather particles; run calls scrollStars each play frame while rain or snow is on, and paint
     * draws them with style 1 for rain and 2 for snow.
     */
    private BulletPattern bulletPattern;
    /**
     * Chosen at random by script command '3' for each map; at most one of the two is set.
     */
    private static boolean rainActive;
    private static boolean snowActive;
    /**
     * Sizes of the three hazard sets; the static block sizes the position arrays from these
     * values, so a count changed later would not resize the arrays.
     */
    private static int bulletCount;
    private static int flyCount;
    private static int flySpeed;
    private static int dropCount;
    private static int dropSpeed;
    private static boolean bulletsShown;
    /**
     * Fire cells in map tile units, chosen by placeBullets.
     */
    private static int[] bulletX;
    private static int[] bulletY;
    /**
     * Painted frames since the fire cells appeared, counted only on screen 11; the cells vanish at
     * 70.
     */
    private static int bulletTimer;
    private static boolean flyShown;
    /**
     * Stone positions in map pixels; paint moves each down by flySpeed per play frame.
     */
    private static int[] flyX;
    private static int[] flyY;
    /**
     * Stones are removed after 60 counted frames.
     */
    private static int flyTimer;
    private static boolean dropShown;
    /**
     * Drop positions in map pixels, moving left and down by dropSpeed per play frame.
     */
    private static int[] dropX;
    private static int[] dropY;
    /**
     * Cleared in applyDamage for a drop that reaches an actor's tile, which stops that drop being
     * drawn.
     */
    private static boolean[] dropVisible;
    /**
     * Drops are removed after 100 counted frames.
     */
    private static int dropTimer;
    /**
     * Hint ticker counter, 0 to 248, advanced on each paint of the play view.
     */
    private int hintTick = 0;
    /**
     * Set when the special move starts; shows the plWordFrames banner until hintPos reaches 50.
     */
    private boolean hintShown = false;
    /**
     * Banner frame counter; the banner rests at x = 5 for the first six frames, then slides right
     * 5 pixels per frame.
     */
    private int hintPos = 0;
    /**
     * Frame counter for the burst; effectShown runs it for eight painted frames before handing
     * over to hero state 6.
     */
    private int effectTick = 0;
    private boolean effectShown = false;
    /**
     * Set when the special move swaps darkTiles in as mapTiles; resetGame clears it.
     */
    boolean mapDirty = false;
    /**
     * Map bytes: a 4-byte header (columns, rows, tile width, tile height), then two bytes per cell
     * (layer 0 and layer 1), then the trigger table and the floor tile number. Layer 0 holds the
     * tile number, 0 for nothing; a negative byte in either layer marks the cell as blocked.
     */
    private byte[] mapData;
    /**
     * Sprite data read from /x.spr by resetGame.
     */
    public static byte[] spriteData;
    public static byte actorRecordSize;
    /**
     * Tile images paint draws, either tiles or darkTiles; tile number t is drawn from element t -
     * 1.
     */
    Image[] mapTiles;
    private Image[] darkTiles;
    /**
     * Tiles cut from the map's tileset without dimming.
     */
    Image[] tiles;
    /**
     * The hero; once a map is loaded it is also actors[0], which is why the enemy loop in run and
     * applyDamage start at index 1.
     */
    static Actor player;
    /**
     * Every actor on the map with the hero first; clearImageCache empties it, and script command
     * '3' puts the hero back before any other actor is spawned.
     */
    static Vector actors;
    /**
     * Projectile patterns; run updates unfinished ones and removes finished ones, and paint draws
     * them all.
     */
    static Vector effects;
    /**
     * Bytes per map cell; tileAt reads the first, isWalkable checks both.
     */
    private byte layerCount = 2;
    /**
     * Camera offset in pixels, 0 or negative, added to a map position to get a screen position;
     * cameraCol and cameraRow turn its magnitude into the first visible tile.
     */
    private int cameraX;
    int cameraY;
    /**
     * Script that last loaded a map with '3'; saved with the game and compared with prevMapName by
     * 'I'.
     */
    private String currentScript;
    /**
     * Parallel arrays from the map file: a cell index in mapCodes names the script in mapNames
     * that moveHero starts when the hero's centre enters that cell.
     */
    private String[] mapNames;
    private int[] mapCodes;
    int mapCols;
    private int mapRows;
    int tileW;
    int tileH;
    /**
     * Tiles needed to cover the screen, rounded up: 176 pixels with 24-pixel tiles gives 176 / 24
     * = 7, and since 7 × 24 = 168 falls short of 176, 8.
     */
    private int viewCols;
    private int viewRows;
    /**
     * Fill count of the cache; the name and image arrays have imageCacheSize slots and are
     * recreated by clearImageCache.
     */
    private static byte imageCacheCount;
    private static byte imageCacheSize;
    private static String[] imageCacheNames;
    private static Image[] imageCache;
    /**
     * Id of the actor the last collision in canMove touched, -1 when none; command 'E' and
     * spawnActor use it.
     */
    private int targetId;
    /**
     * Results of the last canMove call: blockedFlag for a blocking map cell, nearFlag for a boss
     * touching the hero. Callers must read them right after the call, before any other canMove.
     */
    private boolean blockedFlag;
    private boolean nearFlag;
    /**
     * Read cursor into mapData for nextByte, reset to 0 before a map is parsed.
     */
    private int readPos;
    /**
     * Frames since the last beginLoading; the splash screen times itself with it.
     */
    private int tickCount;
    private int frameCounter;
    /**
     * tickCount captured by hideNotify so resumeFromPause can restart the splash where it stopped.
     */
    private int pausedTicks = 0;
    private String currentMap = null;
    /**
     * Last cell under the hero's centre; moveHero starts a trigger script only when this changes,
     * so standing on a trigger does not repeat it.
     */
    private int lastCell;
    private String mapName;
    /**
     * Id counter for spawnActor, reset to 0 when a map loads; the hero keeps id 0.
     */
    private int actorSeq;
    /**
     * Set by restoreState; when the next 'I' command runs, the saved camera and hero placement
     * below overwrite what the map script set.
     */
    private boolean restorePending;
    /**
     * Hero originX when the current map was loaded; run scales an enemy up once if originX has
     * grown since.
     */
    private int baseLevel;
    private int savedCameraX;
    private int savedCameraY;
    private int savedX;
    private int savedY;
    private int savedCol;
    private int savedRow;
    private byte savedFacing;
    /**
     * spawnRandom records at most maxEffects - 1 = 4 (type, count) pairs here; effectCount is the
     * number recorded.
     */
    private int maxEffects = 5;
    private int[] effectCols = new int[this.maxEffects];
    private int[] effectRows = new int[this.maxEffects];
    private int effectCount;
    /**
     * Map tile number of plain floor; paint leaves these cells to mapBuffer, and placeBullets and
     * spawnRandom only choose cells with this tile.
     */
    private int floorTile;
    private int ticks = 0;
    /**
     * Return point for script command 'g': the map pack and the script name to reload; spawnCol
     * and spawnRow give the cell, -1 when unset.
     */
    private String savedMapName = " ";
    private String prevMapName = " ";
    private int spawnCol;
    private int spawnRow;
    /**
     * Step of the map-return sequence run by 'g' and 'I': -1 idle, 0 to 2 for the trip through
     * /start.s, 3 to put the hero back at spawnCol, spawnRow.
     */
    private int pendingStep = -1;
    /**
     * Toggled by key 0 or touch target 8; paint then overlays a minimap of floor cells, trigger
     * cells and the hero.
     */
    private boolean showDebug = false;
    /**
     * Saved and restored with the game.
     */
    private int gold;
    /**
     * Strikes started within 550 ms of the previous press; at 2, the next press becomes combo
     * state 3.
     */
    private int tapCount;
    private long lastTapTime;
    private SelectMenu mainMenu;
    private SelectMenu textMenu;
    private SelectMenu infoMenu;
    private SelectMenu helpMenu;
    private SelectMenu controlsMenu;
    private SelectMenu settingsMenu;
    private SelectMenu newGameMenu;
    /**
     * Timed-text lifetime and elapsed time in milliseconds; run ends screen 14 once elapsed
     * reaches the duration.
     */
    private int textDuration;
    private int textElapsed;
    private static String[] wrappedLines;
    /**
     * Index of the next script line to run; static, and read by the loading screen to draw
     * progress.
     */
    private static int loadIndex;
    /**
     * Line count treated as 100% on the loading screen: the number of lines before the first '4'
     * or 'I' command, or all lines when there is none.
     */
    private int loadTotal;
    /**
     * Trimmed, non-empty lines of the current script.
     */
    private static Vector scriptLines;
    /**
     * Script variables as Item objects declared by '7'; saveGame writes only their values, so the
     * order /var.s declares them in is part of the save format.
     */
    private static Vector variables;
    /**
     * Interpreter state: stepScript runs a line only at 3; 4 holds the script during loads, text
     * and spawns; 5 means finished or idle, and moveHero and canMove start trigger scripts only at
     * 5.
     */
    public static int stage;
    private String scriptName;
    /**
     * Touch targets, four ints each (left, right, top, bottom) in the order paint added them;
     * hitRectAt returns that order as the target's index.
     */
    private int[] hitRects;
    private int hitRectCount = 0;
    private HttpSession sessionConn;
    /**
     * Purchase bookkeeping store, opened as SGWGID in the constructor.
     */
    private RecordStorage storage = new RecordStorage(this);
    /**
     * Default purchase server address; the Fee-URL application property and a fee URL stored from
     * an INT reply take priority.
     */
    private String gameFeeUrl = "http://203.0.113.57/gamefee/MGSProxy.dll";
    /**
     * While true, key and pointer input only repaint, and paint draws only the progress box.
     */
    private boolean busy = false;
    /**
     * Paint draws only while this is above zero and decrements it on each call; repaintNow,
     * repaintLater and showNotify set it to 1.
     */
    private int redrawCount = 2;
    /**
     * Revealed width of the progress bar in pixels; grows by 2 per busy paint and wraps.
     */
    private int loadingBarPos = 0;
    private int payIndex = 0;
    /**
     * Set to -2 once the user accepts popup 26; onPayFailed then shows popup 27 instead of 24.
     */
    private int payState = 0;
    private String payCode;
    private int payAmount;
    /**
     * True between sending a PAY request and its reply; a non-positive PAY reply resends the
     * request while this stays set.
     */
    private boolean payPending = false;
    private boolean subscribed = false;
    /**
     * Above 0 while a popup is shown; input then goes only to the popup branch for popupKind.
     */
    private int popupState = 0;
    private static String invalidNumberMsg;
    private static String invalidArrayMsg;
    private static String chargeFailMsg;
    private static String chargeChoiceMsg;
    private static String loadingText;
    private static String errorTitle;
    private static String promptTitle;
    private static String okLabel;
    private static String cancelLabel;
    private static String smsIntroA;
    private static String smsIntroB;
    private static String smsFailMsg;
    /**
     * Set by hideNotify, cleared by showNotify and resumeFromPause; run skips all work while set.
     */
    private boolean hidden = false;
    private Font uiFont;
    /**
     * Width of one wide glyph in the small system font, used to place text on exit screen 55.
     */
    private int glyphWidth;
    private int fontHeight;
    /**
     * Which popup is up, set through setPopup: 0 by showErrorMessage, 20 by trySubscription, 21 by
     * tryCharge, 23 when storage.tick() reports in run, 24 and 27 by onPayFailed, 26 by
     * onSmsReply. keyPressed and pointerPressed each have a branch per kind.
     */
    private int popupKind;
    /**
     * Top-left of the 221×115 popup and progress box, centred in the constructor.
     */
    private int popupX;
    private int popupY;
    private String popupTitle;
    private String popupBody;
    private String popupLeft;
    private String popupRight;
    private String popupCenter;

    static {
        String[] mainMenuLabels = new String[]{"\u5f00\u59cb\u6e38\u620f1", "\u5e2e\u52a9\u4fe1\u606f1", "\u6e38\u620f\u8bbe\u7f6e1", "\u9000\u51fa\u6e38\u620f1"};
        newGameOptions = new String[]{"\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f"};
        onOffLabels = new String[]{"\u5f00", "\u5173"};
        pauseItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u64cd\u4f5c\u8bf4\u660e", "\u6e38\u620f\u8bbe\u7f6e", "\u4fdd\u5b58\u9000\u51fa"};
        infoItems = new String[]{"\u6e38\u620f\u4fe1\u606f", "\u64cd\u4f5c\u8bf4\u660e", "\u6e38\u620f\u5173\u4e8e"};
        settingsItems = new String[]{"\u97f3\u4e50\u97f3\u6548\uff1a", "\u900f\u660e\u6548\u679c\uff1a", "\u5e2e\u52a9\u63d0\u793a\uff1a"};
        int[] table = new int[9];
        table[0] = 2;
        table[1] = 1;
        table[2] = 3;
        table[4] = 1;
        table[5] = 3;
        table[6] = 1;
        table[7] = 1;
        // These option bytes hold only until the constructor reads or creates the SG1 record.
        saveData = new byte[4];
        alpha = 96;
        cursorX = 0;
        cursorY = 0;
        dragIndex = 0;
        rainActive = false;
        snowActive = false;
        // The hazard counts set here fix the lengths of the position arrays allocated just below.
        bulletCount = 10;
        flyCount = 3;
        flySpeed = 6;
        dropCount = 20;
        dropSpeed = 4;
        bulletsShown = false;
        bulletX = new int[bulletCount];
        bulletY = new int[bulletCount];
        bulletTimer = 0;
        flyShown = false;
        flyX = new int[flyCount];
        flyY = new int[flyCount];
        flyTimer = 0;
        dropShown = false;
        dropX = new int[dropCount];
        dropY = new int[dropCount];
        dropVisible = new boolean[dropCount];
        dropTimer = 0;
        actorRecordSize = 44;
        actors = new Vector();
        effects = new Vector();
        // Cache capacity; clearImageCache recreates both arrays at this size.
        imageCacheSize = 20;
        imageCacheNames = new String[imageCacheSize];
        imageCache = new Image[imageCacheSize];
        // Popup texts for malformed replies, purchase failures and the SMS notice; smsIntroA and
        // smsIntroB are joined around the SMS number in onSmsReply.
        invalidNumberMsg = "\u6536\u5230\u975e\u6cd5\u6570\u636e\uff08\u6570\u5b57\u683c\u5f0f\u9519\uff09";
        invalidArrayMsg = "\u6536\u5230\u975e\u6cd5\u6570\u636e\uff08\u6570\u7ec4\u8d8a\u754c\uff09";
        chargeFailMsg = "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u8ba1\u8d39\u5931\u8d25\uff01\u60a8\u5c06\u65e0\u6743\u9650\u4f7f\u7528\u8be5\u529f\u80fd\uff01";
        chargeChoiceMsg = "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u9009\u62e9\u4e86\u4e0d\u540c\u610f\u6536\u8d39\uff01\u60a8\u5c06\u65e0\u6743\u9650\u4f7f\u7528\u8be5\u529f\u80fd\uff01";
        loadingText = "\u6b63\u5728\u83b7\u53d6\u6570\u636e...";
        errorTitle = "\u9519\u8bef";
        promptTitle = "\u63d0 \u793a";
        okLabel = "\u786e \u5b9a";
        cancelLabel = "\u53d6 \u6d88";
        smsIntroA = "\u7cfb\u7edf\u6b63\u5728\u901a\u8fc7\u5411";
        smsIntroB = "\u53d1\u9001\u77ed\u4fe1\u83b7\u53d6\u6e38\u620f\u6570\u636e\u3002\u5982\u6709\u63d0\u793a\u8bf7\u786e\u8ba4\uff01";
        smsFailMsg = "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u5f88\u62b1\u6b49\uff01\u7cfb\u7edf\u901a\u8fc7\u77ed\u4fe1\u83b7\u53d6\u6e38\u620f\u6570\u636e\u5931\u8d25\uff01\u7cfb\u7edf\u5c06\u9000\u51fa\uff01";
    }

    /**
     * Loads options, packs, HUD and splash images, picks the purchase server, starts the game
     * thread and finally calls loadAssets, which opens the splash screen. The thread starts before
     * loadAssets, so its first iterations see currentScreen 0, which no case handles, and stage 0,
     * so no script line runs.
     */
    public Host() {
        byte[] arrn = new byte[]{7, 8, 10, 13, 16, 17, 22, 23, 26, 27, 28, 32};
        byte[] arrn2 = new byte[]{11, 14, 18, 19, 24, 29, 33};
        byte[] arrn3 = new byte[]{9, 12, 15, 20, 25, 30, 34};
        byte[] arrn4 = new byte[]{21, 31};
        new String(" ");
        // Centre the 221×115 box: on a 240×320 screen popupX = 19 >> 1 = 9 and popupY = 205 >> 1 =
        // 102.
        this.popupX = this.getWidth() - 221 >> 1;
        this.popupY = this.getHeight() - 115 >> 1;
        ResourcePack.load();
        try {
            // Options: read record 1 if the store has a record, else write the defaults, so
            // saveOptions can later overwrite record 1.
            RecordStore recordStore = RecordStore.openRecordStore("SG1", true);
            if (recordStore.getNumRecords() > 0) {
                saveData = recordStore.getRecord(1);
            } else {
                saveData[2] = 1;
                saveData[1] = 1;
                saveData[0] = 1;
                saveData[3] = 0;
                recordStore.addRecord(Host.saveData, 0, saveData.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {}
        fallbackPack = new ResourcePack("/co.pak", true);
        hpBar = ResourcePack.loadImage("/hpB.png");
        mpBall = ResourcePack.loadImage("/mpball.png");
        // The HUD and the loading screen index mpBalls up to 3, so /mpball.png must yield at least
        // four 41×40 frames.
        mpBalls = Host.splitImage(mpBall, 41, 40, false);
        // /ma.pak stays the current pack only until loadAssets replaces it with /oe.pak.
        pack = new ResourcePack("/ma.pak", true);
        lightBeam = ResourcePack.loadImage("/lt.png");
        glare = ResourcePack.loadImage("/glare.png");
        playerPlate = ResourcePack.loadImage("/pl.png");
        plWords = ResourcePack.loadImage("/plwords.png");
        plWordFrames = Host.splitImage(plWords, 65, 27, false);
        try {
            splashA = Image.createImage("/logo.png");
            splashB = Image.createImage("/logo1.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        frameDelay = 80;
        // the fee server's URL is an application property (JAD or manifest) where one is set
        String feeUrl = GameMidlet.instance.getAppProperty("Fee-URL");
        if (feeUrl != null) {
            this.gameFeeUrl = feeUrl;
        }
        // Failures opening the purchase store are ignored; incrementOpenCount runs either way.
        try {
            this.storage.openStore("SGWGID");
        }
        catch (RecordStoreException recordStoreException) {
        }
        catch (IOException iOException2) {
        }
        this.storage.incrementOpenCount();
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // Weather particles, 50 of them.
        this.bulletPattern = new BulletPattern(50);
        GameCanvas.loadSounds();
        this.loadAssets();
    }

    /**
     * Writes the sound byte and stores the options at once; turning sound off also stops sounds,
     * while turning it on leaves playback to run, which starts bgMusic on the title screens.
     */
    private void setSoundOn(boolean on) {
        if (on) {
            Host.saveData[0] = 1;
            if (currentScreen != 101 && currentScreen != 104 && currentScreen != 48 && currentScreen != 49) {
            }
        } else {
            Host.saveData[0] = 0;
            GameCanvas.stopSounds();
        }
        Host.saveOptions();
    }

    /**
     * Option 1 decides whether the special move swaps in darkTiles; stored at once.
     */
    private void setTransparencyOn(boolean on) {
        if (on) {
            Host.saveData[1] = 1;
        } else {
            Host.saveData[1] = 0;
        }
        Host.saveOptions();
    }

    /**
     * Option 2 turns the hint ticker in paint on or off; stored at once.
     */
    private void setHintsOn(boolean on) {
        if (on) {
            Host.saveData[2] = 1;
        } else {
            Host.saveData[2] = 0;
        }
        Host.saveOptions();
    }

    /**
     * Overwrites record 1 of SG1 with saveData; the constructor makes sure the record exists, and
     * any failure is dropped silently.
     */
    private static void saveOptions() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SG1", true);
            recordStore.setRecord(1, Host.saveData, 0, saveData.length);
            recordStore.closeRecordStore();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Loads font metrics and the title-screen art from /oe.pak, drops source images already cut
     * into frames, and switches to splash screen 100. resetWorld also calls it to go from play
     * back to the title.
     */
    private void loadAssets() {
        this.uiFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One wide glyph's width; screen 55 offsets its lines by multiples of it.
        this.glyphWidth = this.uiFont.stringWidth("\u4eae");
        this.uiFont.charWidth('i');
        this.fontHeight = this.uiFont.getHeight();
        pack = new ResourcePack("/oe.pak", true);
        menuBg = ResourcePack.loadImage("/m.png");
        fontBack = ResourcePack.loadImage("/font-bk.png");
        fontSheet = ResourcePack.loadImage("/font.png");
        cmBarLeft = ResourcePack.loadImage("/cm1.png");
        cmBarRight = ResourcePack.loadImage("/cm2.png");
        dialogBadge = ResourcePack.loadImage("/45.png");
        loading1 = ResourcePack.loadImage("/loading1.png");
        loading2 = ResourcePack.loadImage("/loading2.png");
        starImage = ResourcePack.loadImage("/star.png");
        menuFrame = ResourcePack.loadImage("/mbg.png");
        ResourcePack.loadImage("/ad.png");
        Image image = ResourcePack.loadImage("/r.png");
        frameTiles = Host.splitImage(image, 8, 8, false);
        this.logoImage = ResourcePack.loadImage("/last.png");
        // These source images were already split into frame arrays, so dropping them lets
        // System.gc reclaim the memory.
        mpBall = null;
        arrowImage = null;
        stoneImage = null;
        plWords = null;
        System.gc();
        // run moves from 100 to title screen 104 as soon as tickCount passes 55.
        Host.currentScreen = 100;
        // With sound off, stop the background music that GameCanvas.loadSounds started.
        if (saveData[0] != 1) {
            GameCanvas.bgMusic.stopPlayback();
        }
    }

    /**
     * Game loop on its own thread. Each iteration runs one script line, advances the counters,
     * does the current screen's work, checks the purchase timer, then spins until frameDelay ms
     * have passed since the iteration began; a slow iteration is not made up.
     */
    public final void run() {
        while (true) {
            long l = System.currentTimeMillis();
            // While hidden, only wait out the frame: counters, script and updates all pause.
            if (this.hidden) {
                while (System.currentTimeMillis() - l < Host.frameDelay) {
                    Thread.yield();
                }
                continue;
            }
            // The script line runs before the updates, so an actor a command spawns is updated in
            // the same frame.
            this.stepScript();
            ++this.tickCount;
            ++this.frameCounter;
            ++this.ticks;
            switch (currentScreen) {
                case 11: {
                    if (fireHeld) {
                        ++this.fireTicks;
                    }
                    // Holding the strike input for 10 frames switches the hero to state 4;
                    // keyReleased and pointerReleased end it.
                    if (this.fireTicks >= 10) {
                        player.setState((byte)4);
                    }
                    // One direction per frame, checked in the order down, up, right, left, so with
                    // two directions held only the first in that order applies. The values are
                    // moveHero's camera codes: 1 up, 2 right, 3 down, 4 left.
                    if (downHeld) {
                        this.moveHero(3);
                    } else if (upHeld) {
                        this.moveHero(1);
                    } else if (rightHeld) {
                        this.moveHero(2);
                    } else if (leftHeld) {
                        this.moveHero(4);
                    }
                    player.update();
                    // Weather particles scroll only during play.
                    if (rainActive || snowActive) {
                        this.bulletPattern.scrollStars();
                    }
                    // An exception from any actor or effect ends this frame's updates and is
                    // swallowed; the repaint below still happens.
                    try {
                        for (int i = 0; i < effects.size(); ++i) {
                            BulletPattern bulletPattern = (BulletPattern)Host.safeElement(effects, i);
                            if (!bulletPattern.finished) {
                                bulletPattern.update();
                                continue;
                            }
                            // Step i back so the element that slid into slot i is not skipped,
                            // then let the shooter fire again: the hero through canLeap, an enemy
                            // through projectileFired.
                            effects.removeElementAt(i--);
                            if (bulletPattern.shooter == player) {
                                player.canLeap = true;
                                continue;
                            }
                            bulletPattern.shooter.projectileFired = false;
                        }
                        // Start at 1 to skip the hero at actors[0], already updated above.
                        for (int i = 1; i < actors.size(); ++i) {
                            Actor actor = (Actor)Host.safeElement(actors, i);
                            actor.update();
                            // State 7 is given by applyDamage at 0 hit points; such actors turn
                            // once with faceOpposite(player.facing) and are marked frozen so it
                            // happens only once.
                            if (actor.state != 7) {
                                // enemy behaviour for this frame; breaking out skips the rest of it
                                aiStep: {
                                    if (actor.visible) {
                                        // Actor cell and distances to the hero in whole tiles;
                                        // e.g. 40 pixels apart with 16-pixel tiles gives n5 = 2.
                                        int n = actor.x / this.tileW;
                                        int n2 = actor.y / this.tileH;
                                        int n3 = Math.abs(actor.x - player.x);
                                        int n4 = Math.abs(actor.y - player.y);
                                        int n5 = n3 / this.tileW;
                                        int n6 = n4 / this.tileH;
                                        byte by = actor.facing;
                                        // How far the hero's originX has grown since this map
                                        // loaded (baseLevel).
                                        int n7 = player.originX - this.baseLevel;
                                        // One-time scaling of an enemy: hitPoints, spriteWidth and
                                        // spriteHeight grow by 2% for a gain of 1 to 3, by 5% for
                                        // 4 or 5, and by 10% above; e.g. 50 hit points at a gain
                                        // of 4 become 105 × 50 / 100 = 52. Clearing alive stops it
                                        // repeating.
                                        if (actor.alive && n7 > 0) {
                                            if (n7 <= 3) {
                                                actor.hitPoints = 102 * actor.hitPoints / 100;
                                                actor.spriteWidth = 102 * actor.spriteWidth / 100;
                                                actor.spriteHeight = 102 * actor.spriteHeight / 100;
                                            } else if (n7 <= 5) {
                                                actor.hitPoints = 105 * actor.hitPoints / 100;
                                                actor.spriteWidth = 105 * actor.spriteWidth / 100;
                                                actor.spriteHeight = 105 * actor.spriteHeight / 100;
                                            } else {
                                                actor.hitPoints = 110 * actor.hitPoints / 100;
                                                actor.spriteWidth = 110 * actor.spriteWidth / 100;
                                                actor.spriteHeight = 110 * actor.spriteHeight / 100;
                                            }
                                            actor.alive = false;
                                        }
                                        // Mode 0 actors do not move; they only alternate animation
                                        // frames 0 and 1.
                                        if (actor.mode == 0) {
                                            ++actor.frame;
                                            if (actor.frame >= 2) {
                                                actor.frame = 0;
                                            }
                                        }
                                        // Chasing enemies (moving types other than 3): within 2
                                        // tiles on one axis they turn toward the hero. Facing
                                        // codes here are 1 down, 2 left, 3 up, 4 right, as canMove
                                        // and advanceFrame use them.
                                        if (actor.mode != 0 && actor.type != 3) {
                                            if (n5 <= 2 && n5 > 0) {
                                                if (actor.x > player.x) {
                                                    actor.setFacing(2);
                                                } else if (actor.x < player.x) {
                                                    actor.setFacing(4);
                                                }
                                                // nextInt() can be negative and Java keeps the sign
                                                // of the remainder, so % 3 == 1 holds on about one
                                                // frame in six; types 15, 4 and 5 then enter state
                                                // 1, the state a strike puts the hero in.
                                                if (GameCanvas.random.nextInt() % 3 == 1 && (actor.type == 15 || actor.type == 4 || actor.type == 5)) {
                                                    actor.setState((byte)1);
                                                }
                                            } else if (n6 <= 2 && n6 > 0) {
                                                if (actor.y > player.y) {
                                                    actor.setFacing(3);
                                                } else if (actor.y < player.y) {
                                                    actor.setFacing(1);
                                                }
                                                if (GameCanvas.random.nextInt() % 3 == 1 && (actor.type == 15 || actor.type == 4 || actor.type == 5)) {
                                                    actor.setState((byte)1);
                                                }
                                            }
                                            // Blocked this frame. canMove sets blockedFlag for a
                                            // wall and nearFlag only for a boss touching the hero;
                                            // the attack branch needs that contact and no wall.
                                            if (!this.canMove(actor)) {
                                                if (!this.blockedFlag && this.nearFlag) {
                                                    if (this.targetId > 0) {
                                                        // Other types: about one frame in three (% 3 >= 1 is
                                                        // true only for positive draws leaving 1 or 2) they
                                                        // enter state 1, and unless the hero is in state 6
                                                        // it loses 2 + maxStamina / 50 hit points, e.g. 2 +
                                                        // 150 / 50 = 5.
                                                        if (actor.type != 4 && actor.type != 5 && actor.type != 15) {
                                                            if (GameCanvas.random.nextInt() % 3 >= 1 && actor.spriteWidth > 0) {
                                                                actor.setState((byte)1);
                                                            }
                                                            if (player.state != 6) {
                                                                player.targeted = true;
                                                                player.frozenTimer = 2;
                                                                player.hitPoints -= 2 + player.maxStamina / 50;
                                                            }
                                                            break aiStep;
                                                        }
                                                        // Types 4, 5 and 15 always enter state 1 and hit
                                                        // harder: % 10 <= 8 is true for every negative draw
                                                        // and for 0 to 8, about 95% of frames, costing 8 +
                                                        // maxStamina / 50.
                                                        actor.setState((byte)1);
                                                        if (GameCanvas.random.nextInt() % 10 <= 8 && player.state != 6) {
                                                            player.targeted = true;
                                                            player.frozenTimer = 8;
                                                            player.hitPoints -= 8 + player.maxStamina / 50;
                                                        }
                                                        break aiStep;
                                                    }
                                                    // No target: restore the facing saved before this
                                                    // frame and maybe pick a new one.
                                                    actor.facing = by;
                                                    Host.chooseDirection(actor, 1);
                                                    break aiStep;
                                                }
                                                // Blocked by a wall or another actor: try a random
                                                // direction and step only if that one is free.
                                                Host.chooseDirection(actor, 1);
                                                if (this.canMove(actor)) {
                                                    Host.advanceFrame(actor);
                                                }
                                            } else {
                                                Host.advanceFrame(actor);
                                            }
                                            // On about one frame in thirty a visible chaser also
                                            // turns at random.
                                            if (actor.visible) {
                                                Host.chooseDirection(actor, 30);
                                            }
                                        } else if (actor.type == 3) {
                                            if (n5 <= 1 && n6 <= 1) {
                                                if (n3 >= n4) {
                                                    if (actor.x > player.x) {
                                                        if (n < this.mapCols - 1) {
                                                            actor.setFacing(4);
                                                        } else if (n2 > this.mapRows / 2) {
                                                            actor.setFacing(3);
                                                        } else if (n2 < this.mapRows / 2) {
                                                            actor.setFacing(1);
                                                        }
                                                    } else if (actor.x < player.x) {
                                                        if (n > 0) {
                                                            actor.setFacing(2);
                                                        } else if (n2 > this.mapRows / 2) {
                                                            actor.setFacing(3);
                                                        } else if (n2 < this.mapRows / 2) {
                                                            actor.setFacing(1);
                                                        }
                                                    }
                                                } else if (actor.y > player.y) {
                                                    if (n2 < this.mapRows - 2) {
                                                        actor.setFacing(1);
                                                    } else if (n > this.mapCols / 2) {
                                                        actor.setFacing(2);
                                                    } else if (n < this.mapCols / 2) {
                                                        actor.setFacing(4);
                                                    }
                                                } else if (actor.y < player.y) {
                                                    if (n2 > 0) {
                                                        actor.setFacing(3);
                                                    } else if (n > this.mapCols / 2) {
                                                        actor.setFacing(2);
                                                    } else if (n < this.mapCols / 2) {
                                                        actor.setFacing(4);
                                                    }
                                                }
                                                if (!this.canMove(actor)) {
                                                    if (this.blockedFlag || !this.nearFlag) {
                                                        Host.chooseDirection(actor, 1);
                                                        if (this.canMove(actor)) {
                                                            Host.advanceFrame(actor);
                                                        }
                                                    }
                                                } else {
                                                    Host.advanceFrame(actor);
                                                }
                                            } else if (n5 <= 3 && n6 <= 3) {
                                                if (n3 >= n4) {
                                                    if (actor.x > player.x) {
                                                        actor.setFacing(2);
                                                    } else if (actor.x < player.x) {
                                                        actor.setFacing(4);
                                                    }
                                                } else if (actor.y > player.y) {
                                                    actor.setFacing(3);
                                                } else if (actor.y < player.y) {
                                                    actor.setFacing(1);
                                                }
                                                if (!actor.effectActive) {
                                                    actor.setState((byte)1);
                                                    actor.effectActive = true;
                                                    actor.effectX = actor.x;
                                                    actor.effectY = actor.y;
                                                    // E.g. with the hero 10 pixels to the side and 40
                                                    // below, 40 >= 3 × 10, so the shot goes straight
                                                    // with code 1.
                                                    if (actor.y > player.y && n4 >= n3 * 3) {
                                                        actor.effectDirection = 3;
                                                    }
                                                    if (actor.x > player.x && n3 >= n4 * 3) {
                                                        actor.effectDirection = 2;
                                                    }
                                                    if (actor.y < player.y && n4 >= n3 * 3) {
                                                        actor.effectDirection = 1;
                                                    }
                                                    if (actor.x < player.x && n3 >= n4 * 3) {
                                                        actor.effectDirection = 4;
                                                    }
                                                    // Diagonal codes apply when neither gap reaches
                                                    // three times the other, e.g. gaps of 20 and 30
                                                    // pixels.
                                                    if (actor.x > player.x && actor.y < player.y && n3 < n4 * 3 && n4 < n3 * 3) {
                                                        actor.effectDirection = 7;
                                                    }
                                                    if (actor.x < player.x && actor.y < player.y && n3 < n4 * 3 && n4 < n3 * 3) {
                                                        actor.effectDirection = 8;
                                                    }
                                                    if (actor.x > player.x && actor.y > player.y && n3 < n4 * 3 && n4 < n3 * 3) {
                                                        actor.effectDirection = 5;
                                                    }
                                                    if (actor.x < player.x && actor.y > player.y && n3 < n4 * 3 && n4 < n3 * 3) {
                                                        actor.effectDirection = 6;
                                                    }
                                                }
                                            }
                                            // The shot ends when it reaches the hero's tile or
                                            // leaves the visible area; reaching the hero costs 2 +
                                            // maxStamina / 50 unless the hero is in state 6.
                                            if (actor.effectX / this.tileW == player.x / this.tileW && actor.effectY / this.tileH == player.y / this.tileH || actor.effectX < -this.cameraX || actor.effectX > -this.cameraX + GameCanvas.screenWidth || actor.effectY < -this.cameraY || actor.effectY > -this.cameraY + GameCanvas.screenHeight) {
                                                actor.effectActive = false;
                                                if (actor.effectX / this.tileW == player.x / this.tileW && actor.effectY / this.tileH == player.y / this.tileH && player.hitPoints >= 0 && player.state != 6) {
                                                    player.targeted = true;
                                                    player.frozenTimer = 2;
                                                    player.hitPoints -= 2 + player.maxStamina / 50;
                                                }
                                            }
                                            // Beyond 3 tiles, and while not in state 1, type 3
                                            // wanders like the chasers.
                                            if (actor.state != 1 && (n5 > 3 || n6 > 3)) {
                                                if (!this.canMove(actor)) {
                                                    if (this.blockedFlag || !this.nearFlag) {
                                                        Host.chooseDirection(actor, 1);
                                                        if (this.canMove(actor)) {
                                                            Host.advanceFrame(actor);
                                                        }
                                                    }
                                                } else {
                                                    Host.advanceFrame(actor);
                                                }
                                                if (actor.visible) {
                                                    Host.chooseDirection(actor, 30);
                                                }
                                            }
                                        }
                                    }
                                }
                                // A hero below 0 hit points starts /end.s from the fallback pack.
                                if (player.hitPoints < 0) {
                                    this.loadScript(fallbackPack, "/end.s");
                                }
                            } else if (!actor.frozen) {
                                actor.faceOpposite(player.facing);
                                actor.frozen = true;
                            }
                        }
                    }
                    catch (Exception exception) {}
                    this.repaintNow();
                    break;
                }
                // Loading screen: repaint only; the loading itself proceeds through stepScript
                // above.
                case 13: {
                    this.repaintLater();
                    break;
                }
                // Timed text ends itself after textDuration ms counted in frameDelay steps; e.g.
                // 2000 ms at 80 ms per frame lasts 25 frames.
                case 14: {
                    this.textElapsed += Host.frameDelay;
                    this.textMenu.animateScroll();
                    if (this.textElapsed >= this.textDuration) {
                        this.endTextScreen();
                    }
                    this.repaintNow();
                    break;
                }
                case 43:
                case 50: {
                    this.repaintLater();
                    break;
                }
                // Splash: sounds are loaded again on the second frame, and the title appears after
                // 55 frames, about 4.5 s at 80 ms.
                case 100: {
                    if (this.tickCount == 2) {
                        GameCanvas.loadSounds();
                    }
                    if (this.tickCount > 55) {
                        Host.currentScreen = 104;
                    }
                    this.repaintLater();
                    break;
                }
                // Title: keep the background music in step with the sound option on every frame.
                case 101:
                case 104: {
                    if (saveData[0] == 0) {
                        GameCanvas.bgMusic.stopPlayback();
                        break;
                    }
                    if (saveData[0] == 1) {
                        GameCanvas.bgMusic.start();
                    }
                    break;
                }
                case 102: {
                    this.helpMenu.animateScroll();
                    this.repaintLater();
                    break;
                }
                case 103: {
                    this.controlsMenu.animateScroll();
                    this.repaintLater();
                    break;
                }
                default: {
                    break;
                }
            }
            // While a purchase request is pending, keep the progress box animating.
            if (this.busy) {
                this.repaintNow();
            }
            // When storage.tick() returns true, the pending purchase is dropped: counter 0 is
            // decremented and popup 23 with chargeFailMsg is shown.
            if (this.storage.tick()) {
                this.payPending = false;
                this.storage.decrementCount(0);
                this.setPopup(1, Host.promptTitle, Host.chargeFailMsg, null, Host.okLabel, null, 23);
                this.popupState = 1;
                this.busy = false;
                this.repaint();
                this.repaintLater();
                this.repaintLater();
            }
            // Busy-wait with yield until frameDelay has passed since the iteration began.
            while (System.currentTimeMillis() - l < Host.frameDelay) {
                Thread.yield();
            }
        }
    }

    /**
     * Vibrates for duration ms through the midlet's Display.
     */
    public static void vibrate(int duration) {
        Display.getDisplay(GameMidlet.instance).vibrate(duration);
    }

    /**
     * Sum of per-character widths in font; used to centre text.
     */
    public static int measureWidth(String text, Font font) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * drawImage at the top-left anchor that does nothing for a null image, so optional or freed
     * images can be passed safely.
     */
    public static void drawImageIfPresent(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns a new image transformed by code n; any other code returns the same image object. The
     * pixels are rebuilt with createRGBImage with alpha on, so transparency is kept.
     */
    private static Image rotate(Image image, int n) {
        int n2 = image.getWidth();
        int n3 = image.getHeight();
        int[] arrn = new int[n2 * n3];
        int[] arrn2 = new int[n2 * n3];
        switch (n) {
            // 8192: swap pixels left-right within each row, a horizontal mirror.
            case 8192: {
                image.getRGB(arrn, 0, n2, 0, 0, n2, n3);
                for (int i = 0; i < n3; ++i) {
                    for (int j = 0; j < n2 / 2; ++j) {
                        int n4 = arrn[i * n2 + j];
                        arrn[i * n2 + j] = arrn[i * n2 + (n2 - j - 1)];
                        arrn[i * n2 + (n2 - j - 1)] = n4;
                    }
                }
                return Image.createRGBImage(arrn, n2, n3, true);
            }
            // 16384: swap pixels top-bottom within each column, a vertical mirror.
            case 16384: {
                image.getRGB(arrn, 0, n2, 0, 0, n2, n3);
                for (int i = 0; i < n2; ++i) {
                    for (int j = 0; j < n3 / 2; ++j) {
                        int n5 = arrn[j * n2 + i];
                        arrn[j * n2 + i] = arrn[(n3 - 1 - j) * n2 + i];
                        arrn[(n3 - 1 - j) * n2 + i] = n5;
                    }
                }
                return Image.createRGBImage(arrn, n3, n2, true);
            }
            // 90: source pixel (x, y) goes to row w - 1 - x, column y of a result h wide; the
            // top-right corner ends at the top-left, a quarter turn counter-clockwise.
            case 90: {
                image.getRGB(arrn, 0, n2, 0, 0, n2, n3);
                for (int i = 0; i < n3; ++i) {
                    for (int j = 0; j < n2; ++j) {
                        arrn2[(n2 - 1 - j) * n3 + i] = arrn[i * n2 + j];
                    }
                }
                return Image.createRGBImage(arrn2, n3, n2, true);
            }
            // 180: reversing the pixel order turns the image upside down and mirrors it.
            case 180: {
                image.getRGB(arrn, 0, n2, 0, 0, n2, n3);
                for (int i = 0; i < n2 * n3; ++i) {
                    arrn2[n2 * n3 - i - 1] = arrn[i];
                }
                return Image.createRGBImage(arrn2, n2, n3, true);
            }
            // 270: source (x, y) goes to row x, column h - 1 - y; the top-left corner ends at the
            // top-right, a quarter turn clockwise.
            case 270: {
                image.getRGB(arrn, 0, n2, 0, 0, n2, n3);
                for (int i = 0; i < n3; ++i) {
                    for (int j = 0; j < n2; ++j) {
                        arrn2[j * n3 + (n3 - 1 - i)] = arrn[i * n2 + j];
                    }
                }
                return Image.createRGBImage(arrn2, n3, n2, true);
            }
        }
        return image;
    }

    /**
     * Draws the width × height region at (srcX, srcY) of image at (x, y) by clipping to the target
     * and shifting the image; e.g. srcY 35 - n4 with height n4 shows rows 35 - n4 to 34 of an orb
     * frame. The clip is reset to the full screen afterwards, not to the clip in force before.
     */
    public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Outline: the text is drawn four times shifted one pixel left, right, up and down in
     * outlineColor, then once on top in color.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Public entry to splitImage without dimming.
     */
    public static Image[] splitFrames(Image image, int n, int n2, int n3) {
        return Host.splitImage(image, n, n2, false);
    }

    /**
     * Cuts image into n×n2 frames in row-major order, turning key-colour pixels transparent and,
     * when bl is true, dimming the rest. Each frame comes from drawing the whole image into one
     * scratch image at a negative offset: with n = 41 on an 82-wide image, frame 1 draws at x =
     * -41, and frame 2 has n6 = -82, where -82 % 82 = 0 and -82 / 82 × n2 = -n2, so it starts the
     * next row. Pixels beyond whole frames are dropped.
     */
    private static Image[] splitImage(Image image, int n, int n2, boolean bl) {
        int n6 = 0;
        int n7 = image.getWidth() / n;
        int n8 = image.getHeight() / n2;
        Image[] arrimage = new Image[n7 * n8];
        int[] arrn = new int[n * n2];
        Image image2 = Image.createImage(n, n2);
        for (int n5 = 0; n5 < n7 * n8; ++n5) {
            int n9 = n6 % image.getWidth();
            int n10 = n6 / image.getWidth() * n2;
            Graphics graphics = image2.getGraphics();
            // The scratch image is reused for every frame, so it is filled white first; otherwise
            // pixels the source leaves transparent would keep the previous frame's content.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, image2.getWidth(), image2.getHeight());
            graphics.drawImage(image, n9, n10, Graphics.TOP | Graphics.LEFT);
            image2.getRGB(arrn, 0, n, 0, 0, n, n2);
            // pixels in the key colour become transparent, handled ten at a time
            for (int n11 = 0; n11 < arrn.length / 10; ++n11) {
                int n12 = n11 * 10;
                if (arrn[n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
                if (arrn[++n12] == GameCanvas.transparentColor) {
                    arrn[n12] = 0;
                } else if (bl) {
                    arrn[n12] = Host.tint(arrn[n12], 120);
                }
            }
            for (int i = arrn.length / 10 * 10; i < arrn.length; ++i) {
                if (arrn[i] == GameCanvas.transparentColor) {
                    arrn[i] = 0;
                    continue;
                }
                if (!bl) continue;
                arrn[i] = Host.tint(arrn[i], 120);
            }
            arrimage[n5] = Image.createRGBImage(arrn, n, n2, true);
            n6 -= n;
        }
        System.gc();
        return arrimage;
    }

    private static int tint(int color, int brightness) {
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        return 0xff000000 | red * 120 / 255 << 16 | green * 120 / 255 << 8 | blue * 120 / 255;
    }

    public static String[] wrapText(String text, int width) {
        int n3 = 0;
        int n4 = 0;
        Vector vector = new Vector();
        String string3 = new StringBuffer(String.valueOf(text)).append('\n').toString();
        for (int i = 0; i < string3.length(); ++i) {
            n4 += GameCanvas.smallFont.charWidth(string3.charAt(i));
            if (n4 < width && string3.charAt(i) != '\n') continue;
            vector.addElement(new String(string3.substring(n3, i)));
            n3 = i;
            if (string3.charAt(i) == '\n') {
                ++n3;
            }
            n4 = 0;
        }
        String[] arrstring = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            arrstring[i] = (String)vector.elementAt(i);
        }
        return arrstring;
    }

    private void resetGame(boolean continued) {
        Host.bulletsShown = false;
        Host.bulletTimer = 0;
        Host.flyShown = false;
        Host.flyTimer = 0;
        Host.dropShown = false;
        Host.dropTimer = 0;
        this.hintTick = 0;
        this.hintShown = false;
        this.hintPos = 0;
        this.effectTick = 0;
        this.effectShown = false;
        this.mapDirty = false;
        spriteData = pack.getDecompressed("/x.spr");
        bulletFrames = new Image[4];
        bulletFrames[0] = ResourcePack.loadImage("/blt1.png");
        bulletFrames[1] = ResourcePack.loadImage("/blt2.png");
        bulletFrames[2] = ResourcePack.loadImage("/blt3.png");
        bulletFrames[3] = ResourcePack.loadImage("/blt4.png");
        starEffect = ResourcePack.loadImage("/estar.png");
        fireEffect = ResourcePack.loadImage("/efire.png");
        moonImages = new Image[4];
        moonImages[0] = ResourcePack.loadImage("/emoon.png");
        moonImages[1] = Host.rotate(moonImages[0], 270);
        moonImages[2] = Host.rotate(moonImages[0], 180);
        moonImages[3] = Host.rotate(moonImages[0], 90);
        variables = new Vector();
        scriptLines = new Vector();
        this.loadScript(pack, "/var.s");
        stage = 3;
        pack = null;
        System.gc();
        rainFrames = Host.splitImage(ResourcePack.loadImage("/rain.png"), 7, 14, false);
        this.beginLoading("");
        player = new Actor(0, 0, false);
        Host.player.directionMode = 1;
        this.cameraY = 0;
        this.cameraX = 0;
        this.pendingStep = -1;
        this.spawnRow = -1;
        this.spawnCol = -1;
        Host.currentScreen = 13;
        this.repaintNow();
        this.runScriptUntilReady();
        if (!continued) {
            this.loadScript(fallbackPack, "/start.s");
            stage = 3;
            return;
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("S1", true);
            if (recordStore.getNumRecords() <= 0) {
                stage = 3;
                recordStore.closeRecordStore();
                return;
            }
            stage = 5;
            scriptLines.removeAllElements();
            this.beginLoading("");
            this.repaintNow();
            this.restoreState(recordStore.getRecord(1));
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
        }
        System.gc();
        stage = 3;
    }

    private void restoreState(byte[] arrby) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrby);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int n = dataInputStream.readShort();
            for (int i = 0; i < n; ++i) {
                Item item = (Item)variables.elementAt(i);
                item.value = dataInputStream.readInt();
            }
            this.cameraX = dataInputStream.readShort();
            this.cameraY = dataInputStream.readShort();
            Host.player.originX = dataInputStream.readShort();
            Host.player.originY = dataInputStream.readInt();
            Host.player.range = dataInputStream.readInt();
            this.gold = dataInputStream.readInt();
            Host.player.hitPoints = dataInputStream.readInt();
            Host.player.maxHitPoints = dataInputStream.readInt();
            Host.player.stamina = dataInputStream.readInt();
            Host.player.maxStamina = dataInputStream.readInt();
            Host.player.spriteWidth = dataInputStream.readInt();
            Host.player.spriteHeight = dataInputStream.readInt();
            Host.player.x = dataInputStream.readShort();
            Host.player.y = dataInputStream.readShort();
            Host.player.travelX = dataInputStream.readShort();
            Host.player.travelY = dataInputStream.readShort();
            Host.player.facing = dataInputStream.readByte();
            Host.player.defense = dataInputStream.readInt();
            Host.player.accuracy = dataInputStream.readInt();
            Host.player.destX = dataInputStream.readShort();
            Host.player.destY = dataInputStream.readShort();
            Host.player.stepX = dataInputStream.readShort();
            Host.player.stepY = dataInputStream.readShort();
            Host.player.pathX = dataInputStream.readShort();
            Host.player.power = dataInputStream.readShort();
            Host.player.pathY = dataInputStream.readByte();
            this.pendingStep = dataInputStream.readByte();
            byte[] arrby2 = new byte[dataInputStream.readByte()];
            dataInputStream.read(arrby2);
            this.mapName = new String(arrby2);
            byte[] arrby3 = new byte[dataInputStream.readByte()];
            dataInputStream.read(arrby3);
            String string = new String(arrby3);
            this.savedCameraX = this.cameraX;
            this.savedCameraY = this.cameraY;
            this.savedX = Host.player.x;
            this.savedY = Host.player.y;
            this.savedCol = Host.player.travelX;
            this.savedRow = Host.player.travelY;
            this.savedFacing = Host.player.facing;
            this.restorePending = true;
            this.spawnCol = dataInputStream.readShort();
            this.spawnRow = dataInputStream.readShort();
            this.pendingStep = dataInputStream.readByte();
            byte[] arrby4 = new byte[dataInputStream.readByte()];
            dataInputStream.read(arrby4);
            this.savedMapName = new String(arrby4);
            byte[] arrby5 = new byte[dataInputStream.readByte()];
            dataInputStream.read(arrby5);
            this.prevMapName = new String(arrby5);
            loadIndex = 0;
            String string2 = new StringBuffer("M").append(this.mapName).toString();
            Host.scriptLines.addElement(string2);
            String string3 = new StringBuffer("6").append(string).toString();
            Host.scriptLines.addElement(string3);
            dataInputStream.close();
            byteArrayInputStream.close();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private void saveGame() {
        if (Host.player.hitPoints <= 0) {
            Host.addHealth(200);
        }
        saveData[3] = 1;
        Host.saveOptions();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(variables.size());
            for (int i = 0; i < variables.size(); ++i) {
                dataOutputStream.writeInt(((Item)variables.elementAt(i)).value);
            }
            dataOutputStream.writeShort(this.cameraX);
            dataOutputStream.writeShort(this.cameraY);
            dataOutputStream.writeShort(Host.player.originX);
            dataOutputStream.writeInt(Host.player.originY);
            dataOutputStream.writeInt(Host.player.range);
            dataOutputStream.writeInt(this.gold);
            dataOutputStream.writeInt(Host.player.hitPoints);
            dataOutputStream.writeInt(Host.player.maxHitPoints);
            dataOutputStream.writeInt(Host.player.stamina);
            dataOutputStream.writeInt(Host.player.maxStamina);
            dataOutputStream.writeInt(Host.player.spriteWidth);
            dataOutputStream.writeInt(Host.player.spriteHeight);
            dataOutputStream.writeShort(Host.player.x);
            dataOutputStream.writeShort(Host.player.y);
            dataOutputStream.writeShort(Host.player.travelX);
            dataOutputStream.writeShort(Host.player.travelY);
            dataOutputStream.writeByte(Host.player.facing);
            dataOutputStream.writeInt(Host.player.defense);
            dataOutputStream.writeInt(Host.player.accuracy);
            dataOutputStream.writeShort(Host.player.destX);
            dataOutputStream.writeShort(Host.player.destY);
            dataOutputStream.writeShort(Host.player.stepX);
            dataOutputStream.writeShort(Host.player.stepY);
            dataOutputStream.writeShort(Host.player.pathX);
            dataOutputStream.writeShort(Host.player.power);
            dataOutputStream.writeByte(Host.player.pathY);
            dataOutputStream.writeByte(this.pendingStep);
            dataOutputStream.writeByte(this.mapName.length());
            dataOutputStream.write(this.mapName.getBytes());
            dataOutputStream.writeByte(this.currentScript.length());
            dataOutputStream.write(this.currentScript.getBytes());
            dataOutputStream.writeShort(this.spawnCol);
            dataOutputStream.writeShort(this.spawnRow);
            dataOutputStream.writeByte(this.pendingStep);
            dataOutputStream.writeByte(this.savedMapName.length());
            dataOutputStream.write(this.savedMapName.getBytes());
            dataOutputStream.writeByte(this.prevMapName.length());
            dataOutputStream.write(this.prevMapName.getBytes());
            RecordStore recordStore = RecordStore.openRecordStore("S1", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            } else {
                recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            recordStore.closeRecordStore();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void clearImageCache() {
        actors.removeAllElements();
        Host.imageCacheNames = null;
        Host.imageCache = null;
        System.gc();
        Host.imageCacheNames = new String[Host.imageCacheSize];
        Host.imageCache = new Image[Host.imageCacheSize];
        imageCacheCount = 0;
    }

    private static Object safeElement(Vector vector, int index) {
        if (index >= 0 && index < vector.size()) {
            return vector.elementAt(index);
        }
        return null;
    }

    public static Image loadCachedImage(String name, boolean reload) {
        int index = -1;
        for (int i = 0; i < imageCacheCount; ++i) {
            if (name.compareTo(imageCacheNames[i]) == 0 && !reload) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            imageCacheNames[imageCacheCount] = name;
            imageCache[imageCacheCount] = ResourcePack.loadImage(name);
            ++imageCacheCount;
            return imageCache[imageCacheCount - 1];
        }
        return imageCache[index];
    }

    private void loadMap(String packName) {
        Host.currentScreen = 13;
        this.currentMap = packName;
        this.releaseMap();
        Host.clearImageCache();
        pack = null;
        System.gc();
        pack = new ResourcePack(packName, true);
    }

    private int cameraCol() {
        if (this.tileW <= 0) {
            return 0;
        }
        return Math.abs(this.cameraX) / this.tileW;
    }

    private int cameraRow() {
        if (this.tileH <= 0) {
            return 0;
        }
        return Math.abs(this.cameraY) / this.tileH;
    }

    private int visibleCols() {
        if (this.mapCols * this.tileW + this.cameraX == GameCanvas.screenWidth) {
            return this.viewCols;
        }
        return this.viewCols + 1;
    }

    private int visibleRows() {
        if (this.mapRows * this.tileH + this.cameraY == GameCanvas.screenHeight) {
            return this.viewRows;
        }
        return this.viewRows + 1;
    }

    private byte tileAt(int n, int n2, int n3) {
        int n4 = (this.mapCols * n2 + n << 1) + 4;
        return (byte)Math.abs(this.mapData[n4]);
    }

    private byte nextByte() {
        byte by = this.mapData[this.readPos];
        ++this.readPos;
        return by;
    }

    public final void buildMapImage() {
        Host.mapBuffer = Image.createImage(3 * this.tileW, 3 * this.tileH);
        Graphics graphics = Host.mapBuffer.getGraphics();
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                Host.drawImageIfPresent(graphics, this.mapTiles[this.floorTile - 1], i * this.tileW, j * this.tileH);
            }
        }
    }

    private void releaseMap() {
        effects.removeAllElements();
        if (!Host.player.canLeap) {
            Host.player.canLeap = true;
        }
        this.mapTiles = null;
        System.gc();
    }

    private int indexOfCode(int cell) {
        for (int i = 0; i < this.mapCodes.length; ++i) {
            if (cell != this.mapCodes[i] || this.mapNames[i] == null) continue;
            return i;
        }
        return -1;
    }

    public static boolean isSelectKey(int keyCode) {
        if (keyCode != GameCanvas.leftKey && keyCode != KEY_NUM5 && keyCode != -5) {
            return false;
        }
        return true;
    }

    public final void keyPressed(int n) {
        int n2;
        if (this.busy) {
            this.repaintLater();
            return;
        }
        if (this.popupState > 0) {
            n2 = 0;
            if (n == GameCanvas.leftKey) {
                n2 = FIRE;
            } else if (n != GameCanvas.rightKey) {
                n2 = this.getGameAction(n);
            }
            if (this.popupKind == 0) {
                if (n2 == FIRE) {
                    Host.currentScreen = 101;
                    this.popupState = 0;
                }
            } else if (this.popupKind == 19) {
                if (n2 == FIRE) {
                    this.popupState = 0;
                    GameCanvas.stopSounds();
                    Host.effects.removeAllElements();
                    this.mapTiles = null;
                    this.mapNames = null;
                    Host.clearImageCache();
                    this.mapData = null;
                    this.mainMenu = null;
                    rainFrames = null;
                    System.gc();
                    this.repaintLater();
                    return;
                }
            } else if (this.popupKind == 20) {
                if (n2 == FIRE) {
                    String[] arrstring = this.storage.getRow(this.payIndex);
                    this.payState = 0;
                    for (int i = 0; i < Integer.parseInt(arrstring[2]); ++i) {
                        this.storage.sendNoticeFor(new StringBuffer(String.valueOf(arrstring[3])).append(this.storage.getAuthor()).toString(), null);
                    }
                    this.payAmount = Integer.parseInt(arrstring[2]);
                    this.payPending = true;
                    this.busy = true;
                    this.sessionConn.enqueue(new String[]{"PAY", this.storage.getAuthor(), Integer.toString(0), this.payCode, Integer.toString(this.payAmount), Integer.toString(2)});
                    this.storage.setActive(true);
                    this.popupState = 0;
                } else if (n == GameCanvas.rightKey) {
                    this.storage.decrementCount(0);
                    this.popupState = 0;
                    Host.currentScreen = 101;
                }
            } else if (this.popupKind == 21 || this.popupKind == 23) {
                if (n2 == FIRE) {
                    if (this.popupKind != 23) {
                        this.popupState = 0;
                        this.openNewGameMenu();
                        GameMidlet.instance.openUrl(this.storage.getLinkUrl());
                        return;
                    }
                    this.popupState = 0;
                    Host.currentScreen = 101;
                } else if (n == GameCanvas.rightKey) {
                    if (this.popupKind == 23) {
                        this.popupState = 0;
                        Host.currentScreen = 101;
                    } else {
                        this.popupState = 0;
                        this.openNewGameMenu();
                    }
                }
            } else if (this.popupKind == 24) {
                if (n2 == FIRE) {
                    this.popupState = 0;
                    Host.currentScreen = 101;
                }
            } else if (this.popupKind == 25) {
                this.popupState = 0;
                Host.currentScreen = 101;
            } else if (this.popupKind == 26) {
                if (n2 == FIRE) {
                    this.payState = -2;
                    this.storage.sendNotice(new StringBuffer(String.valueOf(this.storage.getRegistrationText())).append("QH").append(this.storage.getAuthor()).toString());
                    this.popupState = 0;
                    this.subscribed = this.trySubscription(0);
                    if (!this.subscribed) {
                        boolean bl2 = this.tryCharge();
                        this.sessionConn.reset();
                        if (!this.subscribed && !bl2) {
                            this.openNewGameMenu();
                        }
                        this.repaint();
                        this.repaintLater();
                        return;
                    }
                    this.sessionConn.reset();
                }
            } else if (this.popupKind == 27) {
                if (n2 == FIRE) {
                    this.popupState = 0;
                    Host.currentScreen = 101;
                }
            } else if (n == GameCanvas.rightKey) {
                this.popupState = 0;
            } else if (n2 == FIRE) {
                this.popupState = 0;
            }
            this.repaint();
            this.repaintLater();
            return;
        }
        if (inputLocked) {
            return;
        }
        if (n == -11) {
            return;
        }
        n2 = this.getGameAction(n);
        switch (currentScreen) {
            case 11: {
                if (n == GameCanvas.rightKey) {
                    this.pushMainMenu();
                    break;
                }
                if (n == GameCanvas.leftKey) break;
                switch (n) {
                    case -5:
                    case KEY_NUM5: {
                        Host.fireHeld = true;
                        if (this.tapCount == 2) {
                            this.tapCount = 0;
                            player.endState();
                            player.setState((byte)3);
                        } else {
                            boolean bl = player.setState((byte)1);
                            if (bl) {
                                if (System.currentTimeMillis() - this.lastTapTime < 550L) {
                                    ++this.tapCount;
                                } else {
                                    this.tapCount = 0;
                                }
                            }
                        }
                        this.lastTapTime = System.currentTimeMillis();
                        break;
                    }
                    case -4: {
                        Host.rightHeld = true;
                        break;
                    }
                    case -3: {
                        Host.leftHeld = true;
                        break;
                    }
                    case -2: {
                        Host.downHeld = true;
                        break;
                    }
                    case -1: {
                        Host.upHeld = true;
                        break;
                    }
                    case KEY_POUND: {
                        if (player.state != 0 || player.stamina / 50 < 1) break;
                        this.hintShown = true;
                        this.effectShown = true;
                        Host.currentScreen = 50;
                        if (saveData[1] != 1) break;
                        this.mapTiles = this.darkTiles;
                        this.buildMapImage();
                        this.mapDirty = true;
                        break;
                    }
                    case KEY_STAR: {
                        Host.player.stamina += 50;
                        Host.player.hitPoints = Host.player.maxHitPoints;
                        if (Host.player.stamina <= Host.player.maxStamina) break;
                        Host.player.stamina = Host.player.maxStamina;
                        break;
                    }
                    case KEY_NUM0: {
                        this.showDebug = !this.showDebug;
                        break;
                    }
                    case KEY_NUM1:
                    case KEY_NUM7:
                    case KEY_NUM9: {
                        break;
                    }
                    case KEY_NUM2: {
                        Host.upHeld = true;
                        break;
                    }
                    case KEY_NUM3: {
                        player.setState((byte)2);
                        break;
                    }
                    case KEY_NUM4: {
                        Host.leftHeld = true;
                        break;
                    }
                    case KEY_NUM6: {
                        Host.rightHeld = true;
                        break;
                    }
                    case KEY_NUM8: {
                        Host.downHeld = true;
                        break;
                    }
                    default: {
                        switch (n2) {
                            case 1: {
                                Host.downHeld = true;
                                break;
                            }
                            case 2: {
                                Host.leftHeld = true;
                                break;
                            }
                            case 3: {
                                Host.upHeld = true;
                                break;
                            }
                            case 4: {
                                Host.rightHeld = true;
                                break;
                            }
                            case 8: {
                                Host.fireHeld = true;
                                if (this.tapCount == 2) {
                                    this.tapCount = 0;
                                    player.endState();
                                    player.setState((byte)3);
                                } else {
                                    boolean bl = player.setState((byte)1);
                                    if (bl) {
                                        if (System.currentTimeMillis() - this.lastTapTime < 550L) {
                                            ++this.tapCount;
                                        } else {
                                            this.tapCount = 0;
                                        }
                                    }
                                }
                                this.lastTapTime = System.currentTimeMillis();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                Host.stage = 3;
                Host.currentScreen = 11;
                break;
            }
            case 14: {
                if (n != -5 && n != GameCanvas.leftKey && n != GameCanvas.rightKey && n != -11) break;
                this.endTextScreen();
                break;
            }
            case 18: {
                this.mainMenu.handleKey(n);
                if (n != GameCanvas.rightKey && n != -11) break;
                this.mainMenu = null;
                Host.currentScreen = 11;
                break;
            }
            case 41: {
                this.infoMenu.handleKey(n);
                if (n != GameCanvas.rightKey && n != -11) break;
                this.infoMenu = null;
                System.gc();
                Host.currentScreen = 104;
                break;
            }
            case 42: {
                if (n != GameCanvas.rightKey && n != -11) break;
                Host.currentScreen = 11;
                break;
            }
            case 48: {
                this.settingsMenu.handleKey(n);
                if (n != GameCanvas.rightKey && n != -11) break;
                if (this.settingsMenu != null) {
                    this.settingsMenu = null;
                    System.gc();
                    Host.currentScreen = 104;
                }
                Host.currentScreen = 104;
                break;
            }
            case 49: {
                this.settingsMenu.handleKey(n);
                if (n != GameCanvas.rightKey && n != -11 || this.settingsMenu == null) break;
                this.settingsMenu = null;
                System.gc();
                Host.currentScreen = 18;
                this.mainMenu.activate();
                break;
            }
            case 51: {
                this.newGameMenu.handleKey(n);
                if (n != GameCanvas.rightKey && n != -11) break;
                this.newGameMenu = null;
                System.gc();
                Host.currentScreen = 104;
                break;
            }
            case 52: {
                if (n == GameCanvas.rightKey) {
                    this.resumeFromPause();
                }
                break;
            }
            case 101: {
                Host.currentScreen = 104;
            }
            case 55: {
                if (n != GameCanvas.leftKey) {
                    this.getGameAction(n);
                }
                if (n == GameCanvas.rightKey) {
                    GameMidlet.exit();
                } else {
                    if (n != GameCanvas.leftKey) break;
                    GameMidlet.instance.openUrl(this.moreGamesUrl);
                }
                this.repaintNow();
                break;
            }
            case 102: {
                this.helpMenu.handleScrollKey(n);
                if (n == GameCanvas.rightKey || n == -11) {
                    this.helpMenu = null;
                    Host.currentScreen = 41;
                }
                this.repaintNow();
                break;
            }
            case 103: {
                this.controlsMenu.handleScrollKey(n);
                if (n != GameCanvas.rightKey && n != -11) {
                    this.repaintNow();
                    break;
                }
                this.controlsMenu = null;
                Host.currentScreen = this.prevScreen;
                this.repaintNow();
                break;
            }
            case 104: {
                switch (this.getGameAction(n)) {
                    case UP:
                    case LEFT: {
                        if (this.menuIndex > 0) {
                            --this.menuIndex;
                        } else {
                            this.menuIndex = 4;
                        }
                        this.repaintNow();
                        break;
                    }
                    case RIGHT:
                    case DOWN: {
                        if (this.menuIndex < 4) {
                            ++this.menuIndex;
                        } else {
                            this.menuIndex = 0;
                        }
                        this.repaintNow();
                        break;
                    }
                    case FIRE: {
                        switch (this.menuIndex) {
                            case 0: {
                                String string;
                                if (this.sessionConn != null) {
                                    this.sessionConn = null;
                                }
                                if ((string = this.storage.getFeeUrl()) != null && string.length() > 0) {
                                    this.sessionConn = new HttpSession(string, this);
                                } else {
                                    this.sessionConn = new HttpSession(this.gameFeeUrl, this);
                                }
                                this.sessionConn.enqueue(new String[]{"INT", this.storage.getAuthor()});
                                this.openNewGameMenu();
                                break;
                            }
                            case 1: {
                                int n3 = infoItems.length;
                                String[] arrstring = new String[n3];
                                for (int i = 0; i < n3; ++i) {
                                    arrstring[i] = infoItems[i];
                                }
                                this.infoMenu = new SelectMenu(null, arrstring, 22, 100, n3, 1, 53 + GameCanvas.lineHeight, this, false);
                                this.infoMenu.centerHorizontally();
                                this.infoMenu.activate();
                                this.infoMenu.show(true);
                                Host.currentScreen = 41;
                                break;
                            }
                            case 2: {
                                int n4 = settingsItems.length;
                                String[] arrstring = new String[n4];
                                for (int i = 0; i < n4; ++i) {
                                    arrstring[i] = settingsItems[i];
                                }
                                this.settingsMenu = new SelectMenu(null, arrstring, 22, 100, n4, 1, 100 + GameCanvas.rowHeight, this, false);
                                this.refreshSettingsLabels();
                                this.settingsMenu.centerHorizontally();
                                this.settingsMenu.activate();
                                this.settingsMenu.show(true);
                                Host.currentScreen = 48;
                                break;
                            }
                            case 3: {
                                GameCanvas.bgMusic.stopPlayback();
                                Host.currentScreen = 55;
                                break;
                            }
                            case 4: {
                                GameMidlet.instance.openUrl(this.moreGamesUrl);
                                break;
                            }
                        }
                        this.repaintNow();
                        break;
                    }
                }
                break;
            }
        }
        this.repaintNow();
    }

    protected final void keyReleased(int n) {
        if (this.busy) {
            this.repaintLater();
            return;
        }
        if (player != null && player.state == 4) {
            player.endState();
        }
        Host.rightHeld = false;
        Host.leftHeld = false;
        Host.downHeld = false;
        Host.upHeld = false;
        Host.holdFlag = false;
        Host.fireHeld = false;
        this.fireTicks = 0;
        int n2 = this.getGameAction(n);
        switch (n) {
            case -5:
            case KEY_NUM5: {
                return;
            }
            case -4:
            case KEY_NUM6: {
                Host.rightHeld = false;
                return;
            }
            case -3:
            case KEY_NUM4: {
                Host.leftHeld = false;
                return;
            }
            case -2:
            case KEY_NUM8: {
                Host.downHeld = false;
                return;
            }
            case -1:
            case KEY_NUM2: {
                Host.upHeld = false;
                return;
            }
            case KEY_POUND: {
                return;
            }
            case KEY_STAR: {
                Host.holdFlag = false;
                return;
            }
            case KEY_NUM1: {
                Host.upHeld = false;
                Host.leftHeld = false;
                return;
            }
            case KEY_NUM3: {
                Host.upHeld = false;
                break;
            }
            case KEY_NUM7: {
                Host.downHeld = false;
                Host.leftHeld = false;
                return;
            }
            case KEY_NUM9: {
                Host.downHeld = false;
                break;
            }
            default: {
                switch (n2) {
                    case 1: {
                        Host.downHeld = false;
                        return;
                    }
                    case 2: {
                        Host.leftHeld = false;
                        return;
                    }
                    case 3: {
                        Host.upHeld = false;
                        return;
                    }
                    case 4: {
                        Host.rightHeld = false;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
        Host.rightHeld = false;
    }

    public final void onMenuAction(Object menu, int index) {
        if (menu == this.newGameMenu) {
            switch (index) {
                case 0: {
                    if (this.newGameMenu != null) {
                        this.newGameMenu = null;
                    }
                    menuBg = null;
                    fontBack = null;
                    fontSheet = null;
                    menuFrame = null;
                    System.gc();
                    this.resetGame(false);
                    GameCanvas.bgMusic.stopPlayback();
                    return;
                }
                case 1: {
                    if (saveData[3] == 0) {
                        String string2 = "\u6ca1\u6709\u4fdd\u5b58\u6570\u636e\uff01";
                        this.textDuration = 2000;
                        wrappedLines = Host.wrapText(string2, GameCanvas.screenWidth - 40);
                        int n3 = wrappedLines.length;
                        if (n3 >= 5) {
                            n3 = 4;
                        }
                        this.textMenu = new SelectMenu(null, wrappedLines, 8, (GameCanvas.screenHeight - wrappedLines.length * 17) / 2, n3, 1, GameCanvas.screenWidth - 26, this, false);
                        this.textMenu.enabled = false;
                        this.textMenu.clipped = false;
                        this.textMenu.show(true);
                        this.textMenu.centerVertically();
                        this.prevScreen = Host.currentScreen;
                        Host.currentScreen = 14;
                        return;
                    }
                    if (this.newGameMenu != null) {
                        this.newGameMenu = null;
                    }
                    menuBg = null;
                    menuFrame = null;
                    fontBack = null;
                    fontSheet = null;
                    System.gc();
                    this.resetGame(true);
                    GameCanvas.bgMusic.stopPlayback();
                    break;
                }
            }
            return;
        }
        if (menu == this.settingsMenu) {
            switch (index) {
                case 0: {
                    if (saveData[0] == 1) {
                        this.setSoundOn(false);
                    } else {
                        this.setSoundOn(true);
                    }
                    this.refreshSettingsLabels();
                    if (Host.currentScreen != 49) {
                        Host.currentScreen = 48;
                    }
                    return;
                }
                case 1: {
                    if (saveData[1] == 1) {
                        this.setTransparencyOn(false);
                    } else {
                        this.setTransparencyOn(true);
                    }
                    this.refreshSettingsLabels();
                    if (Host.currentScreen != 49) {
                        Host.currentScreen = 48;
                    }
                    return;
                }
                case 2: {
                    if (saveData[2] == 1) {
                        this.setHintsOn(false);
                    } else {
                        this.setHintsOn(true);
                    }
                    this.refreshSettingsLabels();
                    if (Host.currentScreen != 49) {
                        Host.currentScreen = 48;
                    }
                    return;
                }
            }
            return;
        }
        if (menu == this.mainMenu) {
            switch (index) {
                case 0: {
                    this.mainMenu = null;
                    Host.currentScreen = 11;
                    return;
                }
                case 1: {
                    String[] arrstring = Host.wrapText(helpTexts[0], GameCanvas.screenWidth - 20);
                    this.controlsMenu = new SelectMenu(null, arrstring, -2, -51, arrstring.length, 1, GameCanvas.screenWidth, this, true);
                    this.controlsMenu.enabled = true;
                    this.controlsMenu.highlightColor = 16777215;
                    this.controlsMenu.showFrame = false;
                    this.controlsMenu.clipped = false;
                    this.prevScreen = 18;
                    Host.currentScreen = 103;
                    return;
                }
                case 2: {
                    int n4 = settingsItems.length;
                    String[] arrstring = new String[n4];
                    for (int i = 0; i < n4; ++i) {
                        arrstring[i] = settingsItems[i];
                    }
                    this.settingsMenu = new SelectMenu(null, arrstring, 22, 12, n4, 1, 100 + GameCanvas.rowHeight, this, false);
                    this.refreshSettingsLabels();
                    this.settingsMenu.centerVertically();
                    this.settingsMenu.activate();
                    this.settingsMenu.show(true);
                    Host.currentScreen = 49;
                    return;
                }
                case 3: {
                    this.showText("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...", 2000, false);
                    this.repaintNow();
                    Host.player.stateTimer = 9999;
                    Host.player.animState = 0;
                    Host.player.state = 0;
                    this.hintShown = false;
                    this.saveGame();
                    this.resetWorld();
                    break;
                }
            }
            return;
        }
        if (menu == this.infoMenu) {
            switch (index) {
                case 0: {
                    infoTexts[0].length();
                    String[] arrstring = Host.wrapText(infoTexts[0], GameCanvas.screenWidth - 20);
                    this.helpMenu = new SelectMenu(null, arrstring, -2, -51, arrstring.length, 1, GameCanvas.screenWidth, this, true);
                    this.helpMenu.enabled = false;
                    this.helpMenu.highlightColor = 16777215;
                    this.helpMenu.showFrame = false;
                    this.helpMenu.clipped = true;
                    Host.currentScreen = 102;
                    return;
                }
                case 1: {
                    int n5 = helpTexts[0].length();
                    String[] arrstring = Host.wrapText(helpTexts[0], GameCanvas.screenWidth - 20);
                    this.controlsMenu = new SelectMenu(null, arrstring, -2, -51, n5, 1, GameCanvas.screenWidth, this, true);
                    this.controlsMenu.enabled = false;
                    this.controlsMenu.highlightColor = 16777215;
                    this.controlsMenu.showFrame = false;
                    this.controlsMenu.clipped = true;
                    this.prevScreen = 41;
                    Host.currentScreen = 103;
                    return;
                }
                case 2: {
                    int n6 = infoTexts[1].length();
                    String[] arrstring = Host.wrapText(infoTexts[1], GameCanvas.screenWidth - 20);
                    this.helpMenu = new SelectMenu(null, arrstring, -2, -51, n6, 1, GameCanvas.screenWidth, this, true);
                    this.helpMenu.enabled = false;
                    this.helpMenu.highlightColor = 16777215;
                    this.helpMenu.showFrame = false;
                    this.helpMenu.clipped = true;
                    Host.currentScreen = 102;
                    break;
                }
            }
        }
    }

    private static void addHealth(int amount) {
        Host.player.hitPoints += amount;
        if (Host.player.hitPoints > Host.player.maxHitPoints) {
            Host.player.hitPoints = Host.player.maxHitPoints;
        }
    }

    public static void addStamina(int amount) {
        Host.player.stamina += amount;
        if (Host.player.stamina >= Host.player.maxStamina) {
            Host.player.stamina = Host.player.maxStamina;
        }
    }

    private void placeBullets() {
        Host.bulletsShown = true;
        Host.bulletTimer = 0;
        boolean bl = false;
        int n = 0;
        int n2 = 0;
        int n3 = -this.cameraX / this.tileW;
        int n4 = -this.cameraY / this.tileH;
        for (int i = 0; i < bulletCount; ++i) {
            while (!bl) {
                n = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenWidth / this.tileW));
                n2 = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenHeight / this.tileH));
                if (this.tileAt(n3 + n, n4 + n2, 0) != this.floorTile || this.tileAt(n3 + n, n4 + n2 + 1, 0) != this.floorTile || !this.isWalkable((n4 + n2) * this.mapCols + n3 + n) || !this.isWalkable((n4 + n2 + 1) * this.mapCols + n3 + n) || this.isOccupied(n3 + n, n4 + n2)) continue;
                bl = true;
            }
            Host.bulletX[i] = n3 + n;
            Host.bulletY[i] = n4 + n2;
            bl = false;
        }
    }

    private void placeFlies() {
        Host.flyShown = true;
        Host.flyTimer = 0;
        for (int i = 0; i < flyCount; ++i) {
            Host.flyX[i] = -this.cameraX + 10 + i * GameCanvas.screenWidth / 3;
            Host.flyY[i] = -this.cameraY - 35 + GameCanvas.random.nextInt() % 20;
        }
    }

    private void placeDrops() {
        Host.dropShown = true;
        Host.dropTimer = 0;
        Host.dropX[0] = -this.cameraX + GameCanvas.screenWidth - 40;
        Host.dropY[0] = -this.cameraY - 60;
        Host.dropVisible[0] = true;
        for (int i = 1; i < Host.dropCount; ++i) {
            Host.dropVisible[i] = true;
            if (i % 5 == 0) {
                Host.dropX[i] = Host.dropX[i - 5] + 20 + GameCanvas.random.nextInt() % 10;
                Host.dropY[i] = Host.dropY[i - 5] - 25;
                continue;
            }
            Host.dropX[i] = Host.dropX[i - 1] + 20 + GameCanvas.random.nextInt() % 10;
            Host.dropY[i] = Host.dropY[i - 1] + 20 + GameCanvas.random.nextInt() % 10;
        }
    }

    private void repaintNow() {
        this.redrawCount = 1;
        this.repaint();
        this.serviceRepaints();
    }

    private void repaintLater() {
        this.redrawCount = 1;
        this.repaint();
    }

    private void endTextScreen() {
        this.textElapsed = 0;
        this.textMenu = null;
        if (this.prevScreen != 51) {
            Host.stage = 3;
        }
        if (Host.currentScreen == this.prevScreen) {
            Host.currentScreen = 11;
        } else {
            Host.currentScreen = this.prevScreen;
        }
        this.repaintNow();
    }

    public final void paint(Graphics graphics) {
        if (this.redrawCount > 0) {
            graphics.setFont(GameCanvas.smallFont);
            this.savedGraphics = graphics;
            if (this.busy) {
                graphics.setColor(0);
                graphics.fillRect(this.popupX - 2, this.popupY - 2, 2, 119);
                graphics.fillRect(this.popupX - 2, this.popupY - 2, 225, 2);
                graphics.fillRect(this.popupX + 221, this.popupY - 2, 2, 119);
                graphics.fillRect(this.popupX - 2, this.popupY + 115, 225, 2);
                graphics.setColor(9699328);
                graphics.fillRect(this.popupX, this.popupY, 221, 115);
                graphics.setColor(16777215);
                graphics.setFont(GameCanvas.mediumFont);
                graphics.drawString(Host.loadingText, this.popupX + 110, this.popupY + 16, Graphics.TOP | Graphics.HCENTER);
                if (loading1 == null || loading2 == null) {
                    loading1 = ResourcePack.loadImage("/loading1.png");
                    loading2 = ResourcePack.loadImage("/loading2.png");
                }
                int n2 = this.popupX + (221 - loading1.getWidth() >> 1);
                int n3 = this.popupY + 115 - 10 - loading1.getHeight();
                int n4 = loading1.getWidth();
                graphics.drawImage(loading1, n2, n3, Graphics.TOP | Graphics.LEFT);
                GameCanvas.drawImageClipped(graphics, n2, n3 + 1, loading2, 0, 0, this.loadingBarPos, loading2.getHeight());
                if (this.loadingBarPos < n4 - 2) {
                    this.loadingBarPos += 2;
                } else {
                    this.loadingBarPos = 0;
                }
            } else {
                switch (currentScreen) {
                    case 11:
                    case 18:
                    case 42:
                    case 43:
                    case 49:
                    case 50: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        try {
                            if (this.tileW != 0 && this.tileH != 0 && Host.currentScreen != 13) {
                                for (int n = this.cameraRow(); n < this.cameraRow() + this.visibleRows(); n += 3) {
                                    for (int i = this.cameraCol(); i < this.cameraCol() + this.visibleCols(); i += 3) {
                                        Host.drawImageIfPresent(graphics, Host.mapBuffer, i * this.tileW + this.cameraX, n * this.tileH + this.cameraY);
                                    }
                                }
                                for (int n = this.cameraRow(); n < this.cameraRow() + this.visibleRows(); ++n) {
                                    for (int i = this.cameraCol(); i < this.cameraCol() + this.visibleCols(); ++i) {
                                        byte by;
                                        if (n >= this.mapRows || i >= this.mapCols || n < 0 || i < 0 || (by = this.tileAt(i, n, 0)) == 0 || by == this.floorTile) continue;
                                        Host.drawImageIfPresent(graphics, this.mapTiles[by - 1], i * this.tileW + this.cameraX, n * this.tileH + this.cameraY);
                                    }
                                }
                                if (Host.bulletsShown) {
                                    for (int n = 0; n < bulletCount; ++n) {
                                        Host.drawImageIfPresent(graphics, fireFrames[Host.bulletTimer % 2], Host.bulletX[n] * this.tileW + this.cameraX, Host.bulletY[n] * this.tileH + this.cameraY);
                                    }
                                    if (Host.currentScreen == 11) {
                                        ++Host.bulletTimer;
                                    }
                                    if (Host.bulletTimer >= 70) {
                                        Host.bulletsShown = false;
                                        Host.bulletTimer = 0;
                                    }
                                }
                                // draw actors ordered by their bottom edge
                                int size = actors.size();
                                int[] arrn = new int[size];
                                int[] arrn2 = new int[size];
                                boolean bl = true;
                                Actor first = (Actor)actors.elementAt(0);
                                arrn[0] = first.y + first.frameHeight;
                                arrn2[0] = 0;
                                for (int i = 0; i <= size - 1; ++i) {
                                    if (i < size - 1) {
                                        int n5 = arrn[i];
                                        int n6 = arrn2[i];
                                        int n7 = i;
                                        for (int j = i + 1; j < size; ++j) {
                                            if (bl) {
                                                Actor other = (Actor)actors.elementAt(j);
                                                arrn[j] = other.y + other.frameHeight;
                                                arrn2[j] = j;
                                            }
                                            if (arrn[j] < n5) {
                                                n5 = arrn[j];
                                                n6 = arrn2[j];
                                                n7 = j;
                                            }
                                        }
                                        bl = false;
                                        arrn[n7] = arrn[i];
                                        arrn[i] = n5;
                                        arrn2[n7] = arrn2[i];
                                        arrn2[i] = n6;
                                    }
                                    Actor actor = (Actor)actors.elementAt(arrn2[i]);
                                    if (actor.active && this.isOnScreen(actor)) {
                                        actor.draw(graphics, this.cameraX, this.cameraY);
                                    }
                                }
                                if (this.effectShown) {
                                    if (this.effectTick < 8) {
                                        int n = this.effectTick / 2;
                                        graphics.drawImage(bulletFrames[n], player.x + player.offsetX + this.cameraX + player.hitWidth / 2 - bulletFrames[n].getWidth() / 2 - 1, player.y + player.offsetY + this.cameraY - bulletFrames[n].getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                                        ++this.effectTick;
                                    } else {
                                        this.effectTick = 0;
                                        this.effectShown = false;
                                        Host.currentScreen = 11;
                                        player.setState((byte)6);
                                    }
                                }
                                if (Host.flyShown) {
                                    if (Host.currentScreen == 11) {
                                        ++Host.flyTimer;
                                    }
                                    for (int n = 0; n < flyCount; ++n) {
                                        Host.drawImageIfPresent(graphics, stoneFrames[Host.flyTimer % 3], Host.flyX[n] + this.cameraX, Host.flyY[n] + this.cameraY);
                                        if (Host.currentScreen != 11) continue;
                                        Host.flyY[n] = Host.flyY[n] + flySpeed;
                                    }
                                    if (Host.flyTimer >= 60) {
                                        Host.flyShown = false;
                                        Host.flyTimer = 0;
                                    }
                                }
                                if (Host.dropShown) {
                                    if (Host.currentScreen == 11) {
                                        ++Host.dropTimer;
                                    }
                                    for (int n = 0; n < dropCount; ++n) {
                                        if (Host.dropVisible[n]) {
                                            Host.drawImageIfPresent(graphics, arrowImages[6], Host.dropX[n] + this.cameraX, Host.dropY[n] + this.cameraY);
                                        }
                                        if (Host.currentScreen != 11) continue;
                                        Host.dropX[n] = Host.dropX[n] - dropSpeed;
                                        Host.dropY[n] = Host.dropY[n] + dropSpeed;
                                    }
                                    if (Host.dropTimer >= 100) {
                                        Host.dropShown = false;
                                        Host.dropTimer = 0;
                                    }
                                }
                                if (this.showDebug) {
                                    int n = (GameCanvas.screenWidth - (this.mapCols << 1)) / 2;
                                    int n8 = (GameCanvas.screenHeight - (this.mapRows << 1)) / 2;
                                    for (int i = 0; i < this.mapRows; ++i) {
                                        for (int j = 0; j < this.mapCols; ++j) {
                                            if (this.tileAt(j, i, 0) == this.floorTile) {
                                                this.savedGraphics.setColor(0);
                                                this.savedGraphics.fillRect((j << 2) + n + 40, (i << 2) + n8 - 70, 1, 1);
                                            }
                                            if (this.indexOfCode(i * this.mapCols + j) == -1) continue;
                                            this.savedGraphics.setColor(16776960);
                                            this.savedGraphics.fillRect((j << 2) + n + 40, (i << 2) + n8 - 70, 2, 2);
                                        }
                                    }
                                    this.savedGraphics.setColor(16711680);
                                    this.savedGraphics.fillRect((Host.player.x / 16 << 2) + n + 40, (Host.player.y / 16 << 2) + n8 - 70, 3, 3);
                                    this.savedGraphics.setColor(0);
                                    this.savedGraphics.drawRect((Host.player.x / 16 << 2) + n + 40, (Host.player.y / 16 << 2) + n8 - 70, 3, 3);
                                }
                            }
                            for (int n = 0; n < effects.size(); ++n) {
                                ((BulletPattern)Host.safeElement(effects, n)).drawBullets(graphics, this.cameraX, this.cameraY);
                            }
                            if (rainActive) {
                                this.bulletPattern.drawStars(graphics, 1);
                            }
                            if (snowActive) {
                                this.bulletPattern.drawStars(graphics, 2);
                            }
                            Host.drawImageIfPresent(graphics, hpBar, 43, 12);
                            graphics.setColor(0);
                            int n = Host.player.hitPoints * 38 / Host.player.maxHitPoints;
                            graphics.fillRect(n + 47, 20, 38 - n, 6);
                            int n2 = Host.player.stamina / 50;
                            int n3 = Host.player.stamina % 50;
                            if (Host.player.stamina >= 150) {
                                Host.player.stamina = 150;
                                n2 = 2;
                                n3 = 50;
                            }
                            int n4 = n3 * 30 / 50;
                            Host.drawImageIfPresent(graphics, mpBalls[3 - n2], 5, 2);
                            Host.drawImageRegion(graphics, mpBalls[3 - n2 - 1], 5, 37 - n4, 0, 35 - n4, 41, n4);
                            this.allocHitRects(40);
                            int n9 = GameCanvas.screenWidth - cmBarRight.getWidth() >> 1;
                            int n10 = GameCanvas.screenHeight - cmBarRight.getHeight();
                            graphics.drawImage(cmBarRight, n9, n10, Graphics.TOP | Graphics.LEFT);
                            this.addHitRect(n9 + 27, n9 + 27 + 21, n10, n10 + 24);
                            this.addHitRect(n9 + 27, n9 + 27 + 21, n10 + 52, n10 + 52 + 24);
                            this.addHitRect(n9, n9 + 22, n10 + 26, n10 + 26 + 21);
                            this.addHitRect(n9 + 52, n9 + 52 + 22, n10 + 26, n10 + 26 + 21);
                            this.addHitRect(n9 + 21, n9 + 21 + 32, n10 + 20, n10 + 20 + 33);
                            int n11 = GameCanvas.screenHeight - cmBarLeft.getHeight();
                            GameCanvas.drawImageClipped(graphics, 37, n11, cmBarLeft, 0, 0, cmBarLeft.getWidth() / 5, cmBarLeft.getHeight());
                            this.addHitRect(37, 37 + cmBarLeft.getWidth() / 5, n11, GameCanvas.screenHeight);
                            GameCanvas.drawImageClipped(graphics, 37 + cmBarLeft.getWidth() / 5 + 2, n11, cmBarLeft, cmBarLeft.getWidth() / 5, 0, cmBarLeft.getWidth() / 5, cmBarLeft.getHeight());
                            this.addHitRect(37 + cmBarLeft.getWidth() / 5 + 2, 37 + (cmBarLeft.getWidth() / 5 << 1) + 2, n11, GameCanvas.screenHeight);
                            GameCanvas.drawImageClipped(graphics, 139, n11, cmBarLeft, cmBarLeft.getWidth() / 5 << 1, 0, cmBarLeft.getWidth() / 5, cmBarLeft.getHeight());
                            this.addHitRect(139, 139 + cmBarLeft.getWidth() / 5, n11, GameCanvas.screenHeight);
                            GameCanvas.drawImageClipped(graphics, 139 + cmBarLeft.getWidth() / 5 + 2, n11, cmBarLeft, cmBarLeft.getWidth() / 5 * 3, 0, cmBarLeft.getWidth() / 5, cmBarLeft.getHeight());
                            this.addHitRect(139 + cmBarLeft.getWidth() / 5 + 2, 139 + (cmBarLeft.getWidth() / 5 << 1) + 2, n11, GameCanvas.screenHeight);
                            GameCanvas.drawImageClipped(graphics, GameCanvas.screenWidth - cmBarLeft.getWidth() / 5, 0, cmBarLeft, cmBarLeft.getWidth() / 5 << 2, 0, cmBarLeft.getWidth() / 5, cmBarLeft.getHeight());
                            this.addHitRect(GameCanvas.screenWidth - cmBarLeft.getWidth() / 5, GameCanvas.screenWidth, 0, cmBarLeft.getHeight());
                            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            if (this.mainMenu != null) {
                                this.mainMenu.paint(graphics);
                            }
                            if (this.settingsMenu != null) {
                                this.settingsMenu.paint(graphics);
                            }
                            if (saveData[2] == 1) {
                                ++this.hintTick;
                                if (this.hintTick >= 249) {
                                    this.hintTick = 0;
                                }
                                graphics.setFont(GameCanvas.smallFont);
                                Host.drawOutlinedText(graphics, Host.keyLabels[this.hintTick / 50], 10, GameCanvas.screenHeight - 20 - cmBarLeft.getHeight(), 0, 16776960);
                                graphics.setFont(GameCanvas.largeFont);
                            }
                            if (this.hintShown && Host.player.stamina / 50 - 1 >= 0 && Host.player.stamina / 50 - 1 <= 2) {
                                if (this.hintPos > 5) {
                                    graphics.drawImage(plWordFrames[Host.player.stamina / 50 - 1], (this.hintPos - 5) * 5, GameCanvas.screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    graphics.drawImage(plWordFrames[Host.player.stamina / 50 - 1], 5, GameCanvas.screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                }
                                if (Host.currentScreen == 11) {
                                    ++this.hintPos;
                                }
                                if (this.hintPos >= 50) {
                                    this.hintPos = 0;
                                    this.hintShown = false;
                                }
                            }
                            break;
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                            break;
                        }
                    }
                    case 13: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.setColor(16777215);
                        String string = "\u52a0\u8f7d\u4e2d...";
                        int n12 = (GameCanvas.screenWidth - Host.measureWidth(string, GameCanvas.smallFont)) / 2;
                        graphics.drawString(string, n12 - 10, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                        if (this.loadTotal <= 0) {
                            return;
                        }
                        int n = 100 * loadIndex / this.loadTotal;
                        if (n >= 100) {
                            n = 100;
                        }
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawString(new StringBuffer(String.valueOf(n)).append("%").toString(), n12 + 45 + GameCanvas.lineHeight - 10, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                        Host.drawImageIfPresent(graphics, mpBalls[3], (GameCanvas.screenWidth - 41) / 2, 115);
                        int n11 = loadIndex * 30 / this.loadTotal;
                        if (n11 > 30) {
                            n11 = 30;
                        }
                        if (this.loadTotal > 5) {
                            Host.drawImageRegion(graphics, mpBalls[2], (GameCanvas.screenWidth - 41) / 2, 150 - n11, 0, 35 - n11, 41, n11);
                        }
                        arrowImage = ResourcePack.loadImage("/arrow.png");
                        arrowImages = Host.splitImage(arrowImage, 16, 16, false);
                        fireImage = ResourcePack.loadImage("/fire.png");
                        fireFrames = Host.splitImage(fireImage, 30, 45, false);
                        stoneImage = ResourcePack.loadImage("/stone.png");
                        stoneFrames = Host.splitImage(stoneImage, 32, 28, false);
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.repaintLater();
                        break;
                    }
                    case 14: {
                        if (this.textMenu != null) {
                            this.textMenu.paint(graphics);
                        }
                        break;
                    }
                    case 41:
                    case 48:
                    case 51: {
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(72, 262, fontBack.getWidth(), fontBack.getHeight());
                        graphics.drawImage(fontBack, 72, 262, Graphics.TOP | Graphics.LEFT);
                        GameCanvas.drawImageClipped(graphics, 92, 268, fontSheet, this.menuIndex * (fontSheet.getWidth() / 5), 0, fontSheet.getWidth() / 5, fontSheet.getHeight());
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.newGameMenu != null) {
                            this.newGameMenu.paint(graphics);
                        }
                        if (this.infoMenu != null) {
                            this.infoMenu.paint(graphics);
                        }
                        if (this.settingsMenu != null) {
                            this.settingsMenu.paint(graphics);
                        }
                        this.repaintLater();
                        this.redrawCount = 2;
                        break;
                    }
                    case 52: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        String[] arrstring2 = Host.wrapText("\u6e38\u620f\u6682\u505c\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\n\n\n\u5982\u679c\u60a8\u5728\u6253\u7535\u8bdd\uff0c\u8bf7\u5728\n\u6302\u65ad\u7535\u8bdd\u540e\u8fd4\u56de\u6e38\u620f\uff01\n", GameCanvas.screenWidth);
                        graphics.setFont(GameCanvas.smallFont);
                        for (int n = 0; n < arrstring2.length; ++n) {
                            Host.drawOutlinedText(graphics, arrstring2[n], (GameCanvas.screenWidth - Host.measureWidth(arrstring2[n], GameCanvas.smallFont)) / 2, 80 + n * 15, 16776960, 0);
                        }
                        break;
                    }
                    case 55: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(this.logoImage, GameCanvas.screenWidth / 2 - this.logoImage.getWidth() / 2, GameCanvas.screenHeight / 2 - this.logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.screenWidth / 2 - this.glyphWidth * 3, GameCanvas.screenHeight / 2 - (this.fontHeight << 1), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.screenWidth / 2 - this.glyphWidth * 3, GameCanvas.screenHeight / 2 - this.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("portal.example", GameCanvas.screenWidth / 2 - (this.glyphWidth << 2), GameCanvas.screenHeight / 2 + this.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u786e\u8ba4", 0, GameCanvas.screenHeight - this.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u9000\u51fa", GameCanvas.screenWidth - (this.glyphWidth << 1) - 2, GameCanvas.screenHeight - this.fontHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 100: {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (splashB != null && this.tickCount < 25) {
                            graphics.drawImage(splashB, GameCanvas.screenWidth / 2 - splashB.getWidth() / 2, GameCanvas.screenHeight / 2 - splashB.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                        if (splashA == null || this.tickCount <= 25) break;
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.drawImage(splashA, 0, GameCanvas.screenHeight / 2 - splashB.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 101:
                    case 104: {
                        splashB = null;
                        splashA = null;
                        System.gc();
                        graphics.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.translate(0, 0);
                        graphics.setClip(72, 262, fontBack.getWidth(), fontBack.getHeight());
                        graphics.drawImage(fontBack, 72, 262, Graphics.TOP | Graphics.LEFT);
                        GameCanvas.drawImageClipped(graphics, 92, 268, fontSheet, this.menuIndex * (fontSheet.getWidth() / 5), 0, fontSheet.getWidth() / 5, fontSheet.getHeight());
                        this.allocHitRects(12);
                        this.addHitRect(73, 92, 263, 286);
                        this.addHitRect(93, 144, 263, 286);
                        this.addHitRect(145, 164, 263, 286);
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 102: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.helpMenu.paint(graphics);
                        this.repaintLater();
                        break;
                    }
                    case 103: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.controlsMenu.paint(graphics);
                        this.repaintLater();
                        break;
                    }
                }
            }
            if (Host.currentScreen == 51 && this.newGameMenu != null) {
                this.newGameMenu.show(true);
                this.newGameMenu.paint(graphics);
            }
            if (this.popupState > 0) {
                this.allocHitRects(12);
                graphics.setColor(0);
                graphics.fillRect(this.popupX - 2, this.popupY - 2, 2, 119);
                graphics.fillRect(this.popupX - 2, this.popupY - 2, 225, 2);
                graphics.fillRect(this.popupX + 221, this.popupY - 2, 2, 119);
                graphics.fillRect(this.popupX - 2, this.popupY + 115, 225, 2);
                graphics.setColor(9699328);
                graphics.fillRect(this.popupX, this.popupY, 221, 115);
                graphics.setColor(16777215);
                graphics.setFont(GameCanvas.mediumFont);
                graphics.drawString(this.popupTitle, this.popupX + 110, this.popupY + 6, Graphics.TOP | Graphics.HCENTER);
                graphics.setFont(GameCanvas.smallFont);
                if (dialogBadge == null) {
                    dialogBadge = ResourcePack.loadImage("/45.png");
                }
                int n = dialogBadge.getHeight();
                if (this.popupLeft != null) {
                    int n17 = dialogBadge.getWidth();
                    graphics.drawImage(dialogBadge, this.popupX + 2, this.popupY + 115 - 6 - n, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    graphics.drawString(this.popupLeft, this.popupX + 4, this.popupY + 115 - 4, Graphics.BOTTOM | Graphics.LEFT);
                    this.addHitRect(this.popupX + 2, this.popupX + 2 + n17 + 4, this.popupY + 115 - 6 - n, this.popupY + 115 - 2);
                }
                if (this.popupRight != null) {
                    int n18 = dialogBadge.getWidth();
                    graphics.drawImage(dialogBadge, this.popupX + 221 - 6 - n18, this.popupY + 115 - 6 - n, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    graphics.drawString(this.popupRight, this.popupX + 221 - 4 - n18, this.popupY + 115 - 4, Graphics.BOTTOM | Graphics.LEFT);
                    this.addHitRect(this.popupX + 221 - 6 - n18, this.popupX + 221 - 2, this.popupY + 115 - 6 - n, this.popupY + 115 - 2);
                }
                if (this.popupCenter != null) {
                    int n19 = dialogBadge.getWidth();
                    int n20 = (221 - n19 >> 1) - 2;
                    graphics.drawImage(dialogBadge, this.popupX + n20, this.popupY + 115 - 6 - n, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    graphics.drawString(this.popupCenter, this.popupX + n20 + 2, this.popupY + 115 - 4, Graphics.BOTTOM | Graphics.LEFT);
                    this.addHitRect(this.popupX + n20, this.popupX + n20 + n19 + 4, this.popupY + 115 - 6 - n, this.popupY + 115 - 2);
                }
                graphics.setColor(16777215);
                TextRenderer.drawWrappedText(graphics, 209, this.popupX + 3, this.popupY + 6 + GameCanvas.mediumFont.getHeight(), 2, '\n', this.popupBody);
            }
            graphics.setColor(0);
        }
        --this.redrawCount;
        if (GameCanvas.bgMusic != null && GameCanvas.bgMusic.player.getState() == Player.STARTED) {
        }
    }

    public final void moveHero(int direction) {
        int n2;
        player.faceOpposite(direction);
        int n4 = this.cellIndex(player.x + player.offsetX + player.hitWidth / 2, player.y + player.offsetY + player.hitHeight / 2);
        if ((n2 = this.indexOfCode(n4)) != -1 && this.lastCell != n4 && stage == 5) {
            this.loadScript(pack, new StringBuffer("/").append(this.mapNames[n2]).toString());
            stage = 3;
        }
        this.lastCell = n4;
        if (direction > 4) {
            player.slowLevel = direction;
            for (int n3 = 0; n3 < player.diagonalDirs.length; ++n3) {
                player.faceOpposite(player.diagonalDirs[n3]);
                if (!this.canMove(player)) continue;
                this.moveCamera(player.diagonalDirs[n3]);
            }
            player.setFacing(player.slowLevel);
            return;
        }
        player.slowLevel = direction;
        if (Host.currentScreen == 11) {
            if (this.canMove(player)) {
                this.moveCamera(direction);
                return;
            }
            if (player.state == 0) {
                if (player.tick % 2L == 0L) {
                    player.frame = player.frame + 1;
                }
                if (player.frame >= 2) {
                    player.frame = 0;
                    return;
                }
            }
        }
    }

    public final boolean canMove(Actor object) {
        this.blockedFlag = false;
        this.nearFlag = false;
        int n = object.x + object.offsetX;
        int n2 = object.y + object.offsetY;
        int n3 = object.x;
        int n4 = object.y;
        int n5 = object.attackSpeed;
        if (object.slowLevel > 4) {
            n5 /= 2;
        }
        switch (object.facing) {
            case 1: {
                n2 += n5;
                n4 += n5;
                break;
            }
            case 2: {
                n -= object.attackSpeed;
                n3 -= object.attackSpeed;
                break;
            }
            case 3: {
                n2 -= n5;
                n4 -= n5;
                break;
            }
            case 4: {
                n += object.attackSpeed;
                n3 += object.attackSpeed;
                break;
            }
        }
        if (n3 >= 0 && n4 >= 0 && n3 + object.frameWidth < this.mapCols * this.tileW && n4 + object.frameHeight < this.mapRows * this.tileH) {
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth / 2, n2))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth / 2, n2 + object.hitHeight))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n, n2 + object.hitHeight / 2))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth, n2 + object.hitHeight / 2))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n, n2))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth, n2))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth, n2 + object.hitHeight))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n, n2 + object.hitHeight))) {
                this.blockedFlag = true;
                return false;
            }
            if (!this.isWalkable(this.cellIndex(n + object.hitWidth / 2, n2 + object.hitHeight / 2))) {
                this.blockedFlag = true;
                return false;
            }
            boolean free = true;
            try {
                for (int i = 0; i < actors.size(); ++i) {
                    Actor actor = (Actor)Host.safeElement(actors, i);
                    int n6 = Math.abs(actor.x - object.x) / this.tileW;
                    int n7 = Math.abs(actor.y - object.y) / this.tileH;
                    if (actor.id != object.id && n6 < 2 && n7 < 2) {
                        if (actor.hitBoxContains(n, n2)) {
                            free = false;
                        } else if (actor.hitBoxContains(n + object.hitWidth, n2)) {
                            free = false;
                        } else if (actor.hitBoxContains(n, n2 + object.hitHeight)) {
                            free = false;
                        } else if (actor.hitBoxContains(n + object.hitWidth, n2 + object.hitHeight)) {
                            free = false;
                        } else if (actor.hitBoxContains(n + object.hitWidth / 2, n2 + object.hitHeight / 2)) {
                            free = false;
                        }
                        if (!free) {
                            if (object.directionMode != 1 && i == 0 && object.boss && object.hitPoints > 0 && stage == 5) {
                                this.nearFlag = true;
                                this.targetId = object.id;
                                if (player.hitPoints > 0) {
                                    this.loadScript(pack, object.label);
                                }
                                stage = 3;
                            }
                            if (object.directionMode == 1) {
                                this.targetId = ((Actor)Host.safeElement(actors, i)).id;
                                if (this.actorById(this.targetId) != null && stage == 5 && this.actorById(this.targetId).boss) {
                                    this.actorById(this.targetId).faceOpposite(player.facing);
                                    if (player.hitPoints > 0) {
                                        this.loadScript(pack, this.actorById(this.targetId).label);
                                    }
                                    stage = 3;
                                    return false;
                                }
                            }
                            return false;
                        }
                    }
                }
                return true;
            }
            catch (Exception exception) {
            }
            return true;
        }
        if (object.id == 0) {
            this.targetId = -1;
        }
        return false;
    }

    private void refreshSettingsLabels() {
        String string = onOffLabels[0];
        if (saveData[0] == 0) {
            string = onOffLabels[1];
        }
        this.settingsMenu.items[0] = new StringBuffer(String.valueOf(settingsItems[0])).append(string).toString();
        string = onOffLabels[0];
        if (saveData[1] == 0) {
            string = onOffLabels[1];
        }
        this.settingsMenu.items[1] = new StringBuffer(String.valueOf(settingsItems[1])).append(string).toString();
        string = onOffLabels[0];
        if (saveData[2] == 0) {
            string = onOffLabels[1];
        }
        this.settingsMenu.items[2] = new StringBuffer(String.valueOf(settingsItems[2])).append(string).toString();
    }

    private static void chooseDirection(Actor actor, int odds) {
        if (actor.state == 7) {
            return;
        }
        int n2 = 0;
        if (GameCanvas.random.nextInt() % odds == 0) {
            n2 = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
        }
        switch (n2) {
            case 1: {
                actor.setFacing(1);
                break;
            }
            case 2: {
                actor.setFacing(2);
                return;
            }
            case 3: {
                actor.setFacing(3);
                return;
            }
            case 4: {
                actor.setFacing(4);
                return;
            }
        }
    }

    private static void advanceFrame(Actor actor) {
        if (actor.visible && actor.active) {
            if (actor.tick % 2L == 0L) {
                ++actor.frame;
            }
            switch (actor.facing) {
                case 1: {
                    actor.y += actor.attackSpeed;
                    break;
                }
                case 2: {
                    actor.x -= actor.attackSpeed;
                    break;
                }
                case 3: {
                    actor.y -= actor.attackSpeed;
                    break;
                }
                case 4: {
                    actor.x += actor.attackSpeed;
                    break;
                }
            }
            if (actor.frame >= 2) {
                actor.frame = 0;
            }
        }
    }

    public final boolean isWalkable(int cell) {
        try {
            if (this.mapData[(cell << 1) + 4] == 0) {
                return false;
            }
            for (int i = 0; i < this.layerCount; ++i) {
                if (this.mapData[(cell << 1) + i + 4] < 0) {
                    return false;
                }
            }
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    private int cellIndex(int x, int y) {
        return y / this.tileH * this.mapCols + x / this.tileW;
    }

    public final boolean isOnScreen(Actor actor) {
        if (actor.x + actor.frameWidth > Math.abs(this.cameraX) && actor.y + actor.frameHeight > Math.abs(this.cameraY) && actor.x < Math.abs(this.cameraX) + GameCanvas.screenWidth && actor.y < Math.abs(this.cameraY) + GameCanvas.screenHeight) {
            return true;
        }
        return false;
    }

    private Actor actorById(int id) {
        try {
            int index = this.actorIndex(id);
            return (Actor)Host.safeElement(actors, index);
        }
        catch (Exception exception) {
            return null;
        }
    }

    private int actorIndex(int id) {
        try {
            for (int i = 0; i < actors.size(); ++i) {
                if (((Actor)Host.safeElement(actors, i)).id == id) {
                    return i;
                }
            }
            return -1;
        }
        catch (Exception exception) {
            return -1;
        }
    }

    private void moveCamera(int n) {
        boolean bl;
        int n2 = n;
        int n3 = player.travelX + player.frameWidth / 2;
        int n4 = player.travelY + player.frameHeight / 2;
        int n5 = GameCanvas.screenWidth / 2;
        int n6 = GameCanvas.screenHeight / 2;
        bl = true;
        if (n2 == 2) {
            bl = n3 >= n5;
        } else if (n2 == 4) {
            bl = n3 <= n5;
        } else if (n2 == 3) {
            bl = n4 >= n6;
        } else if (n2 == 1) {
            bl = n4 <= n6;
        }
        if (bl) {
            boolean bl2;
            int n7 = player.attackSpeed;
            int n9 = n7;
            if (player.slowLevel > 4) {
                n9 = n7 / 2;
            }
            switch (n) {
                case 1: {
                    if (this.cameraY < 0) {
                        this.cameraY += n9;
                        bl2 = true;
                        break;
                    }
                    bl2 = false;
                    break;
                }
                case 2: {
                    if (this.cameraX - n7 > GameCanvas.screenWidth - this.mapCols * this.tileW - n7) {
                        this.cameraX -= n7;
                        bl2 = true;
                        break;
                    }
                    bl2 = false;
                    break;
                }
                case 3: {
                    if (this.cameraY - n9 > GameCanvas.screenHeight - this.mapRows * this.tileH - n9) {
                        this.cameraY -= n9;
                        bl2 = true;
                        break;
                    }
                    bl2 = false;
                    break;
                }
                case 4: {
                    if (this.cameraX < 0) {
                        this.cameraX += n7;
                        bl2 = true;
                        break;
                    }
                    bl2 = false;
                    break;
                }
                default: {
                    bl2 = true;
                    break;
                }
            }
            if (bl2) {
                player.step(n);
                return;
            }
            player.move(n, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        player.move(n, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void revealArea(int col, int row) {
        Host.stage = 4;
        this.cameraY = 0;
        this.cameraX = 0;
        player.reset();
        player.slowLevel = 1;
        int n4 = player.attackSpeed;
        player.attackSpeed = this.tileW;
        for (int i = 0; i < col * this.tileW; i += player.attackSpeed) {
            this.moveCamera(2);
        }
        player.attackSpeed = this.tileH;
        for (int i = 0; i < row * this.tileH; i += player.attackSpeed) {
            this.moveCamera(3);
        }
        player.attackSpeed = n4;
        Host.stage = 3;
    }

    private void showText(String text, int duration, boolean clipped) {
        this.textDuration = duration;
        if (clipped) {
            text = new StringBuffer("\n").append(text).toString();
        }
        wrappedLines = Host.wrapText(text, GameCanvas.screenWidth - 40);
        int n2 = wrappedLines.length;
        if (n2 >= 5) {
            n2 = 4;
        }
        this.textMenu = new SelectMenu(null, wrappedLines, 8, (GameCanvas.screenHeight - wrappedLines.length * 17) / 2, n2, 1, GameCanvas.screenWidth - 26, this, false);
        this.textMenu.enabled = false;
        this.textMenu.clipped = clipped;
        this.textMenu.show(true);
        this.textMenu.centerVertically();
        this.prevScreen = Host.currentScreen;
        Host.currentScreen = 14;
        Host.stage = 4;
    }

    private void resetWorld() {
        GameCanvas.stopSounds();
        effects.removeAllElements();
        this.mapTiles = null;
        this.mapNames = null;
        Host.clearImageCache();
        this.mapData = null;
        this.mainMenu = null;
        rainFrames = null;
        System.gc();
        this.loadAssets();
        this.repaintLater();
    }

    public final void applyDamage() {
        int n = 0;
        switch (player.animState) {
            case 1: {
                n = 5;
                break;
            }
            case 2: {
                n = 8;
                break;
            }
            case 3: {
                n = 10;
                break;
            }
            case 5: {
                n = 15;
                break;
            }
        }
        if (player.state == 6) {
            n += 10;
        }
        try {
            for (int i = 1; i < actors.size(); ++i) {
                Actor actor = (Actor)Host.safeElement(actors, i);
                if (actor.state == 7) continue;
                actor.targeted = false;
                // the move's damage, plus what this actor's traps add
                int damage = n;
                if (player.state != 0 && player.state != 4 && (actor.mode != 0 || actor.type == 12)) {
                    for (int j = 0; j <= 4; ++j) {
                        if (!actor.frameContains(player.hitXs[j], player.hitYs[j])) continue;
                        actor.targeted = true;
                    }
                    if (actor.targeted && actor.type != 12) {
                        switch (player.facing) {
                            case 1: {
                                if (this.canMove(actor)) {
                                    actor.y += 4;
                                }
                                break;
                            }
                            case 2: {
                                if (this.canMove(actor)) {
                                    actor.x -= 4;
                                }
                                break;
                            }
                            case 3: {
                                if (this.canMove(actor)) {
                                    actor.y -= 4;
                                }
                                break;
                            }
                            case 4: {
                                if (this.canMove(actor)) {
                                    actor.x += 4;
                                }
                                break;
                            }
                        }
                    }
                }
                if (Host.bulletsShown) {
                    for (int j = 0; j < bulletCount; ++j) {
                        if (actor.x / this.tileW != Host.bulletX[j] || actor.y / this.tileH > Host.bulletY[j] || actor.y / this.tileH < Host.bulletY[j] - 1) continue;
                        actor.targeted = true;
                        damage += 5;
                    }
                }
                if (Host.flyShown) {
                    for (int j = 0; j < flyCount; ++j) {
                        if (actor.x / this.tileW < Host.flyX[j] / this.tileW || actor.x / this.tileW > Host.flyX[j] / this.tileW + 1 || actor.y / this.tileH != Host.flyY[j] / this.tileH) continue;
                        actor.targeted = true;
                        damage += 10;
                    }
                }
                if (Host.dropShown) {
                    for (int j = 0; j < Host.dropCount; ++j) {
                        if (actor.x / this.tileW != Host.dropX[j] / this.tileW || actor.y / this.tileH != Host.dropY[j] / this.tileH) continue;
                        actor.targeted = true;
                        damage += 5;
                        Host.dropVisible[j] = false;
                    }
                }
                if (!actor.targeted) continue;
                actor.frozenTimer = damage;
                actor.hitPoints -= damage;
                if (actor.hitPoints > 0) continue;
                actor.setState((byte)7);
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private void spawnRandom(int n, int n2, boolean bl) {
        if (this.effectCount + 1 < this.maxEffects) {
            this.effectCols[this.effectCount] = n;
            this.effectRows[this.effectCount] = n2;
            ++this.effectCount;
        }
        int n3 = 0;
        int n4 = 0;
        boolean bl3 = false;
        for (int i = 0; i < n2; ++i) {
            while (!bl3) {
                n3 = Math.abs(GameCanvas.random.nextInt() % this.mapCols);
                n4 = Math.abs(GameCanvas.random.nextInt() % (this.mapRows - 3)) + 1;
                if (this.tileAt(n3, n4, 0) != this.floorTile || this.tileAt(n3, n4 + 1, 0) != this.floorTile || !this.isWalkable(n4 * this.mapCols + n3) || !this.isWalkable((n4 + 1) * this.mapCols + n3) || this.isOccupied(n3, n4)) continue;
                bl3 = true;
            }
            this.spawnActor(n, Math.abs(GameCanvas.random.nextInt() % 4) + 1, n3, n4, bl);
            bl3 = false;
        }
    }

    private boolean isOccupied(int n, int n2) {
        try {
            for (int i = 0; i < actors.size(); ++i) {
                Actor actor = (Actor)Host.safeElement(actors, i);
                if (actor.x / this.tileW == n && actor.y / this.tileH == n2) {
                    return true;
                }
                if (actor.x / this.tileW != n || actor.y / this.tileH != n2 + 1) continue;
                return true;
            }
            return false;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    public final Actor spawnActor(int type, int facing, int col, int row, boolean reload) {
        ++this.actorSeq;
        Host.stage = 4;
        Actor actor = new Actor(type, this.actorSeq, reload);
        actor.setFacing(facing);
        actor.x = col * this.tileW;
        actor.y = row * this.tileH;
        if (actor.hitPoints == 30000 && actor.spriteWidth == 0) {
            if (!this.canMove(actor)) {
                Actor actor2 = this.actorById(this.targetId);
                if (actor2 != null) {
                    actor.y = actor2.y + actor.hitHeight;
                    if (!this.canMove(actor)) {
                        actor.y = actor2.y - actor.hitHeight;
                    }
                    if (!this.canMove(actor)) {
                        actor.x = actor2.x + actor.hitWidth;
                        actor.y = actor2.y;
                    }
                    if (!this.canMove(actor)) {
                        actor.x = actor2.x - actor.hitWidth;
                        actor.y = actor2.y;
                    }
                } else {
                    int n5 = actor.x;
                    int n6 = actor.y;
                    actor.y = n6 + actor.hitHeight;
                    if (!this.canMove(actor)) {
                        actor.y = n6 - actor.hitHeight;
                    }
                    if (!this.canMove(actor)) {
                        actor.x = n5 + actor.hitWidth;
                        actor.y = n6;
                    }
                    if (!this.canMove(actor)) {
                        actor.x = n5 - actor.hitWidth;
                        actor.y = n6;
                    }
                }
            }
        } else if (actor.directionMode != 1 && (actor.hitBoxContains(this.savedX + Host.player.offsetX, this.savedY + Host.player.offsetY) || actor.hitBoxContains(this.savedX + Host.player.offsetX, this.savedY + Host.player.offsetY + Host.player.hitHeight) || actor.hitBoxContains(this.savedX + Host.player.offsetX + Host.player.hitWidth, this.savedY + Host.player.offsetY + Host.player.hitHeight) || actor.hitBoxContains(this.savedX + Host.player.offsetX + Host.player.hitWidth, this.savedY + Host.player.offsetY))) {
            actor.y += this.tileH;
            if (!this.canMove(actor)) {
                actor.y -= this.tileH << 1;
            }
            if (!this.canMove(actor)) {
                actor.x += this.tileW;
                actor.y = Host.player.y;
            }
            if (!this.canMove(actor)) {
                actor.x -= this.tileW << 1;
                actor.y = Host.player.y;
            }
        }
        actors.addElement(actor);
        Host.stage = 3;
        return actor;
    }

    public final void removeActor(int id) {
        this.targetId = -1;
        try {
            actors.removeElementAt(this.actorIndex(id));
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private void beginLoading(String string) {
        this.tickCount = 0;
        Host.currentScreen = 13;
        inputLocked = true;
    }

    private void runScriptUntilReady() {
        while (Host.stage != 5) {
            this.stepScript();
        }
    }

    final synchronized boolean loadScript(ResourcePack source, String name) {
        this.loadTotal = 0;
        if (name == null) {
            return false;
        }
        if (source.findIndex(name) < 0) {
            source = fallbackPack;
        }
        Host.stage = 4;
        this.scriptName = name;
        String string2 = new StringBuffer(String.valueOf(source.getString(name))).append('\r').toString();
        int n = 0;
        loadIndex = 0;
        Host.scriptLines.removeAllElements();
        for (int n2 = 0; n2 < string2.length(); ++n2) {
            if (string2.charAt(n2) != '\r') continue;
            String line = new String(string2.substring(n, n2).trim());
            n = n2;
            if (line.trim().length() <= 0) continue;
            if ((line.charAt(0) == '4' || line.charAt(0) == 'I') && this.loadTotal == 0) {
                this.loadTotal = Host.scriptLines.size();
            }
            Host.scriptLines.addElement(line);
        }
        if (this.loadTotal == 0) {
            this.loadTotal = Host.scriptLines.size();
        }
        System.gc();
        Host.stage = 3;
        return true;
    }

    private void loadScriptFile(String name) {
        this.mapName = this.currentMap;
        Host.stage = 5;
        this.loadScript(pack, name);
        loadIndex = -1;
    }

    private static int dirCode(String direction) {
        char c = direction.charAt(0);
        if (c == 'l') {
            return 2;
        }
        if (c == 'r') {
            return 4;
        }
        if (c == 'u') {
            return 3;
        }
        return 1;
    }

    private boolean evalCondition(String string) {
        String[] arrstring = new String[]{"<", "=", ">", "!"};
        int n2 = 0;
        int n = 0;
        for (int i = 0; i < arrstring.length; ++i) {
            if ((n = string.indexOf(arrstring[i])) >= 0) {
                n2 = i;
                break;
            }
        }
        String string3 = string.substring(0, n);
        int n3 = 0;
        if (variables != null) {
            for (int i = 0; i < variables.size(); ++i) {
                Item item = (Item)variables.elementAt(i);
                if (item == null || item.label.toLowerCase().compareTo(string3.toLowerCase()) != 0) continue;
                n3 = item.value;
                break;
            }
        }
        int n4 = n3;
        int n5 = Host.toInt(string.substring(n + 1, string.length()));
        if (n < 0) {
            return false;
        }
        switch (n2) {
            case 0: {
                return n4 < n5;
            }
            case 1: {
                return n4 == n5;
            }
            case 2: {
                return n4 > n5;
            }
            case 3: {
                return n4 != n5;
            }
        }
        return true;
    }

    private static int findVariable(String name) {
        for (int i = 0; i < variables.size(); ++i) {
            if (((Item)variables.elementAt(i)).label.toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return i;
            }
        }
        return -1;
    }

    private static String fieldValue(String string, int n) {
        try {
            int n2;
            string = new String(string.substring(1, string.length()).trim());
            string = new StringBuffer(String.valueOf(string)).append(",").toString();
            String string2 = ",";
            if ((n2 = Host.fieldStart(string, n, string2)) == -1) {
                return null;
            }
            return new String(string.substring(n2, Host.fieldEnd(string, n, string2)));
        }
        catch (Exception exception) {
            return null;
        }
    }

    private boolean fieldIsTrue(String line, int field) {
        try {
            if (Host.fieldValue(line, field).toLowerCase().compareTo("true") != 0) {
                return false;
            }
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    private int fieldInt(String line, int field) {
        try {
            return Host.toInt(Host.fieldValue(line, field));
        }
        catch (Exception exception) {
            return 0;
        }
    }

    // runs one script line; the first character of a line selects the command
    private synchronized void stepScript() {
        if (Host.stage == 3) {
            if (loadIndex < Host.scriptLines.size()) {
                String line = (String)Host.scriptLines.elementAt(loadIndex);
                if (line.charAt(line.length() - 1) != ':') {
                    Item item = new Item();
                    switch (line.charAt(0)) {
                        case '0': {
                            this.revealArea(this.fieldInt(line, 1), this.fieldInt(line, 2));
                            break;
                        }
                        case '2': {
                            this.showText("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...", 2000, false);
                            this.repaintNow();
                            this.saveGame();
                            this.resetWorld();
                            break;
                        }
                        case '3': {
                            String string = Host.fieldValue(line, 1);
                            String string2 = Host.fieldValue(line, 2);
                            Host.stage = 4;
                            this.cameraY = 0;
                            this.cameraX = 0;
                            this.currentScript = this.scriptName;
                            if (GameCanvas.random.nextInt() % 4 == 0) {
                                Host.rainActive = true;
                                Host.snowActive = false;
                            } else if (GameCanvas.random.nextInt() % 4 == 1) {
                                Host.rainActive = false;
                                Host.snowActive = true;
                            } else {
                                Host.rainActive = false;
                                Host.snowActive = false;
                            }
                            this.mapNames = null;
                            Host.clearImageCache();
                            this.actorSeq = 0;
                            Host.actors.addElement(Host.player);
                            Host.player.reset();
                            this.baseLevel = Host.player.originX;
                            this.readPos = 0;
                            this.mapData = pack.getDecompressed(string);
                            this.mapCols = this.nextByte();
                            this.mapRows = this.nextByte();
                            this.tileW = this.nextByte();
                            this.tileH = this.nextByte();
                            this.readPos += this.mapCols * this.mapRows * this.layerCount;
                            byte n4 = this.nextByte();
                            this.mapNames = new String[n4];
                            this.mapCodes = new int[n4];
                            int n = 0;
                            for (int i = 0; i < n4; ++i) {
                                int n5 = this.nextByte() << 8 | this.nextByte() & 255;
                                byte n3 = this.nextByte();
                                this.mapCodes[n] = n5;
                                String string3 = new String(this.mapData, this.readPos, n3);
                                this.readPos += n3;
                                this.mapNames[n] = string3;
                                ++n;
                            }
                            this.floorTile = this.nextByte();
                            this.releaseMap();
                            this.tiles = null;
                            this.darkTiles = null;
                            Image image = ResourcePack.loadImage(string2);
                            this.darkTiles = Host.splitImage(image, this.tileW, this.tileH, true);
                            this.tiles = Host.splitImage(image, this.tileW, this.tileH, false);
                            System.gc();
                            this.mapTiles = this.tiles;
                            this.viewCols = GameCanvas.screenWidth / this.tileW;
                            this.viewRows = GameCanvas.screenHeight / this.tileH;
                            if (this.viewCols * this.tileW != GameCanvas.screenWidth) {
                                ++this.viewCols;
                            }
                            if (this.viewRows * this.tileH != GameCanvas.screenHeight) {
                                ++this.viewRows;
                            }
                            this.buildMapImage();
                            Host.stage = 3;
                            break;
                        }
                        case '4': {
                            int n;
                            if ((n = this.fieldInt(line, 2)) <= 0) {
                                n = 1000;
                            }
                            this.showText(Host.fieldValue(line, 1), n, this.fieldIsTrue(line, 3));
                            break;
                        }
                        case '6': {
                            this.loadScriptFile(Host.fieldValue(line, 1));
                            break;
                        }
                        case '7': {
                            String string = Host.fieldValue(line, 1);
                            int n = this.fieldInt(line, 2);
                            item.label = string;
                            item.value = n;
                            Host.variables.addElement(item);
                            break;
                        }
                        case '8': {
                            Item found = (Item)variables.elementAt(Host.findVariable(Host.fieldValue(line, 1)));
                            found.value = this.fieldInt(line, 2);
                            break;
                        }
                        case '9': {
                            if (!this.evalCondition(Host.fieldValue(line, 1))) {
                                String next;
                                while (loadIndex < Host.scriptLines.size() && (next = (String)Host.scriptLines.elementAt(loadIndex)).compareTo("a") != 0) {
                                    ++loadIndex;
                                }
                            }
                            break;
                        }
                        case ';': {
                            Host.stage = 5;
                            loadIndex = Host.scriptLines.size();
                            break;
                        }
                        case '<': {
                            this.spawnActor(this.fieldInt(line, 1), Host.dirCode(Host.fieldValue(line, 2).toLowerCase()), this.fieldInt(line, 3), this.fieldInt(line, 4), this.fieldIsTrue(line, 5));
                            break;
                        }
                        case '>': {
                            player.setFacing(Host.dirCode(Host.fieldValue(line, 1).toLowerCase()));
                            break;
                        }
                        case '@': {
                            this.removeActor(this.fieldInt(line, 1));
                            break;
                        }
                        case 'C': {
                            this.actorById(this.fieldInt(line, 1)).visible = this.fieldIsTrue(line, 2);
                            break;
                        }
                        case 'E': {
                            this.removeActor(this.targetId);
                            break;
                        }
                        case 'H': {
                            this.beginLoading(Host.fieldValue(line, 1));
                            break;
                        }
                        case 'I': {
                            if (this.restorePending) {
                                this.restorePending = false;
                                this.cameraX = this.savedCameraX;
                                this.cameraY = this.savedCameraY;
                                Host.player.x = this.savedX;
                                Host.player.y = this.savedY;
                                Host.player.travelX = this.savedCol;
                                Host.player.travelY = this.savedRow;
                                Host.player.facing = this.savedFacing;
                            }
                            if (this.pendingStep == 0 && this.currentScript.compareTo(this.prevMapName) == 0) {
                                this.savedMapName = this.mapName;
                                this.prevMapName = this.currentScript;
                                if (this.spawnCol == -1) {
                                    this.spawnCol = Host.player.x / this.tileW;
                                }
                                if (this.spawnRow == -1) {
                                    this.spawnRow = Host.player.y / this.tileH;
                                }
                                this.pendingStep = 0;
                                this.spawnActor(4, 1, this.spawnCol, this.spawnRow, false).visible = false;
                            }
                            if (this.pendingStep == 1) {
                                this.pendingStep = 2;
                            }
                            if (this.pendingStep == 2 && this.currentScript.compareTo("/1.s") == 0) {
                                this.spawnActor(4, 1, Host.player.x / this.tileW - 1, Host.player.y / this.tileH, false).visible = false;
                            }
                            if (this.pendingStep == 3) {
                                this.revealArea(this.spawnCol, this.spawnRow);
                                this.pendingStep = -1;
                                this.spawnCol = -1;
                                this.spawnRow = -1;
                            }
                            if (Host.player.hitPoints < 0) {
                                Host.player.hitPoints = 0;
                            }
                            Host.player.endState();
                            Host.player.id = 0;
                            this.effectTick = 0;
                            this.effectShown = false;
                            Host.flyShown = false;
                            Host.flyTimer = 0;
                            Host.dropShown = false;
                            Host.dropTimer = 0;
                            Host.bulletsShown = false;
                            Host.bulletTimer = 0;
                            this.saveGame();
                            Host.currentScreen = 11;
                            inputLocked = false;
                            break;
                        }
                        case 'M': {
                            // leaving a map in play: 'g' brings the hero back to this map and spot
                            if (Host.currentScreen == 11) {
                                this.savedMapName = this.mapName;
                                this.prevMapName = this.currentScript;
                                this.spawnCol = Host.player.x / this.tileW;
                                this.spawnRow = Host.player.y / this.tileH;
                            }
                            this.loadMap(Host.fieldValue(line, 1));
                            break;
                        }
                        case 'V': {
                            Host.addHealth(Host.player.maxHitPoints);
                            Host.addStamina(Host.player.maxStamina);
                            Host.player.defense += Host.player.accuracy;
                            if (Host.player.defense > Host.player.accuracy) {
                                Host.player.defense = Host.player.accuracy;
                            }
                            break;
                        }
                        case ']': {
                            Host.player.maxStamina += 50;
                            if (Host.player.maxStamina >= 150) {
                                Host.player.maxStamina = 150;
                            }
                            Host.player.hitPoints = Host.player.maxHitPoints;
                            this.saveGame();
                            break;
                        }
                        case 'd': {
                            this.spawnRandom(this.fieldInt(line, 1), this.fieldInt(line, 2), this.fieldIsTrue(line, 3));
                            break;
                        }
                        case 'g': {
                            if (this.pendingStep == 0) {
                                this.loadScriptFile("/start.s");
                                this.pendingStep = 1;
                                break;
                            }
                            this.loadMap(this.savedMapName);
                            this.loadScriptFile(this.prevMapName);
                            this.pendingStep = 3;
                            break;
                        }
                        case 'i': {
                            Host.addHealth(this.fieldInt(line, 1));
                            break;
                        }
                        case 'j': {
                            Host.addStamina(this.fieldInt(line, 1));
                            break;
                        }
                        case 'k': {
                            int n = this.fieldInt(line, 1);
                            player.spriteWidth += n;
                            break;
                        }
                        case 'l': {
                            int n = this.fieldInt(line, 1);
                            player.spriteHeight += n;
                            break;
                        }
                        case 'm': {
                            this.placeBullets();
                            break;
                        }
                        case 'n': {
                            this.placeFlies();
                            break;
                        }
                        case 'o': {
                            this.placeDrops();
                            break;
                        }
                    }
                }
                ++loadIndex;
                return;
            }
            Host.stage = 5;
            Host.scriptLines.removeAllElements();
            this.loadTotal = 0;
        }
    }

    public static void drawPanel(Graphics graphics, int n, int n2, int n3, int n4, boolean bl) {
        graphics.setColor(14737600);
        graphics.fillRect(n + 3, n2 + 3, n3 - 6, n4 - 6);
        graphics.setClip(n - 3, n2, n3 - 4, n4);
        for (int i = 0; i < n3 / frameTiles[1].getWidth() + 1; ++i) {
            Host.drawImageIfPresent(graphics, frameTiles[1], n + frameTiles[1].getWidth() * i + 4, n2);
            Host.drawImageIfPresent(graphics, frameTiles[7], n + frameTiles[1].getWidth() * i + 4, n2 + n4 - frameTiles[7].getHeight());
        }
        graphics.setClip(n, n2 + 3, n3, n4 - 6);
        for (int i = 0; i < n4 / frameTiles[3].getHeight() + 1; ++i) {
            Host.drawImageIfPresent(graphics, frameTiles[3], n, n2 + frameTiles[3].getHeight() * i);
            Host.drawImageIfPresent(graphics, frameTiles[5], n + n3 - frameTiles[5].getWidth(), n2 + frameTiles[5].getHeight() * i);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Host.drawImageIfPresent(graphics, frameTiles[0], n, n2);
        Host.drawImageIfPresent(graphics, frameTiles[2], n + n3 - frameTiles[2].getWidth(), n2);
        Host.drawImageIfPresent(graphics, frameTiles[6], n, n2 + n4 - frameTiles[6].getHeight());
        Host.drawImageIfPresent(graphics, frameTiles[8], n + n3 - frameTiles[8].getWidth(), n2 + n4 - frameTiles[8].getHeight());
    }

    private static int fieldStart(String string, int n, String string2) {
        if (n == 1) {
            return 0;
        }
        int n3 = 0;
        int n4 = 1;
        do {
            int n2 = string.indexOf(string2, n3);
            ++n4;
            if (n2 == -1) {
                return -1;
            }
            n3 = n2 + string2.length();
        } while (n4 != n);
        return n3;
    }

    private static int fieldEnd(String string, int n, String string2) {
        int n3 = 0;
        int n4 = 0;
        do {
            int n2 = string.indexOf(string2, n3);
            ++n4;
            if (n2 == -1) {
                return string.length();
            }
            if (n4 == n) {
                return n2;
            }
            n3 = n2 + string2.length();
        } while (true);
    }

    private static int toInt(String text) {
        try {
            return Integer.valueOf(text);
        }
        catch (Exception exception) {
            return 0;
        }
    }

    protected final void hideNotify() {
        this.hidden = true;
        if (Host.currentScreen != 52) {
            this.savedScreen = Host.currentScreen;
        }
        Host.holdFlag = false;
        Host.rightHeld = false;
        Host.leftHeld = false;
        Host.downHeld = false;
        Host.upHeld = false;
        if (Host.currentScreen == 11) {
            GameCanvas.stopSounds();
            this.pushMainMenu();
        } else {
            GameCanvas.stopSounds();
        }
        this.pausedTicks = this.tickCount;
        GameCanvas.stopSounds();
        Host.holdFlag = false;
        Host.rightHeld = false;
        Host.leftHeld = false;
        Host.downHeld = false;
        Host.upHeld = false;
        if (Host.currentScreen == 11) {
            this.pushMainMenu();
        }
    }

    public final void showNotify() {
        this.redrawCount = 1;
        this.hidden = false;
        this.repaintLater();
    }

    private void resumeFromPause() {
        this.hidden = false;
        Host.currentScreen = this.savedScreen;
        if (Host.currentScreen == 100) {
            this.tickCount = this.pausedTicks;
        }
        this.repaintLater();
    }

    private void pushMainMenu() {
        String[] arrstring = new String[pauseItems.length];
        for (int i = 0; i < pauseItems.length; ++i) {
            arrstring[i] = pauseItems[i];
        }
        this.mainMenu = new SelectMenu(null, arrstring, 22, 100, pauseItems.length, 1, 55 + GameCanvas.lineHeight, this, false);
        this.mainMenu.centerVertically();
        this.mainMenu.activate();
        this.mainMenu.show(true);
        Host.currentScreen = 18;
    }

    public final void pointerPressed(int n, int n2) {
        if (this.busy) {
            this.repaintLater();
            return;
        }
        if (this.popupState > 0) {
            int n5 = this.hitRectAt(n, n2);
            if (n5 != -1) {
                if (this.popupKind == 0) {
                    if (n5 == 0) {
                        Host.currentScreen = 101;
                        this.popupState = 0;
                        this.repaint();
                        this.repaintLater();
                        return;
                    }
                } else if (this.popupKind == 19) {
                    if (n5 == 0) {
                        this.popupState = 0;
                        GameCanvas.stopSounds();
                        Host.effects.removeAllElements();
                        this.mapTiles = null;
                        this.mapNames = null;
                        Host.clearImageCache();
                        this.mapData = null;
                        this.mainMenu = null;
                        rainFrames = null;
                        System.gc();
                        this.repaintLater();
                        return;
                    }
                } else {
                    if (this.popupKind == 20) {
                        if (n5 == 0) {
                            String[] arrstring = this.storage.getRow(this.payIndex);
                            this.payState = 0;
                            for (int i = 0; i < Integer.parseInt(arrstring[2]); ++i) {
                                this.storage.sendNoticeFor(new StringBuffer(String.valueOf(arrstring[3])).append(this.storage.getAuthor()).toString(), null);
                            }
                            this.payAmount = Integer.parseInt(arrstring[2]);
                            this.payPending = true;
                            this.busy = true;
                            this.sessionConn.enqueue(new String[]{"PAY", this.storage.getAuthor(), Integer.toString(0), this.payCode, Integer.toString(this.payAmount), Integer.toString(2)});
                            this.storage.setActive(true);
                            this.popupState = 0;
                            return;
                        }
                        this.storage.decrementCount(0);
                        this.popupState = 0;
                        Host.currentScreen = 101;
                        this.repaint();
                        this.repaintLater();
                        return;
                    }
                    if (this.popupKind == 21 || this.popupKind == 23) {
                        if (n5 == 0) {
                            if (this.popupKind == 23) {
                                this.popupState = 0;
                                Host.currentScreen = 101;
                                this.repaint();
                                this.repaintLater();
                                return;
                            }
                            GameMidlet.instance.openUrl(this.storage.getLinkUrl());
                            this.popupState = 0;
                            this.openNewGameMenu();
                            return;
                        }
                        if (this.popupKind == 23) {
                            this.popupState = 0;
                            Host.currentScreen = 101;
                            this.repaint();
                            this.repaintLater();
                            return;
                        }
                        this.popupState = 0;
                        this.openNewGameMenu();
                        this.repaint();
                        this.repaintLater();
                        return;
                    }
                    if (this.popupKind == 24) {
                        if (n5 == 0) {
                            this.popupState = 0;
                            Host.currentScreen = 101;
                            this.repaint();
                            this.repaintLater();
                            return;
                        }
                    } else if (this.popupKind == 26) {
                        if (n5 == 0) {
                            this.payState = -2;
                            this.storage.sendNotice(new StringBuffer(String.valueOf(this.storage.getRegistrationText())).append("QH").append(this.storage.getAuthor()).toString());
                            this.popupState = 0;
                            this.subscribed = this.trySubscription(0);
                            if (this.subscribed) {
                                this.sessionConn.reset();
                                this.repaint();
                                this.repaintLater();
                                return;
                            }
                            boolean bl = this.tryCharge();
                            this.sessionConn.reset();
                            if (!this.subscribed && !bl) {
                                this.openNewGameMenu();
                            }
                            this.repaint();
                            this.repaintLater();
                            return;
                        }
                    } else if (this.popupKind == 27) {
                        if (n5 == 0) {
                            this.popupState = 0;
                            Host.currentScreen = 101;
                            this.repaint();
                            this.repaintLater();
                            return;
                        }
                    } else if (n5 == 1) {
                        this.popupState = 0;
                    } else if (n5 == 0) {
                        this.popupState = 0;
                    }
                }
                this.repaint();
                this.repaintLater();
            }
            return;
        }
        if (inputLocked) {
            return;
        }
        switch (currentScreen) {
            case 11: {
                int n4 = this.hitRectAt(n, n2);
                if (n4 != -1) {
                    switch (n4) {
                        case 0: {
                            Host.upHeld = true;
                            break;
                        }
                        case 1: {
                            Host.downHeld = true;
                            break;
                        }
                        case 2: {
                            Host.leftHeld = true;
                            break;
                        }
                        case 3: {
                            Host.rightHeld = true;
                            break;
                        }
                        case 4: {
                            Host.fireHeld = true;
                            if (this.tapCount == 2) {
                                this.tapCount = 0;
                                player.endState();
                                player.setState((byte)3);
                            } else {
                                boolean bl = player.setState((byte)1);
                                if (bl) {
                                    if (System.currentTimeMillis() - this.lastTapTime < 550L) {
                                        ++this.tapCount;
                                    } else {
                                        this.tapCount = 0;
                                    }
                                }
                            }
                            this.lastTapTime = System.currentTimeMillis();
                            break;
                        }
                        case 5: {
                            Host.player.stamina += 50;
                            Host.player.hitPoints = Host.player.maxHitPoints;
                            if (Host.player.stamina <= Host.player.maxStamina) break;
                            Host.player.stamina = Host.player.maxStamina;
                            break;
                        }
                        case 6: {
                            Host.player.setState((byte)2);
                            break;
                        }
                        case 7: {
                            if (player.state != 0 || player.stamina / 50 < 1) break;
                            this.hintShown = true;
                            this.effectShown = true;
                            Host.currentScreen = 50;
                            if (saveData[1] != 1) break;
                            this.mapTiles = this.darkTiles;
                            this.buildMapImage();
                            this.mapDirty = true;
                            break;
                        }
                        case 8: {
                            this.showDebug = !this.showDebug;
                            break;
                        }
                        case 9: {
                            String[] arrstring = new String[pauseItems.length];
                            for (int i = 0; i < pauseItems.length; ++i) {
                                arrstring[i] = pauseItems[i];
                            }
                            this.mainMenu = new SelectMenu(null, arrstring, 22, 100, pauseItems.length, 1, 55 + GameCanvas.lineHeight, this, false);
                            this.mainMenu.centerVertically();
                            this.mainMenu.activate();
                            this.mainMenu.show(true);
                            Host.currentScreen = 18;
                            break;
                        }
                    }
                }
                break;
            }
            case 12: {
                Host.stage = 3;
                Host.currentScreen = 11;
                break;
            }
            case 14: {
                this.endTextScreen();
                break;
            }
            case 18: {
                if (!this.mainMenu.handlePointer(n, n2)) {
                    this.mainMenu = null;
                    Host.currentScreen = 11;
                }
                break;
            }
            case 41: {
                if (!this.infoMenu.handlePointer(n, n2)) {
                    this.infoMenu = null;
                    System.gc();
                    Host.currentScreen = 104;
                }
                break;
            }
            case 42: {
                Host.currentScreen = 11;
                break;
            }
            case 48: {
                if (!this.settingsMenu.handlePointer(n, n2) && this.settingsMenu != null) {
                    this.settingsMenu = null;
                    System.gc();
                    Host.currentScreen = 104;
                }
                break;
            }
            case 49: {
                if (!this.settingsMenu.handlePointer(n, n2) && this.settingsMenu != null) {
                    this.settingsMenu = null;
                    System.gc();
                    Host.currentScreen = 18;
                    this.mainMenu.activate();
                }
                break;
            }
            case 51: {
                if (!this.newGameMenu.handlePointer(n, n2)) {
                    this.newGameMenu = null;
                    System.gc();
                    Host.currentScreen = 104;
                }
                break;
            }
            case 52: {
                this.resumeFromPause();
                break;
            }
            case 101: {
                Host.currentScreen = 104;
            }
            case 104: {
                int n4 = this.hitRectAt(n, n2);
                if (n4 != -1) {
                    switch (n4) {
                        case 0: {
                            this.keyPressed(-3);
                            break;
                        }
                        case 1: {
                            switch (this.menuIndex) {
                                case 0: {
                                    this.openNewGameMenu();
                                    break;
                                }
                                case 1: {
                                    int n7 = infoItems.length;
                                    String[] arrstring = new String[n7];
                                    for (int i = 0; i < n7; ++i) {
                                        arrstring[i] = infoItems[i];
                                    }
                                    this.infoMenu = new SelectMenu(null, arrstring, 22, 100, n7, 1, 53 + GameCanvas.lineHeight, this, false);
                                    this.infoMenu.centerHorizontally();
                                    this.infoMenu.activate();
                                    this.infoMenu.show(true);
                                    Host.currentScreen = 41;
                                    break;
                                }
                                case 2: {
                                    int n8 = settingsItems.length;
                                    String[] arrstring = new String[n8];
                                    for (int i = 0; i < n8; ++i) {
                                        arrstring[i] = settingsItems[i];
                                    }
                                    this.settingsMenu = new SelectMenu(null, arrstring, 22, 100, n8, 1, 100 + GameCanvas.rowHeight, this, false);
                                    this.refreshSettingsLabels();
                                    this.settingsMenu.centerHorizontally();
                                    this.settingsMenu.activate();
                                    this.settingsMenu.show(true);
                                    Host.currentScreen = 48;
                                    break;
                                }
                                case 3: {
                                    Host.currentScreen = -1;
                                    GameCanvas.bgMusic.stopPlayback();
                                    GameMidlet.instance.openUrl("http://www.baidu.com");
                                    return;
                                }
                                case 4: {
                                    Host.currentScreen = -1;
                                    GameCanvas.bgMusic.stopPlayback();
                                    GameMidlet.exit();
                                    return;
                                }
                            }
                            break;
                        }
                        case 2: {
                            this.keyPressed(-4);
                            break;
                        }
                    }
                }
                this.repaintNow();
                break;
            }
            case 102: {
                if (!this.helpMenu.handlePointerScroll(n, n2)) {
                    this.helpMenu = null;
                    Host.currentScreen = 41;
                }
                this.repaintNow();
                break;
            }
            case 103: {
                if (!this.controlsMenu.handlePointerScroll(n, n2)) {
                    this.controlsMenu = null;
                    Host.currentScreen = this.prevScreen;
                }
                this.repaintNow();
                break;
            }
        }
        this.repaintNow();
    }

    public final void pointerDragged(int n, int n2) {
    }

    public final void pointerReleased(int n, int n2) {
        if (this.busy) {
            this.repaintLater();
            return;
        }
        if (player != null && player.state == 4) {
            player.endState();
        }
        Host.rightHeld = false;
        Host.leftHeld = false;
        Host.downHeld = false;
        Host.upHeld = false;
        Host.holdFlag = false;
        Host.fireHeld = false;
        this.fireTicks = 0;
    }

    public final void allocHitRects(int size) {
        this.hitRects = null;
        this.hitRects = new int[size];
        this.hitRectCount = 0;
    }

    public final void addHitRect(int left, int right, int top, int bottom) {
        if (this.hitRectCount << 2 < this.hitRects.length) {
            this.hitRects[this.hitRectCount << 2] = left;
            this.hitRects[(this.hitRectCount << 2) + 1] = right;
            this.hitRects[(this.hitRectCount << 2) + 2] = top;
            this.hitRects[(this.hitRectCount << 2) + 3] = bottom;
            ++this.hitRectCount;
        }
    }

    public final int hitRectAt(int x, int y) {
        for (int i = 0; i < this.hitRects.length; i += 4) {
            if (x < this.hitRects[i] || x > this.hitRects[i + 1] || y < this.hitRects[i + 2] || y > this.hitRects[i + 3]) continue;
            return i / 4;
        }
        return -1;
    }

    public final void onSmsReply(String[] arrstring) {
        try {
            if (arrstring[0].equals("INT")) {
                this.storage.setCategory(arrstring[1]);
                this.storage.setAuthor(arrstring[2]);
                this.storage.setSmsNumber(arrstring[3]);
                int n = Integer.parseInt(arrstring[5]);
                for (int i = 0; i < n; ++i) {
                    this.storage.addRow(arrstring[6 + i * 6], arrstring[6 + i * 6 + 1], arrstring[6 + i * 6 + 2], arrstring[6 + i * 6 + 3], arrstring[6 + i * 6 + 4], arrstring[6 + i * 6 + 5]);
                }
                this.storage.setLinkPrompt(arrstring[6 + n * 6]);
                this.storage.setLinkUrl(arrstring[6 + n * 6 + 1]);
                this.storage.setLinkEnabled(arrstring[6 + n * 6 + 2]);
                this.storage.setFeeUrl(arrstring[6 + n * 6 + 3]);
                this.storage.setRegistrationText(arrstring[6 + n * 6 + 6]);
                String string2 = this.storage.getCategory();
                this.storage.saveInfo(arrstring[1], arrstring[2], arrstring[6 + n * 6 + 3], arrstring[6 + n * 6 + 4]);
                this.busy = false;
                if (string2 != null && string2.length() != 0) {
                    this.subscribed = this.trySubscription(0);
                    if (this.subscribed) {
                        this.sessionConn.reset();
                        return;
                    }
                    boolean bl = this.tryCharge();
                    this.sessionConn.reset();
                    if (!bl) {
                        this.popupState = 0;
                        this.openNewGameMenu();
                    }
                    return;
                }
                this.setPopup(1, promptTitle, new StringBuffer(String.valueOf(smsIntroA)).append(arrstring[3]).append(smsIntroB).toString(), null, okLabel, null, 26);
                this.popupState = 1;
                this.repaintLater();
                return;
            }
            if (!arrstring[0].equals("PAY")) {
                return;
            }
            int n = Integer.parseInt(arrstring[1]);
            Integer.parseInt(arrstring[2]);
            if (n > 0) {
                this.popupState = 0;
                this.busy = false;
                this.storage.setActive(false);
                this.sessionConn.reset();
                this.sessionConn = null;
                this.payPending = false;
                this.openNewGameMenu();
                return;
            }
            Integer.parseInt(arrstring[3]);
            if (this.payPending) {
                this.payPending = true;
                this.busy = true;
                this.sessionConn.enqueue(new String[]{"PAY", this.storage.getAuthor(), Integer.toString(0), this.payCode, Integer.toString(this.payAmount), Integer.toString(2)});
            }
            return;
        }
        catch (NumberFormatException numberFormatException) {
            System.out.println(new StringBuffer("public void receiveResponse:NumberFormatException e").append(numberFormatException).append("\n").toString());
            this.showErrorMessage(invalidNumberMsg);
            return;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            System.out.println(new StringBuffer("public void receiveResponse:ArrayIndexOutOfBoundsException e").append(arrayIndexOutOfBoundsException).append("\n").toString());
            this.showErrorMessage(invalidArrayMsg);
            return;
        }
    }

    private void setPopup(int n, String title, String body, String left, String center, String right, int kind) {
        this.popupTitle = title;
        this.popupBody = body;
        this.popupLeft = left;
        this.popupRight = right;
        this.popupCenter = center;
        this.popupKind = kind;
    }

    private void showErrorMessage(String message) {
        this.setPopup(0, Host.errorTitle, message, null, Host.okLabel, null, 0);
        this.popupState = 1;
        this.repaint();
        this.repaintLater();
    }

    public final void onSmsDone(int n) {
        this.repaint();
        this.repaintLater();
    }

    public final void onSmsError(int errno) {
        this.storage.setActive(false);
        this.sessionConn.reset();
        this.sessionConn = null;
        this.busy = false;
        this.showErrorMessage(BaseConnection.errorMessages[errno]);
    }

    public final void onPayFailed() {
        if (this.payState == -2) {
            this.setPopup(0, Host.promptTitle, smsFailMsg, null, Host.okLabel, null, 27);
            this.popupState = 1;
            this.busy = false;
            this.storage.setActive(false);
            this.sessionConn.reset();
            this.repaint();
            this.repaintLater();
            return;
        }
        this.setPopup(0, Host.promptTitle, chargeChoiceMsg, null, Host.okLabel, null, 24);
        this.popupState = 1;
        this.busy = false;
        this.storage.setActive(false);
        this.sessionConn.reset();
        this.payPending = false;
        this.storage.decrementCount(0);
        this.repaint();
        this.repaintLater();
    }

    private boolean trySubscription(int n) {
        String[] arrstring = this.storage.getRow(0);
        this.payIndex = 0;
        this.payCode = arrstring[0];
        if (Integer.parseInt(arrstring[1]) == 1) {
            boolean bl2;
            String[] row = this.storage.getRow(0);
            int n3 = this.storage.getCount(0);
            if (n3 != 0 && n3 <= Integer.parseInt(row[5])) {
                this.storage.advanceCount(0);
                bl2 = false;
            } else {
                this.storage.resetCount(0);
                this.storage.advanceCount(0);
                bl2 = true;
            }
            if (bl2) {
                this.setPopup(1, Host.promptTitle, arrstring[4], Host.okLabel, null, Host.cancelLabel, 20);
                this.popupState = 1;
                this.repaint();
                this.repaintLater();
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean tryCharge() {
        if (this.storage.isLinkEnabled() && !this.storage.isLinkShown()) {
            this.storage.setLinkShown(true);
            this.setPopup(1, Host.promptTitle, this.storage.getLinkPrompt(), Host.okLabel, null, Host.cancelLabel, 21);
            this.popupState = 1;
            this.repaint();
            this.repaintLater();
            return true;
        }
        return false;
    }

    private void openNewGameMenu() {
        this.busy = false;
        this.newGameMenu = new SelectMenu(null, newGameOptions, 22, 100, newGameOptions.length, 1, 53 + GameCanvas.lineHeight, this, false);
        this.newGameMenu.centerHorizontally();
        this.newGameMenu.activate();
        this.newGameMenu.show(true);
        Host.currentScreen = 51;
        this.repaintLater();
        dialogBadge = null;
        loading1 = null;
        loading2 = null;
        System.gc();
    }
}
