package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Fighter implements Callback, Widget, DialogView {

	public static final int PHASE_IDLE = 0;
	public static final int PHASE_ATTACK = 1;
	public static final int PHASE_MOVE = 3;
	public static final int PHASE_DEAD = 4;
	public static final int PHASE_HIT = 5;
	public static final int PHASE_CRAZE = 14;

	private static final int HP_LIMITED_RATE = 20;

	public static final byte HEROTYPE_PLAYERCONTROLLED = 0x1;
	public static final byte HEROTYPE_COMPUTERCONTROLLED = 0x2;

	public static final int STATE_TARGET_INDEX = 0;
	public static final int STATE_ACTIONTYPE_INDEX = 1;
	public static final int STATE_SKILL_ID_INDEX = 2;

	/** the sprite position of the hero. */
	private int posX, posY;

	/** the index of the hero in its own team. */
	public int targetIndex;

	/** the array that stores the selected action of the hero. */
	public int[] state;

	/** the attributes which belong to hero. */
	public Role stats;

	/** the buffs and debuffs of the hero. */
	public Vector effects;

	/** All Fighter actions */
	private Hashtable actionTable;

	/** phase of fighter's per action. */
	public int phase;

	/** true if the hero may be revived. */
	public boolean canRevive = false;

	/** The battle that the current hero belongs to. */
	public GameMain battle;

	/** the sprite which is used to represent the hero. */
	private AnimSprite sprite;

	/** true if the hero appears on the field, false otherwise. */
	public boolean active;

	/** player controlled or computer controlled. */
	public byte heroType;

	/** the element of the hero, used when hit by a trick. */
	public int elementType = 0;

	public int itemPage;

	private boolean showShadow = true;

	public int slot;

	public int rewardTier;

	public int skillPage;

	public int itemRow;

	public int skillCol;

	public int lastCommand;

	public int skillRow;

	/** Script started when the turn of the hero comes. */
	private ScriptTrigger turnScript;

	/** The talk scene shown while the script runs. */
	private TalkScene talkScene;

	/** true during talking. */
	public boolean busy;

	/** true if a script waits to be started on the next turn. */
	public boolean hasPendingAction;

	/** the animations of moving, skill start, linked skill effect and body action. */
	private Action trailAnim, skillAnim, linkedAnim;

	/** true once the attack of this hero has been resolved by its target. */
	private boolean blocked;

	/** frames counter used to perform craze. */
	private int frameCounter;

	/** the sprites which are used to perform spell start. */
	private static final String[] skillSpriteNames = { "quan", "quan1" };

	/** the object which attacks current hero. */
	private Fighter attacker;

	/** step of the turn flow. */
	public int stepIndex;

	/** index of the effect being processed at the start of the turn. */
	public int effectCursor;

	/** the item taken from the bag for this turn; it goes back if not used. */
	public Equipment itemInUse;

	private Action actionAnim;

	/** true if the normal attack is a combo attack. */
	private boolean comboAttack;

	/** the sprite used while moving to attack. */
	private AnimSprite moveSprite = null;

	/** the one that the current hero attacks. */
	private Fighter target;

	/** true once the attack animation has ended. */
	private boolean attackFinished;

	private int damage;

	/** all the heroes that the current skill affects. */
	private Fighter[] targets;

	/** Skill being cast this turn (null if none). */
	private Skill currentSkill;

	/** the item entries which belong to this hero. */
	public Vector itemEffects;

	private Fighter(GameMain battle) {
		this.battle = battle;
		actionTable = new Hashtable();
		// trickact
		int[][] actTrickactDefine = { { 2, 2, 0 }, { 3, -1, 0 }, { 2, 2, 1 } };
		actionTable.put("trickact", actTrickactDefine);
		// shi
		int[][] actShiDefine = { { 1, 1, 0 }, { 1, 1, 1 } };
		actionTable.put("shi", actShiDefine);
		// acta
		int[][] actADefine = { { 7, 1, 0 } };
		actionTable.put("acta", actADefine);
		// actlj
		int[][] actLjDefine = { { 8, 1, 0 } };
		actionTable.put("actlj", actLjDefine);
		// bact
		int[][] actBactDefine = { { 4, 2, 0 } };
		actionTable.put("bact", actBactDefine);
		// death
		int[][] actDeathDefine = { { 6, 1, 0 } };
		actionTable.put("death", actDeathDefine);
		// med
		int[][] actEatMedDefine = { { 0, 1, 0 }, { 0, 1, 1 } };
		actionTable.put("eatmed", actEatMedDefine);

		state = new int[] { 0, 0, 0, 0 };
	}

	/**
	 * Create a player controlled hero from the numbered resource files.
	 */
	public Fighter(GameMain battle, final int heroId) {
		this(battle);
		int file = heroId;
		GameManager.printMessage("file:" + file);
		heroType = HEROTYPE_PLAYERCONTROLLED;
		if (file != 17) {
			sprite = new AnimSprite("/res/fight/hero/" + file + ".sprite",
					UiUtil.loadImage("/res/fight/hero/" + file + ".png"));
		} else {
			sprite = new AnimSprite("/res/fight/hero/NPCf0122.sprite",
					UiUtil.loadImage("/res/fight/hero/NPCf012.png"));
		}
	}

	/**
	 * Create a computer controlled hero with the given file names.
	 * 
	 * @param file
	 *            The sprite file name
	 * @param imgName
	 *            The image file name
	 * @param slow
	 *            true to slow down the animation.
	 */
	public Fighter(GameMain battle, final String file, final String imgName,
			final boolean slow) {
		this(battle);
		heroType = HEROTYPE_COMPUTERCONTROLLED;
		sprite = new AnimSprite("/res/fight/hero/" + file + ".sprite",
				UiUtil.loadImage("/res/fight/hero/" + imgName + ".png"));
		if (slow) {
			sprite.setFrameDelay(2);
		}
	}

	/** Apply buffs of equipped suits. */
	public final void applySuitBonuses() {
		if (stats.suitBonuses == null) {
			return;
		}
		int[] suit;
		BuffEntry effect;
		for (int i = 0; i < stats.suitBonuses.size(); i++) {
			suit = (int[]) stats.suitBonuses.elementAt(i);
			effect = GameMain.findTemplate(suit[0]).copyWith(-1, suit[1]);
			if (effect.code != 4) {
				effect.applied = true;
			}
			addEffect(effect);
		}
	}

	/**
	 * Set the script which is started when the turn of the hero comes.
	 */
	public final void setTurnScript(final ScriptTrigger turnScript) {
		hasPendingAction = true;
		this.turnScript = turnScript;
	}

	/**
	 * End the talk of this turn and release the input.
	 */
	public final void stopTalk() {
		busy = false;
		stepIndex++;
		battle.hideBottomBar = false;
		if (talkScene != null) {
			talkScene.reset();
			talkScene = null;
		}
	}

	/**
	 * Set the selected action of the hero.
	 */
	final public void setState(final int target, final int actionType,
			final int skillid) {
		if (state == null) {
			state = new int[] { target, actionType, skillid, 0 };
		} else {
			state[STATE_TARGET_INDEX] = target;
			state[STATE_ACTIONTYPE_INDEX] = actionType;
			state[STATE_SKILL_ID_INDEX] = skillid;
			state[3] = 0;
		}
	}

	final public void setTarget(final int target) {
		state[STATE_TARGET_INDEX] = target;
		if (state[3] == 0) {
			state[3] = 1;
		}
	}

	/** Cancel previous selection. */
	public final void resetState() {
		state[0] = 0;
		state[1] = 0;
		state[2] = 0;
		state[3] = 0;
	}

	/** Render hero. */
	public final void paint(final Graphics g) {
		paintShadow(g);
		switch (phase) {
		case PHASE_IDLE:
			sprite.nextFrame();
			sprite.paint(g);
			break;
		case PHASE_ATTACK:
			if (actionAnim.visible) {
				actionAnim.paint(g);
				break;
			}
			battle.combatGroup.removeLayer(skillAnim);
			skillAnim = null;
			actionAnim = null;
			updateStateByHp();
			phase = PHASE_IDLE;
			sprite.paint(g);
			battle.turnBusy = false;
			break;
		case PHASE_MOVE: // render moving
			if (trailAnim != null && trailAnim.visible) {
				trailAnim.paint(g);
			}
			if (battle.damagePopups == null && attackFinished && blocked) {
				onValue(3);
			}
			break;
		case PHASE_DEAD:
			if (actionAnim != null && actionAnim.visible) {
				actionAnim.paint(g);
			}
			break;
		case PHASE_HIT:
			if (stats.getCurHp() <= 0) {
				actionAnim = null;
				attacker.blocked = true;
				die();
				return;
			}
			if (actionAnim != null && actionAnim.visible) {
				actionAnim.paint(g);
				break;
			}
			actionAnim = null;
			phase = PHASE_IDLE;
			attacker.blocked = true;
			sprite.paint(g);
			updateStateByHp();
			break;
		case PHASE_CRAZE: // craze
			frameCounter++;
			if (frameCounter % 4 == 0) {
				sprite.nextFrame();
				frameCounter = 0;
			}
			sprite.paint(g);
			break;
		}
		if (busy) {
			talkScene.paint(g);
		}
	}

	private final void paintShadow(Graphics g) {
		if (showShadow) {
			g.drawImage(MapSprite.shadowImage, sprite.getHitOffsetX(0),
					sprite.getHitOffsetY(0), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * To create a sprite to perform the action of hero prepare to cast spell
	 */
	private final void createSkillAnim() {
		AnimSprite lastAnim=new AnimSprite("/res/fight/skill/"
				+ skillSpriteNames[heroType - 1] + ".sprite",
				UiUtil.loadImage("/res/fight/skill/"
						+ skillSpriteNames[heroType - 1] + ".png"));
		lastAnim.setPosition(
				getBoxLeft()
						+ getBodyWidth() / 2,
				sprite.y);
		skillAnim = new Action(lastAnim);

		skillAnim.addStep(0, 2, 0);
		skillAnim.addStep(1, -1, 0);
		skillAnim.addStep(0, 2, 1);
		battle.combatGroup.insertLayer(skillAnim, 0);
	}

	/**
	 * Show the value as floating text and add it to HP.
	 */
	public final void showDamage(final int value) {
		if (value < 0) {
			battle.showFloat(value, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10, heroType == HEROTYPE_PLAYERCONTROLLED ? 2
							: 0, 1);
		} else {
			battle.showFloat(value, getBoxLeft()
					+ getBodyWidth() / 2,
					getSpriteY() - 10, heroType == HEROTYPE_PLAYERCONTROLLED ? 2
							: 0, 0);
		}
		applyDamage(value);
	}

	/**
	 * Display MP gained and add it.
	 */
	public final void showHeal(final int value) {
		battle.showFloat(value, getBoxLeft()
				+ getBodyWidth() / 2, getSpriteY() - 10,
				heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 3);
		stats.changeMp(value);
	}

	/**
	 * Show the value as a critical hit if requested and add it to HP.
	 */
	public final void showEffect(final int value, final boolean shake) {
		if (shake) {
			battle.showFloat(value, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10,
					heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 2);
		}
		applyDamage(value);
	}

	private final void applyDamage(final int value) {
		stats.changeHp(value);
	}

	/**
	 * Route key presses to the talk scene while busy.
	 */
	public final boolean handleKey(final int key) {
		if (busy) {
			talkScene.keyPressed(key);
			return true;
		}
		return false;
	}

	/**
	 * Reapply suit bonuses and return the hero to the idle state.
	 * 
	 * @param resetStat
	 *            If true, also restore the attributes.
	 */
	public final void reset(boolean resetStat) {
		applySuitBonuses();
		if (resetStat) {
			stats.restoreVitals();
		}
		sprite.setAnimState(0);
		actionAnim = null;
		phase = PHASE_IDLE;
		state[1] = -1;
	}

	/**
	 * Play the hit animation when attacked; returns true if the attack is
	 * blocked by a status.
	 */
	public final boolean takeHit(Fighter attacker) {
		this.attacker = attacker;

		// blocked by status
		if (findEffect(8) != null) {
			attacker.blocked = true;
			battle.showFloat(0, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10,
					heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
			return true;
		}

		// show hit action
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.owner = this;
		}
		actionAnim.setSteps(((int[][]) actionTable.get("bact")));
		phase = PHASE_HIT;
		return false;
	}

	/**
	 * The death routines that are called when the current hero's HP reaches
	 * zero.
	 */
	public final void die() {
		phase = PHASE_DEAD;
		showShadow = false;
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.owner = this;
		}
		actionAnim.setSteps(((int[][]) actionTable.get("death")));

		if (effects != null) {
			for (int i = 0; i < effects.size(); i++) {
				removeEffect((BuffEntry) effects.elementAt(i));
				i--;
			}
		}
		if (itemInUse != null) {
			battle.game.inventory.addItem(itemInUse, 1);
			itemInUse = null;
		}
		hasPendingAction = false;
		turnScript = null;
		busy = false;
		effects = null;
		System.gc();
		phase = PHASE_DEAD;
	}

	/**
	 * To set the new position of the hero in the new battle map.
	 */
	public final void setPosition(final int x, final int y) {
		posX = x;
		posY = y;
		moveSprite(posX, posY);
	}

	/** Clean up the list of effects being shown on the hero. */
	public final void clearEffects() {
		if (effects != null) {
			BuffEntry effect;
			for (int i = 0; i < effects.size(); i++) {
				effect = (BuffEntry) effects.elementAt(i);
				effect.duration = 0;
				effect.refresh(this);
			}
			effects.removeAllElements();
		}
	}

	/** Clear one effect from the hero's effect buffer. */
	public final void removeEffect(BuffEntry effect) {
		if (effect == null) {
			return;
		}
		effect.duration = 0;
		effect.refresh(this);
		effects.removeElement(effect);
	}

	/**
	 * Add effect to the list of effects being shown on the hero.
	 */
	public final void addEffect(BuffEntry newEffect) {
		BuffEntry prevEffect;

		int uncompatible = 0;

		// clear all debuffs
		if (newEffect.code == 8 && effects != null) {
			for (int i = 0; i < effects.size(); i++) {
				prevEffect = (BuffEntry) effects.elementAt(i);
				if (prevEffect.quality == 2) {
					removeEffect(prevEffect);
					i--;
				}
			}
		}

		// immune to debuffs
		if (findEffect(8) != null
				&& newEffect.quality == 2) {
			battle.showFloat(0, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10,
					heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
			return;
		}

		if (findEffect(6) != null
				&& newEffect.code == findEffect(6).skillId) {
			battle.showFloat(0, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10,
					heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
			return;
		}

		if (findEffect(7) != null
				&& newEffect.code == findEffect(7).skillId) {
			battle.showFloat(0, getBoxLeft() + getBodyWidth() / 2,
					getSpriteY() - 10,
					heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
			return;
		}
		if (effects == null) {
			effects = new Vector(5, 1);
			effects.addElement(newEffect);
			if (newEffect.kind == 6) {
				newEffect.refresh(this);
			}
		} else {
			for (int i = 0; i < effects.size(); i++) {
				prevEffect = (BuffEntry) effects.elementAt(i);
				if (prevEffect.code == newEffect.code) {
					uncompatible++;
					if (newEffect.percentScaled) {
						prevEffect.power += newEffect.power;
						prevEffect.duration = Math.max(prevEffect.duration,
								newEffect.duration);
					} else {
						// if prevEffect.duration is -1, the duration of
						// newEffect is not considered
						if (prevEffect.duration != -1) {
							prevEffect.power = Math.max(prevEffect.power,
									newEffect.power);
							if (newEffect.duration < 0) {
								prevEffect.duration = -1;
							} else {
								prevEffect.duration = Math.max(
										prevEffect.duration,
										newEffect.duration);
							}
							// if both are permanent effect
						} else if (prevEffect.duration < 0
								&& newEffect.duration < 0) {
							prevEffect.power = Math.max(prevEffect.power,
									newEffect.power);
						}
					}
				}
			}
			if (uncompatible <= 0) {
				effects.addElement(newEffect);
				if (newEffect.kind == 6) {
					newEffect.refresh(this);
				}
			}
		}
		sortEffects(effects);
	}

	/** Walks the effect list; the order is left unchanged. */
	private static final void sortEffects(final Vector effects) {
		Object key, tmp;
		int i, j;

		for (i = 0; i < effects.size(); i++) {
			effects.elementAt(i);
			key = null;
			for (j = effects.size() - 1; j > i; j--) {
				key = effects.elementAt(j);
				tmp = null;
			}
		}
	}

	/** Battle control flow. */
	public final boolean updateTurn() {
		if (state[STATE_ACTIONTYPE_INDEX] == -2) {
			Fighter[] enemyTeam = battle.battleField.getTeam(2);
			for (int i = 0; i < enemyTeam.length; i++) {
				enemyTeam[i].die();
			}
			battle.battleField.advanceTurn();
			GameMain.flashPending = true;
			battle.turnBusy = false;
			return true;
		}
		BuffEntry[] buffs;
		switch (stepIndex) {
		case 0:
			if ((buffs = findEffectsByType(0)) != null) {
				if (effectCursor >= buffs.length) {
					if (!hasPendingAction) {
						stepIndex = 2;
					} else {
						stepIndex++;
					}
					effectCursor = 0;
				} else {
					buffs[effectCursor].tick(this);

					if (buffs[effectCursor].speciesId > 0) {
						if (!buffs[effectCursor].action.visible) {
							battle.combatGroup
									.removeLayer(buffs[effectCursor].action);
							buffs[effectCursor].triggered = false;
							buffs[effectCursor].action = null;
							effectCursor++;
						}
					} else {
						if (battle.damagePopups == null) {
							buffs[effectCursor].triggered = false;
							effectCursor++;
						}
					}
				}
			} else {
				if (!hasPendingAction) {
					stepIndex = 2;
				} else {
					stepIndex++;
				}
			}
			break;
		case 1:
			if (hasPendingAction) {
				busy = true;
				battle.hideBottomBar = true;
				talkScene = new TalkScene(battle.game);
				talkScene.view = this;
				talkScene.start(turnScript, phase, 1);
				ActionRunner.setInputEnabled(false);
				hasPendingAction = false;
			}
			break;
		case 2:
			// if dead, the turn is over
			if (stats.getCurHp() <= 0 && phase != Fighter.PHASE_DEAD) {
				die();
				state[STATE_ACTIONTYPE_INDEX] = -1;
				break;
			}
			if (battle.damagePopups == null) {
				stepIndex++;
			}
			break;
		case 3:
			switch (state[STATE_ACTIONTYPE_INDEX]) {
			case -1:
				battle.turnBusy = false;
				break;
			case 0:
				startMove();
				break;
			case 1: // damage is not applied here
				castTrick();
				break;
			case 2:
				castSkill();
				break;
			case 3:
				useMedicine();
				break;
			case 4:
				castSpecial();
				break;
			}
			stepIndex = 0;
			return true;
		default:
			stepIndex = 0;
			return true;
		}
		return false;

	}

	/** Cast trick. */
	private final void castTrick() {
		currentSkill = stats.findSkill(state[STATE_SKILL_ID_INDEX]);
		if (currentSkill.manaCost > stats.getCurMp()) {
			state[STATE_ACTIONTYPE_INDEX] = 0;
			startMove();
			return;
		}
		stats.changeMp(-currentSkill.manaCost);
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.addCondition("f==fLast", 0, 6);
			actionAnim.owner = this;
		}
		actionAnim.setSteps((int[][]) actionTable.get("trickact"));
		createSkillAnim();
		phase = PHASE_ATTACK;
	}

	/** Cast a trick from the inventory without mana cost. */
	private final void castSpecial() {
		currentSkill = Inventory
				.getTrickById(state[STATE_SKILL_ID_INDEX]);
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.addCondition("f==fLast", 0, 6);
			actionAnim.owner = this;
		}
		actionAnim.setSteps((int[][]) actionTable.get("trickact"));
		itemInUse = null;
		createSkillAnim();
		phase = PHASE_ATTACK;
	}

	/** Start movement before attack. */
	private final void startMove() {

		if (moveSprite == null) {
			moveSprite = new AnimSprite("/res/fight/skill/yidong.sprite",
					UiUtil.loadImage("/res/fight/skill/yidong.png"));
		}
		trailAnim = new Action(moveSprite);
		Fighter[] players = battle.getOpponents(heroType, 1);
		Fighter currentSelectHero;

		if (state[0] >= players.length) {
			state[0] = UiUtil.randomRange(0, players.length - 1);
		}
		currentSelectHero = players[state[0]];
		// pick another target if the selected one is dead
		if (currentSelectHero.phase == PHASE_DEAD) {
			Fighter[] options = battle.getEnemies(heroType, 1);
			currentSelectHero = options[UiUtil.randomRange(0, options.length - 1)];
			state[0] = currentSelectHero.slot;
		}
		moveSprite.setPosition(posX + (heroType == HEROTYPE_PLAYERCONTROLLED ? 24 : -24),
				currentSelectHero.getSpriteY() - 30);
		if (heroType == HEROTYPE_PLAYERCONTROLLED) {
			trailAnim.addStep(0, 1, 0);
			trailAnim.addStep(1, 2, 0);
		} else {
			trailAnim.addStep(1, 1, 0);
			trailAnim.addStep(0, 2, 0);
		}
		trailAnim.addCondition("f==fLast", 0, 4);
		trailAnim.addCondition("f==fLast", 1, 5);
		trailAnim.owner = this;
		comboAttack = UiUtil.rollChance(stats.getCounter());
		phase = PHASE_MOVE;
		showShadow = false;
	}

	/** Use medicine. */
	private final void useMedicine() {
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.addCondition("f==fLast", 0, 10);
			actionAnim.owner = this;
		}
		actionAnim.setSteps((int[][]) actionTable.get("eatmed"));
		createSkillAnim();
		phase = PHASE_ATTACK;
	}

	/**
	 * Cast the selected skill; falls back to a normal attack when MP is too
	 * low.
	 */
	private final void castSkill() {

		currentSkill = stats.findSkill(state[STATE_SKILL_ID_INDEX]);
		if (currentSkill.manaCost > stats.getCurMp()) {
			state[STATE_ACTIONTYPE_INDEX] = 0;
			state[STATE_SKILL_ID_INDEX] = 0;
			startMove();
			return;
		}
		stats.changeMp(-currentSkill.manaCost);
		if (actionAnim == null) {
			actionAnim = new Action(sprite);
			actionAnim.addCondition("f==fLast", 0, 6);
			actionAnim.owner = this;
		}
		actionAnim.setSteps((int[][]) actionTable.get("shi"));
		phase = PHASE_ATTACK;
	}

	/** Find the first effect of the given type. */
	public final BuffEntry findEffect(int effectKind) {
		if (effects == null) {
			return null;
		}

		for (int i = 0; i < effects.size(); i++) {
			BuffEntry tmp = (BuffEntry) effects.elementAt(i);
			if (tmp.code == effectKind) {
				return tmp;
			}
		}
		return null;
	}

	private final BuffEntry[] findEffectsByType(int kind) {
		if (effects == null) {
			return null;
		}

		int[] buffIndex = null;

		for (int i = 0; i < effects.size(); i++) {
			BuffEntry tmp = (BuffEntry) effects.elementAt(i);
			if (tmp.kind == kind) {
				if (buffIndex == null) {
					buffIndex = new int[] { i };
				} else {
					buffIndex = UiUtil.resizeArray(buffIndex, 1);
					buffIndex[buffIndex.length - 1] = i;
				}
			}
		}
		if (buffIndex == null) {
			return null;
		}
		BuffEntry[] buffs = new BuffEntry[buffIndex.length];
		for (int i = 0; i < buffs.length; i++) {
			buffs[i] = (BuffEntry) effects.elementAt(buffIndex[i]);
		}
		return buffs;
	}

	/** clock the counter of effect dynamically. */
	public final void tickEffects() {
		if (effects == null) {
			return;
		}
		BuffEntry effect;
		for (int i = 0; i < effects.size(); i++) {
			effect = (BuffEntry) effects.elementAt(i);
			// Permanent dont change here
			if (effect.duration != -1) {
				effect.duration--;
			}
			if (effect.duration == 0) {
				removeEffect(effect);
				i--;
			}
		}
	}

	/** Perform internal action according to current HP. */
	public final void updateStateByHp() {
		if (phase == PHASE_DEAD) {
			return;
		}
		if (stats.getCurHp() * 100 / stats.getMaxHp() <= HP_LIMITED_RATE) {
			phase = PHASE_CRAZE;
		} else {
			phase = PHASE_IDLE;
		}
		if (stats.getCurHp() <= 0) {
			phase = PHASE_DEAD;
		}
		switch (phase) {
		case PHASE_IDLE:
			sprite.setAnimState(0);
			break;
		case PHASE_CRAZE:
			sprite.setAnimState(5);
			break;
		case PHASE_DEAD:
			die();
			break;
		}
	}

	/** Called by the animations with the given event value. */
	public final void onValue(int value) {
		int e1, temValue;
		switch (value) {
		case 1:// remove the animations of the current action
			actionAnim.nextStep();
			battle.combatGroup.removeLayer(trailAnim);
			battle.combatGroup.removeLayer(linkedAnim);
			linkedAnim = null;
			trailAnim = null;
			if (skillAnim != null) {
				skillAnim.nextStep();
				return;
			}
			break;
		case 2:// move the trail to the target
			trailAnim.setPosition(target.sprite.getAnchorX(), target.sprite.getAnchorY());
			trailAnim.nextStep();
			break;
		case 3:
			attackFinished = false;
			blocked = false;
			comboAttack = false;
			battle.combatGroup.removeLayer(actionAnim);
			if (findEffect(12) != null) {
				if (findEffect(12).action != null) {
					findEffect(12).action = null;
				}
			}
			if (findEffect(13) != null) {
				if (findEffect(13).action != null) {
					findEffect(13).action = null;
				}
			}
			if (target != null) {
				if (target.findEffect(13) != null) {
					if (target.findEffect(13).action != null) {
						target.findEffect(13).action = null;
					}
				}
			}
			actionAnim = null;
			trailAnim.visible = true;
			trailAnim.nextStep();
			trailAnim.setPosition(
					sprite.x
							+ (heroType == HEROTYPE_PLAYERCONTROLLED ? -39 : 39),
					posY - 30);
			break;
		case 4:
			if (actionAnim == null) {
				actionAnim = new Action(sprite);
				actionAnim.addCondition("act", 0, 7);
				if (comboAttack) {
					actionAnim.addCondition("act", 0, 7);
				}
				actionAnim.addCondition("f==fLast", 0, 8);
				actionAnim.owner = this;
			}
			target = battle.selectTargets(heroType, 1, state[0], 1)[0];
			sprite.setPosition(target.getSpriteX(), target.getSpriteY());
			actionAnim.setSteps((int[][]) actionTable.get(comboAttack ? "actlj"
					: "acta"));
			battle.combatGroup.addLayer(actionAnim);
			trailAnim.visible = false;
			break;
		case 5:
			battle.turnBusy = false;
			sprite.setPosition(posX, posY);
			trailAnim = null;
			phase = PHASE_IDLE;
			showShadow = true;
			updateStateByHp();
			break;
		case 6:
			useSkillEffects();
			currentSkill.proficiency++;

			if (currentSkill.proficiency > currentSkill.maxProficiency) {
				currentSkill.proficiency = currentSkill.maxProficiency;
			}
			break;
		case 7: // Physical attack

			temValue = stats.getAttack()
					- (target.stats.getDefense() >> 1);
			temValue = (425 + stats.getStrength()) * temValue / 425
					* UiUtil.randomRange(90, 110) / 100;

			// when temValue <= 0 then random 1-10
			if (temValue <= 0) {
				temValue = UiUtil.randomRange(1, 10);
			}
			System.out
					.println("property.getAck : " + stats.getAttack()
							+ " currenSelectHero getDefend() / 2 : "
							+ target.stats.getDefense() / 2);
			attackTarget(target, temValue);
			break;
		case 8:
			attackFinished = true;
			break;
		case 9:
			// trick act
			switch (currentSkill.kind) {
			case 1:
			case 4: // damage to the targets
				for (e1 = 0; e1 < targets.length; e1++) {
					temValue = stats.getMagicAttack()
							- targets[e1].stats.getMagicDefense()
							+ currentSkill.getBaseEffect(stats);
					temValue = (225 + stats.getInnerPower()) * temValue / 225
							* UiUtil.randomRange(90, 110) / 100;
					System.out.println("temValue : " + temValue
							+ " 对方的仙防值 ： "
							+ targets[e1].stats.getMagicDefense()
							+ " 玩家的仙攻值 : " + stats.getMagicAttack());

					// when temValue <= 0 then random 1-15
					if (temValue <= 0) {
						temValue = UiUtil.randomRange(1, 15);
					}
					trickAttack(targets[e1], temValue);
				}
				break;
			case 2: // add Effect affect the target
				for (e1 = 0; e1 < targets.length; e1++) {
					if (currentSkill.baseEffect != 0) {
						temValue = currentSkill.getBaseEffect(stats);
						// percentage of the target's max HP
						if (currentSkill.extra == -5) {
							temValue = targets[e1].stats.getMaxHp() * temValue
									/ 100;
							if (temValue <= 0) {
								temValue = UiUtil.randomRange(10, 50);
							}
						}
						targets[e1].showDamage(temValue);
						if (!targets[e1].equals(this)) {
							targets[e1].updateStateByHp();
						}
					}
					applySkillEffects(targets[e1], 1);
					applySkillEffects(this, 2);
				}
				break;
			case 3:
				boolean isCureTeam = false;

				if (targets.length > 1) {
					isCureTeam = true;
				}
				itemInUse = null;
				System.out.println("sHero length is " + targets.length);
				for (e1 = 0; e1 < targets.length; e1++) {
					if (isCureTeam && targets[e1].phase == PHASE_DEAD) {
						targets[e1].reset(false);
						if (targets[e1].canRevive) {
							System.out
									.println("角色可以复活! ID is "
											+ targets[e1].stats.roleId);
						}
					}
					switch (currentSkill.baseEffect) {
					case 0:
						targets[e1].showDamage((targets[e1].stats.getMaxHp()
								* currentSkill.flagA / 100 + currentSkill.flagB));
						if (!targets[e1].equals(this)) {
							targets[e1].updateStateByHp();
						}
						break;
					case -1:
						targets[e1].showHeal(targets[e1].stats.getMaxMp()
								* currentSkill.flagA / 100
								+ currentSkill.flagB);
						if (!targets[e1].equals(this)) {
							targets[e1].updateStateByHp();
						}
						break;
					case 3:
						System.out.println("加血+加蓝: "
								+ targets[e1].stats.roleId + "当前状态: "
								+ targets[e1].phase);
						targets[e1].showDamage(targets[e1].stats.getMaxHp()
								* currentSkill.flagA / 100);
						targets[e1].showHeal(targets[e1].stats.getMaxMp()
								* currentSkill.flagB / 100);
						if (!targets[e1].equals(this)) {
							targets[e1].updateStateByHp();
						}
						break;
					case 4:
						for (int i = 0; i < currentSkill.levelTable[0].length; i++) {
							targets[e1].removeEffect(targets[e1]
									.findEffect(currentSkill.levelTable[0][i]));
						}
						if (!targets[e1].equals(this)) {
							targets[e1].updateStateByHp();
						}
						break;
					}

				}
				break;
			}
			break;
		case 10:
			currentSkill = Inventory.getTrickById(
					state[STATE_SKILL_ID_INDEX]);
			useSkillEffects();
			break;
		}
	}

	/**
	 * Physical attack against the specified target.
	 */
	private final void attackTarget(Fighter target, int temValue) {
		int value;
		if (!UiUtil.rollChance(target.stats.getDodge())) {
			if (!target.takeHit(this)) {
				damage = temValue;
				if (UiUtil.rollChance(stats.getCrit())) {
					damage *= 2;
					target.showEffect(-damage, true);
				} else {
					target.showDamage(-damage);
				}
				// deal with damage effect
				BuffEntry[] buffs;
				if ((buffs = findEffectsByType(1)) != null) {
					for (int i = 0; i < buffs.length; i++) {
						if (buffs[i].code == 12) {
							buffs[i].trigger(this);
							value = damage
									* buffs[i].power / 100;
							showDamage(value);
						} else {
							buffs[i].onHit(target);
						}
					}
				}

				if ((buffs = this.target.findEffectsByType(4)) != null) {
					for (int i = 0; i < buffs.length; i++) {
						if (buffs[i].code == 13) {
							value = damage
									* buffs[i].power / 100;
							if (value > 0) {
								buffs[i].trigger(this.target);
								value = -value;
								showDamage(value);
								break;
							}
						}
					}
				}
			} else {
				damage = 0;
			}
		} else {
			blocked = true;
			damage = 0;
			battle.showFloat(
					1,
					target.getBoxLeft()
							+ target.getBodyWidth() / 2,
					target.getSpriteY() - 10,
					target.heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
		}
	}

	private final void trickAttack(Fighter target, int tricValue) {
		System.out.println("Trick act value : " + tricValue);
		// dodge check of the target
		if (!UiUtil.rollChance(target.stats.getDodge())) {
			if (!target.takeHit(this)) {
				// Calculate the value of attack by element
				damage = adjustByElement(target.elementType,
						currentSkill.extra, tricValue, MapScene.lastTalkId);
				// when the damage <= 0 then random 1-10
				if (damage <= 0) {
					damage = UiUtil.randomRange(1, 10);
				}
				// critical hit
				if (UiUtil.rollChance(stats.getCrit())) {
					damage *= 2;
					target.showEffect(-damage, true);
				} else {
					target.showDamage(-damage);
				}
				applySkillEffects(target, 1);
			}
		} else {
			damage = 0;
			battle.showFloat(
					2,
					target.getBoxLeft()
							+ target.getBodyWidth() / 2,
					target.getSpriteY() - 10,
					target.heroType == HEROTYPE_PLAYERCONTROLLED ? 2 : 0, 4);
		}
		// Determine the probability of applying skill effect
		applySkillEffects(this, 2);
	}

	/** calculate damage finally according to elemental relationship. */
	private static final int adjustByElement(int element, int targetType,
			int value, int cs) {

		int tmp = value;
		switch (element) {
		case 1:
			if (targetType == 2) {
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			if (targetType == 3) {
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			break;
		case 2:
			if (targetType == 1) {
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			if (targetType == 3) {
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			break;
		case 3:
			if (targetType == 2) {
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			if (targetType == 1) {
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.2")));
			}
			break;
		}

		// adjust by the current map
		switch (cs) {
		case 1001:
			if (targetType == 3)
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			if (targetType == 1)
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			if (targetType == 2)
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			break;
		case 1004:
			if (targetType == 3)
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			if (targetType == 2)
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			break;
		default:
			if (targetType == 3)
				tmp += FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			if (targetType == 2)
				tmp -= FixedMath.roundToInt(FixedMath.multiply(FixedMath
						.toFixed(tmp), FixedMath.parse("0.1")));
			break;
		}

		return tmp;
	}

	/**
	 * Check each skill effect and see if it is applied to the target.
	 * 
	 * @param target
	 */
	private final void applySkillEffects(Fighter target, int affectedPart) {

		// Determine the probability of applying skill effect
		if (currentSkill.levelTable != null) {

			int i, duration, value;

			for (i = 0; i < currentSkill.levelTable.length; i++) {
				if (UiUtil.rollChance(currentSkill.levelTable[i][4])) {
					duration = currentSkill.levelTable[i][2];
					if (currentSkill.code == 15
							&& findEffect(18) != null) {
						duration++;
					}
					if (currentSkill.levelTable[i][1] == affectedPart) {
						value = currentSkill.levelTable[i][3];
						switch (affectedPart) {
						case 2:
							addEffect(GameMain.findTemplate(
									currentSkill.levelTable[i][0])
									.copyWith(duration, value));
							break;
						case 1:
							// scaled by the dodge of the target
							if (currentSkill.code == 105) {
								value = target.stats.getDodge() * value / 100;
							}
							target.addEffect(GameMain.findTemplate(
									currentSkill.levelTable[i][0])
									.copyWith(duration, value));
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Select the targets of the current skill and start its animations.
	 */
	private final void useSkillEffects() {
		int teamType = 1;
		if (currentSkill.kind == 2 || currentSkill.kind == 3) {
			teamType = 2;
		}
		targets = battle.selectTargets(heroType, teamType,
				state[0], currentSkill.getPower());
		target = targets[0];

		int preindex;

		if (currentSkill.kind == 3 && currentSkill.getPower() > 1) {
			targets = battle.battleField.getOpponents(1, 2);
		}
		preindex = battle.combatGroup.indexOf(target);
		SpecialSkill info = GameMain.findSkill(currentSkill.rank);
		trailAnim = info.createAction(heroType);
		if (info.targetType == 2) {
			linkedAnim = GameMain.findSkill(info.linkedId)
					.createAction(heroType);
			info.bind(linkedAnim, target);
			linkedAnim.addStep(0, 1, 0);
			battle.combatGroup.insertLayer(linkedAnim, preindex);
		}
		if (info.targetType == 1) {
			info.bind(trailAnim, this);
		} else {
			if (currentSkill.getPower() > 1) {
				int range = currentSkill.getPower();
				if (range > targets.length) {
					range = targets.length;
				}
				for (int i = 0; i < range; i++) {
					info.bind(trailAnim, targets[i]);
				}
			} else {
				info.bind(trailAnim, target);
			}
		}
		SpecialSkill.applyPreview(trailAnim, info.targetType, target);
		battle.combatGroup.addLayer(trailAnim);

		trailAnim.owner = this;
	}

	/** Keep the entries whose third value is the index of this hero. */
	public final void pushEffects(final Vector tem) {
		if (itemEffects == null) {
			itemEffects = new Vector(1, 1);
		} else {
			clearItemEffects();
		}
		int[] list;
		for (int i = 0; i < tem.size(); i++) {
			list = (int[]) tem.elementAt(i);
			if (list[2] == slot) {
				itemEffects.addElement(list);
			}
		}
	}

	private final void clearItemEffects() {
		itemEffects.removeAllElements();
		itemEffects = null;
		itemEffects = new Vector(1, 1);
	}

	public final int getAnchorY() {
		return sprite.getAnchorY();
	}

	public final int getAnchorX() {
		return sprite.getAnchorX();
	}

	public final void moveSprite(int x, int y) {
		sprite.setPosition(x, y);
	}

	public final int getSpriteX() {
		return sprite.x;
	}

	public final int getSpriteY() {
		return sprite.y;
	}

	public final int getBoxLeft() {
		return sprite.getBoxLeftAt(0, 0);
	}

	public final int getBoxTop() {
		return sprite.getBoxTopAt(0, 0);
	}

	public final int getBodyWidth() {
		return sprite.getBoxWidthAt(0, 0);
	}

	public final void setVisible(boolean visible) {
		sprite.setVisible(visible);
	}

	public final int getDrawLayer() {
		return -1;
	}

	public final boolean isFinished() {
		return false;
	}

	public final void clearFaceTarget(int value) {

	}

	public final void changeState(int ac, int res, int talkId) {
		System.out.println("returnTalkItem");
		stopTalk();
		ActionRunner.setInputEnabled(true);
	}

	public final void faceTarget(int talkId, int talkPart) {
	}

}
