/*
 * Draws a vertical scroll track to the left of its x position: a tiled bar, two end caps taken
 * from the two frames of capFrames, and a marker image whose vertical offset follows the
 * selected index. Callers must run setGeometry, then setPageCount, then setCurrentPage, because
 * each step reads the value the previous one computed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageIndicator extends Bounds{

	private int trackLength;
	private int markerOffset;
	private int stepHeight;
	private int tickCount;
	private FrameAnimation capFrames = new FrameAnimation(UiUtil.loadImage("/res/ui/scrollPoint.png"), 0, 2, 0);
	private Image markerImage = UiUtil.loadImage("/res/ui/optionBar.png");
	private Image barImage = UiUtil.loadImage("/res/ui/bar.png");
	private int markerX;
	private int barY;

	public PageIndicator() {
		width = capFrames.getWidth();
	}

	public final void setGeometry(int x, int y, int bodyHeight) 
	{
		left = x;
		top = y;
		// The two end caps take one cap height each, so the track is the space left between
		// them.
		trackLength = bodyHeight - (capFrames.getHeight() << 1);
		markerX = x - (barImage.getWidth() - markerImage.getWidth() >> 1) - markerImage.getWidth();
		barY = y + capFrames.getHeight();
		tickCount = UiUtil.pageCount(trackLength, barImage.getHeight()) + 1;
	}

	public final void setPageCount(int total)
	{
		// The fixed-point step is (trackLength - marker height) / (total - 1). With trackLength
		// 100, a 10-pixel marker and 10 items the step is 10, so index 9 lands at offset 90. A
		// single item divides by 1 instead of 0.
		stepHeight = FixedMath.divide(FixedMath.toFixed(trackLength - markerImage.getHeight()), total == 1 ? FixedMath.toFixed(1) : FixedMath.toFixed(total - 1));
	}

	public final void setCurrentPage(int index) {
		markerOffset = FixedMath.roundToInt(FixedMath.multiply(FixedMath.toFixed(index), stepHeight));
	}

	private final void paintTrack(Graphics g, int unused)
	{
		// Clipping to the track cuts off any part of the last bar tile that runs past the track
		// length.
		g.setClip(left - barImage.getWidth(), barY, barImage.getWidth(), trackLength);
		for (int i = 0; i < tickCount; i++) {
			g.drawImage(barImage, left - barImage.getWidth(), barY + barImage.getHeight() * i, 20);
		}
		
		g.setClip(left, top, width, height);
		capFrames.setPosition2(left - capFrames.getWidth(), top);
		capFrames.setFrame(0);
		capFrames.paint(g);
		capFrames.setPosition2(left - capFrames.getWidth(), top + trackLength + capFrames.getHeight());
		capFrames.setFrame(1);
		capFrames.paint(g);
		g.drawImage(markerImage, markerX, barY + markerOffset, 20);
		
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
