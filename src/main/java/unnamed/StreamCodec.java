/*
 * Converts int matrices, int arrays, string arrays and item lists to and from byte blocks with
 * DataOutputStream and DataInputStream. Each public write method builds its payload in memory,
 * then writes the payload's byte length followed by the bytes, with a length of 0 standing for
 * null. The matching read method takes that length, returns null or does nothing on 0, and decodes
 * the block. Each block begins with a 4-byte element count. Items keep only a code and a count and
 * are rebuilt through Inventory.findItem and addItem. Exceptions are printed and swallowed,
 * leaving null or partly filled results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 数据流编码
 * - 序列化工具类 将各种数据结构转换为字节流进行存储或传输 - 包含矩阵、整数数组、字符串数组、物品数组的编解码
 */
public final class StreamCodec {

	/**
	 * Layout is the row count, then each row's length and values. {{1,2},{3}} takes 4 + 4 + 8 + 4
	 * + 4 = 24 bytes.
	 */
	private static final byte[] matrixToBytes(int[][] m) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// An empty matrix still yields a 4-byte block, so it reads back as an empty array rather
		// than null.
		if (m != null) {
			int rows = m.length;
			try {
				// 写入二维矩阵的行数
				dos.writeInt(rows);
				for (int i = 0; i < rows; i++) {
					// 写入当前行的列数（行长度可能不同）
					dos.writeInt(m[i].length);
					// 写入当前行的各个元素
					for (int j = 0; j < m[i].length; j++) {
						dos.writeInt(m[i][j]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * Each row is rebuilt at its own stored length, so rows of different lengths round-trip.
	 */
	private static final int[][] bytesToMatrix(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		int[][] m = null;
		try {
			int rows = dis.readInt();
			m = new int[rows][];
			for (int i = 0; i < rows; i++) {
				// 读取当前行的列数
				int[] temp = new int[dis.readInt()];
				// 读取当前行的各个元素
				for (int j = 0; j < temp.length; j++) {
					temp[j] = dis.readInt();
				}
				m[i] = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * 将整数数组转换为字节数组 格式：先写入数组长度，再写入每个整数
	 * 
	 * @param ints 要转换的整数数组
	 * @return 转换后的字节数组
	 */
	private static final byte[] intsToBytes(int[] ints) {
		// {7, 9} gives 12 bytes: the count 2, then the two values.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (ints != null) {
			// 写入数组长度
			int len = ints.length;
			try {
				dos.writeInt(len);
				// 写入每个整数
				for (int i = 0; i < len; i++) {
					dos.writeInt(ints[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * 将字节数组转换为整数数组 格式：先读取数组长度，再读取每个整数
	 * 
	 * @param bytes 字节数组
	 * @return 转换后的整数数组
	 */
	private static final int[] bytesToInts(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		int[] ints = null;
		try {
			// 读取数组长度
			int len = dis.readInt();
			ints = new int[len];
			// 读取每个整数
			for (int i = 0; i < len; i++) {
				ints[i] = dis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ints;
	}

	/**
	 * 将字符串数组转换为字节数组 格式：先写入数组长度，再逐个写入每个字符串（UTF8编码）
	 * 
	 * @param strings 要转换的字符串数组
	 * @return 转换后的字节数组
	 */
	public static final byte[] stringsToBytes(String[] strings) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (strings != null) {
			// 写入数组长度
			int len = strings.length;
			try {
				dos.writeInt(len);
				// 写入每个字符串
				for (int i = 0; i < len; i++) {
					// writeUTF prefixes each string with a 2-byte length and writes modified
					// UTF-8, so one string's encoding is limited to 65535 bytes.
					dos.writeUTF(strings[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * 将字节数组转换为字符串数组 格式：先读取数组长度，再逐个读取每个字符串
	 * 
	 * @param bytes 字节数组
	 * @return 转换后的字符串数组
	 */
	public static final String[] bytesToStrings(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		String[] strings = null;
		try {
			// 读取数组长度
			int len = dis.readInt();
			strings = new String[len];
			// 读取每个字符串
			for (int i = 0; i < len; i++) {
				strings[i] = dis.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strings;
	}

	/**
	 * 将物品数组转换为字节数组 每个物品包含：物品码(1字节)、数量(4字节) 注意：只序列化code和count，其他属性（如name、cost等）不保存
	 * 
	 * @param items 要转换的物品数组
	 * @return 转换后的字节数组
	 */
	private static final byte[] itemsToBytes(Equipment[] items) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (items != null) {
			int len = items.length;
			try {
				dos.writeInt(len);
				for (int i = 0; i < len; i++) {
					// Each item takes 5 bytes. Only the low 8 bits of code are kept, so a code of
					// 200 reads back through readByte as -56.
					dos.writeByte(items[i].code);
					dos.writeInt(items[i].count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * 将字节数组中的物品数据应用到装备栏 遍历字节流，对每个物品码调用 addItem 添加到装备栏
	 * 
	 * @param data 字节数组
	 * @param kind 物品类型
	 * @param bag 库存系统
	 */
	private static final void applyEntries(byte[] data, int kind, Inventory bag) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			int length = dis.readInt();
			for (int i = 0; i < length; i++) {
				// 读取并添加物品
				bag.addItem(Inventory.findItem(kind, dis.readByte()), dis.readInt());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从输入流读取二维矩阵 格式：先读取4字节长度，再读取对应字节数据，转换为矩阵 若长度为0则返回null
	 */
	public static final int[][] readMatrix(DataInputStream dis) {
		try {
			GameManager.printMessage("dis" + dis);
			int len = dis.readInt();
			GameManager.printMessage("len" + len);
			if (len == 0) {
				return null;
			}
			byte[] bytes = new byte[len];
			// The next len bytes are the block produced by the matching write method, and they are
			// decoded from their own array.
			dis.read(bytes);
			return bytesToMatrix(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从输入流读取整数数组 格式：先读取4字节长度，再读取对应字节数据，转换为整数数组 若长度为0则返回null
	 */
	public static final int[] readInts(DataInputStream dis) {
		try {
			int len = dis.readInt();
			if (len == 0) {
				return null;
			}
			byte[] bytes = new byte[len];
			dis.read(bytes);
			return bytesToInts(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从输入流读取物品数据并添加到装备栏 格式：先读取4字節長度，再讀取對應物品數據，按kind類型添加到庫存
	 * 
	 * @param dis 數據流
	 * @param kind 物品類型
	 * @param bag 庫存系統
	 */
	public static final void readEntries(DataInputStream dis, int kind, Inventory bag) {
		try {
			// 讀取数据長度
			int len = dis.readInt();
			// A zero length leaves bag untouched.
			if (len != 0) {
				// 讀取數據
				byte[] bytes = new byte[len];
				dis.read(bytes);
				// 添加物品
				applyEntries(bytes, kind, bag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将二维矩阵写入输出流 若矩阵为null，写入0长度；否则写入长度+数据
	 */
	public static final void writeMatrix(DataOutputStream dos, int[][] matrix) {
		try {
			byte[] bytes = matrixToBytes(matrix);
			// 如果为null，写入0长度
			if (bytes == null) {
				// A null matrix becomes a single 0 int, which readMatrix turns back into null.
				dos.writeInt(0);
			} else {
				dos.writeInt(bytes.length);
				dos.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将整数数组写入输出流 若数组为null，写入0长度；否则写入长度+数据
	 */
	public static final void writeInts(DataOutputStream dos, int[] ints) {
		try {
			byte[] bytes = intsToBytes(ints);
			if (bytes == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(bytes.length);
				// For {7, 9} this writes 12 followed by the 12-byte block, 16 bytes in all.
				dos.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将物品数组写入输出流 先转換物品為字節數組，再写入长度+数据 若数组为null，写入0长度
	 */
	public static final void writeItems(DataOutputStream dos, Equipment[] items) {
		try {
			// Two items encode as 4 + 2 × 5 = 14 bytes, so 14 is written before them.
			byte[] bytes = itemsToBytes(items);
			if (bytes == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(bytes.length);
				dos.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
