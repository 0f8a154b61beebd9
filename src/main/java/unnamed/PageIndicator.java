/*
 * Draws a vertical scroll track to the left of its x position: a tiled bar, two end caps taken
 * from the two-frame thumb animation, and a marker image whose vertical offset follows the
 * selected index. Callers must run setBounds, then setItemCount, then setSelectedIndex, because
 * each step reads the value the previous one computed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageIndicator extends Bounds{

	private int trackLength;
	private int thumbOffset;
	private int stepHeight;
	private int tickCount;
	private FrameAnimation thumb = new FrameAnimation(UiUtil.loadImage("/res/ui/scrollPoint.png"), 0, 2, 0);
	private Image endImage = UiUtil.loadImage("/res/ui/optionBar.png");
	private Image barImage = UiUtil.loadImage("/res/ui/bar.png");
	private int arrowX;
	private int barY;

	public PageIndicator() {
		width = thumb.getWidth();
	}

	public final void setGeometry(int x, int y, int bodyHeight) 
	{
		left = x;
		top = y;
		// The two end caps take one thumb height each, so the track is the space left between
		// them.
		trackLength = bodyHeight - (thumb.getHeight() << 1);
		arrowX = x - (barImage.getWidth() - endImage.getWidth() >> 1) - endImage.getWidth();
		barY = y + thumb.getHeight();
		tickCount = UiUtil.pageCount(trackLength, barImage.getHeight()) + 1;
	}

	public final void setPageCount(int total)
	{
		// The fixed-point step is (trackLength - marker height) / (total - 1). With trackLength
		// 100, a 10-pixel marker and 10 items the step is 10, so index 9 lands at offset 90. A
		// single item divides by 1 instead of 0.
		stepHeight = FixedMath.divide(FixedMath.toFixed(trackLength - endImage.getHeight()), total == 1 ? FixedMath.toFixed(1) : FixedMath.toFixed(total - 1));
	}

	public final void setCurrentPage(int index) {
		thumbOffset = FixedMath.roundToInt(FixedMath.multiply(FixedMath.toFixed(index), stepHeight));
	}

	private final void paintTrack(Graphics g, int isSell)
	{
		// Clipping to the track cuts off any part of the last bar tile that runs past the track
		// length.
		g.setClip(left - barImage.getWidth(), barY, barImage.getWidth(), trackLength);
		for (int i = 0; i < tickCount; i++) {
			g.drawImage(barImage, left - barImage.getWidth(), barY + barImage.getHeight() * i, 20);
		}
		
		g.setClip(left, top, width, height);
		thumb.setPosition2(left - thumb.getWidth(), top);
		thumb.setFrame(0);
		thumb.paint(g);
		thumb.setPosition2(left - thumb.getWidth(), top + trackLength + thumb.getHeight());
		thumb.setFrame(1);
		thumb.paint(g);
		g.drawImage(endImage, arrowX, barY + thumbOffset, 20);
		
		UiUtil.resetClip(g);
	}

	public final void setHasNext(boolean visible) {
		this.visible = visible;
	}

	public final void render(Graphics g) {
		if (!visible) return;
		paintTrack(g, 0);
	}
}
