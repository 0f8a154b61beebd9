/*
 * The in-game menu MapScene shows in its state 2: key 17 on the map opens the main list, and the
 * talk command goUI|page|sub opens one page directly (page numbers below; 5 is the shop). Pages:
 * party status, bag (use), equip and take off, attribute points, 元神 tracks, skills, forge /
 * embed / combine, quests, save (Config), and the shop. 13/14 move, 15/16 switch member or tab,
 * 17/19 confirm, 18 back; back from the main list or from a page goUI opened closes the menu
 * through MapScene.returnToMap. Messages go through MapScene.showMessage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key handling and painting both read the same layered state: page picks the screen, level says
 * whether keys go to the tab/header row (0) or into the item grid (1), and a non-null popup takes
 * every key before the page sees it.
 */
public final class CharacterMenu {
	/**
	 * MAIN is -1 so it falls outside PAGE_NAMES; codes 0 to 9 index PAGE_NAMES directly, so that
	 * array must stay in this order.
	 */
	private static final int MAIN = -1, STATUS = 0, BAG = 1, EQUIP = 2, POINTS = 3, SPIRIT = 4,
			SHOP = 5, SKILL = 6, FORGE = 7, QUEST = 8, SAVE = 9;

	private static final String[] MAIN_NAMES = { "状态", "物品", "装备", "属性", "元神", "技能", "锻造", "任务", "存档", "返回游戏" };
	/**
	 * Parallel to MAIN_NAMES; the last entry maps 返回游戏 to MAIN, which handleKey turns into back().
	 * SHOP has no entry here, so the shop page is reached only through open.
	 */
	private static final int[] MAIN_PAGES = { STATUS, BAG, EQUIP, POINTS, SPIRIT, SKILL, FORGE, QUEST, SAVE, MAIN };
	private static final String[] PAGE_NAMES = { "状态", "物品", "装备", "属性点", "元神", "商店", "技能", "锻造", "任务", "存档" };
	private static final String[] KIND_NAMES = { "药品", "装备", "任务物品", "材料" };
	private static final String[] SHOP_TABS = { "购买", "出售" };
	private static final String[] FORGE_NAMES = { "锻造", "镶嵌", "合成", "融合" };
	/** 每种锻造方式依次要选的物品类别：1 装备，3 材料。 */
	private static final int[][] FORGE_STEPS = { { 1, 3, 3 }, { 1, 3 }, { 3, 3, 3 }, { 1, 1 } };
	/**
	 * Indexed by sub like FORGE_NAMES and FORGE_STEPS, so all three need the same four-method
	 * order.
	 */
	private static final String[] FORGE_HINTS = { "装备+矿石(鳞片)+仙石", "装备+宝石", "三个相同的材料", "两件相同的装备" };
	/**
	 * Seven rows: slotEquip maps rows 0 to 4 onto Role.equips and rows 5 and 6 onto accessories[0]
	 * and [1].
	 */
	private static final String[] SLOT_NAMES = { "部位一", "部位二", "部位三", "部位四", "部位五", "饰品一", "饰品二" };
	private static final String[] SPIRIT_NAMES = { "下丹田", "上丹田", "大周天" };
	private static final String[] SPIRIT_GAINS = { "气血、暴击", "灵力、速度", "仙攻、闪避" };
	private static final String[] ATTR_NAMES = { "力量", "敏捷", "智力", "内功" };
	/** Role 属性下标 2..11 的名字。 */
	private static final String[] STAT_NAMES = { "气血", "灵力", "防御", "攻击", "仙防", "仙攻", "闪避", "暴击", "连击", "速度" };
	/**
	 * The grid fills x 12 to 162, and item text starts at TEXT_X 172, 10 pixels to its right.
	 */
	private static final int GRID_X = 12, GRID_Y = 52, GRID_W = 150, GRID_H = 130;
	private static final int TEXT_X = 172, TEXT_W = 136;

	/** 菜单当前显示的队员编号。 */
	public int shownRoleId;

	private MapScene map;
	private Inventory inv;

	private int page = MAIN;
	/**
	 * Remembers the main-list row, so back() can put the cursor on the entry the player left from.
	 */
	private int mainIndex;
	/**
	 * True after open(); back() then closes the whole menu instead of returning to the main list.
	 */
	private boolean direct;
	/**
	 * Index into party.memberIds, not a role id; selectMember keeps shownRoleId in step with it.
	 */
	private int member;
	/**
	 * Kind tab 0 to 3 on the bag and shop pages, forge method on the forge page; enter clamps it
	 * to that range.
	 */
	private int sub;
	/**
	 * Shop only: 0 lists stock to buy, 1 lists the bag to sell.
	 */
	private int tab;
	private int level;
	/**
	 * Shared by every list page and reset to 0 by enter.
	 */
	private int cursor;
	/**
	 * A single 0..9 blink counter fed through drawBlinkingArrows, so every arrow on screen blinks
	 * in step.
	 */
	private int blink;

	private ItemGrid grid;
	private Item[] items;

	/**
	 * While non-null, popupKey handles all keys and paint draws this list on top; popupFor 1 picks
	 * the target of the pending item, 2 offers change or take off for the equip slot under the
	 * cursor.
	 */
	private String[] popup;
	private int popupIndex;
	private int popupFor;
	private Equipment pending;

	/**
	 * Forge choices so far and their grid indexes; three entries cover the longest FORGE_STEPS
	 * row.
	 */
	private Equipment[] picks = new Equipment[3];
	private int[] pickIndex = new int[3];
	private int pickCount;

	/**
	 * The role whose point allocation is open; cancelPoints restores it and clears this on
	 * leaving.
	 */
	private Role pointsRole;
	private Mission[] quests;
	private Config config;

	public CharacterMenu(MapScene map) {
		this.map = map;
		this.inv = map.game.inventory;
		// Delta 0 keeps member 0 and just sets shownRoleId; with an empty party both fields stay
		// 0.
		selectMember(0);
	}

	public final void setMenuState(int entry) {
		direct = false;
		page = MAIN;
		// Out-of-range entries fall back to the first row; for example entry 10 gives 0.
		mainIndex = entry >= 0 && entry < MAIN_NAMES.length ? entry : 0;
		cursor = mainIndex;
	}

	public final void open(int page, int sub, int unused) {
		direct = true;
		// An invalid page leaves direct set, so the first back from the main list closes the menu.
		if (page < STATUS || page > SAVE) {
			this.page = MAIN;
			return;
		}
		enter(page, sub);
	}

	public final void checkIdleKey(int key) {
	}

	public final void reset() {
		// Cancelled first, so an unsaved allocation is rolled back before the menu state is
		// dropped.
		cancelPoints();
		releaseGrid();
		if (config != null) {
			config.release();
			config = null;
		}
		popup = null;
		pending = null;
		quests = null;
	}

	/**物品使用说明（ItemGrid 类型 3 药品的第二行）。
	 */
	public static final String describeItemUse(Role r, Equipment item) {
		if (!(item instanceof Consumable)) {
			return item.description == null ? "" : item.description;
		}
		Consumable c = (Consumable) item;
		// Scope 1 items act on the whole party; the estimate below is shown only for scope 0.
		String who = c.scope == 1 ? "全体" : "";
		String s;
		switch (c.power) {
			case 0:
				s = who + "恢复" + c.value + "%气血" + (c.bonus > 0 ? "+" + c.bonus : "");
				if (r != null && c.scope == 0) {
					// Example: max HP 500, value 30 and bonus 20 give 500*30/100+20 = 170, shown
					// as (约170).
					s = s + "(约" + (r.getMaxHp() * c.value / 100 + c.bonus) + ")";
				}
				break;
			case 1:
				s = who + "恢复" + c.value + "%灵力" + (c.bonus > 0 ? "+" + c.bonus : "");
				if (r != null && c.scope == 0) {
					s = s + "(约" + (r.getMaxMp() * c.value / 100 + c.bonus) + ")";
				}
				break;
			case 11:
				s = "增加" + c.value + "点真气";
				break;
			case 12:
				s = "增加" + c.value + "点属性点";
				break;
			case 16:
				s = who + "恢复" + c.value + "%气血、" + c.bonus + "%灵力";
				break;
			default:
				s = c.description == null ? "" : c.description;
		}
		if (c.tier == 1) {
			s = s + "(仅战斗中使用)";
		}
		return s;
	}

	/**在 leftX 画左箭头（帧 0），在 rightX 画右箭头（帧 1），闪烁；返回下一个计数。
	 */
	public static final int drawBlinkingArrows(Graphics g, int leftX, int rightX, int y, Image arrow, int state) {
		// Visible for counter values 0 to 5 and hidden for 6 to 9; the image holds two arrow cells
		// side by side, each half its width.
		if (arrow != null && state % 10 < 6) {
			int w = arrow.getWidth() / 2;
			UiUtil.drawImageCell(g, arrow, leftX, y, w, arrow.getHeight(), 0, 1);
			UiUtil.drawImageCell(g, arrow, rightX, y, w, arrow.getHeight(), 1, 1);
		}
		return (state + 1) % 10;
	}

	// ---------------------------------------------------------------- 按键

	public final void handleKey(int key) {
		// Keys outside 13 to 19 are ignored on every page and in popups.
		if (key < 13 || key > 19) {
			return;
		}
		if (popup != null) {
			popupKey(key);
			return;
		}
		switch (page) {
			case MAIN:
				if (key == 15 || key == 16) {
					// The main list is two columns of five, so left or right jumps five rows:
					// cursor 2 goes to 7 and 7 back to 2.
					cursor = (cursor + MAIN_NAMES.length / 2) % MAIN_NAMES.length;
				} else if (listKey(key, MAIN_NAMES.length, false)) {
					mainIndex = cursor;
					if (MAIN_PAGES[cursor] == MAIN) {
						back();
					} else {
						enter(MAIN_PAGES[cursor], 0);
					}
				}
				break;
			case STATUS:
				// Zero rows keep the cursor at 0, so only member switching and back do anything
				// here.
				listKey(key, 0, true);
				break;
			case BAG:
			case SKILL:
			case SHOP:
			case FORGE:
				gridPageKey(key);
				break;
			case EQUIP:
				equipKey(key);
				break;
			case POINTS:
				pointsKey(key);
				break;
			case SPIRIT:
				// The cursor row 0 to 2 selects the track to raise, and the text returned by
				// levelUp becomes the message.
				if (listKey(key, 3, true) && role().cultivation != null) {
					message(role().cultivation.levelUp(role(), cursor));
				}
				break;
			case QUEST:
				listKey(key, quests == null ? 0 : quests.length, false);
				break;
			case SAVE:
				// A result of 1 from Config means leave the save page.
				if (config.handleKey(key) == 1) {
					back();
				}
				break;
		}
	}

	/**
	 * Clears all per-page state, including forge picks, so each visit starts fresh.
	 */
	private final void enter(int newPage, int newSub) {
		page = newPage;
		sub = newSub;
		tab = 0;
		level = 0;
		cursor = 0;
		pickCount = 0;
		switch (newPage) {
			case BAG:
			case SHOP:
			case FORGE:
				// sub indexes four-entry arrays (KIND_NAMES, FORGE_NAMES, FORGE_STEPS), so any
				// goUI value outside 0 to 3 becomes 0.
				if (sub < 0 || sub > 3) {
					sub = 0;
				}
				loadGrid(false);
				break;
			case SKILL:
				loadGrid(false);
				break;
			case POINTS:
				beginPoints();
				break;
			case QUEST:
				loadQuests();
				break;
			case SAVE:
				// A new Config is built on each visit; back() and reset() release it.
				config = new Config(map.game, map);
				config.init(0);
				break;
		}
	}

	/**
	 * Order matters: the open allocation is rolled back and the save page and grid are freed
	 * before the menu closes or returns to the main list.
	 */
	private final void back() {
		if (page == POINTS) {
			cancelPoints();
		}
		if (config != null) {
			config.release();
			config = null;
		}
		releaseGrid();
		// The page field is left as it is here; setMenuState or open sets it on the next visit.
		if (direct || page == MAIN) {
			map.returnToMap();
			return;
		}
		page = MAIN;
		cursor = mainIndex;
	}

	/**物品、技能、商店、锻造页：第 0 层切换类别/队员/买卖/方式，第 1 层在格子里选择。
	 */
	private final void gridPageKey(int key) {
		if (level == 0) {
			switch (key) {
				case 15:
				case 16:
					int delta = key == 15 ? -1 : 1;
					switch (page) {
						case SKILL:
							// The skill grid shows the selected member's skills, so switching
							// member reloads it below.
							selectMember(delta);
							break;
						case SHOP:
							// Buy and sell swap but sub is kept, so the same kind tab stays
							// selected.
							tab = 1 - tab;
							break;
						case FORGE:
							// Changing forge method throws away the picks made under the old one.
							pickCount = 0;
							// fall through: both switch among four kinds
						case BAG:
							// Adding 4 keeps the result non-negative: sub 0 with delta -1 gives 3.
							sub = (sub + delta + 4) % 4;
							break;
					}
					loadGrid(false);
					break;
				case 14:
				case 17:
				case 19:
					// The grid is entered only when it has items; loadGrid leaves items null when
					// a list is empty.
					if (items != null) {
						level = 1;
					}
					break;
				case 18:
					back();
					break;
			}
			return;
		}
		// -2 is the grid's back result; other negative values and out-of-range indexes are ignored
		// below.
		int index = grid.handleKey(key);
		if (index == -2) {
			// In the forge, back first undoes the last pick and reloads the previous step's kind;
			// it leaves the grid only with no picks left.
			if (page == FORGE && pickCount > 0) {
				pickCount--;
				loadGrid(false);
			} else {
				level = 0;
			}
			return;
		}
		if (index < 0 || items == null || index >= items.length) {
			return;
		}
		// The skill page has no case, so confirming a skill changes nothing.
		switch (page) {
			case BAG:
				useFromBag((Equipment) items[index]);
				break;
			case SHOP:
				if (tab == 0) {
					buy((Equipment) items[index]);
				} else {
					sell((Equipment) items[index]);
				}
				break;
			case FORGE:
				pick(index);
				break;
		}
	}

	private final void popupKey(int key) {
		switch (key) {
			case 13:
			case 14:
				popupIndex = moveCursor(popupIndex, key, popup.length);
				break;
			case 17:
			case 19:
				// Saved before popup is cleared, because the follow-up may open a grid or a
				// message of its own.
				int choice = popupIndex;
				popup = null;
				if (popupFor == 1) {
					// Popup rows were built in memberIds order, so the choice indexes that array
					// directly.
					useOn(GameManager.party.getRole(GameManager.party.memberIds[choice]));
				} else if (choice == 0) {
					openCandidates();
				} else {
					takeOff();
				}
				break;
			case 18:
				popup = null;
				pending = null;
				break;
		}
	}

	// ---------------------------------------------------------------- 物品

	private final void useFromBag(Equipment item) {
		// Only kinds 0 and 3 can be used from the bag; other kinds are ignored without a message.
		if (item.kind != 0 && item.kind != 3) {
			return;
		}
		pending = item;
		int[] ids = GameManager.party.memberIds;
		// With more than one member the player picks a target; the popup starts on the member
		// being shown.
		if (ids.length > 1) {
			popup = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				popup[i] = GameManager.party.getRole(ids[i]).name;
			}
			popupIndex = member;
			popupFor = 1;
		} else {
			useOn(role());
		}
	}

	private final void useOn(Role r) {
		// Kind 0 goes to useItem and kind 3 to usePointItem; a null result means the item cannot
		// be used here.
		String msg = pending.kind == 0 ? inv.useItem(r, pending) : inv.usePointItem(r, pending);
		pending = null;
		// Counts have changed, so the grid is rebuilt with the cursor kept in place.
		loadGrid(true);
		message(msg == null ? "此物品不能在这里使用" : msg);
	}

	// ---------------------------------------------------------------- 商店

	private final Item[] shopStock() {
		// The equipment tab lists pieces for slots 0 to 4; the other tabs list items of type sub.
		if (sub == 1) {
			return inv.getEquipsForSlots(new int[] { 0, 1, 2, 3, 4 });
		}
		return inv.getItemsOfType(sub);
	}

	private final void buy(Equipment item) {
		// 商店里的是数量为 0 的模板；带上背包里的数量，背包满的判断才有效。
		if (item.kind != 1) {
			item = item.withCount(inv.getCount(item.kind, item.code));
		}
		// 0 is success, 1 a full bag, and any other code a lack of money.
		byte result = Formula.buy(item, 1, inv, 0, 100);
		switch (result) {
			case 0:
				message("购买成功：" + label(item));
				break;
			case 1:
				message("操作失败！背包已满！");
				break;
			default:
				// 金钱不足：是/否提示询问是否购买金钱（PromptScreen 模式 6，选项 0 即购买项 5）。
				Cutscene ask = new Cutscene();
				ask.lines = new String[] { "操作失败！金额不足！是否购买金钱？" };
				ask.mode = 6;
				ask.selections = new int[] { 0 };
				// The prompt is handed to MapScene, which shows it over the menu.
				map.showMenu(ask);
		}
	}

	private final void sell(Equipment item) {
		// The sell price is worked out before the sale so the message can show the amount.
		int price = Formula.price(item.cost, true, 0, 100);
		if (Formula.sell(item, 1, inv, 0) == 0) {
			loadGrid(true);
			message("出售成功，获得金钱" + price);
		} else {
			message("此物品不能出售！");
		}
	}

	// ---------------------------------------------------------------- 锻造

	private final void pick(int index) {
		Equipment item = (Equipment) items[index];
		int used = 0;
		// Counts earlier picks of this item: equipment pieces match by grid index, other kinds by
		// code. Example: a material with count 2 already picked twice gives used 2, which reaches
		// the limit and is refused.
		for (int i = 0; i < pickCount; i++) {
			if (picks[i].kind == item.kind
					&& (item.kind == 1 ? pickIndex[i] == index : picks[i].code == item.code)) {
				used++;
			}
		}
		if (used >= (item.kind == 1 ? 1 : item.count)) {
			message("数量不足！");
			return;
		}
		picks[pickCount] = item;
		pickIndex[pickCount] = index;
		pickCount++;
		// Until every step of the method has a pick, the grid reloads with the kind the next step
		// needs.
		if (pickCount < FORGE_STEPS[sub].length) {
			loadGrid(false);
			return;
		}

		String name = FORGE_NAMES[sub];
		String msg;
		// Money is checked before anything leaves the bag, so a refusal changes nothing.
		if (!ItemCombiner.hasEnoughMoney(inv)) {
			msg = "金钱不足" + ItemCombiner.actionCost + "，无法" + name + "！";
		} else {
			// 组合器不扣材料，还会改动传入的装备：先把材料从背包取走，失败时放回。
			for (int i = 0; i < pickCount; i++) {
				inv.removeItem(picks[i], 1);
			}
			ItemCombiner combiner = new ItemCombiner();
			Equipment result = null;
			switch (sub) {
				case 0:
					// The two materials are also tried in swapped order, so either pick order
					// works.
					result = combiner.tryUpgradeGrade(picks[0], picks[1], picks[2], inv);
					if (result == null) {
						result = combiner.tryUpgradeGrade(picks[0], picks[2], picks[1], inv);
					}
					break;
				case 1:
					result = combiner.tryEmbed(picks[0], picks[1], inv);
					break;
				case 2:
					// The three tries run in turn and the first non-null result wins.
					Equipment[] three = new Equipment[] { picks[0], picks[1], picks[2] };
					result = combiner.tryCraftIdentical(three, inv);
					if (result == null) {
						result = combiner.combineTriple(picks[0], picks[1], picks[2], inv);
					}
					if (result == null) {
						result = combiner.tryCraftSpecial(three, inv);
					}
					break;
				case 3:
					result = combiner.tryCombinePrefix(picks[0], picks[1], inv);
					break;
			}
			if (result == null) {
				for (int i = 0; i < pickCount; i++) {
					// Putting the picks back: equipment with a count argument of 0, other kinds
					// one unit each.
					inv.addItem(picks[i], picks[i].kind == 1 ? 0 : 1);
				}
				msg = "这些物品无法" + name + "！";
			} else {
				msg = name + "成功！获得" + label(result);
			}
		}
		// After any attempt the picks are cleared and the grid shows the first step's kind again.
		pickCount = 0;
		loadGrid(false);
		message(msg);
	}

	// ---------------------------------------------------------------- 装备

	private final void equipKey(int key) {
		// Level 1 is the candidate grid; any choice or back returns to the slot list and frees the
		// grid.
		if (level == 1) {
			int index = grid.handleKey(key);
			if (index == -2) {
				level = 0;
				releaseGrid();
			} else if (index >= 0 && items != null && index < items.length) {
				// 1 means the level is too low, 2 means equipped, and any other code means the
				// role cannot use it.
				int result = inv.equip((Equip) items[index], role(), false);
				level = 0;
				releaseGrid();
				switch (result) {
					case 1:
						message("等级不足，无法装备！");
						break;
					case 2:
						message("装备成功！");
						break;
					default:
						message("该角色不能使用此装备！");
				}
			}
			return;
		}
		if (!listKey(key, SLOT_NAMES.length, true)) {
			return;
		}
		// A filled slot asks whether to change or take off; an empty one goes straight to the
		// candidates.
		if (slotEquip(role(), cursor) != null) {
			popup = new String[] { "更换", "卸下" };
			popupIndex = 0;
			popupFor = 2;
		} else {
			openCandidates();
		}
	}

	private final void openCandidates() {
		// Slots 0 to 4 use their own equipment type; both accessory rows 5 and 6 use type 5.
		items = inv.getEquipsOfTypes(new int[] { cursor < 5 ? cursor : 5 });
		makeGrid(3, 1);
		level = 1;
	}

	private final void takeOff() {
		Role r = role();
		Equip e = slotEquip(r, cursor);
		if (e != null) {
			// Passes the type and the index within it: cursor 6 gives (5, 1), cursor 2 gives (2,
			// 2).
			inv.takeOff(cursor < 5 ? cursor : 5, cursor < 5 ? cursor : cursor - 5, r);
			message("已卸下" + e.getLabel());
		}
	}

	private static final Equip slotEquip(Role r, int slot) {
		return slot < 5 ? r.equips[slot] : r.accessories[slot - 5];
	}

	// ---------------------------------------------------------------- 属性点

	private final void pointsKey(int key) {
		// Row 0 is the role name and rows 1 to 4 the attributes; left or right on an attribute row
		// moves one point.
		boolean side = key == 15 || key == 16;
		if (side && cursor > 0) {
			pointsRole.allocatePoint(cursor, key == 15 ? -1 : 1);
			return;
		}
		if (side) {
			// On row 0, left or right rolls back the current role, listKey switches member, and
			// beginPoints starts on the new role.
			cancelPoints();
		}
		if (listKey(key, 5, true)) {
			// Ending then beginning again commits the points and starts a new session from the
			// saved values.
			pointsRole.endPointAllocation();
			pointsRole.beginPointAllocation();
			message("属性点分配已保存！");
		} else if (side) {
			beginPoints();
		}
	}

	private final void beginPoints() {
		pointsRole = role();
		pointsRole.beginPointAllocation();
	}

	private final void cancelPoints() {
		// statsBackup is only present while an allocation is open, so there is nothing to roll
		// back otherwise.
		if (pointsRole != null && pointsRole.statsBackup != null) {
			pointsRole.cancelPointAllocation();
		}
		pointsRole = null;
	}

	// ---------------------------------------------------------------- 公用

	/**列表页的公用按键：13/14 移动光标，15/16 换队员，18 返回；返回是否按了确定键。
	 */
	private final boolean listKey(int key, int rows, boolean members) {
		if (key == 13 || key == 14) {
			cursor = moveCursor(cursor, key, rows);
		} else if (members && (key == 15 || key == 16)) {
			selectMember(key == 15 ? -1 : 1);
		} else if (key == 18) {
			back();
		}
		// Confirm is reported even when another branch ran, but keys 17 and 19 fall into none of
		// them.
		return key == 17 || key == 19;
	}

	private final Role role() {
		return GameManager.party.getRole(GameManager.party.memberIds[member]);
	}

	private final void selectMember(int delta) {
		int[] ids = GameManager.party.memberIds;
		if (ids == null || ids.length == 0) {
			return;
		}
		// Wraps both ways: with three members, member 0 and delta -1 give (0-1+3)%3 = 2.
		member = (member + delta + ids.length) % ids.length;
		shownRoleId = ids[member];
	}

	private static final int moveCursor(int index, int key, int count) {
		// An empty list keeps the cursor at 0; key 13 moves in direction 0 and key 14 in direction
		// 1.
		return count <= 0 ? 0 : UiUtil.cycleIndex(index, count, key == 13 ? 0 : 1);
	}

	private final void message(String text) {
		map.showMessage(new String[] { text });
	}

	private static final String label(Item item) {
		return item instanceof Equip ? ((Equip) item).getLabel() : item.name;
	}

	private final void loadQuests() {
		Mission[] main = map.game.quests.getTasksByState(0);
		Mission[] side = map.game.quests.getTasksByState(1);
		int mainCount = main == null ? 0 : main.length;
		int sideCount = side == null ? 0 : side.length;
		// Main tasks (state 0) come first, then side tasks (state 1); with none, quests stays null
		// and the page says so.
		quests = mainCount + sideCount == 0 ? null : new Mission[mainCount + sideCount];
		for (int i = 0; i < mainCount; i++) {
			quests[i] = main[i];
		}
		for (int i = 0; i < sideCount; i++) {
			quests[mainCount + i] = side[i];
		}
	}

	/**按当前页重新取格子里的物品；keep 为 true 时保留光标位置。
	 */
	private final void loadGrid(boolean keep) {
		// The old grid's position is read before makeGrid replaces it.
		int row = 0, col = 0, pageIndex = 0;
		if (keep && grid != null) {
			row = grid.cursorRow;
			col = grid.cursorCol;
			pageIndex = grid.pageIndex;
		}
		int icon = sub;
		switch (page) {
			case BAG:
				items = inv.getItems(sub);
				break;
			case SKILL:
				items = role().getTopSkills();
				// An empty skill list becomes null, so level stays 0 and the grid cannot be
				// entered.
				if (items != null && items.length == 0) {
					items = null;
				}
				icon = 102;
				break;
			case SHOP:
				items = tab == 0 ? shopStock() : inv.getItems(sub);
				break;
			case FORGE:
				// The kind for the current step: sub 0 after one pick gives FORGE_STEPS[0][1] = 3,
				// the materials.
				icon = FORGE_STEPS[sub][pickCount];
				items = inv.getItems(icon);
				break;
		}
		// Skills use grid type 202 and every other page type 3.
		makeGrid(page == SKILL ? 202 : 3, icon);
		// An empty list forces key handling back to the tab row.
		if (items == null) {
			level = 0;
		} else if (keep) {
			grid.setCursor(row, col, pageIndex);
		}
	}

	private final void makeGrid(int type, int icon) {
		grid = ItemGrid.create(type);
		grid.setBounds(GRID_X, GRID_Y, GRID_W, GRID_H);
		grid.setItems(items, icon);
		// The grid is tied to the shown member, which may differ from the target chosen later in
		// the popup.
		grid.player = role();
	}

	private final void releaseGrid() {
		if (grid != null) {
			grid.release();
			grid = null;
		}
		items = null;
	}

	// ---------------------------------------------------------------- 绘画

	public final void paint(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setFont(UiUtil.font);
		// The save page is drawn entirely by Config, with no frame or title from this class.
		if (page == SAVE) {
			config.paint(g);
		} else {
			String title = page == MAIN ? "菜单" : PAGE_NAMES[page];
			if (page == EQUIP && level == 1) {
				title = "选择装备";
			}
			GameManager.pool.drawFrame(g, 5, 26, 310, 192);
			GameManager.pool.drawNameBox(g, title, 110, 2, 100, 24);
			switch (page) {
				case MAIN:
					paintMain(g);
					break;
				case STATUS:
					paintStatus(g);
					break;
				case BAG:
					tabs(g, KIND_NAMES, sub, level == 0);
					paintGrid(g);
					money(g);
					break;
				case SKILL:
					// Member arrows appear only on the tab row and only with more than one member.
					header(g, role().name, level == 0 && GameManager.party.memberIds.length > 1);
					paintGrid(g);
					break;
				case SHOP:
					paintShop(g);
					break;
				case FORGE:
					paintForge(g);
					break;
				case EQUIP:
					paintEquip(g);
					break;
				case POINTS:
					paintPoints(g);
					break;
				case SPIRIT:
					paintSpirit(g);
					break;
				case QUEST:
					paintQuests(g);
					break;
			}
		}
		// The soft-key labels are drawn on every page, the save page included.
		text(g, "确定", 4, 240 - UiUtil.lineHeight - 2, UiUtil.colorText);
		text(g, "返回", 316 - UiUtil.font.stringWidth("返回"), 240 - UiUtil.lineHeight - 2, UiUtil.colorText);
		// Drawn last so it sits over the page; only the use-target popup has a title.
		if (popup != null) {
			GameManager.pool.drawMenu(g, popupFor == 1 ? "对谁使用" : null, popup, 150, 120,
					UiUtil.colorText, popupIndex);
		}
	}

	private final void paintMain(Graphics g) {
		int half = MAIN_NAMES.length / 2;
		// With ten entries the row height is 150/5 = 30; entry 7 goes to the right column at x
		// 190, y 40+2*30 = 100.
		int rowH = 150 / half;
		for (int i = 0; i < MAIN_NAMES.length; i++) {
			int x = i < half ? 80 : 190;
			int y = 40 + (i % half) * rowH;
			row(g, MAIN_NAMES[i], x, y, i == cursor);
		}
		money(g);
	}

	private final void paintStatus(Graphics g) {
		Role r = role();
		int[] ids = GameManager.party.memberIds;
		header(g, r.name + "  " + (member + 1) + "/" + ids.length, ids.length > 1);
		int lh = UiUtil.lineHeight + 3;
		int y = 50;
		text(g, "等级 " + r.getLevel(), 15, y, UiUtil.colorText);
		text(g, "经验 " + r.getExp() + "/" + r.getMaxExp(), 120, y, UiUtil.colorText);
		y += lh;
		bar(g, true, 15, y, r.getCurHp(), r.getMaxHp());
		y += lh;
		bar(g, false, 15, y, r.getCurMp(), r.getMaxMp());
		y += lh + 2;
		// Twelve cells in three columns and four rows: cells 0 to 7 show stat indexes 4 to 11,
		// cells 8 to 11 the four attributes. Cell 5 lands in column 2 of row 1.
		for (int i = 0; i < 12; i++) {
			String s = i < 8 ? STAT_NAMES[i + 2] + " " + statValue(r, i + 4)
					: ATTR_NAMES[i - 8] + " " + r.getStat(i - 7, 0);
			text(g, s, 15 + (i % 3) * 100, y + (i / 3) * lh, UiUtil.colorText);
		}
		y += 4 * lh;
		text(g, "属性点 " + r.getPoints(), 15, y, UiUtil.colorText);
		if (r.cultivation != null) {
			text(g, "修为 " + r.cultivation.skillPoints, 120, y, UiUtil.colorText);
		}
		money(g);
	}

	private final void paintGrid(Graphics g) {
		grid.paint(g);
		grid.paintItems(g, TEXT_X, GRID_Y, TEXT_W, GRID_H);
	}

	private final void paintShop(Graphics g) {
		tabs(g, SHOP_TABS, tab, level == 0);
		paintGrid(g);
		// The price shown follows the selected cell; on the sell tab the true flag gives the sell
		// price.
		Item item = grid.getSelectedItem();
		if (item != null) {
			int price = Formula.price(((Equipment) item).cost, tab == 1, 0, 100);
			text(g, (tab == 0 ? "价格 " : "售价 ") + price, TEXT_X, GRID_Y + GRID_H + 2, UiUtil.colorHighlight);
		}
		money(g);
	}

	private final void paintForge(Graphics g) {
		tabs(g, FORGE_NAMES, sub, level == 0);
		paintGrid(g);
		String s = FORGE_HINTS[sub] + "，费用" + ItemCombiner.actionCost;
		// Once a pick exists the hint is replaced: two picks give 已选：A+B.
		for (int i = 0; i < pickCount; i++) {
			s = (i == 0 ? "已选：" : s + "+") + label(picks[i]);
		}
		text(g, s, 12, GRID_Y + GRID_H + 2, UiUtil.colorHighlight);
		money(g);
	}

	private final void paintEquip(Graphics g) {
		Role r = role();
		if (level == 1) {
			paintGrid(g);
			return;
		}
		header(g, r.name, GameManager.party.memberIds.length > 1);
		int lh = UiUtil.lineHeight + 4;
		for (int i = 0; i < SLOT_NAMES.length; i++) {
			Equip e = slotEquip(r, i);
			row(g, SLOT_NAMES[i] + "：" + (e == null ? "无" : e.getLabel()), 15, 52 + i * lh, i == cursor);
		}
		for (int i = 2; i < 12; i++) {
			text(g, STAT_NAMES[i - 2] + " " + statValue(r, i), 215, 52 + (i - 2) * (UiUtil.lineHeight + 1), UiUtil.colorText);
		}
	}

	private final void paintPoints(Graphics g) {
		// Reads pointsRole, the role being edited, so the page matches what pointsKey changes.
		Role r = pointsRole;
		int lh = UiUtil.lineHeight + 6;
		row(g, "角色：" + r.name, 15, 40, cursor == 0);
		text(g, "剩余属性点 " + r.getPoints(), 15, 40 + lh, UiUtil.colorHighlight);
		for (int i = 1; i <= 4; i++) {
			// The role row sits at 40, the points left at 40+lh, and attribute i at 40+(i+1)*lh.
			int y = 40 + (i + 1) * lh;
			row(g, ATTR_NAMES[i - 1] + " " + r.getStat(i, 0), 15, y, i == cursor);
			if (i == cursor) {
				blink = drawBlinkingArrows(g, 120, 140, y, arrow(), blink);
			}
		}
		for (int i = 2; i < 12; i++) {
			int y = 40 + (i - 2) * (UiUtil.lineHeight + 1);
			// The change from this session's allocation is shown beside the stat, green when it
			// rises and red when it falls.
			int delta = r.getAllocatedDelta(i);
			text(g, STAT_NAMES[i - 2] + " " + statValue(r, i), 180, y, UiUtil.colorText);
			if (delta != 0) {
				text(g, (delta > 0 ? "+" : "") + delta, 270, y, delta > 0 ? UiUtil.colorGood : UiUtil.colorBad);
			}
		}
		text(g, "左右加减 确定保存 返回取消", 15, 196, UiUtil.colorDim);
	}

	private final void paintSpirit(Graphics g) {
		Role r = role();
		header(g, r.name, GameManager.party.memberIds.length > 1);
		if (r.cultivation == null) {
			return;
		}
		int lh = UiUtil.lineHeight + 2;
		text(g, "修为 " + r.cultivation.skillPoints, 15, 50, UiUtil.colorHighlight);
		for (int i = 0; i < 3; i++) {
			// Each track takes three line heights: the name row, then its cost and gain line
			// indented below.
			int y = 50 + lh + i * (3 * lh);
			row(g, SPIRIT_NAMES[i] + "  等级 " + r.cultivation.getSkillLevel(i) + "/10", 15, y, i == cursor);
			text(g, "升级需要修为 " + r.cultivation.getSkillCost(i) + "  提升" + SPIRIT_GAINS[i], 35, y + lh, UiUtil.colorText);
		}
	}

	private final void paintQuests(Graphics g) {
		if (quests == null) {
			text(g, "当前没有任务", 15, 40, UiUtil.colorText);
			return;
		}
		int lh = UiUtil.lineHeight + 4;
		// An eight-row window that follows the cursor: cursor 10 gives first 3, showing rows 3 to
		// 10.
		int first = cursor < 8 ? 0 : cursor - 7;
		for (int i = first; i < quests.length && i < first + 8; i++) {
			row(g, (quests[i].kind == 0 ? "[主]" : "[支]") + quests[i].name, 15, 40 + (i - first) * lh, i == cursor);
		}
		String s = quests[cursor].description;
		UiUtil.drawScrollingText(g, s == null ? "" : s, 170, 40, 138, 170, UiUtil.colorText, 0);
	}

	private final void header(Graphics g, String s, boolean arrows) {
		int w = UiUtil.font.stringWidth(s);
		int x = 160 - w / 2;
		text(g, s, x, 32, UiUtil.colorHighlight);
		Image arrow = arrow();
		if (arrows && arrow != null) {
			// Places the left arrow's half-width cell so it ends 5 pixels before the centred text.
			blink = drawBlinkingArrows(g, x - 5 - arrow.getWidth() / 2, x + w + 5, 32, arrow, blink);
		}
	}

	private final void tabs(Graphics g, String[] names, int selected, boolean active) {
		// Splits 296 pixels evenly: four tabs get 74 each and two tabs 148; each name is centred
		// in its slot.
		int step = 296 / names.length;
		for (int i = 0; i < names.length; i++) {
			int x = 12 + i * step + (step - UiUtil.font.stringWidth(names[i])) / 2;
			text(g, names[i], x, 32, i == selected ? UiUtil.colorHighlight : UiUtil.colorDim);
		}
		Image arrow = arrow();
		if (active && arrow != null) {
			int x = 12 + selected * step;
			// The blinking arrows mark the outer edges of the selected tab's slot.
			blink = drawBlinkingArrows(g, x, x + step - arrow.getWidth() / 2, 32, arrow, blink);
		}
	}

	private final void row(Graphics g, String s, int x, int y, boolean selected) {
		Image arrow = arrow();
		if (selected && arrow != null) {
			// The selection marker is the right-arrow cell, drawn left of the text and centred on
			// the font height.
			UiUtil.drawImageCell(g, arrow, x - arrow.getWidth() / 2 - 2, y + (UiUtil.fontHeight - arrow.getHeight()) / 2,
					arrow.getWidth() / 2, arrow.getHeight(), 1, 1);
		}
		text(g, s, x, y, selected ? UiUtil.colorHighlight : UiUtil.colorText);
	}

	private static final Image arrow() {
		return MapScene.uiImages == null ? null : MapScene.uiImages[4];
	}

	private final void money(Graphics g) {
		text(g, "金钱 " + inv.money, 200, 198, UiUtil.colorHighlight);
	}

	private static final void text(Graphics g, String s, int x, int y, int color) {
		UiUtil.drawOutlinedText(g, color, UiUtil.outlineColor, s, x, y, Graphics.TOP | Graphics.LEFT, false);
	}

	/**气血（hp 为 true）或灵力条，用地图预载的 uiImages；缺图时只写数字。
	 */
	private static final void bar(Graphics g, boolean hp, int x, int y, int cur, int max) {
		Image[] img = MapScene.uiImages;
		// Each bar takes five fixed uiImages entries, with the last (index 3) shared by both bars.
		Image[] parts = img == null ? null : hp ? new Image[] { img[6], img[12], img[13], img[14], img[3] }
				: new Image[] { img[16], img[2], img[9], img[11], img[3] };
		// If any part image is missing, the loop drops the whole set and the text fallback below
		// is used.
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (parts[i] == null) {
				parts = null;
			}
		}
		if (parts == null || max <= 0) {
			text(g, (hp ? "气血 " : "灵力 ") + cur + "/" + max, x, y, UiUtil.colorText);
			return;
		}
		UiUtil.drawBloodBar(g, parts[0], parts[1], parts[2], parts[3], parts[4], x, y, 160, cur, max);
	}

	/**属性下标 2..11 的当前值（含装备、元神加成）。
	 */
	private static final int statValue(Role r, int index) {
		// Index 11 and any index not listed return speed.
		switch (index) {
			case 2: return r.getMaxHp();
			case 3: return r.getMaxMp();
			case 4: return r.getDefense();
			case 5: return r.getAttack();
			case 6: return r.getMagicDefense();
			case 7: return r.getMagicAttack();
			case 8: return r.getDodge();
			case 9: return r.getCrit();
			case 10: return r.getCounter();
			default: return r.getSpeed();
		}
	}

}
