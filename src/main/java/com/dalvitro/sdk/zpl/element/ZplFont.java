package com.dalvitro.sdk.zpl.element;

/**
 * Font for ^A: the font name and the character height and width in dots.
 */
public class ZplFont {

    /**
     * value is the font name written after ^A; _0 is the scalable font.
     */
    public enum Type {
        _0("0"), A("A"), B("B"), C("C"), D("D"), E("E"), F("F"), G("G"), H("H"),
        P("P"), Q("Q"), R("R"), S("S"), T("T"), U("U"), V("V");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    public final Type type;
    public final int height;
    public final int width;

    public ZplFont(Type type, int height, int width) {
        this.type = type;
        this.height = height;
        this.width = width;
    }

    /**
     * Height and width both take the size.
     */
    public ZplFont(Type type, int size) {
        this(type, size, size);
    }
}
