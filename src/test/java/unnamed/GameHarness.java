package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.MainMIDlet;

/**
 * Starts com.MainMIDlet once per test JVM in MicroEmulator's headless host (loaded through the JVM's own class
 * loader, so tests see the game's classes and statics) and sends it keys the way the emulator's keypad does.
 */
public abstract class GameHarness {
	/** Key codes of the emulator's default device. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int KEY_7 = '7', KEY_STAR = '*';

	private static boolean started;

	public static synchronized void startGame() {
		if (started) return;
		started = true;
		org.microemu.app.Headless.main(new String[] {"--resizableDevice", "320", "240", "--usesystemclassloader",
				"com.MainMIDlet"});
		waitFor("the MIDlet starts", 10000, () -> MainMIDlet.midlet != null);
	}

	/** Starts the game if needed and goes through the splash (18: no sound) to the title menu. */
	public static void toTitle() {
		startGame();
		waitFor("the sound prompt", 10000, () -> MainMenuScreen.state == 8);
		while (MainMenuScreen.state == 8) press(SOFT_RIGHT);
		waitFor("the title menu", 20000, () -> MainMenuScreen.state == 1);
	}

	/** The map scene the game shows now (null outside a map). */
	public static MapScene map() {
		return ActionRunner.gameData == null ? null : ActionRunner.gameData.currentScene;
	}

	/** The player stands on a map under control: no film, talk, message or menu, keys and updates on. */
	public static boolean underControl() {
		MapScene m = map();
		return m != null && ActionRunner.currentScene == ActionRunner.gameData && ActionRunner.sceneId == 2
				&& m.state == 1 && !m.menuOpen && !m.talkOpen && m.player != null && m.player.visible;
	}

	/**
	 * From the title choose "new game" (the first entry), wait through the loading tip and the opening film (FIRE
	 * closes each page of its messages) until the player stands on map 43 under control. Returns that map.
	 */
	public static MapScene newGame() {
		toTitle();
		press(FIRE);
		waitFor("the opening film", 20000, () -> map() != null && (map().state == 3 || underControl()));
		long end = System.currentTimeMillis() + 30000;
		while (!underControl()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for control on map 43 after the opening film");
			if (map().menuOpen || map().talkOpen) press(FIRE);
			else sleep(50);
		}
		if (MapScene.currentMapId != 43) fail("new game started on map " + MapScene.currentMapId);
		return map();
	}

	/**
	 * Walks to the next map through the exit joining map 43 and map 1 (the player is set down beside the exit, then
	 * walks into it) and waits until the player stands on map id under control.
	 */
	public static MapScene toMap(int id) {
		if (MapScene.currentMapId == id) return map();
		MapScene m = map();
		m.player.setPosition(id == 1 ? 420 : 40, id == 1 ? 130 : 100);
		int key = id == 1 ? RIGHT : LEFT;
		display().keyPressed(key);
		waitFor("the exit to map " + id, 5000, () -> MapScene.currentMapId == id);
		display().keyReleased(key);
		waitFor("map " + id, 20000, () -> MapScene.currentMapId == id && map() != m && underControl());
		return map();
	}

	/** Reads a game object's field that the game keeps private. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, leaving the game a few frames to act on it. */
	public static void press(int key) {
		hold(key, 150);
		sleep(150);
	}

	/** Holds a key down for ms milliseconds (the game polls held keys every frame). */
	public static void hold(int key, int ms) {
		display().keyPressed(key);
		sleep(ms);
		display().keyReleased(key);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
			sleep(20);
		}
	}
}
