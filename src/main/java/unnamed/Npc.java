/*
 * Defines the non-player characters on a map, built from per-map text config files or through one
 * of the five constructors. On each tick, onTick either keeps the NPC standing, walks it between
 * two waypoints, or lets it wander, depending on moveMode. It also records whether the player's
 * sprite overlaps it, and handleKey uses that flag on key 19 to open a task menu or fire a reward
 * selection. Visibility depends on film-id ranges, quest-code ranges and hideAfterId, read from
 * the static NpcSprite.sharedAnim and the shared filmChecked flag. render draws a task marker icon
 * above visible NPCs. The movement methods share the idleTimer countdown and the pathIndex cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends MapSprite {
	/**
	 * Static, so it is shared by every NPC. Once render has revealed any NPC through a task range,
	 * setVisible hides all NPCs that carry task ranges.
	 */
	private static boolean filmChecked = false;
	/**
	 * Countdown consumed by isIdleTimeUp. Each call lowers it by one, so 60 gives a pause of
	 * roughly 60 ticks before the NPC moves or turns.
	 */
	private int idleTimer = 60;
	/**
	 * Index of the current waypoint in path. walkPath and moveAlongPath both use it.
	 */
	private int pathIndex = 0;
	public boolean pathDone;
	private boolean inRange;
	/**
	 * taskIds and rewards are parallel arrays: rewards[j] belongs to taskIds[j] in tryStartTask
	 * and pickRewardIndex.
	 */
	private int[] taskIds;
	private int[] rewards;
	/**
	 * Positive values keep the NPC hidden until NpcSprite.sharedAnim.id is greater than this value
	 * (see setVisible).
	 */
	private int hideAfterId;
	/**
	 * One flag per facing 0..3, read by applyDirection. The loader fills it only for sprite-file
	 * NPCs.
	 */
	public boolean[] dirEnabled;
	public int type = 0;
	/**
	 * Selects the onTick behaviour: 0 stands still, 1 patrols path, 2 wanders, 5 only logs, and
	 * any other value does nothing.
	 */
	public int moveMode = 0;
	/**
	 * Two waypoints {x, y}, built from the four "move" integers. walkPath shrinks them when the
	 * NPC hits a tile.
	 */
	public int[][] path = null;
	/**
	 * Flat list of inclusive film-id pairs [lo0, hi0, lo1, hi1, ...]. The NPC is hidden while
	 * sharedAnim.id falls inside any pair.
	 */
	public int[] unvisibleRanges = null;
	private int tick = 0;
	/**
	 * Flat list of inclusive quest-code pairs, used by hasUnvisibleTask.
	 */
	private int[] unvisibleTaskRanges = null;
	/**
	 * Horizontal strip of 8 equal icon frames. iconOffset picks the frame that drawIcon shows, and
	 * iconTick paces the animation.
	 */
	public Image icon = UiUtil.loadImage("/res/map/misc/icn.png");
	public int iconOffset = 0;
	public int iconTick = 0;
	/**
	 * Task ids for which a type 1 NPC shows its icon while that task is current.
	 */
	private int[] iconMapIds;

	/**
	 * Builds a directional sprite NPC from files under /res/npc/. The state argument becomes
	 * moveMode, and hideAfterId is assigned before setVisible(true) so the hide rule can already
	 * apply.
	 */
	public Npc(MapScene mapScene, int i, int x, int y, int direction, int state, String npcSpriteFile,
			String actionFile, int[] rewards, int[] taskIds, int hideAfterId, int type, int[] iconMapIds) {
		super(mapScene, "/res/npc/" + actionFile, "/res/npc/" + npcSpriteFile);
		this.x = x;
		this.y = y;
		this.id = i;
		setPosition(x, y);
		this.type = type;
		this.iconMapIds = iconMapIds;
		setFacing(direction);
		this.hideAfterId = hideAfterId;
		System.out.println("id" + i + "vvv" + hideAfterId);
		setVisible(true);
		hasDirections = true;
		this.moveMode = state;
		this.rewards = rewards;
		this.taskIds = taskIds;
		step = 4;
		// Save points do not block the player's movement.
		if (npcSpriteFile.equals("savepoint.png")) {
			blocksMovement = false;
		}
	}

	public Npc(MapScene mapScene, int i, int x, int y, int direction, String npcSpriteFile, String actionFile) {
		super(mapScene, actionFile, npcSpriteFile);
		this.x = x;
		this.y = y;
		this.id = i;
		setPosition(x, y);
		hasDirections = true;
		setFacing(direction);
		setVisible(true);
		step = 4;
	}

	/**
	 * Directional NPC with fixed set to true and no moveMode, so onTick treats it as mode 0.
	 */
	public Npc(MapScene mapScene, int i, int x, int y, String npcSpriteFile, String actionFile) {
		super(mapScene, actionFile, npcSpriteFile);
		this.x = x;
		this.y = y;
		this.id = i;
		setPosition(x, y);
		hasDirections = true;
		fixed = true;
		setVisible(true);
	}

	/**
	 * Builds an NPC from one image split into a cols x rows grid. For example, a 96x128 image with
	 * cols 3 and rows 4 gives 32x32 frames. direction is used here as a frame index, and these
	 * NPCs never block movement.
	 */
	public Npc(MapScene mapScene, int i, int x, int y, int direction, int state, Image image, int cols, int rows,
			int[] rewards, int[] taskIds, int hideAfterId, int type, int[] iconMapIds) {
		super(mapScene, image, image.getWidth() / cols, image.getHeight() / rows);
		this.x = x;
		this.y = y;
		this.id = i;
		setPosition(x, y);
		hasDirections = false;
		this.cols = cols;
		this.rows = rows;
		setFrame(direction);
		this.hideAfterId = hideAfterId;
		setVisible(true);
		this.moveMode = state;
		this.rewards = rewards;
		this.taskIds = taskIds;
		this.iconMapIds = iconMapIds;
		this.type = type;
		step = 4;
		blocksMovement = false;
	}

	public Npc(MapScene mapScene, String spriteFile, String actionFile, int id) {
		super(mapScene, spriteFile, actionFile);
		this.id = id;
		step = 4;
		hasDirections = true;
		setVisible(true);
	}

	public final boolean isBlocked(int i) {
		return false;
	}

	/**
	 * Reads /res/data/npc/<mapId>.txt and returns one NPC per entry. Returns null if the file is
	 * missing, count is 0, or any parse or lookup throws.
	 */
	public static final Npc[] loadNpcs(MapScene mapScene, int mapId) {
		try {
			ConfigFile configFile = ConfigFile.open("/res/data/npc/" + mapId + ".txt");
			if (configFile == null) {
				return null;
			} else if (configFile.getInt("count") == 0) {
				return null;
			} else {
				Npc[] npcs = new Npc[configFile.getInt("count")];
				Image image = null;

				for (int i = 0; i < npcs.length; i++) {
					// Comma-separated fields: 0 id, 1 x, 2 y, 3 direction, 4 moveMode, 5 image or
					// sprite file. Field 6 is "null" for grid NPCs, otherwise it is the action
					// file.
					String[] arr = configFile.getStrings(i + "");
					int[] talks = null;
					int[] taskIds = null;
					if (!configFile.getString("talk" + i).equals("false")) {
						talks = configFile.getInts("talk" + i);
					}
					if (!configFile.getString("task" + i).equals("false")) {
						taskIds = configFile.getInts("task" + i);
					}
					// "unvisbleFilm" holds pairs such as "3|7,10|12", which are flattened to [3,
					// 7, 10, 12]. Slot k*2+m places the m-th number of the k-th pair.
					String str = configFile.getString("unvisbleFilm" + i);
					int[] arr1 = null;
					if (str != null && !str.equals("false")) {
						String[] arr4 = null;
						arr4 = UiUtil.split(str, ",");

						arr1 = new int[arr4.length * 2];
						for (int k = 0; k < arr4.length; k++) {
							String[] arr5 = UiUtil.split(arr4[k], "|");

							for (int m = 0; m < arr5.length; m++) {
								arr1[(k * 2) + m] = Integer.parseInt(arr5[m]);
							}
						}

					}
					// Same pair format as the film ranges, but matched against quest codes
					// instead.
					String taskRangeText = configFile.getString("unvisbleTaskSub" + i);
					int[] arr11 = null;
					if (taskRangeText != null && !taskRangeText.equals("false")) {
						String[] arr2 = null;
						arr2 = UiUtil.split(taskRangeText, ",");

						arr11 = new int[arr2.length * 2];
						for (int k = 0; k < arr2.length; k++) {
							String[] arr5 = UiUtil.split(arr2[k], "|");

							for (int m = 0; m < arr5.length; m++) {
								arr11[(k * 2) + m] = Integer.parseInt(arr5[m]);
							}
						}

					}
					String[] parts;
					int[] movePoints;
					// Grid layout: 7 cols, 8 rows, 9 hideAfterId, 10 type, 11 pipe-separated
					// iconMapIds.
					if (arr[6].equals("null")) {
						image = UiUtil.loadImage("/res/npc/" + arr[5]);
						movePoints = new int[(parts = UiUtil.split(arr[11], "|")).length];

						for (int k = 0; k < movePoints.length; k++) {
							movePoints[k] = Integer.parseInt(parts[k]);
						}

						npcs[i] = new Npc(mapScene, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
								Integer.parseInt(arr[2]), Integer.parseInt(arr[3]), Integer.parseInt(arr[4]), image,
								Integer.parseInt(arr[7]), Integer.parseInt(arr[8]), talks, taskIds,
								arr.length > 9 ? Integer.parseInt(arr[9]) : 0, Integer.parseInt(arr[10]), movePoints);
						if (!arr[12].equals("false")) {
							Integer.parseInt(arr[12]);
						}
					} else {
						// Sprite layout: 7 hideAfterId, 8 type, 9 pipe-separated iconMapIds.
						movePoints = new int[(parts = UiUtil.split(arr[9], "|")).length];

						for (int k = 0; k < movePoints.length; k++) {
							movePoints[k] = Integer.parseInt(parts[k]);
						}

						npcs[i] = new Npc(mapScene, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
								Integer.parseInt(arr[2]), Integer.parseInt(arr[3]), Integer.parseInt(arr[4]), arr[5],
								arr[6], talks, taskIds, arr.length > 7 ? Integer.parseInt(arr[7]) : 0,
								Integer.parseInt(arr[8]), movePoints);
						if (!arr[10].equals("false")) {
							Integer.parseInt(arr[10]);
						}
						npcs[i].dirEnabled = new boolean[4];
						String[] arr6 = null;
						// "dir" lists four flags, and only "t" enables a facing. If the key is
						// "false", every flag stays false and applyDirection keeps the current
						// facing.
						if (!configFile.getString("dir" + i).equals("false")) {
							arr6 = configFile.getStrings("dir" + i);

							for (int k = 0; k < 4; k++) {
								npcs[i].dirEnabled[k] = arr6[k].equals("t");
							}
						}
					}

					// Film ranges win: task ranges are stored only when there are no film ranges.
					if (arr1 != null) {
						npcs[i].unvisibleRanges = arr1;
					} else if (arr11 != null) {
						npcs[i].unvisibleTaskRanges = arr11;
					}

					// "move" must hold at least four integers, x0 y0 x1 y1, which form the two
					// patrol waypoints.
					int[] pathNodes = configFile.getString("move" + i).equals("false") ? null
							: configFile.getInts("move" + i);
					if (pathNodes != null) {
						npcs[i].path = new int[][] { { pathNodes[0], pathNodes[1] }, { pathNodes[2], pathNodes[3] } };
					}

					// Called again now that the ranges are set. The constructor's call ran before
					// they existed, so only this call applies the range hiding.
					npcs[i].setVisible(true);
				}

				return npcs;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads cutscene NPCs from /res/film/npc<mapId>.txt using the same field layout as loadNpcs,
	 * but without visibility ranges or facing flags. There is no exception guard, so a malformed
	 * file throws to the caller.
	 */
	public static final Npc[] loadFilmNpcs(MapScene mapScene, int mapId) {
		int[] talks = null;
		int[] taskIds = null;
		int[] movePoints = null;
		Image image = null;

		ConfigFile configFile;
		if ((configFile = ConfigFile.open("/res/film/npc" + mapId + ".txt")) != null) {
			if (configFile.getInt("count") == 0) {
				return null;
			} else {
				Npc[] npcs = new Npc[configFile.getInt("count")];

				for (int i = 0; i < npcs.length; i++) {
					String[] arr = configFile.getStrings(i + "");
					talks = null;
					taskIds = null;
					if (!configFile.getString("talk" + i).equals("false")) {
						talks = configFile.getInts("talk" + i);
					}
					if (!configFile.getString("task" + i).equals("false")) {
						taskIds = configFile.getInts("task" + i);
					}

					String[] parts;
					if (arr[6].equals("null")) {
						image = UiUtil.loadImage("/res/npc/" + arr[5]);
						movePoints = new int[(parts = UiUtil.split(arr[11], "|")).length];

						for (int k = 0; k < movePoints.length; k++) {
							movePoints[k] = Integer.parseInt(parts[k]);
						}

						npcs[i] = new Npc(mapScene, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
								Integer.parseInt(arr[2]), Integer.parseInt(arr[3]), Integer.parseInt(arr[4]), image,
								Integer.parseInt(arr[7]), Integer.parseInt(arr[8]), talks, taskIds,
								arr.length > 9 ? Integer.parseInt(arr[9]) : 0, Integer.parseInt(arr[10]), movePoints);
					} else {
						movePoints = new int[(parts = UiUtil.split(arr[9], "|")).length];

						for (int k = 0; k < movePoints.length; k++) {
							movePoints[k] = Integer.parseInt(parts[k]);
						}

						npcs[i] = new Npc(mapScene, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
								Integer.parseInt(arr[2]), Integer.parseInt(arr[3]), Integer.parseInt(arr[4]), arr[5],
								arr[6], talks, taskIds, arr.length > 7 ? Integer.parseInt(arr[7]) : 0,
								Integer.parseInt(arr[8]), movePoints);
					}

					int[] pathNodes = configFile.getString("move" + i).equals("false") ? null
							: configFile.getInts("move" + i);
					if (pathNodes != null) {
						npcs[i].path = new int[][] { { pathNodes[0], pathNodes[1] }, { pathNodes[2], pathNodes[3] } };
					}

					// Limits collisions to the lower half of the sprite's height.
					npcs[i].setCollisionBox(0, npcs[i].getHeight() / 2, npcs[i].getWidth(), npcs[i].getHeight() / 2);
				}

				return npcs;
			}
		} else {
			return null;
		}
	}

	/**
	 * Counts the tasks this NPC can offer now. If there is at least one, it shows a menu of their
	 * names, paired with their rewards entries, and returns true. It returns false when there are
	 * no tasks or none qualify.
	 */
	public final boolean tryStartTask() {
		if (taskIds == null) {
			return false;
		} else {
			int res = 0;
			Mission[] mission = new Mission[taskIds.length];
			boolean[] skipMarker = new boolean[taskIds.length];

			int i;
			for (i = 0; i < taskIds.length; i++) {
				mission[i] = scene.game.quests.getTask(taskIds[i]);
				// Kind 0 tasks are offered only while their id is above currentTask[0]. For
				// example, with currentTask[0] = 5, task 5 is skipped and task 6 is offered.
				if (mission[i].kind == 0) {
					if (taskIds[i] <= scene.game.quests.currentTask[0]) {
						skipMarker[i] = true;
					} else {
						res++;
						GameManager.printMessage("main " + taskIds[i] + "aaa"
								+ scene.game.quests.currentTask[0]);
					}
				} else {
					GameManager.printMessage(
							"mission[i].publishNpcID" + mission[i].npcId + "roleID" + id);
					// Other kinds are offered only if they are not yet done, were published by
					// this NPC, and are available.
					if (scene.game.quests.checkTaskDone(taskIds[i], 1) || mission[i].npcId != id
							|| !scene.game.quests.isAvailable(taskIds[i])) {
						skipMarker[i] = true;
					} else {
						res++;
						GameManager.printMessage("sub" + taskIds[i] + "aaa"
								+ scene.game.quests.currentTask[0]);
					}
				}
			}

			if (res > 0) {
				String[] texts = new String[res];
				int[] rewardValues = new int[res];

				i = 0;

				// Compacts the offered entries in order, so texts[i] and rewardValues[i] come from
				// the same task.
				for (int j = 0; j < mission.length; j++) {
					if (!skipMarker[j]) {
						texts[i] = mission[j].name;
						rewardValues[i] = rewards[j];
						i++;
					}
				}

				Cutscene script;
				(script = new Cutscene()).lines = texts;
				script.selections = rewardValues;
				script.mode = 4;
				script.kind = 2;
				scene.showMenu(script);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Turns npc to face the opposite way from sprite, using the pairs 0<->1 and 2<->3. A
	 * directional NPC keeps its current facing when the opposite facing is disabled in dirEnabled.
	 * A grid NPC shows the first frame of the matching row, or frame 0 if the grid has too few
	 * rows.
	 */
	public static final void applyDirection(NpcSprite sprite, Npc npc) {
		if (npc.visible) {
			if (npc.hasDirections) {
				switch (sprite.direction) {
					case 0:
						if (npc.dirEnabled[1]) {
							npc.setFacing(1);
						} else {
							npc.setFacing(npc.direction);
						}
						break;
					case 1:
						if (npc.dirEnabled[0]) {
							npc.setFacing(0);
						} else {
							npc.setFacing(npc.direction);
						}
						break;
					case 2:
						if (npc.dirEnabled[3]) {
							npc.setFacing(3);
						} else {
							npc.setFacing(npc.direction);
						}
						break;
					case 3:
						if (npc.dirEnabled[2]) {
							npc.setFacing(2);
						} else {
							npc.setFacing(npc.direction);
						}
				}
			} else {
				// Row used for each sprite direction: 0 uses row 1, 1 uses row 0, 2 uses row 3, 3
				// uses row 2. For example, cols 3 with direction 2 gives frame 9 when there are at
				// least 4 rows.
				switch (sprite.direction) {
					case 0:
						if (npc.rows > 1) {
							npc.setFrame(npc.cols * 1);
						} else {
							npc.setFrame(0);
						}
						break;
					case 1:
						npc.setFrame(npc.cols * 0);
						break;
					case 2:
						if (npc.rows > 3) {
							npc.setFrame(npc.cols * 3);
						} else {
							npc.setFrame(0);
						}
						break;
					case 3:
						if (npc.rows > 2) {
							npc.setFrame(npc.cols * 2);
						} else {
							npc.setFrame(0);
						}
				}
			}
		}

		// Runs even when npc is hidden.
		npc.setActionType((byte) 4);
	}

	/**
	 * Returns a rewards value, not an index. With no tasks, it returns the only entry, or entry 1
	 * when sharedAnim exists and has a non-negative id. With tasks, it returns the entry for the
	 * first available, unfinished task. In every other case it returns entry 0.
	 */
	private final int pickRewardIndex() {
		if (taskIds == null) {
			if (rewards.length == 1) {
				return rewards[0];
			}
			if (NpcSprite.sharedAnim == null) {
				return rewards[0];
			}

			if (NpcSprite.sharedAnim.id >= 0) {
				return rewards[1];
			}
		} else {
			for (int i = 0; i < taskIds.length; i++) {
				if (scene.game.quests.isAvailable(taskIds[i])
						&& !scene.game.quests.isTaskFinished(taskIds[i])) {
					GameManager.printDebug(taskIds[i] + "aaaaaaaaaaaa");
					return rewards[i];
				}
				GameManager.printDebug("avvvvvvvvvvv");

			}
		}
		return rewards[0];
	}

	/**
	 * Key 19 acts only while the player overlaps the NPC. Starting a task takes priority over the
	 * reward selection. Key 19 without either outcome falls through to default and returns false.
	 */
	public final boolean handleKey(int key) {
		switch (key) {
			case 19:
				if (inRange) {
					if (tryStartTask()) {
						setFace(false, 0);
						setActionType((byte) 4);
						return true;
					}

					// Turns to face the player before passing the reward value to the scene.
					if (rewards != null) {
						applyDirection(scene.player, this);
						setActionType((byte) 7);
						scene.onSelect(pickRewardIndex(), 0);
						return true;
					}
				}
			default:
				return false;
		}
	}

	/**
	 * While direction differs from the current facing, both isIdleTimeUp calls run, so the timer
	 * drops by two per call. A turn therefore pauses about 30 calls after the reset to 60 before
	 * setFacing and the move happen. With an unchanged direction, the NPC moves on every call once
	 * the timer has expired.
	 */
	public final void setDirection(int direction) {
		if (direction != this.direction && isIdleTimeUp()) {
			idleTimer = 60;
		}

		if (!isIdleTimeUp()) {
			setActionType((byte) 4);
		} else {
			if (direction != this.direction) {
				setFacing(direction);
			}

			moveInDirection(this.direction);
		}
	}

	/**
	 * Patrols between path[0] and path[1], moving along one axis at a time. At a waypoint it waits
	 * out idleTimer, then swaps to the other waypoint.
	 */
	private final void walkPath() {
		// On a tile hit, the NPC reverses and moves the waypoint on its axis to where it stands.
		// For example, walking with direction 3 sets path[1][0] = x, which shortens later patrols.
		if (findCollision() != null) {
			int nextDirection = 0;
			switch (direction) {
				case 0:
					nextDirection = 1;
					path[nextDirection][1] = y;
					break;
				case 1:
					nextDirection = 0;
					path[nextDirection][1] = y;
					break;
				case 2:
					nextDirection = 3;
					path[0][0] = x;
					break;
				case 3:
					nextDirection = 2;
					path[1][0] = x;
			}

			setDirection(nextDirection);
		} else {
			// Moves horizontally only when x is more than one step off and y is within one step.
			// For example, at (100, 50) heading to (140, 50) with step 4, it picks direction 3.
			// The vertical case mirrors this.
			if (Math.abs(x - path[pathIndex][0]) > step && Math.abs(y - path[pathIndex][1]) <= step) {
				if (x < path[pathIndex][0]) {
					setDirection(3);
				} else {
					setDirection(2);
				}
			} else if (Math.abs(x - path[pathIndex][0]) <= step && Math.abs(y - path[pathIndex][1]) > step) {
				if (y < path[pathIndex][1]) {
					setDirection(0);
				} else {
					setDirection(1);
				}
			} else if (isIdleTimeUp()) {
				setActionType((byte) 5);
				idleTimer = 60;
				pathIndex++;
				if (pathIndex > 1) {
					pathIndex = 0;
				}
			} else {
				setActionType((byte) 4);
			}
		}
	}

	/**
	 * Scripted walk through every node of the given path, without the turn pause. Returns false
	 * while moving or advancing to the next node. On reaching the last node it sets pathDone,
	 * resets pathIndex, and returns true, and later calls return true at once until pathDone is
	 * cleared.
	 */
	public final boolean moveAlongPath(int[][] path) {
		if (this.pathDone) {
			return true;
		} else {
			GameManager.printMessage("moveNode:" + pathIndex);
			if (Math.abs(x - path[pathIndex][0]) > step && Math.abs(y - path[pathIndex][1]) <= step) {
				if (x < path[pathIndex][0]) {
					direction = 3;
					moveInDirection(3);
				} else {
					direction = 2;
					moveInDirection(2);
				}
			} else if (Math.abs(x - path[pathIndex][0]) <= step && Math.abs(y - path[pathIndex][1]) > step) {
				if (y < path[pathIndex][1]) {
					direction = 0;
					moveInDirection(0);
				} else {
					direction = 1;
					moveInDirection(1);
				}
			} else if (pathIndex < path.length - 1) {
				setActionType((byte) 4);
				pathIndex++;
			} else {
				setActionType((byte) 4);
				GameManager.printMessage("printlaslflsl");
				if (pathIndex == path.length - 1) {
					pathDone = true;
					pathIndex = 0;
					setActionType((byte) 4);
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * Random walk. A tile hit steps the NPC back, picks a random facing and sets a 50-tick wait.
	 * Once idle time is up, it steps in the facing direction and turns back inward if it has left
	 * the map bounds.
	 */
	private final void wander() {
		if (isFrozen()) {
			setFacing(direction);
		} else {
			// Each case undoes the move that moveInDirection makes for that direction.
			if (findCollision() != null) {
				switch (direction) {
					case 0:
						setFacing(UiUtil.randomRange(0, 3));
						moveBy(0, -step);
						break;
					case 1:
						setFacing(UiUtil.randomRange(0, 3));
						moveBy(0, step);
						break;
					case 2:
						setFacing(UiUtil.randomRange(0, 3));
						moveBy(step, 0);
						break;
					case 3:
						setFacing(UiUtil.randomRange(0, 3));
						moveBy(-step, 0);
				}

				setMoveState(1, (byte) 2);
				idleTimer = 50;
				x = x;
				y = y;
			}

			if (isIdleTimeUp()) {
				switch (direction) {
					case 0:
						if (Math.abs(y - y) == 0) {
							setMoveState(direction, (byte) 1);
						}
						moveBy(0, step);
						break;
					case 1:
						if (Math.abs(y - y) == 0) {
							setMoveState(direction, (byte) 1);
						}
						moveBy(0, -step);
						break;
					case 2:
						if (Math.abs(x - x) == 0) {
							setMoveState(direction, (byte) 1);
						}
						moveBy(-step, 0);
						break;
					case 3:
						if (Math.abs(x - x) == 0) {
							setMoveState(direction, (byte) 1);
						}
						moveBy(step, 0);
				}

				// Each edge picks the inward direction: past the right edge uses 2 (moves -x), and
				// above the top uses 0 (moves +y).
				if (x > scene.getMapWidth()) {
					setMoveState(2, (byte) 1);
					return;
				}

				if (x <= 0 - step) {
					setMoveState(3, (byte) 1);
					return;
				}

				if (y > scene.getMapHeight()) {
					setMoveState(1, (byte) 1);
					return;
				}

				if (y < 0) {
					setMoveState(0, (byte) 1);
					return;
				}
			}
		}
	}

	public final void onIdle() {
	}

	/**
	 * Returns false until idleTimer goes negative, then clamps it to 0. From that point every call
	 * returns true until the timer is reset.
	 */
	private final boolean isIdleTimeUp() {
		idleTimer--;
		if (idleTimer < 0) {
			idleTimer = 0;
			return true;
		} else {
			return false;
		}
	}

	private final boolean isFrozen() {
		return false;
	}

	/**
	 * 0 moves +y, 1 moves -y, 2 moves -x, 3 moves +x, each by step. Any other value does nothing.
	 */
	public final void moveInDirection(int direction) {
		switch (direction) {
			case 0:
				moveBy(0, step);
				break;
			case 1:
				moveBy(0, -step);
				break;
			case 2:
				moveBy(-step, 0);
				break;
			case 3:
				moveBy(step, 0);
		}
	}

	public final int[] findCollision() {
		return findTileCollision(scene.gameMap, 3);
	}

		  /**
		   * Runs once per tick. When the player's sprite overlaps the NPC, it sets inRange and may
		   * set action 6. Otherwise it clears inRange and, in modes 1 and 2, moves the NPC.
		   */
		  public final void onTick() {
		     ++this.tick;
		     switch(this.moveMode) {
		     case 0:
		        if(this.collidesWithSprite(this.scene.player)) {
		           this.inRange = true;
		           // Action 6 is set only if the NPC has rewards, is not already in state 7, and
		           // faceVisible is false.
		           if(this.rewards != null && super.state != 7 && !this.faceVisible) {
		              this.setActionType((byte)6);
		           }

		           // A type 4 NPC hides itself on contact. If the current film id is at most 1000,
		           // it records that film as the main film and loads film 1000 + this NPC's id.
		           // For example, id 12 loads film 1012.
		           switch(this.type) {
		           case 4:
		              super.setVisible(false);
		              if(NpcSprite.sharedAnim != null && NpcSprite.sharedAnim.id <= 1000) {
		                 GameScene.setMainFilmID(NpcSprite.sharedAnim.id);
		                 NpcSprite.sharedAnim = FilmInfo.load(1000 + this.id);
		              }
		           default:
		              return;
		           }
		        }

		        // When scene.state is 3, the current action is left as it is.
		        if(this.scene.state != 3) {
		           this.setActionType((byte)4);
		        }

		        this.inRange = false;
		        return;
		     // Modes 1 and 2 stop moving while the player overlaps the NPC, and resume with action
		     // 5 otherwise.
		     case 1:
		        if(this.collidesWithSprite(this.scene.player)) {
		           this.inRange = true;
		           if(this.rewards != null && super.state != 7 && !this.faceVisible) {
		              this.setActionType((byte)6);
		           }

		           this.x = this.x;
		           this.y = this.y;
		           return;
		        } else {
		           this.inRange = false;
		           this.setActionType((byte)5);
		           this.walkPath();
		           return;
		        }
		     case 2:
		        if(this.collidesWithSprite(this.scene.player)) {
		           this.inRange = true;
		           if(this.rewards != null && super.state != 7 && !this.faceVisible) {
		              this.setActionType((byte)6);
		           }

		           this.x = this.x;
		           this.y = this.y;
		           return;
		        } else {
		           this.inRange = false;
		           this.setActionType((byte)5);
		           this.wander();
		           return;
		        }
		     case 3:
		     case 4:
		     default:
		        break;
		     case 5:
		        GameManager.printMessage("ldlldflkfldlk");
		     }

		  }

	/**
	 * Ignores a request to show the NPC in these cases: sharedAnim.id falls inside a film range
	 * (for example [3, 7] hides at id 5), no task range matches before filmChecked is set, the NPC
	 * has task ranges after filmChecked is set, or hideAfterId is positive and the film id is at
	 * most hideAfterId. A request to hide always hides.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
		if (this.visible) {
			if (unvisibleRanges != null && NpcSprite.sharedAnim != null) {
				for (int i = 0; i < unvisibleRanges.length / 2; i++) {
					if (NpcSprite.sharedAnim.id >= unvisibleRanges[(i * 2)]
							&& NpcSprite.sharedAnim.id <= unvisibleRanges[(i * 2) + 1]) {
						this.visible = false;
						break;
					}
				}
			} else if (this.unvisibleTaskRanges != null) {
				// Once filmChecked is set, NPCs with task ranges stay hidden through this method.
				// Only render's direct super.setVisible call can show them.
				if (!filmChecked) {
					this.visible = hasUnvisibleTask();
				} else {
					this.visible = false;
				}
			}
		}
		if (this.visible && hideAfterId > 0
				&& (NpcSprite.sharedAnim == null || hideAfterId >= NpcSprite.sharedAnim.id)) {
			this.visible = false;
		}
	}

	/**
	 * True if any mission returned for state 1 has a code inside any inclusive pair in
	 * unvisibleTaskRanges. Returns false when either list is null.
	 */
	private final boolean hasUnvisibleTask() {
		int res = 0;
		Mission[] missions = null;
		missions = scene.game.quests.getTasksByState(1);
		if (missions != null && unvisibleTaskRanges != null)
		for (int i = 0; i < unvisibleTaskRanges.length / 2; i++) {
			for (int j = 0; j < missions.length; j++) {
				if (missions[j] != null) {
					if (missions[j].code >= unvisibleTaskRanges[(i * 2)]
							&& missions[j].code <= unvisibleTaskRanges[(i * 2) + 1]) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Advances the icon animation, then draws one icon frame above the NPC, shifted by the camera.
	 * Type 1 NPCs draw it while the current task is in iconMapIds. Other NPCs draw it only if one
	 * of their tasks is open, published by them and available, and the first task's state is 0.
	 */
	private final void drawIcon(Graphics g) {
		iconTick += 1;
		if (iconTick % 3 == 0) {

			// Moves to the next frame every third call. Once the offset passes 144, it returns to
			// frame 0.
			iconOffset += icon.getWidth() / 8;
			if (iconOffset > 144) {
				iconOffset = 0;
				iconTick = 0;
			}
		}

		if (type == 1)
			for (int i = 0; i < iconMapIds.length; i++) {
				if (scene.game.quests.getCurrentTaskId() == iconMapIds[i]) {

					// The clip admits one frame's width, and drawing the strip shifted left by
					// iconOffset brings the chosen frame into that window. Anchor 20 is TOP |
					// LEFT.
					g.setClip(x + (getWidth() - 18) / 2 - MapScene.cameraX,
							y - icon.getHeight() - MapScene.cameraY,
							icon.getWidth() / 8, icon.getHeight());
					g.drawImage(icon, x + (getWidth() - 18) / 2 - MapScene.cameraX
							- iconOffset, y - icon.getHeight()
							- MapScene.cameraY, 20);
					return;
				}
			}
		if (taskIds == null)
			return;
		// After the loop, i equals taskIds.length only if no task qualified.
		int i = 0;
		for (i = 0; i < taskIds.length; i++) {

			if (scene.game.quests.checkTaskDone(taskIds[i], 1))
				continue;
			if (scene.game.quests.getTask(taskIds[i]).npcId != id)
				continue;
			if (scene.game.quests.isAvailable(taskIds[i]))
				break;
		}
		if (i >= taskIds.length)
			return;

		if (taskIds != null && super.state != 6 && scene.game.quests.getTaskState(taskIds[0]) == 0) {
			g.setClip(
					x + (getWidth() - 18) / 2 - MapScene.cameraX,
					y - icon.getHeight() - MapScene.cameraY,
					icon.getWidth() / 8, icon.getHeight());
			g.drawImage(icon, x + (getWidth() - 18) / 2 - MapScene.cameraX - iconOffset,
					y - icon.getHeight() - MapScene.cameraY, 20);
		}

		UiUtil.resetClip(g);

	}

	/**
	 * Draws the sprite, then draws the icon unless the scene is in state 2 or the sprite is in
	 * state 6 or 7.
	 */
	public final void render(Graphics g) {
		super.render(g);
		if(visible){
        	if(scene.state!=2&&super.state != 7&&super.state!=6){
        	drawIcon(g);	
        	}

		}else{
			// A hidden NPC whose task range matches is shown directly through the superclass,
			// bypassing the hide rules. This also sets the shared filmChecked flag, so later
			// setVisible calls hide NPCs that have task ranges.
			if(!filmChecked){
				if(hasUnvisibleTask()){
					super.setVisible(true);
					filmChecked=true;
				}
			}
		}
	}
}
