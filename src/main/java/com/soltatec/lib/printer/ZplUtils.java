/*
 * Rescales ZPL label text by a factor. scaleZPL splits the text on ^ and scales the numeric
 * parameters of the commands listed in cmds through scaleSection. It decodes each GF graphic field
 * into a bitmap, resizes the bitmap and re-encodes it, then joins everything back with ^.
 * paramsOf, findCmd and gfaToBmp are helpers for splitting commands and locating parameters.
 */
package com.soltatec.lib.printer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import juno.util.Collect;
import juno.util.Convert;
import juno.util.Util;

import printerlang.zpl.graphics.BlackWhiteGraphicsZpl;
import printerlang.zpl.graphics.GraphicsZpl;
import printerlang.zpl.graphics.ZplImage;
import printerlang.zpl.graphics.ZplImageAndroid;

public final class ZplUtils {

    // Command -> number of leading parameters to scale (null = all)
    private static final Map<String, Integer> cmds = new HashMap<>();
    
    static {
        cmds.put("FO", 2); //^FOa,b
        cmds.put("PW", null); //^PWwidth
        cmds.put("FT", 2); //^FTx,y,justification
        cmds.put("CF", 3); //^CFd,h,w
        cmds.put("A0", null); //^A0o,h,w
        cmds.put("A1", null); //^A1o,h,w
        cmds.put("A2", null); //^A2o,h,w
        cmds.put("A3", null); //^A3o,h,w
        cmds.put("A4", null); //^A4o,h,w
        cmds.put("A5", null); //^A5o,h,w
        cmds.put("A6", null); //^A6o,h,w
        cmds.put("A7", null); //^A7o,h,w
        cmds.put("A8", null); //^A8o,h,w
        cmds.put("A9", null); //^A9o,h,w
        cmds.put("A@",  null); //^A@o,h,w,d
        cmds.put("LL",  null); //^LLn
        cmds.put("LH",  null); //^LHx,y
        cmds.put("GB",  null); //^GBw,h,t,c,r
        cmds.put("FB",  null); //^FBw,l,sl,j,h
        cmds.put("BY",  null); //^BYwidth,ratio,height
        // The count of 3 limits BQ to its first three parameters, and scaleSection further scales
        // only the third.
        cmds.put("BQ",  3);
        cmds.put("B3",  null); //^B3o,e,h,f,g
        cmds.put("BC",  null);
        cmds.put("B7",  2);
    }
    
    public static String scaleZPL(String zpl, double scaleFactor) throws IOException {
        if (!zpl.contains("^")) {
            return zpl;
        }
        // A zero factor is replaced by 1.5 instead of shrinking every value to zero.
        if (scaleFactor == 0) {
            scaleFactor = 1.5; 
        }
        String cmds2[] = zpl.split("\\^");
        // Keys are two characters matched with startsWith, so a section such as BQN also matches
        // BQ. No key is a prefix of another, so each section is scaled at most once.
        for (Map.Entry<String, Integer> entry : cmds.entrySet()) {
            for (int j=0; j < cmds2.length; j++) {
                if (cmds2[j].startsWith(entry.getKey())) {
                    cmds2[j] = scaleSection(entry.getKey(), entry.getValue(), cmds2[j], scaleFactor);
                }
            }
        }
        // Graphic fields are handled apart because their data is a bitmap, not a list of
        // measurements.
        for (int j=0; j < cmds2.length; j++) {
            if (cmds2[j].startsWith("GF")) {
                cmds2[j] = scaleGF(cmds2[j], scaleFactor);
            }
        }
        return Collect.joinToStr(cmds2, "^");
    }
    
    /**
     * params still starts with the command letters, which are cut off before splitting on commas.
     * For FO50,100 at 1.5, both values become 75 and 150 as doubles, so the text carries a decimal
     * point.
     */
    private static String scaleSection(String section, Integer totParams, String params, double scaleFactor) {        
        String params2[] = params.substring(section.length()).split(",");
        for (int j=0; j < params2.length; j++) {
            float f = Convert.toFloat(params2[j], -1);
            // Parameters that don't convert to a number above -1, such as orientation letters, and
            // those past totParams stay as written.
            if (f > -1 && j < Util.ifNull(totParams, 999)) {
                double nuevaMedida = Util.roundAvoid(f * scaleFactor, 1);
                
                // BY keeps its first value between 1 and 10 and leaves its second unscaled. BQ
                // scales only its third value, clamped to 1..10. GB caps its fifth value at 8.
                if (section.equals("BY")) {
                    if (j == 0) {
                        if (nuevaMedida < 1) {
                            nuevaMedida = 1;
                        } else if (nuevaMedida > 10) {
                            nuevaMedida = 10;
                        }
                    } else if (j == 1) {
                        continue;
                    }
                } else if (section.equals("BQ")) {
                    if (j == 2) {
                        if (nuevaMedida < 1) {
                            nuevaMedida = 1;
                        } else if (nuevaMedida > 10) {
                            nuevaMedida = 10;
                        }
                    } else {
                        continue;
                    }
                } else if (section.equals("GB") && j == 4) {
                    if (nuevaMedida > 8) {
                        nuevaMedida = 8;
                    }
                }                 
                params2[j] = String.valueOf(nuevaMedida);
            }
        }
        return section + Collect.joinToStr(params2, ",");
    }    
    
    private static String cleanParam(String value) {
        return Util.trim(value).replace(" ", "").replace("\n", ""); 
    }
    
    private static String scaleGF(String cmd, double scaleFactor) throws IOException {
        // The two command letters are dropped, and the fifth piece takes all the remaining text,
        // so commas inside the data survive. The third piece is not used.
        String params[] = paramsOf(cmd.substring(2), 5);
        String data = cleanParam(params[0]);
        int binaryByteCount = Convert.toInt(cleanParam(params[1]));
        int graphicFieldCount = Convert.toInt(cleanParam(params[3]));
        String bmpData = cleanParam(params[4]);
        int bmp[][] = BlackWhiteGraphicsZpl.gfToBmp(data, binaryByteCount, graphicFieldCount, bmpData);
        // If the data can't be decoded, the original section is kept.
        if (bmp != null) {
            ZplImage zplImage = new ZplImageAndroid(bmp);
            GraphicsZpl zplGraphics = new BlackWhiteGraphicsZpl(zplImage);
            zplGraphics.scale((int) (zplImage.getWidth() * scaleFactor), (int) (zplImage.getHeight() * scaleFactor));
            return zplGraphics.getZplCode(true);
        }
        return cmd;
    }
    
    /**
     * Splits on commas into at most max pieces; the last piece takes the rest of the string. For
     * example, paramsOf("A,10,10,5,FF", 5) gives A, 10, 10, 5 and FF. Fewer pieces leave trailing
     * nulls, and a trailing comma adds no empty piece.
     */
    public static String[] paramsOf(String str, int max) {
        String[] params = new String[max];
        int iparam = 0;
        int i0 = 0;
        for (int i=0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ',' || i == str.length() - 1) {
                if (iparam >= max-1) {
                    params[iparam++] = str.substring(i0);
                    return params;
                } else {
                    params[iparam++] = str.substring(i0, c == ',' ? i : i + 1);
                    i0 = i + 1;
                }
            }
        }
        return params;
    }
     
    public static String[] commands(String data) {
        return data.split("\\^");
    }        
    
    /**
     * Matching is case-insensitive, but the section is returned in its original case; null if none
     * starts with cmd.
     */
    public static String findCmd(String cmd, String cmds[]) {
        cmd = cmd.toUpperCase();
        for (String cmd2 : cmds) {
            if (cmd2.toUpperCase().startsWith(cmd)) {
                return cmd2;
            }
        }
        return null;
    }
    
    public static String findCmd(String cmd, String data) {
        return findCmd(cmd, commands(data));
    }
    
    /**
     * Expects the text after the GF letters, since it reads the second, fourth and fifth comma
     * pieces.
     */
    public static int[][] gfaToBmp(String data) throws IOException {
        String params[] = paramsOf(data, 5);
        int byteCount = Convert.toInt(cleanParam(params[1]));
        int rowBytes = Convert.toInt(cleanParam(params[3]));
        String gfData = cleanParam(params[4]);
        return BlackWhiteGraphicsZpl.gfaToBmp(byteCount, rowBytes, gfData);
    }
}
