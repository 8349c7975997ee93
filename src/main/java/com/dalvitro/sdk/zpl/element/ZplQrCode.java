/*
 * Builds a ZPL QR code field: ^FO gives the position, ^BQ the model and magnification, and the
 * data starts with the error-correction letter and input mode, then a comma and the text. It
 * writes its own ^FD instead of calling fd, so internationalCharacter is not emitted.
 * autoFormatHex still decides whether the text is escaped.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplQrCode extends ZplField {


    protected int size = 4;
    protected Model model = Model._2;
    /**
     * Defaults to M; its letter is the first character of the field data.
     */
    protected ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M;
    /**
     * 'A' selects automatic input mode; no setter changes it.
     */
    protected String characterMode = "A";

    protected final int x;
    protected final int y;
    protected final String text;

    public ZplQrCode(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public Model getModel() {
        return model;
    }

    public ZplQrCode setModel(Model model) {
        this.model = model;
        return this;
    }

    public ErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public ZplQrCode setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
        this.errorCorrectionLevel = errorCorrectionLevel;
        return this;
    }

    public int getSize() {
        return size;
    }

    public ZplQrCode setSize(int size) {
        this.size = size;
        return this;
    }

    @Override
    public String getZplCode() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("^FO");
        stringBuilder.append(x);
        stringBuilder.append(",");
        stringBuilder.append(y);
        // The first ^BQ parameter, orientation, is written as N.
        stringBuilder.append("^BQN,");
        // Model stores the ASCII code of '1' or '2' (0x31, 0x32), so the cast writes that digit.
        stringBuilder.append((char) model.value);
        stringBuilder.append(",");
        stringBuilder.append(size); // magnification factor

        if (autoFormatHex) {
            stringBuilder.append("^FH\\");
            stringBuilder.append("^FD");
            // For example, level M, mode A and text "abc" give ^FDMA,abc^FS.
            stringBuilder.append(errorCorrectionLevel.value);
            stringBuilder.append(characterMode); // input mode
            stringBuilder.append(",");
            stringBuilder.append(formatField(text)); // code

            stringBuilder.append("^FS");
        } else {
            stringBuilder.append("^FD");
            stringBuilder.append(errorCorrectionLevel.value);
            stringBuilder.append(characterMode);
            stringBuilder.append(",");
            stringBuilder.append(text);
            stringBuilder.append("^FS");
        }


        return stringBuilder.toString();
    }

    public enum Model {
        _1((byte) 0x31),
        _2((byte) 0x32);

        public byte value;

        Model(int value) {
            this.value = (byte) value;
        }
    }

    public enum ErrorCorrectionLevel {
        H("H"),
        Q("Q"),
        M("M"),
        L("L");

        public final String value;

        ErrorCorrectionLevel(String value) {
            this.value = value;
        }
    }

}
