/*
 * Runs numbered script commands against the party and inventory: dispatch maps an index in names,
 * set by the constructor, to a handler. Each handler pulls its int arguments from the args vector
 * through ArgReader.read in a fixed order. Handlers append text to the shared messages vector and
 * change the inventory or the team's stats. The constructor clears the owner's ready flag, and
 * addExperience may set it again. addExperience also replaces the static levelUpLines on every
 * call.
 */
package unnamed;

import java.util.Vector;

public final class CommandHandler extends CommandBase {
	private Vector messages;
	private Inventory inventory;
	private FightManager context;
	public static String[] levelUpLines = null;

	public CommandHandler(FightManager owner, Vector message) {
		// The order here must match the case numbers in dispatch.
		names = new String[] { "getEquiID", "addGoods", "addJB", "addExp", "addGold"};
		this.messages = message;
		this.inventory = owner.owner.game.inventory;
		this.context = owner;
		owner.ready = false;
	}

	// commandId is the index of the command in names
	public final Describable dispatch(Vector args, int commandId) {
		switch (commandId) {
		case 0:
			return findEquipId(args);
		case 1:
			return addGoods(args);
		case 2:
			return addCoins(args);
		case 3:
			return addExperience(args);
		case 4:
			return addDivinePoints(args);
		default:
			return null;
		}
	}

	public final Describable addExperience(Vector args) {
		int exp = ((IntValue) ArgReader.read(args)).value;
		Fighter[] team = context.getTeam(1);
		if (exp > 0) {
			// Integer division drops the remainder: 5 exp over 2 members gives each 2. When the
			// share is 0, the full total is shown instead.
			if (team.length >= 2 && exp / team.length > 0)
				messages.addElement("每人获得" + exp / team.length + "经验");
			else
				messages.addElement("获得" + exp + "经验");
		}
		Vector pro = new Vector();
		for (int i = 0; i < team.length; i++) {
			// The cap check runs before addExp, so a capped member still gets addExp called.
			if (team[i].stats.getLevel() >= Role.maxLevel)
			{
				
				pro.addElement("提示："+team[i].stats.name+"已经到达等级极限！");
				// ready is only raised while the level cap is below 99.
				if(Role.maxLevel<99)
				{
					context.ready=true;
				}
			}
			if (team[i].stats.addExp(exp / team.length)) {
				pro.addElement(team[i].stats.name + "升到了" + team[i].stats.getLevel() + "级");
				String guide;
				// An empty string from learnLevelSkills means there is no skill line to add.
				if ((guide = team[i].stats.learnLevelSkills()).equals("") == false) {
					pro.addElement(guide);
				}
			}
		}
		
		// Reset on every call, so it stays null when no member hit the cap or levelled up.
		levelUpLines = null;
		if(pro.size()>0)
		{
			levelUpLines = new String[pro.size()];
			for(int i=0;i<pro.size();i++)
			{
				levelUpLines[i]=(String)pro.elementAt(i);
				System.out.println("temStr : "+levelUpLines[i]);
			}
		}
		
		return null;
	}

	public final Describable addCoins(Vector args) {
		int jb = ((IntValue) ArgReader.read(args)).value;
		messages.addElement("获得" + jb + "金币");
		inventory.addMoney(jb);
		return null;
	}

	public final Describable addDivinePoints(Vector args) {
		int dp = ((IntValue) ArgReader.read(args)).value;
		Fighter[] team = context.getTeam(1);
		if (dp > 0) {
			if (team.length >= 2 && dp / team.length > 0)
				messages.addElement("每人获得" + dp / team.length + "元神点");
			else
				messages.addElement("获得" + dp + "元神点");
		}
		for(int i = 0; i < team.length; i++){
			team[i].stats.cultivation.skillPoints += dp / team.length;
		}
		return null;
	}

	public final Describable findEquipId(Vector args) {
		// The level is read first and the group second.
		int level = ((IntValue) ArgReader.read(args)).value;
		int group = ((IntValue) ArgReader.read(args)).value;
		Vector v = new Vector(5, 1);
		int mid = -1;
		for (int j = 0; j < Inventory.equips.length; j++) {
			if (Inventory.equips[j].requiredLevel == level) {
				// mid keeps its value across iterations, so one matching entry can be added
				// several times. With required levels 10, 20, 30 and level 15, index 0 is added at
				// both j=0 and j=1, which weights the random pick.
				mid = j;
			} else if (j < Inventory.equips.length - 1) {
				switch (Inventory.equips[j].status) {
				case 0:
				case 1:
				case 2:
				case 3:
					if (Inventory.equips[j].requiredLevel < level
							&& Inventory.equips[j + 1].requiredLevel > level) {
						mid = j;
					}
					break;
				}
			}
			if (mid >= 0 && Inventory.equips[mid].power == group) {
				v.addElement(Inventory.equips[mid]);
			}
		}
		// 0 is returned when no entry matched.
		int tmpId = 0;
		if (v.size() > 0) {
			Equip e = (Equip) v.elementAt(UiUtil.random(v.size()));
			tmpId = e.code;
		}
		return new IntValue(tmpId);
	}

	public final Describable addGoods(Vector args) {
		int p = ((IntValue) ArgReader.read(args)).value;
		int gid = ((IntValue) ArgReader.read(args)).value;
		int cnt = ((IntValue) ArgReader.read(args)).value;
		if (gid == 1) {
			Equipment e = Inventory.findItem(gid, p);
			// Only gid 1 reads a fourth argument, quality, so the argument count depends on gid.
			int quality = ((IntValue) ArgReader.read(args)).value;
			inventory.addEquip(p, e.power, 0, cnt, quality, 0);
			// The equip is looked up again after adding it to get its display name.
			Equip e2 = inventory.findEquipIn(e.power, p, 0, cnt, quality, 0);
			messages.addElement("获得" + e2.displayName);
		} else {
			inventory.addItemById(p, gid, cnt);
			Equipment e2 = Inventory.findItem(gid, p);
			messages.addElement("获得" + e2.description + "X" + cnt);
		}
		return null;
	}
}
