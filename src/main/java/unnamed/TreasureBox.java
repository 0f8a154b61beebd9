/*
 * A map sprite for a box whose opened state lives in a static array shared by all boxes and saved
 * through StreamCodec. The map drives it through arm, onKey and tick. In state 1, key 19
 * marks the box opened (type 0) or hides it (type 1) and moves to state 2. The next tick reads the
 * box's line from the store file, grants the rewards, shows them in a Cutscene menu and ends in
 * state 3.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 宝箱
 * 打开后发放奖励并记录打开状态。
 */
public final class TreasureBox extends AnimSprite implements Renderable {
	/**
	 * 0 idle, 1 waiting for a key, 2 rewards pending, 3 done; tick clears the player's paused flag
	 * in every state except 1.
	 */
	private int state;
	/** 宝箱编号（从 1 开始） */
	public int boxId;
	/**
	 * 宝箱类型。
	 * 若值为 1，随机选中一项奖励；
	 * 否则发放全部奖励。
	 */
	public int boxType;
	/** 随机选中的帧（8~11），减 8 为奖励下标 */
	private int pickIndex;

	/**
	 * Length of a freshly created array, so boxId must lie from 1 to 104.
	 */
	private static byte boxStateSize = 104;// 最大箱数
	private static int[] boxStates;// boxStates[i] 为 0 表示未打开，为 1 表示已打开

	private MapScene game = null;
	/** 奖励表：每行为类型、物品编号、数量 */
	private int[][] rewards = new int[3][3];

	public TreasureBox (MapScene level, Image image, int x, int y, int id) {
		// Type 0 boxes use fixed 22x27 frames with a collision box starting 10 pixels down.
		super(image, 22, 27);
		game = level;
		setPosition(x, y);
		boxId = id;
		setCollisionBox(0, 10, 22, 13);

		// Created by the first box built after startup or after resetStates.
		if (boxStates == null) boxStates = new int[boxStateSize];
		checkState(0);
	}

	public TreasureBox (MapScene level, Image image, int x, int y, int id, int type) {
		// Frames are one fourteenth of the image width, so a 308-pixel-wide image gives 22-pixel
		// frames.
		super(image, image.getWidth() / 14, image.getHeight());
		game = level;
		setPosition(x, y);
		boxId = id;
		setCollisionBox(0, 5, image.getWidth() / 14, image.getHeight());

		if (boxStates == null) boxStates = new int[boxStateSize];
		boxType = type;
		checkState(0);
	}

	public static final TreasureBox create (MapScene level, int id, int x, int y, int type) {
		TreasureBox box = null;
		switch (type) {
			case 0:
				box = new TreasureBox(level, MapScene.boxImage, x, y, id);
				box.boxType = type;
				break;
			case 1:
				box = new TreasureBox(level, MapScene.medicineIcon, x, y, id, type);
				break;
		}
		return box;
	}

	public final boolean checkState (int index) {
		// An unopened type 1 box draws a random frame from 8 to 11, which also fixes its reward
		// row; an opened box shows frame 1 and starts in state 3.
		switch (boxStates[boxId - 1]) {
			case 0:
				if (boxType == 1) {
					pickIndex = UiUtil.randomRange(8, 11);
					setFrame(pickIndex);
				} else {
					setFrame(0);
				}
				break;
			case 1:
				state = 3;
				setFrame(1);
				break;
		}
		return false;
	}

	public final boolean onKey (int key) {
		// 确保只触发一次打开事件
		switch (state) {
			case 1:
				switch (key) {
					case 19:
						// A box already recorded as opened only shows a message and grants
						// nothing.
						if (boxStates[boxId - 1] == 1) {
							game.showMessage(new String[]{"此宝箱已打开"});
							state = 3;
							return true;
						}
						setFrame(1);
						state = 2;
						switch (boxType) {
							case 0:
								boxStates[boxId - 1] = 1;
								break;
							// A type 1 box is hidden instead of being recorded in boxStates.
							case 1:
								setVisible(false);
								break;
						}
						return true;
				}
				break;
			case 2:
				state = 3;
				return false;
		}
		return false;
	}

	public final void tick (MapSprite player) {
		switch (state) {
			case 0:
				game.player.paused = false;
				break;
			case 1:
				break;
			case 2: {
				// Line boxId-1 of the store file holds this box's rewards.
				parseRewards(DataLoader.readLine("/res/data/storehouse/store.txt", boxId - 1));
				Cutscene scene = new Cutscene();
				scene.lines = grantRewards();
				scene.mode = 1;
				game.showMenu(scene);
				state = 3;
				game.player.paused = false;
				break;
			}
			case 3:
				game.player.paused = false;
				break;
		}
	}

	public final void arm () {
		state = 1;
	}

	public final void reset () {
		state = 0;
	}

	private final void parseRewards (String line) {
		// The first &-separated segment is skipped; the rest are type,item,quantity, so
		// "x&0,0,50&4,3,2" gives {{0,0,50},{4,3,2}}.
		String[] segments = UiUtil.split(line, "&");
		String[] fields = null;
		int[][] temp = new int[segments.length - 1][3];

		for (int i = 1; i < segments.length; i++) {
			fields = UiUtil.split(segments[i], ",");
			for (int j = 0; j < fields.length; j++) {
				temp[i - 1][j] = Integer.parseInt(fields[j]);
			}
		}
		rewards = new int[temp.length][3];
		for (int i = 0; i < temp.length; i++) {
			System.arraycopy(temp[i], 0, rewards[i], 0, temp[i].length);
		}
	}

	public final int getDrawLayer() {
		return 0;
	}

	public final void draw (Graphics g, int viewX, int viewY) {
		if (UiUtil.rectsOverlap(x, y, getWidth(), getHeight(), viewX, viewY, 320, 240)) {
			super.paint(g);
		}
	}

	private final String[] grantRewards () {
		// 按奖励表发放奖励并返回提示文本
		String text = "";
		String[] result = null;
		Vector notes = new Vector();
		for (int i = 0; i < rewards.length; i++) {
			// A type 1 box grants only row pickIndex-8, so frame 10 grants row 2; other boxes
			// grant every row whose quantity is positive.
			if (boxType != 1 || pickIndex - 8 == i) {
				if (rewards[i][2] > 0) {
					switch (rewards[i][0]) {
						case 0: {
							notes.addElement("获得金钱" + rewards[i][2]);
							game.game.inventory.addMoney(rewards[i][2]);
							break;
						}
						case 1: {
							// Experience is split by integer division: 100 over 3 members gives
							// each 33. Names of members whose gainExp returns true are joined into
							// one message.
							int exp = rewards[i][2] / GameManager.party.size();
							notes.addElement("获得经验" + exp);
							text = "";
							for (int j = 0; j < GameManager.party.size(); j++) {
								if (GameManager.party.getRole(GameManager.party.memberIds[j]).addExp(exp)) {
									text += GameManager.party.getRole(GameManager.party.memberIds[j]).name;
								}
							}
							if (!text.trim().equals("")) {
								game.showMessage(new String[]{text});
							}
							break;
						}
						case 4: {
							Consumable item = (Consumable) Inventory.findItem(0, rewards[i][1]);
							int quantity = rewards[i][2];
							notes.addElement("获得" + item.description + quantity + "个");
							game.game.inventory.addItem(item, quantity);
							break;
						}
						case 5: {
							Consumable item = (Consumable) Inventory.findItem(0, rewards[i][1]);
							int quantity = rewards[i][2];
							notes.addElement("获得" + item.description + quantity + "个");
							game.game.inventory.addItem(item, quantity);
							break;
						}
						case 6: {
							CountedItem item = (CountedItem) Inventory.findItem(3, rewards[i][1]);
							int quantity = rewards[i][2];
							notes.addElement("获得" + item.description + quantity + "个");
							game.game.inventory.addItem(item, quantity);
							break;
						}
						case 7: {
							Equip item = (Equip) Inventory.findItem(1, rewards[i][1]);
							int quantity = rewards[i][2];
							notes.addElement("获得" + item.description + "X" + quantity);
							// Type 7 items are added one at a time, quantity times.
							for (int j = 0; j < quantity; j++) {
								game.game.inventory.addItem(item, 1);
							}
							break;
						}
						case 8: {
							Unit item = (Unit) Inventory.findItem(2, rewards[i][1]);
							int quantity = rewards[i][2];
							notes.addElement("获得" + item.description + quantity + "个");
							game.game.inventory.addItem(item, quantity);
							break;
						}
					}
				}
			}
		}
		// Returns null when nothing was granted; each note is also passed to
		// GameManager.printMessage.
		if (notes.size() > 0) {
			result = new String[notes.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) notes.elementAt(i);
				GameManager.printMessage(result[i]);
			}
			return result;
		}
		return null;
	}

	/** 重置所有宝箱状态 */
	public static final void resetStates () {
		// The next box constructed allocates a fresh array with every box unopened.
		boxStates = null;
	}

	public static final void loadStates (DataInputStream in) {
		boxStates = StreamCodec.readInts(in);
	}

	public static final void saveStates (DataOutputStream out) {
		StreamCodec.writeInts(out, boxStates);
	}
}
