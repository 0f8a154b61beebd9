/*
 * Tracks quest progress as pairs of mission id and state code: one current task in currentTask and
 * up to 100 others in taskStates. State 0 reads as not taken, 3 accepted, 4 collecting and 5
 * finished. The tasks array caches Mission objects; getTask fills it lazily and it grows or
 * shrinks by copying. acceptTask, activateTask and beginCollecting move a task forward and hand
 * out items through the game inventory. rollDropItems drops needed items after fights, and
 * completeTask pays rewards, takes items back and stores the final state. Only the two state
 * arrays are saved by writeTo and restored by readFrom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class QuestManager {
    private GameManager game;
    /**
     * Cache of loaded Mission objects, null when empty; codes stay unique because addTask skips
     * duplicates.
     */
    private Mission[] tasks;
    /**
     * The id slot holds 0 when there is no current task, and state 5 marks it finished.
     */
    public int[] currentTask;  //当前任务[0]任务Id [1]状态 3 接了，但没捡道具 4 已经捡好道具，正在执行任务，还没到地点
    /**
     * 100 rows of {missionId, state}, where a row with id 0 is free. putTaskState fills rows front
     * to back and nothing here resets a row's id, so used rows stay at the start.
     */
    public int[][] taskStates;

    public QuestManager(GameManager game) {
        this.game = game;
        this.currentTask = new int[2];
        this.taskStates = new int[100][2];
    }

    /**
     * A task is offered if it is one of the fixed ids listed first. Otherwise it must not be in
     * progress, and either its predecessor (missionId - 1) must sit in taskStates and be finished
     * per isTaskFinished, or its own state must be -100. For example, mission 12 opens once a row
     * holds 11 and 11 is finished.
     */
    public final boolean isAvailable(int missionId) {
        if (missionId == 208 || missionId == 201 || missionId == 209 || missionId == 214 || missionId == 213 || missionId == 212 || missionId == 220) {
            return true;
        }

        // Accepted but unfinished tasks are not offered again; finished ones fall through to the
        // predecessor check.
        if (this.isTaskActive(missionId) && !this.isTaskFinished(missionId)) {
            return false;
        }

        int index;
        for (index = 0; index < 100; ++index) {
            if (this.taskStates[index][0] == missionId - 1 && this.isTaskFinished(this.taskStates[index][0])) {
                return true;
            }
        }

        if (this.getTaskState(missionId) == -100) {
            return true;
        }
        return false;
    }

    //掉任务道具
    public final Equipment[] rollDropItems(int[] enemyIds, int extra) {
        // Each defeated enemy id is checked against the quest tied to it: 101 feeds quest 208,
        // 114, 105 and 123 feed quest 13, and 104 feeds quest 213. If that quest is active and
        // unfinished, its needGoods are rolled in order and the first that passes drops. Each
        // enemy therefore gives at most one item.
        Equipment[] result = null;
        if (enemyIds == null) {
            return null;
        } else {
            Vector drops = new Vector();
            Equipment item = null;

            Mission mission;
            int i;
            for (i = 0; i < enemyIds.length; ++i) {
                if (enemyIds[i] == 101) {
                    if (this.isTaskActive(208) && !this.isTaskFinished(208)) {
                        mission = this.getTask(208);
                        if (mission.needGoods != null) {
                            for (int j = 0; j < mission.needGoods.length; ++j) {
                                // Each needed item gets its own roll, passing when randomRange
                                // returns 80 or less; the break stops at the first success.
                                if (UiUtil.randomRange(0, 100) <= 80) {
                                    drops.addElement(Inventory.findItem(mission.needGoods[j][0], mission.needGoods[j][1]));
                                    break;
                                }
                            }
                        }
                    }
                } else if (enemyIds[i] == 114 || enemyIds[i] == 105 || enemyIds[i] == 123) {
                    if (this.isTaskActive(13) && !this.isTaskFinished(13)) {
                        mission = this.getTask(13);
                        if (mission.needGoods != null) {
                            for (int j = 0; j < mission.needGoods.length; ++j) {
                                if (UiUtil.randomRange(0, 100) <= 80) {
                                    drops.addElement(Inventory.findItem(mission.needGoods[j][0], mission.needGoods[j][1]));
                                    break;
                                }
                            }
                        }
                    }
                } else if (enemyIds[i] == 104 && this.isTaskActive(213) && !this.isTaskFinished(213)) {
                    mission = this.getTask(213);
                    if (mission.needGoods != null) {
                        for (int j = 0; j < mission.needGoods.length; ++j) {
                            if (UiUtil.randomRange(0, 100) <= 80) {
                                drops.addElement(Inventory.findItem(mission.needGoods[j][0], mission.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            }

            // With no drops, result stays null rather than becoming an empty array.
            if (drops.size() > 0) {
                result = new Equipment[drops.size()];
                for (i = 0; i < drops.size(); ++i) {
                    GameManager.printMessage(new StringBuffer().append("掉任务物品").append(((Equipment) drops.elementAt(i)).name).toString());
                    result[i] = (Equipment) drops.elementAt(i);
                }
            }

            return result;
        }
    }

    /**
     * Appends by copying into an array one longer, ignoring a code that is already cached. With
     * tasks null the copy loop runs zero times and the new array holds only toAdd.
     */
    public final void addTask(Mission toAdd) {
        if (this.hasTask(toAdd.code)) {
            return;
        }

        Mission[] tasksTemp = new Mission[(this.tasks == null ? 0 : this.tasks.length) + 1];
        int i = 0;

        while (i < tasksTemp.length - 1) {
            tasksTemp[i] = this.tasks[i];
            ++i;
        }

        tasksTemp[i] = toAdd;
        this.tasks = null;
        this.tasks = tasksTemp;
    }

    /**
     * After this, methods that read currentTask or taskStates need those arrays set again first,
     * for example through readFrom.
     */
    public final void reset() {
        this.taskStates = null;
        this.currentTask = null;
        this.tasks = null;
    }

    /**
     * Copies every entry except toRemove into an array one shorter. This only fits because hasTask
     * confirmed the code is present and addTask keeps codes unique. Removing the last entry sets
     * tasks to null, so getTaskCount returns 0.
     */
    public final void removeTask(int toRemove) {
        if (!this.hasTask(toRemove)) {
            return;
        }

        if (this.tasks.length == 1) {
            this.tasks = null;
            return;
        }

        Mission[] tasksTemp = new Mission[this.tasks.length - 1];
        int index = 0;
        int i = 0;

        while (i < this.tasks.length) {
            if (this.tasks[i].code != toRemove) {
                tasksTemp[index] = this.tasks[i];
                ++index;
            }
            ++i;
        }
        this.tasks = null;
        this.tasks = tasksTemp;
    }

    //获得任务总数
    public final int getTaskCount() {
        return this.tasks == null ? 0 : this.tasks.length;
    }

    public final boolean hasTask(int toCheck) {
        if (this.tasks == null) {
            return false;
        }

        int i = 0;

        while (i < this.tasks.length) {
            if (this.tasks[i].code == toCheck) {
                return true;
            }
            ++i;
        }

        return false;
    }

    //更改任务状态
    public final void setTaskState(int missionId, int missionState) {
        // The update goes to currentTask when missionId is the current one; otherwise it goes into
        // taskStates, claiming a free row if needed.
        if (this.currentTask[0] == missionId) {
            this.currentTask[1] = missionState;    //设置任务状态
        } else {
            this.putTaskState(this.taskStates, missionId, missionState);
        }
    }

    //读取任务状态
    public final int getTaskState(int missionId) {
        if (this.currentTask[0] == missionId) {
            return this.currentTask[1];
        } else {
            // Returns 0 when the id is neither current nor in the table.
            return this.findTaskState(this.taskStates, missionId);
        }
    }

    //查找存储任务的taskstates矩阵中是否有missionId
    public final int findTaskState(int[][] taskStates, int missionId) {
        // Returns the state of the first matching row, or 0 when none matches. A missionId of 0
        // matches a free row and also yields 0.
        for (int i = 0; i < taskStates.length; ++i) {
            if (taskStates[i][0] == missionId)
                return taskStates[i][1];
        }
        return 0;
    }

    /**
     * Stops at the first row that is free or already holds missionId. Rows fill front to back, so
     * reaching a free row means the id is not stored yet and the row is claimed. Returns false
     * only when all 100 rows hold other ids.
     */
    public final boolean putTaskState(int[][] states, int missionId, int missionState) {
        for (int i = 0; i < states.length; ++i) {
            if (states[i][0] == 0) {
                states[i][0] = missionId;
                states[i][1] = missionState;
                return true;
            }

            if (states[i][0] == missionId) {
                states[i][1] = missionState;
                return true;
            }
        }

        GameManager.printMessage("没有这个任务");
        return false;
    }

    /**
     * state picks where to look, not a state value: 0 checks the current task and 1 the table.
     * Either returns true when a non-zero state is stored there, and any other value returns
     * false.
     */
    public final boolean checkTaskState(int missionId, int state) {
        switch (state) {
            case 0:
                if (this.currentTask[0] == missionId && this.currentTask[1] != 0) {
                    return true;
                }
                break;
            case 1:
                if (this.findTaskState(this.taskStates, missionId) != 0) {
                    return true;
                }
        }

        return false;
    }

    /**
     * True when the task has a non-zero state as the current task or in the table. Unlike
     * getTaskState, it still checks the table when the id is current but its state is 0.
     */
    public final boolean isTaskActive(int missionId) {
        if (this.currentTask[0] == missionId && this.currentTask[1] != 0) {
            return true;
        } else {
            if (this.findTaskState(this.taskStates, missionId) != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * type 0 makes toAccept the current task in state 3, dropping the previous current task from
     * the cache and overwriting its slot. type 1 stores state 3 in the table. Task items are given
     * unless missType is 11; for type 1 only when the table accepts the row.
     */
    public final void acceptTask(int toAccept, int type) {
        switch (type) {
            case 0: {
                if (this.currentTask[0] != 0) {
                    this.removeTask(this.currentTask[0]);
                }

                this.currentTask[0] = toAccept;
                this.currentTask[1] = 3;
                Mission mission = this.getTask(toAccept);
                // Here the inventory is refreshed before the items are added, whereas activateTask
                // refreshes after adding them.
                this.game.inventory.refresh();
                if (mission.missType != 11 && mission.taskGoods != null) {
                    for (int i = 0; i < mission.taskGoods.length; ++i) {
                        this.game.inventory.addItemById(mission.taskGoods[i][1], mission.taskGoods[i][0], mission.taskGoods[i][2]);
                    }
                }
                break;
            }
            case 1: {
                if (this.putTaskState(this.taskStates, toAccept, 3)) {
                    Mission mission = this.getTask(toAccept);
                    this.game.inventory.refresh();
                    if (mission.missType != 11 && mission.taskGoods != null) {
                        for (int i = 0; i < mission.taskGoods.length; ++i) {
                            this.game.inventory.addItemById(mission.taskGoods[i][1], mission.taskGoods[i][0], mission.taskGoods[i][2]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like acceptTask, but the slot comes from mission.kind: kind 0 uses currentTask and any
     * other kind uses the table. The inventory is refreshed once at the end.
     */
    public final void activateTask(int missionId) {
        Mission mission = this.getTask(missionId);
        if (mission.kind == 0) {
            if (this.currentTask[0] != 0) {
                this.removeTask(this.currentTask[0]);
            }
            this.currentTask[0] = missionId;//accept 但还未收集道具，state 为3
            this.currentTask[1] = 3;
            this.addTask(mission);

            if (mission.missType != 11 && mission.taskGoods != null) {
                for (int i = 0; i < mission.taskGoods.length; ++i) {
                    this.game.inventory.addItemById(mission.taskGoods[i][1], mission.taskGoods[i][0], mission.taskGoods[i][2]);
                }
            }
        } else {
            if (this.putTaskState(this.taskStates, missionId, 3)) {
                this.addTask(mission);
            }

            // Unlike the table branch of acceptTask, items are given here whatever putTaskState
            // returns.
            if (mission.missType != 11 && mission.taskGoods != null) {
                for (int i = 0; i < mission.taskGoods.length; ++i) {
                    this.game.inventory.addItemById(mission.taskGoods[i][1], mission.taskGoods[i][0], mission.taskGoods[i][2]);
                }
            }
        }

        this.game.inventory.refresh();
    }

    /**
     * Moves a task to state 4 and gives its needGoods unless missType is 2. kind 0 replaces the
     * current task as activateTask does. Other kinds update or add a table row, and get items only
     * when that succeeds.
     */
    public final void beginCollecting(int missionId) {
        Mission mission = this.getTask(missionId);
        if (mission.kind == 0) {
            if (this.currentTask[0] != 0) {
                this.removeTask(this.currentTask[0]);
            }
            this.currentTask[0] = missionId;
            this.currentTask[1] = 4;
            if (mission.missType != 2 && mission.needGoods != null) {
                for (int i = 0; i < mission.needGoods.length; ++i) {
                    this.game.inventory.addItemById(mission.needGoods[i][1], mission.needGoods[i][0], mission.needGoods[i][2]);
                }
            }
        } else if (this.putTaskState(this.taskStates, missionId, 4) && mission.missType != 2 && mission.needGoods != null) {
            for (int i = 0; i < mission.needGoods.length; ++i) {
                this.game.inventory.addItemById(mission.needGoods[i][1], mission.needGoods[i][0], mission.needGoods[i][2]);
            }
        }
    }

    /**
     * type picks the slot as in checkTaskState, but the test is for state 5 (finished).
     */
    public final boolean checkTaskDone(int missionId, int type) {
        switch (type) {
            case 0:
                if (this.currentTask[0] == missionId && this.currentTask[1] == 5) {
                    return true;
                }
                break;
            case 1:
                if (this.findTaskState(this.taskStates, missionId) == 5) {
                    return true;
                }
        }

        return false;
    }

    //判断任务是否已经完成 state 5代表任务完成
    public final boolean isTaskFinished(int missionId) {
        // When missionId is the current task only currentTask counts, even if a table row for the
        // same id holds 5.
        if (this.currentTask[0] == missionId) {
            if (this.currentTask[1] == 5) {
                return true;
            } else {
                return false;
            }
        } else {
            if (this.findTaskState(this.taskStates, missionId) == 5) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same lookup order as isTaskFinished, but tests for state 4, which beginCollecting sets.
     */
    public final boolean isCollecting(int missionId) {
        if (this.currentTask[0] == missionId) {
            if (this.currentTask[1] == 4) {
                return true;
            }

        } else if (this.findTaskState(this.taskStates, missionId) == 4) {
            return true;
        }
        return false;
    }

    //获得任务详情
    public final Mission getTask(int missionId) {
        // Returns the cached Mission with this code. A cached entry with a null name is reloaded
        // through Mission.load on each call and left in the cache unchanged. An id that is not
        // cached is loaded and added, so a lookup can grow tasks.
        for (int i = 0; i < this.getTaskCount(); ++i) {
            if (this.tasks[i].code == missionId) {
                if (this.tasks[i].name == null) {
                    GameManager.printMessage("读取任务出错 ");
                    return Mission.load(missionId);
                } else {
                    return this.tasks[i];
                }
            }
        }

        //如果任务列表没有找到该任务，从数据库中读取并登记入任务列表
        Mission mission = Mission.load(missionId);
        this.addTask(mission);
        return mission;
    }

    public final int getCurrentTaskId() {
        // Reports -1 when no positive id is current.
        if (this.currentTask[0] > 0) {
            return this.currentTask[0];
        }
        return -1;
    }

    /**
     * missionState picks a list: 0 returns the current task alone, and 1 returns every table task
     * with a non-zero state that is not finished. Case 1 counts in one pass and fills in a second
     * using the same test, so the array is exactly sized. It returns null when nothing matches, as
     * case 0 does with no current task.
     */
    public final Mission[] getTasksByState(int missionState) {
        int i;
        switch (missionState) {
            case 0:
                if (this.currentTask[0] > 0) {
                    Mission[] current = new Mission[1];
                    current[0] = this.getTask(this.currentTask[0]);
                    return current;
                }
                break;
            case 1:
                int count = 0;
                for (i = 0; i < this.taskStates.length; ++i) {
                    if (this.taskStates[i][0] > 0 && this.checkTaskState(this.taskStates[i][0], 1) && !this.checkTaskDone(this.taskStates[i][0], 1)) {
                        ++count;
                    }
                }

                if (count <= 0) {
                    return null;
                } else {
                    Mission[] missions = new Mission[count];
                    i = 0;

                    for (int j = 0; j < this.taskStates.length; ++j) {
                        if (this.taskStates[j][0] > 0 && this.checkTaskState(this.taskStates[j][0], 1) && !this.checkTaskDone(this.taskStates[j][0], 1)) {
                            missions[i] = this.getTask(this.taskStates[j][0]);
                            ++i;
                        }
                    }

                    return missions;
                }
            default:
                return null;
        }

        return null;
    }

    /**
     * Pays money, splits experience, gives prize items and takes back task and needed items,
     * adding a message line for each step. The lines are then shown in a Cutscene.
     */
    public final void completeTask(int missionId) {
        Mission mission = this.getTask(missionId); //获得当前任务的详情
        Vector messages = new Vector();
        messages.addElement("恭喜完成任务:" + mission.name);

        //金钱和经验奖励处理
        int exp;
        if (mission.money > 0) {
            messages.addElement("奖励金钱:" + mission.money);
            this.game.inventory.addMoney(mission.money);
        }

        int count;  //参与任务人数
        if (mission.exp > 0) {
            exp = mission.exp;
            if ((count = GameManager.party.size()) > 1) {
                // Experience is split with integer division: 100 exp in a party of 3 gives each
                // member 33, and the remainder is lost.
                exp /= count;
                messages.addElement("每人奖励经验:" + exp);
            } else {
                messages.addElement("奖励经验:" + exp);
            }

            Role role = null;

            for (int i = 0; i < GameManager.party.size(); ++i) {
                // A level-up line is added only for members whose addExp returns true.
                if ((role = GameManager.party.getRole(GameManager.party.memberIds[i])) != null && role.addExp(exp)) {
                    messages.addElement(GameManager.party.getRole(GameManager.party.memberIds[i]).name + "升级到" + GameManager.party.getRole(GameManager.party.memberIds[i]).getLevel() + "级");
                }
            }
        }

        int i;
        //任务物品奖励处理
        if (mission.prizeGoods != null) {
            for (i = 0; i < mission.prizeGoods.length; ++i) {
                messages.addElement("奖励物品:" + Inventory.findItem(mission.prizeGoods[i][0], mission.prizeGoods[i][1]).name + "X" + mission.prizeGoods[i][2]);
                this.game.inventory.addItemById(mission.prizeGoods[i][1], mission.prizeGoods[i][0], mission.prizeGoods[i][2]);
            }
        }

        if (mission.taskGoods != null) {
            for (i = 0; i < mission.taskGoods.length; ++i) {
                this.game.inventory.removeItem(mission.taskGoods[i][1], mission.taskGoods[i][0], mission.taskGoods[i][2]);
            }
        }

        if (mission.needGoods != null) {
            System.out.println("完成任务开始移除任务需要物品");
            for (i = 0; i < mission.needGoods.length; ++i) {
                this.game.inventory.removeItem(mission.needGoods[i][1], mission.needGoods[i][0], mission.needGoods[i][2]);
            }
        }

        String[] lines = new String[messages.size()];

        for (i = 0; i < messages.size(); ++i) {
            lines[i] = (String) messages.elementAt(i);
        }

        // Non-looping tasks keep state 5, so isTaskFinished stays true. Looping ones go back to 0,
        // read as not taken and can be accepted again.
        if (mission.loop == 0) {
            this.game.quests.setTaskState(missionId, 5);
        } else {
            this.game.quests.setTaskState(missionId, 0);
        }

        // The Mission leaves the cache; getTask reloads it if it is asked for again.
        this.removeTask(missionId);
        Cutscene dialog = new Cutscene();
        dialog.lines = lines;
        dialog.mode = 1;
        dialog.kind = 2;
        // Without a current scene the messages are built but not shown.
        if (this.game.currentScene != null) {
            this.game.currentScene.showMenu(dialog);
        }

    }

    /**
     * Reads currentTask, then taskStates, matching the order writeTo uses. Errors are printed and
     * not rethrown, so a failure after the first read leaves currentTask already replaced. The
     * tasks cache is not restored and refills through getTask.
     */
    public static final void readFrom(DataInputStream stream, QuestManager manager) {
        try {
            manager.currentTask = StreamCodec.readInts(stream);	//读取当前任务
            manager.taskStates = StreamCodec.readMatrix(stream);	//读取任务状态表
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes only the two state arrays; Mission objects are rebuilt from their ids when getTask is
     * called after loading.
     */
    public static final void writeTo(DataOutputStream stream, QuestManager manager) {
        try {
            StreamCodec.writeInts(stream, manager.currentTask);
            StreamCodec.writeMatrix(stream, manager.taskStates);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
