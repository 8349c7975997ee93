/*
 * Prints a PDF417 symbol of the element's text. Each attribute is read into the matching PDF417
 * setting, and getPDF417 gathers them into one config that writeTo passes to EscPos along with the
 * content.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.barcode.PDF417;

import java.io.IOException;

public class PDF417Node extends EscPosNode {

    public PDF417.PDF417ErrorLevel getErrorLevel() {
        final String level = getStringAttribute("errorCorrectionLevel", "1");
        // Levels are the strings "0" to "8"; anything else, such as "9" or " 2", falls back to
        // level 1, the same as a missing attribute.
        switch (level) {
            case "0":
                return PDF417.PDF417ErrorLevel._0;
            case "1":
                return PDF417.PDF417ErrorLevel._1_Default;
            case "2":
                return PDF417.PDF417ErrorLevel._2;
            case "3":
                return PDF417.PDF417ErrorLevel._3;
            case "4":
                return PDF417.PDF417ErrorLevel._4;
            case "5":
                return PDF417.PDF417ErrorLevel._5;
            case "6":
                return PDF417.PDF417ErrorLevel._6;
            case "7":
                return PDF417.PDF417ErrorLevel._7;
            case "8":
                return PDF417.PDF417ErrorLevel._8;
            default:
                return PDF417.PDF417ErrorLevel._1_Default;
        }
    }

    public PDF417.PDF417Option getOption() {
        final String option = getStringAttribute("option", "standard");
        // Matching is case-sensitive, so "Truncated" or any unknown word gives the standard
        // option.
        switch (option) {
            case "standard":
                return PDF417.PDF417Option.Standard_Default;
            case "truncated":
                return PDF417.PDF417Option.Truncated;
            default:
                return PDF417.PDF417Option.Standard_Default;
        }
    }

    public int getNumberOfColumns() {
        // Columns and rows default to 0, and this code passes them, like width and height, on with
        // no range check.
        return getIntAttribute("numberOfColumns", 0);
    }

    public int getNumberOfRows() {
        return getIntAttribute("numberOfRows", 0);
    }

    public int getWidth() {
        return getIntAttribute("width", 3);
    }

    public int getHeight() {
        return getIntAttribute("height", 4);
    }

    public PDF417 getPDF417() {
        // Built again at each write from the current attributes, with width 3 and height 4 when
        // those are absent.
        return new PDF417()
                .setJustification(getJustificationAttribute())
                .setErrorLevel(getErrorLevel())
                .setNumberOfColumns(getNumberOfColumns())
                .setNumberOfRows(getNumberOfRows())
                .setWidth(getWidth())
                .setHeight(getHeight())
                .setOption(getOption());
    }

    @Override
    public void writeTo(EscPos pos) throws IOException {
        pos.write(getContent(), getPDF417());
    }
}
