/*
 * Builds a ZPL label program from optional print settings and an ordered list of elements. Each
 * setting sits in a nullable field set by chained setters, and a null field means its command is
 * left out. getZplCode emits ^XA, then one CRLF-terminated command per set field, then each
 * element's code in insertion order, then ^PQ and ^XZ. writeTo and the two getZplCodeByteArray
 * methods only encode that string as bytes.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.zpl.element.ZplCommand;
import com.dalvitro.sdk.zpl.element.ZplElement;
import com.dalvitro.sdk.zpl.element.ZplRectangle;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ZplLabel {

    /**
     * The value letter is written directly after ^PO.
     */
    public enum PrintOrientation {
        NORMAL("N"),
        INVERT("I");

        public final String value;

        PrintOrientation(String value) {
            this.value = value;
        }
    }

    /**
     * The value letter is written directly after ^MN, optionally followed by the gap.
     */
    public enum PaperType {
        CONTINUOUS("N"),
        NO_CONTINUOUS("Y"),
        WEB_SENSING("W"),
        MARK_SENSING("M");

        public final String value;

        PaperType(String value) {
            this.value = value;
        }
    }

    /**
     * All settings use wrapper types so that null can mean "not set"; getZplCode checks each one
     * for null before writing its command.
     */
    protected Integer widthDots;
    protected Integer heightDots;
    protected PaperType paperType;
    protected Integer paperTypeGap;
    protected PrintOrientation orientation;
    protected Boolean printImageOfLabel;
    protected Integer labelHomeX;
    protected Integer labelHomeY;
    protected Integer labeTop;
    protected Integer labeShift;
    protected Integer mediaDarkness;
    protected Integer printSpeed;
    protected Integer copys;
    /**
     * The list is created once per label and never replaced; its order is the order in which
     * elements appear in the output.
     */
    protected final List<ZplElement> elements = new ArrayList<>();

    /**
     * Erstelle eine neue Zpl-Label-Klasse
     *
     * @param widthDots  Die Breite des label in dots
     * @param heightDots Die Höhe des label in dots
     */
    public ZplLabel(int widthDots, int heightDots) {
        this.widthDots = widthDots;
        this.heightDots = heightDots;
    }

    /**
     * Erstelle eine neue Zpl-Label-Klasse
     *
     * @param width  Die Breite des label
     * @param height Die Höhe des label
     * @param dpi    Die dpi des label
     * @param unit   Die Einheit des label
     */
    public ZplLabel(float width, float height, int dpi, Unit unit) {
        // Both dimensions are converted with the same dpi and unit, then stored through the dots
        // constructor.
        this(unit.toDots(width, dpi), unit.toDots(height, dpi));
    }

    /**
     * Erstelle eine neue Zpl-Label-Klasse
     *
     * @param width  Die Breite des label in inch
     * @param height Die Höhe des label in inch
     * @param dpi    Die dpi des label
     */
    public ZplLabel(float width, float height, int dpi) {
        // A label specified in inches is converted with Unit.INCH.
        this(width, height, dpi, Unit.INCH);
    }

    /**
     * Erstelle eine neue Label-Klasse, Widht und Height können in einem später
     * Schritt nachträglich mit den Setter-Methoden gesetzt oder verändert
     * werden.
     */
    public ZplLabel() {

    }

    /**
     * Füge ein neues Element auf dem Label hinzu
     */
    public ZplLabel add(ZplElement element) {
        // Elements are not checked or deduplicated, so the same element added twice is written
        // twice.
        elements.add(element);
        return this;
    }

    /**
     * Hängt einen Zpl-Befehl an
     *
     * @param code Der neue Befehl
     */
    public ZplLabel addZplCommand(String code) {
        // Wrapping the raw text in a ZplCommand puts it among the other elements, in the order it
        // was added.
        add(new ZplCommand(code));
        return this;
    }

    /**
     * A frame is added only when both sizes are set; otherwise the call does nothing. It uses the
     * size at call time, so setting a new width or height later does not change a frame already
     * added.
     */
    public ZplLabel addBorderOnLabel() {
        if (widthDots != null && heightDots != null) {
            add(new ZplRectangle(0, 0, widthDots, heightDots, 1));
        }
        return this;
    }

    /**
     * Returns the internal list itself, so changes made through it affect the next getZplCode
     * output.
     */
    public List<ZplElement> getElements() {
        return elements;
    }

    public Integer getWidthDots() {
        return widthDots;

    }

    public ZplLabel setWidthDots(Integer widthDots) {
        this.widthDots = widthDots;
        return this;

    }

    public Integer getHeightDots() {
        return heightDots;

    }

    public ZplLabel setHeightDots(Integer heightDots) {
        this.heightDots = heightDots;
        return this;

    }

    public PaperType getPaperType() {
        return paperType;

    }

    public Integer getPaperTypeGap() {
        return paperTypeGap;

    }

    /**
     * Leaves any gap set earlier unchanged.
     */
    public ZplLabel setPaperType(PaperType type) {
        this.paperType = type;
        return this;
    }

    /**
     * A null gap makes ^MN print the type letter alone.
     */
    public ZplLabel setPaperType(PaperType type, Integer gapTypeGap) {
        this.paperType = type;
        this.paperTypeGap = gapTypeGap;
        return this;
    }

    public ZplLabel setPaperType(PaperType type, float gapTypeGap, int fromDpi, Unit fromUnit) {
        // The gap is converted to dots with the given dpi and unit before it is stored.
        return setPaperType(type, fromUnit.toDots(gapTypeGap, fromDpi));
    }

    public ZplLabel setPaperType(PaperType type, float gapTypeGap, int dpi) {
        return setPaperType(type, gapTypeGap, dpi, Unit.INCH);
    }

    public PrintOrientation getOrientation() {
        return orientation;
    }

    public ZplLabel setOrientation(PrintOrientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public Boolean getPrintImageOfLabel() {
        return printImageOfLabel;
    }

    public ZplLabel setPrintImageOfLabel(Boolean printImageOfLabel) {
        this.printImageOfLabel = printImageOfLabel;
        return this;
    }

    public Integer getLabelHomeX() {
        return labelHomeX;
    }

    public Integer getLabelHomeY() {
        return labelHomeY;
    }

    /**
     * Y is written only after X, so a Y without an X does not appear in the output.
     */
    public ZplLabel setLabelHome(Integer labelHomeX, Integer labelHomeY) {
        this.labelHomeX = labelHomeX;
        this.labelHomeY = labelHomeY;
        return this;
    }

    public Integer getLabeTop() {
        return labeTop;
    }

    public ZplLabel setLabeTop(Integer labeTop) {
        this.labeTop = labeTop;
        return this;
    }

    public Integer getLabeShift() {
        return labeShift;
    }

    public ZplLabel setLabeShift(Integer labeShift) {
        this.labeShift = labeShift;
        return this;
    }

    public Integer getMediaDarkness() {
        return mediaDarkness;
    }

    public ZplLabel setMediaDarkness(Integer darkness) {
        this.mediaDarkness = darkness;
        return this;
    }

    public Integer getPrintSpeed() {
        return printSpeed;
    }

    public ZplLabel setPrintSpeed(Integer printSpeed) {
        this.printSpeed = printSpeed;
        return this;
    }

    public Integer getCopys() {
        return copys;
    }

    public ZplLabel setCopys(Integer copys) {
        this.copys = copys;
        return this;
    }

    public void writeTo(OutputStream os) throws Exception {
        String zplData = getZplCode();
        // Written as UTF-8, the encoding that ^CI28 selects and formatField escapes with.
        os.write(zplData.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getZplCodeByteArray() throws Exception {
        // Uses the platform default charset, whereas writeTo always writes UTF-8.
        return getZplCode().getBytes();
    }

    public byte[] getZplCodeByteArray(String charSet) throws Exception {
        return getZplCode().getBytes(charSet);
    }

    /**
     * For example, a 400 by 300 dot label with copys 2 and nothing else set gives
     * "^XA\r\n^PW400\r\n^LL300\r\n^PQ2,0,1,Y\r\n^XZ\r\n".
     */
    public String getZplCode() throws Exception {

        StringBuilder sb = new StringBuilder();
        sb.append("^XA\r\n");

        // For example, NO_CONTINUOUS with a gap of 24 is written as "^MNY,24".
        if (paperType != null) {
            sb.append("^MN");
            sb.append(paperType.value);
            if (paperTypeGap != null) {
                sb.append(",");
                sb.append(paperTypeGap);
            }
            sb.append("\r\n");
        }

        if (labelHomeX != null) {
            sb.append("^LH");
            sb.append(labelHomeX);
            if (labelHomeY != null) {
                sb.append(",");
                sb.append(labelHomeY);
            }
            sb.append("\r\n");
        }

        if (labeTop != null) {
            sb.append("^LT");
            sb.append(labeTop);
            sb.append("\r\n");
        }

        if (labeShift != null) {
            sb.append("^LS");
            sb.append(labeShift);
            sb.append("\r\n");
        }

        if (widthDots != null) {
            sb.append("^PW");
            sb.append(widthDots);
            sb.append("\r\n");
        }

        if (heightDots != null) {
            sb.append("^LL");
            sb.append(heightDots);
            sb.append("\r\n");
        }

        if (orientation != null) {
            sb.append("^PO");
            sb.append(orientation.value);
            sb.append("\r\n");
        }

        if (printImageOfLabel != null) {
            sb.append("^PM");
            // The Boolean is written as the letter Y or N.
            sb.append(printImageOfLabel ? "Y" : "N");
            sb.append("\r\n");
        }

        if (mediaDarkness != null) {
            sb.append("^MD");
            sb.append(mediaDarkness);
            sb.append("\r\n");
        }

        if (printSpeed != null) {
            sb.append("^PR");
            sb.append(printSpeed);
            sb.append("\r\n");
        }

        // Element code follows all settings, so it is written after ^PW, ^LL and the other setup
        // commands.
        for (ZplElement el : elements) {
            sb.append(el.getZplCode());
            sb.append("\r\n");
        }

        // The quantity command comes after the elements, with the fixed trailing parameters
        // ",0,1,Y".
        if (copys != null) {
            sb.append("^PQ");
            sb.append(copys);
            sb.append(",0,1,Y\r\n");
        }

        sb.append("^XZ\r\n");
        return sb.toString();
    }

}
