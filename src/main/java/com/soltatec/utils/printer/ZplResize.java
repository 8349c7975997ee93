/*
 * Rescales ZPL by factor. The text is split at each ^, known commands have their numeric
 * parameters multiplied, and the pieces are joined back. ^GF graphics in ASCII hex are decoded to
 * pixels, resized and re-encoded. A factor of 0 or less leaves the text untouched, and the cmds
 * table decides how many leading parameters of each command are scaled.
 */
package com.soltatec.utils.printer;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.zpl.ZplHexCompressed;
import com.dalvitro.sdk.zpl.ZplHexGraphics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import juno.util.Collect;
import juno.util.Convert;
import juno.util.Numbers;
import juno.util.Validate;

public class ZplResize {

  // command -> number of leading parameters to scale (null: all)
  private final static Map<String, Integer> cmds = new HashMap<>() {
    {
      put("FO", 2);//^FOx,y
      put("PW", null);//^PWn
      put("FT", 2);//^FTx,y
      put("CF", 3);//^CFf,h,w
      put("A0", null);
      put("A1", null);
      put("A2", null);
      put("A3", null);
      put("A4", null);
      put("A5", null);
      put("A6", null);
      put("A7", null);
      put("A8", null);
      put("A9", null);
      put("A@", null);
      put("LL", null);//^LLn
      put("LH", null);//^LHx,y
      put("GB", null);//^GBw,h,t,c,r
      put("FB", null);//^FBw,l,h,j,hi
      put("BY", null);//^BYw,r,h
      put("BQ", 3);//^BQn,2,k
      put("B3", null);//^B3o,e,f,g,h
      put("BC", null);//^BCo,h,f,g,e
      put("B7", 2);//^B7o,h,s,c,r,t,z,m
    }
  };

  /**
   * The default of -1 turns scaling off until a positive value is set.
   */
  public float factor = -1;

  /**
   * Every key has two characters and no key repeats, so at most one entry can match, whatever
   * order the HashMap iterates in.
   */
  public Map.Entry<String, Integer> findCommand(String cmd) {
    for (var entry : cmds.entrySet()) {
      if (cmd.startsWith(entry.getKey())) {
        return entry;
      }
    }
    return null;
  }

  public String scale(String zpl) throws IOException {
    try {
      return doScale(zpl);
    } catch (Exception e) {
      throw new IOException("Error resizing: " + e.getMessage());
    }
  }

  /**
   * The piece before the first ^ is kept as element 0, and joining with ^ puts back the separators
   * that the split removed.
   */
  private String doScale(String zpl) throws Exception {
    if (factor <= 0) return zpl;
    if (!zpl.contains("^")) return zpl;
    var lines = zpl.split("\\^");
    for (int i = 0; i < lines.length; i++) {
      var cmd = findCommand(lines[i]);
      if (cmd != null) {
        lines[i] = scaleCommand(cmd.getKey(), cmd.getValue(), lines[i]);
      } else if (lines[i].startsWith("GF")) {
        lines[i] = scaleCommandGF(lines[i]);
      }
    }
    return Collect.join(lines, "^");
  }

  /**
   * Whitespace and line breaks are removed from the whole command. Parameters that are not
   * numeric, or not above -1, are left as they are. For example, ^FO100,50 at factor 1.5 gives 150
   * and 75, and the new values are written with String.valueOf(double).
   */
  private String scaleCommand(String cmd, Integer maxParams, String origin) {
    var source = cleanString(origin);
    source = source.substring(cmd.length());
    var str = source.split(",");
    for (int i = 0; i < str.length; i++) {
      float v = Convert.toFloat(str[i], -1);
      if (v > -1 && i < Validate.ifNull(maxParams, 999)) {
        double mul = factor * v;
        mul = Numbers.roundAvoid(mul, 1);
        // In ^BY the module width is kept within 1..10, the ratio is never scaled, and the height
        // is scaled.
        if (cmd.equals("BY")) {
          if (i == 0) {
            if (mul < 1) {
              mul = 1f;
            } else if (mul > 10) {
              mul = 10f;
            }
          } else if (i == 1) {
            continue;//NO SCALE RATIO
          }
        } else if (cmd.equals("BQ")) {
          if (i == 2) {
            if (mul < 1) {
              mul = 1f;
            } else if (mul > 10) {
              mul = 10f;
            }
          } else {
            continue;
          }
        } else if (cmd.equals("GB") && i == 4 && mul > 8) {
          mul = 8;
        }
        str[i] = String.valueOf(mul);
      }
    }
    return cmd + Collect.join(str, ",");
  }

  /**
   * Only compression type A is scaled. The data is split into five fields so that commas inside it
   * stay in the last field. substring(1) drops the leading ^ of the new code because doScale adds
   * it back when joining.
   */
  private String scaleCommandGF(String origin) throws IOException {
    var source = origin.substring(2);
    var str = ZplResize.splitCommandParameters(source, 5);
    var a = cleanString(str[0]);
    var w = Convert.toInt(cleanString(str[1]));
    var p = Convert.toInt(cleanString(str[3]));
    var d = cleanString(str[4]);
    if ("A".equals(a)) {
      if (d.startsWith(":Z64:")) {
        // Z64-compressed graphics are left unscaled
        return origin;
      }
      var img = zplToImage(w, p, d);
      img = img.newScale((int) (img.getWidth() * factor), (int) (img.getHeight() * factor));
      origin = new ZplHexGraphics(img, 127).getZplCode(true).substring(1);
    }
    return origin;
  }

  /**
   * The row count is the total byte count divided by the bytes per row, and each row is pBytes*8
   * pixels wide. A '0' bit becomes white and any other character becomes black. For example, 800
   * bytes at 10 per row gives 80 rows of 80 pixels.
   */
  public static PixelImage zplToImage(int width, int pBytes, String gfHex) throws IOException {
    int hNew = width / pBytes;
    var bin = ZplHexGraphics.rasterBytesHexToBinary(ZplHexCompressed.unCompress(pBytes, gfHex));
    var args = new int[hNew][pBytes * 8];
    int y = 0, x = 0;
    for (int i = 0; i < bin.length(); ++i) {
      var ch = bin.charAt(i);
      if (ch == '\n') {
        y++;
        x = 0;
        continue;
      }
      var pix = ch == '0' ? 0xffffffff : 0xff000000;
      args[y][x] = pix;
      x++;
    }
    return PixelImage.of(args);
  }

  /**
   * Spaces and line breaks are removed everywhere in the string, not only at the ends. A null
   * input becomes an empty string.
   */
  public static String cleanString(String str) {
    if (str == null) str = "";
    return str.trim()
        .replace(" ", "")
        .replace("\n", "")
        .replace("\r", "");
  }

  /**
   * The text is split at commas into at most countParams fields, and the last field keeps all
   * remaining text. For example, "A,800,800,10,FF,00" with 5 gives the fields A, 800, 800, 10 and
   * "FF,00". With fewer fields, the later slots stay null.
   */
  public static String[] splitCommandParameters(String origin, int countParams) {
    var split = new String[countParams];
    var prevIdx = 0;
    for (int i = 0, f = 0; i < origin.length(); i++) {
      if (origin.charAt(i) == ',' || i == origin.length() - 1) {
        if(f >= countParams - 1) {
          split[f] = origin.substring(prevIdx);
          break;
        }
        split[f] = origin.substring(prevIdx, i);
        prevIdx = i + 1;
        f++;
      }
    }
    return split;
  }

}
