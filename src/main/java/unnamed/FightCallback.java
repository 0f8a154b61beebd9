/*
 * Lets battle scripts read and change a running fight. dispatch maps a command index to a handler,
 * and each handler pulls its arguments in order from the Vector through ArgReader.next. A script
 * slot number is resolved to a Fighter by findSlot, and the handler then changes that fighter or
 * the shared FightManager. Commands that produce no result return null, while the queries return a
 * BoolConfig or an IntValue. The cached fighters array must be re-read after fighters are added,
 * or later slot lookups will miss them.
 */
package unnamed;

import java.util.Vector;

public final class FightCallback extends CommandBase
{
	/**
	 * Cached copy of battle.fighters that findSlot searches; addEnemies re-reads it after adding
	 * fighters.
	 */
	private Fighter[] units;
	private FightManager battle;
	public FightCallback(FightManager battle)
	{
		// A name's position here matches the case id in dispatch, for example "sethp" at index 2
		// reaches setHp and "gethp" at 8 reaches getHp.
		names = new String[]
		{"getBuff","setmp","sethp","setact","setdefan","setspeed","setcrit","setdodge","gethp","setcontor",
				"addBuff","addHero","setJD","setTalk","randomContor","randomAllContor","removeBuff","setVisble",
				"setHortation","setIsFail","addPath","reLife","setPath"
		};
		this.units = battle.fighters;
		this.battle = battle;
	}

	public final Describable dispatch(Vector args,int id)
	{
		switch(id)
		{
		case 0://hasBuff
			return hasBuff(args);
		case 1://setMp:
			return setMp(args);
		case 2:
			return setHp(args);
		case 8:  //getHp
			return getHp(args);
		case 9:  //setContor
			return setContor(args);
		case 10: //addBuffEffect
			return addBuffEffect(args);
		case 11: //addEnemies
			return addEnemies(args);
		case 12: //setStage
			return setStage(args);
		case 13: //setTalk
			return setTalk(args);
		case 14: //randomContor
			return randomContor(args);
		case 15: //randomAllContor
			return randomAllContor();
		case 16: //removeBuff
			return removeBuff(args);
		case 17: //setVisibleState
			return setVisibleState(args);
		case 18: //setHortation
			return setHortation(args);
		case 19: //noop
			return noop(args);
		}
		// Ids with no case (3 to 7 and 20 to 22) return null without reading any arguments.
		return null;
	}

	public final Describable noop(Vector args)
	{
		// Reads and drops exactly one argument, so the argument Vector is advanced past it.
		ArgReader.next(args);
		return null;
	}
	//setHortation:<bool:1,bool:0>
	public final Describable setHortation(Vector args)
	{
		// Copies the flag into FightManager.canRetry.
		battle.canRetry=((BoolConfig) ArgReader.next(args)).value;
		return null;
	}

	//setVisble:<int:heroId>,<bool:1,bool:0>
	public final Describable setVisibleState(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		boolean flag=((BoolConfig) ArgReader.next(args)).value;
		findSlot(psid).setVisible(flag);
		return null;
	}

	//setJD:<int:stage>
	public final Describable setStage(Vector args)
	{
		battle.stage=((IntValue) ArgReader.next(args)).value;
		return null;
	}

	//removeBuff:<int:heroId>,<int:buffId>
	public final Describable removeBuff(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		int buffId=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid);
		// A buff the fighter does not carry is ignored, so removing it twice does nothing the
		// second time.
		if(p.findEffect(buffId)!=null)
			p.removeEffect(p.findEffect(buffId));
		return null;
	}

	//addBuffEffect:<int:heroId>,<int:buffId>,<int:buffOrder>,<int:buffLevel>
	public final Describable addBuffEffect(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		int buffId=((IntValue) ArgReader.next(args)).value;
		int buffOrder=((IntValue) ArgReader.next(args)).value;
		int buffLevel=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid);
		// A slot with no fighter makes this command do nothing, before the template lookup.
		if(p==null) {
			return null;
		}
		// Builds a fresh effect from the buff's template with the given order and level.
		BuffEntry template=GameMain.findTemplate(buffId);
		p.addEffect(template.copyWith(buffOrder, buffLevel));
		return null;
	}

	//hasBuff:<int:heroId>,<int:buffId>
	public final BoolConfig hasBuff(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		int buffId=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid);
		if(p.findEffect(buffId)==null)
			return new BoolConfig(false);
		else
			return new BoolConfig(true);
	}

	//setmp:<int:psid>,<int:value>
	public final Describable setMp(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		int value=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid);
		p.stats.setAttribute(3, value);
		return null;
	}

	//addHero:<array>
	public final Describable addEnemies(Vector args)
	{
		NestedArray arr=(NestedArray) ArgReader.next(args);
		// Copies the nested array into int[][], for example [[1,2],[3]] becomes {{1,2},{3}}, then
		// adds the fighters on side 2.
		int[][] pathss=new int[arr.elements.length][];
		for(int i=0;i<pathss.length;i++)
		{
			NestedArray rss=(NestedArray) arr.elements[i];
			pathss[i]=new int[rss.elements.length];
			for(int j=0;j<pathss[i].length;j++)
				pathss[i][j]=((IntValue) rss.elements[j]).value;
		}
		battle.addFighters((byte)2, pathss);
		// Refreshes the cache so findSlot can reach the fighters just added.
		units = battle.fighters;
		return null;
	}

	//sethp:<int:psid>,<int:value>
	public final Describable setHp(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		int value=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid);
		p.stats.setAttribute(2, value);
		return null;
	}

	//randomContor:<int:psid>,(<array>)
	public final Describable randomContor(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		Object paths=ArgReader.next(args);
		// The list argument is optional: a non-null list is passed with 100, and a null one uses
		// no list and 60.
		if(paths!=null) {
			NestedArray pathss=(NestedArray) paths;
			int[] params = new int[pathss.elements.length];
			for (int i = 0; i < params.length; i++) {
				params[i] = ((IntValue) pathss.elements[i]).value;
			}
			battle.chooseActionWith(findSlot(psid), params, 100);
		}else{
			battle.chooseActionWith(findSlot(psid),null,60);
		}
		return null;
	}

	public final Describable randomAllContor()
	{
		// Gives every fighter of team 2 a random action, each with 60.
		Fighter[] party=battle.getTeam(2);
		for(int i=0;i<party.length;i++)
		{
			battle.chooseActionWith(party[i],null,60);
		}
		return null;
	}


	//setContor:<int:psid>,<int:targetPsid>,<int:auto>(<int:skillId>)
	//auto:   0 normal atk,1 with skill,auto field is obligate
	//targetPsid:   -1 random target
	public final Describable setContor(Vector args)
	{
		int psid1=((IntValue) ArgReader.next(args)).value;
		int psid2=((IntValue) ArgReader.next(args)).value;
		int auto=((IntValue) ArgReader.next(args)).value;
		Fighter p=findSlot(psid1);
		int skillId=0;
		// Mode 1 reads an extra skill id, and the skill's targetType then replaces the mode.
		if(auto==1){
			skillId=((IntValue) ArgReader.next(args)).value;
			Skill skill=p.stats.findSkill(skillId);
			int state=skill.kind;
			// A target of -1 is replaced only when the fighter's heroType is 2: targetType 1 draws
			// from team 1 and targetType 2 from team 2. For a team of 3, randomRange(0,2) picks
			// the index, and that fighter's slot is stored.
			if(psid2==-1){
				if (state == 1) {
					if(p.heroType==2)
						psid2=battle.getTeam(1)[UiUtil.randomRange(0, battle.getTeam(1).length - 1)].slot;
				}else if(state==2){
					if(p.heroType==2)
						psid2=battle.getTeam(2)[UiUtil.randomRange(0,battle.getTeam(2).length-1)].slot;
				}
			}
			auto=state;
		}
		// A normal attack with no target draws a random member of team 1.
		if(auto==0&&psid2==-1) {
			psid2 = battle.getTeam(1)[UiUtil.randomRange(0, battle.getTeam(1).length - 1)].slot;
		}
		// The state layout is {target, mode, skillId, 0}; an existing array is overwritten in
		// place instead of being replaced.
		if(p.state==null)
			p.state=new int[]{psid2,auto,skillId,0};
		else
		{
			p.state[0]=psid2;
			p.state[1]=auto;
			p.state[2]=skillId;
			p.state[3]=0;
		}
		return null;
	}

	/**
	 * Maps slots 1 to 3 to heroType 1 with slot psid-1, and slots above 3 to heroType 2 with slot
	 * psid-4. For example, slot 2 gives slot 1 of heroType 1 and slot 5 gives slot 1 of heroType
	 * 2. Returns null when no fighter matches.
	 */
	private final Fighter findSlot(int psid)
	{
		for(int i=0;i<units.length;i++)
		{
			if(psid>3){
				if(units[i].heroType==2&&units[i].slot==psid-4)
					return units[i];
			}else{
				if(units[i].heroType==1&&units[i].slot==psid-1)
					return units[i];
			}
		}
		return null;
	}
	//gethp:<int:psid>
	public final IntValue getHp(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		// Looks the slot up twice, once for the console line and once for the result.
		System.out.println("psid"+psid+"aaa"+findSlot(psid).stats.getCurHp());
		return new IntValue(findSlot(psid).stats.getCurHp());
	}

	//setTalk:<int:psid>,<array>
	public final Describable setTalk(Vector args)
	{
		int psid=((IntValue) ArgReader.next(args)).value;
		NestedArray texts=(NestedArray) ArgReader.next(args);
		// Each array element is cast to Label and its text becomes one spoken line.
		String[] wds=new String[texts.elements.length];
		for(int i=0;i<wds.length;i++)
			wds[i]=((Label) texts.elements[i]).text;
		Fighter p=findSlot(psid);
		// Builds a trigger with a single row whose length equals the number of lines. For example,
		// two lines give arrays of length 2, each step tagged with this fighter's heroId, 1, 0 and
		// -1.
		ScriptTrigger hi= new ScriptTrigger();
		hi.kind = 0;
		hi.count = 1;
		hi.targetIds=new int[1][];
		hi.paramA=new int[1][];
		hi.paramB=new int[1][];
		hi.paramC=new int[1][];
		hi.texts=new String[1][];
		hi.stateTable=null;
		for (int i = 0;i<1; i++) {
			int hsa = wds.length;
			hi.targetIds[i] = new int[hsa];
			hi.paramA[i] = new int[hsa];
			hi.paramB[i] = new int[hsa];
			hi.paramC[i] = new int[hsa];
			hi.texts[i] = new String[hsa];
			for (int k = 0; k < hsa; k++) {
				hi.targetIds[i][k] = p.stats.roleId;
				hi.paramA[i][k] = 1;
				hi.paramB[i][k] = 0;
				hi.paramC[i][k] = -1;
				hi.texts[i][k] = wds[k];
			}
		}
		// Hands the trigger to the fighter to run.
		p.setTurnScript(hi);
		return null;
	}

}
