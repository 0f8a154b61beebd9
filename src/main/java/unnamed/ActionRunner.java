/*
 * Runs the game loop and routes input and drawing to one active Scene at a time. The constructor
 * starts a thread that calls flushGraphics about every frameDelay milliseconds. Each resulting
 * paint call updates currentScene, polls held keys, then draws it. Scene changes go through static
 * fields: switchScene parks the target in pendingScene and shows defaultScene, restoreScene later
 * installs it, and start/closeDialog put a PurchaseScreen in front of previousScene. All four
 * enable flags are cleared during each swap, so scenes get only -1 key codes and are neither
 * updated nor drawn mid-change.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ActionRunner extends GameCanvas implements Runnable {
	/**
	 * Loop state read by run: 0 repaints on each pass, and 2 (set by stop) ends the loop.
	 */
	private static byte state = 0;
	/**
	 * Target frame length in milliseconds; a pass that spends 20 ms drawing with the default 60
	 * then sleeps 40 ms.
	 */
	public static int frameDelay = 60;

	private static int keyStates;
	private static boolean running = true;
	private static boolean keyEnabled = true;
	private static boolean renderEnabled = true;
	private static boolean updateEnabled = true;
	private static boolean inputEnabled = true;

	public static int sceneId;
	/**
	 * Read only by switchScene case 2 to pick how MapScene is entered: 1 builds it fresh, 3 and 5
	 * first take gameData's scene 2 or 3 as the outgoing scene; other values leave pendingScene as
	 * it was.
	 */
	public static int mapMode;
	public static Scene currentScene;
	public static Scene previousScene;
	/**
	 * Target built by switchScene and held until restoreScene installs it; restoreScene sets it
	 * back to null.
	 */
	public static Scene pendingScene;
	public static Scene defaultScene;
	public static GameManager gameData;
	public static PurchaseScreen dialogScene;
	// 暂停游戏（付费等待等）
	public static boolean paused;
	private long frameTime;

	public ActionRunner () {
		// Passing false keeps key events flowing to keyPressed alongside the getKeyStates polling
		// in handleKeys.
		super(false);
		AppConfig.loadConfig("/bin/sms.txt");
		AppConfig.initSubId("/bin/subChannels.txt");
		setFullScreenMode(true);
		startThread();
		currentScene = new MainMenuScreen();
		currentScene.startLoading(0);// 初始主菜单
		defaultScene = new LoadingScreen();// 默认加载中场景
	}
	/**
	 * 在主场景之上打开购买弹窗
	 */
	public static final void start(Lifecycle callback, int type, int item) {
		// Nothing in start turns the flags back on, so the dialog stays frozen until
		// something else re-enables them.
		setAllEnabled(false);
		// One PurchaseScreen is reused across openings until closeDialog drops it.
		if (dialogScene == null) dialogScene = new PurchaseScreen(gameData);
		previousScene = null;
		// The scene underneath is kept so closeDialog can return to it.
		previousScene = currentScene;
		currentScene = null;
		dialogScene.loadItem(type, item);
		dialogScene.tracker = callback;
		currentScene = dialogScene;
	}

	public static final void enterMap() {
		mapMode = 3;
		switchScene(2);
	}

	public static final void enterMenu() {
		// Scene 1 never reads mapMode, so the value 2 only matters to later switchScene calls.
		mapMode = 2;
		switchScene(1);
	}

	public static final void initGameData() {
		gameData = new GameManager();
		gameData.startLoading(0);
		FixedMath.setPrecision(8);
	}
	/**
	 * 切换顶层场景：目标场景放入 pendingScene，当前显示加载场景
	 */
	public static final void switchScene(int id) {
		// Rendering alone is re-enabled at the end, so only the loading scene draws until
		// restoreScene turns everything back on.
		setAllEnabled(false);
		sceneId = id;
		switch (sceneId) {
			case 1:
				pendingScene = new MainMenuScreen();
				GameManager.playMusic("menu.mid", -1, true);
				break;
			case 2:
				if (gameData == null) initGameData();
				switch (mapMode) {
					case 1:
						pendingScene = new MapScene(gameData);
						GameManager.playMusic("map.mid", -1, true);
						break;
					case 3:
						// Takes gameData.getScene(2) as the outgoing scene and clears
						// gameData.currentScene before the new MapScene is built.
						currentScene = gameData.getScene(2);
						gameData.currentScene = null;
						pendingScene = new MapScene(gameData);
						GameManager.playMusic("map.mid", -1, true);
						break;
					case 5:
						currentScene = gameData.getScene(3);
						gameData.battleScene = null;
						pendingScene = new MapScene(gameData);
						GameManager.playMusic("map.mid", -1, true);
						break;
				}
				break;
			case 3:
				// Unlike initGameData, this path creates the GameManager without calling
				// startLoading or setting FixedMath precision.
				if (gameData == null) gameData = new GameManager();
				else {
					currentScene = gameData.getScene(2);
					gameData.currentScene = null;
				}
				pendingScene = new GameMain(gameData);
				GameManager.playMusic("fight.mid", -1, true);
				break;
		}
		// For switchScene(3) with gameData set: previousScene = gameData.getScene(2), pendingScene
		// = a new GameMain, currentScene = defaultScene.
		previousScene = currentScene;
		currentScene = null;
		currentScene = defaultScene;
		setRenderEnabled(true);
	}

	/**
	 * 初始化完成后恢复为合适的上下文场景
	 */
	public static final void restoreScene() {
		setAllEnabled(false);
		// When gameData exists the GameManager becomes the top scene and hosts pendingScene;
		// before that, pendingScene is shown directly.
		if (gameData != null) {
			currentScene = gameData;
			gameData.setScene(pendingScene);
		} else {
			currentScene = pendingScene;
		}
		previousScene = null;
		pendingScene = null;
		GameManager.resumeMusic();
		// Runs after both scene references are dropped, so the old scene's memory can be reclaimed
		// before play resumes.
		Runtime.getRuntime().gc();
		setAllEnabled(true);
	}

	/**
	 * 窗口式内容关闭时恢复前一场景
	 */
	public static final void closeDialog() {
		setAllEnabled(false);
		// The next start then builds a fresh PurchaseScreen.
		dialogScene = null;
		currentScene = null;
		currentScene = previousScene;
		Runtime.getRuntime().gc();
		setAllEnabled(true);
	}

	/**
	 * Requests a full 320x240 repaint and blocks until paint has run, so each loop pass performs
	 * exactly one update and one draw.
	 */
	public final void flushGraphics () {
		repaint(0, 0, 320, 240);
		serviceRepaints();
	}

	public final void paint (Graphics g) {
		g.setFont(UiUtil.font);
		// While paused, the scene is neither updated nor drawn. A 60-pixel-wide message is drawn
		// at x = (320-60)>>1 = 130, with a label in the bottom-left corner.
		if (paused) {
			String pause = "游戏暂停中...";
			int len = g.getFont().stringWidth(pause);
			GameManager.pool.drawMask(g, 0, 0, 320, 240);
			g.setColor(0xFFFFFF);
			g.drawString(pause, (320 - len) >> 1, 120, 0);
			g.drawString("继续", 5, 240 - g.getFont().getHeight() - 5, 0);
			return;
		} else {
			// Each frame runs update, then the held-key poll, then the draw.
			if (updateEnabled) currentScene.update();
			handleKeys();
			if (renderEnabled) currentScene.paint(g);
		}
	}

	/** 映射 MIDP 游戏键码和数字小键盘到内部键 */
	private final int mapKeyCode (int key) {
		// Returns -1 for unmapped keys. NUM5 and FIRE both give 19; codes -6/-21/21 fold to 17 and
		// -7/-22/22 to 18, the same codes pointerPressed sends for the bottom corners.
		switch (key) {
			case -22:
			case -7:
			case 22:
				return 18;
			case -21:
			case -6:
			case 21:
				return 17;
			case GameCanvas.KEY_POUND:
				return 11;
			case GameCanvas.KEY_STAR:
				return 12;
			case GameCanvas.KEY_NUM0:
				return 1;
			case GameCanvas.KEY_NUM1:
				return 2;
			case GameCanvas.KEY_NUM3:
				return 4;
			case GameCanvas.KEY_NUM5:
				return 19;
			case GameCanvas.KEY_NUM7:
				return 8;
			case GameCanvas.KEY_NUM9:
				return 10;
			default:
				switch (getGameAction(key)) {
					case GameCanvas.UP:
						return 13;
					case GameCanvas.LEFT:
						return 15;
					case GameCanvas.RIGHT:
						return 16;
					case GameCanvas.DOWN:
						return 14;
					case GameCanvas.FIRE:
						return 19;
				}
				return -1;
		}
	}

	public final void keyPressed (int key) {
		// While paused, only code 17 resumes; every other key is dropped.
		if (paused) {
			if (mapKeyCode(key) == 17) resumeGame();
			return;
		}
		if (keyEnabled) {
			currentScene.keyPressed(mapKeyCode(key));
		} else {
			// With keys disabled, the scene still gets a call, but with -1 in place of the mapped
			// code.
			currentScene.keyPressed(-1);
		}
	}

	public final void handleKeys () {
		// Reports the single highest-priority held key through keyReleased, in the order up, down,
		// left, right, fire; if up and fire are both held, only 13 is sent. -2 means nothing is
		// held.
		if (inputEnabled) {
			keyStates = getKeyStates();
			if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
				currentScene.keyReleased(13);
			} else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
				currentScene.keyReleased(14);
			} else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
				currentScene.keyReleased(15);
			} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
				currentScene.keyReleased(16);
			} else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
				currentScene.keyReleased(19);
			} else {
				currentScene.keyReleased(-2);
			}
		} else {
			keyStates = 0;
			currentScene.keyReleased(-1);
		}
	}

	/**
	 * 点击屏幕左下角、右下角等同左右软键
	 */
	public final void pointerPressed (int x, int y) {
		// Bottom-left region is x up to 40 and y from 200 on the 240-high screen; bottom-right
		// starts at x 280.
		if (x <= 40 && y >= 200) {
			if (paused) {
				resumeGame();
				return;
			}
			if (keyEnabled) {
				currentScene.keyPressed(17);
			}
		} else if (x >= 280 && y >= 200) {
			if (keyEnabled) {
				currentScene.keyPressed(18);
			}
		}
	}

	public final void run () {
		// A pass slower than frameDelay skips the sleep and starts the next pass at once.
		while (running) {
			long time = System.currentTimeMillis();
			switch (state) {
				case 0:
					flushGraphics();
					break;
				case 2:
					// The loop ends only after this pass's sleep finishes.
					running = false;
					break;
			}
			frameTime = System.currentTimeMillis() - time;
			if (frameTime < frameDelay) {
				try {
					Thread.sleep(frameDelay - frameTime);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	}

	private final void startThread () {
		new Thread(this).start();
	}
	// 电话/系统栏打断时暂停游戏；付费等待时跳过
	public static final void pauseGame () {
		if (!PurchaseScreen.waiting) paused = true;
		GameManager.pauseMusic();
	}

	public static final void resumeGame () {
		paused = false;
		GameManager.resumeMusic();
	}

	public static final void resumeFromPause () {
		GameManager.resumeMusic();
		paused = false;
	}

	public static final void stop () {
		setAllEnabled(false);
		state = 2;
		MainMIDlet.midlet.destroyApp(false);
	}

	public static final void setKeyEnabled (boolean enabled) {
		keyEnabled = enabled;
	}

	public static final void setRenderEnabled (boolean render) {
		renderEnabled = render;
	}

	public static final void setUpdateEnabled (boolean update) {
		updateEnabled = update;
	}

	public static final void setInputEnabled (boolean input) {
		inputEnabled = input;
	}

	/**
	 * Swaps call this with false first, and restoreScene and closeDialog call it with true last.
	 */
	public static final void setAllEnabled (boolean all) {
		inputEnabled = all;
		updateEnabled = all;
		renderEnabled = all;
		keyEnabled = all;
	}

	public final void hideNotify() {
		pauseGame();
	}

	public final void showNotify() {
		// Only a return during an SMS wait resumes automatically; otherwise the pause overlay
		// stays until key 17 or a bottom-left tap.
		if (PurchaseScreen.waiting) {
			resumeFromPause();
		}
	}
}
