/*
 * Keeps the player's bag in two forms: stackable goods (consumables, partners, point items) as
 * `count` fields on static catalogue arrays, and equipment as five-int records `{code, forgeLevel,
 * statType, amount, enhancePercent}` in a six-entry Vector array indexed by the equip's `power`.
 * `addItem` and `removeItem` dispatch on `kind` to one of these stores, and any count increase
 * runs `refresh`, which checks quest requirements against the bag. The listing methods rebuild
 * `Equip` objects from the stored records by matching `code` against `equips` and spawning copies.
 * `readFrom` and `writeTo` move the slots, then consumables, point items and partners, then money,
 * in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory {

    public static final CountedItem[] getPointItems() {
        return pointItems;
    }

    /**
     * One Vector per slot, indexed by `power`, each element an int[5] record; a null entry means
     * the slot holds nothing, and every reader checks for null before use.
     */
    private Vector[] slots;
    /**
     * Catalogue arrays are static, so every Inventory shares them and the `count` held on each
     * entry; loading or clearing them affects all instances.
     */
    public static Equip[] equips;
    public static Consumable[] consumables;
    public static Skill[] tricks;
    public static Unit[] partners;
    public static CountedItem[] pointItems;
    public int money;
    public int[] counters = new int[4];
    /**
     * `refresh` reads quest state through this, so it must be set before any count increase
     * reaches `refresh`.
     */
    public GameManager owner;

    public Inventory() {
        loadData();
    }

    public Inventory(GameManager gameManager) {
        this.owner = gameManager;
        loadData();
    }

    /**
     * Replaces the shared catalogues for every instance, drops all equipment records and sets
     * money back to 1000, so calling it again wipes the bag.
     */
    public final void loadData() {
        // 技能
        tricks = DataLoader.loadTicks();
        // 队友
        partners = DataLoader.loadMissionGoods();
        // 消耗品
        consumables = DataLoader.loadMedicines();
        // 属性点道具
        pointItems = DataLoader.loadComboGoods();
        // 装备
        equips = DataLoader.loadEquipment();
        slots = new Vector[6];
        money = 1000;
    }

    /**
     * 背包加装备
     */
    public final boolean addItem(Equipment equipment, int count) {
        // The capacity check runs before any change, so a rejected add leaves both stores
        // untouched.
        if (wouldOverflow(equipment, count)) {
            return false;
        }
        // Kind 0 goes to consumables, 1 to the slot records, 2 to partners and 3 to point items;
        // any other kind changes nothing but still returns true.
        switch (equipment.kind) {
            case 0: {// 药品
                updateCount(Inventory.consumables, equipment.code, count);
                break;
            }
            case 1: { // 装备
                Equip equip = (Equip) equipment;
                // For equipment the count argument only feeds the overflow check: each call stores
                // exactly one record.
                Vector slotList = slots[equip.power];
                // Field order here must match the index checks in `indexOf`, `countExact`,
                // `countItems`, `findEquip` and `toEquipArray`, which read positions 0 to 4
                // positionally.
                int[] array3 = new int[] { equip.code, equip.forgeLevel, equip.statType, equip.amount, equip.enhancePercent };
                // The slot Vector is created on first use (initial capacity 1, grows by 1),
                // keeping empty slots null.
                if (slotList == null) {
                    slotList = new Vector<>(1, 1);
                    slotList.addElement(array3);
                    slots[equip.power] = slotList;
                } else {
                    slotList.addElement(array3);
                }
                break;
            }
            case 2: { // 任务-队友
                updateCount(Inventory.partners, equipment.code, count);
                break;
            }
            case 3: { // 点道具
                updateCount(Inventory.getPointItems(), equipment.code, count);
                break;
            }

        }
        return true;
    }

    /**
     * `findItem` returns the catalogue entry itself, so the count change lands on the shared
     * catalogue object.
     */
    public final boolean addItemById(int id, int type, int count) {
        Equipment item = Inventory.findItem(type, id);
        return addItem(item, count);
    }

    /**
     * Builds a one-off Equip carrying the given stats and stores it as a single record in slot
     * `slot` via its `power`.
     */
    public final boolean addEquip(int code, int slot, int forgeLevel, int statType, int amount, int enhancePercent) {
        Equip equip = Equip.withStats(code, slot, forgeLevel, statType, amount,
                enhancePercent);
        return addItem(equip, 1);
    }

    /**
     * Returns the first position whose five fields all equal the equip's; identical records cannot
     * be told apart, so the earliest is found. Expects the slot Vector to exist.
     */
    public final int indexOf(Equip equipment) {
        for (int i = 0; i < slots[equipment.power].size(); ++i) {
            int[] obj = (int[]) slots[equipment.power].elementAt(i);
            if (obj[0] == equipment.code && obj[1] == equipment.forgeLevel && obj[2] == equipment.statType
                    && obj[3] == equipment.amount && obj[4] == equipment.enhancePercent) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stackable kinds are only removed while their count is positive; equipment skips that gate
     * and is located by record instead. The requested count is not compared with the stack size.
     */
    public final boolean removeItem(Equipment equipment, int count) {
        if (equipment.count > 0 || equipment.kind == 1) {
            switch (equipment.kind) {
                case 0: {
                    updateCount(Inventory.consumables, equipment.code, -count);
                    return true;
                }
                case 1: {
                    Equip equip = (Equip) equipment;
                    int size = slots[equip.power].size();
                    // When the slot holds just this one record the whole Vector is dropped, so the
                    // slot returns to null rather than an empty Vector.
                    if (size == 1 && indexOf(equip) == 0) {
                        slots[equip.power] = null;
                    } else {
                        int indexOf = indexOf(equip);
                        if (indexOf >= 0) {
                            slots[equip.power].removeElementAt(indexOf);
                        } else {
                            // A missing record only prints a message; the method still reports
                            // true.
                            GameManager.printMessage("移除装备出错！！！！！");
                        }
                    }
                    return true;
                }
                case 2: {
                    updateCount(Inventory.partners, equipment.code, -count);
                    return true;
                }
                case 3: {
                    updateCount(Inventory.getPointItems(), equipment.code, -count);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Resolves the catalogue entry by type and id, then removes through the object overload.
     */
    public final boolean removeItem(int id, int type, int count) {
        Equipment item = Inventory.findItem(type, id);
        return removeItem(item, count);
    }

    /**
     * 修改指定编码物品的数量，增加时检查任务条件
     */
    private final void updateCount(Equipment[] array, int code, int delta) {
        // Linear search by `code`; only the first match changes, and an unknown code leaves
        // everything as it was.
        for (int i = 0; i < array.length; ++i) {
            if (array[i].code == code) {
                array[i].count += delta;
                // Only increases run the quest check; zero or negative deltas just print.
                if (delta > 0) {
                    refresh();
                    return;
                }
                System.out.println("删除成功！");
                return;
            }
        }
    }

    /**
     * Counts records in slot `slot` that match all five fields exactly; a null slot gives 0.
     */
    public final int countExact(int code, int slot, int forgeLevel, int statType, int amount, int enhancePercent) {
        Vector slotList = slots[slot];
        if (slotList == null) {
            return 0;
        }
        int count = 0;
        int i = 0;
        while (i < slotList.size()) {
            int[] obj = (int[]) slotList.elementAt(i);
            if (obj[0] != code || obj[1] != forgeLevel || obj[2] != statType || obj[3] != amount || obj[4] != enhancePercent) {
            } else {
                ++count;
            }
            ++i;
        }
        return count;
    }

    /**
     * Looser match than `countExact`: compares only code (index 0), statType (index 2) and amount
     * (index 3), ignoring forgeLevel and enhancePercent; `refresh` uses it for quest equipment
     * needs.
     */
    public final int countItems(int code, int slot, int attrType, int value) {
        Vector slotList = slots[slot];
        if (slotList == null) {
            return 0;
        }
        int count = 0;
        int i = 0;
        while (i < slotList.size()) {
            int[] item = (int[]) slotList.elementAt(i);
            if (item[0] != code || item[2] != attrType || item[3] != value) {
            } else {
                ++count;
            }
            ++i;
        }
        return count;
    }

    /**
     * On the first record matching all five fields, returns a fresh equip spawned from the
     * catalogue entry with the same code and the stored stats; if that code is not in the
     * catalogue the scan continues, and with no match it returns null.
     */
    private final Equip findEquip(Vector slotList, int code, int forgeLevel, int statType, int amount, int enhancePercent) {
        int i = 0;
        while (i < slotList.size()) {
            int[] obj = (int[]) slotList.elementAt(i);
            if (obj[0] != code || obj[1] != forgeLevel || obj[2] != statType || obj[3] != amount || obj[4] != enhancePercent) {
            } else {
                for (int j = 0; j < Inventory.equips.length; ++j) {
                    if (equips[j].code == code) {
                        return equips[j].spawn(forgeLevel, statType, amount, enhancePercent);
                    }
                }
            }
            ++i;
        }
        return null;
    }

    public final Equip findEquipIn(int slot, int code, int forgeLevel, int statType, int amount, int enhancePercent) {
        Vector slotList = slots[slot];
        return findEquip(slotList, code, forgeLevel, statType, amount, enhancePercent);
    }

    public final void addMoney(int amount) {
        this.money += amount;
    }

    /**
     * Field use of a consumable: tier 1 is refused as battle-only, scope 0 targets one role and
     * scope 1 the fighting party. One unit is removed only on the paths that report success.
     */
    public final String useItem(Role role, Equipment equipment) {
        if (equipment == null) {
            return "使用发生错误";
        }
        Consumable consumable = (Consumable) equipment;
        if (consumable.tier == 1) {
            return "只能在战斗场景";
        }
        switch (consumable.scope) {
            case 0: {// 可使用到主角身上
                switch (consumable.power) {
                    case 0: {// 加气血
                        if (role.getCurHp() < role.getMaxHp()) {
                            // Heal is `maxHp * value / 100 + bonus`, multiplied before the integer
                            // division: maxHp 500, value 20, bonus 50 gives 500*20/100 = 100, plus
                            // 50 = 150.
                            role.changeHp(role.getMaxHp() * consumable.value / 100 + consumable.bonus);
                            removeItem(equipment, 1);
                            return "使用成功";
                        }
                        return "血已满，暂时无法使用!";
                    }
                    case 1: {
                        if (role.getCurMp() < role.getMaxMp()) {
                            role.changeMp(role.getMaxMp() * consumable.value / 100 + consumable.bonus);
                            removeItem(equipment, 1);
                            return "使用成功";
                        }
                        return "灵力已满，暂时无法使用!";
                    }
                    // Powers 11 and 12 have no fullness check, so they always succeed and consume
                    // one unit.
                    case 11: { // 加真气
                        role.cultivation.skillPoints += consumable.value;
                        removeItem(consumable, 1);
                        return "使用成功，加" + consumable.value + "点真气值！";
                    }
                    case 12: { // 加属性点
                        role.addPoints(consumable.value);
                        removeItem(consumable, 1);
                        return "使用成功，加" + consumable.value + "点属性点！";
                    }
                    case 16: { // 复苏
                        // Refused only when both HP and MP are full; one full bar is enough to
                        // allow use.
                        if (role.getCurMp() >= role.getMaxMp() && role.getCurHp() >= role.getMaxHp()) {
                            return "不能使用！";
                        }

                        // Here `value` is the HP percentage and `bonus` the MP percentage: maxHp
                        // 400 with value 50 restores 200, maxMp 100 with bonus 30 restores 30.
                        role.changeHp(role.getMaxHp() * consumable.value / 100);
                        role.changeMp(role.getMaxMp() * consumable.bonus / 100);
                        removeItem(equipment, 1);
                        return "使用成功";

                    }
                }
                return "不能使用！";
            }
            case 1: {// 可使用到全队
                // Set when at least one party member falls short of full; only then is the item
                // applied and consumed.
                boolean equal = false;
                // Ids of the roles in the current fighting party, resolved through `getRole` on
                // each access.
                int[] allId = GameManager.party.fightIds;
                switch (consumable.power) {
                    case 0: {
                        for (int i = 0; i < allId.length; i++) {
                            if (GameManager.party.getRole(allId[i]).getCurHp() != GameManager.party
                                    .getRole(allId[i]).getMaxHp()) {
                                equal = true;
                            }
                        }
                        if (equal) {
                            for (int i = 0; i < allId.length; i++) {
                                // The party heal skips members at 0 HP, whereas the power 16
                                // branch below applies to every member regardless of HP.
                                if (GameManager.party.getRole(allId[i]).getCurHp() > 0) {
                                    GameManager.party.getRole(allId[i]).changeHp(
                                            GameManager.party.getRole(allId[i]).getMaxHp() * consumable.value / 100);
                                }
                            }
                            removeItem(equipment, 1);
                            return "使用成功";
                        } else {
                            return "不能使用";
                        }
                    }
                    case 16: {// 复苏所有人气血灵力
                        for (int i = 0; i < allId.length; i++) {
                            if (GameManager.party.getRole(allId[i]).getCurHp() != GameManager.party
                                    .getRole(allId[i]).getMaxHp()
                                    || GameManager.party.getRole(allId[i]).getCurMp() != GameManager.party
                                    .getRole(allId[i]).getMaxMp()) {
                                equal = true;
                            }
                        }
                        if (equal) {
                            for (int i = 0; i < allId.length; i++) {
                                GameManager.party.getRole(allId[i]).changeHp(
                                        GameManager.party.getRole(allId[i]).getMaxHp() * consumable.value / 100);
                                GameManager.party.getRole(allId[i]).changeMp(
                                        GameManager.party.getRole(allId[i]).getMaxMp() * consumable.bonus / 100);
                            }
                            removeItem(equipment, 1);
                            return "使用成功";
                        } else {
                            return "不能使用";
                        }
                    }
                    default:
                        return "不能使用！";
                }
            }
        }
        return "不能使用！";
    }

    /**
     * Each of powers 9 to 12 adds 2 to one attribute and consumes one unit; any other power
     * consumes nothing and returns null instead of a message.
     */
    public final String usePointItem(Role role, Equipment equipment) {
        if (equipment == null) {
            return "使用发生错误";
        }
        CountedItem item = (CountedItem) equipment;
        switch (item.power) {
            case 9: {
                // 内功药
                role.addInnerPower(2);
                removeItem(equipment, 1);
                return "使用成功，增加2点内功！";
            }
            case 10: {
                // 智力药
                role.addIntellect(2);
                removeItem(equipment, 1);
                return "使用成功，增加2点智力！";
            }
            case 11: {
                // 敏捷药
                role.addAgility(2);
                removeItem(equipment, 1);
                return "使用成功，增加2点敏捷！";
            }
            case 12: {
                // 力量药
                role.addStrength(2);
                removeItem(equipment, 1);
                return "使用成功，增加2点力量！";
            }

        }

        return null;
    }

    /**
     * Result codes: 1 when the role's level is below `requiredLevel` (checked only when
     * `allowMismatched` is false), 0 when a positive `roleLimit` names another role, 3 when a
     * negative `roleLimit` names this role, and 2 after equipping. The level check runs before the
     * role checks.
     */
    private final int tryEquip(Equip equipment, int count, int slot, Role role, boolean allowMismatched) {
        if (!allowMismatched) {
            if (equipment.requiredLevel > role.getLevel()) {
                return 1;
            }
        }
        if (equipment.roleLimit > 0) {
            if (equipment.roleLimit != role.roleId) {
                return 0;
            }
        }
        if (equipment.roleLimit < 0) {
            if (-equipment.roleLimit == role.roleId) {
                return 3;
            }
        }
        Equip replaced = null;
        // Power 5 items go through the accessory swap using `slot` as the position; the rest go
        // through the regular equip swap.
        if (equipment.power == 5) {
            // 饰品
            replaced = role.swapAccessory(equipment, slot);
        } else {
            replaced = role.swapEquip(equipment, slot);
        }

        // A null result means the position was empty, so nothing has to go back to the bag.
        if (replaced == null) {
            equipment.equipped = true;
            role.equip(equipment);
            if (equipment.power != 5) {
                // A non-accessory leaves the bag by having its record removed (count 0 only
                // matters for the stackable gate, which equipment skips); accessory records stay
                // in the bag.
                removeItem(equipment, 0);
            }
        } else {
            role.unequip(replaced);
            role.equip(equipment);
            equipment.equipped = true;
            replaced.equipped = false;
            if (equipment.power != 5) {
                removeItem(equipment, 0);
                // `count` here is the bag index passed in by `equip`; `addItem` stores one record
                // for the replaced item regardless, though the overflow check adds this number to
                // the current total.
                addItem(replaced, count);
            }
        }
        return 2;
    }

    public final int equip(Equip equipment, Role role, boolean allowMismatched) {
        int idx = indexOf(equipment);
        // Accessories are offered position 0; every other equip uses its `power` as the position.
        return tryEquip(equipment, idx, equipment.power == 5 ? 0 : equipment.power, role, allowMismatched);
    }

    /**
     * @param slot      装备部位
     * @param character 穿戴者
     */
    public final boolean takeOff(int slot, int whose, Role character) {
        Equip e = null;
        // Slot 5 clears the accessory at position `whose`; other slots clear the regular equip at
        // position `whose`. The removed equip is marked unworn and, unless it is an accessory, put
        // back in the bag as a new record.
        if (slot == 5) {
            e = character.swapAccessory(null, whose);
        } else {
            e = character.swapEquip(null, whose);
        }
        character.unequip(e);
        e.equipped = false;
        if (e.power != 5) {
            addItem(e, 0);
        }
        return true;
    }

    /**
     * 根据ID数组转为实体数组显示用
     */
    private final Equip[] toEquipArray(Vector list) {
        // Each record is matched to the catalogue by code; accessories (power 5) yield the shared
        // catalogue object itself, while others yield a spawned copy carrying the stored stats.
        // Records whose code is not in the catalogue are skipped.
        Vector vector = new Vector(5, 2);
        int i = 0, j;
        if (list == null) {
            return null;
        }
        while (i < list.size()) {
            int[] element = (int[]) list.elementAt(i);
            for (j = 0; j < Inventory.equips.length; ++j) {
                if (element[0] == Inventory.equips[j].code) {
                    if (equips[j].power == 5) {
                        vector.addElement(equips[j]);
                    } else {
                        Equip e = equips[j].spawn(element[1], element[2], element[3],
                                element[4]);
                        vector.addElement(e);
                    }
                    break;
                }
            }
            ++i;
        }
        // Callers get null rather than an empty array, both for a null slot and when no record
        // matched.
        if (vector.size() == 0) {
            return null;
        }
        Equip[] array = new Equip[vector.size()];
        for (i = 0; i < array.length; ++i) {
            array[i] = (Equip) vector.elementAt(i);
        }
        return array;
    }

    public final Equip[] getEquips(int slot) {
        return toEquipArray(slots[slot]);
    }

    /**
     * Appends a count-carrying version of each catalogue entry whose count is above zero, in
     * catalogue order.
     */
    private final void collectPending(Vector vector, Equipment[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i].count > 0) {
                Equipment e = array[i].withCount(array[i].count);
                vector.addElement(e);
            }
        }
    }

    /**
     * 显示可使用的药品，非战斗场景使用
     */
    public final Consumable[] getConsumables() {
        // Lists the consumables outside battle, keeping tiers other than 0 and 3. It returns null
        // when nothing is held, but an empty array when items are held and none qualify.
        Equipment[] array = listByType(0);
        if (array == null) {

            return null;
        }
        Vector vector = new Vector(5, 1);
        for (int i = 0; i < array.length; ++i) {
            Consumable c = (Consumable) array[i];
            if (c.tier != 0 && c.tier != 3) {
                vector.addElement(c);
            }
        }
        Consumable[] carray = new Consumable[vector.size()];
        for (int i = 0; i < carray.length; ++i) {
            carray[i] = (Consumable) vector.elementAt(i);
        }
        return carray;
    }

    /**
     * Null-tolerant join: when one side is null the other array itself is returned, not a copy;
     * otherwise `array` comes first, then `array2`.
     */
    private final Equipment[] concat(Equipment[] array, Equipment[] array2) {
        if (array == null && array2 == null) {
            return null;
        }
        if (array == null) {
            return array2;
        }
        if (array2 == null) {
            return array;
        }
        Equipment[] array3 = new Equipment[array.length + array2.length];
        for (int i = 0; i < array3.length; ++i) {
            if (i <= array.length - 1) {
                array3[i] = array[i];
            } else {
                array3[i] = array2[i - array.length];
            }
        }
        return array3;
    }

    /**
     * 用于显示物品目录的列表
     */
    private final Equipment[] listByType(int type) {
        // Type 1 returns straight from `getAllEquips`. Types 0 and 2 leave through the labelled
        // break, type 3 falls into `default`'s break, and all of them reach the size check. An
        // unknown type collects nothing and so returns null.
        Vector vector = new Vector(5, 2);
        swc: {
            swi: {
                switch (type) {
                    case 0:
                        // 药品
                        collectPending(vector, Inventory.consumables);
                        break swc;
                    case 1:
                        // 装备
                        return getAllEquips();
                    case 2:
                        // 重要物品
                        collectPending(vector, Inventory.partners);
                        break swc;
                    case 3:
                        // 属性点道具
                        collectPending(vector, getPointItems());
                    default:
                        break;
                }
                break swi;
            }
        }
        if (vector.size() == 0) {

            return null;
        }
        Equipment[] eles = new Equipment[vector.size()];
        for (int i = 0; i < eles.length; ++i) {
            eles[i] = (Equipment) vector.elementAt(i);
        }
        return eles;
    }

    /**
     * 根据分类列出物品列表 0药品，1装备，2队友，3点数,用于显示
     */
    public final Equipment[] getItems(int type) {
        return listByType(type);
    }

    /**
     * Returns the first entry with the given code, or null; the array must contain no null
     * entries.
     */
    private static final Equipment findById(Equipment[] array, int i) {
        for (int k = 0; k < array.length; ++k) {
            if (array[k].code == i) {
                return array[k];
            }
        }
        return null;

    }

    /**
     * Returns the catalogue object itself, not a listing copy, so changes to its count are shared;
     * an unknown type gives null.
     */
    public static final Equipment findItem(int type, int id) {
        switch (type) {
            case 0:// 药品
                return findById(Inventory.consumables, id);
            case 1:// ；装备
                return findById(Inventory.equips, id);
            case 2:// 重要物品
                return findById(Inventory.partners, id);
            case 3:// 点道具
                return findById(Inventory.getPointItems(), id);
        }
        return null;
    }

    /**
     * 扣减可战斗场景使用的道具
     */
    public final boolean consumeIfPossible(Equipment equip, int value) {
        // Removes only when the item reports itself battle-usable, and reports whether it did.
        if (equip.isBattleUsable()) {
            removeItem(equip, value);
            return true;
        }
        return false;
    }

    /*
     * 按ID显示 0药品，1装备，2队友，3点数
     */
    public final Equipment getItem(int type, int id) {
        // Searches the display listing, so stackable items with zero count are not found and come
        // back as null.
        Equipment[] array = listByType(type);
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i].code == id) {
                return array[i];
            }
        }
        return null;
    }

    /*
     * package动态数组取出来，需要再转成静态数组
     */
    private final Equip[] getAllEquips() {
        // Only slots 0 to 4 are gathered (the array has five rows), so records in `slots[5]` do
        // not appear in this listing.
        int i = 0, j, k;
        Equip[][] array = new Equip[5][];
        int p = 0;

        for (i = 0; i < array.length; ++i) {
            array[i] = toEquipArray(slots[i]);
            if (array[i] != null) {
                p += array[i].length;
            }
        }
        if (p == 0) {
            return null;
        }
        // Merges the per-slot arrays in slot order: with 2 records in slot 0 and 3 in slot 2, slot
        // 0 fills positions 0 to 1 and slot 2 fills 2 to 4.
        Equip[] empty = new Equip[p];
        int index = 0;
        for (j = 0; j < array.length; ++j) {
            if (array[j] != null) {
                for (k = 0; k < array[j].length; ++k) {
                    empty[index + k] = array[j][k];
                }
                index += array[j].length;
            }
        }
        return empty;
    }

    /**
     * 根据给定的列表，显示装备/饰品
     */
    public final Equipment[] getEquipsOfTypes(int[] slotTypes) {
        // Same merge as `getAllEquips` but over the given slot list; a slot listed twice appears
        // twice, and the trailing `concat` with null returns the merged array itself.
        Equip[][] array = new Equip[slotTypes.length][];
        int p = 0;
        int i = 0;
        while (i < array.length) {
            array[i] = toEquipArray(slots[slotTypes[i]]);
            if (array[i] != null) {
                p += array[i].length;
            }
            ++i;
        }
        if (p == 0) {
            return null;
        }
        Equip[] empty = new Equip[p];
        int index = 0;
        for (i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                for (int k = 0; k < array[i].length; ++k) {
                    empty[index + k] = array[i][k];
                }
                index += array[i].length;
            }
        }

        return concat(empty, null);
    }

    /**
     * 根据给定的编号，显示装备
     */
    public final Equipment[] getEquipsForSlots(int[] slotTypes) {
        // Draws from the catalogue, not the bag: each catalogue equip whose power is in the list
        // and that is field-usable is spawned with stats (0, -1, 0, 0). The `break` keeps an equip
        // from being added twice when its power is listed more than once.
        Vector vector = new Vector(5, 2);
        for (int i = 0; i < Inventory.equips.length; ++i) {
            for (int j = 0; j < slotTypes.length; ++j) {
                if (equips[i].power == slotTypes[j] && equips[i].isFieldUsable()) {
                    Equipment e = equips[i].spawn(0, -1, 0, 0);
                    vector.addElement(e);
                    break;
                }
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        Equip[] array = new Equip[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            array[i] = (Equip) vector.elementAt(i);
        }
        return array;
    }

    /**
     * Builds listings from the catalogue status rather than from held counts; every entry is
     * returned with count 0.
     */
    public final Equipment[] getItemsOfType(int type) {
        switch (type) {
            case 0:
                // 药品
                return filterAvailable(consumables);
            case 1:
                // 装备
                return filterAvailable(equips);
            case 2:
                // 重要物品
                return filterAvailable(partners);
            case 3:
                // 属性点道具
                return filterAvailable(Inventory.getPointItems());
            default:
                return null;
        }
    }

    private final Equipment[] filterAvailable(Equipment[] array) {
        Vector vector = new Vector(6, 1);
        int i = 0;
        while (i < array.length) {
            // Statuses 0 to 3 are always listed. Any other status is listed only for equipment
            // codes 88, 89 and 90, and only while the current map id is 25.
            switch (array[i].status) {
                default: {
                    if (array[i].kind == 1) {
                        if (MapScene.currentMapId == 25 && (array[i].code == 88 || array[i].code == 89 || array[i].code == 90)) {
                            Equipment e = array[i].withCount(0);
                            vector.addElement(e);
                        }
                    }
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 3: {
                    Equipment e = array[i].withCount(0);
                    vector.addElement(e);
                    break;
                }
            }
            ++i;
        }
        if (vector.size() == 0) {
            return null;
        }
        Equipment[] array2 = new Equipment[vector.size()];
        for (i = 0; i < array2.length; ++i) {
            array2[i] = (Equipment) vector.elementAt(i);
        }
        return array2;
    }

    /**
     * Linear search by code; when no entry matches it prints the id and returns null.
     */
    public static final Skill getTrickById(int id) {
        for (int i = 0; i < Inventory.tricks.length; ++i) {
            if (Inventory.tricks[i].code == id && Inventory.tricks[i] != null) {
                return Inventory.tricks[i];
            }
        }
        System.out.println("CPack getTrick is null,id is " + id);
        return null;
    }

    /**
     * Empties every slot and zeroes the counts in the four counted catalogues; money and `tricks`
     * are left as they are.
     */
    public final void resetCounters() {

        slots = null;
        slots = new Vector[6];
        clearCounts(Inventory.getPointItems());
        clearCounts(Inventory.equips);
        clearCounts(Inventory.consumables);
        clearCounts(Inventory.partners);
    }

    private final static void clearCounts(Equipment[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i].count = 0;
        }
    }

    /**
     * Nulls the shared catalogues for every instance and empties this bag, so `loadData` has to
     * run again before any instance is used.
     */
    public final void release() {
        Inventory.pointItems = null;
        Inventory.equips = null;
        Inventory.consumables = null;
        Inventory.partners = null;
        Inventory.tricks = null;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].removeAllElements();
                slots[i] = null;
            }

        }
        this.slots = null;
        System.gc();
    }

    /**
     * Stackable kinds are capped at 99 per entry: count 95 plus 4 gives 99 and is allowed, while
     * 95 plus 5 gives 100 and overflows. Equipment must keep all records across the six slots plus
     * `count` below 1270: 1269 held plus 1 is rejected.
     */
    public final boolean wouldOverflow(Equipment equip, int count) {
        switch (equip.kind) {
            // The empty case blocks fall through, so kinds 0 and 2 share the cap check under case
            // 3.
            case 0: { // 药品
            }
            case 2: { // 重要物品
            }
            case 3: { // 属性点道具

                if ((equip.count + count) > 99) {
                    return true;
                }
                return false;
            }
            case 1: { // 装备
                int num = 0;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        num = num + slots[i].size();
                    }
                }
                if (num + count < 1270) {
                    return false;
                } else {
                    return true;
                }
            }
            default:
                return false;
        }
    }

    /**
     * The returned rows are the same int[] records held in the Vector, not copies.
     */
    private final static int[][] toIntArrays(Vector list) {
        if (list == null) {
            return null;
        }
        int[][] array = new int[list.size()][];
        for (int i = 0; i < list.size(); ++i) {
            array[i] = (int[]) list.elementAt(i);
        }
        return array;
    }

    private final static Vector toVector(int[][] array) {
        if (array == null) {
            return null;
        }
        Vector vector = new Vector(5, 1);
        for (int i = 0; i < array.length; ++i) {
            vector.addElement(array[i]);
        }
        return vector;
    }

    /**
     * Reads in exactly the order `writeTo` writes: six slot matrices, then the entries for types
     * 0, 3 and 2, then money. An IOException on the money read is only printed, leaving the
     * previous money in place.
     */
    public static final void readFrom(DataInputStream input, Inventory instance) {

        for (int i = 0; i < instance.slots.length; ++i) {
            instance.slots[i] = toVector(StreamCodec.readMatrix(input));
        }
        StreamCodec.readEntries(input, 0, instance);
        StreamCodec.readEntries(input, 3, instance);
        StreamCodec.readEntries(input, 2, instance);
        try {
            instance.money = input.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * `getItems` lists only entries with a positive count and yields null for an empty category,
     * so only held goods are written.
     */
    public static final void writeTo(DataOutputStream dos, Inventory inv) {
        try {
            for (int i = 0; i < inv.slots.length; ++i) {
                StreamCodec.writeMatrix(dos, toIntArrays(inv.slots[i]));
            }
            StreamCodec.writeItems(dos, inv.getItems(0));
            StreamCodec.writeItems(dos, inv.getItems(3));
            StreamCodec.writeItems(dos, inv.getItems(2));
            dos.writeInt(inv.money);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 获得指定类型物品的个数 0消耗品，1装备，2重要物品，3点数
     */
    public final int getCount(int type, int id) {
        Equipment equipment = getItem(type, id);
        if (equipment == null) {
            return 0;
        }
        return equipment.count;
    }

    /**
     * Runs two passes over quests. State 0 tasks that are neither finished nor collecting start
     * collecting once every `needGoods` row `{type, id, required}` is met. State 1 tasks also need
     * their `needEquipment` rows met and then produce a completion message.
     */
    public final void refresh() {
        /* 检查任务的前置条件*/
        Mission[] array = owner.quests.getTasksByState(0);
        Vector messages = new Vector();
        int i = 0, j;
        if (array != null) {
            for (i = 0; i < array.length; ++i) {
                if (!owner.quests.isTaskFinished(array[i].code)) {
                    if (!owner.quests.isCollecting(array[i].code)) {
                        if (array[i].needGoods != null) {
                            for (j = 0; j < array[i].needGoods.length; ++j) {
                                if (getCount(array[i].needGoods[j][0],
                                        array[i].needGoods[j][1]) < array[i].needGoods[j][2]) {
                                    break;
                                }
                            }
                            // `j` reaches the length only when no row broke the loop; an empty
                            // `needGoods` therefore counts as met.
                            if (j >= array[i].needGoods.length) {
                                // Task code 13 returns at once, which skips the remaining tasks,
                                // the whole state 1 pass and any messages.
                                if (array[i].code == 13) {
                                    return;
                                } else {
                                    owner.quests.beginCollecting(array[i].code);
                                }
                            }
                        }

                    }
                }
            }
        }
        array = owner.quests.getTasksByState(1);
        if (array != null) {
            for (i = 0; i < array.length; ++i) {
                if (owner.quests.isCollecting(array[i].code) || owner.quests.isTaskFinished(array[i].code)) {
                    continue;
                }
                // -1 marks that the task has no goods requirement; `k` below uses the same marker
                // for equipment.
                j = -1;
                if (array[i].needGoods != null) {
                    j = 0;
                    while (j < array[i].needGoods.length) {
                        int count = getCount(array[i].needGoods[j][0], array[i].needGoods[j][1]);
                        if (count >= array[i].needGoods[j][2]) {
                            ++j;
                        } else {
                            break;
                        }
                    }
                }
                int k = -1;
                if (array[i].needEquipment != null) {
                    k = 0;
                    while (k < array[i].needEquipment.length) {
                        // Each `needEquipment` row reads `{slot, code, statType, amount,
                        // required}`, so index 1 is passed as the code and index 0 as the slot.
                        int count2 = countItems(array[i].needEquipment[k][1],
                                array[i].needEquipment[k][0], array[i].needEquipment[k][2],
                                array[i].needEquipment[k][3]);
                        if (count2 >= array[i].needEquipment[k][4]) {
                            ++k;
                        } else {
                            break;
                        }
                    }
                }
                // A task with neither goods nor equipment requirements is skipped rather than
                // completed.
                if (j == -1) {
                    if (k == -1) {
                        continue;
                    }
                }
                if (array[i].needGoods != null) {
                    if (j < array[i].needGoods.length) {
                        continue;
                    }
                }
                // Reached only when the goods requirement is absent or met; the equipment
                // requirement must likewise be absent or have all rows met.
                if (array[i].needEquipment == null || k >= array[i].needEquipment.length) {
                    messages.addElement("恭喜可以完成任务：" + array[i].name);
                    owner.quests.beginCollecting(array[i].code);
                }
            }
        }
        int nmsg = messages.size();
        if (nmsg > 0) {
            String[] sa = new String[nmsg];
            for (i = 0; i < nmsg; i++) {
                sa[i] = (String) messages.elementAt(i);
            }
            // Messages are shown only when `ActionRunner.sceneId` is 2 and a current scene exists;
            // otherwise they are dropped, although collecting has already begun.
            switch (ActionRunner.sceneId) {
                case 2:
                    if (owner.currentScene != null) {
                        owner.currentScene.showMessage(sa);
                    }
                    break;
            }
        }
    }
}
