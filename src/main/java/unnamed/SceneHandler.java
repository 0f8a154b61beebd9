/*
 * Wraps a GameScene for a scripted scene on a MapScene. The constructor ends any fight, hides the
 * player and some NPCs, and builds the view from filmInfo.scriptId. update, render and handleKey
 * forward to the view every frame until its finished reaches 1, and then the map's endFilm is
 * called.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 剧情过场。
 * 依据剧情信息隐藏主角与 NPC，并驱动剧情控制器。
 */
public final class SceneHandler {
	/** 剧情所在的地图场景 */
	public MapScene level;
	/** 过场控制器 */
	public GameScene sceneView;

	public SceneHandler (MapScene level, FilmInfo filmInfo) {
		this.level = level;
		if (MapScene.onSword)
			level.dismountSword();
		if (filmInfo.id != 108) level.player.setVisible(false);// 剧情 108 之外隐藏主角
		// 隐藏动作码为 200 的 NPC
		if (level.npcs != null) {
			for (int i = 0; i < level.npcs.length; i++) {
				if (level.npcs[i] != null) {
					if (level.npcs[i].id == 200) level.npcs[i].setVisible(false);
				}
			}
		}
		// 建立剧情控制器
		sceneView = new GameScene(level, filmInfo.scriptId);
	}

	public final void update () {
		try {
			// Checked before stepping, so once the view reports done the map is ended rather than
			// stepped again.
			if (sceneView.finished == 1) {
				level.endFilm();
				return;
			}
			sceneView.update();
		} catch (IOException err) {
			err.printStackTrace();
		}
	}

	public final void release () {
		// render and handleKey must not be called after this, since sceneView becomes null.
		sceneView.clearActors();
		sceneView = null;
	}

	public final void render (Graphics g) {
		sceneView.paint(g);
	}

	public final void handleKey (int key) {
		sceneView.onKey(key);
	}
}
