/*
 * Each update takes NpcSprite's shared animation or, failing that, its shared shadow, and requires
 * all seven TileRule checks to pass before handing it to the controller with apply followed by
 * setAt(3, -1, -1). The shared animation is checked against the difficulty first. Outside debug
 * mode, a buyGame value above GameManager.difficulty calls ActionRunner.start with this controller
 * and the matching stats entry instead. onChoice stores a new difficulty. Once pause has set the
 * finished flag, every later update only calls ActionRunner.enterMenu.
 */
package unnamed;

public final class ActionController implements Lifecycle {
    /**
     * Rule set read by isUsable and given apply and setAt. It is dereferenced only when a shared
     * animation or shadow is non-null.
     */
    public TileRule controller;
    private boolean finished;

    /**
     * 检查实例是否满足当前控制器所需的所有规则
     *
     * @param filmInfo 需要检查的实例
     * @return 如果所有规则都满足返回true，否则false
     */
    private final boolean isUsable(FilmInfo filmInfo) {
        // 逐个检查控制器所需的每种规则
        return this.controller.isOccupied(filmInfo)
                && this.controller.isSolid(filmInfo)
                && this.controller.isEmpty(filmInfo)
                && this.controller.isHazard(filmInfo)
                && this.controller.isWalkable(filmInfo)
                && this.controller.isBlocked(filmInfo)
                && this.controller.isVisible(filmInfo);
    }

    /**
     * 更新控制器状态
     * 处理购买逻辑和动画应用
     */
    public final void update() {
        // 如果控制器已完成
        if (finished) {
            // 释放输入锁定
            ActionRunner.enterMenu();
            return;
        }

        // 检查主动画是否存在且可用
        if ((NpcSprite.sharedAnim != null)
                && (isUsable(NpcSprite.sharedAnim))) {
            // 不在调试模式下且要求的值大于当前难度时，需要购买
            if ((!GameManager.debugMode)
                    && (NpcSprite.sharedAnim.buyGame > GameManager.difficulty)) {
                // 锁定输入并要求用户确认购买
                ActionRunner.start(this, NpcSprite.sharedAnim.buyGame,
                        GameManager.stats[NpcSprite.sharedAnim.buyGame]);
                // Returning here skips apply and setAt. Because the shadow branch is an else-if,
                // the shadow is not tried in this update either.
                return;
            }
            // 应用动画设置
            this.controller.apply(NpcSprite.sharedAnim);
            // 执行默认动作
            this.controller.setAt(3, -1, -1);
        }
        // 如果主动画不可用，检查影子动画
        else if ((NpcSprite.sharedShadow != null)
                && (isUsable(NpcSprite.sharedShadow))) {
            // 应用动画设置
            this.controller.apply(NpcSprite.sharedShadow);
            // 执行默认动作
            this.controller.setAt(3, -1, -1);
        }
    }

    /**
     * 设置游戏难度
     *
     * @param result0 新的难度值
     */
    public final void onChoice(int result0) {
        // 更新游戏难度
        GameManager.difficulty = (byte) result0;
    }

    /**
     * 停止控制器 标记为完成状态，下次update时会释放输入锁定
     */
    public final void pause() {
        this.finished = true;
    }
}
