/*
 * Applies item-crafting rules to an Inventory. Each try method checks the given items' kind, power
 * and code; on a match it adds the resulting item to the bag, deducts actionCost and returns the
 * result, otherwise it returns null. Kind 1 items are cast to Equip, kind 3 to CountedItem, and
 * the special craft yields a kind-2 Unit. The try methods do not test money and do not remove the
 * inputs; hasEnoughMoney is the separate money test.
 */
package unnamed;

public final class ItemCombiner {

    /**
     * Cap for embedding: embedGem refuses once an equip's amount has reached 9.
     */
    private int maxPreLevel;
    /**
     * Static, so one cost is shared by every combiner; it defaults to 500.
     */
    public static int actionCost = 500;

    public ItemCombiner() {
        maxPreLevel = 9;
    }

    /**
     * Money exactly equal to actionCost counts as enough.
     */
    public static final boolean hasEnoughMoney(Inventory bagPack) {
        if (bagPack.money < actionCost) {
            return false;
        }
        return true;
    }

    /**
     * Three items with the same code, all kind 3, with reversed differing from damage on the
     * first, yield the kind-3 item whose code is 3 higher (code 10 gives code 13).
     */
    public final Equipment combineTriple(Equipment i, Equipment h, Equipment t, Inventory bagPack) {
        if ((i == null) || (h == null)) {
            return null;
        }
        if ((t != null) && (h.code == i.code) && (t.code == i.code) && (i.kind == 3)
                && (((CountedItem) i).reversed != ((CountedItem) i).damage)) {
            CountedItem result = (CountedItem) Inventory.findItem(3, i.code + 3);

            bagPack.addItem(result, 1);
            bagPack.addMoney(-actionCost);
            return result;
        }
        return null;
    }

    /**
     * Two kind-1 equips with the same code are looked up in effectTable as (first, second)
     * statType, then as (second, first). A match yields a new equip at forgeLevel 1 and amount 0,
     * with statType set to column 2 of that row plus the table length and enhancePercent kept.
     */
    public final Equipment tryCombinePrefix(Equipment i, Equipment h, Inventory bagPack) {
        if ((i == null) || (h == null)) {
            return null;
        }
        if ((i.code == h.code) && (i.kind == 1)) {
            Equip i_ = (Equip) i;
            Equip h_ = (Equip) h;
            int wantedPrefix = findCombinationIndex(i_, h_);
            if (wantedPrefix == -1) {
                wantedPrefix = findCombinationIndex(h_, i_);
            }
            if (wantedPrefix >= 0) {
                // These writes change the first input object itself before spawn copies its
                // values.
                i_.forgeLevel = 1;
                i_.amount = 0;
                h_ = i_.spawn(i_.forgeLevel, Equip.effectTable[wantedPrefix][2] + Equip.effectTable.length, i_.amount, i_.enhancePercent);

                bagPack.addItem(h_, 0);
                bagPack.addMoney(-actionCost);
                return h_;
            }
        }
        return null;
    }

    /**
     * Returns the first effectTable row whose columns 0 and 1 equal the two statTypes, or -1.
     */
    private final int findCombinationIndex(Equip i, Equip h) {
        int[][] table = Equip.effectTable;
        for (int index = 0; index < table.length; index++) {
            if ((i.statType == table[index][0]) && (h.statType == table[index][1])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Needs a kind-1 equip plus two non-null materials, which are cast to CountedItem without a
     * kind check.
     */
    public final Equipment tryUpgradeGrade(Equipment i, Equipment h, Equipment t, Inventory bagPack) {
        if ((i == null) || (i.kind != 1)) {
            return null;
        }

        if ((h == null) || (t == null)) {
            return null;
        }


        Equip i_ = (Equip) i;
        if ((h != null) && (t != null)) {
            return upgradeGrade(i_, (CountedItem) h, (CountedItem) t, bagPack);
        }
        return null;
    }

    /**
     * Both materials must share reversed, and forgeLevel must be below 5. For equip power 2 or 3
     * the material powers (h, t) must be (6, 7) or (7, 6); for any other power they must be (5, 6)
     * or (6, 5). The result has forgeLevel + 1, the same statType and amount, and its enhance
     * value taken from h_.active.
     */
    private final Equipment upgradeGrade(Equip i_, CountedItem h_, CountedItem t_, Inventory bagPack) {
        if (h_.reversed != t_.reversed) {
            return null;
        }

        if (i_.forgeLevel >= 5) {
            return null;
        }

        int matched = 0;
        switch (h_.power) {
            case 5:
                switch (i_.power) {
                    case 2:
                    case 3:
                        break;
                    default:
                        switch (t_.power) {
                            case 6:
                                matched = 1;
                                break;
                        }
                        break;
                }
                break;
            case 6:
                switch (i_.power) {
                    case 2:
                    case 3:
                        switch (t_.power) {
                            case 7:
                                matched = 1;
                                break;
                        }
                        break;
                    default:
                        switch (t_.power) {
                            case 5:
                                matched = 1;
                                break;
                        }
                        break;
                }
                break;
            case 7:
                switch (i_.power) {
                    case 2:
                    case 3:
                        switch (t_.power) {
                            case 6:
                                matched = 1;
                                break;
                        }
                        break;
                }
        }

        if (matched != 0) {
            i_ = i_.spawn(i_.forgeLevel + 1, i_.statType, i_.amount, h_.active);
            bagPack.addItem(i_, 0);
            bagPack.addMoney(-actionCost);
            return i_;
        }
        return null;
    }

    public final Equipment tryEmbed(Equipment i, Equipment h, Inventory bagPack) {
        if ((i == null) || (h == null)) {
            return null;
        }

        if ((i.kind == 1) && (h.kind == 3)) {
            return embedGem((Equip) i, (CountedItem) h, bagPack);
        }
        return null;
    }

    /**
     * Needs gem power of at least 8, an equip statType within elementNames, and an amount below 9.
     * A gem that does not match the current type switches the equip to the gem's type and restarts
     * amount at 0. The result then gets amount + 1, so a match at 3 gives 4 and a switch gives 1.
     */
    private final Equipment embedGem(Equip i_, CountedItem h_, Inventory bagPack) {
        if (h_.power < 8) {
            return null;
        }

        if (i_.statType > (Equip.elementNames.length - 1)) {
            return null;
        }

        if (i_.amount >= maxPreLevel) {
            return null;
        }

        if (h_.power != Equip.typeToCode(i_.statType)) {
            i_.statType = Equip.codeToType(h_.power);
            i_.amount = 0;
        }

        i_ = i_.spawn(i_.forgeLevel, i_.statType, i_.amount + 1, h_.active);
        System.out.println("\n嵌入出id " + i_.code + " type " + i_.power + " wrGrade " + i_.forgeLevel + " prefixID " + i_.statType + " preLev " + i_.amount + " wrought " + i_.enhancePercent);
        bagPack.addItem(i_, 0);
        bagPack.addMoney(-actionCost);
        return i_;
    }

    /**
     * Every item must be kind 3, power 3 and code 10, giving the kind-2 Unit with id 1; an empty
     * array passes the check.
     */
    public final Equipment tryCraftSpecial(Equipment[] items, Inventory bagPack) {
        for (int index = 0; index < items.length; index++) {
            if (items[index].kind != 3) {
                return null;
            }
            if (items[index].power != 3) {
                return null;
            }
            if (items[index].code != 10) {
                return null;
            }
        }
        Unit result = (Unit) Inventory.findItem(2, 1);
        bagPack.addMoney(-actionCost);
        bagPack.addItem(result, 1);
        return result;
    }

    /**
     * Every entry must be non-null, kind 3 and power 4, and the first three must share a code; the
     * result is the kind-3 item whose code is 1 higher (code 20 gives 21). At least three entries
     * are needed.
     */
    public final Equipment tryCraftIdentical(Equipment[] items, Inventory bagPack) {
        if (items == null) {
            return null;
        }

        for (int index = 0; index < items.length; index++) {
            if ((items[index] == null) || (items[index].kind != 3) || (items[index].power != 4)) {
                return null;
            }
        }

        if ((items[0].code != items[1].code) || (items[0].code != items[2].code)) {
            return null;
        }

        CountedItem result = (CountedItem) Inventory.findItem(3, items[0].code + 1);
        bagPack.addMoney(-actionCost);
        bagPack.addItem(result, 1);
        return result;
    }
}
