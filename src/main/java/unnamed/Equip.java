/*
 * Models an equipment item whose final stats are derived from a template instance. spawn copies
 * the template's identity fields into a new Equip. inheritStats then adds forge bonuses that
 * depend on power and scales them by enhancePercent. After that, amount goes to one attribute
 * chosen by statType, and a statType of 6 to 11 selects an effect row. buildDescription then turns
 * the final stats into parallel arrays of display lines and RGB colors. Several fields must be set
 * on the result before the calls that read them, because requiredExp and the bonus helpers read
 * the result's own fields.
 */
package unnamed;

import java.util.Vector;

public final class Equip extends Equipment {
	// 装备静态属性
    private static int BASE_LEVEL  = 5;
    private static int BASE_COUNT = 10;

    // 装备属性
    public int attack;
    public int defense;
    public int hp;
    public int spirit;
    public int dodge;
    public int crit;
    public int combo;
    public int speed;
    public int immortalDefense;
    public int immortalAttack;
    public int constitution;
    public int intelligence;
    public int innerPower;
    public int agility;
    public int strength;

    // 装备状态
    public int    forgeLevel = 0;
    /**
     * Percentage that inheritStats applies to each scaled stat after forge bonuses, using integer
     * division, so 25 turns 32 into 40.
     */
    public int enhancePercent = 0;
    /**
     * Flat value that spawn adds, unscaled, to the attribute chosen by statType 1 to 4; formatName
     * shows it as a "+amount" suffix when positive.
     */
    public int         amount = 0;
    /**
     * Selects the name prefix in formatName, the boosted attribute for values 1 to 4, and the
     * effect row for values 6 to 11; -1 means none.
     */
    public int       statType = -1;

    // 装备显示属性
    public  String       displayName = null;
    /**
     * These three effect fields keep their -1 defaults unless spawn finds a matching effectTable
     * row.
     */
    public  int      effectCode= -1;
    public  int     secondEffectCode= -1;
    public  int      extraBonus=  0;
    public  int   requiredLevel=  0;
    public  byte     effectTier= -1;
    public  int         roleLimit=  0;

    // 装备属性颜色
    public int[] colors = null;
    
 // 装备属性文本
    public String[] lines = null;
    
    public boolean equipped = false;

    /**
     * RGB colors indexed by forgeLevel in spawn and buildDescription, so forgeLevel has to stay
     * within 0 to 6; spawn uses the last entry when statType is 6 or more.
     */
    private static final int[] qualityColors = {
    	0x00FFFFFF,  // 装备品质   0
        0x0020C820,  // 装备品质   1
        0x0000B7EE,  // 装备品质   2
        0x00FF00FF,  // 装备品质   3
        0x00FF6600,  // 装备品质   4
        0x00C51010,  // 装备品质   5
        0x00008000,  // 装备品质   6
    };

    /**
     * formatName looks entries up with row code % 6 and column code / 6; a "NULL" entry means the
     * name gets no prefix.
     */
    public static final String [][] elementNames = {
        { "NULL", "幻魔"},
        { "温润", "天尊"},
        { "空灵", "战神"},
        { "狂风", "祈祷"},
        { "猛虎", "幽泉"},
        { "NULL", "血煞"}
    };

    // 道具属性组合便属性配置表
    public static final int[][] effectTable = {
    // 属性1, 属性2,属性索引 ,技能代码 ,技能值 , 效果等级
        {1,   2,    0,        41,   27,   0},
        {1,   3,    1,        43,   11,   1},
        {1,   4,    2,        26,   9,    2},
        {2,   3,    3,        6,    44,   3},
        {2,   4,    4,        2,    45,   4},
        {3,   4,    5,        19,   13,   5}
    };

    
    /**
     * Maps codes 9 to 12 onto types 1 to 4 and anything else to -1.
     */
    public static final int codeToType(int code) {
        switch (code) {

        case 9: return 1;

        case 10: return 2;

        case 11: return 3;

        case 12: return 4;

        default: return -1;
        }
    }
    /**
     * Inverse of codeToType; types outside 1 to 4 give -1.
     */
    public static final int typeToCode(int type) {
        switch (type) {

        case 1: return 9;

        case 2: return 10;

        case 3: return 11;

        case 4: return 12;

        default: break;
        }
        return -1;
    }
    
    /**
     * Builds "(prefix)description" plus an optional "+amount" suffix, or returns the plain
     * description when code is -1 or the entry is "NULL".
     */
    public final String formatName(int code, int amount) {
        if (code == -1) {
            return description;
        }
        // Example: code 8 gives row 8 % 6 = 2 and column 8 / 6 = 1; codes must lie in 0 to 11 so
        // the column is 0 or 1.
        int power = code % elementNames.length;
        int dir = code / elementNames.length;
        if (elementNames[power][dir].equals("NULL")) {
            return description;
        }
        StringBuffer formatBuffer;
        (formatBuffer = new StringBuffer()).append("(");
        formatBuffer.append(elementNames[power][dir]);
        formatBuffer.append(")");
        formatBuffer.append(this.description);
        // Only positive amounts get a suffix, so amount 3 appends "+3" and 0 appends nothing.
        if (amount > 0) {
            formatBuffer.append(new StringBuffer("+").append(amount).toString());
        }
        return formatBuffer.toString();
    }


    /**
     * Marks the item with kind 1 and tier 0 in the inherited fields.
     */
    public Equip() {
        this.kind = 1;
        this.tier = 0;
    }

    /**
     * Sets only the given fields, so derived stats, displayName, lines and colors keep their
     * defaults; neither inheritStats nor buildDescription runs here.
     */
    public static final Equip withStats(int code, int power, int forgeLevel, int statType, int amount, int enhancePercent) {
        Equip equip;
        (equip = new Equip()).code = code;
        equip.power = power;
        equip.forgeLevel = forgeLevel;
        equip.statType = statType;
        equip.amount = amount;
        equip.enhancePercent = enhancePercent;
        return equip;
    }

    
    /**
     * Each scaled stat is this template's value plus a bonus from target's power and forgeLevel,
     * then raised by target.enhancePercent percent with truncation. Example: attack 20, power 2
     * and forgeLevel 4 give 20 + 12 = 32, and 25 percent adds 8 for a total of 40. Because it
     * reads target.power, forgeLevel and enhancePercent, spawn sets those first.
     */
    private final void inheritStats(Equip target) {
        target.attack = this.attack + attackBonus(target);
        target.attack += target.attack * target.enhancePercent / 100;
        target.defense = this.defense + defenseBonus(target);
        target.defense += target.defense * target.enhancePercent / 100;
        target.hp = this.hp + hpBonus(target);
        target.hp += target.hp * target.enhancePercent / 100;
        target.spirit = this.spirit + spiritBonus(target);
        target.spirit += target.spirit * target.enhancePercent / 100;
        target.dodge = this.dodge + dodgeBonus(target);
        target.dodge += target.dodge * target.enhancePercent / 100;
        target.crit = this.crit + critBonus(target);
        target.crit += target.crit * target.enhancePercent / 100;
        // combo and the two immortal stats get no forge bonus but are still scaled by
        // enhancePercent.
        target.combo = this.combo;
        target.combo += target.combo * target.enhancePercent / 100;
        target.speed = this.speed + speedBonus(target);
        target.speed += target.speed * target.enhancePercent / 100;
        target.immortalDefense = this.immortalDefense;
        target.immortalDefense += target.immortalDefense * target.enhancePercent / 100;
        target.immortalAttack = this.immortalAttack;
        target.immortalAttack += target.immortalAttack * target.enhancePercent / 100;
        // The five attributes are copied without bonus or scaling; spawn later adds amount to one
        // of them.
        target.constitution = this.constitution;
        target.intelligence = this.intelligence;
        target.innerPower = this.innerPower;
        target.agility = this.agility;
        target.strength = this.strength;
    }

    
    
    /**
     * Builds a new item from this template with the given forge level, stat type, amount and
     * enhancement. It copies identity fields and derives name, color, cost, stats, effect and
     * description lines.
     */
    public final Equip spawn(int forgeLevel, int statType, int count, int enhancePercent) {
        Equip result;
        (result = new Equip()).code = this.code;
        result.forgeLevel = forgeLevel;
        // Below statType 6 the color is indexed by forgeLevel; otherwise the last entry is used.
        result.textColor = qualityColors[statType >= effectTable.length? qualityColors.length - 1 : forgeLevel];
        result.amount = count;
        // formatName reads this template's description, since the result's description is not yet
        // set here.
        result.displayName = formatName(statType, count);
        result.description = this.description;
        result.requiredLevel = this.requiredLevel;
        
        
        // requiredLevel is copied first because requiredExp reads it from result; level 10 gives
        // 50 + 10 * 10 * 5 = 550.
        result.cost = requiredExp(result);
        result.enhancePercent = enhancePercent;
        result.name = this.name;
        result.roleLimit = this.roleLimit;
        result.quality = this.quality;
        result.status = this.status;
        result.equipped = this.equipped;
        result.power = this.power;
        // The byte cast wraps any statType outside -128 to 127 before the comparisons below.
        result.statType = (byte)statType;
        // power, forgeLevel and enhancePercent are already set on result, and inheritStats needs
        // all three.
        inheritStats(result);
        // amount is added after scaling, so enhancePercent never multiplies it.
        switch (result.statType) { 
        case 1:
        	result.innerPower += result.amount;
        	break;
        case 2:
        	result.intelligence += result.amount;
        	break;
        case 3:
        	result.agility += result.amount;
        	break;
        case 4:
        	result.strength += result.amount;
        	break;
        default:
        	break;
        }
        // A statType of 6 to 11 matches column 2 plus 6. For example, 9 matches the row with index
        // 3 and sets codes 6 and 44 with tier 3; other types keep the -1 defaults.
        for (int index = 0; index < effectTable.length; index++) {
            if (result.statType == effectTable[index][2] + effectTable.length) {
                result.effectCode = effectTable[index][3];
                result.secondEffectCode = effectTable[index][4];
                result.effectTier = (byte)effectTable[index][5];
                break;
            }
        }
        // Runs last because it reads the final stats and displayName.
        buildDescription(result);
        return result;
    }
    
    /**
     * Power 1 gives three hp per forge level and power 4 gives two; any other power gives nothing.
     */
    private static final int hpBonus(Equip equip) {
        switch (equip.power) {

        case 0:
        	return 0;

        case 1:
        	return equip.forgeLevel * 3;

        case 2:
        	return 0;

        case 3:
        default:
        	return 0;

        case 4:
        	return equip.forgeLevel * 2;
        }
    }


    /**
     * Power 0, 1 and 3 give 5, 3 and 2 spirit per forge level; power 2, 4 or any other value gives
     * 0.
     */
    private static final int spiritBonus(Equip equip) {
        switch (equip.power) {

        case 0:
        	return equip.forgeLevel * 5;

        case 1:
        	return equip.forgeLevel * 3;

        case 2:
        	return 0;

        case 3:
        	return equip.forgeLevel * 2;

        case 4:
        default:
        	return 0;
        }
    }


    /**
     * Returns 0 for every power.
     */
    private static final int dodgeBonus(Equip equip) {
        switch (equip.power) {
        default: {
        	return 0;
        }
        }
    }


    /**
     * Only power 2 adds crit, one point per seven forge levels truncated, so forgeLevel 13 gives
     * 1.
     */
    private static final int critBonus(Equip equip) {
        switch (equip.power) {
        default:{
        	return 0;
        }

        case 2:
        	return equip.forgeLevel / 7;
        }
    }


    /**
     * Cost is a base of 50 plus five times the square of requiredLevel.
     */
    public static final int requiredExp(Equip equip) {
        return 50 + equip.requiredLevel * equip.requiredLevel * 5;
    }


    /**
     * Only power 2 adds attack, three per forge level.
     */
    private static final int attackBonus(Equip target) {
        switch (target.power) {
        default:{
        	return 0;
        }

        case 2:
        	return target.forgeLevel * 3;
        }
    }


    /**
     * Power 0 and 1 add two defense per forge level, power 3 and 4 add one, and any other power
     * adds nothing.
     */
    private static final int defenseBonus(Equip target) {
        switch (target.power) {
        default:{
        	return 0;
        }

        case 0:
        	return target.forgeLevel * 2;

        case 1:
        	return target.forgeLevel * 2;

        case 3:
        	return target.forgeLevel;

        case 4:
        	return target.forgeLevel;
        }
    }

    /**
     * Power 3 gives forgeLevel / 7 and power 4 gives forgeLevel * 2 / 7, both truncated, so
     * forgeLevel 10 gives 1 and 2.
     */
    private static final int speedBonus(Equip target) {
        switch (target.power) {
        default:
        	return 0;

        case 3:
        	return target.forgeLevel / 7;

        case 4:
        	return target.forgeLevel * 2 / 7;
        }
    }
    
    
    /**
     * Fills equip.lines and equip.colors as parallel arrays. Each text line appended to
     * valueBuffer is paired with exactly one color added to colorList, in the same order. The
     * label comes first, optional stat lines follow only for positive values, and the name comes
     * last. Adding a line without its color would shift every later color.
     */
    public static final void buildDescription(Equip equip) {
       StringBuffer valueBuffer;
        Vector colorList;
        (colorList = new Vector()).addElement(new int[] {
					16514970
				});
        (valueBuffer = new StringBuffer()).append(new StringBuffer().append(equip.getLabel()).append("\n").toString());
        // Skipped when zero, so items with no level requirement show no level line.
        if (equip.requiredLevel > 0) {
            colorList.addElement(new int[] {
        	6383564
            });
            valueBuffer.append(new StringBuffer().append(statLabels[3][0]).append(equip.requiredLevel).append("\n").toString());
        }
        // The color for this line is taken from qualityColors by forgeLevel, so values above 6
        // fall outside the table.
        if (equip.forgeLevel > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][0]).append(equip.forgeLevel).append("\n").toString());
	    colorList.addElement(new int[] {
					     qualityColors[equip.forgeLevel]
					 });
        }
        if (equip.constitution > 0) {
	valueBuffer.append(new StringBuffer().append("+\u4f53\u8d28").append(equip.constitution).append("\n").toString());
	    colorList.addElement(new int[] {
					     13416754
					 });
        }
        if (equip.intelligence > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[1][2]).append(equip.intelligence).append("\n").toString());
	    colorList.addElement(new int[] {
					     2340560
					 });
        }
        if (equip.strength > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[1][0]).append(equip.strength).append("\n").toString());
	    colorList.addElement(new int[] {
					     2340560
					 });
        }
        if (equip.agility > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[1][1]).append(equip.agility).append("\n").toString());
	    colorList.addElement(new int[] {
					     13416754
					 });
        }
        if (equip.innerPower > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[1][3]).append(equip.innerPower).append("\n").toString());
	    colorList.addElement(new int[] {
					     2340560
					 });
        }
        if (equip.hp > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][1]).append(equip.hp).append("\n").toString());
	    colorList.addElement(new int[] {
					     16676352
					 });
        }
        if (equip.spirit > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][2]).append(equip.spirit).append("\n").toString());
	    colorList.addElement(new int[] {
					     16676352
					 });
        }
        if (equip.defense > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][3]).append(equip.defense).append("\n").toString());
	    colorList.addElement(new int[] {
					     16676352
					 });
        }
        if (equip.attack > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][4]).append(equip.attack).append("\n").toString());
	    colorList.addElement(new int[] {
					     16676352
					 });
        }
        if (equip.immortalAttack > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][5]).append(equip.immortalAttack).append("\n").toString());
	    colorList.addElement(new int[] {
					     16676352
					 });
        }
        if (equip.immortalDefense > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][6]).append(equip.immortalDefense).append("\n").toString());
	    colorList.addElement(new int[] {
					     16646151
					 });
        }
        if (equip.dodge > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][7]).append(equip.dodge).append("\n").toString());
	    colorList.addElement(new int[] {
					     3669865
					 });
        }
        if (equip.crit > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][8]).append(equip.crit).append("\n").toString());
	    colorList.addElement(new int[] {
					     16646151
					 });
        }
        // Speed is shown before combo, although their labels sit in the opposite order in
        // statLabels.
        if (equip.speed > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][10]).append(equip.speed).append("\n").toString());
	    colorList.addElement(new int[] {
					     3669865
					 });
        }
        if (equip.combo > 0) {
	valueBuffer.append(new StringBuffer().append(statLabels[0][9]).append(equip.combo).append("\n").toString());
	    colorList.addElement(new int[] {
					     3669865
					 });
        }
        
        // The name always closes the text, with its own color.
        valueBuffer.append(new StringBuffer().append(equip.name).append("\n").toString());
        colorList.addElement(new int[] {
    			11820800});

        
        // Unwraps each one-element int array from the Vector into a plain int array.
        int[] colorArray = new int[colorList.size()];
        for (int colorIndex = 0; colorIndex < colorList.size(); colorIndex++) {
            colorArray[colorIndex] = ((int[])colorList.elementAt(colorIndex))[0];
        }
        

    	// Splits the text at newlines into lines meant to align with colorArray.
    	equip.lines = UiUtil.split(valueBuffer.toString(),"\n");
    	equip.colors = colorArray;

    }

    /**
     * Groups requiredLevel into bands of six with level = (requiredLevel - 1) / 6 + 1, so 13 gives
     * 3 and code 2 then returns 30. Java division truncates toward zero, so requiredLevel 0 also
     * yields level 1. Code 6 returns extraBonus, and unlisted codes return 0.
     */
    public static final int statValueAt(Equip target, int statCode) {
        int level = (target.requiredLevel - 1) / 6 + 1;
        switch (statCode) {

        case 2:
        	return level * 10;

        case 4:
        	return (level - 1) * 11;

        case 6:
        	return target.extraBonus;

        case 9:
        	return level * 4;

        case 10:
        	return level * 12;

        case 11:
        	return level * 20;

        case 12:
        	return (level + 1) * 13;

        case 13:
        	return (level + 1) * 10;

        case 19:
        	return level * 8;

        case 26:
        	return level * 3;

        case 29:
        	return level;

        case 41:
        	return level * 14;

        case 43:
        	return level * 90;

        case 44:
        	return level * 99;

        case 45:
        	return level * 11;


        default:
        	return 0;
        }
    }

    
    /**
     * Row 0 holds the forge level and combat stat labels, row 1 the four attributes, row 2 the
     * effect texts and row 3 the required level label; buildDescription addresses them by fixed
     * indices.
     */
    private static final String[][] statLabels = {
        {
            "锻造等级",
            "+生命",
            "+灵力",
            "+防御",
            "+攻击",
            "+仙攻",
            "+仙防",
            "+闪避",
            "+暴击",
            "+连击",
            "+速度"
        },

        {
            "+力量",
            "+敏捷",
            "+智力",
            "+内功"
        },

        {
            "附带减攻效果",
            "附带减闪避效果",
            "附带减防效果",
            "附带毒免效果",
            "附带附晕效果",
            "附带中毒效果",
            "附带眩晕效果",
            "附带回蓝效果",
            "附带反弹效果",
            "附带吸血效果"
        },

        {
            "需要等级"
        }
	};

    /**
     * Falls back to description until spawn sets a displayName.
     */
    public final String getLabel() {
        if (this.displayName == null) {
            return this.description;
        }
        return this.displayName;
    }
    
    /**
     * Returns spawn(0, 0, 0, 0) whatever count is. With statType 0, formatName hits a "NULL"
     * entry, so displayName equals description. No attribute gets an amount, no effect row
     * matches, and textColor is qualityColors[0].
     */
    public final Equipment withCount(int count) {
        return spawn(0, 0, 0, 0);
    }

}
