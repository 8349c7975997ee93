package com.dalvitro.sdk.tspl;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.tspl.elements.TsplCommand;
import com.dalvitro.sdk.tspl.elements.TsplElement;
import com.dalvitro.sdk.tspl.elements.TsplText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one TSPL job in memory: CLS, then each setup command whose fields are set, then the
 * elements in the order they were added, then PRINT. Every line ends with CR LF.
 */
public class TsplLabel {

    /**
     * Set the direction of the label in printer device
     */
    public enum  Direction {
        /**
         * Written as "DIRECTION n,m". For example, DIRECTION_1_MIRROR gives "DIRECTION 1,1".
         */
        DIRECTION_0_NORMAL(0, 0),
        DIRECTION_1_90_DEGREES(1, 0),
        DIRECTION_0_MIRROR(0, 1),
        DIRECTION_1_MIRROR(1, 1);

        public final int n;
        public final int m;

        Direction(int n, int m) {
            this.n = n;
            this.m = m;
        }
    }

    /**
     * Set the ribbon mode in printer device
     */
    public enum  Ribbon {
        /**
         * The value is the whole command line and is written unchanged.
         */
        ON("SET RIBBON ON"),
        OFF("SET RIBBON OFF"),
        INSIDE("SET RIBBON INSIDE"),
        OUTSIDE("SET RIBBON OUTSIDE");

        public final String value;

        Ribbon(String value) {
            this.value = value;
        }
    }

    /**
     * The settings are boxed so that null means "not set". A null setting leaves its command out
     * of the output entirely.
     */
    protected final List<TsplElement> elements = new ArrayList<>();
    protected Float width;
    protected Float height;
    protected Unit sizeUnits;
    protected Integer speed;
    protected Integer density;
    protected Float gapM;
    protected Float gapN;
    protected Unit gapUnits;
    protected Boolean useBlineSensor;
    protected Boolean continuous;
    protected Ribbon ribbon;
    protected Direction direction;
    protected Integer referenceX;
    protected Integer referenceY;
    protected Float offset;
    protected String codepage;
    protected Integer copies;
    protected Integer quantity;

    public TsplLabel(float width, float height, Unit sizeUnits) {
        this.width = width;
        this.height = height;
        this.sizeUnits = sizeUnits;
    }

    public TsplLabel(float width, float height) {
        this(width, height, Unit.INCH);
    }

    /**
     * With this constructor the size fields stay null, so no SIZE line is written until width,
     * height and units are all set.
     */
    public TsplLabel() {
    }

    public TsplLabel add(TsplElement element) {
        elements.add(element);

        return this;
    }

    /**
     * Add a TSPL command to label
     * @param command TSPL command
     */
    public TsplLabel addTsplCommand(String command) {
        // Same as addCommand. The text is written unchanged and TsplLabel appends CR LF.
        return add(new TsplCommand(command));
    }

    /**
     * Add a TSPL command to label
     * @param command TSPL command
     */
    public TsplLabel addCommand(String command) {
        return add(new TsplCommand(command));
    }

    /**
     * Returns the live list, so adding or removing through it changes what getTsplCode writes.
     */
    public List<TsplElement> getElements() {
        return elements;
    }

    public Float getWidth() {
        return width;
    }

    public TsplLabel setWidth(Float width) {
        this.width = width;

        return this;
    }

    public Float getHeight() {
        return height;
    }

    public TsplLabel setHeight(Float height) {
        this.height = height;

        return this;
    }

    public Unit getSizeUnits() {
        return sizeUnits;
    }

    public TsplLabel setSizeUnits(Unit sizeUnits) {
        this.sizeUnits = sizeUnits;

        return this;
    }

    /**
     * Set dimensions of label
     * @param width Width of label
     * @param height Height of label
     * @param sizeUnits Unit of blank label
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setSize(float width, float height, Unit sizeUnits) {
        this.width = width;
        this.height = height;
        this.sizeUnits = sizeUnits;

        return this;
    }

    public Integer getSpeed() {
        return speed;
    }

    public TsplLabel setSpeed(Integer speed) {
        this.speed = speed;

        return this;
    }

    public Integer getDensity() {
        return density;
    }

    public TsplLabel setDensity(Integer density) {
        this.density = density;

        return this;
    }

    public Float getGapM() {
        return gapM;
    }

    public Float getGapN() {
        return gapN;
    }

    public Unit getGapUnits() {
        return gapUnits;
    }

    public Boolean getUseBlineSensor() {
        return useBlineSensor;
    }

    /**
     * Set the gap parameters used by printer for calculate next label start position
     * @param gapM First gap parameter (M)
     * @param gapN Second gap parameter (N)
     * @param gapUnits Unit of gap parameters
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setGap(float gapM, float gapN, Unit gapUnits) {
        return setGap(gapM, gapN, false, gapUnits);
    }

    /**
     * Set the gap parameters used by printer for calculate next label start position
     * @param gapM First gap parameter (M)
     * @param gapN Second gap parameter (N)
     * @param useBlineSensor If black line sensor is used for calculate next label start position
     * @param gapUnits Unit of gap parameters
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setGap(float gapM, float gapN, boolean useBlineSensor, Unit gapUnits) {
        // Clears the continuous flag so that getTsplCode writes these gap values instead of the
        // fixed zero gap.
        this.gapM = gapM;
        this.gapN = gapN;
        this.useBlineSensor = useBlineSensor;
        this.gapUnits = gapUnits;

        this.continuous = false;

        return this;
    }

    /**
     * Set the TSPL code on this label in order to print continuous labels
     *
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setContinuous() {
        // Continuous takes priority over the gap fields in getTsplCode. The fields are also reset
        // so the getters report a zero gap.
        this.continuous = true;
        this.gapM = 0f;
        this.gapN = 0f;
        this.gapUnits = Unit.MM;
        this.useBlineSensor = false;

        return this;
    }

    public Ribbon getRibbon() {
        return ribbon;
    }

    public TsplLabel setRibbon(Ribbon ribbon) {
        this.ribbon = ribbon;

        return this;
    }

    public Direction getDirection(){
        return direction;
    }

    public TsplLabel setDirection(Direction direction){
        this.direction = direction;

        return this;
    }

    public Integer getReferenceX() {
        return referenceX;
    }

    public Integer getReferenceY() {
        return referenceY;
    }

    /**
     * Set the reference for drawing the elements
     * @param x Initial horizontal reference
     * @param y Initial vertical reference
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setReference(Integer x, Integer y) {
        // REFERENCE is written only when both x and y are non-null. If either is null, the line is
        // skipped.
        this.referenceX = x;
        this.referenceY = y;

        return this;
    }

    public Float getOffset() {
        return offset;
    }

    /**
     * Set the offset for label printing the label in millimeters
     * @param offset Offset in millimeters
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setOffset(Float offset) {
        // Always written with an "mm" suffix, whatever units the size and gap use.
        this.offset = offset;

        return this;
    }

    public String getCodepage() {
        return codepage;
    }

    public TsplLabel setCodepage(String codepage) {
        this.codepage = codepage;

        return this;
    }

    public Integer getCopies() {
        return copies;
    }

    /**
     * Set the number of copies for each label, the number of set-aside labels that may be set using the
     * {@link #setQuantity(Integer)} method
     * @param copies Number of copies
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setCopies(Integer copies) {
        // If copies is set and quantity is not, PRINT uses a quantity of 1.
        this.copies = copies;

        return this;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Set the number of the same labels to be printed
     * @param quantity Number of labels to be printed
     * @return {@link TsplLabel} instance
     */
    public TsplLabel setQuantity(Integer quantity) {
        this.quantity = quantity;

        return this;
    }

    public Boolean getContinuous() {
        return continuous;
    }

    /**
     * Write TSPL code into output stream
     * @param os Output stream where write the TSPL code
     * @throws Exception Raised if fail generation or writing of TSPL code
     */
    public void writeTo(final OutputStream os) throws Exception {
        // The whole job is built in memory before anything is written. The stream is neither
        // flushed nor closed here.
        final byte[] tsplCode = getTsplCode();

        os.write(tsplCode, 0, tsplCode.length);
    }

    private void writeCommand(ByteArrayOutputStream os, String command) throws IOException {
        os.write(command.getBytes(StandardCharsets.UTF_8));
        writeLineTerminator(os);
    }

    private void writeLineTerminator(ByteArrayOutputStream os) throws IOException {
        // Every command line ends with CR LF.
        os.write('\r');
        os.write('\n');
    }

    /**
     *Get TSPL code into a byte array
     * @return TSPL code
     * @throws Exception Raised if fail generation TSPL code
     */
    public byte[] getTsplCode() throws Exception {
        try(ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            // CLS always comes first, ahead of any setup command or element.
            writeCommand(os, "CLS");

            if (width != null && height != null && sizeUnits != null) {
                StringBuilder builder;

                // Values are appended with Float.toString, so 4f becomes "4.0". In mm this gives
                // "SIZE 50.0 mm, 30.0 mm". Any other unit gets no suffix, giving "SIZE 4.0, 3.0".
                if (sizeUnits == Unit.MM) {
                    builder = new StringBuilder("SIZE ");
                    builder.append(width)
                            .append(" mm, ")
                            .append(height)
                            .append(" mm");
                } else {
                    builder = new StringBuilder("SIZE ");
                    builder.append(width)
                            .append(", ")
                            .append(height);
                }

                writeCommand(os, builder.toString());
            }

            if (speed != null) {
                writeCommand(os, "SPEED " + speed);
            }
            if (density != null) {
                writeCommand(os, "DENSITY " + density);
            }

            // Continuous mode ignores the stored gap values and always writes "GAP 0 mm, 0 mm".
            if (continuous != null && continuous) {
                writeCommand(os, "GAP 0 mm, 0 mm");
            } else if (gapM != null && gapN != null && gapUnits != null) {

                // A null sensor flag counts as false, so GAP is used.
                String bline = useBlineSensor != null && useBlineSensor? "BLINE ": "GAP ";
                StringBuilder builder;

                // For example, setGap(0.12f, 0, INCH) gives "GAP 0.12, 0.0", and with the sensor
                // flag it gives "BLINE 0.12, 0.0".
                if (gapUnits == Unit.MM) {
                    builder = new StringBuilder();
                    builder
                            .append(bline)
                            .append(gapM)
                            .append(" mm, ")
                            .append(gapN)
                            .append(" mm");
                } else {
                    builder = new StringBuilder();
                    builder
                            .append(bline)
                            .append(gapM)
                            .append(", ")
                            .append(gapN);
                }

                writeCommand(os, builder.toString());
            }


            if(ribbon != null) {
                writeCommand(os, ribbon.value);
            }

            if (direction != null) {
                writeCommand(os, ("DIRECTION " + direction.n) + "," + direction.m);
            }

            if (referenceX != null && referenceY != null) {
                writeCommand(os, ("REFERENCE " + referenceX + "," + referenceY));
            }

            if (offset != null) {
                writeCommand(os, "OFFSET " + offset + " mm");
            }

            if (codepage != null) {
                writeCommand(os, "CODEPAGE " + codepage);
            }

            // Element bytes are written raw, and the terminator is added here. A download element
            // therefore ends with CR LF right after its file data.
            for (final TsplElement element : elements) {
                os.write(element.getTsplCommand());
                writeLineTerminator(os);
            }

            // If neither quantity nor copies is set, no PRINT line is written. A missing value
            // defaults to 1, so setCopies(2) alone gives "PRINT 1, 2".
            if (quantity != null || copies != null) {
                int quantity = this.quantity != null ? this.quantity : 1;
                int copies = this.copies != null ? this.copies: 1;
                writeCommand(os, "PRINT " + quantity + ", " + copies);
            }

            return os.toByteArray();
        }
    }

    /**
     * Get TSPL code label as String
     * @return TSPL code
     * @throws Exception Raised if fail generation TSPL code
     */
    public String getTsplCodeAsString() throws Exception {
        final byte[] tsplCode = getTsplCode();

        // Image or download bytes that are not valid UTF-8 turn into replacement characters in
        // this string. getTsplCode keeps the exact bytes.
        return new String(tsplCode, StandardCharsets.UTF_8);
    }

    /**
     * Prints the code for a 4 x 3 inch label with one price text, ending in "PRINT 1, 2".
     */
    public static void main(String[] args) throws Exception {
        TsplLabel label = new TsplLabel(4, 3, Unit.INCH)
                .setSpeed(4)
                .setDensity(8)
                .setGap(0.12f, 0, Unit.INCH)
                .setRibbon(Ribbon.OFF)
                .add(
                        new  TsplText(40, 82, "$ 20.99")
                                .setFont("4", 1, 0)
                                .setRotation(TsplElement.Rotation._0)
                )
                .setCopies(2)
        ;
        System.out.println(label.getTsplCodeAsString());
    }
}
