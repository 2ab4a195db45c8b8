/*
 * Runs a picture game: two copies of a picture are shown, five small patches from a second version
 * of it are pasted onto one copy, and the player moves a cursor and presses fire to find them. One
 * background thread runs `run`, which ticks about every 100 ms, advances counters according to the
 * static `state` value, and calls `refresh` to repaint. `paint` draws according to the same
 * `state`, and `keyPressed` moves between states. Most game data is held in static fields, so the
 * loop thread, the paint calls and the key handlers all read and write the same values. A game
 * needs `startNewGame` before play, because it sets the cell size, loads the spot table and picks
 * the spots; `nextLevel` repeats the picking for each later puzzle.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also serves as the Runnable for its own frame loop. Because nearly every field is
 * static, a second instance would share all game state with the first.
 */
final class GameView extends Canvas implements Runnable, Config {
	/**
	 * Values of `state`. `paint` and `run` each switch on these values, and `keyPressed` moves
	 * between them.
	 */
	private final static int SPLASH_SCREEN = 0;
	private final static int MAIN_MENU = 1;
	private final static int GAME_SCREEN = 2;
	private final static int HELP_SCREEN = 3;
	private final static int HIGH_SCORE = 4;
	private final static int GAME_OVER = 5;
	private final static int AGAIN_SCREEN = 6;
	private final static int NAME_SCREEN = 7;
	private final static int TITLE_SCREEN = 8;
	private final static int ABOUT_SCREEN = 9;

	/**
	 * Default soft-key codes. The constructor replaces them with the SOFT_KEY1 and SOFT_KEY2 app
	 * properties when those parse as integers. They are always compared with `Math.abs(keyCode)`.
	 */
	public static int softKey1Code = 6;
	public static int softKey2Code = 7;
	/**
	 * Set only when the IS_TEST_MODE property equals "true". It makes `paint` draw the current
	 * picture number in the corner.
	 */
	public static boolean testMode = false;
	/**
	 * Starts on the title screen. Both the key handlers and the run loop write this value.
	 */
	private static int state = TITLE_SCREEN;
	/**
	 * Counts run-loop ticks on the title screen while the high-score store's fresh flag is false.
	 * At 15 ticks the splash screen follows.
	 */
	public static int introTicks = 0;
	// seconds elapsed in the current puzzle; also the splash tick counter
	public static int sec = 0;
	/**
	 * Step of the cover slide, from 0 to 5. Each game frame adds one until it reaches 5. Setting
	 * it to 0 replays the slide.
	 */
	public static int transitionStep = 0;
	/**
	 * Advanced by `run` on the menu, help, rank and about screens. `drawSnow` derives every flake
	 * position from this one counter.
	 */
	public static int animTick = 0;
	/**
	 * Last sleep computed by the run loop.
	 */
	public static long frameDelayMillis = 0L;
	private Game midlet;
	private HighScoreStore _highScores;
	/**
	 * Only one loop thread exists: `run` keeps looping only while its own thread is the one stored
	 * here, and the constructor starts a thread only when none is stored.
	 */
	private static Thread t;
	private MusicPlayer player;
	private NameInputScreen _nameInput;
	/**
	 * Becomes true once `loadImages` has run on the splash screen. After that, any key on the
	 * splash skips to the menu.
	 */
	private static boolean assetsLoaded = false;
	// sound choice on the title screen (0 selects the right-hand option)
	int soundChoice = 1;

	private static Image logo;
	private static Image sound;
	private static Image splash;
	private static Image numImg;
	private static Image num2Img;
	private static Image num3Img;
	private static Image num4Img;
	private static Image bg;
	private static Image flake;
	private static Image menuItem;
	private static Image menuItem2;
	private static Image menuItem3;
	private static Image arrowSprite;
	/**
	 * Highlighted menu row, from 0 to 5. Row -1 is the resume row, which can only be reached while
	 * `canResume` is set. Row r is drawn at 18*(r+1) pixels below the menu origin, so row -1 uses
	 * the top strip.
	 */
	private static int currentMenuItem = 0;
	/**
	 * 0 plays with lives and 1 plays against the clock. The value also selects the high-score
	 * table and the rank tab.
	 */
	public static int difficulty = 0;
	/**
	 * Set when game over leads to name entry. The rank screen then shows a continue button and
	 * goes on to the again screen. Each again-screen tick clears it.
	 */
	public boolean fromGame = false;
	/**
	 * `playTrack` reloads this from the stored setting on every call.
	 */
	private static boolean soundOn = false;

	/**
	 * Picture indices from 0 to 14; index k loads pic(k+1).png. In lives mode the first puzzle
	 * comes from `firstPictures`, puzzles 2–4 from `easyPictures`, and puzzle 5 from
	 * `hardPictures`.
	 */
	int[] firstPictures = {2, 3};
	int[] easyPictures = {0, 1, 4, 5, 8, 9, 7, 12, 13};
	int[] hardPictures = {6, 10, 11, 14};
	/**
	 * Pictures already used in the current lives game, checked so that a later puzzle picks a
	 * different one.
	 */
	int[] earlyEasy;
	/**
	 * Pictures already used in the current 16-puzzle round of timed mode. -1 marks an empty slot,
	 * which no valid index matches.
	 */
	int[] earlyHard;
	/**
	 * Two different hard pictures, chosen per round and held back for puzzles 14 and 15 of that
	 * round.
	 */
	int[] pair;

	/**
	 * `help[0]` is drawn on the help screen and `help[1]` on the about screen.
	 */
	private static Image[] help = new Image[2];
	private static Image topBar;
	private static Image bar;
	/**
	 * Drawn twice per frame, once at `puzzleLeft` and once at `puzzleRight`.
	 */
	public static Image imgPuzzle;
	public static Image grayBG;
	/**
	 * Strip of patch tiles, CELL_W wide each. `drawPieces` shows tile k, taken from x = k*CELL_W,
	 * wherever spot k was chosen.
	 */
	private static Image imgPuzzleWithLabel;
	private static Image lifeImg;
	private static Image mark1;
	private static Image mark2;
	/**
	 * Height reserved at the bottom of the screen for the score bar. It is 21 px on screens
	 * shorter than 210 px and 28 px otherwise.
	 */
	private static int bottomBarHeight = 0;
	/**
	 * Number of KEY_NUM7 presses during play. It returns to 0 each time it reaches 7.
	 */
	private static int keyCount = 0;
	/**
	 * Picture number (`pictureIndex` + 1) of the loaded picture, shown in test mode.
	 */
	private static int level = 0;
	/**
	 * Cursor position in screen pixels. It moves in steps of half a cell and wraps within the
	 * picture area.
	 */
	private static int cposX = 8;
	private static int cposY = 94;
	/**
	 * Screen top-left corner of each of the five chosen spots, measured on the `puzzleRight` copy.
	 */
	private static Point[] tpos;
	private static Point[] cpos;
	/**
	 * Spots still to find. It starts at 5 and drops by one on each new hit. The one-second tick
	 * sets it to -1 when the fifth hit's mark finishes, which tells `run` to load the next puzzle.
	 */
	private static int marksLeft = 5;
	/**
	 * For each of the five spots, whether it has been found and its order number is drawn.
	 */
	private static boolean[] marksChecked;
	private Random rnd = new Random();
	/**
	 * Current picture, from 0 to 14. It is also the first index into `pictureSpots`.
	 */
	private static int pictureIndex;
	private int firstHardIdx;
	private int secondHardIdx;
	/**
	 * Set by `startNewGame` and cleared when difficulty changes or the again screen exits to the
	 * menu. While it is set, the menu offers the resume row.
	 */
	private static boolean canResume = false;
	public boolean introShown = false;
	private static Point[] cposR;
	/**
	 * For each of the 15 pictures, 10 candidate spot offsets relative to the `puzzleRight` origin,
	 * filled by `loadLevelGrid`.
	 */
	private static Point[][] pictureSpots;
	/**
	 * Lives in lives mode. Each miss costs one, and the game ends below zero, so the fourth miss
	 * ends it.
	 */
	int life = 3;
	/**
	 * -1 before the first hit of a puzzle. Each new hit raises it by one and stores the result in
	 * `markOrder` for the number drawn on that spot.
	 */
	int lastMarkOrder = -1;
	int[] markOrder = new int[5];
	/**
	 * Clock of timed mode in seconds, shown as m:ss. The tick costs one second and each miss costs
	 * ten.
	 */
	int timeLeft = 480;
	/**
	 * `flags[0]` and `flags[1]` hold where the last mark is drawn. `flags[2]` is its phase: 0 and
	 * 1 are the two hit frames, 2 and 3 the two miss frames, and 4 means no mark. Each second
	 * moves 0→1→4 or 2→3→4.
	 */
	int[] flags;
	/**
	 * Spot of the latest hit. It is marked found when that hit's mark reaches phase 4.
	 */
	int selectedSquare;
	/**
	 * Indices (0–9) of the five spots chosen for the current picture, all different.
	 */
	int[] puzzle;
	/**
	 * While true, the timer does not tick and the cursor does not move. `run` clears it once
	 * `startDelay` runs out.
	 */
	boolean paused = true;
	/**
	 * False while `run` switches to the next puzzle, so fire presses are ignored during the
	 * switch.
	 */
	private static boolean canPlace;
	/**
	 * Reset to all true on construction and at each new game.
	 */
	boolean[][] puzzleBoard;
	/**
	 * Spot size in pixels: `bonusSlotSize` in timed mode and `slotSize` in lives mode, set by
	 * `startNewGame`. Until the first game they are 0, so the constructor places every `tpos` at
	 * `puzzleLeft`.
	 */
	private static int CELL_W;
	private static int CELL_H;
	/**
	 * Time of the last one-second tick. Entering play resets it, so time spent in menus does not
	 * produce an immediate tick.
	 */
	long lastTimeFrame = 0L;
	/**
	 * Run-loop ticks left before `paused` is cleared. It is set to 40 (about four seconds) at each
	 * new game and each new puzzle.
	 */
	private int startDelay = 60;
	/**
	 * -1 except while `run` loops through a puzzle switch. Any other value stops the one-second
	 * tick.
	 */
	private int switchStep = -1;
	/**
	 * Set to 5 on each hit or miss and counted down by `run`.
	 */
	private int flashTicks = -1;
	/**
	 * 1-based number of the current puzzle. In lives mode the game ends when it reaches 6.
	 */
	private static int puzzleCount = 0;
	/**
	 * Each hit adds 50. Bonuses are added in `nextLevel`.
	 */
	private static int score = 0;
	private static Image over;
	private static Image over2;
	private static Image over3;
	private static Image againPanel;
	/**
	 * Choice on the again screen. True means play again.
	 */
	private static boolean yesSelected = true;
	private static Image rankPanel;
	private static Image nextButton;
	private static Image cursorSprite;
	private static Image rankArrowSprite;
	private static Image rankTabs;
	private static Image rankFont;

	/**
	 * Returns the MIDlet's application property of that name.
	 */
	public final String readProperty(String property) {
		return midlet.getAppProperty(property);
	}

	public GameView(Game midlet) {
		try {
			// When the property is missing or not a number, `parseInt` throws, and the empty catch
			// keeps the default code.
			softKey1Code = Integer.parseInt(midlet.getAppProperty("SOFT_KEY1"));
		} catch (Exception e) {
		}
		try {
			softKey2Code = Integer.parseInt(midlet.getAppProperty("SOFT_KEY2"));
		} catch (Exception e) {
		}
		setFullScreenMode(true);
		this.midlet = midlet;
		player = new MusicPlayer();
		String str;
		if ((str = readProperty("IS_TEST_MODE")) != null && str.equals("true")) {
			testMode = true;
		}

		// Created here with the screen size. `drawNameScreen` later copies its buffer to the
		// screen.
		_nameInput = new NameInputScreen(this, getWidth(), getHeight());

		if (getHeight() < 210) {
			bottomBarHeight = 21;
		} else {
			bottomBarHeight = 28;
		}

		marksChecked = new boolean[5];
		tpos = new Point[5];
		cpos = new Point[15];
		cposR = new Point[15];
		puzzleBoard = new boolean[Config.gridSize.x][Config.gridSize.y];
		earlyEasy = new int[5];
		// Fills the used-picture list with -1, so no real index counts as already used.
		earlyHard = new int[13];
		for (int i = 0; i < 13; i++) {
			earlyHard[i] = -1;
		}
		pair = new int[2];
		pictureSpots = new Point[15][10];
		flags = new int[3];
		puzzle = new int[5];

		for (int i = 0; i < 15; i++) {
			cpos[i] = new Point(0, 0);
			cposR[i] = new Point(0, 0);
			for (int ii = 0; ii < 10; ii++) {
				pictureSpots[i][ii] = new Point(0, 0);
			}
		}

		firstHardIdx = 0;
		secondHardIdx = 0;
		// Random starting picture from 0 to 14. `loadImages` preloads it; `startNewGame` picks
		// again before play.
		pictureIndex = Math.abs(rnd.nextInt()) % 15;

		// Starting positions for the five spots. `shufflePieces` overwrites them before any game
		// is drawn.
		for (int i = 0; i < 5; i++) {
			tpos[i] = new Point(i * CELL_W + Config.puzzleLeft.x, i * CELL_H + Config.puzzleLeft.y);
			marksChecked[i] = false;
		}

		for (int i = 0; i < Config.gridSize.x; i++) {
			for (int ii = 0; ii < Config.gridSize.y; ii++) {
				puzzleBoard[i][ii] = true;
			}
		}

		// Scores are read as `scores[difficulty][rank[difficulty][j]]` for j from 0 to 4. The
		// entry at rank position 4 is the score a new one must beat to reach name entry.
		_highScores = new HighScoreStore(2, 5);
		_highScores.loadScores();

		// Only the title-screen images are loaded here. `loadImages` loads the rest during the
		// splash.
		try {
			logo = Image.createImage("/images/0logo.png");
			sound = Image.createImage("/images/0sound.png");
			splash = Image.createImage("/images/splash.png");
		} catch (Exception e) {
			System.out.println("execption on GameView Constructor");
		}
		state = TITLE_SCREEN;

		try {
			// Starting the loop last means every field above is set before the first tick reads
			// it.
			if (t == null) {
				t = new Thread(this);
				t.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called by `run` from the splash screen. All loads share one try block, so a failing image
	 * leaves every image after it null and skips the rest without any report. It also loads the
	 * randomly chosen picture and sets `level` to match.
	 */
	private final void loadImages() {
		try {
			logo = Image.createImage("/images/0logo.png");
			sound = Image.createImage("/images/0sound.png");
			numImg = Image.createImage("/images/no1.png");
			num2Img = Image.createImage("/images/no2.png");
			num3Img = Image.createImage("/images/no3.png");
			num4Img = Image.createImage("/images/no4.png");

			menuItem = Image.createImage("/images/menu1.png");
			menuItem2 = Image.createImage("/images/menu2.png");
			menuItem3 = Image.createImage("/images/menu3.png");
			arrowSprite = Image.createImage("/images/arrow.png");

			bg = Image.createImage("/images/bg1.png");
			flake = Image.createImage("/images/snow.png");

			help[0] = Image.createImage("/images/help.png");
			help[1] = Image.createImage("/images/about.png");

			topBar = Image.createImage("/images/play.png");
			bar = Image.createImage("/images/play1.png");
			grayBG = Image.createImage("/images/bg3.png");
			mark1 = Image.createImage("/images/mark1.png");
			mark2 = Image.createImage("/images/mark2.png");
			lifeImg = Image.createImage("/images/life.png");

			int imageNo;
			// Picture files are numbered from 1, so index 0 loads pic1.png and pic1a.png.
			level = imageNo = pictureIndex + 1;
			imgPuzzle = Image.createImage("/images/pic" + imageNo + ".png");
			imgPuzzleWithLabel = Image.createImage("/images/pic" + imageNo + "a.png");

			over = Image.createImage("/images/over1.png");
			over2 = Image.createImage("/images/over2.png");
			over3 = Image.createImage("/images/over3.png");

			againPanel = Image.createImage("/images/again.png");

			rankPanel = Image.createImage("/images/rank.png");
			nextButton = Image.createImage("/images/cont.png");

			rankTabs = Image.createImage("/images/rank2.png");
			cursorSprite = Image.createImage("/images/arrow1.png");
			rankArrowSprite = Image.createImage("/images/arrow2.png");
			Image.createImage("/images/input.png");
			Image.createImage("/images/letter1.png");
			Image.createImage("/images/letter2.png");
			rankFont = Image.createImage("/images/letter4.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Each frame first clears the screen to black and then draws the current state. Exceptions
	 * from drawing are printed and the frame is abandoned. The test-mode number is drawn outside
	 * the try block, so it appears even after a failed frame.
	 */
	protected final void paint(Graphics g) {
		try {
			g.getFont().getHeight();
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			switch (state) {
				case SPLASH_SCREEN:
					drawSplash(g);
					break;
				case MAIN_MENU:
					drawMenu(g);
					break;
				case GAME_SCREEN:
				case GAME_OVER:
					// Game and game-over frames share one drawing routine per mode, which draws
					// the board, its results panel and, for game over, the final covers.
					if (difficulty == 1) {
						drawTimedGame(g);
					} else {
						drawGame(g);
					}
					// The draw routines return with `transitionStep` at 0 only on the frame where
					// they restart the slide for game over. The game-over track therefore starts
					// once, with that slide, and is skipped when a lives game ends by finishing
					// its sixth puzzle.
					if (state == GAME_OVER && transitionStep == 0 && puzzleCount != 6) {
						playTrack(3);
					}
					break;
				case HELP_SCREEN:
					g.drawImage(bg, 0, 0, Graphics.LEFT | Graphics.TOP);
					// The help image is centred vertically and placed horizontally at `helpPos.x`.
					g.drawImage(help[0], Config.helpPos.x, (getHeight() - help[0].getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
					drawSnow(g);
					break;
				case HIGH_SCORE:
					drawRankScreen(g);
					break;
				case AGAIN_SCREEN:
					drawAgainScreen(g);
					break;
				case NAME_SCREEN:
					drawNameScreen(g);
					break;
				case TITLE_SCREEN:
					drawTitle(g);
					break;
				case ABOUT_SCREEN:
					g.drawImage(bg, 0, 0, Graphics.LEFT | Graphics.TOP);
					g.drawImage(help[1], 0, 0, Graphics.LEFT | Graphics.TOP);
					drawSnow(g);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			System.out.println("Painterror");
		}
		// debug: number of the current picture
		if (testMode == true) {
			g.setColor(0xFFFFFF);
			g.drawString(Integer.toString(level), 5, 10, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * The logo is centred. The sound choice appears only while the high-score store's fresh flag
	 * is set; `handleTitleKey` then saves the choice.
	 */
	public final void drawTitle(Graphics g) {
		int xStart2 = (this.getWidth() - logo.getWidth()) / 2;
		int yStart2 = (this.getHeight() - logo.getHeight()) / 2;

		g.drawImage(logo, xStart2, yStart2, Graphics.LEFT | Graphics.TOP);
		if (_highScores.fresh) {
			int xStart5 = (this.getWidth() - sound.getWidth()) / 2;
			int yStart5 = this.getHeight() * 2 / 3;
			g.drawImage(sound, xStart5, yStart5, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFFFF00);
			// Yellow frame around the current sound option. `soundChoice` 0 moves it 55 px to the
			// right.
			g.drawRect(xStart5 + ((soundChoice == 0) ? 55 : 0), yStart5 + 19, 26, 13);
		}
	}

	/**
	 * `splash` is null once the splash has passed or failed to load, and then nothing is drawn.
	 */
	protected final void drawSplash(Graphics g) {
		if (splash != null) {
			int xStart = (this.getWidth() - splash.getWidth()) / 2;
			int yStart = (this.getHeight() - splash.getHeight()) / 2;

			g.drawImage(splash, xStart, yStart, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * The menu image is a set of 18-px rows. Rows drawn from `menuItem2` highlight the current
	 * row, and `menuItem3` supplies the difficulty value (frames 0 and 1) and the sound value
	 * (frames 2 for off and 3 for on).
	 */
	protected final void drawMenu(Graphics g) {
		Point menuPos = new Point(((getWidth() - menuItem.getWidth()) / 2) + 10, ((getHeight() - menuItem.getHeight()) / 2));
		g.drawImage(bg, Config.backgroundPos.x, Config.backgroundPos.y, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xFFFF00);
		// The arrow sits at row `currentMenuItem` + 1, so the resume row -1 puts it on the top
		// strip.
		g.drawImage(arrowSprite, menuPos.x + Config.arrowOffset.x - 20, menuPos.y + Config.arrowOffset.y + (currentMenuItem + 1) * 18, Graphics.LEFT | Graphics.TOP);
		// Without a game to resume, rows 1–6 are copied strip by strip and the top strip, which
		// holds the resume row, is left blank. With a game to resume, the whole image is drawn.
		if (!canResume) {
			for (int i = 1; i < 7; i++) {
				drawFrameVertical(g, menuItem, menuPos.x, menuPos.y + i * 18, menuItem.getWidth(), 18, 7, i);
			}
		} else {
			g.drawImage(menuItem, menuPos.x, menuPos.y, Graphics.LEFT | Graphics.TOP);
		}
		// Highlight strip for the current row, taken from the same row position of `menuItem2`.
		drawFrameVertical(g, menuItem2, menuPos.x, menuPos.y + (currentMenuItem + 1) * 18, menuItem.getWidth(), 18, 7, currentMenuItem + 1);
		g.setColor(0xCC0000);
		if (difficulty == 0) {
			drawFrameVertical(g, menuItem3, menuPos.x + Config.difficultyItemPos.x, menuPos.y + Config.difficultyItemPos.y, menuItem3.getWidth(), 18, 4, 0);
		} else {
			drawFrameVertical(g, menuItem3, menuPos.x + Config.difficultyItemPos.x, menuPos.y + Config.difficultyItemPos.y, menuItem3.getWidth(), 18, 4, 1);
		}
		if (soundOn) {
			drawFrameVertical(g, menuItem3, menuPos.x + Config.soundItemPos.x, menuPos.y + Config.soundItemPos.y, menuItem3.getWidth(), 18, 4, 3);
		} else {
			drawFrameVertical(g, menuItem3, menuPos.x + Config.soundItemPos.x, menuPos.y + Config.soundItemPos.y, menuItem3.getWidth(), 18, 4, 2);
		}
		drawSnow(g);
	}

	// five flakes falling in their own columns, each bouncing between two bounds
	protected final void drawSnow(Graphics g) {
		int ourWidth = this.getWidth();
		int ourHeight = this.getHeight();

		// Each flake's x is replayed from a fixed start for `animTick` % period steps, bouncing
		// between two bounds, so no position is stored between frames. For example, on a 176-px
		// screen the first flake starts at 176/5/2+8 = 25 and moves 2 px per step between 0 and
		// 35.
		int marker = ourWidth / 5 / 2 + 8;
		int dir = -1;
		for (int i = 0; i < animTick % 20; i++) {
			if (marker + dir * 2 <= 0 || marker + dir * 2 >= ourWidth / 5) {
				dir = -1 * dir;
			}
			marker += dir * 2;
		}
		// y grows by (height / period + 1) per step, so a flake reaches about the bottom at the
		// end of its period. With a period of 20 and a height of 208 that is 11 px per step,
		// reaching 209 at step 19.
		g.drawImage(flake, marker, 0 + animTick % 20 * (ourHeight / 20 + 1), Graphics.LEFT | Graphics.TOP);

		int marker4 = ourWidth / 5 * 3 / 2 - 3;
		dir = 1;
		for (int i = 0; i < animTick % 80; i++) {
			if (marker4 + dir * 2 <= ourWidth / 5 || marker4 + dir * 2 >= ourWidth / 5 * 2) {
				dir = -1 * dir;
			}
			marker4 += dir * 2;
		}
		g.drawImage(flake, marker4, 0 + animTick % 80 * (ourHeight / 80 + 1), Graphics.LEFT | Graphics.TOP);

		int marker3 = ourWidth / 5 * 5 / 2 + 5;
		dir = -1;
		for (int i = 0; i < animTick % 50; i++) {
			if (marker3 + dir * 3 <= ourWidth / 5 || marker3 + dir * 3 >= ourWidth / 5 * 3) {
				dir = -1 * dir;
			}
			marker3 += dir * 3;
		}
		g.drawImage(flake, marker3, 0 + animTick % 50 * (ourHeight / 50 + 1), Graphics.LEFT | Graphics.TOP);

		int marker5 = ourWidth / 5 * 5 / 2 - 6;
		dir = 1;
		for (int i = 0; i < animTick % 40; i++) {
			if (marker5 + dir * 3 <= ourWidth * 2 / 5 || marker5 + dir * 3 >= ourWidth / 5 * 4) {
				dir = -1 * dir;
			}
			marker5 += dir * 3;
		}
		g.drawImage(flake, marker5, 0 + animTick % 40 * (ourHeight / 40 + 1), Graphics.LEFT | Graphics.TOP);

		int marker6 = ourWidth;
		dir = -1;
		for (int i = 0; i < animTick % 60; i++) {
			if (marker6 + dir * 3 <= ourWidth * 3 / 4 || marker6 + dir * 3 >= ourWidth) {
				dir = -1 * dir;
			}
			marker6 += dir * 3;
		}
		g.drawImage(flake, marker6, 0 + animTick % 60 * (ourHeight / 60 + 1), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * For each spot, clips to its cell at `tpos` and draws the tile strip shifted left by CELL_W
	 * times the tile number. The cell therefore shows tile `puzzle[i]`: for tile 3 the strip is
	 * drawn 3*CELL_W to the left.
	 */
	protected final void drawPieces(Graphics g) {
		for (int i = 0; i < 5; i++) {
			g.setClip(tpos[i].x, tpos[i].y, CELL_W, CELL_H);
			g.drawImage(imgPuzzleWithLabel, tpos[i].x - CELL_W * puzzle[i], tpos[i].y, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Draws one frame of the lives mode and advances its one-second timer.
	 */
	protected final void drawGame(Graphics g) {
		long cur = System.currentTimeMillis();
		// Ticks at most once per frame, and only when more than a second has passed, play is
		// unpaused and no puzzle switch is running.
		if (cur - lastTimeFrame > 1000 && paused == false && switchStep == -1) {
			lastTimeFrame = cur;
			sec++;
			// Moves the mark animation on. When a hit mark finishes, its spot counts as found, and
			// if that was the fifth hit (order 4) `marksLeft` becomes -1 so `run` advances the
			// puzzle.
			if (flags[2] == 0)
				flags[2] = 1;
			else if (flags[2] == 1) {
				flags[2] = 4;

				marksChecked[selectedSquare] = true;
				if (lastMarkOrder == 4) {
					marksLeft = -1;
				}
			} else if (flags[2] == 2)
				flags[2] = 3;
			else if (flags[2] == 3)
				flags[2] = 4;
			// `sec` is capped at 102, which also ends the game. The HUD shows 102 - `sec` as the
			// time remaining.
			if (sec > 102) {
				sec = 102;
				state = GAME_OVER;
			}
		}

		g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
		drawPieces(g);

		// Each found spot gets its order number on both copies. The second call moves the position
		// back by the offset between `puzzleRight` and `puzzleLeft`.
		for (int i = 0; i < 5; i++) {
			g.setColor(0xFF0000);
			if (marksChecked[i] == true) {
				drawNumber(g, markOrder[i], tpos[i].x,
						tpos[i].y, 0, false, 3);
				drawNumber(g, markOrder[i], tpos[i].x - (Config.puzzleRight.x - Config.puzzleLeft.x),
						tpos[i].y - (Config.puzzleRight.y - Config.puzzleLeft.y), 0,
						false, 3);
			}
		}

		// The mark is drawn where it was placed and mirrored onto the other copy. If it lies above
		// `puzzleRight.y` - 2 it is on the left copy, so the copy offset is added; otherwise it is
		// subtracted.
		if (flags[2] == 0) {
			drawFrameHorizontal(g, mark1, flags[0], flags[1], 16, 14, 3, 0);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 0);
			} else {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 0);
			}
		}
		if (flags[2] == 1) {
			drawFrameHorizontal(g, mark1, flags[0], flags[1], 16, 14, 3, 1);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 1);
			} else {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 1);
			}
		} else if (flags[2] == 2) {
			drawFrameHorizontal(g, mark2, flags[0], flags[1], 13, 13, 2, 0);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 0);
			} else {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 0);
			}
		} else if (flags[2] == 3) {
			drawFrameHorizontal(g, mark2, flags[0], flags[1], 13, 13, 2, 1);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 1);
			} else {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 1);
			}
		}
		g.setColor(0xFFFF00);
		g.drawImage(cursorSprite, cposX + 3, cposY, Graphics.LEFT | Graphics.TOP);
		drawHud(g);

		// covers slide open at the start of a puzzle and close at its end
		if (transitionStep < 5) {
			// During a slide, each frame covers both pictures with `grayBG` and moves the covers 9
			// px per step: apart while entering a puzzle and together at game over. Each step
			// sleeps 300 ms inside paint, so a five-step slide takes about 1.5 s of blocked
			// painting.
			transitionStep = transitionStep + 1;
			if (state == GAME_SCREEN) {
				int yStart2 = transitionStep;

				g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				drawPieces(g);
				if (yStart2 > 0) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y - 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y + 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					try {
						Thread.sleep(300);
					} catch (Exception err) {
					}
				}
				// The bars are redrawn last so that the moving covers never overlap them.
				g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			} else {
				int yStart2 = 5 - transitionStep;

				g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				drawPieces(g);
				if (yStart2 > 0) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y - 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y + 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					try {
						Thread.sleep(300);
					} catch (Exception err) {
					}
				}
				g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			}
		}
		// At game over, the first frame that finds the slide finished resets it to 0 and sets
		// `introShown`, so the covers close once. After that they are drawn fully closed.
		// `introShown` is cleared at each new game and puzzle.
		if (state == GAME_OVER) {
			if (puzzleCount == 6) {
				g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
				if (transitionStep == 5 && introShown == false) {
					transitionStep = 0;
					introShown = true;
				} else if (transitionStep == 5 && introShown == true) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(over, Config.overPos.x, Config.overPos.y,
						Graphics.LEFT | Graphics.TOP);
				// The final score is drawn on the win panel, which appears only when a lives game
				// reaches puzzle 6.
				drawNumber(
						g, score, Config.overPos.x + 70 + 10,
						Config.overPos.y + 48 + 12, 0, false, 2);
			} else if (sec == 102 || life < 0) {
				sec = 102;
				if (transitionStep == 5 && introShown == false) {
					transitionStep = 0;
					introShown = true;
				} else if (transitionStep == 5 && introShown == true) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(over2, Config.overPos.x, Config.overPos.y,
						Graphics.LEFT | Graphics.TOP);
			}
		}

		System.gc();
	}

	/**
	 * The again panel, with a three-pixel frame made of three rectangles 1 px apart around
	 * whichever of the two slider positions is chosen.
	 */
	protected final void drawAgainScreen(Graphics g) {
		g.drawImage(bg, Config.backgroundPos.x, Config.backgroundPos.y, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(againPanel, Config.againPos.x, Config.againPos.y,
				Graphics.LEFT | Graphics.TOP);
		int sliderXPos = (yesSelected == true) ? Config.sliderPos[0].x : Config.sliderPos[1].x;

		g.setColor(0xCC0066);

		g.drawRect(sliderXPos,
				Config.sliderPos[0].y, Config.sliderSize.x, Config.sliderSize.y);
		g.drawRect(sliderXPos - 1,
				Config.sliderPos[0].y - 1, Config.sliderSize.x + 2,
				Config.sliderSize.y + 2);
		g.drawRect(sliderXPos - 2,
				Config.sliderPos[0].y - 2, Config.sliderSize.x + 4,
				Config.sliderSize.y + 4);
	}

	/**
	 * Draws one frame of the timed mode, where misses and time cost the clock.
	 */
	protected final void drawTimedGame(Graphics g) {
		long cur = System.currentTimeMillis();
		// Same one-second tick as in lives mode, but it also runs the clock.
		if (cur - lastTimeFrame > 1000 && paused == false && switchStep == -1) {
			lastTimeFrame = cur;
			sec++;
			if (flags[2] == 0)
				flags[2] = 1;
			else if (flags[2] == 1) {
				flags[2] = 4;

				marksChecked[selectedSquare] = true;
				if (lastMarkOrder == 4) {
					marksLeft = -1;
				}
			} else if (flags[2] == 2)
				flags[2] = 3;
			else if (flags[2] == 3)
				flags[2] = 4;
			// Timed games start with `sec` at 2, so every tick after the start costs one second of
			// `timeLeft`.
			if (sec > 2) {
				timeLeft--;
			}
			if (sec > 102) {
				sec = 102;
				// Refunds the second this tick charged when the cap ends the game.
				timeLeft++;
				state = GAME_OVER;
			}
		}

		g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
		drawPieces(g);

		for (int i = 0; i < 5; i++) {
			g.setColor(0xFF0000);
			if (marksChecked[i] == true) {
				drawNumber(g, markOrder[i], tpos[i].x,
						tpos[i].y, 0, false, 3);
				drawNumber(g, markOrder[i], tpos[i].x - (Config.puzzleRight.x - Config.puzzleLeft.x),
						tpos[i].y - (Config.puzzleRight.y - Config.puzzleLeft.y), 0,
						false, 3);
			}
		}

		if (flags[2] == 0) {
			drawFrameHorizontal(g, mark1, flags[0], flags[1], 16, 14, 3, 0);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 0);
			} else {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 0);
			}
		}
		if (flags[2] == 1) {
			drawFrameHorizontal(g, mark1, flags[0], flags[1], 16, 14, 3, 1);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 1);
			} else {
				drawFrameHorizontal(g, mark1, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 16, 14, 3, 1);
			}
		} else if (flags[2] == 2) {
			drawFrameHorizontal(g, mark2, flags[0], flags[1], 13, 13, 2, 0);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 0);
			} else {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 0);
			}
		} else if (flags[2] == 3) {
			drawFrameHorizontal(g, mark2, flags[0], flags[1], 13, 13, 2, 1);
			if (flags[1] < (Config.puzzleRight.y - 2)) {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] + (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 1);
			} else {
				drawFrameHorizontal(g, mark2, flags[0], flags[1] - (Config.puzzleRight.y - Config.puzzleLeft.y), 13, 13, 2, 1);
			}
		}
		g.setColor(0xFFFF00);
		g.drawImage(cursorSprite, cposX + 3, cposY, Graphics.LEFT | Graphics.TOP);
		drawHud(g);

		if (transitionStep < 5) {
			transitionStep = transitionStep + 1;
			if (state == GAME_SCREEN) {
				int yStart2 = transitionStep;

				g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				drawPieces(g);
				if (yStart2 > 0) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y - 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y + 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					try {
						Thread.sleep(300);
					} catch (Exception err) {
					}
				}
				g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			} else {
				int yStart2 = 5 - transitionStep;

				g.drawImage(imgPuzzle, Config.puzzleLeft.x, Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(imgPuzzle, Config.puzzleRight.x, Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				drawPieces(g);
				if (yStart2 > 0) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y - 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y + 9 * yStart2, Graphics.LEFT | Graphics.TOP);
					try {
						Thread.sleep(300);
					} catch (Exception err) {
					}
				}
				g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bar, 4, getHeight() - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			}
		}

		if (state == GAME_OVER) {
			// `over2` is shown when the game ended at the `sec` cap with time still on the clock.
			// Any other game over shows `over3` behind closed covers.
			if (sec == 102 && timeLeft != 0) {
				sec = 102;
				if (transitionStep == 5 && introShown == false) {
					transitionStep = 0;
					introShown = true;
				} else if (transitionStep == 5 && introShown == true) {
					g.drawImage(grayBG, Config.puzzleLeft.x,
							Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
					g.drawImage(grayBG, Config.puzzleRight.x,
							Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(over2, Config.overPos.x, Config.overPos.y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(grayBG, Config.puzzleLeft.x,
						Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(grayBG, Config.puzzleRight.x,
						Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(over3, Config.overPos.x, Config.overPos.y,
						Graphics.LEFT | Graphics.TOP);
			}
		} else if (timeLeft <= 0) {
			// When the clock runs out, the game ends from inside the paint itself.
			state = GAME_OVER;
			playTrack(3);
			sec = 102;
			if (transitionStep == 5 && introShown == false) {
				transitionStep = 0;
				introShown = true;
			} else if (transitionStep == 5 && introShown == true) {
				g.drawImage(grayBG, Config.puzzleLeft.x,
						Config.puzzleLeft.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(grayBG, Config.puzzleRight.x,
						Config.puzzleRight.y, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(over3, Config.overPos.x, Config.overPos.y,
					Graphics.LEFT | Graphics.TOP);
		}

		System.gc();
	}

	/**
	 * Draws the score, the puzzle number, the time left in the puzzle, and either the lives or the
	 * clock, depending on the mode.
	 */
	protected final void drawHud(Graphics g) {
		drawNumber(
				g, score, Config.scorePos.x,
				getHeight() - bottomBarHeight + 6, 0, false, 2);
		drawNumber(g, puzzleCount, Config.levelPos.x,
				Config.levelPos.y, 0, false, 1);

		// Shows 102 - `sec` as m:ss. For example, `sec` 20 leaves 82, drawn as 1:22. `sec` is at
		// most 102, so minutes never exceed 1.
		if (102 - sec >= 60) {
			drawNumberPlain(
					g, 102 - sec - 60, Config.timerPos.x,
					Config.timerPos.y, 0, true, 1);
			drawNumberPlain(
					g, (102 - sec) / 60, Config.timerPos.x - 20,
					Config.timerPos.y, 0, false, 1);
		} else {
			drawNumberPlain(
					g, 102 - sec, Config.timerPos.x,
					Config.timerPos.y, 0, true, 1);
			drawNumberPlain(
					g, 0, Config.timerPos.x - 20,
					Config.timerPos.y, 0, false, 1);
		}

		if (difficulty == 0) {
			g.drawImage(lifeImg,
					Config.livesPos.x,
					getHeight() - bottomBarHeight + 6, Graphics.LEFT | Graphics.TOP);
			drawNumber(
					g, life, Config.livesPos.x + 25,
					getHeight() - bottomBarHeight + 6 - 1, 0, false, 1);
		} else {
			// The clock in m:ss form: 480 is drawn as 8:00 and 75 as 1:15. Below 60 the minutes
			// show as 0.
			if (timeLeft >= 60) {
				drawNumberPlain(
						g, timeLeft % 60, Config.clockPos.x,
						getHeight() - bottomBarHeight + 5, 0, true, 1);
				drawNumberPlain(
						g, timeLeft / 60, Config.clockPos.x - 20,
						getHeight() - bottomBarHeight + 5, 0, false, 1);
			} else {
				drawNumberPlain(
						g, timeLeft % 60, Config.clockPos.x,
						getHeight() - bottomBarHeight + 5, 0, true, 1);
				drawNumberPlain(
						g, 0, Config.clockPos.x - 20,
						getHeight() - bottomBarHeight + 5, 0, false, 1);
			}
		}
	}

	/**
	 * Shows the table of the current difficulty only. Each loop covers just the index equal to
	 * `difficulty`, and both tables use `scoreRowPos[0]` as their row origin.
	 */
	protected final void drawRankScreen(Graphics g) {
		g.drawImage(bg, Config.backgroundPos.x, Config.backgroundPos.y, Graphics.LEFT
				| Graphics.TOP);

		g.drawImage(rankPanel, Config.rankPos.x, (getHeight() - rankPanel.getHeight()) / 2, Graphics.LEFT
				| Graphics.TOP);
		// The two arrows are frames 0 and 1 of one 12×13 sprite strip.
		drawFrameHorizontal(g, rankArrowSprite, Config.rankArrowPos[0].x + 20, (getHeight() - rankPanel.getHeight()) / 2 + 10, 12, 13, 2, 0);
		drawFrameHorizontal(g, rankArrowSprite, Config.rankArrowPos[1].x - 20, (getHeight() - rankPanel.getHeight()) / 2 + 10, 12, 13, 2, 1);

		// The tab image holds one 15-px strip per difficulty.
		drawFrameVertical(g, rankTabs, Config.rankButtonPos.x, (getHeight() - rankPanel.getHeight()) / 2 + 8, 68, 15, 2, difficulty);

		// After a game, a continue button is drawn in the bottom-right corner.
		if (fromGame) {
			g.drawImage(nextButton,
					getWidth() - nextButton.getWidth(),
					getHeight() - nextButton.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		drawSnow(g);
		if (difficulty == 0) {
			for (int i = difficulty; i < 1; i++) {
				for (int j = 0; j < _highScores.getColumns(); j++) {
					drawNumber(
							g, _highScores.scores[i][_highScores.rank[i][j]],
							Config.rankPos.x + Config.scoreRowPos[0].x + 20,
							(getHeight() - rankPanel.getHeight()) / 2 + Config.scoreRowPos[0].y + j * 20, 8, false, 4);

					// Names are drawn one letter at a time from a 13-column, 5-row sheet.
					// `indexOfChar` gives each letter's cell, and letters are spaced one cell
					// width apart.
					char[] text = _highScores.names[i][_highScores.rank[i][j]].toCharArray();
					for (int k = 0; k < text.length; k++) {
						drawTile(g, rankFont, Config.rankPos.x + Config.scoreRowPos[0].x - 10 + k * rankFont.getWidth() / 13,
								(getHeight() - rankPanel.getHeight()) / 2 + Config.scoreRowPos[0].y + j * 20, indexOfChar(text[k]), 13, rankFont.getWidth() / 13, rankFont.getHeight() / 5);
					}
				}
			}
		} else {
			for (int i = difficulty; i < 2; i++) {
				for (int j = 0; j < _highScores.getColumns(); j++) {
					drawNumber(
							g, _highScores.scores[i][_highScores.rank[i][j]],
							Config.rankPos.x + Config.scoreRowPos[i - 1].x + 20,
							(getHeight() - rankPanel.getHeight()) / 2 + Config.scoreRowPos[i - 1].y + j * 20, 8, false, 4);

					char[] text = _highScores.names[i][_highScores.rank[i][j]].toCharArray();
					for (int k = 0; k < text.length; k++) {
						drawTile(g, rankFont, Config.rankPos.x + Config.scoreRowPos[0].x - 10 + k * rankFont.getWidth() / 13,
								(getHeight() - rankPanel.getHeight()) / 2 + Config.scoreRowPos[0].y + j * 20, indexOfChar(text[k]), 13, rankFont.getWidth() / 13, rankFont.getHeight() / 5);
					}
				}
			}
		}
	}

	/**
	 * The name-entry screen is just the input screen's buffer image, drawn at the top-left corner.
	 */
	protected final void drawNameScreen(Graphics g) {
		g.drawImage(_nameInput.getBuffer(), 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * `serviceRepaints` first completes any pending paint, then `repaint` queues the next one, so
	 * each loop tick paints at most one frame behind.
	 */
	public final void refresh() {
		try {
			serviceRepaints();
			repaint();
		} catch (Exception e) {
		}
	}

	/**
	 * The image is a vertical strip of frames, each h tall. The clip shows one w×h cell, and the
	 * image is shifted up by `which` mod `frames` cells. For example, menu row 3 with h = 18 is
	 * drawn 54 px higher. The clip is then restored to the full screen so later drawing is not
	 * cut.
	 */
	public final void drawFrameVertical(Graphics g, Image img, int x, int y, int w,
			int h, int frames, int which) {
		int offsetX = w;

		int offsetY = h;

		int sprite = which % frames;
		g.setClip(x, y, offsetX, offsetY);
		g.drawImage(img, x, y - sprite * offsetY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, this.getWidth(),
				this.getHeight());
	}

	/**
	 * Same as `drawFrameVertical`, for frames laid side by side, each w wide.
	 */
	public final void drawFrameHorizontal(Graphics g, Image img, int x, int y, int w,
			int h, int frames, int which) {
		int offsetX = w;

		int offsetY = h;

		int sprite = which % frames;
		g.setClip(x, y, offsetX, offsetY);
		g.drawImage(img, x - sprite * offsetX, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, this.getWidth(),
				this.getHeight());
	}

	/**
	 * Draws digits right-aligned from a sheet whose cells 0–9 are the digits and whose cell 10 is
	 * drawn, when `withColon` is set, one cell left of x. `space` 0 means the number's own length;
	 * a larger value pads on the left with blank cells.
	 */
	public final void drawNumber(Graphics g, int number, int x, int y, int space, boolean withColon, int type) {
		String str = number + "";
		int spaces = ((space == 0)) ? str.length() : space;
		int rem = number;
		int value = 0;
		switch (type) {
			case 1:
				if (withColon) {
					g.setClip(x - Config.digitSize1.x, y, Config.digitSize1.x, Config.digitSize1.y);
					g.drawImage(numImg, x - Config.digitSize1.x - Config.digitSize1.x * 10, y, Graphics.LEFT | Graphics.TOP);
				}
				// Takes digits from least significant upward. Digit i goes in cell (spaces - 1 -
				// i), so 305 puts 5 at x + 2w, 0 at x + w and 3 at x. Cells beyond the number's
				// length stay blank.
				for (int i = 0; i < spaces; i++) {
					value = rem % 10;
					rem = rem / 10;
					if (i < str.length()) {
						g.setClip(x + (spaces - 1 - i) * Config.digitSize1.x, y, Config.digitSize1.x, Config.digitSize1.y);
						g.drawImage(numImg, x
								+ (spaces - 1 - i) * Config.digitSize1.x
								- Config.digitSize1.x * value, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				break;
			case 2:
				if (withColon) {
					g.setClip(x - Config.digitSize2.x, y, Config.digitSize2.x, Config.digitSize2.y);
					g.drawImage(num2Img, x - Config.digitSize2.x - Config.digitSize2.x * 10, y, Graphics.LEFT | Graphics.TOP);
				}
				for (int i = 0; i < spaces; i++) {
					value = rem % 10;
					rem = (rem / 10);
					if (i < str.length()) {
						g.setClip(x + (spaces - 1 - i) * Config.digitSize2.x, y, Config.digitSize2.x, Config.digitSize2.y);
						g.drawImage(num2Img, x + (spaces - 1 - i) * Config.digitSize2.x - Config.digitSize2.x * value, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				break;
			case 3:
				for (int i = 0; i < spaces; i++) {
					value = rem % 10;
					rem = (rem / 10);
					if (i < str.length()) {
						// Types 3 and 4 start one cell further right than types 1 and 2. With
						// `space` 8, 305 fills cells 8, 7 and 6.
						g.setClip(x + (spaces - i) * Config.smallDigitSize.x, y, Config.smallDigitSize.x, Config.smallDigitSize.y);
						g.drawImage(num3Img, x + (spaces - i) * Config.smallDigitSize.x - Config.smallDigitSize.x * value, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				break;
			case 4: // ranking screen
				for (int i = 0; i < spaces; i++) {
					value = rem % 10;
					rem = (rem / 10);
					if (i < str.length()) {
						g.setClip(x + (spaces - i) * Config.digitSize4.x, y, Config.digitSize4.x, Config.digitSize4.y);
						g.drawImage(num4Img, x + (spaces - i) * Config.digitSize4.x - Config.digitSize4.x * value, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				break;
			default:
				break;
		}
	}

	// like drawNumber, but pads single digits with a leading zero
	public final void drawNumberPlain(Graphics g, int number, int x, int y, int space, boolean withColon, int type) {
		String str = number + "";
		int spaces = ((space == 0)) ? str.length() : space;
		int rem = number;
		int value = 0;
		switch (type) {
			case 1:
				// Pads a single digit with a zero cell, type 1 only. With `withColon`, the zero
				// sits at x and `spaces` grows by one, so 5 becomes ":05" with the colon at x - w
				// and the 5 at x + w. Without it, the zero sits at x - w, so a minute of 1 is
				// drawn as "01".
				if (withColon == true && number < 10) {
					g.setClip(x, y, Config.digitSize1.x, Config.digitSize1.y);
					g.drawImage(numImg, x, y, Graphics.LEFT | Graphics.TOP);
					spaces++;
				} else if (withColon == false && number < 10) {
					g.setClip(x - Config.digitSize1.x, y, Config.digitSize1.x, Config.digitSize1.y);
					g.drawImage(numImg, x - Config.digitSize1.x, y, Graphics.LEFT | Graphics.TOP);
				}
				if (withColon) {
					g.setClip(x - Config.digitSize1.x, y, Config.digitSize1.x, Config.digitSize1.y);
					g.drawImage(numImg, x - Config.digitSize1.x - Config.digitSize1.x * 10, y, Graphics.LEFT | Graphics.TOP);
				}
				for (int i = 0; i < spaces; i++) {
					value = rem % 10;
					rem = (rem / 10);
					if (i < str.length()) {
						g.setClip(x + (spaces - 1 - i) * Config.digitSize1.x, y, Config.digitSize1.x, Config.digitSize1.y);
						g.drawImage(numImg, x + (spaces - 1 - i) * Config.digitSize1.x - Config.digitSize1.x * value, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				break;
			default:
				break;
		}
	}

	// plays a track unless sound has been switched off
	private final void playTrack(int type) {
		// The stored setting is reread on every call, so the in-memory flag follows the saved
		// value. The menu toggle saves at once through `activateMenuItem`, which keeps the two
		// equal.
		soundOn = HighScoreStore.loadSoundSetting();
		if (soundOn == false) {
			return;
		}
		player.playTrack(type);
	}

	/**
	 * The x range starts at `puzzleRight.x` and is shared by both copies. Stepping to
	 * `puzzleRight.x` + 160 wraps to the first column, and stepping below the start wraps to the
	 * last cell. The equality test needs `cposX` to start at `puzzleRight.x` and move in CELL_W/2
	 * steps.
	 */
	protected final void moveCursorX(int in) {
		cposX += in;
		if (cposX == 160 + Config.puzzleRight.x) {
			cposX = Config.puzzleRight.x;
			return;
		}
		if (cposX < Config.puzzleRight.x) {
			cposX = 160 - CELL_W + Config.puzzleRight.x;
		}
	}

	/**
	 * Moving down runs through the left copy from `puzzleLeft.y` to 72 px below it, jumps to
	 * `puzzleRight.y`, runs 72 px further and wraps back to `puzzleLeft.y`. Moving up reverses
	 * this, landing half a cell above each range end. Like x, the tests rely on steps of exactly
	 * CELL_H/2.
	 */
	protected final void moveCursorY(int in) {
		cposY += in;
		if (cposY == 72 + Config.puzzleRight.y) {
			cposY = Config.puzzleLeft.y;
			return;
		}
		if (cposY == Config.puzzleRight.y - CELL_H / 2 && in < 0) {
			cposY = 72 + Config.puzzleLeft.y - CELL_H / 2;
			return;
		}
		if (cposY == 72 + Config.puzzleLeft.y) {
			cposY = Config.puzzleRight.y;
			return;
		}
		if (cposY < Config.puzzleLeft.y) {
			cposY = 72 + Config.puzzleRight.y - CELL_H / 2;
		}
	}

	/**
	 * Marks the spot under the cursor; a miss costs a life or time.
	 */
	protected final void selectPiece() {
		// Fire does nothing while play is paused or while the next puzzle is being loaded.
		if (paused)
			return;
		if (canPlace == false) return;
		boolean missed = true;

		// A mark still on screen is finished first: a running miss mark is cut to phase 4, and a
		// running hit mark's spot is marked found now instead of at the next tick.
		if (flags[2] != 0 && flags[2] != 1) {
			flags[2] = 4;
		} else {
			marksChecked[selectedSquare] = true;
		}
		// By default the mark goes under the cursor, which is where a miss is shown.
		flags[0] = cposX;
		flags[1] = cposY;

		// A spot is hit when the cursor lies inside its cell, either directly on the right copy
		// or, on the left copy, after adding the vertical offset between the copies. Only the
		// first matching spot counts. A spot already found is not a miss but scores nothing.
		for (int i = 0; i < tpos.length; i++) {
			if ((cposX - tpos[i].x < CELL_W && cposX - tpos[i].x >= 0)
					&& (((cposY - tpos[i].y < CELL_H && cposY - tpos[i].y >= 0))
					|| ((Config.puzzleRight.y - tpos[i].y + cposY - Config.puzzleLeft.y < CELL_H && Config.puzzleRight.y - tpos[i].y + cposY - Config.puzzleLeft.y >= 0)))) {

				missed = false;
				if (marksChecked[i] == false) {
					flags[0] = tpos[i].x;
					flags[1] = tpos[i].y;

					// The hit gets the next order number. In timed mode, or in lives mode when no
					// hit mark was running, it gets the full two-frame mark as long as `sec` is
					// below 92. Otherwise it skips to phase 1 and counts as found at once.
					lastMarkOrder++;
					selectedSquare = i;
					if (lastMarkOrder < 5 && flags[2] == 4 && difficulty == 0 && timeLeft > 10 && sec < 92
							|| difficulty == 1 && sec < 92) {
						flags[2] = 0;
					} else {
						flags[2] = 1;
						marksChecked[i] = true;
					}
					markOrder[i] = lastMarkOrder;

					// Each new hit removes one spot from the count, adds 50 points and starts the
					// 5-tick flash.
					marksLeft--;
					score = score + 50;
					flashTicks = 5;
				}
				break;
			}
		}

		if (missed == true) {
			flags[2] = 2;
			// A miss costs a life in lives mode. In timed mode it costs ten seconds of the clock
			// and pushes `sec` ten closer to its cap. For example, `sec` 95 becomes 105, and the
			// next tick caps it at 102 and ends the game.
			if (difficulty == 0) {
				life--;
			} else {
				if (sec < 100)
					sec = sec + 10;
				timeLeft -= 10;
			}
			if (life < 0) {
				state = GAME_OVER;
				playTrack(3);
			}
			if (score < 0) {
				score = 0;
			}
			flashTicks = 5;
		}
	}

	/**
	 * Holding a direction during play repeats the move. Fire is not repeated.
	 */
	public final void keyRepeated(int keyCode) {
		if (state == GAME_SCREEN) {
			int keyState = this.getGameAction(keyCode);

			switch (keyState) {
				case UP:
				case LEFT:
				case RIGHT:
				case DOWN:
					keyPressed(keyCode);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Left and right swap the sound option. Fire saves it only when the store's fresh flag is set,
	 * and in every case moves on to the splash screen.
	 */
	protected final void handleTitleKey(int keyCode) {
		int keyState = this.getGameAction(keyCode);
		switch (keyState) {
			case LEFT:
			case RIGHT:
				soundChoice = (soundChoice + 1) % 2;
				return;
			case FIRE:
				if (_highScores.fresh) {
					soundOn = soundChoice == 0;
					HighScoreStore.saveSoundSetting(soundOn);
				}
				state = SPLASH_SCREEN;
				break;
			default:
				break;
		}
	}

	/**
	 * Each screen handles keys differently. Most go by game action, but soft keys are matched by
	 * raw code.
	 */
	protected final void keyPressed(int keyCode) {
		switch (state) {
			case MAIN_MENU:
				navigateMenu(this.getGameAction(keyCode));
				return;
			case GAME_SCREEN: {
				// Either soft key opens the menu with the resume row (-1) highlighted.
				if (Math.abs(keyCode) == softKey1Code || Math.abs(keyCode) == softKey2Code) {
					currentMenuItem = -1;
					state = MAIN_MENU;
					playTrack(4);
				}

				int keyState = this.getGameAction(keyCode);
				// pressing 7 seven times skips to the next picture
				if (keyCode == Canvas.KEY_NUM7) {
					keyCount++;
					System.out.println(" counter7===========" + keyCount);
					if (keyCount == 7) {
						keyCount = 0;
						nextLevel();
					}
				}

				switch (keyState) {
					case UP:
						if (!paused) {
							moveCursorY(-CELL_H / 2);
						}
						break;
					case LEFT:
						if (!paused) {
							moveCursorX(-CELL_W / 2);
						}
						break;
					case RIGHT:
						if (!paused) {
							moveCursorX(CELL_W / 2);
						}
						break;
					case DOWN:
						if (!paused) {
							moveCursorY(CELL_H / 2);
						}
						break;
					case FIRE:
						selectPiece();
						break;
					default:
						break;
				}
				return;
			}
			// Any direction or fire returns from help or about to the menu.
			case HELP_SCREEN:
			case ABOUT_SCREEN: {
				int ga = this.getGameAction(keyCode);
				switch (ga) {
					case UP:
					case LEFT:
					case RIGHT:
					case DOWN:
					case FIRE:
						state = MAIN_MENU;
						break;
					default:
						break;
				}
				return;
			}
			case HIGH_SCORE: {
				// After a game, soft key 2 or fire continues to the again screen. Otherwise fire
				// returns to the menu.
				if (fromGame && Math.abs(keyCode) == softKey2Code) {
					state = AGAIN_SCREEN;
				}

				int keyState = this.getGameAction(keyCode);
				switch (keyState) {
					case LEFT:
						// Left and right swap the table shown, since there are only two
						// difficulties.
						difficulty = (difficulty == 0) ? 1 : 0;
						break;
					case RIGHT:
						difficulty = (difficulty == 0) ? 1 : 0;
						break;
					case FIRE:
						if (fromGame) {
							state = AGAIN_SCREEN;
						} else {
							state = MAIN_MENU;
						}
						break;
					default:
						break;
				}
				return;
			}
			case GAME_OVER: {
				int keyState = this.getGameAction(keyCode);
				switch (keyState) {
					case FIRE:
						// Name entry is offered only when the score beats the entry at rank
						// position 4 of that mode's table.
						if (score > _highScores.scores[difficulty][_highScores.rank[difficulty][4]]) {
							state = NAME_SCREEN;
							fromGame = true;
						} else {
							state = AGAIN_SCREEN;
						}
						break;
					default:
						break;
				}
				return;
			}
			// Yes starts a new game straight away. No returns to the menu with resume turned off
			// and the top row selected.
			case AGAIN_SCREEN: {
				int keyState = this.getGameAction(keyCode);
				switch (keyState) {
					case LEFT:
						yesSelected = !yesSelected;
						break;
					case RIGHT:
						yesSelected = !yesSelected;
						break;
					case FIRE:
						if (yesSelected == true) {
							playTrack(1);
							lastTimeFrame = System.currentTimeMillis();
							startNewGame();
							state = GAME_SCREEN;
						} else {
							state = MAIN_MENU;
							canResume = false;
							currentMenuItem = 0;
						}
						break;
					default:
						break;
				}
				return;
			}
			case NAME_SCREEN:
				// Soft key 2 stores the entered name with the score in the current mode's table,
				// then shows the rankings.
				if (Math.abs(keyCode) == softKey2Code) {
					_highScores.addScore(difficulty, _nameInput.getName(), score);
					state = HIGH_SCORE;
					return;
				}
				// All other keys go to the name input screen as game actions.
				_nameInput.handleKey(this.getGameAction(keyCode));
				break;
			case TITLE_SCREEN:
				handleTitleKey(keyCode);
				return;
			default:
				// Any key skips the splash once its images are loaded.
				if (assetsLoaded == true) {
					state = MAIN_MENU;
					return;
				}
				break;
		}
	}

	/**
	 * Rows run from 0 to 5, plus -1 while a game can be resumed. Up and down wrap around. Without
	 * resume, down from row 5 gives 6 % 6 = 0 and up from row 0 gives 5. With resume, the cycle
	 * also passes through -1.
	 */
	protected final void navigateMenu(int action) {
		switch (action) {
			case UP:
				currentMenuItem--;
				if (canResume) {
					if (currentMenuItem < -1) {
						currentMenuItem = 5;
						return;
					}
					break;
				}
				if (currentMenuItem < 0) {
					currentMenuItem = 5;
					return;
				}
				break;
			// On the difficulty row, left and right swap the mode and drop the resume option. On
			// the sound row, they switch sound and save it at once.
			case LEFT:
				if (currentMenuItem == 0) {
					difficulty--;
					if (difficulty < 0) {
						difficulty = 1;
					}
					canResume = false;
					System.out.println("type=============" + difficulty);
				}
				if (currentMenuItem == 1) {
					soundOn = !soundOn;
					activateMenuItem();
					return;
				}
				break;
			case RIGHT:
				if (currentMenuItem == 0) {
					difficulty++;
					difficulty %= 2;
					canResume = false;
				}
				if (currentMenuItem == 1) {
					soundOn = !soundOn;
					activateMenuItem();
					return;
				}
				break;
			case DOWN:
				// With resume available, down from row 5 goes to -1. Otherwise the row wraps
				// modulo 6.
				currentMenuItem++;
				if (canResume) {
					if (currentMenuItem >= 6) {
						currentMenuItem = -1;
						return;
					}
					break;
				}
				currentMenuItem %= 6;
				return;
			case FIRE:
				activateMenuItem();
				break;
			default:
				break;
		}
	}

	/**
	 * Acts on the highlighted row: -1 resumes, 0 starts a new game, 1 saves the sound setting, 2
	 * shows rankings, 3 help, 4 about, and 5 asks the MIDlet to end.
	 */
	private final void activateMenuItem() {
		switch (currentMenuItem) {
			case -1:
				// resume the running game
				lastTimeFrame = System.currentTimeMillis();
				state = GAME_SCREEN;
				playTrack(1);
				return;
			// Restarts the tick clock so the first second of play is counted from now.
			case 0:
				startNewGame();
				playTrack(1);
				lastTimeFrame = System.currentTimeMillis();
				state = GAME_SCREEN;
				return;
			case 1:
				HighScoreStore.saveSoundSetting(soundOn);
				return;
			case 2:
				state = HIGH_SCORE;
				return;
			case 3:
				state = HELP_SCREEN;
				return;
			case 4:
				state = ABOUT_SCREEN;
				return;
			case 5:
				midlet.destroyApp(true);
				break;
			default:
				break;
		}
	}

	// reads the spot coordinates: numbers separated by spaces or newlines, 10 (x, y) pairs per picture
	private final void loadLevelGrid() {
		// Reads the resource byte by byte. Digits build a decimal number, and a space (32) or
		// newline (10) stores it, so two separators in a row store a 0. Bytes below '0', such as a
		// carriage return, are skipped.
		InputStream matrixstream = getClass().getResourceAsStream("/a.txt");
		DataInputStream stream = new DataInputStream(matrixstream);

		try {
			int x = 0;
			int mesh = 0;
			// Numbers alternate x and y. Number m goes to picture m/20, spot (m/2) % 10: number 45
			// is the y of picture 2, spot 2. After 300 numbers (15 pictures × 10 spots × 2)
			// reading stops. A shorter file ends in an exception that only prints a message.
			while (mesh < 300) {
				byte input;
				if ((input = stream.readByte()) == 32) {
					if (mesh % 2 == 0) {
						pictureSpots[mesh / 20][(mesh / 2) % 10].x = x;
					} else {
						pictureSpots[mesh / 20][(mesh / 2) % 10].y = x;
					}
					mesh++;
					x = 0;
				} else if (input == 10) {
					if (mesh % 2 == 0) {
						pictureSpots[mesh / 20][(mesh / 2) % 10].x = x;
					} else {
						pictureSpots[mesh / 20][(mesh / 2) % 10].y = x;
					}
					mesh++;
					x = 0;
				} else {
					int z = input - 48;
					if (z >= 0) {
						x = x * 10 + z;
					}
				}
			}
			stream.close();
		} catch (Exception errr) {
			System.out.println("Open error");
		}
	}

	// picks 5 different spots out of the 10 of the current picture
	private final void shufflePieces(int x) {
		int cnt = 1;
		boolean can;

		// Draws random spots from 0 to 9 and retries any already chosen, until five different ones
		// are held.
		puzzle[0] = Math.abs(rnd.nextInt()) % 10;

		int candidate;

		while (cnt < 5) {
			can = true;
			candidate = Math.abs(rnd.nextInt()) % 10;
			for (int i = 0; i < cnt; i++)
				if (candidate == puzzle[i]) {
					can = false;
					break;
				}
			if (can == true) {
				puzzle[cnt] = candidate;
				cnt++;
			}
		}

		try {
			// Turns each chosen spot of the current picture into a screen position on the
			// `puzzleRight` copy. `loadLevelGrid` must have filled `pictureSpots` first.
			for (int i = 0; i < 5; i++) {
				tpos[i].x = pictureSpots[pictureIndex][puzzle[i]].x + Config.puzzleRight.x;
				tpos[i].y = pictureSpots[pictureIndex][puzzle[i]].y + Config.puzzleRight.y;
			}
		} catch (Exception e) {
			System.out.println("><");
		}
	}

	/**
	 * Resets everything for a new game in the current mode, picks the first picture, loads it,
	 * then loads the spot table and chooses the spots.
	 */
	private final void startNewGame() {
		lastMarkOrder = -1;
		timeLeft = 480;
		life = 3;
		introShown = false;
		Math.abs(rnd.nextInt());
		canPlace = true;
		flags[2] = 4;

		// Lives mode starts on one of the two first pictures. Timed mode first draws two different
		// hard pictures for the end of the round, then a first picture that is neither of them,
		// recorded as used.
		if (difficulty == 0) {
			pictureIndex = Math.abs(rnd.nextInt()) % 2;
			pictureIndex = firstPictures[pictureIndex];
			earlyEasy[0] = pictureIndex;
		} else {
			do {
				firstHardIdx = Math.abs(rnd.nextInt()) % 4;
				secondHardIdx = Math.abs(rnd.nextInt()) % 4;
				if (firstHardIdx != secondHardIdx) {
					pair[0] = hardPictures[firstHardIdx];
					pair[1] = hardPictures[secondHardIdx];
				}
			} while (firstHardIdx == secondHardIdx);
			do {
				pictureIndex = Math.abs(rnd.nextInt()) % 15;
				if (pictureIndex != pair[0] && pictureIndex != pair[1])
					earlyHard[0] = pictureIndex;
			} while ((pictureIndex == pair[0]) || (pictureIndex == pair[1]));
		}

		for (int i = 0; i < Config.gridSize.x; i++) {
			marksChecked[i] = false;
			for (int ii = 0; ii < Config.gridSize.y; ii++) {
				puzzleBoard[i][ii] = true;
			}
		}
		// The old images are released and collected before the new ones load, so two pictures are
		// not held in memory at once.
		imgPuzzle = null;
		imgPuzzleWithLabel = null;
		System.gc();
		int imageNo = pictureIndex + 1;
		try {
			level = imageNo;
			imgPuzzle = Image.createImage("/images/pic" + imageNo + ".png");
			imgPuzzleWithLabel = Image.createImage("/images/pic" + imageNo + "a.png");
		} catch (Exception e) {
			System.out.println("error");
		}

		// Timed mode waits out `startDelay` before the clock runs. Lives mode is live at once.
		if (difficulty == 1) {
			paused = true;
		} else {
			paused = false;
		}

		score = 0;
		puzzleCount = 1;
		// Timed mode starts `sec` at 2, which the clock tick in `drawTimedGame` relies on.
		if (difficulty == 0) {
			sec = 0;
		} else {
			sec = 2;
		}
		transitionStep = 0;

		marksLeft = 5;
		cposX = Config.puzzleRight.x;
		cposY = Config.puzzleRight.y;
		flashTicks = 0;
		startDelay = 40;
		switchStep = -1;
		canResume = true;

		// Cell size depends on the mode and must be set before any spot is drawn or tested.
		if (difficulty == 1) {
			CELL_W = Config.bonusSlotSize.x;
			CELL_H = Config.bonusSlotSize.y;
			loadLevelGrid();
			shufflePieces(pictureIndex);
			return;
		}
		CELL_W = Config.slotSize.x;
		CELL_H = Config.slotSize.y;
		loadLevelGrid();
		shufflePieces(pictureIndex);
	}

	/**
	 * Moves to the next puzzle. It adds the bonuses, picks an unused picture for the mode, loads
	 * it, chooses new spots and clears the marks. Both `run` (all spots found) and the 7-key
	 * shortcut call it.
	 */
	protected final void nextLevel() {
		lastMarkOrder = -1;
		flags[2] = 4;
		introShown = false;
		marksLeft = 5;
		if (difficulty == 0) {
			// Lives mode adds a time bonus of (100 - `sec`) × 10 plus 200. For example, finishing
			// at `sec` 40 adds 600 + 200 = 800.
			score = score + (100 - sec) * 10;
			sec = 1;
		} else {
			sec = 2;
		}
		transitionStep = 0;
		int candidate = 0;
		cposX = Config.puzzleRight.x;
		cposY = Config.puzzleRight.y;
		Math.abs(rnd.nextInt());
		// In lives mode, reaching 6 ends the game with the win track. `transitionStep` is set to
		// 5, so the next frame replays the closing slide.
		puzzleCount = puzzleCount + 1;

		if (difficulty == 0) {
			score += 200;
			if (puzzleCount == 6) {
				state = GAME_OVER;
				playTrack(2);
				transitionStep = 5;
			}
		} else {
			// Timed mode runs in rounds of 16. Positions 1–6 of a round add 200, positions 7–15
			// add 400, and the 16th adds 1000 and starts a new round with a cleared used list, a
			// new hard pair and a new first picture. For example, puzzle 16 adds 1000 and puzzle
			// 17 (17 % 16 = 1) adds 200.
			if (puzzleCount % 16 < 7) {
				score += 200;
			} else if (puzzleCount % 16 > 6 && (puzzleCount % 16 != 0)) {
				score += 400;
			}
			// every 16th picture starts a new round with a fresh pair of hard pictures
			if (puzzleCount % 16 == 0) {
				score += 1000;
				int i = 0;
				try {
					for (; i < 13; i++) {
						earlyHard[i] = -1;
					}
					do {
						firstHardIdx = Math.abs(rnd.nextInt()) % 4;
						candidate = Math.abs(rnd.nextInt()) % 4;
						if (firstHardIdx != candidate) {
							pair[0] = hardPictures[firstHardIdx];
							pair[1] = hardPictures[candidate];
						}
					} while (firstHardIdx == candidate);
					do {
						pictureIndex = Math.abs(rnd.nextInt()) % 15;
						if (pictureIndex != pair[0] && pictureIndex != pair[1])
							earlyHard[0] = pictureIndex;
					} while ((pictureIndex == pair[0]) || (pictureIndex == pair[1]));
				} catch (Exception _ex) {
					System.out.println("Err:" + _ex.getMessage());
				}
			}
		}

		// Lives puzzles 2–4 come from the easy list and puzzle 5 from the hard list. A pick is
		// retried until it differs from the pictures already recorded.
		if (difficulty == 0 && puzzleCount != 6) {
			while (true) {
				boolean unique = true;
				int pick;
				if (puzzleCount < 5) {
					int idx = Math.abs(rnd.nextInt()) % 9;
					pick = easyPictures[idx];
				} else {
					int idx = Math.abs(rnd.nextInt()) % 4;
					pick = hardPictures[idx];
				}
				for (int j = 0; j < puzzleCount; j++) {
					if (pick == earlyEasy[j]) {
						unique = false;
						break;
					}
				}
				if (unique) {
					pictureIndex = pick;
				}
				if (unique) {
					if (puzzleCount < 5)
						earlyEasy[puzzleCount] = pictureIndex;
					break;
				}
			}
		} else if (difficulty == 1 && puzzleCount % 16 != 0) {
			while (true) {
				boolean unique = true;
				// Round positions 1–13 take any picture outside the hard pair that is not yet
				// used. Positions 14 and 15 take the pair's two pictures in turn.
				if (puzzleCount % 16 < 14) {
					while ((candidate = Math.abs(rnd.nextInt()) % 15) == pair[0] || candidate == pair[1]) {
					}
				} else if (puzzleCount % 16 == 14) {
					candidate = pair[0];
				} else if (puzzleCount % 16 == 15) {
					candidate = pair[1];
				}
				// The used list holds at most 13 entries, so the check never reads more than 13.
				int checkCount;
				if (puzzleCount > 13)
					checkCount = 13;
				else
					checkCount = puzzleCount;
				for (int j = 0; j < checkCount; j++) {
					if (candidate == earlyHard[j]) {
						unique = false;
						break;
					}
				}
				if (unique) {
					pictureIndex = candidate;
				}
				if (unique) {
					if (puzzleCount % 16 < 13) earlyHard[puzzleCount % 16 - 1] = pictureIndex;
					break;
				}
			}
		}

		// Same image swap as in `startNewGame`. The spots are then rechosen for the new picture.
		int imageNo = pictureIndex + 1;
		imgPuzzle = null;
		imgPuzzleWithLabel = null;
		System.gc();
		try {
			level = imageNo;
			imgPuzzle = Image.createImage("/images/pic" + imageNo + ".png");
			imgPuzzleWithLabel = Image.createImage("/images/pic" + imageNo + "a.png");
		} catch (Exception error) {
			System.out.println("");
		}

		shufflePieces(pictureIndex);

		for (int i = 0; i < 5; i++) {
			marksChecked[i] = false;
		}
		// Gives the player about four seconds before the run loop unpauses play.
		startDelay = 40;
	}

	/**
	 * Returns the letter's position in `Config.LETTER_CHARS`, or -1 when it is absent.
	 */
	public final int indexOfChar(char ch) {
		for (int i = 0; i < Config.LETTER_CHARS.length; i++) {
			if (ch == Config.LETTER_CHARS[i])
				return i;
		}
		return -1;
	}

	/**
	 * The image is a grid of cells, `w` per row. Cell `which` sits at column `which` % w and row
	 * `which` / w, so with w = 13, cell 15 is column 2, row 1. The clip shows just that cell.
	 */
	protected final void drawTile(Graphics g, Image img, int x, int y, int which, int w, int offsetX,
			int offsetY) {
		int sprite = which % w;
		int sprite2 = which / w;

		g.setClip(x, y, offsetX, offsetY);
		g.drawImage(img, x - sprite * offsetX, y - sprite2 * offsetY,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * The frame loop. Each pass advances the current screen's counters, repaints, and then sleeps
	 * to keep an average pace of about 100 ms.
	 */
	public final void run() {
		long nextFrame = System.currentTimeMillis();
		Thread thisT = Thread.currentThread();
		// The loop ends once `t` no longer refers to this thread.
		while (thisT == t) {
			switch (state) {
				// On the splash screen, `sec` counts ticks. After 50 ticks (about five seconds)
				// the menu opens and the splash image is released.
				case SPLASH_SCREEN:
					sec++;
					// `menuItem` still being null shows the full image set has not been loaded
					// yet, so loading happens on the first splash tick only.
					if (menuItem == null) {
						refresh();
						playTrack(0);
						loadImages();
						assetsLoaded = true;
					}
					if (assetsLoaded == true && splash != null && sec == 50) {
						sec = 0;
						state = MAIN_MENU;
						splash = null;
					}
					break;
				case MAIN_MENU:
					animTick++;
					refresh();
					break;
				case GAME_SCREEN:
					try {
						// The flash counter runs down once per tick during play.
						if (flashTicks > 0) {
							flashTicks--;
						}
						// all spots found: move on to the next picture
						if (marksLeft == -1) {
							// Blocks fire for the switch. The loop takes ten passes with
							// `switchStep` set, which stops the timer. Because `canPlace` is true
							// again after the first pass, `nextLevel` runs exactly once, and the
							// remaining passes only repaint.
							canPlace = false;
							for (int i = 0; i < 40; i = i + 4) {
								switchStep = i;
								if (canPlace == false) {
									nextLevel();
									canPlace = true;
									if (puzzleCount != 6) {
										playTrack(1);
									}
								}
								refresh();
							}
							switchStep = -1;
						}
						// Play stays paused until `startDelay` reaches 0.
						if (startDelay > 0) {
							startDelay--;
						} else {
							paused = false;
						}
						refresh();
					} catch (Exception e) {
						System.out.println("Run time errer");
					}
					break;
				case HELP_SCREEN:
					animTick++;
					refresh();
					break;
				case HIGH_SCORE:
					animTick++;
					refresh();
					break;
				case GAME_OVER:
					refresh();
					break;
				case AGAIN_SCREEN:
					// Leaving the rankings for the again screen ends the after-game mode of the
					// rank screen.
					fromGame = false;
					refresh();
					break;
				case NAME_SCREEN:
					refresh();
					break;
				case TITLE_SCREEN:
					// When the high-score store's fresh flag is set, the title waits for fire so
					// the sound choice can be made. Otherwise it moves on by itself after 15
					// ticks.
					if (_highScores.fresh == false) {
						introTicks++;
						if (introTicks == 15) {
							state = SPLASH_SCREEN;
						}
					}
					refresh();
					break;
				case ABOUT_SCREEN:
					animTick++;
					refresh();
					break;
				default:
					break;
			}

			try {
				// Each pass targets a time 100 ms after the last target and sleeps half the gap
				// that remains. With an instant loop body the sleeps run 50, 75, 87… ms and settle
				// at 100, with the target kept 200 ms ahead.
				nextFrame += 100L;
				frameDelayMillis = Math.max(0L, (nextFrame - System.currentTimeMillis()) / 2L);
				Thread.sleep(frameDelayMillis);
			} catch (InterruptedException ex) {
			}
		}
	}
}
