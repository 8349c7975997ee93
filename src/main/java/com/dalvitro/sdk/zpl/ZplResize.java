/*
 * Scales a ZPL string by a factor. It splits the string at each ^ and looks up each command's
 * two-letter prefix in a static table. It multiplies that command's numeric comma-separated
 * parameters, with clamps for some commands. An uncompressed ASCII ^GF graphic is decoded into a
 * PixelImage, resized and re-encoded. A factor of zero or less, which the no-argument constructor
 * sets, returns the input unchanged.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageFactory;
import com.dalvitro.sdk.utils.Utils;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;
import com.dalvitro.sdk.zpl.image.ZplHexImage;

import java.util.HashMap;
import java.util.Map;

public class ZplResize {
	public float factor;
	/**
	 * The value is how many leading parameters may be scaled; null means no limit. Every key has
	 * two characters, so at most one key can be a prefix of a command.
	 */
	private static final Map<String, Integer> cmds = new HashMap<>(); // [ cmd, topic_num ]

	static {
		cmds.put("FO", 2);
		cmds.put("PW", null);

		cmds.put("FT", 2);
		cmds.put("CF", 3);

		cmds.put("A0", null);
		cmds.put("A1", null);
		cmds.put("A2", null);
		cmds.put("A3", null);
		cmds.put("A4", null);
		cmds.put("A5", null);
		cmds.put("A6", null);
		cmds.put("A7", null);
		cmds.put("A8", null);
		cmds.put("A9", null);
		cmds.put("A@", null);

		cmds.put("LL", null);
		cmds.put("LH", null);

		cmds.put("GB", null);
		cmds.put("FB", null);

		cmds.put("BY", null);
		cmds.put("BQ", 3);
		cmds.put("B3", null);
		cmds.put("BC", null);
		cmds.put("B7", 2);
	}

	public ZplResize(float factor) {
		this.factor = factor;
	}

	public ZplResize() {
		// The factor -1 makes scale return its input unchanged.
		this(-1f);
	}

	public Map.Entry<String, Integer> findCommand(String zpl) {
		for (Map.Entry<String, Integer> cmd : cmds.entrySet()) {
			if (zpl.startsWith(cmd.getKey()))
				return cmd;
		}
		return null;
	}

	/**
	 * With factor 2, "^XA^FO10,20^FS" splits into "", "XA", "FO10,20" and "FS", and the result is
	 * "^XA^FO20.0,40.0^FS".
	 */
	public String scale(String zpl) throws Exception {
		if (factor <= 0)
			return zpl;
		if (!zpl.contains("^"))
			return zpl;
		String sp[] = zpl.split("\\^");
		Map.Entry<String, Integer> cmd;
		for (int i = 0; i < sp.length; i++) {
			cmd = findCommand(sp[i]);
			// Commands that are neither in the table nor ^GF stay unchanged.
			if (cmd != null)
				sp[i] = scaleCommand(cmd.getKey(), cmd.getValue(), sp[i]);
			else if (sp[i].startsWith("GF"))
				sp[i] = scaleCommandGF(sp[i]);
		}
		return Utils.join(sp, "^");
	}

	private String scaleCommand(String cmd, Integer max_topics, String zpl) throws Exception {
		try {
			// All spaces and line breaks are removed from the whole command, so they do not appear
			// in the rebuilt text either.
			zpl = cleanString(zpl);
			// topics are split by comma
			String topics[] = zpl.substring(cmd.length()).split(",");
			float value;
			// without a topic limit at most 999 topics are scaled
			int topicLimit = max_topics != null ? max_topics : 999;
			for (int t = 0; t < topics.length; t++) {
				// Parameters that are not numbers, such as an orientation letter, parse to -1 and
				// are kept as they are.
				value = parseFloat(topics[t], -1f);
				if (value > -1) {
					if (t < topicLimit) {
						// For example, factor 1.5 times 3 gives 4.5; a whole number such as 20 is
						// written as "20.0".
						double rounded = Utils.roundAvoid(factor * value, 1); // round to 1 decimal
						// process some exceptions	
						if (cmd.equals("BY")) { // BY1,2.0,28
							// The first parameter is clamped to the range 1 to 10, the second is
							// kept, and any further ones are scaled.
							if (t == 0) {
								if (rounded < 1) rounded = 1;
								else if (rounded > 10) rounded = 10;
							} else if (t == 1) {
								continue;
							}
						} else if (cmd.equals("BQ")) { // BQN,2,3,E,5,N,N,10
							// Only the third parameter is scaled, clamped to 1 to 10; all others
							// are kept.
							if (t == 2) {
								if (rounded < 1) rounded = 1;
								else if (rounded > 10) rounded = 10;
							}
							else continue;
						} else if (cmd.equals("FB")) {
							// Only the first parameter is scaled.
							if (t > 0) // FB
								continue; 
						} else if (cmd.equals("GB")) { // GB
							// The fifth parameter is scaled but capped at 8.
							if (t == 4) {
								if (rounded > 8) rounded = 8;
							}
						}
						
						topics[t] = String.valueOf(rounded);
					}
				}
			}
			return cmd + Utils.join(topics, ",");
		} catch (Exception e) {
			throw new Exception("error scaling command", e);
		}
	}

	private String scaleCommandGF(String zpl) throws Exception {
		try {
			// The last of the five parts keeps the rest of the command, including its commas.
			String topics[] = splitCommandParameters(zpl.substring(2), 5);
			String type = cleanString(topics[0]);
			int totalByteCount = parseInt(cleanString(topics[1]), 0);
			int bytesPerRow = parseInt(cleanString(topics[3]), 0);
			String data = cleanString(topics[4]);
			// Only type A (ASCII hex) data is rescaled, and data starting with ":Z64:" is returned
			// unchanged.
			if ("A".equals(type)) {
				if (data.startsWith(":Z64:"))
					return zpl;
	
				PixelImage pi = zplToImage(totalByteCount, bytesPerRow, data);
				// The int cast truncates, so 101 pixels at factor 0.5 becomes 50.
				PixelImage pi2 = pi.createScaled((int)(pi.getWidth() * factor),  (int)(pi.getHeight() * factor));
				ZplHexImage zhi = new ZplHexImage(pi2);
				zpl = zhi.getZplCode().substring(1);
			}
			return zpl;
		} catch (Exception e) {
			throw new Exception("error scaling GF command", e);
		}
	}
	
	

	public static PixelImage zplToImage(int totalByteCount, int bytesPerRow, String data) throws Exception {
		// For example, 800 bytes at 10 bytes per row give 80 rows of 80 pixels. A bytesPerRow of 0
		// throws ArithmeticException.
		int height = totalByteCount / bytesPerRow;
		int width = bytesPerRow * 8; 
		CharSequence binImg = ZplHexImage.rasterBytesHexToBinary(ZplHexCompressed.unCompress(bytesPerRow, data));
		
		int[][] images = new int[height][width];

		int row = 0;
		int column = 0;
		int color;
		for (int i = 0; i < binImg.length(); i++) {
			char c = binImg.charAt(i);
			if (c == '\n') {
				row++;
				column = 0;
				continue;
			}
			// A '0' bit becomes opaque white and any other bit opaque black.
			color = c == '0' ? 0xffffffff : 0xff000000;
			images[row][column] = color;
			column++;
		}

		return PixelImageFactory.fromMatrix(images);
	}

	public static String cleanString(String value) {
		return (value == null ? "" : value.trim()).replace(" ", "").replace("\n", "").replace("\r", "");
	}

	public static String[] splitCommandParameters(String cmd, int splitSize) {
		String results[] = new String[splitSize];
		int part = 0;
		int idx, startPos = 0;
		for (idx = 0; idx < cmd.length(); idx++) {
			// The last character also ends a part, because the final part has no comma after it.
			if (cmd.charAt(idx) == ',' || idx == cmd.length() - 1) {
				if (part >= splitSize - 1) { // str: 1,2,3,4,5,6 -> res: 1,2,3,4,5^6
					results[part] = cmd.substring(startPos);
					return results;
				}
				// At the last character without a comma after it, that character belongs to the part.
				results[part] = cmd.substring(startPos, cmd.charAt(idx) == ',' ? idx : idx + 1);
				startPos = idx + 1;
				part++;
			}

		}
		return results;
	}

	private static float parseFloat(String value, float def) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return def;
		}
	}

	private static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
	}
}
