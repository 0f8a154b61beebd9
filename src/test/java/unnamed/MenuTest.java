/*
 * Drives one shared game through the in-game menu, the shop and the purchase screen with simulated
 * key presses, then checks the rules behind those pages by calling Inventory, Formula and
 * ItemCombiner directly. The @BeforeClass method builds the game and has the companion join, and
 * stores the map scene, inventory and both party roles in static fields. Every test reads and
 * changes those same objects, and NAME_ASCENDING runs the tests by their letter prefix, so state
 * carries forward: c16 adds the sword that d16 equips, and d16 leaves it in the bag for h16. The
 * helpers open a menu page, list the grid's item codes, read and close a message, and capture
 * painted text. The @After method returns to the map so each job test starts under control.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu (J16), the shop (J17) and the unpaid purchase screen (J19) played with keys in one game on map 43,
 * with the companion in the party; then the rules those pages rest on. Each job test starts and ends on the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
	private static MapScene m;
	private static Inventory inv;
	private static Role hero, mate;

	/** New game, then the companion joins through her talk (as a player does it). */
	@BeforeClass
	public static void newGameWithCompanion() {
		m = newGame();
		// Stands beside the companion NPC; the three FIREs step her talk to the joining choice,
		// which starts a film.
		at(84, 200);
		press(FIRE);
		press(FIRE);
		press(FIRE); // 一起走吧
		waitFor("film 1001", 5000, () -> map().state == 3);
		// Presses FIRE at most 20 times through the film's talk and messages, stopping as soon as
		// the player is back under control; the waitFor below fails if control never returns.
		for (int i = 0; i < 20 && !underControl(); i++) press(FIRE);
		waitFor("control back", 5000, GameHarness::underControl);
		inv = m.game.inventory;
		// Role 1 is the hero and role 2 the companion, who exists only after the join.
		hero = GameManager.party.getRole(1);
		mate = GameManager.party.getRole(2);
		assertNotNull("the companion joined", mate);
	}

	/** Each test ends on the map, even a failed one. */
	@After
	public void backToTheMap() {
		// Backs out only while the scene id is 2; z19 ends on the title with scene id 1, so
		// nothing is pressed after it.
		if (ActionRunner.sceneId == 2) toMap();
	}

	/** Opens the menu and confirms the main entry at index (状态 物品 装备 属性 元神 | 技能 锻造 任务 存档). */
	private static void page(int index) {
		// The menu is expected to open with its cursor on the first entry, so index DOWN presses
		// reach the wanted one; for example, page(6) presses DOWN six times to reach the forge.
		press(SOFT_LEFT);
		for (int i = 0; i < index; i++) press(DOWN);
		press(FIRE);
	}

	/** Closes the open message with FIRE, or backs out of the menu to the map. */
	private static void toMap() {
		// Takes at most six presses, each depending on what is open: FIRE closes a message and
		// SOFT_RIGHT backs out one menu level. The loop stops as soon as the player is under
		// control.
		for (int i = 0; i < 6 && !underControl(); i++) press(m.menuOpen ? FIRE : SOFT_RIGHT);
		waitFor("the map", 3000, GameHarness::underControl);
	}

	/** The open message's text, closing it. */
	private static String message() {
		assertTrue("a message is open", m.menuOpen);
		// Reads the prompt's private cutscene field and joins its lines with |, so a message of
		// several lines compares as one string.
		String s = String.join("|", ((Cutscene) field(m.menu, "cutscene")).lines);
		// Closing the message here lets the next key press reach the page beneath it.
		press(FIRE);
		return s;
	}

	/** Sets the player down at x,y and leaves the NPCs a few frames to notice him. */
	private static void at(int x, int y) {
		m.player.setPosition(x, y);
		// Moves the camera onto the new position, as a normal step would.
		m.followPlayer(m.player);
		sleep(300);
	}

	/** Codes of the items the open menu grid lists. */
	private static int[] listed() {
		// The grid's private items array is null when nothing is listed, and that case yields an
		// empty code array.
		Item[] items = (Item[]) field(m.uiManager, "items");
		int[] codes = new int[items == null ? 0 : items.length];
		for (int i = 0; i < codes.length; i++) codes[i] = items[i].code;
		return codes;
	}

	/** The text a screen draws in one frame, painted on a Graphics that only records strings. */
	private static String painted(Object screen) {
		// Each distinct string is appended once with a | after it, so a string drawn twice appears
		// once and contains() checks work on the whole frame.
		StringBuilder out = new StringBuilder();
		Graphics g = new Graphics() {
			Font font = Font.getDefaultFont();
			int color;
			public void drawString(String s, int x, int y, int a) { if (out.indexOf(s + "|") < 0) out.append(s).append('|'); }
			// Substrings and char arrays go through drawString and are recorded the same way;
			// single characters from drawChar are dropped.
			public void drawSubstring(String s, int o, int n, int x, int y, int a) { drawString(s.substring(o, o + n), x, y, a); }
			public void drawChar(char c, int x, int y, int a) {}
			public void drawChars(char[] c, int o, int n, int x, int y, int a) { drawString(new String(c, o, n), x, y, a); }
			public void setFont(Font f) { if (f != null) font = f; }
			public Font getFont() { return font; }
			public void setColor(int c) { color = c; }
			public void setColor(int r, int gr, int b) { color = r << 16 | gr << 8 | b; }
			public int getColor() { return color; }
			public void setClip(int x, int y, int w, int h) {}
			public void clipRect(int x, int y, int w, int h) {}
			public int getClipX() { return 0; }
			public int getClipY() { return 0; }
			// The clip reports a full 320 by 240 area, so the screen finds no part of itself
			// clipped away.
			public int getClipWidth() { return 320; }
			public int getClipHeight() { return 240; }
			public void translate(int x, int y) {}
			public int getTranslateX() { return 0; }
			public int getTranslateY() { return 0; }
			public void drawImage(Image i, int x, int y, int a) {}
			public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int h, int k) {}
			public void drawRGB(int[] r, int a, int b, int c, int d, int e, int f, boolean p) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int a, int b, int c, int d) {}
			public void fillRoundRect(int a, int b, int c, int d, int e, int f) {}
			public void drawRoundRect(int a, int b, int c, int d, int e, int f) {}
			public void fillTriangle(int a, int b, int c, int d, int e, int f) {}
			public void fillArc(int a, int b, int c, int d, int e, int f) {}
			public void drawArc(int a, int b, int c, int d, int e, int f) {}
		};
		// Only these two screen types are handled; any other object fails the cast.
		if (screen instanceof CharacterMenu) ((CharacterMenu) screen).paint(g);
		else ((PurchaseScreen) screen).paint(g);
		return out.toString();
	}

	// ------------------------------------------------------------------------------------------------ jobs

	@Test
	public void a17_theShopBuysRefusesAndSellsAtHalfPrice() {
		// The three FIREs walk the shopkeeper's talk to the choice whose command opens UI page 5.
		at(380, 70); // the shopkeeper (41)
		press(FIRE);
		press(FIRE);
		press(FIRE); // 看看货: goUI|5|0
		assertEquals("the shop page", 5, (int) (Integer) field(m.uiManager, "page"));
		assertArrayEquals("medicine on sale", new int[] {1, 2, 9, 23, 24}, listed());
		// The money and the stack of item 1 of kind 0 are saved so the buy, the refusals and the
		// sale can be measured against them.
		int money = inv.money, n = inv.getCount(0, 1);
		// The first FIRE enters the grid on its first entry, code 1, priced 20; the second buys
		// it.
		press(FIRE); // into the grid, on 金疮药 (20)
		press(FIRE);
		assertEquals("购买成功：金疮药", message());
		assertEquals(money - 20, inv.money);
		assertEquals(n + 1, inv.getCount(0, 1));

		// 19 is one short of the 20 price, so buying opens a yes/no prompt (menu mode 6) instead
		// of spending.
		inv.money = 19;
		press(FIRE);
		assertTrue("a yes/no prompt offers money", m.menuOpen && m.menu.mode == 6);
		press(SOFT_RIGHT); // 否
		assertFalse(m.menuOpen);
		press(FIRE);
		// Pressing FIRE again reopens the prompt; SOFT_LEFT accepts it, which opens the purchase
		// screen for money, and its send fails here.
		press(SOFT_LEFT); // 是: the purchase screen for money (5), whose send fails
		waitFor("the purchase screen", 3000, () -> ActionRunner.currentScene == ActionRunner.dialogScene);
		assertTrue(painted(ActionRunner.dialogScene).contains("购买金钱"));
		press(SOFT_RIGHT);
		waitFor("back in the shop", 3000, () -> ActionRunner.currentScene == ActionRunner.gameData && !m.menuOpen);
		// The failed purchase leaves the money at 19.
		assertEquals(19, inv.money);
		inv.money = money;
		// A stack of 99 counts as a full bag, so the next buy is refused and charges nothing; the
		// stack is reset to n + 1 afterwards.
		Inventory.findItem(0, 1).count = 99;
		press(FIRE);
		assertEquals("操作失败！背包已满！", message());
		assertEquals(money, inv.money);
		Inventory.findItem(0, 1).count = n + 1;

		// SOFT_RIGHT leaves the grid and RIGHT switches to the sell tab, which lists the bag's
		// medicine.
		press(SOFT_RIGHT);
		press(RIGHT); // 出售: the bag's medicine
		press(FIRE);
		press(FIRE);
		// Selling pays half the buying price, 20 / 2 = 10, and the stack falls back to n.
		assertEquals("出售成功，获得金钱10", message());
		assertEquals(money + 10, inv.money);
		assertEquals(n, inv.getCount(0, 1));
	}

	@Test
	public void b16_statusShowsEachMemberAndTheMoney() {
		// The status page paints the first member; RIGHT switches it to the companion.
		page(0);
		String s = painted(m.uiManager);
		assertTrue(s, s.contains(hero.name) && s.contains("攻击 " + hero.getAttack()) && s.contains("金钱 " + inv.money));
		press(RIGHT);
		s = painted(m.uiManager);
		assertTrue(s, s.contains(mate.name) && s.contains("智力 " + mate.getIntellect()) && s.contains("修为 "));
	}

	@Test
	public void c16_theBagListsByKindAndPotionsHeal() {
		// Adds items of kinds 0 to 3; page 1 shows one kind per tab in that order, and the
		// assertion further down finds two of item 1 in kind 0.
		inv.addItemById(1, 0, 2);
		inv.addItemById(9, 0, 1);
		inv.addItemById(17, 1, 1);
		inv.addItemById(1, 2, 1);
		inv.addItemById(3, 3, 1);
		page(1);
		assertArrayEquals(new int[] {1, 9}, listed());
		press(RIGHT);
		assertArrayEquals(new int[] {17}, listed());
		press(RIGHT);
		assertArrayEquals(new int[] {1}, listed());
		press(RIGHT);
		assertArrayEquals(new int[] {3}, listed());
		// With four tabs, the fourth RIGHT wraps back to the first.
		press(RIGHT); // back to 药品
		press(FIRE);
		press(FIRE); // 金疮药: for whom?
		press(FIRE); // the hero, at full health
		// At full health the potion is refused and the stack stays at 2.
		assertEquals("血已满，暂时无法使用!", message());
		assertEquals(2, inv.getCount(0, 1));
		// Losing 60 HP lets the next potion take effect.
		hero.changeHp(-60);
		int hp = hero.getCurHp();
		press(FIRE);
		press(FIRE);
		assertEquals("使用成功", message());
		// The potion heals 30% of max HP plus 20, capped at the maximum; with max 200 and 140 HP,
		// that is 140 + 60 + 20 = 220, capped to 200.
		assertEquals(Math.min(hero.getMaxHp(), hp + hero.getMaxHp() * 30 / 100 + 20), hero.getCurHp());
		assertEquals(1, inv.getCount(0, 1));
		press(RIGHT); // 回魂草
		press(FIRE);
		press(FIRE);
		// Item 9 is usable only in battle, so using it from the menu leaves the stack at 1.
		assertEquals("只能在战斗场景", message());
		assertEquals(1, inv.getCount(0, 9));
	}

	@Test
	public void d16_equipAndTakeOffChangeTheStats() {
		int atk = hero.getAttack();
		page(2);
		press(DOWN);
		// The third slot is index 2 of hero.equips.
		press(DOWN); // 部位三: the weapon slot
		press(FIRE);
		press(FIRE); // 修仙刀
		assertEquals("装备成功！", message());
		assertEquals(17, hero.equips[2].code);
		// Following the message: 20 attack plus 2 strength adds 26, so each strength point counts
		// for 3 attack here.
		assertEquals("attack 20 and strength 2", atk + 26, hero.getAttack());
		// getItems returns null once kind 1 is empty.
		assertNull("it left the bag", inv.getItems(1));
		// FIRE on a filled slot offers change or take off, and DOWN picks take off.
		press(FIRE); // 更换 / 卸下
		press(DOWN);
		press(FIRE);
		assertEquals("已卸下修仙刀", message());
		assertNull(hero.equips[2]);
		assertEquals(atk, hero.getAttack());
		assertEquals(1, inv.getItems(1).length);

		// The hero's level is below these shoes' level 3, so slot 4 stays empty.
		inv.addItemById(56, 1, 1); // shoes for level 3
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		assertEquals("等级不足，无法装备！", message());
		assertNull(hero.equips[4]);
	}

	@Test
	public void e16_attributePointsAreKeptOrCancelled() {
		// Four free points to spend. Each RIGHT below adds one point to the selected stat, and
		// FIRE saves.
		hero.addPoints(4);
		int pts = hero.getPoints(), str = hero.getStrength(), agi = hero.getAgility(), hp = hero.getMaxHp();
		page(3);
		press(DOWN); // 力量
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		assertEquals("属性点分配已保存！", message());
		assertEquals(str + 2, hero.getStrength());
		assertEquals(pts - 2, hero.getPoints());
		// Max HP rises by 22 for 2 strength, which is 11 per point.
		assertEquals(hp + 22, hero.getMaxHp());
		press(DOWN); // 敏捷
		press(RIGHT);
		// An unsaved point already shows in getAgility; SOFT_RIGHT discards it and refunds it,
		// while the saved strength stays.
		assertEquals(agi + 1, hero.getAgility());
		press(SOFT_RIGHT); // back cancels
		assertEquals(agi, hero.getAgility());
		assertEquals(pts - 2, hero.getPoints());
		assertEquals(str + 2, hero.getStrength());
	}

	@Test
	public void f16_aSpiritTrackLevelsUpForItsCost() {
		// 150 points pays for the first track's 100, leaving 50, and 50 is short of the next
		// level's 125.
		hero.cultivation.skillPoints = 150;
		int hp = hero.getMaxHp();
		page(4);
		press(FIRE); // 下丹田, cost 100
		assertEquals("升级成功！", message());
		assertEquals(1, hero.cultivation.getSkillLevel(0));
		assertEquals(50, hero.cultivation.skillPoints);
		assertEquals(hp + 200, hero.getMaxHp());
		press(FIRE); // now 125
		assertEquals("不能升级，修为不够！", message());
		assertEquals(1, hero.cultivation.getSkillLevel(0));
	}

	@Test
	public void g16_skillsAreListedForEachMember() {
		page(5);
		// Page 5 lists the hero's skill codes; RIGHT shows the companion's.
		assertArrayEquals(new int[] {30, 69}, listed());
		press(RIGHT);
		assertArrayEquals(new int[] {34, 116}, listed());
	}

	@Test
	public void h16_forgeEmbedAndCombineMakeTheItemForMoney() {
		// Forging, embedding and combining each charge 500: 1600 falls to 1100, 600 and then 100,
		// and the fourth attempt at 100 is refused.
		inv.money = 1600;
		inv.addItemById(2, 3, 1); // 仙石; the bag has one 矿石 and the sword already
		// Together with the ore already in the bag this makes seven; the forge takes one, leaving
		// 6.
		inv.addItemById(3, 3, 6);
		inv.addItemById(13, 3, 1);
		page(6); // 锻造: sword + 仙石 + 矿石
		press(FIRE);
		press(FIRE); // the sword
		press(FIRE); // 仙石
		press(RIGHT);
		press(FIRE); // 矿石
		assertEquals("锻造成功！获得修仙刀", message());
		assertEquals(1100, inv.money);
		assertEquals(1, inv.getEquips(2).length);
		assertEquals(1, inv.getEquips(2)[0].forgeLevel);
		assertEquals(0, inv.getCount(3, 2));
		assertEquals(6, inv.getCount(3, 3));

		press(SOFT_RIGHT);
		press(RIGHT); // 镶嵌: sword + 猛虎石
		press(FIRE);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals("镶嵌成功！获得(猛虎)修仙刀+1", message());
		assertEquals(600, inv.money);
		// Embedding gem 13 sets the sword's stat type to 4 and uses up the gem.
		assertEquals(4, inv.getEquips(2)[0].statType);
		assertEquals(0, inv.getCount(3, 13));

		press(SOFT_RIGHT);
		press(RIGHT); // 合成: three 矿石
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals("合成成功！获得大块的矿石", message());
		// Three ore of item 3 make one of item 6, taking the ore count from 6 to 3.
		assertEquals(100, inv.money);
		assertEquals(3, inv.getCount(3, 3));
		assertEquals(1, inv.getCount(3, 6));

		press(FIRE); // three more 矿石
		press(FIRE);
		press(FIRE);
		// With only 100 left, the combine is refused and no counts change.
		assertEquals("金钱不足500，无法合成！", message());
		assertEquals(100, inv.money);
		assertEquals(3, inv.getCount(3, 3));
		assertEquals(1, inv.getCount(3, 6));
	}

	@Test
	public void i16_theQuestListShowsTheAcceptedQuests() {
		page(7);
		// The page's private quests array puts the main mission, task 2, first; it is painted with
		// its prefix.
		Mission[] q = (Mission[]) field(m.uiManager, "quests");
		assertEquals(m.game.quests.getTask(2).name, q[0].name);
		assertTrue(painted(m.uiManager).contains("[主]" + q[0].name));
	}

	@Test
	public void j19_aLockedSlotOpensThePurchaseScreenAndTheSendFails() {
		int money = inv.money;
		// DOWN moves to the second save slot, which is locked and opens the purchase screen.
		page(8); // 存档
		press(DOWN);
		press(FIRE); // 尚未开启
		waitFor("the purchase screen", 3000, () -> ActionRunner.currentScene == ActionRunner.dialogScene);
		PurchaseScreen p = ActionRunner.dialogScene;
		assertTrue(painted(p).contains("开启存档位"));
		press(SOFT_LEFT); // 发送
		waitFor("the send fails", 3000, () -> painted(p).contains("发送失败"));
		waitFor("the price screen again", 3000, () -> painted(p).contains("资费提示"));
		// After the failed send, extraStats[4] stays 0 and the money is unchanged.
		assertEquals("nothing bought", 0, GameManager.extraStats[4]);
		assertEquals(money, inv.money);
		press(SOFT_RIGHT); // 返回
		waitFor("the save page", 3000, () -> ActionRunner.currentScene == ActionRunner.gameData);
		assertTrue("still locked", painted(m.uiManager).contains("尚未开启"));
	}

	@Test
	public void z19_aPaidFilmAsksForThePurchaseAndDecliningLeavesForTheTitle() {
		// Sets the shared film data as the boss film's binding would; walking right from 420,130
		// leads into map 1, where that film asks for a purchase.
		NpcSprite.sharedAnim = FilmInfo.load(1002); // what the boss film's bind_film:1002 binds
		m.player.setPosition(420, 130);
		hold(RIGHT, 1000); // into map 1, where film 1002 plays once bought
		waitFor("the purchase screen", 20000, () -> ActionRunner.currentScene == ActionRunner.dialogScene);
		PurchaseScreen p = ActionRunner.dialogScene;
		assertTrue(painted(p).contains("开启后续剧情"));
		press(SOFT_LEFT); // 发送
		waitFor("the send fails", 3000, () -> painted(p).contains("发送失败"));
		waitFor("the price screen again", 3000, () -> painted(p).contains("资费提示"));
		press(SOFT_RIGHT); // 返回
		// Declining sends the game to the title (scene id 1), which is why this test is named to
		// run last and the @After method skips it.
		waitFor("the title", 10000, () -> ActionRunner.sceneId == 1 && ActionRunner.currentScene instanceof MainMenuScreen);
		assertEquals("the film stays unpaid", 0, GameManager.difficulty);
	}

	// ------------------------------------------------------------------------------------------------ rules

	@Test
	public void k_buyingAndSellingRefusals() {
		// Formula.sell returns 1 when it refuses, and a refused sale leaves both the money and the
		// stack unchanged.
		inv.money = 100;
		Equipment letter = Inventory.findItem(2, 2);
		assertEquals("quest goods are not sold", 1, Formula.sell(letter, 1, inv, 0));
		inv.addItemById(24, 0, 1);
		Equipment[] bag = inv.getItems(0);
		// The new item 24 is the last entry listed for kind 0.
		assertEquals("nor is 舍利子 (status 3), as the bag lists it", 1, Formula.sell(bag[bag.length - 1], 1, inv, 0));
		assertEquals(1, inv.getCount(0, 24));
		Equip sword = (Equip) inv.getEquipsForSlots(new int[] {2})[0];
		assertEquals("an equipment price follows its level", 55, sword.cost);
		// Two swords cost 2 × 55 = 110, more than 100, so buy returns 2 and charges nothing; one
		// sword returns 0 and leaves 100 − 55 = 45.
		assertEquals(2, Formula.buy(sword, 2, inv, 0, 100));
		assertEquals(100, inv.money);
		assertEquals(0, Formula.buy(sword, 1, inv, 0, 100));
		assertEquals(45, inv.money);
	}

	@Test
	public void l_combinersNeedMoneyAndMatchingInputs() {
		// 500 is the exact threshold: 499 fails and 500 passes.
		inv.money = 499;
		assertFalse(ItemCombiner.hasEnoughMoney(inv));
		inv.money = 500;
		assertTrue(ItemCombiner.hasEnoughMoney(inv));
		ItemCombiner c = new ItemCombiner();
		// Fresh equipment spawned with all four arguments at 0, apart from the items in the bag.
		Equip sword = Inventory.equips[0].spawn(0, 0, 0, 0), coat = Inventory.equips[1].spawn(0, 0, 0, 0);
		Equipment stone = Inventory.findItem(3, 2), ore = Inventory.findItem(3, 3), bigOre = Inventory.findItem(3, 6);
		assertNull("grades differ", c.tryUpgradeGrade(sword, stone, bigOre, inv));
		assertNull("armour takes scales, not ore", c.tryUpgradeGrade(coat, stone, ore, inv));
		assertNull("forge level 5 is the top", c.tryUpgradeGrade(Inventory.equips[0].spawn(5, 0, 0, 0), stone, ore, inv));
		assertNull("ore is no gem", c.tryEmbed(sword, ore, inv));
		assertNull("the top grade does not combine", c.combineTriple(bigOre, bigOre, bigOre, inv));
		// None of the refused attempts above charged money.
		assertEquals("nothing charged", 500, inv.money);
		// A valid triple returns the shared definition of item (3,6) itself, not a copy.
		assertSame(Inventory.findItem(3, 6), c.combineTriple(ore, ore, ore, inv));
		inv.addItemById(6, 3, 1);
		for (Equipment listed : inv.getItems(3)) // the grid draws each one's icon cell by its quality
			assertEquals(Inventory.findItem(3, listed.code).quality, listed.quality);
	}

	@Test
	public void m_equipRefusesTheWrongRoleAndLevel() {
		// Item 34 supplies a coat; the shoes are the level-3 pair left in the bag by d16.
		inv.addItemById(34, 1, 1);
		Equip coat = inv.getEquips(1)[0], shoes = inv.getEquips(4)[0];
		int def = mate.getDefense();
		coat.roleLimit = 1;
		// roleLimit 1 allows only role 1, so the companion (role 2) gets 0; a limit of −2 excludes
		// role 2 and returns 3; a limit of 0 removes the check.
		assertEquals("only role 1", 0, inv.equip(coat, mate, false));
		coat.roleLimit = -2;
		assertEquals("not role 2", 3, inv.equip(coat, mate, false));
		coat.roleLimit = 0;
		assertEquals("level 3 shoes", 1, inv.equip(shoes, mate, false));
		assertEquals(def, mate.getDefense());
		assertNull(mate.equips[1]);
		assertEquals(1, inv.getEquips(1).length);
		// A successful equip returns 2, adds 8 defense and empties kind 1, so getEquips returns
		// null.
		assertEquals(2, inv.equip(coat, mate, false));
		assertEquals(def + 8, mate.getDefense());
		assertNull(inv.getEquips(1));
	}
}
