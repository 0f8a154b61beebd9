/*
 * Runs the walking map scene. A staged loader builds the tile map, party leader, NPCs, storehouse
 * boxes, switch points and enemies into a layer list. After that, update, keyPressed and paint
 * branch on state: 1 is free walking, 2 hands input and drawing to a CharacterMenu, and 3 hands
 * them to a SceneHandler. A prompt menu and a talk scene can sit on top of any state; while either
 * is open it takes keys first and ActionRunner input is disabled. Camera, saved position and
 * direction, sword flight and talk id are static, so the next load reads what the last scene left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapScene
implements Scene, PromptListener, TileRule, DialogView
{
	/**
	 * Mode switch read by update, paint and both key handlers: 1 walking, 2 character menu, 3
	 * cutscene; any other value makes those switches do nothing.
	 */
	public int state = 1;

	/**
	 * keyPressed checks menuOpen first, then talkOpen, and only when both are false does the key
	 * reach the state switch.
	 */
	public boolean menuOpen, talkOpen;

	/**休息时间。
	 */
	public int restTime = 0;

	public TileMap gameMap;

	/**指定地图是否显示地图名字。
	 */
	public static boolean showMapName = true;

	/**
	 * Top-left of the 320x240 view in map pixels; it goes negative on an axis where the map is
	 * smaller than the view, so the map is drawn centred.
	 */
	public static int cameraX, cameraY;

	public NpcSprite player;

	public Npc[] npcs;

	public GameManager game;

	private Monster[] encounters;

	/**
	 * Set by loadMapInfo from the map's W entry and randomRoll. Because it is static, the previous
	 * map's value decides the roll-2 case there.
	 */
	public static int talkId = 1000;
	private TalkScene talkScene;

	/**
	 * frameCounter runs 0..500 and then wraps to 0. transitionStyle comes from UiUtil.random(3),
	 * and drawTransition handles styles 0, 1 and 2.
	 */
	private int frameCounter, transitionStyle;
	/**
	 * Starts true, so the block animation runs from the first frame. transitionPhase grows by one
	 * per update while active, and drawTransition resets it once it reaches 8.
	 */
	private boolean transitionActive = true;
	private int transitionPhase;

	/**
	 * Used as the key for every per-map resource: NPCs, storehouses, switch points, enemies and
	 * the mapinfo W/f entries.
	 */
	public static int currentMapId = 5;

	public static int randomRoll;

	public static int lastTalkId;

	public static int savedDirection;

	private ActionController scriptRunner;
	private SceneHandler filmManager;

	/**
	 * Counts drawTransition calls. Calls 1 to 9 black the screen, and a talk scene is painted only
	 * after 16. It does not advance in state 2, because drawTransition is not called there.
	 */
	public int transitionFrames;

	public static Image boxImage = UiUtil.loadImage("/res/map/misc/box.png");
	public static Image medicineIcon = UiUtil.loadImage("/res/ui/medicineIcon.png");

	/**地图上的仓库。
	 */
	public TreasureBox[] storehouses;

	/**场景对象（物件）。
	 */
	public SwitchPoint[] sceneObjects;

	/**
	 * Indexed by the map's f value in loadMapInfo; index 0 is never read because f of 0 returns
	 * early.
	 */
	private String[] fightDataFiles =
	{ "", "zhandou.bin", "dongxue.bin", "shamo.bin", "dongxue.bin" };

	/**
	 * Static cache of 27 images filled once by loadUiImages; slot 7 is left null.
	 */
	public static Image[] uiImages = null;

	public CharacterMenu uiManager = null;

	/**是否御剑飞行。
	 */
	public static boolean onSword;

	/**御剑。
	 */
	public static SwordMount swordMount;

	/**
	 * restorePlayer treats savedX of 0 as "nothing saved", so a saved x of exactly 0 is not
	 * restored.
	 */
	public static int savedX, savedY;

	/**显示对象列表。
	 */	
	public LayerList spriteLayer;

	public PromptScreen menu;

	/**
	 * Holds the state before the last changeState call; changeState uses it to release the
	 * cutscene handler when moving from 3 to 2.
	 */
	public int prevState = -1;

	/**画在屏幕底部的栏。
	 */
	public Image bottomBar;

	/**菜单栏的文字。
	 */
	public Image menuWords;

	public MapScene(GameManager game)
	{
		// Only stores the manager; the map, sprites and controllers are all built later by
		// startLoading.
		this.game = game;
	}

	/**恢复玩家之前保存的位置和方向。
	 */
	public final void restorePlayer()
	{
		// Needs player set first; startLoading step 0 assigns the party leader just before calling
		// this.
		if (savedX != 0)
		{
			player.setPosition(savedX, savedY);
			player.setFacing(savedDirection);
			// Same action type that stopTalk puts the player back into.
			player.setActionType((byte) 4);
		}
	}

	/**让指定的精灵所在位置处于镜头中心，但不能超出地图。
	 */
	public final void followPlayer(NpcSprite player)
	{
		if (!player.visible)
		{
			return;
		}

		// Centres on the player's top-left corner. The clamps below then keep the 320x240 view
		// inside the map.
		cameraX = player.x - 160;
		cameraY = player.y - 120;

		if (player.x + player.getWidth() > cameraX + 320)
		{
			cameraX = player.x - 160;
		}

		if (player.y + player.getHeight() > cameraY + 240)
		{
			cameraY = player.y - 120;
		}

		// A map narrower than the view is centred instead. For example, pixelWidth 256 gives
		// (-320+256)>>1 = -32, so the map is drawn 32 pixels in from the left.
		if (320 > gameMap.pixelWidth)
		{
			cameraX = -320 + gameMap.pixelWidth >> 1;
		}
		else
		{
			if (cameraX < 0)
			{
				cameraX = 0;
			}

			// Right-edge clamp. For example, pixelWidth 640 and player.x 600 give cameraX 440,
			// which is clamped to 320.
			if (cameraX + 320 > gameMap.pixelWidth)
			{
				cameraX = gameMap.pixelWidth - 320;
			}
		}

		if (240 > gameMap.pixelHeight)
		{
			cameraY = -240 + gameMap.pixelHeight >> 1;
		}
		else
		{
			if (cameraY < 0)
			{
				cameraY = 0;
			}

			if (cameraY + 240 > gameMap.pixelHeight)
			{
				cameraY = gameMap.pixelHeight - 240;
			}
		}

		// Second pass of the same overflow check and clamps, run on the already clamped camera.
		if (player.x + player.getWidth() > cameraX + 320)
		{
			cameraX = player.x - 160;
		}

		if (player.y + player.getHeight() > cameraY + 240)
		{
			cameraY = player.y - 120;
		}

		if (320 > gameMap.pixelWidth)
		{
			cameraX = -320 + gameMap.pixelWidth >> 1;
		}
		else
		{
			if (cameraX < 0)
			{
				cameraX = 0;
			}

			if (cameraX + 320 > gameMap.pixelWidth)
			{
				cameraX = gameMap.pixelWidth - 320;
			}
		}

		if (240 > gameMap.pixelHeight)
		{
			cameraY = -240 + gameMap.pixelHeight >> 1;
			return;
		}

		else
		{
			if (cameraY < 0)
			{
				cameraY = 0;
			}

			if (cameraY + 240 > gameMap.pixelHeight)
			{
				cameraY = gameMap.pixelHeight - 240;
			}
		}


	}

	/**锁定镜头，以免超出地图范围。
	 */
	public final void clampCamera(int x, int y)
	{
		// Clamps an axis only when the map is larger than the view on it. On a 640-wide map, x -5
		// becomes 0 and x 400 becomes 320; on a 200-wide map, x is kept as given.
		cameraX = x;

		if (x < 0)
		{
			if (gameMap.pixelWidth - 320 > 0)
			{
				cameraX = 0;
			}
		}

		if (x > gameMap.pixelWidth - 320)
		{
			if (gameMap.pixelWidth - 320 > 0)
			{
				cameraX = gameMap.pixelWidth - 320;
			}
		}

		cameraY = y;

		if (y < 0)
		{
			if (gameMap.pixelHeight - 240 > 0)
			{
				cameraY = 0;
			}
		}

		if (y > gameMap.pixelHeight - 240)
		{
			if (gameMap.pixelHeight - 240 > 0)
			{
				cameraY = gameMap.pixelHeight - 240;
			}
		}

	}

	/**移动镜头，使其不超出地图范围。
	 */
	public final void moveCamera(int x, int y)
	{
		// Adds the delta only while not yet at the far edge, or when moving back. clampCamera then
		// trims any overshoot: cameraX 310 plus 20 on a 640 map gives 330, which becomes 320.
		if (cameraX < gameMap.pixelWidth - 320 || x < 0)
		{
			cameraX += x;

			if (cameraX < 0)
			{
				cameraX = 0;
			}
		}

		if (cameraY < gameMap.pixelHeight - 240 || y < 0)
		{
			cameraY += y;

			if (cameraY < 0)
			{
				cameraY = 0;
			}
		}

		clampCamera(cameraX, cameraY);
	}

	private final void loadUiImages()
	{
		// Loaded only once per process, because the array is static and stays non-null after the
		// first call.
		if (uiImages == null)
		{
			uiImages = new Image[27];
			uiImages[0] = UiUtil.loadImage("/res/ui/pSel.png");
			uiImages[1] = UiUtil.loadImage("/res/ui/roleProperty/roleName.png");
			uiImages[2] = UiUtil.loadImage("/res/ui/blood.png");
			uiImages[3] = UiUtil.loadImage("/res/ui/num4.png");

			uiImages[4] = UiUtil.loadImage("/res/ui/item.png");

			uiImages[5] = UiUtil.loadImage("/res/ui/roleProperty/propertyB.png");
			uiImages[6] = UiUtil.loadImage("/res/ui/hp.png");

			uiImages[8] = UiUtil.loadImage("/res/ui/exp.png");

			uiImages[9] = UiUtil.loadImage("/res/ui/blood_blue.png");
			uiImages[10] = UiUtil.loadImage("/res/ui/exp_red.png");

			uiImages[11] = UiUtil.loadImage("/res/ui/blood_frame.png");
			uiImages[12] = UiUtil.loadImage("/res/ui/blood_green_d.png");
			uiImages[13] = UiUtil.loadImage("/res/ui/blood_green.png");

			uiImages[14] = UiUtil.loadImage("/res/ui/blood_greenF.png");

			uiImages[15] = UiUtil.loadImage("/res/ui/num1.png");

			uiImages[16] = UiUtil.loadImage("/res/ui/lingli.png");

			uiImages[17] = UiUtil.loadImage("/res/ui/shuzi3.png");

			uiImages[18] = UiUtil.loadImage("/res/ui/shuzi1.png");

			uiImages[19] = UiUtil.loadImage("/res/ui/item1.png");

			uiImages[20] = UiUtil.loadImage("/res/ui/exp_red_b.png");

			uiImages[21] = UiUtil.loadImage("/res/ui/exp_di.png");

			uiImages[22] = UiUtil.loadImage("/res/ui/frame/shading/topShading_R.png");
			// Slot 23 is a mirrored copy of slot 22; slot 25 mirrors slot 24 the same way.
			uiImages[23] = Image.createImage(uiImages[22], 0, 0, uiImages[22].getWidth(),
					uiImages[22].getHeight(), Sprite.TRANS_MIRROR);

			uiImages[24] = UiUtil.loadImage("/res/ui/frame/shading/topShading_R2.png");
			uiImages[25] = Image.createImage(uiImages[24], 0, 0, uiImages[24].getWidth(),
					uiImages[24].getHeight(), Sprite.TRANS_MIRROR);

			uiImages[26] = UiUtil.loadImage("/res/ui/frame/shading/headTitile.png");
		}
	}

	/**
	 * @param progressInc 加载步骤。
	 * 
	 * @return true如果加载完成，否则false。
	 */ 
	public final boolean startLoading(int progressInc)
	{
		// Steps 0 to 2 return false through the final return; step 3 and any other value return
		// true. Order matters: step 1 needs the leader from step 0, step 2 adds to the map loaded
		// in step 1, and step 3 adds the map to spriteLayer after the enemies are queued.
		switch (progressInc)
		{
			case 0:
				// When soundOn is set, game.loadGame runs instead of game.enterScene. Clearing
				// soundOn then sends later loads down the enterScene branch.
				if (GameManager.soundOn)
				{
					game.loadGame(this);
					GameManager.gameStarted = true;
					GameManager.soundOn = false;
				}
				else
				{
					game.enterScene(this);
				}

				player = GameManager.party.getLeader();
				restorePlayer();
				npcs = Npc.loadNpcs(this, currentMapId);
				scriptRunner = new ActionController();
				// Back-reference so the controller can drive this scene; update calls the
				// controller every walking frame.
				scriptRunner.controller = this;
				break;

			case 1:
				spriteLayer = new LayerList();

				System.out.println("currentMapId : " + currentMapId);
				// Loaded before followPlayer, which reads gameMap.pixelWidth and pixelHeight.
				gameMap = TileMap.loadMapById(currentMapId);

				loadMapInfo();
				loadStorehouses(MapScene.currentMapId);

				followPlayer(player);

				// onSword is static, so flight carried over from the previous map gets a new
				// SwordMount here.
				if (onSword)
				{
					mountSword();
				}
				break;

			case 2:
				loadUiImages();

				gameMap.addObject(player);

				if (npcs != null)
				{
					for (int i = 0; i < npcs.length; i++)
					{
						gameMap.addObject(npcs[i]);
					}
				}

				if (storehouses != null)
				{
					for (int i = 0; i < storehouses.length; i++)
					{
						gameMap.addObject(storehouses[i]);
					}
				}

				break;

			case 3:
				// Map 34 builds its switch points with per-object frames rather than the shared
				// point.png image.
				if (currentMapId != 34)
				{
					sceneObjects =
					SwitchPoint.loadSwitchPoints(this, UiUtil.loadImage("/res/map/misc/point.png"), currentMapId);
				}
				else
				{
					sceneObjects = SwitchPoint.loadSwitchPointsWithFrames(this, MapScene.currentMapId);
				}

				if (sceneObjects != null)
				{
					if (sceneObjects != null)
					{
						for (int i = 0; i < sceneObjects.length; i++)
						{
							gameMap.addObject(sceneObjects[i]);
						}
					}
				}

				encounters = Monster.loadEnemies(this, currentMapId);
				int i;

				if (encounters != null)
				{
					for (i = 0; i < encounters.length; i++)
					{
						// Enemies whose skillSlots flag is 1 start hidden but are still queued,
						// because update re-checks the flag every walking frame and can show them
						// again.
						if (game.skillSlots[encounters[i].flagIndex] == 1)
						{
							encounters[i].setVisible(false);
						}

						spriteLayer.queueLayer(encounters[i]);
					}
				}

				spriteLayer.addLayer(gameMap);

				transitionStyle = UiUtil.random(3);

				if (scriptRunner != null)
				{
					// Runs the script controller once before the first walking update.
					scriptRunner.update();
				}

				return true;

			default:
				return true;
		}

		// Reached only by steps 0, 1 and 2, so the caller gets false until the last step.
		return false;
	}

	/**加载与地图id同名的仓库数据文件，文件不存在则不加载。
	 */
	private final void loadStorehouses(int mapId)
	{
		try
		{
			String[] data;

			// Each line is comma separated; fields 2, 0 and 1 go to TreasureBox.create in that
			// order, and an optional field 3 defaults to 0.
			if ((data = DataLoader.readLines("/res/data/storehouse/" + mapId + ".txt")) == null)
			{
				return;
			}

			storehouses = new TreasureBox[data.length];

			String[] temp = null;

			for (int j = 0; j < storehouses.length; j++)
			{
				temp = UiUtil.split(data[j], ",");

				storehouses[j] = TreasureBox.create(this, UiUtil.parseNumber(temp[2]), UiUtil.parseNumber(temp[0]), UiUtil.parseNumber(temp[1]), temp.length > 3
						? UiUtil.parseNumber(temp[3])
						: 0);
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void mountSword()
	{
		// A new mount is made on every call; callers set onSword themselves.
		swordMount = new SwordMount(this, player);
		spriteLayer.queueLayer(swordMount);
	}

	public final void dismountSword()
	{
		if (onSword)
		{
			spriteLayer.removeLayer(swordMount);
			// follow runs before the reference is dropped, while swordMount is still valid.
			swordMount.follow();

			swordMount = null;
			onSword = false;
			System.gc();
		}
	}

	public final boolean keyPressed(int key)
	{
		if (menuOpen)
		{
			return menu.keyPressed(key);
		}

		if (talkOpen && talkScene != null)
		{
			return talkScene.keyPressed(key);
		}

		switch (state)
		{
			case 1:
				switch (key)
				{
					//显示所有的主线任务。
					case 8:
						String text = "";
						Mission[] tasks = game.quests.getTasksByState(0);
						if (tasks != null)
						{
							for (int k = 0; k < tasks.length; ++k)
							{
								text = text + "#" + tasks[k].name + "$:" + tasks[k].description;
							}
						}
						else
						{
							text = "当前没有接主线任务！";
						}
						setOptions(new String[]
						{ text }, (byte) 1);
						break;

					//切换御剑飞行，地图34除外
					case 12:
						if (currentMapId != 34)
						{
							if (onSword)
							{
								// While collidesWithTiles reports a hit, dismounting is refused
								// and the key returns false, so the player stays mounted.
								if (swordMount.collidesWithTiles(gameMap, 1, 3))
								{
									return false;
								}
								dismountSword();
							}
							else
							{
								onSword = true;
								mountSword();
							}
						}
						break;

					case 17:
						// A negative param2 makes setAt call setMenuState(0) instead of open.
						setAt(2, 0, -1);
						return true;

					default:
						// Movement gets the key first. If the player or mount takes it, the result
						// is false. Otherwise storehouses (only on foot), then visible NPCs, then
						// visible switch points are tried, and the first one that takes it returns
						// true.
						if (onSword)
						{
							if (swordMount.canPass(key))
							{
								return false;
							}
						}
						else
						{
							if (player.handleKey(key))
							{
								GameManager.printMessage("state" + state);
								return false;
							}

							if (storehouses != null)
							{
								for (int m = 0; m < storehouses.length; ++m)
								{
									if (storehouses[m].onKey(key))
									{
										return true;
									}
								}
							}
						}

						if (npcs != null)
						{
							for (int i = 0; i < npcs.length; i++)
							{
								if (npcs[i] == null || !npcs[i].visible)
								{
									continue;
								}
								if (npcs[i].handleKey(key))
								{
									return true;
								}
							}
						}

						if (sceneObjects != null)
						{
							for (int i = 0; i < sceneObjects.length; i++)
							{
								if (sceneObjects[i] == null || !sceneObjects[i].visible)
								{
									continue;
								}
								// While flying, switch points are tested against the mount instead
								// of the walking player.
								if (onSword)
								{
									if (sceneObjects[i].handleAction(key, swordMount))
									{
										return true;
									}
								}
								else
								{
									if (sceneObjects[i].handleAction(key, player))
									{
										return true;
									}
								}
							}
						}
				}
				break;

			case 2:
				uiManager.handleKey(key);
				break;

			case 3:
				filmManager.handleKey(key);
				break;
		}

		return false;
	}

	public final boolean keyReleased(int key)
	{
		switch (state)
		{
			case 1:

				if (onSword)
				{
					if (swordMount.keyReleased(key))
					{
						return false;
					}
				}
				else
				{
					if (player.keyReleased(key))
					{
						return false;
					}
				}

				break;

			// Case 2 falls through into the empty case 3; this method returns false on every path.
			case 2:

				if (uiManager != null)
				{
					uiManager.checkIdleKey(key);
				}

			case 3:

		}

		return false;
	}

	public final void update()
	{
		if (frameCounter >= 500)
		{
			frameCounter = 0;
		}
		else
		{
			frameCounter++;
		}

		if (npcs != null)
		{
			for (int i = 0; i < npcs.length; i++)
			{
				// Inside the loop, the modulo test makes every NPC's animation advance together on
				// every third frame.
				if (frameCounter % 3 == 0)
				{
					npcs[i].nextFrame();
				}
			}
		}
		// Only the active mover is updated: the mount while flying, otherwise the player.
		if (onSword)
		{
			if (swordMount != null)
			{
				swordMount.update();
			}
		}
		else
		{
			if (player != null)
			{
				player.update();
			}
		}

		if (npcs != null)
		{
			for (int i = 0; i < npcs.length; i++)
			{
				if (npcs[i] == null || npcs[i].visible == false)
				{
					continue;
				}
				npcs[i].update();
			}
		}

		if (menuOpen)
		{
			menu.update();
		}
		else
		{
			//设置一连串的提示文字。
			if (CommandHandler.levelUpLines != null)
			{
				showMessage(CommandHandler.levelUpLines);
				CommandHandler.levelUpLines = null;
			}
		}

		switch (state)
		{
			case 1:
				try
				{
					// A NullPointerException from the script controller is printed and swallowed,
					// so the rest of the frame still runs.
					scriptRunner.update();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}

				//显示进入屏幕动画。
				if (transitionActive)
				{
					transitionPhase++;
				}

				// The first switch point whose onTouch returns true ends this update, skipping
				// storehouses and enemies for the frame.
				if (sceneObjects != null)
				{
					for (int i = 0; i < sceneObjects.length; i++)
					{
						if (onSword)
						{
							if (sceneObjects[i].onTouch(swordMount))
							{
								return;
							}
						}
						else
						{
							if (sceneObjects[i].onTouch(player))
							{
								return;
							}
						}
					}
				}

				if (storehouses != null)
				{
					for (int i = 0; i < storehouses.length; i++)
					{
						if (storehouses[i] != null)
						{
							storehouses[i].tick(player);
						}
					}
				}

				// Enemies freeze while a menu or talk is open; otherwise each frame the skillSlots
				// flag decides if an enemy is hidden or shown and runs its AI.
				if (encounters != null && !menuOpen && !talkOpen)
				{
					for (int i = 0; i < encounters.length; i++)
					{
						if (game.skillSlots[encounters[i].flagIndex] == 1)
						{
							encounters[i].setVisible(false);
						}
						else
						{
							encounters[i].setVisible(true);
							encounters[i].updateAi();
						}
					}
				}
				break;

			// In cutscene mode, switch points keep animating, every enemy is hidden, and the film
			// handler is advanced.
			case 3:
				for (int i = 0; sceneObjects != null && i < sceneObjects.length; i++)
				{
					sceneObjects[i].nextFrame();
				}
				if (encounters != null)
				{
					for (int i = 0; i < encounters.length; i++)
					{
						encounters[i].setVisible(false);
					}
				}
				if (transitionActive)
				{
					transitionPhase++;
				}
				filmManager.update();
				break;
		}
	}

	public final void paint(Graphics g)
	{
		// Clears the whole screen to colour 0 before any state draws. States 1 and 3 draw the
		// transition last so it covers the world.
		UiUtil.fillScreenAndReset(g, 0);

		switch (state)
		{
			case 1:
				drawWorld(g);
				drawMapName(g);
				drawMenuBar(g, true, false);
				drawTransition(g);
				break;

			case 2:
				drawWorld(g);
				if (uiManager != null)
				{
					uiManager.paint(g);
				}
				break;

			case 3:
				drawWorld(g);
				drawMapName(g);
				if (filmManager != null)
				{
					filmManager.render(g);
				}
				drawTransition(g);
				break;
		}

		if (menuOpen)
		{
			menu.paint(g);
		}
		else
		{
			if (talkOpen)
			{
				// The talk scene is held back until more than 16 transition frames have been
				// drawn.
				if (transitionFrames > 16)
				{
					if (talkScene != null)
					{
						talkScene.paint(g);
					}
				}
			}
		}
	}

	private final void drawMapName(Graphics g)
	{
		if (showMapName)
		{
			// The name's right edge is placed at x 310 by subtracting its font width, at the top
			// of the screen.
			GameManager.pool.drawLabel(g, gameMap.getDisplayName(), 310
					- UiUtil.font.stringWidth(gameMap.getDisplayName()), 0, 4034798);
		}
	}

	private final void drawWorld(Graphics g)
	{
		// The layer list is drawn at the camera offset first. Switch point frames and NPCs follow,
		// and the player is drawn after them.
		spriteLayer.setOffset(cameraX, cameraY);
		spriteLayer.paint(g);

		if (sceneObjects != null)
		{
			for (int i = 0; i < sceneObjects.length; i++)
			{
				sceneObjects[i].paintFrame(g);
			}
		}

		if (npcs != null)
		{
			for (int index = 0; index < npcs.length; index++)
			{
				npcs[index].render(g);
			}
		}

		//player层,最顶层
		if (player != null)
		{
			player.render(g);
		}
	}

	public final int getMapWidth()
	{
		return gameMap.pixelWidth;
	}

	public final int getMapHeight()
	{
		return gameMap.pixelHeight;
	}

	public final void reset()
	{
		// Talk and menu are closed first so their input locks are released before the scene is
		// torn down.
		if (talkOpen)
		{
			stopTalk();
		}

		if (menuOpen)
		{
			onHide();
		}

		// 游戏未开始则清零，否则记录玩家位置
		if (!GameManager.gameStarted)
		{
			savedY = 0;
			savedX = 0;
			savedDirection = 0;
			cameraY = 0;
			cameraX = 0;
		}
		else if (ActionRunner.mapMode != 3)
		{
			savedX = player.x;
			savedY = player.y;
			savedDirection = player.direction;
		}

		System.out.println("map destory");
		// 移除任务管理器掌控的对象。
		GameManager.party.refreshIds();

		// 移除其它的对象
		spriteLayer = null;
		uiManager = null;

		// Keys and input stay disabled after teardown until something such as returnToMap enables
		// them again.
		ActionRunner.setKeyEnabled(false);
		ActionRunner.setInputEnabled(false);
		System.gc();
	}

	public final void quit()
	{
		game.switchToGame();
	}

	public final void showMenu(Cutscene dialog)
	{
		// A fresh PromptScreen is made per call, and player input stays disabled until onHide.
		menu = new PromptScreen();
		menu.bind(dialog);
		menu.listener = this;
		menuOpen = true;

		ActionRunner.setInputEnabled(false);
	}

	public final void showMessage(String[] text)
	{
		Cutscene dialog = new Cutscene();
		dialog.lines = text;
		showMenu(dialog);
	}

	public final void onShow()
	{
		// If the menu is in mode 5, at least 10 rest time has built up, and task 112 is accepted
		// but not collecting, the task completes and a congratulation message replaces the menu.
		// Otherwise the menu just closes.
		if (menu != null && menu.mode == 5 && restTime >= 10
				&& game.quests.hasTask(112) && !game.quests.isCollecting(112))
		{
			game.quests.completeTask(112);

			onHide();
			showMessage(new String[]
			{ "恭喜完成任务：" + game.quests.getTask(112).name });
			return;
		}

		onHide();
	}

	public final void onSelect(int id, int type)
	{
		// Any previous talk scene is released first. The type picks the folder, so id 7 with type
		// 1 loads "/res/data/filmTalk/talk7.txt"; any other type leaves the prefix empty.
		stopTalk();

		talkScene = new TalkScene(game);

		talkScene.view = this;

		String str = "";

		switch (type)
		{
			case 0:
				str = "/res/data/talk/";
				break;

			case 1:
				str = "/res/data/filmTalk/";
				break;

			case 2:
				str = "/res/data/fightTalk/";
				break;
		}

		talkScene.start(ScriptTrigger.load(str + "talk" + id + ".txt"), state, id);

		talkOpen = true;

		// The menu closes only after the talk scene has started, so both flags never route keys
		// together afterwards.
		if (menuOpen)
		{
			menuOpen = false;
			if (menu != null)
			{
				menu.reset();
				menu = null;
			}
		}

		ActionRunner.setInputEnabled(false);
	}

	/**让指定id的对象进入面向状态。
	 */
	public final void faceTarget(int targetId, int facing)
	{
		// Ignored in the character menu. Id 1000, or the player's role id, targets the player and
		// stops there.
		if (state == 2)
		{
			return;
		}

		if (targetId == 1000)
		{
			player.setFace(true, facing);
			return;
		}
		else if (player.getRoleId() == targetId)
		{
			player.setFace(true, facing);
			return;
		}

		if (npcs != null)
		{
			for (int i = 0; i < npcs.length; i++)
			{
				if (npcs[i] != null && npcs[i].visible)
				{
					// Every visible NPC with the id is turned, not only the first. The search then
					// goes on into the cutscene's actors and companions in state 3.
					if (npcs[i].getId() == targetId)
					{
						npcs[i].setActionType((byte) 7);
						npcs[i].setFace(true, facing);
					}
				}
			}
		}

		if (state != 3)
		{
			return;
		}

		if (filmManager == null)
		{
			return;
		}

		Vector npcs = filmManager.sceneView.actors;
		NpcSprite[] sp = filmManager.sceneView.companions;

		for (int i = 0; i < npcs.size(); i++)
		{
			if (((Npc) npcs.elementAt(i)).getId() == targetId)
			{
				((Npc) npcs.elementAt(i)).setFace(true, facing);
				return;
			}
		}

		for (int i = 0; i < sp.length; i++)
		{
			if (sp[i] == null)
			{
				continue;
			}
			if (sp[i].getRoleId() == targetId)
			{
				sp[i].setFace(true, facing);
				return;
			}
		}

	}

	public final void clearFaceTarget(int targetId)
	{
		if (state == 2)
		{
			return;
		}

		// Unlike faceTarget, a match on the player's role id does not return. In state 3 the
		// cutscene actors are searched too, and only the first matching NPC is cleared.
		if (targetId == 1000)
		{
			player.setFace(false, 0);
			return;
		}
		else if (player.getRoleId() == targetId)
		{
			player.setFace(false, 0);
		}
		else
		{
			if (npcs != null)
			{
				for (int i = 0; i < npcs.length; i++)
				{
					if (npcs[i] != null && npcs[i].visible)
					{
						if (npcs[i].getId() == targetId)
						{
							GameManager.printMessage("npcID" + targetId
									+ "npc[i].setIsFace(false, 0);");
							npcs[i].setFace(false, 0);
							return;
						}
					}
				}
			}
		}

		if (state != 3)
		{
			return;
		}

		if (filmManager != null)
		{

			Vector npcs = filmManager.sceneView.actors;
			NpcSprite[] sp = filmManager.sceneView.companions;

			for (int i = 0; i < npcs.size(); i++)
			{
				if (((Npc) npcs.elementAt(i)).getId() == targetId)
				{
					((Npc) npcs.elementAt(i)).setFace(false, 0);
					return;
				}
			}

			for (int i = 0; i < sp.length; i++)
			{
				if (sp[i] == null)
				{
					continue;
				}
				if (sp[i].getRoleId() == targetId)
				{
					sp[i].setFace(false, 0);
					return;
				}
			}

		}

	}

	/**判断指定对象的场景id是否跟当前地图的相符，0表示任何地图。
	 */
	public final boolean isBlocked(FilmInfo info)
	{
		if (info != null)
		{
			// Returns true when the info is for this map or for map 0; null info gives false.
			if (MapScene.currentMapId == info.senceId)
			{
				return true;
			}

			else if (info.senceId == 0)
			{
				return true;
			}
		}

		return false;
	}

	/**判断玩家（或战斗对象）是否位于指定对象的区间内。
	 */
	public final boolean isWalkable(FilmInfo info)
	{
		if (info != null)
		{
			if (info.rect == null)
			{
				return true;
			}

			if (!onSword)
			{
				// Rect is read as left, top, right, bottom with strict bounds, so a border point
				// is outside: rect {0,0,100,100} with x 100 gives false. A null rect matches
				// anywhere, and while flying the mount's position is tested instead.
				if (player.x > info.rect[0] & player.x < info.rect[2]
						& player.y > info.rect[1] & player.y < info.rect[3])
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (swordMount.x > info.rect[0] & swordMount.x < info.rect[2]
						& swordMount.y > info.rect[1] & swordMount.y < info.rect[3])
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}

	/**判断玩家等级是否不低于指定对象的等级，
	 * 0表示不管等级。
	 */
	public final boolean isHazard(FilmInfo info)
	{
		if (info != null)
		{
			// Level 0 always passes; otherwise the leader's level must be at least info.level.
			if (info.level == 0)
			{
				return true;
			}

			if (player.player.getLevel() >= info.level)
			{
				return true;
			}
		}

		return false;
	}

	/**判断玩家是否有指定的法术。
	 */
	public final boolean isVisible(FilmInfo info)
	{
		if (info != null)
		{
			// Trick id 0 always passes; otherwise the leader must know that skill.
			if (info.trickId == 0)
			{
				return true;
			}

			Skill skill = null;
			if ((skill = player.player.findSkill(info.trickId)) != null)
			{
				return true;
			}
		}

		return false;
	}

	public final boolean isEmpty(FilmInfo info)
	{
		// info itself must be non-null here. Null goods always pass.
		if (info.goods == null)
		{
			return true;
		}

		// More than three entries means the six-value form, with the required count in goods[6];
		// otherwise goods[0] and goods[1] are looked up and goods[2] is the required count.
		if (info.goods.length > 3)
		{
			if (game.inventory.countExact(info.goods[0], info.goods[1], info.goods[2], info.goods[3], info.goods[4], info.goods[5]) < info.goods[6])
			{
				return false;
			}
		}
		else
		{
			if (game.inventory.getCount(info.goods[0], info.goods[1]) < info.goods[2])
			{
				return false;
			}
		}

		return true;
	}

	/**判断指定对象的任务id是否为0，或这个任务已接但尚未完成。
	 */
	public final boolean isSolid(FilmInfo info)
	{
		if (info != null)
		{
			// Mission id 0 passes. Otherwise the mission must be accepted, not finished, and not
			// collecting.
			if (info.getMissionId == 0)
			{
				return true;
			}
			else if (game.quests.hasTask(info.getMissionId))
			{
				if (!game.quests.isTaskFinished(info.getMissionId))
				{
					if (!game.quests.isCollecting(info.getMissionId))
					{
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	public final boolean isOccupied(FilmInfo info)
	{
		if (info != null)
		{
			// A completeId of zero or below passes; otherwise the quest must be in its collecting
			// state.
			if (info.completeId <= 0)
			{
				return true;
			}

			if (game.quests.isCollecting(info.completeId))
			{
				return true;
			}
		}

		return false;
	}

	public final void returnToMap()
	{
		// Leaves the character menu: back to walking, map name shown, and ActionRunner update,
		// keys and input re-enabled.
		if (uiManager != null)
		{
			uiManager.reset();
		}

		showMapName = true;
		setAt(1, -1, -1);
		ActionRunner.setUpdateEnabled(true);
		ActionRunner.setKeyEnabled(true);
		ActionRunner.setInputEnabled(true);
		Runtime.getRuntime().gc();
	}

	public final void setAt(int newState, int param1, int param2)
	{
		switch (newState)
		{
			case 1:
				break;

			case 2:
				// A new CharacterMenu is built on each entry into state 2. A param2 of zero or
				// more opens it with both params, while a negative value only sets its menu state.
				uiManager = new CharacterMenu(this);
				System.out.println("new UIManager after" + System.currentTimeMillis());

				if (param2 >= 0)
				{
					uiManager.open(param1, param2, 0);
				}
				else
				{
					uiManager.setMenuState(param1);
				}
				System.out.println(" UIManager intiUI after" + System.currentTimeMillis());

				ActionRunner.setUpdateEnabled(true);
				break;

			case 3:
				break;
		}

		// Assigned after the switch, so while the CharacterMenu is built and opened, state still
		// holds the old value.
		state = newState;

	}

	public final void changeState(int newState, int param1, int param2)
	{
		// The talk scene is stopped first; in cutscene-to-menu moves the film handler is released
		// before the menu is built.
		stopTalk();

		prevState = state;
		state = newState;
		switch (newState)
		{
			case 1:
				break;

			case 2:
				if (prevState == 3)
				{
					if (filmManager != null)
					{
						filmManager.release();
					}
				}
				setAt(state, param1, param2);
				break;

			case 3:
				break;
		}

	}

	public final void stopTalk()
	{
		if (talkScene != null)
		{
			talkScene.reset();
			talkScene = null;
		}

		talkOpen = false;
		// Puts the player back into action type 4 and re-enables input, so player must already be
		// set.
		player.setActionType((byte) 4);
		ActionRunner.setInputEnabled(true);
	}

	public final void apply(FilmInfo info)
	{
		// Only builds the handler; the state still has to be switched to 3 separately.
		filmManager = new SceneHandler(this, info);
		clearPendingLoad();
	}

	public final void endFilm()
	{
		GameManager.printMessage("destoryFilmManager");
		// Returns to walking before releasing the handler; every NPC is then made visible again.
		setAt(1, -1, -1);
		filmManager.release();
		filmManager = null;

		if (npcs != null)
		{
			for (int i = 0; i < npcs.length; i++)
			{
				npcs[i].setVisible(true);
			}
		}

		System.gc();
	}

	public final Npc findNpc(int npcId)
	{
		if (npcs == null)
		{
			return null;
		}
		for (int i = 0; i < npcs.length; i++)
		{
			// Returns the first NPC with the id, or null when there is none or no NPCs were
			// loaded.
			if (npcs[i].getId() == npcId)
			{
				return npcs[i];
			}
		}
		return null;
	}

	/**显示出地图底栏和文字。
	 */
	private final void drawMenuBar(Graphics g, boolean showLeft, boolean showRight)
	{
		// Resets the clip to the full screen so the bar is not cut by a clip left from earlier
		// drawing.
		g.setClip(0, 0, 320, 240);

		if (bottomBar == null)
		{
			bottomBar = UiUtil.loadImage("/res/ui/bottom.png");
		}

		if (menuWords == null)
		{
			menuWords = UiUtil.loadImage("/res/ui/menuWords.png");
		}

		if (showLeft)
		{
			g.drawImage(bottomBar, 0, 240, Graphics.BOTTOM | Graphics.LEFT);

			// menuWords holds six equal rows, and one row is centred in the bar. For example, a
			// 100x30 bar with 60x120 words gives a 60x20 cell at x (100-60)>>1 = 20 and y
			// 240-30+((30-20)>>1) = 215.
			UiUtil.drawImageCell(g, menuWords,
					bottomBar.getWidth() - menuWords.getWidth() >> 1, 240 - bottomBar.getHeight()
							+ (bottomBar.getHeight() - menuWords.getHeight() / 6 >> 1),
					menuWords.getWidth(), menuWords.getHeight() / 6, 0, 0);
		}

		if (showRight)
		{
			// Same bar anchored to the right edge; it passes 1 instead of 0 as the first of the
			// two trailing arguments.
			g.drawImage(bottomBar, 320, 240, Graphics.BOTTOM | Graphics.RIGHT);

			UiUtil.drawImageCell(
					g,
					menuWords,
					320 - bottomBar.getWidth()
							+ (-menuWords.getWidth() + bottomBar.getWidth() >> 1),
					240 - bottomBar.getHeight()
							+ (bottomBar.getHeight() - menuWords.getHeight() / 6 >> 1),
					menuWords.getWidth(), menuWords.getHeight() / 6, 1, 0);
		}

	}

	public final void onHide()
	{
		// Closes the prompt menu and gives input back to ActionRunner; reset and onShow also end
		// up here.
		menuOpen = false;
		if (menu != null)
		{
			menu.reset();
			menu = null;
		}

		Runtime.getRuntime().gc();

		ActionRunner.setInputEnabled(true);
	}

	public final void setOptions(String[] menu, byte rowStyle)
	{
		Cutscene dialog = new Cutscene();
		dialog.lines = menu;
		dialog.mode = rowStyle;
		showMenu(dialog);
	}

	/**绘画视图转换动画。
	 */
	public final void drawTransition(Graphics g)
	{
		final int BLOCK_COLS = 20, BLOCK_ROWS = 15;

		// Calls 1 to 9 black out the screen. Calls 10 to 12 re-arm transitionActive, so the block
		// animation restarts after the black opening even if it ended underneath it.
		transitionFrames++;

		int colour = g.getColor();

		if (transitionFrames < 10)
		{
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			g.setColor(colour);
		}
		else if (transitionFrames < 13)
		{
			transitionActive = true;
		}
		g.setColor(0);

		switch (transitionStyle)
		{
			//棋盘格式，16*16像素每格
			case 0:
				if (transitionActive)
				{
					// The inclusive loops draw 21x16 blocks of 16 pixels, one more than fills
					// 320x240. Each block is inset by transitionPhase on every side, so at phase 4
					// it is 8x8, and at phase 8 it vanishes and the animation stops.
					for (int j = BLOCK_ROWS; j >= 0; j--)
					{
						for (int k = BLOCK_COLS; k >= 0; k--)
						{
							g.fillRect(16 * k + transitionPhase, 16 * j + transitionPhase,
									16 - (transitionPhase << 1), 16 - (transitionPhase << 1));
						}
					}
					if (transitionPhase << 1 >= 16)
					{
						transitionPhase = 0;
						transitionActive = false;
					}
					else
					{
						return;
					}
				}
				break;

			//从两边向中间扫描
			case 1:
				if (transitionActive)
				{
					for (int j = BLOCK_ROWS; j >= 0; j--)
					{
						for (int k = BLOCK_COLS; k >= 0; k--)
						{
							// Full-height strips narrow from both sides of each 16-pixel column as
							// the phase grows.
							g.fillRect(16 * k + transitionPhase, 16 * j, 16 - (transitionPhase << 1),
									240);
						}
					}
					if (transitionPhase << 1 >= 16)
					{
						transitionPhase = 0;
						transitionActive = false;
					}
					else
					{
						return;
					}
				}
				break;

			//从顶和底部向中间扫描
			case 2:
				if (transitionActive)
				{
					for (int j = BLOCK_ROWS; j >= 0; j--)
					{
						for (int k = BLOCK_COLS; k >= 0; k--)
						{
							// Full-width strips narrow from the top and bottom of each 16-pixel
							// row as the phase grows.
							g.fillRect(16 * k, 16 * j + transitionPhase, 320, 16 - (transitionPhase << 1));
						}
					}
					if (transitionPhase << 1 >= 16)
					{
						transitionPhase = 0;
						transitionActive = false;
					}
				}
				break;

		}

	}

	/**清除GameManager的待处理标记。
	 */
	public final void clearPendingLoad()
	{
		GameManager.needsInit = false;
	}

	/**载入地图属性。
	 */
	public final void loadMapInfo()
	{
		// The roll is made before the W entry is read. W 0 gives 1000; W 1 picks 1000, 1001, or
		// 1001/1002 depending on the previous talkId; W 2 does the same with 1004 and 1005. Other
		// W values leave talkId as it was.
		rollRandom();

		ConfigFile file = ConfigFile.open("/res/data/mapinfo.txt");

		int val = file.getInt("W" + currentMapId);
		System.out.println("val" + val);

		switch (val)
		{
			case 0:
				talkId = 1000;
				break;

			case 1:

				switch (randomRoll)
				{
					case 0:
						talkId = 1000;
						break;

					case 1:
						talkId = 1001;
						// lastTalkId is updated only when a non-1000 id is chosen.
						lastTalkId = talkId;
						break;

					case 2:
						if (talkId == 1000)
						{
							talkId = 1001;
						}
						else
						{
							talkId = 1002;
						}
						lastTalkId = talkId;
						break;
				}
				break;

			case 2:
				switch (randomRoll)
				{
					case 0:
						talkId = 1000;
						break;

					case 1:
						talkId = 1004;
						lastTalkId = talkId;
						break;

					case 2:
						if (talkId == 1000)
						{
							talkId = 1004;
						}
						else
						{
							talkId = 1005;
						}
						lastTalkId = talkId;
						break;
				}
		}

		// The f entry picks a fight data file; for example, f 2 sets
		// "/res/fight/data/dongxue.bin", which f 4 shares.
		int key = file.getInt("f" + currentMapId);
		if (key == 0)
		{
			return;
		}

		GameMain.setPendingMapName("/res/fight/data/"
				+ fightDataFiles[key]);

	}

	private final void rollRandom()
	{
		// loadMapInfo reads randomRoll, and there only the values 0, 1 and 2 change talkId.
		int roll = UiUtil.randomRange(0, 100);
		if (roll <= 100)
		{
			randomRoll = UiUtil.randomRange(0, 3);
		}
	}

	/**累积休息的时间。
	 * @param hours 增加的时间。
	 */
	public final void addRestTime(int hours)
	{
		// onShow compares this total with 10 to decide whether task 112 completes.
		restTime += hours;
		GameManager.printDebug("this.restTime" + restTime);
	}

}
