/*
 * Emits a ^FB field block that wraps text to width dots over at most numLines lines with the given
 * alignment; line spacing is fixed at 1 and hanging indent at 0. For example, width 200 with two
 * centered lines gives ^FB200,2,1,C,0.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplBlock extends ZplElement {

    public final int width;
    public final int numLines;
    public final Alignment alignment;


    public ZplBlock(int width, int numLines, Alignment alignment) {
        this.width = width;
        this.numLines = numLines;
        this.alignment = alignment;
    }

    /**
     * The shorter constructors default to left alignment and then to a single line.
     */
    public ZplBlock(int width, int numLines) {
        this(width, numLines, Alignment.LEFT);
    }

    public ZplBlock(int width) {
        this(width, 1);
    }

    @Override
    public String getZplCode() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("^FB");
        stringBuilder.append(width);
        stringBuilder.append(",");
        stringBuilder.append(numLines);
        stringBuilder.append(",");
        stringBuilder.append(1); // Line Space
        stringBuilder.append(",");
        stringBuilder.append(alignment.value);
        stringBuilder.append(",");
        stringBuilder.append(0); // Indent

        return stringBuilder.toString();
    }

    public enum Alignment {
        LEFT("L"),
        CENTER("C"),
        RIGHT("R"),
        JUSTIFIED("J");

        public final String value;

        Alignment(String value) {
            this.value = value;
        }
    }
}
