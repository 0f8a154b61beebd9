/*
 * Runs a turn-based battle between the party (heroType 1) and enemies (heroType 2). addFighters
 * appends both sides into one fighters array; initBattle feeds it from the party's fight ids, from
 * pending enemy data or from a battle script; getTeam splits it by heroType and caches each side.
 * Each round, nextActorIndex walks the allies for player input, then enemies pick actions by
 * script or at random and sortTurnOrder orders everyone by speed. advanceTurn then steps turnIndex
 * through that order until one side has no living fighter, when finishBattle or a defeat message
 * ends the fight. resetBattle starts each following round, and release drops every reference.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FightManager {

    public GameMain owner;
    /**
     * Both sides in the order addFighters appended them; allies and enemies are subsets of it
     * cached by getTeam.
     */
    public Fighter[] fighters;
    /**
     * Cache of getTeam(1), filled on the first call; fighters added later are not in it until
     * release clears it.
     */
    private Fighter[] allies;
    private Fighter[] enemies;
    /**
     * One row per fighter, {heroType, speed, slot, active ? 1 : 0}, sorted by falling speed;
     * findBySlot maps a row back to its fighter through heroType and slot.
     */
    public int[][] turnOrder;
    /**
     * Row of turnOrder whose fighter acts next; reaching turnOrder.length ends the round.
     */
    public int turnIndex;
    public boolean ready;
    public int stage;
    /**
     * Starts at 1 and is raised by each resetBattle and each defeat; the script sees it as
     * "count".
     */
    private int roundCount;
    /**
     * Extra script variables; runScript copies each into the scope under its lowercased key.
     */
    private Hashtable extraData;
    /**
     * When false, a win shows only a short victory message and gives no rewards.
     */
    public boolean canRetry;

    public FightManager(GameMain owner) {
        this.turnOrder = ((int[][]) null);

        this.roundCount = 1;
        this.canRetry = true;

        this.owner = owner;
        this.ready = false;
    }

    /**
     * Appends init[0].length fighters after any already present. Type 1 builds party members whose
     * stats object is the party role itself; any other type loads monsters, with init[0] as ids
     * and init[1] as levels. Party fighters stand at column offsetX[0] and the others at
     * offsetX[1].
     */
    public final void addFighters(byte type, int[][] init) {
        int begin = 0;
        if (this.fighters == null) {
            fighters = new Fighter[init[0].length];
            begin = 0;
        } else {
            // Grows the array by copying the old fighters to the front, so the new batch starts at
            // index begin.
            Fighter[] t = new Fighter[this.fighters.length + init[0].length];
            begin = this.fighters.length;
            System.arraycopy(this.fighters, 0, t, 0, this.fighters.length);
            fighters = t;
        }

        if (type == 1) {
            for (int i = 0; i < init[0].length; i++) {
                fighters[(i + begin)] = new Fighter(owner, init[0][i]);
                fighters[(i + begin)].stats = GameManager.party.getRole(init[0][i]);

                // Set bonuses and the HP-based state are applied only to party fighters; monsters
                // get their stats from loadFighter.
                fighters[(i + begin)].applySuitBonuses();
                fighters[(i + begin)].updateStateByHp();
                fighters[(i + begin)].setPosition(GameMain.offsetX[0], 0);
            }
        } else {
            for (int i = 0; i < init[0].length; i++) {
                fighters[(i + begin)] = loadFighter(init[0][i], init[1][i]);
                fighters[(i + begin)].setPosition(GameMain.offsetX[1], 0);
            }
        }

        // A lone fighter is placed at offsetY[1] and its slot is not assigned here; two or three
        // fighters take offsetY[i] and slot i (a batch of 3 gets slots 0, 1, 2). Larger batches
        // get no row or slot.
        switch (init[0].length) {
            case 1:
                fighters[(0 + begin)].setPosition(fighters[(0 + begin)].getSpriteX(), GameMain.offsetY[1]);
                return;
            case 2:
            case 3:
                for (int i = 0; i < init[0].length; i++) {
                    fighters[(i + begin)].setPosition(fighters[(0 + begin)].getSpriteX(), GameMain.offsetY[i]);
                    fighters[(i + begin)].slot = i;
                }
                return;
        }
    }

    /**
     * Rebuilds every row from the fighters' current speed and active flag, reusing the turnOrder
     * array once it exists, then sorts by speed.
     */
    public final void sortTurnOrder() {
        int j;
        if (this.turnOrder == null) {
            this.turnOrder = new int[this.fighters.length][];
            for (j = 0; j < this.fighters.length; j++) {
                this.turnOrder[j] = new int[]{this.fighters[j].heroType, this.fighters[j].stats.getSpeed(), this.fighters[j].slot, this.fighters[j].active ? 1 : 0};
            }
        } else {
            for (j = 0; j < this.fighters.length; j++) {
                this.turnOrder[j] = new int[]{this.fighters[j].heroType, this.fighters[j].stats.getSpeed(), this.fighters[j].slot, this.fighters[j].active ? 1 : 0};
            }
        }

        // For each j, k runs from the end down to j+1 and swaps any faster row into j, so position
        // j ends with the top speed of rows j..end. Example: speeds [3,7,5]: at k=2, 3<5 gives
        // [5,7,3]; at k=1, 5<7 gives [7,5,3]. Equal speeds are never swapped.
        for (j = 0; j < this.turnOrder.length; j++) {
            for (int k = this.turnOrder.length - 1; k > j; k--) {
                if (this.turnOrder[j][1] < this.turnOrder[k][1]) {
                    int[] tmp = this.turnOrder[j];
                    this.turnOrder[j] = this.turnOrder[k];
                    this.turnOrder[k] = tmp;
                }
            }
        }
    }

    /**
     * Runs the battle script with the current stage and round count bound, plus any extraData.
     * Script commands reach this manager through the FightCallback.
     */
    private final void runScript() {
        ArgReader parser = new ArgReader();
        Hashtable scope = new Hashtable();
        scope.put("jieduan", new IntValue(
                this.stage));
        scope.put("count", new IntValue(
                this.roundCount));

        if ((this.extraData != null) && (this.extraData.size() != 0)) {
            Enumeration keys = this.extraData.keys();
            while (keys.hasMoreElements()) {
                Object k = keys.nextElement();
                Object value = this.extraData.get(k);
                scope.put(((String) k).toLowerCase(), value);
            }
        }

        parser.load(GameMain.scriptFile);
        parser.setCallback(new FightCallback(this));
        parser.run(scope);

        // The scope is built fresh on each run and emptied afterwards, so no values carry over
        // between runs.
        scope.clear();
    }

    /**
     * Type 2 takes enemies from the script when one is set. Otherwise it takes them from
     * GameMain.pendingEnemies, which is then nulled so that data is used once. Any other type adds
     * the party's fightIds as a single row.
     */
    public final void initBattle(byte type) {
        if (type == 2) {
            if (GameMain.scriptFile != null) {
                this.stage = 0;
                runScript();
            } else {
                addFighters(type, GameMain.pendingEnemies);
                GameMain.pendingEnemies = ((int[][]) null);
            }
        } else {
            addFighters(type, new int[][]{GameManager.party.fightIds});
        }
    }

    /**
     * Returns the fighters whose heroType equals filter, in fighters order. Results for filters 1
     * and 2 are cached on the first build and returned unchanged afterwards; other filters are
     * recomputed on every call.
     */
    public final Fighter[] getTeam(int filter) {
        if ((this.allies != null) && (filter == 1)) {
            return this.allies;
        }
        if ((this.enemies != null) && (filter == 2)) {
            return this.enemies;
        }

        int[] tmp = null;
        for (int index = 0; index < this.fighters.length; index++) {
            if (this.fighters[index].heroType == filter) {
                if (tmp == null) {
                    tmp = new int[]{index};
                } else {
                    // The index list grows by one element for each match.
                    tmp = UiUtil.resizeArray(tmp, 1);
                    tmp[(tmp.length - 1)] = index;
                }
            }
        }
        Fighter[] members = new Fighter[tmp.length];
        for (int k = 0; k < tmp.length; k++) {
            members[k] = this.fighters[tmp[k]];
        }

        if ((this.allies == null) && (filter == 1)) {
            this.allies = members;
        }

        if ((this.enemies == null) && (filter == 2)) {
            this.enemies = members;
        }

        return members;
    }

    /**
     * Selector 2 returns the asker's own side; any other selector returns the other side. Asker 1
     * means the party and any other asker means the enemies. Example: (1,1) gives enemies and
     * (2,2) gives enemies too.
     */
    public final Fighter[] getOpponents(int asker, int selector) {
        if (selector == 2) {
            if (asker == 1) {
                return getTeam(1);
            }
            return getTeam(2);
        }

        if (asker == 1) {
            return getTeam(2);
        }
        return getTeam(1);
    }

    /**
     * Returns the positions of fighters not in PHASE_DEAD, or null when there are none, including
     * for an empty array.
     */
    private final int[] findAliveIndexes(Fighter[] nation) {
        int[] indexes = null;
        for (int loop = 0; loop < nation.length; loop++) {
            if (nation[loop].phase != Fighter.PHASE_DEAD) {
                if (indexes == null) {
                    indexes = new int[]{loop};
                } else {
                    indexes = UiUtil.resizeArray(indexes, 1);
                    indexes[(indexes.length - 1)] = loop;
                }
            }
        }


        return indexes;
    }

    /**
     * Null, not an empty array, means the whole side is dead; advanceTurn tests for exactly that.
     */
    public final Fighter[] getAlive(Fighter[] all) {
        Fighter[] tar = null;
        int[] re;
        if ((re = findAliveIndexes(all)) != null) {
            tar = new Fighter[re.length];

            for (int loop = 0; loop < tar.length; loop++) {
                tar[loop] = all[re[loop]];
            }
        }

        return tar;
    }

    public final Fighter[] getAliveOpponents(int asker, int selector) {
        return getAlive(getOpponents(asker, selector));
    }

    /**
     * Searches the selectee's own side (selector 2) and returns its first fighter with the given
     * slot, or null.
     */
    public final Fighter findBySlot(int selectee, int index) {
        Fighter[] all = getOpponents(selectee, 2);
        for (int loop = 0; loop < all.length; loop++) {
            if (all[loop].slot == index) {
                return all[loop];
            }
        }
        return null;
    }

    public final Fighter[] pickTargets(int asker, int selector, int index, int type) {
        return selectTargets(getAliveOpponents(asker, selector), index, type);
    }

    /**
     * Type 1 picks the living opponent in slot index, falling back to a random living one. Type 2
     * takes opponents[index] as a position, then redraws randomRange(0, 2) until it differs from
     * index, and returns all opponents when there are two or fewer. Type 3 returns all; other
     * types return null.
     */
    private final Fighter[] selectTargets(Fighter[] opponents, int index, int type) {
        switch (type) {
            case 1:
                Fighter[] fighter = new Fighter[1];
                // The loop does not break early, so the last fighter that matches the slot wins.
                for (int loop = 0; loop < opponents.length; loop++) {
                    if (opponents[loop].slot == index) {
                        fighter[0] = opponents[loop];
                    }
                }

                if (fighter[0] != null) {
                    return fighter;
                }

                int loop = UiUtil.randomRange(0, opponents.length - 1);
                fighter[0] = opponents[loop];
                return fighter;
            case 2:
                if (opponents.length > 2) {
                    Fighter[] fighters = new Fighter[2];

                    int i = 0;
                    fighters[0] = opponents[index];

                    while ((i = UiUtil.randomRange(0, 2)) == index) {
                    }

                    fighters[1] = opponents[i];
                    return fighters;
                }
                return opponents;
            case 3:
                return opponents;
        }
        return ((Fighter[]) null);
    }

    /**
     * Does nothing while owner.turnBusy is set. It first checks for victory or defeat, then for
     * the end of the round, and only then lets the current actor run.
     */
    public final void advanceTurn() {
        if (!this.owner.turnBusy) {
            // With asker 1, selector 2 yields the living party and selector 1 the living enemies.
            Fighter[] alliesAlive = getAliveOpponents(1, 2);
            Fighter[] enemiesAlive = getAliveOpponents(1, 1);
            if ((alliesAlive == null) || (enemiesAlive == null)) {
                // The outcome is handled only when owner.dialog is null.
                if (this.owner.dialog == null) {
                    // A win is checked first, so it takes precedence even when both sides are
                    // wiped out; pendingAction 3 marks it.
                    if (enemiesAlive == null) {
                        this.owner.pendingAction = 3;
                        finishBattle(this.canRetry);
                        return;
                    }
                    // Defeat: the round count goes up, pendingAction becomes 2 and the defeat
                    // message is shown.
                    this.roundCount += 1;
                    this.owner.pendingAction = 2;
                    this.owner.showMessage(new String[]{"战斗失败！"});
                }
                return;
            }

            // every fighter has acted: start the next round
            if (this.turnIndex >= this.turnOrder.length) {
                // The new round starts only once no dialog is open.
                if (this.owner.dialog == null) {
                    resetBattle();
                }
                return;
            }

            Fighter actor;
            // A dead actor's row is skipped by moving turnIndex on and recursing straight to the
            // next row.
            if ((actor = findBySlot(this.turnOrder[this.turnIndex][0], this.turnOrder[this.turnIndex][2])).phase == Fighter.PHASE_DEAD) {
                this.turnIndex += 1;
                this.owner.turnBusy = false;
                advanceTurn();
                return;
            }

            // When updateTurn returns true, the index advances; turnBusy stays false if
            // actor.state[1] is -1, otherwise it is set so later calls wait.
            if (actor.updateTurn()) {
                this.turnIndex += 1;
                if (actor.state[1] == -1) {
                    this.owner.turnBusy = false;
                    return;
                }
                this.owner.turnBusy = true;
            }
        }
    }

    /**
     * Returns every fighter's itemInUse to the inventory first. With rewards it runs /res/hort.txt
     * with enemy grade and tier data and four GameManager values, collecting text lines through
     * CommandHandler. It then adds rolled drops grouped by code and shows all lines. turnBusy is
     * set on both paths.
     */
    private final void finishBattle(boolean withRewards) {
        for (int i = 0; i < this.fighters.length; i++) {
            if (this.fighters[i].itemInUse != null) {
                this.owner.game.inventory.addItem(this.fighters[i].itemInUse, 1);
                this.fighters[i].itemInUse = null;
            }
        }

        if (!withRewards) {
            this.owner.showMessage(new String[]{"战斗胜利"});
            this.owner.turnBusy = true;
            return;
        }

        Vector lines = new Vector(4, 1);
        lines.addElement("战斗胜利！");
        ArgReader parser = new ArgReader();
        Fighter[] foes = getTeam(2);
        // Picks the enemy with the highest rewardTier (the first on ties), and grade starts as
        // that enemy's level. After topIndex leaves 0, grade also takes the level of any enemy
        // higher than the one before it. Example: tiers [1,3,2] and levels [5,4,9]: i=0 moves to
        // enemy 1 with grade 4; i=1 sees 4<9, so grade ends as 9 and tier as 3.
        int topIndex = 0;
        int grade = foes[0].stats.getLevel();
        int topTier = foes[0].rewardTier;
        for (int i = 0; i < foes.length - 1; i++) {
            if (topTier < foes[i + 1].rewardTier) {
                topIndex = i + 1;
                topTier = foes[i + 1].rewardTier;
                grade = foes[i + 1].stats.getLevel();
            }
            if ((topIndex != 0) && (foes[i].stats.getLevel() < foes[i + 1].stats.getLevel())) {
                grade = foes[i + 1].stats.getLevel();
            }
        }

        Hashtable scope = new Hashtable();
        scope.put("mg", new IntValue(grade));
        scope.put("mt", new IntValue(topTier));
        scope.put("mn", new IntValue(foes.length));
        scope.put("exptime", new IntValue(GameManager.difficultyLevel));
        scope.put("equtime", new IntValue(GameManager.speedLevel));
        scope.put("moneytime", new IntValue(GameManager.maxLevelCap));
        scope.put("fmtime", new IntValue(GameManager.playerStars));
        parser.load("/res/hort.txt");
        parser.setCallback(new CommandHandler(this, lines));
        parser.run(scope);
        scope.clear();

        // Relies on this.enemies, which getTeam(2) above has filled.
        int[] lootIds = new int[this.enemies.length];
        for (int i = 0; i < lootIds.length; i++) {
            lootIds[i] = this.enemies[i].stats.roleId;
        }

        Equipment[] drops;
        if ((drops = this.owner.game.quests.rollDropItems(lootIds, 50)) != null) {
            // collect each dropped item code once
            Vector distinct = new Vector();
            for (int i = 0; i < drops.length; i++) {
                boolean isNew = true;
                for (int j = 0; j < distinct.size(); j++) {
                    if (((Equipment) distinct.elementAt(j)).code == drops[i].code) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    distinct.addElement(drops[i]);
                }
            }

            // counts[i] holds {code, occurrences}; drop codes [4,7,4] give [[4,2],[7,1]].
            int[][] counts = new int[distinct.size()][2];
            for (int i = 0; i < distinct.size(); i++) {
                int code = ((Equipment) distinct.elementAt(i)).code;
                counts[i][0] = code;
                for (int j = 0; j < drops.length; j++) {
                    if (code == drops[j].code) {
                        counts[i][1]++;
                    }
                }
            }

            // Each distinct item is added once with its full count, and a line naming it and its
            // count is appended.
            for (int i = 0; i < distinct.size(); i++) {
                Equipment item = (Equipment) distinct.elementAt(i);
                for (int j = 0; j < counts.length; j++) {
                    if (item.code == counts[j][0]) {
                        this.owner.game.inventory.addItem(item, counts[j][1]);
                        lines.addElement(new StringBuffer().append("获得").append(item.name).append("X")
                                .append(counts[j][1]).toString());
                        break;
                    }
                }
            }
        }

        // showMessage takes an array, so the Vector's lines are copied out in order.
        String[] messages = new String[lines.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = (String) lines.elementAt(i);
        }
        this.owner.showMessage(messages);
        this.owner.turnBusy = true;
    }

    /**
     * Starts the next round: resets turnIndex and returns items held by allies to the inventory.
     * It then resets and ticks every fighter, reopens fight window 210 and puts the cursor on the
     * first ally able to act. nextActorIndex may instead end input right away, run the enemies'
     * choices and leave the cursor at -1.
     */
    public final void resetBattle() {
        this.turnIndex = 0;
        this.roundCount += 1;

        for (int index = 0; index < this.allies.length; index++) {
            if (this.allies[index].itemInUse != null) {
                this.owner.game.inventory.addItem(this.allies[index].itemInUse, 1);
            }
            this.allies[index].itemInUse = null;
        }

        for (int i = 0; i < this.fighters.length; i++) {
            this.fighters[i].resetState();
            this.fighters[i].tickEffects();
        }

        this.owner.openWindow(210, 0);
        this.owner.fightWindow.cursor = nextActorIndex(this.allies, -1);
        System.out.println(new StringBuffer().append("fightManager.fightUI.selectIndex:").append(this.owner.fightWindow.cursor).toString());

        ActionRunner.setKeyEnabled(true);
    }

    /**
     * Moves past currentIndex to the next living ally; an index past the end is clamped to the
     * last ally (team of 3 and currentIndex 2 give 2). That ally is returned if its state is null
     * or state[3] is not positive. Otherwise input ends: the window is cleared, mode becomes 0,
     * the enemies choose actions by script or by chooseAction, turn order is re-sorted and -1 is
     * returned.
     */
    public final int nextActorIndex(Fighter[] team, int currentIndex) {
        int next = ++currentIndex;
        if (next < team.length) {
            next = skipDead(team, next);
        } else {
            next = team.length - 1;
        }

        if (((team[next].state == null) || (team[next].state[3] <= 0)) && (next < team.length)) {
            return next;
        }

        this.owner.fightWindow.clearState();

        this.owner.mode = 0;
        next = -1;
        if (GameMain.scriptFile != null) {
            runScript();
        } else {
            for (int i = 0; i < this.enemies.length; i++) {
                chooseAction(this.enemies[i]);
            }
        }
        sortTurnOrder();

        return next;
    }

    /**
     * Steps forward with wraparound past dead fighters; a start at or beyond list.length is
     * returned unchanged.
     */
    public final int skipDead(Fighter[] list, int start) {
        int index = start;
        while ((index < list.length) && (list[index].phase == Fighter.PHASE_DEAD)) {
            index = (index + 1) % list.length;
        }

        return index;
    }

    /**
     * Moves one step in the given direction via cycleIndex, recursing past fighters that are dead
     * and cannot be revived; a dead but revivable fighter can be selected.
     */
    public final int findNextAlive(Fighter[] team, int currentIndex, int direction) {
        int next = UiUtil.cycleIndex(currentIndex, team.length, direction);
        if ((team[next].phase == Fighter.PHASE_DEAD) && (!team[next].canRevive)) {
            next = findNextAlive(team, next, direction);
        }

        return next;
    }

    /**
     * Gives a 50 percent skill chance, drawing from all of the member's skills.
     */
    public final void chooseAction(Fighter member) {
        chooseActionWith(member, ((int[]) null), 50);
    }

    /**
     * The default target is a random index into the party (getOpponents(2, 1)). If the member has
     * skills and rollChance(skillChance) passes, a skill is drawn at random or from possibleSkills
     * via findSkill. A kind-2 skill retargets to a random index on the enemy side. Without a skill
     * the action is kind 0 with code 0.
     */
    public final void chooseActionWith(Fighter member, int[] possibleSkills, int skillChance) {
        int target = UiUtil.randomRange(0, getOpponents(2, 1).length - 1);
        if ((member.stats.skills != null) && (UiUtil.rollChance(skillChance))) {
            Skill s = null;
            int index;
            if (possibleSkills == null) {
                index = UiUtil.randomRange(0, member.stats.skills.length - 1);
                s = member.stats.skills[index];
            } else {
                index = UiUtil.pickRandom(possibleSkills);
                s = member.stats.findSkill(index);
            }

            if (s.kind == 2) {
                target = UiUtil.randomRange(0, getTeam(2).length - 1);
            }

            member.setState(target, s.kind, s.code);
        } else {
            member.setState(target, 0, 0);
        }
    }

    /**
     * Scans the rows "0" to "count-1" of /res/fight/monster.txt for one whose column 0 equals id,
     * and returns null if none matches. Columns 1-6 and 12 build the fighter and its role; columns
     * 7-10 are expressions evaluated with g bound to level to set four stats, after which the
     * vitals are restored.
     */
    private final Fighter loadFighter(int id, int level) {
        ConfigFile reader = ConfigFile.open("/res/fight/monster.txt");
        Fighter member = null;

        int length = reader.getInt("count");
        String[] buffer = null;
        for (int loop = 0; loop < length; loop++) {
            buffer = reader.getStrings(Integer.toString(loop));
            if (Integer.parseInt(buffer[0]) == id) {
                member = new Fighter(this.owner, buffer[2], buffer[1], Integer.parseInt(buffer[3]) == 1);

                member.rewardTier = Integer.parseInt(buffer[12]);
                member.stats = Role.createCustomRole(id, buffer[4], level, (int[]) UiUtil.parseIntOrGrid(buffer[6]));

                member.elementType = Integer.parseInt(buffer[5]);

                // Any failure in evaluation is swallowed, and the fighter is still returned with
                // whatever stats were already set.
                try {
                    ArgReader parser = new ArgReader();
                    Hashtable scope = new Hashtable();
                    scope.put("g", new IntValue(level));

                    member.stats.setStat(1, 0, ((IntValue) parser.eval(buffer[7], scope)).value);

                    member.stats.setStat(2, 0, ((IntValue) parser.eval(buffer[8], scope)).value);

                    member.stats.setStat(3, 0, ((IntValue) parser.eval(buffer[9], scope)).value);

                    member.stats.setStat(4, 0, ((IntValue) parser.eval(buffer[10], scope)).value);

                    member.stats.restoreVitals();

                    scope.clear();
                } catch (Exception e) {
                }
                break;
            }
        }

        return member;
    }

    /**
     * The first loop reads the allies cache directly, so getTeam(1) must already have run. It
     * returns held items to the inventory and lifts allies at 0 HP to 1. The party then loses its
     * effects and bonuses and learns the next skill after each skill it knows.
     */
    public final void prepareFighters() {
        int i;
        for (i = 0; i < this.allies.length; i++) {
            if (this.allies[i].itemInUse != null) {
                this.owner.game.inventory.addItem(this.allies[i].itemInUse, 1);
            }
            if (this.allies[i].stats.getCurHp() == 0) {
                this.allies[i].stats.changeHp(1);
            }

        }

        Fighter[] team = getTeam(1);
        for (i = 0; i < team.length; i++) {
            team[i].clearEffects();
            team[i].stats.clearBonuses();
            Skill[] temp;
            Skill next;
            if ((temp = team[i].stats.skills) != null) {
                for (int j = 0; j < temp.length; j++) {
                    if ((temp[j] != null) && ((next = temp[j].getNextSkill()) != null)) {
                        team[i].stats.learnSkill(next.code);
                    }
                }
            }
        }
    }

    /**
     * Nulls the owner as well, so no method that uses the owner or fighters can be called
     * afterwards.
     */
    public final void release() {
        this.fighters = null;
        this.allies = null;
        this.enemies = null;
        this.turnOrder = ((int[][]) null);
        this.owner = null;

        System.gc();
    }

    /**
     * Returns the fighter of the row before turnIndex, the one that acted most recently, or null
     * while turnIndex is 0; turnIndex equal to the length still maps to the last row.
     */
    public final Fighter getPreviousFighter() {
        Fighter result = null;

        if ((this.turnIndex <= this.turnOrder.length) && (this.turnIndex - 1 >= 0)) {
            result = findBySlot(this.turnOrder[(this.turnIndex - 1)][0], this.turnOrder[(this.turnIndex - 1)][2]);
        }

        return result;
    }
}
