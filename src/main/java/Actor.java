/*
 * Loads one actor from a fixed-size record in Host.spriteData, then runs it as a timed state
 * machine that update() advances and draw() renders. The constructor reads the record field by
 * field through the readPos cursor. setState changes state only after the current state's duration
 * has elapsed. update() adds Host.frameDelay to the timers, handles the end of a state (removal,
 * item drops, camera shake, map rebuild), runs the charged combo and leap, and fires projectiles.
 * draw() turns mode, animState, facing and frame into a spriteIndex, looks up the static tables,
 * draws the shadow, health bar, sprite and effects, and records hit points in hitXs/hitYs; move,
 * step and the facing methods change position and direction between frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A level actor built from one fixed-size record in Host.spriteData. mode selects how it is
 * drawn: 0 from pre-split frames, 1 from the ws tables, 2 from the set2 tables, and 3 from a set
 * chosen by type.
 */
public final class Actor {
	int originX;
	int originY;
	int range = 300;
	/**
	 * Loaded from the record and used only to scale the health bar against maxHitPoints.
	 */
	int hitPoints;
	int maxHitPoints;
	/**
	 * Set to 0 when state 6 ends; the combo reads Host.player.stamina divided by 50, so values
	 * 0..49 select no combo and 150 (maxStamina) selects the third.
	 */
	int stamina = 0;
	int maxStamina = 150;
	int power = 100;
	int defense = 100;
	int spriteWidth;
	int spriteHeight;
	int accuracy = 70;
	int destX;
	int destY;
	int stepX;
	int stepY;
	int pathX;
	int pathY;
	int id;
	int type;
	private String spriteName;
	boolean visible;
	boolean active;
	int directionMode;
	boolean alive = true;
	boolean targeted = false;
	/**
	 * While true, modes 2 and 3 push a dying actor 15 pixels per draw; update clears it 300 into
	 * state 7.
	 */
	private boolean knockback = true;
	boolean frozen = false;
	int frozenTimer = 0;
	/**
	 * Arrow shown by draw for mode 3 actors; effectX/effectY is its world position and
	 * effectDirection (1..8) picks its image and heading.
	 */
	boolean effectActive = false;
	int effectX = 0;
	int effectY = 0;
	int effectDirection = 0;
	private int effectSpeed = 6;
	/**
	 * Index into frames for type 12 in mode 0; setState switches it to 1 on entering state 7.
	 */
	private int staticFrame = 0;
	/**
	 * Vertical draw offset during the leap; negative values lift the sprite, and it is forced to 0
	 * outside state 6.
	 */
	int jumpOffset = 0;
	/**
	 * Time accumulated in the leap step (animState 5), compared with thirds of stateDurations[5]
	 * (800): 266 and 533.
	 */
	private int leapTimer = 0;
	private boolean leapLanded = false;
	/**
	 * Net count of 10-pixel camera nudges still applied: +1 for each cameraY += 10 and -1 for each
	 * -= 10, so unwinding moves back toward 0.
	 */
	private int shakeCount = 0;
	/**
	 * Cleared after the first landing projectile; nothing in this class sets it back to true.
	 */
	boolean canLeap = true;
	/**
	 * Once true, this class fires no further state 1 projectiles for the actor.
	 */
	boolean projectileFired = false;
	/**
	 * Size of one frame: used by splitFrames in mode 0, frameContains, projectile spawn at the
	 * centre, and health bar centring.
	 */
	int frameWidth;
	int frameHeight;
	/**
	 * Read from the record and used as the move step in pixels; draw overwrites it during mode 1
	 * attacks, leaving 4 after animStates 1, 2 and 5.
	 */
	int attackSpeed;
	public boolean boss;
	int mode;
	/**
	 * Filled only by faceOpposite with the two cardinal directions that make up a diagonal.
	 */
	byte[] diagonalDirs = new byte[2];
	/**
	 * Above 4, vertical steps in move and step are halved.
	 */
	int slowLevel;
	private String spritePath;
	String label;
	/**
	 * Distance moved from the start position, kept by move and reset to 0 by reset.
	 */
	int travelX;
	int travelY;
	/**
	 * Top-left of the frame in world coordinates; draw adds viewX/viewY to place it on screen.
	 */
	int x;
	int y;
	/**
	 * Animation frame, 0 or 1, used to index each two-entry sprite list in draw.
	 */
	int frame;
	/**
	 * 1..4 move up, right, down and left (step and the knockback agree on this); 5..8 are
	 * diagonals set by setFacing.
	 */
	byte facing;
	private Image image;
	private Image[] frames;
	private int idleTimer;
	private int moveTimer;
	/**
	 * Hit box relative to x/y; the same box sizes the shadow ellipse in draw.
	 */
	int offsetX;
	int offsetY;
	int hitWidth;
	int hitHeight;
	/**
	 * Counted by draw and reset by setState; its parity makes effects and camera shake alternate
	 * between frames.
	 */
	long tick;
	private int lastX;
	private int lastY;
	/**
	 * Extra vertical draw offset during death (state 7), set by setState and eased by update.
	 */
	private int liftOffset = 0;
	private int cooldownTimer = 2000;
	/**
	 * Cursor into Host.spriteData, moved forward by each read in the constructor.
	 */
	private int readPos;
	private ResourcePack sheet;
	/**
	 * Mode 1 tables: 33 parallel entries, one per 0-based spriteIndex.
	 */
	private static short[] wsWidths;
	private static short[] wsHeights;
	private static short[] wsFrameX;
	private static short[] wsFrameY;
	private static short[] wsOffsetX;
	private static short[] wsOffsetY;
	/**
	 * Sword effect tables indexed by effectSprite (0..15); entries 12..15 are zero-sized.
	 */
	private static short[] effectSrcX;
	private static short[] effectSrcY;
	private static short[] effectSrcW;
	private static short[] effectSrcH;
	private static short[] effectOffsetX;
	private static short[] effectOffsetY;
	/**
	 * Glare tables indexed by effectSprite; only entries 12..15 carry real offsets, used by the
	 * landed leap.
	 */
	private static short[] blastSrcX;
	private static short[] blastSrcY;
	private static short[] blastW;
	private static short[] blastH;
	private static short[] blastOffsetX;
	private static short[] blastOffsetY;
	/**
	 * Leap projectile aim indexed by facing - 1, so facing must be 1..4 when it is read.
	 */
	private static short[] aimOffsetX;
	private static short[] aimOffsetY;
	/**
	 * Mode 2 tables, 16 entries indexed by spriteIndex.
	 */
	private static short[] set2Widths;
	private static short[] set2Heights;
	private static short[] set2FrameX;
	private static short[] set2FrameY;
	private static short[] set2OffsetX;
	private static short[] set2OffsetY;
	/**
	 * Sets 3 to 7 serve mode 3 actors, chosen in draw by type 2, 3, 4, 5 and 15; each has 20
	 * entries.
	 */
	private static short[] set3Widths;
	private static short[] set3Heights;
	private static short[] set3FrameX;
	private static short[] set3FrameY;
	private static short[] set3OffsetX;
	private static short[] set3OffsetY;
	private static short[] set4Widths;
	private static short[] set4Heights;
	private static short[] set4FrameX;
	private static short[] set4FrameY;
	private static short[] set4OffsetX;
	private static short[] set4OffsetY;
	private static short[] set5Widths;
	private static short[] set5Heights;
	private static short[] set5FrameX;
	private static short[] set5FrameY;
	private static short[] set5OffsetX;
	private static short[] set5OffsetY;
	private static short[] set6Widths;
	private static short[] set6Heights;
	private static short[] set6FrameX;
	private static short[] set6FrameY;
	private static short[] set6OffsetX;
	private static short[] set6OffsetY;
	private static short[] set7Widths;
	private static short[] set7Heights;
	private static short[] set7FrameX;
	private static short[] set7FrameY;
	private static short[] set7OffsetX;
	private static short[] set7OffsetY;
	/**
	 * Star spark offsets from the effect position: one row per sparkRow, three stars per row.
	 */
	private static byte[][] fxOffsetX;
	private static byte[][] fxOffsetY;
	/**
	 * Offsets of the five hit points for each effectSprite; rows 12..15 are identical.
	 */
	private static short[][] hitOffsetX;
	private static short[][] hitOffsetY;
	/**
	 * Index into stateDurations, so it must stay within 0..7.
	 */
	public byte state;
	/**
	 * Animation draw uses; equal to state except in state 6, where the combo table picks it.
	 */
	public byte animState;
	/**
	 * Time spent in the current state, in Host.frameDelay units; setState resets it and endState
	 * forces it to 9999.
	 */
	int stateTimer;
	private int[] stateDurations;
	int pathIndex;
	/**
	 * 0-based index into the table set in use; a draw with no matching case keeps the previous
	 * value.
	 */
	private int spriteIndex;
	/**
	 * Row for the effect, glare and hit-offset tables; set by mode 1 attack cases and kept between
	 * draws.
	 */
	private int effectSprite;
	/**
	 * Five world-space hit points, rewritten by draw only when an effect is shown; otherwise they
	 * keep their last values.
	 */
	public int[] hitXs;
	public int[] hitYs;

	static {
		// Each group of tables runs in parallel: entry i of every table in a group describes
		// sprite i of that group.
		wsWidths = new short[] {0, 24, 48, 66, 114, 135, 0, 29, 67, 100, 134, 0, 40, 73, 107, 0, 26, 60, 96, 125, 0, 23, 56, 88, 122, 0, 33, 58, 96, 0, 29, 58, 96};
		wsHeights = new short[] {0, 0, 0, 0, 0, 0, 43, 45, 41, 44, 44, 82, 81, 81, 82, 119, 120, 118, 121, 122, 156, 158, 158, 158, 162, 195, 195, 195, 195, 228, 252, 227, 230};
		wsFrameX = new short[] {24, 23, 18, 48, 21, 20, 29, 38, 33, 32, 23, 40, 33, 34, 40, 26, 34, 35, 29, 26, 23, 32, 32, 34, 36, 33, 25, 38, 62, 28, 27, 38, 61};
		wsFrameY = new short[] {44, 44, 45, 39, 44, 44, 39, 36, 37, 37, 38, 37, 35, 37, 39, 36, 38, 33, 35, 36, 38, 37, 34, 37, 33, 33, 57, 32, 35, 36, 36, 32, 35};
		wsOffsetX = new short[] {0, 0, 3, -24, 3, 4, 3, 2, -9, -4, 3, -16, -10, -11, 0, -5, 1, 0, -5, 3, -2, -4, 1, 2, -11, 0, -1, 0, -24, -1, -3, -12, -11};
		wsOffsetY = new short[] {-7, -7, -9, -1, -8, -8, 2, 0, -1, 5, -3, 0, 1, -2, 1, 0, 0, 2, 1, -1, -2, 5, 1, -1, 3, 2, -6, 4, -1, 3, -6, 3, -1};
		effectSrcX = new short[] {0, 47, 103, 50, 0, 51, 95, 0, 45, 92, 1, 82, 0, 0, 0, 0};
		effectSrcY = new short[] {0, 0, 0, 19, 32, 38, 29, 78, 90, 75, 129, 132, 0, 0, 0, 0};
		effectSrcW = new short[] {47, 56, 45, 45, 50, 42, 52, 45, 38, 42, 44, 44, 0, 0, 0, 0};
		effectSrcH = new short[] {32, 19, 29, 19, 46, 52, 46, 51, 52, 57, 29, 48, 0, 0, 0, 0};
		effectOffsetX = new short[] {0, -13, -15, 3, -15, -15, -25, -8, -16, -9, 10, -9, 0, 0, 0, 0};
		effectOffsetY = new short[] {0, 13, -6, 3, -22, -5, 4, -9, -15, -6, 10, 1, 0, 0, 0, 0};
		blastSrcX = new short[] {1, 0, 74, 4, 164, 0, 50, 102, 59, 119, 11, 0, 171, 171, 171, 171};
		blastSrcY = new short[] {1, 0, 0, 4, 0, 29, 90, 85, 31, 0, 11, 90, 50, 50, 50, 50};
		blastW = new short[] {1, 73, 45, 4, 62, 56, 53, 46, 48, 44, 11, 49, 48, 48, 48, 48};
		blastH = new short[] {1, 28, 30, 4, 50, 59, 50, 54, 52, 59, 11, 52, 98, 98, 98, 98};
		blastOffsetX = new short[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -23, -10, -44, 25};
		blastOffsetY = new short[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -92, -41, -49, -49};
		aimOffsetX = new short[] {14, -29, -6, 64};
		aimOffsetY = new short[] {52, 36, -7, 36};
		set2Widths = new short[] {0, 24, 50, 81, 0, 26, 54, 85, 0, 26, 65, 89, 0, 31, 62, 62};
		set2Heights = new short[] {0, 0, 0, 0, 33, 34, 34, 34, 65, 68, 67, 66, 97, 97, 97, 117};
		set2FrameX = new short[] {25, 26, 31, 31, 26, 26, 29, 28, 26, 38, 24, 25, 31, 31, 37, 29};
		set2FrameY = new short[] {33, 33, 34, 33, 32, 34, 33, 32, 32, 20, 30, 31, 34, 34, 20, 34};
		set2OffsetX = new short[] {-2, -2, -11, -11, 2, 2, -9, 6, -8, -9, 0, 3, 4, 3, -3, 5};
		set2OffsetY = new short[] {4, 4, 4, 4, 5, 4, 3, 5, 5, 23, 21, 19, 4, 3, 23, 4};
		set3Widths = new short[] {0, 18, 36, 59, 83, 100, 117, 0, 19, 40, 64, 88, 0, 38, 64, 90, 114, 0, 39, 69};
		set3Heights = new short[] {0, 0, 0, 0, 0, 0, 0, 35, 33, 33, 36, 36, 76, 75, 75, 68, 68, 107, 106, 105};
		set3FrameX = new short[] {17, 17, 23, 24, 16, 16, 29, 19, 20, 24, 23, 23, 38, 26, 25, 24, 23, 38, 29, 19};
		set3FrameY = new short[] {33, 33, 33, 36, 33, 32, 37, 36, 43, 33, 36, 32, 20, 31, 29, 36, 33, 20, 37, 36};
		set3OffsetX = new short[] {5, 2, -3, -4, 4, 5, 1, 4, 0, 6, 5, -4, -6, -3, 3, 4, 4, -4, -6, 2};
		set3OffsetY = new short[] {4, 4, 2, 2, 2, 5, -1, 4, -7, 4, 1, 5, 21, 20, 20, 2, 2, 21, -1, 4};
		set4Widths = new short[] {0, 20, 38, 57, 82, 105, 0, 31, 56, 69, 83, 97, 0, 39, 64, 88, 0, 25, 64, 95};
		set4Heights = new short[] {0, 0, 0, 0, 0, 0, 36, 36, 34, 34, 36, 36, 78, 78, 77, 77, 97, 107, 113, 113};
		set4FrameX = new short[] {19, 17, 19, 25, 23, 23, 31, 24, 12, 13, 13, 21, 39, 24, 24, 19, 25, 39, 31, 24};
		set4FrameY = new short[] {33, 36, 36, 31, 35, 35, 35, 35, 39, 38, 41, 36, 19, 29, 32, 36, 31, 19, 35, 35};
		set4OffsetX = new short[] {0, 5, 2, 0, 2, 3, -9, -2, 6, 6, 7, 2, -6, 0, 1, 3, -4, -6, 2, 2};
		set4OffsetY = new short[] {3, 3, 2, 5, 2, 2, 2, 2, 0, 0, -5, 1, 22, 20, 19, 1, 5, 22, 1, 1};
		set5Widths = new short[] {0, 26, 52, 76, 0, 17, 37, 56, 85, 0, 30, 60, 0, 40, 69, 0, 29, 56, 0, 19};
		set5Heights = new short[] {0, 0, 0, 0, 37, 37, 36, 36, 37, 76, 77, 76, 115, 115, 111, 146, 146, 155, 183, 183};
		set5FrameX = new short[] {26, 26, 24, 29, 17, 20, 19, 25, 20, 26, 26, 28, 40, 27, 27, 29, 24, 40, 19, 25};
		set5FrameY = new short[] {34, 32, 36, 37, 33, 35, 41, 42, 44, 36, 38, 35, 21, 31, 34, 37, 36, 21, 41, 43};
		set5OffsetX = new short[] {4, 3, -2, -7, 4, 1, 5, -1, 0, 5, 5, -8, -7, -4, 2, 3, 3, -2, 1, 1};
		set5OffsetY = new short[] {3, 5, -1, 0, 3, 1, -5, 2, -8, 2, -1, 3, 20, 18, 15, 1, -1, 19, -5, 2};
		set6Widths = new short[] {0, 35, 69, 105, 141, 0, 33, 64, 103, 132, 0, 36, 67, 108, 0, 39, 75, 110, 0, 31};
		set6Heights = new short[] {0, 0, 0, 0, 0, 38, 38, 38, 38, 38, 87, 87, 87, 87, 125, 125, 125, 125, 163, 171};
		set6FrameX = new short[] {34, 33, 35, 35, 33, 32, 31, 39, 29, 30, 35, 31, 40, 33, 38, 35, 35, 40, 31, 38};
		set6FrameY = new short[] {36, 38, 37, 38, 37, 38, 47, 39, 49, 35, 37, 38, 30, 38, 31, 35, 37, 30, 47, 39};
		set6OffsetX = new short[] {-1, 2, -11, -14, -9, -9, 3, -16, 4, -11, -15, 4, -5, 2, -14, 4, 0, -9, -9, 2};
		set6OffsetY = new short[] {1, -1, 0, -1, 0, 0, -11, 4, -13, 1, 0, -2, 14, 8, 17, 0, 0, 13, -12, 3};
		set7Widths = new short[] {0, 37, 74, 110, 0, 38, 76, 108, 0, 25, 62, 87, 0, 40, 76, 116, 0, 36, 76, 110};
		set7Heights = new short[] {0, 0, 0, 0, 36, 35, 35, 39, 77, 86, 84, 84, 128, 125, 124, 120, 158, 163, 152, 158};
		set7FrameX = new short[] {37, 36, 36, 36, 37, 37, 32, 39, 25, 37, 24, 39, 39, 36, 39, 36, 36, 39, 32, 39};
		set7FrameY = new short[] {36, 36, 35, 38, 39, 39, 48, 38, 50, 39, 38, 33, 28, 35, 28, 37, 35, 28, 48, 38};
		set7OffsetX = new short[] {3, 0, -16, -14, -13, -13, 4, -17, 3, -14, -3, 5, -3, 1, -15, 2, 2, -5, -11, 2};
		set7OffsetY = new short[] {-1, -2, 1, 1, -1, -1, -12, 4, -15, 6, -2, 3, 18, 8, 17, 0, 0, 17, -12, 4};
		fxOffsetX = new byte[][] {{5, 24, 33}, {28, 27, 18}, {21, 7, -2}, {3, 17, 27}};
		fxOffsetY = new byte[][] {{0, 3, 19}, {10, 27, 41}, {0, 8, 22}, {0, 8, 22}};
		hitOffsetX = new short[][] {{3, 11, 28, 46, 25}, {5, 1, 21, 52, 29}, {2, 9, 27, 44, 22}, {11, 0, 19, 44, 21}, {0, 10, 30, 50, 23}, {40, 4, 2, 31, 21}, {0, 10, 28, 52, 21}, {1, 19, 41, 35, 23}, {35, 5, 7, 11, 27}, {26, 41, 19, 0, 17}, {1, 14, 44, 33, 12}, {2, 8, 33, 44, 15}, {26, 0, 12, 35, 48}, {26, 0, 12, 35, 48}, {26, 0, 12, 35, 48}, {26, 0, 12, 35, 48}};
		hitOffsetY = new short[][] {{16, 8, 0, 6, 12}, {1, 11, 19, 8, 6}, {16, 6, 0, 11, 15}, {1, 10, 19, 16, 7}, {38, 8, 0, 7, 20}, {6, 9, 39, 52, 28}, {15, 37, 46, 36, 24}, {9, 0, 13, 48, 24}, {2, 15, 49, 39, 17}, {1, 25, 57, 42, 29}, {18, 2, 16, 10, 23}, {13, 28, 46, 38, 25}, {62, 80, 99, 99, 80}, {62, 80, 99, 99, 80}, {62, 80, 99, 99, 80}, {62, 80, 99, 99, 80}};
	}

	/**
	 * Reads the fields in record order from 2 + type * Host.actorRecordSize, using 44 bytes in
	 * total (20 of fixed fields plus three 8-byte names). It then picks a resource pack, loads the
	 * image (reload is passed to Host.loadCachedImage) and calls reset so position and facing
	 * start known.
	 */
	public Actor(int type, int id, boolean reload) {
		this.state = 0;
		this.animState = 0;
		// Durations per state number, in the units of Host.frameDelay.
		this.stateDurations = new int[] {0, 400, 800, 800, 9999999, 800, 5000, 1000};
		this.pathIndex = 0;
		this.spriteIndex = 0;
		this.effectSprite = 0;
		this.hitXs = new int[5];
		this.hitYs = new int[5];
		this.type = type;
		this.id = id;
		// each actor record starts after a 2-byte header
		this.readPos = 2 + this.type * Host.actorRecordSize;
		// The first byte of the record is skipped.
		this.readByte();
		this.mode = this.readByte();
		this.hitPoints = this.readShort();
		this.maxHitPoints = this.readShort();
		this.spriteWidth = this.readShort();
		this.spriteHeight = this.readShort();
		this.frameWidth = this.readByte();
		this.frameHeight = this.readByte();
		// Two record bytes after the frame size are skipped.
		this.readByte();
		this.readByte();
		this.attackSpeed = this.readByte();
		byte bossFlag;
		if ((bossFlag = this.readByte()) == 1) {
			this.boss = true;
		}

		// Signed bytes, so the hit box can start left of or above x/y.
		this.offsetX = this.readByte();
		this.offsetY = this.readByte();
		this.hitWidth = this.readByte();
		this.hitHeight = this.readByte();
		// Moves the box up 4 and makes it 2 taller; the shadow in draw then uses offsetY + 6 and
		// hitHeight - 3.
		this.offsetY -= 4;
		this.hitHeight += 2;
		// Three fixed 8-byte names follow; a blank one becomes null.
		this.spritePath = this.readName();
		this.label = this.readName();
		this.spriteName = this.readName();
		// Uses Host.pack only when it holds an entry named spritePath, otherwise
		// Host.fallbackPack.
		if (Host.pack != null && Host.pack.findIndex(this.spritePath) >= 0) {
			this.sheet = Host.pack;
		} else {
			this.sheet = Host.fallbackPack;
		}

		this.image = Host.loadCachedImage(this.spritePath, reload);
		// Only mode 0 splits the image into frames; other modes draw regions of the whole image
		// through the tables.
		if (this.mode == 0) {
			this.frames = Host.splitFrames(this.image, this.frameWidth, this.frameHeight, -1);
		}

		this.reset();
	}

	private byte readByte() {
		byte value = Host.spriteData[this.readPos];
		++this.readPos;
		return value;
	}

	/**
	 * Big-endian unsigned 16-bit value: bytes 0x01 and 0x2C give 256 + 44 = 300. Masking with 255
	 * keeps negative bytes from sign-extending.
	 */
	private int readShort() {
		byte high = Host.spriteData[this.readPos];
		++this.readPos;
		byte low = Host.spriteData[this.readPos];
		++this.readPos;
		return (high & 255) << 8 | low & 255;
	}

	/**
	 * Decodes 8 bytes with the platform default charset and trims padding. A name such as "hero"
	 * padded with spaces becomes "/hero", and an all-blank field returns null.
	 */
	private String readName() {
		String name = (new String(Host.spriteData, this.readPos, 8)).trim();
		this.readPos += 8;
		return name.length() > 0 ? (new StringBuffer("/")).append(name).toString() : null;
	}

	/**
	 * Puts the actor at the origin facing 1, shown and active; callers set x/y afterwards.
	 */
	public final void reset() {
		this.travelY = 0;
		this.travelX = 0;
		this.y = 0;
		this.x = 0;
		this.facing = 1;
		this.active = true;
		this.visible = true;
		this.moveTimer = 200;
		this.idleTimer = 200;
	}

	/**
	 * Maps a state number to a clip: 1, 2, 3 and 5 play a sound, while 0, 4 and any other value
	 * stay silent.
	 */
	private static void playSound(byte sound) {
		switch(sound) {
		case 1:
			GameCanvas.chopSound.start();
			return;
		case 2:
			GameCanvas.raiseSound.start();
			return;
		case 3:
			GameCanvas.sweepSound.start();
			return;
		case 4:
		default:
			return;
		case 5:
			GameCanvas.leapChopSound.start();
		}
	}

	/**
	 * Refuses the change, returning false, until stateTimer reaches the current state's duration.
	 * For example, in state 1 (400) with stateTimer 250 nothing happens. State 4 lasts 9999999, so
	 * in practice only endState leaves it. On success all per-state counters restart, and a mode 1
	 * actor plays the new state's sound when saveData[0] is 1.
	 */
	public final boolean setState(byte newState) {
		if (this.stateTimer >= this.stateDurations[this.state]) {
			this.state = newState;
			this.animState = newState;
			this.stateTimer = 0;
			this.tick = 0L;
			this.frame = 0;
			this.jumpOffset = 0;
			if (this.mode == 1 && Host.saveData[0] == 1) {
				playSound(newState);
			}
			// Each entry into state 6 restarts the leap timing.
			if (this.state == 6) {
				this.leapTimer = 0;
			}
			// A dying actor starts raised 15, or 25 when the player is not in state 6. type 12
			// switches to its second static frame.
			if (this.state == 7) {
				if (Host.player.state == 6) {
					this.liftOffset = -15;
				} else {
					this.liftOffset = -25;
				}
				if (this.type == 12) {
					this.staticFrame = 1;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs once per game frame. Because state 0 lasts 0, the expiry branch below fires on every
	 * update in state 0 and returns early, so the combo and projectile code runs only while a
	 * timed state is still in progress.
	 */
	public final void update() {
		this.stateTimer += Host.frameDelay;
		this.cooldownTimer += Host.frameDelay;
		// Only the actor whose id is 0 (the hero) runs applyDamage. id is also the id passed
		// to removeActor.
		if (this.id == 0) {
			GameMidlet.mainScreen.applyDamage();
		}
		if (this.stateTimer >= this.stateDurations[this.state]) {
			if (this.state == 6) {
				this.stamina = 0;
				this.leapTimer = 0;
				this.leapLanded = false;
				this.jumpOffset = 0;
				// Undoes one outstanding 10-pixel camera nudge left by the leap shake.
				if (this.shakeCount > 0) {
					GameMidlet.mainScreen.cameraY -= 10;
					this.shakeCount--;
				} else if (this.shakeCount < 0) {
					GameMidlet.mainScreen.cameraY += 10;
					this.shakeCount++;
				}
				// A map change flagged during the combo is rebuilt once the combo ends.
				if (GameMidlet.mainScreen.mapDirty) {
					GameMidlet.mainScreen.mapTiles = GameMidlet.mainScreen.tiles;
					GameMidlet.mainScreen.buildMapImage();
					GameMidlet.mainScreen.mapDirty = false;
				}
			}
			// Mode 0 actors leave the level after state 7 only when type is 12; other mode 0
			// actors just return to state 0.
			if (this.state == 7 && (this.mode != 0 || this.mode == 0 && this.type == 12)) {
				GameMidlet.mainScreen.removeActor(this.id);
				if (this.spriteName != null) {
					GameMidlet.mainScreen.loadScript(Host.pack, this.spriteName);
				}
				if (Host.player.state != 6 && this.type != 12) {
					Host.vibrate(10);
				}
				// Tile under the shadow, using the same +6 as the shadow; x 40, offsetX 8 and
				// tileW 16 give col 3.
				int col = (this.x + this.offsetX) / GameMidlet.mainScreen.tileW;
				int row = (this.y + this.offsetY + 6) / GameMidlet.mainScreen.tileH;
				if (GameMidlet.mainScreen.isWalkable(row * GameMidlet.mainScreen.mapCols + col)) {
					if (this.type == 12) {
						// In Java the remainder of a negative value is negative, so negative draws
						// also pass <= 4.
						if (GameCanvas.random.nextInt() % 10 <= 4) {
							GameMidlet.mainScreen.spawnActor(8, 1, col, row, false);
						} else if (GameCanvas.random.nextInt() % 10 <= 7) {
							GameMidlet.mainScreen.spawnActor(6, 1, col, row, false);
						} else if (GameCanvas.random.nextInt() % 10 <= 9) {
							GameMidlet.mainScreen.spawnActor(7, 1, col, row, false);
						}
					} else if (GameCanvas.random.nextInt() % 3 == 0) {
						if (GameCanvas.random.nextInt() % 10 <= 4) {
							GameMidlet.mainScreen.spawnActor(6, 1, col, row, false);
						} else if (GameCanvas.random.nextInt() % 10 <= 7) {
							GameMidlet.mainScreen.spawnActor(8, 1, col, row, false);
						} else if (GameCanvas.random.nextInt() % 10 <= 9) {
							GameMidlet.mainScreen.spawnActor(7, 1, col, row, false);
						}
					}
				}
			}
			// Every expired state, state 7 included, returns the actor to state 0.
			this.animState = 0;
			this.state = 0;
			return;
		}
		if (this.state == 6) {
			// attack combo chosen by the player's charge level
			byte[] combo = new byte[10];
			// Player stamina 50..99 selects the first combo, 100..149 the second and 150..199 the
			// third.
			if (Host.player.stamina / 50 == 1) {
				combo = new byte[] {1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3};
			} else if (Host.player.stamina / 50 == 2) {
				combo = new byte[] {1, 2, 3, 1, 2, 5, 3, 1, 2, 3};
			} else if (Host.player.stamina / 50 == 3) {
				combo = new byte[] {1, 2, 5, 3, 1, 5, 3, 1, 2, 3};
			}
			// Each combo step lasts 800; stateTimer 1700 selects entry 2. State 6 ends at 5000, so
			// at most index 6 is read. Any other stamina / 50 leaves the ten zeros, so animState
			// stays 0.
			this.animState = combo[this.stateTimer / 800];
			// The leap rises 20 per update for the first third of 800 (266), falls 20 per update
			// until 533 and snaps to 0 once above -20, then stays landed for the rest.
			if (this.animState == 5) {
				this.leapTimer += Host.frameDelay;
				if (this.leapTimer < this.stateDurations[5] / 3) {
					this.jumpOffset -= 20;
				} else if (this.leapTimer >= this.stateDurations[5] / 3 && this.leapTimer < (this.stateDurations[5] << 1) / 3) {
					this.jumpOffset += 20;
					if (this.jumpOffset > -20) {
						this.jumpOffset = 0;
						this.leapLanded = true;
					}
				} else if (this.leapTimer >= (this.stateDurations[5] << 1) / 3) {
					this.jumpOffset = 0;
					this.leapLanded = true;
					if (this.canLeap) {
						this.canLeap = false;
						// Spawns the leap projectile from the drawn sprite position plus the aim
						// offset for the current facing, corrected by -7 and -32.
						BulletPattern projectile = new BulletPattern((byte) 0, this, GameMidlet.mainScreen, this.x + wsOffsetX[this.spriteIndex] + aimOffsetX[this.facing - 1] - 7, this.y + wsOffsetY[this.spriteIndex] + this.jumpOffset + aimOffsetY[this.facing - 1] - 32);
						Host.effects.addElement(projectile);
						if (Host.saveData[0] == 1) {
							playSound((byte) 5);
						}
					}
					// Alternates the camera up and down by 10 on each update after landing,
					// following tick parity; shakeCount records the net shift.
					if (this.tick % 2L == 0L) {
						GameMidlet.mainScreen.cameraY += 10;
						this.shakeCount++;
					} else {
						GameMidlet.mainScreen.cameraY -= 10;
						this.shakeCount--;
					}
				} else if (this.leapTimer > this.stateDurations[5]) {
					this.leapTimer = 0;
					this.leapLanded = false;
					if (this.shakeCount > 0) {
						GameMidlet.mainScreen.cameraY -= 10;
						this.shakeCount--;
					} else if (this.shakeCount < 0) {
						GameMidlet.mainScreen.cameraY += 10;
						this.shakeCount++;
					}
				}
			} else if (this.animState != 5) {
				this.leapTimer = 0;
				this.leapLanded = false;
				if (this.shakeCount > 0) {
					GameMidlet.mainScreen.cameraY -= 10;
					this.shakeCount--;
				} else if (this.shakeCount < 0) {
					GameMidlet.mainScreen.cameraY += 10;
					this.shakeCount++;
				}
			}
			// Replays the current combo step's sound on every update while in state 6.
			if (Host.saveData[0] == 1) {
				playSound(this.animState);
			}
		} else {
			// Outside the combo nothing jumps.
			this.jumpOffset = 0;
			if (this.state == 4) {
				// State 4 vibrates on every update.
				Host.vibrate(1);
			} else if (this.state == 7) {
				// While the player is in state 6 the body keeps rising by 5 per update. Otherwise
				// it settles from -25 by 5 per update (five updates reach 0) during the first 300,
				// then stays at 0 and stops being knocked back.
				if (Host.player.state == 6) {
					this.liftOffset -= 5;
				} else if (this.stateTimer <= 300) {
					this.liftOffset += 5;
				} else if (this.stateTimer > 300) {
					this.liftOffset = 0;
					this.knockback = false;
				}
			}
		}
		// Only types 4, 5 and 15 shoot, only while in state 1 and only once; the shot starts at
		// the frame centre.
		if (this.state == 1 && (this.type == 4 || this.type == 5 || this.type == 15) && !this.projectileFired) {
			if (GameCanvas.random.nextInt() % 10 <= 2) {
				this.projectileFired = true;
			}
			if (this.projectileFired) {
				BulletPattern projectile = new BulletPattern((byte) 0, this, GameMidlet.mainScreen, this.x + this.frameWidth / 2, this.y + this.frameHeight / 2);
				Host.effects.addElement(projectile);
			}
		}
	}

	/**
	 * Draws one frame and advances per-draw counters. tick also drives step and update's shake.
	 * Mode 0 returns before the shadow and effects.
	 */
	public final void draw(Graphics graphics, int viewX, int viewY) {
		this.tick += 1L;
		this.idleTimer++;
		this.moveTimer++;
		int screenX = this.x + viewX;
		int screenY = this.y + viewY;
		int mirrored = 0;
		int attacking = 0;
		int sparkRow = 0;
		if (this.mode == 0) {
			if (this.type == 12) {
				Host.drawImageIfPresent(graphics, this.frames[this.staticFrame], this.x + viewX, this.y + viewY);
				return;
			}
			Host.drawImageIfPresent(graphics, this.frames[this.frame], this.x + viewX, this.y + viewY);
			return;
		}
		// Each case lists 1-based sprite numbers for frames 0 and 1, and subtracting 1 gives the
		// table index; facing 2, frame 1 at rest gives 14 - 1 = 13. Facing 4 sets mirrored, which
		// switches effects to the mirrored path below.
		if (this.mode == 1) {
			switch(this.animState) {
			case 0:
			case 4:
			case 6:
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {1, 2})[this.frame] - 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {13, 14})[this.frame] - 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {5, 6})[this.frame] - 1;
					break;
				case 4:
					{
						byte[] sprites = {24, 23};
						mirrored = 1;
						this.spriteIndex = sprites[this.frame] - 1;
						break;
					}
				default:
					break;
				}
				break;
			case 1:
				attacking = 1;
				// The value set here is replaced by 4 at the end of this case, and move and step
				// later use that 4 as the step.
				this.attackSpeed = 2;
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {3, 15})[this.frame] - 1;
					// moveHero receives 3, 4, 1, 2 for facings 1, 2, 3, 4.
					GameMidlet.mainScreen.moveHero(3);
					this.effectSprite = 11;
					break;
				case 2:
					this.spriteIndex = (new byte[] {14, 16})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(4);
					this.effectSprite = 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {5, 12})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(1);
					this.effectSprite = 2;
					break;
				case 4:
					{
						byte[] sprites = {23, 20};
						mirrored = 1;
						this.spriteIndex = sprites[this.frame] - 1;
						GameMidlet.mainScreen.moveHero(2);
						this.effectSprite = 1;
						break;
					}
				default:
					break;
				}
				this.attackSpeed = 4;
				break;
			case 2:
				attacking = 1;
				this.attackSpeed = 6;
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {19, 3})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(3);
					this.effectSprite = 9;
					// Picks the row of star offsets used by the spark burst below.
					sparkRow = 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {10, 11})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(4);
					this.effectSprite = 8;
					sparkRow = 2;
					break;
				case 3:
					this.spriteIndex = (new byte[] {7, 9})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(1);
					this.effectSprite = 7;
					sparkRow = 0;
					break;
				case 4:
					this.spriteIndex = (new byte[] {22, 21})[this.frame] - 1;
					mirrored = 1;
					GameMidlet.mainScreen.moveHero(2);
					this.effectSprite = 8;
					sparkRow = 3;
					break;
				default:
					break;
				}
				this.attackSpeed = 4;
				break;
			case 3:
				attacking = 1;
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {8, 4})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(3);
					this.effectSprite = 6;
					break;
				case 2:
					this.spriteIndex = (new byte[] {16, 18})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(4);
					this.effectSprite = 5;
					break;
				case 3:
					this.spriteIndex = (new byte[] {17, 12})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(1);
					this.effectSprite = 4;
					break;
				case 4:
					{
						byte[] sprites = {20, 25};
						mirrored = 1;
						this.spriteIndex = sprites[this.frame] - 1;
						GameMidlet.mainScreen.moveHero(2);
						this.effectSprite = 5;
						break;
					}
				default:
					break;
				}
				break;
			// The leap uses effectSprite 12..15, the only entries with glare offsets and
			// zero-sized sword effects.
			case 5:
				this.attackSpeed = 1;
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {26, 27})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(3);
					this.effectSprite = 13;
					break;
				case 2:
					this.spriteIndex = (new byte[] {28, 29})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(4);
					this.effectSprite = 14;
					break;
				case 3:
					this.spriteIndex = (new byte[] {30, 31})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(1);
					this.effectSprite = 12;
					break;
				case 4:
					this.spriteIndex = (new byte[] {32, 33})[this.frame] - 1;
					GameMidlet.mainScreen.moveHero(2);
					this.effectSprite = 15;
					break;
				default:
					break;
				}
				this.attackSpeed = 4;
				break;
			default:
				break;
			}
		} else if (this.mode == 2) {
			// Modes 2 and 3 only animate rest (0), attack (1) and death (7); any other animState
			// keeps the last spriteIndex.
			switch(this.animState) {
			case 0:
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {1, 2})[this.frame] - 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {3, 4})[this.frame] - 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {5, 6})[this.frame] - 1;
					break;
				case 4:
					this.spriteIndex = (new byte[] {14, 13})[this.frame] - 1;
					break;
				default:
					break;
				}
				break;
			case 1:
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {2, 8})[this.frame] - 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {3, 7})[this.frame] - 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {5, 9})[this.frame] - 1;
					break;
				case 4:
					this.spriteIndex = (new byte[] {14, 16})[this.frame] - 1;
					break;
				default:
					break;
				}
				break;
			case 7:
				switch(this.facing) {
				case 1:
					this.spriteIndex = 10;
					// A dying actor is pushed 15 pixels per draw in its facing direction while
					// knockback holds and canMove allows it.
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.y -= 15;
					}
					break;
				case 2:
					this.spriteIndex = 9;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.x += 15;
					}
					break;
				case 3:
					this.spriteIndex = 11;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.y += 15;
					}
					break;
				case 4:
					this.spriteIndex = 14;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.x -= 15;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} else if (this.mode == 3) {
			switch(this.animState) {
			case 0:
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {1, 2})[this.frame] - 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {3, 4})[this.frame] - 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {5, 6})[this.frame] - 1;
					break;
				case 4:
					this.spriteIndex = (new byte[] {16, 17})[this.frame] - 1;
					break;
				default:
					break;
				}
				break;
			case 1:
				switch(this.facing) {
				case 1:
					this.spriteIndex = (new byte[] {9, 10})[this.frame] - 1;
					break;
				case 2:
					this.spriteIndex = (new byte[] {7, 8})[this.frame] - 1;
					break;
				case 3:
					this.spriteIndex = (new byte[] {11, 12})[this.frame] - 1;
					break;
				case 4:
					this.spriteIndex = (new byte[] {19, 20})[this.frame] - 1;
					break;
				default:
					break;
				}
				break;
			case 7:
				switch(this.facing) {
				case 1:
					this.spriteIndex = 13;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.y -= 15;
					}
					break;
				case 2:
					this.spriteIndex = 12;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.x += 15;
					}
					break;
				case 3:
					this.spriteIndex = 14;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.y += 15;
					}
					break;
				case 4:
					this.spriteIndex = 17;
					if (this.knockback && GameMidlet.mainScreen.canMove(this)) {
						this.x -= 15;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// shadow
		graphics.setColor(0);
		// The shadow is an ellipse the width of the hit box, drawn before the sprite so the sprite
		// covers it.
		graphics.fillArc(this.x + viewX + this.offsetX, this.y + viewY + this.offsetY + 6, this.hitWidth, this.hitHeight - 3, 0, 360);
		if (this.mode == 2 || this.mode == 3) {
			// health bar
			graphics.setColor(16711680);
			// Bar length scales hit points to 20 pixels, so 30 of 60 gives 10. A maxHitPoints of 0
			// throws ArithmeticException. Subtracting (20 - frameWidth) / 2 centres the 20-pixel
			// bar on the frame.
			graphics.fillRect(screenX - (20 - this.frameWidth) / 2, screenY - 3, this.hitPoints * 20 / this.maxHitPoints, 3);
			graphics.setColor(0);
			graphics.drawRect(screenX - (20 - this.frameWidth) / 2 - 1, screenY - 4, 21, 4);
		}
		// Zero-filled defaults of 25 entries.
		short[] srcX = new short[25];
		short[] srcY = new short[25];
		short[] srcW = new short[25];
		short[] srcH = new short[25];
		short[] drawOffsetX = new short[25];
		short[] drawOffsetY = new short[25];
		// The tables are passed to drawImageRegion by position: *Widths supply source x, *Heights source
		// y, *FrameX clip width and *FrameY clip height. A mode 3 actor whose type has no set
		// below keeps these zero-filled arrays.
		if (this.mode == 1) {
			srcX = wsWidths;
			srcY = wsHeights;
			srcW = wsFrameX;
			srcH = wsFrameY;
			drawOffsetX = wsOffsetX;
			drawOffsetY = wsOffsetY;
		}
		if (this.mode == 2) {
			srcX = set2Widths;
			srcY = set2Heights;
			srcW = set2FrameX;
			srcH = set2FrameY;
			drawOffsetX = set2OffsetX;
			drawOffsetY = set2OffsetY;
		}
		if (this.mode == 3) {
			if (this.type == 2) {
				srcX = set3Widths;
				srcY = set3Heights;
				srcW = set3FrameX;
				srcH = set3FrameY;
				drawOffsetX = set3OffsetX;
				drawOffsetY = set3OffsetY;
			}
			if (this.type == 3) {
				srcX = set4Widths;
				srcY = set4Heights;
				srcW = set4FrameX;
				srcH = set4FrameY;
				drawOffsetX = set4OffsetX;
				drawOffsetY = set4OffsetY;
			}
			if (this.type == 4) {
				srcX = set5Widths;
				srcY = set5Heights;
				srcW = set5FrameX;
				srcH = set5FrameY;
				drawOffsetX = set5OffsetX;
				drawOffsetY = set5OffsetY;
			}
			if (this.type == 5) {
				srcX = set6Widths;
				srcY = set6Heights;
				srcW = set6FrameX;
				srcH = set6FrameY;
				drawOffsetX = set6OffsetX;
				drawOffsetY = set6OffsetY;
			}
			if (this.type == 15) {
				srcX = set7Widths;
				srcY = set7Heights;
				srcW = set7FrameX;
				srcH = set7FrameY;
				drawOffsetX = set7OffsetX;
				drawOffsetY = set7OffsetY;
			}
		}
		// Draws the chosen region. liftOffset and jumpOffset raise the sprite without changing y,
		// so hit tests and the shadow stay at the ground position.
		Host.drawImageRegion(graphics, this.image, this.x + viewX + drawOffsetX[this.spriteIndex], this.y + viewY + drawOffsetY[this.spriteIndex] + this.liftOffset + this.jumpOffset, srcX[this.spriteIndex], srcY[this.spriteIndex], srcW[this.spriteIndex], srcH[this.spriteIndex]);
		int fxX;
		int fxY;
		// The mirrored path (mode 1, facing 4) flips effects and measures hit points from the
		// right edge of the effect width.
		if (mirrored != 0) {
			if (this.state == 6 || this.state == 4) {
				// Cycles the three 29x48 frames of playerPlate by tick % 3 in states 6 and 4.
				Host.drawImageRegion(graphics, Host.playerPlate, this.x + viewX - 3, this.y + viewY - 10 + this.jumpOffset, (int) (this.tick % 3L) * 29, 0, 29, 48);
			}
			fxX = this.x + viewX;
			fxY = this.y + viewY + effectOffsetY[this.effectSprite];
			if (this.effectSprite == 1) {
				fxX = this.x + viewX - 16;
			}
			// The sword effect shows only on odd ticks from frame 1 onward, so it flashes every
			// other draw, and hit points refresh only on those draws.
			if (attacking != 0 && this.frame >= 1 && this.tick % 2L == 1L) {
				// createImage with Sprite.TRANS_MIRROR builds a mirrored copy on every such draw.
				graphics.drawImage(Image.createImage(Host.lightBeam, effectSrcX[this.effectSprite], effectSrcY[this.effectSprite], effectSrcW[this.effectSprite], effectSrcH[this.effectSprite], Sprite.TRANS_MIRROR), fxX, fxY, Graphics.TOP | Graphics.LEFT);
				for (int point = 0; point <= 4; point++) {
					this.hitXs[point] = this.x + (effectSrcW[this.effectSprite] - hitOffsetX[this.effectSprite][point]);
					if (this.effectSprite == 1) {
						this.hitXs[point] = this.x - 16 + (effectSrcW[this.effectSprite] - hitOffsetX[this.effectSprite][point]);
					}
					this.hitYs[point] = this.y + effectOffsetY[this.effectSprite] + hitOffsetY[this.effectSprite][point];
				}
			}
			// In state 6 the glare appears on even ticks, between the sword flashes.
			if (this.state == 6 && this.frame >= 1 && this.tick % 2L == 0L) {
				graphics.drawImage(Image.createImage(Host.glare, blastSrcX[this.effectSprite], blastSrcY[this.effectSprite], blastW[this.effectSprite], blastH[this.effectSprite], Sprite.TRANS_MIRROR), fxX - 13, fxY, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (this.state == 6 || this.state == 4) {
				Host.drawImageRegion(graphics, Host.playerPlate, this.x + viewX - 3, this.y + viewY - 10 + this.jumpOffset, (int) (this.tick % 3L) * 29, 0, 29, 48);
			}
			fxX = this.x + viewX + effectOffsetX[this.effectSprite];
			fxY = this.y + viewY + effectOffsetY[this.effectSprite];
			if (attacking != 0 && this.frame >= 1 && this.tick % 2L == 1L) {
				Host.drawImageRegion(graphics, Host.lightBeam, fxX, fxY, effectSrcX[this.effectSprite], effectSrcY[this.effectSprite], effectSrcW[this.effectSprite], effectSrcH[this.effectSprite]);
				for (int point = 0; point <= 4; point++) {
					this.hitXs[point] = this.x + effectOffsetX[this.effectSprite] + hitOffsetX[this.effectSprite][point];
					this.hitYs[point] = this.y + effectOffsetY[this.effectSprite] + hitOffsetY[this.effectSprite][point];
				}
			}
			// After a landed leap the glare is drawn at its own blast offset and the hit points
			// follow it.
			if (this.state == 6 && this.animState == 5 && this.leapLanded) {
				Host.drawImageRegion(graphics, Host.glare, this.x + viewX + blastOffsetX[this.effectSprite], this.y + viewY + blastOffsetY[this.effectSprite], blastSrcX[this.effectSprite], blastSrcY[this.effectSprite], blastW[this.effectSprite], blastH[this.effectSprite]);
				for (int point = 0; point <= 4; point++) {
					this.hitXs[point] = this.x + blastOffsetX[this.effectSprite] + hitOffsetX[this.effectSprite][point];
					this.hitYs[point] = this.y + blastOffsetY[this.effectSprite] + hitOffsetY[this.effectSprite][point];
				}
			}
			if (this.state == 6 && this.animState != 5 && this.frame >= 1 && this.tick % 2L == 0L) {
				Host.drawImageRegion(graphics, Host.glare, this.x + viewX + effectOffsetX[this.effectSprite] - 2, this.y + viewY + effectOffsetY[this.effectSprite] - 2, blastSrcX[this.effectSprite], blastSrcY[this.effectSprite], blastW[this.effectSprite], blastH[this.effectSprite]);
			}
		}
		// Three stars burst 300 into animState 2. The frame is (stateTimer - 300) / 300 capped at
		// 2, so 700 gives frame 1 and 950 gives 2. Each star reads its own 14-pixel column.
		if (this.animState == 2 && this.stateTimer >= 300) {
			int sparkFrame = (this.stateTimer - 300) / 300;
			if (sparkFrame >= 3) {
				sparkFrame = 2;
			}
			Host.drawImageRegion(graphics, Host.starImage, fxX + fxOffsetX[sparkRow][0], fxY + fxOffsetY[sparkRow][0], 0, sparkFrame * 14, 14, 14);
			Host.drawImageRegion(graphics, Host.starImage, fxX + fxOffsetX[sparkRow][1], fxY + fxOffsetY[sparkRow][1], 14, sparkFrame * 14, 14, 14);
			Host.drawImageRegion(graphics, Host.starImage, fxX + fxOffsetX[sparkRow][2], fxY + fxOffsetY[sparkRow][2], 28, sparkFrame * 14, 14, 14);
		}
		if (this.mode == 3 && this.effectActive) {
			// The arrow is drawn at the hit box origin, 10 pixels higher.
			graphics.drawImage(Host.arrowImages[this.effectDirection - 1], this.effectX + viewX + this.offsetX, this.effectY + viewY + this.offsetY - 10, Graphics.TOP | Graphics.LEFT);
			if (Host.currentScreen == 11) {
				// Diagonal moves step effectSpeed - 2 (4) on each axis, against 6 for straight
				// moves. The arrow advances only while currentScreen is 11, and effectDirection must
				// be 1..8 to index arrowImages.
				int diagonalStep = this.effectSpeed - 2;
				switch(this.effectDirection) {
				case 1:
					this.effectY += this.effectSpeed;
					break;
				case 2:
					this.effectX -= this.effectSpeed;
					break;
				case 3:
					this.effectY -= this.effectSpeed;
					break;
				case 4:
					this.effectX += this.effectSpeed;
					break;
				case 5:
					this.effectX -= diagonalStep;
					this.effectY -= diagonalStep;
					break;
				case 6:
					this.effectX += diagonalStep;
					this.effectY -= diagonalStep;
					break;
				case 7:
					this.effectX -= diagonalStep;
					this.effectY += diagonalStep;
					break;
				case 8:
					this.effectX += diagonalStep;
					this.effectY += diagonalStep;
					break;
				default:
					break;
				}
			}
		}
		// The leap shows frame 0 until half of 800 (400), then frame 1. Other animations step 0 to
		// 1 and hold 1 until setState resets the frame or step toggles it.
		if (this.animState == 5) {
			if (this.leapTimer <= this.stateDurations[5] / 2) {
				this.frame = 0;
			} else {
				this.frame = 1;
			}
		} else if (++this.frame >= 2) {
			this.frame = 1;
		}
		this.lastX = this.x;
		this.lastY = this.y;
	}

	/**
	 * stateTimer 9999 meets the 0 duration of state 0, so the next setState succeeds at once and
	 * the next update takes the expiry branch.
	 */
	public final void endState() {
		this.stateTimer = 9999;
		this.animState = 0;
		this.state = 0;
	}

	public final void move(int direction, int startX, int startY, int maxX, int maxY) {
		// Only vertical moves use the halved speed; horizontal ones use attackSpeed as is, both
		// here and in step.
		int speed = this.attackSpeed;
		if (this.slowLevel > 4) {
			speed /= 2;
		}
		// travelY and travelX count movement from the start, bounded by 0..maxY and 0..maxX. The
		// bound is checked before the step, so a step can overshoot by one speed: travelX 98, maxX
		// 100 and speed 4 end at 102.
		switch(direction) {
		case 1:
			// Up is allowed while travelY is above 0; with speed 4 and travelY 2 it ends at -2.
			if (this.travelY > 0) {
				this.travelY -= speed;
				this.step(direction);
				return;
			}
			break;
		case 2:
			if (this.travelX < maxX) {
				this.travelX += this.attackSpeed;
				this.step(direction);
			}
			break;
		case 3:
			if (this.travelY < maxY) {
				this.travelY += speed;
				this.step(direction);
				return;
			}
			break;
		case 4:
			if (this.travelX > 0) {
				this.travelX -= this.attackSpeed;
				this.step(direction);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves x/y by one step in the given direction. In state 0 it also advances the walk frame on
	 * even ticks and wraps it from 2 to 0, giving the alternating walk that draw then holds.
	 */
	public final void step(int direction) {
		if (this.state == 0) {
			if (this.tick % 2L == 0L) {
				this.frame++;
			}
			if (this.frame >= 2) {
				this.frame = 0;
			}
		}
		int speed = this.attackSpeed;
		if (this.slowLevel > 4) {
			speed /= 2;
		}
		switch(direction) {
		case 1:
			this.y -= speed;
			return;
		case 2:
			this.x += this.attackSpeed;
			break;
		case 3:
			this.y += speed;
			return;
		case 4:
			this.x -= this.attackSpeed;
			return;
		default:
			break;
		}
	}

	/**
	 * Inclusive test against the hit box, and false for inactive actors. With x 40, offsetX 8 and
	 * hitWidth 16, px 48 through 64 are inside.
	 */
	public final boolean hitBoxContains(int px, int py) {
		if (this.active && px >= this.x + this.offsetX && py >= this.y + this.offsetY && px <= this.x + this.offsetX + this.hitWidth && py <= this.y + this.offsetY + this.hitHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Same inclusive test against the full frame rectangle at x/y.
	 */
	public final boolean frameContains(int px, int py) {
		if (this.active && px >= this.x && py >= this.y && px <= this.x + this.frameWidth && py <= this.y + this.frameHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Every case ends with facing equal to direction; values outside 1..8 leave facing unchanged.
	 */
	public final void setFacing(int direction) {
		switch(direction) {
		case 1:
			this.facing = 1;
			if (this.directionMode != 1) {
				return;
			}
			break;
		case 2:
			this.facing = 2;
			if (this.directionMode != 1) {
				return;
			}
			break;
		case 3:
			this.facing = 3;
			if (this.directionMode != 1) {
				return;
			}
			break;
		case 4:
			this.facing = 4;
			if (this.directionMode != 1) {
				return;
			}
			break;
		case 5:
			this.facing = 5;
			return;
		case 6:
			this.facing = 6;
			return;
		case 7:
			this.facing = 7;
			return;
		case 8:
			this.facing = 8;
			break;
		default:
			break;
		}
	}

	/**
	 * Faces the reverse of direction: 1 and 3, 2 and 4, 5 and 8, 6 and 7 swap. For a diagonal,
	 * diagonalDirs receives the two cardinal parts of the given direction, not of the new facing:
	 * 5 (up-left, as the arrow moves) stores 1 and 4.
	 */
	public final void faceOpposite(int direction) {
		switch(direction) {
		case 1:
			this.setFacing(3);
			return;
		case 2:
			this.setFacing(4);
			return;
		case 3:
			this.setFacing(1);
			return;
		case 4:
			this.setFacing(2);
			return;
		case 5:
			this.setFacing(8);
			this.diagonalDirs[0] = 1;
			this.diagonalDirs[1] = 4;
			break;
		case 6:
			this.setFacing(7);
			this.diagonalDirs[0] = 1;
			this.diagonalDirs[1] = 2;
			return;
		case 7:
			this.setFacing(6);
			this.diagonalDirs[0] = 3;
			this.diagonalDirs[1] = 4;
			return;
		case 8:
			this.setFacing(5);
			this.diagonalDirs[0] = 3;
			this.diagonalDirs[1] = 2;
			return;
		default:
			break;
		}
	}
}
