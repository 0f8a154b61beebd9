/*
 * Tracks three upgradable skill tracks for a role. Points are spent to raise a track's level up to
 * 10, each level adds a fixed bonus to the stats array, and reaching 10 on the track that matches
 * the role teaches a skill. roleId is set only through create. Only skillPoints and
 * skillLevels are written and read; the stats array is not part of the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PlayerStats
{

	private int roleId = 0;

	public int skillPoints = 0;

	private int[] skillLevels = new int[3];

	private int[] stats = null;

	public PlayerStats()
	{
		stats = new int[12];
	}

	public static final PlayerStats create(int roleId)
	{
		PlayerStats stats = new PlayerStats();
		stats.roleId = roleId;
		return stats;
	}

	public final String levelUp(Role role, int index)
	{
		String rst = "";
		// Level 10 is the cap, checked both here and in setSkillLevel.
		if (skillLevels[index] == 10) {
			return "不能升级，已到达等级最大";
		}
		int needPoints = getSkillCost(index);
		if (skillPoints >= needPoints)
		{
			skillPoints -= needPoints;
			skillLevels[index] += 1;

			applyLevelBonus(role, index);

			Skill newSkill = null;

			// Only three track and role pairs grant a skill at level 10: track 0 for role 3,
			// track 1 for role 2 and track 2 for role 1.
			if (skillLevels[index] == 10) {
				switch (index) {
				case 0:
					if (roleId == 3) {
						role.learnSkill(105);
						newSkill = Inventory.getTrickById(105);
					}
					break;
				case 2:
					if (roleId == 1) {
						role.learnSkill(84);
						newSkill = Inventory.getTrickById(84);
					}
					break;
				case 1:
					if (roleId == 2) {
						role.learnSkill(95);
						newSkill = Inventory.getTrickById(95);
					}
					break;
					}
			}

			rst = "升级成功！" + (newSkill != null ? 
					new StringBuffer().append("恭喜获得技能：").append(newSkill.name).toString() : "");
		}
		else
		{
			rst = "不能升级，修为不够！";
		}
		return rst;
	}

	private final void applyLevelBonus(Role role, int index)
	{
		// The stat change happens between applyCultivation(false) and applyCultivation(true) on the
		// role, so any new bonus belongs inside that pair.
		role.applyCultivation(false);
		switch (index)
		{
		case 0:
			stats[2] += 200;
			stats[9] += 1;
			break;
		case 1:
			stats[3] += 200;
			stats[11] += 1;
			break;
		case 2:
			stats[7] += 55;
			stats[8] += 1;
		}
		role.applyCultivation(true);
	}

	public final int getSkillLevel(int index)
	{
		return skillLevels[index];
	}

	public final int getSkillCost(int index)
	{
		int cost = 100;
		// The cost grows with the square of the current level: level 0 costs 100, level 3 costs
		// 325 and level 9 costs 2125.
		cost += 25 * skillLevels[index] * skillLevels[index];
		return cost;
	}

	public static final void readFrom(DataInputStream dis, PlayerStats stats) {
		try {
			// Fields are read in the same order writeTo writes them, so both methods must change
			// together.
			stats.skillPoints = dis.readShort();

			stats.skillLevels = StreamCodec.readInts(dis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void writeTo(DataOutputStream dos, PlayerStats stats)
	{
		try
		{
			// skillPoints is written as a 16-bit short, so it must stay within -32768..32767 to
			// read back unchanged.
			dos.writeShort(stats.skillPoints);
			StreamCodec.writeInts(dos, stats.skillLevels);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final int getHpBonus()
	{
		return stats[2];
	}

	public final int getMpBonus() {
		return stats[3];
	}

	public final int getSpeedBonus() {
		return stats[11];
	}

	public final int getMagicAttackBonus() {
		return stats[7];
	}

	public final int getDodgeBonus() {
		return stats[8];
	}

	public final int getCritBonus() {
		return stats[9];
	}

	public final int getDefenseBonus() {
		return stats[4];
	}

	public final int getMagicDefenseBonus() {
		return stats[6];
	}

	public final int getCounterBonus() {
		return stats[10];
	}

	public final int getAttackBonus() {
		return stats[5];
	}

	public final void setSkillLevel(Role role, int index, int value) {
		if (value > 10) {
			System.out.println(new StringBuffer().append("无法达到的等级 ").append(value).append(" , 最大等级为").append(10).toString());
			return;
		}
		skillLevels[index] = value;
		// This adds one level's bonus whatever the jump in value, and earlier bonuses are not
		// removed.
		applyLevelBonus(role, index);
	}
}
