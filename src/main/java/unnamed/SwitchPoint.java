/*
 * Builds the exits of a map from per-map config files and decides whether the player may pass
 * through one. loadSwitchPoints or loadSwitchPointsWithFrames reads one line per point and builds
 * it, and a per-state file read by loadState may fill the requirement arrays. onTouch handles
 * walk-over exits (exitMode 0) and handleAction handles action 19 on exitMode 1 exits. Both call
 * canEnter, which runs the checks in a fixed order and stops at the first failure; on success
 * applyEntry writes the destination into MapScene's static fields before the scene quits. The
 * three static label images are shared by all instances and set only by
 * loadSwitchPointsWithFrames, which paintFrame relies on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwitchPoint extends AnimSprite implements Renderable {
	public int posX;
	public int posY;
	public int targetMap;
	public int targetX;
	public int targetY;
	public int[] missionsDone;
	public int[] missionsToGet;
	public int[] filmRange;
	/**
	 * Rows of three values: two keys passed to Inventory.getCount and the minimum count needed.
	 */
	public int[][] goodsRequired;
	/**
	 * Rows of seven values: six passed to Inventory.countExact, and the seventh is the minimum
	 * count.
	 */
	public int[][] equipmentRequired;
	/**
	 * Flat pairs of a role id and the suitIndex that role must have.
	 */
	public int[] taoRequired;
	/**
	 * Flat pairs of a role id and a value that checkFabao writes into that role's first accessory.
	 */
	public int[] fabaoRequired;
	/**
	 * Flat pairs of a role id and the minimum level that role needs.
	 */
	public int[] gradeRequired;
	/**
	 * Holds an NPC id, a skill id and an optional map id, parsed from the trick key.
	 */
	private int[] trickRequired;
	/**
	 * Set by checkMissionsToGet or checkMissionsDone when they fail, and read by canEnter right after
	 * that check.
	 */
	private String lastMessage;
	public int[] mainTaskRanges;
	/**
	 * Fallback refusal text taken from the trick key; canEnter shows it when no mission title can
	 * be named.
	 */
	private String blockText;
	private int animTick = 0;
	private MapScene canvas;
	/**
	 * 0 marks walk-over exits, 1 marks action-triggered exits with a floating label, and 2 marks
	 * decorations that are never entered.
	 */
	public int exitMode;
	private static Image frameImage;
	private static Image wordsImage;
	private static Image wordsImageAlt;
	private int frameCounter;
	/**
	 * Row of the words strip that paintFrame draws; -1 means no label is drawn.
	 */
	private int stateIndex = -1;
	public boolean touched;

	/**
	 * A missing file leaves every requirement null, so every check passes. A key whose value is
	 * "f" is skipped, which leaves that requirement null as well.
	 */
	public final void loadState(int state) {
		ConfigFile config;
		if ((config = ConfigFile.open("/res/data/switchPoint/state" + state
				+ ".txt")) == null) {
			return;
		}

		if (!config.getString("completeMission").equals("f")) {
			this.missionsDone = config.getInts("completeMission");
		}

		if (!config.getString("getMission").equals("f")) {
			this.missionsToGet = config.getInts("getMission");
		}

		if (!config.getString("film").equals("f")) {
			this.filmRange = config.getInts("film");
		}

		if (!config.getString("goods").equals("f")) {
			this.goodsRequired = (int[][]) UiUtil
					.parseIntOrGrid(config.getString("goods"));
		}

		if (!config.getString("equipment").equals("f")) {
			this.equipmentRequired = (int[][]) UiUtil
					.parseIntOrGrid(config.getString("equipment"));
		}

		if (!config.getString("tao").equals("f")) {
			this.taoRequired = config.getInts("tao");
		}

		if (!config.getString("usefabao").equals("f")) {
			this.fabaoRequired = config.getInts("usefabao");
		}

		if (!config.getString("grade").equals("f")) {
			this.gradeRequired = config.getInts("grade");
		}

		// maintask is a comma list of from|to pairs: "3|7,10|12" splits into two parts and fills
		// mainTaskRanges with {3,7,10,12}.
		if (!config.getString("maintask").equals("f")) {
			String[] parts = UiUtil.split(config
					.getString("maintask"), ",");

			this.mainTaskRanges = new int[parts.length * 2];
			for (int i = 0; i < parts.length; i++) {
				String[] subParts = UiUtil.split(
						parts[i], "|");
				for (int j = 0; j < subParts.length; j++) {
					this.mainTaskRanges[i * 2 + j] = Integer
							.parseInt(subParts[j]);
				}
			}
		}

		String line;
		// blockText comes from the part after | when there is one. The comma-separated ids
		// before it are parsed only when that part is not "f".
		if ((line = config.getString("trick")) != null) {
			String[] parts = UiUtil.split(line, "|");
			this.blockText = parts.length > 1 ? parts[1] : null;
			if (!parts[0].equals("f")) {
				String[] parts2 = UiUtil.split(
						parts[0], ",");
				this.trickRequired = new int[parts2.length];

				for (int j = 0; j < parts2.length; j++) {
					this.trickRequired[j] = Integer
							.parseInt(parts2[j]);
				}
			}
		}

	}

	public final int getDrawLayer() {
		return 0;
	}

	/**
	 * Paints only when the overlap test against a 320x240 view at viewX, viewY passes.
	 */
	public final void draw(Graphics g, int viewX, int viewY) {
		if (UiUtil.rectsOverlap(this.x, this.y, this
				.getWidth(), this.getHeight(), viewX, viewY, 320, 240)) {
			super.paint(g);
		}
	}

	public final void nextFrame() {
		if (this.exitMode == 0) {
			// plain switch points animate at a third of the rate
			this.animTick++;
			// animTick counts 1, 2, 3; on 3 it resets and one frame advances, so three calls make
			// one frame.
			if (this.animTick > 2) {
				this.animTick = 0;
				super.nextFrame();
				return;
			}
		} else {
			super.nextFrame();
		}

	}

	/**
	 * Uses a fixed 29x16 frame grid. Here stateIndex is a state file number, loaded only when it
	 * is positive and GameManager.cheatMode is off. The field stateIndex stays -1, so paintFrame
	 * draws no label.
	 */
	public SwitchPoint(MapScene canvas, Image image, int x, int y,
			int targetMap, int targetX, int targetY, int stateIndex) {
		super(image, 29, 16);
		this.canvas = canvas;
		this.posX = x;
		this.posY = y;
		this.targetMap = targetMap;
		this.targetX = targetX;
		this.targetY = targetY;
		this.setPosition(x, y);
		this.setVisible(true);
		if (!GameManager.cheatMode && stateIndex > 0) {
			this.loadState(stateIndex);
		}

	}

	/**
	 * Uses one frame the size of the whole image. stateIndex picks the label row and state picks
	 * the file for loadState.
	 */
	public SwitchPoint(MapScene canvas, Image image, int x, int y,
			int targetMap, int targetX, int targetY, int stateIndex,
			int state) {
		super(image, image.getWidth(), image.getHeight());
		this.canvas = canvas;
		this.posX = x;
		this.posY = y;
		this.targetMap = targetMap;
		this.targetX = targetX;
		this.targetY = targetY;
		this.setPosition(x, y);
		this.setVisible(true);
		this.stateIndex = stateIndex;
		this.exitMode = 1;
		if (state > 0) {
			this.loadState(state);
		}

	}

	/**
	 * Passes when there are no ranges. Otherwise it passes only if a mission from getMissions(0)
	 * has an id inside some range: with {3,7}, id 5 passes and id 7 does not. A null mission list
	 * fails.
	 */
	private final boolean isMissionReady() {
		if (this.mainTaskRanges == null) {
			return true;
		}

		Mission[] missions;
		if ((missions = this.canvas.game.quests
				.getTasksByState(0)) == null) {
			return false;
		}
		// ranges are stored as [from, to) pairs
		for (int i = 0; i < this.mainTaskRanges.length; i += 2) {
			for (int mainTaskId = this.mainTaskRanges[i]; mainTaskId < this.mainTaskRanges[i + 1]; ++mainTaskId) {
				for (int j = 0; j < missions.length; ++j) {
					if (missions[j].code == mainTaskId) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Draws the bobbing label above exitMode 1 exits. It needs the static images, so only points
	 * built by loadSwitchPointsWithFrames reach here with stateIndex set.
	 */
	public final void paintFrame(Graphics graphics) {
		if (!this.visible) {
			return;
		}
		if (this.stateIndex < 0) {
			return;
		}

		if (this.exitMode == 1) {
			++this.frameCounter;
			// Subtraction binds tighter than >>, so this is (getFrame() - frame width) / 2.
			int xOffset = this.getWidth()
					- SwitchPoint.frameImage.getWidth() >> 1;
			// The label bobs: frameCounter values 0-20 of each 40 lift it 5 pixels, 21-39 leave it
			// in place. The counter wraps after 120.
			int yOffset = 10
					+ (this.frameCounter % 40 <= 20 ? -5
							: 0)
					- SwitchPoint.frameImage.getHeight();
			// The sprite's overlap state, set by onTouch, picks wordsImage over wordsImageAlt.
			Image wordsImage = SwitchPoint.wordsImageAlt;
			if (this.touched) {
				wordsImage = SwitchPoint.wordsImage;
			}

			graphics.drawImage(SwitchPoint.frameImage, this.posX
					+ xOffset - MapScene.cameraX, this.posY
					+ yOffset - MapScene.cameraY, 0);
			int wordX = this.posX
					+ xOffset
					+ (SwitchPoint.frameImage.getWidth()
					- SwitchPoint.wordsImage.getWidth()) / 2
					- MapScene.cameraX;

			// Centres one label row (strip height / 9) inside a 16-pixel band.
			int wordY = this.posY + yOffset + (16
					- SwitchPoint.wordsImage.getHeight() / 9) / 2
					- MapScene.cameraY;
			// the words strip holds 9 labels stacked vertically
			graphics.setClip(wordX, wordY, wordsImage
					.getWidth(), wordsImage.getHeight() / 9);
			// Shifting the strip up by stateIndex rows brings that row into the clip. For example,
			// with a strip height of 180 and stateIndex 3 the image is drawn at wordY - 60.
			graphics.drawImage(wordsImage, wordX, wordY
					- wordsImage.getHeight() / 9 * this.stateIndex,
					0);
			graphics.setClip(0, 0, 320, 240);
			if (this.frameCounter > 120) {
				this.frameCounter = 0;
			}
		}

		// Restores the full-screen clip on every visible path, including points that draw no
		// label.
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Consumes action 19 whenever an exitMode 1 exit overlaps the sprite and returns true even if
	 * entry is refused. On success it disables all actions, stores the destination and quits the
	 * scene.
	 */
	public final boolean handleAction(int actionId, MapSprite sprite) {
		if (actionId == 19 && this.exitMode == 1
				&& sprite.collidesWithSprite(this)) {
			if (this.canEnter(sprite)) {
				ActionRunner.setAllEnabled(false);
				this.applyEntry(sprite);
				this.canvas.quit();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first block keeps touched in step with the overlap for label highlighting. The second
	 * block enters walk-over exits.
	 */
	public final boolean onTouch(MapSprite sprite) {
		if (sprite.collidesWithSprite(this)) {
			if (this.exitMode == 1) {
				this.touched = true;
			}
		} else {
			this.touched = false;
		}

		if (sprite.collidesWithSprite(this) && this.exitMode == 0) {
			if (this.canEnter(sprite)) {
				if (this.exitMode == 1) {
					this.touched = true;
					return false;
				}
				ActionRunner.setAllEnabled(false);
				this.applyEntry(sprite);

				// Leaving through a walk-over exit clears every skill slot; handleAction does not.
				for (int i = 0; i < this.canvas.game.skillSlots.length; ++i) {
					this.canvas.game.skillSlots[i] = 0;
				}

				this.canvas.quit();
			}
			return true;
		} else {
			// Animation advances only on calls that do not lead to entry.
			this.nextFrame();
			return false;
		}
	}

	/**
	 * Passes with no trick data. With three entries it also passes when the current map differs
	 * from the third entry. Otherwise it passes only if the NPC found by the first id has the
	 * skill given by the second; a null NPC fails.
	 */
	private final boolean checkTrick() {
		if (this.trickRequired == null) {
			return true;
		}

		NpcSprite npcSprite = GameManager.party
				.findMember(this.trickRequired[0]);

		if (this.trickRequired.length == 3) {
			if (this.trickRequired[2] != this.canvas.game.quests
					.getCurrentTaskId()) {
				return true;
			}

			if (npcSprite != null
					&& null != npcSprite.player.findSkill(this.trickRequired[1])) {
				return true;
			}
		} else if (npcSprite != null
				&& null != npcSprite.player.findSkill(this.trickRequired[1])) {
			return true;
		}

		return false;
	}

	/**
	 * Every listed mission must be done. The title of the first one that is not done goes to
	 * lastMessage.
	 */
	private final boolean checkMissionsDone() {
		if (this.missionsDone == null) {
			return true;
		}

		for (int i = 0; i < this.missionsDone.length; ++i) {
			if (!this.canvas.game.quests.isTaskFinished(this.missionsDone[i])) {
				this.lastMessage = "未完成任务："
						+ this.canvas.game.quests
								.getTask(this.missionsDone[i]).name;
				return false;
			}
		}

		return true;
	}

	/**
	 * Every listed mission must be accepted. The title of the first one that is not accepted goes
	 * to lastMessage.
	 */
	private final boolean checkMissionsToGet() {
		if (this.missionsToGet == null) {
			return true;
		}

		for (int i = 0; i < this.missionsToGet.length; ++i) {
			if (!this.canvas.game.quests
					.isTaskActive(this.missionsToGet[i])) {
				this.lastMessage = "未获得任务："
						+ this.canvas.game.quests
								.getTask(this.missionsToGet[i]).name;
				return false;
			}
		}

		return true;
	}

	/**
	 * For each role/value pair, writes the value into the role's first non-null accessory. It
	 * fails when the role has no accessory. Because the check writes state, canEnter runs it only
	 * after the earlier checks pass.
	 */
	private final boolean checkFabao() {
		if (this.fabaoRequired == null) {
			return true;
		}

		for (int i = 0; i < this.fabaoRequired.length >> 1; ++i) {
			Role role = GameManager.party
					.getRole(this.fabaoRequired[i * 2]);

			boolean found = false;

			Equip[] equipmentArray = role.accessories;
			for (int j = 0; j < equipmentArray.length; ++j) {
				if (equipmentArray[j] != null) {
					equipmentArray[j].extraBonus = this.fabaoRequired[i * 2
							+ 1];
					found = true;
					break;
				}
			}

			if (!found) {
				return false;
			}
		}

		return true;
	}

	/**
	 * With one entry, fails only when the film id equals it. With more entries it passes when
	 * the film id <= the second entry and >= the first: {5,9} with film id 7 passes.
	 */
	private final boolean checkFilm() {
		if (this.filmRange == null) {
			return true;
		}

		if (this.filmRange.length == 1) {
			if (NpcSprite.sharedAnim.id == this.filmRange[0]) {
				return false;
			}

			return true;
		}

		for (int i = 0; i < this.filmRange.length; ++i) {
			if (NpcSprite.sharedAnim.id <= this.filmRange[1]
					&& NpcSprite.sharedAnim.id >= this.filmRange[0]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The pair count is length >> 1, so a trailing odd entry is ignored. With {2,30}, a level-29
	 * role 2 fails.
	 */
	private final boolean checkGrade() {
		if (this.gradeRequired == null) {
			return true;
		}

		for (int i = 0; i < this.gradeRequired.length >> 1; ++i) {
			Role role;
			if ((role = GameManager.party
					.getRole(this.gradeRequired[i * 2]))
					.getLevel() < this.gradeRequired[i * 2 + 1]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each listed role's suitIndex must equal the paired value exactly.
	 */
	private final boolean checkTao() {
		if (this.taoRequired == null) {
			return true;
		}

		for (int i = 0; i < this.taoRequired.length >> 1; ++i) {
			Role role;
			if ((role = GameManager.party
					.getRole(this.taoRequired[i * 2])).suitIndex != this.taoRequired[i * 2 + 1]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each row passes when getCount(row[0], row[1]) is at least row[2].
	 */
	private final boolean checkGoods() {
		if (this.goodsRequired == null) {
			return true;
		}

		Inventory inventory = this.canvas.game.inventory;

		for (int i = 0; i < this.goodsRequired.length; ++i) {
			if (inventory.getCount(this.goodsRequired[i][0],
					this.goodsRequired[i][1]) < this.goodsRequired[i][2]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each row passes when countExact of its first six values is at least its seventh.
	 */
	private final boolean checkEquipment() {
		if (this.equipmentRequired == null) {
			return true;
		}

		Inventory inventory = this.canvas.game.inventory;

		for (int i = 0; i < this.equipmentRequired.length; ++i) {
			if (inventory.countExact(
					this.equipmentRequired[i][0],
					this.equipmentRequired[i][1],
					this.equipmentRequired[i][2],
					this.equipmentRequired[i][3],
					this.equipmentRequired[i][4],
					this.equipmentRequired[i][5]) < this.equipmentRequired[i][6]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The destination is written to MapScene statics that are read after canvas.quit, and the
	 * direction is reset to 0. onSword is decided before currentMapId is overwritten: leaving map
	 * 34 clears it and entering 34 sets it.
	 */
	private final void applyEntry(MapSprite sprite) {
		MapScene.savedX = this.targetX;
		MapScene.savedY = this.targetY;
		MapScene.savedDirection = 0;
		if (MapScene.currentMapId == 34) {
			MapScene.onSword = false;
		} else if (this.targetMap == 34) {
			MapScene.onSword = true;
		}

		MapScene.currentMapId = this.targetMap;
	}

	/**
	 * Runs the checks in a fixed order. The first failure shows a message, pushes the sprite back
	 * and returns false.
	 */
	private final boolean canEnter(MapSprite sprite) {
		if (!this.isMissionReady()) {
			// A negative current map shows an extra generic message before the one chosen below.
			if (this.canvas.game.quests.getCurrentTaskId() < 0) {
				this.canvas.showMessage(new String[] { "暂时不能进入！" });
			}

			// Target map 45 always gets its own fixed message.
			if (45 == this.targetMap) {
				this.canvas
						.showMessage(new String[] { "狴犴长老有令，寒潭禁地，严禁靠近!" });
			} else {
				Mission[] missionArray;
				// Names the last entry of getMissions(0) as the mission to finish, if that entry
				// exists.
				if ((missionArray = this.canvas.game.quests
						.getTasksByState(0)) != null
						&& missionArray[missionArray.length - 1] != null) {
					this.canvas.showMessage(new String[] { "暂时不能进入！请先完成任务：#"
							+ missionArray[missionArray.length - 1].name
							+ "$,查看任务详情，请按#7$键" });
				} else {
					this.canvas.showMessage(new String[] { "暂时不能进入！" });
				}
			}

			this.pushBack(sprite);
			return false;
		} else if (!this.checkTrick()) {
			Mission[] missionArray;
			// If there is no mission list, or the last mission is null or has id 1, blockText is
			// shown instead.
			if ((missionArray = this.canvas.game.quests
					.getTasksByState(0)) != null
					&& missionArray[missionArray.length - 1] != null
					&& missionArray[missionArray.length - 1].code != 1) {
				this.canvas
						.showMessage(new String[] {
								"暂时不能进入！请先完成任务：#"
										+ missionArray[missionArray.length - 1].name
										+ "$,查看任务详情，请按#7$键" });
			} else {
				this.canvas.showMessage(new String[] { this.blockText });
			}

			this.pushBack(sprite);
			return false;
		} else if (!this.checkGrade()) {
			this.canvas.showMessage(new String[] { "等级不够，不能进入" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkMissionsToGet()) {
			this.canvas.showMessage(new String[] { this.lastMessage
					+ "，不能进入" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkMissionsDone()) {
			this.canvas.showMessage(new String[] { this.lastMessage
					+ "，不能进入" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkFilm()) {
			this.canvas.showMessage(new String[] { "暂时不能进入!可能有剧情未完成!" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkEquipment()) {
			this.canvas.showMessage(new String[] { "不能进入!" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkFabao()) {
			this.canvas.showMessage(new String[] { "不能进入!" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkGoods()) {
			this.canvas.showMessage(new String[] { "不能进入!" });
			this.pushBack(sprite);
			return false;
		} else if (!this.checkTao()) {
			this.canvas.showMessage(new String[] { "不能进入!" });
			this.pushBack(sprite);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Line i holds x, y, target map, target x, target y and an optional state file number, which
	 * is -1 when absent. Any exception, including a missing file, returns null rather than a
	 * partial array.
	 */
	public static final SwitchPoint[] loadSwitchPoints(
			MapScene mapScene, Image image, int mapId) {
		try {
			ConfigFile config = ConfigFile
					.open("/res/data/switchPoint/" + mapId
							+ ".txt");
			SwitchPoint[] points = new SwitchPoint[config
					.getInt("count")];

			for (int i = 0; i < points.length; ++i) {
				int[] values = config
						.getInts(i + "");
				points[i] = new SwitchPoint(mapScene, image,
						values[0], values[1], values[2], values[3],
						values[4], values.length > 5 ? values[5]
								: -1);
			}

			config.close();

			return points;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * This loader is not wrapped in try, so failures propagate. It also loads the shared label
	 * images. Lines with more than two fields give an image name, x, y, the target map/x/y, an
	 * optional state and an optional visibility, and the line index becomes stateIndex.
	 */
	public static final SwitchPoint[] loadSwitchPointsWithFrames(
			MapScene mapScene, int mapId) {
		ConfigFile config = ConfigFile
				.open("/res/data/switchPoint/" + mapId
						+ ".txt");
		SwitchPoint[] points = new SwitchPoint[config
				.getInt("count")];

		SwitchPoint.frameImage = UiUtil
				.loadImage("/res/map/frame.png");
		SwitchPoint.wordsImage = UiUtil
				.loadImage("/res/map/words.png");
		SwitchPoint.wordsImageAlt = UiUtil
				.loadImage("/res/map/words1.png");

		for (int i = 0; i < points.length; ++i) {
			String[] values;
			if ((values = config.getStrings(i + ""))
					.length > 2) {
				Image pointImage = UiUtil.loadImage("/res/map/" + values[0]);

				points[i] = new SwitchPoint(mapScene, pointImage, Integer
						.parseInt(values[1]), Integer
						.parseInt(values[2]), Integer
						.parseInt(values[3]), Integer
						.parseInt(values[4]), Integer
						.parseInt(values[5]), i, values.length > 6 ? Integer.parseInt(values[6]) : -1);
				// An eighth field sets visibility: only the exact text "true" makes the point
				// visible.
				if (values.length > 7) {
					points[i].setVisible(values[7].equals("true"));
					points[i].exitMode = 1;
				}
			} else {
				// decoration only: "true" anchors it to the right edge of the map
				if (values[1].equals("true")) {
					Image decoImage = UiUtil.loadImage("/res/map/"
							+ values[0]);
					// Decorations get no target and state -1, so loadState is skipped. With exitMode
					// 2, neither onTouch nor handleAction can enter them, and their stateIndex of
					// -1 stops paintFrame.
					points[i] = new SwitchPoint(mapScene, decoImage,
							mapScene.getMapWidth() - decoImage.getWidth(),
							0, -1, -1, -1, -1, -1);
					points[i].setFlagOn(2);
					points[i].setPosition(mapScene.getMapWidth()
							- decoImage.getWidth(), 0);
				} else {
					points[i] = new SwitchPoint(mapScene, UiUtil.loadImage("/res/map/"
							+ values[0]), 0, 0, -1, -1, -1, -1,
							-1);
				}

				points[i].exitMode = 2;
			}
		}

		config.close();
		return points;
	}

	/**
	 * Moves the sprite 8 pixels by direction: 0 gives y-8, 1 gives y+8, 2 gives x+8 and 3 gives
	 * x-8. It then sets state 4, except that direction 1 calls moveInDirection(4). Any other
	 * direction leaves the sprite untouched.
	 */
	private final void pushBack(MapSprite sprite) {
		switch (sprite.direction) {
		case 0:
			sprite.moveBy(0, -8);
			sprite.setActionType((byte) 4);
			return;
		case 1:
			sprite.moveBy(0, 8);
			sprite.moveInDirection(4);
			return;
		case 2:
			sprite.moveBy(8, 0);
			sprite.setActionType((byte) 4);
			return;
		case 3:
			sprite.moveBy(-8, 0);
			sprite.setActionType((byte) 4);
			break;
		default:
			break;
		}

	}
}
