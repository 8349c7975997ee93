/*
 * Shared base for printable data fields. fd wraps text in ^FD...^FS and can precede it with ^FH\,
 * so that formatField can turn characters into \XX UTF-8 byte escapes, and with ^CI to pick a
 * character set. Subclasses set these options through chained setters and call fd from getZplCode.
 */
package com.dalvitro.sdk.zpl.element;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public abstract class ZplField extends ZplElement {

    /**
     * Memo of asciiHexa results keyed by the int value and shared by every instance.
     */
    private static final HashMap<Integer, String> CACHE_ASCII_HEX = new HashMap<>();

    /**
     * Use hexadecimal format
     */
    protected boolean autoFormatHex = true;

    /**
     * Specify International Character Set for ^FD
     **/
    protected Integer internationalCharacter;

    public ZplField() {
    }

    public boolean isAutoFormatHex() {
        return autoFormatHex;
    }

    /**
     * @param autoFormatHex - Use hexadecimal indicator
     */
    public ZplField setAutoFormatHex(boolean autoFormatHex) {
        this.autoFormatHex = autoFormatHex;
        return this;
    }

    public Integer getInternationalCharacter() {
        return internationalCharacter;
    }

    /**
     * @param internationalCharacter - Specify International Character Set for ^FD
     */
    public ZplField setInternationalCharacter(Integer internationalCharacter) {
        this.internationalCharacter = internationalCharacter;
        return this;
    }

    /**
     * 28 is the ^CI value for UTF-8, the encoding formatField escapes with.
     */
    public ZplField utf8() {
        return setInternationalCharacter(28);
    }

    public static String asciiHexa(int value) {
        String hexaAscii = CACHE_ASCII_HEX.get(value);
        if (hexaAscii == null) {
            // %02X pads to two uppercase digits, so 10 gives "0A".
            hexaAscii = String.format("%02X", value);
            CACHE_ASCII_HEX.put(value, hexaAscii);
        }
        return hexaAscii;
    }

    public static String formatField(CharSequence field) {
        StringBuilder stringBuilder = new StringBuilder(field.length());

        for (int i = 0; i < field.length(); i++) {
            char character = field.charAt(i);
            // Letters of any script, digits and spaces pass through. Everything else becomes
            // escapes, including '^' and '~', which would start a command: '^' gives \5E and '€'
            // gives \E2\82\AC.
            if (Character.isLetter(character) || Character.isDigit(character) || character == ' ') {
                stringBuilder.append(character);
            } else {
                int codePoint = Character.codePointAt(field, i);
                byte[] encoded = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                for (byte b : encoded) {
                    stringBuilder.append('\\');
                    stringBuilder.append(asciiHexa(b & 0xFF));
                }
                // Skips the low surrogate of a pair, whose bytes were already written with its
                // code point.
                i += Character.charCount(codePoint) - 1;
            }
        }

        return stringBuilder.toString();
    }

    protected String fd(String text) {

        StringBuilder stringBuilder = new StringBuilder();

        if (autoFormatHex) {
            // The backslash after ^FH names the escape character that formatField writes.
            stringBuilder.append("^FH\\");
        }

        if (internationalCharacter != null) {
            stringBuilder.append("^CI");
            stringBuilder.append(internationalCharacter);
        }

        stringBuilder.append("^FD");

        if (autoFormatHex) {
            stringBuilder.append(formatField(text));
        } else {
            stringBuilder.append(text);
        }

        stringBuilder.append("^FS");

        return stringBuilder.toString();
    }
}
