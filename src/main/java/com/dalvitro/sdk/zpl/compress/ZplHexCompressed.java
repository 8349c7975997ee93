/*
 * Encodes hex image rows as ZPL run-length text and decodes it back. A run is written as count
 * letters followed by the hex digit, and the letters' values add up, so a run of 850 is "zzhP"
 * (400+400+40+10). compress writes ',' or '!' for a row that is one run of '0' or 'F', and ':' for
 * a row that encodes exactly like the one before. unCompress expands all of these back into rows
 * of width*2 digits. For width 2, "00FF\n0000\n" compresses to "H0HF,".
 */
package com.dalvitro.sdk.zpl.compress;

public class ZplHexCompressed {

    /**
     * Parallel to charVal by index: 'g'..'z' are 20..400 in steps of 20, and 'G'..'Y' are 1..19.
     */
    private static final int[] intVal = {
            400, 380, 360, 340, 320, 300, 280, 260, 240, 220, 200, 180, 160, 140, 120, 100, 80, 60, 40, 20,
            19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1
    };

    private static final char[] charVal = {
            'z', 'y', 'x', 'w', 'v', 'u', 't', 's', 'r', 'q', 'p', 'o', 'n', 'm', 'l', 'k', 'j', 'i', 'h', 'g',
            'Y', 'X', 'W', 'V', 'U', 'T', 'S', 'R', 'Q', 'P', 'O', 'N', 'M', 'L', 'K', 'J', 'I', 'H', 'G'
    };

    /**
     * Any other character, including hex digits and ',', '!' and ':', gives 0, which unCompress
     * reads as not a count.
     */
    public static int intVal(char value) {
        for (int i = 0; i < charVal.length; i++) {
            if (charVal[i] == value) {
                return intVal[i];
            }
        }

        return 0;
    }

    public static char charVal(int value) {
        for (int i = 0; i < intVal.length; i++) {
            if (intVal[i] == value) {
                return charVal[i];
            }
        }

        // Counts not in the table, such as 0 or 420, give '\0'; compress writes runs above 419
        // with leading 'z's, whose counts add up.
        return '\0';
    }

    /**
     * Needs non-empty input, since charAt(0) throws otherwise, and every row must end in '\n',
     * because a row is written only when its newline is reached. w2 is the digit count of a full
     * row.
     */
    public static String compress(int width, String uncompressed) {

        // Variable Declarations
        StringBuilder stringBuilder = new StringBuilder();

        int w2 = width * 2;
        int repeat = 1;
        char hexVal = uncompressed.charAt(0);
        StringBuilder line = new StringBuilder();

        // Start at the second character in the string
        int n = 0;
        String lastLine = null;
        for (int index = 1; index < uncompressed.length(); index++) {

            // After a newline, the next character becomes the new row's first digit with repeat 1
            // and is not counted again.
            if (n != 0) {
                hexVal = uncompressed.charAt(index);
                n = 0;
                continue;
            }
            // True at the end of each line
            if (uncompressed.charAt(index) == '\n') {
                // Check to see if we have all 0's or all F's
                if (repeat >= w2 && hexVal == '0') {
                    // For ',', unCompress pads the current row with '0' up to w2 digits.
                    line.append(",");
                } else if (repeat >= w2 && hexVal == 'F') {
                    line.append("!");
                } else if (repeat > 20) {
                    // Counts of 420 and more shed 400 per 'z', and the rest splits into a multiple
                    // of 20 and a remainder: 850 gives 'z','z', then 'h' (40) and 'P' (10).
                    for (; repeat >= 420; repeat -= 400) line.append('z');
                    line.append(charVal((repeat / 20) * 20));
                    int repeatRemainder = repeat % 20;
                    if (repeatRemainder != 0) {
                        line.append(charVal(repeatRemainder));
                    }
                    line.append(hexVal);
                } else {
                    // Counts 1..20 map to one letter, so even a single digit gets a 'G' prefix.
                    line.append(charVal(repeat));
                    line.append(hexVal);
                }

                String toAppend = line.toString();

                // lastLine is updated even when ':' is written, so three equal rows give the text
                // followed by "::".
                if (toAppend.equals(lastLine)) {
                    stringBuilder.append(":");
                } else {
                    stringBuilder.append(toAppend);
                }

                line.setLength(0);
                lastLine = toAppend;
                // This will cause the program to read the next
                // plus one character on the next read which will
                // put it at the correct position
                n = 1;
                repeat = 1;
            } else {
                // Compress the Line here
                if (hexVal == uncompressed.charAt(index)) {
                    repeat++;
                } else {
                    // The run is flushed when the digit changes; a run still open at the newline
                    // is written by the newline branch.
                    if (repeat > 20) {
                        for (; repeat >= 420; repeat -= 400) line.append('z');
                        line.append(charVal((repeat / 20) * 20));
                        int repeatRemainder = repeat % 20;
                        if (repeatRemainder != 0) {
                            line.append(charVal(repeatRemainder));
                        }
                        line.append(hexVal);
                    } else {
                        line.append(charVal(repeat));
                        line.append(hexVal);
                    }
                    hexVal = uncompressed.charAt(index);
                    repeat = 1;
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Count letters add up in indexnum until a hex digit uses them, and a digit with no count is
     * written once. Each finished row of w2 digits gets a '\n'.
     */
    public static CharSequence unCompress(int width, String compressedString) {
        // Create the large string for our image
        StringBuilder bas = new StringBuilder();

        int w2 = width * 2;

        StringBuilder line = new StringBuilder(w2);

        int indexnum = 0;
        String lastLine = null;

        boolean addLine = false;

        for (int x = 0; x < compressedString.length(); x++) {
            char toCheck = compressedString.charAt(x);

            int multi = intVal(toCheck);
            if (multi > 0) {
                indexnum += multi;
            } else if (toCheck == ',') {
                addLine = true;
                // Fills the rest of the current row with '0', or a whole row if it is empty; the
                // addLine step below then flushes it.
                int l = line.length();
                for (int i = l; i < w2; i++) {
                    line.append('0');
                }
                indexnum = 0;
            } else if (toCheck == '!') {
                addLine = true;
                int l = line.length();
                for (int i = l; i < w2; i++) {
                    line.append('F');
                }
                indexnum = 0;
            } else if (toCheck == ':') {
                //add previous line
                bas.append(lastLine);
                // Repeats the last finished row and leaves the row being built as it is.
                bas.append('\n');
                indexnum = 0;
            } else {
                // For example, "zzhP0" writes 850 '0's and flushes at every w2 digits, so one run
                // can span several rows.
                int h = indexnum == 0 ? 1 : indexnum;
                for (int i = 1; i <= h; i++) {
                    line.append(toCheck);

                    if (line.length() >= w2) {
                        lastLine = line.toString();
                        line.setLength(0);
                        bas.append(lastLine);
                        bas.append('\n');
                    }
                }

                indexnum = 0;
            }

            if (addLine) {
                addLine = false;

                lastLine = line.toString();
                line.setLength(0);

                bas.append(lastLine);
                bas.append('\n');
            }
        }

        return bas;
    }


}
