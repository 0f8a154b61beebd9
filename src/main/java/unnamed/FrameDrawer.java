package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// FrameDrawer - all the frame/panel drawing functions.
public final class FrameDrawer {
	// Static asset storage (never freed)
	public static Image frameCorner = null;        // Corner strip (jiao.png) - four cells, one per corner
	private Image[] edgeImages;        // Top + left edge images and their rotated copies
	private Image verticalLine;
	private Image verticalLineTiled;   // Mirrored copy of verticalLine
	private static Image footerImage = null;        // Drawn at the bottom of the titled frame when set
	public static Image borderImage = null;        // Border image (bianxian2.png)
	public static Image blackMask;   // Tiled background pattern (black_mask.png)
	public static Image groundImage;   // Filled background fill image (diwen1.png)
	private Image itemImage = null;      // Selection arrow sprite for menus (item.png)

	public static Image horizontalLine = null;
	public static Image horizontalLineTiled = null;
	
	private int clipInset;
	private int edgeOffset;

	// Loads the frame assets (corner, edges, ground fill, mask, arrow
	// sprite).
	public FrameDrawer() {
		frameCorner = UiUtil.loadImage("/res/ui/frame/jiao.png");              // corner piece

		// top and left edges, each followed by a copy rotated by 180 degrees
		edgeImages = new Image[4];
		edgeImages[0] = UiUtil.loadImage("/res/ui/frame/lineTop.png");
		edgeImages[1] = Image.createImage(edgeImages[0], 0, 0,
				edgeImages[0].getWidth(), edgeImages[0].getHeight(), 3);
		edgeImages[2] = UiUtil.loadImage("/res/ui/frame/lineLeft.png");
		edgeImages[3] = Image.createImage(edgeImages[2], 0, 0,
				edgeImages[2].getWidth(), edgeImages[2].getHeight(), 3);
		
		horizontalLine = UiUtil.loadImage("/res/ui/frame/line.png");
		horizontalLineTiled = Image.createImage(horizontalLine, 0,0, horizontalLine.getWidth(), horizontalLine.getHeight(), 3);
		
		blackMask = UiUtil.loadImage("/res/ui/frame/black_mask.png");              // background tile image
		verticalLine = UiUtil.loadImage("/res/ui/frame/shuLine.png");
		verticalLineTiled = Image.createImage(verticalLine, 0,0, verticalLine.getWidth(), verticalLine.getHeight(), 2);
		
		groundImage = UiUtil.loadImage("/res/ui/frame/diwen1.png");
	

		itemImage = UiUtil.loadImage("/res/ui/item.png");
		
		borderImage = UiUtil.loadImage("/res/ui/frame/bianxian2.png");

	}

	// Render ground-filled frame with all four corners
	public final void drawFrame(Graphics g, int x, int y, int w, int h) {
		drawFrameLayers(g, x, y, w, h, 0, groundImage,
				frameCorner, true, true, true,
				true, horizontalLine, horizontalLineTiled, edgeImages[2], edgeImages[3]);
	}

	// Render title panel + inner panel with footer
	public final void drawFrameWithTitle(Graphics g, int x, int y, int w, int h) {
		drawFrameLayers(g, x, y, w, h, 0, groundImage, null, false, false, false, false,
				edgeImages[0], edgeImages[1], edgeImages[2], edgeImages[3]);
		drawFrameFlags(g, x + 4, y + 5, w - 8, h - 8, false, false, true, false);
		if (footerImage != null) {
			g.drawImage(footerImage, x + (w - footerImage.getWidth()) / 2, y + h - 5, Graphics.TOP
					| Graphics.LEFT);
		}
	}





	// Render an empty ground-filled frame without corners
	public final void drawPanel(Graphics g, int x, int y, int w, int h) {
		drawFrameLayers(g, x, y, w, h, 0, groundImage, null,
				false, false, false, false, edgeImages[0], edgeImages[1], edgeImages[2], edgeImages[3]);
	}

	// Render unfilled frame with the inset edge layout (top-left and bottom-right corners)
	public final void drawBorderFrame(Graphics g, int x, int y, int w, int h) {
		drawFrameLayersInset(g, x, y, w, h, 0, null, frameCorner,
				true, false, false, true, horizontalLine, horizontalLineTiled, verticalLineTiled, verticalLine);
	}

	// Render frame filled with the given tile image (or color), with top-right and bottom-left corners
	public final void drawFilledFrame(Graphics g, int x, int y, int w, int h, int bk, Image img) {
		drawFrameLayers(g, x, y, w, h, bk, img, frameCorner,
				false, true, true, false, horizontalLine, horizontalLineTiled, edgeImages[2], edgeImages[3]);
	}

	// Render ground-filled frame with all four corners and the vertical line edges
	public final void drawSelectedFrame(Graphics g, int x, int y, int w, int h) {
		drawFrameLayers(g, x, y, w, h, 4325633, groundImage, frameCorner,
				true, true, true, true, horizontalLine, horizontalLineTiled, verticalLine, verticalLineTiled);
	}

	// Render text label with a frame sized to the text
	public final void drawLabel(Graphics g, String s, int x, int y, int w) {
		int textWidth = UiUtil.textWidth(s);
		drawFrameLayers(g, x, y, textWidth + 10, UiUtil.lineHeight + 2, 793449,
				groundImage, frameCorner,
				false, false, false, false, edgeImages[0], edgeImages[1], edgeImages[2], edgeImages[3]);
		UiUtil.drawOutlinedText(g, UiUtil.colorText, UiUtil.outlineColor, s, x + 5, y + 1, Graphics.TOP
				| Graphics.LEFT, false);
	}

	// Core frame renderer: fill (tiled image or color), top/bottom edges,
	// left/right edges, then the selected corner cells
	private final void drawFrameLayers(Graphics g, int x, int y, int w, int h, int color, Image fill, Image corners,
			boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight, 
			Image top, Image bottom, Image leftTop, Image rightBottom) {
		int count = 0;
		int rows = 0;
		g.setClip(x, y, w, h);
		if (fill != null) {
			count = w / fill.getWidth() + 1;
			rows = h / fill.getHeight() + 1;
			int col = 0;
			for (; col < count; col++) {
				int row = 0;
				while (row < rows) {
					g.drawImage(fill, x + col * fill.getWidth(),
							y + row * fill.getHeight(), Graphics.LEFT
									| Graphics.TOP);
					row++;
				}
			}
		} else if (color != 0) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}

		g.setClip(x, y, w - clipInset, h);
		if (top != null) {
			if (top.getWidth() >= w) {
				g.drawImage(top, x - (top.getWidth() - w) / 2, y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				count = w / top.getWidth() + 1;
				int n = 0;
				for (; n < count; n++) {
					g.drawImage(top, x + n * top.getWidth(), y,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		if (bottom != null) {
			if (bottom.getWidth() >= w) {
				g.drawImage(bottom, x - (bottom.getWidth() - w) / 2, y
						+ h - bottom.getHeight(), Graphics.LEFT | Graphics.TOP);
			} else {
				count = w / bottom.getWidth() + 1;
				int n = 0;
				for (; n < count; n++) {
					g.drawImage(bottom, x + n * bottom.getWidth(), y
							+ h - bottom.getHeight(), Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setClip(x, y, w, h);
		if (leftTop != null) {
			rows = h / leftTop.getHeight() + 1;
			g.setClip(x, y + 2, leftTop.getWidth(), h - 4);
			for (int n = 0; n < rows; n++) {
				g.drawImage(leftTop, x, y + n * leftTop.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		}
		if (rightBottom != null) {
			count = h / rightBottom.getHeight() + 1;
			g.setClip(x - rightBottom.getWidth() + w, y + 2, rightBottom
					.getWidth(), h - 4);
			for (int n = 0; n < count; n++) {
				g.drawImage(rightBottom, x - rightBottom.getWidth() + w, y
						+ n * rightBottom.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		} else if (leftTop != null) {
			// no right edge image: reuse the left one on the right side
			g.setClip(x - leftTop.getWidth() + w, y + 1, leftTop.getWidth(), h - 2);
			for (int n = 0; n < rows; n++) {
				g.drawImage(leftTop, x - leftTop.getWidth() + w, y + n
						* leftTop.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		}

		if (corners != null) {
			int cellW = corners.getWidth() >> 2;
			int cellH = corners.getHeight();
			if (topLeft) {
				UiUtil.drawImageCell(g, corners, x, y + 1, cellW, cellH, 1, 1);
			}
			if (bottomLeft) {
				UiUtil.drawImageCell(g, corners, x, y + h - cellH - 1, cellW, cellH, 3, 1);
			}
			if (topRight) {
				UiUtil.drawImageCell(g, corners, x + w - cellW, y + 1, cellW, cellH, 0, 1);
			}
			if (bottomRight) {
				UiUtil.drawImageCell(g, corners, x + w - cellW, y + h - cellH + edgeOffset - 1,
						cellW, cellH, 2, 1);
			}
		}
		g.setClip(0, 0, 320, 240);
	}
	
	// Variant of drawFrameLayers with edges and corners clipped 1px inward
	private final void drawFrameLayersInset(Graphics g, int x, int y, int w, int h, int color, Image fill, Image corners,
			boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight, 
			Image top, Image bottom, Image leftTop, Image rightBottom) {
		int count = 0;
		int rows = 0;
		g.setClip(x, y, w, h);
		if (fill != null) {
			count = w / fill.getWidth() + 1;
			rows = h / fill.getHeight() + 1;
			int col = 0;
			for (; col < count; col++) {
				int row = 0;
				while (row < rows) {
					g.drawImage(fill, x + col * fill.getWidth(),
							y + row * fill.getHeight(), Graphics.LEFT
									| Graphics.TOP);
					row++;
				}
			}
		} else if (color != 0) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}

		if (top != null) {
			g.setClip(x, y, w, top.getHeight() - 1);
			if (top.getWidth() >= w) {
				g.drawImage(top, x - (top.getWidth() - w) / 2, y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				count = w / top.getWidth() + 1;
				int n = 0;
				for (; n < count; n++) {
					g.drawImage(top, x + n * top.getWidth(), y,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			g.setClip(x, y, w, h);
		}

		if (bottom != null) {
			g.setClip(x, y + h - bottom.getHeight() + 1, 
					w, top.getHeight() - 1);
			if (bottom.getWidth() >= w) {
				g.drawImage(bottom, x - (bottom.getWidth() - w) / 2, y
						+ h - bottom.getHeight(), Graphics.LEFT | Graphics.TOP);
			} else {
				count = w / bottom.getWidth() + 1;
				int n = 0;
				for (; n < count; n++) {
					g.drawImage(bottom, x + n * bottom.getWidth(), y
							+ h - bottom.getHeight(), Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setClip(x, y, w, h);
		if (leftTop != null) {
			rows = h / leftTop.getHeight() + 1;
			g.setClip(x, y + 1, leftTop.getWidth(), h - 2);
			for (int n = 0; n < rows; n++) {
				g.drawImage(leftTop, x, y + n * leftTop.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		}
		if (rightBottom != null) {
			count = h / rightBottom.getHeight() + 1;
			g.setClip(x - rightBottom.getWidth() + w, y + 1, rightBottom
					.getWidth(), h - 2);
			for (int n = 0; n < count; n++) {
				g.drawImage(rightBottom, x - rightBottom.getWidth() + w, y
						+ n * rightBottom.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		} else if (leftTop != null) {
			g.setClip(x - leftTop.getWidth() + w, y + 1, leftTop.getWidth(), h - 2);
			for (int n = 0; n < rows; n++) {
				g.drawImage(leftTop, x - leftTop.getWidth() + w, y + n
						* leftTop.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(x, y, w, h);
		}

		if (corners != null) {
			int cellW = corners.getWidth() >> 2;
			int cellH = corners.getHeight();
			if (topLeft) {
				UiUtil.drawImageCellClipped(g, corners, x + 1, y, cellW, cellH, 1, 1, x + 1, y, cellW - 4, cellH);
			}
			if (bottomLeft) {
				UiUtil.drawImageCell(g, corners, x, y + h - cellH - 1, cellW, cellH, 3, 1);
			}
			if (topRight) {
				UiUtil.drawImageCell(g, corners, x + w - cellW, y, cellW, cellH, 0, 1);
			}
			if (bottomRight) {
				UiUtil.drawImageCellClipped(g, corners, x + w - cellW - 1, y + h - cellH, cellW, cellH, 2, 1, x + w - cellW + 3, y + h - cellH, cellW - 4, cellH);
			}
		}
		
		
		g.setClip(0, 0, 320, 240);
	}

	// Render the full-screen background (tiled mask)
	public static final void drawBackground(Graphics g) {
		int cols = 320 / blackMask.getWidth() + 1;
		int rows = 240 / blackMask.getHeight() + 1;
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(blackMask, col * blackMask.getWidth(), row
						* blackMask.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	// Render the tiled black mask overlay (lazy-loads black_mask.png if needed)
	public final void drawMask(Graphics g, int x, int y, int w, int h) {
		if (blackMask == null) {
			blackMask = UiUtil.loadImage("/res/ui/frame/black_mask.png");
		}
		drawFilledFrame(g, x, y, w, h, 0, blackMask);
	}

	// Render a popup menu around (x, y): optional title bar, selection arrow
	// and horizontally centred item texts
	// Width = widest item + padding
	public final void drawMenu(Graphics g, String title, String items[], int x, int y, int textColor, int selected) {
		int itemH = UiUtil.lineHeight + 12;
		int widths[] = new int[items.length];
		for (int n = 0; n < items.length; n++) {
			widths[n] = 5 + 9 + UiUtil.textWidth(items[n]);
		}

		// sort descending so widths[0] is the widest item
		for (int n = 0; n < widths.length; n++) {
			for (int m = widths.length - 1; m > n; m--) {
				if (widths[m] > widths[n]) {
					int tmp = widths[n];
					widths[n] = widths[m];
					widths[m] = tmp;
				}
			}

		}

		int contentW = widths[0] + 5 + 5;
		int frameH = items.length * itemH + 5 + 5 + 2;
		int frameW = contentW + 5 + 5 + 2;
		int frameX = (x + 10) - (frameW >> 1);
		int frameY = y - (frameH >> 1);
		int innerX = frameX + 5;
		int innerY = frameY + 5;
		drawSelectedFrame(g, frameX, frameY, frameW, frameH);

		if (title != null) {
			drawSelectedFrame(g, frameX, frameY - itemH, frameW, itemH);
			UiUtil.drawOutlinedText(g, UiUtil.colorText, UiUtil.outlineColor, title, frameX + (frameW - 
					UiUtil.textWidth(title)) / 2, frameY - itemH
					+ (itemH - UiUtil.lineHeight) / 2, Graphics.TOP
					| Graphics.LEFT, false);
		}
		
		UiUtil.drawImageCell(g, itemImage, innerX + 5, innerY + 5 + selected * itemH + (UiUtil.fontHeight - itemImage.getHeight()) / 2, itemImage
				.getWidth() >> 1, itemImage.getHeight(), 1, 1);
		g.setColor(textColor);

		for (int n = 0; n < widths.length; n++) {
			int textX = innerX + 10 + (contentW - UiUtil.font.stringWidth(
					items[n]) >> 1);
			UiUtil.drawOutlinedText(g, UiUtil.colorText, UiUtil.outlineColor, items[n], textX, innerY + 5 + n * itemH,
					Graphics.TOP | Graphics.LEFT, false);
		}

	}

	// Render a plain frame with a single centred text line
	public final void drawNameBox(Graphics g, String s, int x, int y, int w, int h) {
		int textX = w - g.getFont().stringWidth(s) >> 1;
		int textY = h - UiUtil.fontHeight >> 1;
		drawFrameLayers(g, x, y, w, h, 0, groundImage, null, false, false, false, false,
				edgeImages[0], edgeImages[1], edgeImages[2], edgeImages[3]);
		UiUtil.drawOutlinedText(g, UiUtil.colorText, UiUtil.outlineColor, s, x + textX, y + textY, Graphics.TOP
				| Graphics.LEFT, false);
	}

	// Render a message box centred on (centerX, centerY), tall enough for the wrapped text
	public final void drawCenteredText(Graphics g, String s, int centerX, int centerY, int w, int color) {
		int textW = w - 16;
		int lines = UiUtil.textWidth(s) / textW + 1;
		if (UiUtil.textWidth(s) % textW == 0) {
			lines--;
		}
		int frameX = centerX - (w >> 1);
		int frameH = lines * UiUtil.lineHeight + 6;
		int frameY = centerY - (frameH >> 1);
		// a single line is centred, longer text starts at the left padding
		int textX = lines == 1 ? frameX + (w - UiUtil.textWidth(s) >> 1) : frameX + 10;
		int textY = frameY + 3;
		drawFilledFrame(g, frameX, frameY, w, frameH, 0, groundImage);
		UiUtil.drawWrappedText(g, s, textX, textY, textW, frameH, color, 1, 0);
	}

	// Render text panel with word wrap; returns the number of pages of text
	public final int drawPagedText(Graphics g, String s, int x, int y, int w, int h, int color, int scroll) {
		int textW = w - 8 - 8;
		int availH = h - 5 - 5;
		int textX = x + 8;
		int textY = y + 5;
		drawFrameLayers(g, x, y, w, h,
				color, groundImage, frameCorner,
				false, true, true, false, horizontalLine, horizontalLineTiled, edgeImages[2], edgeImages[3]);
	
		int lineCount = UiUtil.pageCountOf(s, textW, UiUtil.cellWidth);
		int linesPerPage = UiUtil.pageCount(availH, UiUtil.lineHeight);
		int pageCount = UiUtil.pageCount(lineCount, linesPerPage);
		UiUtil.drawWrappedText(g, s, textX, textY, textW, availH, color, linesPerPage, scroll);
		return pageCount;
	}

	// Render an unfilled frame; the flags choose which corners are drawn
	public final void drawFrameFlags(Graphics g, int x, int y, int w, int h, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		drawFrameLayers(g, x, y, w, h, 0, null, frameCorner, topLeft, topRight, bottomLeft, bottomRight, horizontalLine, horizontalLine, verticalLine, verticalLineTiled);
	}

	// Render a mask-filled frame with a custom bottom edge image
	public final void drawImageFrame(Graphics g, int x, int y, int w, int h, Image edge) {
		drawFrameLayers(g, x, y, w, h, 0, blackMask, null, false, false, false, false, horizontalLine, edge, borderImage, borderImage);
	}

	// Render a paged item list (3 items per page) with selection icon
	// Returns [pageCount, itemsOnPage, totalItems]
	public final int[] drawChoiceList(Graphics g, String s[], int x, int y, int w, int h, int sel, int selRow, int page, Image selIcon) {
		int total = s.length;
		int columns = 3;
		int pages = total / 3 + 1;
		if (total % 3 == 0) {
			pages--;
		}
		int visibleRows = pages <= 1 ? total : columns;
		int itemH = UiUtil.lineHeight + 2;
		drawSelectedFrame(g, x, y, w, h);
		g.setColor(0xffffff);
		y += 2;
		x += 3;
		for (int row = 0; row < visibleRows; row++) {
			int idx = row + visibleRows * page;
			if (idx <= s.length - 1) {
				UiUtil.drawOutlinedText(g, UiUtil.colorText, UiUtil.outlineColor, s[idx], x + (selIcon != null ? selIcon.getWidth() : 0) + 5, y + row * itemH, Graphics.TOP
						| Graphics.LEFT, false);
			}
		}

		if (selIcon != null) {
			g.drawImage(selIcon, x + 3, y + selRow * itemH, Graphics.TOP
					| Graphics.LEFT);
		}
		return new int[]{pages, visibleRows, total};
	}
}
