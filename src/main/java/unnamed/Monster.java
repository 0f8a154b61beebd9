/*
 * Drives a map monster that patrols around its spawn point, chases the player when close, and
 * starts a battle on contact. loadEnemies builds every monster of a map from a config file. Each
 * monster gets three levels rolled near the player's level and clamped to the map's range.
 * updateAi steps a phase machine (patrol, chase, battle, return home) and uses Mover to steer.
 * When a battle starts, queueEnemies hands one to three enemy ids with levels to GameMain before
 * the game switches to battle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster extends AnimSprite implements Renderable {
    private MapScene world;
    private Mover mover;
    private int speed;
    /**
     * Values are 0 patrol, 1 chase, 2 start battle and 3 walk home, all stepped by updateAi.
     */
    private int phase;          //任务阶段
    private int homeX;          //初始x位置
    private int homeY;         	//初始y位置
    /**
     * Slot in game.skillSlots that is set to 1 when this monster catches the player.
     */
    public int flagIndex;      
    /**
     * Pool of enemy ids that queueEnemies picks from; loadEnemies gives every monster of a map the
     * same array.
     */
    private int[] enemyIds;
    /**
     * True on the outward leg of the current moveState, false on the way back toward home.
     */
    private boolean movingForward = true;
    private int moveState;      //  0：向右不停走  1：向左不停走 2：向上不停走 3：向下不停走

    /**
     * One level per possible enemy; queueEnemies uses levels[i] for the i-th enemy it queues.
     */
    private int[] levels = new int[3];

    public Monster(MapScene world, int initX, int initY, int flagIndex, int[] enemyIds, int minLevel, int maxLevel, Image image, int iw, int ih) {
        super(image, iw, ih);
        this.world = world;
        this.mover = new Mover();
        this.setPosition(initX, initY);
        this.speed = 3;
        this.homeX = initX;
        this.homeY = initY;
        this.flagIndex = flagIndex;
        this.enemyIds = enemyIds;
        // Each level is the player's level plus an offset from randomRange(-7, 1), clamped into
        // [minLevel, maxLevel]. Example: player level 10 with offset -7 gives 3, which is raised
        // to a minLevel of 5. Offset 1 with a maxLevel of 10 gives 11, which is lowered to 10.
        for (int t = 0; t < this.levels.length; t++) {
            int extra = UiUtil.randomRange(-7, 1);
            int level = world.player.player.getLevel() + extra;
            if (level < minLevel) {
                this.levels[t] = minLevel;
            } else if (level > maxLevel) {
                this.levels[t] = maxLevel;
            } else {
                this.levels[t] = level;
            }
        }
    }

    /**
     * Advances the animation, then runs one step of the phase machine, so it is meant to be called
     * once per tick.
     */
    public final void updateAi() {
        nextFrame();
        switch (phase) {
            case 0:
                this.moveInPattern(10);
                // Chasing starts only while the player is active, this sprite is visible and
                // Mover.distance of the offsets is 50 or less.
                if (this.world.player.active && Mover.distance(Math.abs(this.world.player.x - x), Math.abs(this.world.player.y - y)) <= 50
                        && this.visible) {
                    this.phase = 1;
                    return;
                }
                return;
            case 1:
                // Start and end are reset on every call, so the path keeps following the player.
                // The target lines up the monster's bottom edge with the player's, at speed + 5 (8
                // with the default speed).
                this.mover.setEnd(this.world.player.x, this.world.player.y + this.world.player.getHeight() - this.getHeight());
                this.mover.setStart(x, y);
                this.mover.setSpeed(this.speed + 5, this.speed + 5);
                this.mover.steerTo(this.mover.tanIndex());
                moveBy(this.mover.getStepX(), this.mover.getStepY());
                if (this.world.player.collidesWithSprite(this)) {
                    this.world.game.skillSlots[this.flagIndex] = 1;
                    this.phase = 2;
                    this.queueEnemies();
                    this.world.game.switchToBattle();
                }
                // This runs after the collision check, so if MapScene.onSword is set on the same
                // tick the monster goes to phase 3 even if phase 2 was just set.
                if (MapScene.onSword) {
                    this.phase = 3;
                    return;
                }
                return;
            // Queues enemies and switches to battle again on every call for as long as the phase
            // stays 2.
            case 2:
                this.queueEnemies();
                this.world.game.switchToBattle();
                return;
            case 3:
                // 回到初始位置附近时停下，否则继续往回走
                if (Mover.distance(this.homeX - x, this.homeY - y) <= 10) {
                    this.setPosition(this.homeX, this.homeY);
                    this.phase = 0;
                    return;
                }
                this.mover.setEnd(this.homeX, this.homeY);
                this.mover.setStart(x, y);
                this.mover.setSpeed(this.speed + 2, this.speed + 2);
                this.mover.steerTo(this.mover.tanIndex());
                moveBy(this.mover.getStepX(), this.mover.getStepY());
                // Touching the player on the way home only sets phase 2; the next call queues the
                // enemies and starts the battle.
                if (this.world.player.collidesWith(this, 0, 1, 1)) {
                    this.phase = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Walks away from home along the axis chosen by moveState until the offset exceeds range, then
     * walks back. On reaching home it draws a new moveState and starts outward again. With speed 3
     * and range 10 in state 0, x offsets go 3, 6, 9 and 12, which is over 10, so it turns. It then
     * goes 9, 6, 3 and 0, where a new direction is drawn.
     */
    private void moveInPattern(int range) {
        switch (this.moveState) {
            case 0:
                if (this.movingForward) {
                    moveBy(this.speed, 0);
                } else {
                    moveBy(-this.speed, 0);
                }
                if (Math.abs(x - this.homeX) > range) {
                    this.movingForward = false;
                }
                if (x <= this.homeX) {
                    this.movingForward = true;
                    this.moveState = UiUtil.random(4);
                    return;
                }
                return;
            case 1:
                if (this.movingForward) {
                    moveBy(-this.speed, 0);
                } else {
                    moveBy(this.speed, 0);
                }
                if (Math.abs(x - this.homeX) > range) {
                    this.movingForward = false;
                }
                if (x >= this.homeX) {
                    this.movingForward = true;
                    this.moveState = UiUtil.random(4);
                    return;
                }
                return;
            // Up means decreasing y, so this leg ends once y is back at homeY or below it on
            // screen.
            case 2:
                if (this.movingForward) {
                    moveBy(0, -this.speed);
                } else {
                    moveBy(0, this.speed);
                }
                if (Math.abs(y - this.homeY) > range) {
                    this.movingForward = false;
                }
                if (y >= this.homeY) {
                    this.movingForward = true;
                    this.moveState = UiUtil.random(4);
                    return;
                }
                return;
            case 3:
                if (this.movingForward) {
                    moveBy(0, this.speed);
                } else {
                    moveBy(0, -this.speed);
                }
                if (Math.abs(y - this.homeY) > range) {
                    this.movingForward = false;
                }
                if (y <= this.homeY) {
                    this.movingForward = true;
                    this.moveState = UiUtil.random(4);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * The count comes from randomRange(1, 3), and levels holds three entries to cover the largest
     * count. Each enemy gets a random id from the pool and the level rolled for its slot.
     */
    public final void queueEnemies() {
        int count = UiUtil.randomRange(1, 3);
        for (int i = 0; i < count; i++) {
            int index = UiUtil.randomRange(0, this.enemyIds.length - 1);
            int level = this.levels[i];
            GameMain.addPendingEnemy(this.enemyIds[index], level);
        }
    }

    /**
     * Reads /res/emeny/<mapId>.txt. Its keys are count for the number of monsters, id for the
     * shared enemy pool and level for the {min, max} range. Each e<i> row gives x, y and
     * flagIndex. Returns null when count is 0.
     */
    public static final Monster[] loadEnemies(MapScene world, int mapId) {
        Monster[] monsters = null;
        try {
            ConfigFile dictionary;
            int count;
            if ((count = (dictionary = ConfigFile.open("/res/emeny/" + mapId + ".txt")).getInt("count")) == 0) {
                return null;
            }
            monsters = new Monster[count];
            int[] enemyPool = dictionary.getInts("id");
            int[] levelRange = dictionary.getInts("level");
            Image enemyImg = UiUtil.loadImage("/res/map/eff/effect2.png");
            for (int i = 0; i < monsters.length; i++) {
                int[] config = dictionary.getInts("e" + i);
                // Frame width is a quarter of the image width and frame height is the full image
                // height.
                monsters[i] = new Monster(world, config[0], config[1], config[2], enemyPool, levelRange[0], levelRange[1],
                        enemyImg, enemyImg.getWidth() >> 2, enemyImg.getHeight());
            }
            return monsters;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public int getDrawLayer() {
        return 0;
    }

    @Override
    public void draw(Graphics g, int cameraX, int cameraY) {
        System.out.println("4444444444444444444444");
        // Paints only when the sprite's rectangle overlaps the 320 by 240 view at cameraX,
        // cameraY.
        if (UiUtil.rectsOverlap(x, y, getWidth(), getHeight(), cameraX, cameraY, 320, 240))
            super.paint(g);
    }
}
