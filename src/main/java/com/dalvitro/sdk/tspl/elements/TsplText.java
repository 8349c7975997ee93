/*
 * Renders one TSPL TEXT line that places content at x, y with a font name, a rotation and
 * horizontal and vertical multipliers. Font, rotation and multipliers have defaults and can be set
 * through the full constructor or the chainable setters before getTsplCommand builds the line.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * TSPL text element
 */
public class TsplText extends TsplElement {

    protected final int x;
    protected final int y;
    protected String font = "D.FNT";
    protected Rotation rotation = Rotation._0;
    protected int xMultiplication = 1;
    protected int yMultiplication = 1;
    protected final String content;

    public TsplText(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    public TsplText(int x, int y, String font, Rotation rotation, int xMultiplication, int yMultiplication, String content) {
        // Delegates first so that position and content are set, then overwrites the default font,
        // rotation and multipliers with the given values.
        this(x, y, content);
        this.font = font;
        this.rotation = rotation;
        this.xMultiplication = xMultiplication;
        this.yMultiplication = yMultiplication;
    }

    public String getFont() {
        return font;
    }

    /**
     * Set the font of text
     * @param font String name of font
     * @param xMultiplication Horizontal multiplier
     * @param yMultiplication Vertical multiplier
     * @return {@link TsplText} instance
     */
    public TsplText setFont(String font, int xMultiplication, int yMultiplication) {
        this.font = font;
        this.xMultiplication = xMultiplication;
        this.yMultiplication = yMultiplication;

        return this;
    }

    public int getxMultiplication() {
        return xMultiplication;
    }

    public int getyMultiplication() {
        return yMultiplication;
    }

    public Rotation getRotation() {
        return rotation;
    }

    /**
     * Set the rotation of text element
     * @param rotation {@link Rotation}
     * @return {@link TsplText} instance
     */
    public TsplText setRotation(Rotation rotation) {
        this.rotation = rotation;

        return this;
    }

    @Override
    public byte[] getTsplCommand() throws IOException {
        // Both font and content pass through escape, so an embedded double quote becomes \["].
        // With the label demo's new TsplText(40, 82, "$ 20.99").setFont("4", 1, 0), this yields
        // TEXT 40, 82, "4", 0, 1, 0, "$ 20.99". A null rotation throws NullPointerException here.
        return ("TEXT " + x + ", " + y +
                        ", \"" + escape(font) + "\"" +
                        ", " + rotation.value +
                        ", " + xMultiplication +
                        ", " + yMultiplication +
                        ", \"" + escape(content) +"\"").getBytes(StandardCharsets.UTF_8);
    }
}
