/*
 * Static helpers shared by the program's 320 by 240 MIDP screen code. They cover random numbers,
 * image loading and graying, text layout, tile and digit drawing, string splitting and number
 * parsing. Drawing methods set a clip for their box and then reset it to the full 320 by 240 area,
 * so a caller's clip does not survive a call. Text layout measures with baseFont or outlineFont
 * and uses a fixed cell width taken from one wide glyph, which assumes every character is about
 * that wide. The parsing helpers build on splitString, which drops empty pieces and returns null
 * when nothing remains.
 */
package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtil {
    /**
     * Small plain system font (MIDP face 0 is system, style 0 is plain, size 8 is small); the
     * single-line and text box methods step lines by fontHeight, which is taken from it.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    public static final int fontHeight = font.getHeight();
    /**
     * Width of one wide CJK glyph, used as the width of every character where a fixed
     * per-character width is needed.
     */
    public static final int charWidth = font.stringWidth("阿");
    /**
     * Mutable shared colors as RGB ints; drawColumnGrid passes the same literal values that
     * colorBase and colorShadow start with, so assigning these fields does not change that grid.
     */
    public static int colorText = 12703487;
    public static int outlineColor = 3105;
    public static int colorDim = 47086;
    public static int colorHighlight = 12914704;
    public static int colorGood = 65280;
    public static int colorBad = 16737792;
    /**
     * Not final, but cellWidth and lineHeight are computed from it once at class load, so
     * assigning a new font later changes the glyphs drawOutlinedText draws without changing the
     * grid spacing.
     */
    public static Font outlineFont = Font.getFont(0, 0, 8);
    /**
     * Grid cell pitch: one wide glyph plus 5 pixels across, and font height plus 2 down.
     */
    public static final int cellWidth = outlineFont.stringWidth("阿") + 5;
    public static final int lineHeight = outlineFont.getHeight() + 2;
    /**
     * One generator shared by every random helper; randomBelow reseeds it on each call.
     */
    private static final Random random = new Random();

    /**
     * Two-stage roll: a scale from 1 to 100, then a draw below roll*100 compared with
     * roll*percent. For roll 50 and percent 30 the draw is 0..4999 and succeeds for 0..1500, which
     * is 1501 of 5000 cases, so the chance is percent/100 plus one outcome per scale.
     */
    public static final boolean rollChance(int percent) {
        int roll = randomRange(1, 100);
        if (random(roll * 100) <= roll * percent) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0..bound-1; masking the sign bit keeps the remainder from going negative. bound must
     * be positive, or the remainder throws ArithmeticException. Before each draw the generator is
     * reseeded from its own next long.
     */
    public static final int random(int bound) {
        random.setSeed(random.nextLong());
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * Inclusive on both ends, so randomRange(1, 100) can return both 1 and 100; max must not be
     * below min.
     */
    public static final int randomRange(int min, int max) {
        return random(max - min + 1) + min;
    }

    /**
     * Uniform pick of one element; an empty array gives a bound of 0 and throws.
     */
    public static final int pickRandom(int[] values) {
        return values[randomRange(0, values.length - 1)];
    }

    /**
     * Row of /res/ui/roleProperty/roleName.png (4 rows) for a hero: role id 1 gives row 0, and
     * other ids are clamped into 0..3.
     */
    public static final int roleNameRow(int roleId) {
        return Math.max(0, Math.min(3, roleId - 1));
    }

    /**
     * Returns null for a null path or when the image cannot be created; a failure is reported
     * through GameManager.printMessage with the path appended, not thrown.
     */
    public static final Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            GameManager.printMessage(path + "\u5a11\u64b3\u79f4\u9421\u3129\u5d37\u986d\u6394\u78fc");
        }
        return image;
    }

    /**
     * Gray = (77R + 151G + 28B + 128) >> 8. The weights sum to 256, so the shift divides by 256
     * with rounding: pure red 255 gives (19635 + 128) >> 8 = 77. Alpha is kept, and the image is
     * created with processAlpha true, so transparency survives.
     */
    public static final Image toGrayscale(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int alpha = (pixels[i] >> 24) & 255;
            int gray = (((((pixels[i] >> 16) & 255) * 77) + (((pixels[i] >> 8) & 255) * 151)) + ((pixels[i] & 255) * 28) + 128) >> 8;
            pixels[i] = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Builds month/day, two spaces, then hour:minute in the default time zone. Calendar field 2 is
     * MONTH, which counts from 0, hence the +1; 5 is DAY_OF_MONTH, 11 the 24-hour HOUR_OF_DAY and
     * 12 MINUTE. Numbers are appended without zero padding.
     */
    public static final String currentTimeText() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(2) + 1);
        buffer.append("/");
        buffer.append(String.valueOf(calendar.get(5)) + "  ");
        buffer.append(calendar.get(11));
        buffer.append(":");
        buffer.append(calendar.get(12));
        return buffer.toString();
    }

    /**
     * Fills the fixed 320 by 240 area, still limited by whatever clip is current.
     */
    public static final void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
    }

    public static final void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * The fill comes before the reset, so it still obeys the caller's clip; only later drawing
     * gets the full area.
     */
    public static final void fillScreenAndReset(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Wraps an index through 0..count-1. Direction 0 steps back, so index 0 with count 5 gives 4;
     * direction 1 steps forward, so index 4 with count 5 gives 0. Any other direction returns 0.
     * With count 0, direction 0 returns index-1 and direction 1 throws on the remainder.
     */
    public static final int cycleIndex(int index, int count, int direction) {
        switch (direction) {
            case 0:
                if (index - 1 < 0 && count > 0) {
                    return count - 1;
                }
                return index - 1;
            case 1:
                return (index + 1) % count;
            default:
                return 0;
        }
    }

    /**
     * Ceiling division: 10 items at 3 per page give 4 pages, 9 give 3. perPage must be nonzero.
     */
    public static final int pageCount(int total, int perPage) {
        if (total % perPage != 0) {
            return (total / perPage) + 1;
        }
        return total / perPage;
    }

    /**
     * Wraps by a fixed number of characters per line, width divided by one wide glyph's width, not
     * by measured widths. With 25 characters and 8 per line it draws 4 lines of 8, 8, 8 and 1, and
     * empty text draws nothing. width must be at least one glyph wide or the division throws.
     * Returns line plus the lines drawn, so drawTextList can chain calls.
     */
    public static final int drawWrappedLines(Graphics graphics, String text, int x, int y, int width, int height, int line) {
        int lineHeight = graphics.getFont().getHeight();
        int glyphWidth = graphics.getFont().stringWidth("阿");
        int length = text.length();
        int visibleChars = width / glyphWidth;
        int lines = (length / visibleChars) + 1;
        if (length % visibleChars == 0) {
            lines--;
        }
        for (int i = 0; i < lines; i++) {
            // The last line takes only the remaining length, so drawSubstring never reads past the
            // end; anchor 20 is TOP|LEFT.
            graphics.drawSubstring(text, i * visibleChars, visibleChars + (i * visibleChars) > length ? length - (i * visibleChars) : visibleChars, x, y + (i * lineHeight), 20);
        }
        return line + lines;
    }

    /**
     * Draws one line centered in the box and returns the next scroll offset, 2 pixels further,
     * which the caller passes back each frame. Text that fits is never scrolled. Once scroll
     * passes the text width it jumps to (width - textWidth)/2 - width, which puts the text's left
     * edge at x + width so it reenters from the right: width 100 and text 160 give -130 and a draw
     * at x + 100.
     */
    public static final int drawScrollingText(Graphics graphics, int width, int x, int y, String text, int color, int scroll) {
        graphics.setColor(color);
        graphics.setFont(font);
        if (font.stringWidth(text) <= width) {
            scroll = 0;
        }
        if (scroll > font.stringWidth(text)) {
            scroll = ((width - font.stringWidth(text)) / 2) - width;
        }
        graphics.setClip(x, y, width, font.getHeight());
        graphics.drawString(text, (x + ((width - font.stringWidth(text)) / 2)) - scroll, y, 20);
        graphics.setClip(0, 0, 320, 240);
        return scroll + 2;
    }

    /**
     * Returns 0 when the text fits in height/fontHeight lines. Otherwise it returns the total text
     * height lineIndex*fontHeight, which is what the two terms below sum to. With height 50 and
     * fontHeight 12, 4 lines show, and 6 lines return 72, which a caller can use as a scroll
     * limit.
     */
    public static final int drawScrollingText(Graphics graphics, String text, int x, int y, int width, int height, int color, int scroll) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        int result = 0;
        int length = text.length();
        int offset = 0;
        int charIndex = 0;
        int lineIndex = 0;
        while (offset < length) {
            char current;
            // Take characters until a line break or the box width is reached
            while (true) {
                current = text.charAt(charIndex + offset);
                // Stops before the character that would make the line reach the box width, or at a
                // line break; substringWidth takes a start and a length.
                if (current != '\n' && font.substringWidth(text, offset, charIndex + 1) < width) {
                    charIndex++;
                    if (charIndex + offset >= length) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Each line is drawn at its unscrolled position minus scroll; the clip set above hides
            // lines outside the box.
            graphics.drawSubstring(text, offset, charIndex, x, (y + (fontHeight * lineIndex)) - scroll, 20);
            // A line break is consumed here, so it never starts the next line.
            offset += current == '\n' ? charIndex + 1 : charIndex;
            charIndex = 0;
            lineIndex++;
            // Overflow is flagged once any line index passes the visible line count.
            if (lineIndex > height / fontHeight) {
                result = 1;
            }
        }
        if (result == 1) {
            result = (height / fontHeight * fontHeight) + ((lineIndex - (height / fontHeight)) * fontHeight);
        }
        resetClip(graphics);
        return result;
    }

    /**
     * Stacks the wrapped lines of each string. String i uses colors[i], and strings past the end
     * of colors reuse its last color. Positions step by the current graphics font height, while
     * overflow is judged with fontHeight from baseFont. The return follows drawTextBox: 0 if every
     * line fits, otherwise total lines times fontHeight.
     */
    public static final int drawScrollingText(Graphics graphics, String[] texts, int x, int y, int width, int height, int[] colors, int scroll) {
        graphics.setClip(x, y, width, height);
        int line = 0;
        int result = 0;
        for (int i = 0; i < texts.length; i++) {
            graphics.setColor(colors[i > colors.length - 1 ? colors.length - 1 : i]);
            line = drawWrappedLines(graphics, texts[i], x, (y + (line * graphics.getFont().getHeight())) - scroll, width, height, line);
        }
        if (line > height / fontHeight) {
            result = 1;
        }
        if (result == 1) {
            result = (height / fontHeight * fontHeight) + ((line - (height / fontHeight)) * fontHeight);
        }
        resetClip(graphics);
        return result;
    }

    /**
     * Edge contact counts as overlap because every test uses >=: (0,0,10,10) and (10,0,5,5) touch
     * at x 10 and return true.
     */
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 >= x2 && y1 + h1 >= y2 && x2 + w2 >= x1 && y2 + h2 >= y1) {
            return true;
        }
        return false;
    }

    /**
     * Counts every character except the '#' and '$' highlight markers, so "a#b$c" gives 3.
     */
    public static final int countVisibleChars(String text) {
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!text.substring(i, i + 1).equals("#") && !text.substring(i, i + 1).equals("$")) {
                result++;
            }
        }
        return result;
    }

    /**
     * Uses the fixed cell pitch for every character, markers included, so it can exceed the drawn
     * width of marked text.
     */
    public static final int textWidth(String text) {
        return cellWidth * text.length();
    }

    // '#' switches highlighting on and '$' switches it off; both markers take no cell
    public static final void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height, int color, int groupSize, int page) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        boolean bold = false;
        int length = text.length();
        int skipped = 0;
        int index = 0;
        // The skip loop below passes page*groupSize*columns visible characters; page 2, groupSize
        // 3 and 10 columns skip 60. Markers are stepped over without being counted but still set
        // bold, so highlighting begun before the page carries into it.
        int columns = width / cellWidth;
        int rows = height / lineHeight;
        while (index < length && skipped != page * groupSize * columns) {
            String marker = text.substring(index, index + 1);
            if (marker.equals("#")) {
                bold = true;
                skipped--;
            } else if (marker.equals("$")) {
                bold = false;
                skipped--;
            }
            index++;
            skipped++;
        }
        int rowStart = index;
        // Each row holds columns visible characters. A marker bumps rowStart, which extends the
        // row by one and keeps col - rowStart on the same cell for the next character. The next
        // row then starts right after the last character drawn.
        for (int row = 0; row < rows; row++) {
            rowStart += row == 0 ? 0 : columns;
            int col = rowStart;
            while (col < rowStart + columns) {
                // Drawing stops as soon as the text runs out, and the clip is still reset.
                if (col + 1 > text.length()) {
                    resetClip(graphics);
                    return;
                }
                String marker = text.substring(col, col + 1);
                if (marker.equals("#")) {
                    bold = true;
                    rowStart++;
                } else if (marker.equals("$")) {
                    bold = false;
                    rowStart++;
                } else {
                    // One character per cell in the outlined style; bold only switches
                    // drawOutlinedText's fill color.
                    drawOutlinedText(graphics, 12703487, 3105, text.substring(col, col + 1), x + ((col - rowStart) * cellWidth), y + (lineHeight * row), 0, bold);
                }
                col++;
            }
        }
        resetClip(graphics);
    }

    /**
     * Pages needed for the visible characters when size/unit of them fit on a page, rounded up. 25
     * visible characters with size 100 and unit 10 give 10 per page and 3 pages. size must be at
     * least unit or the division throws.
     */
    public static final int pageCountOf(String text, int size, int unit) {
        int total = countVisibleChars(text);
        size /= unit;
        int pages = (total / size) + 1;
        if (total % size == 0) {
            pages--;
        }
        return pages;
    }

    /**
     * Null or empty text gives 0. A 0x or 0X prefix parses the rest as hex, so "0x1F" gives 31.
     * Unparsable text prints a stack trace and gives 0 instead of throwing.
     */
    public static final int parseNumber(String text) {
        if (text == null || text.equals("")) {
            return 0;
        }
        int result = 0;
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                result = Integer.parseInt(text.substring(2), 16);
            } else {
                result = Integer.parseInt(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits with splitString, so empty pieces are dropped, then parses each piece with
     * parseNumber: "1,,0x10" on "," gives {1, 16}. Returns null whenever splitString does.
     */
    public static final int[] splitToInts(String text, String separator) {
        String[] parts = split(text, separator);
        int[] result = null;
        if (parts != null) {
            result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = parseNumber(parts[i]);
            }
        }
        return result;
    }

    /**
     * Frames are numbered row by row in a sheet columns = imageWidth/frameWidth wide. The row
     * taken from frame+1 equals frame/columns: with 4 columns, frame 3 is row 0 col 3 and frame 4
     * is row 1 col 0.
     */
    public static final void drawTileFrame(Graphics graphics, Image image, int x, int y, int frameWidth, int frameHeight, int transform, int frame, int anchor) {
        int columns = image.getWidth() / frameWidth;
        int next = frame + 1;
        int row = next % columns == 0 ? (next / columns) - 1 : next / columns;
        int col = frame - (row * columns);
        graphics.drawRegion(image, col * frameWidth, row * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    /**
     * Shows cell value through a width by height window at (x, y) by shifting the whole image
     * under the clip. Direction 0 is a vertical strip, 1 a horizontal strip, and 2 a grid read row
     * by row with imageWidth/width columns, where 4 columns put value 5 at column 1, row 1. Other
     * directions draw nothing, and the clip is reset either way.
     */
    public static final void drawImageCell(Graphics graphics, Image image, int x, int y, int width, int height, int value, int direction) {
        graphics.setClip(x, y, width, height);
        switch (direction) {
            case 0:
                graphics.drawImage(image, x, y - (value * height), 0);
                break;
            case 1:
                graphics.drawImage(image, x - (value * width), y, 0);
                break;
            case 2:
                int columns = image.getWidth() / width;
                graphics.drawImage(image, x - ((value % columns) * width), y - ((value / columns) * height), 0);
                break;
        }
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Same cell selection as drawImageAligned, but the clip is a separate rectangle, so a cell can
     * be cut to part of its window.
     */
    public static final void drawImageCellClipped(Graphics graphics, Image image, int x, int y, int width, int height, int value, int direction, int clipX, int clipY, int clipWidth, int clipHeight) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        switch (direction) {
            case 0:
                graphics.drawImage(image, x, y - (value * height), 0);
                break;
            case 1:
                graphics.drawImage(image, x - (value * width), y, 0);
                break;
            case 2:
                int columns = image.getWidth() / width;
                graphics.drawImage(image, x - ((value % columns) * width), y - ((value / columns) * height), 0);
                break;
        }
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Draws value most significant digit first from a strip of columns equal tiles, the frame
     * index being the digit, starting 2 pixels right of x. The digit at place p is (value mod
     * 10^p) / 10^(p-1), so 407 gives 4, 0, 7. Returns the x just past the last tile.
     */
    public static final int drawDigits(Graphics graphics, Image image, int value, int x, int y, int columns) {
        int digits = Integer.toString(value).length();
        int startX = x + 2;
        int tileWidth = image.getWidth() / columns;
        int tileHeight = image.getHeight();
        for (int place = digits; place > 0; place--) {
            drawTileFrame(graphics, image, startX, y, tileWidth, tileHeight, 0, (value % power(10, place)) / (place - 1 >= 1 ? power(10, place - 1) : 1), 0);
            startX += tileWidth;
        }
        return startX;
    }

    /**
     * Lays out the digits of the absolute value. A minus sign adds to the string length, so one
     * tile is taken off both width and count and nothing is drawn for it. Align 3
     * (HCENTER|VCENTER) centers the run on (x, y), align 40 (BOTTOM|RIGHT) ends it there, and any
     * other value starts it at (x, y). Returns the x after the last digit plus half the total
     * width.
     */
    public static final int drawNumberAligned(Graphics graphics, Image image, int value, int x, int y, int columns, int align) {
        int digits = Integer.toString(value).length();
        int tileWidth = image.getWidth() / columns;
        int totalWidth = digits * tileWidth;
        if (value < 0) {
            totalWidth -= tileWidth;
        }
        int startX = x;
        int startY = y;
        int tileHeight = image.getHeight();
        switch (align) {
            case 3:
                startX = (x - (totalWidth / 2)) + 1;
                startY = y - (tileHeight >> 1);
                break;
            case 40:
                startX = x - totalWidth;
                startY = y - tileHeight;
                break;
        }
        int absValue = Math.abs(value);
        int places = digits;
        if (value < 0) {
            places = digits - 1;
        }
        while (places > 0) {
            drawTileFrame(graphics, image, startX, startY, tileWidth, tileHeight, 0, (absValue % power(10, places)) / (places - 1 >= 1 ? power(10, places - 1) : 1), 0);
            startX += tileWidth;
            places--;
        }
        return startX + (totalWidth >> 1);
    }

    /**
     * Copies row references into an array delta longer, and new slots are null; delta -1 drops the
     * last row. Any delta below -1 makes the copy longer than the new array and throws.
     */
    public static final int[][] resizeArray2D(int[][] values, int delta) {
        int[][] resized = new int[values.length + delta][];
        System.arraycopy(values, 0, resized, 0, delta == -1 ? values.length - 1 : values.length);
        return resized;
    }

    /**
     * Same as resizeArray2D for ints; added slots are 0.
     */
    public static final int[] resizeArray(int[] values, int delta) {
        int[] resized = new int[values.length + delta];
        System.arraycopy(values, 0, resized, 0, delta == -1 ? values.length - 1 : values.length);
        return resized;
    }

    /**
     * Keeps only nonempty pieces, growing the array by one per piece: "a||b|" on "|" gives {a, b}.
     * Returns null for null input or when no piece is nonempty, so callers must check for null.
     */
    public static final String[] split(String text, String separator) {
        if (text == null || separator == null) {
            return null;
        }
        String[] result = null;
        int start = 0;
        while (start < text.length()) {
            int index = text.indexOf(separator, start);
            if (index != -1) {
                if (!text.substring(start, index).equals("")) {
                    if (result == null) {
                        result = new String[1];
                    } else {
                        String[] next = new String[result.length + 1];
                        System.arraycopy(result, 0, next, 0, result.length);
                        result = next;
                    }
                    result[result.length - 1] = text.substring(start, index);
                }
                // Skips the whole separator, so multi-character separators work.
                start = index + separator.length();
            } else {
                if (!text.substring(start).equals("")) {
                    if (result == null) {
                        result = new String[1];
                    } else {
                        String[] next = new String[result.length + 1];
                        System.arraycopy(result, 0, next, 0, result.length);
                        result = next;
                    }
                    result[result.length - 1] = text.substring(start);
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Parses "n" as null, text without '&' as an int[] of '|'-separated values, and text with '&'
     * as an int[][] with one row per group. "1|2&3" gives {{1, 2}, {3}} and "5" gives {5}, so
     * callers tell the result types apart with instanceof. Tokens go straight to Integer.parseInt,
     * so a bad number throws NumberFormatException.
     */
    public static final Object parseIntOrGrid(String text) {
        if (text.equals("n")) {
            return null;
        }
        String[] groups = split(text, "&");
        if (groups != null) {
            if (groups.length == 1) {
                String[] tokens = split(text, "|");
                int[] result = new int[tokens.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = Integer.parseInt(tokens[i]);
                }
                return result;
            }
            int[][] result2 = new int[groups.length][];
            for (int i2 = 0; i2 < groups.length; i2++) {
                String[] tokens2 = split(groups[i2], "|");
                result2[i2] = new int[tokens2.length];
                for (int j = 0; j < tokens2.length; j++) {
                    result2[i2][j] = Integer.parseInt(tokens2[j]);
                }
            }
            return result2;
        }
        return null;
    }

    /**
     * Repeated multiplication: power(10, 3) multiplies 10 by 10 twice to reach 1000, and exp 0
     * gives 1.
     */
    public static final int power(int base, int exp) {
        int origin = base;
        if (exp == 0) {
            return 1;
        }
        if (exp == 1) {
            return base;
        }
        if (exp > 1) {
            int counter = 0;
            while (counter < exp - 1) {
                base *= origin;
                counter++;
            }
        }
        return base;
    }

    /**
     * Draws a framed bar in order: the left image, a track of bodyLeft tiles, body tiles clipped
     * to the filled width, two end caps taken as frames 0 and 1 of bodyRight, then a number
     * readout. digits is an 11-tile strip; tiles 0 to 9 are digits, and tile 10 is drawn between
     * current on the left and maximum on the right.
     */
    public static final void drawBloodBar(Graphics graphics, Image left, Image bodyLeft, Image body, Image bodyRight, Image digits, int x, int y, int width, int current, int maximum) {
        graphics.drawImage(left, x - 1, y, 0);
        int edge = bodyRight.getWidth() >> 1;
        int bodyWidth = (width - bodyRight.getWidth()) + 2;
        int bodyHeight = bodyLeft.getHeight();
        // One extra tile makes the tiled run always cover bodyWidth; the clip trims the overhang.
        int repeat = (bodyWidth / bodyLeft.getWidth()) + 1;
        int startX = ((x + edge) - 1) + left.getWidth() + 3;
        int startY = y + ((left.getHeight() - bodyLeft.getHeight()) >> 1);
        graphics.setClip(startX, startY, bodyWidth, bodyHeight);
        for (int i = 0; i < repeat; i++) {
            graphics.drawImage(bodyLeft, startX + (i * bodyLeft.getWidth()), startY, 0);
        }
        // Filled part of the bar, computed in fixed-point arithmetic
        int highlightWidth = maximum != current ? FixedMath.roundToInt(FixedMath.multiply(FixedMath.divide(FixedMath.toFixed(bodyWidth), FixedMath.toFixed(maximum)), FixedMath.toFixed(current))) : bodyWidth;
        graphics.setClip(startX, startY, highlightWidth, bodyHeight);
        for (int i = 0; i < repeat; i++) {
            graphics.drawImage(body, startX + (i * bodyLeft.getWidth()), startY, 0);
        }
        graphics.setClip(startX - edge, startY, width, bodyRight.getHeight());
        // The caps use anchors 20 (TOP|LEFT) and 24 (TOP|RIGHT), so frame 1 ends exactly width
        // pixels past the left cap's x.
        drawTileFrame(graphics, bodyRight, startX - edge, startY, edge, bodyRight.getHeight(), 0, 0, 20);
        drawTileFrame(graphics, bodyRight, (startX - edge) + width, startY, edge, bodyRight.getHeight(), 0, 1, 24);
        graphics.setClip(0, 0, 320, 240);
        int digitWidth = digits.getWidth() / 11;
        int digitHeight = digits.getHeight();
        int digitsX = startX + 8 + ((((width - left.getWidth()) - 2) - digitWidth) >> 1);
        int digitsY = y + ((left.getHeight() - digits.getHeight()) >> 1);
        drawImageCell(graphics, digits, digitsX, digitsY, digitWidth, digitHeight, 10, 1);
        int digitsCount = 0;
        // digitsCount is the digit count of current minus one: 150 gives 2, so current starts four tile
        // widths left of the separator.
        if (current / 10 > 0) {
            digitsCount = 1;
            for (int limit = 100; current / limit > 0; limit *= 10) {
                digitsCount++;
            }
        }
        drawDigits(graphics, digits, current, digitsX - ((digitsCount + 2) * digitWidth), digitsY, 11);
        drawDigits(graphics, digits, maximum, digitsX + digitWidth, digitsY, 11);
    }

    /**
     * Draws an outline by writing the text in the outline color at its center and at the eight
     * neighboring offsets, then the fill on top in color, or in a fixed color when bold.
     * Everything is shifted one pixel right and down, so the outline never extends above or left
     * of (x, y). The caller's font is restored, but the graphics color is left as the fill color.
     */
    public static final void drawOutlinedText(Graphics graphics, int color, int outline, String text, int x, int y, int anchor, boolean bold) {
        Font previous = graphics.getFont();
        graphics.setFont(outlineFont);
        graphics.setColor(outline);
        int startX = x + 1;
        int startY = y + 1;
        graphics.drawString(text, startX + 0, startY + 0, anchor);
        graphics.drawString(text, startX - 1, startY + 0, anchor);
        graphics.drawString(text, startX + 1, startY + 0, anchor);
        graphics.drawString(text, startX + 0, startY + 1, anchor);
        graphics.drawString(text, startX + 0, startY - 1, anchor);
        graphics.drawString(text, startX + 1, startY - 1, anchor);
        graphics.drawString(text, startX - 1, startY - 1, anchor);
        graphics.drawString(text, startX + 1, startY + 1, anchor);
        graphics.drawString(text, startX - 1, startY + 1, anchor);
        if (bold) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(color);
        }
        graphics.drawString(text, startX + 0, startY + 0, anchor);
        graphics.setFont(previous);
    }
}
