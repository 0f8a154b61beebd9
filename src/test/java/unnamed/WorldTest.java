package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world jobs J6-J11, J17 (the shop's talk), J18, J21, J22 (shared/jobs.md) played with keys in one game, in order:
 * new game, walking, changing maps, talks, the quest, the treasure box, the shop, the flying sword, the companion,
 * save/continue, and the companion in the next battle.
 * Each test starts with the player under control on map 43; tests set the player down beside what it visits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHarness {
	private static MapScene m;

	/** Sets the player down at x,y (camera following) and leaves the NPCs a few frames to notice him. */
	private static void at(int x, int y) {
		m = map();
		m.player.setPosition(x, y);
		m.player.findCollision(); // as after a step: boxes the player no longer touches disarm
		m.followPlayer(m.player);
		sleep(300);
	}

	/** Presses FIRE on every talk line and message page until the player is under control again. */
	private static void fireUntilClosed() {
		long end = System.currentTimeMillis() + 15000;
		while (!underControl()) {
			assertTrue("control back in time", System.currentTimeMillis() < end);
			if (map().talkOpen || map().menuOpen) press(FIRE);
			else sleep(50);
		}
	}

	/** The lines of the message box shown now, joined by |. */
	private static String shownText() {
		if (map().menu == null) return "";
		try {
			java.lang.reflect.Field f = PromptScreen.class.getDeclaredField("cutscene");
			f.setAccessible(true);
			return String.join("|", ((Cutscene) f.get(map().menu)).lines);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The script view of the film the map plays now. */
	private static GameScene film() {
		return ((SceneHandler) field(m, "filmManager")).sceneView;
	}

	private static void assertNear(String what, int expected, int actual) {
		assertTrue(what + ": " + actual, Math.abs(expected - actual) <= 6);
	}

	private static int money() {
		return m.game.inventory.money;
	}

	private static int count(int type, int id) {
		return m.game.inventory.getCount(type, id);
	}

	private static int quest(int id) {
		return m.game.quests.getTaskState(id);
	}

	@Test
	public void a06_newGameRunsTheOpeningFilmAndLeavesThePlayerOnMap43() {
		m = newGame();
		assertEquals(43, MapScene.currentMapId);
		assertEquals("开场", m.gameMap.getDisplayName());
		assertEquals(100, m.player.x);
		assertEquals(140, m.player.y);
		assertEquals("the film released itself", null, NpcSprite.sharedAnim);
		assertArrayEquals("main mission 1 accepted", new int[] {1, 3}, m.game.quests.currentTask);
		assertNotNull("the hero learned his skills", m.player.player.findSkill(30));
		assertEquals(5, m.npcs.length);
	}

	@Test
	public void b07_walkingStopsAtWallsAndScrollsTheCamera() {
		at(100, 140);
		walk(UP, 2500);
		assertEquals("stopped below the wall row (tiles y 80..96)", 86, m.player.y);
		assertEquals("standing again", 4, m.player.state);
		walk(RIGHT, 5000);
		assertEquals("stopped at the map's right edge", 464, m.player.x);
		assertEquals("camera scrolled to the map's right end", 160, MapScene.cameraX);
	}

	private static void walk(int key, int ms) {
		hold(key, ms);
		sleep(200);
	}

	@Test
	public void c08_anExitsStateMayLeaveItsTrickUnset() {
		for (int state = 91; state <= 92; state++) { // trick:f and trick:f|<text> among the test data
			SwitchPoint exit = new SwitchPoint(m, UiUtil.loadImage("/res/map/misc/point.png"), 0, 0, 1, 40, 100, state);
			assertEquals(null, field(exit, "trickRequired"));
			assertEquals(state == 91 ? null : "此路不通", field(exit, "blockText"));
		}
	}

	@Test
	public void c08_exitsJoinMap43AndMap1BothWays() {
		m.game.skillSlots[3] = 1;
		MapScene one = toMap(1);
		assertEquals("潜龙谷", one.gameMap.getDisplayName());
		assertNear("at the exit's target (the held key may latch one more step)", 40, one.player.x);
		assertEquals(100, one.player.y);
		assertEquals("a walk-over exit clears the beaten-monster slots", 0, one.game.skillSlots[3]);
		MapScene back = toMap(43);
		assertNear("at the exit's target", 420, back.player.x);
		assertEquals(130, back.player.y);
		m = back;
	}

	@Test
	public void d09_plainTalkRunsTheChosenCommands() {
		at(300, 300);
		press(FIRE);
		assertFalse("no NPC in reach: FIRE opens nothing", m.talkOpen);
		at(140, 230); // the hunter (id 25)
		int rest = m.restTime;
		press(FIRE);
		assertTrue(m.talkOpen);
		press(FIRE); // to the choice line
		press(FIRE); // choice 0: rest
		assertEquals(rest + 1, m.restTime);
		assertTrue(shownText().startsWith("歇息片刻"));
		fireUntilClosed();

		int money = money(), potions = count(0, 1);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(FIRE); // choice 1: buy a potion for 20
		assertEquals(money - 20, money());
		assertEquals(potions + 1, count(0, 1));
		fireUntilClosed();

		m.game.inventory.money = 10;
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals("needMoney refuses and skips the rest", 10, money());
		assertEquals(potions + 1, count(0, 1));
		assertEquals("余额不足！", shownText());
		fireUntilClosed();
		m.game.inventory.money = money - 20;
	}

	@Test
	public void e10_questFromAcceptToRewardAndTheKey7List() {
		at(200, 130); // the elder (13) offers quest 201
		press(FIRE);
		assertTrue("the task choice", m.menuOpen);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(FIRE); // 没空
		press(FIRE);
		assertEquals("declined: offered again later", 0, quest(201));
		waitFor("control", 3000, GameHarness::underControl);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE); // 我去帮你拿回来
		press(FIRE);
		assertEquals("accepted", 3, quest(201));
		waitFor("control", 3000, GameHarness::underControl);

		press(KEY_7);
		assertTrue(shownText().contains("初入江湖"));
		fireUntilClosed();

		at(300, 150); // the waiter (36) hands over the pendant
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(1, count(2, 1));
		assertEquals("objective done", 4, quest(201));
		assertEquals("恭喜可以完成任务：寻找玉佩", shownText());
		fireUntilClosed();

		Role hero = GameManager.party.getRole(1);
		int money = money(), exp = hero.getExp(), potions = count(0, 1);
		at(200, 130);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals("handed in", 5, quest(201));
		assertEquals(money + 200, money());
		assertEquals(exp + 100, hero.getExp());
		assertEquals(potions + 2, count(0, 1));
		assertEquals("the pendant is given back", 0, count(2, 1));
		assertTrue(shownText().startsWith("恭喜完成任务:寻找玉佩|奖励金钱:200|奖励经验:100|奖励物品:"));
		fireUntilClosed();
	}

	@Test
	public void f11_theBoxOpensOnce() {
		at(252, 60);
		hold(UP, 600); // walks into the box (250,40): it blocks and arms
		assertEquals(48, m.player.y);
		int money = money(), potions = count(0, 1);
		press(FIRE);
		assertEquals(money + 100, money());
		assertEquals(potions + 2, count(0, 1));
		assertTrue(shownText().startsWith("获得金钱100|获得"));
		assertEquals("shown open", 1, m.storehouses[0].frameIndex);
		fireUntilClosed();
		hold(DOWN, 200);
		hold(UP, 600);
		press(FIRE);
		assertEquals("此宝箱已打开", shownText());
		assertEquals(money + 100, money());
		fireUntilClosed();
	}

	@Test
	public void h21_theSwordFliesOverWallsAndLandsOnlyOnOpenGround() {
		at(100, 140);
		press(KEY_STAR);
		assertTrue(MapScene.onSword);
		SwordMount sword = MapScene.swordMount;
		assertFalse("the rider rides", m.player.active);
		hold(UP, 1500);
		assertTrue("flew over the wall row", m.player.y + 24 < 80);
		assertEquals("the rider moves with the sword", sword.getHitOffsetY(1), m.player.getHitOffsetY(0));

		sword.setPosition(100, 76); // its landing box over the wall row
		press(KEY_STAR);
		assertTrue("no landing on a wall", MapScene.onSword);
		sword.setPosition(100, 30);
		press(KEY_STAR);
		assertFalse(MapScene.onSword);
		assertTrue(m.player.active);
		assertEquals(108, m.player.x);
		assertEquals(16, m.player.y);
	}

	@Test
	public void i22_theCompanionJoinsThroughATalkBoundFilm() {
		at(84, 200); // the companion NPC (2)
		press(FIRE);
		press(FIRE);
		press(FIRE); // 一起走吧: bindFilm|1001
		waitFor("film 1001", 5000, () -> map().state == 3);
		fireUntilClosed(); // its film talk and message
		waitFor("the film ends", 5000, () -> NpcSprite.sharedAnim != null && NpcSprite.sharedAnim.id == 1003);
		assertArrayEquals(new int[] {1, 2}, GameManager.party.memberIds);
		assertArrayEquals("both fight", new int[] {1, 2}, GameManager.party.fightIds);
		assertNotNull(GameManager.party.getRole(2).findSkill(34));
		assertEquals("main mission 2", 2, m.game.quests.currentTask[0]);
		assertFalse("the companion NPC left the map", m.findNpc(2).visible);

		press(SOFT_LEFT);
		press(FIRE); // 状态
		press(RIGHT);
		assertEquals("status shows member 2", 2, m.uiManager.shownRoleId);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the map", 3000, GameHarness::underControl);
	}

	@Test
	public void j22_aFilmKeepsItsFellowsInLineShowsItsTextAndOpensTheShop() {
		at(150, 150);
		NpcSprite.sharedAnim = FilmInfo.load(9001); // /res/film/script9001.txt among the test data
		waitFor("its text (20 short lines)", 5000, () -> map().state == 3 && (int) field(film(), "mode") == 2);
		NpcSprite[] fellows = film().companions;
		assertEquals("2 stays, then 1 comes back behind it", 2, fellows[0].player.roleId);
		assertEquals(1, fellows[1].player.roleId);
		assertEquals(null, fellows[2]);
		press(SOFT_RIGHT); // 18 closes the text
		waitFor("go_to_ui:5,0", 5000, () -> m.state == 2 && m.uiManager != null);
		assertEquals("the shop page", 5, (int) (Integer) field(m.uiManager, "page"));
		assertEquals(1003, NpcSprite.sharedAnim.id);
		press(SOFT_RIGHT);
		waitFor("the map", 3000, GameHarness::underControl);
		assertEquals(150, m.player.x);
	}

	@Test
	public void k18_saveThenContinueFromTheTitleRestoresTheGame() {
		at(150, 150);
		press(SOFT_LEFT);
		for (int i = 0; i < 8; i++) press(DOWN);
		press(FIRE); // 存档
		press(FIRE); // slot 0
		assertEquals("保存成功", shownText());
		press(FIRE);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the map", 3000, GameHarness::underControl);
		int money = money(), potions = count(0, 1);

		ActionRunner.enterMenu(); // back to the title, as the talk command backMenu does
		waitFor("the title", 10000, () -> ActionRunner.currentScene instanceof MainMenuScreen && MainMenuScreen.state == 1);
		assertEquals(null, ActionRunner.gameData);
		press(DOWN);
		press(FIRE); // 继续游戏
		press(DOWN);
		press(FIRE); // slot 1, locked when slot 0 was saved: nothing to load
		sleep(500);
		assertEquals("still choosing a slot", null, ActionRunner.gameData);
		press(UP);
		press(FIRE); // slot 0
		waitFor("the saved map", 20000, GameHarness::underControl);
		m = map();
		assertEquals(43, MapScene.currentMapId);
		assertEquals(150, m.player.x);
		assertEquals(150, m.player.y);
		assertArrayEquals(new int[] {1, 2}, GameManager.party.memberIds);
		assertEquals(money, money());
		assertEquals(potions, count(0, 1));
		assertEquals(5, quest(201));
		assertEquals(2, m.game.quests.currentTask[0]);
		assertEquals(1003, NpcSprite.sharedAnim.id);
		assertFalse(m.findNpc(2).visible);
		assertEquals("box 1 still open", 1, m.storehouses[0].frameIndex);
		at(252, 60);
		hold(UP, 600);
		press(FIRE);
		assertEquals("此宝箱已打开", shownText());
		assertEquals(money, money());
		fireUntilClosed();
	}

	@Test
	public void l22_theCompanionFightsInTheNextBattle() {
		at(400, 250); // beside the wandering monster at 420,250 (battle data)
		waitFor("the battle", 15000, () -> ActionRunner.sceneId == 3 && ActionRunner.currentScene == ActionRunner.gameData
				&& ActionRunner.gameData.battleScene != null && ActionRunner.gameData.battleScene.battleField != null);
		String heroes = "";
		for (Fighter f : ActionRunner.gameData.battleScene.battleField.fighters) {
			if (f.heroType == Fighter.HEROTYPE_PLAYERCONTROLLED) heroes += f.stats.roleId;
		}
		assertEquals("the hero and the companion fight", "12", heroes);
	}
}
