/*
 * Fills an AnimSprite from a binary .sprite resource, read big-endian through DataInputStream. It
 * reads the tile rectangles, then the per-frame part lists, then the animations with their flags,
 * and finally attaches the image. releaseSprite drops those tables again. copySprite makes a
 * second sprite that shares the first one's tables and image but gets its own flags array and
 * playback fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class SpriteLoader {
    public static final void loadSprite(AnimSprite sprite, String path, Image image) {
        try {
            // Lookup goes through this class, so path needs a leading / to be found as an
            // absolute resource.
            InputStream inputStream = SpriteLoader.class.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(inputStream);
            // Header fields that are skipped.
            dis.readInt();
            dis.readByte();
            dis.readByte();
            // tileCount is the number of tile rectangles, each stored as four shorts in file order.
            sprite.tileCount = dis.readInt();
            sprite.tileRects = new int[sprite.tileCount][4];

            for (int i = 0; i < sprite.tileCount; i++) {
                sprite.tileRects[i][0] = dis.readShort();
                sprite.tileRects[i][1] = dis.readShort();
                sprite.tileRects[i][2] = dis.readShort();
                sprite.tileRects[i][3] = dis.readShort();
            }

            sprite.totalFrames = dis.readInt();
            sprite.partData = new int[sprite.totalFrames][];

            for (int i = 0; i < sprite.totalFrames; i++) {
                // The three part counts are stored as ints but narrowed to short.
                short pieceCount = (short) dis.readInt();
                short boxCount = (short) dis.readInt();
                short hitPointCount = (short) dis.readInt();
                // Each frame row is an 8-slot header (size, the three counts and four shorts),
                // then 4 slots per piece, 4 per box and 2 per hit point. Example:
                // counts 2, 1 and 3 give 8 + 8 + 4 + 6 = 26.
                int size = 8 + pieceCount * 4 + boxCount * 4 + hitPointCount * 2;
                // Payload writing starts right after the 8-slot header.
                int index = 8;

                sprite.partData[i] = new int[size];
                sprite.partData[i][0] = size;
                sprite.partData[i][1] = pieceCount;
                sprite.partData[i][2] = boxCount;
                sprite.partData[i][3] = hitPointCount;
                sprite.partData[i][4] = dis.readShort();
                sprite.partData[i][5] = dis.readShort();
                sprite.partData[i][6] = dis.readShort();
                sprite.partData[i][7] = dis.readShort();

                for (int j = 0; j < pieceCount; j++) {
                    sprite.partData[i][0 + index] = dis.readShort();
                    sprite.partData[i][1 + index] = dis.readShort();
                    sprite.partData[i][2 + index] = dis.readShort();
                    sprite.partData[i][3 + index] = dis.readShort();
                    index += 4;
                }

                for (int j = 0; j < boxCount; j++) {
                    sprite.partData[i][0 + index] = dis.readShort();
                    sprite.partData[i][1 + index] = dis.readShort();
                    sprite.partData[i][2 + index] = dis.readShort();
                    sprite.partData[i][3 + index] = dis.readShort();
                    index += 4;
                }

                for (int j = 0; j < hitPointCount; j++) {
                    sprite.partData[i][0 + index] = dis.readShort();
                    sprite.partData[i][1 + index] = dis.readShort();
                    index += 2;
                }
            }

            int animationCount = dis.readInt();
            sprite.animCount = animationCount;
            sprite.frameData = new int[animationCount][];
            sprite.frameFlags = new int[animationCount];

            for (int i = 0; i < animationCount; i++) {
                // The action count and the flag are stored as ints and narrowed to byte; entry
                // values are stored as shorts and also narrowed to byte.
                byte actionCount = (byte) dis.readInt();
                byte type = dis.readByte();
                // Type 1 stores two values per entry, other types one.
                int length = type == 1 ? 3 + actionCount * 2 : 3 + actionCount;

                // Example: type 1 with 4 actions gives length 11. Slot 0 keeps the length, slot 1
                // the count and slot 2 the type, and entries start at slot 3.
                sprite.frameData[i] = new int[length];
                sprite.frameData[i][0] = (byte) length;
                sprite.frameData[i][1] = actionCount;
                sprite.frameData[i][2] = type;
                sprite.setFrameFlag(i, (byte) dis.readInt(), true);

                int index = 3;

                if (type == 1) {
                    for (int j = 0; j < actionCount; j++) {
                        sprite.frameData[i][index] = (byte) dis.readShort();
                        sprite.frameData[i][index + 1] = (byte) dis.readShort();
                        index += 2;
                    }
                } else {
                    for (int j = 0; j < actionCount; j++) {
                        sprite.frameData[i][index] = (byte) dis.readShort();
                        index++;
                    }
                }
            }

            // The image, visible and disabled are set only after every table was read.
            sprite.setImage(image);
            sprite.visible = true;
            sprite.disabled = false;
            dis.close();
            inputStream.close();
        } catch (Exception ex) {
            // On any failure the trace is printed, and the sprite keeps whatever fields were
            // already assigned.
            ex.printStackTrace();
        }
    }

    /**
     * Clears the tables that loadSprite filled, marks the sprite disabled and then requests a
     * collection.
     */
    public static final void releaseSprite(AnimSprite sprite) {
        sprite.frameData = null;
        sprite.image = null;
        sprite.partData = null;
        sprite.tileRects = null;
        sprite.disabled = true;
        System.gc();
    }

    /**
     * frameData, partData, tileRects and image are shared with source by reference, not copied.
     */
    public static final void copySprite(AnimSprite source, AnimSprite sprite) {
        sprite.mode = source.mode;
        sprite.disabled = source.disabled;
        sprite.animCount = source.animCount;
        sprite.totalFrames = source.totalFrames;
        sprite.tileCount = source.tileCount;
        sprite.frameData = source.frameData;
        sprite.partData = source.partData;
        sprite.tileRects = source.tileRects;
        sprite.frameWidth = source.frameWidth;
        // frameFlags is always a new array. Values are copied only when mode is 0; otherwise every
        // flag starts at 0.
        sprite.frameFlags = new int[sprite.animCount];
        int i;

        if (sprite.mode == 0) {
            for (i = 0; i < sprite.animCount; i++)
                sprite.frameFlags[i] = source.frameFlags[i];
        }

        // Playback position, placement, timing and visibility are copied, so the copy starts where
        // the source currently is.
        sprite.animIndex = source.animIndex;
        sprite.frameIndex = source.frameIndex;
        sprite.image = source.image;
        sprite.x = source.x;
        sprite.y = source.y;
        sprite.frameHeight = source.frameHeight;
        sprite.drawLayer = source.drawLayer;
        sprite.visible = source.visible;
        sprite.lastTime = source.lastTime;
        sprite.timerStarted = source.timerStarted;
        sprite.halted = source.halted;
    }
}
