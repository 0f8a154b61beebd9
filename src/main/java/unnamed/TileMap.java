/*
 * A tile map is read from a binary resource: size, tile images, then a series of layers that are
 * either tile grids or lists of placed objects. paint draws the tile layers visible from the view
 * offset, then the objects, and sorts objects by their bottom edge between two passes so lower
 * objects draw over higher ones. The view offset must be set with setViewOffset before paint. A
 * separate grid, kept apart from the drawn layers, answers tileAt queries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map class which implements {@link Widget} interface.
 */
public final class TileMap implements Widget {
	/** Map ID. */
	public int mapId;
	/** Map width in pixels. */
	public int pixelWidth;
	/** Map height in pixels. */
	public int pixelHeight;

	/** Horizontal tile count in map. */
	private int width;
	/** Vertical tile count in map. */
	private int height;
	/** Tile images. */
	private Image[] tileImages;

	/** Map layers. */
	private Vector layers;
	/** Game objects. */
	private Renderable[] objects = new Renderable[10];

	/** Main tile grid. */
	private int[][] tileGrid;

	/** A table for predefined map files. */
	private static String[][] mapTable = new String[][] {
				{ "qianlonggu.bin", "潜龙谷" },
				{ "hongyelin1.bin", "红叶林1" },
				{ "hongyelin2.bin", "红叶林2" },
				{ "chengxiangu1.bin", "沉香谷1" },
				{ "chengxiangu2.bin", "沉香谷2" },
				{ "mangshan.bin", "蟒山" },
				{ "xikunglunxia.bin", "西昆仑" },
				{ "xikunglunzhong.bin", "西昆仑中" },
				{ "xikunglunding.bin", "西昆仑顶" },
				{ "chengxiangu2.bin", "宝珠山后山" },
				{ "chengxiangu1.bin", "宝珠山后山顶" },
				{ "xikunglunzhong.bin", "宝珠山" },
				{ "mangshan.bin", " 宝珠山顶" },
				{ "nitan1.bin", "狻猊潭1" },
				{ "nitan2.bin", "狻猊潭2" },
				{ "nitan3.bin", "狻猊潭3" },
				{ "nitan4.bin", "狻猊潭4" },
				{ "nitan5.bin", "狻猊潭5" },
				{ "nitan3.bin", "潭底" },
				{ "nitan1.bin", "潭底通道" },
				{ "zhubaohoushanMD1.bin", "宝珠山后山密洞1" },
				{ "zhubaohoushanMD2.bin", "宝珠山后山密洞2" },
				{ "zhubaohoushanMD3.bin", "宝珠山后山密洞3" },
				{ "zhubaohoushanMD4.bin", "宝珠山后山密洞4" },
				{ "yanlongmijing5.bin", "白骨洞1" },
				{ "yanlongmijing2.bin", "白骨洞2" },
				{ "yanlongmijing1.bin", "白骨洞3" },
				{ "yanlongmijing2.bin", "白骨洞4" },
				{ "yanlongmijing1.bin", "白骨洞5" },
				{ "zhubaohoushanMD3.bin", "黄沙炼狱1" },
				{ "zhubaohoushanMD4.bin", "黄沙炼狱2" },
				{ "zhubaohoushanMD2.bin", "黄沙炼狱3" },
				{ "dashamo.bin", "大沙漠" },
				{ "zhongyuan.bin", "中原" },
				{ "xiemakezhan.bin", "歇马客栈" },
				{ "zhubaohoushanMD1.bin", "血池" },
				{ "yuge.bin", "狱阁" },
				{ "QLGtiejiangpu.bin", "宝珠山 后堂" },
				{ "QLGmingju1.bin", "潜龙谷 民居1" },
				{ "QLGmingju2.bin", "潜龙谷 民居2" },
				{ "QLGtiejiangpu.bin", "潜龙谷 铁匠铺" },
				{ "QLGshangdian.bin", "潜龙谷 商店" },
				{ "kaiChang.bin", "开场" },
				{ "tandijindi1.bin", "野外战斗场景--内测地图" },
				{ "nitan5.bin", "潭底禁地1" },
				{ "nitan4.bin", "潭底禁地2" },
				{ "nitan2.bin", "潭底禁地3" },
				{ "yanlongmijing1.bin", "炎龙秘境1" },
				{ "yanlongmijing2.bin", "炎龙秘境2" },
				{ "yanlongmijing1.bin", "炎龙秘境3" },
				{ "yanlongmijing2.bin", "炎龙秘境4" },
				{ "yanlongmijing5.bin", "炎龙秘境5" },
				{ "zhubaohoushanMD1.bin", "蟒山密洞" },
				{ "zhubaohoushanMD2.bin", "蟒山密洞2" },
			};
	/** 视点坐标 (x, y) */
	private int viewX, viewY; 
	/** 需要绘制的地图瓦片起始位置 */
	public int startCol, startRow;

	/** 需要绘制的地图瓦片结束位置 */
	public int endRow, endCol;
	/** 每次绘制的瓦片列数 */
	public int viewCols;
	/** 每次绘制的瓦片行数 */
	public int viewRows;

	/** 游戏对象(桩)数量 */
	private int objectCount;
	
	/** 绘制瓦片使用的x坐标 */
	private int drawX;
	
	/** 绘制瓦片使用的y坐标 */
	private int drawY;

	/** 控制地图绘制 */
	private boolean enabled = true;
	
	/** 
	 * 构造函数 
	 */
	private TileMap() {
		// NOP.
	}
	/**
	 * 取瓦片
	 */
	public final int tileAt(int tx, int ty) {
		// Any cell outside the grid reports tile 1, so tileAt(-1, 0) returns 1 without indexing
		// the array.
		if (tx < 0 || tx >= width || ty < 0 || ty >= height)
			return 1;
		return tileGrid[ty][tx];
	}

	/**
	 * 绘制地图单层的瓦片.
	 * 
	 * @param g Graphics对象
	 * @param row 瓦片行
	 * @param col 瓦片列
	 * @param cx X坐标
	 * @param cy Y坐标
	 */
	private final void drawLayerTile(Graphics g, int row, int col, int cx, int cy) {
		for (int i = 0; i < layers.size(); i++) {
			int[][] layer = (int[][]) layers.elementAt (i);
			// Each cell packs the image index in the bits above bit 10 and a 1-based frame in the
			// low 11 bits. For example 6149 is 3 << 11 plus 5, which draws frame 4 of
			// tileImages[3].
			int maskId = layer[row][col] & 0x7FF;	
			int tid = layer[row][col] >>> 11;
			// A frame value of 0 means the cell is empty in this layer.
			if (maskId != 0)
				UiUtil.drawTileFrame(g, tileImages[tid], cx, cy, 16, 16, 0,
						maskId - 1, 0);
		}
	}		 

	/**
	 * 设置视点 (x, y).
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public final void setViewOffset(int x, int y) {
		viewX = x;
		viewY = y;
	}
	/**
	 * 绘制地图瓦片和游戏对象
	 * 
	 * @param g
	 *            Graphics对象
	 */
	public final void paint(Graphics g) {
		// When enabled is false neither tiles nor objects are drawn.
		if (!enabled) 
			return;

		// 绘制地图瓦片
		drawTiles(g);
		
		// 绘制op为1的桩
		for (int i = 0; i < objectCount; i++) {
			// Layer 1 objects are drawn right after the tiles and before sorting, so they sit
			// under every layer 0 or 2 object.
			if (objects[i].getDrawLayer() == 1)
				objects[i].draw(g, viewX, viewY);
		}
		
		// 按y坐标从小到大排序游戏对象(桩)
		sortObjects();

		// 绘制op为0或2的桩
		for (int i = 0; i < objectCount; i++) {
			Renderable obj = objects[i];
			if (obj.getDrawLayer() == 0
					|| obj.getDrawLayer() == 2)
				obj.draw(g, viewX, viewY);
		}		
	}
	
	/**
	 * 按y坐标从小到大排序游戏对象(桩)
	 */
	private final void sortObjects() {
		// A pairwise exchange sort on y plus height, which swaps only when the object at i is on
		// layer 0 or 2. The array order changes in place and carries over to the next frame.
		for (int i = 0; i < objectCount; i++) {
			for (int j = objectCount - 1; j > i; j--) {
				if ((objects[i].getDrawLayer() == 0 || objects[i].getDrawLayer() == 2)
						&& (objects[i].getY() + objects[i].getHeight()) > (objects[j].getY() + objects[j].getHeight())) {
					Renderable tmp = objects[i];
					objects[i] = objects[j];
					objects[j] = tmp;
				}
			}
		}
	}

	/**
	 * 绘制地图瓦片
	 */
	private final void drawTiles(Graphics g) {
		// Integer division maps pixels to tiles: viewX 100 gives startCol 6 and drawX 96, so a
		// partly visible first tile is still drawn. Negative offsets are clamped to row and column
		// 0.
		startCol = viewX / 16;
		startRow = viewY / 16;
		if (startRow < 0)
			startRow = 0;
		if (startCol < 0)
			startCol = 0;
		// Clamped to the map edge: with viewRows 16, startRow 10 and height 20, endRow becomes 20,
		// not 26.
		endRow = (startRow + viewRows > height ? height : startRow + viewRows);
		endCol = (startCol + viewCols > width ? width :startCol + viewCols);
		// 取bounding box左上角位置
		drawX = startCol * 16;
		drawY = startRow * 16;
		// Render visible tiles only.
		for (int row = startRow; row < endRow; row++) {
			for (int col = startCol; col < endCol; col++) {
				drawLayerTile(g, row, col, drawX, drawY);
				drawX += 16;
			}
			drawX = startCol * 16;
			drawY += 16;
		}
		// The clip is set after the tiles, so it limits only the object passes that follow in
		// paint.
		g.setClip(viewX, viewY, 320, 240);
	}

	/**
	 * 根据地图ID加载指定地图文件.
	 * 
	 * @param mapId
	 *            地图ID
	 * @return 返回TileMap对象
	 */
	public static final TileMap loadMapById(int mapId) {
		TileMap tileMap;
		// Map ids are 1-based: id 1 selects the first mapTable row. Several rows share the same
		// file under different names.
		tileMap = loadMapFile("/res/map/data/" + mapTable[mapId - 1][0]);
		tileMap.mapId = mapId;
		return tileMap;
	}

	/**
	 * 根据指定地图文件名加载地图.
	 * 
	 * @param filePath
	 *            地图文件路径
	 * @return 返回TileMap对象
	 */
	public static final TileMap loadMapFile(final String filePath) {
		try {
			InputStream inputStream = TileMap.class.getResourceAsStream(filePath);
			// available() sizes the buffer. The loop then reads until the buffer is full or read
			// returns 0 or less.
			byte[] buf = new byte[inputStream.available()];
			for (int n = 0, r; n < buf.length && (r = inputStream.read(buf, n, buf.length - n)) > 0; n += r);
			inputStream.close();
			ByteArrayInputStream istream = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(istream);
			final TileMap tileMap = new TileMap();
			
			// 读取地图大小
			final int width = dis.readShort();
			final int height = dis.readShort();
			tileMap.loadTileImages(dis);
			int layers = dis.readByte();

			// 读取瓦片ID网格数据
			tileMap.tileGrid = new int[height][width];
			tileMap.layers = new Vector(2,1);
			for (int i = 0; i < layers; i++) {
				// A first byte of 0 marks a tile grid. Its second byte picks a drawn layer (0) or
				// the tileAt grid (nonzero), and a later tileAt grid replaces an earlier one. Any
				// other first byte starts an object list.
				if (dis.readByte() == 0) { 
					if (dis.readByte() == 0)
						tileMap.layers.addElement(readGrid(dis, width, height));
					else
						tileMap.tileGrid	= readGrid(dis, width, height);
				} else {
					int objCount = dis.readByte(); 
					// Shared by every object in this layer through load, and cleared once the
					// layer is done.
					Hashtable registered = new Hashtable();
					for (int j = 0; j < objCount; j++) {
						// 取桩类型
						MapImageElement mapObject = new MapImageElement();
						mapObject.kind = dis.readShort();
						mapObject.folder = dis.readUTF();
						// Kind 2 objects name a file. All other kinds read a boolean flag instead.
						if (mapObject.kind == 2) {
							mapObject.fileName = dis.readUTF();
						} else {
							mapObject.cloned = dis.readBoolean();
						}
						// 取桩的位置
						mapObject.posX = dis.readShort() - 500;
						mapObject.posY = dis.readShort() - 500;
						
						mapObject.load(registered);

						// Add this object to tile map.
						tileMap.addObject(mapObject);
					}
					registered.clear();
				}
			}

			// Width and height are set only after all layers are read. The 21 by 16 tile view
			// covers 336 by 256 pixels, which spans the 320 by 240 clip even when the view is not
			// aligned to a tile.
			tileMap.width = width;
			tileMap.height = height;
			tileMap.viewCols = 21;
			tileMap.viewRows = 16;
			tileMap.pixelWidth = width * 16;
			tileMap.pixelHeight = height * 16;
			dis.close();
			Runtime.getRuntime().gc();
			return tileMap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载瓦片图片
	 */
	private final void loadTileImages(DataInputStream dis) throws IOException {
		// A one-byte count, then one UTF file name per image, each resolved under /res/map/image/.
		int ImageCount = dis.readByte();
		tileImages = new Image[ImageCount];
		for (int i = 0; i < ImageCount; i++) {
			tileImages[i] = UiUtil.loadImage("/res/map/image/" + dis.readUTF()); 
		}
	}

	/**
	 * 添加桩.
	 * 
	 * @param obj
	 *            桩对象
	 */
	public final void addObject(Renderable obj) {
		// The array grows by five slots when full: it starts at 10, so the eleventh add makes it
		// 15.
		if (objectCount == objects.length) {
			Renderable[] temp = new Renderable[objectCount + 5];
			System.arraycopy(objects, 0, temp, 0, objectCount);
			objects = temp;
		}
		objects[objectCount] = obj;
		objectCount++;
	}

	public final String getDisplayName() {
		// Uses the same 1-based mapId as loadMapById.
		return mapTable[mapId - 1][1];
	}
	public final boolean isFinished() {
		return false;
	}

	public final int getDrawLayer() {
		return 0;
	}

	/**
	 * 读取网格.
	 * 
	 * @param dis
	 *            DataInputStream对象
	 * @param width
	 *            网格宽度
	 * @param height
	 *            网格高度
	 * @return 返回网格数组
	 */
	private final static int[][] readGrid(DataInputStream dis, int width, int height) {
		try {
			// Cells are read row by row as signed 16-bit values, height rows of width each.
			final int[][] grid = new int[height][width];
			int readByte;
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					readByte = dis.readShort();
					grid[i][j] = readByte;
				}
			}
			return grid;
		} catch (IOException e) {
		}
		// A read error is swallowed here and the caller receives null in place of the grid.
		return null;
	}
}
