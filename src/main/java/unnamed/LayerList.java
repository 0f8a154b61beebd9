/*
 * Keeps an ordered array of Widget layers, painted first to last so later entries appear on top,
 * under a graphics translation by the scroll offset. Layers passed to queueLayer are appended at
 * the start of the next paint. Any layer whose isFinished is true is removed during that paint.
 * TileMap layers receive the offset before drawing. A layer on draw layer 1 has a background drawn
 * beneath it while GameScene.blackScreen is 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 图层列表类，用于管理游戏中的图层 功能： 1.维护图层的有序栈 2.支持添加、插入、删除图层 3.支持按顺序渲染所有图层 4.支持在下一帧插入图层
 */
public final class LayerList {

	private Widget[] layers= new Widget[5]; //存储所有图层的数组
	private int size; // 当前图层数量

	private int offsetX;//X轴偏移量
	private int offsetY;//Y轴偏移量
	private Vector pendingLayers; //待插入的图层队列（在下一帧插入）

	/**
	 * 在下一帧将组件插到最上方（最晚绘制，显示在最前面）
	 */
	public final void queueLayer(Widget layer) {
		//如果待插入图层队列不存在，创建一个队列
		if(pendingLayers == null){
			//创建Vector用于存放图层
			//初始容量为5,增长因子为1
			pendingLayers = new Vector(5,1);
		}
		//将指定图层加入待插图层集合
		this.pendingLayers.addElement(layer);
	}

	/**
	 * 将组件插到最上方（最晚绘制，显示在最前面）
	 */
	public final void addLayer(Widget layer) {
		if (size == layers.length) {// 如果当前图层数量等于数组长度，进行扩容
			// Grows by exactly one slot, so every add beyond capacity copies the whole array.
			Widget[] newLayers=new Widget[size+1];//创建新数组
			System.arraycopy(layers, 0, newLayers, 0, size);//将原数组中的元素复制
			this.layers=newLayers;
		}
		//添加新图层
		layers[size]=layer;
		size++;
	}

	/**
	 * 将组件插至指定位置
	 *
	 * @param layer 插入的图层
	 * @param pos 插入位置
	 */
	public final void insertLayer(Widget layer, int pos) {
		//如果插入的位置大于当前图层数量，抛出异常
		if(pos>this.size){
			throw new IndexOutOfBoundsException("unable to insert layer at index ["+pos+"] when the size is ["+this.size+"].");
		}

		// Removing first turns re-inserting an existing layer into a move. The bounds check runs
		// before removal, so pos equal to the old size is clamped below to the smaller new size.
		removeLayer(layer);

		if (pos > size)
		{
			pos = size;
		}

		Widget[] newLayers = layers;
		//如果图层列表满了或者要插入的位置在数组末尾，进行扩容
		if (size == newLayers.length || pos == newLayers.length)
		{
			newLayers = new Widget[size + 4];
			System.arraycopy(layers, 0, newLayers, 0, size);
		}
		//将插入位置后面的图层后移
		for (int i = this.size; i > pos; i--)
		{
			newLayers[i] = newLayers[i - 1];
		}
		//插入图层
		newLayers[pos] = layer;

		this.layers = newLayers;
		this.size++;
	}

	/**
	 * 用于获取图层的索引
	 * @param layer
	 * @return 索引，找不到时返回0
	 */
	public final int indexOf(Widget layer){
		for(int i=0;i<size;i++){
			//判断二者是否相等
			if(layers[i].equals(layer))
				return i;
		}
		return 0;
	}

	/**
	 * 从图层表中删除图层
	 *
	 * @param widget
	 *            删除的图层
	 */
	public final void removeLayer(Widget widget) {
		Widget[] list = this.layers;
		boolean flag = false;
		int i = 0;
		// Matches by reference and removes only the first match, shifting later entries down one
		// place; a widget that is not present leaves the list unchanged.
		for (i = 0; i < this.size; i++)
		{
			Widget current = list[i];
			if (!flag)
			{

				if (current != widget)
				{
					continue;
				}
				flag = true;
				this.size -= 1;
				if (i == this.size)
				{
					continue;
				}
				list[i] = list[(i + 1)];
			}
			else
			{
				list[i] = list[(i + 1)];
			}
		}
		if (flag)
		{
			list[this.size] = null;
		}
	}

	/**
	 * 绘制所有图层
	 */
	public final void paint(Graphics graphics) {
		if(pendingLayers != null){
			for(int i=0;i<pendingLayers.size();i++){
				addLayer((Widget)pendingLayers.elementAt(i));//将待插集合中图层插入图层集合中
			}
			//清除待插集合
			pendingLayers.removeAllElements();
			// Queued layers land after the existing ones in queue order, and dropping the queue
			// lets the next queueLayer start a fresh one.
			pendingLayers = null;
		}
		/** 设置屏幕坐标（将坐标偏移，实现屏幕滚动效果）*/
		graphics.translate(-offsetX, -offsetY);
		for (int i = 0; i < size; i++) {
			Widget layer = layers[i];
			if(layer.isFinished())
			{
				removeLayer(layer);
				// Stepping i back re-examines the slot that the next layer shifted into.
				i--;continue;
			}

			if(layer instanceof TileMap)
			{
				((TileMap)layer).setViewOffset(offsetX,offsetY);
			}
			if(layer.getDrawLayer()==1&& GameScene.blackScreen==1){
				FrameDrawer.drawBackground(graphics);
				layer.paint(graphics);
			}else{
				layer.paint(graphics);
			}
		}
		// Reverses the translation so the caller's coordinates are restored.
		graphics.translate(offsetX, offsetY);
	}

	/**
	 * 设置画面偏移量
	 * @param x X轴偏移量
	 * @param y Y轴偏移量
	 */
	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

}
