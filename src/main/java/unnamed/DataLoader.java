/*
 * Reads game tables from packaged text resources into arrays of data objects. Each load method
 * opens a ConfigFile and reads its count entry. It then fetches rows keyed by the strings "0" up
 * to count-1; each row is a string array whose columns are parsed by position into a fresh object.
 * A short row or bad number outside the optional columns throws and aborts the whole load. The two
 * line readers instead split a file's trimmed text on CR-LF pairs.
 */
package unnamed;

public final class DataLoader {
    /**
     * Returns null only when ConfigFile.open yields null; trimming first drops leading and
     * trailing blank lines before the split.
     */
    public static final String[] readLines(String path) {
        ConfigFile file = ConfigFile.open(path);
        if (file == null) {
            return null;
        } else {
            String[] lines = UiUtil.split(file.content.toString().trim(), "\r\n");
            file.close();
            return lines;
        }
    }

    /**
     * Reads the whole file to return one zero-based line; line must be below the number of lines,
     * or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static final String readLine(String path, int line) {
        ConfigFile file = null;
        file = ConfigFile.open(path);
        String[] lines = UiUtil.split(file.content.toString().trim(), "\r\n");
        file.close();
        String target = lines[line];
        System.gc();
        return target;
    }

    /**
     * Each buff row needs at least ten columns. Column 3 is parsed as a byte (-128..127), and a
     * nonzero column 8 sets percentScaled.
     */
    public static final BuffEntry[] loadBuffs() {
        int i;
        ConfigFile cfgFile = ConfigFile.open("/res/fight/buff.txt");
        BuffEntry[] buffs = null;
        String[] keyValues = null;

        int size = cfgFile.getInt("count");
        buffs = new BuffEntry[size];
        for (i = 0; i < size; ++i) {
            keyValues = cfgFile.getStrings(Integer.toString(i));
            BuffEntry buff = new BuffEntry();
            buff.code = Integer.parseInt(keyValues[0]);
            buff.name = keyValues[1];
            buff.kind = Integer.parseInt(keyValues[2]);
            buff.quality = Byte.parseByte(keyValues[3]);
            buff.speciesId = Integer.parseInt(keyValues[4]);
            buff.power = Integer.parseInt(keyValues[5]);
            buff.skillId = Integer.parseInt(keyValues[6]);
            buff.turns = Integer.parseInt(keyValues[7]);
            buff.percentScaled = Integer.parseInt(keyValues[8]) != 0;
            buff.duration = Integer.parseInt(keyValues[9]);

            // the eleventh column is optional
            try {
                // A missing column or unparsable text is swallowed here, leaving stackCount at its
                // default.
                buff.stackCount = Integer.parseInt(keyValues[10]);
            } catch (Exception e) {
            }
            buffs[i] = buff;
        }

        return buffs;
    }

    /**
     * Medicines get kind 0 and need twelve columns. The description is the name, a full-width
     * comma, then column 2, e.g. "Herb" and "heals" give "Herb，heals".
     */
    public static final Consumable[] loadMedicines() {
        int i;
        ConfigFile cfgFile = ConfigFile.open("/res/data/medicine.txt");
        Consumable[] meds = null;
        String[] keyValues = null;

        int size = cfgFile.getInt("count");
        meds = new Consumable[size];
        for (i = 0; i < size; ++i) {
            keyValues = cfgFile.getStrings(Integer.toString(i));
            Consumable med = new Consumable();
            med.kind = 0;
            med.code = Integer.parseInt(keyValues[0]);
            med.name = keyValues[1];
            med.description = med.name + "，" + keyValues[2];
            med.value = Integer.parseInt(keyValues[3]);
            med.bonus = Integer.parseInt(keyValues[4]);
            med.status = Integer.parseInt(keyValues[5]);
            med.power = Integer.parseInt(keyValues[6]);
            med.skillId = Integer.parseInt(keyValues[7]);
            med.quality = Byte.parseByte(keyValues[8]);
            med.tier = Byte.parseByte(keyValues[9]);
            med.scope = Integer.parseInt(keyValues[10]);
            med.cost = Integer.parseInt(keyValues[11]);
            meds[i] = med;
        }
        cfgFile.close();
        // Requests a collection once the file is closed, so the parsed row strings can be
        // reclaimed before the array is used.
        Runtime.getRuntime().gc();
        return meds;
    }

    /**
     * Combo goods get kind 3 and need ten columns, with the same name-prefixed description as
     * medicines.
     */
    public static final CountedItem[] loadComboGoods() {
        ConfigFile cfgFile = null;
        int size = 0;
        CountedItem[] goods = null;
        String[] fields = null;
        int i = 0;
        cfgFile = ConfigFile.open("/res/data/combogoods.txt");
        size = cfgFile.getInt("count");
        goods = new CountedItem[size];

        for (i = 0; i < size; ++i) {
            fields = cfgFile.getStrings(Integer.toString(i));
            CountedItem item = new CountedItem();
            item.kind = 3;
            item.code = Integer.parseInt(fields[0]);
            item.name = fields[1];
            item.description = item.name + "，" + fields[2];
            item.status = Integer.parseInt(fields[3]);
            item.power = Integer.parseInt(fields[4]);
            item.quality = Byte.parseByte(fields[5]);
            item.active = Integer.parseInt(fields[6]);
            item.cost = Integer.parseInt(fields[7]);
            item.reversed = Integer.parseInt(fields[8]);
            item.damage = Integer.parseInt(fields[9]);
            goods[i] = item;
        }
        cfgFile.close();
        Runtime.getRuntime().gc();
        return goods;
    }

    /**
     * Mission goods get kind 2 and need five columns: code, name, description text, status and a
     * byte quality.
     */
    public static final Unit[] loadMissionGoods() {
        ConfigFile cfgFile = null;
        int size = 0;
        Unit[] goods = null;
        String[] fields = null;

        int i;
        cfgFile = ConfigFile.open("/res/data/missiongoods.txt");
        size = cfgFile.getInt("count");
        goods = new Unit[size];

        for (i = 0; i < size; ++i) {
            fields = cfgFile.getStrings(Integer.toString(i));
            Unit item = new Unit();
            item.kind = 2;
            item.code = Integer.parseInt(fields[0]);
            item.name = fields[1];
            item.description = item.name + "，" + fields[2];
            item.status = Integer.parseInt(fields[3]);
            item.quality = Byte.parseByte(fields[4]);
            goods[i] = item;
        }

        cfgFile.close();
        Runtime.getRuntime().gc();
        return goods;
    }

    /**
     * Equipment gets kind 1 and needs 23 columns; its description is column 2 as is, without the
     * name prefix.
     */
    public static final Equip[] loadEquipment() {
        ConfigFile cfgFile = null;
        int size = 0;
        Equip[] equipment = null;
        String[] fields = null;

        int i;
        cfgFile = ConfigFile.open("/res/data/equipment.txt");
        size = cfgFile.getInt("count");
        equipment = new Equip[size];

        for (i = 0; i < size; ++i) {
            fields = cfgFile.getStrings(Integer.toString(i));
            Equip item = new Equip();
            item.kind = 1;
            item.code = Integer.parseInt(fields[0]);
            item.name = fields[1];
            item.description = fields[2];
            item.roleLimit = Integer.parseInt(fields[3]);
            item.power = Integer.parseInt(fields[4]);
            item.requiredLevel = Integer.parseInt(fields[5]);
            item.status = Integer.parseInt(fields[6]);
            item.quality = Byte.parseByte(fields[7]);
            item.innerPower = Integer.parseInt(fields[8]);
            item.intelligence = Integer.parseInt(fields[9]);
            // Columns 10 to 12 are read in reverse of the field order: column 12 feeds strength,
            // 11 feeds agility and 10 feeds immortalDefense.
            item.strength = Integer.parseInt(fields[12]);
            item.agility = Integer.parseInt(fields[11]);
            item.immortalDefense = Integer.parseInt(fields[10]);
            item.hp = Integer.parseInt(fields[13]);
            item.spirit = Integer.parseInt(fields[14]);
            item.defense = Integer.parseInt(fields[15]);
            item.attack = Integer.parseInt(fields[16]);
            item.combo = Integer.parseInt(fields[17]);
            item.crit = Integer.parseInt(fields[18]);
            item.immortalAttack = Integer.parseInt(fields[19]);
            item.dodge = Integer.parseInt(fields[20]);
            item.speed = Integer.parseInt(fields[21]);
            item.cost = Integer.parseInt(fields[22]);
            equipment[i] = item;
        }

        cfgFile.close();
        Runtime.getRuntime().gc();
        return equipment;
    }

    /**
     * Skill rows need fourteen columns. A fifteenth, when present, becomes levelTable; rows
     * without it leave levelTable untouched.
     */
    public static final Skill[] loadTicks() {
        ConfigFile cfgFile = null;
        int size = 0;
        Skill[] skills = null;
        String[] fields = null;

        int i;
        cfgFile = ConfigFile.open("/res/data/tick.txt");
        size = cfgFile.getInt("count");
        skills = new Skill[size];

        for (i = 0; i < skills.length; ++i) {
            Skill skill = new Skill();
            fields = cfgFile.getStrings(Integer.toString(i));
            skill.code = Integer.parseInt(fields[0]);
            skill.name = fields[1];
            skill.description = fields[2];
            skill.kind = Integer.parseInt(fields[3]);
            skill.quality = Byte.parseByte(fields[4]);
            skill.range = Integer.parseInt(fields[5]);
            skill.power = Integer.parseInt(fields[6]);
            skill.extra = Integer.parseInt(fields[7]);
            skill.manaCost = Integer.parseInt(fields[8]);
            skill.maxProficiency = Integer.parseInt(fields[9]);
            skill.nextSkillId = Integer.parseInt(fields[10]);
            skill.level = Integer.parseInt(fields[11]);
            skill.baseEffect = Integer.parseInt(fields[12]);
            skill.rank = Integer.parseInt(fields[13]);
            if (fields.length > 14) {
                // the optional table is either a single row or a two-dimensional array
                Object table = UiUtil.parseIntOrGrid(fields[14]);
                if (table == null) {
                    skill.levelTable = null;
                } else if (table.getClass().getName().equals("[[I")) {
                    skill.levelTable = (int[][]) table;
                } else {
                    skill.levelTable = new int[1][];
                    skill.levelTable[0] = (int[]) table;
                }
            }
            skills[i] = skill;
        }

        cfgFile.close();
        Runtime.getRuntime().gc();
        return skills;
    }
}
