/*
 * Acts as the scene that owns a play session and routes update, paint and key input to the map
 * scene or the battle scene, chosen by ActionRunner.sceneId (2 for map, 3 for battle). Keeps two
 * kinds of stored data: global settings and counters in record 1, written by saveGame and read by
 * loadSettings, and a per-slot game state, written by saveToSlot and read by loadGame. Each reader
 * must take fields in the same order and width as its writer. startLoading step 0 builds the
 * session objects, enterScene starts a new game or reloads the party, and reset tears it all down
 * again. Much of the state is static and is shared with MapScene, NpcSprite, Party and
 * TreasureBox.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameManager implements Scene {
   public MapScene currentScene = null;
   public GameMain battleScene = null;
   public QuestManager quests = null;
   public Inventory inventory = null;
   public static Party party = null;
   public static FrameDrawer pool = null;
   public static boolean musicOn = false;
   public static boolean gameStarted = false;
   public static boolean soundOn = false;
   public static boolean extraFlag;
   /**
    * Saved and restored whole with each slot save, so its length after loadGame is whatever the
    * slot held.
    */
   public int[] skillSlots = new int[15];
   public static boolean needsInit = true;
   public static MusicPlayer bgm = null;
   public static boolean musicEnabled = true;
   public static int[] itemCounts = new int[20];
   public static int[] stats = new int[20];
   public static int[] extraStats = new int[20];
   public static int[] slotIds;
   public static int playerLevel = 0;
   public static int playerStars = 0;
   public static int gameMode = 0;
   public static byte difficulty = 0;
   public static boolean tutorialDone = true;
   public static boolean helpShown = true;
   public static boolean debugMode = false;
   public static boolean paused = false;
   /**
    * debugMode is false when these initialise, so all three start at 1; loadSettings reapplies the
    * same rule when no record exists.
    */
   public static int difficultyLevel = debugMode ? 3 : 1;
   public static int speedLevel = debugMode ? 3 : 1;
   public static int maxLevelCap = debugMode ? 7 : 1;
   public static int volume = 1;
   public static boolean cheatMode = false;
   public static boolean killKeyEnabled;
   public static boolean logoAnimEnabled;
   public static int saveSlot = 0;

   /**
    * Replaces any null array with a zero-filled one (3 slot ids, 20 for the others), so each array
    * exists after loadSettings, whether the record was missing, read or failed.
    */
   public static final void ensureArrays() {
      if (slotIds == null) {
         slotIds = new int[3];
      }

      if (stats == null) {
         stats = new int[20];
      }

      if (extraStats == null) {
         extraStats = new int[20];
      }

      if (itemCounts == null) {
         itemCounts = new int[20];
      }

   }

   /**
    * Nulls each element from the end down; a null array is ignored.
    */
   public static final void clearArray(Object[] array) {
      if (array != null) {
         for(int i = array.length - 1; i >= 0; --i) {
            array[i] = null;
         }
      }

   }

   /**
    * The flag is stored first, so passing false also keeps resumeMusic from playing later. When
    * enabled, stopMusic always leaves bgm null, so a new player is built each time from /res/logo/
    * plus the file name.
    */
   public static final void playMusic(String fileName, int loopCount, boolean enabled) {
      musicEnabled = enabled;
      if (musicEnabled) {
         pauseMusic();
         stopMusic();
         if (bgm == null) {
            bgm = new MusicPlayer(new StringBuffer().append("/res/logo/").append(fileName).toString(), "audio/midi", loopCount);
         }
      }

   }

   public static final void resumeMusic() {
      // Plays only when music is switched on, was enabled by the last playMusic, and a player
      // exists.
      if (musicOn && musicEnabled && bgm != null) {
         bgm.play();
      }

   }

   public static final void pauseMusic() {
      if (bgm != null) {
         bgm.pause();
      }

   }

   /**
    * Dropping the player lets the next playMusic build a fresh one; the gc request runs even when
    * no player existed.
    */
   public static final void stopMusic() {
      if (bgm != null) {
         bgm.stop();
         bgm = null;
      }

      System.gc();
   }

   /**
    * On the first entry after start or reset, it sets start positions, map 43 and film 1000 as the
    * shared NPC animation, resets treasure boxes and adds the leader; later entries only reload
    * party members into the new scene.
    */
   public final void enterScene(MapScene scene) {
      if (!gameStarted) {
         MapScene.savedX = -10;
         MapScene.savedY = 100;
         MapScene.cameraY = 100;
         MapScene.cameraX = 100;
         gameStarted = true;
         NpcSprite.sharedAnim = null;
         NpcSprite.sharedShadow = null;
         NpcSprite.sharedAnim = FilmInfo.load(1000);
         MapScene.currentMapId = 43;
         TreasureBox.resetStates();
         party.addLeader(scene);
      } else {
         party.loadMembers(scene);
      }

   }

   /**
    * Settings load first, so global counters are current before the slot is read. The slot read
    * order mirrors saveToSlot: inventory, party, two film ids, map id, two flags, quests, treasure
    * states, then skill slots. inventory must already exist, as startLoading step 0 creates it. On
    * IOException only the trace is printed, and any fields read before the error keep their new
    * values.
    */
   public final void loadGame(MapScene scene) {
      loadSettings();

      try {
         byte[] data = SaveStore.loadGame(saveSlot);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);
         if (party != null) {
            party.clear();
            party = null;
         }

         // The old party and quests are cleared before being replaced, so no leftover state from
         // the previous session survives.
         party = new Party();
         this.inventory.resetCounters();
         Inventory.readFrom(in, this.inventory);
         Party.load(scene, in, party);
         // -1 marks a missing animation
         int filmId;
         if ((filmId = in.readInt()) == -1) {
            NpcSprite.sharedAnim = null;
         } else {
            NpcSprite.sharedAnim = FilmInfo.load(filmId);
         }

         // The second id is the shared shadow film, with the same -1 rule.
         if ((filmId = in.readInt()) == -1) {
            NpcSprite.sharedShadow = null;
         } else {
            NpcSprite.sharedShadow = FilmInfo.load(filmId);
         }

         MapScene.currentMapId = in.readShort();
         extraFlag = in.readBoolean();
         MapScene.onSword = in.readBoolean();
         if (this.quests != null) {
            this.quests.reset();
            this.quests = null;
         }

         this.quests = new QuestManager(this);
         QuestManager.readFrom(in, this.quests);
         TreasureBox.loadStates(in);
         this.skillSlots = StreamCodec.readInts(in);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes record 1 in exactly the order loadSettings reads it. Values are cut to one byte and
    * read back signed, so anything outside -128..127 wraps; for example, playerLevel 200 is stored
    * as 0xC8 and reloads as -56.
    */
   public static final void saveGame() {
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(byteStream)).writeByte((byte)difficultyLevel);
         out.writeByte((byte)maxLevelCap);
         out.writeByte((byte)speedLevel);
         out.writeByte((byte)playerStars);
         out.writeBoolean(extraFlag);
         out.writeByte(Role.maxLevel);
         out.writeByte((byte)gameMode);
         out.writeBoolean(helpShown);
         out.writeByte(difficulty);
         out.writeByte(playerLevel);
         StreamCodec.writeInts(out, itemCounts);
         StreamCodec.writeInts(out, slotIds);
         StreamCodec.writeInts(out, stats);
         StreamCodec.writeInts(out, extraStats);
         out.writeBoolean(tutorialDone);
         SaveStore.saveRecord(byteStream.toByteArray(), 1);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public static final void loadSettings() {
      try {
         byte[] data;
         if ((data = SaveStore.loadRecord(1)) == null) {
            // no stored settings yet: use defaults
            difficultyLevel = debugMode ? 3 : 1;
            speedLevel = debugMode ? 3 : 1;
            maxLevelCap = debugMode ? 7 : 1;
            ensureArrays();
            return;
         }

         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in;
         // Each readByte sign-extends, matching the byte narrowing done in saveGame.
         difficultyLevel = (in = new DataInputStream(byteStream)).readByte();
         maxLevelCap = in.readByte();
         speedLevel = in.readByte();
         playerStars = in.readByte();
         extraFlag = in.readBoolean();
         Role.maxLevel = in.readByte();
         gameMode = in.readByte();
         helpShown = in.readBoolean();
         difficulty = in.readByte();
         playerLevel = in.readByte();
         itemCounts = StreamCodec.readInts(in);
         slotIds = StreamCodec.readInts(in);
         stats = StreamCodec.readInts(in);
         extraStats = StreamCodec.readInts(in);
         tutorialDone = in.readBoolean();
         ensureArrays();
      } catch (IOException e) {
         // Even on a failed read, ensureArrays runs, so the arrays are never left null.
         ensureArrays();
         e.printStackTrace();
      }
   }

   public static final void printMessage(String message) {
      System.out.println(message);
   }

   /**
    * Writes the per-slot state in the order loadGame reads it, storing -1 for an absent shared
    * animation or shadow so the reader can restore null.
    */
   public final void saveToSlot(int slot) {
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out;
         Inventory.writeTo(out = new DataOutputStream(byteStream), this.inventory);
         Party.save(out, party);
         out.writeInt(NpcSprite.sharedAnim == null ? -1 : NpcSprite.sharedAnim.id);
         out.writeInt(NpcSprite.sharedShadow == null ? -1 : NpcSprite.sharedShadow.id);
         out.writeShort(MapScene.currentMapId);
         out.writeBoolean(extraFlag);
         out.writeBoolean(MapScene.onSword);
         QuestManager.writeTo(out, this.quests);
         TreasureBox.saveStates(out);
         StreamCodec.writeInts(out, this.skillSlots);
         SaveStore.saveGame(byteStream.toByteArray(), slot);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Staged loader: step 0 builds quests, inventory and a new party and loads settings, while the
    * frame pool is kept across calls. Step 1 does nothing. Steps 0 and 1 return true and any other
    * step returns false.
    */
   public final boolean startLoading(int step) {
      switch(step) {
      case 0:
         this.quests = new QuestManager(this);
         this.inventory = new Inventory(this);
         if (pool == null) {
            pool = new FrameDrawer();
         }

         party = new Party();
         loadSettings();
         return true;
      case 1:
         return true;
      default:
         return false;
      }
   }

   /**
    * Forwards the key to the scene for the current id; the result is always false.
    */
   public final boolean keyPressed(int keyCode) {
      switch(ActionRunner.sceneId) {
      case 2:
         this.currentScene.keyPressed(keyCode);
         break;
      case 3:
         this.battleScene.keyPressed(keyCode);
      }

      return false;
   }

   /**
    * Only the map scene receives key releases; the result is always false.
    */
   public final boolean keyReleased(int keyCode) {
      switch(ActionRunner.sceneId) {
      case 2:
         this.currentScene.keyReleased(keyCode);
      default:
         return false;
      }
   }

   /**
    * Each switch sets ActionRunner.mapMode before changing scene: 3 when entering the map, 4 when
    * entering battle, 5 when leaving battle back to the map.
    */
   public final void switchToGame() {
      ActionRunner.mapMode = 3;
      ActionRunner.switchScene(2);
   }

   public final void switchToBattle() {
      ActionRunner.mapMode = 4;
      ActionRunner.switchScene(3);
   }

   public final void leaveBattle() {
      ActionRunner.mapMode = 5;
      ActionRunner.switchScene(2);
   }

   /**
    * Stores the scene in the field for the current sceneId, so it must be called after the id has
    * switched; a scene of the wrong type throws ClassCastException on the cast.
    */
   public final void setScene(Scene scene) {
      switch(ActionRunner.sceneId) {
      case 2:
         this.currentScene = (MapScene)scene;
         break;
      case 3:
         this.battleScene = (GameMain)scene;
      }

   }

   /**
    * Mode 2 gives the map scene and mode 3 the battle scene, either of which may be null; any
    * other mode gives null.
    */
   public final Scene getScene(int mode) {
      switch(mode) {
      case 2:
         if (this.currentScene == null) {
            return null;
         }

         return this.currentScene;
      case 3:
         return this.battleScene;
      default:
         return null;
      }
   }

   /**
    * Runs only the active scene, skipping it while it is unset; paint uses the same dispatch.
    */
   public final void update() {
      switch(ActionRunner.sceneId) {
      case 2:
         if (this.currentScene != null) {
            this.currentScene.update();
         }
         break;
      case 3:
         if (this.battleScene != null) {
            this.battleScene.update();
         }
      }

   }

   public final void paint(Graphics graphics) {
      switch(ActionRunner.sceneId) {
      case 2:
         if (this.currentScene != null) {
            this.currentScene.paint(graphics);
         }
         break;
      case 3:
         if (this.battleScene != null) {
            this.battleScene.paint(graphics);
         }
      }

   }

   public static final void printDebug(String message) {
      System.out.println(message);
   }

   /**
    * Clearing gameStarted makes the next enterScene start a fresh game. inventory and party must
    * be non-null here, as both are released and then dropped.
    */
   public final void reset() {
      gameStarted = false;
      if (this.currentScene != null) {
         this.currentScene.reset();
      }

      this.currentScene = null;
      if (this.battleScene != null) {
         this.battleScene.reset();
      }

      this.battleScene = null;
      NpcSprite.sharedAnim = null;
      NpcSprite.sharedShadow = null;
      this.inventory.release();
      needsInit = true;
      this.inventory = null;
      party.clear();
      party = null;
   }
}
