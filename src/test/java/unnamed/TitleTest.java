/*
 * Runs the title side of one game instance through simulated keys: the start-up logo and sound
 * prompt, menu navigation and wrap-around, the help and about pager, the music setting and host
 * pause. It then checks the settings record, the values read at start, a text file with a byte
 * order mark, and the exit through the more-games entry. The tests run in name order on the game
 * that a1 starts, and each menu test leaves MainMenuScreen.state back at the title. The z_ test
 * ends the MIDlet, so it must come last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import com.MainMIDlet;

/** The title side (jobs J1-J5, J20, J23) in one running game: the tests build on each other, the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends GameHarness {
	/**
	 * Values of MainMenuScreen.state for each screen; the splash state, 8, is used literally in
	 * a1.
	 */
	private static final int TITLE = 1, ABOUT = 3, HELP = 4, SETTINGS = 5, CONTINUE = 6, EXIT = 77, MORE_GAMES = 99;

	private static MainMenuScreen menu() {
		// The cast holds only while the title scene is the current scene.
		return (MainMenuScreen) ActionRunner.currentScene;
	}

	/** Moves the title cursor down to the entry and selects it with FIRE. */
	private static void open(int entry) throws Exception {
		while ((Integer) field(menu(), "chooseMenu") != entry) press(DOWN);
		// Pressing only DOWN reaches any entry because the cursor wraps from the last entry to the
		// first, as a2 checks.
		press(FIRE);
	}

	private static int tuneState() throws Exception {
		// Reads the private player of the background music object to see whether the tune is
		// playing.
		Player player = field(GameManager.bgm, "player");
		return player.getState();
	}

	@Test
	public void a1_startShowsLogoThenSoundPromptThenAnimationThenTitle() throws Exception {
		startGame();
		waitFor("the splash", 10000, () -> MainMenuScreen.state == 8);
		SplashScreen splash = field(menu(), "splash");
		assertTrue("logo first", splash.showingLogo);
		waitFor("the sound prompt", 5000, () -> splash.showingAsk);
		// Half a second later the prompt is still up, so it waits for an answer and does not time
		// out.
		sleep(500);
		assertTrue("the prompt waits for an answer", splash.showingAsk && MainMenuScreen.state == 8);
		// Answering no turns music off and starts the animation.
		press(SOFT_RIGHT);
		assertFalse(GameManager.musicOn);
		assertTrue(splash.animating);
		waitFor("the title menu", 20000, () -> MainMenuScreen.state == TITLE);
		assertTrue(splash.finished);
	}

	@Test
	public void a2_titleMenuReachesEachEntryAndWraps() throws Exception {
		int[] screens = {CONTINUE, HELP, MORE_GAMES, ABOUT, SETTINGS, EXIT};
		// Backing out keeps the cursor where it was, so each pass moves one entry further, from 1
		// (continue) to 6 (exit).
		for (int entry = 1; entry <= 6; entry++) {
			press(DOWN);
			press(FIRE);
			assertEquals("entry " + entry, screens[entry - 1], MainMenuScreen.state);
			press(SOFT_RIGHT);
			assertEquals(TITLE, MainMenuScreen.state);
		}
		// From 6, DOWN wraps to 0 and a second DOWN reaches 1, so continue opens.
		press(DOWN); // 6 wraps to 0 (new game)
		press(DOWN);
		press(FIRE);
		assertEquals(CONTINUE, MainMenuScreen.state);
		press(SOFT_RIGHT);
		// From 1, UP reaches 0 and a second UP wraps to 6, so exit opens.
		press(UP);
		press(UP); // 0 wraps to 6
		press(FIRE);
		assertEquals(EXIT, MainMenuScreen.state);
		press(SOFT_RIGHT);
		assertEquals(TITLE, MainMenuScreen.state);
	}

	@Test
	public void a3_helpAndAboutPageThroughTheirTextAndGoBack() throws Exception {
		open(2);
		assertEquals(HELP, MainMenuScreen.state);
		TextPager pager = field(menu(), "infoPager");
		// Help has 13 pages; from page 1, two UPs reach page 0 and then wrap to 12, and RIGHT from
		// 12 wraps to 0.
		assertEquals(13, (int) (Integer) field(pager, "pageCount"));
		press(DOWN);
		assertEquals(1, (int) (Integer) field(pager, "currentPage"));
		press(UP);
		press(UP); // page 1 of 13 wraps back to the last
		assertEquals(12, (int) (Integer) field(pager, "currentPage"));
		press(RIGHT);
		assertEquals(0, (int) (Integer) field(pager, "currentPage"));
		press(SOFT_RIGHT);
		assertEquals(TITLE, MainMenuScreen.state);

		open(4);
		assertEquals(ABOUT, MainMenuScreen.state);
		// About reuses the same pager with one page, so DOWN stays on page 0.
		assertEquals(1, (int) (Integer) field(pager, "pageCount"));
		press(DOWN);
		assertEquals(0, (int) (Integer) field(pager, "currentPage"));
		press(SOFT_RIGHT);
		assertEquals(TITLE, MainMenuScreen.state);
	}

	@Test
	public void a4_settingsTogglesMusicAndShowsTheCurrentValue() throws Exception {
		open(5);
		assertEquals(SETTINGS, MainMenuScreen.state);
		// RIGHT then SOFT_LEFT confirms on, and LEFT then FIRE confirms off, so both keys confirm
		// a choice.
		assertEquals("music answered off at the prompt shows 关", 1, (int) (Integer) field(menu(), "musicChoice"));
		press(RIGHT);
		press(SOFT_LEFT);
		assertTrue(GameManager.musicOn);
		press(LEFT);
		press(FIRE);
		assertFalse(GameManager.musicOn);
		assertTrue(tuneState() != Player.STARTED);
		press(SOFT_RIGHT);
		assertEquals(TITLE, MainMenuScreen.state);
		// Reopening settings shows the stored choice, 1 for off.
		open(5);
		assertEquals(1, (int) (Integer) field(menu(), "musicChoice"));
		press(SOFT_RIGHT);
	}

	@Test
	public void a5_musicOnPlaysTheMenuTuneWithoutSoundDevice() throws Exception {
		open(5);
		press(RIGHT);
		press(FIRE);
		press(SOFT_RIGHT);
		Player player = field(GameManager.bgm, "player");
		assertEquals("audio/midi", player.getContentType());
		assertEquals(Player.STARTED, player.getState());
		assertEquals(TITLE, MainMenuScreen.state);
	}

	@Test
	public void a6_hostPauseShowsOverlayAndLeftSoftKeyResumes() throws Exception {
		// A host pause sets the overlay and stops the tune; SOFT_RIGHT and FIRE change nothing
		// while paused, and startApp alone does not clear the overlay.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(ActionRunner.paused);
		assertTrue(tuneState() != Player.STARTED);
		press(SOFT_RIGHT);
		press(FIRE);
		MIDletBridge.getMIDletAccess().startApp(); // shown again: the overlay stays until 17
		assertTrue(ActionRunner.paused);
		assertEquals(TITLE, MainMenuScreen.state);
		// SOFT_LEFT resumes and restarts the tune, since music is on from a5.
		press(SOFT_LEFT);
		assertFalse(ActionRunner.paused);
		assertEquals(Player.STARTED, tuneState());
	}

	@Test
	public void b1_settingsRecordRoundTripAndPlaceholder() {
		// A one-byte record in slot 1 loads as defaults: playerStars keeps the 9 set here and
		// difficultyLevel reads 1.
		SaveStore.saveRecord(new byte[] {0}, 1); // a one-byte record is an empty slot: defaults
		GameManager.playerStars = 9;
		GameManager.loadSettings();
		assertEquals(9, GameManager.playerStars);
		assertEquals(1, GameManager.difficultyLevel);

		GameManager.difficultyLevel = 2;
		GameManager.playerLevel = 120;
		GameManager.helpShown = false;
		GameManager.stats[4] = 3;
		GameManager.saveGame();
		// Every saved field is scrambled, and stats is set to null so that loadSettings must
		// rebuild the array from the record.
		GameManager.difficultyLevel = 1;
		GameManager.playerLevel = 0;
		GameManager.helpShown = true;
		GameManager.stats = null;
		GameManager.loadSettings();
		assertEquals(2, GameManager.difficultyLevel);
		assertEquals(120, GameManager.playerLevel);
		assertFalse(GameManager.helpShown);
		assertEquals(3, GameManager.stats[4]);
	}

	@Test
	public void b2_smsSettingsAreReadFromTheBinFilesAtStart() {
		assertEquals(1, AppConfig.sendTimes);
		assertEquals(2, AppConfig.price);
		assertEquals("10660000", AppConfig.smsPhoneNum);
		assertEquals("如有疑问请联系客服", AppConfig.smsMsg);
		assertEquals(AppConfig.menuLink, MainMIDlet.qqaddr);
		// Checks the composed message text for one prefix and code.
		assertEquals("BUY000104", AppConfig.buildSmsText("BUY", "04"));
	}

	@Test
	public void b3_aTextFileMayBeginWithAByteOrderMark() {
		// The file begins with a byte order mark, and its first key still reads correctly.
		ConfigFile file = ConfigFile.open("/res/test/bom.txt"); // among the test data
		assertEquals("有", file.getString("first"));
		assertEquals(2, file.getInt("count"));
	}

	@Test
	public void z_moreGamesRequestsTheLinkBeforeTheMidletEnds() throws Exception {
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		// Wraps the emulator host to record link requests and the destroy notice in call order,
		// passing every call through.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() { return host.getRecordStoreManager(); }
			public Launcher getLauncher() { return host.getLauncher(); }
			public String getAppProperty(String key) { return host.getAppProperty(key); }
			public InputStream getResourceAsStream(String name) { return host.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext context) { calls.add("destroyed"); host.notifyDestroyed(context); }
			public void destroyMIDletContext(MIDletContext context) { host.destroyMIDletContext(context); }
			public int checkPermission(String permission) { return host.checkPermission(permission); }
			public boolean platformRequest(String url) { calls.add("link " + url); return host.platformRequest(url); }
		});
		// Opening exit and backing out shows that exit alone does not end the MIDlet.
		open(6);
		assertEquals(EXIT, MainMenuScreen.state);
		press(SOFT_RIGHT);
		open(3);
		assertEquals(MORE_GAMES, MainMenuScreen.state);
		press(SOFT_LEFT);
		waitFor("the MIDlet to end", 5000, () -> calls.contains("destroyed"));
		// The link request must come before the destroy notice.
		assertEquals(Arrays.asList("link http://portal.example/gamecms/go/jpgd", "destroyed"), calls);
	}
}
