package com.dalvitro.sdk.zpl.element;

/**
 * Text field: position, optional justification, font and block, then the data via fd. ^A and ^FB
 * must come before ^FD to apply to it.
 */
public class ZplText extends ZplField {

    protected ZplFont font;
    protected ZplBlock block;
    protected ZplText.Justification justification;

    protected final int x;
    protected final int y;
    protected final String text;

    public ZplText(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public ZplFont getFont() {
        return font;
    }

    /**
     * @param font Configure font
     */
    public ZplText setFont(ZplFont font) {
        this.font = font;
        return this;
    }


    /**
     * @param type   Set the ZPL Font type
     * @param height The height of character in dots
     * @param width  The width of character in dots
     */
    public ZplText setFont(ZplFont.Type type, int height, int width) {
        // Height comes before width, as in ^A.
        return setFont(new ZplFont(type, height, width));
    }

    /**
     * @param type Set the ZPL Font type
     * @param size The height of character in dots
     */
    public ZplText setFont(ZplFont.Type type, int size) {
        return setFont(new ZplFont(type, size));
    }


    public Justification getJustification() {
        return justification;
    }

    /**
     * @param justification Justification Set the justification for the text
     */
    public ZplText setJustification(Justification justification) {
        this.justification = justification;
        return this;
    }

    public ZplBlock getBlock() {
        return block;
    }

    /**
     * Used to set the text inside a block
     */
    public ZplText setBlock(ZplBlock block) {
        this.block = block;
        return this;
    }

    public ZplText setBlock(int width, int numLines, ZplBlock.Alignment alignment) {
        return setBlock(new ZplBlock(width, numLines, alignment));
    }

    public ZplText setBlock(int width, int numLines) {
        return setBlock(new ZplBlock(width, numLines));
    }

    public ZplText setBlock(int width) {
        return setBlock(new ZplBlock(width));
    }

    @Override
    public String getZplCode() {
        StringBuilder stringBuilder = new StringBuilder();

        //Set position
        stringBuilder.append("^FO");
        stringBuilder.append(x);
        stringBuilder.append(",");
        stringBuilder.append(y);

        // Third ^FO parameter; left off when null so the printer default applies.
        if (justification != null) {
            stringBuilder.append(",");
            stringBuilder.append(justification.value);
        }

        if (font != null) {
            stringBuilder.append("^A");
            stringBuilder.append(font.type.value);
            // Orientation is always normal.
            stringBuilder.append("N,");
            stringBuilder.append(font.height);
            stringBuilder.append(",");
            stringBuilder.append(font.width);
        }

        // Placed after the font and before ^FD.
        if (block != null) {
            stringBuilder.append(block.getZplCode());
        }

        stringBuilder.append(fd(text));

        return stringBuilder.toString();
    }


    /**
     * Numeric codes written as the third ^FO parameter.
     */
    public enum Justification {
        LEFT(0),
        RIGHT(1),
        AUTO(2);
        public final int value;

        Justification(int value) {
            this.value = value;
        }
    }
}
