/*
 * Holds one special-skill record read from a table and turns it into scripted animation actions.
 * loadAll parses every row of the skill config into an array once. For a chosen record,
 * createSprite wraps a newly loaded sprite in an Action, and applyAction places that Action
 * relative to a Fighter according to actionType. The static applyPreview adds step and condition
 * scripting chosen by kind.
 */
package unnamed;

public final class SpecialSkill {
	public int id;
	public byte targetType;
	public String spriteFile;
	public String imageFile;
	public int target;
	public byte actionType;
	public int linkedId;

	public static final void applyPreview(Action action, int kind, Fighter fighter) {
		switch (kind) {
		// Kinds 0 and 2 share one script: a single step, with the act and last-frame conditions
		// both attached to step 0.
		case 0:
		case 2:
			action.addStep(0, 1, 0);
			action.addCondition("act", 0, 9);
			action.addCondition("f==fLast", 0, 1);
			return;
		// Kind 1 adds a second step and a move condition aimed at the fighter's sprite X and anchor
		// Y; its act and last-frame conditions go on step 1. Other kinds add nothing.
		case 1:
			action.addStep(0, -1, 0);
			action.addStep(1, 1, 0);
			action.addCondition("mto " + fighter.getSpriteX() + "," + fighter.getAnchorY(), 0, 2);
			action.addCondition("act", 1, 9);
			action.addCondition("f==fLast", 1, 1);
			break;
		}
	}

	public final Action createAction(int kind) {
		AnimSprite sprite = new AnimSprite("/res/fight/skill/" + spriteFile, UiUtil.loadImage("/res/fight/skill/" + imageFile));
		// target and the caller's kind together decide whether flag 2 is set on the new sprite's
		// current animation: target 1 with kind 2, or target 2 with kind 1. Any other pairing
		// leaves the loaded flags as they are.
		switch (target) {

		case 1:
			if (kind == 2) {
				sprite.setFlagOn(2);
			}
			break;
		case 2:
			if (kind == 1) {
				sprite.setFlagOn(2);
			}
			break;
		}
		return new Action(sprite);
	}

	public final void bind(Action action, Fighter fighter) {
		switch (actionType) {

		case 0:
			action.setPosition(fighter.getAnchorX(), fighter.getSpriteY());
			break;
		case 1:
			action.setPosition(fighter.getAnchorX(), fighter.getAnchorY());
			break;
		case 2:
			action.setPosition(fighter.getSpriteX(), fighter.getAnchorY());
			break;
		case 3:
			action.setPosition(fighter.getAnchorX(), fighter.getBoxTop());
			break;
		// Type 5 moves rather than places: the action's offset is added to the fighter's X when
		// heroType is 1 and subtracted otherwise. Types outside 0 to 5 leave the action unchanged.
		case 4:
			action.setPosition(fighter.getAnchorX(), GameMain.offsetY[1]);
			break;
		case 5:
			if (fighter.heroType == 1) {
				action.setPosition(fighter.getSpriteX() + action.getWidth(), fighter.getAnchorY());
			} else {
				action.setPosition(fighter.getSpriteX() - action.getWidth(), fighter.getAnchorY());
			}
			break;
		}
	}

	public static final SpecialSkill[] loadAll() {
		ConfigFile config = ConfigFile.open("/res/fight/speci.txt");
		int count = config.getInt("count");
		SpecialSkill[] result = new SpecialSkill[count];
		// Rows are keyed by their index as a decimal string. Column 1 is skipped, and column 7 is
		// optional, so linkedId stays 0 for a seven-field row.
		for (int i = 0; i < count; i++) {
			String[] strings = config.getStrings(Integer.toString(i));
			SpecialSkill item = new SpecialSkill();
			item.id = Integer.parseInt(strings[0]);
			item.targetType = Byte.parseByte(strings[2]);
			item.imageFile = strings[3];
			item.spriteFile = strings[4];
			item.target = Integer.parseInt(strings[5]);
			item.actionType = Byte.parseByte(strings[6]);
			if (strings.length > 7) {
				item.linkedId = Integer.parseInt(strings[7]);
			}
			result[i] = item;
		}
		// config.close() runs only after every row has been copied into the records.
		config.close();
		Runtime.getRuntime().gc();
		return result;
	}
}
