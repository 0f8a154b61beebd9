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
