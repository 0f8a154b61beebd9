package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle jobs J12-J15 (shared/jobs.md) played with keys in one game, in order: a wandering monster on map 43
 * starts a battle; its rounds try each command of the cross (attack, skill, item, buy) and end in a win; the second
 * monster's battle is fled; the companion joins and film 1003 starts the boss battle of /res/boss1.txt, which is lost.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameHarness {
	private static final int POTION = 1, POTION_PRICE = 20;
	private static GameMain b;
	private static Fighter hero;
	private static int money, exp, potionsBefore;
	private static int[] exps = new int[3], levels = new int[3];

	private static GameMain battle() {
		return ActionRunner.sceneId == 3 && ActionRunner.gameData != null ? ActionRunner.gameData.battleScene : null;
	}

	/** The command window waits for a hero's choice: no message, talk or turn running. */
	private static boolean choosing() {
		GameMain g = battle();
		return g != null && g.fightWindow != null && g.mode == 1 && !g.hasDialog;
	}

	/** Sets the player down beside a wandering monster and waits until it has touched him and the battle waits. */
	private static void meetMonster(int x, int y) {
		map().player.setPosition(x - 34, y);
		map().followPlayer(map().player);
		waitFor("the battle", 20000, BattleTest::choosing);
		b = battle();
		hero = b.battleField.getTeam(1)[0];
	}

	/** From the highlighted arm of the cross, goes to command c (0 attack, 1 item, 2 skill, 3 buy, 4 flee), picks it. */
	private static void command(int c) {
		int at = (Integer) field(b.fightWindow, "menuIndex");
		int[] toCentre = {0, DOWN, RIGHT, UP, LEFT};
		int[] fromCentre = {0, UP, LEFT, DOWN, RIGHT};
		if (at != 0) press(toCentre[at]);
		if (c != 0) press(fromCentre[c]);
		press(FIRE);
	}

	/** Plays the round the last choice started; returns the fighters in the order they acted. */
	private static List<Fighter> round() {
		waitFor("the turns", 5000, () -> b.mode == 0 || b.hasDialog);
		List<Fighter> acted = new ArrayList<>();
		long end = System.currentTimeMillis() + 20000;
		int index = -1;
		while (b.mode == 0 && !b.hasDialog && System.currentTimeMillis() < end) {
			Fighter f = b.battleField.turnOrder == null ? null : b.battleField.getPreviousFighter();
			if (b.battleField.turnIndex < index) acted.clear(); // what was seen belonged to the round before
			index = b.battleField.turnIndex;
			if (f != null && !acted.contains(f)) acted.add(f);
			sleep(5);
		}
		waitFor("the next choice or the end", 10000, () -> choosing() || b.hasDialog);
		return acted;
	}

	private static int slot(int[][] order, Fighter f) {
		for (int i = 0; i < order.length; i++)
			if (order[i][0] == f.heroType && order[i][2] == f.slot) return i;
		return -1;
	}

	private static String message() {
		return String.join("|", ((Cutscene) field(b.dialog, "cutscene")).lines);
	}

	private static int potions() {
		return ActionRunner.gameData.inventory.getCount(0, POTION);
	}

	private static boolean monsterVisible(int slot) {
		return ((Monster[]) field(map(), "encounters"))[slot].visible;
	}

	/** Presses FIRE through the last messages and the map's level-up lines until the player keeps control. */
	private static void backOnTheMap() {
		long end = System.currentTimeMillis() + 20000, calm = 0;
		while (calm < 800) {
			assertTrue("back on the map", System.currentTimeMillis() < end);
			if (underControl()) {
				calm += 100;
				sleep(100);
			} else {
				calm = 0;
				if (battle() != null && battle().hasDialog || map() != null && map().menuOpen) press(FIRE);
				else sleep(100);
			}
		}
	}

	/** Opens the skill list and picks the skill in column col (the list starts where this hero picked last time). */
	private static void skill(int col) {
		Fighter f = b.battleField.findBySlot(1, b.fightWindow.cursor);
		command(2);
		for (int d = col - f.skillCol; d != 0; d -= Integer.signum(d))
			press(d > 0 ? RIGHT : LEFT);
		press(FIRE);
	}

	/** The companion's turn in the command rounds: 清心咒 (116, 15 MP) heals the hero, so nobody falls meanwhile. */
	private static void companionHeals() {
		skill(1);
		press(FIRE);
	}

	/**
	 * Every living hero attacks the first living enemy; then the round is played. Money, potions, exp and levels are
	 * kept from before it, for the rewards of a win.
	 */
	private static List<Fighter> attackRound() {
		money = ActionRunner.gameData.inventory.money;
		potionsBefore = potions();
		Fighter[] heroes = b.battleField.getTeam(1);
		for (int i = 0; i < heroes.length; i++) {
			exps[i] = heroes[i].stats.getExp();
			levels[i] = heroes[i].stats.getLevel();
		}
		for (int k = b.battleField.getAlive(b.battleField.getTeam(1)).length; k > 0; k--) {
			command(0);
			press(FIRE);
		}
		return round();
	}

	@Test
	public void a12_aMonsterTouchingThePlayerStartsABattleWithItsEnemies() {
		MapScene m = newGame();
		m.player.setPosition(84, 200); // the companion NPC (2): talk, 一起走吧 -> film 1001 (she joins, film 1003 bound)
		m.followPlayer(m.player);
		sleep(300);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		waitFor("film 1001", 5000, () -> map().state == 3);
		for (int i = 0; i < 20 && !underControl(); i++)
			press(FIRE);
		waitFor("control", 5000, GameHarness::underControl);
		meetMonster(420, 250); // /res/emeny/43.txt e0
		Fighter[] enemies = b.battleField.getTeam(2);
		assertTrue(enemies.length >= 1 && enemies.length <= 3);
		for (Fighter e : enemies) { // monster.txt's stat formulas in g, the level the map gave it
			int g = e.stats.getLevel();
			int[] want = e.stats.roleId == 101 ? new int[] {g, g, g, g} : new int[] {g - 1, g, 12 + g, g - 1};
			assertTrue(e.stats.name, e.stats.roleId == 101 || e.stats.roleId == 102);
			assertArrayEquals(want, new int[] {e.stats.getStrength(), e.stats.getAgility(), e.stats.getIntellect(),
					e.stats.getInnerPower()});
			assertEquals(e.stats.getMaxHp(), e.stats.getCurHp());
		}
		assertEquals(2, b.battleField.getTeam(1).length);
		assertEquals(1, hero.stats.roleId);
	}

	@Test
	public void b13_aSkillSpendsMpAndPutsItsBuffOn() {
		int mp = hero.stats.getCurMp(), attack = hero.stats.getAttack();
		skill(1); // 69 回春术, 15 MP, heal + buff 9 攻击提升 +10 for 2 turns
		press(FIRE); // on himself
		companionHeals();
		round();
		assertEquals(mp - 15, hero.stats.getCurMp());
		assertNotNull(hero.findEffect(9));
		assertEquals(attack + 10, hero.stats.getAttack());
	}

	@Test
	public void c13_buyingSpendsMoney() {
		int cash = ActionRunner.gameData.inventory.money, n = Math.max(0, potions());
		command(3);
		press(FIRE); // 金疮药, the first medicine
		press(RIGHT); // one
		press(FIRE);
		waitFor("the message", 3000, () -> b.hasDialog);
		assertEquals("成功购买 ", message());
		press(FIRE);
		assertEquals(cash - POTION_PRICE, ActionRunner.gameData.inventory.money);
		assertEquals(n + 1, potions());
		press(SOFT_RIGHT); // back to the cross: buying spends no turn
	}

	@Test
	public void d13_anItemIsUsedAndTheBuffRunsOut() {
		int n = potions();
		command(1);
		press(FIRE); // 金疮药
		press(FIRE); // on himself
		assertEquals("taken from the bag when chosen", n - 1, potions());
		companionHeals();
		round();
		assertEquals("used, not given back", n - 1, potions());
		assertNull("buff 9 ran out after its 2 turns", hero.findEffect(9));
		assertEquals(0, hero.stats.attackBonus);
	}

	@Test
	public void e13_aSkillNeedsMpAndAnAttackHitsWhileAllActInSpeedOrder() {
		skill(1);
		press(FIRE); // 69 again: MP 20 -> 5
		companionHeals();
		round();
		assertEquals(5, hero.stats.getCurMp());
		skill(0); // 30 剑气斩, 10 MP
		waitFor("the message", 3000, () -> b.hasDialog);
		assertEquals("灵力值不足！", message());
		press(FIRE);
		assertEquals(5, hero.stats.getCurMp());
		press(SOFT_RIGHT);
		Fighter target = b.battleField.getAlive(b.battleField.getTeam(2))[0];
		int hp = target.stats.getCurHp();
		List<Fighter> acted = attackRound();
		assertTrue("hit", target.stats.getCurHp() < hp);
		assertTrue(acted.size() >= 2);
		int[][] order = b.battleField.turnOrder;
		for (int i = 1; i < order.length; i++)
			assertTrue("the turn table is sorted by speed", order[i - 1][1] >= order[i][1]);
		for (int i = 1; i < acted.size(); i++)
			assertTrue("all act in the table's order", slot(order, acted.get(i - 1)) < slot(order, acted.get(i)));
	}

	@Test
	public void f14_winningGivesTheRewardsLevelsUpAndReturnsToTheMapWithoutTheMonster() {
		Fighter[] heroes = b.battleField.getTeam(1);
		Fighter[] enemies = b.battleField.getTeam(2);
		// hort.txt's mg: the level of the first enemy of the highest reward tier (all are tier 1 here)
		int mg = enemies[0].stats.getLevel();
		for (int i = 0; i < 10 && !b.hasDialog; i++)
			attackRound();
		String lines = message();
		int n = enemies.length, gain = mg * 300 * n / 2;
		assertEquals("战斗胜利！|每人获得" + gain + "经验|获得" + mg * 20 * n + "金币|获得金疮药，恢复30%气血另加20点X1",
				lines);
		assertEquals(money + mg * 20 * n, ActionRunner.gameData.inventory.money);
		assertEquals(potionsBefore + 1, potions());
		for (int i = 0; i < 2; i++) {
			int lv = levels[i], left = exps[i] + gain;
			while (left >= Role.expForLevel(lv))
				left -= Role.expForLevel(lv++);
			assertEquals("levels up where the exp allows", lv, heroes[i].stats.getLevel());
		}
		assertTrue(hero.stats.getLevel() > levels[0]);
		backOnTheMap();
		assertEquals(1, ActionRunner.gameData.skillSlots[0]);
		assertFalse("the monster is gone", monsterVisible(0));
		assertTrue(monsterVisible(1));
	}

	@Test
	public void g13_fleeingEndsTheBattleWithoutRewards() {
		meetMonster(40, 290); // e1
		money = ActionRunner.gameData.inventory.money;
		exp = hero.stats.getExp();
		String said = "";
		for (int i = 0; i < 12 && !said.equals("逃跑成功！"); i++) {
			command(4);
			waitFor("the answer", 3000, () -> b.hasDialog);
			said = message();
			assertTrue(said, said.equals("逃跑成功！") || said.equals("逃跑失败！"));
			press(FIRE); // a failure: this hero loses his turn; the other one (or the next round) is asked
			if (said.equals("逃跑失败！")) waitFor("the next choice", 20000, BattleTest::choosing);
		}
		assertEquals("逃跑成功！", said);
		backOnTheMap();
		assertEquals(money, ActionRunner.gameData.inventory.money);
		assertEquals(exp, GameManager.party.getRole(1).getExp());
	}

	@Test
	public void g14_theRewardsFollowTheTopTierFoeAndAFallenFoeShedsItsBuffs() {
		GameMain.addPendingEnemy(101, 1); // 山贼 at levels 1, 2 and 3, as a monster's touch lists them
		GameMain.addPendingEnemy(101, 2);
		GameMain.addPendingEnemy(101, 3);
		map().game.switchToBattle();
		waitFor("the battle", 20000, BattleTest::choosing);
		b = battle();
		Fighter[] foes = b.battleField.getTeam(2);
		foes[0].rewardTier = 3; // reward tiers: top, low, middle
		foes[1].rewardTier = 1;
		foes[2].rewardTier = 2;

		int bonus = foes[0].stats.attackBonus;
		foes[0].addEffect(GameMain.findTemplate(1).copyWith(2, 0)); // 眩晕
		foes[0].addEffect(GameMain.findTemplate(9).copyWith(2, 10)); // 攻击提升 +10
		assertEquals(bonus + 10, foes[0].stats.attackBonus);
		foes[0].stats.changeHp(-foes[0].stats.getCurHp());
		foes[0].die();
		assertEquals("both effects are taken off when it falls", bonus, foes[0].stats.attackBonus);

		ArgReader victory = new ArgReader(); // hort.txt's interpreter and its commands
		victory.setCallback(new CommandHandler(b.battleField, new Vector()));
		int id = ((IntValue) victory.eval("getEquiID(2,4)", new Hashtable())).value;
		assertTrue("no level-2 item of group 4, or one of that group: " + id, id == 0 || Inventory.findItem(1, id).power == 4);

		for (int i = 0; i < 10 && !b.hasDialog; i++)
			attackRound();
		assertTrue(message(), message().startsWith("战斗胜利！|每人获得" + 1 * 300 * 3 / 2 + "经验|获得" + 1 * 20 * 3 + "金币"));
		backOnTheMap();
	}

	@Test
	public void h15_theBossScriptRunsEachTurnAndTheBattleIsLost() {
		MapScene m = map();
		waitFor("film 1003 bound", 5000, () -> NpcSprite.sharedAnim != null && NpcSprite.sharedAnim.id == 1003);
		m.player.setPosition(250, 284); // its rect: tip, then fight_boss:1
		waitFor("the tip", 10000, () -> map().menuOpen);
		press(FIRE);
		waitFor("the boss battle", 20000, BattleTest::choosing);
		b = battle();
		assertEquals("/res/boss1.txt", GameMain.scriptFile);
		Fighter[] foes = b.battleField.getTeam(2);
		assertEquals("addHero at stage 0", 2, foes.length);
		assertEquals(103, foes[0].stats.roleId);
		assertEquals(3, foes[0].stats.getLevel());
		assertEquals(1, b.battleField.stage);
		Fighter boss = foes[0], leader = b.battleField.getTeam(1)[0];

		command(4);
		waitFor("the answer", 3000, () -> b.hasDialog);
		assertEquals("不能逃跑！", message());
		press(FIRE);

		for (int i = 0; i < 2; i++) { // round 1: both heroes attack
			command(0);
			press(FIRE);
		}
		waitFor("the boss's talk on its turn", 10000, () -> boss.busy);
		press(FIRE);
		round();
		assertEquals(1, b.battleField.stage);

		for (int k = b.battleField.getAlive(b.battleField.getTeam(1)).length; k > 0; k--) {
			command(0);
			press(FIRE);
		}
		waitFor("the script of round 2 (its last command stuns the leader)", 5000, () -> leader.findEffect(1) != null);
		assertEquals("phase change", 2, b.battleField.stage);
		assertEquals(50, boss.stats.attackBonus);
		waitFor("the second talk", 10000, () -> boss.busy || b.hasDialog);
		if (boss.busy) press(FIRE);
		round();
		if (!b.hasDialog) {
			assertEquals("its buff ran out", 0, boss.stats.attackBonus);
			assertNull(leader.findEffect(1));
		}
		for (int i = 0; i < 12 && !b.hasDialog; i++)
			attackRound();
		assertEquals("战斗失败！", message());
		press(FIRE);
		waitFor("the title", 20000, () -> ActionRunner.currentScene instanceof MainMenuScreen && MainMenuScreen.state == 1);
		assertNull("the game was dropped", ActionRunner.gameData);
	}

	@Test
	public void i12_aMonsterStepsAsFarLeftAsRight() {
		Mover left = new Mover(), right = new Mover();
		left.setStart(100, 50);
		left.setEnd(0, 50);
		right.setStart(100, 50);
		right.setEnd(200, 50);
		for (Mover chase : new Mover[] {left, right}) { // as Monster.updateAi chases the player
			chase.setSpeed(5, 5);
			chase.steerTo(chase.tanIndex());
		}
		assertEquals(5, right.getStepX());
		assertEquals(-5, left.getStepX());
	}
}
