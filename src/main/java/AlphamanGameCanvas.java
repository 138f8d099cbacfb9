/*
 * Runs every screen of a jump-and-shoot game on one canvas. paint picks what to draw from
 * screenState on each frame, then hands gameThread to Display.callSerially; its run repaints after
 * a frameDelay sleep, so paint itself drives the frame loop. Key handlers only change the state
 * and indexes that the next paint draws. The public on* methods are game callbacks that change
 * score, health, weapons and messages, and they set dirty flags so drawHud repaints only the HUD
 * parts that changed. Levels come from LevelLoader as a Stage, while options, the unlocked level
 * and high scores are kept in record stores that are deleted and rewritten whole.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AlphamanGameCanvas extends FullCanvas implements Runnable, GameListener {
	Sound gameSound = null;
	private boolean pauseMenuOpen = false;
	private boolean needsRedraw = true;
	private int score;
	private int lives;
	private int idleCounter = 0;
	/**
	 * Frame counter whose meaning depends on screenState. The intro, title, UFO, game-over and
	 * level-end screens each step through timed phases with it, so any switch into one of those
	 * sequences must reset it, as setState does.
	 */
	private int m_drawPhase = 0;
	private boolean weaponMenuOpen = false;
	private boolean busy = false;
	private String playerName = "";
	/**
	 * Number of scrollable rows for handleListKey: 10 for high scores, the credits length, or for
	 * help the wrapped line count that drawHelp rewrites on every frame. It is -1 until one of
	 * these sets it.
	 */
	private int listSize = -1;
	private ObjectList weaponList;
	/**
	 * The weaponList entry that shots draw from and the HUD shows. resetWeapons replaces it with a
	 * fresh entry for sprite 4 holding 20.
	 */
	private Counter currentWeapon;
	private int screenWidth;
	private int screenHeight;
	private String[] popupLines;
	/**
	 * Counts game frames up to frameInterval. Every 20 frames paint drains the bonus meter and
	 * refills the W_PL weapon by one.
	 */
	private int frameTick = 0;
	private int frameInterval = 20;
	private int defaultLevel = 1;
	private int currentLevel = 1;
	private final int maxLevel;
	private final int startLives;
	private Image titleImage;
	private int frameDelay;
	protected Thread gameThread;
	protected boolean paused;
	protected boolean ready;
	/**
	 * Frames the loading card shows before the pending load runs. It is 30 the first time and is
	 * reset to 1 afterwards, so later loads show one card frame and run on the next.
	 */
	private int m_initCounter;
	protected MIDlet midlet;
	/**
	 * Highlighted row of whichever list is open: a row of currentMenu, or a visible row of the
	 * weapon panel. handleMenuKey and handleWeaponKey wrap it at both ends.
	 */
	protected int menuIndex;
	protected int tickUnused;
	/**
	 * Index into soundLabels, where 1 holds the ON label. onEvent plays tracks only at 1, and the
	 * value is saved with autoIndex in the options4 store.
	 */
	private int soundIndex;
	/**
	 * Index into autoLabels, which puts ON at 0, so 0 means onWeapon selects a collected weapon at
	 * once.
	 */
	private int autoIndex;
	private int levelIndex;
	private LevelLoader levelLoader;
	private Stage stage;
	private int spawnX;
	private int spawnY;
	private String[] mainMenu;
	private String[] soundLabels;
	private String[] autoLabels;
	private String[] optionsMenu;
	private String[] pauseMenu;
	private String[] playMenu;
	private String[] nameEntryButtons;
	private String[] levelMenu;
	private String[] confirmTexts;
	private String[] levelNames;
	private String[] currentMenu;
	/**
	 * What STATE_LOADING does once its counter runs out: 1 loads loadingLevel, and 2 stores the
	 * entered high score and returns to the menu.
	 */
	private int loadingType;
	private int loadingLevel;
	/**
	 * Shot counter for group 1 weapons in onShot, cycling 0 to 3. The shot that finds it at 3 adds
	 * one to bonusMeter and resets it, so every fourth shot counts.
	 */
	private int computeWeapon;
	private boolean running;
	private final int originY;
	/**
	 * First row shown by the help, credits and high-score lists. resetMenu and page changes set it
	 * back to 0.
	 */
	private int scrollOffset;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int itemSpacingX;
	private int itemOffsetY;
	private int scrollY;
	private int boxWidth;
	private int boxHeight;
	private int boxOffsetY;
	private int hudOffsetY;
	/**
	 * Values stored in screenState.
	 */
	public static final byte STATE_TITLE = 1;
	public static final byte STATE_GAME = 2;
	public static final byte STATE_UNUSED_3 = 3;
	public static final byte STATE_MENU = 4;
	public static final byte STATE_UNUSED_5 = 5;
	public static final byte STATE_LEVEL_END = 6;
	public static final byte STATE_GAME_OVER = 7;
	public static final byte STATE_HIGHSCORE = 9;
	public static final byte STATE_LOADING = 11;
	public static final byte STATE_LOADING_SPRITES = 12;
	public static final byte STATE_WEAPONS = 13;
	public static final byte STATE_POPUP = 14;
	public static final byte STATE_CREDITS = 15;
	public static final byte STATE_HELP = 16;
	public static final byte STATE_INTRO = 17;
	public static final byte STATE_UFO = 18;
	public static final byte STATE_CONFIRM = 19;
	/**
	 * Holds one of the STATE_ values; paint and keyPressed both branch on it.
	 */
	protected int screenState;
	/**
	 * Weapon entry under menuIndex as drawWeaponPanel last drew it; it stays null until the panel
	 * has been painted once.
	 */
	private Counter selectedEntry;
	private int specialCount;
	private Actor specialActor;
	private Image hudBackImage;
	private Image bannerImage;
	private Image weaponImage;
	private Image lifeImage;
	/**
	 * Low-ammo blink: while the current weapon holds 5 or fewer, paint flips flashOn every
	 * flashInterval (10) frames, and drawHud shows the ammo digits only while flashOn is true.
	 */
	private boolean lowAmmoFlash;
	private int lowAmmoTick;
	private int flashInterval;
	private boolean flashOn;
	private int health;
	/**
	 * Meter from 0 to 100. Shots add to it and paint drains it every 20 frames. Reaching 99 sets
	 * bonusReady and clamps it to 100; bonusReady stays set until the meter falls below 80.
	 */
	private int bonusMeter;
	/**
	 * Dirty flags for drawHud: dirtyHud gates the whole call, and each other flag redraws one HUD
	 * region. A change must set both dirtyHud and its region's flag, or nothing is redrawn.
	 */
	private boolean dirtyHud;
	private boolean hudBackDirty;
	private boolean livesDirty;
	private boolean scoreDirty;
	private boolean healthDirty;
	private boolean meterDirty;
	private boolean ammoCountDirty;
	private boolean weaponDirty;
	private boolean levelDirty;
	private boolean bonusReady;
	/**
	 * Name-entry cursor. Rows 0 to 2 index keyChars, and row -1 is the button row, where column 0
	 * is DELETE and 1 is END. prevCol and prevRow hold the cursor as last drawn, and savedCol
	 * holds the keyboard column to return to when leaving the button row.
	 */
	private int lastCol;
	private int lastRow;
	private int prevCol;
	private int prevRow;
	private int savedCol;
	/**
	 * Set by fire during name entry so drawGameOver repaints the whole menu area once and the
	 * edited name shows.
	 */
	private boolean inputChanged;
	private int keyboardX;
	private int keyboardY;
	private int deleteX;
	private int endX;
	private int buttonY;
	/**
	 * Ten records, best first, each in the form name|score|third, where the third field is the
	 * rating-star total that insertHighScore stores. The getRecord methods split on the two
	 * separators and expect exactly this form.
	 */
	protected String[] highScores;
	protected String[] credits;
	protected String[] helpLines;
	private int previewWidth;
	private int helpPage;
	/**
	 * A 3-row by 9-column grid. drawNameEntry places cell (row, col) at keyboardX + col *
	 * keyCellWidth and keyboardY + row * keyCellHeight inside the menu area.
	 */
	private char[][] keyChars;
	private BitmapFont scoreFont;
	private BitmapFont ammoFont;
	private BitmapFont textFont;
	private BitmapFont titleFont;
	final int starCount;
	/**
	 * Star positions are kept scaled by 8 around the screen centre and are divided by starDepth
	 * when drawn, so a smaller depth throws a star further out.
	 */
	int[] starX;
	int[] starY;
	int[] starDepth;
	final int starScale;
	boolean starsReady;
	private Random random;
	/**
	 * Counts shots fired with group 0 and group 2 weapons during a level; the level-end hit ratio
	 * divides the stage's count by it.
	 */
	private int killCount;
	private String currentMessage;
	/**
	 * Typewriter state for drawMessage: messageIndex is the next character, messageTick counts
	 * frames toward charDelay, and messageWait counts the messageHold frames that a finished line
	 * stays up.
	 */
	private int messageTick;
	private int messageIndex;
	private int messageWait;
	private int messageHold;
	private int charDelay;
	/**
	 * Lines waiting behind currentMessage; onMessage appends to it and drawMessage takes from the
	 * front.
	 */
	private ObjectList messageQueue;
	private boolean messageActive;
	private int auxCounter;
	private int auxSpacing;
	private boolean auxFlag;
	private Image cursorImage;
	private boolean typingReady;
	private boolean messageBgDrawn;
	private int messageX;
	private int messageY;
	private String popupText;
	private static final int POPUP_MARGIN = 3;
	private static final int POPUP_PADDING = 3;
	private static final int POPUP_WIDTH = 162;
	private static final int POPUP_ICON_WIDTH = 32;
	private static final int POPUP_TITLE_HEIGHT = 11;
	private int stripeOffset;
	private Image monitorImage;
	private Image monitorImage2;
	private TileRegion iconRegion;
	private int blinkTick;
	private int blinkInterval;
	private boolean blinkOn;
	private int popupX;
	private int popupY;
	private int popupHeight;
	/**
	 * The popup frame and text are drawn only while this is false. Later frames repaint only the
	 * icon column and monitor image, so onPopup and closing a popup both clear it.
	 */
	private boolean popupDrawn;
	private int wipeHeight;
	private boolean skipRequested;
	private int popupId;
	private Image infoIconImage;
	private boolean infoIconVisible;
	private boolean stopMusicRequest;
	int keyCellWidth;
	int keyCellHeight;
	private String cheatInput;
	private boolean cheatEnabled;
	private int selectedIndex;
	boolean exitRequested;
	/**
	 * Highest level reachable through Continue and the level list. It is kept in the level record
	 * store and starts at 1.
	 */
	private int maxUnlocked;
	private boolean bossDefeated;
	private int ufoX;
	private int ufoY;
	private int ufoDirection;
	private Image ufoBackground;
	private int creditIndex;
	/**
	 * Health at level start, which loadStage always sets to 100, and health actually restored by
	 * pickups since then. The level-end rating combines both with current health to get the damage
	 * taken.
	 */
	private int healthAtStart;
	private int healthGained;
	/**
	 * Vertical offsets, subtracted from y 90, that make the intro dot bob as waveIndex steps
	 * through them one per frame.
	 */
	int[] waveOffsets;
	int waveIndex;
	int introX;
	/**
	 * Last ten intro dot positions, oldest first. Once all ten are filled, addTrailPoint shifts
	 * the older points out.
	 */
	int[][] trail;
	int trailCount;
	private long freeMemoryKb;
	private int ratingStars;
	private String versionSuffix;
	long memoryAtStart;
	long memoryAfterInit;
	private int confirmChoice;
	private int highscoreSpace;
	private int optionsSpace;
	private String platform;
	private boolean platformWarning;
	public static final byte TRACK_COMPLETE = 1;
	public static final byte TRACK_DIE = 2;
	public static final byte TRACK_MUSIC = 3;
	private Player alphaPlayer;
	private Player beaPlayer;
	private Player mtPlayer;
	private long lastTimeA;
	private long lastTimeB;

	/**
	 * constructor
	 */
	public AlphamanGameCanvas(MIDlet midlet) {
		// Defaults are assigned before the try, so they hold even if resource loading below throws
		// part way.
		maxLevel = 18;
		startLives = 5;
		frameDelay = 50;
		paused = false;
		ready = false;
		m_initCounter = 30;
		menuIndex = 0;
		tickUnused = 0;
		soundIndex = 1;
		autoIndex = 0;
		levelIndex = 0;
		spawnX = 23;
		spawnY = 0;
		mainMenu = new String[6];
		soundLabels = new String[2];
		autoLabels = new String[2];
		optionsMenu = new String[3];
		pauseMenu = new String[2];
		playMenu = new String[4];
		nameEntryButtons = new String[2];
		levelMenu = new String[2];
		confirmTexts = new String[4];
		levelNames = null;
		currentMenu = mainMenu;
		loadingType = -1;
		loadingLevel = -1;
		computeWeapon = 0;
		running = true;
		originY = 0;
		scrollOffset = 0;
		menuX = 0;
		menuY = 80;
		menuWidth = 176;
		menuHeight = 128;
		itemSpacingX = 10;
		itemOffsetY = 10;
		scrollY = 10;
		boxWidth = 162;
		boxHeight = 55;
		boxOffsetY = -30;
		hudOffsetY = -30;
		screenState = STATE_TITLE;
		specialCount = 0;
		hudBackImage = null;
		bannerImage = null;
		weaponImage = null;
		lifeImage = null;
		lowAmmoFlash = false;
		lowAmmoTick = 0;
		flashInterval = 10;
		flashOn = true;
		health = 100;
		bonusMeter = 0;
		dirtyHud = true;
		hudBackDirty = false;
		livesDirty = false;
		scoreDirty = false;
		healthDirty = false;
		meterDirty = false;
		ammoCountDirty = false;
		weaponDirty = false;
		levelDirty = false;
		bonusReady = false;
		lastCol = 0;
		lastRow = 0;
		prevCol = 0;
		prevRow = 0;
		savedCol = 0;
		inputChanged = false;
		keyboardX = 31;
		keyboardY = 33;
		deleteX = 10;
		endX = 168;
		buttonY = 80;
		highScores = (new String[] {
			"pixelw|4000|0", "pixelw|3500|0", "pixelw|3000|0", "pixelw|2800|0", "pixelw|2600|0", "pixelw|1500|0", "pixelw|1000|0", "pixelw|500|0", "pixelw|200|0",
			"pixelw|100|0"
		});
		credits = (new String[] {
			"alphaman", "(c) 2004 pixelworks", "---", "- code -", "alex miller", "- gfx -", "chris baker", "- sound -", "sam turner",
			"- level design -", "chris baker &", "alex miller", "- thanks to -", "tom r.", "paul h.", "eric d. s.", "", "www.pixelworks.example", ""
		});
		helpPage = 0;
		keyChars = (new char[][] {
			{
				'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'
			}, {
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'
			}, {
				'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '.'
			}
		});
		starCount = 64;
		starScale = 8;
		starsReady = false;
		killCount = 0;
		currentMessage = "";
		messageTick = 0;
		messageIndex = 0;
		messageWait = 0;
		messageHold = 70;
		charDelay = 2;
		messageActive = false;
		auxCounter = 0;
		auxSpacing = 12;
		auxFlag = true;
		typingReady = true;
		messageBgDrawn = false;
		messageX = -100;
		messageY = -100;
		popupText = "";
		stripeOffset = 0;
		blinkTick = 0;
		blinkInterval = 15;
		blinkOn = false;
		popupDrawn = false;
		wipeHeight = 0;
		skipRequested = false;
		popupId = -1;
		infoIconVisible = false;
		stopMusicRequest = false;
		keyCellWidth = 15;
		keyCellHeight = 15;
		cheatInput = "";
		cheatEnabled = false;
		selectedIndex = 0;
		exitRequested = false;
		maxUnlocked = 1;
		bossDefeated = false;
		ufoX = -50;
		ufoY = 100;
		ufoDirection = 0;
		ufoBackground = null;
		creditIndex = 0;
		healthAtStart = 0;
		healthGained = 0;
		waveOffsets = (new int[] {
			0, 1, 2, 3, 5, 6, 6, 7, 8, 9, 10, 10, 11, 12, 12, 12,
			13, 13, 13, 14, 14, 14, 14, 14, 14, 14, 14, 13, 13, 13, 12,
			12, 11, 11, 10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0
		});
		waveIndex = 0;
		introX = -5;
		trail = new int[10][2];
		trailCount = 0;
		ratingStars = 0;
		versionSuffix = "";
		confirmChoice = 0;
		platformWarning = false;
		lastTimeA = 0L;
		lastTimeB = 0L;

		try {
			memoryAtStart = Runtime.getRuntime().freeMemory();
			this.midlet = midlet;
			// The resource pack must load before anything below reads its header, images or texts.
			ResourceStore.getInstance().load("export.dat");
			// The first two header characters become the suffix that drawTitle prints after the
			// version text.
			versionSuffix = ResourceStore.getInstance().getHeader().substring(0, 2);
			platform = System.getProperty("microedition.platform");
			platform = platform.toUpperCase();
			random = new Random();
			screenWidth = getWidth();
			screenHeight = getHeight();

			weaponList = new ObjectList();
			messageQueue = new ObjectList(5);

			score = 0;
			lives = 5;

			// Stored high scores replace the built-in table only as far as records are found.
			loadHighScores();
			// loadRecords leaves an entry null when the store or record is missing, so each option
			// keeps its default unless it was stored.
			String options[] = loadRecords("options4", 2);
			if (options[0] != null)
				soundIndex = Integer.parseInt(options[0]);
			if(options[1] != null)
				autoIndex = Integer.parseInt(options[1]);

			String level[] = loadRecords("level", 1);
			if(level[0] != null)
				maxUnlocked = Integer.parseInt(level[0]);
			cursorImage = ResourceStore.getInstance().getImage("CURSOR");
			monitorImage = ResourceStore.getInstance().getImage("MON");
			monitorImage2 = ResourceStore.getInstance().getImage("MON2");
			int bigCharMap[] = {
				228, 26, 246, 27, 252, 28, 196, 26, 214, 27,
				220, 28, 46, 29
			};
			titleFont = new BitmapFont(ResourceStore.getInstance().getImage("BIGFONT"), 14, 14, 1, 33);
			titleFont.setCharMap(bigCharMap);
			int smallCharMap[] = {
				228, 64, 246, 65, 252, 66, 223, 67, 196, 64,
				214, 65, 220, 66, 46, 13
			};
			textFont = new BitmapFont(ResourceStore.getInstance().getImage("STAGEFONT"), 7, 7, 0, 1);
			textFont.setCharMap(smallCharMap);
			scoreFont = new BitmapFont(ResourceStore.getInstance().getImage("SCORE_FONT"), 9, 11, 0);
			scoreFont.setCharOffset(16);
			ammoFont = new BitmapFont(ResourceStore.getInstance().getImage("MUNCOUNTFONT"), 7, 8, -1);
			ammoFont.setCharOffset(16);
			mainMenu[0] = ResourceStore.getInstance().getText("PLAYGAME");
			mainMenu[1] = ResourceStore.getInstance().getText("OPTIONS");
			mainMenu[2] = ResourceStore.getInstance().getText("HLP");
			mainMenu[3] = ResourceStore.getInstance().getText("HIGHSCORE");
			mainMenu[4] = ResourceStore.getInstance().getText("CRED");
			mainMenu[5] = ResourceStore.getInstance().getText("EXIT");
			soundLabels[0] = ResourceStore.getInstance().getText("OFF");
			soundLabels[1] = ResourceStore.getInstance().getText("ON");
			// The auto labels run ON then OFF, the reverse of the sound labels, so autoIndex 0 is
			// the on setting.
			autoLabels[0] = ResourceStore.getInstance().getText("ON");
			autoLabels[1] = ResourceStore.getInstance().getText("OFF");
			optionsMenu[0] = ResourceStore.getInstance().getText("SOUND");
			optionsMenu[1] = ResourceStore.getInstance().getText("AUTO");
			optionsMenu[2] = ResourceStore.getInstance().getText("BACK");
			pauseMenu[0] = ResourceStore.getInstance().getText("RESUME");
			pauseMenu[1] = ResourceStore.getInstance().getText("ENDGAME");
			playMenu[1] = ResourceStore.getInstance().getText("NEWGAME");
			playMenu[0] = ResourceStore.getInstance().getText("CONTINUE");
			playMenu[2] = ResourceStore.getInstance().getText("SELECTLEVEL");
			playMenu[3] = ResourceStore.getInstance().getText("BACK");
			nameEntryButtons[0] = ResourceStore.getInstance().getText("DELETE");
			nameEntryButtons[1] = ResourceStore.getInstance().getText("END");
			levelMenu[0] = ResourceStore.getInstance().getText("LEVEL");
			levelMenu[1] = ResourceStore.getInstance().getText("BACK");
			confirmTexts[0] = ResourceStore.getInstance().getText("DELSAV1");
			confirmTexts[1] = ResourceStore.getInstance().getText("DELSAV2");
			confirmTexts[2] = ResourceStore.getInstance().getText("YES");
			confirmTexts[3] = ResourceStore.getInstance().getText("NO");
			levelLoader = new LevelLoader(this);

			// startThread only creates the Runnable wrapper; frames begin once paint hands it to
			// callSerially.
			startThread();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		memoryAfterInit = Runtime.getRuntime().freeMemory();

		// Opened with create false, so when a store doesn't exist yet, this throws and the sizes
		// not read by then stay 0. Each store is closed before the next is opened.
		try{
			RecordStore recordstore=RecordStore.openRecordStore("highscore1", false);
			highscoreSpace=recordstore.getSizeAvailable();
			recordstore.closeRecordStore();

			RecordStore recordstore1=RecordStore.openRecordStore("options4", false);
			optionsSpace=recordstore1.getSizeAvailable();
			recordstore1.closeRecordStore();
		}
		catch (Exception exception1) {
			exception1.printStackTrace();
		}

		createPlayers();
	}

	/**
	 * Creates one MIDI player per track: looping music, the level-complete jingle and the death
	 * jingle, which onEvent maps to events 3, 1 and 2. A failure is printed and leaves that player
	 * and the ones after it null.
	 */
	private void createPlayers(){
		try{
			mtPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/alph_moto_music.mid"), "audio/midi");
			alphaPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/alph_moto_complete.mid"), "audio/midi");
			beaPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/alph_moto_die.mid"), "audio/midi");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * run
	 */
	public void run() {
		// One frame step: request a repaint, then sleep frameDelay milliseconds. It runs through
		// callSerially with gameThread as the Runnable, and paint schedules it again at its end,
		// so the loop goes paint, run, paint for as long as running is true.
		if(running){
			repaint();
			try{
				Thread.sleep(frameDelay);
			}catch(InterruptedException e){}
		}
	}

	/**
	 * Damage is ignored in cheat mode and once the boss is down. Health is not clamped here, so it
	 * can go below 0.
	 */
	public void damagePlayer(int damage) {
		if (!cheatEnabled && !bossDefeated) {
			health -= damage;
			dirtyHud = true;
			healthDirty = true;
		}
	}

	/**
	 * On the four boss levels this opens popup 41, 801, 1401 or 1801 with the info icon. Closing
	 * one of those in keyPressed leads to onLevelEnd and the level-end screen.
	 */
	public void endBossFight() {
		screenState = STATE_GAME;
		if (currentLevel == 4) {
			onPopup(41, true);
		} else if (currentLevel == 8) {
			onPopup(801, true);
		} else if (currentLevel == 14) {
			onPopup(1401, true);
		} else if (currentLevel == 18) {
			onPopup(1801, true);
		}
	}

	/**
	 * Returns 0 to max inclusive; for max 176 it is the absolute value of nextInt modulo 177.
	 */
	private int randomInt(int max) {
		return Math.abs(random.nextInt()) % (max + 1);
	}

	/**
	 * Full reset for starting on a level: lives back to 5 and the HUD fully redrawn. nextLevel must
	 * run before loadStage because it builds the stage that loadStage starts; setStageTime comes
	 * last for the same reason.
	 */
	private void loadLevel(int level) {
		markAllDirty();
		ratingStars = 0;
		messageBgDrawn = false;
		messageActive = false;
		messageQueue.clear();
		health = 100;
		bonusMeter = 0;
		lives = 5;
		screenState = STATE_GAME;
		paused = false;
		nextLevel(level);
		loadStage(stage, level);
		currentLevel = level;
		resetWeapons();
		setStageTime(level);
	}

	/**
	 * Only levels 1, 4, 8, 14 and 18 get a time limit from this switch; for any other level no
	 * call is made.
	 */
	private void setStageTime(int level) {
		switch (level) {
			case 1:
				stage.setTimeLimit(666);
				break;

			case 4:
				stage.setTimeLimit(40);
				break;

			case 8:
				stage.setTimeLimit(800);
				break;

			case 14:
				stage.setTimeLimit(1400);
				break;

			case 18:
				stage.setTimeLimit(1800);
				break;

			default:
				break;
		}
	}

	/**
	 * Starts the arsenal over with a single entry, an item actor for sprite 4 holding 20. That
	 * entry becomes current and its actor joins the stage's actors, and specialCount is zeroed.
	 */
	private void resetWeapons() {
		weaponList.clear();
		currentWeapon = new Counter(this, new Actor(Actor.TYPE_ITEM, SpriteRegistry.getInstance().getSprite(4), null), 20);
		weaponList.add(currentWeapon);
		stage.getActors().add(currentWeapon.getActor());
		specialCount = 0;
	}

	/**
	 * Resets the per-level counters, picks the transition image, restarts the stage and starts the
	 * music with event 3. healthAtStart is taken after health is set to 100, so the level-end
	 * damage rating always starts from 100.
	 */
	private void loadStage(Stage level, int number) {
		System.gc();
		killCount = 0;
		health = 100;
		bonusMeter = 0;
		healthAtStart = health;
		resetWeapons();
		healthGained = 0;
		// Levels 1 to 4, 10, 11, 13, 14 and 17 use the OUT image; all others use IN.
		if ((number >= 1 && number <= 4) || number == 10 || number == 11 || number == 13 || number == 14 || number == 17) {
			level.setTransition(ResourceStore.getInstance().getImage("OUT"));
		} else {
			level.setTransition(ResourceStore.getInstance().getImage("IN"));
		}
		bossDefeated = false;
		level.pause();
		level.start();
		// Level 999 starts without the "LEVEL n ... GO" line.
		if (number != 999)
			onMessage(ResourceStore.getInstance().getText("LEVEL") + " " + number + " ... " + ResourceStore.getInstance().getText("GO"), true);
		onEvent(3);
	}

	/**
	 * Sets every HUD flag so the next drawHud repaints the whole strip, beginning with the back
	 * image.
	 */
	private void markAllDirty() {
		dirtyHud = true;
		hudBackDirty = true;
		livesDirty = true;
		scoreDirty = true;
		healthDirty = true;
		meterDirty = true;
		ammoCountDirty = true;
		weaponDirty = true;
		levelDirty = true;
	}

	/**
	 * Decides what follows a level number. Above 18 (other than 999) with lives left comes the UFO
	 * ending, with its phase and wipe reset. At 18 or below with lives, or at 999, a new stage is
	 * built. Otherwise lives go back to 5 and the level to the default, and no stage is built.
	 */
	private void nextLevel(int level) {
		if (level > 18 && level != 999 && lives > 0) {
			screenState = STATE_UFO;
			m_drawPhase = 0;
			wipeHeight = 0;
		} else
		if (level <= 18 && lives > 0 || level == 999) {
			titleImage = null;
			createStage(level);
		} else {
			setLives(5);
			currentLevel = defaultLevel;
		}
	}

	/**
	 * Loads the map into a new or reused stage, carries the old stage's player actor over through
	 * onWeapon, sets the spawn point to (23, 0) and adds each boss level's timed event.
	 */
	private void createStage(int level) {
		try {
			System.gc();

			Actor player = null;

			// The old stage's player actor is kept and passed to onWeapon after the new map loads,
			// which adds it to the new stage's actors.
			if(stage != null)
				player = stage.getActors().getPlayerActor();
			stage = levelLoader.loadMap(stage, level, screenWidth, screenHeight);

			if(player != null)
				onWeapon(player, false);
			stage.setSpawn(spawnX, spawnY);

			// Boss levels get a timed event. These are the same four levels that endBossFight,
			// setStageTime and the boss bar in paint treat specially.
			if(level == 4)
				stage.addTimedEvent(36, 8,250);
			else if(level == 8)
				stage.addTimedEvent(23, 8,600);
			else if(level == 14)
				stage.addTimedEvent(19, 8,1000);
			else if(level == 18)
				stage.addTimedEvent(12, 8,1000);

			startThread();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Restarts the typewriter at the first character; clearing messageBgDrawn makes drawMessage
	 * blank the strip before typing.
	 */
	private void showMessage(String text) {
		messageIndex = 0;
		typingReady = true;
		messageTick = 0;
		currentMessage = text;
		messageBgDrawn = false;
		messageActive = true;
	}

	/**
	 * With nothing showing, the text appears at once. With replace set and a different text, the
	 * queue is dropped and the text appears. Otherwise a text that differs from both the current
	 * line and the last queued one is appended. A text is never queued twice in a row, and
	 * replacing with the same text changes nothing.
	 */
	public void onMessage(String text, boolean replace) {
		if (!messageActive){
			showMessage(text);
		}
		else if (replace && !currentMessage.equals(text)) {
			messageQueue.clear();
			showMessage(text);
		} else if (!currentMessage.equals(text) && !text.equals(messageQueue.last()))
			messageQueue.add(text);
	}

	/**
	 * Lists only visible weapons: an entry with no ammo is skipped unless its group is 0.
	 * countWeapons, focusWeapon and selectBestWeapon apply the same rule, and menuIndex counts
	 * visible rows only, so all four must change together. The row at menuIndex is stored in
	 * selectedEntry, which handleWeaponKey uses on confirm.
	 */
	private void drawWeaponPanel(Graphics g1) {
		g1.setClip(0, 0, screenWidth, screenHeight);
		DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g1);
		// Centres the box horizontally and places it vertically at the centre plus itemOffsetY
		// plus boxOffsetY (10 - 30), which puts it 20 pixels above centre.
		int boxX = (screenWidth - boxWidth) / 2;
		int boxY = ((screenHeight - boxHeight) / 2 + itemOffsetY) + boxOffsetY;
		directgraphics.fillPolygon(new int[] {
			boxX, boxX + boxWidth, boxX + boxWidth, boxX
			}, 0, new int[] {
			boxY, boxY, boxY + boxHeight, boxY + boxHeight
			}, 0, 4, -2010231272);
		directgraphics.setARGBColor(0xff000000);
		g1.drawRect(boxX, boxY, boxWidth, boxHeight);
		int rowY = boxY + 5;
		int row = 0;
		if (weaponList.count() > 0) {
			Enumeration enumeration = weaponList.elements();

			while (enumeration.hasMoreElements()) {
				Counter entry = (Counter) enumeration.nextElement();
				// empty weapons are hidden unless they belong to group 0
				if (entry.getValue() <= 0 && entry.getActor().getSprite().getGroup() != 0) {
					continue;
				}
				// The current weapon is found by equal sprite priority, not by identity; its row
				// gets a highlight behind the ammo count.
				if (entry.getActor().getSprite().getPriority() == currentWeapon.getSprite().getPriority()) {
					g1.setColor(7178001);
					g1.setClip(20, rowY, 50, 10);
					g1.fillRect(20, rowY, 50, 10);
				}
				TileRegion tileregion = entry.getSprite().getPiece(0, Action.HUD_GFX);
				Image image = tileregion.getImage();
				g1.setClip(50, rowY, tileregion.getImageWidth(), tileregion.getBottom() - tileregion.getTop());
				g1.drawImage(image, 50, rowY - tileregion.getTop(), 20);
				// The row at menuIndex gets the name highlight and becomes selectedEntry; rows
				// advance by one text cell plus 5 pixels.
				if (row == menuIndex) {
					selectedEntry = entry;
					g1.setColor(5601869);
					g1.setClip(72, rowY, 85, 10);
					g1.fillRect(72, rowY, 85, 10);
				}
				String name = ResourceStore.getInstance().getText(entry.getSprite().getName());
				textFont.drawText(75, rowY + 1, name, g1, 0);
				// Ammo is padded to three digits, so 7 shows as 007.
				ammoFont.drawText(23, rowY + 1, padNumber(3, entry.getValue()), g1, 0);
				rowY += textFont.getCellHeight() + 5;
				row++;
			}

		} else {
			g1.setClip(50, 80, boxWidth, boxHeight);
			textFont.drawText(50, 80, "no weapons", g1, 0);
		}
	}

	/**
	 * Counts the rows drawWeaponPanel shows. handleWeaponKey wraps menuIndex within 0 to count -
	 * 1, and handleGameKey checks selectedIndex against this count before reusing it.
	 */
	private int countWeapons() {
		int count = 0;
		Enumeration enumeration = weaponList.elements();

		while (enumeration.hasMoreElements()) {
			Counter entry = (Counter) enumeration.nextElement();
			if (entry.getValue() <= 0 && entry.getActor().getSprite().getGroup() != 0)
				continue;
			count++;
		}

		return count;
	}

	/**
	 * Sets selectedIndex to the visible-row position of the entry holding this actor; with no
	 * match it is left unchanged. The match test comes before the hidden-row skip, so a hidden
	 * match still gets the position it would have. Example: with entries A (5 shots), B (0 shots,
	 * group 1) and C (3 shots), focusing C gives 1 because B is not counted.
	 */
	private void focusWeapon(Actor sprite) {
		Enumeration enumeration = weaponList.elements();
		int index = 0;

		while (enumeration.hasMoreElements()) {
			Counter entry = (Counter) enumeration.nextElement();
			if (entry.getActor().equals(sprite)) {
				selectedIndex = index;
				break;
			}
			if (entry.getValue() <= 0 && entry.getActor().getSprite().getGroup() != 0)
				continue;
			index++;
		}
	}

	/**
	 * Down or key 8 moves to the next visible row, and Up or key 2 to the previous one, both
	 * wrapping. Fire or key 5 selects the entry drawWeaponPanel last stored, closes the panel and
	 * announces the choice. With no visible rows every key is ignored.
	 */
	private void handleWeaponKey(int keyCode) {
		int action = getGameAction(keyCode);
		int count = countWeapons();
		if (count <= 0)
			return;
		if (action == 6 || keyCode == 56) {
			if (menuIndex == count - 1)
				menuIndex = 0;
			else
				menuIndex++;
		} else
		if (action == 1 || keyCode == 50) {
			if (menuIndex == 0)
				menuIndex = count - 1;
			else
				menuIndex--;
		} else
		if (action == 8 || keyCode == 53) {
			flashOn = true;
			selectedIndex = menuIndex;
			onWeapon(selectedEntry.getActor(), false);
			weaponMenuOpen = false;
			onMessage(ResourceStore.getInstance().getText(selectedEntry.getSprite().getName()) + " " + ResourceStore.getInstance().getText("AC"), false);
		}
	}

	private void drawMenu(Graphics g1) {
		// Rows start itemOffsetY below menuY and are spaced one title-font cell plus 2 pixels
		// apart.
		int lineHeight = titleFont.getCellHeight() + 2;
		if (needsRedraw) {
			// On the first draw after needsRedraw, with phase 0, the title is painted over the
			// whole screen and the phase moves to 1. Later redraws repaint only the menu area.
			// Either way the starfield is left out of the options menu.
			if (m_drawPhase > 0) {
				drawBackground(g1);
				if (!currentMenu.equals(optionsMenu))
					drawStarfield(g1, false);
				g1.setClip(menuX, menuY, menuWidth, menuHeight);
			} else {
				g1.setClip(0, 0, screenWidth, screenHeight);
				m_drawPhase = 1;
				drawTitle(g1);
				g1.setClip(menuX, menuY, menuWidth, menuHeight);
				drawBackground(g1);
				if (!currentMenu.equals(optionsMenu))
					drawStarfield(g1, false);
			}
			needsRedraw = false;
		}
		int rowY = itemOffsetY;
		for (int item = 0; item < currentMenu.length; item++) {
			// The label with its value appended is only measured. The options and level rows are
			// drawn separately below, so the centring offset applies only to plain rows.
			String label = currentMenu[item];
			if (currentMenu.equals(optionsMenu) && item == 0)
				label = label + soundLabels[soundIndex];
			else
			if (currentMenu.equals(optionsMenu) && item == 1)
				label = label + autoLabels[autoIndex];
			else
			if (currentMenu.equals(levelMenu) && item == 0)
				label = label + levelNames[levelIndex];
			int textWidth = titleFont.measureText(label);
			int offsetX = (menuWidth - textWidth) / 2;
			if (item == menuIndex) {
				g1.setColor(4733455);
				// The highlight runs from x 2 to the screen width minus 2 and is 16 pixels tall,
				// starting one pixel above the row.
				DirectUtils.getDirectGraphics(g1).fillPolygon(new int[] {
					2, screenWidth - 2, screenWidth - 2, 2
				}, 0, new int[] {
					(menuY + rowY) - 1, (menuY + rowY) - 1, ((menuY + rowY) - 1) + 16, ((menuY + rowY) - 1) + 16
				}, 0, 4, 1442315107);
				// While the auto-select row is highlighted, three help lines appear near the
				// bottom of the screen.
				if (currentMenu.equals(optionsMenu) && item == 1){
                    textFont.drawText(screenWidth/2,screenHeight - 53,ResourceStore.getInstance().getText("AS1"),g1,2);
                    textFont.drawText(screenWidth/2,screenHeight - 43,ResourceStore.getInstance().getText("AS2"),g1,2);
                    textFont.drawText(screenWidth/2,screenHeight - 33,ResourceStore.getInstance().getText("AS3"),g1,2);
                }
			}
            g1.setColor(16777215);
            if(currentMenu.equals(optionsMenu)){
                 textFont.drawText(getWidth()/2, getHeight()-20,"<"+ResourceStore.getInstance().getText("LEFT")+">/<"+ResourceStore.getInstance().getText("RIGHT")+">"+ResourceStore.getInstance().getText("LR"),g1,2);
            }
            else
                if(currentMenu.equals(pauseMenu)){
                	textFont.drawText(screenWidth/2,screenHeight-50,ResourceStore.getInstance().getText("PAU"),g1,2);
                }

			// The sound and auto rows draw the label at x 5 in the title font and the value 5
			// pixels after it in the text font; the level row leaves a 15-pixel gap.
			if (currentMenu.equals(optionsMenu) && item == 0){
                titleFont.drawText(5,menuY+rowY,currentMenu[item],g1,0);
                textFont.drawText(10+titleFont.measureText(currentMenu[item]),menuY+rowY,soundLabels[soundIndex],g1,0);
            }
			else if (currentMenu.equals(optionsMenu) && item == 1){
                titleFont.drawText(5,menuY+rowY,currentMenu[item],g1,0);
                textFont.drawText(10+titleFont.measureText(currentMenu[item]),menuY+rowY,autoLabels[autoIndex],g1,0);
              }
			else
			if (currentMenu.equals(levelMenu) && item == 0){
                titleFont.drawText(5,menuY+rowY,currentMenu[item],g1,0);
                textFont.drawText(15+titleFont.measureText(currentMenu[item]),menuY+rowY,levelNames[levelIndex],g1,0);
           	}
			else
			{
				drawAlignedText(currentMenu[item], menuX + offsetX, menuY + rowY, 20, g1);
			}
			rowY += lineHeight;
		}

		tickUnused = menuIndex;
	}

	/**
	 * Reads the field between the first and second separators: for "ABC|1500|3" that is 1500.
	 */
	private int getRecordScore(int index) {
		String record = highScores[index];
		int separator = record.indexOf("|");
		String value = record.substring(separator + 1, record.indexOf("|", separator + 1));
		int result = Integer.parseInt(value);
		return result;
	}

	/**
	 * Reads everything after the second separator, which is 3 in "ABC|1500|3".
	 */
	private int getRecordLevel(int index) {
		String record = highScores[index];
		int separator = record.indexOf("|");
		separator = record.indexOf("|", separator + 1);
		String value = record.substring(separator + 1, record.length());
		int result = Integer.parseInt(value);
		return result;
	}

	/**
	 * Reads the text before the first separator, which is ABC in "ABC|1500|3".
	 */
	private String getRecordName(int index) {
		String record = highScores[index];
		int separator = record.indexOf("|");
		String name = record.substring(0, separator);
		return name;
	}

	/**
	 * Returns the 1-based position of the first record whose score is strictly lower, or -1.
	 * Against the default table, 3200 ranks 3, 4000 ranks 2 because a tie goes below, and 100
	 * gives -1.
	 */
	private int findRank(int points) {
		int rank = -1;
		for (int index = 0; index < highScores.length; index++) {
			int recordScore = getRecordScore(index);
			if (points > recordScore) {
				rank = index + 1;
				break;
			}
		}

		return rank;
	}

	/**
	 * Clears a region by redrawing the title image under the current clip. A full-screen clip is
	 * first narrowed to the menu area, so only that part is repainted.
	 */
	private void drawBackground(Graphics g1) {
		if (g1.getClipWidth() == screenWidth && g1.getClipHeight() == screenHeight) {
			g1.setClip(menuX, menuY, menuWidth, menuHeight);
		}
		drawTitle(g1);
	}

	private void drawLoading(Graphics g1) {
		g1.setColor(16777215);
		// Sets needsRedraw so the menu draws its full background again after loading.
		needsRedraw = true;
		g1.setClip(0, 0, screenWidth, screenHeight);
		drawBackground(g1);
		if (loadingType == 1) {
			textFont.drawText(screenWidth / 2, (screenHeight - 25),
					ResourceStore.getInstance().getText("LOADING") + " " + ResourceStore.getInstance().getText("LEVEL") + " " + loadingLevel, g1, 2);
			textFont.drawText(getWidth() / 2, (getHeight() - 35), ResourceStore.getInstance().getText("STARTUP"), g1, 2);
		} else
		if (loadingType == 2) {
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 15), ResourceStore.getInstance().getText("SHS"), g1, 2);
		}
	}

	/**
	 * Shows up to nine records from scrollOffset, ten pixels apart, each as rank, name, score and
	 * third field.
	 */
	private void drawHighScores(Graphics g1) {
		g1.setClip(0, 0, getWidth(), getHeight());
		g1.setColor(16777215);
		drawTitle(g1);
		int rowY = scrollY + 5;
		int index = scrollOffset;
		int shown = 0;
		titleFont.drawText(getWidth() / 2, (menuY - 10), ResourceStore.getInstance().getText("HIGHSCORE"), g1, 2);
		g1.drawImage(ResourceStore.getInstance().getImage("GOOD"), (getWidth() - 10 - ResourceStore.getInstance().getImage("GOOD").getWidth()), menuY + 5, 20);
		for (; index < highScores.length && shown < 9; shown++, index++) {
			textFont.drawText(10, menuY + rowY, String.valueOf(index + 1), g1, 0);
			textFont.drawText(27, menuY + rowY, getRecordName(index), g1, 0);
			textFont.drawText(getWidth() - 40, menuY + rowY, String.valueOf(getRecordScore(index)), g1, 1);
			textFont.drawText(getWidth() - 10, menuY + rowY, String.valueOf(getRecordLevel(index)), g1, 1);
			rowY += 10;
		}

		drawHelpFooter(g1);
	}

	private void drawCredits(Graphics g1) {
		g1.setClip(0, 0, getWidth(), getHeight());
		g1.setColor(16777215);
		drawTitle(g1);
		// Shows up to nine credit lines from scrollOffset, centred and ten pixels apart.
		int rowY = scrollY;
		int index = scrollOffset;
		int shown = 0;
		titleFont.drawText(getWidth() / 2, (menuY - 10), ResourceStore.getInstance().getText("CRED"), g1, 2);
		for (; index < credits.length && shown < 9; shown++, index++) {
			textFont.drawText(getWidth() / 2, menuY + rowY, credits[index], g1, 2);
			rowY += 10;
		}

		drawHelpFooter(g1);
	}

	private void drawHelp(Graphics g1) {
		g1.setClip(0, 0, getWidth(), getHeight());
		g1.setColor(16777215);
		drawTitle(g1);
		int rowY = scrollY;
		titleFont.drawText(getWidth() / 2, (menuY - 10), ResourceStore.getInstance().getText("HLP"), g1, 2);
		// The page counter halves both numbers: 26 entries make 13 pages, and helpPage 4 reads as
		// 3/13.
		textFont.drawText(getWidth() - 2, menuY, (helpPage / 2 + 1) + "/" + helpLines.length / 2, g1, 1);
		String lines[] = wrapText(helpLines[helpPage + 1], textFont, getWidth());
		// The even entry is a sprite id, and the odd entry after it is that page's text.
		int spriteId = Integer.parseInt(helpLines[helpPage]);
		Sprite sprite = SpriteRegistry.getInstance().getSprite(spriteId);
		TileRegion tileregion;
		int imageWidth;
		// Character sprites use the UP_LEFT piece width; others use the sprite's getExtra as
		// width.
		if (sprite.isCharacter()) {
			tileregion = sprite.getPiece(0, Action.UP_LEFT);
			imageWidth = tileregion.getImageWidth();
		} else {
			tileregion = sprite.getPiece(0, Action.COLLECTABLE);
			imageWidth = sprite.getExtra();
		}
		// The wrapped line count becomes the scroll limit that handleListKey uses for help.
		listSize = lines.length;
		DirectUtils.getDirectGraphics(g1).fillPolygon(new int[] {
			0, getWidth(), getWidth(), 0
		}, 0, new int[] {
			menuY + rowY, menuY + rowY, (menuY + 35) + rowY, (menuY + 35) + rowY
		}, 0, 4, -2010231272);
		// Centres the image vertically in the 35-pixel band; a region 21 pixels high sits 7 pixels
		// down.
		int offsetY = (35 - tileregion.getHeight()) / 2;
		g1.setClip(getWidth() / 2 - imageWidth / 2, menuY + rowY + offsetY, imageWidth, tileregion.getHeight());
		g1.drawImage(tileregion.getImage(), getWidth() / 2 - imageWidth / 2, (menuY + rowY + offsetY) - tileregion.getTop(), 20);
		// Shows at most four wrapped lines from scrollOffset, starting 40 pixels below the band's
		// top.
		for (int line = scrollOffset; line < scrollOffset + 4; line++)
			if (line < lines.length) {
				textFont.drawText(getWidth() / 2, menuY + 40 + rowY, lines[line], g1, 2);
				rowY += 10;
			}

        g1.setClip(0,menuY+menuHeight-31,getWidth(),24);
        g1.setColor(4733455);
        g1.fillRect(menuX + 4, menuY + menuHeight - 29, getWidth() - 8, 17);
        textFont.drawText(getWidth()/2, (menuY + menuHeight - 28),"<"+ResourceStore.getInstance().getText("LEFT")+">/<"+ResourceStore.getInstance().getText("RIGHT")+">"+ResourceStore.getInstance().getText("LR2"),g1,2);
        textFont.drawText(getWidth()/2, menuY + menuHeight- 20,"<"+ResourceStore.getInstance().getText("UP")+">/<"+ResourceStore.getInstance().getText("DOWN")+">"+ResourceStore.getInstance().getText("LR3"),g1,2);

    }

	/**
	 * Paints the footer strip with the Up/Down scroll hint used by the list screens.
	 */
	private void drawHelpFooter(Graphics g1) {
        g1.setClip(0,menuY+menuHeight-21,screenWidth,14);
        g1.setColor(4733455);
        g1.fillRect(5,menuY+menuHeight-21,screenWidth-10,9);
        textFont.drawText(getWidth()/2, menuY + menuHeight- 20,"<"+ResourceStore.getInstance().getText("UP")+">/<"+ResourceStore.getInstance().getText("DOWN")+">"+ResourceStore.getInstance().getText("LR3"),g1,2);
    }

	private void enterGameOver() {
		screenState = STATE_GAME_OVER;
		// The request is set only while a stage exists; paint's game branch just clears it.
		if (stage != null)
			stopMusicRequest = true;
		System.gc();
		stopMusic();
		needsRedraw = true;
	}

	/**
	 * Phases 0 to 49 show the score summary. Phase 50 either returns to the menu or continues.
	 * Phases 51 to 69 announce the rank, and 70 clears the area. From 71 on, name entry takes
	 * over.
	 */
	private void drawGameOver(Graphics g1) {
		g1.setColor(16777215);
		if (needsRedraw) {
			if (m_drawPhase > 0) {
				if (inputChanged) {
					g1.setClip(menuX, menuY, menuWidth, menuHeight);
					inputChanged = false;
					m_drawPhase = 71;
				} else if (prevRow == -1 && prevCol == 0) {
					g1.setClip(menuX + deleteX, menuY + buttonY, titleFont.measureText(nameEntryButtons[0]), 25);
				} else if (prevRow == -1 && prevCol == 1) {
					g1.setClip(menuX + endX, menuY + buttonY, titleFont.measureText(nameEntryButtons[1]), 25);
				} else {
					g1.setClip(menuX + prevCol * keyCellWidth + keyboardX - 2, (menuY + prevRow * keyCellHeight + keyboardY) - 1, 25, 25);
				}
				drawBackground(g1);
				g1.setClip(menuX, menuY, menuWidth, menuHeight);
			} else {
				g1.setClip(0, 0, screenWidth, screenHeight);
				drawTitle(g1);
				drawBackground(g1);
			}
			needsRedraw = false;
		}
		if (m_drawPhase >= 0 && m_drawPhase < 50) {
			titleFont.drawText(getWidth() / 2, (menuY + itemOffsetY), ResourceStore.getInstance().getText("GOVR"), g1, 2);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 30), ResourceStore.getInstance().getText("YSC"), g1, 2);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 40), String.valueOf(score), g1, 2);
			g1.drawImage(ResourceStore.getInstance().getImage("GOOD"), getWidth() / 2 - ResourceStore.getInstance().getImage("GOOD").getWidth() / 2, menuY + itemOffsetY + 60,
				20);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 72), String.valueOf(ratingStars), g1, 2);
		} else
		if (m_drawPhase == 50) {
			g1.setClip(menuX, menuY, menuWidth, menuHeight);
			drawBackground(g1);
			// A score that would not rank, level 999 or cheat mode ends the sequence here and goes
			// back to the menu with the score cleared.
			if (findRank(score) == -1 || currentLevel == 999 || cheatEnabled) {
				resetMenu();
				m_drawPhase = 0;
				screenState = STATE_MENU;
				score = 0;
			}
		} else
		if (m_drawPhase > 50 && m_drawPhase < 70) {
			g1.setClip(0, 0, screenWidth, screenHeight);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 50), ResourceStore.getInstance().getText("YSM1"), g1, 2);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 60), ResourceStore.getInstance().getText("YSM2"), g1, 2);
			textFont.drawText(getWidth() / 2, (menuY + itemOffsetY + 70), ResourceStore.getInstance().getText("YSM3") + " #" + findRank(score), g1, 2);
		} else
		if (m_drawPhase == 70) {
			g1.setClip(menuX, menuY, menuWidth, menuHeight);
			drawBackground(g1);
		} else
		if (m_drawPhase > 70) {
			drawNameEntry(g1);
			return;
		}
		m_drawPhase++;
	}

	public void onHit(int points) {
		score += points;
		scoreDirty = true;
		dirtyHud = true;
	}

	private void drawNameEntry(Graphics g1) {
		// Redraws only when the cursor moved or phase 71 asks for a full draw. It draws the letter
		// grid, the rank, and the name between two markers from sprite 8. The item under the
		// cursor is drawn in the title font and the others in the text font. Saving the cursor
		// into prevCol and prevRow at the end lets drawGameOver clear the old cell next time.
		if (prevCol != lastCol || prevRow != lastRow || m_drawPhase == 71) {
			m_drawPhase = 72;
			g1.setClip(menuX, menuY, menuWidth, menuHeight);
			g1.setColor(16777215);
			for (int row = 0; row < keyChars.length; row++) {
				for (int col = 0; col < keyChars[0].length; col++) {
					textFont.drawText(menuX + col * keyCellWidth + keyboardX, menuY + row * keyCellHeight + keyboardY, String.valueOf(keyChars[row][col]), g1, 0);
				}
			}
			titleFont.drawText(screenWidth / 2, menuY + itemOffsetY - 20, ResourceStore.getInstance().getText("YSM3"), g1, 2);
			textFont.drawText(screenWidth / 2, menuY + itemOffsetY - 20 + titleFont.getCellHeight(), String.valueOf(findRank(score)), g1, 2);
			textFont.drawText(screenWidth / 2, menuY + itemOffsetY - 20 + titleFont.getCellHeight() * 2, playerName, g1, 2);
			Sprite sprite = SpriteRegistry.getInstance().getSprite(8);
			TileRegion tileregion = sprite.getPiece(0, Action.UP_LEFT);
			// The marker on the right sits 7 pixels past the centred name's end; the one on the
			// left ends where the name begins.
			int rightX = (screenWidth - textFont.measureText(playerName)) / 2 + textFont.measureText(playerName) + 7;
			int markerY = (menuY + itemOffsetY - 20 + titleFont.getCellHeight() * 2) - tileregion.getHeight() / 2;
			g1.setClip(rightX, markerY, tileregion.getImageWidth(), tileregion.getHeight());
			g1.drawImage(tileregion.getImage(), rightX, markerY - tileregion.getTop(), 20);
			TileRegion tileregion1 = sprite.getPiece(0, Action.UP_RIGHT);
			int leftX = (screenWidth - textFont.measureText(playerName)) / 2 - tileregion1.getImageWidth();
			g1.setClip(leftX, markerY, tileregion1.getImageWidth(), tileregion1.getHeight());
			g1.drawImage(tileregion1.getImage(), leftX, markerY - tileregion1.getTop(), 20);
			if (lastRow == -1 && lastCol == 0) {
				g1.setClip(0, menuY + buttonY, screenWidth, titleFont.getCellHeight());
				drawBackground(g1);
				titleFont.drawText(deleteX, menuY + buttonY, nameEntryButtons[0], g1, 0);
				textFont.drawText(endX, menuY + buttonY, nameEntryButtons[1], g1, 1);
			} else if(lastRow == -1 && lastCol == 1){
				g1.setClip(0, menuY + buttonY, screenWidth, titleFont.getCellHeight());
				drawBackground(g1);
				titleFont.drawText(endX, menuY + buttonY, nameEntryButtons[1], g1, 1);
				textFont.drawText(deleteX, menuY + buttonY, nameEntryButtons[0], g1, 0);
			}else{
				g1.setClip(menuX + lastCol * keyCellWidth + keyboardX, menuY + lastRow * keyCellHeight + keyboardY, titleFont.getCellWidth(), titleFont.getCellHeight());
				drawBackground(g1);
				drawAlignedText(String.valueOf(keyChars[lastRow][lastCol]), menuX + lastCol * keyCellWidth + keyboardX, menuY + lastRow * keyCellHeight + keyboardY, 20, g1);
				g1.setClip(0, menuY + buttonY, screenWidth, titleFont.getCellHeight());
				drawBackground(g1);
				textFont.drawText(endX, menuY + buttonY, nameEntryButtons[1], g1, 1);
				textFont.drawText(deleteX, menuY + buttonY, nameEntryButtons[0], g1, 0);
			}
			prevCol = lastCol;
			prevRow = lastRow;
		}
	}

	private void drawMessage(Graphics g1) {
		// One character appears per charDelay (2) frames. A frame draws the next character and
		// clears typingReady, and the tick reaching 2 advances the index. A 10-character line
		// therefore types in 20 frames, then holds for 70 before the next queued line replaces it
		// or the strip is released.
		if (messageActive) {
			g1.setClip(0, screenHeight - 20, screenWidth, 20);
			g1.setColor(0);
			if (!messageBgDrawn) {
				g1.fillRect(0, screenHeight - 20, screenWidth, 20);
				messageBgDrawn = true;
			}
			if (messageIndex < currentMessage.length() && typingReady) {
				// Characters go at a fixed y of 195 and x = 5 + index * cell width, so each frame
				// draws only the new character.
				textFont.drawText(5 + (messageIndex * textFont.getCellWidth()), 195, currentMessage.substring(messageIndex, messageIndex + 1), g1, 0);
				messageTick++;
				typingReady = false;
			} else if (messageIndex < currentMessage.length() && !typingReady) {
				messageTick++;
			} else {
				messageWait++;
				if (messageWait >= messageHold) {
					messageWait = 0;
					messageTick = 0;
					messageIndex = 0;
					messageX = -100;
					messageY = -100;
					if (messageQueue.count() > 0) {
						currentMessage = (String)messageQueue.get(0);
						messageQueue.removeAt(0);
						messageBgDrawn = false;
					} else {
						currentMessage = "";
						messageActive = false;
					}
				}
			}

			if (messageTick >= charDelay) {
				typingReady = true;
				messageIndex++;
				messageTick = 0;
			}
		}
	}

	/**
	 * Keeps the newest point last. Once the array is full, entries 1 to 9 move down one place and
	 * the new point fills slot 9.
	 */
	private void addTrailPoint(int x, int y) {
		if (trailCount < trail.length) {
			trail[trailCount][0] = x;
			trail[trailCount][1] = y;
			trailCount++;
		} else {
			for (int i = 0; i < 9; i++) {
				trail[i][0] = trail[i + 1][0];
				trail[i][1] = trail[i + 1][1];
			}
			trail[9][0] = x;
			trail[9][1] = y;
		}
	}

	/**
	 * paint
	 */
	public void paint(Graphics g) {
        // All drawing runs inside the try, so a failing frame only prints a trace, and the code
        // after the try still schedules the next frame. Branches that return early from inside the
        // try must call callSerially themselves, or the loop stops.
        try {
            if (gameThread != null && screenState == STATE_GAME) {

                // At 5 or fewer shots the weapon region is redrawn on every frame so the blink
                // shows.
                if(currentWeapon != null && currentWeapon.getValue() <= 5){
                    lowAmmoFlash = true;
                    dirtyHud = true;
                    weaponDirty = true;
					lowAmmoTick++;

                    if(lowAmmoTick == flashInterval){
                        lowAmmoTick = 0;
						flashOn = !flashOn;
                    }
                }

				if (dirtyHud) {
					drawHud(g);
				}

				if(stage != null){
					if(messageActive){
						// While a message is showing, the stage is drawn with 20 passed in,
						// matching the 20-pixel strip that drawMessage paints at the bottom.
						stage.drawStage(g, 20);
					}else
						stage.drawStage(g, 0);
				}
				drawMessage(g);

				frameTick++;
				if (frameTick >= frameInterval) {
					frameTick = 0;
					// Drains 4 per step at 80 and above, 8 below that. From 100 that gives 96, 92,
					// 88, 84, 80, then 76, which falls under 80 and clears bonusReady with a
					// message, after six steps of 20 frames.
					if (bonusMeter >= 80) {
						bonusMeter -= 4;
					} else {
						bonusMeter -= 8;
					}
					dirtyHud = true;
					meterDirty = true;
					if (bonusMeter < 0) {
						bonusMeter = 0;
					}
					// The W_PL weapon refills by one each step, up to 999, and stops blinking once
					// it holds 5 or more.
					if (currentWeapon != null && currentWeapon.getSprite().getName().equals("W_PL")) {
						if (currentWeapon.getValue() < 999)
							currentWeapon.add(1);
						if (currentWeapon.getValue() >= 5)
							lowAmmoFlash = false;
						dirtyHud = true;
						weaponDirty = true;
					}
					if (bonusMeter < 80 && bonusReady) {
						bonusReady = false;
						onMessage(ResourceStore.getInstance().getText("WPRD"), false);
					}
				}
				if (weaponMenuOpen) {
					drawWeaponPanel(g);
				}

				if (currentLevel == 4 || currentLevel == 8 || currentLevel == 14 || currentLevel == 18) {
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(16235529);
					textFont.drawText(172, 36, ResourceStore.getInstance().getText("THEBOSS"), g, 1);
					g.drawRect(103, 25, 70, 6);
					g.setColor(16241248);
					// Scales the boss bar to 67 pixels. With a maximum of 200 the unit is 2985, so
					// full health gives 67 and 100 health gives 33.
					int fullbarunit = stage.getBoss().getMaxHealth() * 1000 / 67;
					g.fillRect(105, 27, stage.getBoss().getHealth() * 1000 / fullbarunit, 3);
					// Below 30 health the boss is killed here, and bossDefeated makes damagePlayer
					// ignore further damage.
					if (stage.getBoss().getHealth() < 30) {
						stage.getBoss().die();
						bossDefeated = true;
					}
				}
				if (stopMusicRequest) {
					stopMusicRequest = false;
				}
			} else if (screenState == STATE_POPUP) {
				drawPopup(g);
				drawMessage(g);
			} else
			if (screenState == STATE_INTRO) {
				// On its first frame the intro speeds the loop up to a 20 ms delay.
				if (m_drawPhase == 0) {
					frameDelay = 20;
					startThread();
				}
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(16777215);
				g.fillRect(introX, 90 - waveOffsets[waveIndex], 2, 2);
				g.setClip(0, 0, introX, screenHeight);
				if (introX == 0)
					introX = 1;
				textFont.setClipLimit(introX);
				textFont.setSpacing(3);
				textFont.drawText(screenWidth / 2, 80, "pixelworks", g, 2);
				textFont.setSpacing(0);
				textFont.setClipLimit(0);
				addTrailPoint(introX, 90 - waveOffsets[waveIndex]);
				for (int i = 0; i < trailCount; i++) {
					// The trail fades from the newest point, at 235 in green and blue, down to 55
					// for the tenth-newest, in steps of 20.
					g.setColor(0, 255 - (trailCount - i) * 20, 255 - (trailCount - i) * 20);
					g.fillRect(trail[i][0], trail[i][1], 2, 2);
				}

				introX++;
				waveIndex++;
				// waveIndex wraps back to 0 when it reaches 45.
				if (waveIndex >= waveOffsets.length - 1)
					waveIndex = 0;
				m_drawPhase++;
				// After 200 frames the delay becomes 30 ms and the title screen takes over.
				if (m_drawPhase > 200) {
					frameDelay = 30;
					screenState = STATE_TITLE;
					m_drawPhase = 0;
				}
			} else
			if (screenState == STATE_TITLE) {
				g.setColor(16777215);
				if (titleImage == null) {
					titleImage = ResourceStore.getInstance().getImage("TITLE");
				}
				g.drawImage(titleImage, 0, 0, 20);

				m_drawPhase++;
				// The title image shows for 40 frames; then the loading text is drawn and the next
				// paint loads sprites.
				if (m_drawPhase > 40) {
					m_drawPhase = 0;
					titleImage = null;
					setState(STATE_LOADING_SPRITES);
					int cellHeight = textFont.getCellHeight();
					textFont.drawText(getWidth() / 2, getHeight() - 6 * cellHeight, ResourceStore.getInstance().getText("LOADING"), g, 2);
					textFont.drawText(getWidth() / 2, getHeight() - 4 * cellHeight, ResourceStore.getInstance().getText("STANDBY"), g, 2);
				}
			} else
			if (screenState == STATE_LOADING_SPRITES) {
				// Runs once: loadSprites, free memory noted in KB, then the menu.
				System.gc();
				loadSprites();
				freeMemoryKb = Runtime.getRuntime().freeMemory() / 1024;
				setState(STATE_MENU);
				repaint();
			} else
			if (screenState == STATE_MENU) {
				// Makes sure the frame-loop wrapper exists whenever the menu is up.
				startThread();
				drawTitle(g);
				if (!currentMenu.equals(optionsMenu)) {
					drawStarfield(g, true);
				}
				drawMenu(g);
			} else
			if (screenState == STATE_CONFIRM) {
				drawTitle(g);
				drawStarfield(g, true);
				titleFont.drawText(getWidth() / 2, 100, confirmTexts[0], g, 2);
				titleFont.drawText(getWidth() / 2, 120, confirmTexts[1], g, 2);
				// The chosen answer is drawn in the title font and the other in the text font; 1
				// means Yes.
				if (confirmChoice == 1) {
					titleFont.drawText(20, 160, confirmTexts[2], g, 0);
					textFont.drawText(getWidth() - 20, 160, confirmTexts[3], g, 1);
				} else {
					titleFont.drawText(getWidth() - 20, 160, confirmTexts[3], g, 1);
					textFont.drawText(20, 160, confirmTexts[2], g, 0);
				}
			} else
			if(screenState == STATE_WEAPONS){
				drawWeaponPanel(g);
			} else
			if (screenState == STATE_UFO) {
				int wipeEnd = 65;
				// The background is clipped to the band between the black wipe bars, so anything
				// drawn in the bars stays until one of the fills below covers it.
				g.setClip(0, wipeHeight, screenWidth, screenHeight - wipeHeight * 2);
				if (m_drawPhase <= 1)
					ufoBackground = ResourceStore.getInstance().getImage("OUT");
				g.drawImage(ufoBackground, 0, 0, 20);

				Image image = ResourceStore.getInstance().getImage("UFO");
				// For phases 2 to 64 each bar grows by one pixel, reaching 63 pixels.
				if (m_drawPhase > 1 && m_drawPhase < wipeEnd) {
					g.setColor(0);
					g.setClip(0, 0, getWidth(), getHeight());
					g.fillRect(0, 0, getWidth(), wipeHeight);
					g.fillRect(0, getHeight() - wipeHeight, getWidth(), wipeHeight);
					wipeHeight++;
				} else
				if (m_drawPhase >= wipeEnd) {
					g.setClip(0, 0, getWidth(), getHeight());
					g.drawImage(ResourceStore.getInstance().getImage("EMB"), screenWidth / 2 - ResourceStore.getInstance().getImage("EMB").getWidth() / 2, 20, 20);
					textFont.drawText(screenWidth / 2, 5, ResourceStore.getInstance().getText("HIT"), g, 2);
					// The bottom bar is blanked just before each text page, so every page is drawn
					// once and then persists.
					if (m_drawPhase == wipeEnd + 1 || m_drawPhase == wipeEnd + 201 || m_drawPhase == wipeEnd + 401 || m_drawPhase == wipeEnd + 501) {
						g.setColor(0);
						g.fillRect(0, getHeight() - wipeHeight, getWidth(), wipeHeight);
					}
					if (m_drawPhase == wipeEnd + 2) {
						textFont.drawText(screenWidth / 2, 160, ResourceStore.getInstance().getText("E1"), g, 2);
						textFont.drawText(screenWidth / 2, 170, ResourceStore.getInstance().getText("E2"), g, 2);
						textFont.drawText(screenWidth / 2, 180, ResourceStore.getInstance().getText("E3"), g, 2);
						textFont.drawText(screenWidth / 2, 190, ResourceStore.getInstance().getText("E4"), g, 2);
					} else if (m_drawPhase == wipeEnd + 202) {
						textFont.drawText(screenWidth / 2, 160, ResourceStore.getInstance().getText("E5"), g, 2);
						textFont.drawText(screenWidth / 2, 170, ResourceStore.getInstance().getText("E6"), g, 2);
						textFont.drawText(screenWidth / 2, 180, ResourceStore.getInstance().getText("E7"), g, 2);
						textFont.drawText(screenWidth / 2, 190, ResourceStore.getInstance().getText("E8"), g, 2);
					} else if (m_drawPhase == wipeEnd + 402) {
						textFont.drawText(screenWidth / 2, 160, ResourceStore.getInstance().getText("E9"), g, 2);
					} else if (m_drawPhase > wipeEnd + 502 && m_drawPhase < wipeEnd + 600) {
						textFont.drawText(screenWidth / 2, 160, credits[creditIndex], g, 2);
					} else if (m_drawPhase == wipeEnd + 600) {
						m_drawPhase = wipeEnd + 500;
						creditIndex++;
						if (creditIndex >= credits.length)
							creditIndex = 0;
					}
				}
				DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
				// Moves 2 pixels per frame and is drawn mirrored (flag 8192 is horizontal flip) on
				// the way back. It turns past width + 50, and each return past -70 swaps the
				// background between OUT and IN.
				if (ufoDirection == 0) {
					directgraphics.drawImage(image, ufoX, ufoY, 20, 0);
				} else
					directgraphics.drawImage(image, ufoX, ufoY, 20, 8192);
				if (ufoDirection == 0) {
					ufoX += 2;
					if (ufoX > screenWidth + 50)
						ufoDirection = 1;
				} else {
					ufoX -= 2;
					if (ufoX < -70) {
						if (ufoBackground.equals(ResourceStore.getInstance().getImage("OUT")))
							ufoBackground = ResourceStore.getInstance().getImage("IN");
						else
						if (ufoBackground.equals(ResourceStore.getInstance().getImage("IN")))
							ufoBackground = ResourceStore.getInstance().getImage("OUT");
						ufoDirection = 0;
					}
				}
				m_drawPhase++;
			} else
			if (screenState == STATE_LEVEL_END) {
				// With 30 shots and 20 stage kills the ratio is 100000 / 30 = 3333, times 20 is
				// 66660, divided by 1000 gives 66 percent. With no shots it stays 0.
				int hitRatio = 0;
				int remainder = 0;
				if (killCount > 0)
					remainder = 100000 % killCount;
				if (killCount > 0)
					hitRatio = 100000 / killCount * stage.getKillCount() / 1000;
				// Integer division can leave a perfect run at 99: 3 shots and 3 kills give 33333 *
				// 3 / 1000 = 99 with remainder 1, which is raised to 100.
				if (remainder == 1 && hitRatio == 99)
					hitRatio = 100;

				// After a 60-frame wipe, each statistic shows for 40 frames. The rating page runs
				// from 220 to 259, and 1000 starts the loading steps.
				final int fadeEnd = 60;
				final int shotsEnd = 100;
				final int hitsEnd = 140;
				final int ratioEnd = 180;
				final int bonusEnd = 220;
				final int ratingEnd = 260;
				final int nextLevelPhase = 1000;

				if(m_drawPhase >= 0 && m_drawPhase < nextLevelPhase){
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(0);

					if (m_drawPhase > 0  && m_drawPhase < fadeEnd) {
						if(stage!=null){
							stage.setRendering(false);
							if(messageActive)
								stage.drawStage(g, 20);
							else
								stage.drawStage(g, 0);
							stage.setRendering(true);
						}
						g.setColor(0);
						g.setClip(0, 0, getWidth(), getHeight());
						g.fillRect(0, 0, getWidth(), wipeHeight);
						g.fillRect(0, getHeight() - wipeHeight, getWidth(), wipeHeight);
						wipeHeight++;
					}else if (currentLevel != 999) {
						if (m_drawPhase == fadeEnd) {
							onMessage(ResourceStore.getInstance().getText("SCO"), true);
							onMessage(ResourceStore.getInstance().getText("LOADING"), false);
							// With no shots fired, the statistic pages are skipped and the
							// sequence jumps straight to the rating.
							if (killCount == 0) {
								m_drawPhase = bonusEnd;
								Display.getDisplay(midlet).callSerially(gameThread);
								return;
							}
						} else
						if (m_drawPhase > fadeEnd && m_drawPhase < shotsEnd) {
								g.fillRect(0, 0, getWidth(), wipeHeight);
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("SFF"), g, 2);
								textFont.drawText(getWidth() / 2, 42, String.valueOf(killCount), g, 2);
						} else
						if (m_drawPhase >= shotsEnd && m_drawPhase < hitsEnd) {
								g.fillRect(0, 0, getWidth(), wipeHeight);
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("SHH"), g, 2);
								textFont.drawText(getWidth() / 2, 42, String.valueOf(stage.getKillCount()), g, 2);
						} else
						if (m_drawPhase >= hitsEnd && m_drawPhase < ratioEnd) {
								g.fillRect(0, 0, getWidth(), wipeHeight);
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("HR"), g, 2);
								textFont.drawText(getWidth() / 2, 42, hitRatio + " %", g, 2);
						} else
						if (m_drawPhase >= ratioEnd && m_drawPhase < bonusEnd) {
								g.fillRect(0, 0, getWidth(), wipeHeight);
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("BON"), g, 2);
								textFont.drawText(getWidth() / 2, 42, hitRatio + " x 10 = " + hitRatio * 10, g, 2);
								// The hit bonus is added on the last frame of its page only, so it
								// counts once: 66 percent gives 660.
								if (m_drawPhase == bonusEnd - 1) {
									score += hitRatio * 10;
									dirtyHud = true;
									scoreDirty = true;
								}
						} else
						if (m_drawPhase >= bonusEnd && m_drawPhase < ratingEnd) {
								g.fillRect(0, 0, getWidth(), wipeHeight);
								int rating = 0;
								// Damage taken is the start health minus the current health plus
								// the health restored. Starting at 100, ending at 80 after 10 was
								// restored, gives 30, which earns 1 star; 0 earns 3, up to 20
								// earns 2, and over 40 earns none.
								int healthLost = healthAtStart - health + healthGained;
								if (healthLost == 0)
									rating = 3;
								else
								if (healthLost <= 20)
									rating = 2;
								else
								if (healthLost <= 40)
									rating = 1;
								if (rating >= 1) {
									int starWidth = ResourceStore.getInstance().getImage("GOOD").getWidth();
									int startX = (screenWidth - rating * starWidth - (rating - 1) * 5) / 2;
									for (int i = 0; i < rating; i++)
										g.drawImage(ResourceStore.getInstance().getImage("GOOD"), startX + i * (starWidth + 5), 23, 20);

									if (rating == 1) {
										textFont.drawText(getWidth() / 2, 10, ResourceStore.getInstance().getText("G1"), g, 2);
										textFont.drawText(getWidth() / 2, 40, "100 " + ResourceStore.getInstance().getText("BON") + " " + ResourceStore.getInstance().getText("POI"), g, 2);
										// Each star bonus is added only on the rating page's first
										// frame.
										if (m_drawPhase == bonusEnd)
											score += 100;
									} else
									if (rating == 2) {
										textFont.drawText(getWidth() / 2, 10, ResourceStore.getInstance().getText("G2"), g, 2);
										textFont.drawText(getWidth() / 2, 40, "200 " + ResourceStore.getInstance().getText("BON") + " " + ResourceStore.getInstance().getText("POI"), g, 2);
										if (m_drawPhase == bonusEnd)
											score += 200;
									} else if (rating == 3) {
										textFont.drawText(getWidth() / 2, 10, ResourceStore.getInstance().getText("G3"), g, 2);
										textFont.drawText(getWidth() / 2, 40, "500 " + ResourceStore.getInstance().getText("BON") + " " + ResourceStore.getInstance().getText("POI"), g, 2);
										if (m_drawPhase == bonusEnd)
											score += 500;
									}
									dirtyHud = true;
									scoreDirty = true;
								} else {
									// With no stars the page is skipped by jumping to its last
									// frame, so the block below moves on at once.
									m_drawPhase = ratingEnd - 1;
								}
								if (m_drawPhase == ratingEnd - 1) {
									ratingStars += rating;
									m_drawPhase = nextLevelPhase;
									Display.getDisplay(midlet).callSerially(gameThread);
									return;
								}
						}
					} else {
							// Level 999 shows four closing lines instead of statistics and then
							// goes to the loading steps.
							g.fillRect(0, 0, getWidth(), wipeHeight);
							if (m_drawPhase >= fadeEnd && m_drawPhase < shotsEnd) {
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("TCC"), g, 2);
							} else
							if (m_drawPhase >= shotsEnd && m_drawPhase < hitsEnd) {
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("WD"), g, 2);
							} else
							if (m_drawPhase >= hitsEnd && m_drawPhase < ratioEnd) {
								textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("SYQ"), g, 2);
							} else
							if (m_drawPhase >= ratioEnd && m_drawPhase < bonusEnd) {
								textFont.drawText(getWidth() / 2, 30, "alphaman!", g, 2);
							}
							if (m_drawPhase == bonusEnd - 1) {
								m_drawPhase = nextLevelPhase;
								Display.getDisplay(midlet).callSerially(gameThread);
								return;
							}
					}
					m_drawPhase++;

				}else{
					// 1000 advances the level and stores a new unlock, 1001 draws the loading
					// card, 1002 waits for any key (skipRequested, set in keyPressed during state
					// 6), and 1003 starts the level on the stage nextLevel built.
					if (m_drawPhase == nextLevelPhase) { // start loading the next level
						currentLevel++;
						nextLevel(currentLevel);
						// Only levels up to 18 are recorded as unlocked; the unlocked level is
						// saved the moment the next level is reached.
						if (currentLevel > maxUnlocked && currentLevel <= 18) {
							maxUnlocked = currentLevel;
							String unlocked[] = new String[1];
							unlocked[0] = String.valueOf(maxUnlocked);
							saveRecords("level", unlocked);
						}
						m_drawPhase++;
						Display.getDisplay(midlet).callSerially(gameThread);
						return;
					}
					if (m_drawPhase == nextLevelPhase + 1) {

						m_drawPhase++;
						g.setColor(0);
						g.fillRect(0, 0, getWidth(), wipeHeight);
						g.fillRect(0, getHeight() - wipeHeight, getWidth(), wipeHeight);
						textFont.drawText(getWidth() / 2, 30, ResourceStore.getInstance().getText("STARTUP"), g, 2);
						textFont.drawText(getWidth() / 2, 42, ResourceStore.getInstance().getText("LEVEL") + " " + currentLevel, g, 2);
						onMessage(ResourceStore.getInstance().getText("HIT"), true);
					} else
					if (m_drawPhase == nextLevelPhase + 2) {
						if (skipRequested) {
							skipRequested = false;
							wipeHeight = 0;
							m_drawPhase++;
						}
						Image emblem = ResourceStore.getInstance().getImage("EMB");
						g.setClip(0, 0, getWidth(), getHeight());
						g.drawImage(emblem, getWidth() / 2 - emblem.getWidth() / 2, getHeight() - 50, 20);
					} else
					if (m_drawPhase == nextLevelPhase + 3) {
						m_drawPhase = 0;
						busy = false;
						screenState = STATE_GAME;
						markAllDirty();
						loadStage(stage, currentLevel);
						setStageTime(currentLevel);
						Display.getDisplay(midlet).callSerially(gameThread);
						return;
					}
				}
				drawMessage(g);
			} else

			if (screenState == STATE_GAME_OVER) {
				drawGameOver(g);
			} else
			if (screenState == STATE_HIGHSCORE) {
				drawHighScores(g);
			} else
			if (screenState == STATE_CREDITS) {
				drawCredits(g);
			} else
			if (screenState == STATE_HELP) {
				drawHelp(g);
			} else
			if (screenState == STATE_LOADING) {
				startThread();
				g.setClip(0, 0, screenWidth, screenHeight);
				drawTitle(g);
				// The card counts down before the work runs; after the first load, one frame of
				// card is shown.
				if (m_initCounter > 0) {
					m_initCounter--;
					drawLoading(g);
				} else {
					m_initCounter = 1;
					if (loadingType == 1)
						loadLevel(loadingLevel);
					else if (loadingType == 2) {
						// The entered name is stored only when the score still ranks, which also
						// keeps insertHighScore from getting rank -1.
						if (findRank(score) != -1) {
							insertHighScore(playerName, score, ratingStars);
							saveHighScores();
						}
						resetMenu();
						m_drawPhase = 0;
						screenState = STATE_MENU;
						score = 0;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Returning here without callSerially is what ends the frame loop once an exit was
		// requested.
		if(exitRequested){
			releaseResources();
			return;
		}
		// When less than 10000 bytes are free, garbage collection runs before the next frame.
		if(Runtime.getRuntime().freeMemory()<10000)
			System.gc();

		Display.getDisplay(midlet).callSerially(gameThread);
	}

	/**
	 * Works in absolute screen coordinates. It saves the clip and translation, undoes the
	 * translation, draws, and restores both at the end, so the caller's graphics state is
	 * unchanged.
	 */
	public void drawPopup(Graphics g1) {
		int clipWidth = g1.getClipWidth();
		int clipHeight = g1.getClipHeight();
		int clipX = g1.getClipX();
		int clipY = g1.getClipY();
		int translateX = g1.getTranslateX();
		int translateY = g1.getTranslateY();
		g1.translate(translateX * -1, translateY * -1);
		// The clip covers the 11-pixel title bar above popupY plus the body, 162 pixels wide. On a
		// 176-pixel-wide screen popupX is 7.
		g1.setClip(popupX, popupY - 11, 162, popupHeight + 11);

		if (!popupDrawn) {
			DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g1);
			int xs[] = {
				popupX, popupX + 162, popupX + 162, popupX
			};
			int ys[] = {
				popupY, popupY, popupY + popupHeight, popupY + popupHeight
			};
			directgraphics.fillPolygon(xs, 0, ys, 0, 4, -1439282119);
			directgraphics.setARGBColor(-15856115);
			g1.drawRect(popupX, popupY, 161, popupHeight - 1);
			xs[0] = popupX;
			xs[1] = popupX + 162;
			xs[2] = popupX + 162;
			xs[3] = popupX;
			ys[0] = popupY - 11;
			ys[1] = popupY - 11;
			ys[2] = popupY;
			ys[3] = popupY;
			directgraphics.fillPolygon(xs, 0, ys, 0, 4, -1440527828);
			directgraphics.setARGBColor(-15856115);
			g1.drawRect(popupX, popupY - 11, 161, 11);
			String title = ResourceStore.getInstance().getText("INC");
			textFont.drawText(getWidth() / 2, (popupY - 11 + 3), title, g1, 2);
			g1.drawRect(popupX, popupY, 32, popupHeight - 1);
			// Text lines start 35 pixels in, past the 32-pixel icon column and 3 pixels of
			// padding, and are one cell plus 2 pixels apart.
			for (int line = 0; line < popupLines.length; line++) {
				textFont.drawText(popupX + 32 + 3, popupY + line * (textFont.getCellHeight() + 2) + 3, popupLines[line], g1, 0);
			}

		}
		// Without a preview image, the icon column shows moving stripes and, when enabled, the
		// info icon above the monitor image.
		if (iconRegion == null) {

			g1.setClip(popupX + 1, popupY + 1, 32, popupHeight - 2);
			int iconBottom = 0;
			int iconX = 0;

			if (infoIconVisible) {
				iconBottom = popupY + popupHeight - monitorImage.getHeight() - 2;
				if(infoIconImage==null)
				{
					infoIconImage=ResourceStore.getInstance().getImage("BI");
				}
				iconX = popupX + (32 - infoIconImage.getWidth()) / 2;

			}
			int stripeY = popupY;
			// Stripes are 3 pixels tall in two alternating colours, shifted down by stripeOffset.
			// The offset advances every frame and wraps after 3, so the stripes appear to move.
			for (int stripe = 0; stripeY < popupY + popupHeight; stripe++) {
				if (stripe % 2 == 0)
					g1.setColor(6263871);
				else
					g1.setColor(4089144);
				g1.fillRect(popupX, stripeY + stripeOffset, 32, 3);
				stripeY += 3;
				if (stripeOffset >= 3)
					stripeOffset = 0;
			}

			stripeOffset++;
			if (infoIconVisible) {
				g1.drawImage(infoIconImage, iconX, iconBottom-infoIconImage.getHeight(), 20);
			}
		} else {
			// With a preview image, the column is filled flat and the image is centred in the
			// space above the monitor image, using previewWidth as its width.
			g1.setColor(3558457);
			int previewX = popupX + (32 - previewWidth) / 2;
			int previewY = popupY + (popupHeight - monitorImage.getHeight() - iconRegion.getHeight()) / 2;
			g1.fillRect(popupX + 1, popupY + 1, 31, popupHeight - 2);
			g1.setClip(previewX, previewY, previewWidth, iconRegion.getHeight());
			g1.drawImage(iconRegion.getImage(), previewX, previewY - iconRegion.getTop(), 20);
			g1.setClip(popupX + 1, popupY + 1, 32, popupHeight - 2);
			if (blinkOn) {
				// corner brackets around the preview image
				int gapX = 3;
				int cornerWidth = 3;
				int gapY = 3;
				int cornerHeight = 3;
				g1.setColor(12713920);
				g1.drawLine(previewX - gapX, previewY - gapY, previewX - gapX + cornerWidth, previewY - gapY);
				g1.drawLine(previewX - gapX, previewY - gapY, previewX - gapX, (previewY - gapY) + cornerHeight);
				g1.drawLine(previewX - gapX + previewWidth + gapX * 2, previewY - gapY, previewX - gapX + previewWidth + gapX * 2, (previewY - gapY) + cornerHeight);
				g1.drawLine(previewX - gapX + previewWidth + gapX * 2, previewY - gapY, (previewX - gapX + previewWidth + gapX * 2) - cornerWidth, previewY - gapY);
				g1.drawLine(previewX - gapX, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY, previewX - gapX + cornerWidth, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY);
				g1.drawLine(previewX - gapX, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY, previewX - gapX, ((previewY - gapY + iconRegion.getHeight()) + 2 * gapY) - cornerHeight);
				g1.drawLine(previewX - gapX + previewWidth + gapX * 2, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY, previewX - gapX + previewWidth + gapX * 2, (previewY - gapY - cornerHeight + iconRegion.getHeight()) + 2
					* gapY);
				g1.drawLine(previewX - gapX + previewWidth + gapX * 2, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY, (previewX - gapX + previewWidth + gapX * 2) - cornerWidth, (previewY - gapY + iconRegion.getHeight()) + 2 * gapY);
			}
		}
		// blinkOn flips every 15 frames; it overlays the second monitor image and shows the corner
		// brackets.
		blinkTick++;
		if (blinkTick >= blinkInterval) {
			blinkTick = 0;
			blinkOn = !blinkOn;
		}
		g1.drawImage(monitorImage, popupX, (popupY + popupHeight - monitorImage.getHeight()) - 2, 20);
		if (blinkOn) {
			g1.drawImage(monitorImage2, popupX, (popupY + popupHeight - monitorImage.getHeight()) - 2, 20);
		}
		g1.translate(translateX, translateY);
		g1.setClip(clipX, clipY, clipWidth, clipHeight);
		popupDrawn = true;
	}

	private int getPopupId() {
		return popupId;
	}

	/**
	 * Appending " ." makes sure the last real word is followed by a space so the loop finds it;
	 * the dot itself is never output. A <BR> word, in any case, ends the line. When a word makes
	 * the line too wide, the line before it is output and start stays put, so the same word begins
	 * the next line; a word too wide for an empty line stands on a line of its own.
	 */
	private String[] wrapText(String s, BitmapFont font, int maxWidth) {
		String text = s + " .";
		int lineCount = 0;
		int start = 0;
		String line = "";
		ObjectList lines = new ObjectList();
		int end;
		while ((end = text.indexOf(" ", start)) != -1) {
			String previous = line;
			String word = text.substring(start, end);
			if (word.toUpperCase().equals("<BR>")) {
				lines.add(previous);
				start = end + 1;
				line = "";
				lineCount++;
			} else {
				line = line + word + " ";
				if (font.measureText(line) > maxWidth && previous.length() > 0) {
					lines.add(previous);
					line = "";
					lineCount++;
				} else {
					start = end + 1;
				}
			}
		}
		lines.add(line);
		String result[] = new String[lines.count()];
		for (int i = 0; i < lines.count(); i++)
			result[i] = (String) lines.get(i);

		return result;
	}

	public void onDeath() {
		// In cheat mode no life is lost, so the level always restarts; otherwise the last life
		// leads to game over.
		if (lives > 0 && !cheatEnabled)
			setLives(--lives);
		stage.restartLevel();
		if (lives > 0) {
			screenState = STATE_GAME;
			loadStage(stage, currentLevel);
		} else {
			enterGameOver();
		}
		markAllDirty();
	}

	public void onTerminal(Actor actor, int id, int spriteId) {
		// Shows the terminal's popup. A sprite id of -1 keeps whatever preview region is already
		// set; otherwise that sprite's collectable piece and width become the preview.
		stage.freezeInput();
		stage.resumeInput();
		stage.setAction(id);
		if (spriteId != -1) {
			iconRegion = SpriteRegistry.getInstance().getSprite(spriteId).getPiece(0, Action.COLLECTABLE);
			previewWidth = SpriteRegistry.getInstance().getSprite(spriteId).getExtra();
		}
		onPopup(id, false);
	}

	/**
	 * Suspends the stage and switches to the popup screen. The text comes from key "AP" + id, so
	 * id 41 reads AP41, wrapped at 127 pixels (162 minus the 32-pixel column and 3 padding). The
	 * height is lines * cell height + (lines - 1) * 2 + 8, so three lines of height 7 give 33. It
	 * is then raised to fit the preview or icon above the monitor image.
	 */
	public void onPopup(int id, boolean showIcon) {
		stage.freezeInput();
		stage.resumeInput();
		infoIconVisible = showIcon;
		// The boss popups, both the openers and the closers, always show the info icon whatever
		// showIcon says.
		if (id == 40 || id == 800 || id == 1400 || id == 1800 || id == 41 || id == 801 || id == 1401 || id == 1801)
			infoIconVisible = true;
		popupId = id;
		popupText = ResourceStore.getInstance().getText("AP" + id);
		popupLines = wrapText(popupText, textFont, 127);
		popupHeight = popupLines.length * textFont.getCellHeight() + (popupLines.length - 1) * 2 + 3 + 5;
		if(infoIconImage==null)
		{
			infoIconImage=ResourceStore.getInstance().getImage("BI");
		}
		if (iconRegion != null) {
			if (iconRegion.getHeight() > popupHeight)
				popupHeight = iconRegion.getHeight() + monitorImage.getHeight() + 15;
		} else if (infoIconVisible && popupHeight < infoIconImage.getHeight() + monitorImage.getHeight() + 5)
			popupHeight = infoIconImage.getHeight() + monitorImage.getHeight() + 5;
		else if (popupHeight < monitorImage.getHeight() + 15)
			popupHeight = monitorImage.getHeight() + 15;
		popupX = (getWidth() - 162) / 2;
		popupY = (getHeight() - popupHeight) / 2;
		screenState = STATE_POPUP;
		stage.suspend();
		popupDrawn = false;
	}

	/**
	 * Plays the level-complete jingle and drops all messages, so the level-end screen starts with
	 * a clear strip.
	 */
	public void onLevelEnd() {
		screenState = STATE_LEVEL_END;
		onEvent(1);
		m_drawPhase = 0;
		System.gc();
		messageQueue.clear();
		messageActive = false;
	}

	/**
	 * The kind comes from getKind and the amount from getSpeed. Health is capped at 100, and
	 * healthGained counts only what was actually added: at 90, a 25 pickup adds 10. The level-end
	 * rating reads this.
	 */
	public void onCollect(Actor actor) { // item collected
		int kind = actor.getSprite().getKind();
		int amount = actor.getSprite().getAmount();
		if (kind == 0) { // points
			score += amount;
			scoreDirty = true;
		} else if (kind == 1) { // health
			int before = health;
			if (health + amount > 100)
				health = 100;
			else
				health += amount;
			healthGained += health - before;
			healthDirty = true;
		} else if (kind == 2) { // extra life
			// Lives are not capped; drawHud draws one icon per life at 7-pixel steps inside a
			// 40-pixel clip.
			lives++;
			livesDirty = true;
		}
		dirtyHud = true;
	}

	/**
	 * Group 4 actors are not weapons: their scale is added to specialCount, which the HUD shows
	 * with three digits and useSpecial reduces by one. Other actors are weapons. A collected one
	 * adds its scale to the entry with the same sprite or creates one. The entry becomes current
	 * when called to select (collected false) or when auto-select is on (autoIndex 0).
	 */
	public void onWeapon(Actor actor, boolean collected) {
		Sprite sprite = actor.getSprite();
		if (sprite.getGroup() != 4) {
			lowAmmoFlash = false;
			Enumeration enumeration = weaponList.elements();
			int found = 0;
			Counter match = null;
			while (enumeration.hasMoreElements()) {
				Counter entry = (Counter) enumeration.nextElement();
				if (!entry.getSprite().equals(sprite)) {
					continue;
				}
				if (collected)
					entry.add(actor.getScale());
				match = entry;
				found = 1;
				break;
			}
			if (found == 0 && collected) {
				match = new Counter(this, actor, actor.getScale());
				weaponList.add(match);
			}
			// auto-select the new weapon only when that option is on
			if (autoIndex == 0 && collected || !collected) {
				if (match != null)
					currentWeapon = match;
				// The actor joins the stage's actors whenever the entry becomes current, and
				// focusWeapon records its row for the next time the panel opens.
				stage.getActors().add(actor);
				focusWeapon(actor);
			}
			dirtyHud = true;
			weaponDirty = true;
			return;
		}
		specialActor = actor;
		specialCount += specialActor.getScale();
		dirtyHud = true;
		ammoCountDirty = true;
	}

	public void useSpecial() {
		specialCount--;
		dirtyHud = true;
		ammoCountDirty = true;
	}

	/**
	 * Picks the visible entry with the highest sprite priority above 0. Because the test is
	 * strictly greater, the first of equal priorities wins. It returns false and changes nothing
	 * when no entry qualifies.
	 */
	public boolean selectBestWeapon() {
		Actor best = null;
		int bestPriority = 0;
		Enumeration enumeration = weaponList.elements();
		while (enumeration.hasMoreElements()) {
			Counter entry = (Counter) enumeration.nextElement();
			if (entry.getValue() <= 0 && entry.getActor().getSprite().getGroup() != 0 || entry.getSprite().getPriority() <= bestPriority) {
				continue;
			}
			bestPriority = entry.getSprite().getPriority();
			best = entry.getActor();
		}
		if(best != null){
			onWeapon(best, false);
			onMessage(ResourceStore.getInstance().getText(best.getSprite().getName()) + " " + ResourceStore.getInstance().getText("AC"), true);
			return true;
		}
        return false;
	}

	public void onShot() {
          if(currentWeapon!=null){
          		// Each shot takes one from the current weapon. Group 1 adds to the meter on every
          		// fourth shot and forces the fire mode back on an empty weapon or a full meter.
          		// Groups 2 and 0 add 5 and 4 per shot and count toward the hit ratio.
          		currentWeapon.subtract(1);
          		if(currentWeapon.getSprite().getGroup() == 1){
          			if(computeWeapon >= 0 && computeWeapon < 3){
          				computeWeapon++;
					}
					else
					{
						bonusMeter++;
						computeWeapon=0;
					}
					if(currentWeapon.getValue() <= 0 || bonusReady){
						stage.selectMode(stage.getFireMode());
						if(currentWeapon.getValue() <= 0){
							onMessage(ResourceStore.getInstance().getText("NOAM"), true);
						} else
						if(bonusReady){
							onMessage(ResourceStore.getInstance().getText("WPOV"), true);
						}
					}
				}else
                if(currentWeapon.getSprite().getGroup() == 2){
                	bonusMeter+=5;
					killCount++;
				}else if(currentWeapon.getSprite().getGroup() == 0){
						bonusMeter+=4;
						killCount++;
				}

				if(bonusMeter >= 99) {
                	bonusReady = true;
                    bonusMeter = 100;
				}
				dirtyHud = true;
				weaponDirty = true;
				meterDirty = true;
			}
	}

	/**
	 * True only after the meter has hit 99 and before it drains below 80, for example at 84 on the
	 * way down from 100.
	 */
	public boolean isOverheated() {
		if (!bonusReady)
			return false;
		if (bonusMeter < 80)
			return false;
		return true;
	}

	public int getAmmo() {
        if(currentWeapon == null)
            return 0;
        return currentWeapon.getValue();
	}

	public int getLives() {
        return lives;
	}

	public int getHealth() {
        return health;
	}

	public int getSpecialCount() {
        return specialCount;
	}

	public Actor getSpecial() {
        return specialActor;
	}

    /**
     * Draws the title image and, bottom right, the version text with the suffix read from the
     * resource header; the cheat label appears top right while cheats are on.
     */
    private void drawTitle(Graphics g1){
        if(titleImage==null)
			titleImage = ResourceStore.getInstance().getImage("TITLE");
		g1.drawImage(titleImage, 0, 0, 20);

		textFont.drawText(getWidth()-5,getHeight()-textFont.getCellHeight()-5,"v1.04/K700-" + versionSuffix,g1,1);
    	if (cheatEnabled) {
			textFont.drawText(screenWidth - 5, 5, ResourceStore.getInstance().getText("CHEAT"), g1, 1);
		}
    }

	/**
	 * Stops all three players; a null player or stop failure is printed and skips the rest.
	 */
	private void stopMusic() {
		try {
			alphaPlayer.stop();
			beaPlayer.stop();
			mtPlayer.stop();
		}catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Only plays while sound is on (soundIndex 1). Event 3 starts the music looped 999 times,
	 * unless it is already playing. Events 1 and 2 stop everything and play the complete and die
	 * jingles.
	 */
	public void onEvent(int evt) {
		try {
			if (soundIndex == 1) {
				if (evt == 3) {
					if (mtPlayer.getState() != Player.STARTED) {
						stopMusic();
						mtPlayer.setLoopCount(999);
						mtPlayer.start();
					}

				} else
					if (evt == 1) {
						stopMusic();
						alphaPlayer.start();

					} else
						if (evt == 2) {
							stopMusic();
							beaPlayer.start();

						}
			}
		}catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * setState
	 */
	public void setState(int state) {
		// Resets the phase counter together with the state, so the new screen starts its timed
		// sequence from 0.
		m_drawPhase = 0;
		screenState = state;
	}

	/**
	 * startThread
	 */
	public void startThread() {

		// Creates a thread only when none is held, so repeated calls from paint are cheap. It is
		// not started: it only carries run to callSerially, and a Java SE thread that has run
		// drops its target, which would end the frame loop.
		if (gameThread == null) {
			gameThread = new Thread(this);
		}
	}

	/**
	 * keyPressed
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// While a popup is open, fire, key 5 or either soft key closes it and nothing else runs.
		// Closing one of the four boss closers moves on to the level end.
		if ((action == 8 || keyCode == 53 || keyCode == -6 || keyCode == -7) && screenState == STATE_POPUP) {
			popupDrawn = false;
			screenState = STATE_GAME;
			iconRegion = null;
			if (getPopupId() == 41 || getPopupId() == 801 || getPopupId() == 1401 || getPopupId() == 1801) {
				onLevelEnd();
			}
			return;
		}
		if (screenState == STATE_GAME) {
			if (weaponMenuOpen) {
				handleWeaponKey(keyCode);
			} else {
				handleGameKey(action, keyCode);
			}
		}
		else if (screenState == STATE_CONFIRM) {
			// Left, right or keys 4 and 6 flip the choice. Confirming Yes resets progress (and the
			// level list's choice) to level 1 and stores it; either answer then starts level 1
			// through the loading screen.
			if (action == 2 || action == 5 || keyCode == 52 || keyCode == 54) {
				if (confirmChoice == 0) {
					confirmChoice = 1;
				} else {
					confirmChoice = 0;
				}
			} else if (action == 8 || keyCode == -6 || keyCode == 53) {
						if (confirmChoice == 1) {
							maxUnlocked = 1;
							levelIndex = 0;
							String unlocked[] = new String[1];
							unlocked[0] = String.valueOf(maxUnlocked);
							saveRecords("level", unlocked);
						}
						loadingLevel = defaultLevel;
						loadingType = 1;
						screenState = STATE_LOADING;
			}
		} else if (screenState == STATE_MENU) {
			handleMenuKey(action, keyCode);
		} else
		if (screenState == STATE_LEVEL_END) {
			// Any key sets the skip flag, which only the wait step of the loading sequence reads.
			skipRequested = true;
		} else
		if (screenState == STATE_GAME_OVER) {
			handleKeyboardKey(action);
		} else
		if (screenState != STATE_HIGHSCORE && screenState != STATE_HELP) {
			if (screenState == STATE_CREDITS) {
				// typing this key sequence on the credits screen toggles cheat mode
				cheatInput = cheatInput + (char) keyCode;
				if (cheatInput.toUpperCase().equals("*7474#")) {
					cheatInput = "";
					resetMenu();
					m_drawPhase = 0;
					screenState = STATE_MENU;
					maxUnlocked = 18;
					cheatEnabled = !cheatEnabled;
					return;
				}
				// The buffer of typed characters is emptied once it passes 10 characters.
				if (cheatInput.length() > 10) {
					cheatInput = "";
				}
				handleListKey(action, keyCode);
			} else {
				// In the UFO ending only fire does anything: it resets the ending and goes to the
				// game-over summary.
				if (screenState != STATE_UFO || action != 8) {
					return;
				}
				m_drawPhase = 0;
				wipeHeight = 0;
				creditIndex = 0;
				ufoX = -50;
				ufoDirection = 0;
				screenState = STATE_GAME_OVER;
			}
		} else {
			handleListKey(action, keyCode);
		}
	}

	/**
	 * keyReleased
	 */
	protected void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);

		// Releasing a direction key, including digits 1 to 4 and 6 to 9, resumes stage input;
		// releasing fire or 5 restores the stage's fire mode.
		if (screenState == STATE_GAME && (action == 1 || action == 6 || action == 2 || action == 5 || keyCode == 49 || keyCode == 50 || keyCode == 51 || keyCode == 55 || keyCode == 56 || keyCode == 57 || keyCode == 52 || keyCode == 54)
				&& stage != null) {
			stage.resumeInput();
		}
		if (screenState == STATE_GAME && (action == 8 || keyCode == 53) && stage != null) {
			stage.selectMode(stage.getFireMode());
		}
	}

	/**
	 * onPause
	 */
	public void onPause() {
		// Only freezes stage input in game; on the title screen it quits.
		if (screenState == STATE_GAME) {
			if(stage != null)
				stage.freezeInput();
		} else if (screenState == STATE_TITLE) {
			quitGame();
		}
	}

	public void onResume() {
	}

	/**
	 * A game action handed on to the in-game key handling.
	 */
	public void onKey(int action) {
		// Passes key code 0, which matches none of the code tests, so only the game action
		// decides.
		handleGameKey(action, 0);
	}

	protected void hideNotify() {
		// Losing the display stops music, opens the pause menu during play, and quits from the
		// title screen.
		stopMusic();

		if (screenState == STATE_GAME) {
			openPauseMenu();
			if(stage != null)
				stage.freezeInput();
		} else if (screenState == STATE_TITLE) {
			quitGame();
		}
	}

	/**
	 * showNotify
	 */
	protected void showNotify() {
		// Replaces the Runnable wrapper and repaints, which restarts the paint and run loop after
		// the canvas returns.
		running = true;
		gameThread = null;
		startThread();
		repaint();
	}

	/**
	 * quitGame
	 */
	private void quitGame() {
		try {
			synchronized (this) {
				// Waits up to one second on this canvas's monitor before destroying the app.
				wait(1000);
			}
		} catch (InterruptedException interruptedexception) {
		}

		gameThread = null;

		((Alphaman)midlet).destroyApp(false);
	}

	/**
	 * handleMenuKey
	 */
	private void handleMenuKey(int action, int keyCode) {
		// Up or keys 1 to 3 and Down or keys 7 to 9 move the highlight with wrap-around. Left or
		// Right (keys 4 and 6) cycle only the option values and the level list. Fire, key 5 or the
		// left soft key acts on the highlighted row.
		if (action == 1 || keyCode == 50 || keyCode == 49 || keyCode == 51) {
			if (menuIndex > 0) {
				menuIndex--;
            } else {
            	menuIndex = currentMenu.length - 1;
            }
		} else
			if (action == 6 || keyCode == 55 || keyCode == 56 || keyCode == 57) {
            if (menuIndex < currentMenu.length - 1) {
            	menuIndex++;
			} else {
				menuIndex = 0;
            }
		} else
			if (action == 2 || keyCode == 52) {
            if (currentMenu.equals(optionsMenu)) {
                if(menuIndex==0){
                    if(soundIndex > 0)
                   		soundIndex--;
                    else soundIndex = soundLabels.length-1;
                }
                else if(menuIndex==1){
                    if(autoIndex > 0)
                   		autoIndex--;
                    else autoIndex = autoLabels.length-1;
                }
            } else
            if (currentMenu.equals(levelMenu) && menuIndex == 0) {
				if (levelIndex > 0)
					levelIndex--;
				else
					levelIndex = levelNames.length - 1;
			}
		} else
			if (action == 5 || keyCode == 54) {
			if (currentMenu.equals(optionsMenu)) {
				if(menuIndex==0){
					if(soundIndex < soundLabels.length - 1)
						soundIndex++;
					else soundIndex = 0;
				}
				else if(menuIndex==1){
					if(autoIndex < autoLabels.length - 1)
						autoIndex++;
					else autoIndex = 0;
				}
			}
			else
				if (currentMenu.equals(levelMenu) && menuIndex == 0) {
				if (levelIndex < levelNames.length - 1)
					levelIndex++;
				else
					levelIndex = 0;
			}
		}
		else
			if (action == 8 || keyCode == 53 || keyCode == -6) {
			m_drawPhase = 0;
			if (currentMenu.equals(mainMenu)) {
				if (menuIndex == 0) {
					menuIndex = 0;
					needsRedraw = true;
					currentMenu = playMenu;
				} else
					if (menuIndex == 1) {
					menuIndex = 0;
					needsRedraw = true;
					currentMenu = optionsMenu;
				} else
					if (menuIndex == 2) {
					needsRedraw = true;
					screenState = STATE_HELP;
					// Help is built as pairs of a sprite id and a text key, 13 pages in all;
					// drawHelp reads them two at a time.
					helpLines = new String[26];
					helpLines[0] = "0";
					helpLines[1] = ResourceStore.getInstance().getText("HP1");
					helpLines[2] = "4";
					helpLines[3] = ResourceStore.getInstance().getText("HP2");
					helpLines[4] = "6";
					helpLines[5] = ResourceStore.getInstance().getText("HP3");
					helpLines[6] = "5";
					helpLines[7] = ResourceStore.getInstance().getText("HP4");
					helpLines[8] = "38";
					helpLines[9] = ResourceStore.getInstance().getText("HP5");
					helpLines[10] = "10";
					helpLines[11] = ResourceStore.getInstance().getText("HP6");
					helpLines[12] = "13";
					helpLines[13] = ResourceStore.getInstance().getText("HP7");
					helpLines[14] = "14";
					helpLines[15] = ResourceStore.getInstance().getText("HP8");
					helpLines[16] = "39";
					helpLines[17] = ResourceStore.getInstance().getText("HP9");
					helpLines[18] = "25";
					helpLines[19] = ResourceStore.getInstance().getText("HP10");
					helpLines[20] = "37";
					helpLines[21] = ResourceStore.getInstance().getText("HP11");
					helpLines[22] = "12";
					helpLines[23] = ResourceStore.getInstance().getText("HP12");
					helpLines[24] = "3";
					helpLines[25] = ResourceStore.getInstance().getText("HP13");
					listSize = helpLines.length;
				} else
					if (menuIndex == 3) {
					needsRedraw = true;
					screenState = STATE_HIGHSCORE;
					listSize = 10;
				} else
					if (menuIndex == 4) {
					needsRedraw = true;
					screenState = STATE_CREDITS;
					listSize = credits.length;
				} else
					if (menuIndex == 5) {
					quitGame();
				}
			} else
				if (currentMenu.equals(playMenu)) {
				if (menuIndex == 3) {
					resetMenu();
				} else
					if (menuIndex == 1) {
					// New Game asks for confirmation only when progress beyond level 1 would be
					// reset.
					if(maxUnlocked > 1){
						screenState = STATE_CONFIRM;
					}else{
						loadingLevel = defaultLevel;
						loadingType = 1;
						screenState = STATE_LOADING;
					}
				} else
					if (menuIndex == 0) {
					loadingLevel = maxUnlocked;
					loadingType = 1;
					screenState = STATE_LOADING;
				} else
					if (menuIndex == 2) {
					// The level list offers "1" up to maxUnlocked, so levelIndex 0 loads level 1.
					levelNames = new String[maxUnlocked];
					for (int i = 0; i < maxUnlocked; i++) {
						levelNames[i] = String.valueOf(i + 1);
					}
					menuIndex = 0;
					needsRedraw = true;
					currentMenu = levelMenu;
				}
			} else
					if (currentMenu.equals(optionsMenu)) {
					if (menuIndex == 2) {
						resetMenu();
						// Back is the only way out of the options menu, and it is where sound and
						// auto settings are saved.
						String options[] = new String[2];
						options[0] = String.valueOf(soundIndex);
						options[1] = String.valueOf(autoIndex);
						saveRecords("options4", options);
					}
				} else
					if (currentMenu.equals(levelMenu)) {
					if (menuIndex == 1) {
						resetMenu();
					} else
						if (menuIndex == 0) {
						messageActive = false;
						loadingLevel = Integer.parseInt(levelNames[levelIndex]);
						loadingType = 1;
						screenState = STATE_LOADING;
					}
				} else
					if (currentMenu.equals(pauseMenu)) {
					pauseMenuOpen = false;
					if (menuIndex == 0) {
						// Resume clears any message, forces a full HUD redraw and restarts the
						// music.
						currentMenu = mainMenu;
						screenState = STATE_GAME;
						currentMessage = "";
						messageActive = false;
						markAllDirty();
						onEvent(3);
					} else
						if (menuIndex == 1) {
						// Ending the game destroys the stage and resets score, level and lives
						// before returning to the main menu.
						stage.destroy();
						stage = null;
						resetMenu();
						score = 0;
						currentLevel = defaultLevel;
						setLives(5);
						m_drawPhase = 0;
						screenState = STATE_MENU;
					}
				}
			}
		// Every menu key forces the menu to redraw, except while the pause menu is still open.
		if (!currentMenu.equals(pauseMenu))
			needsRedraw = true;
	}

	private void resetMenu() {
		// Returns to the top of the main menu with a full redraw; the scroll position is reset
		// too.
		menuIndex = 0;
		scrollOffset = 0;
		needsRedraw = true;
		currentMenu = mainMenu;
	}

	/**
	 * handleKeyboardKey
	 */
	private void handleKeyboardKey(int action) {
		// Up and Down move through the three letter rows and the button row as one loop. Leaving
		// the grid for the buttons saves the column and maps it to a button: columns 0 to 3 go to
		// DELETE and 4 to 8 go to END, since 9 / 2 is 4. Coming back restores the saved column.
		if (action == 1) {
			if (lastRow == -1) {
				lastRow = keyChars.length - 1;
				lastCol = savedCol;
			} else
				if (lastRow > 0) {
				lastRow--;
			} else
				if (lastRow == 0) {
				lastRow--;
				savedCol = lastCol;
				if (lastCol >= keyChars[0].length / 2)
					lastCol = 1;
				else
					lastCol = 0;
			}
			needsRedraw = true;
			repaint();
		} else
			if (action == 6) {
			if (lastRow < keyChars.length - 1 && lastRow >= 0) {
				lastRow++;
			} else
				if (lastRow == keyChars.length - 1) {
				lastRow = -1;
				savedCol = lastCol;
				if (lastCol >= keyChars[0].length / 2)
					lastCol = 1;
				else
					lastCol = 0;
			} else
				if (lastRow == -1) {
				lastRow = 0;
				lastCol = savedCol;
			}
			needsRedraw = true;
			repaint();
		} else
			if (action == 2) {
			if (lastRow == -1) {
				if (lastCol == 1) {
					lastCol = 0;
				} else {
					lastCol = keyChars[0].length - 1;
					lastRow = keyChars.length - 1;
				}
			} else
				if (lastCol > 0) {
				lastCol--;
			} else
				if (lastRow > 0) {
				lastRow--;
				lastCol = keyChars[0].length - 1;
			} else {
				lastCol = 1;
				lastRow = -1;
			}

			needsRedraw = true;
			repaint();
		} else
	if (action == 5) {
			if (lastRow == -1) {
				if (lastCol == 0) {
					lastCol = 1;
				} else {
					lastCol = 0;
					lastRow = 0;
				}
			} else
				if (lastCol < keyChars[0].length - 1) {
				lastCol++;
			} else
				if (lastRow < keyChars.length - 1) {
				lastRow++;
				lastCol = 0;
			} else {
				lastCol = 0;
				lastRow = -1;
			}

			needsRedraw = true;
			repaint();
		} else
			if (action == 8) {
			// Fire on DELETE removes the last character, on END it starts the save through the
			// loading screen, and on a letter it appends that letter, up to 7 characters.
			inputChanged = true;
			if (lastRow == -1) {
				if (lastCol == 0) {
					if (playerName.length() > 0) {
						playerName = playerName.substring(0, playerName.length() - 1);
					}
				} else
					if (lastCol == 1) {
					loadingType = 2;
					screenState = STATE_LOADING;
				}
			} else {
				if (playerName.length() < 7)
					playerName = playerName + keyChars[lastRow][lastCol];
			}
			needsRedraw = true;
			repaint();
		}
	}

	/**
	 * Expects a rank from 1 to 10. For rank 3, entries 2 to 8 move down one place, entry 9 drops
	 * off, and the new record takes index 2.
	 */
	private void insertHighScore(String name, int points, int stars) {
		int rank = findRank(points);
		for (int i = 8; i > rank - 2; i--)
			highScores[i + 1] = highScores[i];

		highScores[rank - 1] = name + "|" + points + "|" + stars;
     }

	/**
	 * Needs a live stage, since it freezes and pauses it before showing the pause menu in the menu
	 * state.
	 */
	public void openPauseMenu() {
		needsRedraw = true;
		pauseMenuOpen = true;
		menuIndex = 0;
		stopMusic();
		currentMenu = pauseMenu;
		stage.freezeInput();
		stage.pause();
		screenState = STATE_MENU;
	}

	public void loadSprites() {
		// Loads all level assets; any exception is swallowed, so a failed load shows no error.
		try {
			levelLoader.loadAll();
		}
		catch (Exception exception) {
		}
	}

	private void handleGameKey(int action, int keyCode) {
		// The right soft key pauses and * opens the weapon panel at the last selected row, or the
		// first when that row is gone. The left soft key or # triggers the stage's cheat action,
		// fire or 5 fires, and 0 ends the level only in cheat mode. Keys 1 to 3 jump, 7 to 9 move
		// down, 4 moves left and 6 moves right.
		if (keyCode == -7) {
			openPauseMenu();
		} else
			if (keyCode == 42) {
			weaponMenuOpen = true;
			if(selectedIndex < countWeapons()){
				menuIndex = selectedIndex;
			} else
				menuIndex = 0;
		} else
			if (keyCode == -6 || keyCode == 35) {
			stage.cheatAction();
		} else
			if (action == 8 || keyCode == 53) {
				stage.fire();
		} else
			if (keyCode == 48) {
			if (cheatEnabled)
				onLevelEnd();
		}
		else if (action == 1 || keyCode == 50 || keyCode == 51 || keyCode == 49) {
			stage.jump();
		}
		else if (action == 6 || keyCode == 56 || keyCode == 55 || keyCode == 57) {
			stage.moveDown();
		}
		else if (action == 2 || keyCode == 52) {
			stage.moveLeft(true);
		}
		else if (action == 5 || keyCode == 54) {
			stage.moveRight(true);
		}

		repaint();
	}

	/**
	 * handleListKey
	 */
	private void handleListKey(int action, int keyCode) {
		// Up and Down scroll a four-row window, so with 7 wrapped help lines the offset stops at 3
		// and rows 3 to 6 show. Left and Right turn help pages two entries at a time. Fire or a
		// soft key returns to the menu, and leaving help also drops its texts.
		if (action == 1) {
			if (scrollOffset > 0)
				scrollOffset--;
		} else
			if (action == 6) {
			if (scrollOffset + 4 < listSize)
				scrollOffset++;
		} else
			if (action == 5 && screenState == STATE_HELP) {
			if (helpPage < helpLines.length - 2) {
				scrollOffset = 0;
				helpPage += 2;
			}
		} else
			if (action == 2 && screenState == STATE_HELP) {
			if (helpPage > 0) {
				scrollOffset = 0;
				helpPage -= 2;
			}
		} else
			if (action == 8 || keyCode == -6 || keyCode == -7) {
			cheatInput = "";
			if (screenState == STATE_HELP){
				resetMenu();
				screenState = STATE_MENU;
				for(int i = 0; i < helpLines.length; i++)
					helpLines[i] = null;
				helpLines = null;
			}else{
				resetMenu();
				m_drawPhase = 0;
				screenState = STATE_MENU;
			}
		}
		repaint();
	}

	/**
	 * Only sets a flag; the next paint releases resources instead of scheduling another frame.
	 */
	public void requestExit() {
		exitRequested = true;
	}

	/**
	 * Destroys the stage, empties the resource store, fonts and text arrays, and stops the run
	 * loop before telling the MIDlet to quit.
	 */
	public void releaseResources() {
		if(stage != null)
			stage.destroy();
		stage = null;
		ResourceStore.getInstance().clear();
		weaponList.clear();
		playerName = null;
		currentWeapon = null;
		for (int i = 0; i < highScores.length; i++) {
			highScores[i] = null;
		}

		for (int i = 0; i < credits.length; i++) {
			credits[i] = null;
		}

		for (int i = 0; i < soundLabels.length; i++) {
			soundLabels[i] = null;
		}

		for (int i = 0; i < autoLabels.length; i++) {
			autoLabels[i] = null;
		}

		for (int i = 0; i < optionsMenu.length; i++) {
			optionsMenu[i] = null;
		}

		for (int i = 0; i < pauseMenu.length; i++) {
			pauseMenu[i] = null;
		}

		for (int i = 0; i < playMenu.length; i++) {
			playMenu[i] = null;
		}

		for (int i = 0; i < nameEntryButtons.length; i++) {
			nameEntryButtons[i] = null;
		}

		for (int i = 0; i < levelMenu.length; i++) {
			levelMenu[i] = null;
		}

		for (int i = 0; i < mainMenu.length; i++) {
			mainMenu[i] = null;
		}

		titleImage = null;

		levelLoader.release();
		selectedEntry = null;
		specialActor = null;
		hudBackImage = null;
		bannerImage = null;
		weaponImage = null;
		lifeImage = null;
		scoreFont.dispose();
		scoreFont = null;
		ammoFont.dispose();
		ammoFont = null;
		textFont.dispose();
		textFont = null;
		titleFont.dispose();
		titleFont = null;
		random = null;
		currentMessage = null;
		cursorImage = null;
		popupText = null;
		monitorImage = null;
		monitorImage = null;
		if (iconRegion != null) {
			iconRegion.releaseImage();
		}
		iconRegion = null;
		infoIconImage = null;
		System.gc();
		running = false;
		((Alphaman)midlet).quit();
	}

	/**
	 * Also marks the lives region dirty so the HUD icons follow the new count.
	 */
	public void setLives(int lives) {
		this.lives = lives;
		dirtyHud = true;
		livesDirty = true;
	}

	//*********************************************************
	// Save and load high scores.

	/**
	 * saveHighScores
	 */
	public void saveHighScores() {
		// Deleting the store first means the re-created store numbers its records from 1 in table
		// order, which is how loadHighScores reads them back. A missing store only prints the
		// delete failure.
		try {
			RecordStore.deleteRecordStore("highscore1");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			RecordStore recordstore = RecordStore.openRecordStore("highscore1", true);
			int count = highScores.length;
			for (int i = 0; i < count; i++) {
				recordstore.addRecord(highScores[i].getBytes(), 0, highScores[i].getBytes().length);
			}

			recordstore.closeRecordStore();
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
	}

	/**
	 * Rewrites a store from scratch so values[i] lands in record i + 1, matching loadRecords.
	 */
	private void saveRecords(String storeName, String values[]) {
		try {
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			RecordStore recordstore = RecordStore.openRecordStore(storeName, true);
			for (int i = 1; i <= values.length; i++) {
				recordstore.addRecord(values[i - 1].getBytes(), 0, values[i - 1].getBytes().length);
			}
			recordstore.closeRecordStore();
		}
		catch (Exception exception2) {
			exception2.printStackTrace();
		}
	}

	/**
	 * loadHighScores
	 */
	public void loadHighScores() {
		// Reads records 1 to 10 into the table in order. A missing store leaves the whole table as
		// it was; a missing record stops the read, so the entries already read are kept and the
		// rest stay as they were.
		try {
			RecordStore recordstore = RecordStore.openRecordStore("highscore1", false);
			int count = highScores.length;
			for (int i = 1; i < count + 1; i++) {
				highScores[i - 1] = new String(recordstore.getRecord(i));
			}
			recordstore.closeRecordStore();
		}
		catch (Exception exception) {
		}
	}

	/**
	 * Returns count strings from records 1 to count; any failure leaves the remaining entries
	 * null, which callers treat as not stored.
	 */
	public String[] loadRecords(String storeName, int count) {
		String values[] = new String[count];
		try {
			RecordStore recordstore = RecordStore.openRecordStore(storeName, false);
			for (int i = 0; i < count; i++) {
				values[i] = new String(recordstore.getRecord(i + 1));
			}
			recordstore.closeRecordStore();
		}
		catch (Exception exception) {
		}
		return values;
	}

	/**
	 * Anchor 17 centres the text in the menu width. Anchor 24 treats x as the right edge, drawing
	 * at x minus the text width, so x 168 with 40-pixel text starts at 128. Any other anchor draws
	 * at x.
	 */
	public void drawAlignedText(String text, int x, int y, int anchor, Graphics g1) {
		if (anchor == 17) {
			titleFont.drawTextAligned(y, text, menuWidth, menuX, g1, 0);
		} else
			if (anchor == 24) {
			int textWidth = titleFont.measureText(text);
			int width = screenWidth;
			titleFont.drawText(width - textWidth - (width - x), y, text, g1, 0);
		} else {
			titleFont.drawText(x, y, text, g1, 0);
		}
	}

	/**
	 * padNumber
	 */
	private String padNumber(int digits, int value) {
		// Pads with leading zeros up to the given length: 3 digits turn 7 into 007, and longer
		// numbers such as 1234 are left as they are.
		String text = String.valueOf(value);
		for (int length = text.length(); length < digits; length++) {
			text = "0" + text;
		}

		return text;
	}

	private void drawHudBack(Graphics g1, int x, int y, int width, int height) {
		// Restores one HUD region by clipping to it and redrawing the whole back image at the
		// origin.
		g1.setClip(x, y, width, height);
		if (hudBackImage == null) {
			hudBackImage = ResourceStore.getInstance().getImage("HUDBACK");
		}
		g1.drawImage(hudBackImage, 0, 0, 20);
	}

	/**
	 * drawHud
	 */
	private void drawHud(Graphics g1) {
		// Each region is redrawn only if its flag is set. The back comes first so a full redraw
		// does not cover the parts drawn after it.
		if (hudBackDirty) {
			drawHudBack(g1, 0, 0, screenWidth, 25);
			hudBackDirty = false;
		}
		if (livesDirty) {
			drawHudBack(g1, 3, 14, 40, 8);
			if (lifeImage == null) {
				lifeImage = ResourceStore.getInstance().getImage("LIFE");
			}
			for (int i = 0; i < lives; i++) {
				g1.drawImage(lifeImage, 5 + i * 7, 14, 20);
			}

			livesDirty = false;
		}
		if (scoreDirty) {
			drawHudBack(g1, 128, 1, 48, 13);
			// The score is shown as five digits, so 1234 appears as 01234.
			scoreFont.drawText(174, 2, padNumber(5, score), g1, 1);
			scoreDirty = false;
		}
		if (healthDirty) {
			drawHudBack(g1, 18, 3, 72, 8);
			// Scales health to 68 pixels: the unit is 1470, so 100 gives 68 and 50 gives 34. The
			// colours change below 50 and below 20.
			int unit = 100000 / 68;
			int barWidth = health * 1000 / unit;
			g1.setClip(19, 5, barWidth, 4);
			int colors[] = new int[3];
			if (health < 20) {
				colors[0] = 7739159;
				colors[1] = 12592421;
				colors[2] = 11018272;
			} else if (health < 50) {
				colors[0] = 10971172;
				colors[1] = 14060862;
				colors[2] = 13664557;
			} else {
				colors[0] = 1658880;
				colors[1] = 4045056;
				colors[2] = 3249664;
			}
			g1.setColor(colors[0]);
			g1.drawLine(20, 5, barWidth + 19, 5);
			g1.setColor(colors[1]);
			g1.drawLine(20, 6, barWidth + 19, 6);
			g1.setColor(colors[2]);
			g1.drawLine(20, 7, barWidth + 19, 7);
			g1.setColor(colors[0]);
			g1.drawLine(20, 8, barWidth + 19, 8);
			healthDirty = false;
		}
		if (meterDirty) {
			drawHudBack(g1, 48, 13, 41, 7);
			// Scales the meter to 39 pixels: the unit is 2564, so 100 gives 39 and 50 gives 19.
			// Its palette changes at 30 and 80.
			int unit = 100000 / 39;
			int barWidth = bonusMeter * 1000 / unit;
			int colors[] = new int[3];
			if (bonusMeter < 30) {
				colors[0] = 1658880;
				colors[1] = 4045056;
				colors[2] = 4045056;
			} else
				if (bonusMeter < 80) {
				colors[0] = 10971172;
				colors[1] = 14060862;
				colors[2] = 13664557;
			} else {
				colors[0] = 7739159;
				colors[1] = 12592421;
				colors[2] = 11018272;
			}
			g1.setClip(49, 14, barWidth, 4);
			g1.setColor(colors[0]);
			g1.drawLine(49, 14, barWidth + 49, 14);
			g1.setColor(colors[1]);
			g1.drawLine(49, 15, barWidth + 49, 15);
			g1.setColor(colors[2]);
			g1.drawLine(49, 16, barWidth + 49, 16);
			g1.setColor(colors[0]);
			g1.drawLine(49, 17, barWidth + 49, 17);
			meterDirty = false;
		}
		if (ammoCountDirty) {
			drawHudBack(g1, 107, 12, 21, 10);
			ammoFont.drawText(108, 13, padNumber(3, specialCount), g1, 0);
			ammoCountDirty = false;
		}
		if (weaponDirty) {
			if (currentWeapon != null) {
				drawHudBack(g1, 95, 1, 33, 11);
				// The ammo digits show unless the weapon is blinking in its off phase; a group 4
				// weapon gets no icon.
				if (lowAmmoFlash && flashOn || !lowAmmoFlash) {
					ammoFont.drawText(108, 3, padNumber(3, currentWeapon.getValue()), g1, 0);
				}
				TileRegion tileregion = currentWeapon.getSprite().getPiece(0, Action.HUD_GFX);
				Image image = tileregion.getImage();
				if (currentWeapon.getSprite().getGroup() != 4) {
					g1.setClip(96, 2, tileregion.getImageWidth(), tileregion.getHeight());
					g1.drawImage(image, 96, 2 - tileregion.getTop(), 20);
				}
			}
			weaponDirty = false;
		}
		if (levelDirty) {
			drawHudBack(g1, 128, 13, 47, 9);
			// textFont is shared, so the tighter spacing for the level label is set back to 0
			// right after.
			textFont.setSpacing(-1);
			textFont.drawText(129, 14, ResourceStore.getInstance().getText("LEVEL"), g1, 0);
			textFont.drawText(174, 14, padNumber(2, currentLevel), g1, 1);
			textFont.setSpacing(0);
			levelDirty = false;
		}
		dirtyHud = false;
	}

	/**
	 * drawStarfield
	 */
	public void drawStarfield(Graphics g1, boolean move) {
		// On first use, 64 stars are placed at random and given depths 2 to 65, then every star is
		// drawn; move also brings them closer.
		g1.setClip(0, 0, screenWidth, screenHeight);
		if (!starsReady) {
			starY = new int[64];
			starX = new int[64];
			starDepth = new int[64];
			for (int i = 0; i < 64; i++) {
				// On a 176-pixel-wide screen, x is 8 * (0..176 - 88), which spans -704 to 704.
				starX[i] = 8 * (randomInt(screenWidth) - screenWidth / 2);
				starY[i] = 8 * (randomInt(screenHeight) - screenHeight / 2);
				starDepth[i] = i + 2;
			}

			starsReady = true;
		}
		drawStars(g1, move);
	}

	// stars are projected from the screen centre; lower depth means closer
	private void drawStars(Graphics g1, boolean move) {
		// Each star is a streak from its position at the old depth to its position at the new one.
		// A star that leaves the screen or drops below depth 2 is placed again at depth 66. Depth
		// never gets below 1 before that reset, so the divisions stay defined.
		for (int i = 0; i < 64; i++) {
			int fromX = starX[i] / starDepth[i] + screenWidth / 2;
			int fromY = starY[i] / starDepth[i] + screenHeight / 2;
			if (move)
				starDepth[i]--;
			int toX = starX[i] / starDepth[i] + screenWidth / 2;
			int toY = starY[i] / starDepth[i] + screenHeight / 2;
			if (toX >= 0 && toX <= screenWidth && toY >= 0 && toY <= screenHeight && starDepth[i] >= 2) {
				// Nearer stars are brighter: depth 2 gives 249 and depth 65 gives 60 in all three
				// channels.
				g1.setColor(255 - 3 * starDepth[i], 255 - 3 * starDepth[i], 255 - 3 * starDepth[i]);
				g1.drawLine(fromX, fromY, toX, toY);
			} else {
				starX[i] = 8 * (randomInt(screenWidth) - screenWidth / 2);
				starY[i] = 8 * (randomInt(screenHeight) - screenHeight / 2);
				starDepth[i] = 66;
			}
		}
	}
}
