/*
 * Wraps a string into line tables once, then reveals it one character per drawText call, scrolling
 * when shown lines outgrow the box; setText must run before drawText.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TypewriterText  {
    /**
     * Index of each line's first character; the matching lineEnds entry is an exclusive limit when
     * drawing.
     */
    private short[] lineStarts;
    private short [] lineEnds;
    private int currentLine = 0;
    private int firstLine = 0;
    private int posX = 0,posY=0;
    private int lineHeight = 0;
    private Font font = null;
    private int maxHeight = 0;
    /**
     * Characters revealed so far, one more per drawText call, capped at length.
     */
    private int charsShown = 0;
    private int length = 0;

    
    public String text  = null;
    
    public final void reset() {
    	this.lineEnds  = null;
    	this.lineStarts  = null;
        this.text      = null;
        this.font      = null;
        this.currentLine = 0;
        this.firstLine = 0;
        this.lineHeight= 0;
        this.posX = 0; this.posY=0;
        this.maxHeight = 0;
        this.charsShown = 0;
        this.length    = 0;
    }
    
    public final void setText(String content, Font textFont, int posX, int posY, int width, int maxHeight) {
        GameManager.printDebug("boxboxbox box box ");
        this.text      = content;
        this.font      = textFont;
        this.posX = posX; this.posY = posY;
        this.maxHeight = maxHeight;
        this.length    = content.length();
        this.lineHeight= textFont.getHeight() + 2;

        int charWidth  = textFont.charWidth('你');
        int maxCharsPerLine = width / charWidth;
        // 最多需要的字符行
        int maxLine = length / maxCharsPerLine;

        // Each character adds at most one line, so a size over length plus ten holds every break.
        this.lineStarts = new short[maxLine*3/2+10+length];
        this.lineEnds = new short[maxLine*3/2+10+length];
        lineStarts[0] = 0;
        // 当前字符行
        int lineIndex = 0;
        for (short i = 0;i < length; i++) {
        	char currentChar = content.charAt(i);
        	int lineWidth = 0;
        	if (currentChar == '\r' || currentChar == '\n') {
        		lineEnds[lineIndex++] = i;
        		lineStarts[lineIndex] = (short) (i + 1);
        	} else {
	        	// Width of the line so far, not counting character i; once it passes width the
	        	// line is closed and another begins.
	        	lineWidth = textFont.substringWidth(content, lineStarts[lineIndex], i - lineStarts[lineIndex]);
	            if (lineWidth > width) {
	            	lineEnds[lineIndex++] = (short) (i - 1);
	            	lineStarts[lineIndex] = (short) (i - 1);
	            }
        	}
        }
        // The last line runs to the end of the text.
        lineEnds[lineIndex] = (short) (this.length);
    }

    /**
     * 绘制并更新一帧
     * @param g
     * @return true: 显示完毕, false: 没显示完
     */
    public final boolean drawText(Graphics g, int color) {
        boolean result = false;
        // 加载文本列表绘制
        this.charsShown++;
        if (charsShown >= this.length) {
            result = true;
            this.charsShown = this.length;
        }

        if (this.charsShown > lineEnds[currentLine]) {
        	this.currentLine++;
            if (lineHeight * (currentLine - firstLine + 1) > maxHeight) {
                firstLine++;
            }
        }
        g.setColor(color);
        g.setFont(font);
        for (int index = firstLine; index <= currentLine; index++) {
        	 // Each visible line is drawn up to its end or the reveal point, whichever is smaller;
        	 // anchor 20 is TOP|LEFT.
        	 g.drawSubstring(text, lineStarts[index], ((lineEnds[index] < charsShown) ? lineEnds[index] : charsShown) - lineStarts[index], posX, posY + lineHeight * (index - firstLine), 20);
        }        
        return result;
    }

}
