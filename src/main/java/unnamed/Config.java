/*
 * Save-slot list screen. In mode 0 a confirm key writes the game into the highlighted slot and
 * stores the slot labels. In other modes it starts the game from that slot, through ActionRunner
 * when built from the title screen or through the owner game otherwise. init must run before paint
 * or handleKey because it loads saveNames, and release clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Config implements Lifecycle{

	private GameManager owner;
	private int mode;
	public String[] saveNames;
	private PromptListener dialog;
	private int selectedIndex;
	private boolean fromTitle;
	private int listX;
	private int listY;
	private int rowHeight = 20;

	public Config()
	{
		fromTitle = true;
	}

	public Config(GameManager owner, PromptListener dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	public void init(int mode)
	{
		this.mode = mode;
		listX = 72;
		listY = 15;
		saveNames = SaveStore.loadSaveNames();
		if (mode == 0) refreshSlotNames();
	}

	private void refreshSlotNames()
	{
		for (int i = 1; i < 3; i++)
		{
			// Debug or paused mode forces slots 1 and 2 open; slot 0 is never touched.
			if ((GameManager.debugMode) || (GameManager.paused))
			{
				GameManager.slotIds[i] = (byte) 1;
			}
			// A closed slot shows the locked label. An opened slot still showing that label
			// switches to the empty-save label.
			if (GameManager.slotIds[i] <= 0) {
				saveNames[i] = "尚未开启";
			} else if (saveNames[i].equals("尚未开启")) {
				saveNames[i] = "没有存档";
			}
		}
	}

	public void paint(Graphics g)
	{
		GameManager.pool.drawFrame(g, listX, listY, 176, 210);

		g.setFont(UiUtil.font);
		int x = listX + 10;
		int y = MainMenuScreen.drawPanelHeader(g, (byte) mode, listX, listY) + rowHeight / 2;
		int textH = UiUtil.fontHeight;
		// Each row box is the font height plus 20 tall, and rows start rowHeight + itemH apart,
		// which leaves a 20-pixel gap between boxes.
		int itemH = textH + rowHeight;

		for (int i = 0; i < saveNames.length; i++)
		{
			GameManager.pool.drawBorderFrame(g, x, y + i * (rowHeight + itemH), 176 - rowHeight, itemH);
			if (i == selectedIndex) {
				g.setColor(15851107);
			} else {
				g.setColor(16777215);
			}
			int textX = (166 - UiUtil.font.stringWidth(saveNames[i])) / 2;
			g.drawString(saveNames[i], x + textX - 10, y + i * (rowHeight + itemH) + 10, 0);
		}
	}

	public void release() 
	{
		saveNames = null;
		System.gc();
	}

	public int handleKey(int key)
	{
		switch (key)
		{
		case 13:
			if (selectedIndex == 0) {
				// Moving up wraps: from 0 the index becomes 3, then (3 - 1) % 3 = 2. Moving down
				// from 2 gives (2 + 1) % 3 = 0.
				selectedIndex = 3;
			}
			selectedIndex = ((selectedIndex - 1) % 3);
			break;
		case 14:
			selectedIndex = ((selectedIndex + 1) % 3);
			break;
		case 17:
		case 19:
			if (mode == 0)
			{
				if ((GameManager.debugMode) || (GameManager.paused) || (!saveNames[selectedIndex].equals("尚未开启")))
				{
					
					owner.saveToSlot(selectedIndex);
					saveNames[selectedIndex] = UiUtil.currentTimeText();
					SaveStore.saveNames(saveNames);
					if (dialog != null) dialog.setOptions(new String[] {"保存成功" } , (byte)1);
				} else {
					ActionRunner.start(this, 4, GameManager.stats[4]);
				}
			}else{
			// Slots labelled as having no save, or as locked, ignore the confirm key.
			if (saveNames[selectedIndex].equals("没有存档") || saveNames[selectedIndex].equals("尚未开启")) {
					break;
				}
				GameManager.soundOn = true;
				GameManager.saveSlot = selectedIndex;
				if (fromTitle) {
					ActionRunner.mapMode = 1;
					ActionRunner.switchScene(2);
					MainMenuScreen.state = 1;
				} else {
					owner.switchToGame();
				}
			}
			break;
		case 18:
			// Returning 1 tells the caller to leave the screen; every other key returns -1.
			return 1;
		}
		return -1;
	}

	public void onChoice(int index) 
	{
		// Unlocks slots 1 and 2, then relabels them.
		GameManager.slotIds[1] = (byte) 1;
		GameManager.slotIds[2] = (byte) 1;
		refreshSlotNames();
	}

	public void pause()
	{
	}
}
