/*
 * Drives a map sprite loaded from one of six sprite/image path pairs, moving it on the map and
 * scrolling the scene camera when it nears the view edges. Direction codes are 0 down (+y), 1 up,
 * 2 left and 3 right. Moves go either through moveInDirection, which is guarded by tryMoveExact,
 * or through stepInDirection, which calls moveBy without a guard. followPath walks a waypoint list
 * one call at a time, and chaseTarget steps tile by tile toward a target, detouring when
 * findCollision reports a block. findCollision checks the scene's storehouses before the tile map,
 * and key 19 clears the paused flag.
 */
package unnamed;

public final class NpcSprite extends MapSprite {
   /**
    * Index of the collision box passed to findTileCollision.
    */
   public int boxIndex;
   public static FilmInfo sharedAnim;
   public static FilmInfo sharedShadow;
   private static final String[] SPRITE_PATHS = new String[]{"/res/npc/beiju", "/res/npc/role002", "/res/npc/role003", "/res/npc/role004", "/res/npc/npc009", "/res/fight/hero/NPCf012"};
   /**
    * Index of the current waypoint in followPath; it persists between calls and returns to 0 after
    * the last waypoint.
    */
   private int pathStep;
   public Role player;
   public boolean paused;

   public NpcSprite(MapScene map, int petId) {
      // Id 17 selects the last path; any other id picks index petId - 1, so 2 gives
      // "/res/npc/role002.sprite" and ".png". Ids outside 1..6 other than 17 throw
      // ArrayIndexOutOfBoundsException.
      super(map, (petId != 17?SPRITE_PATHS[petId - 1]:SPRITE_PATHS[5]) + ".sprite", (petId != 17?SPRITE_PATHS[petId - 1]:SPRITE_PATHS[5]) + ".png");
      this.activate();
   }

   public final void refresh() {
      this.playForward();
   }

   public final void moveInDirection(int directionKey) {
      switch(directionKey) {
      case 0:
         // The camera scrolls only when tryMoveExact returns false, and only once the sprite's
         // bottom is more than 120 below the camera top.
         if(!this.tryMoveExact(0)) {
            if(this.getBottom() - MapScene.cameraY > 120) {
               this.scene.moveCamera(0, this.step);
            }
         }
         break;
      case 1:
         if(!this.tryMoveExact(1)) {
            // Upward and leftward scrolling stop at camera coordinate 0, so the view never pans
            // past the map's top or left edge.
            if(MapScene.cameraY > 0 && this.y - MapScene.cameraY <= 120) {
               this.scene.moveCamera(0, -this.step);
            }
         }
         break;
      case 2:
         if(!this.tryMoveExact(2)) {
            if(MapScene.cameraX > 0 && this.x - MapScene.cameraX <= 160) {
               this.scene.moveCamera(-this.step, 0);
            }
         }
         break;
      case 3:
         if(!this.tryMoveExact(3)) {
            if(this.getRight() - MapScene.cameraX > 160) {
               this.scene.moveCamera(this.step, 0);
            }
         }
      }

   }

   public final boolean shouldIgnoreKey(int key) {
      return false;
   }

   /**
    * Returns true only when the sprite is active and paused and the key is 19, so the key is
    * consumed. Key 19 logs the position even when not paused.
    */
   public final boolean handleKey(int key) {
      if(!this.active) {
         return false;
      }

      if(key == 19) {
         GameManager.printMessage("getX" + this.x + "+getY()" + (this.y + this.getHeight()));
      }

      if(this.paused) {
         switch(key) {
         case 19:
            this.paused = false;
            return true;
         }
      }

      return false;
   }

   public final void onTick() {
   }

   /**
    * Returns the box-0 rectangle {left, top, width, height} of the first storehouse this sprite
    * overlaps and arms it. Storehouses checked before it are reset, and those after it are left
    * alone. With no overlap the tile-map result is returned, and callers treat any non-null result
    * as blocked.
    */
   public final int[] findCollision() {
      int i;
      if(this.scene.storehouses != null) {
         for(i = 0; i < this.scene.storehouses.length; ++i) {
            if(this.collidesWithSprite(this.scene.storehouses[i])) {
               this.scene.storehouses[i].arm();
               int[] step = new int[]{this.scene.storehouses[i].getBoxLeft(0), this.scene.storehouses[i].getBoxTop(0), this.scene.storehouses[i].getBoxWidth(0), this.scene.storehouses[i].getBoxHeight(0)};
               return step;
            }

            this.scene.storehouses[i].reset();
         }
      }

      return this.findTileCollision(this.scene.gameMap, this.boxIndex);
   }

   public final void onStop() {
   }

   public final int getRoleId() {
      // Throws NullPointerException if player was never assigned.
      return this.player.roleId;
   }

   /**
    * Each call makes at most one step toward path[pathStep], a {x, y} pair. With step 4 at x 10
    * and waypoint (30, 12), y is within 4 but x is 20 away, so the sprite faces 3 and moves right.
    * When neither single-axis case holds, the waypoint counts as reached and action type 4 is set.
    */
   public final boolean followPath(int[][] path) {
      if(Math.abs(this.x - path[this.pathStep][0]) > this.step && Math.abs(this.y - path[this.pathStep][1]) <= this.step) {
         if(this.x < path[this.pathStep][0]) {
            this.direction = 3;
            this.moveInDirection(3);
         } else {
            this.direction = 2;
            this.moveInDirection(2);
         }

         return false;
      } else if(Math.abs(this.x - path[this.pathStep][0]) <= this.step && Math.abs(this.y - path[this.pathStep][1]) > this.step) {
         if(this.y < path[this.pathStep][1]) {
            this.direction = 0;
            this.moveInDirection(0);
         } else {
            this.direction = 1;
            this.moveInDirection(1);
         }

         return false;
      } else if(this.pathStep < path.length - 1) {
         this.setActionType((byte)4);
         ++this.pathStep;
         return false;
      } else {
         this.pathStep = 0;
         this.setActionType((byte)4);
         GameManager.printMessage("printlaslflsl");
         return true;
      }
   }

   /**
    * Unlike moveInDirection, this moves by step without tryMoveExact. It then scrolls the camera
    * by the same amount once the sprite is within 120 vertically or 160 horizontally of the camera
    * origin.
    */
   private void stepInDirection(int dir) {
      switch(dir) {
      case 0:
         this.direction = dir;
         this.moveBy(0, this.step);
         if(this.getBottom() - MapScene.cameraY > 120) {
            this.scene.moveCamera(0, this.step);
         }
         break;
      case 1:
         this.direction = dir;
         this.moveBy(0, -this.step);
         if(MapScene.cameraY > 0 && this.y - MapScene.cameraY <= 120) {
            this.scene.moveCamera(0, -this.step);
         }
         break;
      case 2:
         this.direction = dir;
         this.moveBy(-this.step, 0);
         if(MapScene.cameraX > 0 & this.x - MapScene.cameraX <= 160) {
            this.scene.moveCamera(-this.step, 0);
         }
         break;
      case 3:
         this.direction = dir;
         this.moveBy(this.step, 0);
         if(this.getRight() - MapScene.cameraX > 160) {
            this.scene.moveCamera(this.step, 0);
         }
      }

   }

   /**
    * State 0 closes the column gap before the row, and state 1 does the reverse. Each call takes
    * at most one step and calls findCollision, which also arms or resets storehouses.
    */
   public final boolean chaseTarget(int playerTileX, int playerTileY, int targetTileX, int targetTileY, int state) {
      // Tile coordinates are captured before moving, and the final check at the end of the call
      // uses these values.
      this.tileX = this.getTileX();
      this.tileY = this.getTileY();
      GameManager.printMessage(this.tileX + "," + this.tileY);
      switch(state) {
      case 0:
         if(this.tileX != targetTileX) {
            if(this.findCollision() != null) {
               // The side of the vertical detour depends on whether the player is left of the
               // target, not on the sprite's own position.
               if(playerTileX < targetTileX) {
                  this.detourVertically(targetTileY, 0);
               } else {
                  this.detourVertically(targetTileY, 1);
               }
            } else {
               GameManager.printMessage(" 1 if");
               if(this.tileX < targetTileX) {
                  this.stepInDirection(3);
               } else {
                  this.stepInDirection(2);
               }
            }
         } else if(this.tileY != targetTileY) {
            if(this.findCollision() != null) {
               if(playerTileY > targetTileY) {
                  this.detourHorizontally(targetTileX, 0);
               } else {
                  this.detourHorizontally(targetTileX, 1);
               }
            } else if(this.tileY < targetTileY) {
               this.stepInDirection(0);
            } else {
               this.stepInDirection(1);
            }
         }
         break;
      case 1:
         if(this.tileY != targetTileY) {
            if(this.findCollision() != null) {
               if(playerTileY > targetTileY) {
                  this.detourHorizontally(targetTileX, 0);
               } else {
                  this.detourHorizontally(targetTileX, 1);
               }
            } else {
               GameManager.printMessage(" 1 if");
               if(this.tileY < targetTileY) {
                  this.stepInDirection(0);
               } else {
                  this.stepInDirection(1);
               }
            }
         } else if(this.tileX != targetTileX) {
            if(this.findCollision() != null) {
               if(playerTileX < targetTileX) {
                  this.detourVertically(targetTileY, 0);
               } else {
                  this.detourVertically(targetTileY, 1);
               }
            } else if(this.tileX < targetTileX) {
               this.stepInDirection(3);
            } else {
               this.stepInDirection(2);
            }
         }
      }

      if(this.tileX == targetTileX && this.tileY == targetTileY) {
         this.setActionType((byte)4);
         return true;
      } else {
         return false;
      }
   }

   // Steps toward the target row, then right (side 0) or left (side 1) if that tile is free
   private void detourVertically(int targetTileY, int side) {
      switch(side) {
      case 0:
         // An equal row falls through to stepping down (direction 0).
         if(this.getTileY() > targetTileY) {
            this.stepInDirection(1);
            if(this.findCollision() != null) {
               break;
            }

            // A tile value of 0 is treated as free, so the sideways step happens only onto such a
            // tile. Nothing is retried if it is not free.
            if(this.scene.gameMap.tileAt(this.getTileX() + 1, this.getTileY()) == 0) {
               this.stepInDirection(3);
               break;
            }
            break;
         }

         this.stepInDirection(0);
         if(this.findCollision() != null) {
            break;
         }

         if(this.scene.gameMap.tileAt(this.getTileX() + 1, this.getTileY()) == 0) {
            this.stepInDirection(3);
            break;
         }
         break;
      case 1:
         if(this.getTileY() > targetTileY) {
            this.stepInDirection(1);
            if(this.findCollision() != null) {
               break;
            }

            if(this.scene.gameMap.tileAt(this.getTileX() - 1, this.getTileY()) == 0) {
               this.stepInDirection(2);
               break;
            }
            break;
         }

         this.stepInDirection(0);
         if(this.findCollision() != null) {
            break;
         }

         if(this.scene.gameMap.tileAt(this.getTileX() - 1, this.getTileY()) == 0) {
            this.stepInDirection(2);
            break;
         }
         break;
      default:
         break;
      }

   }

   // Steps toward the target column, then up (side 0) or down (side 1) if that tile is free
   private void detourHorizontally(int targetTileX, int side) {
      switch(side) {
      case 0:
         // The rightward branch also covers a tile one past the target, so target 5 with tileX 6
         // still steps right.
         if(this.getTileX() <= targetTileX + 1) {
            this.stepInDirection(3);
            if(this.findCollision() != null) {
               break;
            }

            // The upward step happens only when the tile above reads 0 and the first step caused
            // no collision.
            if(this.scene.gameMap.tileAt(this.getTileX(), this.getTileY() - 1) != 0) {
               break;
            }

            this.stepInDirection(1);
            break;
         }

         this.stepInDirection(2);
         if(this.findCollision() != null) {
            break;
         }

         if(this.scene.gameMap.tileAt(this.getTileX(), this.getTileY() - 1) != 0) {
            break;
         }

         this.stepInDirection(1);
         break;
      case 1:
         if(this.getTileX() <= targetTileX + 1) {
            this.stepInDirection(3);
            if(this.findCollision() != null) {
               break;
            }

            // Side 1 mirrors side 0 but checks the tile below and steps down.
            if(this.scene.gameMap.tileAt(this.getTileX(), this.getTileY() + 1) != 0) {
               break;
            }

            this.stepInDirection(0);
            break;
         }

         this.stepInDirection(2);
         if(this.findCollision() != null) {
            break;
         }

         if(this.scene.gameMap.tileAt(this.getTileX(), this.getTileY() + 1) != 0) {
            break;
         }

         this.stepInDirection(0);
      }

   }

   /**
    * Ties count as not horizontal, so (0,0) against (3,3) returns false.
    */
   public final boolean isMoreHorizontal(int playerTileX, int playerTileY, int spriteTileX, int spriteTileY) {
      return Math.abs(playerTileX - spriteTileX) > Math.abs(playerTileY - spriteTileY);
   }
}
