/*
 * Holds the text of a UTF-8 resource and answers lookups on key:value lines. open reads the
 * resource as bytes, decodes it and appends the text to content. Each getter trims content, splits
 * it on CRLF and returns what follows the first line starting with the key and a colon, either as
 * text, split on commas, or parsed as numbers. A missing key gives null, or 0 from getInt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串形式的配置容器
 * 也承担资源文件的读取
 */
public final class ConfigFile {
	public StringBuffer content = new StringBuffer();

	private ConfigFile () {
	}

	/**
	 * 加载 UTF-8 配置文件；失败为空
	 */
	public static final ConfigFile open (String res) {
		ConfigFile cfg = new ConfigFile();
		// A null path gives null, but a read failure still returns an object with empty content,
		// so every getter then reports keys as missing.
		if (res == null) {
			return null;
		}
		try {
			String text;
			if ((text = readUtf8(res)) == null) {
				return null;
			}
			cfg.content.append(text);
		} catch (IOException err) {
			err.printStackTrace();
		}
		return cfg;
	}

	public final String getString (String key) {
		String text = null;
		if ((text = findValue(content.toString().trim(), key)) == null) {
			return null;
		}
		return text;
	}

	public final int getInt (String key) {
		String text = null;
		if ((text = findValue(content.toString().trim(), key)) == null) {
			return 0;
		}
		// A line hp:120 gives 120; a missing key also gives 0, which cannot be told apart from a
		// stored 0.
		return UiUtil.parseNumber(text);
	}

	public final String[] getStrings (String key) {
		String text = null;
		if ((text = findValue(content.toString().trim(), key)) == null) {
			return null;
		}
		return splitComma(text);
	}

	public final int[] getInts (String key) {
		String text = null;
		if ((text = findValue(content.toString().trim(), key)) == null) {
			return null;
		}
		return parseIntArray(text);
	}

	/** 读取文本；有无 BOM 均按 UTF-8 解码 */
	private static final String readUtf8 (String res) throws IOException {
		if (res == null || res.equals("")) return null;
		String text = null;
		byte[] data = null;
		if ((data = readBytes(res)) == null) return null;
		if (data.length > 3 && data[0] == -17 && data[1] == -69 && data[2] == -65) {
			try {
				text = new String(data, 3, data.length - 3, "UTF-8");
			} catch (Exception err) {
				err.printStackTrace();
			}
		} else {
			try {
				text = new String(data, "UTF-8");
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return text;
	}

	/** 读取原始字节 */
	private static final byte[] readBytes (String res) throws IOException {
		if (res == null || res.equals("")) return null;
		byte[] buf = null;
		InputStream in = null;
		try {
			if ((in = ConfigFile.class.getResourceAsStream(res)) == null) return null;
			int len = 0;
			// When available() reports nothing, the stream is read in 2048-byte chunks until end
			// of stream; otherwise available() bytes are allocated and read until all have come.
			if ((len = in.available()) <= 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tmp = new byte[2048];
				int read = 0;
				while ((read = in.read(tmp)) != -1) {
					bos.write(tmp, 0, read);
				}
				buf = bos.toByteArray();
			} else {
				buf = new byte[len];
				for (int n = 0, r; n < len && (r = in.read(buf, n, len - n)) > 0; n += r);
			}
		} catch (IOException err) {
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return buf;
	}
	//在 “key:value” 行中提取数据
	private static final String findValue (String text, String key) {
		if (text == null || key == null || text.equals("") || key.equals("")) return null;
		String[] lines = UiUtil.split(text, "\r\n");
		for (int i = 0; lines != null && i < lines.length; i++) {
			if (lines[i] != null && !lines[i].equals("")) {
				// The colon must follow the key directly, so key "a" does not match a line "ab:1".
				// The earliest matching line wins when a key repeats.
				if (lines[i].startsWith(key + ":")) {
					// The value is everything after the colon, untrimmed: key size on line
					// size:3,4 gives "3,4".
					return lines[i].substring((key + ":").length());
				}
			}
		}
		return null;
	}

	private static final String[] splitComma (String text) {
		if (text != null) {
			return UiUtil.split(text, ",");
		}
		return null;
	}
	//将逗号分隔的文本转换为数字数组
	private final int[] parseIntArray (String text) {
		String[] parts = UiUtil.split(text, ",");
		int[] values = null;
		if (parts != null) {
			values = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				values[i] = UiUtil.parseNumber(parts[i]);
			}
		}
		return values;
	}

	public final void close () {
		content.delete(0, content.length());
	}
}
