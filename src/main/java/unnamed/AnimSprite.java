/*
 * Draws and times sprites in two modes and answers box and tile collision queries on them. Mode 0
 * uses loaded animation tables: frameData rows list frame ids, partData rows hold each frame's
 * bounds, pieces, boxes and hit points, and tileRects gives each piece's source rectangle. Mode 1
 * treats the image as a grid of equal cells with optional sequence, duration and box rows.
 * playForward or playBackward must be called repeatedly to advance timed animations. Position
 * comes from posX and posY, and paint or drawWithCamera render the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite extends BaseSprite {
	public static final int[][] mirrorTable = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 },
			{ 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };
	/**
	 * 0 selects the table-driven piece animation; 1 selects the image-grid mode set by the
	 * three-argument Image constructor.
	 */
	public byte mode = 0;
	/**
	 * When set, drawing, animation and flag changes are skipped, and queries return 0.
	 */
	public boolean disabled;
	public int[][] frameData;
	// per animation: low nibble is the transform, bit 4 marks mirrored piece positions
	public int[] frameFlags;
	/**
	 * Position within the mode 1 sequence in frameData[0]; frameIndex holds the grid cell it maps
	 * to.
	 */
	private int sequenceIndex;
	public int tileCount;
	/**
	 * Time of the last frame change; timerStarted is cleared on every frame change so the next
	 * update restarts timing from that call.
	 */
	public long lastTime;
	public boolean halted;
	public int animIndex;
	public int frameIndex;
	public int animCount;
	public Image image;
	/**
	 * Transform used for mode 1 grid drawing; setFlagAt stores the flag here instead of in
	 * frameFlags when mode is not 0.
	 */
	public int gridTransform;
	/**
	 * Cell index passed to UiUtil.drawTileFrame when drawStyle is 2.
	 */
	private int clipIndex;
	/**
	 * Subtracted from the draw position before pieces are placed, so the anchor point lands on
	 * posX and posY.
	 */
	public int originX;
	public int originY;
	private int anchor = 20;
	/**
	 * Draw style for pieces: 1 uses drawNumberAligned with shadowColor, 2 uses drawTileFrame, and
	 * any other value draws the source region.
	 */
	public int drawStyle;
	public int shadowColor;
	/**
	 * Per frame id: index 1 is the piece count, 2 the box count, 4 to 7 the top, bottom, left and
	 * right bounds, and from 8 on the 4-int pieces, then the 4-int boxes, then the 2-int hit
	 * points.
	 */
	public int[][] partData;
	public int totalFrames;
	public int[][] tileRects;
	public boolean timerStarted;
	/**
	 * With setFrameDelay(n), nextFrame advances only on every n-th call; 0 or 1 advances each call.
	 */
	private int frameDelay;
	private int delayTicks;

	/**
	 * Packs the transform into the low nibble and the mirrored bit into bit 4. For example, flag 2
	 * with bit true stores 2 | 16 = 18.
	 */
	public final void setFrameFlag(int frame, byte flag, boolean bit) {
		if (flag >= 0 && flag <= 7) {
			frameFlags[frame] = (byte) ((flag & 15) | (bit ? 1 : 0) << 4);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public AnimSprite(String dataPath, String imagePath, int style) {
		SpriteLoader.loadSprite(this, dataPath, UiUtil.loadImage(imagePath));
		drawStyle = style;
	}

	public AnimSprite() {
	}

	public AnimSprite(String dataPath, String imagePath) {
		SpriteLoader.loadSprite(this, dataPath, UiUtil.loadImage(imagePath));
	}

	public AnimSprite(String dataPath, Image image) {
		SpriteLoader.loadSprite(this, dataPath, image);
	}

	public AnimSprite(AnimSprite other) {
		SpriteLoader.copySprite(other, this);
	}

	/**
	 * Mode 1 setup: frameWidth and frameHeight hold the cell width and height. For example, a 64x32 image
	 * with 16x16 cells gives 4 * 2 = 8 frames. The three frameData slots stay null until a
	 * sequence, durations or box are supplied.
	 */
	public AnimSprite(Image image, int width, int height) {
		mode = 1;
		this.image = image;
		this.frameWidth = width;
		this.frameHeight = height;
		totalFrames = (image.getWidth() / this.frameWidth) * (image.getHeight() / this.frameHeight);
		frameData = new int[3][];
	}

	/**
	 * If the division throws, for example with a zero cell size, totalFrames keeps its previous
	 * value.
	 */
	public final void updateImage(Image newImage) {
		this.image = newImage;
		try {
			this.totalFrames = (newImage.getWidth() / this.frameWidth) * (newImage.getHeight() / this.frameHeight);
		} catch (Exception e) {
		}
	}

	public final void setImageLayout(Image layoutImage, int frameWidth, int frameHeight, int targetTile) {
		this.image = layoutImage;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		clipIndex = targetTile;
	}

	private final boolean isActive() {
		if (!halted) {
			return true;
		}
		return false;
	}

	public final void setImage(Image bitMap) {
		if (bitMap != null) {
			image = bitMap;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Choosing the animation already playing does nothing, so a running animation is not
	 * restarted; a new one starts at frame 0 with its timer reset.
	 */
	public final void setAnimState(int index) {
		if (mode == 0 && !disabled) {
			if (index < 0 || index >= animCount) {
				throw new IndexOutOfBoundsException();
			}
			if (index != animIndex) {
				animIndex = index;
				frameIndex = 0;
				timerStarted = false;
				return;
			} else {
				return;
			}
		} else {
			return;
		}
	}

	public final void setFrame(int frameIndex) {
		if (frameIndex < 0 || frameIndex >= getFrameCount()) {
			throw new IndexOutOfBoundsException();
		} else {
			this.frameIndex = frameIndex;
			sequenceIndex = 0;
			timerStarted = false;
			return;
		}
	}

	public final void setFlagOn(int flag) {
		setFlagAt(animIndex, flag, true);
	}

	public final void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	public final void setCurrentFlag(int flag, boolean isOffset) {
		setFlagAt(animIndex, flag, isOffset);
	}

	/**
	 * In mode 0, frame indexes an animation in frameFlags, not a frame.
	 */
	public final void setFlagAt(int frame, int flag, boolean isMirrored) {
		if (disabled) {
			return;
		}
		if (flag >= 0 && flag <= 7) {
			if (mode == 0) {
				frameFlags[frame] = (byte) ((flag & 15) | (isMirrored ? 1 : 0) << 4);
			} else {
				gridTransform = flag;
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	private final int currentFlags() {
		if (disabled) {
			return 0;
		}
		return frameFlags[animIndex];
	}

	/**
	 * In mode 1 with a sequence, the step wraps at getFrameCount(), which is totalFrames, so the
	 * sequence must have at least that many entries. Otherwise frameIndex itself wraps to 0 after
	 * the last frame.
	 */
	public void nextFrame() {
		if (disabled) {
			return;
		}
		if (++delayTicks < frameDelay) {
			return;
		}
		delayTicks = 0;
		if (mode != 0 && frameData[0] != null) {
			sequenceIndex = (sequenceIndex + 1) % getFrameCount();
			frameIndex = frameData[0][sequenceIndex];
			timerStarted = false;
			return;
		} else {
			frameIndex = (frameIndex + 1) % getFrameCount();
			timerStarted = false;
			return;
		}
	}

	public final void previousFrame() {
		if (disabled) {
			return;
		}
		if (mode != 0 && frameData[0] != null) {
			if (sequenceIndex == 0) {
				sequenceIndex = getFrameCount() - 1;
			} else {
				sequenceIndex--;
			}
			frameIndex = frameData[0][sequenceIndex];
			timerStarted = false;
			return;
		}
		if (frameIndex == 0) {
			frameIndex = getFrameCount() - 1;
		} else {
			frameIndex--;
		}
		timerStarted = false;
	}

	/**
	 * Only animations with per-frame durations advance here, and at most one frame per call.
	 * Example: duration 100, lastTime 1000 and now 1105 change the frame, and lastTime becomes
	 * 1105, so the extra 5 ms is not carried over.
	 */
	private final void updateAnimation(long timeNow, int direction) {
		if (isActive() && !disabled) {
			if (hasDurations()) {
				if (!timerStarted) {
					timerStarted = true;
					lastTime = timeNow;
				}
				int frameTime = currentDuration();
				if (timeNow - lastTime >= frameTime) {
					if (direction == 0) {
						nextFrame();
					} else {
						previousFrame();
					}
					lastTime = timeNow;
				}
			}
		}
	}

	public final void playForward() {
		if (isActive() && !disabled) {
			updateAnimation(System.currentTimeMillis(), 0);
		}
	}

	public final void playBackward() {
		if (isActive() && !disabled) {
			updateAnimation(System.currentTimeMillis(), 1);
		}
	}

	/**
	 * A frame row starts its frame list at index 3. With durations each entry is an id followed by
	 * its time, so step 2 reads index 3 + 4 = 7 and its duration sits at 8.
	 */
	private final int frameIndexAt(int seqId, int frameStep) {
		if (mode == 0 && !disabled) {
			if (frameData[seqId][2] == 1) {
				return frameData[seqId][(3 + frameStep * 2)];
			}
			return frameData[seqId][(3 + frameStep)];
		}
		return -1;
	}

	/**
	 * Returns -1 outside mode 0, which the centre getters use to fall back to posX and posY.
	 */
	private final int currentFrameIndex() {
		if (mode == 0 && !disabled) {
			if (hasDurations()) {
				return frameData[animIndex][(3 + frameIndex * 2)];
			}
			return frameData[animIndex][(3 + frameIndex)];
		}
		return -1;
	}

	public final int getFrameCount() {
		if (mode == 0 && !disabled) {
			return frameData[animIndex][1];
		}
		return totalFrames;
	}

	/**
	 * Mode 1 is timed when a duration row exists; mode 0 when the animation row's index 2 is 1.
	 */
	private final boolean hasDurations() {
		if (mode != 0) {
			if (frameData[1] != null) {
				return true;
			}
			return false;
		}
		if (frameData[animIndex][2] == 1) {
			return true;
		}
		return false;
	}

	private final int currentDuration() {
		if (mode != 0) {
			return frameData[1][sequenceIndex];
		}
		return frameData[animIndex][(3 + frameIndex * 2 + 1)];
	}

	/**
	 * Hit points follow the pieces and boxes. With 3 pieces, 2 boxes and index 1, the offset is 8
	 * + 12 + 8 + 2 = 30. flipX keeps x for flag 0, negates it for flag 2 and gives 0 for other
	 * flags.
	 */
	public final int getHitOffsetX(int index) {
		if (disabled) {
			return 0;
		}
		int frameId = currentFrameIndex();
		int offset = 8 + partData[frameId][1] * 4 + partData[frameId][2] * 4 + index * 2;
		return flipX(partData[frameId][offset], partData[frameId][(offset + 1)], currentFlags() & 15) + x;
	}

	public final int getHitOffsetY(int index) {
		if (disabled) {
			return 0;
		}
		int frameId = currentFrameIndex();
		int offset = 8 + partData[frameId][1] * 4 + partData[frameId][2] * 4 + index * 2;
		return flipY(partData[frameId][offset], partData[frameId][(offset + 1)], currentFlags() & 15) + y;
	}

	public final int flipX(int x, int y, int flag) {
		int result = 0;
		switch (flag) {

		case 0:
			result = x;
			break;
		case 2:
			result = -x;
			break;
		}
		return result;
	}

	public final int flipY(int x, int y, int flag) {
		int result = 0;
		switch (flag) {

		case 0:
			result = y;
			break;
		case 2:
			result = y;
			break;
		}
		return result;
	}

	/**
	 * A box index outside the frame's box count yields 0 instead of throwing; the same check
	 * guards the other three box readers.
	 */
	private final int frameLeft(int frameId, int index) {
		if (disabled) {
			return 0;
		}
		if (index < 0 || index >= partData[frameId][2]) {
			return 0;
		}
		int offset = 8 + partData[frameId][1] * 4 + index * 4;
		return partData[frameId][offset] + x;
	}

	private final int frameTop(int frameId, int index) {
		if (disabled) {
			return 0;
		}
		if (index < 0 || index >= partData[frameId][2]) {
			return 0;
		}
		int offset = 8 + partData[frameId][1] * 4 + index * 4 + 1;
		return partData[frameId][offset] + y;
	}

	private final int frameWidth(int frameId, int index) {
		if (disabled) {
			return 0;
		}
		if (index < 0 || index >= partData[frameId][2]) {
			return 0;
		}
		int offset = 8 + partData[frameId][1] * 4 + index * 4 + 2;
		return partData[frameId][offset];
	}

	private final int frameHeight(int frameId, int index) {
		if (disabled) {
			return 0;
		}
		if (index < 0 || index >= partData[frameId][2]) {
			return 0;
		}
		int offset = 8 + partData[frameId][1] * 4 + index * 4 + 3;
		return partData[frameId][offset];
	}

	/**
	 * Stored relative to posX and posY as left, top, width and height, and only consulted outside
	 * mode 0.
	 */
	public final void setCollisionBox(int x, int y, int right, int bottom) {
		if (disabled) {
			return;
		}
		int[] arg = { x, y, right, bottom };
		frameData[2] = arg;
	}

	public final int getBoxLeft(int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][0] + x;
			}
			return x;
		} else {
			return frameLeft(currentFrameIndex(), index);
		}
	}

	public final int getBoxLeftAt(int seqId, int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][0] + x;
			}
			return x;
		} else {
			return frameLeft(frameIndexAt(seqId, 0), index);
		}
	}

	public final int getBoxTop(int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][1] + y;
			}
			return y;
		} else {
			return frameTop(currentFrameIndex(), index);
		}
	}

	public final int getBoxTopAt(int seqId, int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][1] + y;
			}
			return y;
		} else {
			return frameTop(frameIndexAt(seqId, 0), index);
		}
	}

	/**
	 * Returns the box width; getBoxHeight likewise returns its height,
	 * matching the width and height arguments that overlaps and contains expect.
	 */
	public final int getBoxWidth(int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][2];
			}
			return frameWidth;
		} else {
			return frameWidth(currentFrameIndex(), index);
		}
	}

	public final int getBoxWidthAt(int seqId, int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][2];
			}
			return frameWidth;
		} else {
			return frameWidth(frameIndexAt(seqId, 0), index);
		}
	}

	public final int getBoxHeightAt(int seqId, int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][3];
			}
			return frameHeight;
		} else {
			return frameHeight(frameIndexAt(seqId, 0), index);
		}
	}

	public final int getBoxHeight(int index) {
		if (disabled) {
			return 0;
		} else if (mode != 0) {
			if (frameData[2] != null) {
				return frameData[2][3];
			}
			return frameHeight;
		} else {
			return frameHeight(currentFrameIndex(), index);
		}
	}

	/**
	 * In mode 0 this counts the current frame's collision boxes, partData index 2; other modes
	 * always report 1.
	 */
	public final int getBoxCount() {
		if (mode == 0 && !disabled) {
			return partData[currentFrameIndex()][2];
		}
		return 1;
	}

	/**
	 * Compares box otherBox of the other sprite with box ownBox of this one; an invisible or
	 * disabled other sprite never collides.
	 */
	public final boolean collidesWith(AnimSprite other, int otherBox, int ownBox, int mode) {
		if (other.visible && !other.disabled) {
			return collidesBox(other.getBoxLeft(otherBox), other.getBoxTop(otherBox), other.getBoxWidth(otherBox), other.getBoxHeight(otherBox), ownBox,
					mode);
		}
		return false;
	}

	// mode 1 tests overlap, mode 2 tests containment
	private final boolean collidesBox(int left0, int top0, int right0, int bottom0, int boxIndex, int mode) {
		if (active && !disabled) {
			int left1 = getBoxLeft(boxIndex);
			int top1 = getBoxTop(boxIndex);
			int right1 = getBoxWidth(boxIndex);
			int bottom1 = getBoxHeight(boxIndex);
			if (mode == 1) {
				return overlaps(left1, top1, right1, bottom1, left0, top0, right0, bottom0);
			} else if (mode == 2) {
				return contains(left1, top1, right1, bottom1, left0, top0, right0, bottom0);
			} else {
				throw new ArithmeticException();
			}
		}
		return false;
	}

	/**
	 * Sprites with no boxes in their current frame never collide; otherwise box 0 of each is
	 * tested for overlap.
	 */
	public final boolean collidesWithSprite(AnimSprite other) {
		if (getBoxCount() != 0 && other.getBoxCount() != 0) {
			return collidesWith(other, 0, 0, 1);
		}
		return false;
	}

	/**
	 * Left edge of the current frame bounds plus half the bounds width; in mode 1 this is posX
	 * plus half the cell width.
	 */
	public final int getAnchorX() {
		if (disabled) {
			return 0;
		}
		int leftA;
		if (currentFrameIndex() == -1) {
			leftA = x;
		} else {
			leftA = currentLeft();
		}
		int rightA = leftA + (getWidth() >> 1);
		return rightA;
	}

	public final int getAnchorY() {
		if (disabled) {
			return 0;
		}
		int topA;
		if (currentFrameIndex() == -1) {
			topA = y;
		} else {
			topA = currentTop();
		}
		int bottomA = topA + (getHeight() >> 1);
		return bottomA;
	}

	public final int getBaseCenterX() {
		if (disabled) {
			return 0;
		}
		int leftA;
		if (frameIndexAt(0, 0) == -1) {
			leftA = x;
		} else {
			leftA = leftAt(0, 0);
		}
		int rightA = leftA + (getWidthAt(0, 0) >> 1);
		return rightA;
	}

	public final int getBaseCenterY() {
		if (disabled) {
			return 0;
		}
		int topA;
		if (currentFrameIndex() == -1) {
			topA = y;
		} else {
			topA = topAt(0, 0);
		}
		int bottomA = topA + (getHeightAt(0, 0) >> 1);
		return bottomA;
	}

	/**
	 * Scans only the tile map's start to end rows and columns, with ends excluded, treating every
	 * nonzero tile as a solid 16x16 square at col * 16 and row * 16. The second argument selects
	 * the sprite box.
	 */
	public final boolean collidesWithTiles(TileMap tileMap, int boxIndex, int top) {
		if (disabled || !active || !visible) {
			return false;
		}
		int spriteLeft = getBoxLeft(boxIndex);
		int spriteTop = getBoxTop(boxIndex);
		int spriteWidth = getBoxWidth(boxIndex);
		int spriteHeight = getBoxHeight(boxIndex);
		for (int row = tileMap.startRow; row < tileMap.endRow; row++) {
			for (int col = tileMap.startCol; col < tileMap.endCol; col++) {
				int tile = tileMap.tileAt(col, row);
				if (tile != 0 && overlaps(spriteLeft, spriteTop, spriteWidth, spriteHeight, col * 16, row * 16, 16, 16)) {
					return true;
				}
			}
		}
		return false;
	}

	public final int[] findTileCollision(TileMap tileMap, int index) {
		if (disabled || !active || !visible) {
			return null;
		}
		return findCollidingTile(tileMap, 0, index);
	}

	/**
	 * Returns the first solid tile found in row-major order as x, y, width and height, or null
	 * when none overlaps.
	 */
	public final int[] findCollidingTile(TileMap tileMap, int boxIndex, int top) {
		if (disabled || !active || !visible) {
			return null;
		}
		int spriteLeft = getBoxLeft(boxIndex);
		int spriteTop = getBoxTop(boxIndex);
		int spriteW = getBoxWidth(boxIndex);
		int spriteH = getBoxHeight(boxIndex);
		for (int row = tileMap.startRow; row < tileMap.endRow; row++) {
			for (int col = tileMap.startCol; col < tileMap.endCol; col++) {
				int tile = tileMap.tileAt(col, row);
				if (tile != 0 && overlaps(spriteLeft, spriteTop, spriteW, spriteH, col * 16, row * 16, 16, 16)) {
					return new int[] { col * 16, row * 16, 16, 16 };
				}
			}
		}
		return null;
	}

	/**
	 * Both boxes are x, y, width and height, and edges are inclusive, so touching counts. For
	 * example, (0,0,10,10) and (10,0,5,5) overlap because 10 <= 0 + 10.
	 */
	public static final boolean overlaps(int left0, int top0, int right0, int bottom0, int left1, int top1, int right1, int bottom1) {
		if (left1 + right1 >= left0 && left1 <= left0 + right0 && top1 + bottom1 >= top0 && top1 <= top0 + bottom0) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the second box lies entirely inside the first, with shared edges allowed.
	 */
	public static final boolean contains(int left0, int top0, int right0, int bottom0, int left1, int top1, int right1, int bottom1) {
		if (top1 >= top0 && top1 + bottom1 <= top0 + bottom0 && left1 >= left0 && left1 + right1 <= left0 + right0) {
			return true;
		}
		return false;
	}

	public final void moveBy(int dx, int dy) {
		x += dx;
		y += dy;
	}

	private final int currentTop() {
		return partData[currentFrameIndex()][4] + y;
	}

	public final int getBottom() {
		return partData[currentFrameIndex()][5] + y;
	}

	private final int currentLeft() {
		return partData[currentFrameIndex()][6] + x;
	}

	public final int getRight() {
		return partData[currentFrameIndex()][7] + x;
	}

	public final int getWidth() {
		if (mode == 0 && !disabled) {
			return getRight() - currentLeft();
		}
		return this.frameWidth;
	}

	public final int getHeight() {
		if (mode == 0 && !disabled) {
			return getBottom() - currentTop();
		}
		return this.frameHeight;
	}

	private final int topAt(int seqId, int index) {
		return partData[frameIndexAt(seqId, index)][4] + y;
	}

	private final int bottomAt(int seqId, int index) {
		return partData[frameIndexAt(seqId, index)][5] + y;
	}

	private final int leftAt(int seqId, int index) {
		return partData[frameIndexAt(seqId, index)][6] + x;
	}

	private final int rightAt(int seqId, int index) {
		return partData[frameIndexAt(seqId, index)][7] + x;
	}

	public final int getWidthAt(int seqId, int index) {
		if (mode == 0 && !disabled) {
			return rightAt(seqId, index) - leftAt(seqId, index);
		}
		return this.frameWidth;
	}

	public final int getHeightAt(int seqId, int index) {
		if (mode == 0 && !disabled) {
			return bottomAt(seqId, index) - topAt(seqId, index);
		}
		return this.frameHeight;
	}

	/**
	 * Flag 0 draws pieces at their stored offsets with their own transforms. Otherwise each
	 * piece's transform is looked up in mirrorTable by piece transform and sprite flag.
	 */
	private final void drawPieces(Graphics g, int x, int y) {
		x -= originX;
		y -= originY;
		int frameId = currentFrameIndex();
		int count = partData[frameId][1];
		int dataOffset = 8;
		int flag = currentFlags() & 15;
		boolean isMirrored = (currentFlags() >> 4 & 255) == 1;
		if (flag == 0) {
			for (int index = 0; index < count; index++) {
				int regionIndex = partData[frameId][0 + dataOffset];
				int sx = partData[frameId][1 + dataOffset] + x;
				int sy = partData[frameId][2 + dataOffset] + y;
				int mirror = partData[frameId][3 + dataOffset];
				int srcX = tileRects[regionIndex][0];
				int srcY = tileRects[regionIndex][1];
				int srcW = tileRects[regionIndex][2];
				int srcH = tileRects[regionIndex][3];
				switch (drawStyle) {

				case 1:
					UiUtil.drawNumberAligned(g, image, shadowColor, sx, sy, 10, 3);
					break;
				case 2:
					UiUtil.drawTileFrame(g, image, sx, sy, frameWidth, frameHeight, mirror, clipIndex, 3);
					break;
				default:
					drawRegionFrame(g, image, srcX, srcY, srcW, srcH, mirror, sx, sy, anchor);
					break;
				}
				dataOffset += 4;
			}
			return;
		}
		for (int index = 0; index < count; index++) {
			int regionIndex = partData[frameId][0 + dataOffset];
			int sx = partData[frameId][1 + dataOffset] + x;
			int sy = partData[frameId][2 + dataOffset] + y;
			int mirror = partData[frameId][3 + dataOffset];
			int srcX = tileRects[regionIndex][0];
			int srcY = tileRects[regionIndex][1];
			int srcW = tileRects[regionIndex][2];
			int srcH = tileRects[regionIndex][3];
			int relX = x - sx;
			int relY = y - sy;
			int combinedMirror = mirrorTable[mirror][flag];
			// With the mirrored bit set, each piece is reflected about the anchor using its source
			// size; flags 4 to 7 swap the axes. Example for flag 2: a 12-wide piece at x + 5 gives
			// relX = -5 and moves to x - 17, covering x - 17 to x - 5.
			if (isMirrored) {
				switch (flag) {

				case 1:
					sy = y - (srcH - relY);
					break;
				case 2:
					sx = x - (srcW - relX);
					break;
				case 3:
					sx = x - (srcW - relX);
					sy = y - (srcH - relY);
					break;
				case 4:
					sx = x - relY;
					sy = y - relX;
					break;
				case 5:
					sx = x - (srcH - relY);
					sy = y - relX;
					break;
				case 6:
					sx = x - relY;
					sy = y - (srcW - relX);
					break;
				case 7:
					sx = x - (srcH - relY);
					sy = y - (srcW - relX);
					break;
				}
			}
			switch (drawStyle) {

			case 1:
				UiUtil.drawNumberAligned(g, image, shadowColor, sx, sy, 10, 3);
				break;
			case 2:
				UiUtil.drawTileFrame(g, image, sx, sy, frameWidth, frameHeight, 0, clipIndex, 3);
				break;
			default:
				drawRegionFrame(g, image, srcX, srcY, srcW, srcH, combinedMirror, sx, sy, anchor);
				break;
			}
			dataOffset += 4;
		}
	}

	public final void paint(Graphics g) {
		if (disabled || !visible) {
			return;
		}
		switch (mode) {

		case 0:
			drawPieces(g, x, y);
			break;
		case 1:
			drawImageFrame(g);
			break;
		}
	}

	/**
	 * Same as paint but shifted by MapScene's camera, so posX and posY are world coordinates here.
	 */
	public void render(Graphics g) {
		if (disabled || !visible) {
			return;
		}
		switch (mode) {

		case 0:
			drawPieces(g, x - MapScene.cameraX, y - MapScene.cameraY);
			break;
		case 1:
			UiUtil.drawTileFrame(g, image, x - MapScene.cameraX, y - MapScene.cameraY, frameWidth, frameHeight, gridTransform, frameIndex, anchor);
			break;
		}
	}

	private final void drawImageFrame(Graphics g) {
		UiUtil.drawTileFrame(g, image, x, y, frameWidth, frameHeight, gridTransform, frameIndex, anchor);
	}

	public static final void drawRegionFrame(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int flags, int destX, int destY, int anchor) {
		g.drawRegion(image, srcX, srcY, srcW, srcH, flags, destX, destY, anchor);
	}
}
