/*
 * Runs the game's front end as one state machine: a startup splash and logo, a title screen with a
 * seven-item menu, text pages, a save list, a sound options panel, and exit and quit prompts. The
 * static state field picks what update, paint and keyPressed do, so all three must agree on each
 * state number. The caller drives startLoading step by step first, because its step 0 loads the
 * images, the music and the frame drawer that every paint path needs. Menu choices only change
 * state and load data, and update later turns state 2 into a scene switch.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen-wide values assume a fixed 320 by 240 canvas, and every fill, centre and anchor below is
 * computed against those two numbers.
 */
public final class MainMenuScreen implements Scene {
	private TextPager infoPager;
	/**
	 * Static and public, so other code can read or set it. Setting it to 1 before startLoading
	 * skips the splash and opens straight on the title menu.
	 */
	public static int state;
	private Image[] map;
	private int[] bgColors;
	private boolean needShow;

	private boolean isNong = false;
	private boolean isShowMenu = false;

	/**
	 * Picks the background colour and image in drawSplash, where -1 is clamped to entry 0.
	 */
	private int index = -1;

	/**
	 * Vertical offset of the title image, bounced between 0 and 8 by anim, with titleBobStep
	 * holding the direction.
	 */
	private int titleBob = 0;
	private int titleBobStep = 1;

	/**
	 * Highlighted title menu cell, kept in 0 to 6 to match the seven cells of ui_menu.
	 */
	private int chooseMenu = 0;

	private SplashScreen splash;

	/**
	 * Set once the sound prompt has called ActionRunner.resumeGame, and from then on lets the
	 * sound keys leave state 0.
	 */
	private boolean onSelf = false;

	public int showCount = 0;
	private long drawTimer;
	private Config saveList;
	private boolean isLogoShow;
	private AnimSprite logo;
	private Image ui_title = null;
	private Image ui_ball = null;
	private Image ui_menu = null;
	private Image ui_nong = null;
	private Image ui_nong_mirror = null;
	private Image ui_bottom_bar = null;
	private Image ui_menuWords_bar = null;
	private static Image ui_duanzaoBorder_title = null;
	private static Image shading_R = null;
	private static Image shading_R_up = null;
	private static Image shading_R_down = null;
	private static Image shading_L = null;

	private String[][] words;
	private int musicChoice;
	private int weatherChoice;
	/**
	 * Focused row in the options panel: 0 for music, 1 for weather.
	 */
	private int cursor = 0;

	private boolean drawCursor = true;

	/**
	 * The blink flag flips at most every 150 ms whatever the state, and only then does the
	 * state-specific step run.
	 */
	public final void update() {
		if (System.currentTimeMillis() - drawTimer > 150) {
			drawTimer = System.currentTimeMillis();
			drawCursor = !drawCursor;
		}
		switch (state) {
			case -1:
				anim();
				break;
			case 1:
				animate();
				break;
			case 2:
				// Switches to the game scene and sets state to 1 right away, so the title menu
				// shows again when this scene comes back.
				ActionRunner.mapMode = 1;
				ActionRunner.switchScene(2);
				state = 1;
				break;
			case 6:
				break;
			case 8:
				// When the splash finishes, music resumes and state -1 lets anim bring up the
				// title and menu on the next update.
				if (!splash.finished) {
					splash.update();
					break;
				}
				GameManager.resumeMusic();
				state = -1;
				break;
		}

	}

	/**
	 * Without the sound prompt, the logo animation plays one frame per paint until its last frame
	 * and is then dropped. After that, a background colour, and an image centred on it if one
	 * exists, fills the screen.
	 */
	private final void drawSplash(Graphics g) {
		if (!needShow) {
			if (logo != null) {
				logo.playForward();
				logo.paint(g);
				if (logo.frameIndex >= logo.getFrameCount() - 1) {
					try {
						logo = null;
						drawTimer = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}

			if (bgColors == null) {
				g.setColor(0xffffff);
			} else {
				g.setColor(bgColors[index < 0 ? 0 : index]);
			}
			// index below zero is read as entry 0, so -1 shows the first colour and image.
			g.fillRect(0, 0, 320, 240);
			if ((map != null) && (map[index < 0 ? 0 : index] != null)) {
				g.drawImage(map[index < 0 ? 0 : index],
						(320 - map[index < 0 ? 0 : index].getWidth()) >> 1,
						(240 - map[index < 0 ? 0 : index].getHeight()) >> 1, 0);
				return;
			}
			return;
		}
		// 是否开启声音
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		g.setColor(0xffffff);
		g.setFont(UiUtil.font);
		// Asks whether to enable sound, centred on the screen width at y 90.
		g.drawString("是否开启声音", 
		(320 - g.getFont().stringWidth("是否开启声音")) >> 1, 90, 0);

		UiUtil.drawScrollingText(
				g,
				"(建议关闭声音，可以使游戏更流畅)", 15, 120, 300, 240,
				0xffffff, 0);

		g.drawString("是", 5,
				(240 - g.getFont().getHeight()) - 5, 0);

		g.drawString(
				"否",
				(320 - g.getFont().stringWidth("是")) - 5,
				(240 - g.getFont().getHeight()) - 5, 0);

		// Paint calls are counted so that resumeGame runs on the second paint and only once,
		// guarded by onSelf.
		showCount++;
		if ((showCount <= 1) || onSelf) {
			return;
		}
		ActionRunner.resumeGame();
		onSelf = true;
	}

	public final void paint(Graphics g) {
		UiUtil.fillScreen(g, 0);
		// Each state number draws its own screen here, and states 2 and -2 draw nothing but the
		// black fill.
		switch (state) {
			case -1:
				drawTitle(g);
				break;
			case 0:
				drawSplash(g);
				break;
			case 1:
				drawTitle(g);
				break;
			case 3:
				GameManager.pool.drawFrameFlags(g, 0, 0, 320, 240, true,
						true, true, true);
				drawFooter(g);
				infoPager.paint(g);
				break;
			case 4:
				GameManager.pool.drawFrameFlags(g, 0, 0, 320, 240, true,
						true, true, true);
				drawFooter(g);
				infoPager.paint(g);
				GameManager.pool.drawFrameFlags(g, 0, 0, 320, 240, true,
						true, true, true);
				drawFooter(g);
				infoPager.paint(g);
				break;
			case 5:
				drawMenu(g);
				break;
			case 6:
				drawFooter(g);
				if (saveList != null) {
					saveList.paint(g);
				}
				break;
			case 8:
				splash.paint(g);
				break;
			case 77:
				drawExitConfirm(g);
				break;
			case 88:
				drawMoreGames(g);
				break;
			case 99:
				drawQuitConfirm(g);
				break;
		}
	}

	/**
	 * The nong image and its mirror are drawn side by side as one centred pair. For a width of
	 * 100, the left copy starts at (320 - 200) / 2 = 60 and the mirror at 160. Anchor 0x14 is
	 * Graphics.TOP | Graphics.LEFT.
	 */
	public final void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		if (isNong) {
			g.drawImage(ui_nong, (320 - 2 * ui_nong.getWidth()) / 2,
					(240 - ui_nong.getHeight()) / 2, 0x14);
			g.drawImage(ui_nong_mirror, (320 - 2 * ui_nong.getWidth()) / 2
					+ ui_nong.getWidth(), (240 - ui_nong.getHeight()) / 2, 0x14);
		}
		
		if (isLogoShow) {
			// titleBob moves the title between y -10 and -2 as it bounces.
			g.drawImage(ui_title, (320 - ui_title.getWidth()) >> 1,
					titleBob - 10, 0x14);
		}
		if (isShowMenu) {
			// ui_menu is a strip of seven equal cells, and chooseMenu picks the one drawn at y
			// 197.
			UiUtil.drawImageCell(g, ui_menu,
					(320 - ui_menu.getWidth()) >> 1, 197, ui_menu.getWidth(),
					ui_menu.getHeight() / 7, chooseMenu, 0);
		}
	}

	private final void drawExitConfirm(Graphics g) {
		// The caller's colour is saved and put back at the end, and the next two draw methods do
		// the same.
		int oldColor = g.getColor();
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		g.setColor(0xffffff);
		g.drawString("确认退出", (320 - UiUtil.font.stringWidth("是") * 4) / 2 + 3, 120, 0);
		g.drawString("是", 6, 240 - UiUtil.fontHeight, 0);
		g.drawString("否", (320 - UiUtil.font.stringWidth("否")) - 3 - 3, 240 - UiUtil.fontHeight, 0);
		// Each boxed soft label is two glyphs wide and sits in a bottom corner.
		g.drawRect(0, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否") + 1, UiUtil.fontHeight + 1);
		g.drawRect(320 - UiUtil.font.stringWidth("否否") - 3, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否") + 1, UiUtil.fontHeight + 1);
		g.setColor(oldColor);
	}

	private final void drawMoreGames(Graphics g) {
		int prevColor = g.getColor();

		g.setColor(0x040404);
		g.fillRect(0, 0, 320, 240);
		// The image is centred by using its own width and height against the 320 by 240 screen.
		g.drawImage(UiUtil.loadImage("/bin/last.png"), (320 - UiUtil.loadImage("/bin/last.png").getWidth()) / 2, (240 - UiUtil.loadImage("/bin/last.png").getHeight()) / 2, 0);
		g.setColor(0xffffff);

		int w = UiUtil.font.stringWidth("更");
		g.drawString("更多精彩游戏", (320 - w * 6) / 2 + 3, 90, 0);
		g.drawString("尽在游戏频道", (320 - w * 6) / 2 + 3, 105, 0);
		g.drawString("wap.games.example", (320 - w * 6) / 2, 135, 0);

		g.drawString("确认", 6 * 2, 240 - UiUtil.fontHeight, 0);
		g.drawString("退出", (320 - UiUtil.font.stringWidth("退出")) - 3 - 3 - 3 - 3, 240 - UiUtil.fontHeight, 0);
		g.drawRect(0, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否否否") + 1, UiUtil.fontHeight + 1);
		g.drawRect(320 - UiUtil.font.stringWidth("否否否否") - 3, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否否否") + 1, UiUtil.fontHeight + 1);
		g.setColor(prevColor);
	}

	private final void drawQuitConfirm(Graphics g) {
		int prevColor = g.getColor();

		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		g.setColor(0xffffff);

		int w = UiUtil.font.stringWidth("链");
		g.drawString("是否退出游戏", (320 - w * 6) / 2, 75, 0);
		g.drawString("并激活联网", (320 - w * 5) / 2, 120, 0);

		g.drawString("是", 6, 240 - UiUtil.fontHeight, 0);
		g.drawString("否", (320 - UiUtil.font.stringWidth("否")) - 3 - 3, 240 - UiUtil.fontHeight, 0);
		g.drawRect(0, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否") + 1, UiUtil.fontHeight + 1);
		g.drawRect(320 - UiUtil.font.stringWidth("否否") - 3, 240 - UiUtil.fontHeight - 2, UiUtil.font.stringWidth("否否") + 1, UiUtil.fontHeight + 1);
		g.setColor(prevColor);
	}

	/**
	 * Returns false for every key and state, so callers get no sign that a key was used.
	 */
	public final boolean keyPressed(int key) {
		switch (state) {
			case -2:
				state = -1;
				break;
			case 0:
				if (needShow) {
					switch (key) {
					// In the sound prompt, key 17 turns music on and key 18 turns it off. Either
					// key leaves for the title only once onSelf is set.
					case 17:
						GameManager.musicOn = true;
						GameManager.resumeMusic();
						if (onSelf) {
							state = -1;
						}
						break;
					case 18:
						GameManager.musicOn = false;
						if (onSelf) {
							state = -1;
						}
						break;
					}
				}
				break;
			case 1:
				handleNavigation(key);
				break;
			case 3:
				// The pager gets every key first, and its result 18 returns to the menu.
				if ((key = infoPager.handleKey(key)) == 18) {
					resetToMenu();
				}
				break;
			case 4:
				if ((key = infoPager.handleKey(key)) == 18) {
					resetToMenu();
				}
				break;
			case 5:
				// Focus and choice move first, and only then do keys 17 and 19 apply the music
				// choice. The weather choice is kept only for display here.
				moveFocus(key);
				if (key == 18) {
					resetToMenu();
				}
				if (key == 17 || key == 19) {
					if (musicChoice == 0) {
						GameManager.musicOn = true;
						GameManager.resumeMusic();
					} else {
						GameManager.musicOn = false;
						GameManager.pauseMusic();
					}
				}
				break;
			case 6:
				// A result of 1 from the save list closes it.
				if (saveList.handleKey(key) == 1) {
					resetToMenu();
				}
				break;
			case 8:
				splash.handleEvent(key);
				break;
			case 77:
				switch (key) {
				case 17:
					state = 88;
					break;
				case 18:
					resetToMenu();
					break;
				}
				break;
			case 88:
				switch (key) {
				// Key 17 hands the link to the platform before stopping, and a failed request is
				// only logged. Key 18 stops without it.
				case 17:
					try {
						MainMIDlet.midlet
								.platformRequest("http://portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					ActionRunner.stop();
					break;
				case 18:
					ActionRunner.stop();
				}
				break;
			case 99:
				switch (key) {
				case 17:
					try {
						MainMIDlet.midlet
								.platformRequest("http://portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					ActionRunner.stop();
					break;
				case 18:
					resetToMenu();
				}
				break;
		}
		return false;
	}

	/**
	 * Dropping saveList makes the next save list selection build a fresh Config.
	 */
	private final void resetToMenu() {
		saveList = null;
		state = 1;
		Runtime.getRuntime().gc();
	}

	public final boolean keyReleased(int key) {
		return false;
	}

	/**
	 * Sets the flags and bounces titleBob by titleBobStep, flipping it whenever the absolute value
	 * is a multiple of 8. From 0 it counts up to 8, flips, counts down to 0 and flips again. The
	 * first call also shows the menu and moves state to 1.
	 */
	private final void anim() {
		isNong = true;
		isLogoShow = true;
		if (isLogoShow) {
			titleBob += titleBobStep;
			if (Math.abs(titleBob) % 8 == 0) {
				titleBobStep *= -1;
			}
		}
		if (!isShowMenu) {
			isShowMenu = true;
			state = 1;
		}
	}

	private final void animate() {
		anim();
	}

	/**
	 * Keys 13 and 15 move up and keys 14 and 16 move down, wrapping between 0 and 6. For example,
	 * 0 minus 1 becomes 6. Key 19 selects the item.
	 */
	private final void handleNavigation(int key) {
		switch (key) {
			case 13:
			case 15:
				chooseMenu--;
				if (chooseMenu < 0) {
					chooseMenu = 6;
				}
				break;
			case 14:
			case 16:
				chooseMenu++;
				if (chooseMenu > 6) {
					chooseMenu = 0;
				}
				break;
			case 19:
				selectMenuItem(chooseMenu);
				break;
		}
	}

	/**
	 * Items 2 and 4 load pager page 1 or 0 before their states paint it. Item 5 copies the music
	 * setting into musicChoice, with 0 meaning on.
	 */
	private final void selectMenuItem(int choice) {
		switch (choice) {
			case 0:
				state = 2;
				break;
			case 1:
				if (saveList == null) {
					saveList = new Config();
					saveList.init(1);
				}
				state = 6;
				break;
			case 2:
				state = 4;
				infoPager.load(1);
				break;
			case 3:
				state = 99;
				break;
			case 4:
				state = 3;
				infoPager.load(0);
				break;
			case 5:
				state = 5;
				musicChoice = GameManager.musicOn ? 0 : 1;
				break;
			case 6:
				state = 77;
				break;
		}
	}

	// Draws the shaded header strip of a panel and returns the y just below it.
	public static final int drawPanelHeader(Graphics g, byte type, int x, int y) {
		// Header art is centred on old_x + 88 and clipped to a 168 by 210 area inset 4 pixels. The
		// full clip is restored afterwards. For y 15, the returned y is 15 + 4 + 5 + the height of
		// shading_R_down.
		int old_x = x;
		x += 4;
		y += 4;
		g.setClip(x, y, 168, 214 - 4);
		g.drawImage(shading_R_up, old_x + 88, y - 1, 0x14);
		g.drawImage(shading_R, old_x + 88 + shading_R_up.getWidth(), y - 1, 0x14);
		g.drawImage(shading_L, old_x + 88 - shading_L.getWidth(), y - 1, 0x14);
		g.drawImage(shading_R_down, old_x + 88 - shading_L.getWidth()
				- shading_R_down.getWidth(), y - 1, 0x14);
		UiUtil.drawImageCell(g, ui_duanzaoBorder_title, old_x + 88
				- ui_duanzaoBorder_title.getWidth() / 2, y + 8,
				ui_duanzaoBorder_title.getWidth(), ui_duanzaoBorder_title
						.getHeight() / 10, frameFor(type), 0);
		y += 5 + shading_R_down.getHeight();
		g.setClip(0, 0, 320, 240);
		return y;
	}

	/**
	 * Picks one of the ten cells in the header title strip. Types 1 and 6 share cell 9, and any
	 * unlisted type gets cell 0.
	 */
	private static final int frameFor(byte type) {
		switch (type) {
			case 1:
				return 9;
			case 0:
				return 7;
			case 5:
				return 8;
			case 6:
				return 9;
		}
		return 0;
	}

	/**
	 * Step 0 does all the loading and returns false, as does step 1. Step 2, or any other step,
	 * returns true.
	 */
	public final boolean startLoading(int step) {
		switch (step) {
			case 0:
				GameManager.playMusic("menu.mid", -1, true);
				infoPager = new TextPager();
				loadImages();
				if (GameManager.pool == null) {
					GameManager.pool = new FrameDrawer();
				}
				// Any state other than 1 means the first entry, so the splash and the optional
				// logo are built and state 8 runs them.
				if (state != 1) {
					if (GameManager.logoAnimEnabled) {
						logo = new AnimSprite("/res/menu/logo.sprite",
								"/res/menu/logo.png");
						logo.setPosition(160, 120);
					}
					splash = new SplashScreen();
					state = 8;
				}
				return false;
			case 1:
				return false;
			case 2:
				return true;
		}
		return true;
	}

	/**
	 * Each image is loaded only while its field is null, so repeated calls reuse what is held. The
	 * static ones are shared by drawPanelHeader. Mirrored copies are created from images loaded
	 * just above, so this order must stay.
	 */
	private final void loadImages() {
		if (ui_nong == null) {
			ui_nong = UiUtil.loadImage("/res/menu/nong.png");
		}
		if (ui_nong_mirror == null) {
			ui_nong_mirror = Image.createImage(ui_nong, 0, 0,
					ui_nong.getWidth(), ui_nong.getHeight(),
					Sprite.TRANS_MIRROR);
		}
		if (ui_title == null) {
			ui_title = UiUtil.loadImage("/res/menu/titleWord.png");
		}
		if (ui_ball == null) {
			ui_ball = UiUtil.loadImage("/res/menu/ball.png");
		}
		if (ui_menu == null) {
			ui_menu = UiUtil.loadImage("/res/menu/menu.png");
		}
		if (ui_bottom_bar == null) {
			ui_bottom_bar = UiUtil.loadImage("/res/ui/bottom.png");
		}
		if (ui_menuWords_bar == null) {
			ui_menuWords_bar = UiUtil.loadImage("/res/ui/menuWords.png");
		}
		if (ui_duanzaoBorder_title == null) {
			ui_duanzaoBorder_title = UiUtil
					.loadImage("/res/ui/duanzao_tital.png");
		}
		if (shading_R == null) {
			shading_R = UiUtil
					.loadImage("/res/ui/frame/shading/topShading_R.png");
		}
		if (shading_R_down == null) {
			shading_R_down = Image.createImage(shading_R, 0, 0,
					shading_R.getWidth(), shading_R.getHeight(),
					Sprite.TRANS_MIRROR);
		}
		if (shading_R_up == null) {
			shading_R_up = UiUtil
					.loadImage("/res/ui/frame/shading/topShading_R2.png");
		}
		if (shading_L == null) {
			shading_L = Image.createImage(shading_R_up, 0, 0,
					shading_R_up.getWidth(), shading_R_up.getHeight(),
					Sprite.TRANS_MIRROR);
		}
	}

	public final void reset() {
	}

	private final void drawMenu(Graphics g) {
		drawOptions(g);
	}

	/**
	 * The right bottom bar always shows cell 3 of the six-cell word strip, centred inside the bar.
	 * The save list and options states also get a left bar with cell 2.
	 */
	public final void drawFooter(Graphics g) {
		g.drawImage(ui_bottom_bar, 320, 240, 32 | 8);
		UiUtil.drawImageCell(
				g,
				ui_menuWords_bar,
				320
						+ ((ui_bottom_bar.getWidth() - ui_menuWords_bar
								.getWidth()) >> 1) - ui_bottom_bar.getWidth(),
				240
						+ (((ui_bottom_bar.getHeight() - ui_menuWords_bar
								.getHeight() / 6) >> 1) - ui_bottom_bar
								.getHeight()), ui_menuWords_bar.getWidth(),
				ui_menuWords_bar.getHeight() / 6, 3, 0);
		if (state == 6 || state == 5) {
			g.drawImage(ui_bottom_bar, 0, 240, 4 | 32);
			UiUtil
					.drawImageCell(
							g,
							ui_menuWords_bar,
							(ui_bottom_bar.getWidth() - ui_menuWords_bar
									.getWidth()) >> 1,
							240
									+ (((-ui_menuWords_bar.getHeight() / 6 + ui_bottom_bar
											.getHeight()) >> 1) - ui_bottom_bar
											.getHeight()), ui_menuWords_bar
									.getWidth(), ui_menuWords_bar.getHeight() / 6, 2, 0);
		}
	}

	/**
	 * The two rows are frames 160 wide at y 80 and at 80 + 2 * height, where height = fontHeight +
	 * 20. With a 16-pixel font they sit at y 80 and 152, with text at 90 and 162. The header uses
	 * (byte) state, which is 5 here, so it shows cell 8.
	 */
	private final void drawOptions(Graphics g) {
		int x = 0;
		int y = 0;
		GameManager.pool.drawFrameWithTitle(g, 5 * 14 + 2, 10 + 5, 176, 210);

		if (words == null) {
			// Built on first paint: row 0 holds the music labels, row 1 the weather labels, and
			// each row's index 0 means on.
			words = new String[][] {
					new String[] {
						"音乐：开", "音乐：关"
					}, new String[] {
						"天气：开", "天气：关"
					}
				};
		}

		int gapy = 10;

		int width = 160;
		int height = UiUtil.fontHeight + gapy * 2;

		GameManager.pool.drawBorderFrame(g, x + 80, y + 80, width,
				height);

		GameManager.pool.drawBorderFrame(g, x + 80,
				y + 80 + (height + height),
				width, height);

		drawPanelHeader(g, (byte) state, x + 5 * 14 + 2, y + 10 + 5);

		g.setColor(0xb45f00);
		int musicX = (x + 160) - UiUtil.font.stringWidth(words[0][musicChoice]) / 2;
		// The focused row is drawn in white, and the other in orange.
		if (cursor == 0) {
			g.setColor(0xffffff);
		}
		g.drawString(words[0][musicChoice], musicX, y + gapy + 80, 0);

		g.setColor(0xb45f00);
		int weatherX = (x + 160) - UiUtil.font.stringWidth(words[0][weatherChoice]) / 2;
		if (cursor == 1) {
			g.setColor(0xffffff);
		}
		g.drawString(words[1][weatherChoice], weatherX, y + gapy + 80 + height + height, 0);
		g.setColor(0xb45f00);
		drawFooter(g);
	}

	/**
	 * Each row has only two values, so keys 13 and 14 both swap the focused row. Keys 15 and 16
	 * both flip the focused row's choice between 0 and 1.
	 */
	private final void moveFocus(int key) {
		switch (key) {
			case 13:
				if (cursor == 0) {
					cursor = 1;
					break;
				}
				cursor = 0;
				break;
			case 14:
				if (cursor == 1) {
					cursor = 0;
					break;
				}
				cursor = 1;
				break;
			case 15:
				if (cursor == 0) {
					if (musicChoice == 0) {
						musicChoice = 1;
						break;
					}
					musicChoice = 0;
					break;
				}
				if (weatherChoice == 0) {
					weatherChoice = 1;
					break;
				}
				weatherChoice = 0;
				break;
			case 16:
				if (cursor == 0) {
					if (musicChoice == 1) {
						musicChoice = 0;
						break;
					}
					musicChoice = 1;
					break;
				}
				if (weatherChoice == 1) {
					weatherChoice = 0;
					break;
				}
				weatherChoice = 1;
				break;
		}
	}
}
