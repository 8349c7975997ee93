/*
 * Prints the element's text with a style built from its attributes. writeTo wraps the content in
 * prefix and suffix, formats it, then writes it with or without a line feed. getStyle gathers
 * font, size, underline, justification, line spacing and the bold, inverse and double-strike flags
 * into one Style.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.Style;
import com.dalvitro.sdk.escpos.Style.FontName;
import com.dalvitro.sdk.escpos.Style.FontSize;
import com.dalvitro.sdk.escpos.Style.Underline;

import java.io.IOException;

class TextNode extends EscPosNode {

    public FontName getFontName() {
        final String value = getStringAttribute("font", "A");
        // Font names are case-sensitive; anything but "B" or "C" prints in font A.
        switch (value) {
            case "A":
                return FontName.Font_A_Default;
            case "B":
                return FontName.Font_B;
            case "C":
                return FontName.Font_C;
            default:
                return FontName.Font_A_Default;
        }
    }

    private FontSize getFontSize(int value) {
        // The default label shares case 1, so 0, 9 or negative values all map to size 1. Width and
        // height map separately, e.g. fontWidth 2 with fontHeight 9 gives _2 and _1.
        switch (value) {
            case 1:
            default:
                return FontSize._1;
            case 2:
                return FontSize._2;
            case 3:
                return FontSize._3;
            case 4:
                return FontSize._4;
            case 5:
                return FontSize._5;
            case 6:
                return FontSize._6;
            case 7:
                return FontSize._7;
            case 8:
                return FontSize._8;
        }
    }

    public FontSize getFontWidth() {
        return getFontSize(getIntAttribute("fontWidth", 1));
    }

    public FontSize getFontHeight() {
        return getFontSize(getIntAttribute("fontHeight", 1));
    }

    public Underline getInderline() {
        final String value = getStringAttribute("underline", "none");
        // Unknown values, including a different case such as "None", mean no underline.
        switch (value) {
            case "none":
                return Underline.None_Default;
            case "one-dot-thick":
                return Underline.OneDotThick;
            case "two-dot-thick":
                return Underline.TwoDotThick;
            default:
                return Underline.None_Default;
        }
    }

    public int getLineSpacing() {
        return getIntAttribute("lineSpacing", 0);
    }

    public boolean getDoubleStrike() {
        return getBoolAttribute("doubleStrike", false);
    }

    public boolean getBold() {
        return getBoolAttribute("bold", false);
    }

    public boolean getInverse() {
        return getBoolAttribute("inverse", false);
    }

    public boolean getLF() { return getBoolAttribute("lf", true); }

    public Style getStyle() {
        return new Style().setFontName(getFontName())
                          .setFontSize(getFontWidth(), getFontHeight())
                          .setUnderline(getInderline())
                          .setJustification(getJustificationAttribute())
                          .setLineSpacing(getLineSpacing())
                          .setDoubleStrike(getDoubleStrike())
                          .setBold(getBold())
                          .setInverse(getInverse());
    }

    public String getFormat() {
        return getStringAttribute("format", "%s");
    }

    public String getPrefix() {
        return getStringAttribute("prefix", "");
    }

    public String getSuffix() {
        return getStringAttribute("suffix", "");
    }

    @Override
    public void writeTo(EscPos pos) throws IOException {
        // Prefix and suffix are joined first and passed as the only format argument. For example,
        // format "%-8s" with prefix "$" and content "5" gives "$5" padded to 8 chars. A format
        // that needs two arguments throws MissingFormatArgumentException.
        final String text = String.format(getFormat(), getPrefix() + getContent() + getSuffix());
        // The line feed is on unless lf is set to false, which chooses write over writeLF.
        if (getLF()) {
            pos.writeLF(text, getStyle());
        } else {
            pos.write(text, getStyle());
        }
    }
}
