/*
 * Holds one party member's level, experience, attributes, derived combat values, skills, equipment
 * and set bonuses, and turns attribute changes into derived values. Every number lives in the
 * stats matrix, and applyEquip is the one recompute step: it rebuilds max HP/MP (row 6) and combat
 * values (row 7) from the four attributes and level, adds flat equipment and cultivation bonuses,
 * then re-clamps. Attribute writes through setStat, level-ups, equip and unequip all route through
 * it, while the add* helpers and row 0 writes do not. Roles come from the role config table, from
 * createCustomRole, or from readRole, which reads the exact field order writeRole writes. Point
 * allocation needs beginPointAllocation first, because allocatePoint, getAllocatedDelta and
 * cancelPointAllocation read its snapshot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Role
{
    /**
     * Created per role by PlayerStats.create(roleId); applyCultivation adds its bonuses during
     * every recompute, and while it is null no cultivation bonus is applied.
     */
    public PlayerStats cultivation = null;
    /**
     * Zeroes the ten bonus fields that the get* accessors add on top of stats; the matrix itself
     * is untouched, so no recompute is needed.
     */
    public final void clearBonuses()
    {
        hpBonus = mpBonus = 0;
        attackBonus = defenseBonus = speedBonus = dodgeBonus = counterBonus = magicAttackBonus = magicDefenseBonus = critBonus = 0;
    }
    public final void restoreVitals()
    {
        // Adding the full maximum and letting changeHp and changeMp clamp the sum fills both bars
        // whatever the current value is.
        changeHp(getMaxHp());
        changeMp(getMaxMp());
    }
    /**
     * Also selects this role's row in Skill.learnTable as roleId - 1, so learnLevelSkills needs it
     * to be at least 1.
     */
    public int roleId = 0;
    public String name = null;

    /**
     * addSkill keeps this ascending by code with no duplicate codes; readRole and upgradeAllSkills
     * assign it without sorting.
     */
    public Skill[] skills = null;

    /**
     * 装备相关设置
     */
    public Equip[] equips = new Equip[5];
    /**
     * Two accessory slots; the getEquip* sums read only equips, so accessories add nothing to
     * derived values here, and writeRole saves them by code alone.
     */
    public Equip[] accessories = new Equip[2];

    /**
     * addExp compares the level to this with ==, so at exactly this level experience is pinned at
     * the requirement instead of causing a level-up.
     */
    public static int maxLevel = 99;
    /**
     * 当前穿齐的套装，-1 表示没有
     */
    public byte suitIndex = -1;
    /**
     * 每种套装已穿戴的件数
     */
    public int[] suitCounts = new int[11];
    /**
     * 套装效果：{ 属性, 数值, 件数 }
     */
    public Vector suitBonuses = null;

    /**
     * 技能学习条件：{ { 前置技能 }, { 等级 } }
     */
    public final static int[][] getSkillRequirement( int skillId )
    {
        // Entry 29 has prerequisite 0, which canLearnSkill treats as none, so only its level 1
        // check applies; hasSkill reads just the first element of each row, so for 74 only 71 and
        // level 1 are checked.
        switch( skillId )
        {
            case 24:
                return new int[][]{ { 59 }, { 70 } };
            case 29:
                return new int[][]{ { 0 }, { 1 } };
            case 54:
                return new int[][]{ { 49 }, { 25 } };
            case 59:
                return new int[][]{ { 54 }, { 50 } };
            case 64:
                return new int[][]{ { 108 }, { 25 } };
            case 74:
                return new int[][]{ { 71, 31 }, { 1 } };
            case 89:
                return new int[][]{ { 74 }, { 40 } };
            case 100:
                return new int[][]{ { 119 }, { 50 } };
            case 111:
                return new int[][]{ { 65 }, { 25 } };
        }
        return null;
    }

    /**
     * Sums flat HP over the five slots; with withStats true each piece's strength, agility,
     * intellect and inner power also go through calcHp at level 0. applyEquip passes false because
     * applyEquip(e, true) has already added the pieces' attributes to rows 1 to 4.
     */
    public final int getEquipHp( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].hp;
                    if( withStats )
                    {
                        total += calcHp( equips[ i ].strength, equips[ i ].agility, 0, equips[ i ].intelligence, equips[ i ].innerPower );
                    }
                }
            }
        }
        return total;
    }

    /**
     * Same pattern for dodge; integer division in calcDodge drops small contributions, so agility
     * 9 with inner power 19 adds 0.
     */
    public final int getEquipDodge( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].dodge;
                    if( withStats )
                    {
                        total += calcDodge( equips[ i ].agility, equips[ i ].innerPower );
                    }
                }
            }
        }
        return total;
    }

    /**
     * Flat crit per piece, plus calcCrit of the piece's strength and inner power when withStats is
     * set.
     */
    public final int getEquipCrit( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].crit;
                    if( withStats )
                    {
                        total += calcCrit( equips[ i ].strength, equips[ i ].innerPower );
                    }
                }
            }
        }
        return total;
    }

    /**
     * The MP contribution is each piece's spirit field; withStats adds calcMp of intellect and
     * inner power at level 0.
     */
    public final int getEquipMp( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].spirit;
                    if( withStats )
                    {
                        total += calcMp( equips[ i ].intelligence, equips[ i ].innerPower, 0 );
                    }
                }
            }
        }
        return total;
    }

    /**
     * Flat attack per piece, plus calcAttack of strength and agility at level 0 when withStats is
     * set.
     */
    public final int getEquipAttack( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].attack;
                    if( withStats )
                    {
                        total += calcAttack( equips[ i ].strength, equips[ i ].agility, 0 );
                    }
                }
            }
        }
        return total;
    }

    /**
     * Flat speed per piece, plus calcSpeed of agility and intellect at level 0 when withStats is
     * set.
     */
    public final int getEquipSpeed( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].speed;
                    if( withStats )
                    {
                        total += calcSpeed( equips[ i ].agility, equips[ i ].intelligence, 0 );
                    }
                }
            }
        }
        return total;
    }

    /**
     * withStats passes the piece's strength and inner power as calcDefense's first two arguments.
     */
    public final int getEquipDefense( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].defense;
                    if( withStats )
                    {
                        total += calcDefense( equips[ i ].strength, equips[ i ].innerPower, 0 );
                    }
                }
            }
        }
        return total;
    }

    /**
     * The flat value is the piece's combo field; withStats passes agility and strength to
     * calcCounter.
     */
    public final int getEquipCounter( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].combo;
                    if( withStats )
                    {
                        total += calcCounter( equips[ i ].agility, equips[ i ].strength );
                    }
                }
            }
        }
        return total;
    }

    /**
     * The flat value is immortalAttack; withStats passes inner power then intellect, matching
     * calcMagicAttack's parameter order.
     */
    public final int getEquipMagicAttack( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].immortalAttack;
                    if( withStats )
                    {
                        total += calcMagicAttack( equips[ i ].innerPower, equips[ i ].intelligence );
                    }
                }
            }
        }
        return total;
    }

    /**
     * The flat value is immortalDefense; withStats passes the piece's strength and inner power to
     * calcMagicDefense.
     */
    public final int getEquipMagicDefense( boolean withStats )
    {
        int total = 0;
        if( equips != null )
        {
            for( int i = 0; i < equips.length; ++i )
            {
                if( equips[ i ] != null )
                {
                    total += equips[ i ].immortalDefense;
                    if( withStats )
                    {
                        total += calcMagicDefense( equips[ i ].strength, equips[ i ].innerPower );
                    }
                }
            }
        }
        return total;
    }

    /**
     * Adds a delta to current HP (row 7, column 2) and clamps it to 0..getMaxHp(); the upper clamp
     * runs first, so a negative maximum still ends at 0. Example: max 188, current 150,
     * changeHp(60) gives 188, changeHp(-200) gives 0.
     */
    public final void changeHp( int value )
    {
        stats[ 7 ][ 2 ] += value;
        if( stats[ 7 ][ 2 ] > getMaxHp() )
        {
            stats[ 7 ][ 2 ] = getMaxHp();
        }
        if( stats[ 7 ][ 2 ] < 0 )
        {
            stats[ 7 ][ 2 ] = 0;
        }
    }

    /**
     * Absolute set with the same range; applyEquip calls setHp(getCurHp()) only to re-clamp after
     * the maximum changes.
     */
    public final void setHp( int value )
    {
        if( value < 0 )
        {
            value = 0;
        }
        stats[ 7 ][ 2 ] = value;
        if( stats[ 7 ][ 2 ] > getMaxHp() )
        {
            stats[ 7 ][ 2 ] = getMaxHp();
        }
    }

    /**
     * MP counterpart of changeHp on column 3; getMaxMp is itself floored at 0, so the result is
     * always between 0 and a non-negative maximum.
     */
    public final void changeMp( int value )
    {
        stats[ 7 ][ 3 ] += value;
        if( stats[ 7 ][ 3 ] > getMaxMp() )
        {
            stats[ 7 ][ 3 ] = getMaxMp();
        }
        if( stats[ 7 ][ 3 ] < 0 )
        {
            stats[ 7 ][ 3 ] = 0;
        }
    }

    /**
     * Absolute MP set, also used by applyEquip to re-clamp current MP after each recompute.
     */
    public final void setMp( int value )
    {
        if( value < 0 )
        {
            value = 0;
        }
        stats[ 7 ][ 3 ] = value;
        if( stats[ 7 ][ 3 ] > getMaxMp() )
        {
            stats[ 7 ][ 3 ] = getMaxMp();
        }
    }

    public final int getStat( int type, int index )
    {
        return stats[ type ][ index ];
    }

    /**
     * Writes a row 7 value and copies it into row 6 at the same column; for columns 2 and 3 this
     * sets current and base maximum together. The next applyEquip overwrites row 6 columns 2 and 3
     * and row 7 columns 4 to 11 again.
     */
    public final void setAttribute( int index, int value )
    {
        setStat( 7, index, value );
        stats[ 6 ][ index ] = stats[ 7 ][ index ];
    }

    /**
     * Row 7 value without the temporary bonus fields that getAttack and the other getters add.
     */
    public final int getBattleStat( int index )
    {
        return stats[ 7 ][ index ];
    }

    /**
     * This and the three add* methods below change only the attribute; derived values stay as they
     * were until something calls applyEquip, such as applyEquip(null, true).
     */
    public final void addStrength( int value )
    {
        stats[ 1 ][ 0 ] += value;
    }

    public final void addIntellect( int value )
    {
        stats[ 3 ][ 0 ] += value;
    }

    public final void addAgility( int value )
    {
        stats[ 2 ][ 0 ] += value;
    }

    public final void addInnerPower( int value )
    {
        stats[ 4 ][ 0 ] += value;
    }

    /**
     * Rows 0, 6 and 7 are assigned directly with no recompute. Other rows go through changeStat,
     * where column 0 or 1 adds value to column 0 rather than assigning it and a recompute follows,
     * so setStat(1, 0, 5) raises strength by 5, not to 5.
     */
    public final void setStat( int type, int index, int value )
    {
        switch( type )
        {
            case 0:
            case 6:
            case 7:
                stats[ type ][ index ] = value;
                return;
            default:
                changeStat( type, index, value );
                return;
        }
    }

    /**
     * Subtracts the old requirement from experience (floored at 0), raises the level, sets the
     * next requirement, grants 4 points and counts one event in column 5 whatever levels is, adds
     * levels to every attribute, refills HP and MP, then calls addExp(0) to chain. Example: level
     * 1, exp 400, need 141 becomes level 2 with 259 against 212, then level 3 with 47 against 323.
     */
    public final void levelUp( int levels )
    {
        stats[ 0 ][ 0 ] += levels;
        stats[ 0 ][ 1 ] -= stats[ 0 ][ 2 ];
        if( stats[ 0 ][ 1 ] < 0 )
        {
            stats[ 0 ][ 1 ] = 0;
        }
        int level = stats[ 0 ][ 0 ];
        stats[ 0 ][ 2 ] = expForLevel( level );
        stats[ 0 ][ 3 ] += 4;
        stats[ 0 ][ 5 ]++;
        addAllBaseStats( levels );
        restoreVitals();
        addExp( 0 );
    }

    /**
     * 重新计算派生属性，e 不为空时先加上或减去该装备的基础属性
     */
    public final void applyEquip( Equip e, boolean isAdd )
    {
        int sign = 1;
        if( !isAdd )
        {
            sign = -1;
        }
        // Only a non-null piece moves the attribute rows, so calling this twice with the same
        // piece applies its attributes twice, while calls with null only recompute and give the
        // same result each time.
        if( e != null )
        {
            stats[ 5 ][ 0 ] += e.constitution * sign;
            stats[ 4 ][ 0 ] += e.innerPower * sign;
            stats[ 1 ][ 0 ] += e.strength * sign;
            stats[ 3 ][ 0 ] += e.intelligence * sign;
            stats[ 2 ][ 0 ] += e.agility * sign;
        }
        // Rows 6 and 7 are rebuilt from the attributes and level, which is why cultivation can be
        // added below without piling up. Example: strength 10, agility 8, level 5, intellect 6,
        // inner power 4 give max HP 110 + 48 + 20 + 6 + 4 = 188 and max MP 5 + 36 + 8 = 49.
        stats[ 6 ][ 2 ] = calcHp( stats[ 1 ][ 0 ], stats[ 2 ][ 0 ], stats[ 0 ][ 0 ], stats[ 3 ][ 0 ], stats[ 4 ][ 0 ] );
        stats[ 6 ][ 3 ] = calcMp( stats[ 3 ][ 0 ], stats[ 4 ][ 0 ], stats[ 0 ][ 0 ] );
        stats[ 7 ][ 4 ] = calcDefense( stats[ 2 ][ 0 ], stats[ 1 ][ 0 ], stats[ 0 ][ 0 ] );
        stats[ 7 ][ 5 ] = calcAttack( stats[ 1 ][ 0 ], stats[ 2 ][ 0 ], stats[ 0 ][ 0 ] );
        stats[ 7 ][ 11 ] = calcSpeed( stats[ 2 ][ 0 ], stats[ 3 ][ 0 ], stats[ 0 ][ 0 ] );
        stats[ 7 ][ 7 ] = calcMagicAttack( stats[ 4 ][ 0 ], stats[ 3 ][ 0 ] );
        stats[ 7 ][ 6 ] = calcMagicDefense( stats[ 3 ][ 0 ], stats[ 4 ][ 0 ] );
        stats[ 7 ][ 8 ] = calcDodge( stats[ 2 ][ 0 ], stats[ 4 ][ 0 ] );
        stats[ 7 ][ 9 ] = calcCrit( stats[ 1 ][ 0 ], stats[ 4 ][ 0 ] );
        stats[ 7 ][ 10 ] = calcCounter( stats[ 2 ][ 0 ], stats[ 1 ][ 0 ] );
        // Flat bonuses from the five equip slots are added with withStats false; accessories are
        // not part of these sums.
        stats[ 6 ][ 2 ] += getEquipHp( false );
        stats[ 6 ][ 3 ] += getEquipMp( false );
        stats[ 7 ][ 4 ] += getEquipDefense( false );
        stats[ 7 ][ 5 ] += getEquipAttack( false );
        stats[ 7 ][ 7 ] += getEquipMagicAttack( false );
        stats[ 7 ][ 6 ] += getEquipMagicDefense( false );
        stats[ 7 ][ 8 ] += getEquipDodge( false );
        stats[ 7 ][ 9 ] += getEquipCrit( false );
        stats[ 7 ][ 11 ] += getEquipSpeed( false );
        stats[ 7 ][ 10 ] += getEquipCounter( false );
        // Cultivation is added after the rebuild, then current HP and MP are re-clamped, so
        // removing gear that lowers max HP also lowers current HP.
        applyCultivation( true );
        setHp( getCurHp() );
        setMp( getCurMp() );
        // Crit, counter and dodge in row 7 end up within 0 to 100; the bonus fields that getCrit,
        // getCounter and getDodge add are outside this clamp.
        if( stats[ 7 ][ 9 ] > 100 )
        {
            stats[ 7 ][ 9 ] = 100;
        }
        if( stats[ 7 ][ 10 ] > 100 )
        {
            stats[ 7 ][ 10 ] = 100;
        }
        if( stats[ 7 ][ 8 ] > 100 )
        {
            stats[ 7 ][ 8 ] = 100;
        }
        if( stats[ 7 ][ 9 ] > 100 )
        {
            stats[ 7 ][ 9 ] = 100;
        }
        if( stats[ 7 ][ 10 ] > 100 )
        {
            stats[ 7 ][ 10 ] = 100;
        }
        if( stats[ 7 ][ 8 ] > 100 )
        {
            stats[ 7 ][ 8 ] = 100;
        }
        if( stats[ 7 ][ 9 ] < 0 )
        {
            stats[ 7 ][ 9 ] = 0;
        }
        if( stats[ 7 ][ 10 ] < 0 )
        {
            stats[ 7 ][ 10 ] = 0;
        }
        if( stats[ 7 ][ 8 ] < 0 )
        {
            stats[ 7 ][ 8 ] = 0;
        }
        if( stats[ 7 ][ 9 ] < 0 )
        {
            stats[ 7 ][ 9 ] = 0;
        }
        if( stats[ 7 ][ 10 ] < 0 )
        {
            stats[ 7 ][ 10 ] = 0;
        }
        if( stats[ 7 ][ 8 ] < 0 )
        {
            stats[ 7 ][ 8 ] = 0;
        }
    }

    /**
     * Adds, or with isAdd false subtracts, each PlayerStats bonus on the values applyEquip
     * rebuilds; does nothing while cultivation is null.
     */
    public final void applyCultivation( boolean isAdd )
    {
        if( cultivation != null )
        {
            int sign = 1;
            if( !isAdd )
            {
                sign = -1;
            }
            stats[ 6 ][ 2 ] += cultivation.getHpBonus() * sign;
            stats[ 6 ][ 3 ] += cultivation.getMpBonus() * sign;
            stats[ 7 ][ 4 ] += cultivation.getDefenseBonus() * sign;
            stats[ 7 ][ 5 ] += cultivation.getAttackBonus() * sign;
            stats[ 7 ][ 7 ] += cultivation.getMagicAttackBonus() * sign;
            stats[ 7 ][ 6 ] += cultivation.getMagicDefenseBonus() * sign;
            stats[ 7 ][ 8 ] += cultivation.getDodgeBonus() * sign;
            stats[ 7 ][ 9 ] += cultivation.getCritBonus() * sign;
            stats[ 7 ][ 11 ] += cultivation.getSpeedBonus() * sign;
            stats[ 7 ][ 10 ] += cultivation.getCounterBonus() * sign;
        }
    }

    /**
     * Reached from setStat for rows 1 to 5; columns 0 and 1 both add to column 0, other columns
     * are overwritten, and the recompute that follows brings the derived rows up to date.
     */
    private final void changeStat( int type, int index, int value )
    {
        switch( index )
        {
            case 0:
            case 1:
                stats[ type ][ 0 ] += value;
                break;
            default:
                stats[ type ][ index ] = value;
                break;
        }
        applyEquip( null, true );
    }

    /**
     * Returns null when the role table has no row with this id. load runs while cultivation is
     * still null, so the derived values it computes lack cultivation bonuses until the next
     * applyEquip; vitals are then filled and unspent points reset to 0.
     */
    public static final Role createRole( int roleId )
    {
        Role role = null;
        String[] detail = loadDetail( roleId );
        if( detail != null )
        {
            role = new Role();
            role.load( detail );
            role.roleId = roleId;
            role.cultivation = PlayerStats.create( roleId );
            role.restoreVitals();
            role.setPoints(0);
        }
        return role;
    }

    /**
     * Scans entries "0" to count - 1 of the role table and returns the first whose first field
     * parses to id, closing the file on both return paths; a non-numeric first field makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static final String[] loadDetail( int id )
    {
        ConfigFile cf = ConfigFile.open( "/res/data/role.txt" );
        int count = cf.getInt( "count" );
        String[] rd = null;
        for( int i = 0; i < count; ++i )
        {
            rd = cf.getStrings( Integer.toString( i ) );
            int rid = Integer.parseInt( rd[ 0 ] );
            if( rid == id )
            {
                cf.close();
                return rd;
            }
        }
        cf.close();
        Runtime.getRuntime().gc();
        return null;
    }

    /**
     * Builds a role without the table: a zeroed stats matrix with only the level set and skills
     * looked up by id in the given order. No recompute runs, so max HP, MP and the combat getters
     * read 0 plus any bonus until applyEquip is called.
     */
    public static final Role createCustomRole( int rid, String role_name, int level, int[] trickids )
    {
        Role role = new Role();
        role.stats = new int[8][12];
        role.roleId = rid;
        role.name = role_name;
        role.setStat( 0, 0, level );
        if( trickids != null )
        {
            role.skills = new Skill[trickids.length];
            for( int i = 0; i < trickids.length; ++i )
            {
                role.skills[i] = Inventory.getTrickById( trickids[i] );
            }
        }
        return role;
    }

    public final void load(String[] data)
    {
        if (data != null) {
            // level 1
            // exp 2
            // name 3
            // strength 4
            // agility 5
            // intellect 6
            // inner power 7
            if (stats == null) {
                // First load: allocates the matrix, takes level, experience and name from the row
                // and derives the requirement from the level, for level 1 that is 20 + 121 = 141.
                stats = new int[8][12];
                setStat(0, 0, Integer.parseInt(data[1]));
                setStat(0, 1, Integer.parseInt(data[2]));
                setStat(0, 2, expForLevel(getLevel()));
                name = data[3];
            } else {
                // Reload on an existing matrix sets unspent points to (level - 1) * 4 minus the
                // current points plus the bonus total in column 4; level 5 with 3 points and 2
                // bonus gives 15.
                setStat(0, 3, (getStat(0, 0) - 1) * 4 - getStat(0, 3) + getStat(0, 4));
            }
            // Each attribute goes through setStat, which adds to the current value and recomputes;
            // on a fresh matrix this equals the table value, on a reload the table value is added
            // on top.
            setStat(1, 0, Integer.parseInt(data[4]));
            setStat(2, 0, Integer.parseInt(data[5]));
            setStat(3, 0, Integer.parseInt(data[6]));
            setStat(4, 0, Integer.parseInt(data[7]));
        }
        // Logs the resulting values, with counter and speed read straight from row 7 rather than
        // through their getters.
        GameManager.printMessage("等级:"+ getLevel());
        GameManager.printMessage("名字："+name);
        GameManager.printMessage("EXP:"+getMaxExp());
        GameManager.printMessage("\n智力:"+getIntellect());
        GameManager.printMessage("内功:"+getInnerPower());
        GameManager.printMessage("敏捷:"+getAgility());
        GameManager.printMessage("力量:"+getStrength());
        GameManager.printMessage("\nHP:"+getMaxHp());
        GameManager.printMessage("MP:"+getMaxMp());
        GameManager.printMessage("攻击:"+getAttack());
        GameManager.printMessage("仙攻："+getMagicAttack());
        GameManager.printMessage("防御:"+getDefense());
        GameManager.printMessage("仙防: "+getMagicDefense());
        GameManager.printMessage("暴击:"+getCrit());
        GameManager.printMessage("闪避:"+getDodge());
        GameManager.printMessage("反击:"+stats[7][10]);
        GameManager.printMessage("速度:"+stats[7][11]);
    }

    /**
     * 学习当前等级可以学会的技能，返回提示信息
     */
    public final String learnLevelSkills()
    {
        String msg = "";
        // Each learnTable row for this role is {skill id, level}; a skill is learned only when the
        // role's level equals that level exactly and hasSkill reports it missing, so a level
        // passed without calling this does not grant that row's skill later.
        for( int i = 0; i < Skill.learnTable[ roleId - 1 ].length; ++i )
        {
            if( !isSkillKnown( Skill.learnTable[ roleId - 1 ][ i ][ 0 ] ) && getLevel() == Skill.learnTable[ roleId - 1 ][ i ][ 1 ] )
            {
                Skill t;
                // Ids that Inventory cannot resolve are logged and skipped; the returned message
                // has one line per skill learned and is empty when none is.
                if( ( t = Inventory.getTrickById( Skill.learnTable[ roleId - 1 ][ i ][ 0 ] ) ) != null )
                {
                    msg = msg + "恭喜" + name + "学会" + t.name + "\n";
                    learnSkill( Skill.learnTable[ roleId - 1 ][ i ][ 0 ] );
                }
                else
                {
                    System.out.println( "无法学习的技能,其ID : " + Skill.learnTable[ roleId - 1 ][ i ][ 0 ] );
                }
            }
        }
        return msg;
    }

    /**
     * Returns true when this call led to at least one level-up. Below the cap, reaching the
     * requirement calls levelUp, which re-enters addExp(0) to chain further levels; at maxLevel
     * experience is pinned at the requirement and false is returned.
     */
    public final boolean addExp( int exp )
    {
        if( stats[ 0 ][ 0 ] == maxLevel )
        {
            stats[ 0 ][ 1 ] += exp;
            if( stats[ 0 ][ 1 ] >= stats[ 0 ][ 2 ] )
            {
                stats[ 0 ][ 1 ] = stats[ 0 ][ 2 ];
                return false;
            }
        }
        else
        {
            stats[ 0 ][ 1 ] += exp;
            if( stats[ 0 ][ 1 ] >= stats[ 0 ][ 2 ] )
            {
                levelUpByOne();
                return true;
            }
        }
        return false;
    }

    private final void levelUpByOne()
    {
        levelUp( 1 );
    }

    /**
     * Adds value to all four attributes, then recomputes once; levelUp passes the number of levels
     * gained.
     */
    private final void addAllBaseStats( int value )
    {
        stats[ 1 ][ 0 ] += value;
        stats[ 3 ][ 0 ] += value;
        stats[ 2 ][ 0 ] += value;
        stats[ 4 ][ 0 ] += value;
        applyEquip( null, true );
    }

    /**
     * Credits both unspent points and the running bonus total in column 4, which load uses when it
     * recomputes points on a reload.
     */
    public final void addPoints( int value )
    {
        stats[ 0 ][ 4 ] += value;
        stats[ 0 ][ 3 ] += value;
    }

    public final int getPoints()
    {
        return stats[ 0 ][ 3 ];
    }

    public final void setPoints( int points )
    {
        stats[ 0 ][ 3 ] = points;
    }

    /**
     * Stores e in slot 0 to 4 and returns the piece it replaced, or null for an empty slot; stats
     * and set counts change only through equip and unequip, not here.
     */
    public final Equip swapEquip( Equip e, int index )
    {
        Equip e2 = null;
        if( equips[ index ] == null )
        {
            equips[ index ] = e;
        }
        else
        {
            e2 = equips[ index ];
            equips[ index ] = e;
        }
        return e2;
    }

    /**
     * Same swap for the two accessory slots; nothing is recomputed.
     */
    public final Equip swapAccessory( Equip e, int index )
    {
        Equip e2 = null;
        if( accessories[ index ] == null )
        {
            accessories[ index ] = e;
        }
        else
        {
            e2 = accessories[ index ];
            accessories[ index ] = e;
        }
        return e2;
    }

    /**
     * Ignores null and any skill whose code is already held. Otherwise the array grows by one and
     * a nested swap pass sorts it by code, so adding 54 to {29, 74} gives {29, 54, 74}.
     */
    public final void addSkill( Skill trick)
    {
        if( trick == null )
        {
            return;
        }
        if( skills == null )
        {
            skills = new Skill[1];
            skills[ 0 ] = trick;
            return;
        }
        for( int k = 0; k < skills.length; ++k )
        {
            if( skills[ k ].code == trick.code )
            {
                System.out.println( "have same trick !" );
                return;
            }
        }
        Skill[] temp = skills;
        skills = new Skill[ temp.length + 1 ];
        System.arraycopy( temp, 0, skills, 0, temp.length );
        skills[ skills.length - 1 ] = trick;
        Skill tmp = null;
        for( int i = 0; i < skills.length; ++i )
        {
            for( int j = i; j < skills.length; ++j )
            {
                if( skills[ j ].code < skills[ i ].code )
                {
                    tmp = skills[ i ];
                    skills[ i ] = skills[ j ];
                    skills[ j ] = tmp;
                }
            }
        }
    }

    /**
     * Removes the first skill with this code and keeps the others in order: one pass walks the
     * freed null to the end, then the array is cut by one, so removing A from {A, B, C} leaves {B,
     * C}. An absent code changes nothing; removing the last skill leaves a zero-length array, not
     * null.
     */
    public final void removeSkill(int id)
    {
        if( skills == null )
        {
            return;
        }
        for( int i = 0; i < skills.length; ++i )
        {
            if( skills[ i ].code == id )
            {
                skills[ i ] = null;
                for( int j = 0; j < skills.length - 1; ++j )
                {
                    if( skills[ j ] == null )
                    {
                        skills[ j ] = skills[ j + 1 ];
                        skills[ j + 1 ] = null;
                    }
                }
                Skill[] temp = skills;
                skills = new Skill[ temp.length - 1 ];
                System.arraycopy( temp, 0, skills, 0, temp.length - 1 );
                break;
            }
        }
    }

    /**
     * For ids with no entry in getSkillRequirement this is whether the skill is held. For ids with
     * an entry it asks canLearnSkill whether the level and first prerequisite are met, without
     * looking for the id itself in skills.
     */
    public final boolean hasSkill(int id)
    {
        int[][] d = null;

        if( ( d = getSkillRequirement( id ) ) == null )
        {
            Skill t = findSkill( id );
            return t != null;
        }
        else
        {
            return canLearnSkill( d[ 0 ][ 0 ], d[ 1 ][ 0 ] );
        }
    }

    /**
     * Gives the same answer as hasSkill.
     */
    public final boolean isSkillKnown( int trickid )
    {
        if (hasSkill( trickid ))
        {
            return true;
        }
        return false;
    }

    /**
     * Fails below the level, and prerequisite 0 means none. Otherwise walks the chain from the
     * prerequisite through nextSkillId and succeeds at the first held skill, but a skill whose
     * nextSkillId is 0 ends the walk with false before it is checked. Example for 24: true at
     * level 70 or more if the role holds 59 or a later skill of its chain that has a successor.
     */
    private final boolean canLearnSkill(int skillId, int level)
    {
        if (getLevel() < level)
        {
            return false;
        }
        if (skillId == 0) return true;
        Skill t = Inventory.getTrickById( skillId );
        if (t == null) {
            return false;
        }
        do
        {
            if (t.nextSkillId == 0)
            {
                return false;
            }
            if (findSkill( t.code ) != null)
            {
                return true;
            }
        }
        while ((t = Inventory.getTrickById( t.nextSkillId ) ) != null);
        return false;
    }

    /**
     * Adds the copy made by copyWithProficiency(0) unless hasSkill already reports the id; for an
     * id listed in getSkillRequirement that check is whether its requirement is met, so a met
     * requirement stops it being added here.
     */
    public final void learnSkill( int trickid)
    {
        Skill t = null;
        if (( t = Inventory.getTrickById( trickid ).copyWithProficiency( 0 ) ) != null)
        {
            if (!hasSkill( trickid ))
            {
                addSkill( t );
            }
        }
    }

    /**
     * Keeps each non-null skill whose nextSkillId is not the code of a held skill, so when 54
     * upgrades to 59 and both are held only 59 is returned; null when skills is null.
     */
    public final Skill[] getTopSkills()
    {
        /**
         * 整理所有LEVEL最高的
         */
        if( skills == null )
        {
            return null;
        }
        Vector vt = new Vector( );

        int count = 0;
        for( int i = 0; i < skills.length; ++i )
        {
            boolean isTop = true;
            if( skills[ i ] != null )
            {
                for( int j = 0; j < skills.length; ++j )
                {
                    if( skills[ j ] != null )
                    {
                        if( skills[i].nextSkillId == skills[ j ].code )
                        {
                            isTop = false;
                        }
                    }
                }
                if( isTop )
                {
                    vt.addElement( skills[ i ] );
                }
            }
        }

        Skill[] trick = new Skill[vt.size()];

        for( int i = 0; i < vt.size(); ++i )
        {
            trick[ i ] = ( Skill )vt.elementAt( i );
        }
        return trick;
    }

    /**
     * Linear search by code that skips null slots; null when the code is absent or there are no
     * skills.
     */
    public final Skill findSkill(int id)
    {
        if (skills == null)
            return null;
        for (int i = 0; i < skills.length; i++)
        {
            if (skills[i] != null && skills[i].code == id)
                return skills[i];
        }

        return null;
    }

    public final Equip getEquip( int index )
    {
        return equips[ index ];
    }

    /**
     * Counts e toward the set named by effectTier and applies its attributes with a full
     * recompute. A piece of kind 5 grants the skill whose id is its effectCode through addSkill,
     * so a held one is not added twice; other kinds go through the five-slot check, which reads
     * equips and sees e only if it is already in its slot.
     */
    public final void equip(Equip e)
    {
        changeSuit( true, e.effectTier );
        applyEquip( e, true );
        if (e.kind != 5)
        {
            boolean sameTypes = false;
            // Ends true only if all five slots are filled and each neighbouring pair shares
            // statType and requiredLevel, that is, all five match.
            for (int i = 0; i < equips.length - 1; i++)
            {
                if (equips[i] == null || equips[i + 1] == null)
                {
                    sameTypes = false;
                    break;
                }
                if (equips[i].statType == equips[i + 1].statType &&
                    equips[i].requiredLevel == equips[i + 1].requiredLevel)
                {
                    sameTypes = true;
                }
                else
                {
                    sameTypes = false;
                    break;
                }
            }
            if (sameTypes)
            {
                // A full matching set rewrites e's own effectCode and effectTier by statType 1 to
                // 4; unequip later reads these rewritten values, and other stat types keep e's
                // existing codes.
                switch (e.statType)
                {
                  case 1:
                    e.effectCode = 2;
                    e.effectTier = 6;
                    break;
                  case 2:
                    e.effectCode = 4;
                    e.effectTier = 7;
                    break;
                  case 3:
                    e.effectCode = 13;
                    e.effectTier = 8;
                    break;
                  case 4:
                    e.effectCode = 12;
                    e.effectTier = 9;
                    break;
                  default:
                    break;
                }
                // A positive effectCode adds that stat's value from the piece, otherwise attribute
                // 10 is used; a positive second effect code adds one more entry.
                if (e.effectCode > 0)
                {
                    updateSuit(e.effectCode, Equip.statValueAt(e, e.effectCode), e.effectTier);
                }
                else
                {
                    updateSuit(10, Equip.statValueAt(e, 10), (byte) (10));
                }
                if (e.secondEffectCode > 0)
                {
                    updateSuit(e.secondEffectCode, Equip.statValueAt(e, e.secondEffectCode), e.effectTier);
                }
            }
        }
        else
        {
            addSkill( Inventory.getTrickById( e.effectCode ).copyWithProficiency( 0 ) );
            System.out.println( "角色添加BUFF  id : "+e.effectCode );
        }
    }

    /**
     * 更新套装件数
     */
    private final void changeSuit( boolean isAdd, byte itemType )
    {
        // A negative tier means no set. Counts stay within 0 to 10 (suitCounts.length - 1);
        // reaching 10 marks the tier as the complete set in suitIndex and any removal clears
        // suitIndex. A tier of 11 or more makes the array index throw.
        if( itemType >= 0 )
        {
            if( isAdd )
            {
                ++suitCounts[ itemType ];
            }
            else
            {
                --suitCounts[ itemType ];
                suitIndex = -1;
            }
            if( suitCounts[ itemType ] >= ( suitCounts.length - 1 ) )
            {
                suitCounts[ itemType ] = ( suitCounts.length - 1 );
                suitIndex = itemType;
            }
            if( suitCounts[ itemType ] < 0 )
            {
                suitCounts[ itemType ] = 0;
            }
        }
        System.out.println( "suitIndex"+itemType );
    }

    /**
     * Each entry is {attribute, summed value, piece count}. An unseen attribute gets a new entry
     * with count 1, even for a negative value; for a known one the value is added, a positive
     * value raises the count, and zero or negative drops the whole entry at once. Attributes of 0
     * or less are ignored.
     */
    private final void updateSuit( int attr, int v, byte itemType )
    {
        if( attr <= 0 )
        {
            return;
        }
        if( suitBonuses == null )
        {
            suitBonuses = new Vector( 1, 1 );
            int[] t = new int[]{ attr, v, 1 };
            suitBonuses.addElement( t );
        }
        else
        {
            int count = 0;
            for( int i = 0; i < suitBonuses.size(); ++i )
            {
                int[] t = ( int[] )suitBonuses.elementAt( i );
                if( attr == t[ 0 ] )
                {
                    t[ 1 ] += v;
                    if( v > 0 )
                    {
                        t[ 2 ] += 1;
                    }
                    else
                    {
                        t[ 2 ] = -1;
                        if( t[ 2 ] <= 0 )
                        {
                            suitBonuses.removeElement( t );
                        }
                    }
                    count++;
                    break;
                }
            }
            if( count <= 0 )
            {
                int[] t = new int[]{ attr, v, 1 };
                suitBonuses.addElement( t );
            }
        }
    }

    /**
     * Mirrors equip: lowers the set count, subtracts e's attributes with a full recompute, and
     * withdraws set bonuses or the buff skill using e's current effect codes.
     */
    public final void unequip(Equip e)
    {
       changeSuit( false, e.effectTier );
       applyEquip( e, false );

       if (e.kind != 5)
       {
           if (e.effectCode > 0)
           {
               updateSuit(e.effectCode, -Equip.statValueAt(e, e.effectCode), e.effectTier);
           }
           else
           {
               // With no positive effectCode, each stored attribute-10 entry is withdrawn using
               // this piece's value; updateSuit removes that entry, so the list shrinks while it
               // is walked.
               if (suitBonuses != null)
               {
                   int[] sb = null;
                   for (int i = 0; i < suitBonuses.size(); ++i)
                   {
                       sb = (int[]) suitBonuses.elementAt(i);
                       if (sb[0] == 10)
                       {
                           updateSuit(10, -Equip.statValueAt(e, 10), (byte) (10));
                       }
                   }
               }
           }
           if (e.secondEffectCode > 0)
           {
               updateSuit(e.secondEffectCode, -Equip.statValueAt(e, e.secondEffectCode), e.effectTier);
           }
       }
       else
       {
           // A kind 5 piece takes away the skill whose code is its effectCode.
           removeSkill( e.effectCode );
           System.out.println( "角色移除BUFF  id : " + e.effectCode );
       }
    }

    /**
     * level + 6 * intellect + 2 * inner power; intellect 6, inner power 4, level 5 give 49.
     */
    public final static int calcMp( int intellect, int innerPower, int level )
    {
        return level + intellect * 6 + innerPower * 2;
    }

    /**
     * Integer division: agility 25 and inner power 45 give 2 + 2 = 4.
     */
    public final static int calcDodge( int agility, int innerPower )
    {
        return agility / 10 + innerPower / 20;
    }

    /**
     * Strength 35 and inner power 40 give 3 + 2 = 5.
     */
    public final static int calcCrit( int strength, int innerPower)
    {
        return strength / 10 + innerPower / 20;
    }

    /**
     * Agility 25 and strength 45 give 2 + 2 = 4.
     */
    public final static int calcCounter( int agility, int strength)
    {
        return agility / 10 + strength/ 20;
    }

    /**
     * Intellect 6 and inner power 4 give 4 + 12 = 16.
     */
    public final static int calcMagicDefense( int intellect, int innerPower )
    {
        return innerPower + intellect*2;
    }

    /**
     * Inner power comes first here; inner power 4 and intellect 6 give 12 + 6 = 18.
     */
    public final static int calcMagicAttack( int innerPower , int intellect )
    {
        return innerPower*3 + intellect;
    }

    /**
     * Agility 8, intellect 6, level 5 give 6 + 16 + 5 = 27.
     */
    public final static int calcSpeed( int agility, int intellect, int level )
    {
        return intellect + agility * 2  + level;
    }

    /**
     * Strength 10, agility 8, level 5 give 30 + 8 + 5 = 43.
     */
    public final static int calcAttack( int strength, int agility, int level )
    {
        return strength*3 + agility + level;
    }

    /**
     * Agility comes first; agility 8, strength 10, level 5 give 16 + 10 + 5 = 31.
     */
    public final static int calcDefense( int agility, int strength, int level )
    {
        return agility*2 + strength + level;
    }

    /**
     * The getEquip* helpers call this with level 0, so a piece's HP from attributes has no level
     * term.
     */
    public final static int calcHp( int strength, int agility, int level, int intellect, int innerPower )
    {
        return strength*11 + agility *6 + level *4 + intellect + innerPower;
    }

    /**
     * 20 * lv * lv + 11 * (lv + 10); level 2 needs 80 + 132 = 212 and level 10 needs 2000 + 220 =
     * 2220.
     */
    public final static int expForLevel( int lv )
    {
        return lv * lv * 20 + ( lv + 10 )* 11;
    }

    /**
     * Row 6 value; applyEquip rebuilds only columns 2 and 3 (max HP and MP before hpBonus and
     * mpBonus), and setAttribute mirrors into any column.
     */
    public final int getBaseStat(int stateId)
    {
        return stats[6][stateId];
    }

    /**
     * Returns the stored int[] entries themselves in vector order, or null when no vector exists;
     * writeRole substitutes {{-1}} for null.
     */
    private final int[][] getSuitBonusArray()
    {
        if( suitBonuses == null )
        {
            return null;
        }
        int[][] list = new int[ suitBonuses.size() ][];
        for( int i = 0; i < suitBonuses.size(); ++i )
        {
            list[ i ] = ( int[] )suitBonuses.elementAt( i );
        }
        return list;
    }

    /**
     * Always leaves a non-null vector; rows starting with -1, such as the {{-1}} marker writeRole
     * writes when there are no bonuses, are dropped, so such a role reads back with an empty
     * vector.
     */
    private final void setSuitBonuses( int[][] list )
    {
        if( suitBonuses != null )
        {
            suitBonuses.removeAllElements();
        }
        suitBonuses = null;
        suitBonuses = new Vector( 1, 1 );
        if( list != null )
        {
            for( int i = 0; i < list.length; ++i )
            {
                if( list[ i ][ 0 ] != -1 )
                {
                    suitBonuses.addElement( list[ i ] );
                    System.out.println( "添加套装成功....." );
                }
            }
        }
    }

    /**
     * Reads fields in exactly writeRole's order; any exception is printed and the role keeps
     * whatever was read before it. Skills are rebuilt from their codes with saved proficiency,
     * equipment via spawn on the catalogue item with the four saved values after the code, and
     * accessories by looking up the code alone.
     */
    public static final void readRole( DataInputStream stream, Role role )
    {
        try
        {
            role.roleId = stream.readShort();
            role.name = stream.readUTF();
            role.stats = StreamCodec.readMatrix( stream );
            role.setSuitBonuses( StreamCodec.readMatrix( stream ) );
            short count;
            // A count of 0 leaves skills unchanged.
            if( ( count = stream.readShort() ) > 0 )
            {
                role.skills = new Skill[ count ];
                for( int i = 0; i < count; ++i )
                {
                    role.skills[ i ] = Inventory.getTrickById( stream.readShort() ).copyWithProficiency( stream.readInt() );
                }
            }
            for( int i = 0; i < role.equips.length; ++i )
            {
                int[] data;
                // Empty slots were written as a null array, so a null read leaves the slot empty.
                if( ( data = StreamCodec.readInts( stream ) ) != null )
                {
                    Equip e = ( Equip )Inventory.findItem( 1, data[ 0 ] );
                    role.equips[ i ] = e.spawn( data[ 1 ], data[ 2 ], data[ 3 ], data[ 4 ] );
                }
            }
            for( int i = 0; i < role.accessories.length; ++i )
            {
                int[] data;
                if( ( data = StreamCodec.readInts( stream ) ) != null )
                {
                    role.accessories[ i ] = ( Equip )Inventory.findItem( 1, data[ 0 ] );
                }
            }
            role.suitCounts = StreamCodec.readInts( stream );
            // suitIndex was stored plus 10, so -1 (no complete set) round-trips through the byte
            // 9.
            role.suitIndex = ( byte )( stream.readByte() - 10 );
            // A fresh PlayerStats for the role is created before its saved state is read into it.
            role.cultivation = PlayerStats.create( role.roleId );
            PlayerStats.readFrom( stream, role.cultivation );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Layout: role id as a short, name, stats matrix, set bonus matrix, skill count with code and
     * proficiency per skill, five equip records {code, forgeLevel, statType, amount,
     * enhancePercent} or null, two accessory records {code} or null, set counts, suitIndex + 10 as
     * a byte, then cultivation. Errors are printed and leave the stream part-written.
     */
    public static final void writeRole( DataOutputStream stream, Role role )
    {
        try
        {
            stream.writeShort( role.roleId );
            stream.writeUTF( role.name );
            StreamCodec.writeMatrix( stream, role.stats );
            int[][] list;
            if( ( list = role.getSuitBonusArray() ) == null )
            {
                list = new int[][]{ { -1 } };
            }
            StreamCodec.writeMatrix( stream, list );
            if( role.skills != null )
            {
                stream.writeShort( role.skills.length );
                for( int i = 0; i < role.skills.length; ++i )
                {
                    stream.writeShort( role.skills[ i ].code );
                    stream.writeInt( role.skills[ i ].proficiency );
                }
            }
            else
            {
                stream.writeShort( 0 );
            }
            for( int i = 0; i < role.equips.length; ++i )
            {
                Equip e;
                if( ( e = role.equips[ i ] ) != null )
                {
                    StreamCodec.writeInts( stream, new int[]{ e.code, e.forgeLevel, e.statType, e.amount, e.enhancePercent } );
                }
                else
                {
                    StreamCodec.writeInts( stream, null );
                }
            }
            for( int i = 0; i < role.accessories.length; ++i )
            {
                Equip e;
                if( ( e = role.accessories[ i ] ) != null )
                {
                    StreamCodec.writeInts( stream, new int[]{ e.code } );
                }
                else
                {
                    StreamCodec.writeInts( stream, null );
                }
            }
            StreamCodec.writeInts( stream, role.suitCounts );
            stream.writeByte( role.suitIndex + 10 );
            PlayerStats.writeTo( stream, role.cultivation );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 开始分配属性点，先保存当前属性
     */
    public final void beginPointAllocation()
    {
        // Copies every stats value into a new matrix, so later changes cannot reach the snapshot,
        // and records the unspent points; allocatePoint, getAllocatedDelta and
        // cancelPointAllocation all read this snapshot.
        statsBackup = new int[ stats.length ][ stats[ 0 ].length ];
        for( int i = 0; i < statsBackup.length; ++i )
        {
            for( int j = 0; j < statsBackup[ i ].length; ++j )
            {
                statsBackup[ i ][ j ] = stats[ i ][ j ];
            }
        }
        savedPoints = getPoints();
        spentPoints = 0;
    }

    /**
     * Moves amount points into attribute row type (1 to 4), with a negative amount giving points
     * back. The move is tried, then rolled back unless the attribute stays at or above its
     * snapshot, unspent points stay non-negative and spent stays within 0..savedPoints. Example:
     * saved 5, strength snapshot 10 now 12 with 2 spent; allocatePoint(1, -3) would give strength
     * 9 and spent -1, so it is refused.
     */
    public final void allocatePoint( int type, int amount )
    {
        setPoints( getPoints() - amount );
        spentPoints += amount;
        if( stats[ type ][ 0 ] + amount >= statsBackup[ type ][ 0 ] && getPoints() >= 0 && spentPoints >= 0 && spentPoints <= savedPoints )
        {
            // For attribute rows setStat adds amount to column 0 and recomputes the derived
            // values.
            setStat( type, 0, amount );
            return;
        }
        setPoints( getPoints() + amount );
        spentPoints -= amount;
    }

    /**
     * Keeps the allocated values and drops the snapshot, after which cancel and getAllocatedDelta
     * have nothing to read.
     */
    public final void endPointAllocation()
    {
        savedPoints = 0;
        spentPoints = 0;
        statsBackup = null;
    }

    /**
     * Restores every stats value from the snapshot, current HP and MP included, plus the unspent
     * points; needs a preceding beginPointAllocation.
     */
    public final void cancelPointAllocation()
    {
        for( int i = 0; i < statsBackup.length; ++i )
        {
            for( int j = 0; j < statsBackup[ i ].length; ++j )
            {
                stats[ i ][ j ] = statsBackup[ i ][ j ];
            }
        }
        spentPoints = 0;
        setPoints( savedPoints );
        savedPoints = 0;
        statsBackup = null;
    }

    /**
     * Change since the snapshot: columns 2 and 3 compare row 6 (max HP and MP) and the rest
     * compare row 7, so column 2 reports max HP gained, not current HP.
     */
    public final int getAllocatedDelta( int index )
    {
        if( index != 2 && index != 3 )
        {
            return stats[ 7 ][ index ] - statsBackup[ 7 ][ index ];
        }
        return stats[ 6 ][ index ] - statsBackup[ 6 ][ index ];
    }

    /**
     * 队伍中是否有还没学会下一级的技能
     */
    public static final boolean hasUpgradableSkill()
    {
        // True as soon as any party member holds a skill whose nextSkillId is non-zero and not the
        // code of a skill that member holds.
        for( int i = 0; i < GameManager.party.memberIds.length; ++i )
        {
            Skill[] list;
            if( ( list = GameManager.party.getRole( GameManager.party.memberIds[ i ] ).skills ) != null )
            {
                for( int j = 0; j < list.length; ++j )
                {
                    boolean nextMissing = true;
                    if( list[ j ] != null && list[ j ].nextSkillId != 0 )
                    {
                        for( int k = 0; k < list.length; ++k )
                        {
                            if( list[ k ] != null && list[ j ].nextSkillId == list[ k ].code )
                            {
                                nextMissing = false;
                                break;
                            }
                        }
                        if( nextMissing )
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 队伍中所有技能升到最高级，并加入下一级技能
     */
    public static final void upgradeAllSkills()
    {
        // For each member, every skill with a successor is raised to its maxLevel and its next
        // skill is appended unless the growing result already has that code, so two skills sharing
        // a successor add it once. Appended skills are neither processed in the same call nor
        // sorted, so each call moves a chain forward at most one step.
        for( int i = 0; i < GameManager.party.memberIds.length; ++i )
        {
            Skill[] list;
            if( ( list = GameManager.party.getRole( GameManager.party.memberIds[ i ] ).skills ) != null )
            {
                Skill[] result = list;
                for( int j = 0; j < list.length; ++j )
                {
                    if( list[ j ].nextSkillId != 0 )
                    {
                        list[ j ].level = list[ j ].maxLevel;
                        Skill next;
                        if( ( next = list[ j ].getNextSkill() ) != null )
                        {
                            boolean missing = true;
                            for( int k = 0; k < result.length; ++k )
                            {
                                if( result[ k ].code == next.code )
                                {
                                    missing = false;
                                    break;
                                }
                            }
                            if( missing )
                            {
                                Skill[] temp = result;
                                result = new Skill[ result.length + 1 ];
                                System.arraycopy( temp, 0, result, 0, temp.length );
                                result[ result.length - 1 ] = next;
                            }
                        }
                    }
                }
                // The grown array replaces the member's skills only after the whole list has been
                // walked.
                GameManager.party.getRole( GameManager.party.memberIds[ i ] ).skills = result;
            }
        }
    }

    public final int getMaxExp(){
        return stats[0][2];
    }

    public final int getExp(){
        return stats[0][1];
    }

    public final int getInnerPower(){
        return stats[4][0];
    }

    public final int getStrength(){
        return stats[1][0];
    }

    public final int getIntellect(){
        return stats[3][0];
    }

    public final int getAgility(){
        return stats[2][0];
    }

    /**
     * 0 等级数据：等级、经验、升级经验、剩余点数、奖励点数、升级次数
     * 1 力量 2 敏捷 3 智力 4 内功
     * 6 基础派生属性，7 当前属性
     */
    public int[][] stats = null;

    /**
     * 分配属性点前保存的属性
     */
    public int[][] statsBackup = null;
    /**
     * Unspent points at beginPointAllocation; allocatePoint keeps spentPoints at or below this and
     * cancel restores it.
     */
    public int savedPoints;
    /**
     * Net points moved into attributes since the snapshot; it falls as points are given back, and
     * a move that would take it below 0 is refused.
     */
    public int spentPoints;

    public final int getLevel(){
        return stats[0][0];
    }

    /**
     * Ten temporary bonuses that the matching getters add on top of stats and clearBonuses zeroes;
     * applyEquip never reads them, so they survive recomputes and sit outside its clamps.
     */
    public int hpBonus;
    public int mpBonus;
    public int attackBonus;
    public int defenseBonus;
    public int speedBonus;
    public int dodgeBonus;
    public int counterBonus;
    public int magicAttackBonus;
    public int magicDefenseBonus;
    public int critBonus;

    public final int getCurHp(){return stats[7][2];}

    /**
     * Not floored, unlike getMaxMp; a large negative hpBonus can make it negative, and changeHp
     * then clamps current HP to 0.
     */
    public final int getMaxHp(){
        return stats[6][2] + hpBonus;
    }

    /**
     * Floored at 0 so changeMp and setMp never clamp toward a negative maximum.
     */
    public final int getMaxMp(){
        int ret = stats[6][3] + mpBonus;
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    public final int getCurMp(){return stats[7][3];}

    public final int getAttack(){return stats[7][5] + attackBonus;}

    public final int getMagicAttack(){return stats[7][7] + magicAttackBonus;}

    public final int getDefense(){return stats[7][4] + defenseBonus;}

    public final int getMagicDefense(){return stats[7][6] + magicDefenseBonus;}

    public final int getSpeed(){return stats[7][11] + speedBonus;}

    public final int getDodge(){return stats[7][8] + dodgeBonus;}

    /**
     * Row 7 crit is held within 0 to 100 by applyEquip, but critBonus is added afterwards, so this
     * can go past 100.
     */
    public final int getCrit()
    {
        return stats[7][9] + critBonus;
    }

    public final int getCounter(){
        return stats[7][10] + counterBonus;
    }
}
